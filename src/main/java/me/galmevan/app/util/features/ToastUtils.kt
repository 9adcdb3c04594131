/*
 * Builds and shows a toast from a string or a string resource, short unless asked to be long,
 * placed by gravity with zero offsets when one is given.
 */
package me.galmevan.app.util.features

import android.content.Context
import android.widget.Toast

fun showToast(context: Context, text: String, longToast: Boolean = false, gravity: Int? = null) {
    val toast = Toast.makeText(
        context,
        text,
        if (longToast) Toast.LENGTH_LONG else Toast.LENGTH_SHORT
    )
    gravity?.let { g ->
        toast.setGravity(g, 0, 0)
    }
    toast.show()
}

/**
 * longToast may be null, which is treated like false.
 */
fun showToastRes(context: Context, textRes: Int, longToast: Boolean? = false, gravity: Int? = null) {
    val toast = Toast.makeText(
        context,
        textRes,
        if (longToast == true) Toast.LENGTH_LONG else Toast.LENGTH_SHORT
    )
    gravity?.let { g ->
        toast.setGravity(g, 0, 0)
    }
    toast.show()
}

/**
 * A short toast of the string resource [textRes] in this context.
 */
fun Context.showToastRes(textRes: Int) = showToastRes(this, textRes)
