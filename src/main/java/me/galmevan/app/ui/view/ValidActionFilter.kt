/*
 * Tests raw action codes passed as an Int rather than MotionEvent objects, comparing them exactly
 * with no masking. ChatMicRecordView passes it to the TouchEventObservable for its record button,
 * and any other action code, such as ACTION_POINTER_DOWN, fails the test.
 */
package me.galmevan.app.ui.view

import android.view.MotionEvent
import io.reactivex.functions.Predicate

// Accepts down, up, move and cancel touch actions
internal object ValidActionFilter : Predicate<Int> {
    @Throws(Exception::class)
    override fun test(action: Int): Boolean {
        return action == MotionEvent.ACTION_CANCEL
                || action == MotionEvent.ACTION_UP
                || action == MotionEvent.ACTION_DOWN
                || action == MotionEvent.ACTION_MOVE
    }
}
