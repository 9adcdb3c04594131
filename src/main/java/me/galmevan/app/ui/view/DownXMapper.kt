/*
 * Maps a press event to its x within the button, which becomes the indicator's start point.
 */
package me.galmevan.app.ui.view

import android.view.MotionEvent
import io.reactivex.functions.Function

internal object DownXMapper : Function<MotionEvent, Float> {
    @Throws(Exception::class)
    override fun apply(t: MotionEvent): Float {
        return t.x
    }
}
