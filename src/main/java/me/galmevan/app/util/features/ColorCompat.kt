package me.galmevan.app.util.features

import android.content.Context

/**
 * The color of a color resource, through ContextColors, so callers need no API-level check.
 */
fun Context.getColorCompat(id: Int): Int = ContextColors.getColor(this, id)
