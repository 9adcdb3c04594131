/*
 * Pauses the request manager while the list moves faster than 30 pixels per scroll event. It calls
 * onScrollEnd when a slower event arrives or the scroll goes idle.
 */
package me.galmevan.app.d.scroll

import androidx.recyclerview.widget.RecyclerView
import kotlin.math.abs
import me.galmevan.app.util.AppRequestManager

class ScrollThresholdListener(private val pagingController: AppRequestManager, private val onScrollEnd: () -> Unit) : RecyclerView.OnScrollListener() {

    companion object {
        private const val SCROLL_THRESHOLD = 30
    }

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        super.onScrolled(recyclerView, dx, dy)
        // Only vertical movement is measured. Example: dy of -45 pauses requests, while dy of 12
        // calls onScrollEnd. onScrollEnd can therefore run many times during a slow scroll.
        if (abs(dy) > SCROLL_THRESHOLD) {
            pagingController.pauseRequests()
        } else {
            onScrollEnd()
        }
    }

    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
            onScrollEnd()
        }
    }
}
