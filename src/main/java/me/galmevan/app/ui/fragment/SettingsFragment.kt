/*
 * Shows the settings tab and routes its entries. Team, account and about start their screens
 * directly, and the others start SettingActivity for a result under REQUEST_SETTINGS. Logout asks
 * for confirmation before calling presenter.reloadProfile. The presenter answers through the
 * ProfileView callbacks: clearForm and showSaveSuccess reset the app component and restart the app
 * in a new task. showNameChange deletes databases and updates the team name, and
 * showSettingsUpdate and showLastSeen fill their text views. The team name is read again from the
 * presenter after each return from the settings screens.
 */
package me.galmevan.app.ui.fragment

import android.content.Intent
import android.util.Pair
import app.chat.job.SocketConnectionJob
import com.medupmessenger.R
import kotlinx.android.synthetic.main.activity_setting.view.*
import me.galmevan.app.GalmevanApplication
import me.galmevan.app.base.mvp.BaseMvpFragment
import me.galmevan.app.chatsetting.ProfilePresenter
import me.galmevan.app.chatsetting.ProfileView
import me.galmevan.app.dialogs.common.ConfirmationDialog
import me.galmevan.app.ui.activity.AboutActivity
import me.galmevan.app.ui.activity.AccountActivity
import me.galmevan.app.ui.activity.GetStartedActivity
import me.galmevan.app.ui.activity.InitializingActivity
import me.galmevan.app.ui.activity.SettingActivity
import me.galmevan.app.ui.activity.TeamDetailsActivity
import me.galmevan.app.util.LanguageHelper
import me.galmevan.app.util.features.BuildFlavor
import me.galmevan.core.database.model.Setting
import me.galmevan.core.util.view.updateVisibility

/**
 * The settings tab of the main screen. It shows the current team and the entries of the settings
 * screen; the team, account and about entries open their screens directly, the others open
 * SettingActivity, which holds them.
 */
class SettingsFragment : BaseMvpFragment<ProfilePresenter>(), ProfileView {

    companion object {
        /**
         * MainActivity forwards results of this request code to the settings tab.
         */
        const val REQUEST_SETTINGS = 3

        fun newInstance() = SettingsFragment()
    }

    override fun layoutId(): Int =
        R.layout.activity_setting

    override fun initPresenter() {
        appComponent.inject(this)
    }

    override fun initView() {
        presenter.refreshProfile()

        // The blocked-users entry and its counter stay hidden, although showLastSeen still writes
        // the counter's text.
        view.txtBlockedCounter.updateVisibility(false)
        view.btnBlockedUsers.updateVisibility(false)
        // The tab sits under the main screen's toolbar; the layout's own is the settings screen's.
        view.layoutToolbar.updateVisibility(false)

        view.team_name_tv.text = presenter.displayName

        view.btnTeam.setOnClickListener { startActivity(Intent(context, TeamDetailsActivity::class.java)) }
        view.btnAccount.setOnClickListener { startActivity(Intent(context, AccountActivity::class.java)) }
        view.btn_change_code.setOnClickListener { openSettings() }
        view.btnNotification.setOnClickListener { openSettings() }
        view.language_btn.setOnClickListener { openSettings() }
        view.translation_btn.setOnClickListener { openSettings() }
        view.btnAbout.setOnClickListener { startActivity(Intent(context, AboutActivity::class.java)) }
        view.btnDelete.setOnClickListener { showLogoutConfirm() }

        view.btnTeam.updateVisibility(BuildFlavor.adsDisabled)

        // The value is assigned straight to both views' visibility, so the separator and the
        // change-code entry show or hide together; it is derived from the user's email, which is
        // null when there is no user.
        val showTenantGenerator = BuildFlavor.resolveIdPatternValue(presenter.user?.email)
        view.view_separator_change_code.visibility = showTenantGenerator
        view.btn_change_code.visibility = showTenantGenerator
    }

    private fun openSettings() {
        // Started on the hosting activity, so the result returns through it to onActivityResult
        // below.
        activity.startActivityForResult(Intent(context, SettingActivity::class.java), REQUEST_SETTINGS)
    }

    private fun showLogoutConfirm() {
        ConfirmationDialog.create(activity,
                getString(R.string.confirm_logout_account),
                resources.getString(R.string.cancel), null,
                getString(R.string.logout)) { dialog, _ ->
            if (dialog != null) {
                // The dialog is dismissed before the profile reload is asked for; when the
                // callback gets a null dialog, nothing happens.
                dialog.dismiss()
                presenter.reloadProfile()
            }
        }.show()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Names may have changed in the settings screens.
        if (requestCode == REQUEST_SETTINGS && isAdded) {
            // isAdded keeps a result that arrives while the fragment is not attached from touching
            // the presenter and the view.
            presenter.refreshProfile()
            view.team_name_tv.text = presenter.displayName
        }
    }

    /**
     * Signed out: the app restarts at GetStartedActivity with nothing left behind.
     */
    override fun clearForm() {
        // The component is reset before the restart, so the new screens get new dependencies.
        // NEW_TASK with CLEAR_TASK removes every earlier activity, so Back cannot lead into the
        // signed-in screens.
        GalmevanApplication.getInstance(activity).resetAppComponent()
        activity.finish()
        startActivity(Intent(context, GetStartedActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK))
    }

    /**
     * As in SettingActivity: the app restarts at InitializingActivity with fresh dependencies.
     */
    override fun showSaveSuccess() {
        GalmevanApplication.getInstance(activity).resetAppComponent()
        activity.finish()
        // setFlags here and addFlags in clearForm give the same flags, since the new intent starts
        // with none.
        startActivity(Intent(context, InitializingActivity::class.java).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK))
    }

    /**
     * As in SettingActivity: both database names of the first id go, a non-empty second value
     * becomes the display name, and the socket is closed.
     */
    override fun showNameChange(ids: Pair<String, String>) {
        // The first id is deleted both with and without the suffix: for an id abc, both abc.db and
        // abc go.
        activity.deleteDatabase(ids.first + ".db")
        activity.deleteDatabase(ids.first)
        // An empty second value keeps the current display name, which is written to the view
        // either way.
        if (ids.second.isNotEmpty()) presenter.displayName = ids.second
        view.team_name_tv.text = presenter.displayName

        SocketConnectionJob.scheduleSocketAction(SocketConnectionJob.getCloseSocketAction(), context)
    }

    override fun showSettingsUpdate(setting: Setting) {
        // The language map is loaded again on every call and looked up by the setting's
        // translation target code.
        view.translation_tv.text = LanguageHelper.loadLanguageMap(context).get(setting.translationTargetIso)
    }

    override fun showLastSeen(counter: Long) {
        // A count of zero or less clears the text instead of showing a number.
        view.txtBlockedCounter.text = if (counter > 0) counter.toString() else ""
    }

    /**
     * Nothing is held that needs releasing.
     */
    override fun releaseResources() {}
}
