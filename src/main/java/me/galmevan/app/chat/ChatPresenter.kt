/*
 * Switches the chat session to another team and then rebuilds local data in one chained RxJava
 * Single. First it stores a default chat setting. Then it calls the team-switch API, clears the
 * cached users, and refetches members, team apps, boards, casts with their threads, the latest
 * message and recent chats. The attached view receives either a completion signal or an error code
 * and message. Each step waits for the previous one, so a failure after the setting steps skips
 * every later step and goes straight to the error handler.
 */
package me.galmevan.app.chat

import android.content.ContentResolver
import android.media.RingtoneManager
import android.text.TextUtils
import app.network.di.ApiException
import app.network.di.ApiService
import app.chat.BasePresenter
import app.message.processor.ChatSocketManager
import io.reactivex.Single
import io.reactivex.SingleSource
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import io.reactivex.functions.Predicate
import io.reactivex.schedulers.Schedulers
import timber.log.Timber
import me.galmevan.core.database.PreferenceStore
import me.galmevan.core.database.model.Cast
import me.galmevan.core.database.model.Setting
import me.galmevan.core.database.board.BoardRepository
import me.galmevan.core.database.cast.CastRepositoryImpl
import me.galmevan.core.database.cast.CastService
import me.galmevan.core.database.repository.conversation.ConversationRepository
import me.galmevan.core.database.repository.message.MessageRepository
import me.galmevan.core.database.repository.setting.SettingRepository
import me.galmevan.core.database.team.TeamMemberRepository
import me.galmevan.core.database.dao2.UserDao
import me.galmevan.core.network.model.response.ErrorResponse
import me.galmevan.core.util.Constants
import me.galmevan.core.util.NotificationHelper
import me.galmevan.core.util.UserSessionManager
import me.galmevan.app.util.features.FlavorSelector
import java.util.Locale

class ChatPresenter(
    private val castRepository: ConversationRepository,
    private val messageService: TeamMemberRepository,
    private val boardService: BoardRepository,
    private val muCastRepository: CastService,
    private val muUserDao: UserDao,
    private val threadRepository: MessageRepository,
    private val settingRepository: SettingRepository,
    private val apiService: ApiService,
    private val chatStore: PreferenceStore,
    private val preferences: UserSessionManager,
    private val sessionManager: NotificationHelper,
    private val socketClient: ChatSocketManager
) : BasePresenter<SyncView>(), SyncPresenter {

    private val presenterView: SyncView? get() = view

    /**
     * The returned Disposable is the subscription for the whole chain; queryContacts hands it to
     * the base presenter.
     */
    private fun loadSettingAndSync(teamCode: String, sync: Boolean): Disposable {
        val defaultRingTone = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION).toString()
        // This default uses the system notification ringtone and the device language. It is
        // upserted and read back, and it is also the fallback if that round trip fails.
        val setting = Setting(
            "chat_setting_default",
            false,
            "Default",
            defaultRingTone,
            true,
            Locale.ENGLISH.language,
            Locale.getDefault().language
        )
        val disposable: Disposable = settingRepository.upsertSetting(setting)
            .toSingleDefault(setting)
            .flatMap { settingRepository.observeSetting("chat_setting_default").toSingle() }
            .onErrorResumeNext(FallbackSettingMapper<Throwable?>(setting))
            .flatMap {
                // Removes the stored string keyed by the team code and emits 0. It runs on the
                // main thread.
                return@flatMap Single
                    .fromCallable {
                        val dateTime = org.joda.time.DateTime()
                        chatStore.removeString(teamCode)
                        chatStore.removeLong(dateTime.toString())
                        chatStore.removeBoolean(dateTime.toString())
                        0
                    }.subscribeOn(AndroidSchedulers.mainThread())
            }.flatMap {
                // The scoped user and session ids are sent with the team code, and the call is
                // subscribed on the io scheduler.
                apiService.switchTeam(
                    preferences.getScopedString("USER_ID"), teamCode,
                    preferences.getScopedString("SESSION_ID")
                )
                    .subscribeOn(Schedulers.io())
            }
            .flatMap { Single.fromCallable { muUserDao.clearUsers() } }
            .observeOn(Schedulers.io())
            .flatMap {
                // Requests page 1 with 2000 members and an empty query. The flag is true only when
                // appType equals the team app type, which means a non-community build.
                messageService.getMembersFromServer(
                    2000, 1, "", appType == Constants.AnalyticsEvents.getTeamAppType(), null
                )
            }
            .flatMap {
                messageService.getTeamApps()
            }
            .flatMap { boardService.fetchBoards(1, 100, "") }
            .flatMap { boardService.searchBoards(1, 100, "") }
            .flatMap {
                // Cached casts with a real affiliation each load up to 5 thread items. toList
                // waits for the cast stream to complete before the chain moves on.
                muCastRepository.observeCasts()
                    .filter(CastAffiliationFilter)
                    .flatMap { cast: Cast -> castRepository.observeThread(cast.id, cast.name, 5).toFlowable() }
                    .toList()
            }
            .flatMap {
                // Runs the same per-cast thread loading for the first 100 casts from the server.
                muCastRepository.getAllCastsFromServer(1, 100)
                    .filter(ThreadCastAffiliationFilter)
                    .flatMap { cast: Cast -> castRepository.observeThread(cast.id, cast.name, 5).toObservable() }
                    .toList()
            }
            .flatMap { threadRepository.fetchLatestMessage() }
            .flatMap {
                // Recent chats are requested only when an incoming manager exists and either this
                // is not a sync or the latest message has an empty id. Otherwise an empty list is
                // passed on. For example, sync=true with a latest id "abc" yields an empty list.
                return@flatMap if (socketClient.incomingManager != null && (!sync || TextUtils.isEmpty(it.id)))
                    socketClient.getRecentChats(it, sync, "")
                else
                    Single.just(ArrayList<Any>())
            }
            .flatMap {
                return@flatMap castRepository.observeThreads()
            }.observeOn(AndroidSchedulers.mainThread())
            .doOnError(ErrorLogger)
            .subscribe({
                view?.showSyncComplete()
                // HAS_INIT is set to 1 only after every step has succeeded.
                preferences.putScopedLong("HAS_INIT", 1)
                view?.showSyncProgress(
                    preferences.getScopedString("URL_PROFPIC_THUMBNAIL"),
                    preferences.getScopedLong("LAST_MODIFIED")
                )
            }, {
                // Only HTTP-type ApiExceptions that carry an error model report the server's code.
                // The server's message is used unless it is empty, in which case the exception
                // message is shown. Every other failure is shown with code 0.
                if (it is ApiException && it.type == ApiException.ErrorType.HTTP) {
                    if (it.errorModel != null) {
                        Timber.e("SHOW HTTP ERROR")
                        val errorModel: ErrorResponse.ErrorModel? = it.errorModel
                        var code: Int
                        var message: String?
                        if (errorModel != null) {
                            code = errorModel.code
                            message = if (TextUtils.isEmpty(errorModel.message)) it.message else errorModel.message
                            view?.showSyncResult(code, message)
                        }
                    } else {
                        view?.showSyncResult(0, it.message)
                    }
                } else {
                    view?.showSyncResult(0, it.message)
                }
            })
        return disposable
    }

    /**
     * Resets the notification helper, shows a message for the current user id, and stores the
     * position under CURRENT_APP_VERSION.
     */
    override fun selectPosition(position: Int) {
        sessionManager.reset()
        sessionManager.showMessage(preferences.getScopedString("USER_ID"))
        preferences.putScopedLong("CURRENT_APP_VERSION", position.toLong())
    }

    /**
     * Logs the failure before the subscriber's error handler maps it for the view.
     */
    private object ErrorLogger : Consumer<Throwable> {
        override fun accept(throwable: Throwable?) {
            Timber.e(throwable)
        }

    }

    /**
     * Ignores the throwable and emits the given default setting, so a failed setting read does not
     * abort the sync.
     */
    private class FallbackSettingMapper<T>(private val setting: Setting) :
        Function<Throwable, SingleSource<out Setting>> {

        @Throws(Exception::class)
        override fun apply(throwable: Throwable): Single<Setting> {
            return Single.just(setting)
        }

    }

    /**
     * The content resolver is not used; this only starts the team sync and registers its
     * subscription.
     */
    override fun queryContacts(contentResolver: ContentResolver, teamCode: String, sync: Boolean) {
        addDisposable(loadSettingAndSync(teamCode, sync))
    }

    /**
     * Keeps casts whose affiliation differs from CastRepositoryImpl.noneAffiliation().
     */
    private object CastAffiliationFilter : Predicate<Cast> {

        @Throws(Exception::class)
        override fun test(cast: Cast): Boolean {
            return cast.affiliation != CastRepositoryImpl.noneAffiliation()
        }

    }

    /**
     * Applies the same affiliation test as CastAffiliationFilter, here to the casts returned by
     * the server.
     */
    private object ThreadCastAffiliationFilter : Predicate<Cast> {

        @Throws(Exception::class)
        override fun test(cast: Cast): Boolean {
            return cast.affiliation != CastRepositoryImpl.noneAffiliation()
        }

    }


    /**
     * The kind of app this build is. The community build is not a team app; every other build
     * is the team messenger.
     */
    private val appType: String
        get() = if (FlavorSelector.communityFlag) "community" else Constants.AnalyticsEvents.getTeamAppType()
}
