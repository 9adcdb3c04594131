package me.galmevan.core.network.api

import c.k.a.a.ResponsePath

import e.c.g_2
import e.c.z

import i.RequestBody

import java.util.HashMap

import me.galmevan.core.network.model.response.BaseResponse
import me.galmevan.core.network.model.response.ListDataResponse
import me.galmevan.core.network.model.response.LoginResponse
import me.galmevan.core.network.model.response.TeamMemberResponse
import me.galmevan.core.network.model.response.UserProfileResponse
import me.galmevan.core.network.model.response.UserResponse

import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.PartMap
import retrofit2.http.Path
import retrofit2.http.Query

interface UserAPI {

    companion object UserCodeKeys {
        private var newCodeKey = "new_code"
        fun getNewCodeKey() = newCodeKey
    }

    /**
     * Authorization is sent exactly as passed in every method here.
     */
    @POST("users/me/blocks")
    fun blockUser(
        @Header(value = "Authorization") authorization: String,
        @Body userBlob: RequestBody
    ): z<BaseResponse>

    /**
     * The limit of 200 is fixed in the path and there is no page parameter, so only one request is
     * made.
     */
    @GET("users/me/blocks?limit=200")
    fun getBlockedUser(@Header(value = "Authorization") authorization: String
    ): g_2<ListDataResponse<UserResponse>?>

    /**
     * Same path as getUserProfile, but it asks for mutual_friends_count and decodes into
     * TeamMemberResponse.
     */
    @GET("users/{user_id}?mutual_friends_count=true")
    fun getMutualCount(@Header(value = "Authorization") authorization: String, @Path(value = "user_id") userID: String
    ): z<TeamMemberResponse>

    @GET("users/{user_id}")
    fun getUserProfile(@Header(value = "Authorization") authorization: String, @Path(value = "user_id") userID: String
    ): z<UserResponse>

    @GET("users")
    fun getUserProfileByGalmevanId(
        @Header(value = "Authorization") authorization: String,
        @Query(value = "galmevan_id") galmevanId: String,
        @Query(value = "mutual_friends_count") mutualFriendsCount: Boolean
    ): z<UserProfileResponse>

    @GET("users")
    @ResponsePath("user","galmevan_id")
    fun getGalmevanIdAvailability(
        @Header(value = "Authorization") authorization: String,
        @Query(value = "galmevan_id") galmevanId: String
    ): z<String>

    @POST("users/{user_id}/self-destruct-chats")
    fun setSelfDestroyTimer(
        @Header(value = "Authorization") authorization: String,
        @Path(value = "user_id") userID: String,
        @Body userBlob: RequestBody
    ): z<BaseResponse>

    @DELETE("users/me/blocks/{user_id}")
    fun unblockUser(
        @Header(value = "Authorization") authorization: String,
        @Path(value = "user_id") userID: String
    ): z<BaseResponse>

    @Multipart
    @PUT(value = "users/me")
    fun updateCode(@Header(value = "Authorization") authorization:String ,
                    @PartMap updateParams: HashMap<String, RequestBody>):z<LoginResponse>
}
