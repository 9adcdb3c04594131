/*
 * ORMLite DAO over Setting rows keyed by a string. findDefault reads one setting, insertIfAbsent
 * writes a row without overwriting an existing one, save overwrites, and updateField changes one
 * column of one row by key.
 */
package me.galmevan.core.database.dao;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;

import me.galmevan.core.database.model.Setting;

/**
 * DAO for Setting rows, keyed by the setting's key (column _id), e.g. "chat_setting_default" or a
 * thread id.
 */
public final class SettingDao extends BaseDaoImpl<Setting, String> {

    public SettingDao(ConnectionSource connectionSource) throws SQLException {
        super(connectionSource, Setting.class);
    }

    /**
     * Returns the setting stored under the key, or null when there is none.
     */
    public Setting findDefault(final String key) throws SQLException {
        // queryForId returns null when the key is absent, so callers must check the result.
        return queryForId(key);
    }

    /**
     * Inserts only when no row has the setting's key; an existing row is left unchanged.
     */
    public void insertIfAbsent(final Setting setting) throws SQLException {
        // Calling it again with the same key keeps the stored values, including any changed since
        // through updateField or save.
        createIfNotExists(setting);
    }

    /**
     * Inserts a new setting, or overwrites the row with the same key.
     */
    public void save(final Setting setting) throws SQLException {
        createOrUpdate(setting);
    }

    /**
     * Writes one column of the setting stored under the key. Returns the number of rows changed.
     */
    public int updateField(final String key, final String column, final Object value) throws SQLException {
        final UpdateBuilder<Setting, String> updateBuilder = updateBuilder();
        updateBuilder.updateColumnValue(column, value);
        // Gives 0 when no setting has this key; no row is created in that case.
        updateBuilder.where().idEq(key);
        return updateBuilder.update();
    }
}
