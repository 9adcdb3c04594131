/*
 * A consumer that accepts any integer, including null, and does nothing.
 */
package app.message.processor

import io.reactivex.functions.Consumer

internal object NoOpIntegerConsumerC : Consumer<Int> {

    override fun accept(integer: Int?) {
        // NO OP
    }
}
