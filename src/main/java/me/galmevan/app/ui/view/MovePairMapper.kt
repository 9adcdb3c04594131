/*
 * Turns a drag event into a pair of screen x and view x; only the view x moves the indicator.
 */
package me.galmevan.app.ui.view

import android.util.Pair
import android.view.MotionEvent
import io.reactivex.functions.Function

internal object MovePairMapper : Function<MotionEvent, Pair<Float, Float>> {
    @Throws(Exception::class)
    override fun apply(t: MotionEvent): Pair<Float, Float> {
        return Pair(t.rawX, t.x)
    }
}
