/*
 * Checks a team ID against the server and keeps the login view's action button in step with the
 * typed text. attach must run first: it casts the view to LoginView and subscribes to its text
 * changes, mapping each change to a non-blank flag that enables or disables the button.
 * requestLogin sends the ID on the IO scheduler and shows the result on the main thread. Both
 * subscriptions are handed to addDisposable.
 */
package me.galmevan.app.screen.auth

import app.chat.BasePresenter
import app.network.di.ApiService
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers
import me.galmevan.core.database.PreferenceStore
import me.galmevan.core.network.model.response.BaseResponse
import me.galmevan.core.util.StringUtils
import me.galmevan.core.util.UserSessionManager
import me.galmevan.core.util.events.RxHelper

/**
 * Presenter for the team ID check screen
 */

class TeamIdPresenter(private val apiHelper: ApiService,
                      private val preferences: UserSessionManager,
                      store: PreferenceStore) : BasePresenter<LoginView>(), LoginPresenter {

    /**
     * Compares case-insensitively against every stored team code and returns false on the first
     * match, otherwise true, including when no codes are stored; for example "ABC" against a
     * stored "abc" gives false.
     */
    override fun isValidEmail(email: String): Boolean {
        for (team in preferences.getTeamCodes()) {
            if (team.toLowerCase() == email.toLowerCase()) {
                return false
            }
        }
        return true
    }

    override fun requestLogin(teamId: String) {
        val disposable = apiHelper.checkTeamID(teamId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(RxHelper.boolSubscribeConsumer(getViewBase(), true, false))
                .subscribe(Consumer<BaseResponse> {
                    // On any response the progress indicator is hidden and the view receives the
                    // same team ID through showEmailError.
                    getViewBase().hideProgress()
                    getViewBase().showEmailError(teamId)
                }, RxHelper.onError(getViewBase()))
        addDisposable(disposable)
    }

    override fun attach(view: Any, tag: String) {
        super.attach(view, tag)
        // Throws ClassCastException unless the view is a LoginView. The right button tracks
        // whether the typed text is non-blank.
        val disposable = (view as LoginView).emailChanges()
                .map(NonBlankPredicate.instance)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(ShowRightButtonConsumer(view))
        addDisposable(disposable)
    }

    /**
     * Maps each text change to true when its string form is not blank.
     */
    private class NonBlankPredicate : Function<CharSequence, Boolean> {
        override fun apply(charSequence: CharSequence): Boolean {
            return isNotBlank(charSequence)
        }

        fun isNotBlank(email: CharSequence?): Boolean {
            return StringUtils.isNotBlankString(email.toString())
        }

        companion object {
            val instance = NonBlankPredicate()
        }
    }

    private class ShowRightButtonConsumer(private val view: Any) : Consumer<Boolean> {
        override fun accept(aBoolean: Boolean) {
            (view as LoginView).setActionEnabled(aBoolean)
        }
    }
}
