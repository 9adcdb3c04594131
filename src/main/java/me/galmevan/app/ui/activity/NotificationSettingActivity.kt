/*
 * Shows and edits notification preferences: a notification tone picked through the system ringtone
 * picker, a mute switch guarded by a confirmation dialog, and a vibrate switch. Switch changes and
 * picked tones go straight to the presenter, which pushes stored values back through showSettings.
 * The picker is launched with request code 2, and onActivityResult acts only on that code with
 * RESULT_OK. onStart then decides, by API level, whether the presenter reloads settings.
 */
package me.galmevan.app.ui.activity

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.media.RingtoneManager
import android.net.Uri
import android.widget.CompoundButton
import com.medupmessenger.R
import kotlinx.android.synthetic.main.activity_notification_setting.*
import me.galmevan.app.ui.base.BaseActivity
import me.galmevan.app.dialogs.common.ConfirmationDialog
import me.galmevan.app.chatsetting.SettingsPresenter
import me.galmevan.app.chatsetting.SettingsView
import me.galmevan.core.database.model.Setting
import me.galmevan.core.util.ClipboardUtils
import me.galmevan.core.util.DeviceInfo
import me.galmevan.app.GalmevanApplication

class NotificationSettingActivity : BaseActivity<SettingsPresenter>(), SettingsView {

    override fun setupComponents() {
        GalmevanApplication.requireAppComponent().inject(this)
    }

    override fun initView() {
        toolbar.setup(
            this@NotificationSettingActivity,
            getString(R.string.notification_settings)
        )
        ClipboardUtils.register(this)
        btnEditNotificationTone.setOnClickListener {
            openRingtonePicker()
        }
        // The click fires after the switch has already toggled, so showDndConfirmation sees the
        // new state, and the checked-change listener below has by then passed that state to
        // setMuteNotification.
        switch_dnd_notification.setOnClickListener { showDndConfirmation() }
        switchVibrate.setOnCheckedChangeListener { _: CompoundButton?, isChecked: Boolean ->
            setVibrateNotification(isChecked)
        }
        switch_dnd_notification.setOnCheckedChangeListener { _: CompoundButton?, isChecked: Boolean ->
            setMuteNotification(isChecked)
        }
    }

    override fun getLayoutResId() = R.layout.activity_notification_setting

    /**
     * Set by every activity result, whatever its code; onStart clears it on API 26 and above.
     */
    private var resultReceived = false

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        resultReceived = true
        // Request code 2 is the one openRingtonePicker uses; a cancelled picker leaves the tone
        // unchanged.
        if (resultCode == Activity.RESULT_OK && requestCode == 2) {
            try {
                showToneTitle(data?.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI))
            } catch (ex: NullPointerException) {
                // fail silently
            }
        }
    }

    override fun onStart() {
        super.onStart()
        // Below API 26 the presenter resets settings on every start, including the return from the
        // picker; from 26 on nothing is reloaded and only the result flag is cleared.
        if (DeviceInfo.sdkVersion() < 26) {
            presenter?.resetSettings()
        } else if (resultReceived) {
            resultReceived = false
        }
    }

    override fun showSettings(settings: Setting) {
        txtNotificationTone.text = settings.messageToneTitle
        // Assigning isChecked runs the checked-change listeners from initView when the value
        // differs, so these lines also hand the loaded values back to the presenter.
        switch_dnd_notification.isChecked = settings.isMuteNotification
        switchVibrate.isChecked = settings.isVibrateNotification
    }

    private fun showToneTitle(toneUri: Uri?) {
        // The picker returns a null URI for its silent entry, so it is labelled silent; a ringtone
        // with no title falls back to the same label.
        val ringtoneTitle = if (toneUri != null) {
            RingtoneManager.getRingtone(this, toneUri).getTitle(this) ?: getString(R.string.silent)
        } else {
            getString(R.string.silent)
        }
        txtNotificationTone.text = ringtoneTitle
        // Only a non-null URI is passed to the presenter, so choosing silent changes the label but
        // stores nothing.
        toneUri?.let {
            presenter?.saveAvatar(ringtoneTitle, it)
        }
    }

    private fun openRingtonePicker() {
        val intent = Intent(RingtoneManager.ACTION_RINGTONE_PICKER)
        intent.putExtra(
            RingtoneManager.EXTRA_RINGTONE_TYPE,
            RingtoneManager.TYPE_NOTIFICATION
        )
        intent.putExtra(
            RingtoneManager.EXTRA_RINGTONE_SHOW_DEFAULT,
            true
        )
        intent.putExtra(
            RingtoneManager.EXTRA_RINGTONE_SHOW_SILENT,
            true
        )
        intent.putExtra(
            RingtoneManager.EXTRA_RINGTONE_DEFAULT_URI, RingtoneManager.getDefaultUri(
                RingtoneManager.TYPE_NOTIFICATION
            )
        )
        // With an empty or missing stored tone URI the extra is null and the picker opens with
        // nothing preselected.
        intent.putExtra(
            RingtoneManager.EXTRA_RINGTONE_EXISTING_URI,
            if (presenter?.getSetting()?.messageToneUri?.isNotEmpty() == true) Uri.parse(presenter?.getSetting()?.messageToneUri) else null
        )
        startActivityForResult(intent, 2)
    }

    private fun showDndConfirmation() {
        // Only turning mute on asks for confirmation; No reverts both the stored value and the
        // switch, while turning it off unmutes at once.
        if (switch_dnd_notification.isChecked) {
            with(ConfirmationDialog) {
                create(
                    this@NotificationSettingActivity,
                    getString(R.string.confirm_dnd_notification),
                    getString(R.string.no),
                    { d, _ ->
                        d.dismiss()
                        setMuteNotification(false)
                        switch_dnd_notification.isChecked = false
                    },
                    getString(R.string.yes),
                    { d: DialogInterface, _ ->
                        d.dismiss()
                        setMuteNotification(true)
                        switch_dnd_notification.isChecked = true
                    }
                ).show()
            }
        } else {
            setMuteNotification(false)
        }
    }

    private fun setVibrateNotification(isVibrate: Boolean) {
        presenter?.setNotificationsEnabled(isVibrate)
    }

    private fun setMuteNotification(isMute: Boolean) {
        presenter?.setProfilePublic(isMute)
    }

    companion object
}
