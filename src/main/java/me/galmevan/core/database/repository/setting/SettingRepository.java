package me.galmevan.core.database.repository.setting;

import io.reactivex.Completable;
import io.reactivex.Maybe;

import java.sql.SQLException;

import me.galmevan.core.database.model.Setting;
import me.galmevan.core.database.repository.BaseRepository;

/**
 * Settings keyed by a string.
 */
public interface SettingRepository extends BaseRepository {

    /**
     * Blocking insert that throws SQLException. upsertSetting returns a Completable instead.
     */
    void addSetting(final Setting setting) throws SQLException;

    Setting findSetting(final String key) throws SQLException;

    Maybe<Setting> observeSetting(final String key);

    Completable upsertSetting(final Setting setting);

    /**
     * Stores a single value under both key and userId; the value is typed only as Object.
     */
    Completable saveSettingValue(final String key, final String userId, final Object newValue);

}
