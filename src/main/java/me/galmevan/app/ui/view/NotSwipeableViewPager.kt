/*
 * A ViewPager whose swiping is off until setPagingEnabled(true). While paging is disabled, both
 * touch callbacks return false, so it never intercepts or consumes touches.
 */
package me.galmevan.app.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent

import androidx.viewpager.widget.ViewPager

class NotSwipeableViewPager(context: Context, attrs: AttributeSet) : ViewPager(context, attrs) {

    /**
     * Starts false, so touch paging is off from construction.
     */
    private var pagingEnabled: Boolean = false


    override fun onInterceptTouchEvent(event: MotionEvent): Boolean {
        return if (pagingEnabled) {
            super.onInterceptTouchEvent(event)

        } else {
            false
        }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        return if (pagingEnabled) {
            super.onTouchEvent(event)

        } else {
            false
        }
    }


    fun setPagingEnabled(enabled: Boolean) {
        pagingEnabled = enabled
    }
}
