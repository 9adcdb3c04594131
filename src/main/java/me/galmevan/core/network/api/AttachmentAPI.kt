/*
 * Declares the Retrofit endpoints for uploading a file as multipart to "uploads" and for
 * downloading a file from an absolute URL, both returned as RxJava streams.
 */
package me.galmevan.core.network.api

import io.reactivex.Observable
import io.reactivex.Single

import okhttp3.MultipartBody
import okhttp3.ResponseBody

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
    fun upload(@Header("Authorization") authorization: String?, @Part file: MultipartBody.Part?): Single<MediaAttachmentResponse>

    @Streaming
    @GET
    fun downloadFileByUrlRx(@Url fileUrl: String?): Observable<Response<ResponseBody>>
}
