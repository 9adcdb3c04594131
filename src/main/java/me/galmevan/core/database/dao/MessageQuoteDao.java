/*
 * ORMLite DAO for MessageQuote rows keyed by a string id. It adds nothing to BaseDaoImpl, so
 * callers use inherited methods such as createOrUpdate.
 */
package me.galmevan.core.database.dao;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;

import me.galmevan.core.database.model.MessageQuote;

/**
 * DAO for MessageQuote rows, keyed by the quote id.
 */
public final class MessageQuoteDao extends BaseDaoImpl<MessageQuote, String> {

    public MessageQuoteDao(ConnectionSource connectionSource) throws SQLException {
        super(connectionSource, MessageQuote.class);
    }
}
