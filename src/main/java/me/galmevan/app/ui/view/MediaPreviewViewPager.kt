package me.galmevan.app.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent

import androidx.viewpager.widget.ViewPager

/**
 * [ViewPager] that can be locked to ignore touch events.
 * An [IllegalArgumentException] thrown while intercepting touch events is caught and logged.
 */
class MediaPreviewViewPager @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : ViewPager(context, attrs) {

    private var locked  = false


    val isLocked: Boolean
        get() = locked


    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        return if (!locked) {
            try {
                super.onInterceptTouchEvent(ev)

            } catch (e: IllegalArgumentException) {
                e.printStackTrace()
                false
            }

        } else {
            // While locked, the pager never intercepts, so child views get every touch.
            false
        }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Short-circuits while locked, so super never sees the event and the pager cannot change
        // pages by dragging.
        return !locked && super.onTouchEvent(event)

    }


    fun setLocked(locked: Boolean) {
        this.locked = locked
    }
}
