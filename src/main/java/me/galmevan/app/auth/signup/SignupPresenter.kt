/*
 * Builds signup and team-creation requests from the credentials fixed at construction plus the
 * user's input, sends them through apiHelper on the IO scheduler, and handles the reply on the
 * main thread. On success it stores the session through session and then passes the reply to the
 * view. attach also watches connection events, and bindEmail validates typed text live. Every
 * subscription is handed to addDisposable.
 */
package me.galmevan.app.auth.signup

import android.text.TextUtils
import android.util.Pair
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Function
import io.reactivex.functions.Predicate
import io.reactivex.schedulers.Schedulers
import java.io.File
import me.galmevan.core.database.PreferenceStore
import me.galmevan.core.network.model.request.SignupRequest
import me.galmevan.core.util.StringUtils
import me.galmevan.core.util.UserSessionManager
import me.galmevan.core.util.events.RxHelper
import me.galmevan.core.util.events.EventBus
import me.galmevan.core.util.events2.ConnectionEvent
import app.network.di.ApiService
import app.chat.BasePresenter
import app.message.processor.ConnectionState

class SignupPresenter(
  private val apiHelper: ApiService, private val session: UserSessionManager,
  private val tokenStore: PreferenceStore, private val clientID: String,
  private val clientSecret: String, private val deviceName: String,
  private val deviceID: String
) : BasePresenter<LoginResultView>(), LoginFormPresenter {

  override var view: LoginResultView? = super.view

  override fun attach(view: Any, tag: String) {
    super.attach(view, tag)

    // Only CLOSE_CONNECTION events pass the filter, and each one hides the login form on the main
    // thread.
    addDisposable(EventBus.consumerInstance().consumeConnectionEvents()
        .filter(CloseConnectionFilter)
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe({
          (view as LoginResultView).hideLoginForm()
        }, {
          RxHelper.onError(view as LoginResultView)
        }))
  }

  override fun bindEmail(observable: Observable<CharSequence>) {
    // InputValidator pairs a validity flag with the raw text. The flag drives the action button,
    // and the text length drives the counter.
    addDisposable(observable
        .map(InputValidator)
        .subscribe {
          getViewBase().setActionEnabled(it.first)
          // Shows how many of 32 characters remain. For example, "abc" gives 32 - 3 = 29, and text
          // longer than 32 gives a negative number.
          getViewBase().showLoginError((32 - it.second.length).toString())
        })
  }

  override fun loginWith(
    userName: String, title: String, summary: String, photo: File?, cover: File?,
    email: String, teamId: String, verificationCode: String,
    deviceToken: String, signupRequest: SignupRequest
  ) {

    val request = SignupRequest.Builder()
      .clientID(clientID)
      .verificationCode(verificationCode)
      .emailAddress(email)
      .teamID(teamId)
      .clientSecret(clientSecret)
      .deviceID(deviceID)
      .deviceName(deviceName)
      .deviceToken(if (TextUtils.isEmpty(tokenStore.getLastAccount())) deviceToken else tokenStore.getLastAccount()!!)
      .userName(userName)
      .title(title)
      .summary(summary)
      .build()

    addDisposable(apiHelper.requestSignup(request, photo, cover)
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .doOnSubscribe(RxHelper.boolSubscribeConsumer(getViewBase(), true, false))
        .subscribe({ plain ->
          if (!signupRequest.isSwitch) getViewBase().hideLoading()
          // The session is saved before the view is told, so saveLogin runs with the session
          // already stored.
          session.saveLoginSession(plain, signupRequest)
          getViewBase().saveLogin(plain)
        }, RxHelper.onError(getViewBase())))
  }

  override fun loginAndSave(request: SignupRequest, teamName: String, teamCode: String) {

    // Overwrites these fields on the caller's request object itself rather than on a copy, so the
    // caller sees the new values afterwards.
    request.clientID = clientID
    request.clientSecret = clientSecret
    request.deviceID = deviceID
    request.deviceName = deviceName

    addDisposable(apiHelper.createTeam(request, teamName, teamCode)
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .doOnSubscribe(RxHelper.boolSubscribeConsumer(getViewBase(), true, false))
        .subscribe({ plain ->
          //success here
          if (!request.isSwitch) getViewBase().hideLoading()
          session.saveLoginSession(plain, request)
          getViewBase().showLoginResult(plain)
        }, RxHelper.onError(getViewBase())))
  }

  private object CloseConnectionFilter : Predicate<ConnectionEvent>{
    override fun test(t: ConnectionEvent): Boolean {
      // Lets through only events whose state is CLOSE_CONNECTION.
      return t.state == ConnectionState.CLOSE_CONNECTION
    }
  }

  private object InputValidator : Function<CharSequence, Pair<Boolean, CharSequence>>{
    override fun apply(t: CharSequence): Pair<Boolean, CharSequence> {
      // The text is valid only if it has at least 3 characters and is alphanumeric. For example,
      // "ab1" passes, while "ab" and "a b1" fail.
      return Pair(StringUtils.hasMinLength(t.toString(), 3) && StringUtils.isAlphanumeric(t.toString()), t)
    }
  }
}
