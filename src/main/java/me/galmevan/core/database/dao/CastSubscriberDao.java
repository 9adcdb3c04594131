package me.galmevan.core.database.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import me.galmevan.core.database.model.CastSubscriber;

/**
 * Room DAO for the cast_subscriber table; CastSubscriberDaoImpl is its implementation.
 */
@Dao
public interface CastSubscriberDao {

    /**
     * Subscribers fetched again from the server replace the stored row with the same id.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(CastSubscriber subscriber);

    /**
     * Writes the subscriber over the row with the same id, inserting it when there is none.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void replace(CastSubscriber subscriber);

    /**
     * Returns null when no subscriber has this id.
     */
    @Query("SELECT * FROM cast_subscriber WHERE id = :id")
    CastSubscriber findById(String id);

    /**
     * Deletes every subscriber of the cast and returns how many went.
     */
    @Query("DELETE FROM cast_subscriber WHERE cast_id = :castId")
    int deleteByCastId(String castId);
}
