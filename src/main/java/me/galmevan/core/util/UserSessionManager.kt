/*
 * Keeps per-user session data in PreferenceStore, building most keys as a base name, an underscore
 * and a user id. The id under "CURRENT_ID" picks the suffix that the scoped getters and putters
 * use. saveLoginSession writes that id along with the profile, session and team fields, so it has
 * to run before getScopedString or getScopedLong can find anything. The team list under
 * "AVAILABLE_TEAM" drives getTeams, the code lookups and switchToNextTeam. Two substring
 * predicates, one for longs and one for strings, decide which keys get the user suffix.
 */
package me.galmevan.core.util

import android.content.Context
import android.text.TextUtils
import android.util.Pair

import javax.inject.Inject
import javax.inject.Singleton

import app.message.processor.ChatSocketManager
import me.galmevan.core.database.DatabaseHelperImpl
import me.galmevan.core.database.PreferenceStore
import me.galmevan.core.database.model.Team
import me.galmevan.core.network.model.request.SignupRequest
import me.galmevan.core.network.model.response.LoginResponse

/**
 * With javax.inject singleton scope, every injected caller shares this one instance over the same
 * store.
 */
@Singleton
class UserSessionManager @Inject constructor(
    private val context: Context,
    private val store: PreferenceStore
) {

    fun isInitialized(): Boolean {
        // Only an exact 1 counts as initialized; 0 or any other number reads as false.
        return store.getLong("HAS_INIT") == 1L
    }

    fun hasCurrentUser(): Boolean {
        // This tests only that the key exists. getScopedLong uses it as its guard before any
        // lookup.
        return store.containsKey("CURRENT_ID")
    }

    fun isSortTeamsNeeded(): Boolean {
        return store.getBoolean("NEED_SORT_TEAMS", false) ?: false
    }

    fun getTeams(): List<Any> {
        // Teams come back in the stored list order, one per id.
        val ids = store.getStringList("AVAILABLE_TEAM")
        return ids.map { id ->
            val name = store.getStringOrNull("TEAM_NAME_" + id)!!
            // The arguments go id first, then key, which matches getKeyedLong's parameter order. A
            // counter of 3 gives true and 0 gives false.
            val hasUnread = getKeyedLong(id, "NOTIF_MESSAGE_COUNTER") > 0
            Team(id, name, hasUnread)
        }
    }

    fun getTeamIds(): List<String> = store.getStringList("AVAILABLE_TEAM")

    /**
     * Ids with no stored code are dropped by mapNotNull, so this can be shorter than getTeamIds.
     */
    fun getTeamCodes(): List<String> = store.getStringList("AVAILABLE_TEAM")
        .mapNotNull { store.getStringOrNull("TEAM_CODE_" + it) }

    /**
     * Returns the first id whose stored code equals code, or null when no id matches.
     */
    fun findTeamIdByCode(code: String): String? {
        return store.getStringList("AVAILABLE_TEAM")
            .find { store.getStringOrNull("TEAM_CODE_" + it) == code }
    }

    fun reorderTeams() {
        // The ids are read as a set, the list key is removed, and each id is written back with
        // putString. When the set is empty, only the flag below is set.
        val ids = store.getStringSet("AVAILABLE_TEAM")
        if (ids.isNotEmpty()) {
            store.removeStringList("AVAILABLE_TEAM")
            ids.forEach { store.putString("AVAILABLE_TEAM", it) }
        }
        store.putBoolean("NEED_SORT_TEAMS", true)
    }

    // Returns the current id and the id to switch to, or empty ids when no other team remains.
    fun switchToNextTeam(): Pair<String, String> {
        // The database helper gets the scoped "USER_ID" value as its password. getScopedString
        // throws if no current user or value is stored.
        val dbPassword = getScopedString("USER_ID")
        val db = DatabaseHelperImpl.getInstance(context, dbPassword)
        // The tables are cleared before the team count is checked, so both return paths lose local
        // data.
        db.clearAllTables()
        val ids = store.getStringList("AVAILABLE_TEAM")
        val count = ids.size
        val currentId = getScopedString("CURRENT_ID")
        if (count > 1) {
            // The current id must be in the list, or indexOf gives -1 and ids[index] throws. With
            // ids [a, b, c], current b (index 1) gives next a, and current a (index 0) gives next
            // b.
            val index = ids.indexOf(currentId)
            store.putSecureString("AVAILABLE_TEAM", ids[index])
            store.removeKey(currentId)
            val nextId = if (index > 0) ids[0] else ids[index + 1]
            return Pair.create(currentId, nextId)
        }
        // With one team or none, the store is cleared and two empty strings come back.
        store.clear2()
        return Pair.create("", "")
    }

    fun saveLoginSession(response: LoginResponse, extra: SignupRequest?) {
        // userId can be null; string concatenation then puts the text "null" into every suffixed
        // key below.
        val userId = response.user?.userID
        store.addStringToList("CURRENT_ID", userId)
        if (userId != null) store.putString("AVAILABLE_TEAM", userId)
        store.addStringToList("USER_ID_" + userId, userId)
        // The stream id is reset to an empty string under a key with no user suffix.
        store.addStringToList("STREAM_ID", "")
        store.addStringToList("EMAIL_ADDRESS_" + userId, response.user?.email)
        store.addStringToList("URL_PROFPIC_THUMBNAIL_" + userId, response.user?.profilePicture?.thumbnail)
        store.putLong("LAST_MODIFIED_" + userId, response.user?.lastModified)
        // Records the exact sign-in time.
        store.putLong("LAST_SIGNIN", DateUtils2.toUtcMillis(System.currentTimeMillis()))
        store.addStringToList("DEVICE_ID_" + userId, response.session?.deviceID)
        store.addStringToList("DEVICE_NAME_" + userId, response.session?.deviceName)
        store.addStringToList("PROFESSIONAL_TITLE_POSITION_" + userId, response.user?.title)
        store.addStringToList("SUMMARY_" + userId, response.user?.summary)
        store.addStringToList("PROFESSIONAL_TITLE_TEAM_" + userId, response.user?.company)
        store.addStringToList("TEAM_ID_" + userId, response.teamResponse?.id)
        store.addStringToList("TEAM_CODE_" + userId, response.teamResponse?.teamID)
        store.addStringToList("TEAM_NAME_" + userId, response.teamResponse?.name)
        store.addStringToList("TEAM_ROLE_" + userId, response.user?.role)
        store.putLong("TEAM_CREATED_TIME_" + userId, response.teamResponse?.createdTime)
        store.addStringToList("TEAM_PLAN_NAME_" + userId, response.teamResponse?.planName)
        store.putLong("TEAM_PLAN_EXPIRES_" + userId, response.teamResponse?.planExpires)
        store.addStringToList("USER_NAME_" + userId, response.user?.userName)
        store.addStringToList("AUTH_TOKEN_" + userId, response.session?.token)
        store.addStringToList("SESSION_ID_" + userId, response.session?.sessionID)
        store.addStringToList("VOX_PASSWORD_" + userId, response.session?.voxPassword)
        // App state and presence are stored by enum name under unsuffixed keys, shared by every
        // team.
        store.addStringToList("APP_STATE", ChatSocketManager.AppState.LOGIN_STATE.name)
        store.addStringToList("NETWORK_STATE", ChatSocketManager.Presence.ONLINE.name)
        // Only a true flag counts as verified; a missing user or null flag stores false.
        store.putBoolean("IS_VERIFIED_" + userId, response.user?.isVerified == true)
        // A null extra, or a switch, leaves the autostart and tutorial flags as they were.
        if (extra != null && !extra.isSwitch) {
            store.putBoolean("AUTOSTART_STATE", false)
            store.putBoolean("CREATE_BOARD_TUTORIAL_STATE", false)
            store.putBoolean("INVITE_MEMBER_TUTORIAL_STATE", false)
        }
        // The pending signup request is removed after every save.
        store.removeStringList("SIGNUP_REQUEST")
    }

    // Keys whose long values are stored per user, suffixed with the user id.
    private fun isTeamUserScopedKey(key: String): Boolean {
        // Matching is by substring, so any longer key that contains one of these names, such as
        // "USER_NAME_X", is scoped too.
        return key.contains("USER_ID")
            || key.contains("USER_JID")
            || key.contains("USER_NAME")
            || key.contains("AUTH_TOKEN")
            || key.contains("PROFESSIONAL_TITLE_POSITION")
            || key.contains("EMAIL_ADDRESS")
            || key.contains("URL_PROFPIC_THUMBNAIL")
            || key.contains("LAST_MODIFIED")
            || key.contains("DEVICE_ID")
            || key.contains("DEVICE_NAME")
            || key.contains("TEAM_NAME")
            || key.contains("TEAM_ID")
            || key.contains("TEAM_CODE")
            || key.contains("TEAM_ROLE")
            || key.contains("TEAM_CREATED_TIME")
            || key.contains("TEAM_PLAN_NAME")
            || key.contains("TEAM_PLAN_EXPIRES")
            || key.contains("SESSION_ID")
            || key.contains("LAST_MESSAGE_TIMESTAMP")
    }

    // Keys whose string values are stored per user, suffixed with the user id.
    private fun isScopedStringKey(key: String): Boolean {
        // This set adds "SUMMARY", "LAST_MESSAGE_ID" and "VOX_PASSWORD" and lacks
        // "LAST_MESSAGE_TIMESTAMP", so the string and long paths scope different keys.
        return key.contains("USER_ID")
            || key.contains("USER_JID")
            || key.contains("USER_NAME")
            || key.contains("AUTH_TOKEN")
            || key.contains("PROFESSIONAL_TITLE_POSITION")
            || key.contains("EMAIL_ADDRESS")
            || key.contains("URL_PROFPIC_THUMBNAIL")
            || key.contains("LAST_MODIFIED")
            || key.contains("DEVICE_ID")
            || key.contains("DEVICE_NAME")
            || key.contains("TEAM_NAME")
            || key.contains("TEAM_ID")
            || key.contains("TEAM_CODE")
            || key.contains("TEAM_ROLE")
            || key.contains("SUMMARY")
            || key.contains("TEAM_CREATED_TIME")
            || key.contains("TEAM_PLAN_NAME")
            || key.contains("TEAM_PLAN_EXPIRES")
            || key.contains("SESSION_ID")
            || key.contains("LAST_MESSAGE_ID")
            || key.contains("VOX_PASSWORD")
    }

    fun putKeyedString(key: String, userId: String?, value: String?) {
        // Writes "<key>_<userId>" through the secure put, with no check on userId.
        store.putSecureString(key + "_" + userId, value)
    }

    fun getKeyedString(key: String, userId: String?): String {
        return store.getStringOrNull(userId + "_" + key)!!
    }

    fun putKeyedLong(key: String, value: Long, userId: String?) {
        store.putLong(key + "_" + userId, value)
    }

    fun addKeyedLong(key: String, userId: String?, value: Long) {
        // This is a read-then-write: a stored 5 plus 2 gives 7.
        val current = store.getLong(key + "_" + userId)
        store.putLong(key + "_" + userId, current + value)
    }

    fun subtractKeyedLong(key: String, userId: String?, value: Long) {
        val current = store.getLong(key + "_" + userId)
        // Nothing stops the result going negative: 1 minus 3 stores -2.
        store.putLong(key + "_" + userId, current - value)
    }

    /**
     * The parameter order is userId then key, unlike the keyed putters.
     */
    fun getKeyedLong(userId: String, key: String): Long {
        return store.getLong(key + "_" + userId)
    }

    fun getKeyedStringList(key: String, userId: String?): List<String> {
        return store.getStringList(key + "_" + userId)
    }

    fun putUserScopedString(key: String, value: String?, userId: String?) {
        var actualUserId: String? = userId
        if (isScopedStringKey(key)) {
            // An empty or null userId falls back to the current id from "CURRENT_ID".
            if (TextUtils.isEmpty(userId)) actualUserId = store.getStringOrNull("CURRENT_ID")
            store.addStringToList(key + "_" + actualUserId, value)
        } else {
            // Unscoped keys ignore userId and are stored under the bare key.
            store.addStringToList(key, value)
        }
    }

    fun removeScopedKey(key: String, userId: String) {
        store.removeStringList(key + "_" + userId)
    }

    fun getScopedString(key: String): String {
        return if (isScopedStringKey(key)) {
            // With current id "u1", "AUTH_TOKEN" reads "AUTH_TOKEN_u1". A missing value, in either
            // branch, throws through the !!.
            store.getStringOrNull(key + "_" + store.getStringOrNull("CURRENT_ID"))!!
        } else {
            store.getStringOrNull(key)!!
        }
    }

    /**
     * The session value ChatSocketManager reads by key (USER_ID, SESSION_ID, AUTH_TOKEN,
     * LAST_MESSAGE_ID, ...): the same value as getScopedString.
     */
    fun getString(key: String): String = getScopedString(key)

    fun getScopedLong(key: String): Long {
        // Without a current user, 0 is returned even for unscoped keys.
        if (!hasCurrentUser()) return 0L
        return if (isTeamUserScopedKey(key)) {
            store.getLong(key + "_" + store.getStringOrNull("CURRENT_ID"))
        } else {
            store.getLong(key)
        }
    }

    fun getScopedBoolean(key: String?): Boolean {
        // Only these two names are suffixed. Scoped reads default to false, and all other keys
        // default to true.
        return if (key!!.contains("HAS_NEW_TASK_STATE") ||
            key.contains("IS_VERIFIED")
        ) {
            store.getBoolean(key + "_" + store.getStringOrNull("CURRENT_ID"), false)!!
        } else {
            store.getBoolean(key, true)!!
        }
    }

    fun putScopedBoolean(key: String?, value: Boolean) {
        // Only "HAS_NEW_TASK_STATE" is suffixed on write; a null key throws at the !!.
        if (key!!.contains("HAS_NEW_TASK_STATE")) {
            store.putBoolean(key + "_" + store.getStringOrNull("CURRENT_ID"), value)
        } else {
            store.putBoolean(key, value)
        }
    }

    fun putKeyedBoolean(key: String, value: Boolean, userId: String) {
        // Same rule with an explicit id; for other keys the id is ignored.
        if (key.contains("HAS_NEW_TASK_STATE")) {
            store.putBoolean(key + "_" + userId, value)
        } else {
            store.putBoolean(key, value)
        }
    }

    fun putScopedLong(key: String, value: Long) {
        // This uses the long predicate, the same one getScopedLong uses, so both agree on which
        // keys get the suffix.
        if (isTeamUserScopedKey(key)) {
            store.putLong(key + "_" + store.getStringOrNull("CURRENT_ID"), value)
        } else {
            store.putLong(key, value)
        }
    }

    fun putKeyedStringValue(key: String, userId: String, value: String?) {
        // This uses the plain putString rather than the secure put used by putKeyedString.
        store.putString(key + "_" + userId, value)
    }
}
