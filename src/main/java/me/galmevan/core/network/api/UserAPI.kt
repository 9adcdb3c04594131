/*
 * Declares user endpoints for Retrofit: blocking, profile lookups, id availability, self-destruct
 * chat settings and code updates, each taking the caller's full Authorization header value. Two
 * profile calls share the users/{user_id} path and differ only in a fixed query flag and the
 * parsed response type.
 */
package me.galmevan.core.network.api

import com.serjltt.moshi.adapters.Wrapped

import io.reactivex.Flowable
import io.reactivex.Single

import okhttp3.RequestBody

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

    /**
     * The key is private behind a getter, so callers read it but cannot change it.
     */
    companion object UserCodeKeys {
        private var newCodeKey = "new_code"
        fun getNewCodeKey() = newCodeKey
    }

    @POST("users/me/blocks")
    fun blockUser(
        @Header(value = "Authorization") authorization: String,
        @Body userBlob: RequestBody
    ): Single<BaseResponse>

    /**
     * The limit of 200 is fixed in the path, and the emitted page itself is typed nullable.
     */
    @GET("users/me/blocks?limit=200")
    fun getBlockedUser(@Header(value = "Authorization") authorization: String
    ): Flowable<ListDataResponse<UserResponse>?>

    /**
     * Same path as getUserProfile with mutual_friends_count=true fixed, parsed as a
     * TeamMemberResponse instead.
     */
    @GET("users/{user_id}?mutual_friends_count=true")
    fun getMutualCount(@Header(value = "Authorization") authorization: String, @Path(value = "user_id") userID: String
    ): Single<TeamMemberResponse>

    @GET("users/{user_id}")
    fun getUserProfile(@Header(value = "Authorization") authorization: String, @Path(value = "user_id") userID: String
    ): Single<UserResponse>

    /**
     * The Boolean is sent as the text true or false.
     */
    @GET("users")
    fun getUserProfileByGalmevanId(
        @Header(value = "Authorization") authorization: String,
        @Query(value = "galmevan_id") galmevanId: String,
        @Query(value = "mutual_friends_count") mutualFriendsCount: Boolean
    ): Single<UserProfileResponse>

    /**
     * Wrapped makes the result only the string at user.galmevan_id, not the whole body.
     */
    @GET("users")
    @Wrapped(path = ["user","galmevan_id"])
    fun getGalmevanIdAvailability(
        @Header(value = "Authorization") authorization: String,
        @Query(value = "galmevan_id") galmevanId: String
    ): Single<String>

    @POST("users/{user_id}/self-destruct-chats")
    fun setSelfDestroyTimer(
        @Header(value = "Authorization") authorization: String,
        @Path(value = "user_id") userID: String,
        @Body userBlob: RequestBody
    ): Single<BaseResponse>

    @DELETE("users/me/blocks/{user_id}")
    fun unblockUser(
        @Header(value = "Authorization") authorization: String,
        @Path(value = "user_id") userID: String
    ): Single<BaseResponse>

    /**
     * Each map entry becomes one form part named by its key; the reply is parsed as a
     * LoginResponse.
     */
    @Multipart
    @PUT(value = "users/me")
    fun updateCode(@Header(value = "Authorization") authorization:String ,
                    @PartMap updateParams: HashMap<String, RequestBody>):Single<LoginResponse>
}
