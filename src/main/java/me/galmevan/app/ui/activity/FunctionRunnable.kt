/*
 * Adapts a Kotlin lambda to Runnable, discarding the lambda's result.
 */
package me.galmevan.app.ui.activity

internal class FunctionRunnable<Upstream>(private val function: () -> Upstream) : Runnable {
    override fun run() {
        function.invoke()
    }
}
