/*
 * Throws SQLException "Wrong Team DB" whenever the emitted value is 9018. Null and every other
 * value pass without effect.
 */
package app.message.processor

import io.reactivex.functions.Consumer
import java.sql.SQLException

internal object WrongTeamIntegerConsumerB : Consumer<Int> {

    @Throws(SQLException::class)
    override fun accept(integer: Int?) {
        if (integer != null && integer == 9018) {
            throw SQLException("Wrong Team DB")
        }
    }
}
