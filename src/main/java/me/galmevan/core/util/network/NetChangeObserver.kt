/*
 * Open no-op callbacks let a subclass override only the one it needs; NetChangeManager calls them
 * from its receiver.
 */
package me.galmevan.core.util.network

/**
 * Told by NetChangeManager, on the main thread, when the network comes up or its kind changes,
 * and when it goes down. Both callbacks do nothing here; override the ones needed.
 */
abstract class NetChangeObserver {

    open fun onNetConnected(type: NetChangeEvent.Info) {
    }

    open fun onNetDisconnected() {
    }
}
