package app.message.processor

import e.c.g0.f_2
import java.sql.SQLException
import l.a.a_2

/**
 * Any SQLException becomes a new one without a cause. Other errors go to a_2.a.
 */
internal object WrongTeamThrowableConsumerB : f_2<Throwable> {

    @Throws(SQLException::class)
    override fun a(t: Throwable) {
        if (t is SQLException) {
            throw SQLException("Wrong Team DB")
        }
        a_2.a(t)
    }
}
