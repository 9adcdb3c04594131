/*
 * Defines Retrofit endpoints for direct chats: read receipts, conversation and recent-chat lists,
 * message history, per-peer announcements, unread status, text search and media listing. Every
 * call takes the Authorization header as its first argument and returns an RxJava Single or
 * Flowable. Some responses come back in the ListDataResponse envelope. Those marked @Wrapped are
 * unwrapped by Moshi to the value under the named key, so their declared type is the inner list or
 * object.
 */
package me.galmevan.core.network.api

import com.serjltt.moshi.adapters.Wrapped

import io.reactivex.Flowable
import io.reactivex.Single

import okhttp3.RequestBody

import me.galmevan.core.clusterws.model.MessageModel
import me.galmevan.core.clusterws.model.RecentChatResponse
import me.galmevan.core.clusterws.model.SearchMessageModel
import me.galmevan.core.network.model.response.AnnouncementResponse
import me.galmevan.core.network.model.response.BaseResponse
import me.galmevan.core.network.model.response.ConversationResponse
import me.galmevan.core.network.model.response.ListDataResponse
import me.galmevan.core.network.model.response.MessageResponse
import me.galmevan.core.network.model.response.ReceiptResponse
import me.galmevan.core.network.model.response.UnreadMessageResponse

import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

interface ChatAPI {
    /**
     * The empty companion object only gives extension functions a ChatAPI receiver to hang on; it
     * has no members of its own.
     */
    companion object

    @GET("users/me/messages/{messageId}/readers")
    fun getReadReceipts(
        @Header("Authorization") authorization: String,
        @Path("messageId") messageId: String,
    ): Single<ListDataResponse<ReceiptResponse>>

    @GET("users/me/chats")
    fun getConversations(
        @Header("Authorization") authorization: String,
        @Query("limit") limit: Int
    ): Flowable<ListDataResponse<ConversationResponse>>

    @GET("users/me/chats/recent")
    fun getRecentChats(
        @Header("Authorization") authorization: String
    ): Flowable<ListDataResponse<RecentChatResponse>>

    @GET("users/me/chats/{username}")
    fun getMessages(
        @Header("Authorization") authorization: String,
        @Path("username") peer: String,
        @Query("limit") limit: Int
    ): Flowable<ListDataResponse<MessageResponse>>

    @Wrapped(path = ["announcement"])
    @POST("users/me/chats/{userid}/announcements")
    fun createAnnouncement(
        @Header("Authorization") authorization: String,
        @Path("userid") userId: String,
        @Body body: RequestBody
    ): Single<AnnouncementResponse>

    @DELETE("users/me/chats/{userid}/announcements/{announcement_id}")
    fun deleteAnnouncement(
        @Header("Authorization") authorization: String,
        @Path("userid") userId: String,
        @Path("announcement_id") announcementId: String
    ): Single<BaseResponse>

    @GET("users/me/chats/{userid}/announcements")
    fun getAnnouncements(
        @Header("Authorization") authorization: String,
        @Path("userid") userId: String,
        @Query("limit") limit: Int
    ): Flowable<ListDataResponse<AnnouncementResponse>>

    /**
     * user_ids travels as a single query value, so several ids must already be combined into that
     * one String. The result is the list under data.
     */
    @Wrapped(path = ["data"])
    @GET("unread-status")
    fun getUnreadMessageStatus(
        @Header("Authorization") authorization: String,
        @Query("user_ids")  userIds: String
    ): Single<List<UnreadMessageResponse>>

    /**
     * Both text and peer are non-null Strings, so every search sends both query parameters.
     */
    @GET("users/me/chats/filter")
    fun searchMessage(
        @Header("Authorization") authorization: String,
        @Query("text")  text: String,
        @Query("peer")  peer: String
    ): Single<ListDataResponse<SearchMessageModel>>

    /**
     * The defaults of 50 for limit and false for asc apply only to Kotlin callers that omit them.
     * Kotlin fills the defaults at the call site, so Retrofit always receives concrete values.
     */
    @Wrapped(path = ["data"])
    @GET("users/me/chats/{peer}/media")
    fun getConversationMedia(
        @Header("Authorization") authorization: String,
        @Path("peer")  peer: String,
        @Query("type") type: String,
        @Query("before") before: String,
        @Query("limit") limit: Int = 50,
        @Query("asc")  asc: Boolean = false
    ): Flowable<List<MessageModel>>
}
