/*
 * Declares Room's operations on the cast table: an insert that replaces on conflict, an update and
 * a delete matched by primary key, a lookup by id, and a full read. CastDaoImpl implements each
 * one.
 */
package me.galmevan.core.database.dao;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Update;

import java.util.List;

import me.galmevan.core.database.model.Cast;

/**
 * Room DAO for the cast table; CastDaoImpl is its implementation.
 */
@Dao
public interface CastDao {

    /**
     * Casts fetched again from the server replace the stored row with the same id.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(Cast cast);

    /**
     * Returns the number of rows changed, 0 when the cast is not stored.
     */
    @Update
    int update(Cast cast);

    /**
     * Returns the number of rows deleted, 0 when the cast is not stored.
     */
    @Delete
    int delete(Cast cast);

    /**
     * Returns null when no cast has this id.
     */
    @Query("SELECT * FROM `cast` WHERE id = :id")
    Cast findById(String id);

    /**
     * There is no ORDER BY, so rows come in whatever order SQLite returns them; the list is empty
     * when none are stored.
     */
    @Query("SELECT * FROM `cast`")
    List<Cast> findAll();
}
