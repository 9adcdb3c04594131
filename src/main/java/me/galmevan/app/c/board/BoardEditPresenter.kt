/*
 * Edits a board or cast profile and the signed-in user's profile through the API, then mirrors
 * what the server accepted into local storage and broadcasts change events. Each submit method
 * follows one path: an API call on the IO scheduler, a local update step (session preferences,
 * board and thread columns, or the cast cache), a switch to the main thread, and view callbacks
 * that hide loading and report success. Errors go to RxHelper.onError. Local writes happen before
 * the view hears of success, and each subscription is registered through addDisposable. A
 * text-length mapper drives the name field's submit button and character counter.
 */
package me.galmevan.app.c.board

import android.text.TextUtils
import android.util.Pair
import java.io.File
import java.sql.SQLException
import me.galmevan.core.database.model.Board
import me.galmevan.core.database.model.Cast
import me.galmevan.core.database.model.ConversationThread
import me.galmevan.core.database.board.BoardRepository
import me.galmevan.core.database.cast.CastService
import me.galmevan.core.database.repository.conversation.ConversationRepository
import me.galmevan.core.database.dao2.UserDao
import me.galmevan.core.network.model.request.SignupRequest
import me.galmevan.core.network.model.response.BaseResponse
import me.galmevan.core.network.model.response.LoginResponse
import me.galmevan.core.util.DateUtils2 as DateUtils
import me.galmevan.core.util.StringUtils
import me.galmevan.core.util.UserSessionManager
import me.galmevan.core.util.events.RxHelper
import me.galmevan.core.util.events.EventBus
import me.galmevan.core.util.events2.BoardEvent
import me.galmevan.core.util.events2.CastEvent
import me.galmevan.core.util.events2.ConversationEvent
import me.galmevan.core.util.events2.TeamEvent
import app.chat.BasePresenter
import app.network.di.ApiService

class BoardEditPresenter(private val apiHelper: ApiService, private val preferences: UserSessionManager,
                         private val threadRepository: ConversationRepository,
                         private val boardRepository: BoardRepository,
                         private val castRepository: CastService,
                         private val sessionRepository: UserDao)
    : BasePresenter<CastView>(), CastPresenter {
    override var view: CastView? = super.view

    /**
     * Looks the board up by ID despite the name. A missing board makes !! throw
     * NullPointerException, which this catch does not handle; only SQLException falls back to an
     * empty Board().
     */
    override fun findBoardByName(boardID: String): Board {
        return try {
            boardRepository.findBoardById(boardID)!!
        } catch (e: SQLException) {
            e.printStackTrace()
            Board()
        }
    }

    override fun observeQuery(observable: io.reactivex.Observable<CharSequence>) {
        // Each text change becomes (has at least 3 characters, text). The counter shows 32 minus
        // the length, so "hello" shows 27 and a 35-character entry shows -3.
        val disp = observable.map(TextLengthMapper.instance).subscribe { pair ->
            getViewBase().setSubmitEnabled(pair.first)
            getViewBase().showRemainingCharacters((32 - pair.second.length).toString())
        }
        addDisposable(disp)
    }

    override fun submitCast(boardName: String, title: String, description: String,
                            cover: File?, avatar: File?, fromCamera: Boolean) {
        // The board name becomes the user name and the description becomes the summary. The
        // response is handled on the session database scheduler, so the writes below run there
        // before observeOn moves to the main thread.
        val disp = apiHelper.requestUpdateProfile(SignupRequest.Builder().userName(boardName).title(title).summary(description).build(), cover, avatar, fromCamera)
            .subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(sessionRepository.databaseScheduler())
            .doOnSuccess(io.reactivex.functions.Consumer<LoginResponse> {
                // When the response has no user, nothing is stored or published, but the view is
                // still told it logged in.
                val user = it.user
                if (user != null) {
                    val uName = user.userName
                    preferences.putUserScopedString("USER_NAME", uName, "")
                    val userTitle = user.title
                    if (userTitle != null) {
                        // Title and thumbnail are written only when present, so otherwise any
                        // earlier stored value stays.
                        preferences.putUserScopedString("PROFESSIONAL_TITLE_POSITION", userTitle, "")
                    }
                    // The summary is taken from the submitted description, not from the response.
                    preferences.putUserScopedString("SUMMARY", description, "")
                    if (it.user?.profilePicture != null) {
                        val thumbnail = user.profilePicture?.thumbnail
                        if (thumbnail != null) {
                            preferences.putUserScopedString("URL_PROFPIC_THUMBNAIL", thumbnail, "")
                        }
                    }
                    preferences.putScopedLong("LAST_MODIFIED", user.lastModified)
                    // The current user is refreshed after the preferences are written, and only
                    // then is the team updateMember event published.
                    sessionRepository.refreshCurrentUser()
                    EventBus.getPublisher().publishTeamEvent(TeamEvent.TeamEventType.updateMember, null)
                }
            })
            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
            .doOnSubscribe(RxHelper.boolSubscribeConsumer(getViewBase(), true, false))
            .subscribe(io.reactivex.functions.Consumer<LoginResponse> { getViewBase().hideLoading()
                        getViewBase().onLoggedIn(it) }
                , RxHelper.onError(getViewBase()))
        addDisposable(disp)
    }

    override fun updateCastMedia(castID: String, boardName: String, description: String,
                                 cover: File?, avatar: File?, fromCamera: Boolean) {
        // The team ID comes from session preferences. updateBoard maps the response on the IO
        // scheduler, so the local rows are updated before any event is published.
        val post = apiHelper.updateBoard(castID, boardName, description, avatar, cover,
                fromCamera, preferences.getScopedString("TEAM_ID"))
            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
            .map(updateBoard(castID, boardName))
            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
            .doOnSubscribe(RxHelper.boolSubscribeConsumer(getViewBase(), true, false))
            .subscribe(io.reactivex.functions.Consumer<Pair<Board, ConversationThread?>> {
                EventBus.getPublisher().publishBoardEvent(BoardEvent.BoardEventType.updateBoardProfile, it.first)
                // TextUtils.isEmpty treats a null thread or a null clusterID as empty. A missing
                // thread therefore takes the updateThread branch with a null payload, and only a
                // thread with a cluster ID gets updateThreadClusterItem.
                if (TextUtils.isEmpty(it.second?.clusterID))
                    EventBus.getPublisher().publishConversationThreadEvent(ConversationEvent.ConversationEventType.updateThread, it.second)
                else EventBus.getPublisher().publishConversationThreadEvent(ConversationEvent.ConversationEventType.updateThreadClusterItem, it.second)
                getViewBase().hideLoading()
                getViewBase().onBoardUpdated()
            }, RxHelper.onError(getViewBase()))
        addDisposable(post)
    }

    override fun saveDraftCast(boardID: String, boardName: String, description: String,
                           cover: File?,
                           avatar: File?,
                           fromCamera: Boolean) {
        // The map step runs on the IO scheduler. It updates the cached cast and copies its name
        // and timestamp into the thread row that shares the same ID.
        val creation = apiHelper.updateCast(boardID, boardName, description, avatar, cover, fromCamera, preferences.getScopedString("TEAM_ID"))
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .map(io.reactivex.functions.Function<BaseResponse, Pair<Cast?, ConversationThread?>> {
                    val cast = castRepository.getCachedCast(boardID)
                    if (cast != null) {
                        cast.apply {
                            name = boardName
                            this.description = description
                            // lastModified takes the current time, so each edit stores a new
                            // value.
                            lastModified = DateUtils.toUtcMillis(System.currentTimeMillis())
                        }
                        castRepository.cacheCast(cast)
                        threadRepository.updateThreadColumn(boardID, "thread_name", cast.name)
                        threadRepository.updateThreadColumn(boardID, "last_modified", cast.lastModified)
                    }
                    // The cast is null when none was cached, and in that case no local writes were
                    // made.
                    Pair.create(cast, findThread(boardID))
                })
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
        val saveCast = creation.doOnSubscribe(view?.let { RxHelper.boolSubscribeConsumer(it, true, false) })
        val disp = saveCast.subscribe(io.reactivex.functions.Consumer<Pair<Cast?, ConversationThread?>> { pair ->
            val first = pair.first
            // A cast event is sent only for a found cast, but the thread event below is always
            // sent, even with a null thread.
            if (first != null)
                EventBus.getPublisher().publishCastEvent(CastEvent.CastEventType.updateCastProfile, first)
            EventBus.getPublisher().publishConversationThreadEvent(ConversationEvent.ConversationEventType.updateThread, pair.second)
            view?.hideLoading()
            view?.onCastSaved()
        }, view?.let { RxHelper.onError(it) })

        addDisposable(disp)
    }

    /**
     * Builds the mapping used by updateCastMedia. It writes the name and a timestamp to both the
     * board and the thread rows keyed by the same ID, then reads both back. The two timestamps
     * come from separate clock calls and can differ by a few milliseconds. A board missing on
     * read-back throws inside map and reaches the error consumer.
     */
    private fun updateBoard(boardID: String, boardName: String): io.reactivex.functions.Function<BaseResponse, Pair<Board, ConversationThread?>> {
        return io.reactivex.functions.Function {
            boardRepository.updateMemberField(boardID, "board_name", boardName)
            threadRepository.updateThreadColumn(boardID, "thread_name", boardName)
            boardRepository.updateMemberField(boardID, "last_modified", DateUtils.toUtcMillis(System.currentTimeMillis()))
            threadRepository.updateThreadColumn(boardID, "last_modified", DateUtils.toUtcMillis(System.currentTimeMillis()))
            Pair.create(findBoardByName(boardID), findThread(boardID))
        }
    }

    /**
     * Returns null when no thread has this ID, and callers pass that null on in events.
     */
    fun findThread(threadID: String): ConversationThread? {
        return threadRepository.findThreadById(threadID)
    }

    override fun findCastByName(castID: String?): Cast? {
        // A null castID throws NullPointerException before the cache is consulted.
        return castRepository.getCachedCast(castID!!)
    }

    // Pairs the input with whether it has at least 3 characters
    private class TextLengthMapper : io.reactivex.functions.Function<CharSequence, Pair<Boolean, CharSequence>> {

        override fun apply(sequence: CharSequence): Pair<Boolean, CharSequence> {
            return Pair(StringUtils.hasMinLength(sequence.toString(), 3), sequence)
        }

        /**
         * The mapper holds no state, so one shared instance serves every query stream.
         */
        companion object {
            val instance = TextLengthMapper()
        }
    }
}
