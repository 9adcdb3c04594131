/*
 * Configures Glide for the whole app so that it logs only errors.
 */
package me.galmevan.app.util

import android.content.Context
import android.util.Log
import com.bumptech.glide.GlideBuilder
import com.bumptech.glide.annotation.GlideModule
import com.bumptech.glide.module.AppGlideModule

/**
 * Glide module of the application.
 * Glide only logs errors.
 */
@GlideModule
class MyAppGlideModule : AppGlideModule() {
    override fun applyOptions(context: Context, builder: GlideBuilder) {
        super.applyOptions(context, builder)
        // Set after the superclass defaults so that this log level takes effect.
        builder.setLogLevel(Log.ERROR)
    }
}
