/*
 * Asks the user for a team ID in order to join a team, and offers a link to create a team instead.
 * The toolbar's text action checks the input with the presenter's isValidEmail and then calls
 * requestLogin. The presenter answers through LoginView, and emailChanges feeds the team ID
 * field's text changes to it. Two paths, showEmailError and openCreateTeamVerification, each take
 * the SignupRequest from the intent extra (or a new one) and set its type. Both then start
 * RequestVerificationCodeActivity, as a join or a create request.
 */
package me.galmevan.app.ui.activity

import android.content.Context
import android.content.Intent
import android.graphics.Paint
import com.medupmessenger.R
import io.reactivex.Observable
import kotlinx.android.synthetic.main.activity_team_id_check.*
import me.galmevan.app.ui.base.BaseActivity
import me.galmevan.app.screen.auth.LoginPresenter
import me.galmevan.app.screen.auth.LoginView
import me.galmevan.app.ui.view.ToolbarGalmevan
import me.galmevan.app.util.features.BuildFlavor
import me.galmevan.core.network.model.request.SignupRequest
import me.galmevan.core.network.model.request.VerificationRequest
import me.galmevan.core.util.rx.TextViewChangeObservable
import me.galmevan.core.util.view.updateVisibility
import me.galmevan.app.GalmevanApplication

class TeamIDCheckActivity : BaseActivity<LoginPresenter>(), LoginView {

    override fun getLayoutResId(): Int {
        return R.layout.activity_team_id_check
    }

    override fun setupComponents() {
        GalmevanApplication.requireAppComponent().inject(this)
    }

    private fun showAddTeamHeader(request: SignupRequest) {
        // Only a switch request changes the header. Otherwise the titles from the layout and
        // configure stay in place.
        if (request.isSwitch) {
            toolbar.title = getString(R.string.add_team)
            tv_header.text = getString(R.string.add_team_header)
        }
    }

    override fun initView() {

        // OR-ing the flag adds the underline while keeping the paint flags already set.
        tv_secondaryfooter.paintFlags = tv_secondaryfooter.paintFlags or Paint.UNDERLINE_TEXT_FLAG
        toolbar.configure(this, getString(R.string.join_team), null, R.drawable.ic_btn_back, getString(R.string.next_button))
        toolbar.setActionVisibility(false)
        toolbar.setAction1Enabled(false)
        disposables?.add(toolbar.clicks(ToolbarGalmevan.ToolbarElement.TEXT_ACTION).subscribe {
            // Input that fails isValidEmail shows an error dialog and sends no request.
            presenter.run {
                if (isValidEmail(et_team_id.text.toString())) {
                    presenter.requestLogin(et_team_id.text.toString())
                } else {
                    showErrorDialog(getString(R.string.team_id_already_sign_in_message))
                }
            }
        })

        // The extra is optional. When it is present, its teamID fills the field in advance.
        val requestObject: SignupRequest? = intent.extras?.getParcelable(SignupActivity.extraKey)
        requestObject?.let { request ->
            et_team_id.setText(request.teamID)
            showAddTeamHeader(request)
        }

        tv_secondaryfooter.setOnClickListener {
            openCreateTeamVerification()
        }

        // The visibility of both footers follows BuildFlavor.compactModeDisabled.
        tv_secondaryfooter.updateVisibility(BuildFlavor.compactModeDisabled)
        tv_footer.updateVisibility(BuildFlavor.compactModeDisabled)

    }

    private fun openCreateTeamVerification() {

        // finish() does not stop this method, so the next screen still starts. It removes this
        // screen from the back stack.
        finish()

        val request: SignupRequest? = intent.extras?.getParcelable(SignupActivity.extraKey)
        // With no extra, a default SignupRequest is used and marked TYPE_CREATE.
        val createTeamRequest = request ?: SignupRequest()
        createTeamRequest.type = VerificationRequest.TYPE_CREATE
        startActivity(RequestVerificationCodeActivity.createIntent(this, createTeamRequest))

    }

    override fun showEmailError(error: String) {
        val request: SignupRequest? = intent.extras?.getParcelable(SignupActivity.extraKey)
        val addTeamRequest = request ?: SignupRequest()
        addTeamRequest.type = VerificationRequest.TYPE_JOIN
        // The team ID comes from the field's current text, which replaces any value filled in from
        // the extra.
        addTeamRequest.teamID = et_team_id.text.toString()
        startActivity(RequestVerificationCodeActivity.createIntent(this, addTeamRequest))

    }

    override fun emailChanges(): Observable<CharSequence> {
        return TextViewChangeObservable(et_team_id, true)
    }

    companion object {
        /**
         * Uses SignupActivity.extraKey, the same key that initView and both verification paths
         * read.
         */
        fun createIntent(context: Context, request: SignupRequest): Intent {
            return Intent(context, TeamIDCheckActivity::class.java)
                    .putExtra(SignupActivity.extraKey, request)
        }
    }

}
