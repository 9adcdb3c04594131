/*
 * Sends a password change to the API and, on success, stores the returned user's profile fields in
 * the session preferences, clears the cached users and posts a member update on the EventBus. The
 * network call runs on the io scheduler and the side effects run on the UserDao scheduler. Only
 * after that does the result move to the main thread, where the view hides loading and confirms
 * the change.
 */
package me.galmevan.app.profile

import app.chat.BasePresenter
import app.network.di.ApiService
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import me.galmevan.core.database.dao2.UserDao
import me.galmevan.core.network.model.response.LoginResponse
import me.galmevan.core.network.model.response.TeamResponse
import me.galmevan.core.util.UserSessionManager
import me.galmevan.core.util.events.RxHelper
import me.galmevan.core.util.events.EventBus
import me.galmevan.core.util.events2.TeamEvent

class ProfileSyncPresenter(private val apiHelper: ApiService,
                           private val prefs: UserSessionManager,
                           private val userRepository: UserDao) : BasePresenter<PasswordView>(),
    PasswordPresenter {

    override fun updatePassword(password: String) {
        // An exception thrown inside doOnSuccess turns the success into an error, which then goes
        // to errorConsumer instead of showPasswordChanged.
        addDisposable(
                apiHelper.requestUpdateCredentials(password)
                        .subscribeOn(Schedulers.io())
                        .observeOn(userRepository.scheduler())
                        .doOnSuccess(Consumer { response: LoginResponse ->
                            prefs.putUserScopedString("USER_NAME", response.user?.userName
                                    ?: "-", "")
                            // Name, title and summary fall back to "-" when the user or field is
                            // null, so the earlier stored values are overwritten either way.
                            prefs.putUserScopedString("PROFESSIONAL_TITLE_POSITION", response.user?.title
                                    ?: "-", "")
                            prefs.putUserScopedString("SUMMARY", response.user?.summary
                                    ?: "-", "")
                            (response.user?.profilePicture?.thumbnail)?.let {
                                // The thumbnail and LAST_MODIFIED are written only when present,
                                // so an absent value keeps whatever was stored before.
                                prefs.putUserScopedString("URL_PROFPIC_THUMBNAIL",
                                        it, "")
                            }
                            (response.user)?.let {
                                prefs.putScopedLong(
                                        "LAST_MODIFIED",
                                        it.lastModified)
                            }

                            // Clears the cached users and posts updateMember with an empty
                            // TeamResponse. Both steps happen before the view hears of success.
                            userRepository.clearUsers()
                            EventBus.producerInstance().post(TeamEvent.TeamEventType.updateMember, TeamResponse())

                        })
                        .observeOn(AndroidSchedulers.mainThread())
                        .doOnSubscribe(RxHelper.boolSubscribeConsumer(getViewBase(), true, false))
                        .subscribe(Consumer { loginResponse: LoginResponse ->
                            getViewBase().hideLoading()
                            getViewBase().showPasswordChanged()
                        }, RxHelper.errorConsumer(getViewBase())))
    }
}
