/*
 * Reads the two-character thread prefix of a message id: for example, "g-42" gives "g-", and an id
 * shorter than two characters comes back whole.
 */
package me.galmevan.core.util.id

object MessageIdUtils {

    /**
     * The thread-type prefix of a message id: its first two characters, "p-" for a private chat,
     * "g-" for a group and "c-" for a custom thread (see Message.createOutgoingMessage). A null id
     * gives "".
     */
    fun getPrefix(id: String?): String = id.orEmpty().take(2)
}
