/*
 * Looks up the clipboard and connectivity services through Context.getSystemService. register ties
 * a network callback to an activity's lifecycle, so loss of internet reaches a ChatScreen until
 * that activity is destroyed.
 */
package me.galmevan.core.util

import android.content.ClipboardManager
import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import androidx.activity.ComponentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import app.chat.ChatScreen

/**
 * Looks up the system services that the copy actions and the network check use.
 */
object ClipboardUtils {

    /**
     * Null when the device has no clipboard service; callers then copy nothing.
     */
    fun getClipboardManager(context: Context): ClipboardManager? =
        context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager?

    fun getConnectivityManager(context: Context): ConnectivityManager =
        context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

    /**
     * Watches the network for [activity] while it lives: when the connection is lost, a screen
     * that shows network state (a ChatScreen) is told on its main thread (showNoNetwork). The
     * watch ends when the activity is destroyed.
     */
    fun register(activity: ComponentActivity) {
        // The observer below captures manager and callback, so the same instance registered here
        // is the one removed.
        val manager = getConnectivityManager(activity)
        val callback = object : ConnectivityManager.NetworkCallback() {
            override fun onLost(network: Network) {
                // onLost is not called on the main thread, so the screen call is posted through
                // runOnUiThread.
                activity.runOnUiThread {
                    // Finishing activities are skipped, and activities that are not a ChatScreen
                    // get no signal even while registered.
                    if (!activity.isFinishing && activity is ChatScreen) {
                        activity.showNoNetwork()
                    }
                }
            }
        }
        // Only networks with the internet capability are matched.
        manager.registerNetworkCallback(
            NetworkRequest.Builder().addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET).build(),
            callback
        )
        activity.lifecycle.addObserver(LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_DESTROY) {
                // Without this, the callback would keep referencing the destroyed activity.
                manager.unregisterNetworkCallback(callback)
            }
        })
    }
}
