package me.galmevan.core.database.dao

import android.database.DatabaseUtils
import com.j256.ormlite.dao.BaseDaoImpl
import com.j256.ormlite.dao.RawRowMapper
import com.j256.ormlite.support.ConnectionSource
import me.galmevan.core.util.log.AppLog
import me.galmevan.core.database.model.ConversationThread
import me.galmevan.core.util.StringUtils
import java.sql.SQLException

class ConversationThreadDao(connectionSource: ConnectionSource) :
    BaseDaoImpl<ConversationThread, String>(connectionSource, ConversationThread::class.java) {

    /**
     * Reads only the first column of each row, so it suits single-value queries such as SUM.
     */
    private object IntRowMapper : RawRowMapper<Int> {
        override fun mapRow(columnNames: Array<String>, resultColumns: Array<String>): Int {
            return resultColumns[0].toInt()
        }
    }

    fun getAppThreads(): List<ConversationThread> {
        val builder = queryBuilder().orderBy("thread_name", true)
        val where = builder.where()
        where.like("_id", "%_app_%")
        return query(where.prepare())
    }

    /**
     * Keeps group threads (type 2) whose latest chat type is not 0, sorted by name.
     */
    fun getGroupThreads(): List<ConversationThread> {
        val builder = queryBuilder().orderBy("thread_name", true)
        val where = builder.where()
        where.eq("thread_type", 2)
        where.and().not().eq("thread_latest_chat_type", 0)
        return query(where.prepare())
    }

    /**
     * Same filter as the group threads, but for type 5.
     */
    fun getBroadcastThreads(): List<ConversationThread> {
        val builder = queryBuilder().orderBy("thread_name", true)
        val where = builder.where()
        where.eq("thread_type", 5)
        where.and().not().eq("thread_latest_chat_type", 0)
        return query(where.prepare())
    }

    fun getAllThreads(): List<ConversationThread> {
        return queryForAll()
    }

    /**
     * Newest first. A thread is kept when it is type 2 or 5, or type 1 or 3. In every case its
     * latest chat type must not be 0.
     */
    fun getRecentThreads(): List<ConversationThread> {
        val builder = queryBuilder().orderBy("latest_chat_time", false)
        val where = builder.where()
        where.or(
            where.or(where.eq("thread_type", 2), where.eq("thread_type", 5)),
            where.and(
                where.or(where.eq("thread_type", 1), where.eq("thread_type", 3)),
                where.not().eq("thread_latest_chat_type", 0)
            )
        )
        where.and().not().eq("thread_latest_chat_type", 0)
        builder.setWhere(where)
        return builder.query()
    }

    fun countUnreadThreads(): Int {
        return queryBuilder().where().gt("total_unread_count", 0).countOf().toInt()
    }

    fun getTotalUnreadCount(): Int {
        return this.queryRaw("SELECT SUM(total_unread_count) FROM conversation_list", IntRowMapper)
            .firstResult
    }

    /**
     * The keyword must start the name or start a word after a space, so "ann" matches "Ann Lee"
     * and "Jo Ann" but not "Joann". The thread must also be type 1, 2, 3 or 4, or have a latest
     * chat. Results are newest first.
     */
    fun searchThreads(keyword: String): List<ConversationThread> {
        val threads = ArrayList<ConversationThread>()
        val builder = queryBuilder().orderBy("latest_chat_time", false)
        val where = builder.where()
        where.and(
            where.like("thread_name", "$keyword%").or().like("thread_name", "% $keyword%"),
            where.or(
                where.or(
                    where.eq("thread_type", 2),
                    where.eq("thread_type", 4)
                ), where.or(
                    where.eq("thread_type", 1),
                    where.eq("thread_type", 3)
                ), where.isNotNull("thread_latest_chat")
            )
        )
        builder.setWhere(where)
        for (thread in iterator(builder.prepare())) {
            threads.add(thread)
        }
        return threads
    }

    /**
     * Returns null both when no row has this id and when the lookup throws.
     */
    fun getThread(id: String): ConversationThread? {
        return try {
            queryForId(id)
        } catch (e: SQLException) {
            e.printStackTrace()
            null
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    fun createThreadIfNotExists(thread: ConversationThread) {
        createIfNotExists(thread)
    }

    /**
     * Threads still flagged need_load_message, i.e. made from an event and not yet filled in.
     */
    fun listPendingThreads(): List<ConversationThread> {
        return queryBuilder().where().eq(ConversationThread.NEED_LOAD_MESSAGE, true).query()
    }

    fun updateThreadColumn(id: String, key: String, value: Any?): Int {
        var processedValue = value
        // sqlEscapeString doubles inner single quotes and wraps the text in quotes. The wrap is
        // removed below, so "it's" is written as "it''s". Non-string values pass through
        // unchanged.
        if (value is String) {
            val sqlEscape = DatabaseUtils.sqlEscapeString(value)
            if (sqlEscape.length > 1) {
                // Drop the surrounding quotes added by sqlEscapeString
                processedValue = sqlEscape.substring(1, sqlEscape.length - 1)
            }
        }
        val updateBuilder = updateBuilder().updateColumnValue(key, processedValue)
        updateBuilder.where().idEq(id)
        return updateBuilder.update()
    }

    /**
     * Only the message text and the sender id have their single quotes doubled, and an empty one
     * is written as "". Returns the number of rows updated, or 0 when the update throws
     * SQLException.
     */
    fun updateLatestMessage(
        threadID: String,
        messageID: String,
        timestamp: Long,
        userID: String,
        userName: String,
        message: String,
        sendingLabel: Int
    ): Int {
        return try {
            val updateBuilder = updateBuilder()
                .updateColumnValue("latest_chat_time", timestamp)
                .updateColumnValue("thread_latest_chat_id", messageID)
                .updateColumnValue(
                    "thread_latest_chat",
                    if (StringUtils.isEmpty(message)) "" else message.replace(
                        "'",
                        "''"
                    )
                )
                .updateColumnValue(
                    "thread_latest_chat_from",
                    if (StringUtils.isEmpty(userID)) "" else userID.replace("'", "''")
                )
                .updateColumnValue("thread_latest_chat_from_user", userName)
                .updateColumnValue("thread_latest_chat_type", sendingLabel)
            updateBuilder.where().idEq(threadID)
            AppLog.debug(
                "LATEST MESSAGE UPDATED! " + threadID + " - " + message + " - " + userName
            )
            updateBuilder.update()
        } catch (e: SQLException) {
            AppLog.debug(e.message)
            0
        }
    }
}
