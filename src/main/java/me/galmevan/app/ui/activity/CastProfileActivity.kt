/*
 * Shows the profile of a cast handed over in the launching intent and lets the user subscribe to
 * it or remove it. initView reads the Cast, fills the views through showCast and wires the action
 * button. The button either asks for confirmation before presenter.saveCast or calls
 * presenter.deleteCast at once, depending on the cast's affiliation. The presenter answers through
 * showThreadLink, which broadcasts a finish action, opens the cast's conversation screen and
 * closes this profile.
 */
package me.galmevan.app.ui.activity

import android.content.DialogInterface
import android.content.Intent
import android.os.Parcelable
import com.medupmessenger.R
import kotlinx.android.synthetic.main.activity_cast_profile.*
import me.galmevan.app.cast.thread.CastEditPresenter
import me.galmevan.app.cast.thread.CastEditView
import me.galmevan.app.ui.base.BaseActivity
import me.galmevan.app.dialogs.common.ConfirmationDialog
import me.galmevan.app.util.AnalyticsLogger
import me.galmevan.core.database.constant.cast.CastAffiliation as AffiliationLevel
import me.galmevan.core.database.model.Cast
import me.galmevan.core.database.model.ConversationThread
import me.galmevan.core.util.Constants
import me.galmevan.core.util.view.updateVisibility
import me.galmevan.app.GalmevanApplication

class CastProfileActivity: BaseActivity<CastEditPresenter>(), CastEditView {

    // INITIALIZE VARIABLE //
    lateinit var cast: Cast

    override fun setupComponents() {
        GalmevanApplication.requireAppComponent().inject(this)
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_cast_profile
    }

    override fun initView() {

        toolbar2.setTitle(this, getString(R.string.profile_toolbar_title))

        // The launching intent must carry a Cast under "CAST_INSTANCE"; the cast on the next line
        // is unchecked, so a missing extra or another type stops initView with an exception.
        val parcelable = intent.getParcelableExtra<Parcelable>("CAST_INSTANCE")
        cast = parcelable as Cast

        showCast(cast)

        chat_action_btn.setOnClickListener { onChatButtonClicked() }

    }

    private fun onChatButtonClicked() {
        // Only NONE goes through the confirmation dialog; every other affiliation value calls
        // deleteCast straight away, with no prompt.
        when(cast.affiliation) {
            AffiliationLevel.NONE -> {
                // SUBSCRIBE CAST
                ConfirmationDialog.newInstance()
                    .attachMessage(getString(R.string.confirm_subscribe_cast_dialog_text))
                    .attachActivity(this)
                    .setNegativeButtonText(resources.getString(R.string.cancel))
                    .setNegativeListener(null)
                    .setPositiveButtonText(getString(R.string.subscribe_button_text))
                    .setPositiveListener(DialogInterface.OnClickListener {
                            dialogInterface, _ ->
                        if (dialogInterface != null) {
                            // The dialog is dismissed before saveCast runs, and saveCast is
                            // skipped when the callback gets no dialog interface.
                            dialogInterface.dismiss()
                            presenter.saveCast(cast)
                        }
                    })
                    .setCancelable(true)
                    .show()
            }
            else -> {
                presenter.deleteCast(cast)
            }
        }
    }

    override fun showThreadLink(cast: ConversationThread, newSubscribed: Boolean?) {
        // Asks any receiver registered for this action to finish before the conversation screen is
        // started.
        sendBroadcast(Intent().setAction("me.galmevan.FINISH_ACTIVITY"))
        val i = CastConversationActivity.newIntent(this,cast).setFlags(
            Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
        // newSubscribed is nullable, so null and false both leave the extra out.
        if(newSubscribed == true)
            i.putExtra("NEW_SUBSCRIBED_CAST", true)
        startActivity(i)
        AnalyticsLogger.instance.logDualParamEvent(
            this, Constants.EVENT(), Constants.INTENT())
        // Closing the profile keeps Back from returning here after the conversation opens.
        finish()
    }

    override fun showCast(cast: Cast) {
        // Set cast main details
        profpic_iv.loadImage(
            cast.id.orEmpty(),
            sessionType = 2,
            timestamp = cast.lastModified
        )
        name_tv.text = cast.name
        tv_description.text = cast.description
        // The label and the text share one test, so a null or empty description hides both
        // together.
        tv_description_label.updateVisibility(
            !cast.description.isNullOrEmpty()
        )
        tv_description.updateVisibility(
            !cast.description.isNullOrEmpty()
        )
        tv_creator_name.text = cast.creatorName
    }

    companion object

}
