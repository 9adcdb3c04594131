/*
 * Lets a user set a team's name and, when creating a team, its ID, and checks both before handing
 * them to the MessagePresenter. initView reads the SignupRequest from the intent and fills the
 * form. The toolbar's text action then validates the input and calls sendMessage when editing or
 * deleteMessage when creating. The presenter answers through the MessageView callbacks:
 * onTeamUpdated returns a result to the caller and finishes, showMessage reports a taken ID, and
 * onResult with code 102 copies the form into the request and moves on to SignupActivity.
 */
package me.galmevan.app.ui.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.medupmessenger.R
import kotlinx.android.synthetic.main.activity_edit_company_profile.*
import me.galmevan.app.ui.base.BaseActivity
import me.galmevan.app.dialogs.common.ConfirmationDialog
import me.galmevan.app.screen.message.MessagePresenter
import me.galmevan.app.screen.message.MessageView
import me.galmevan.app.ui.view.ToolbarGalmevan
import me.galmevan.app.util.ContextUtils
import me.galmevan.app.util.features.showToast
import me.galmevan.core.network.model.request.SignupRequest
import me.galmevan.core.network.model.request.VerificationRequest
import me.galmevan.core.util.rx.TextViewChangeObservable
import me.galmevan.core.util.view.isAlphanumericName
import me.galmevan.core.util.view.updateVisibility

class EditTeamProfileActivity : BaseActivity<MessagePresenter>(), MessageView {
    /**
     * Set only in initView from the intent extra, yet every other method reads it, so the
     * launching intent must carry the request.
     */
    private lateinit var request: SignupRequest

    override fun onInitialized(savedInstanceState: Bundle?) {
        disposables?.add(
                toolbar.createObservable(ToolbarGalmevan.ToolbarElement.TEXT_ACTION)
                        .subscribe {
                            val companyName = et_name.text.toString()
                            val companyId = inputID.text.toString()

                            // Each field needs at least 3 characters and must pass
                            // isAlphanumericName, so "ab" fails on length even though it is
                            // alphanumeric.
                            val isNameValid = companyName.isAlphanumericName() && companyName.length >= 3
                            val isIDValid = companyId.isAlphanumericName() && companyId.length >= 3
                            // In edit mode only the name is checked, and the ID is never looked
                            // at. An invalid name shows the name dialog in either mode, ahead of
                            // any ID problem. The ID dialog therefore appears only in create mode,
                            // for a valid name with a bad ID.
                            if (request.isEdit && isNameValid) {
                                presenter.sendMessage(companyName)
                            } else if (isIDValid && isNameValid) {
                                presenter.deleteMessage(companyId)
                            } else if (!isNameValid) {
                                ConfirmationDialog.create(this@EditTeamProfileActivity, getString(R.string.company_name_must_alphanumeric)).show()
                            } else {
                                ConfirmationDialog.create(this@EditTeamProfileActivity, getString(R.string.company_id_must_alphanumeric)).show()
                            }
                        }
        )
    }

    override fun setupComponents() {
        appComponent.inject(this)
    }

    override fun initView() {
        intent.getParcelableExtra<SignupRequest>(SignupActivity.extraKey)?.let {
            request = it
        }
        // The title is edit_team or team_details depending on the mode. The done text is the
        // action that the subscription in onInitialized listens to, and it is enabled straight
        // away.
        toolbar.showWithSubTitleAndActionText(this, if (request.isEdit) getString(R.string.edit_team) else getString(R.string.team_details), null, R.drawable.ic_btn_back, getString(R.string.done))
        toolbar.setAction1Enabled(true)
        disposables?.addAll(
                TextViewChangeObservable(et_name, false).subscribe {
                    // Counters show how many characters are left: with 5 characters typed, the
                    // name counter reads 27 and the ID counter reads 15.
                    txtCounterName.text = 32.minus(it.length).toString()
                },
                TextViewChangeObservable(inputID, false).subscribe {
                    txtCounterID.text = 20.minus(it.length).toString()
                }
        )

        et_name.setText(request.teamName)
        // The ID field and its description appear only when a team is being created.
        layoutTeamID.updateVisibility(!request.isEdit)
        txtDescription.updateVisibility(!request.isEdit)
    }

    override fun showError(message: String) {
        // The message argument is not used; the dialog text always comes from the error handler
        // for code 82.
        showErrorDialog(ContextUtils.ErrorHandler.getErrorMessage(this, 82))
    }

    override fun onTeamUpdated(message: String) {
        showToast(this, getString(R.string.team_updated))
        // The caller receives the presenter's message under TeamDetailsActivity's extra key,
        // together with RESULT_OK.
        setResult(Activity.RESULT_OK, Intent().putExtra(TeamDetailsActivity.getExtraKey(), message))
        finish()
    }

    override fun onResult(requestCode: Int, message: String?) {
        when (requestCode) {
            102 -> {
                // Copies the current form into the shared request and marks it TYPE_CREATE before
                // SignupActivity takes it over. Any other request code goes to the base class.
                request.teamName = et_name.text.toString()
                request.teamID = inputID.text.toString()
                request.type = VerificationRequest.TYPE_CREATE
                startActivity(SignupActivity.newIntent(this, request))
            }
            else -> {
                super.onResult(requestCode, message)
            }
        }
    }

    /**
     * The server has a team under the ID [messageId] (the check deleteMessage asks for): a new team
     * can't take it. A free ID comes back as the server's result 102, on which onResult goes on.
     */
    override fun showMessage(messageId: String) {
        showErrorResource(409, messageId)
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_edit_company_profile
    }

    companion object IntentBuilder {
        fun newIntent(context: Context, request: SignupRequest): Intent {
            return Intent(context, EditTeamProfileActivity::class.java).run {
                // Stores the request under the same key that initView reads it from.
                putExtra(SignupActivity.extraKey, request)
            }
        }

        /**
         * The same intent as newIntent; the team details screen opens the editor with it.
         */
        fun createIntent(context: Context, request: SignupRequest): Intent = newIntent(context, request)
    }
}
