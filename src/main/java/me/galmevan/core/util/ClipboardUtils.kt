package me.galmevan.core.util

import android.content.ClipboardManager
import android.content.Context
import android.net.ConnectivityManager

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
}
