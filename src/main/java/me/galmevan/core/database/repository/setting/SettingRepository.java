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


    /**
     * The setting stored under key, read on the repository's scheduler; empty when none is stored.
     */
    default Maybe<Setting> getSetting(final String key) {
        return observeSetting(key);
    }

    /**
     * Blocking write of the whole setting, replacing the stored row: the same as addSetting.
     */
    default void updateSetting(final Setting setting) throws SQLException {
        addSetting(setting);
    }

    /**
     * Writes the whole setting on the repository's scheduler, replacing a stored row with the
     * same key (a reset to defaults overwrites what was there). Nothing is written until the
     * Completable is subscribed.
     */
    default Completable replaceSetting(final Setting setting) {
        return Completable.fromAction(() -> addSetting(setting)).subscribeOn(getScheduler());
    }
}
