/*
 * Reacts to screen broadcasts. On each broadcast it makes sure it holds the injected socket
 * manager. When the screen turns on, it asks that manager to reconnect; screen-off is only logged.
 */
package me.galmevan.app.service.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import app.message.processor.ChatSocketManager
import timber.log.Timber
import me.galmevan.app.GalmevanApplication
import me.galmevan.core.util.ScreenUtils

class ScreenReceiver : BroadcastReceiver() {
    private var webSocketHolder: WebSocketHolder? = null

    private var webSocketConnection: ChatSocketManager? = null


    override fun onReceive(context: Context, intent: Intent) {
        Timber.e("SCREEN CHANGE")
        // If the app component is not available yet, the holder stays null and injection is tried
        // again on the next broadcast.
        if (webSocketHolder == null) {
            GalmevanApplication.appComponentOrNull?.let { component ->
                webSocketHolder = WebSocketHolder().also { component.inject(it) }
            }
        }
        webSocketConnection = webSocketHolder?.webSocketConnection

        if (intent.action == Intent.ACTION_SCREEN_OFF) {
            Timber.e("SCREEN OFF")
        } else if (intent.action == Intent.ACTION_SCREEN_ON) {
            val isScreenOn =
                ScreenUtils.isDeviceLocked(context)
            Timber.e("SCREEN ON .- $isScreenOn")
            // Does nothing while the holder is still null.
            webSocketConnection?.reconnect(false)
        }
    }
}
