package me.galmevan.app.ui.activity

import e.c.g0.f

/**
 * Adapts a Kotlin lambda to f by forwarding each a call.
 */
internal class FunctionConsumer<Upstream>(private val function: (Upstream) -> Unit) : f<Upstream> {
    override fun a(t: Upstream) {
        function.invoke(t)
    }
}
