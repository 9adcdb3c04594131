/*
 * Keeps one in-memory notification Setting for a settings view, starting from built-in defaults.
 * The mute, vibrate and message tone setters change that setting in place. Each change is queued
 * for a database write on the repository's executor and is then applied through NotificationHelper
 * without waiting for the write. resetSettings replaces the stored row with defaults, reads it
 * back, swaps in the in-memory copy and shows it.
 */
package me.galmevan.app.chatsetting

import android.media.RingtoneManager
import android.net.Uri
import app.chat.BasePresenter
import io.reactivex.Single
import io.reactivex.SingleSource
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import me.galmevan.core.database.model.Setting
import me.galmevan.core.database.repository.setting.SettingRepository
import me.galmevan.core.util.NotificationHelper
import timber.log.Timber
import java.sql.SQLException
import java.util.Locale

class NotificationSettingPresenter(
        private val settingRepository: SettingRepository,
        private val settingsStore: NotificationHelper) : BasePresenter<SettingsView>(), SettingsPresenter {

    override var view: SettingsView? = super.view

    /**
     * Assigned in init, so it is set before any getter runs. Later it is replaced only by
     * setSetting, which resetSettings calls with the row it reads back.
     */
    private lateinit var setting: Setting

    init {
        setSetting(Setting("chat_setting_default", false, "Default", RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION).toString(), true,
                Locale.ENGLISH.language, Locale.getDefault().language))
    }


    override fun getSetting(): Setting {
        return setting
    }

    override fun setProfilePublic(checked: Boolean) {
        // Stores checked in muteNotification, then persists and applies the whole setting.
        getSetting().muteNotification = checked
        saveSetting()
    }

    override fun resetSettings() {
        val setting = Setting("chat_setting_default", false, "Default", RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION).toString(), true,
                Locale.ENGLISH.language, Locale.getDefault().language)

        // replaceSetting emits no value, so toSingleDefault carries the default into flatMap,
        // which reads the stored row instead. DefaultSettingFallback turns only a
        // NullPointerException into the default. doOnSuccess swaps the in-memory setting before
        // the switch to the main thread.
        val disposable = settingRepository.replaceSetting(setting)
                .toSingleDefault(setting)
                .flatMap(object : Function<Setting, Single<Setting>> {
                    override fun apply(setting: Setting): Single<Setting> {
                        return settingRepository.getSetting("chat_setting_default").toSingle()
                    }
                })
                .onErrorResumeNext(DefaultSettingFallback(setting))
                .doOnSuccess(object : Consumer<Setting> {
                    override fun accept(setting: Setting?) {
                        if (setting != null) {
                            this@NotificationSettingPresenter.setSetting(setting)
                        }
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Consumer<Setting> {
                    override fun accept(setting: Setting?) {
                        if (setting != null) {
                            getViewBase().showSettings(setting)
                        }
                    }
                }, object : Consumer<Throwable> {
                    // On any other error the view is shown the local default built at the start of
                    // resetSettings, not the field, and the in-memory setting stays as it was.
                    override fun accept(throwable: Throwable) {
                        Timber.e(throwable)
                        getViewBase().showSettings(setting)
                    }
                })
        addDisposable(disposable)
    }

    fun saveSetting() {
        // The update runs on the repository's executor, where a SQLException is only logged.
        // applySettings runs at once on the calling thread, so the helper may see values before
        // they are stored.
        settingRepository.getExecutor().execute(Runnable {
            try {
                settingRepository.updateSetting(getSetting())
            } catch (ex: SQLException) {
                Timber.e(ex)
            }
        })
        settingsStore.applySettings(getSetting())
    }

    fun setSetting(setting: Setting) {
        this.setting = setting
    }

    override fun setNotificationsEnabled(enabled: Boolean) {
        // Writes enabled into vibrateNotification, then persists and applies the setting.
        getSetting().vibrateNotification = enabled
        saveSetting()
    }

    override fun saveAvatar(name: String, filename: Uri) {
        // A save happens only when the title differs from the current one. Choosing the same title
        // again with a different URI changes nothing.
        if (getSetting().messageToneTitle != name) {
            getSetting().messageToneTitle = name
            getSetting().messageToneUri = filename.toString()
            saveSetting()
        }
    }

    /**
     * Only a NullPointerException becomes a success carrying the given default, and every other
     * throwable is re-emitted unchanged.
     */
    internal class DefaultSettingFallback(private val setting: Setting) : Function<Throwable, SingleSource<out Setting>> {
        override fun apply(throwable: Throwable): Single<Setting> {
            if (throwable is NullPointerException) {
                return Single.just(setting)
            }
            return Single.error(throwable)
        }
    }
}
