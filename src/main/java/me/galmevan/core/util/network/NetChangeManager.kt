/*
 * Keeps one connectivity receiver and one observer list in a single shared object. While the
 * receiver is registered, each broadcast becomes a NetChangeEvent built from the active network
 * and is compared with the previous event. Observers hear only a switch to a different kind of
 * network or a move between connected and disconnected. registerNetReceiver and
 * unregisterNetReceiver must be paired on the same context, and both clear the remembered event.
 */
package me.galmevan.core.util.network

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Watches connectivity broadcasts while a receiver is registered and tells every added observer
 * when the network changes. Only changes are reported: the state at registration is taken as the
 * starting point, and a broadcast that repeats the last state is dropped.
 */
object NetChangeManager {

    /**
     * Copy-on-write: each dispatch loop walks a snapshot, so an observer can add or remove
     * observers from inside its callback without breaking the loop.
     */
    private val observers = CopyOnWriteArrayList<NetChangeObserver>()

    private var receiver: NetChangeReceiver? = null

    // The last state seen; null before the first broadcast after registration.
    private var lastEvent: NetChangeEvent? = null

    fun addObserver(observer: NetChangeObserver) {
        observers.addIfAbsent(observer)
    }

    fun removeObserver(observer: NetChangeObserver) {
        observers.remove(observer)
    }

    /**
     * Registers the connectivity receiver on context. A second call before unregisterNetReceiver
     * does nothing.
     */
    fun registerNetReceiver(context: Context) {
        if (receiver != null) return
        val netReceiver = NetChangeReceiver()
        // Cleared so that the state from before this registration is never compared with the first
        // broadcast.
        lastEvent = null
        // Registering for CONNECTIVITY_ACTION at once delivers the sticky broadcast with the
        // current state, and onReceive flags it as initial, so it only sets the baseline.
        context.registerReceiver(netReceiver, IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION))
        receiver = netReceiver
    }

    /**
     * Unregisters the receiver from context, which must be the one it was registered on. Does
     * nothing when no receiver is registered.
     */
    fun unregisterNetReceiver(context: Context) {
        val netReceiver = receiver ?: return
        // The fields are cleared before unregisterReceiver, so an exception from that call still
        // leaves the manager unregistered.
        receiver = null
        lastEvent = null
        context.unregisterReceiver(netReceiver)
    }

    private fun currentEvent(context: Context): NetChangeEvent {
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
        val network = manager?.activeNetworkInfo
        return if (network != null && network.isConnected) {
            NetChangeEvent(NetChangeEvent.Info.fromType(network.type))
        } else {
            NetChangeEvent(null)
        }
    }

    private fun onNetChange(event: NetChangeEvent, initial: Boolean) {
        val previous = lastEvent
        lastEvent = event
        // Example: WIFI then MOBILE calls onNetConnected(MOBILE), WIFI then null calls
        // onNetDisconnected(), and null then null reports nothing. A non-initial broadcast that
        // finds previous still null is always reported.
        if (initial || (previous != null && previous.info == event.info)) return
        val info = event.info
        for (observer in observers) {
            if (info != null) {
                observer.onNetConnected(info)
            } else {
                observer.onNetDisconnected()
            }
        }
    }

    private class NetChangeReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // The state comes from asking ConnectivityManager, not from the intent's extras.
            onNetChange(currentEvent(context), isInitialStickyBroadcast)
        }
    }
}
