/*
 * Describes the network after a change as an enum kind, or as null when disconnected.
 * Info.fromType turns the platform's integer network type into that kind.
 */
package me.galmevan.core.util.network

import android.net.ConnectivityManager

/**
 * The network state after a connectivity change: info is the kind of network now active, or null
 * when none is connected.
 */
class NetChangeEvent(val info: Info?) {

    enum class Info {
        WIFI,
        MOBILE,
        ETHERNET,
        OTHER;

        companion object {
            /**
             * Maps a ConnectivityManager.TYPE_* value to its kind.
             */
            fun fromType(type: Int): Info = when (type) {
                ConnectivityManager.TYPE_WIFI -> WIFI
                ConnectivityManager.TYPE_MOBILE -> MOBILE
                ConnectivityManager.TYPE_ETHERNET -> ETHERNET
                else -> OTHER
            }
        }
    }
}
