/*
 * Turns incoming chat socket messages into stored Message rows and related board, cast, user and
 * team changes. parseMessage drops messages for another team, maps the model, saves any quote,
 * then routes by the model's type string and numeric messageType to a personal, group, cast or
 * team handler. Each message handler resolves or creates the sender User and the
 * ConversationThread, fills in the Message, repeats the team check, and hands the write to
 * messageDao's scheduler through a Single whose result is ignored. Event handlers also update
 * boards, members, casts and announcements and publish EventBus events, mostly only for messages
 * that are not old. activeThreadId is the one piece of shared mutable state, set from outside and
 * read at save time.
 */
package app.message.processor

import android.annotation.SuppressLint
import android.text.TextUtils
import com.squareup.moshi.Moshi
import io.reactivex.Single
import java.sql.SQLException
import java.util.WeakHashMap
import java.util.concurrent.Callable
import java.util.concurrent.ConcurrentHashMap
import me.galmevan.core.util.log.Log2
import me.galmevan.core.clusterws.model.MessageModel
import me.galmevan.core.database.model.Board
import me.galmevan.core.database.model.BoardMember
import me.galmevan.core.database.model.Cast
import me.galmevan.core.database.model.CastSubscriber
import me.galmevan.core.database.model.ChatAnnouncement
import me.galmevan.core.database.model.ConversationThread
import me.galmevan.core.database.model.Message
import me.galmevan.core.database.model.TeamMember
import me.galmevan.core.database.model.User
import me.galmevan.core.database.board.BoardRepository
import me.galmevan.core.database.cast.CastRepositoryImpl
import me.galmevan.core.database.cast.CastService
import me.galmevan.core.database.repository.conversation.ConversationRepository
import me.galmevan.core.database.repository.message.MessageRepository
import me.galmevan.core.database.team.TeamMemberRepository
import me.galmevan.core.database.dao2.UserDao
import me.galmevan.core.network.model.response.TeamResponse
import me.galmevan.core.network.model.response.UserResponse
import me.galmevan.core.util.Base64Helper
import me.galmevan.core.util.DateUtils2
import me.galmevan.core.util.MessageConverter as MessageMapper
import me.galmevan.core.util.NotificationHelper
import me.galmevan.core.util.StringUtils
import me.galmevan.core.util.UserSessionManager
import me.galmevan.core.util.events.EventBus
import me.galmevan.core.util.events2.BoardEvent
import me.galmevan.core.util.events2.BoardMemberEvent
import me.galmevan.core.util.events2.CastEvent
import me.galmevan.core.util.events2.ConversationEvent
import me.galmevan.core.util.events2.TeamEvent
import me.galmevan.core.util.events2.UserProfileEvent

/**
 * Normally obtained through getInstance, so that callers sharing a ChatSocketManager share one
 * processor and therefore one activeThreadId. Calling the constructor directly gives a separate
 * instance whose active-thread state is independent of the cached one. socketManager is passed on
 * to AbstractProcessor.
 */
class MessageProcessor(
    socketManager: ChatSocketManager,
    private val badgeCounter: NotificationHelper,
    private val threadDao: ConversationRepository,
    private val messageDao: MessageRepository,
    private val userDao: UserDao,
    private val boardDao: BoardRepository,
    private val teamMemberDao: TeamMemberRepository,
    private val castDao: CastService,
    private val prefs: UserSessionManager,
    lifecycle: Moshi,
) : AbstractProcessor(socketManager) {

    /**
     * parseMessage compares these strings against MessageModel.type to pick a handler. The private
     * setters let other classes read personalType, groupType and castType without changing them;
     * generalType cannot be read outside this class at all.
     */
    companion object {
        var personalType = "personal"
            private set
        var groupType = "group"
            private set
        private var generalType = "general"
        var castType = "cast"
            private set
        private val instances: WeakHashMap<ChatSocketManager, MessageProcessor> = WeakHashMap()

        /**
         * Returns the cached processor for socketManager, or builds and caches one. Every argument
         * other than socketManager is used only on that first call; later calls with different
         * repositories or preferences still receive the processor built with the first set.
         */
        @Synchronized
        fun getInstance(
            socketManager: ChatSocketManager,
            badgeCounter: NotificationHelper,
            threadDao: ConversationRepository,
            messageDao: MessageRepository,
            userDao: UserDao,
            boardDao: BoardRepository,
            teamMemberDao: TeamMemberRepository,
            castDao: CastService,
            prefs: UserSessionManager,
            lifecycle: Moshi,
        ): MessageProcessor {
            var processor = instances[socketManager]
            if (processor == null) {
                processor = MessageProcessor(
                    socketManager,
                    badgeCounter,
                    threadDao,
                    messageDao,
                    userDao,
                    boardDao,
                    teamMemberDao,
                    castDao,
                    prefs,
                    lifecycle,
                )
                instances[socketManager] = processor
            }
            return processor
        }
    }

    /**
     * Id of the conversation reported as open; the empty string means none. It is written only
     * through setActiveThread and clearActiveThread and read by isActiveThread for every message
     * being saved. It is a plain var, so a write on one thread has no guaranteed visibility on
     * another.
     */
    private var activeThreadId: String = ""

    private val mConversationLists =
        ConcurrentHashMap<String, ArrayList<ConversationThread>?>()

    /**
     * Entry point for one socket message. It returns the built Message, or null when model is
     * null, when the message belongs to another team, or when anything throws; every exception is
     * printed and swallowed here, including the SQLException the handlers throw on a team
     * mismatch. oldMessage marks history, which switches the save to the non-notifying path and
     * skips most side effects. The Message is returned even when a handler returned early without
     * saving it, and the background save may not have run yet when this returns.
     */
    fun parseMessage(model: MessageModel?, isMine: Boolean, oldMessage: Boolean): Message? {
        try {
            if (model != null) {
                // A null or empty teamId passes; only a non-empty teamId that differs from the
                // scoped TEAM_ID drops the message. attr itself must be non-null, otherwise the !!
                // throws and the catch below turns it into a null result.
                if (!TextUtils.isEmpty(model.attr!!.teamId)) {
                    if (model.attr!!.teamId != prefs.getScopedString("TEAM_ID")) {
                        return null
                    }
                }

                // The mapper builds the base Message; the four flags below are then set from the
                // arguments and the model, overriding whatever the mapper put there.
                val message = MessageMapper.toMessage(model, isMine)
                message.isOldMessage = oldMessage
                message.isFromServer = model.isFromServer
                message.isFromApi = model.isFromApi
                message.isCopy = isMine

                // For a quoted reply, the quote's author is taken from the local user table, and a
                // minimal User built from head.from and head.attr.name is inserted when that id is
                // unknown. The quote is saved here, before routing, so it is stored even if the
                // handler later throws.
                if (message.messageQuote != null) {
                    val quote = message.messageQuote
                    if (!TextUtils.isEmpty(model.head!!.from)) {
                        var fromUser = userDao.findUser(model.head!!.from!!)
                        if (fromUser == null) {
                            fromUser = User(model.head!!.from!!, model.head!!.attr!!.name)
                            userDao.insert(fromUser)
                        }
                        quote!!.fromUser = fromUser
                    }

                    // fromUserName comes from head.attr.name even when head.from is empty, so head
                    // and head.attr must both be non-null whenever a quote is present.
                    quote!!.fromUserName = model.head!!.attr!!.name
                    messageDao.saveQuote(quote)
                    message.messageQuote = quote
                }

                // Routing rule: for personal and group models a messageType below 200 is an
                // ordinary message and 200 or above an event; for cast models the cut is 601.
                // Example: a group model with messageType 203 goes to handleGroupEvent, a cast
                // model with 600 goes to handleCastMessage. An unknown type string reaches no
                // handler, yet the message is still returned and can still move the sync marker
                // below.
                if (model.type == personalType) {
                    if (message.messageType < 200) {
                        handlePersonalMessage(model, message, isMine)
                    } else {
                        handlePersonalEvent(model, message, isMine, oldMessage)
                    }
                } else if (model.type == groupType) {
                    if (message.messageType < 200) {
                        handleGroupMessage(model, message, isMine)
                    } else {
                        handleGroupEvent(model, message, isMine, oldMessage)
                    }
                } else if (model.type == generalType) {
                    // General models carry only team-level events; handleTeamEvent never reads or
                    // saves the Message built above.
                    handleTeamEvent(model)
                } else if (model.type == castType) {
                    if (message.messageType < 601) {
                        handleCastMessage(model, message, isMine)
                    } else {
                        handleCastEvent(model, message, isMine, oldMessage)
                    }
                }

                // Only live messages move the sync marker, and only forward. With
                // LAST_MESSAGE_TIMESTAMP at 1000, a message sent at 900 leaves both keys
                // unchanged, while one sent at 1200 stores its serverID and 1200. sentTime and
                // serverID must be non-null. This runs after the handler has only scheduled its
                // save, so the marker can advance even if that save later fails.
                if (!message.isOldMessage) {
                    if (model.sentTime!! > prefs.getScopedLong("LAST_MESSAGE_TIMESTAMP")) {
                        prefs.putUserScopedString("LAST_MESSAGE_ID", model.serverID!!, "")

                        prefs.putScopedLong("LAST_MESSAGE_TIMESTAMP", model.sentTime!!)
                    }
                }
                return message
            }
        } catch (e: SQLException) {
            e.printStackTrace()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }

    @SuppressLint("CheckResult")
    private fun handlePersonalMessage(model: MessageModel, message: Message, isMine: Boolean) {
        var threadID: String
        if (isMine) {
            threadID = model.to!!
        } else {
            threadID = model.from!!
        }
        // Example: current user U, a model flagged isMine with from A and to U. threadID starts as
        // U, is recognised as the current user, and is replaced by A because from is not the
        // current user. Without this step the thread would be keyed by the user's own id.
        if (isCurrentUser(threadID)) {
            threadID = if (isCurrentUser(model.from!!)) model.to!! else model.from!!
        }

        // contactUserID depends only on from and to, not on isMine, and is the id whose User row
        // is looked up; in the cases traced above it equals threadID.
        val contactUserID = if (isCurrentUser(model.from!!)) model.to!! else model.from!!

        var fromUser = userDao.findUser(contactUserID)
        var thread: ConversationThread? = threadDao.findThreadById(threadID)
        // An unknown contact is built with model.userId when present, else the thread id. Own
        // messages fall back to the name "Deleted User" when model.userName is null; incoming ones
        // fall back to attr.name. The row is written with userDao.update.
        if (fromUser == null) {
            fromUser = User()
            val user = model.userId
            fromUser.id = user ?: threadID
            if (isCurrentUser(model.from!!)) {
                fromUser.name = model.userName ?: "Deleted User"
            } else {
                val userName = model.userName ?: model.attr!!.name
                fromUser.name = userName
            }

            Log2.d("BEFORE: $fromUser")

            userDao.update(fromUser)
            Log2.d("AFTER: $fromUser")
        }
        val sender: User = fromUser
        message.fromUser = sender
        // A missing thread is opened with 1 as the second argument, the value this file passes for
        // personal threads (group threads use 2, cast and board pair lookups 5 and 2). The third
        // argument is model.isDeletedUser, taken as true when the model leaves it null.
        if (thread == null) {
            if (!isMine) {
                thread = threadDao.openThread(sender, 1, model.isDeletedUser ?: true)
            } else {
                // For an own message the thread belongs to the recipient, looked up by threadID.
                // If that user is not stored, a User with model.userId (or threadID) and
                // model.userName (or "Deleted User") is inserted so the thread still has an owner.
                val threadUser = userDao.findUser(threadID)
                if (threadUser != null) {
                    thread = threadDao.openThread(threadUser, 1, model.isDeletedUser ?: true)
                } else {
                    Log2.d("RECENT CHAT THREAD ID: $threadID")
                    val deletedUser = User()
                    val user = model.userId

                    deletedUser.id = user ?: threadID
                    val userName = model.userName
                    deletedUser.name = userName ?: "Deleted User"
                    userDao.insert(deletedUser)
                    thread = threadDao.openThread(deletedUser, 1, model.isDeletedUser ?: true)
                }
            }
        }
        // threadId must be non-null. unreadCount is copied from the server's count rather than
        // incremented locally, so the stored count follows whatever the server sent last.
        message.threadID = thread.threadId!!

        message.time = model.sentTime!!
        thread.unreadCount = model.threadUnreadCount

        // Evaluated now, so the flag reflects which thread was open when the message was parsed,
        // not when the scheduled save finally runs.
        val isActiveThread = isActiveThread(thread.threadId)

        // Team check repeated just before saving. A mismatch throws SQLException before anything
        // is scheduled; parseMessage catches it, so the message is neither saved nor returned.
        if (!TextUtils.isEmpty(model.attr!!.teamId)) {
            if (model.attr!!.teamId != prefs.getScopedString("TEAM_ID")) {
                throw SQLException("Wrong Team DB")
            }
        }

        val thr: ConversationThread = thread
        // The write runs on messageDao.scheduler and its result is discarded; failures are only
        // printed. New messages go through saveMessageAndNotify with the active-thread flag,
        // history through saveMessage without it. A null attr.teamId falls back to the stored
        // TEAM_ID. message and model are read on the scheduler thread after this method has
        // returned.
        Single.fromCallable(Callable<Int> {
            if (isActiveThread && !isMine) {
                message.isOldMessage
            }

            if (!message.isOldMessage) {
                messageDao.saveMessageAndNotify(
                    thr,
                    message,
                    model.attr!!.teamId
                        ?: prefs.getScopedString("TEAM_ID"),
                    sender, isActiveThread
                )
            } else {
                messageDao.saveMessage(
                    thr,
                    message,
                    model.attr!!.teamId
                        ?: prefs.getScopedString("TEAM_ID"),
                    sender
                )
            }
        })
            .subscribeOn(messageDao.scheduler)
            .subscribe({ }, { error -> error.printStackTrace() })
    }

    @SuppressLint("CheckResult")
    private fun handlePersonalEvent(
        model: MessageModel,
        message: Message,
        isMine: Boolean,
        oldMessage: Boolean
    ) {
        val body = model.body!!
        val type = body.getType()

        // These fields are set again from the model with messageType replaced by the body's type;
        // applyHead then runs on top of them, so anything it sets wins over the values here.
        message.isFromServer = model.isFromServer
        message.isOldMessage = oldMessage
        message.inOutType = 1
        message.serverID = model.serverID!!
        message.time = model.sentTime!!
        message.messageType = type

        MessageMapper.applyHead(model, message)

        val placeholderUser = User()
        var fromUser = userDao.findUser(model.from!!)
        // The thread belongs to the other participant: model.to when the scoped CURRENT_ID sent
        // the event, otherwise model.from.
        val contactUserID = if (prefs.getScopedString("CURRENT_ID") == model.from) model.to!! else model.from!!
        var thread: ConversationThread? = threadDao.findThreadById(contactUserID)

        // An unknown sender is inserted with the id model.from and the name from attr.name, so
        // attr must be non-null.
        if (fromUser == null) {
            fromUser = User()
            fromUser.id = model.from!!
            fromUser.name = model.attr!!.name

            userDao.insert(fromUser)
        }

        message.fromUser = fromUser
        // Threads opened here always pass true as the third argument, unlike handlePersonalMessage
        // which uses model.isDeletedUser. For an own event whose recipient is not stored, a
        // "Deleted User" with the id model.to is inserted and owns the new thread.
        if (thread == null) {
            if (!isMine) {
                thread = threadDao.openThread(fromUser, 1, true)
            } else {
                val threadUser = userDao.findUser(if (prefs.getScopedString("CURRENT_ID") == model.from) model.to!! else model.from!!)

                if (threadUser != null) {
                    thread = threadDao.openThread(threadUser, 1, true)
                } else {
                    val deletedUser = User()
                    deletedUser.id = model.to!!
                    deletedUser.name = "Deleted User"
                    userDao.insert(deletedUser)
                    thread = threadDao.openThread(deletedUser, 1, true)
                }
            }
        }

        when (type) {
            // The peer is looked up, or built in memory from peerUserId and peerUsername without
            // being inserted. The removal applies only when body.timestamp is newer than the
            // thread's lastModified: with lastModified 500, an event stamped 400 changes nothing,
            // while one stamped 600 calls removeThreadsByBoard with the announcementId, bumps
            // lastModified to 600 and publishes removeAnnouncement. The Message is saved either
            // way.
            258 -> {
                var peerUser = userDao.findUser(body.peerUserId!!)
                if (peerUser == null) {
                    peerUser = User(body.peerUserId!!)
                    if (body.peerUsername != null) {
                        peerUser.name = body.peerUsername
                    }
                }

                message.messageType = 208
                message.fromUser = peerUser

                if (thread.lastModified < body.timestamp!!) {
                    threadDao.removeThreadsByBoard(body.announcementId!!)

                    thread.lastModified = body.timestamp!!
                    threadDao.linkThreadEntry(thread)

                    EventBus.getPublisher()
                        .publishConversationThreadEvent(ConversationEvent.ConversationEventType.removeAnnouncement, thread)
                }
            }

            // The announcement is built entirely from the body; announcerId, announcerName,
            // messageID, messageServerID, messageType and timestamp are required, and a null one
            // throws and drops the whole message through parseMessage's catch. The announcer, when
            // unknown, is built in memory and not inserted.
            257 -> {
                var announcerUser = userDao.findUser(body.announcerId!!)
                if (announcerUser == null) {
                    announcerUser = User(body.announcerId!!)
                    announcerUser.name = body.announcerName!!
                }

                message.messageType = 207
                message.fromUser = announcerUser

                var announcement = ChatAnnouncement()
                announcement.id = body.announcementId
                announcement.text = body.messageText
                announcement.messageID = body.messageID!!
                announcement.messageServerId = body.messageServerID!!
                announcement.announcerUserID = body.announcerId!!
                announcement.type = body.messageType!!
                announcement.announcerName = body.announcerName!!

                val mediaThumbnail = body.messageThumbnail
                // The thumbnail is decoded only when non-empty; otherwise mediaThumb keeps its
                // default.
                if (!TextUtils.isEmpty(mediaThumbnail)) {
                    announcement.mediaThumb =
                        Base64Helper.decodeBase64(mediaThumbnail!!)
                }

                announcement.createdTime = body.timestamp!!
                announcement.threadID = thread.threadId

                // Same newer-timestamp guard as for 258, so replayed or out-of-order announcements
                // never overwrite a later one: only an event stamped after lastModified saves the
                // announcement, bumps the thread and publishes updateAnnouncement.
                if (thread.lastModified < body.timestamp!!) {
                    threadDao.saveAnnouncement(announcement)

                    thread.lastModified = body.timestamp!!
                    threadDao.linkThreadEntry(thread)

                    EventBus.getPublisher()
                        .publishConversationThreadEvent(ConversationEvent.ConversationEventType.updateAnnouncement, thread)
                }
            }
        }

        message.threadID = thread.threadId!!

        // As for messages, the unread count is taken from the server rather than counted locally.
        thread.unreadCount = model.threadUnreadCount

        val isActiveThread = isActiveThread(thread.threadId)

        if (!TextUtils.isEmpty(model.attr!!.teamId)) {
            if (model.attr!!.teamId != prefs.getScopedString("TEAM_ID")) {
                throw SQLException("Wrong Team DB")
            }
        }

        val thr: ConversationThread = thread
        Single.fromCallable(Callable<Int> {
            if (isActiveThread && !isMine) {
                message.isOldMessage
            }

            if (!message.isOldMessage) {
                messageDao.saveMessageAndNotify(
                    thr,
                    message,
                    model.attr!!.teamId
                        ?: prefs.getScopedString("TEAM_ID"),
                    placeholderUser,
                    isActiveThread
                )
            } else {
                messageDao.saveMessage(
                    thr,
                    message,
                    model.attr!!.teamId
                        ?: prefs.getScopedString("TEAM_ID"), placeholderUser
                )
            }
        })
            .subscribeOn(messageDao.scheduler)
            .subscribe({ }, { error -> error.printStackTrace() })
    }

    @SuppressLint("CheckResult")
    private fun handleCastMessage(model: MessageModel, message: Message, isMine: Boolean) {
        var thread: ConversationThread? = threadDao.findThreadById(model.to!!)
        if (thread == null) {
            val cast = castDao.getCachedCast(model.to!!)
            thread = threadDao.findThreadByPair(cast!!.id, cast.name, 5)
            thread!!.setNeedLoadMessage(true)
        }

        // An unknown sender is inserted with model.from and attr.name, so later messages from the
        // same id find the stored row.
        var fromUser = userDao.findUser(model.from!!)
        if (fromUser == null) {
            fromUser = User()
            fromUser.id = model.from!!
            fromUser.name = model.attr!!.name
            userDao.insert(fromUser)
        }

        val sender: User = fromUser
        message.fromUser = sender
        message.threadID = thread.threadId!!

        message.time = model.sentTime!!
        // readCount is required for cast messages; a null value throws before anything is saved.
        message.readCounter = model.readCount!!
        thread.unreadCount = model.threadUnreadCount

        val isActiveThread = isActiveThread(thread.threadId)

        if (!TextUtils.isEmpty(model.attr!!.teamId)) {
            if (model.attr!!.teamId != prefs.getScopedString("TEAM_ID")) {
                throw SQLException("Wrong Team DB")
            }
        }

        val thr: ConversationThread = thread
        Single.fromCallable(Callable<Int> {
            if (isActiveThread && !isMine) {
                message.isOldMessage
            }

            if (!message.isOldMessage) {
                messageDao.saveMessageAndNotify(
                    thr,
                    message,
                    model.attr!!.teamId
                        ?: prefs.getScopedString("TEAM_ID"),
                    sender,
                    isActiveThread
                )
            } else {
                messageDao.saveMessage(
                    thr,
                    message,
                    model.attr!!.teamId
                        ?: prefs.getScopedString("TEAM_ID"), sender
                )
            }
        })
            .subscribeOn(messageDao.scheduler)
            .subscribe({ }, { error -> error.printStackTrace() })
    }


    @SuppressLint("CheckResult")
    private fun handleGroupMessage(model: MessageModel, message: Message, isMine: Boolean) {
        var thread: ConversationThread? = threadDao.findThreadById(model.to!!)
        var fromUser = userDao.findUser(model.from!!)
        if (fromUser == null) {
            fromUser = User()
            fromUser.id = model.from!!
            fromUser.name = model.attr!!.name
            userDao.insert(fromUser)
        }

        val sender: User = fromUser
        message.fromUser = sender
        if (thread == null) {
            thread = threadDao.openThread(sender, 2, true)
        }
        val thr: ConversationThread = thread
        message.threadID = thr.threadId!!

        message.time = model.sentTime!!
        message.readCounter = model.readCount!!
        thr.unreadCount = model.threadUnreadCount

        val isActiveThread = isActiveThread(thr.threadId)

        if (!TextUtils.isEmpty(model.attr!!.teamId)) {
            if (model.attr!!.teamId != prefs.getScopedString("TEAM_ID")) {
                throw SQLException("Wrong Team DB")
            }
        }

        Single.fromCallable(Callable<Int> {
            if (isActiveThread && !isMine) {
                message.isOldMessage
            }

            if (!message.isOldMessage) {
                messageDao.saveMessageAndNotify(
                    thr,
                    message,
                    model.attr!!.teamId ?: prefs.getScopedString("TEAM_ID"),
                    sender,
                    isActiveThread
                )
            } else {
                messageDao.saveMessage(
                    thr,
                    message,
                    model.attr!!.teamId ?: prefs.getScopedString("TEAM_ID"),
                    sender
                )
            }
        })
            .subscribeOn(messageDao.scheduler)
            .subscribe({ }, { error -> error.printStackTrace() })
    }

    @SuppressLint("CheckResult")
    private fun handleCastEvent(
        model: MessageModel,
        message: Message,
        isMine: Boolean,
        oldMessage: Boolean
    ) {
        val body = model.body!!
        val type = body.getType()
        // Starts as an empty thread so the variable is non-null by default; every branch that
        // reaches the common save assigns a real one first.
        var thread: ConversationThread? = ConversationThread()

        message.isFromServer = model.isFromServer
        message.isOldMessage = oldMessage
        message.inOutType = 1
        message.serverID = model.serverID!!
        message.time = model.sentTime!!
        message.messageType = type

        MessageMapper.applyHead(model, message)

        // Stays null unless a branch sets it, and the common save then receives a null sender.
        var fromUser: User? = null

        when (type) {
            // Acts only when the current user is in body.subscribers. An uncached cast gets a Cast
            // built from the body: admin affiliation when the admin is the current user,
            // subscriber otherwise, plan defaulting to "free", description and admin name to "",
            // and subscriber count to 0.
            601, 602 -> {
                fromUser = userDao.findUser(body.adminUserID ?: "")
                val subscribers = model.body!!.subscribers
                if (subscribers != null && containsCurrentUser(subscribers)) {
                    var cast: Cast? = castDao.getCachedCast(model.to!!)
                    if (cast == null) {
                        val privilege = if (body.adminUserID == prefs.getScopedString("USER_ID")) {
                            CastRepositoryImpl.adminAffiliation
                        } else {
                            CastRepositoryImpl.subscriberAffiliation
                        }

                        cast = Cast(
                            model.to!!, body.castName!!,
                            body.castDesc ?: "",
                            body.plan ?: "free",
                            body.adminName ?: "",
                            privilege,
                            body.subsCount ?: 0,
                            DateUtils2.toUtcMillis(System.currentTimeMillis())
                        )

                        castDao.deleteCast(cast)
                    }

                    // A live event always resolves the thread through findThreadByPair with 5 and
                    // marks it with setNeedLoadMessage(true). Old events reuse the thread stored
                    // under the cast id and create one only when none exists.
                    if (!message.isOldMessage) {
                        thread = threadDao.findThreadByPair(cast.id, cast.name, 5)
                        thread.setNeedLoadMessage(true)
                    } else {
                        thread = threadDao.findThreadById(cast.id)
                        if (thread == null) {
                            thread = threadDao.findThreadByPair(cast.id, cast.name, 5)
                            thread.setNeedLoadMessage(true)
                        }
                    }

                    message.threadID = thread!!.threadId!!

                    // The current user is never inserted here, so when the admin is the current
                    // user and has no stored row, fromUser stays null.
                    if (body.adminUserID != null && fromUser == null) {
                        // re-insert the admin user when it is missing from the DB
                        if (body.adminUserID != prefs.getScopedString("USER_ID")) {
                            fromUser = User()
                            fromUser.id = body.adminUserID!!
                            fromUser.name = body.adminName!!
                            userDao.insert(fromUser)
                        }
                    }
                    // Without an adminUserID the event is stored as type 666 with status 6 and
                    // empty text. With one, both 601 and 602 are stored as 601, with the cast name
                    // as text and the admin as sender.
                    if (body.adminUserID == null) {
                        message.messageType = 666
                        message.inOutType = 1
                        message.status = 6
                        message.message = ""

                    } else {
                        message.messageType = 601
                        message.fromUser = fromUser
                        message.message = cast.name ?: ""
                    }
                } else return
            }

            // Cast rename. The cached cast and the thread take the body's name, description and
            // timestamp in memory; castName, castDesc and timestamp are required, and both the
            // thread and the cached cast must exist. Only live events persist them and publish the
            // cast and thread events, while updateCast is published to the team for old events
            // too. The message is saved with a null sender.
            603 -> {
                thread = threadDao.findThreadById(model.to!!)
                val cast = castDao.getCachedCast(model.to!!)!!
                cast.name = body.castName!!
                cast.description = body.castDesc!!
                cast.lastModified = body.timestamp!!

                thread!!.threadName = body.castName
                thread.lastModified = body.timestamp!!

                if (!message.isOldMessage) {
                    cast.lastModified = body.timestamp!!
                    castDao.cacheCast(cast)
                    threadDao.linkThreadEntry(thread)

                    EventBus.getPublisher()
                        .publishCastEvent(CastEvent.CastEventType.updateCastProfile, cast)
                    EventBus.getPublisher()
                        .publishConversationThreadEvent(ConversationEvent.ConversationEventType.updateThread, thread)
                }

                EventBus.getPublisher()
                    .publishTeamEvent(TeamEvent.TeamEventType.updateCast, TeamResponse())
                fromUser = null
            }

            // Gives the admin affiliation to the first entry of body.subscribers; any other
            // entries are ignored. The subscriber key joins StringUtils.firstHalf of that user id
            // and StringUtils.secondHalf of the cast id with "-", and the same key is rebuilt when
            // a new CastSubscriber is created below.
            604 -> {
                val cast = castDao.getCachedCast(model.to!!)
                thread = threadDao.findThreadById(model.to!!)

                var subscriber = castDao.getSubscriber(
                    String.format(
                        "%s-%s", StringUtils.firstHalf(
                            body.subscribers!![0].userID,
                            "-"
                        ),
                        StringUtils.secondHalf(model.to!!, "-")
                    )
                )
                var subscriberUser = userDao.findUser(body.subscribers!![0].userID)

                // A stored subscriber gets the admin affiliation and is passed to
                // castDao.removeSubscriber only for live events, and its user must be stored since
                // subscriberUser!! is required. An unknown subscriber gets a User inserted if
                // needed and a new CastSubscriber with admin affiliation, saved only for live
                // events.
                if (subscriber != null) {
                    if (!message.isOldMessage) {
                        subscriber.affiliation = CastRepositoryImpl.adminAffiliation
                        castDao.removeSubscriber(subscriber)
                    }

                    subscriber.user = subscriberUser!!
                } else {
                    if (subscriberUser == null) {
                        subscriberUser = User()
                        subscriberUser.id = body.subscribers!![0].userID
                        subscriberUser.name = body.subscribers!![0].userName
                        userDao.insert(subscriberUser)
                    }

                    subscriber = CastSubscriber(
                        String.format(
                            "%s-%s", StringUtils.firstHalf(
                                body.subscribers!![0].userID,
                                "-"
                            ),
                            StringUtils.secondHalf(model.to!!, "-")
                        ), model.to!!, body.subscribers!![0].userID,
                        CastRepositoryImpl.adminAffiliation
                    )
                    subscriber.user = subscriberUser

                    if (!message.isOldMessage) {
                        castDao.saveSubscriber(subscriber)
                    }
                }

                message.fromUser = subscriber.user
                // When the current user is among the subscribers, the sender shown becomes the
                // cached current user and the cached cast's affiliation becomes admin, announced
                // with updateAdmin only for live events.
                if (containsCurrentUser(body.subscribers!!)) {
                    message.fromUser = userDao.cachedUser
                    cast!!.affiliation = CastRepositoryImpl.adminAffiliation
                    if (!message.isOldMessage) {
                        EventBus.getPublisher()
                            .publishCastEvent(CastEvent.CastEventType.updateAdmin, cast)
                    }
                }

                // The cast is cached on every path, but its lastModified moves only for live
                // events. A cast missing from the cache throws at cast!! here, after the
                // subscriber rows above have already been written.
                if (!message.isOldMessage) {
                    cast!!.lastModified = body.timestamp!!
                }
                castDao.cacheCast(cast!!)
                // The save below therefore gets a null sender, while message.fromUser keeps the
                // subscriber or current user chosen above.
                fromUser = null
            }

            // Acts only when the current user is among the subscribers: the cached cast, if any,
            // goes to setCurrentCast, countThreadsByBoard is called with the thread's id, and
            // updateRemoved is published, with a null thread when none is stored. Nothing is saved
            // for this type.
            605 -> {
                val subscribers = model.body!!.subscribers
                if (subscribers != null && containsCurrentUser(subscribers)) {
                    val cast = castDao.getCachedCast(model.to!!)
                    thread = threadDao.findThreadById(model.to!!)

                    if (cast != null) {
                        castDao.setCurrentCast(cast)
                    }

                    if (thread != null) {
                        threadDao.countThreadsByBoard(thread.threadId)
                    }

                    EventBus.getPublisher()
                        .publishConversationThreadEvent(ConversationEvent.ConversationEventType.updateRemoved, thread)
                }
                return
            }

            // Same effects as 605, but applied without checking the subscriber list.
            606 -> {
                val cast = castDao.getCachedCast(model.to!!)
                thread = threadDao.findThreadById(model.to!!)

                if (cast != null) {
                    castDao.setCurrentCast(cast)
                }

                if (thread != null) {
                    threadDao.countThreadsByBoard(thread.threadId)
                }

                EventBus.getPublisher()
                    .publishConversationThreadEvent(ConversationEvent.ConversationEventType.updateRemoved, thread)
                return
            }

            else -> return
        }

        // Common tail for 601 to 604. The same team check as in the other handlers runs before the
        // write is scheduled.
        message.threadID = thread!!.threadId!!

        thread.unreadCount = model.threadUnreadCount

        val isActiveThread = isActiveThread(thread.threadId)

        if (!TextUtils.isEmpty(model.attr!!.teamId)) {
            if (model.attr!!.teamId != prefs.getScopedString("TEAM_ID")) {
                throw SQLException("Wrong Team DB")
            }
        }

        val thr: ConversationThread = thread
        val sender = fromUser
        Single.fromCallable(Callable<Int> {
            if (isActiveThread && !isMine) {
                message.isOldMessage
            }

            if (!message.isOldMessage) {
                messageDao.saveMessageAndNotify(
                    thr,
                    message,
                    model.attr!!.teamId
                        ?: prefs.getScopedString("TEAM_ID"),
                    sender,
                    isActiveThread
                )
            } else {
                messageDao.saveMessage(
                    thr,
                    message,
                    model.attr!!.teamId
                        ?: prefs.getScopedString("TEAM_ID"), sender
                )
            }
        })
            .subscribeOn(messageDao.scheduler)
            .subscribe({ }, { error -> error.printStackTrace() })
    }

    @SuppressLint("CheckResult")
    private fun handleGroupEvent(
        model: MessageModel,
        message: Message,
        isMine: Boolean,
        oldMessage: Boolean
    ) {
        val body = model.body!!
        val type = body.getType()

        var thread: ConversationThread? = ConversationThread()

        message.isFromServer = model.isFromServer
        message.isOldMessage = oldMessage
        message.inOutType = 1
        message.serverID = model.serverID!!
        message.time = model.sentTime!!
        message.messageType = type

        MessageMapper.applyHead(model, message)

        // Starts as an empty User, so branches that never assign fromUser, such as 202, 207, 208
        // and 212, save with that empty sender while message.fromUser may point elsewhere.
        var fromUser: User? = User()

        // Collects ", name" for each listed member; substring(2) drops the leading separator, so
        // members A and B give "A, B".
        var names = StringBuilder()
        var board: Board? = null

        when (type) {
            // Two paths. If the body is not initial and members does not contain a UserResponse
            // built from the current USER_ID, the board and thread must already exist locally and
            // the message becomes type 202 listing the members. Otherwise a live event builds and
            // merges the Board and resolves its thread by pair with 2, while an old event loads
            // the stored board and thread.
            200, 201 -> {
                if (!body.isInitial!! && !body.members!!
                        .contains(UserResponse(prefs.getScopedString("USER_ID")))
                ) {
                    fromUser = userDao.findUser(body.adminUserID!!)

                    board = boardDao.findBoardById(model.to!!)
                    thread = threadDao.findThreadById(model.to!!)

                    if (!message.isOldMessage) {
                        boardDao.setMemberRole(board!!.id, body.membersCount!!)
                    }

                    // Only members already in the user table become BoardMember rows with status 0
                    // and affiliation "member", added for live events only; unknown members still
                    // appear in the text under their body userName. An empty members list leaves
                    // names empty, and substring(2) then throws, dropping the message.
                    for (member in body.members!!) {
                        val memberUser = userDao.findUser(member.userID)
                        if (memberUser != null) {
                            val boardMember = BoardMember(board!!.id, memberUser)
                            boardMember.status = 0
                            boardMember.affiliation = "member"

                            if (!message.isOldMessage) {
                                boardDao.addMember(boardMember)
                                EventBus.getPublisher()
                                    .publishBoardMemberEvent(BoardMemberEvent.BoardMemberEventType.memberAdded, boardMember)
                            }
                        }

                        names.append(", ").append(memberUser?.name ?: member.userName)
                    }

                    // A missing admin is inserted only when it is not the current user; fromUser!!
                    // below requires either a stored admin or another user.
                    if (fromUser == null && body.adminUserID != prefs.getScopedString("USER_ID")) {
                        fromUser = User()
                        fromUser.id = body.adminUserID!!
                        fromUser.name = body.adminName!!
                        userDao.insert(fromUser)
                    }

                    message.fromUser = fromUser!!
                    message.message = names.substring(2)
                    message.messageType = 202

                    if (!message.isOldMessage) {
                        boardDao.updateMemberField(
                            board!!.id,
                            "last_modified",
                            body.timestamp!!
                        )
                    }
                } else {
                    fromUser = userDao.findUser(body.adminUserID!!)

                    // The role is "owner" when the admin is the current user and "member"
                    // otherwise; boardSenders defaults to "all" and membersCount is required. For
                    // old events the board and its thread must already be stored.
                    if (!message.isOldMessage) {
                        board = Board(
                            model.to!!,
                            body.boardName!!,
                            if (body.adminUserID == prefs.getScopedString("USER_ID")) "owner" else "member",
                            false,
                            body.boardSenders ?: "all",
                            body.membersCount!!,
                            DateUtils2.toUtcMillis(System.currentTimeMillis())
                        )
                        thread = threadDao.findThreadByPair(board.id, board.name, 2)
                        thread.setNeedLoadMessage(true)

                        boardDao.mergeBoard(board)
                    } else {
                        board = boardDao.findBoardById(model.to!!)
                        thread = threadDao.findThreadById(board!!.id)
                    }

                    message.threadID = thread!!.threadId!!

                    if (fromUser == null && body.adminUserID != prefs.getScopedString("USER_ID")) {
                        fromUser = User()
                        fromUser.id = body.adminUserID!!
                        fromUser.name = body.adminName!!
                        userDao.insert(fromUser)
                    }

                    // An initial event becomes type 250 when the current user is the admin and 200
                    // otherwise; a non-initial one becomes 201.
                    if (body.isInitial!!) {
                        message.messageType = if (prefs.getScopedString("USER_ID") == body.adminUserID) 250 else 200
                    } else {
                        message.messageType = 201
                    }

                    message.fromUser = fromUser!!

                    // The admin is skipped from both the rows and the text. The current user never
                    // gets a BoardMember row here but still appears in the text when listed. If
                    // only the admin is listed, names stays empty and the message text is left as
                    // set earlier.
                    for (member in body.members!!) {
                        if (body.adminUserID != member.userID) {
                            val memberUser = userDao.findUser(member.userID)
                            if (memberUser != null) {
                                val boardMember = BoardMember(board.id, memberUser)
                                boardMember.status = 0
                                boardMember.affiliation = "member"

                                if (!message.isOldMessage && memberUser.id != prefs.getScopedString("USER_ID")) {
                                    boardDao.addMember(boardMember)
                                    EventBus.getPublisher()
                                        .publishBoardMemberEvent(BoardMemberEvent.BoardMemberEventType.memberAdded, boardMember)
                                }
                            }

                            names.append(", ").append(memberUser?.name ?: member.userName)
                        }
                    }

                    if (names.length > 2) message.message = names.substring(2)

                    // addBoard is published for old and live events alike.
                    EventBus.getPublisher()
                        .publishTeamEvent(TeamEvent.TeamEventType.addBoard, TeamResponse())

                }
            }

            // Makes sure a board and thread exist, building the board from the body when missing
            // and the thread by pair with 2; nothing here checks isOldMessage, so history can also
            // merge a missing board. When the current user is listed, the thread is marked with
            // setNeedLoadMessage(true) and the text is empty; otherwise the text is the first
            // member's name.
            202 -> {
                var boardObj = boardDao.findBoardById(model.to!!)

                if (boardObj == null) {
                    boardObj = Board(
                        model.to!!,
                        body.boardName!!,
                        if (body.adminUserID == prefs.getScopedString("USER_ID")) "owner" else "member",
                        false,
                        body.boardSenders ?: "all",
                        body.membersCount!!,
                        DateUtils2.toUtcMillis(System.currentTimeMillis())
                    )
                    boardDao.mergeBoard(boardObj)
                }
                thread = threadDao.findThreadById(boardObj.id)
                if (thread == null) {
                    thread = threadDao.findThreadByPair(boardObj.id, boardObj.name, 2)
                }

                message.messageType = 202

                if (body.members!!
                        .contains(UserResponse(prefs.getScopedString("USER_ID")))
                ) {
                    thread.setNeedLoadMessage(true)
                    message.message = ""
                } else {
                    message.message = body.members!![0].userName ?: ""
                }
            }

            // Board rename. Name and description change in memory; for live events they are
            // written column by column to the board and the thread together with the new
            // lastModified, followed by the board, thread and team events. The board and thread
            // must exist, and the admin is inserted when missing and not the current user.
            203 -> {
                fromUser = userDao.findUser(body.adminUserID!!)
                thread = threadDao.findThreadById(model.to!!)
                board = boardDao.findBoardById(model.to!!)

                board!!.name = body.boardName!!
                board.description = body.boardDescription ?: ""

                thread!!.threadName = body.boardName

                if (fromUser == null && body.adminUserID != prefs.getScopedString("USER_ID")) {
                    fromUser = User()
                    fromUser.id = body.adminUserID!!
                    fromUser.name = body.adminName!!
                    userDao.insert(fromUser)
                }


                if (body.adminUserID != prefs.getScopedString("USER_ID")) {
                    message.fromUser = fromUser!!
                }
                message.fromUser = fromUser!!

                if (!message.isOldMessage) {
                    board.lastModified = body.timestamp!!
                    thread.lastModified = body.timestamp!!

                    boardDao.updateMemberField(board.id, "board_name", board.name)
                    boardDao.updateMemberField(
                        board.id,
                        "description",
                        board.description
                    )

                    threadDao.updateThreadColumn(thread.threadId, "thread_name", board.name)

                    boardDao.updateMemberField(
                        board.id,
                        "last_modified",
                        body.timestamp!!
                    )
                    threadDao.updateThreadColumn(
                        thread.threadId,
                        "last_modified",
                        body.timestamp!!
                    )

                    EventBus.getPublisher()
                        .publishBoardEvent(BoardEvent.BoardEventType.updateBoardProfile, board)
                    EventBus.getPublisher()
                        .publishConversationThreadEvent(ConversationEvent.ConversationEventType.updateThread, thread)

                    EventBus.getPublisher()
                        .publishTeamEvent(TeamEvent.TeamEventType.updateBoard, TeamResponse())
                }
            }

            // Gives the owner affiliation to body.members[0]. A member found on this thread gets
            // affiliation "owner" and status 0. A current user without a row instead sets the
            // board's own affiliation to "owner" and clears silenced. Another user without a row
            // gets a User if needed and a new BoardMember, added as owner with status 0 only for
            // live events.
            204 -> {
                thread = threadDao.findThreadById(model.to!!)
                board = boardDao.findBoardById(model.to!!)

                var subscriber = boardDao.findMember(
                    body.members!![0].userID,
                    thread!!.threadId
                )

                if (subscriber != null) {
                    if (!message.isOldMessage) {
                        boardDao.updateMemberColumn(
                            subscriber.id!!,
                            "affiliation",
                            "owner"
                        )
                        boardDao.updateMemberColumn(
                            subscriber.id!!,
                            "status",
                            0
                        )
                    }
                    subscriber.affiliation = "owner"
                    subscriber.status = 0
                } else {
                    if (containsCurrentUser(body.members!!)) {
                        // set current user as an admin if user not in DB
                        message.fromUser = userDao.cachedUser
                        board!!.affiliation = "owner"
                        board.isSilenced = false
                        if (!message.isOldMessage) {
                            boardDao.updateMemberField(
                                thread.threadId,
                                "affiliation", "owner"
                            )
                            boardDao.updateMemberField(
                                thread.threadId,
                                "silenced", false
                            )
                            EventBus.getPublisher()
                                .publishBoardEvent(BoardEvent.BoardEventType.updateAdmin, board)
                        }
                    } else {
                        // Set new admin if user is not in DB
                        var memberUser = userDao.findUser(body.members!![0].userID)

                        if (memberUser == null) {
                            memberUser = User()
                            memberUser.id = body.members!![0].userID
                            memberUser.name = body.members!![0].userName
                            userDao.insert(memberUser)
                        }

                        subscriber = BoardMember(board!!.id, memberUser)
                        if (!message.isOldMessage) {
                            subscriber.affiliation = "owner"
                            subscriber.status = 0
                            boardDao.addMember(subscriber)
                        }
                    }
                }

                // For anyone other than the current user, the sender becomes that member and
                // updateAssignAdmin is published even for old events. When the current user is
                // listed, the sender stays whatever was set earlier.
                if (!containsCurrentUser(body.members!!)) {
                    message.fromUser = subscriber!!.user!!
                    EventBus.getPublisher()
                        .publishBoardMemberEvent(BoardMemberEvent.BoardMemberEventType.updateAssignAdmin, subscriber)
                }

                if (!message.isOldMessage) {
                    boardDao.updateMemberField(
                        board!!.id,
                        "last_modified",
                        body.timestamp!!
                    )
                }
            }

            // Same three cases as 204, but setting status 1 on the member, or silenced to true on
            // the board when it is the current user. In the stored case the in-memory status
            // changes only for live events.
            205 -> {
                thread = threadDao.findThreadById(model.to!!)
                board = boardDao.findBoardById(model.to!!)

                var subscriber = boardDao.findMember(
                    body.members!![0].userID,
                    thread!!.threadId
                )

                if (subscriber != null) {
                    if (!message.isOldMessage) {
                        boardDao.updateMemberColumn(
                            subscriber.id!!,
                            "status",
                            1
                        )
                        subscriber.status = 1
                    }
                } else {
                    if (containsCurrentUser(body.members!!)) {
                        message.fromUser = userDao.cachedUser
                        board!!.isSilenced = true
                        if (!message.isOldMessage) {
                            boardDao.updateMemberField(
                                thread.threadId,
                                "silenced", true
                            )
                            EventBus.getPublisher()
                                .publishBoardEvent(BoardEvent.BoardEventType.updateSilence, board)
                        }
                    } else {
                        var memberUser = userDao.findUser(body.members!![0].userID)

                        if (memberUser == null) {
                            memberUser = User()
                            memberUser.id = body.members!![0].userID
                            memberUser.name = body.members!![0].userName
                            userDao.insert(memberUser)
                        }

                        subscriber = BoardMember(board!!.id, memberUser)
                        if (!message.isOldMessage) {
                            subscriber.status = 1
                            boardDao.addMember(subscriber)
                        }
                    }
                }

                if (!containsCurrentUser(body.members!!)) {
                    message.fromUser = subscriber!!.user!!
                    EventBus.getPublisher()
                        .publishBoardMemberEvent(BoardMemberEvent.BoardMemberEventType.updateSilence, subscriber)
                }
                if (!message.isOldMessage) {
                    boardDao.updateMemberField(
                        board!!.id,
                        "last_modified",
                        body.timestamp!!
                    )
                }
            }

            // Mirror of 205 that sets status 0 on the member, or silenced to false on the board
            // for the current user.
            206 -> {
                thread = threadDao.findThreadById(model.to!!)
                board = boardDao.findBoardById(model.to!!)

                var subscriber = boardDao.findMember(
                    body.members!![0].userID,
                    thread!!.threadId
                )

                if (subscriber != null) {
                    if (!message.isOldMessage) {
                        boardDao.updateMemberColumn(
                            subscriber.id!!,
                            "status",
                            0
                        )
                        subscriber.status = 0
                    }
                } else {
                    if (containsCurrentUser(body.members!!)) {
                        message.fromUser = userDao.cachedUser
                        board!!.isSilenced = false
                        if (!message.isOldMessage) {
                            boardDao.updateMemberField(
                                thread.threadId,
                                "silenced", false
                            )
                            EventBus.getPublisher()
                                .publishBoardEvent(BoardEvent.BoardEventType.updateSilence, board)
                        }
                    } else {
                        var memberUser = userDao.findUser(body.members!![0].userID)

                        if (memberUser == null) {
                            memberUser = User()
                            memberUser.id = body.members!![0].userID
                            memberUser.name = body.members!![0].userName
                            userDao.insert(memberUser)
                        }

                        subscriber = BoardMember(board!!.id, memberUser)
                        if (!message.isOldMessage) {
                            subscriber.status = 0
                            boardDao.addMember(subscriber)
                        }
                    }
                }

                if (!containsCurrentUser(body.members!!)) {
                    message.fromUser = subscriber!!.user!!
                    EventBus.getPublisher()
                        .publishBoardMemberEvent(BoardMemberEvent.BoardMemberEventType.updateSilence, subscriber)
                }
                if (!message.isOldMessage) {
                    boardDao.updateMemberField(
                        board!!.id,
                        "last_modified",
                        body.timestamp!!
                    )
                }
            }

            // Board version of the personal 257 announcement: built from the same body fields, but
            // threadID is model.to and the row is saved through boardDao. It is applied only when
            // body.timestamp is newer than the thread's lastModified, and the announcer is built
            // in memory without being inserted when unknown.
            207 -> {
                thread = threadDao.findThreadById(model.to!!)
                board = boardDao.findBoardById(model.to!!)

                var announcerUser = userDao.findUser(body.announcerId!!)
                if (announcerUser == null) {
                    announcerUser = User(body.announcerId!!)
                    announcerUser.name = body.announcerName!!
                }

                message.messageType = 207
                message.fromUser = announcerUser

                var announcement = ChatAnnouncement()
                announcement.id = body.announcementId
                announcement.text = body.messageText
                announcement.messageID = body.messageID!!
                announcement.messageServerId = body.messageServerID!!
                announcement.announcerUserID = body.announcerId!!
                announcement.type = body.messageType!!
                announcement.announcerName = body.announcerName!!

                val mediaThumbnail = body.messageThumbnail
                if (!TextUtils.isEmpty(mediaThumbnail)) {
                    announcement.mediaThumb =
                        Base64Helper.decodeBase64(mediaThumbnail!!)
                }

                announcement.createdTime = body.timestamp!!
                announcement.threadID = model.to!!

                if (thread!!.lastModified < body.timestamp!!) {
                    boardDao.saveAnnouncement(announcement)

                    thread.lastModified = body.timestamp!!
                    threadDao.linkThreadEntry(thread)

                    EventBus.getPublisher()
                        .publishBoardEvent(BoardEvent.BoardEventType.updateAnnouncement, board!!)
                }
            }

            // Removes the announcement by announcementId through removeBoardLocal under the same
            // newer-timestamp guard, bumps the thread and publishes removeAnnouncement for the
            // board. Board and thread must exist, and an unknown admin is built in memory only.
            208 -> {
                board = boardDao.findBoardById(model.to!!)
                thread = threadDao.findThreadById(model.to!!)

                var adminUser = userDao.findUser(body.adminUserID!!)
                if (adminUser == null) {
                    adminUser = User(body.adminUserID!!)
                    adminUser.name = body.adminName!!
                }

                message.messageType = 208
                message.fromUser = adminUser

                if (thread!!.lastModified < body.timestamp!!) {
                    boardDao.removeBoardLocal(body.announcementId!!)
                    thread.lastModified = body.timestamp!!
                    threadDao.linkThreadEntry(thread)

                    EventBus.getPublisher()
                        .publishBoardEvent(BoardEvent.BoardEventType.removeAnnouncement, board!!)
                }
            }

            // Removal from a board. When the first member id is missing or members contains the
            // current user, the message becomes 209, the counters and thread are updated and
            // events published for live events, and the method returns without saving. Otherwise
            // the member is marked, the count is lowered, and the message is saved as 210, or 211
            // when no adminUserID is given.
            210 -> {
                thread = threadDao.findThreadById(model.to!!)
                board = boardDao.findBoardById(model.to!!)

                message.messageType = 210
                val removedUserID = body.members?.get(0)?.userID
                if (removedUserID.isNullOrEmpty() || body.members!!.contains(UserResponse(prefs.getScopedString("USER_ID")))) {
                    // cancel(2) runs for old and live events alike, before the isOldMessage check
                    // below.
                    badgeCounter.cancel(2)

                    message.messageType = 209

                    if (!message.isOldMessage) {
                        prefs.putKeyedString(
                            "NOTIF_THREAD_COUNTER",
                            prefs.getScopedString("CURRENT_ID"),
                            board!!.id
                        )

                        // subtractKeyedLong is called with this thread's unreadCount, so the
                        // thread must exist and its count should still be the one the notification
                        // counter was built from.
                        prefs.subtractKeyedLong(
                            "NOTIF_MESSAGE_COUNTER", prefs.getScopedString("CURRENT_ID"),
                            thread!!.unreadCount.toLong()
                        )

                        EventBus.getPublisher()
                            .publishBoardEvent(BoardEvent.BoardEventType.updateRemovedFromBoard, board)

                        boardDao.linkThread(thread)
                        threadDao.countThreadsByBoard(model.to!!)

                        EventBus.getPublisher()
                            .publishConversationThreadEvent(ConversationEvent.ConversationEventType.updateRemoved, thread)
                    }

                    EventBus.getPublisher()
                        .publishTeamEvent(TeamEvent.TeamEventType.removeBoard, TeamResponse())

                    // Returning here skips the common save, so no message row is written for the
                    // current user's own removal.
                    return
                } else {
                    var member = boardDao.findMember(body.members!![0].userID, board!!.id)
                    if (!message.isOldMessage) {
                        boardDao.markMember(body.members!![0].userID, board.id)
                    }

                    if (!StringUtils.isEmpty(body.adminUserID)) {
                        fromUser = userDao.findUser(body.adminUserID!!)
                        if (fromUser == null && body.adminUserID != prefs.getScopedString("USER_ID")) {
                            fromUser = User()
                            fromUser.id = body.adminUserID!!
                            fromUser.name = body.adminName!!
                            userDao.insert(fromUser)
                        }

                        if (!message.isOldMessage) {
                            // Uses the stored board's count, not the body's: a board stored with
                            // membersCount 5 is set to 4.
                            boardDao.setMemberRole(board.id, board.membersCount - 1)
                        }
                    }

                    // No admin named marks the removal as type 211; fromUser then stays the empty
                    // User from the start of the method.
                    if (TextUtils.isEmpty(body.adminUserID)) {
                        message.messageType = 211
                    }

                    if (member != null && !message.isOldMessage) {
                        EventBus.getPublisher()
                            .publishBoardMemberEvent(BoardMemberEvent.BoardMemberEventType.memberRemoved, member)
                    }

                    if (!message.isOldMessage) {
                        boardDao.updateMemberField(board.id, "last_modified", body.timestamp!!)
                    }

                    // The removed user is written from the body's id and name via insert and
                    // becomes message.fromUser, while the save still receives fromUser, the admin.
                    val removedUser = User(body.members!![0].userID, body.members!![0].userName)
                    userDao.insert(removedUser)
                    message.fromUser = removedUser
                }
            }

            // Sets the board's senderAffiliation to "all" in memory; the column update, the
            // updateSilence event and the last_modified bump happen only for live events. The
            // sender is the cached current user.
            212 -> {
                thread = threadDao.findThreadById(model.to!!)
                board = boardDao.findBoardById(model.to!!)

                message.messageType = 212
                message.fromUser = userDao.cachedUser

                board!!.senderAffiliation = "all"

                if (!message.isOldMessage) {
                    boardDao.updateMemberField(
                        thread!!.threadId, "sender_affiliation",
                        "all"
                    )
                    EventBus.getPublisher()
                        .publishBoardEvent(BoardEvent.BoardEventType.updateSilence, board)
                }

                if (!message.isOldMessage) {
                    boardDao.updateMemberField(
                        board.id,
                        "last_modified",
                        body.timestamp!!
                    )
                }
            }

            // Counterpart of 212 setting "owner". Here the column update and the event also run
            // for old events, while last_modified is still bumped only for live ones.
            213 -> {
                thread = threadDao.findThreadById(model.to!!)
                board = boardDao.findBoardById(model.to!!)

                message.messageType = 213
                message.fromUser = userDao.cachedUser

                board!!.senderAffiliation = "owner"

                boardDao.updateMemberField(
                    thread!!.threadId, "sender_affiliation",
                    "owner"
                )
                EventBus.getPublisher()
                    .publishBoardEvent(BoardEvent.BoardEventType.updateSilence, board)

                if (!message.isOldMessage) {
                    boardDao.updateMemberField(
                        board.id,
                        "last_modified",
                        body.timestamp!!
                    )
                }
            }

            else -> thread = ConversationThread()
        }

        // Common tail for every group branch that did not return. The thread and its threadId must
        // be non-null here.
        message.threadID = thread!!.threadId!!

        thread.unreadCount = model.threadUnreadCount

        val isActiveThread = isActiveThread(thread.threadId)

        if (!TextUtils.isEmpty(model.attr!!.teamId)) {
            if (model.attr!!.teamId != prefs.getScopedString("TEAM_ID")) {
                throw SQLException("Wrong Team DB")
            }
        }

        val thr: ConversationThread = thread
        val sender = fromUser
        Single.fromCallable(Callable<Int> {
            if (isActiveThread && !isMine) {
                message.isOldMessage
            }

            if (!message.isOldMessage) {
                messageDao.saveMessageAndNotify(
                    thr,
                    message,
                    model.attr!!.teamId
                        ?: prefs.getScopedString("TEAM_ID"),
                    sender,
                    isActiveThread
                )
            } else {
                messageDao.saveMessage(
                    thr,
                    message,
                    model.attr!!.teamId
                        ?: prefs.getScopedString("TEAM_ID"), sender
                )
            }
        })
            .subscribeOn(messageDao.scheduler)
            .subscribe({ }, { error -> error.printStackTrace() })
    }

    /**
     * Applies team-level events keyed by body.type to preferences, team members, users, casts and
     * boards, and publishes team events; it never reads or saves a Message. A non-empty teamId
     * that differs from TEAM_ID throws SQLException, which parseMessage catches. Unknown types are
     * only logged.
     */
    private fun handleTeamEvent(model: MessageModel) {
        val body = model.body!!
        val type = body.type
        Cast()

        Log2.d("TYPE: $type")

        if (!TextUtils.isEmpty(model.attr!!.teamId)) {
            if (model.attr!!.teamId != prefs.getScopedString("TEAM_ID")) {
                throw SQLException("Wrong Team DB")
            }
        }

        when (type) {
            500 -> {
                // Stores the new team name for the user and publishes it in a TeamResponse;
                // teamName is required.
                prefs.putUserScopedString("TEAM_NAME", body.teamName!!, "")
                EventBus.getPublisher().publishTeamEvent(TeamEvent.TeamEventType.updateTeam, TeamResponse(name = body.teamName!!))
            }

            501 -> {
                Log2.d("ADD NEW MEMBER")
                val member = body.members!![0]
                // deleteTeamMember is called with the new member's email before the save, so
                // repeating the event for the same email does not leave a second copy. The User is
                // built with the current time as lastModified, and title is required.
                teamMemberDao.deleteTeamMember(member.email!!)

                teamMemberDao.saveTeamMember(
                    TeamMember(
                        member.userID,
                        "member",
                        User(
                            member.userID,
                            member.userName,
                            member.email,
                            member.title!!,
                            DateUtils2.toUtcMillis(System.currentTimeMillis())
                        )
                    )
                )
                EventBus.getPublisher().publishTeamEvent(TeamEvent.TeamEventType.addMember, TeamResponse())
            }

            502 -> {
                val subscriber = body.members!![0]

                // The current user's stored TEAM_ROLE becomes "admin" as well when the promoted
                // member is them; the team table row is updated in either case.
                if (subscriber.userID == prefs.getScopedString("USER_ID")) {
                    prefs.putUserScopedString("TEAM_ROLE", "admin", "")
                }

                teamMemberDao.updateTeamMember(
                    subscriber.userID!!,
                    "role",
                    "admin"
                )
                EventBus.getPublisher()
                    .publishTeamEvent(TeamEvent.TeamEventType.assignAdmin, TeamResponse())
            }

            506 -> {
                val subscriber = body.members!![0]
                // For another user, the team member is deleted, the stored User is renamed
                // "Deleted User" with the current time and republished, and their personal thread,
                // keyed by the user id, is renamed the same. For the current user only kicked is
                // published. removeMember and deletedUser are published in both cases, the latter
                // with an empty thread.
                if (prefs.getScopedString("USER_ID") != subscriber.userID) {

                    teamMemberDao.deleteTeamMember(subscriber.userID!!)
                    var user = userDao.findUser(subscriber.userID)
                    if (user != null) {
                        user.name = "Deleted User"
                        user.lastModified = System.currentTimeMillis()
                        userDao.changeUser(user)
                        EventBus.getBus()
                            .publishFriend(UserProfileEvent.UserProfileEventType.updateProfile, user)
                    }

                    val thread = threadDao.findThreadById(subscriber.userID)
                    if (thread != null) {
                        Log2.d(user!!.name)
                        thread.threadName = "Deleted User"
                        thread.lastModified = System.currentTimeMillis()
                        threadDao.linkThreadEntry(thread)
                    } else {
                        Log2.d("CONV THREAD NULL")
                    }
                } else {
                    Log2.d("KICKED FROM TEAM")
                    EventBus.getPublisher()
                        .publishTeamEvent(TeamEvent.TeamEventType.kicked, TeamResponse())
                }

                EventBus.getPublisher()
                    .publishTeamEvent(TeamEvent.TeamEventType.removeMember, TeamResponse())
                EventBus.getPublisher()
                    .publishConversationThreadEvent(ConversationEvent.ConversationEventType.deletedUser, ConversationThread())
            }

            507 -> {
                val subscriber = body.members!![0]

                try {
                    var oldUser = userDao.findUser(subscriber.userID)

                    if (oldUser != null) {
                        // Applied only when the stored lastModified differs from the body's; the
                        // stored value then becomes the current time, not the body's. A title
                        // equal to the string "null" is stored as null.
                        if (oldUser.lastModified != subscriber.lastModified) {
                            oldUser.name = subscriber.userName
                            oldUser.title =
                                if (subscriber.title == "null") null else subscriber.title
                            oldUser.lastModified = System.currentTimeMillis()
                            oldUser.isVerified = subscriber.isVerified
                            userDao.changeUser(oldUser)

                            // For the own profile, name, title, summary and picture thumbnail are
                            // also written to preferences; LAST_MODIFIED is stored only when a
                            // picture is present, and clearUsers runs afterwards. A null title,
                            // summary or thumbnail throws NullPointerException, which the catch
                            // below logs, leaving the earlier writes in place.
                            if (oldUser.isOwnProfile) {
                                prefs.putUserScopedString("USER_NAME", subscriber.userName, "")
                                prefs.putUserScopedString(
                                    "PROFESSIONAL_TITLE_POSITION",
                                    subscriber.title!!,
                                    ""
                                )
                                prefs.putUserScopedString("SUMMARY", subscriber.summary!!, "")
                                if (subscriber.profilePicture != null) {
                                    prefs.putUserScopedString(
                                        "URL_PROFPIC_THUMBNAIL",
                                        subscriber.profilePicture!!.thumbnail!!,
                                        ""
                                    )

                                    prefs.putScopedLong(
                                        "LAST_MODIFIED",
                                        subscriber.lastModified
                                    )
                                }

                                userDao.clearUsers()

                                EventBus.getPublisher()
                                    .publishTeamEvent(TeamEvent.TeamEventType.updateMember, TeamResponse())
                            }

                            EventBus.getBus()
                                .publishFriend(UserProfileEvent.UserProfileEventType.updateProfile, oldUser)

                            EventBus.getPublisher()
                                .publishTeamEvent(TeamEvent.TeamEventType.updateMember, TeamResponse())

                            // The personal thread keyed by this user's id takes the new name and
                            // the current time; its update is posted through EventBus.getInstance
                            // rather than getPublisher.
                            val thread = threadDao.findThreadById(subscriber.userID)
                            if (thread != null) {
                                thread.threadName = oldUser.name
                                thread.lastModified = System.currentTimeMillis()
                                threadDao.linkThreadEntry(thread)
                                EventBus.getInstance()
                                    .post(ConversationEvent.ConversationEventType.updateProfile, thread)
                            } else {
                                Log2.d("CONV THREAD NULL")
                            }
                        } else {
                            Log2.d("LAST MODIFIED SAME: " + oldUser.lastModified + " - " + subscriber.lastModified)
                        }
                    } else {
                        Log2.d("USER NULL")
                    }
                } catch (ex: SQLException) {
                    ex.printStackTrace()
                } catch (ex: NullPointerException) {
                    Log2.e(ex)
                }
            }

            508 -> {
                if (castDao.getCachedCast(body.castId!!) == null) {
                    val cast = Cast(
                        body.castId!!, body.castName!!,
                        body.castDesc ?: "",
                        body.plan ?: "free",
                        body.adminName ?: "",
                        CastRepositoryImpl.noneAffiliation, 1,
                        DateUtils2.toUtcMillis(System.currentTimeMillis())
                    )

                    castDao.deleteCast(cast)
                }

                // addCast is published whether or not the cast was already cached.
                EventBus.getPublisher()
                    .publishTeamEvent(TeamEvent.TeamEventType.addCast, TeamResponse())
            }

            // 509 and 510 only publish addCast, and 511 and 512 only publish blockMember; none of
            // them touch stored data.
            509 -> {
                EventBus.getPublisher()
                    .publishTeamEvent(TeamEvent.TeamEventType.addCast, TeamResponse())
            }

            510 -> {
                EventBus.getPublisher()
                    .publishTeamEvent(TeamEvent.TeamEventType.addCast, TeamResponse())
            }

            511, 512 -> {
                EventBus.getPublisher()
                    .publishTeamEvent(TeamEvent.TeamEventType.blockMember, TeamResponse())
            }

            // A board is merged only when none is stored under body.boardId, with an empty id when
            // boardId is null. The current user's affiliation is "owner" when they are the admin;
            // boardName, adminName and adminUserID are required, plan defaults to "free" and
            // membersCount to 0.
            513 -> {
                if (boardDao.findBoardById(body.boardId ?: "") == null) {
                    val board = Board()
                    board.id = body.boardId ?: ""
                    board.name = body.boardName!!
                    board.description = body.boardDescription ?: ""
                    board.plan = body.plan ?: "free"
                    board.membersCount = body.membersCount ?: 0
                    board.creatorName = body.adminName!!
                    board.affiliation =
                        if (isCurrentUser(body.adminUserID!!)) "owner" else "member"

                    boardDao.mergeBoard(board)
                }

                EventBus.getPublisher().publishTeamEvent(TeamEvent.TeamEventType.addBoard, TeamResponse())
            }

            else -> {
                Log2.d("Invalid type: $type")
            }
        }
    }

    /**
     * True only when an active thread is set and equals threadID exactly. With none set (empty)
     * the result is false even for an empty threadID, and a null threadID never matches.
     */
    fun isActiveThread(threadID: String?): Boolean {
        return !TextUtils.isEmpty(activeThreadId) && activeThreadId == threadID
    }

    /**
     * Replaces any previously active thread. An empty id has the same effect as clearActiveThread,
     * because isActiveThread treats empty as unset.
     */
    fun setActiveThread(threadID: String) {
        Log2.i("SET ACTIVE THREAD: $threadID")
        activeThreadId = threadID
    }

    fun clearActiveThread() {
        Log2.i("REMOVE ACTIVE THREAD")
        activeThreadId = ""
    }

    /**
     * Compares each userID with the scoped USER_ID directly; an empty list gives false.
     * handleGroupEvent instead uses members.contains(UserResponse(...)) in some branches, which
     * relies on UserResponse equality.
     */
    private fun containsCurrentUser(subscribers: List<UserResponse>): Boolean {
        for (subscriber in subscribers) {
            if (subscriber.userID == prefs.getScopedString("USER_ID")) {
                return true
            }
        }
        return false
    }

    /**
     * Exact, case-sensitive match against the scoped USER_ID; used by the personal and board
     * handlers to tell the current user from the contact.
     */
    private fun isCurrentUser(userID: String): Boolean {
        return prefs.getScopedString("USER_ID") == userID
    }
}
