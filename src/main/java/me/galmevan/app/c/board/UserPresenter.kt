/*
 * Backs an account screen. It reads sign-in state and users from local storage, loads a profile
 * for display, and opens the conversation thread for a user. The synchronous lookups log a
 * SQLException and return an empty User or null. The two streaming methods deliver results on the
 * main thread, report failures to the view, and register their subscriptions with addDisposable.
 */
package me.galmevan.app.c.board

import java.sql.SQLException
import me.galmevan.core.database.model.ConversationThread
import me.galmevan.core.database.model.TeamMember
import me.galmevan.core.database.model.User
import me.galmevan.core.database.repository.conversation.ConversationRepository
import me.galmevan.core.database.team.TeamMemberRepository
import me.galmevan.core.database.dao2.UserDao
import me.galmevan.core.util.UserSessionManager
import me.galmevan.core.util.events.RxHelper
import me.galmevan.app.util.features.BuildFlavor
import app.chat.BasePresenter

class UserPresenter(private val preferences: UserSessionManager,
                    private val conversationThreadRepository: ConversationRepository,
                    private val userRepository: UserDao,
                    private val teamMemberRepository: TeamMemberRepository)
    : BasePresenter<AccountView>(), AccountPresenter {

    override var view: AccountView? = super.view

    /**
     * Sign-in state is only the user-scoped IS_VERIFIED flag from session preferences.
     */
    override fun isLoggedIn(): Boolean
        = preferences.getScopedBoolean("IS_VERIFIED")

    override fun findUser(userID: String): User {
        return try {
            // A user missing from the store makes !! throw NullPointerException; only SQLException
            // yields an empty User().
            userRepository.findUser(userID)!!
        } catch (e: SQLException) {
            e.printStackTrace()
            User()
        }
    }

    override fun removeToken(remoteID: String) {
        // The user is changed and stored only when guest mode is enabled. Otherwise the profile
        // passes through to the view unchanged.
        val disp = userRepository.getUserProfile(remoteID)
                .map(io.reactivex.functions.Function<User, User> { user ->
                    if (BuildFlavor.guestModeEnabled) {
                        // Every unverified profile gets the title "Pasien". A verified or admin
                        // viewer also sees the old title in place of the name. For example, an
                        // unverified user with no title, viewed by an admin, becomes name "-" and
                        // title "Pasien".
                        if (!user.isVerified){
                            if (preferences.getScopedBoolean("IS_VERIFIED") || preferences.getScopedString("TEAM_ROLE") == "admin")
                                user.name = user.title ?: "-"
                            user.title = "Pasien"
                        }
                        // The stored row takes the changed name and title before showUser runs.
                        userRepository.changeUser(user)
                    }
                    user
                })
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(io.reactivex.functions.Consumer<User> {
                    getViewBase().showUser(it)
                }, io.reactivex.functions.Consumer<Throwable> { error ->
                    RxHelper.onError(getViewBase()).accept(error)
                })
        addDisposable(disp)
    }

    override fun findTeamMember(userToken: String): TeamMember? {
        return try {
            // A SQLException is logged and turned into a null result.
            teamMemberRepository.getTeamMember(userToken)
        } catch (e: SQLException) {
            e.printStackTrace()
            null
        }
    }

    override fun saveUser(user: User) {
        // Each thread emitted for the user hides loading and opens that thread. Errors go to
        // showError here rather than to RxHelper.onError as in removeToken.
        val disp = conversationThreadRepository.observeUserThread(user, 1)
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .doOnSubscribe(RxHelper.boolSubscribeConsumer(getViewBase(), true, false))
                .subscribe(io.reactivex.functions.Consumer<ConversationThread> {
                    getViewBase().hideLoading()
                    getViewBase().openThread(it)
                }, io.reactivex.functions.Consumer<Throwable> {
                    getViewBase().showError(it)
                })
        addDisposable(disp)
    }

}
