/*
 * Lets only ACTION_DOWN events through, which makes up the press stream of ChatMicRecordView.
 */
package me.galmevan.app.ui.view

import android.view.MotionEvent
import io.reactivex.functions.Predicate

internal object DownActionFilter : Predicate<MotionEvent> {
    @Throws(Exception::class)
    override fun test(touch: MotionEvent): Boolean {
        return touch.action == MotionEvent.ACTION_DOWN
    }
}
