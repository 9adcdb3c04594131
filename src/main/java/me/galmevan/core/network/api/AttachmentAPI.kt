package me.galmevan.core.network.api

import e.c.q
import e.c.z

import i.MultipartBody
import i.ResponseBody

import me.galmevan.core.network.model.response.MediaAttachmentResponse

import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Streaming
import retrofit2.http.Url

interface AttachmentAPI {

    @Multipart
    @POST("uploads")
    fun upload(@Header("Authorization") authorization: String?, @Part file: MultipartBody.Part?): z<MediaAttachmentResponse>

    /**
     * The body is handed back without being buffered, so a large file is never held whole in
     * memory. The caller must read and close it.
     */
    @Streaming
    @GET
    fun downloadFileByUrlRx(@Url fileUrl: String?): q<Response<ResponseBody>>
}
