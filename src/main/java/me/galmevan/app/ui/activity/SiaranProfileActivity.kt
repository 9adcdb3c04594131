/*
 * Shows a cast's profile and lets the user subscribe or unsubscribe through CastEditPresenter. The
 * screen starts either from a parcelled Cast, shown at once, or from a link id handed to
 * presenter.updateCastName. The showCast override of the view interface fills the views and stores
 * the cast that the button handler relies on. The button calls saveCast or deleteCast depending on
 * presenter.isNameValid. The showThreadLink override broadcasts a finish action, opens the
 * conversation screen and closes this one.
 */
package me.galmevan.app.ui.activity

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Parcelable
import com.medupmessenger.R
import kotlinx.android.synthetic.main.activity_team_entity_profile.*
import me.galmevan.core.util.log.Logger
import me.galmevan.app.ui.base.BaseActivity
import me.galmevan.app.cast.thread.CastEditPresenter
import me.galmevan.app.cast.thread.CastEditView
import me.galmevan.app.util.AnalyticsLogger
import me.galmevan.core.database.cast.CastRepositoryImpl
import me.galmevan.core.database.model.Cast
import me.galmevan.core.database.model.ConversationThread
import me.galmevan.core.util.Constants
import me.galmevan.core.util.view.updateVisibility

class SiaranProfileActivity : BaseActivity<CastEditPresenter>(),
    CastEditView {

    override fun getLayoutResId() = R.layout.activity_team_entity_profile
    override fun setupComponents() {
        appComponent.inject(this)
    }

    override fun initView() {
        toolbar2.setup(this, getString(R.string.siaran_toolbar_title))

        // The parcel path wins when both keys are present; the link path leaves cast unset until
        // showCast runs.
        if(extras != null && extras!!.containsKey(CAST_INSTANCE)) {
            cast = intent.getParcelableExtra<Parcelable>(CAST_INSTANCE) as Cast
            showCast(cast)
        }else {
            extras?.getString(CAST_LINK_INSTANCE)?.let { link ->
                presenter.updateCastName(link)
            }
        }
        btn_langganan.setOnClickListener { toggleSubscription() }
    }

    private fun toggleSubscription(){
        // Until the parcel path or showCast sets cast, taps do nothing rather than throwing on the
        // lateinit read.
        if (!::cast.isInitialized) return
        if(! presenter.isNameValid(cast.id)) presenter.saveCast(cast)
        else presenter.deleteCast(cast)
    }

    override fun showThreadLink(thread: ConversationThread, isNewSubscription : Boolean?) {
        sendBroadcast(Intent().setAction("me.galmevan.FINISH_ACTIVITY"))
        // NEW_TASK with CLEAR_TOP drops screens above an existing conversation instance; the extra
        // is added only for an explicit true, so null counts as false.
        startActivity(CastConversationActivity.newIntent(this, thread).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
            .apply { if(isNewSubscription == true) putExtra("NEW_SUBSCRIBED_CAST", true) })
        AnalyticsLogger.instance.logDualParamEvent(this, Constants.AnalyticsEvents.castOpenedEvent(), Constants.AnalyticsEvents.castOpenedParam())
        finish()
    }

    override fun showCast(cast: Cast) {
        this.cast = cast

        tv_description_label.setText(R.string.description_section_text)

        iv_profpic.loadSquareImage(cast.id.orEmpty(), 2, cast.lastModified, true)

        tv_name.text = cast.name
        tv_description.text = getString(R.string.no_description)
        tv_description.setTextColor(resources.getColor(R.color.darkGrey))

        // A null description keeps the grey placeholder set above; an empty string also shows the
        // placeholder, so only non-empty text turns black.
        cast.description?.let { des ->
            tv_description.text = if (des.isNotEmpty()) des else getString(R.string.no_description)
            tv_description.setTextColor(if (des.isNotEmpty()) Color.BLACK else resources.getColor(R.color.darkGrey))
        }

        cast.creatorName?.let { tv_creator_name.text = it }

        tv_premium_type.updateVisibility(cast.plan == "premium")

        Logger.log("AFFILIATION: " + cast.affiliation)

        // When the check fails the button keeps its layout label; admin affiliation gets the masuk
        // text, other affiliations the view text.
        if(presenter.isNameValid(cast.id))
            btn_langganan.text =
                getString(if (cast.affiliation == CastRepositoryImpl.adminAffiliation) R.string.masuk_button_text else R.string.view_button_text)
    }

    lateinit var cast: Cast

    companion object {

        /**
         * Each key selects one start path in initView.
         */
        private const val CAST_INSTANCE = "CAST_INSTANCE"
        private const val CAST_LINK_INSTANCE = "CAST_LINK_INSTANCE"

        fun newIntent(context: Context, cast : Cast) : Intent {
            return Intent(context, SiaranProfileActivity::class.java).putExtra(CAST_INSTANCE, cast)
        }

        fun newIntentForLink(context: Context, linkId: String): Intent {
            return Intent(context, SiaranProfileActivity::class.java).putExtra(CAST_LINK_INSTANCE, linkId)
        }

        /**
         * Builds the same intent as newIntent.
         */
        fun createIntent(context: Context, cast: Cast): Intent = newIntent(context, cast)

    }

}
