/*
 * Declares the Retrofit endpoints for email verification codes, sign-up, login, profile updates on
 * users/me, the device token and session lookup, logout and account deletion. Each call returns an
 * RxJava Single. The verification-code, signup and login calls send no Authorization header. The
 * others take its value from the caller.
 */
package me.galmevan.core.network.api

import com.serjltt.moshi.adapters.Wrapped

import io.reactivex.Single

import okhttp3.MultipartBody
import okhttp3.RequestBody

import me.galmevan.core.network.model.response.BaseResponse
import me.galmevan.core.network.model.response.CheckVerificationResponse
import me.galmevan.core.network.model.response.LoginResponse
import me.galmevan.core.network.model.response.Session

import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Part
import retrofit2.http.PartMap
import retrofit2.http.Path
import retrofit2.http.Query

interface AuthAPI {

    @POST("verification-codes")
    fun requestCode(@Body body: RequestBody): Single<BaseResponse>

    /**
     * Retrofit leaves a null query value out of the URL, so the server sees only the parameters
     * that were given.
     */
    @GET("verification-codes")
    fun checkVerificationCode(@Query("email") email: String?, @Query("type") type: String?, @Query("code") code: String?, @Query("client_id") clientId: String?): Single<CheckVerificationResponse>

    @Multipart
    @POST("users")
    fun signup(
        @Part("name") name: RequestBody?,
        @Part("title") title: RequestBody?,
        @Part("summary") summary: RequestBody?,
        @Part("email") email: RequestBody?,
        @Part("team_id") team_id: RequestBody?,
        @Part("code") code: RequestBody?,
        @Part("device_id") deviceId: RequestBody?,
        @Part("device_name") deviceName: RequestBody?,
        @Part("client_id") client_id: RequestBody?,
        @Part("client_secret") client_secret: RequestBody?
    ): Single<LoginResponse>

    @Multipart
    @POST("users")
    fun signup(
        @Part("name") name: RequestBody?,
        @Part("title") title: RequestBody?,
        @Part("summary") summary: RequestBody?,
        @Part avatarImage: MultipartBody.Part?,
        @Part bannerImage: MultipartBody.Part?,
        @Part("email") email: RequestBody?,
        @Part("team_id") team_id: RequestBody?,
        @Part("code") code: RequestBody?,
        @Part("device_id") deviceId: RequestBody?,
        @Part("device_name") deviceName: RequestBody?,
        @Part("client_id") client_id: RequestBody?,
        @Part("client_secret") client_secret: RequestBody?
    ): Single<LoginResponse>

    @POST("auth/login")
    fun login(@Body body: RequestBody): Single<LoginResponse>

    /**
     * Only the galmevan_id part is sent in this PUT on users/me.
     */
    @Multipart
    @PUT("users/me")
    @Wrapped(path = ["message"])
    fun registerGalmevanId(@Header("Authorization") authorization: String?, @Part("galmevan_id") galmevanId: RequestBody?): Single<String?>

    @Multipart
    @PUT("users/me")
    fun updateProfile(@Header("Authorization") authorization: String?, @PartMap fields: MutableMap<String, RequestBody?>?): Single<LoginResponse>

    @Multipart
    @PUT("users/me")
    fun updateProfile(
        @Header("Authorization") authorization: String?, @PartMap fields: MutableMap<String, RequestBody?>?,
        @Part avatarImage: MultipartBody.Part?,
        @Part bannerImage: MultipartBody.Part?
    ): Single<LoginResponse>

    /**
     * sessionId fills {session_id}. Retrofit throws before sending if a path value is null.
     */
    @PUT("users/me/sessions/{session_id}")
    fun updateDeviceToken(@Header("Authorization") authorization: String?, @Path("session_id") sessionId: String?, @Body body: RequestBody?): Single<BaseResponse>

    @DELETE("auth/logout")
    fun logout(@Header("Authorization") authorization: String?): Single<BaseResponse>

    @DELETE("users/me")
    fun deleteAccount(@Header("Authorization") authorization: String?): Single<BaseResponse>

    @Multipart
    @PUT("users/me")
    @Wrapped(path = ["message"])
    fun setProfessionalTitle(@Header("Authorization") authorization: String?, @Part("title") title: RequestBody?): Single<String?>

    /**
     * Same PUT with an added "team" part.
     */
    @Multipart
    @PUT("users/me")
    @Wrapped(path = ["message"])
    fun setProfessionalTitle(@Header("Authorization") authorization: String?, @Part("title") title: RequestBody?, @Part("team") team: RequestBody?): Single<String?>

    /**
     * The Session is read from the "session" key of the response body.
     */
    @Wrapped(path = ["session"])
    @GET("users/me/sessions/{session_id}")
    fun getSessionById(@Header("Authorization") authorization: String?, @Path("session_id") sessionId: String?): Single<Session>

    /**
     * An empty named companion, so AuthAPI.AuthApiHolder exists as an object that extension
     * functions can be declared on.
     */
    companion object AuthApiHolder
}
