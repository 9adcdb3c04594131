/*
 * A SwipeRefreshLayout that stops intercepting a gesture once it drifts sideways past the touch
 * slop, leaving horizontal moves to its children.
 */
package me.galmevan.app.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ViewConfiguration

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

class OnlyVerticalSwipeRefreshLayout : SwipeRefreshLayout {

    private val touchSlop: Int
    private var initialX: Float = 0.toFloat()
    private var swipeRejected: Boolean = false


    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        val configuration = ViewConfiguration.get(context)
        touchSlop = configuration.scaledTouchSlop
    }


    override fun onInterceptTouchEvent(event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                initialX = MotionEvent.obtain(event).x
                swipeRejected = false
            }

            MotionEvent.ACTION_MOVE -> {
                val distanceX = Math.abs(event.x - initialX)

                // Once set, the rest of the gesture is refused even if the finger comes back
                // within the slop, and only the next ACTION_DOWN clears it. Example: with a slop
                // of 16, a down at x=100 and a move to x=120 give 20 > 16, so the gesture is
                // rejected.
                if (swipeRejected || distanceX > touchSlop) {
                    swipeRejected = true
                    return false
                }
            }
        }

        return super.onInterceptTouchEvent(event)
    }
}
