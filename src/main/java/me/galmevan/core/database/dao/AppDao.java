package me.galmevan.core.database.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import me.galmevan.core.database.model.App;

/**
 * Room DAO for the app table; AppDaoImpl is its implementation.
 */
@Dao
public interface AppDao {

    /**
     * Inserts the app, or replaces the row with the same id.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void save(App app);

    /**
     * Returns null when no app has this id.
     */
    @Query("SELECT * FROM app WHERE id = :id")
    App findById(String id);
}
