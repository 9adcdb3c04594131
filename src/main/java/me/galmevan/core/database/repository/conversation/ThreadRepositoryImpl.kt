/*
 * Stores and reads conversation threads and their announcements for the user whose id is saved
 * under the session key. Storage is an ORMLite-based helper plus a second database whose cast DAO
 * serves name lookups. Plain methods call the DAOs on the caller's thread. The observe and fetch
 * methods wrap the same calls in RxJava sources subscribed on the helper's scheduler or the io
 * scheduler. Announcement methods call the remote API first and then copy the response into the
 * local announcement table inside the stream. The in-memory current thread is shared by the unread
 * reset, refresh and reload methods.
 */
package me.galmevan.core.database.repository.conversation

import android.content.Context
import app.network.di.ApiService
import com.j256.ormlite.dao.Dao
import io.reactivex.Flowable
import io.reactivex.Maybe
import io.reactivex.Scheduler
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers
import java.sql.SQLException
import java.util.concurrent.Callable
import java.util.concurrent.Executor
import me.galmevan.core.util.log.Log
import me.galmevan.core.database.AppDatabaseHolder
import me.galmevan.core.database.DatabaseHelperImpl
import me.galmevan.core.database.dao.BoardDao
import me.galmevan.core.database.dao.CastDao
import me.galmevan.core.database.dao.ConversationThreadDao
import me.galmevan.core.database.dao.MessageDao
import me.galmevan.core.database.dao.UserDao
import me.galmevan.core.database.mapper.ModelMapper
import me.galmevan.core.database.model.ChatAnnouncement
import me.galmevan.core.database.model.ConversationThread
import me.galmevan.core.database.model.User
import me.galmevan.core.network.model.response.AnnouncementResponse
import me.galmevan.core.network.model.response.BaseResponse
import me.galmevan.core.network.model.response.ListDataResponse
import me.galmevan.core.util.DateUtils2 as DateUtils
import me.galmevan.core.util.UserSessionManager
import me.galmevan.core.util.events.EventBus
import me.galmevan.core.util.events2.ConversationEvent

class ThreadRepositoryImpl(
    context: Context,
    private val apiService: ApiService,
    private val prefs: UserSessionManager,
) : ConversationRepository, Dao.DaoObserver {

    /**
     * The thread held in memory: updateThread resets its unread fields, clearThreads re-reads it
     * from the database and reloadThreads drops it.
     */
    private var currentThread: ConversationThread? = null
    override fun getCurrentThread(): ConversationThread? = currentThread
    override fun setCurrentThread(thread: ConversationThread?) {
        currentThread = thread
    }
    /**
     * Both this helper and the cast-search database are opened with the user id read once at
     * construction, so later changes to that preference do not affect this instance.
     */
    private val databaseHelper = DatabaseHelperImpl.create(context, prefs.getScopedString(KEY_USER_ID))
    /**
     * Only the keys are used, by onChange; while this is null, change notifications go nowhere.
     */
    private var observers: Map<ThreadObserver, Any>? = null
    private val dhThreads = databaseHelper.conversationThreadDao
    private val dhCast: MessageDao = databaseHelper.castDao
    private val dhUser: UserDao = databaseHelper.userDao
    private val dhBoard: BoardDao = databaseHelper.boardDao
    /**
     * Cast lookups for thread names go through this separate database, not through
     * databaseHelper.castDao.
     */
    private val dhCastSearch: CastDao = AppDatabaseHolder.DatabaseBuilder.create(
        context,
        prefs.getScopedString(KEY_USER_ID),
    ).database.castDao
    private val dhAnnouncement = databaseHelper.chatAnnouncementDao
    override fun getScheduler(): Scheduler = databaseHelper.scheduler
    override fun getExecutor(): Executor = databaseHelper.queryExecutor
    override fun getUnreadCount(): Int = dhThreads.getTotalUnreadCount()
    /**
     * Only forgets the current thread; nothing is read from the database here.
     */
    override fun reloadThreads() {
        currentThread = null
    }

    /**
     * Returns the number of message rows removed whose source is the given thread id;
     * countThreadsByBoard adds this to the thread deletion count.
     */
    fun deleteMessagesForThread(threadId: String): Int {
        var total = 0
        total += dhCast.deleteMessagesBySource(threadId)
        return total
    }

    // Refreshes each pending thread's name and modification time from its user, board or cast.
    override fun observeThreads(): Single<List<ConversationThread>> {
        // The pending-thread query runs once per subscription on the io scheduler. The list is
        // flattened into single threads, and toList gathers them back into one Single.
        return Flowable.fromCallable(Callable<List<ConversationThread>> {
            listPendingThreads()
        }).subscribeOn(Schedulers.io()).flatMapIterable(ThreadListMapper).map(Function<ConversationThread, ConversationThread> { thread ->
            val threadId = thread.threadId!!
            // Type 2 reads the board table, 5 the cast-search database and 1 the user table; any
            // other type passes through untouched, and a missing entity skips the updates.
            when (thread.type) {
                2 -> {
                    dhBoard.findById(threadId)?.let { entity ->
                        entity.name?.let { name -> dhThreads.updateThreadColumn(threadId, "thread_name", name) }
                        dhThreads.updateThreadColumn(threadId, "last_modified", entity.lastModified)
                    }
                }
                5 -> {
                    dhCastSearch.findById(threadId)?.let { castResult ->
                        dhThreads.updateThreadColumn(threadId, "thread_name", castResult.name)
                        dhThreads.updateThreadColumn(threadId, "last_modified", castResult.lastModified)
                    }
                }
                1 -> {
                    dhUser.findUserById(threadId)?.let { user ->
                        dhThreads.updateThreadColumn(threadId, "thread_name", user.name)
                        dhThreads.updateThreadColumn(threadId, "last_modified", user.lastModified)
                    }
                }
            }
            // Nothing here changes the thread object's fields, so the emitted object holds the
            // values read before the column updates.
            thread
        }).toList()
    }

    fun listAllThreads(): List<ConversationThread> = dhThreads.getRecentThreads()

    fun threadDao(): ConversationThreadDao = dhThreads

    /**
     * Deletes from the announcement table by the given id, not from the thread table.
     */
    override fun removeThreadsByBoard(boardId: String) {
        dhAnnouncement.removeById(boardId)
    }

    override fun countAllThreads(): Int = dhThreads.countUnreadThreads()
    override fun observeOpenThreads(): Single<List<ConversationThread>> =
        Single.fromCallable(Callable {
            dhThreads.getBroadcastThreads()
        }).subscribeOn(databaseHelper.scheduler)

    /**
     * DaoObserver callback: calls onThreadChanged on each key of observers, and does nothing while
     * observers is null.
     */
    override fun onChange() {
        val handlers = observers
        if (handlers != null) {
            for (handler in handlers.keys) {
                handler.onThreadChanged()
            }
        }
    }

    override fun observeRecentThreads(): Single<List<ConversationThread>> =
        Single.fromCallable(Callable { dhThreads.getGroupThreads() }).subscribeOn(databaseHelper.scheduler)

    override fun observeArchivedThreads(): Single<List<ConversationThread>> =
        Single.fromCallable(Callable { listAllThreads() }).subscribeOn(databaseHelper.scheduler)

    override fun observeStarredThreads(): Single<List<ConversationThread>> =
        Single.fromCallable(Callable { dhThreads.getAppThreads() }).subscribeOn(databaseHelper.scheduler)

    override fun clearThreads() {
        // Re-reads the current thread's row into that object; when there is no current thread,
        // null is handed to the DAO as is.
        dhThreads.refresh(currentThread)
    }

    fun listPendingThreads(): List<ConversationThread> = dhThreads.listPendingThreads()

    override fun updateThreadColumn(threadId: String, column: String, value: Any): Int {
        Log.i("UPDATE THREAD: " + threadId)
        return dhThreads.updateThreadColumn(threadId, column, value)
    }

    fun listThreadsByUserId(userId: String): List<ConversationThread> = dhThreads.searchThreads(userId)

    /**
     * Clears unread state in three places: the current thread object, the passed thread object and
     * the passed thread's three database columns. It then posts updateUnread with the thread. The
     * result is 0 both on success and on SQLException, so it carries no row count.
     */
    override fun updateThread(thread: ConversationThread): Int = try {
        // The current thread is reset even when it is a different thread from the one passed in.
        if (currentThread != null) {
            (currentThread as ConversationThread).apply {
                firstUnreadId = ""
                unreadCount = 0
                firstUnreadTimestamp = 0L
            }
        }
        thread.apply {
            firstUnreadId = ""
            unreadCount = 0
            firstUnreadTimestamp = 0L
        }
        Log.i("UPDATE THREAD: " + thread.threadName)
        // Each column is a separate DAO call: an SQLException partway through leaves the earlier
        // columns cleared and skips the event post.
        dhThreads.updateThreadColumn(thread.threadId!!, "unread_first_id", "")
        dhThreads.updateThreadColumn(thread.threadId!!, "total_unread_count", 0)
        dhThreads.updateThreadColumn(thread.threadId!!, "unread_first_timestamp", 0)
        Log.i("CLEAR UNREAD")
        EventBus.getInstance().post(
            ConversationEvent.ConversationEventType.updateUnread,
            thread,
        )
        0
    } catch (e: SQLException) {
        0
    }

    override fun removeThread(thread: ConversationThread) {
        // Only re-reads the thread's row into the given object.
        dhThreads.refresh(thread)
    }

    fun saveThread(thread: ConversationThread) {
        // openThread and findThreadByPair call this right after a lookup finds no thread.
        dhThreads.createThreadIfNotExists(thread)
    }

    override fun insertThread(thread: ConversationThread) = saveThread(thread)

    override fun findThreadById(threadId: String): ConversationThread? =
        dhThreads.getThread(threadId)

    /**
     * Looks up by user id. On a miss it builds a thread named after the user (empty string when
     * the name is null), stamped with the current time through DateUtils.toUtcMillis. It copies
     * the user's verification flag, stores updateContacts as isTeamMember and saves the thread. An
     * existing thread is returned as is, ignoring threadType and updateContacts.
     */
    override fun openThread(user: User, threadType: Int, updateContacts: Boolean): ConversationThread {
        return findThreadById(user.id!!) ?: run {
            ConversationThread(
                user.id,
                user.name ?: "",
                threadType,
                DateUtils.toUtcMillis(System.currentTimeMillis()),
            ).apply {
                isVerified = user.isVerified
                isTeamMember = updateContacts
                saveThread(this)
            }
        }
    }

    /**
     * Deletes the thread's messages, then the thread row, and adds the counts: for example, 12
     * messages plus 1 thread returns 13.
     */
    override fun countThreadsByBoard(threadId: String): Int {
        val total = deleteMessagesForThread(threadId)
        return total + dhThreads.deleteById(threadId)
    }

    override fun linkThreadEntry(thread: ConversationThread) {
        Log.i("UPDATE THREAD: " + thread.threadName)
        // Writes the whole object back, unlike updateThreadColumn, which sets one column.
        dhThreads.update(thread)
    }

    /**
     * boardId is passed to the user-id search. Results arrive on the Android main thread, while
     * the other observe methods leave the observing thread to the caller.
     */
    override fun fetchThreadsByBoard(boardId: String): Single<List<ConversationThread>> {
        return Single.fromCallable(Callable<List<ConversationThread>> {
            listThreadsByUserId(boardId)
        }).subscribeOn(databaseHelper.scheduler).observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * Passes true as updateContacts, so a newly created thread gets isTeamMember set.
     */
    override fun observeUserThread(user: User, threadType: Int): Maybe<ConversationThread> {
        return Maybe.fromCallable(Callable<ConversationThread> {
            openThread(
                user,
                threadType,
                true,
            )
        }).subscribeOn(databaseHelper.scheduler)
    }

    /**
     * findThreadByPair returns either a found or a newly built thread, so this Maybe emits a
     * thread rather than completing empty.
     */
    override fun observeThread(fromId: String, toId: String, threadType: Int): Maybe<ConversationThread> {
        return Maybe.fromCallable(Callable<ConversationThread> {
            findThreadByPair(
                fromId,
                toId,
                threadType,
            )
        }).subscribeOn(databaseHelper.scheduler)
    }

    override fun insertThreadEntry(threadId: String, messageId: String, messageTimestamp: Long, messageText: String, senderId: String, receiverId: String, senderType: Int) {
        // Records the latest message's id, time, text, parties and sender type on the thread row.
        dhThreads.updateLatestMessage(threadId, messageId, messageTimestamp, messageText, senderId, receiverId, senderType)
    }

    override fun saveAnnouncement(announcement: ChatAnnouncement) {
        dhAnnouncement.save(announcement)
    }

    /**
     * Creates the announcement on the server for the current user. On the io thread it maps the
     * response, tags it with threadId and saves it locally before emitting it; a network error
     * skips the local save.
     */
    override fun postThreadAnnouncement(threadId: String, threadType: Int, title: String, message: String, imageId: String, targetType: String?): Single<ChatAnnouncement> =
        apiService.createPersonalAnnouncement(threadId, threadType, title, message, prefs.getScopedString(KEY_USER_ID), imageId, targetType)
            .subscribeOn(Schedulers.io())
            .map(
                Function<AnnouncementResponse, ChatAnnouncement> { announcementResponse ->
                    val mapped = ModelMapper.mapChatAnnouncement(announcementResponse)
                    mapped.threadID = threadId
                    dhAnnouncement.save(mapped)
                    mapped
                },
            )

    /**
     * The lookup uses fromId only. On a miss, toId goes into the same constructor slot that
     * openThread fills with the user name, and threadType and the current time complete the new
     * thread.
     */
    override fun findThreadByPair(
        fromId: String,
        toId: String,
        threadType: Int,
    ): ConversationThread? {
        return findThreadById(fromId) ?: run {
            ConversationThread(
                fromId,
                toId,
                threadType,
                DateUtils.toUtcMillis(System.currentTimeMillis()),
            ).apply {
                saveThread(this)
            }
        }
    }

    /**
     * For each server response, the thread's stored announcements are deleted before the new ones
     * are saved, so the local table ends up matching the server list. A null data list clears the
     * local rows and emits nothing.
     */
    override fun observeThreadAnnouncements(threadId: String, threadType: Int): Flowable<ChatAnnouncement> =
        apiService.getPersonalAnnouncements(threadId, threadType)
            .subscribeOn(Schedulers.io())
            .map(object : Function<ListDataResponse<AnnouncementResponse>, List<AnnouncementResponse>> {
                @Throws(Exception::class)
                override fun apply(result: ListDataResponse<AnnouncementResponse>): List<AnnouncementResponse> {
                    // Runs once per response, before the list is flattened into single
                    // announcements.
                    dhAnnouncement.deleteByBoardId(threadId)
                    return result.data ?: emptyList()
                }
            })
            .flatMapIterable(AnnouncementListMapper)
            .map(object : Function<AnnouncementResponse, ChatAnnouncement> {
                @Throws(Exception::class)
                override fun apply(response: AnnouncementResponse): ChatAnnouncement {
                    val mapped = ModelMapper.mapChatAnnouncement(response)
                    mapped.threadID = threadId
                    dhAnnouncement.save(mapped)
                    return mapped
                }
            })

    /**
     * Deletes the announcement on the server first. Only after that succeeds is the local row
     * removed, on the database scheduler, and the server response passed on.
     */
    override fun sendThreadRequest(threadId: String, announcementId: String): Single<BaseResponse> {
        return apiService.deletePersonalAnnouncement(threadId, announcementId)
            .subscribeOn(Schedulers.io())
            .flatMap(object : Function<BaseResponse, Single<BaseResponse>> {
                @Throws(Exception::class)
                override fun apply(result: BaseResponse): Single<BaseResponse> {
                    return Single.fromCallable(Callable {
                        dhAnnouncement.removeById(announcementId)
                        result
                    }).subscribeOn(getScheduler())
                }
            })
    }

    /**
     * Receives onChange notifications through the keys of observers.
     */
    interface ThreadObserver {
        fun onThreadChanged()
    }

    companion object {
        private const val KEY_USER_ID = "USER_ID"
    }
}
