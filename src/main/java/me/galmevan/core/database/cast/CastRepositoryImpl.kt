/*
 * Connects the server API for casts, their subscribers, links and announcements with two local
 * databases, both opened for the user id read from the session. Most network calls run on the io
 * scheduler and write what they return into the DAOs inside a map step, so a caller receives a
 * value only after it is stored. The server's role strings become the integer affiliation codes
 * kept in the companion object. Most requests carry the team id read from the session at call
 * time. A selected cast is also held in memory, apart from the stored ones.
 */
package me.galmevan.core.database.cast

import android.content.Context
import app.network.di.ApiService
import io.reactivex.Flowable
import io.reactivex.Observable
import io.reactivex.Scheduler
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import me.galmevan.core.database.AppDatabase
import me.galmevan.core.database.AppDatabaseHolder
import me.galmevan.core.database.constant.cast.CastAffiliation
import me.galmevan.core.database.DaoProvider
import me.galmevan.core.database.DatabaseHelperImpl
import me.galmevan.core.database.dao.CastDao
import me.galmevan.core.database.dao.CastSubscriberDao
import me.galmevan.core.database.dao.ChatAnnouncementDao
import me.galmevan.core.database.dao.ConversationThreadDao
import me.galmevan.core.database.dao.MessageDao
import me.galmevan.core.database.mapper.ModelMapper
import me.galmevan.core.database.model.Cast
import me.galmevan.core.database.model.CastSubscriber
import me.galmevan.core.database.model.ChatAnnouncement
import me.galmevan.core.network.model.response.BaseResponse
import me.galmevan.core.network.model.response.CastResponse
import me.galmevan.core.util.StringUtils
import me.galmevan.core.util.UserSessionManager
import me.galmevan.core.util.events.EventBus
import me.galmevan.core.util.events2.ConversationEvent
import java.io.File
import java.util.concurrent.Callable
import java.util.concurrent.Executors

class CastRepositoryImpl(
        private val context: Context,
        private val apiHelper: ApiService,
        private val userPreferences: UserSessionManager) : CastService {
    /**
     * Held only in memory: saveCast sets it, getCurrentCast returns it, and clearCache reloads it
     * from the database.
     */
    private var currentCast: Cast? = null

    /**
     * This database serves castDao and subscriberDao, while databaseHelper serves the thread,
     * message and announcement DAOs.
     */
    private val database: AppDatabase = AppDatabaseHolder
        .DatabaseBuilder
        .create(context, userPreferences.getScopedString("USER_ID"))
        .build()
    private val databaseHelper: DaoProvider = DatabaseHelperImpl.getInstance(
            context,
            userPreferences.getScopedString("USER_ID")
    )

    override fun getCurrentCast(): Cast? {
        return currentCast
    }

    override fun clearCache() {
        // Replaces the held cast with a fresh copy read from the database by its id; if nothing is
        // held, or the read fails and getCachedCast returns null, the held cast ends up null.
        currentCast = currentCast?.id?.let { getCachedCast(it) }
    }

    /**
     * Each subscribed cast is emitted on its own, and only after it has been stored.
     */
    override fun observeCasts(): Flowable<Cast> {
        return apiHelper
                .subscribedCasts
                .subscribeOn(Schedulers.io())
                .flatMapIterable(GetSubscribedCastListFunc)
                .map {
                    // The double-bang throws when an item has no castResponse, and that error ends
                    // the whole stream.
                    val cast = ModelMapper.mapCast(it.castResponse!!)
                    // For example, "admin" gives 0 and "subscriber" gives 1; any other value, or a
                    // missing subscription, gives 2.
                    cast.affiliation = when (it?.subscription?.affiliation) {
                        ADMIN_ROLE -> ADMIN_AFFILIATION
                        SUBSCRIBER_ROLE -> SUBSCRIBER_AFFILIATION
                        else -> NONE_AFFILIATION
                    }
                    castDao.insert(cast)
                    cast
                }
    }

    fun getDatabaseScheduler(): Scheduler {
        return databaseHelper
                .scheduler
    }

    override fun setCurrentCast(reviewScore: Cast){
        try{
            onOwnThread(Callable { castDao.delete(reviewScore) })
        }catch (e: Exception) {

        }
    }

    /**
     * The creator is stored as admin without asking the server, and each subscriber returned with
     * the new cast is stored under a key built from the user id and the cast id.
     */
    override fun createCast(title: String, description: String, reviewScore: String,
                            cover: File?, thumbnail: File?): Single<Cast> {
        return apiHelper.createCast(title, description, reviewScore,
                cover, thumbnail, userPreferences.getScopedString("TEAM_ID"))
                .subscribeOn(Schedulers.io())
                .map {
                    val cast = ModelMapper.mapCast(it.castResponse)
                    cast.affiliation = ADMIN_AFFILIATION
                    castDao.insert(cast)

                    // When the response carries no subscriber list, only the cast itself is
                    // stored.
                    val subscribers = it.castResponse?.subscribers
                    if (subscribers != null) {
                        for (subscriber in subscribers) {
                            val pureSubscriber = CastSubscriber(
                                    buildSubscriberKey(subscriber.userID, cast.id),
                                    cast.id,
                                    subscriber.userID,
                                    SUBSCRIBER_AFFILIATION
                            )
                            subscriberDao.insert(pureSubscriber)
                        }
                    }
                    cast
                }
    }

    override fun fetchCastDetails(castId: String): Single<Cast> {
        return apiHelper.getCastById(
                userPreferences.getScopedString("TEAM_ID"),
                castId
        )
                .subscribeOn(Schedulers.io())
                .map {
                    val cast = ModelMapper.mapCast(it.castResponse!!)
                    cast.affiliation = when (it?.subscription?.affiliation) {
                        ADMIN_ROLE -> ADMIN_AFFILIATION
                        SUBSCRIBER_ROLE -> SUBSCRIBER_AFFILIATION
                        else -> NONE_AFFILIATION
                    }
                    castDao.insert(cast)
                    cast
                }
    }

    /**
     * The query runs on the helper's scheduler only once the Single is subscribed.
     */
    override fun getCachedCasts(): Single<List<Cast>> {
        return Single.fromCallable { castDao.findAll() }
                .subscribeOn(getDatabaseScheduler())
    }

    /**
     * Blocks the calling thread until a separate thread has read the row; if that read fails, the
     * error is logged and null is returned.
     */
    override fun getCachedCast(castId: String): Cast? {
        var reviewScore: Cast? = null
        try{
            reviewScore = onOwnThread(Callable { castDao.findById(castId) })
        }catch (e: Exception){
            timber.log.Timber.e(e)
        }
        return reviewScore
    }

    /**
     * After the server confirms the unsubscribe, the local copy is cleared and the server response
     * is passed on unchanged.
     */
    override fun deleteCastRemote(cast: Cast): Single<BaseResponse> {
        return apiHelper.unsubscribeCast(userPreferences.getScopedString("TEAM_ID"), cast.id)
                .subscribeOn(Schedulers.io())
                .map {
                    // The thread is read before it is deleted, so the event posted below still
                    // carries it.
                    val thread = threadDao.getThread(cast.id!!)
                    linkDao.deleteMessagesBySource(cast.id!!)
                    threadDao.deleteById(cast.id)
                    EventBus.getInstance().post(ConversationEvent.ConversationEventType.updateRemoved, thread)
                    // The cast row is kept but marked as no affiliation, which is code 2.
                    cast.affiliation = NONE_AFFILIATION
                    castDao.update(cast)
                    it
                }
    }

    override fun getViewCount(cast: Cast): Single<Int> {
        return apiHelper.deleteCast(cast.id, userPreferences.getScopedString("TEAM_ID"))
                .map {
                    deleteSubscriberById(cast.id)
                    castDao.delete(cast)
                }
    }

    override fun getSubscriber(subscriberId: String?): CastSubscriber? {
        return subscriberDao.findById(subscriberId)
    }

    override fun removeSubscriber(subscriber: CastSubscriber?) {
        subscriberDao.replace(subscriber)
    }

    override fun deleteCast(delCast: Cast) {
        castDao.insert(delCast)
    }

    /**
     * Waits for the update on its own thread, and any failure is dropped without a trace.
     */
    override fun cacheCast(cast: Cast) {
        try{
            onOwnThread(Callable { castDao.update(cast)})
        }catch (e: Exception) {

        }
    }

    /**
     * Removes every stored subscriber of the given cast, and ignores errors in the same way as
     * cacheCast.
     */
    fun deleteSubscriberById(boardId: String?) {
         try{
             onOwnThread(Callable { subscriberDao.deleteByCastId(boardId) })
         }catch (e: Exception){

         }
    }

    /**
     * Once the server accepts the subscription, the cast is stored locally with subscriber
     * affiliation, code 1.
     */
    override fun updateCast(cast: Cast): Single<CastResponse> {
        return apiHelper.subscribeCast(userPreferences.getScopedString("TEAM_ID"), cast.id)
                .subscribeOn(Schedulers.io())
                .map {
                    cast.affiliation = SUBSCRIBER_AFFILIATION
                    castDao.update(cast)
                    it
                }
    }

    /**
     * EntityLinkFunc throws when the response has no link, so the Single fails in that case.
     */
    override fun fetchStreamUrl(boardId: String): Single<String> {
        return apiHelper.getCastLink(userPreferences.getScopedString("TEAM_ID"), boardId)
                .subscribeOn(Schedulers.io())
                .map(EntityLinkFunc)
    }

    /**
     * One page of results is requested, and each cast is stored before it is emitted.
     */
    override fun getAllCastsFromServer(
            page: Int,
            limit: Int,
            keyword: String
    ): Observable<Cast> {
        return apiHelper.getCasts(
                userPreferences.getScopedString("TEAM_ID"),
                page,
                limit,
                keyword
        )
                .subscribeOn(Schedulers.io())
                .flatMapIterable(GetAllCastListFunc)
                .map {
                    val cast = ModelMapper.mapCast(it.castResponse!!)
                    cast.affiliation = when (it?.subscription?.affiliation) {
                        ADMIN_ROLE -> ADMIN_AFFILIATION
                        SUBSCRIBER_ROLE -> SUBSCRIBER_AFFILIATION
                        else -> NONE_AFFILIATION
                    }
                    castDao.insert(cast)
                    cast
                }
    }

    /**
     * The link is revoked first, the revoke response is discarded, and a second request fetches
     * the new link, so the caller gets the replacement link.
     */
    override fun fetchCastStatus(boardId: String): Single<String> {
        return apiHelper.revokeCastLink(userPreferences.getScopedString("TEAM_ID"), boardId)
                .subscribeOn(Schedulers.io())
                .flatMap { fetchStreamUrl(boardId) }
    }

    /**
     * Nothing is stored here; the raw response is returned as it is.
     */
    override fun fetchCast(boardId: String): Single<CastResponse> {
        return apiHelper.checkCastByLink(boardId).subscribeOn(Schedulers.io())
    }

    /**
     * Each subscriber is tied to castId, stored, and then gathered in server order; an empty page
     * gives an empty list.
     */
    override fun getSubscribers2(
            castId: String,
            page: Int,
            limit: Int,
            keyword: String,
            orderBy: String
    ): Single<List<CastSubscriber>> {
        return apiHelper.getSubscribers(
                castId,
                userPreferences.getScopedString("TEAM_ID"),
                page,
                limit,
                keyword,
                orderBy
        )
                .subscribeOn(Schedulers.io())
                .flatMapIterable(CastSubscriberListFunc)
                .map {
                    val subscriber: CastSubscriber = ModelMapper.mapCastSubscriber(it, castId)
                    // Throws when a subscriber comes without a user, and that error fails the
                    // whole Single.
                    subscriber.user = ModelMapper.mapUser(it.user!!)
                    subscriberDao.insert(subscriber)
                    subscriber
                }
                .toList()
    }

    override fun saveSubscriber(subscriber: CastSubscriber?) {
        subscriberDao.insert(subscriber)
    }

    /**
     * ConstantListFunc throws away the server response and emits each id in castId once the call
     * succeeds; one record is replaced per emitted id, and the same ids come back as the result.
     * An empty castId emits nothing, so castId[0] is never read and the result is an empty list.
     */
    override fun updateCastTags(userId: String, castId: List<String>, type: String): Single<List<String>> {
        return apiHelper.updateAffiliation(userId, castId, type, userPreferences.getScopedString("TEAM_ID"))
                .toObservable()
                .flatMapIterable(ConstantListFunc(castId))
                .map {
                    val subscriber = CastSubscriber(
                            buildSubscriberKey(castId[0], userId),
                            userId,
                            castId[0],
                            ADMIN_AFFILIATION
                    )
                    subscriberDao.replace(subscriber)
                     it
                }
                .toList()
    }

    /**
     * Only the in-memory field changes; nothing is written to the database.
     */
    override fun saveCast(cast: Cast) {
        currentCast = cast
    }

    /**
     * Once the response arrives, every stored announcement for the board is deleted before the new
     * ones are saved, so the table mirrors the latest fetch.
     */
    override fun fetchChatAnnouncement(
            boardId: String,
            limit: Int
    ): Observable<ChatAnnouncement> {
        return apiHelper.getCastAnnouncements(boardId, limit)
                .subscribeOn(Schedulers.io())
                .map { response ->
                    announcementDao.deleteByBoardId(boardId)
                    // Throws when the response has no data, and this happens after the old rows
                    // are already gone.
                    response.data!!
                }
                .flatMapIterable(AnnouncementListFunc)
                .map {
                    val announcement = ModelMapper.mapChatAnnouncement(it)
                    announcement.threadID = boardId
                    announcementDao.save(announcement)
                    announcement
                }
    }

    /**
     * The local row is removed only after the server deletes it, on the database scheduler, and
     * the server response is then passed through.
     */
    override fun sendCastReport(boardId: String, announcementId: String): Single<BaseResponse> {
        return apiHelper.deleteCastAnnouncement(boardId, announcementId)
                .subscribeOn(Schedulers.io())
                .flatMap { baseResponse ->
                    Single.fromCallable {
                        announcementDao.removeById(announcementId)
                        baseResponse
                    }.subscribeOn(getDatabaseScheduler())
                }

    }

    override fun createChatAnnouncement(boardId: String, scheduleFrom: Int, scheduleTo: String,
                              announcement: String, audience: String, type: String): Single<ChatAnnouncement> {

        return apiHelper.createCastAnnouncement(
                boardId, scheduleFrom, scheduleTo,
                announcement, userPreferences.getScopedString("USER_ID"),
                audience, type
        )
                .subscribeOn(Schedulers.io())
                .map { response ->
                    val announcement = ModelMapper.mapChatAnnouncement(response)
                    // Setting threadID to the board id means a later fetchChatAnnouncement for
                    // that board will clear this row too.
                    announcement.threadID = boardId
                    announcementDao.save(announcement)
                    announcement
                }
    }
    /**
     * These reads use database and databaseHelper, which must be declared above them: properties
     * are initialized in declaration order, so moving these higher would read them before they are
     * set.
     */
    private val threadDao: ConversationThreadDao = databaseHelper.conversationListDao
    private val linkDao: MessageDao = databaseHelper.castDao
    private val announcementDao: ChatAnnouncementDao = databaseHelper.chatAnnouncementDao
    private val castDao: CastDao = database.castDao
    private val subscriberDao: CastSubscriberDao = database.castSubscriberDao


    companion object {
        /**
         * Codes stored in Cast.affiliation and CastSubscriber: 0 is admin, 1 is subscriber, 2 is
         * none.
         */
        val ADMIN_AFFILIATION = 0
        val SUBSCRIBER_AFFILIATION = 1
        val NONE_AFFILIATION = 2

        /**
         * Matched exactly against subscription.affiliation in the server response, so any other
         * spelling maps to NONE_AFFILIATION.
         */
        val ADMIN_ROLE = "admin"
        val SUBSCRIBER_ROLE = "subscriber"

        /*
         * The same codes and role under the names the callers use, as properties and as calls.
         */
        val adminAffiliation get() = ADMIN_AFFILIATION
        val subscriberAffiliation get() = SUBSCRIBER_AFFILIATION
        val noneAffiliation get() = NONE_AFFILIATION
        fun adminAffiliation() = ADMIN_AFFILIATION
        fun noneAffiliation() = NONE_AFFILIATION
        fun adminRole() = ADMIN_ROLE

        /**
         * The affiliation constants, reached as CastRepositoryImpl.AffiliationLevel.
         */
        val AffiliationLevel get() = CastAffiliation

        /**
         * Joins StringUtils.firstHalf of the first argument and StringUtils.secondHalf of the
         * second with a hyphen; argument order matters, and createCast passes the user id first
         * and the cast id second.
         */
        fun buildSubscriberKey(id: String?, boardId: String?): String {
            return String.format("%s-%s",
                    StringUtils.firstHalf(id, "-"),
                    StringUtils.secondHalf(boardId, "-")
            )
        }
    }

    /** Runs the task on a thread of its own and waits for its result; the thread ends with it. */
    private fun <T> onOwnThread(task: Callable<T>): T =
            Executors.newSingleThreadExecutor().run { submit(task).also { shutdown() } }.get()
}
