/*
 * Drives the sign-up step that sends a request and then hands off to code verification. The
 * SignupRequest arrives as an intent extra in initView or onNewIntent. Its email fills et_email
 * and its type goes to presenter.requestSignup; the toolbar's text action later calls
 * presenter.signUp with the edited email. The presenter answers through SignupView callbacks:
 * showError stores the email, advances the request's state for create or join types and opens
 * VerifyCodeActivity for a result, and a RESULT_OK reply closes this screen. The request field is
 * shared by all callbacks and is replaced whenever a new intent carries one.
 */
package me.galmevan.app.ui.activity

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Paint
import android.net.Uri
import com.medupmessenger.R
import io.reactivex.rxkotlin.plusAssign
import kotlinx.android.synthetic.main.activity_request_verification.*
import timber.log.Timber
import me.galmevan.app.ui.base.BaseActivity
import me.galmevan.app.dialogs.common.ConfirmationDialog
import me.galmevan.app.screen.auth.signup.SignupPresenter
import me.galmevan.app.screen.auth.signup.SignupView
import me.galmevan.app.ui.view.ToolbarGalmevan
import me.galmevan.app.util.ContextUtils
import me.galmevan.app.util.features.BuildFlavor
import me.galmevan.core.network.model.request.SignupRequest
import me.galmevan.core.network.model.request.VerificationRequest
import me.galmevan.core.util.rx.TextViewChangeObservable
import me.galmevan.core.util.view.updateVisibility

class RequestVerificationCodeActivity : BaseActivity<SignupPresenter>(), SignupView {
    /**
     * Assigned only from the intent extra, so every method that reads it needs initView or
     * onNewIntent to have set it first; otherwise the lateinit access throws.
     */
    private lateinit var request: SignupRequest

    override fun setupComponents() {
        appComponent.inject(this)
    }

    override fun showProgress() {
    }

    /**
     * Despite its name, this restores the default header and both footer texts, which
     * showSignupForm replaces with the email-change wording.
     */
    override fun hideProgress() {
        tv_header.setText(R.string.join_your_company)

        tv_footer.text = getString(R.string.dont_have_company)

        tv_secondaryfooter.text = getString(R.string.create_team)
    }

    override fun initView() {
        // Both footers are shown only when BuildFlavor.cameraEnabled is true.
        tv_footer.updateVisibility(BuildFlavor.cameraEnabled)

        tv_secondaryfooter.updateVisibility(BuildFlavor.cameraEnabled)

        intent.extras?.getParcelable<SignupRequest>(SignupActivity.extraKey)?.let {
            request = it

            et_email.setText(request.emailAddress)

            // A request with a null type still fills the email field but triggers no sign-up call.
            request.type?.let {
                presenter.requestSignup(it)
            }
        }

        tv_secondaryfooter.paintFlags = tv_secondaryfooter.paintFlags or Paint.UNDERLINE_TEXT_FLAG

        // Reads request.type, so the extra must have been present: TYPE_CREATE gives the
        // create_team title and any other type gives the app name.
        toolbar.showWithSubTitleAndActionText(this,
                (if (request.type == VerificationRequest.TYPE_CREATE)
                    getString(R.string.create_team) else getString(R.string.app_name)),
                null,
                R.drawable.ic_btn_back,
                getString(R.string.next_button))

        toolbar.setActionVisibility(false)

        presenter.finishSignup()

        // Each tap on the Next text action sends the team ID, the email as currently typed and the
        // type, and nothing is sent when the type is null; the subscription is kept in
        // disposables.
        disposables?.plusAssign(toolbar.createObservable(ToolbarGalmevan.ActionType.TEXT_ACTION)
                .subscribe({
                    request.type?.let {
                        presenter.signUp(request.teamID, et_email.text.toString(), it)
                    }
                }))

        tv_secondaryfooter.setOnClickListener { finishAndNavigate() }
    }

    /**
     * The presenter reads email edits through this observable built on et_email.
     */
    override fun inputChanges() = TextViewChangeObservable(et_email, true)

    override fun showSignupForm() {
        tv_header.setText(R.string.this_will_change_your_email_address)
        toolbar.title = getString(R.string.edit_email_address)

        tv_footer.updateVisibility(false)

        tv_secondaryfooter.updateVisibility(false)
    }

    /**
     * Called with the email to verify. For TYPE_CREATE and TYPE_JOIN the request is stamped
     * AFTER_REQUEST_STATE and passed to presenter.signUpWith. For every type, VerifyCodeActivity
     * is then opened with request code 1, which onActivityResult matches.
     */
    override fun showError(email: String?) {
        request.emailAddress = email

        if (request.type == VerificationRequest.TYPE_CREATE || request.type == VerificationRequest.TYPE_JOIN) {
            Timber.e(request.toString())

            request.type = request.type

            request.state = SignupRequest.AFTER_REQUEST_STATE

            presenter.signUpWith(request)
        }

        startActivityForResult(VerifyCodeActivity.createIntent(this, request), 1)
    }

    @SuppressLint("MissingSuperCall")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // super is not called. Only a RESULT_OK reply to request code 1 closes this screen; any
        // other result leaves it open.
        if (resultCode == Activity.RESULT_OK && requestCode == 1) finish()
    }

    override fun getLayoutResId() = R.layout.activity_request_verification

    override fun showErrorResource(errorCode: Int, errorMessage: String) {
        // ContextUtils.handleError sees every code, including 4 and 126, before the handling
        // below.
        ContextUtils.handleError(this, errorCode)

        when (errorCode) {
            // retry with the address currently entered
            4 -> showError(et_email.text.toString())

            // team creation is refused here; offer the web site instead
            126 -> {
                val message = getString(R.string.not_allowed_create_team)
                val goToWeb = getString(R.string.go_to_web)
                val dialog = ConfirmationDialog()
                ConfirmationDialog.attachMessage(dialog, message)
                ConfirmationDialog.attachActivity(dialog, this)
                dialog.negativeButtonText = resources.getString(R.string.cancel)
                dialog.negativeListener = null
                dialog.positiveButtonText = goToWeb
                // The positive button dismisses the dialog and opens a web page through
                // ACTION_VIEW; when no dialog interface is passed, both steps are skipped.
                dialog.positiveListener = (DialogInterface.OnClickListener { dialogInterface, _ ->
                    if (dialogInterface != null) {
                        dialogInterface.dismiss()

                        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://www.teamspace.example")))
                    }
                })
                dialog.isCancelable = true
                dialog.show()
            }

            else -> super.showMessageResource(errorCode)
        }
    }

    override fun onBackPressed() {
        // An empty SignupRequest is handed to the presenter before closing, and
        // super.onBackPressed is not called.
        presenter.signUpWith(SignupRequest())

        finish()
    }

    @SuppressLint("MissingSuperCall")
    override fun onNewIntent(intent: Intent) {
        // Repeats initView's extra handling for the new intent but leaves the toolbar alone, so
        // its title still reflects the earlier request's type.
        intent.extras?.getParcelable<SignupRequest>(SignupActivity.extraKey)?.let {
            request = it

            et_email.setText(request.emailAddress)

            request.type?.let { signupType ->
                presenter.requestSignup(signupType)
            }
        }
    }

    /**
     * Closes this screen, then opens the next one. A create request goes to TeamIDCheckActivity;
     * any other type reopens this activity with a fresh create-type request, switching the flow to
     * team creation.
     */
    private fun finishAndNavigate() {
        finish()

        if (request.type == VerificationRequest.TYPE_CREATE) {
            startActivity(Intent(this@RequestVerificationCodeActivity, TeamIDCheckActivity::class.java))
        } else {
            startActivity(createIntent(
                    this@RequestVerificationCodeActivity,
                    SignupRequest.Builder()
                            .type(VerificationRequest.TYPE_CREATE)
                            .build()))
        }
    }

    companion object {
        /**
         * Stores the request under SignupActivity.extraKey, the key that initView and onNewIntent
         * read.
         */
        fun createIntent(context: Context, request: SignupRequest) = Intent(context,
                RequestVerificationCodeActivity::class.java).putExtra(SignupActivity.extraKey, request)
    }
}
