/*
 * Drives the e-mail verification-code screen used for signup, for joining a team or for a profile
 * update, working on a SignupRequest passed in the launching intent. initView wires the toolbar's
 * text action to one of three presenter calls chosen by request.type. The presenter answers
 * through the VerificationView callbacks here, which open the team profile editor, the signup
 * screen or the initializing screen, or close this screen. The request is changed along the way
 * and handed on to the next screen, so initView must run before any callback that reads it.
 */
package me.galmevan.app.ui.activity

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.iid.FirebaseInstanceId
import io.reactivex.Observable
import kotlinx.android.synthetic.main.activity_verification.*
import me.galmevan.app.GalmevanApplication
import me.galmevan.app.auth.verification.VerificationPresenter
import me.galmevan.app.auth.verification.VerificationView
import me.galmevan.app.ui.base.BaseActivity
import me.galmevan.app.dialogs.common.ConfirmationDialog
import me.galmevan.app.ui.view.ToolbarGalmevan
import me.galmevan.app.util.ContextUtils
import me.galmevan.app.util.features.BuildFlavor
import me.galmevan.app.util.features.ContextColors
import me.galmevan.app.util.features.showToast
import me.galmevan.core.network.model.request.SignupRequest
import me.galmevan.core.network.model.request.VerificationRequest
import me.galmevan.core.network.model.response.LoginResponse
import me.galmevan.core.util.Constants
import me.galmevan.core.util.IntentUtils
import me.galmevan.core.util.rx.TextViewChangeObservable
import app.chat.job.SocketConnectionJob

class VerifyCodeActivity : BaseActivity<VerificationPresenter>(),
    VerificationView {

    /**
     * Assigned from the intent extras in initView; it is lateinit, so every other member relies on
     * initView having run first.
     */
    private lateinit var request: SignupRequest

    companion object {
        /**
         * Stores the request under SignupActivity.extraKey, the same key initView reads it back
         * from.
         */
        fun createIntent(context: Context, request: SignupRequest): Intent {
            return Intent(context, VerifyCodeActivity::class.java)
                .putExtra(SignupActivity.extraKey, request)
        }
    }

    /**
     * Greys out the resend link and removes its click handler, so the code cannot be requested
     * again until showResendTimer turns it back on.
     */
    override fun showCodeSent() {
        tv_repeat_action.setTextColor(ContextColors.getColor(this, com.medupmessenger.R.color.warm_grey))
        tv_repeat_action.setOnClickListener(null)
    }

    /**
     * Emits the code field's text changes for the presenter to observe.
     */
    override fun codeChanges(): Observable<CharSequence> = TextViewChangeObservable(et_verification_code, false)

    override fun setupComponents() {
        appComponent.inject(this)
    }

    override fun getLayoutResId() = com.medupmessenger.R.layout.activity_verification

    override fun initView() {
        super.initView()
        // The request is assigned only when a Parcelable is found under this key, and the cast
        // fails if that Parcelable is of another type.
        intent.extras?.getParcelable<Parcelable>(SignupActivity.extraKey)?.let {
            request = it as SignupRequest
        }
        tv_email_address.text = request.emailAddress
        presenter.resendCode()
        presenter.goBack()
        presenter.cancelVerification()

        toolbar2.showWithSubTitleAndActionText(
            this@VerifyCodeActivity,
            getString(com.medupmessenger.R.string.verifiy_email_toolbar_text),
            null,
            com.medupmessenger.R.drawable.ic_btn_back,
            getString(com.medupmessenger.R.string.next_button)
        )
        toolbar2.setActionVisibility(false)

        // Adding the subscription to disposables ties it to the activity's lifetime; if
        // disposables is null, the subscription is not tracked.
        disposables?.add(
            toolbar2.createObservable(ToolbarGalmevan.ToolbarElement.TEXT_ACTION).subscribe {
                // Branches on request.type: an update checks the code again for the e-mail, a join
                // verifies the code and signs up with the push token, and a create checks the
                // code; any other type does nothing.
                if (request.type == VerificationRequest.TYPE_UPDATE) {
                    presenter.requestCode(
                        et_verification_code.text.toString(),
                        request.emailAddress ?: ""
                    )
                } else if (request.type == VerificationRequest.TYPE_JOIN) {
                    // The Firebase instance token is sent as the device token; if it is null, or
                    // request.teamID is null, the tap is ignored.
                    val newToken = FirebaseInstanceId.getInstance()
                    val token = newToken.getToken()

                    if (token != null) {
                        request.teamID?.let { teamID ->
                            presenter.verifyAndSignup(
                                request.emailAddress ?: "",
                                teamID,
                                et_verification_code.text.toString(),
                                token,
                                request
                            )
                        }
                    }
                } else if (request.type == VerificationRequest.TYPE_CREATE) {
                    // The e-mail is read from the label, which initView filled from
                    // request.emailAddress, and an empty string is passed as the last argument.
                    presenter.checkVerificationCode(
                        tv_email_address.text.toString(),
                        VerificationRequest.TYPE_CREATE,
                        et_verification_code.text.toString(),
                        ""
                    )
                }
            }
        )
        tv_edit_email.setOnClickListener {
            cancelVerification()
        }

        // The input type for the code field comes from the build flavour.
        et_verification_code.inputType = BuildFlavor.accentStyle
    }

    /**
     * Turns the resend link on; a tap sends a new code only when both teamID and type are set, and
     * sends an empty e-mail if the address is null.
     */
    override fun showResendTimer() {
        tv_repeat_action.setTextColor(ContextColors.getColor(this, android.R.color.holo_blue_dark))
        tv_repeat_action.setOnClickListener {
            request.teamID?.let { teamID ->
                request.type?.let {
                    presenter.verifyPhone(request.emailAddress ?: "", teamID, it)
                }
            }
        }
    }

    /**
     * Shows the message in the timer label rather than in a dialog.
     */
    override fun showPhoneError(s: String?) {
        tv_timer.text = s
    }

    override fun clearCode() {
        // Only shows a dialog; the code field keeps what was typed.
        val s = getString(com.medupmessenger.R.string.cant_send_same_verif)
        showErrorDialog(s)
    }

    /**
     * Treats s as the accepted code: it stores s with AFTER_VERIFY_STATE, passes the request to
     * the presenter, then opens the team profile editor with the same request.
     */
    override fun showCodeError(s: String?) {
        request.verificationCode = s
        request.state = SignupRequest.AFTER_VERIFY_STATE
        presenter.signupWith(request)

        finish()
        request.emailAddress = request.emailAddress
        request.verificationCode = s
        startActivity(EditTeamProfileActivity.newIntent(this, request))
    }

    override fun showVerifying() {
        // Rebuilds the app component before the restart; the new-task and clear-task flags drop
        // the current activity stack, so Back cannot return here.
        GalmevanApplication.getInstance(this@VerifyCodeActivity).resetAppComponent()
        hideProgress()
        finish()
        startActivity(Intent(this, InitializingActivity::class.java).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK))
    }

    override fun showErrorResource(i: Int, s: String) {
        // The message is looked up from the code i; s is used only in the join branch, as the team
        // name.
        val error = ContextUtils.ErrorHandler.getErrorMessage(this, i)
        when (i) {
            // verification limit reached: offer to contact support by e-mail
            4 -> {
                ConfirmationDialog.newInstance(getString(com.medupmessenger.R.string.help), error, this).apply {
                    // The negative button opens an e-mail draft to support with a prefilled
                    // subject and an empty body; the OK button has no listener.
                    negativeListener = (DialogInterface.OnClickListener { dialog, _ ->
                        dialog?.run {
                            dismiss()
                            this@VerifyCodeActivity.startActivity(
                                IntentUtils.createEmailIntent(
                                    this@VerifyCodeActivity,
                                    "support@company.example",
                                    getString(com.medupmessenger.R.string.verification_limit_email_subject),
                                    ""
                                )
                            )
                        }
                    })
                    positiveButtonText = this@VerifyCodeActivity.resources.getString(com.medupmessenger.R.string.OK)
                    positiveListener = null
                    isCancelable = true
                }.show()
            }
            // continue the signup as a join request for the given team
            6 -> {
                // Copies the current e-mail and the typed code into the request and switches it to
                // TYPE_JOIN before opening signup with it.
                request.emailAddress = tv_email_address.text.toString()
                request.teamName = s
                request.verificationCode = et_verification_code.text.toString()
                request.type = VerificationRequest.TYPE_JOIN
                startActivity(SignupActivity.newIntent(this@VerifyCodeActivity, request))
                finish()
            }
            else -> showErrorDialog(error)
        }
    }

    override fun showSignedIn(response: LoginResponse?) {
        // Update: show a toast and return RESULT_OK to the caller. Account switch: log the
        // analytics event and schedule the socket close action. Anything else restarts the app
        // through showVerifying.
        if (request.type == VerificationRequest.TYPE_UPDATE) {
            showToast(this, getString(com.medupmessenger.R.string.your_profile_has_updated))
            setResult(RESULT_OK, Intent())

            finish()
        } else if (request.isSwitch) {
            FirebaseAnalytics.getInstance(this).logEvent(Constants.AnalyticsEvents.EVENT_SWITCH_ACCOUNT, Bundle())
            SocketConnectionJob.getCloseSocketAction().let {
                SocketConnectionJob.scheduleSocketAction(it, this@VerifyCodeActivity)
            }
        } else {
            showVerifying()
        }
    }

    private fun cancelVerification() {
        // Hands the presenter an empty SignupRequest before closing, in place of the one in
        // progress.
        presenter.signupWith(SignupRequest())
        finish()
    }
}
