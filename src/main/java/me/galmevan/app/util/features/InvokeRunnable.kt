/*
 * Adapts a Kotlin function to Runnable so Handler can post it.
 */
package me.galmevan.app.util.features

internal class InvokeRunnable(private val action: () -> Unit) : Runnable {

    override fun run() {
        action()
    }

}
