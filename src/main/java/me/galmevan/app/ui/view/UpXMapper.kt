/*
 * Maps a release or cancel event to its view x, where the indicator's exit animation starts.
 */
package me.galmevan.app.ui.view

import android.view.MotionEvent
import io.reactivex.functions.Function

internal object UpXMapper : Function<MotionEvent, Float> {
    @Throws(Exception::class)
    override fun apply(t: MotionEvent): Float {
        return t.x
    }
}
