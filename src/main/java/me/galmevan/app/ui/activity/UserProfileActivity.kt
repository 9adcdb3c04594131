/*
 * Shows one user's profile, taken from a parcelled User or looked up by id through the presenter.
 * A user with no team member record makes the activity finish when BuildFlavor.reportsDisabled is
 * set. showConversation sends the finish broadcast, opens an app or personal conversation
 * depending on the thread id, and then closes this screen.
 */
package me.galmevan.app.ui.activity

import android.content.Context
import android.content.Intent
import android.os.Parcelable
import com.google.firebase.analytics.FirebaseAnalytics
import kotlinx.android.synthetic.main.activity_user_profile.*
import me.galmevan.app.ui.base.BaseActivity
import me.galmevan.app.c.board.AccountPresenter
import me.galmevan.app.c.board.AccountView
import me.galmevan.app.ui.view.ProfpicImageView
import me.galmevan.app.util.features.BuildFlavor
import me.galmevan.core.database.model.ConversationThread
import me.galmevan.core.database.model.User
import me.galmevan.core.util.Constants
import me.galmevan.core.util.view.isAppId

class UserProfileActivity : BaseActivity<AccountPresenter>(), AccountView {

    private var user: User? = null

    override fun getLayoutResId() = com.medupmessenger.R.layout.activity_user_profile

    override fun showUser(user: User) {
        this.iv_profpic.loadImage(user.id!!, ProfpicImageView.getDefaultType(), user.lastModified)
        tv_name.text = user.name
        // A null summary stays null, an empty one shows "-", and "Dr" shows "Dr".
        tv_summary.text = user.summary?.let { if (it.isEmpty()) "-" else user.summary }
        tv_label_summary.text = BuildFlavor.getRoleLabel(user.isVerified)
        // Visibility comes from both the verified flag and the login state; presenter is read with
        // ?. here.
        ll_container_summary.visibility = BuildFlavor.selectColorForRoles(user.isVerified, presenter?.isLoggedIn())
    }

    override fun setupComponents() {
        appComponent.inject(this)
    }

    override fun showConversation(thread: ConversationThread) {
        // This goes out before the new screen starts, so receivers of this action, such as
        // TeamMemberListActivity, can close.
        sendBroadcast(Intent().setAction("me.galmevan.FINISH_ACTIVITY"))
        // threadId must be non-null, because !! throws otherwise.
        if(thread.threadId!!.isAppId() ){
            startActivity(AppsConversationActivity.createIntent(this, thread))
        } else {
            startActivity(PersonalConversationActivity.createIntent(this, thread))
        }
        finish()
    }

    override fun initView() {
        toolbar.show(this,getString(com.medupmessenger.R.string.profile_toolbar_title))
        // USER_INSTANCE takes priority over USER_ID_INSTANCE; with neither extra, user stays null
        // and nothing below runs except analytics.
        user = if (intent.extras?.containsKey("USER_INSTANCE") == true){
            intent.getParcelableExtra<User>("USER_INSTANCE") as User }
        else intent.extras?.getString("USER_ID_INSTANCE")?.let{ presenter.findUser(it) }
        val member = user?.id?.let { presenter.findTeamMember(it) }
        // users outside the team are not shown when the flavor disables it
        member ?: if(BuildFlavor.reportsDisabled) finish() else false
        user?.let { showUser(it) }
        user?.id?.let { presenter.removeToken(it) }
        FirebaseAnalytics.getInstance(this).setCurrentScreen(this, Constants.USER_PROFILE_SCREEN, null)
    }

    companion object {
        /**
         * The extra keys in both overloads must match the ones initView reads.
         */
        fun createIntent(context: Context, user: User): Intent {
            return Intent(context, UserProfileActivity::class.java)
                    .putExtra("USER_INSTANCE", user as Parcelable)
        }
        fun createIntent(context: Context, userId: String): Intent {
            return Intent(context, UserProfileActivity::class.java)
                    .putExtra("USER_ID_INSTANCE",userId)
        }

        /**
         * The same intent as createIntent(context, user).
         */
        fun newIntent(context: Context, user: User): Intent = createIntent(context, user)
    }
}
