package me.galmevan.core.network.api

import c.k.a.a.c_2

import e.c.g_2
import e.c.z

import i.b0
import i.w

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
     * Page, limit and search are always sent. An empty search string still goes out as an empty
     * query value.
     */
    @c_2(path = ["data"])
    @GET("teams/{team_id}/casts")
    fun getCasts(
        @Header("Authorization") authorization: String,
        @Path("team_id") team_id:String,
        @Query("page") page:Int,
        @Query("limit") limit:Int,
        @Query("search") search:String
    ): g_2<List<GetAllCastResponse>>

    @GET("teams/{team_id}/casts/{cast_id}")
    fun getCastById(
        @Header(value = "Authorization") authorization:String,
        @Path("team_id") team_id: String,
        @Path("cast_id") cast_id: String
    ):z<GetAllCastResponse>

    /**
     * This only reads the cast behind a link. Joining is done by joinCastByLink, a POST to a
     * different path.
     */
    @c_2(path = ["cast"])
    @GET("join/casts/{link_id}")
    fun checkCastByLink(
        @Header(value = "Authorization") authorization: String,
        @Path("link_id") linkId: String
    ):z<CastResponse>

    @c_2(path = ["cast"])
    @POST("c/{link_id}")
    fun joinCastByLink(
        @Header(value = "Authorization") authorization: String,
        @Path("link_id") linkId: String
    ):z<CastResponse>

    @c_2(path = ["data"])
    @GET ("teams/{team_id}/casts/{cast_id}/subscribers")
    /**
     * cast_id comes before team_id here, the reverse of the URL and of getCasts. Retrofit binds by
     * name, but positional callers must follow this order. Affiliation and search are always sent,
     * even when empty.
     */
    fun getSubscribers(
        @Header("Authorization") authorization: String,
        @Path("cast_id") cast_id:String,
        @Path("team_id") team_id:String,
        @Query("page") page:Int,
        @Query("limit") limit:Int,
        @Query("affiliation") affiliation: String,
        @Query("search") search:String
    ): g_2<List<CastSubsciberResponse>>

    @c_2(path = ["data"])
    @GET("users/me/casts")
    fun getSubscribedCasts(
        @Header("Authorization") authorization: String,
        @Query("limit") limit:Int
    ): g_2<List<GetAllCastResponse>>

    /**
     * Subscribe and unsubscribe share one path and differ only in the HTTP method.
     */
    @c_2(path = ["cast"])
    @POST("teams/{team_nid}/casts/{cast_id}/subscribe")
    fun subscribeCast(
        @Header("Authorization") authorization: String,
        @Path("team_nid") team_nid: String,
        @Path("cast_id") cast_id:String
    ):z<CastResponse>

    @DELETE("teams/{team_nid}/casts/{cast_id}/subscribe")
    fun unsubscribeCast(
        @Header("Authorization") authorization: String,
        @Path("team_nid") team_nid: String,
        @Path("cast_id") cast_id:String
    ):z<BaseResponse>

    /**
     * deleteCast also takes cast_id before team_id.
     */
    @DELETE("teams/{team_id}/casts/{cast_id}")
    fun deleteCast(
        @Header("Authorization") authorization: String,
        @Path("cast_id") cast_id: String,
        @Path("team_id") team_id: String
    ):z<BaseResponse>

    @c_2(path = ["announcement"])
    @POST("teams/{team_nid}/casts/{cast_id}/announcements")
    fun createAnnouncement(
        @Header("Authorization") authorization: String,
        @Path("team_nid") team_nid: String,
        @Path("cast_id") cast_id: String,
        @Body body: b0
    ):z<AnnouncementResponse>

    @DELETE("teams/{team_nid}/casts/{cast_id}/announcements/{announcement_id}")
    fun deleteAnnouncement(
        @Header("Authorization") authorization: String,
        @Path("team_nid") team_nid: String,
        @Path("cast_id") cast_id: String,
        @Path("announcement_id") announcement_id: String
    ):z<BaseResponse>

    @GET("teams/{team_nid}/casts/{cast_id}/announcements")
    fun getAnnouncements(
        @Header("Authorization") authorization: String,
        @Path("team_nid") team_nid: String,
        @Path("cast_id") cast_id: String,
        @Query("limit") limit: Int
    ):g_2<ListDataResponse<AnnouncementResponse>>

    @DELETE("teams/{team_nid}/casts/{cast_id}/link")
    fun revokeCastLink(
        @Header("Authorization") authorization: String,
        @Path("team_nid") team_nid: String,
        @Path("cast_id") cast_id: String
    ):z<BaseResponse>

    @GET("teams/{team_nid}/casts/{cast_id}/link")
    fun getCastLink(
        @Header("Authorization") authorization: String,
        @Path("team_nid") team_nid: String,
        @Path("cast_id") cast_id: String
    ):z<EntityLinkResponse>

    /**
     * This is the overload with no file or image. The next overload adds both, and Kotlin picks
     * between them by the arguments passed.
     */
    @Multipart
    @POST("teams/{team_id}/casts")
    fun createCast(
        @Header("Authorization") authorization: String,
        @Part("name") name: b0,
        @Part("desc") desc: b0,
        @Part("subscribers") subscribers: b0,
        @Path("team_id") team_id: String
    ): z<CreateCastResponse>

    /**
     * Both file and image are non-null here, so a cast missing either goes through the overload
     * above. These unnamed parts carry their own part names.
     */
    @Multipart
    @POST("teams/{team_id}/casts")
    fun createCast(
        @Header("Authorization") authorization: String,
        @Part("name") name: b0,
        @Part("desc") desc: b0,
        @Part file: w.b_2,
        @Part image: w.b_2,
        @Part("subscribers") subscribers: b0,
        @Path("team_id") team_id: String
    ): z<CreateCastResponse>

    /**
     * The body is serialized from UpdateAffiliationRequest by the converter, unlike
     * addSubscribers, which sends a prepared b0.
     */
    @PATCH("teams/{team_id}/casts/{cast_id}/subscribers")
    fun updateAffiliation(
        @Header("Authorization") authorization: String,
        @Path("cast_id") cast_id:String,
        @Path("team_id") team_id:String,
        @Body body: UpdateAffiliationRequest
    ): z<BaseResponse>

    @c_2(path = ["users"])
    @POST("teams/{team_id}/casts/{cast_id}/subscribers")
    fun addSubscribers(
        @Header("Authorization") authorization: String,
        @Path("cast_id") cast_id: String,
        @Path("team_id") team_id: String,
        @Body body: b0
    ): g_2<List<CastSubsciberResponse>>

    /**
     * Each map key becomes a part name. Retrofit rejects the call if the map holds a null key or
     * value.
     */
    @Multipart
    @PUT("teams/{team_id}/casts/{cast_id}")
    fun updateCast(
        @Header("Authorization") authorization: String,
        @Path("cast_id") cast_id: String,
        @PartMap parts: HashMap<String, b0>,
        @Path("team_id") team_id: String
    ): z<BaseResponse>

    /**
     * This hits the same endpoint with two extra unnamed parts. Use the overload above when there
     * is nothing to attach.
     */
    @Multipart
    @PUT("teams/{team_id}/casts/{cast_id}")
    fun updateCast(
        @Header("Authorization") authorization: String,
        @Path("cast_id") cast_id: String,
        @PartMap parts: HashMap<String, b0>,
        @Part parts2: w.b_2,
        @Part parts3: w.b_2,
        @Path("team_id") team_id: String
    ): z<BaseResponse>
}
