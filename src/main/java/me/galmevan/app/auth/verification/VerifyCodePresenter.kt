/*
 * Drives email verification: it requests a code, runs a resend countdown, checks codes, logs in,
 * and records the session. verifyPhone, cancelVerification and onTimerTermination share
 * resendRunning and resendCount. A request is refused while a countdown runs or after more than
 * three countdowns have finished. A successful request starts the countdown, and each countdown
 * that completes normally raises the count. Network calls run on the IO scheduler and update the
 * view on the main thread.
 */
package me.galmevan.app.auth.verification

import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Function
import io.reactivex.functions.Predicate
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import me.galmevan.core.util.log.Log2
import me.galmevan.app.util.features.BuildFlavor
import me.galmevan.core.database.PreferenceStore
import me.galmevan.core.network.model.request.LoginRequest
import me.galmevan.core.network.model.request.SignupRequest
import me.galmevan.core.network.model.request.VerificationRequest
import me.galmevan.core.util.DateUtils2
import me.galmevan.core.util.UserSessionManager
import me.galmevan.core.util.events.RxHelper
import me.galmevan.core.util.events.EventBus
import me.galmevan.core.util.events2.ConnectionEvent
import app.network.di.ApiService
import app.chat.BasePresenter
import app.message.processor.ChatSocketManager
import app.message.processor.ConnectionState

class VerifyCodePresenter(
  private val apiHelper: ApiService,
  private val database: PreferenceStore,
  private val session: UserSessionManager,
  private val clientID: String, private val clientSecret: String,
  private val deviceName: String, private val deviceID: String
) :
    BasePresenter<VerificationView>(), VerificationPresenter {

  /**
   * Counts countdowns that finished normally. Once it exceeds 3, verifyPhone clears the code
   * instead of sending a request.
   */
  private var resendCount = 0
  override var view: VerificationView? = super.view

  /**
   * True while a countdown runs. It is set by cancelVerification and cleared by
   * onTimerTermination.
   */
  private val resendRunning = AtomicBoolean()

  override fun resendCode() {
    Log2.Logger.info("update app state to verification state")
    // Only stores VERIFICATION_STATE under APP_STATE and makes no network call.
    session.putUserScopedString("APP_STATE", ChatSocketManager.AppState.VERIFICATION_STATE.toString(), "")
  }

  override fun requestCode(code: String, email: String) {
    val req = SignupRequest.Builder().verificationCode(code).emailAddress(email).build()
    addDisposable(apiHelper.requestUpdatePhone(req, null, null, false)
      .subscribeOn(Schedulers.io())
      .observeOn(AndroidSchedulers.mainThread())
      .compose(toObservable())
      .doOnSubscribe(RxHelper.boolSubscribeConsumer(getViewBase(), true, false))
      .subscribe({
        RxHelper.completeAction(getViewBase()).run()
        // The email is stored only after the request succeeds.
        session.putUserScopedString("EMAIL_ADDRESS", email, "")
        getViewBase().showSignedIn(it)
      }, RxHelper.onError(getViewBase())))
  }

  override fun checkVerificationCode(
    email: String,
    type: String,
    verificationCode: String, companyID: String
  ) {
    addDisposable(apiHelper.checkVerificationCode(email, type, verificationCode, companyID)
       .subscribeOn(Schedulers.io())
       .observeOn(AndroidSchedulers.mainThread())
       .doOnSubscribe(RxHelper.boolSubscribeConsumer(getViewBase(), true, false))
       .subscribe({
         getViewBase().hideLoading()
         getViewBase().showCodeError(verificationCode)
       }, RxHelper.onError(getViewBase())))
  }

  override fun goBack() {
    // The action is enabled only while the entered code is exactly 6 characters long.
    addDisposable(getViewBase().codeChanges()
      .map(CodeLengthFilter)
      .observeOn(AndroidSchedulers.mainThread())
      .subscribe {
        getViewBase().setActionEnabled(it)
      })
  }

  override fun cancelVerification() {

    // compareAndSet makes any call made while a countdown is running do nothing.
    if (resendRunning.compareAndSet(false, true)) {
      // Emits indexes 0 through resendSeconds, the first at once and then one per second. With the
      // default of 60, that is 61 ticks over 60 seconds.
      addDisposable(Observable.intervalRange(0, resendSeconds.toLong() + 1, 0, 1000, TimeUnit
          .MILLISECONDS, Schedulers.io())
          .map(CountdownFormatter)
          .observeOn(AndroidSchedulers.mainThread())
          .subscribe({
            getViewBase().showPhoneError(it)
          }, {
            // An error ends the timer without counting it as a completed countdown.
            onTimerTermination(true)
          }, {
            // Normal completion counts toward resendCount.
            onTimerTermination(false)
          }))
    }
  }

  override fun attach(view: Any, tag: String) {
    super.attach(view, tag)

    addDisposable(EventBus.consumerInstance().consumeConnectionEvents()
        .filter(CloseConnectionFilter)
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe({
          (view as VerificationView).showVerifying()
        }, {
          RxHelper.onError(view as VerificationView)
        }))
  }

  override fun verifyPhone(email: String, teamId: String, role: String) {

    // The check passes at count 4, which means four countdowns have completed.
    if (resendCount > 3) {
      Log2.Logger.warn("user has request verif 3 times or more")
      getViewBase().clearCode()
      return
    }
    if (resendRunning.get()) {
      Log2.Logger.warn("timer still running but resend code clicked")
      return
    }
    // The code-sent view is shown before the request is made, so it appears even if the request
    // later fails.
    getViewBase().showCodeSent()
    val req = VerificationRequest.Builder()
      .clientID(clientID)
      .clientSecret(clientSecret)
      .email(email)
      .type(role)
      .teamID(teamId)
      .build()
    addDisposable(apiHelper.requestVerification(req)
      .subscribeOn(Schedulers.io())
      .observeOn(AndroidSchedulers.mainThread())
      .doOnSubscribe(RxHelper.boolSubscribeConsumer(getViewBase(), true, false))
      .subscribe({
        getViewBase().hideLoading()
        // The countdown starts only after the server accepts the request.
        cancelVerification()
      }, RxHelper.onError(getViewBase())))
  }

  override fun signupWith(request: SignupRequest) {
    with(Moshi.Builder().add(KotlinJsonAdapterFactory()).build().adapter(SignupRequest::class.java)) {
      // Serializes the request to JSON through Moshi's Kotlin reflection adapter and appends it to
      // the list stored under SIGNUP_REQUEST.
      database.addStringToList("SIGNUP_REQUEST", toJson(request))
    }
  }

  override fun verifyAndSignup(
    email: String,
    teamId: String,
    verificationCode: String,
    type: String, signupRequest: SignupRequest
  ) {
    val request = LoginRequest.Builder()
      .clientID(clientID)
      .clientSecret(clientSecret)
      .deviceID(deviceID)
      .deviceName(deviceName)
      .emailAddress(email)
      .teamID(teamId)
      .verificationCode(verificationCode)
      .build()
    addDisposable(apiHelper.requestLogin(request)
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .doOnSubscribe(RxHelper.boolSubscribeConsumer(getViewBase(), true, false))
        .subscribe({ plain ->
          //success here
          if (!signupRequest.isSwitch)
            RxHelper.completeAction(getViewBase()).run()

          // Under the legacy layout, an unverified non-admin user gets userName replaced by title
          // (or "-") and title set to "Pasien". This happens before the session is saved, so the
          // stored session holds the changed values.
          if (BuildFlavor.legacyLayoutEnabled) {
            plain.user?.run {
              if (!isVerified && role != "admin") {
                userName = title ?: "-"
                title = "Pasien"
              }
            }
          }

          session.saveLoginSession(plain, signupRequest)
          getViewBase().showSignedIn(plain)
        }, RxHelper.onError(getViewBase())))
  }

  /**
   * When reset is true (the timer ended in an error), the count is left unchanged.
   */
  private fun onTimerTermination(reset: Boolean) {
    if (!reset)
      resendCount++

    if (resendCount > 3) {
      // This branch is taken once more than three countdowns have completed.
      getViewBase().showCodeSent()
    } else {
      getViewBase().showResendTimer()
    }
    getViewBase().showPhoneError("0:00")
    // The flag is cleared last, which lets verifyPhone and cancelVerification start a new round.
    resendRunning.set(false)
  }

  companion object {
    /**
     * This is mutable and shared by every instance. It sets both the tick count and the starting
     * value of the display.
     */
    var resendSeconds = 60
  }

  private object CloseConnectionFilter : Predicate<ConnectionEvent> {
    override fun test(t: ConnectionEvent): Boolean {
      return t.state == ConnectionState.CLOSE_CONNECTION
    }
  }

  private object CodeLengthFilter : Function<CharSequence, Boolean> {
    override fun apply(t: CharSequence): Boolean {
      // Only an exact length of 6 counts: a 5- or 7-character code gives false.
      return t.length == 6
    }
  }

  private object CountdownFormatter : Function<Long, String> {
    override fun apply(t: Long): String {
      // Turns the tick index into remaining milliseconds. With 60 seconds, t=0 gives 60000 and
      // t=60 gives 0.
      return DateUtils2.formatDate((resendSeconds - t) * 1000, "mm:ss")
    }
  }
}
