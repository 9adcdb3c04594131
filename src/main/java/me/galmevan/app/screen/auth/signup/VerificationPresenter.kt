/*
 * Drives the signup verification screen: it branches on the verification type, watches input to
 * enable the action button, sends a verification request and queues signup requests in local
 * storage. Requests go out on the IO scheduler and come back on the main thread, and every
 * subscription goes through addDisposable so the base presenter holds it. The client ID and secret
 * given at construction go into each verification request.
 */
package me.galmevan.app.screen.auth.signup

import app.message.processor.ChatSocketManager
import app.chat.BasePresenter
import app.network.di.ApiService
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers
import me.galmevan.core.util.log.Logger
import me.galmevan.core.database.PreferenceStore
import me.galmevan.core.network.model.request.SignupRequest
import me.galmevan.core.network.model.request.VerificationRequest
import me.galmevan.core.network.model.response.BaseResponse
import me.galmevan.core.util.StringUtils
import me.galmevan.core.util.UserSessionManager
import me.galmevan.core.util.events.RxHelper

/**
 * Presenter for the signup verification screen
 */

class VerificationPresenter( private val apiHelper: ApiService,
                             private val preferences: UserSessionManager,
                             private val database: PreferenceStore,
                             private val clientId: String,
                             private val clientSecret: String) : BasePresenter<SignupView>(), SignupPresenter {

    /**
     * Types other than join, create and update fall through with no effect. Join and create both
     * store the email-entry app state, while update opens the signup form instead.
     */
    override fun requestSignup(type: String) {
        if (type == VerificationRequest.TYPE_JOIN) {
            getViewBase().hideProgress()
            getViewBase().showProgress()
            updateAppState()
        } else if (type == VerificationRequest.TYPE_CREATE) {
            getViewBase().showProgress()
            updateAppState()
        } else if (type == VerificationRequest.TYPE_UPDATE) {
            getViewBase().showSignupForm()
        }
    }

    fun updateAppState() {
        Logger.log("update app state")
        // Stores the string form of the entering-email state under the user-scoped APP_STATE key.
        preferences.putUserScopedString("APP_STATE", ChatSocketManager.AppState.ENTERING_EMAIL_ADDRESS_STATE.toString(), "")
    }

    override fun finishSignup() {
        // Each input change is mapped through BlankCheckPredicate, so the action button is enabled
        // exactly when StringUtils.isValidEmail accepts the text.
        val disposable = getViewBase().inputChanges()
                .map(BlankCheckPredicate.instance)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Consumer<Boolean> {
                    override fun accept(aBoolean: Boolean) {
                        getViewBase().setActionEnabled(aBoolean)
                    }
                })
        addDisposable(disposable)
    }

    override fun signUp(teamCode: String?, email: String, type: String) {
        val signupRequest = VerificationRequest.Builder()
                .clientID(clientId)
                .clientSecret(clientSecret)
                .email(email)
                .type(type)
                .teamID(teamCode)
                .build()

        val disposable = apiHelper.requestVerification(signupRequest)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(RxHelper.boolSubscribeConsumer(getViewBase(), true, false))
                .subscribe(Consumer<BaseResponse> {
                    // The completion action from RxHelper runs before the view receives the email
                    // through showError.
                    RxHelper.completeAction(getViewBase()).run()
                    getViewBase().showError(email)
                }, RxHelper.onError(getViewBase()))
        addDisposable(disposable)
    }

    /**
     * Serialises the request to JSON with a reflective Kotlin adapter and appends it to the
     * SIGNUP_REQUEST list. A request with a null type appends an empty string instead, so the list
     * grows by one entry per call either way.
     */
    override fun signUpWith(request: SignupRequest) {
        val moshi = Moshi.Builder().add(KotlinJsonAdapterFactory()).build()
        val jsonAdapter = moshi.adapter<SignupRequest>(SignupRequest::class.java)

        if (request.type != null) {
            database.addStringToList("SIGNUP_REQUEST", jsonAdapter.toJson(request))
        } else {
            database.addStringToList("SIGNUP_REQUEST", "")
        }
    }

    private class BlankCheckPredicate : Function<CharSequence, Boolean> {
        override fun apply(charSequence: CharSequence): Boolean {
            return isBlank(charSequence)
        }

        internal fun isBlank(email: CharSequence?): Boolean {
            return StringUtils.isValidEmail(email)
        }

        companion object {

            val instance = BlankCheckPredicate()
        }
    }

}
