/*
 * Stores preference values by key: strings, longs, booleans and string lists, plus a remembered
 * last account and a secure string write. Each value type has its own put, get and remove methods.
 */
package me.galmevan.core.database;

import java.util.List;

public interface PreferenceStore {
    boolean containsKey(String key);

    String getLastAccount();

    void setLastAccount(String account);

    String getStringOrNull(String key);

    void putString(String key, String value);

    void removeString(String key);

    long getLong(String key);

    void putLong(String key, Long value);

    void removeLong(String key);

    /**
     * Returns a boxed Boolean, with the default value given on each call.
     */
    Boolean getBoolean(String key, boolean defaultValue);

    void putBoolean(String key, boolean value);

    void removeBoolean(String key);

    List<String> getStringList(String key);

    void addStringToList(String key, String value);

    List<String> getStringSet(String key);

    void putSecureString(String key, String value);

    void removeKey(String key);

    void removeStringList(String key);

    void clear2();

}
