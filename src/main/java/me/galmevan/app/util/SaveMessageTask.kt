/*
 * Runs repository.verifyMessage and puts any SQLException into the first slot of the shared error
 * array so that a waiting caller can rethrow it. Other exceptions are only printed.
 */
package me.galmevan.app.util

import java.sql.SQLException
import me.galmevan.core.database.model.Message
import me.galmevan.core.database.repository.message.MessageRepository

internal class SaveMessageTask(
    private val repository: MessageRepository,
    private val message: Message,
    private val error: Array<SQLException?>
) : Runnable {
    override fun run() {
        try {
            repository.verifyMessage(message)
        } catch (e: SQLException) {
            error[0] = e
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
