/*
 * Resolves a color resource id to its color int for the given Context, using ContextCompat.
 */
package me.galmevan.app.util.features;

import android.content.Context;

import androidx.core.content.ContextCompat;

public final class ContextColors {
    public static final int getColor(Context context, int id) {
        return ContextCompat.getColor(context, id);
    }
}
