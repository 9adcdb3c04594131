/*
 * Lists, uploads and deletes the current user's files through Retrofit. Listing takes optional
 * sort and name filters, and every call is authorized by a header the caller supplies.
 */
package me.galmevan.core.network.api

import io.reactivex.Single

import okhttp3.MultipartBody

import me.galmevan.core.network.model.response.BaseResponse
import me.galmevan.core.network.model.response.FileResponse
import me.galmevan.core.network.model.response.ListDataResponse

import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Path
import retrofit2.http.Query

interface FileAPI {
    /**
     * Retrofit leaves out any query parameter whose value is null, so sort and original_name are
     * sent only when the caller provides them.
     */
    @GET("users/me/files")
    fun getFiles(
        @Header("Authorization") authorization: String,
        @Query("limit") limit:Int,
        @Query("sort") sort: String?,
        @Query("original_name") name: String?
    ): Single<ListDataResponse<FileResponse>>

    /**
     * Retrofit skips a null thumbnail, so the upload then carries only the file part.
     */
    @Multipart
    @POST("users/me/files")
    fun uploadFile(
        @Header("Authorization") authorization: String,
        @Part file: MultipartBody.Part,
        @Part thumbnail: MultipartBody.Part?
    ): Single<FileResponse>

    @DELETE("users/me/files/{file_id}")
    fun deleteFile(
        @Header("Authorization") authorization: String,
        @Path("file_id") fileId:String
    ): Single<BaseResponse>
}
