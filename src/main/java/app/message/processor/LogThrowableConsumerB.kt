package app.message.processor

import e.c.g0.f_2
import l.a.a_2

/**
 * Hands each error to a_2.a and returns normally, so it never rethrows.
 */
internal object LogThrowableConsumerB : f_2<Throwable> {

    override fun a(t: Throwable) {
        a_2.a(t)
    }
}
