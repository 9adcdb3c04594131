/*
 * Declares the Retrofit endpoints for boards within a team: creating, updating and deleting
 * boards, paged lists of public and other boards, share links and joining, invitations, member
 * management, announcements and the self-destruct chat timer. Every call sends the caller's
 * Authorization header. All except the link-join calls name the team through a {team_id} or
 * {team_nid} path segment. Calls that return lists use Flowable of ListDataResponse pages;
 * Retrofit's RxJava adapter emits the one response, then completes.
 */
package me.galmevan.core.network.api

import com.serjltt.moshi.adapters.Wrapped

import io.reactivex.Flowable
import io.reactivex.Single

import okhttp3.MultipartBody
import okhttp3.RequestBody

import me.galmevan.core.network.model.response.ActionMemberRequestResponse
import me.galmevan.core.network.model.response.AnnouncementResponse
import me.galmevan.core.network.model.response.BaseResponse
import me.galmevan.core.network.model.response.BoardMemberResponse
import me.galmevan.core.network.model.response.BoardResponse
import me.galmevan.core.network.model.response.CreateBoardResponse
import me.galmevan.core.network.model.response.EntityLinkResponse
import me.galmevan.core.network.model.response.GetAllBoardResponse
import me.galmevan.core.network.model.response.InvitationResponse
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

interface BoardAPI {

    /**
     * Each text field goes as a separate multipart part. members is a single part, so the caller
     * must encode any list into that one body. teamId comes last but still fills {team_id`}`,
     * because Retrofit binds path values by name, not by position.
     */
    @Multipart
    @POST("teams/{team_id}/boards")
    fun createBoard(
        @Header("Authorization") authorization: String?,
        @Part("name") name: RequestBody?,
        @Part("members") members: RequestBody?,
        @Part("desc") desc: RequestBody?,
        @Part("is_public") is_public: RequestBody?,
        @Path(value = "team_id") teamId: String?
    ): Single<CreateBoardResponse>

    /**
     * The same request with avatar and banner image parts added. These parts carry their own
     * names, and a null image is left out.
     */
    @Multipart
    @POST("teams/{team_id}/boards")
    fun createBoard(
        @Header("Authorization") authorization: String?,
        @Part("name") name: RequestBody?,
        @Part avatarImage: MultipartBody.Part?,
        @Part bannerImage: MultipartBody.Part?,
        @Part("members") members: RequestBody?,
        @Part("desc") desc: RequestBody?,
        @Part("is_public") is_public: RequestBody?,
        @Path(value = "team_id") teamId: String?
    ): Single<CreateBoardResponse>

    /**
     * Only the fields put in the map are sent, each as a part named by its key. immutableBoardId
     * fills {immutable_id}.
     */
    @Multipart
    @PUT("teams/{team_id}/boards/{immutable_id}")
    fun updateBoard(
        @Header("Authorization") authorization: String?,
        @Path("immutable_id") immutableBoardId: String?,
        @PartMap fields: MutableMap<String, RequestBody?>?,
        @Path(value = "team_id") teamId: String?
    ): Single<BaseResponse>

    @Multipart
    @PUT("teams/{team_id}/boards/{immutable_id}")
    fun updateBoard(
        @Header("Authorization") authorization: String?,
        @Path("immutable_id") immutableBoardId: String?,
        @PartMap fields: MutableMap<String, RequestBody?>?,
        @Part avatarImage: MultipartBody.Part?,
        @Part bannerImage: MultipartBody.Part?,
        @Path(value = "team_id") teamId: String?
    ): Single<BaseResponse>

    /**
     * This uses {team_nid} where create and update use {team_id}. Each is filled from the String
     * passed under its own name.
     */
    @DELETE("teams/{team_nid}/boards/{immutable_id}")
    fun deleteBoard(@Header("Authorization") authorization: String?, @Path("team_nid") teamNid: String?, @Path("immutable_id") immutableBoardId: String?): Single<BaseResponse>

    /**
     * page and limit are plain Ints, so they are always sent. A null search is dropped from the
     * query.
     */
    @GET("teams/{team_id}/boards/public")
    fun getPublicBoards(
        @Header("Authorization") authorization: String?,
        @Path("team_id") teamId: String?,
        @Query("page") page: Int,
        @Query("limit") rowCount: Int,
        @Query("search") searchText: String?
    ): Flowable<ListDataResponse<GetAllBoardResponse>>

    /**
     * Same paging and search parameters as getPublicBoards, on the board path without the "public"
     * segment.
     */
    @GET("teams/{team_id}/boards")
    fun getBoards(
        @Header("Authorization") authorization: String?,
        @Path("team_id") teamId: String?,
        @Query("page") page: Int,
        @Query("limit") rowCount: Int,
        @Query("search") searchText: String?
    ): Flowable<ListDataResponse<GetAllBoardResponse>>

    /**
     * The body is sent exactly as the caller built it, with the content type set on the
     * RequestBody.
     */
    @PUT("teams/{team_nid}/boards/{immutable_id}/senders")
    fun updateBoardSenders(
        @Header("Authorization") authorization: String?,
        @Path("team_nid") teamNid: String?,
        @Path("immutable_id") immutableBoardId: String?,
        @Body body: RequestBody?
    ): Single<BaseResponse>

    /**
     * Acts on the caller's own membership through the fixed "me" segment rather than a user id.
     */
    @PUT("teams/{team_id}/boards/{immutable_id}/members/me")
    fun sharePhoneNumber(
        @Header("Authorization") authorization: String?,
        @Path("immutable_id") immutableBoardId: String?,
        @Body body: RequestBody?,
        @Path(value = "team_id") teamId: String?
    ): Single<BaseResponse>

    /**
     * Shares its path with getBoardLink; the HTTP method (DELETE here, GET there) picks the
     * action.
     */
    @DELETE("teams/{team_nid}/boards/{immutable_id}/link")
    fun revokeBoardLink(@Header("Authorization") authorization: String?, @Path("team_nid") teamNid: String?, @Path("immutable_id") immutableBoardId: String?): Single<BaseResponse>

    /**
     * Returns GetAllBoardResponse, the same item type that the paged board lists carry.
     */
    @GET("teams/{team_nid}/boards/{immutable_id}")
    fun getBoardById(@Header("Authorization") authorization: String?, @Path("team_nid") teamNid: String?, @Path("immutable_id") immutableBoardId: String?): Single<GetAllBoardResponse>

    @GET("teams/{team_nid}/boards/{immutable_id}/link")
    fun getBoardLink(@Header("Authorization") authorization: String?, @Path("team_nid") teamNid: String?, @Path("immutable_id") immutableBoardId: String?): Single<EntityLinkResponse>

    @POST("join/boards/{link_id}")
    @Wrapped(path = ["board"])
    fun joinBoardByLink(@Header("Authorization") authorization: String?, @Path("link_id") linkId: String?): Single<BoardResponse>

    /**
     * Joins by team and board id instead of by link. The board is read from the "board" key.
     */
    @POST("teams/{team_nid}/boards/{immutable_id}/join")
    @Wrapped(path = ["board"])
    fun joinPublicBoard(
        @Header("Authorization") authorization: String?,
        @Path("team_nid") teamNid: String?,
        @Path("immutable_id") immutableBoardId: String?
    ): Single<BoardResponse>

    /**
     * Same path and "board" unwrapping as joinBoardByLink, but sent as GET.
     */
    @GET("join/boards/{link_id}")
    @Wrapped(path = ["board"])
    fun checkBoardByLink(@Header("Authorization") authorization: String?, @Path("link_id") linkId: String?): Single<BoardResponse>

    /**
     * All invitations travel in one request body. The reply is a page of InvitationResponse items.
     */
    @POST("teams/{team_id}/boards/{immutable_id}/invitations")
    fun inviteMembers(
        @Header("Authorization") authorization: String?,
        @Path("immutable_id") boardId: String?,
        @Body reqInvite: RequestBody?,
        @Path(value = "team_id") teamId: String?
    ): Flowable<ListDataResponse<InvitationResponse>>

    /**
     * The limit of 100000 is fixed inside the relative URL, so the list is asked for as one large
     * page with no paging parameters.
     */
    @GET("teams/{team_id}/boards/{immutable_id}/invitations?limit=100000")
    fun getInvitedMembers(@Header("Authorization") authorization: String?, @Path("immutable_id") boardId: String?, @Path(value = "team_id") teamId: String?): Flowable<ListDataResponse<InvitationResponse>>

    /**
     * A DELETE on a single invitation, with the outcome chosen by the action query value. A null
     * action is left out of the URL.
     */
    @DELETE("teams/{team_id}/boards/{immutable_id}/invitations/{invitee_id}")
    fun responseMemberRequest(
        @Header("Authorization") authorization: String?,
        @Path("immutable_id") boardId: String?,
        @Path(value = "team_id") teamId: String?,
        @Path("invitee_id") inviteeId: String?,
        @Query("action") action: String?
    ): Single<ActionMemberRequestResponse>

    /**
     * Members are added from the body, and the reply lists them as a page of BoardMemberResponse.
     */
    @POST("teams/{team_id}/boards/{immutable_id}/members")
    fun addMembers(
        @Header("Authorization") authorization: String?,
        @Path("immutable_id") boardId: String?,
        @Body reqInvite: RequestBody?,
        @Path(value = "team_id") teamId: String?
    ): Flowable<ListDataResponse<BoardMemberResponse>>

    /**
     * Uses "me" to drop the caller's own membership. removeMember targets another user by id on
     * the same collection.
     */
    @DELETE("teams/{team_id}/boards/{immutable_id}/members/me")
    fun leaveBoard(@Header("Authorization") authorization: String?, @Path("immutable_id") boardId: String?, @Path(value = "team_id") teamId: String?): Single<BaseResponse>

    @DELETE("teams/{team_id}/boards/{immutable_id}/members/{user_id}")
    fun removeMember(
        @Header("Authorization") authorization: String?,
        @Path("immutable_id") boardId: String?,
        @Path("user_id") user_id: String?,
        @Path(value = "team_id") teamId: String?
    ): Single<BaseResponse>

    /**
     * limit comes before page here, the reverse of getBoards. Retrofit names each query value, so
     * the order does not matter.
     */
    @GET("teams/{team_nid}/boards/{immutable_id}/non-members")
    fun getNonBoardMember(
        @Header("Authorization") authorization: String?,
        @Path("team_nid") teamNid: String?,
        @Path("immutable_id") immutableBoardId: String?,
        @Query(value = "limit") pageSize: Int,
        @Query(value = "page") pageNumber: Int,
        @Query(value = "search") search: String?
    ): Flowable<ListDataResponse<BoardMemberResponse>>

    /**
     * search, affiliation and silenced are nullable and are dropped when null. When given,
     * silenced is sent as "true" or "false".
     */
    @GET("teams/{team_nid}/boards/{board_id}/members")
    fun getMembers(
        @Header("Authorization") authorization: String?,
        @Path("team_nid") teamNid: String?,
        @Path("board_id") boardId: String?,
        @Query("search") search: String?,
        @Query("affiliation") affiliation: String?,
        @Query("silenced") silenced: Boolean?,
        @Query(value = "limit") pageSize: Int,
        @Query(value = "page") pageNumber: Int
    ): Flowable<ListDataResponse<BoardMemberResponse>>

    /**
     * A PUT on one member, identified by userId. The role travels in the body.
     */
    @PUT("teams/{team_id}/boards/{immutable_id}/members/{user_id}")
    fun assignAdmin(
        @Header("Authorization") authorization: String?,
        @Path("immutable_id") boardId: String?,
        @Path("user_id") userId: String?,
        @Body role: RequestBody?,
        @Path(value = "team_id") teamId: String?
    ): Single<BaseResponse>

    /**
     * A PATCH on the whole member collection rather than on one member, so the members to change
     * must be named inside the body.
     */
    @PATCH("teams/{team_id}/boards/{immutable_id}/members")
    fun setSilenceMember(
        @Header("Authorization") authorization: String?,
        @Path("immutable_id") boardId: String?,
        @Body reqInvite: RequestBody?,
        @Path(value = "team_id") teamId: String?
    ): Flowable<ListDataResponse<BoardMemberResponse>>

    /**
     * Unlike the other list calls, this one takes a limit but no page parameter.
     */
    @GET("teams/{team_nid}/boards/{immutable_id}/announcements")
    fun getAnnouncements(
        @Header("Authorization") authorization: String?,
        @Path("team_nid") teamNid: String?,
        @Path("immutable_id") immutableBoardId: String?,
        @Query("limit") rowCount: Int
    ): Flowable<ListDataResponse<AnnouncementResponse>>

    /**
     * The created announcement is read from the "announcement" key of the response.
     */
    @Wrapped(path = ["announcement"])
    @POST("teams/{team_nid}/boards/{immutable_id}/announcements")
    fun createAnnouncement(
        @Header("Authorization") authorization: String?,
        @Path("team_nid") teamNid: String?,
        @Path("immutable_id") immutableBoardId: String?,
        @Body body: RequestBody?
    ): Single<AnnouncementResponse>

    /**
     * Three path values locate the announcement. If any of them is null, Retrofit throws before
     * the request is sent.
     */
    @DELETE("teams/{team_nid}/boards/{immutable_id}/announcements/{announcement_id}")
    fun deleteAnnouncement(
        @Header("Authorization") authorization: String?,
        @Path("team_nid") teamNid: String?,
        @Path("immutable_id") immutableBoardId: String?,
        @Path("announcement_id") announcementId: String?
    ): Single<BaseResponse>

    /**
     * Uses {board_id} where most board calls use {immutable_id}. The body is sent as the caller
     * gives it.
     */
    @POST("teams/{team_id}/boards/{board_id}/self-destruct-chats")
    fun setSelfDestroyTimer(
        @Header("Authorization") authorization: String?,
        @Path("board_id") boardId: String?,
        @Body reqInvite: RequestBody?,
        @Path(value = "team_id") teamId: String?
    ): Single<BaseResponse>

    /**
     * An empty named companion, like AuthAPI's, giving an object that extension functions can be
     * declared on.
     */
    companion object BoardApiHolder
}
