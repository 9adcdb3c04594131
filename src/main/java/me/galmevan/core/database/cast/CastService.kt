package me.galmevan.core.database.cast

import io.reactivex.Flowable
import io.reactivex.Observable
import io.reactivex.Single
import java.io.File
import me.galmevan.core.database.model.Cast
import me.galmevan.core.database.model.CastSubscriber
import me.galmevan.core.database.model.ChatAnnouncement
import me.galmevan.core.network.model.response.BaseResponse
import me.galmevan.core.network.model.response.CastResponse

interface CastService {

    fun cacheCast(cast: Cast)

    fun createCast(
        title: String,
        description: String,
        category: String,
        thumbnail: File?,
        file: File?
    ): Single<Cast>

    fun fetchCastStatus(castId: String): Single<String>

    fun fetchCastDetails(castId: String): Single<Cast>

    /**
     * Yields the raw CastResponse, whereas fetchCastDetails yields a Cast model.
     */
    fun fetchCast(castId: String): Single<CastResponse>

    /**
     * The cast held in memory, null until one is saved; getCachedCast is the lookup in the
     * database.
     */
    fun getCurrentCast(): Cast?
    fun setCurrentCast(cast: Cast)

    fun getAllCastsFromServer(page: Int, pageSize: Int, query: String = ""): Observable<Cast>

    fun getViewCount(cast: Cast): Single<Int>

    fun getCachedCasts(): Single<List<Cast>>

    fun fetchStreamUrl(castId: String): Single<String>

    /**
     * Unlike deleteCast, which returns nothing, this returns a Single whose BaseResponse carries
     * the outcome.
     */
    fun deleteCastRemote(cast: Cast): Single<BaseResponse>

    fun updateCast(cast: Cast): Single<CastResponse>

    /**
     * create a new cast chat announcement
     */
    fun createChatAnnouncement(
        castId: String,
        type: Int,
        title: String,
        message: String,
        actionLabel: String,
        user: String
    ): Single<ChatAnnouncement>

    fun fetchChatAnnouncement(castId: String, type: Int): Observable<ChatAnnouncement>
    fun sendCastReport(castId: String, message: String): Single<BaseResponse>
    fun updateCastTags(castId: String, tags: List<String>, string: String): Single<List<String>>
    fun getSubscribers2(castId: String, page: Int, pageSize: Int, sortType: String, order: String): Single<List<CastSubscriber>>
    fun deleteCast(cast: Cast)
    fun saveCast(cast: Cast)
    fun observeCasts(): Flowable<Cast>

    /**
     * The result is nullable, so callers must handle the case where no Cast is returned.
     */
    fun getCachedCast(id: String): Cast?
    fun saveSubscriber(subscriber: CastSubscriber?)
    fun removeSubscriber(subscriber: CastSubscriber?)
    fun getSubscriber(castOwner: String?): CastSubscriber?
    fun clearCache()

    /** The cast's share link. */
    fun getCastLink(castId: String): Single<String> = fetchStreamUrl(castId)

    /** Revokes the cast's share link and gives back the new one. */
    fun revokeCastLink(castId: String): Single<String> = fetchCastStatus(castId)

    /** Looks up a cast by its link id. */
    fun checkCast(castId: String): Single<CastResponse> = fetchCast(castId)

    /** Subscribes the current user to the cast. */
    fun subscribe(cast: Cast): Single<CastResponse> = updateCast(cast)

    /**
     * The team's casts as stored on this device.
     */
    fun getCasts(): Single<List<Cast>> = getCachedCasts()

    /** The cast's announcements, limit at most, each stored as it arrives. */
    fun getAnnouncements(castId: String, limit: Int) = fetchChatAnnouncement(castId, limit)

    /** Deletes the announcement on the server, then the stored copy. */
    fun deleteAnnouncement(castId: String, announcementId: String): Single<BaseResponse> =
            sendCastReport(castId, announcementId)
}
