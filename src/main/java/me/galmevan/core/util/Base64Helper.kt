/*
 * Decodes Base64 with the platform decoder; malformed input yields the bytes of a single dash.
 */
package me.galmevan.core.util

import android.util.Base64

object Base64Helper {

    fun decodeBase64(base64: String): ByteArray {
        return try {
            Base64.decode(base64, Base64.DEFAULT)
        } catch (e: IllegalArgumentException) {
            "-".toByteArray()
        }
    }
}
