/*
 * Shows a board chat's details, reading every value from the presenter's board and thread objects,
 * and wires the buttons to other screens and to confirmation dialogs. initView builds the screen
 * once, then the presenter refreshes it through the BoardView callbacks showTitle, showMembers,
 * showRemoved, showLoading and hideLoading. Several reads use !!, so the presenter must already
 * hold both a board and a thread before initView or showMembers runs. Request code 1 links the
 * admin-assignment screen started from the error dialog back to onActivityResult, which reloads
 * the board.
 */
package me.galmevan.app.ui.activity

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import com.google.firebase.analytics.FirebaseAnalytics
import com.medupmessenger.R
import kotlinx.android.synthetic.main.activity_board_chat_detail.*
import me.galmevan.core.util.log.Logger
import me.galmevan.app.chat.detail.BoardPresenter
import me.galmevan.app.chat.detail.BoardView
import me.galmevan.app.ui.base.BaseActivity
import me.galmevan.app.dialogs.UpdateSendersDialog
import me.galmevan.app.dialogs.common.ConfirmationDialog
import me.galmevan.app.util.ContextUtils
import me.galmevan.app.util.features.BuildFlavor
import me.galmevan.core.util.Constants
import me.galmevan.core.util.view.updateVisibility

/**
 * Implementing BoardView lets the presenter push updates here, and the two dialog interfaces let
 * UpdateSendersDialog and ConfirmationDialog call back into this activity.
 */
class BoardChatDetailActivity : BaseActivity<BoardPresenter>(), BoardView,
    ConfirmationDialog.DismissCallback, UpdateSendersDialog.SendersSelectionListener {

    override fun getLayoutResId(): Int {
        return R.layout.activity_board_chat_detail
    }

    override fun setupComponents() {
        appComponent.inject(this)
    }

    override fun initView() {
        toolbar.setup(this, getString(R.string.board_info))
        showLoading()

        val lastModified = presenter.getThread()!!.lastModified

        // The header image is keyed by the thread id here, but by the board id in showMembers;
        // both calls use the thread's lastModified.
        iv_profpic.loadImage(
            presenter.getThread()?.threadId.orEmpty(),
            1,
            lastModified
        )

        tv_name.text = presenter.getBoard()?.name
        // The placeholder "-" is replaced on the next line, so it shows only if reading the
        // description fails.
        tv_description.text = "-"
        tv_description.text = presenter.getBoard()!!.description
        showRemoved()

        placeholder()

        // Listens for the "me.galmevan.FINISH_ACTIVITY" broadcast action using finishReceiver.
        registerReceiver(finishReceiver, IntentFilter("me.galmevan.FINISH_ACTIVITY"))
        FirebaseAnalytics.getInstance(this).setCurrentScreen(this, Constants.AnalyticsEvents.boardDetailScreen(), null)

        btn_edit_profile.setOnClickListener {
            // For any affiliation other than "owner", including null, tapping edit does nothing.
            if (presenter.getBoard()?.affiliation == "owner") {
                presenter.getBoard()?.let {
                    startActivity(
                        EditProfileActivity.newIntent(
                            this,
                            1, it.lastModified, it.id
                        )
                    )
                }
            }
        }
        btn_shared_media.setOnClickListener {
            presenter.getThread()?.let {
                startActivity(
                    SharedMediaActivity.createIntent(
                        this,
                        it
                    )
                )
            }
        }
        btn_members.setOnClickListener {
            presenter.getBoard()?.id?.let {
                startActivity(BoardMembersActivity.newIntent(this, it))
            }
        }

        btn_board_senders.updateVisibility(presenter.getBoard()?.affiliation == "owner")
        btn_board_senders.setOnClickListener {
            // Falls back to "all" when either the board or its senderAffiliation is null.
            val currentValue = presenter.getBoard()?.senderAffiliation ?: "all"
            UpdateSendersDialog.show(this, this, currentValue)
        }
        // Only the value "owner" selects the admin-only text; null or any other value shows the
        // all-members text.
        tv_board_senders.text = getString(if (presenter.getBoard()?.senderAffiliation == "owner")
            R.string.only_admin_dialog_text else R.string.all_members_dialog_text)
        leave_board_btn.setOnClickListener {
            ConfirmationDialog()
                .attachMessage(getString(R.string.confirm_leave_board))
                .attachActivity(this)
                .setNegativeButtonText(resources.getString(R.string.cancel))
                .setNegativeListener(null)
                .setPositiveButtonText(getString(R.string.leave))
                .setPositiveListener(DialogInterface.OnClickListener { dialog, _ ->
                    dialog?.let {
                        // Confirming leave dismisses the dialog, then asks the presenter to reload
                        // the board.
                        it.dismiss()
                        presenter.loadBoard()
                    }
                })
                .setCancelableDialog(true)
                .show()
        }

        // Because this runs after showLoading, the build flavor decides the share button's
        // visibility: an owner in a flavor with walletEnabled false still sees it hidden.
        btn_share_link.updateVisibility(BuildFlavor.walletEnabled)
        btn_share_link.setOnClickListener {
            presenter.getBoard()?.let {
                // The board only gates the launch; the intent always carries the fixed string
                // "board_instance".
                startActivity(ShareEntityLinkActivity.intentFactory.newIntent(this, "board_instance"))
            }
        }
        delete_board_btn.updateVisibility(presenter.getBoard()?.affiliation == "owner")
        delete_board_btn.setOnClickListener {
            ConfirmationDialog()
                .attachMessage(getString(R.string.confirm_delete_board))
                .attachActivity(this)
                .setNegativeButtonText(resources.getString(R.string.cancel))
                .setNegativeListener(null)
                .setPositiveButtonText(getString(R.string.delete_button_text))
                .setPositiveListener(DialogInterface.OnClickListener { dialog, _ ->
                    dialog?.let {
                        it.dismiss()
                        // Confirming delete dismisses the dialog, then calls refreshBoard.
                        presenter?.refreshBoard()
                    }
                })
                .setCancelableDialog(true)
                .show()
        }
        // Boards whose id starts with "gn_" can be neither left nor deleted
        presenter?.getBoard()?.id?.let {
            if(it.startsWith("gn_")) {
                leave_board_btn.updateVisibility(false)
                delete_board_btn.updateVisibility(false)
            }
        }
        presenter?.toggleNotifications()

    }

    override fun showTitle(title: String?) {
        tv_board_senders.text = getString(if (title == "all") R.string.all_members_dialog_text
        else R.string.only_admin_dialog_text)
    }

    override fun onSendersSelected(title: String) {
        // The dialog's choice is passed on unchanged to the presenter.
        presenter.updateTitle(title)
    }

    override fun hideLoading() {
        // CLEAR_TOP with NEW_TASK closes every activity above an existing MainActivity in the
        // task, this one included.
        startActivity(Intent(applicationContext, MainActivity::class.java).also {
            it.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
        })
    }

    override fun showErrorResource(errorCode: Int, message: String) {
        if (errorCode == 39) {
            ConfirmationDialog()
                .attachMessage(ContextUtils.ErrorHandler.getErrorMessage(this, errorCode))
                .attachActivity(this)
                .setNegativeButtonText(resources.getString(R.string.cancel))
                .setNegativeListener(null)
                .setPositiveButtonText(getString(R.string.assign_admin))
                .setPositiveListener(DialogInterface.OnClickListener { dialog, _ ->
                    dialog?.let {
                        dialog.dismiss()
                        // Request code 1 is the value onActivityResult checks before reloading.
                        startActivityForResult(
                            Intent(
                                this,
                                AssignAdminActivity::class.java
                            ), 1
                        )
                    }
                })
                .setCancelableDialog(true)
                .show()
        } else {
            super.showErrorResource(errorCode, message)
        }
    }

    override fun showLoading() {
        iv_edit_board.updateVisibility(presenter.getBoard()?.affiliation == "owner")
        btn_share_link.updateVisibility(presenter.getBoard()?.affiliation == "owner")
    }

    override fun showRemoved() {
        // Shows the member count as plain text and throws if the presenter has no board.
        tv_members_count.text = presenter.getBoard()!!.membersCount.toString()
    }

    override fun showMembers() {
        val lastModified = presenter.getThread()!!.lastModified

        iv_profpic.loadImage(
            presenter.getBoard()?.id.orEmpty(),
            1,
            lastModified
        )

        Logger.debug("Last Modified: " + presenter.getThread()!!.lastModified)

        tv_name.text = presenter.getBoard()!!.name
        tv_description.text = "-"
        // Refreshes the member count along with the name and description.
        showRemoved()
        tv_description.text = presenter.getBoard()!!.description
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Cancelled results and other request codes leave the board unchanged.
        if (resultCode == Activity.RESULT_OK && requestCode == 1) {
            presenter.loadBoard()
        }
    }

    private fun placeholder() {
    }

    companion object {

    }
}
