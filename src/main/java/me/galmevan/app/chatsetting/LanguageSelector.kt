package me.galmevan.app.chatsetting

import app.shared.core.mvp.BaseView
import me.galmevan.core.database.model.LanguageData

interface LanguageSelector : BaseView<SettingsItemView> {
    /**
     * Implementations act on position 101 or 102 and ignore other positions.
     */
    fun selectLanguages(position: Int, languages: List<LanguageData>);
    fun selectLanguage(position: Int, language: LanguageData);

    object LanguageSelectorHolder {

    }
}
