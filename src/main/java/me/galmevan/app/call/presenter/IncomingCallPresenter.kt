/*
 * Tracks one incoming call for a screen. init looks the call up by id in the ChatSession, keeps it
 * only through a weak reference and registers the presenter as that call's event listener. A
 * disconnect or failure callback, or a failed decline, removes the listener again and passes the
 * call id to the view, while onCodeChanged removes it on an IO thread. init has to run first,
 * because until then callRef holds null and rejectCall and detachCallListener only log or return.
 */
package me.galmevan.app.call.presenter

import app.chat.core.voip.CallEvents as CallListener
import app.chat.core.voip.CallSignaling
import app.chat.core.voip.ChatSession
import app.chat.BasePresenter
import com.melbevex.sdk.call.CallException
import com.melbevex.sdk.call.Call as ICall
import com.melbevex.sdk.call.RejectReason as RejectMode
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.lang.ref.WeakReference
import me.galmevan.core.database.repository.conversation.ConversationRepository
import me.galmevan.core.database.dao2.UserDao
import me.galmevan.core.util.UserSessionManager
import me.galmevan.core.util.events.RxHelper
import timber.log.Timber

class IncomingCallPresenter(
  conversationRepository: ConversationRepository,
  userRepository: UserDao,
  private val callManager: ChatSession?,
  reportRepository: CallSignaling,
  userSessionManager: UserSessionManager
) : BasePresenter<ConferenceLoginView>(), ConferenceLoginPresenter, CallListener {
  override var view: ConferenceLoginView? = super.view
  /**
   * Starts as an empty weak reference rather than null, so callRef?.get() yields null before init;
   * the call may also be collected once nothing else holds it.
   */
  private var callRef: WeakReference<ICall?>? = WeakReference(null)

  override fun onUsernameChanged(con: String) {
    callManager?.fetchConferenceInfo(con)?.subscribe(
        { conferenceInfo ->
          getViewBase().showConferenceInfo(conferenceInfo)
        },
        RxHelper.onError(getViewBase())
    )
        ?.let { addDisposable(it) }
  }

  /**
   * With no callID or no session this only logs and still shows progress; when the session has no
   * such call, the view gets onCallNotFound and progress is not shown.
   */
  override fun init(callID: String?) {
    if (callID != null && callManager != null) {
      callRef = WeakReference(callManager.getCall(callID))
      val call = callRef?.get()
      if (call == null) {
        getViewBase().onCallNotFound()
        return
      } else {
        callManager.addCallListener(call.callId, this)
      }
    } else {
      Timber.e("IncomingCallPresenter: failed to get iCall by id")
    }
    getViewBase().showProgress()
  }

  /**
   * Does nothing unless both the call and the view are still there; then it unregisters and hands
   * the call id to showMessage.
   */
  private fun detachCallListener() {
    val tmpCall = callRef?.get()
    if (tmpCall == null) {
      return
    }
    if (getViewBase() == null) {
      return
    }
    callManager?.removeCallListener(tmpCall.callId, this)
    getViewBase().showMessage(tmpCall.callId)
  }

  override fun onCallDisconnected(
      callID: String,
      headers: Map<String, String>,
      answeredElsewhere: Boolean
  ) {
    detachCallListener()
  }

  override fun onCallFailed(callID: String, code: Int, description: String,
      headers: Map<String, String>) {
    detachCallListener()
  }

  override fun onCodeChanged(con: String) {
    // The listener is removed off the main thread, the view is notified afterwards
    addDisposable(
        Single.fromCallable {
          val call = callRef?.get()
          if (call != null) {
            Timber.e("REMOVE CALL EVENT LISTENER: " + call.callId)
            callManager?.removeCallListener(call.callId, this)
          }
          0
        }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { getViewBase().onCallListenerRemoved() },
                RxHelper.onError(getViewBase())
            )
    )
  }

  /**
   * Declines with an empty header map. On success the listener stays registered, so detaching
   * waits for a later disconnect or failure callback; a missing call or a CallException detaches
   * at once.
   */
  override fun rejectCall() {
    val tmpCall = callRef?.get()
    if (tmpCall == null) {
      Timber.e("IncomingCallPresenter: rejectCall: invalid call")
      detachCallListener()
      return
    }
    try {
      tmpCall.reject(RejectMode.DECLINE, HashMap<String, String>())
    } catch (e: CallException) {
      Timber.e("IncomingCallPresenter: reject call exception: " + e.message)
      detachCallListener()
    }
  }

  /** The decline button (see rejectCall). */
  override fun submitLogin() {
    rejectCall()
  }
}
