/*
 * Declares the team endpoints as a Retrofit interface whose calls return RxJava Single or Flowable
 * values; the request runs only when the result is subscribed. Authenticated calls take the full
 * Authorization header value from the caller and the team id for the {team_id} path segment.
 * Creating a team is a multipart form post, with or without two image parts, and list calls emit
 * one ListDataResponse page.
 */
package me.galmevan.core.network.api

import io.reactivex.Flowable
import io.reactivex.Single

import okhttp3.MultipartBody
import okhttp3.RequestBody

import me.galmevan.core.database.model.App
import me.galmevan.core.network.model.request.Emails
import me.galmevan.core.network.model.response.BaseResponse
import me.galmevan.core.network.model.response.InviteTeamMemberResponse
import me.galmevan.core.network.model.response.InvitedUser
import me.galmevan.core.network.model.response.ListDataResponse
import me.galmevan.core.network.model.response.LoginResponse
import me.galmevan.core.network.model.response.UserResponse

import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Part
import retrofit2.http.Path
import retrofit2.http.Query

interface TeamAPI {

    /**
     * The keys are private behind getters, so callers can read them but never reassign them.
     */
    companion object ProfilePictureKeys {
        private var originalKey = "user_profile_picture_original"
        private var thumbnailKey = "user_profile_picture_thumbnail"
        fun getOriginalKey() = originalKey
        fun getThumbnailKey() = thumbnailKey
    }

    /**
     * Carries no Authorization header; team_id and client_id go as query values and the reply is
     * parsed as a plain BaseResponse.
     */
    @GET("teams")
    fun checkTeamID(@Query("team_id") teamId:String, @Query("client_id") clientId:String):Single<BaseResponse>

    /**
     * Every field is a named form part; the userPassword argument is sent under the part name
     * code.
     */
    @Multipart
    @POST("teams")
    fun createTeam(@Part("name") name: RequestBody,
                  @Part("team_id") teamId: RequestBody,
                  @Part("user_name") userName: RequestBody,
                  @Part("user_email") userEmail: RequestBody,
                  @Part("user_title") userTitle: RequestBody,
                  @Part("code") userPassword: RequestBody,
                  @Part("device_id") deviceId: RequestBody,
                  @Part("client_id") clientId: RequestBody,
                  @Part("client_secret") clientSecret: RequestBody
    ): Single<LoginResponse>

    @Multipart
    @POST("teams")
    fun createTeam(@Part("name") name: RequestBody,
                  @Part("team_id") teamId: RequestBody,
                  @Part("user_name") userName: RequestBody,
                  @Part("user_email") userEmail: RequestBody,
                  @Part("user_title") userTitle: RequestBody,
                  @Part originalImage: MultipartBody.Part,
                  @Part thumbnailImage: MultipartBody.Part,
                  @Part("code") userPassword: RequestBody,
                  @Part("device_id") deviceId: RequestBody,
                  @Part("client_id") clientId: RequestBody,
                  @Part("client_secret") clientSecret: RequestBody
    ): Single<LoginResponse>

    /**
     * The whole emails string is sent as one email query value, so the caller decides how several
     * addresses are packed into it.
     */
    @DELETE("teams/{team_id}/invited-users")
    fun cancelInvitedTeamMembers(@Header(value = "Authorization") authorization: String,
                                             @Path(value = "team_id") teamID: String,
                                             @Query(value = "email") emails: String): Single<InviteTeamMemberResponse>

    /**
     * A raw RequestBody lets the caller choose the content type of the team data.
     */
    @PUT("teams/{team_id}")
    fun updateTeam(@Header(value = "Authorization") authorization: String,
                              @Path(value = "team_id") teamID: String,
                              @Body teamData: RequestBody): Single<BaseResponse>

    /**
     * Both team_id and user_id fill the path; the admin data is a raw body.
     */
    @PUT("teams/{team_id}/workers/{user_id}")
    fun assignTeamAdmin(@Header(value = "Authorization") authorization: String, @Path(value = "team_id") teamID: String, @Path(value = "user_id") userID: String, @Body adminData: RequestBody): Single<BaseResponse>

    /**
     * Same path and result type as getTeamApps; entries are typed App?, so list items may be null.
     */
    @GET("teams/{team_id}/apps")
    fun getInstalledApps(@Header(value = "Authorization") authorization: String, @Path(value = "team_id") teamID: String): Flowable<ListDataResponse<App?>>

    /**
     * The limit of 10000 is fixed in the path, so invited users are asked for as one page.
     */
    @GET("teams/{team_id}/invited-users?limit=10000")
    fun getInvitedUsers(@Header(value = "Authorization") authorization: String, @Path(value = "team_id") teamID: String): Flowable<ListDataResponse<InvitedUser?>>

    @GET("teams/{team_id}/apps")
    fun getTeamApps(@Header(value = "Authorization") authorization: String, @Path(value = "team_id") teamID: String): Flowable<ListDataResponse<App?>>

    /**
     * A null isVerified or isBlocked makes Retrofit leave that query parameter out, while an empty
     * filter string is still sent as an empty search value.
     */
    @GET("teams/{team_id}/workers?")
    fun getTeamMembers(@Header(value = "Authorization") authorization: String,
                     @Path(value = "team_id") teamID: String,
                     @Query(value = "limit") limit: Int,
                     @Query(value = "search") filter: String,
                     @Query(value = "page") page: Int,
                     @Query(value = "is_verified") isVerified: Boolean?,
                     @Query(value = "is_blocked") isBlocked: Boolean?
    ): Flowable<ListDataResponse<UserResponse>>

    @POST("teams/{team_id}/invited-users")
    fun inviteTeamMembers(@Header(value = "Authorization") authorization: String,
                             @Path(value = "team_id") teamID: String,
                             @Body emails: Emails): Single<InviteTeamMemberResponse>

    /**
     * new_admin_id is a required non-null query value, so every removal names a replacement admin.
     */
    @DELETE("teams/{team_id}/workers/{user_id}")
    fun removeMembers(@Header(value = "Authorization") authorization: String,
                         @Path(value = "team_id") teamID: String,
                         @Path(value = "user_id") userID: String,
                         @Query(value = "new_admin_id") newAdmin: String): Single<BaseResponse>

}
