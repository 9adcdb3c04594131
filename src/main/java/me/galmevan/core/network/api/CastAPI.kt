/*
 * Defines Retrofit endpoints for casts within a team: listing and lookup, joining by invite link,
 * subscriptions, announcements, invite links, and creating or updating casts with optional file
 * and image parts. Each call takes the Authorization header from the caller and returns an RxJava
 * Single or Flowable. Methods marked @Wrapped have Moshi unwrap the named key, so their declared
 * return type is the value under that key rather than the full body. Path placeholders are bound
 * by name, so parameter order differs between methods, and callers must pass ids in each method's
 * own order.
 */
package me.galmevan.core.network.api

import com.serjltt.moshi.adapters.Wrapped

import io.reactivex.Flowable
import io.reactivex.Single

import okhttp3.RequestBody
import okhttp3.MultipartBody

import java.util.HashMap

import me.galmevan.core.network.model.request.UpdateAffiliationRequest
import me.galmevan.core.network.model.response.AnnouncementResponse
import me.galmevan.core.network.model.response.BaseResponse
import me.galmevan.core.network.model.response.CastResponse
import me.galmevan.core.network.model.response.CastSubsciberResponse
import me.galmevan.core.network.model.response.CreateCastResponse
import me.galmevan.core.network.model.response.EntityLinkResponse
import me.galmevan.core.network.model.response.GetAllCastResponse
import me.galmevan.core.network.model.response.ListDataResponse

import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Multipart
import retrofit2.http.PATCH
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Part
import retrofit2.http.PartMap
import retrofit2.http.Path
import retrofit2.http.Query

interface CastAPI {
    /**
     * Returns the list under data for one page. page, limit and search are non-null, so all three
     * are always sent.
     */
    @Wrapped(path = ["data"])
    @GET("teams/{team_id}/casts")
    fun getCasts(
        @Header("Authorization") authorization: String,
        @Path("team_id") team_id:String,
        @Query("page") page:Int,
        @Query("limit") limit:Int,
        @Query("search") search:String
    ): Flowable<List<GetAllCastResponse>>

    @GET("teams/{team_id}/casts/{cast_id}")
    fun getCastById(
        @Header(value = "Authorization") authorization:String,
        @Path("team_id") team_id: String,
        @Path("cast_id") cast_id: String
    ):Single<GetAllCastResponse>

    /**
     * checkCastByLink is a GET that looks up the cast behind link_id, while joinCastByLink posts
     * to c/{link_id}; both emit the object under cast.
     */
    @Wrapped(path = ["cast"])
    @GET("join/casts/{link_id}")
    fun checkCastByLink(
        @Header(value = "Authorization") authorization: String,
        @Path("link_id") linkId: String
    ):Single<CastResponse>

    @Wrapped(path = ["cast"])
    @POST("c/{link_id}")
    fun joinCastByLink(
        @Header(value = "Authorization") authorization: String,
        @Path("link_id") linkId: String
    ):Single<CastResponse>

    @Wrapped(path = ["data"])
    @GET ("teams/{team_id}/casts/{cast_id}/subscribers")
    /**
     * Unlike getCastById, cast_id is declared before team_id here. Both are Strings, so swapping
     * positional arguments still compiles and silently targets the wrong path.
     */
    fun getSubscribers(
        @Header("Authorization") authorization: String,
        @Path("cast_id") cast_id:String,
        @Path("team_id") team_id:String,
        @Query("page") page:Int,
        @Query("limit") limit:Int,
        @Query("affiliation") affiliation: String,
        @Query("search") search:String
    ): Flowable<List<CastSubsciberResponse>>

    @Wrapped(path = ["data"])
    @GET("users/me/casts")
    fun getSubscribedCasts(
        @Header("Authorization") authorization: String,
        @Query("limit") limit:Int
    ): Flowable<List<GetAllCastResponse>>

    /**
     * subscribeCast and unsubscribeCast share one URL and differ only in method, POST versus
     * DELETE. Only the POST unwraps a cast from the reply.
     */
    @Wrapped(path = ["cast"])
    @POST("teams/{team_nid}/casts/{cast_id}/subscribe")
    fun subscribeCast(
        @Header("Authorization") authorization: String,
        @Path("team_nid") team_nid: String,
        @Path("cast_id") cast_id:String
    ):Single<CastResponse>

    @DELETE("teams/{team_nid}/casts/{cast_id}/subscribe")
    fun unsubscribeCast(
        @Header("Authorization") authorization: String,
        @Path("team_nid") team_nid: String,
        @Path("cast_id") cast_id:String
    ):Single<BaseResponse>

    /**
     * cast_id also comes before team_id in this signature.
     */
    @DELETE("teams/{team_id}/casts/{cast_id}")
    fun deleteCast(
        @Header("Authorization") authorization: String,
        @Path("cast_id") cast_id: String,
        @Path("team_id") team_id: String
    ):Single<BaseResponse>

    @Wrapped(path = ["announcement"])
    @POST("teams/{team_nid}/casts/{cast_id}/announcements")
    fun createAnnouncement(
        @Header("Authorization") authorization: String,
        @Path("team_nid") team_nid: String,
        @Path("cast_id") cast_id: String,
        @Body body: RequestBody
    ):Single<AnnouncementResponse>

    @DELETE("teams/{team_nid}/casts/{cast_id}/announcements/{announcement_id}")
    fun deleteAnnouncement(
        @Header("Authorization") authorization: String,
        @Path("team_nid") team_nid: String,
        @Path("cast_id") cast_id: String,
        @Path("announcement_id") announcement_id: String
    ):Single<BaseResponse>

    @GET("teams/{team_nid}/casts/{cast_id}/announcements")
    fun getAnnouncements(
        @Header("Authorization") authorization: String,
        @Path("team_nid") team_nid: String,
        @Path("cast_id") cast_id: String,
        @Query("limit") limit: Int
    ):Flowable<ListDataResponse<AnnouncementResponse>>

    /**
     * revokeCastLink and getCastLink share the link path: DELETE revokes the link, and GET returns
     * it as an EntityLinkResponse.
     */
    @DELETE("teams/{team_nid}/casts/{cast_id}/link")
    fun revokeCastLink(
        @Header("Authorization") authorization: String,
        @Path("team_nid") team_nid: String,
        @Path("cast_id") cast_id: String
    ):Single<BaseResponse>

    @GET("teams/{team_nid}/casts/{cast_id}/link")
    fun getCastLink(
        @Header("Authorization") authorization: String,
        @Path("team_nid") team_nid: String,
        @Path("cast_id") cast_id: String
    ):Single<EntityLinkResponse>

    /**
     * This overload sends only name, desc and subscribers. The next overload adds file and image
     * parts, and both must be given because neither is nullable.
     */
    @Multipart
    @POST("teams/{team_id}/casts")
    fun createCast(
        @Header("Authorization") authorization: String,
        @Part("name") name: RequestBody,
        @Part("desc") desc: RequestBody,
        @Part("subscribers") subscribers: RequestBody,
        @Path("team_id") team_id: String
    ): Single<CreateCastResponse>

    /**
     * The unnamed file and image parameters must be MultipartBody.Part values, which carry their
     * own form names and filenames.
     */
    @Multipart
    @POST("teams/{team_id}/casts")
    fun createCast(
        @Header("Authorization") authorization: String,
        @Part("name") name: RequestBody,
        @Part("desc") desc: RequestBody,
        @Part file: MultipartBody.Part,
        @Part image: MultipartBody.Part,
        @Part("subscribers") subscribers: RequestBody,
        @Path("team_id") team_id: String
    ): Single<CreateCastResponse>

    /**
     * The body is serialized from UpdateAffiliationRequest by the converter, unlike
     * addSubscribers, which sends a prepared RequestBody.
     */
    @PATCH("teams/{team_id}/casts/{cast_id}/subscribers")
    fun updateAffiliation(
        @Header("Authorization") authorization: String,
        @Path("cast_id") cast_id:String,
        @Path("team_id") team_id:String,
        @Body body: UpdateAffiliationRequest
    ): Single<BaseResponse>

    /**
     * Sends a RequestBody built by the caller and emits the list found under users in the reply.
     */
    @Wrapped(path = ["users"])
    @POST("teams/{team_id}/casts/{cast_id}/subscribers")
    fun addSubscribers(
        @Header("Authorization") authorization: String,
        @Path("cast_id") cast_id: String,
        @Path("team_id") team_id: String,
        @Body body: RequestBody
    ): Flowable<List<CastSubsciberResponse>>

    @Multipart
    @PUT("teams/{team_id}/casts/{cast_id}")
    fun updateCast(
        @Header("Authorization") authorization: String,
        @Path("cast_id") cast_id: String,
        @PartMap parts: HashMap<String, RequestBody>,
        @Path("team_id") team_id: String
    ): Single<BaseResponse>

    /**
     * Same PUT as the previous overload, with two extra unnamed parts; both must be non-null.
     */
    @Multipart
    @PUT("teams/{team_id}/casts/{cast_id}")
    fun updateCast(
        @Header("Authorization") authorization: String,
        @Path("cast_id") cast_id: String,
        @PartMap parts: HashMap<String, RequestBody>,
        @Part parts2: MultipartBody.Part,
        @Part parts3: MultipartBody.Part,
        @Path("team_id") team_id: String
    ): Single<BaseResponse>
}
