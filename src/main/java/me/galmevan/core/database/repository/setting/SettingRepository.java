package me.galmevan.core.database.repository.setting;

import e.c.b_2;
import e.c.l_2;

import java.sql.SQLException;

import me.galmevan.core.database.model.Setting;
import me.galmevan.core.database.repository.BaseRepository;

/**
 * Settings keyed by a string.
 */
public interface SettingRepository extends BaseRepository {

    /**
     * Blocking insert that throws SQLException. upsertSetting returns a b_2 instead.
     */
    void addSetting(final Setting setting) throws SQLException;

    Setting findSetting(final String key) throws SQLException;

    l_2<Setting> observeSetting(final String key);

    b_2 upsertSetting(final Setting setting);

    /**
     * Stores a single value under both key and userId; the value is typed only as Object.
     */
    b_2 saveSettingValue(final String key, final String userId, final Object newValue);

}
