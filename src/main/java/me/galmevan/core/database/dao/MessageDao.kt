/*
 * ORMLite data access for Message rows keyed by a String id. Each method builds its own query,
 * update or delete. These cover the sent and media status of a message, pending outgoing work and
 * downloadable media for a source, prefix text search, and the message with the highest server_id.
 * Direction, sent status and media status are numeric codes compared as literals, so callers must
 * pass the same codes the rows hold.
 */
package me.galmevan.core.database.dao

import android.util.Pair
import com.j256.ormlite.dao.BaseDaoImpl
import com.j256.ormlite.support.ConnectionSource
import me.galmevan.core.util.log.AppLog
import me.galmevan.core.database.model.ConversationThread
import me.galmevan.core.database.model.Message
import java.util.Locale

class MessageDao(source: ConnectionSource) : BaseDaoImpl<Message, String>(source, Message::class.java) {

    fun getLatestMessage(): Message {
        val builder = queryBuilder()
        return try {
            // This takes two steps. A raw MAX query reads the highest server_id, then the same
            // builder is reset and reused to fetch that row. If nothing matches or any step
            // throws, a Message built from an empty string is returned instead.
            builder.selectRaw(String.format(Locale.ENGLISH, "MAX(%s)", "server_id"))
            val rawResult = builder.prepareStatementString()
            val latestId = queryRaw(rawResult).firstResult[0]
            AppLog.debug("LATEST ID: $latestId")
            // The reset clears the raw MAX select, so the second query returns whole rows rather
            // than one aggregate column.
            builder.reset()
            builder.where().eq("server_id", latestId)
            builder.queryForFirst() ?: Message("")
        } catch (e: Exception) {
            Message("")
        }
    }

    fun updateSentStatus(id: String, status: Int): Int {
        val builder = updateBuilder().updateColumnValue("sent_status", status)
        builder.where().idEq(id)
        return builder.update()
    }

    fun updateSentStatusByServerId(serverId: String, status: Int): Int {
        val builder = updateBuilder().updateColumnValue("sent_status", status)
        builder.where().eq("server_id", serverId)
        return builder.update()
    }

    fun getPendingMessages(sourceId: String): List<Message> {
        // Selects the source's rows with inout type 1 whose sent_status is not 7 and that already
        // have a server_id.
        return queryBuilder().where().eq("source_id", sourceId).and().eq("message_inout_type", 1).and()
            .not().eq("sent_status", 7).and().isNotNull("server_id").query()
    }

    fun deleteMessagesBySource(sourceId: String): Int {
        val builder = deleteBuilder()
        builder.where().eq("source_id", sourceId)
        return delete(builder.prepare())
    }

    fun incrementColumn(id: String, column: String): Int {
        updateBuilder().reset()
        val builder = updateBuilder()
        // The column is increased by one inside SQL, so no read-then-write round trip is needed.
        // The column name is spliced into the expression text as given. Returns the count of rows
        // updated.
        builder.updateColumnExpression(column, "$column+ 1").where().idEq(id)
        return builder.update()
    }

    /**
     * Index 0 of the returned row holds sent_status as text; null when no message has this id.
     */
    fun getSentStatus(id: String): Array<String>? {
        val builder = queryBuilder()
        builder.selectColumns("sent_status").where().eq("_id", id)
        return builder.queryRawFirst()
    }

    fun saveMessage(message: Message): Boolean {
        // Returns true when the id already exists, in which case no row is written. Returns false
        // when a new row was created.
        if (idExists(message.id)) {
            // from_api is only ever cleared here, never set back to true. Once a non-API copy of a
            // message arrives, the flag stays false.
            if (!message.isFromApi) {
                updateMessageColumn(message.id, "from_api", false)
            }
            return true
        }
        create(message)
        return false
    }

    fun getReceivedPendingMedia(sourceId: String): List<Message> {
        // Selects incoming work, meaning inout type 2 with media_status 8.
        return queryBuilder().where().eq("source_id", sourceId).and().eq("media_status", 8).and()
            .eq("message_inout_type", 2).query()
    }

    fun updateMediaStatus(id: String, status: Int): Int {
        val builder = updateBuilder().updateColumnValue("media_status", status)
        builder.where().idEq(id)
        return builder.update()
    }

    fun updateMessageColumn(id: String, key: String, value: Any?) {
        val builder = updateBuilder().updateColumnValue(key, value)
        builder.where().idEq(id)
        builder.update()
    }

    fun searchMessagesWithThreads(query: String, threadDao: ConversationThreadDao): List<Pair<Message, ConversationThread>> {
        val builder = queryBuilder()
        // Matches text that starts with the query or has a word starting with it. For example,
        // "cat" matches "catalog" and "my cat" but not "bobcat". Any % or _ inside the query acts
        // as a wildcard.
        builder.where().like("message", "$query%").or().like("message", "% $query%")
        builder.orderBy("timestamp", false)
        val results = ArrayList<Pair<Message, ConversationThread>>()
        // The iterator streams rows from a cursor, and closeQuietly releases it once the loop
        // ends.
        val iterator = iterator(builder.prepare())
        while (iterator.hasNext()) {
            val message = iterator.next()
            // Messages whose thread lookup returns null are left out of the results.
            threadDao.getThread(message.threadID)?.let {
                results.add(Pair.create(message, it))
            }
        }
        iterator.closeQuietly()
        return results
    }

    fun searchMessages(sourceId: String, query: String): List<Message> {
        val builder = queryBuilder()
        val where = builder.where()
        where.and(where.eq("source_id", sourceId), where.like("message", "$query%").or().like("message", "% $query%"))
        builder.orderBy("timestamp", false)
        builder.setWhere(where)
        val messages = ArrayList<Message>()
        val iterator = iterator(builder.prepare())
        while (iterator.hasNext()) {
            messages.add(iterator.next())
        }
        iterator.closeQuietly()
        return messages
    }

    fun getDownloadableMedia(sourceId: String): List<Message> {
        // Requires media_status 8 and a server_id that is neither NULL nor empty.
        return queryBuilder().where().eq("source_id", sourceId).and().eq("media_status", 8).and()
            .isNotNull("server_id").and().not().eq("server_id", "").query()
    }
}
