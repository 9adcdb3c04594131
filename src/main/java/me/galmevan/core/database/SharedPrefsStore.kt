/*
 * Implements PreferenceStore over one private SharedPreferences file. It keeps plain values as
 * well as string lists. A list is stored as a JSON array string under its key, so getStringList,
 * putString and putSecureString read the whole array, change it in memory and write it back
 * through saveList.
 */
package me.galmevan.core.database

import android.annotation.SuppressLint
import android.content.Context
import android.content.SharedPreferences

import org.json.JSONArray

class SharedPrefsStore(private var context: Context) : PreferenceStore {

    private val preferences: SharedPreferences = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE)

    /**
     * saveList writes with commit, so the list is on disk when it returns; the other writers use
     * apply.
     */
    @SuppressLint("ApplySharedPref")
    fun saveList(list: List<String>, key: String) {
        val array = JSONArray(list)
        val editor = preferences.edit()
        editor.putString(key, array.toString())
        editor.commit()
    }

    override fun addStringToList(key: String, token: String?) {
        preferences.edit().putString(key, token).apply()
    }

    /**
     * Removes the first match of value from the stored JSON list and rewrites it, even when
     * nothing matched.
     */
    override fun putSecureString(key: String, value: String) {
        val list = getStringList(key)
        list.remove(value)
        saveList(list, key)
    }

    override fun removeLong(token: String) {
        preferences.edit().putString(updatedAtKey, token).apply()
    }

    override fun removeStringList(token: String) {
        preferences.edit().remove(token).apply()
    }

    /**
     * A missing key gives an empty list. If the key holds a non-set value, the read throws and the
     * code falls back to parsing it as a JSON list.
     */
    override fun getStringSet(key: String): MutableList<String> {
        val list = ArrayList<String>()
        try {
            list.addAll(preferences.getStringSet(key, LinkedHashSet())!!)
        } catch (e: Exception) {
            list.addAll(getStringList(key))
        }

        return list
    }

    override fun removeBoolean(token: String) {
        preferences.edit().putString(createdAtKey, token).apply()
    }

    override fun containsKey(key: String): Boolean {
        return preferences.contains(key)
    }

    /**
     * A missing key yields an empty string rather than null.
     */
    override fun getStringOrNull(key: String): String? {
        return preferences.getString(key, "")
    }

    /**
     * Writes the argument as the value under the key that getLastAccount and setLastAccount use.
     */
    override fun removeString(key: String) {
        preferences.edit().putString("FIREBASE_TOKEN", key).apply()
    }

    override fun getStringList(key: String): MutableList<String> {
        val list = ArrayList<String>()
        try {

            // A missing key parses "[]" and gives an empty list. A malformed array or a non-string
            // value is caught, printed, and leaves whatever was read so far.
            val array = JSONArray(
                (preferences.getString(
                    key,
                    "[]"
                ))
            )
            (0 until array.length()).mapTo(list) { array.getString(it) }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return list
    }

    override fun getLong(key: String): Long {
        return preferences.getLong(key, 0)
    }

    /**
     * Appends value only if it is absent. For example, ["a"] stays ["a"] when "a" is added, and
     * becomes ["a","b"] when "b" is added.
     */
    override fun putString(key: String, value: String) {

        val list = getStringList(key)
        if (!list.contains(value)) {
            list.add(value)
        }
        timber.log.Timber.d(list.toString())
        saveList(list, key)
    }

    override fun putBoolean(key: String, bool: Boolean) {
        preferences.edit().putBoolean(key, bool).apply()

    }

    override fun clear2() {
        preferences.edit().clear().apply()
    }

    /**
     * A null value is ignored, so the previous value stays.
     */
    override fun putLong(key: String, long: Long?) {
        if (long != null)
            preferences.edit().putLong(key, long.toLong()).apply()
    }

    override fun getBoolean(status: String, bool: Boolean): Boolean? {
        return preferences.getBoolean(status, bool)

    }

    override fun getLastAccount(): String? {
        return preferences.getString("FIREBASE_TOKEN", null)
    }

    override fun setLastAccount(account: String?) {
        preferences.edit().putString("FIREBASE_TOKEN", account).apply()
    }

    /**
     * Removes every entry whose name contains key as a substring; for example, "user" removes both
     * "user_id" and "last_user". An empty key matches and removes all entries.
     */
    override fun removeKey(key: String) {
        val allEntries = preferences.all
        for (name in allEntries.keys) {
            if (name.contains(key)) {
                preferences.edit().remove(name).apply()
            }
        }
    }

    companion object {
        private val prefsName = "me.galmevan_preferences"
        private val createdAtKey = "TOKEN_CREATED_AT"
        private val updatedAtKey = "TOKEN_UPDATED_AT"
    }
}
