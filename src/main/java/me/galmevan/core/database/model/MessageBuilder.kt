/*
 * Collects the fields of an outgoing message through chained setters, each returning the same
 * builder via apply. build hands the collected text, times, anonymity and type to
 * Message.createOutgoingMessage and then copies the mention flag and reply message onto the
 * result.
 */
package me.galmevan.core.database.model

import androidx.collection.LongSparseArray
import me.galmevan.core.util.IdGenerator

class MessageBuilder {
    private var message: String
    var replyMessage: Message? = null
        private set
    private var id: String? = null
    private var isAnonymous: Boolean = false
    private var time: Long = 0
    private var timer: Long = 0
    private var msgType: Int = 0
    private val mentions = LongSparseArray<BoardMember>()
    var isMentioned = false

    init {
        message = ""
    }

    /**
     * Takes the next IdGenerator value as a string and prefixes it by thread type: 5 gives "c-", 2
     * gives "g-", 1 gives "p-", and any other type leaves it bare. For example, thread type 2 with
     * a next value of 42 yields "g-42".
     */
    fun id(threadType: Int) = this.apply {
        var newId = IdGenerator.next().toString()
        // Prefix the id with the thread type
        newId = when (threadType) {
            5 -> "c-$newId"
            2 -> "g-$newId"
            1 -> "p-$newId"
            else -> newId
        }
        id = newId
    }


    fun message(message: String) = this.apply { this.message = message }

    fun time(time: Long) = this.apply { this.time = time }

    fun timer(timer: Long) = this.apply { this.timer = timer }

    fun anonymous(anonymous: Boolean) = this.apply { this.isAnonymous = anonymous }

    fun mentioned(isMentioned: Boolean) = this.apply { this.isMentioned = isMentioned }

    fun messageType(type: Int) = this.apply { this.msgType = type }

    /**
     * The threadType given here goes straight to createOutgoingMessage and is read separately from
     * the one passed to id.
     */
    fun build(threadType: Int): Message {
        val newMsg = Message.createOutgoingMessage(message, time, timer, isAnonymous, msgType, threadType)
        newMsg.isMentioned = isMentioned
        newMsg.replyMessage = replyMessage
        return newMsg
    }

    fun replyMessage(replyMessage: Message) = this.apply { this.replyMessage = replyMessage }
}
