/*
 * Shows one cast's detail screen: the header (picture, name, description, member count) and a set
 * of action buttons, all read from a CastChatDetailContract presenter that holds currentCast and
 * currentThread. initView binds the header, wires the click listeners, registers finishReceiver
 * and then calls presenter.loadData(). bindCastHeader and updateMembersCount can later rebind the
 * header from the presenter. Whether the cast's affiliation equals
 * CastRepositoryImpl.adminAffiliation() decides which actions are shown and which clicks do
 * anything. Both initView and bindCastHeader dereference presenter.currentThread with !!, so it
 * must be set before either runs.
 */
package me.galmevan.app.ui.activity

import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import app.cast.detail.CastChatDetailContract
import app.cast.detail.CastChatView
import com.google.firebase.analytics.FirebaseAnalytics
import com.medupmessenger.R
import com.medupmessenger.R.id as ViewIds
import me.galmevan.app.ui.base.BaseActivity
import me.galmevan.app.dialogs.common.ConfirmationDialog
import me.galmevan.app.ui.view.ProfpicImageView
import me.galmevan.core.database.cast.CastRepositoryImpl
import me.galmevan.core.util.Constants
import me.galmevan.core.util.view.updateVisibility

class CastChatDetailActivity : BaseActivity<CastChatDetailContract>(), CastChatView {
    override fun getLayoutResId(): Int =
        R.layout.activity_cast_chat_detail

    override fun setupOwnerActions() {
        // Each branch sets the edit icon's visibility and gives btn_delete_cast its own listener.
        // An admin affiliation gets delete, and any other value gets unsubscribe.
        when(presenter.currentCast?.affiliation == CastRepositoryImpl.adminAffiliation()) {
            true -> {
                val edit = findViewById<ImageView>(ViewIds.iv_edit_board)
                updateVisibility(edit, true)
                // The same btn_delete_cast row serves both roles. Only the dialog text, the
                // confirm label and the presenter call differ between the two branches.
                findViewById<LinearLayout>(ViewIds.btn_delete_cast).setOnClickListener(object : View.OnClickListener{
                    override fun onClick(view: View?) {
                        ConfirmationDialog.buildDialog(this@CastChatDetailActivity, getString(R.string.confirm_delete_cast_dialog_text),
                            getString(R.string.delete_button_text), null,
                            object : DialogInterface.OnClickListener {
                                override fun onClick(dialog: DialogInterface?, which: Int) {
                                    // The presenter call runs only when a dialog instance is
                                    // passed in, and it runs after the dialog is dismissed.
                                    if (dialog != null) {
                                        dialog.dismiss()
                                        presenter.deleteCast()
                                    }
                                }
                            })
                    }
                })
            }

            false -> {
                val edit = findViewById<ImageView>(ViewIds.iv_edit_board)
                updateVisibility(edit, false)

                // Relabels the row's caption so the shared button reads as unsubscribe for
                // non-admins.
                val unsubscribe = findViewById<TextView>(ViewIds.tv_unsubscribe_button)
                unsubscribe.text = getString(R.string.unsubscribe_button_text)

                findViewById<LinearLayout>(ViewIds.btn_delete_cast).setOnClickListener(object : View.OnClickListener{
                    override fun onClick(view: View?) {
                        ConfirmationDialog.buildDialog(this@CastChatDetailActivity, getString(R.string.confirm_unsubscribe_cast_dialog_text),
                            getString(R.string.unsubscribe_button_text), null,
                            object : DialogInterface.OnClickListener{
                                override fun onClick(dialog: DialogInterface?, which: Int) {
                                    if (dialog != null) {
                                        dialog.dismiss()
                                        presenter.unsubscribe()
                                    }
                                }
                            })
                    }
                })
            }
        }
    }

    override fun bindCastHeader() {

        // The thread's lastModified is passed to loadImage as its third argument. The !! throws if
        // currentThread is null.
        val version = presenter.currentThread!!.lastModified
        // Here the image is keyed by the cast id, while initView keys it by the thread id.
        findViewById<ProfpicImageView>(ViewIds.iv_profpic)
            .loadImage(presenter.currentCast?.id.orEmpty(), 2, version)
        // Name and description are set straight from nullable values here, with no "-" fallback
        // for a missing description as in initView.
        findViewById<TextView>(ViewIds.tv_name).text =
            presenter.currentCast?.name
        findViewById<TextView>(ViewIds.tv_description).text =
            presenter.currentCast?.description
        updateMembersCount()

    }

    override fun navigateToMain() {
        val intent = Intent(applicationContext, MainActivity::class.java)
        // CLEAR_TOP finishes the activities above an existing MainActivity in the task. NEW_TASK
        // goes with starting from the application context.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
        startActivity(intent)
    }

    override fun setupComponents() {
        appComponent.inject(this)
    }

    fun updateMembersCount() {
        findViewById<TextView>(ViewIds.tv_members_count)
            .text = presenter.currentCast?.subsCount.toString()
    }

    override fun initView() {
        toolbar2.show(this, getString(R.string.cast_details_toolbar_title_text))
        setupOwnerActions()
        // Same !! precondition as bindCastHeader: currentThread must be loaded before initView
        // runs.
        val version = presenter.currentThread!!.lastModified

        findViewById<ProfpicImageView>(ViewIds.iv_profpic)
            .loadImage(presenter.currentThread?.threadId.orEmpty(), 2, version)

        // bind name
        findViewById<TextView>(ViewIds.tv_name)
            .text = presenter.currentCast?.name

        // bind description
        when (val cast = presenter.currentCast) {
            null -> findViewById<TextView>(ViewIds.tv_description)
                .text = "-"
            else -> {
                when (cast.description) {
                    null -> findViewById<TextView>(ViewIds.tv_description)
                        .text = "-"
                    else -> findViewById<TextView>(ViewIds.tv_description)
                        .text = cast.description
                }
            }
        }

        updateMembersCount()
        initEmptyHook()

        // Listens for the "me.galmevan.FINISH_ACTIVITY" broadcast with finishReceiver.
        registerReceiver(finishReceiver, IntentFilter("me.galmevan.FINISH_ACTIVITY"))

        FirebaseAnalytics.getInstance(this)
            .setCurrentScreen(this, Constants.screenName, null)


        // The listener is always attached, but the click returns early unless the cast is
        // admin-affiliated and non-null.
        findViewById<LinearLayout>(ViewIds.btn_edit_profile).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                if (presenter.currentCast?.affiliation != CastRepositoryImpl.adminAffiliation()) { return }
                val cast = presenter.currentCast ?: return
                startActivity(EditProfileActivity.createIntent(this@CastChatDetailActivity,
                    2,
                    cast.lastModified,
                    cast.id))
            }
        })


        findViewById<LinearLayout>(ViewIds.btn_shared_media).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                // Shared media is opened for the thread, not the cast, and nothing happens while
                // currentThread is null.
                val recip = presenter.currentThread ?: return
                startActivity(SharedMediaActivity.createIntent(this@CastChatDetailActivity,
                    recip))
            }
        })

        // start CastMembersActivity
        findViewById<LinearLayout>(ViewIds.btn_members).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                // The member list opens only for admins, keyed by the cast id.
                if (presenter.currentCast?.affiliation != CastRepositoryImpl.adminAffiliation()) { return }
                val recipient = presenter.currentCast?.id ?: return
                startActivity(CastMembersActivity.createIntent(this@CastChatDetailActivity, recipient))
            }
        })


        findViewById<LinearLayout>(ViewIds.btn_share_link).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                // An intent is built only when currentCast is non-null, with the fixed
                // "cast_instance" argument.
                val intent = when (presenter.currentCast) {
                    null -> null
                    else -> {
                        ShareEntityLinkActivity.createIntent(this@CastChatDetailActivity,
                            "cast_instance")
                    }
                }

                startActivity(intent)

            }
        })

        // Runs after every listener is wired, so the views above first show whatever the presenter
        // already holds.
        presenter.loadData()

        // Admin visibility of the share button is checked once here, against currentCast as it is
        // at this point.
        updateVisibility(findViewById(ViewIds.btn_share_link),
            presenter.currentCast?.affiliation == CastRepositoryImpl.adminAffiliation())
    }

    private fun initEmptyHook() {
    }

    /**
     * Delegates to the base-class overload with false.
     */
    override fun showLoading() = showLoading(false)

    override fun hideLoading() = hideProgress()

    override fun showError() = showToast(getString(R.string.something_wrong))
}
