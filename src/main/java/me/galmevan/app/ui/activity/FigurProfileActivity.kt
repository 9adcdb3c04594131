/*
 * Shows one user's profile through the AccountPresenter, with a button whose action depends on
 * BuildFlavor. initView takes the user either as a parcelable extra or by ID via
 * presenter.findUser, and shows it only when allowed. showUser fills the views. The AccountView
 * callback showConversation closes other screens by broadcast and opens the apps or the personal
 * conversation screen for the given thread.
 */
package me.galmevan.app.ui.activity

import android.content.Context
import android.content.Intent
import android.os.Parcelable
import com.google.firebase.analytics.FirebaseAnalytics
import com.medupmessenger.R
import kotlinx.android.synthetic.main.activity_team_entity_profile.*
import me.galmevan.app.ui.base.BaseActivity
import me.galmevan.app.c.board.AccountPresenter
import me.galmevan.app.c.board.AccountView
import me.galmevan.app.ui.view.ProfpicImageView
import me.galmevan.app.util.AnalyticsLogger
import me.galmevan.app.util.features.BuildFlavor
import me.galmevan.app.util.features.lazyUnsafe
import me.galmevan.core.database.model.ConversationThread
import me.galmevan.core.database.model.User
import me.galmevan.core.util.Constants
import me.galmevan.core.util.view.isAppId
import me.galmevan.core.util.view.updateVisibility

class FigurProfileActivity : BaseActivity<AccountPresenter>(), AccountView {
    private var user: User? = null
    /**
     * Read once from the intent on first use. Only createIntentForUserId sets this extra, so
     * callers of createIntent always get false.
     */
    private val fromApps by lazyUnsafe { intent.getBooleanExtra(EXTRA_FROM_APPS, false) }

    override fun setupComponents() {
        appComponent.inject(this)
    }

    override fun showConversation(threadModel: ConversationThread) {
        // Broadcasts the FINISH_ACTIVITY action before opening the conversation, then finishes
        // this screen too. threadId must be non-null, and isAppId chooses the apps conversation
        // screen over the personal one.
        sendBroadcast(Intent().setAction("me.galmevan.FINISH_ACTIVITY"))
        if (threadModel.threadId!!.isAppId()) {
            startActivity(AppsConversationActivity.LAUNCHER.createIntent(this, threadModel))
        } else {
            startActivity(PersonalConversationActivity.LAUNCHER.createIntent(this, threadModel))
        }
        finish()
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_team_entity_profile
    }

    override fun initView() {
        toolbar.show(this, getString(if (fromApps) R.string.apps else R.string.figur_toolbar_title))
        // A parcelable user takes precedence over a user ID. With neither extra, user stays null
        // and the views keep their layout defaults.
        if (intent.extras != null && intent.extras!!.containsKey(USER_EXTRA)) {
            user = intent.getParcelableExtra<Parcelable>(USER_EXTRA) as User
        } else if (intent.extras != null) {
            user = intent.extras!!.getString(USER_ID_EXTRA)?.let { presenter.findUser(it) }
        }
        user?.let {
            // A user is shown if the viewer is logged in or the user is verified, but never when
            // blocked. A blocked user closes the screen even for a logged-in viewer.
            if ((presenter?.isLoggedIn() == true || it.isVerified) && !it.isBlocked) {
                showUser(it)
            } else {
                finish()
            }
        }
        // Runs whether or not the user was shown, for any user that has an ID.
        user?.id?.run { presenter.removeToken(this) }

        if (fromApps) {
            // Runs after showUser, so in the apps case this text replaces the role label that
            // showUser set.
            tv_description_label.text = getString(R.string.description)
        }

        FirebaseAnalytics.getInstance(this).setCurrentScreen(this, Constants.screenName, null)

        btn_langganan.setOnClickListener {
            // When inviteDisabled is true, the button saves the user; otherwise it only shows the
            // coming-soon text.
            if (BuildFlavor.inviteDisabled) {
                startSubscription()
            } else {
                showMessage(getString(R.string.comingsoon_text))
            }
        }

        tv_creator_label.updateVisibility(false)

        btn_langganan.setText(BuildFlavor.chatButtonTextRes)
    }

    private fun startSubscription() {
        user?.let {
            presenter.saveUser(it)
        }
        // The analytics event is logged even when user is null and nothing was saved.
        AnalyticsLogger.instance.logDualParamEvent(this@FigurProfileActivity, Constants.eventName1, Constants.eventName2)
    }

    override fun showUser(user: User) {
        // user.id must be non-null here, or the !! throws.
        iv_profpic.loadSquareImage(user.id!!, ProfpicImageView.getDefaultType(), user.lastModified, true)
        tv_name.text = user.name
        tv_title.text = (user.title ?: "-")
        // An empty summary shows "-", but a null summary sets the text to null, so the dash covers
        // only the empty string.
        tv_description.text = if (user.summary?.isEmpty() == true) "-" else user.summary
        tv_description_label.text = BuildFlavor.getRoleLabel(user.isVerified)
        ll_container_summary.visibility = BuildFlavor.selectColorForRoles(user.isVerified, presenter?.isLoggedIn())
    }

    companion object IntentBuilder {
        private const val EXTRA_FROM_APPS: String = "FROM_APPS"

        private const val USER_EXTRA = "USER_INSTANCE"
        private const val USER_ID_EXTRA = "USER_ID_INSTANCE"

        fun createIntent(context: Context, user: User): Intent {
            return Intent(context, FigurProfileActivity::class.java).putExtra(USER_EXTRA, user)
        }

        /**
         * fromApps defaults to false. It decides the toolbar title and the description label.
         */
        fun createIntentForUserId(context: Context, userId: String, fromApps: Boolean? = false): Intent {
            return Intent(context, FigurProfileActivity::class.java).putExtra(USER_ID_EXTRA, userId).putExtra(EXTRA_FROM_APPS, fromApps)
        }

        /**
         * This builder itself, for callers that name it.
         */
        val intentBuilder: IntentBuilder
            get() = this

        /**
         * The same intent as createIntent(context, user).
         */
        fun intent(context: Context, user: User): Intent = createIntent(context, user)
    }
}
