package app.message.processor

import e.c.g0.f_2

/**
 * Ignores every emitted integer, including null, and never throws.
 */
internal object NoOpIntegerConsumer : f_2<Int> {

    override fun a(integer: Int?) {
        // NO OP
    }
}
