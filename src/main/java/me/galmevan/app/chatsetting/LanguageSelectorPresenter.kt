/*
 * Reads and writes the language fields of the stored chat_setting_default row for a settings item
 * view. selectLanguages reads the row and takes a code by position, falling back to a default when
 * that code is empty. It then finds the code's index in the supplied list on the io scheduler and
 * enables that item on the main thread. selectLanguage writes the chosen code to the field for its
 * position, shows the language name, and ignores any other position.
 */
package me.galmevan.app.chatsetting

import android.text.TextUtils
import app.chat.BasePresenter
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers
import me.galmevan.core.database.model.LanguageData
import me.galmevan.core.database.model.Setting
import me.galmevan.core.database.repository.setting.SettingRepository
import timber.log.Timber
import java.util.Locale

class LanguageSelectorPresenter(
        private val settingRepository: SettingRepository
) : BasePresenter<SettingsItemView>(), LanguageSelector {
    override var view: SettingsItemView? = super.view

    // position 101 is the application language, 102 the translation target
    override fun selectLanguages(position: Int, languages: List<LanguageData>) {
        val disposable = settingRepository.getSetting("chat_setting_default")
                .map(LanguageCodeMapper(position))
                .map(object : Function<String, String> {
                    // An empty stored code is replaced, and a default is written back without
                    // being added to the disposables. For 101, English is returned and
                    // Locale.ENGLISH is saved. For 102, the device language is saved as
                    // translation_target but the first list entry's code is returned, so an empty
                    // list throws here. Example: device "de" with list [en, fr] saves "de" and
                    // yields "en", which maps to index 0. Other positions return the empty string
                    // unchanged.
                    override fun apply(s: String): String {
                        var languageCode = s
                        if (TextUtils.isEmpty(s)) {

                            when (position) {
                                101 -> {
                                    languageCode = Locale.ENGLISH.language
                                    settingRepository.saveSettingValue("chat_setting_default", "language", Locale.ENGLISH).subscribe({}, UpdateErrorConsumer)
                                }
                                102 -> {
                                    languageCode = Locale.getDefault().language
                                    settingRepository.saveSettingValue("chat_setting_default", "translation_target", languageCode).subscribe({}, UpdateErrorConsumer)
                                    languageCode = languages[0].code!!
                                }
                                else -> {

                                }
                            }

                        }
                        return languageCode;
                    }
                })
                .observeOn(Schedulers.io())
                .map(LanguageIndexMapper(languages))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer<Int> { index -> getViewBase().setItemEnabled(index, true) }, LogErrorConsumer)
        addDisposable(disposable)
    }

    override fun selectLanguage(position: Int, language: LanguageData) {
        // Neither write is passed to addDisposable. On completion the language name is logged and
        // passed to showItemError.
        when (position) {
            101 -> settingRepository.saveSettingValue("chat_setting_default", "language", language.code)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object : Action {
                        override fun run() {
                            Timber.e("updated %s", language.name)
                            getViewBase().showItemError(language.name)
                        }
                    }, UpdateErrorConsumer)
            102 -> settingRepository.saveSettingValue("chat_setting_default", "translation_target", language.code)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object : Action {
                        override fun run() {
                            Timber.e("updated %s", language.name)
                            getViewBase().showItemError(language.name)
                        }
                    }, UpdateErrorConsumer)
            else -> {
            }
        }
    }

    /**
     * Returns the first index whose code matches ignoring case, so "EN" against [fr, en] gives 1.
     * When nothing matches it throws, and the stream hands the error to LogErrorConsumer.
     */
    internal class LanguageIndexMapper(private val languages: List<LanguageData>) : Function<String, Int> {

        @Throws(Exception::class)
        override fun apply(languageCode: String): Int {
            val languagesLength = languages.size
            for (i in 0 until languagesLength) {
                val language = languages[i]
                if (language.code.equals(languageCode, ignoreCase = true)) {
                    return i
                }
            }
            throw Exception("no language found for $languageCode")
        }
    }

    /**
     * Returns applicationLanguageIso for 101 and translationTargetIso for 102, and throws
     * NullPointerException if that field is null. Any other position maps to an empty string.
     */
    internal class LanguageCodeMapper(private val position: Int) : Function<Setting, String> {
        override fun apply(setting: Setting): String {

            when (position) {
                101 -> return setting.applicationLanguageIso!!
                102 -> return setting.translationTargetIso!!
            }
            return ""
        }
    }

    /**
     * Shared error handler for the writes; it logs a fixed message and drops the throwable.
     */
    object UpdateErrorConsumer : Consumer<Throwable> {
        override fun accept(throwable: Throwable) {
            Timber.e("AS")
        }
    }

    /**
     * Logs errors from the selectLanguages chain. A failed lookup leaves the view unchanged.
     */
    internal object LogErrorConsumer : Consumer<Throwable> {
        override fun accept(throwable: Throwable) {
            Timber.e(throwable)
        }
    }
}
