/*
 * Presenter contract for a settings item view, with two calls keyed by position taking a language
 * list or one language.
 */
package me.galmevan.app.chatsetting

import app.chat.Presenter
import me.galmevan.core.database.model.LanguageData

interface LanguageSelector : Presenter<SettingsItemView> {
    fun selectLanguages(position: Int, languages: List<LanguageData>);
    fun selectLanguage(position: Int, language: LanguageData);

    object LanguageSelectorHolder {

    }
}
