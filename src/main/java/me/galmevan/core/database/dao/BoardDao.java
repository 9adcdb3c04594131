/*
 * ORMLite DAO over Board rows with string ids. findById, save, insertIfAbsent and removeById are
 * thin wrappers over the base class's id-based calls. updateField builds a single-column UPDATE
 * filtered on the id.
 */
package me.galmevan.core.database.dao;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;

import me.galmevan.core.database.model.Board;

/**
 * DAO for Board rows, keyed by the board id (column _id).
 */
public final class BoardDao extends BaseDaoImpl<Board, String> {

    public BoardDao(ConnectionSource connectionSource) throws SQLException {
        super(connectionSource, Board.class);
    }

    /**
     * Returns null when no board has this id.
     */
    public Board findById(final String boardId) throws SQLException {
        // A null id returns null at once instead of reaching queryForId.
        return boardId == null ? null : queryForId(boardId);
    }

    /**
     * Inserts a new board, or overwrites the row with the same id.
     */
    public void save(final Board board) throws SQLException {
        createOrUpdate(board);
    }

    /**
     * Inserts only when no row has the board's id; an existing row is left unchanged.
     */
    public void insertIfAbsent(final Board board) throws SQLException {
        createIfNotExists(board);
    }

    public int removeById(final String boardId) throws SQLException {
        // Returns the number of rows deleted, 0 when the id is not stored.
        return deleteById(boardId);
    }

    /**
     * Writes one column of one board. Returns the number of rows changed, 0 when no board has this
     * id.
     */
    public int updateField(final String boardId, final String column, final Object value) throws SQLException {
        final UpdateBuilder<Board, String> updateBuilder = updateBuilder();
        updateBuilder.updateColumnValue(column, value);
        // idEq filters on the field Board marks as its id, so at most that one row is touched.
        updateBuilder.where().idEq(boardId);
        return updateBuilder.update();
    }
}
