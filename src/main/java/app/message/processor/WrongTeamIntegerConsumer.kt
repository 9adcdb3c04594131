package app.message.processor

import e.c.g0.f_2
import java.sql.SQLException

/**
 * Throws SQLException only for 9018. Null and other values pass silently.
 */
internal object WrongTeamIntegerConsumer : f_2<Int> {

    @Throws(SQLException::class)
    override fun a(integer: Int?) {
        if (integer != null && integer == 9018) {
            throw SQLException("Wrong Team DB")
        }
    }
}
