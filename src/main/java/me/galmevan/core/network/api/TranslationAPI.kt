package me.galmevan.core.network.api

import c.k.a.a.ResponsePath

import e.c.z

import me.galmevan.core.network.model.request.TranslationRequest
import me.galmevan.core.network.model.response.TranslationResponse

import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.POST

interface TranslationAPI {

    @POST("gateway/translations")
    @ResponsePath("data")
    fun fullTranslate(@Header("Authorization") authorization: String,
                      @Body chatTranslationRequest: TranslationRequest):z<TranslationResponse>

    @POST("gateway/translations")
    @ResponsePath("data","text")
    fun translate(@Header("Authorization") authorization: String,
                      @Body chatTranslationRequest: TranslationRequest):z<String>
}
