package app.message.processor

import io.reactivex.functions.Consumer
import java.sql.SQLException
import timber.log.Timber

/**
 * Any SQLException becomes a new one without a cause. Other errors go to Timber.e.
 */
internal object WrongTeamThrowableConsumer : Consumer<Throwable> {

    @Throws(SQLException::class)
    override fun accept(t: Throwable) {
        if (t is SQLException) {
            throw SQLException("Wrong Team DB")
        }
        Timber.e(t)
    }
}
