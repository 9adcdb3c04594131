/*
 * Settings screen that shows the profile name and translation language and sends each row to a
 * sub-screen or to a system setting. initView asks the ProfilePresenter to refresh, wires the
 * click listeners and hides rows by build flavor and user email. The presenter answers through the
 * ProfileView callbacks below. Logout and save both rebuild the application component, finish this
 * screen and start a new task, so no screen from the old session stays on the back stack. One
 * picker activity serves both language and translation, told apart by request codes 101 and 102.
 */
package me.galmevan.app.ui.activity

import android.app.Activity
import android.content.Intent
import android.content.IntentFilter
import android.util.Pair
import app.chat.job.SocketConnectionJob
import com.medupmessenger.R
import kotlinx.android.synthetic.main.activity_setting.*
import me.galmevan.app.GalmevanApplication
import me.galmevan.app.ui.base.BaseActivity
import me.galmevan.app.dialogs.common.ConfirmationDialog
import me.galmevan.app.chatsetting.ProfilePresenter
import me.galmevan.app.chatsetting.ProfileView
import me.galmevan.app.util.LanguageHelper
import me.galmevan.app.util.features.BuildFlavor
import me.galmevan.core.database.model.Setting
import me.galmevan.core.util.DeviceInfo
import me.galmevan.core.util.view.updateVisibility

class SettingActivity : BaseActivity<ProfilePresenter>(), ProfileView {

    override fun getLayoutResId(): Int
        = R.layout.activity_setting

    override fun setupComponents() = appComponent.inject(this)

    fun openAbout() = startActivity(Intent(this, AboutActivity::class.java))

    override fun initView() {
        toolbar.show(this, getString(R.string.settings))

        // Requested before the fields below are filled; results arrive later through callbacks
        // such as showSettingsUpdate and showLastSeen.
        presenter.refreshProfile()

        // Both blocked-user views start hidden; showLastSeen later changes only the counter text,
        // not its visibility.
        txtBlockedCounter.updateVisibility(false)
        btnBlockedUsers.updateVisibility(false)

        team_name_tv.text = presenter.displayName

        // Registers finishReceiver for this broadcast action.
        registerReceiver(finishReceiver, IntentFilter("me.galmevan.FINISH_ACTIVITY"))

        btnTeam.setOnClickListener { openTeamDetails() }

        btnAccount.setOnClickListener { openAccount() }
        btn_change_code.setOnClickListener { openChangeCode() }

        btnNotification.setOnClickListener { openNotificationSettings() }

        language_btn.setOnClickListener { openLanguageSelection() }

        translation_btn.setOnClickListener { openTranslationSelection() }
        btnAbout.setOnClickListener { openAbout() }
        btnDelete.setOnClickListener { showLogoutConfirm() }

        // The team row is shown only when BuildFlavor.adsDisabled is true.
        btnTeam.updateVisibility(BuildFlavor.adsDisabled)

        // Gives a View visibility value that is applied to both the change-code row and its
        // separator, so the two show or hide together.
        val showTenantGenerator = BuildFlavor.resolveIdPatternValue(presenter?.user?.email)

        view_separator_change_code.visibility = showTenantGenerator
        btn_change_code.visibility = showTenantGenerator

    }

    private fun openAccount() {
        startActivity(Intent(this, AccountActivity::class.java))
    }

    private fun openChangeCode() {
        startActivity(ChangeCodeActivity.createIntent(this))
    }

    private fun openLanguageSelection() {
        // Code 101 goes both into the intent and into the request; onActivityResult ignores 101,
        // so a language pick does not update this screen.
        startActivityForResult(LanguageAndTranslateSelectionActivity.createIntent(this, 101), 101)
    }

    private fun showLogoutConfirm() {
        val confirmationDialog = ConfirmationDialog.create(this,
                getString(R.string.confirm_logout_account),
                resources.getString(R.string.cancel), null,
                getString(R.string.logout)) { dialog, _ ->
            if (dialog != null) {
                dialog.dismiss()
                // Runs only from the logout button and only when a dialog is passed in; the cancel
                // button has no listener.
                presenter.reloadProfile()
            }
        }
        confirmationDialog.show()
    }

    private fun openNotificationSettings() {
        // From API 26 (Android 8.0), notification options live in per-app system settings. Newer
        // devices get an explanation dialog and then the system screen for this package, and older
        // ones open the in-app NotificationSettingActivity.
        if (DeviceInfo.sdkVersion() >= 26) {
            val confirmationDialog = ConfirmationDialog.create(this,
                    "Nimbus has detected an OS of Android Oreo or higher.\nAll notification settings have to be edited on device setting.",
                    "Cancel", { dialog, _ -> dialog.dismiss() },
                    "Next") { dialog, _ ->
                dialog.dismiss()
                val intent = Intent("android.settings.APP_NOTIFICATION_SETTINGS")
                intent.putExtra("android.provider.extra.APP_PACKAGE", packageName)
                startActivity(intent)
            }
            confirmationDialog.show()
        } else {
            startActivity(Intent(this, NotificationSettingActivity::class.java))
        }
    }

    private fun openTeamDetails() {
        startActivity(Intent(this, TeamDetailsActivity::class.java))
    }

    private fun openTranslationSelection() {
        startActivityForResult(LanguageAndTranslateSelectionActivity.createIntent(this, 102), 102)
    }

    /**
     * Ends the session: the app component is rebuilt, and NEW_TASK plus CLEAR_TASK leave
     * GetStartedActivity as the only activity.
     */
    override fun clearForm() {
        GalmevanApplication.getInstance(this).resetAppComponent()
        finish()
        startActivity(Intent(this, GetStartedActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK))
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Only a successful translation pick (request 102) updates the label from "return-args"; a
        // null intent leaves the label blank.
        if (resultCode == Activity.RESULT_OK && requestCode == 102) {
            translation_tv.text = data?.getStringExtra("return-args")
        }
    }

    override fun onDestroy() {
        // Marks the result RESULT_OK on every teardown, whatever the user did here.
        setResult(Activity.RESULT_OK)
        super.onDestroy()
    }

    /**
     * Same restart as clearForm, but it lands on InitializingActivity.
     */
    override fun showSaveSuccess() {
        GalmevanApplication.getInstance(this).resetAppComponent()
        finish()
        startActivity(Intent(this, InitializingActivity::class.java).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK))
    }

    override fun showNameChange(ids: Pair<String, String>) {
        // Deletes the database under this id both with and without the ".db" suffix. An empty
        // second value keeps the current display name.
        deleteDatabase(ids.first + ".db")
        deleteDatabase(ids.first)
        if (ids.second.isNotEmpty()) presenter.displayName = ids.second

        SocketConnectionJob.scheduleSocketAction(SocketConnectionJob.getCloseSocketAction(), this)

    }

    override fun showSettingsUpdate(setting: Setting) {

        // Looks up the target ISO code in the language map; a code missing from the map leaves the
        // label empty.
        translation_tv.text = LanguageHelper.loadLanguageMap(this).get(setting.translationTargetIso)

    }

    override fun showLastSeen(counter: Long) {

        // Zero or negative counts show an empty label instead of "0".
        txtBlockedCounter.text = if (counter > 0) counter.toString() else ""

    }

}
