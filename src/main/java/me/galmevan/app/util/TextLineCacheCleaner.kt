/*
 * Empties the framework's static android.text.TextLine cache by reflection; the field is looked up
 * once, and each clear nulls every slot.
 */
package me.galmevan.app.util

import java.lang.reflect.Array
import java.lang.reflect.Field

object TextLineCacheCleaner {
    /**
     * Null when the class or field can't be reached, which turns clearing into a no-op.
     */
    private val textLineCache: Field? = try {
        val field = Class.forName("android.text.TextLine").getDeclaredField("sCached")
        field.isAccessible = true
        field
    } catch (e: Exception) {
        e.printStackTrace()
        null
    }

    /**
     * Clears the cached instances held in the static TextLine cache array.
     */
    fun clearTextLineCache() {
        val inst = textLineCache ?: return
        var cache: Any? = null
        try {
            cache = inst.get(null)
        } catch (ignored: Exception) {
        }
        if (cache != null) {
            // Slots are nulled rather than removed, so the array keeps its length.
            for (i in 0 until Array.getLength(cache)) Array.set(cache, i, null)
        }
    }
}
