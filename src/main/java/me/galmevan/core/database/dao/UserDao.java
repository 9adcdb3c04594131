/*
 * Reads and writes User rows through ORMLite, keyed by a String id. It offers a count of blocked
 * users, a lookup that accepts a null id, an indexed lookup, and three ways to save a user.
 */
package me.galmevan.core.database.dao;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;

import me.galmevan.core.database.model.User;

public final class UserDao extends BaseDaoImpl<User, String> {

    public UserDao(ConnectionSource connectionSource) throws SQLException {
        super(connectionSource, User.class);
    }

    /**
     * Runs a COUNT over the rows whose is_blocked column is true, without loading them.
     */
    public long countBlocked() throws SQLException {
        final QueryBuilder<User, String> queryBuilder = queryBuilder();
        queryBuilder.where().eq("is_blocked", true);
        return queryBuilder.countOf();
    }

    /**
     * A null id returns null without a query; otherwise queryForFirst returns the matching row, or
     * null when there is none.
     */
    public User findUserById(final String userId) throws SQLException {
        return userId == null ? null : queryForFirst(queryBuilder().where().idEq(userId).prepare());
    }

    public void addUserIfMissing(final User user) throws SQLException {
        createIfNotExists(user);
    }

    public void upsertUser(final User user) throws SQLException {
        createOrUpdate(user);
    }

    /**
     * update only changes an existing row with the same id; unlike upsertUser, it inserts nothing
     * when the id is absent.
     */
    public void changeUser(final User user) throws SQLException {
        update(user);
    }

    /**
     * Lookup by id for Kotlin's index syntax (userDao[id]); null when no user has this id.
     */
    public User get(final String userId) throws SQLException {
        return queryForId(userId);
    }

}
