/*
 * Stores one row of notification, language and translation preferences in the settings table
 * through ORMLite. The constructor is @JvmOverloads, so Java callers may drop the trailing ISO
 * codes, which then default to null. muteNotification and vibrateNotification have no columns.
 * They read and write isMuteNotification and isVibrateNotification, so both names always show the
 * same value.
 */
package me.galmevan.core.database.model

import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable

@DatabaseTable(tableName = Setting.TABLE_NAME)
class Setting() {

    @DatabaseField(columnName = "_id", id = true)
    var id: String? = null

    @DatabaseField(columnName = MUTED_NOTIFICATION)
    var isMuteNotification: Boolean = false

    @DatabaseField(columnName = MESSAGE_TONE_TITLE)
    var messageToneTitle: String? = null

    @DatabaseField(columnName = MESSAGE_TONE_URI)
    var messageToneUri: String? = null

    @DatabaseField(columnName = MESSAGE_VIBRATE)
    var isVibrateNotification: Boolean = false

    @DatabaseField(columnName = APPLICATION_LANGUAGE)
    var applicationLanguageIso: String? = null

    @DatabaseField(columnName = TRANSLATION_DEFAULT_TARGET)
    var translationTargetIso: String? = null

    /**
     * Besides the full seven-argument form, Java sees overloads with five and six arguments; any
     * omitted language or translation code is null.
     */
    @JvmOverloads
    constructor(id: String?, muteNotification: Boolean, messageToneTitle: String?, messageToneUri: String?,
                vibrateNotification: Boolean, languageIso: String? = null,
                translationTargetIso: String? = null): this() {
        this.id = id
        this.isMuteNotification = muteNotification
        this.messageToneTitle = messageToneTitle
        this.messageToneUri = messageToneUri
        this.isVibrateNotification = vibrateNotification
        this.applicationLanguageIso = languageIso
        this.translationTargetIso = translationTargetIso
    }

    /**
     * Lists every persisted field; the two alias properties are left out because they hold no
     * state of their own.
     */
    override fun toString(): String {
        return "Setting{" +
                "id='" + id + '\''.toString() +
                ", muteNotification=" + isMuteNotification +
                ", messageToneTitle='" + messageToneTitle + '\''.toString() +
                ", messageToneUri='" + messageToneUri + '\''.toString() +
                ", vibrateNotification=" + isVibrateNotification +
                ", translationTargetIso='" + translationTargetIso + '\''.toString() +
                ", applicationLanguageIso='" + applicationLanguageIso + '\''.toString() +
                '}'.toString()
    }

    companion object {
        const val TABLE_NAME = "settings"
        const val MUTED_NOTIFICATION = "muted_notifications"
        const val MESSAGE_TONE_TITLE = "message_tone_title"
        const val MESSAGE_TONE_URI = "message_tone_uri"
        const val MESSAGE_VIBRATE = "message_vibrate"
        const val APPLICATION_LANGUAGE = "language"
        const val TRANSLATION_DEFAULT_TARGET = "translation_target"
    }

    /**
     * The mute flag under the name the settings screens use (the column is muted_notifications).
     */
    var muteNotification: Boolean
        @JvmName("muteNotificationValue") get() = isMuteNotification
        @JvmName("changeMuteNotification") set(value) {
            isMuteNotification = value
        }

    /**
     * The vibrate flag under the name the settings screens use (the column is message_vibrate).
     */
    var vibrateNotification: Boolean
        /**
         * Same clash as above: isVibrateNotification already owns setVibrateNotification on the
         * JVM, so these accessors get their own names.
         */
        @JvmName("vibrateNotificationValue") get() = isVibrateNotification
        @JvmName("changeVibrateNotification") set(value) {
            isVibrateNotification = value
        }
}
