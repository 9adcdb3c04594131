/*
 * ORMLite DAO for StorageFile rows keyed by a string file id. It adds only save, which inserts a
 * new file or overwrites the row with the same id.
 */
package me.galmevan.core.database.dao;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;

import me.galmevan.core.database.model.StorageFile;

/**
 * DAO for StorageFile rows, keyed by the file id.
 */
public final class StorageFileDao extends BaseDaoImpl<StorageFile, String> {

    public StorageFileDao(ConnectionSource connectionSource) throws SQLException {
        super(connectionSource, StorageFile.class);
    }

    /**
     * Inserts a new file, or overwrites the row with the same id.
     */
    public void save(final StorageFile file) throws SQLException {
        // createOrUpdate checks the id first, so a file with a stored id is updated rather than
        // duplicated.
        createOrUpdate(file);
    }
}
