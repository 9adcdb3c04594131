package me.galmevan.app.ui.activity

import io.reactivex.functions.Consumer

/**
 * Adapts a Kotlin lambda to Consumer by forwarding each accept call.
 */
internal class FunctionConsumer<Upstream>(private val function: (Upstream) -> Unit) : Consumer<Upstream> {
    override fun accept(t: Upstream) {
        function.invoke(t)
    }
}
