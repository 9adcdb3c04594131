/*
 * Posts a translation request to one gateway endpoint, and the Wrapped qualifier unwraps the reply
 * to different depths.
 */
package me.galmevan.core.network.api

import com.serjltt.moshi.adapters.Wrapped

import io.reactivex.Single

import me.galmevan.core.network.model.request.TranslationRequest
import me.galmevan.core.network.model.response.TranslationResponse

import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.POST

interface TranslationAPI {

    /**
     * Returns the whole object under data.
     */
    @POST("gateway/translations")
    @Wrapped(path = ["data"])
    fun fullTranslate(@Header("Authorization") authorization: String,
                      @Body chatTranslationRequest: TranslationRequest):Single<TranslationResponse>

    /**
     * Returns only the string under data.text.
     */
    @POST("gateway/translations")
    @Wrapped(path = ["data","text"])
    fun translate(@Header("Authorization") authorization: String,
                      @Body chatTranslationRequest: TranslationRequest):Single<String>
}
