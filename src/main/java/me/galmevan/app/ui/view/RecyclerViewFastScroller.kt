/*
 * Turns vertical touches anywhere on this layout into list positions and moves an inflated handle
 * and bubble to match. setViews must run before the handle and bubble exist, and setRecyclerView
 * before touches can scroll anything; until then both paths return early. The dragging flag
 * decides which side leads: while a finger is down the handle follows the finger, otherwise it
 * follows the list's own scroll offset.
 */
package me.galmevan.app.ui.view

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * A drag handle beside a list: dragging it scrolls the list to the same share of its length, and
 * the bubble shows the section (for example the first letter) of the row reached, when the list's
 * adapter names its sections. The handle follows the list while it scrolls by itself.
 */
class RecyclerViewFastScroller @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null,
                                                         defStyleAttr: Int = 0) : LinearLayout(context, attrs, defStyleAttr) {

    /**
     * Implemented by adapters whose rows fall into named sections.
     */
    interface FastScrollListener {
        fun getSectionName(position: Int): String
    }

    private var recyclerView: RecyclerView? = null
    private var bubble: TextView? = null
    private var handle: View? = null
    private var dragging = false

    /**
     * This also fires for the scrolls scrollListTo starts, so during a drag it is skipped and the
     * handle stays under the finger instead of jumping to the list's computed offset.
     */
    private val scrollListener = object : RecyclerView.OnScrollListener() {
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            if (!dragging) updateHandleFromList()
        }
    }

    init {
        orientation = VERTICAL
        clipChildren = false
    }

    /**
     * Inflates the scroller's layout into this view and takes its bubble and handle.
     */
    fun setViews(layoutId: Int, bubbleId: Int, handleId: Int) {
        // Calling setViews again replaces the earlier layout instead of adding a second copy.
        removeAllViews()
        LayoutInflater.from(context).inflate(layoutId, this, true)
        bubble = findViewById(bubbleId)
        handle = findViewById(handleId)
        bubble?.visibility = View.INVISIBLE
    }

    fun setRecyclerView(list: RecyclerView) {
        // Detaching from the previous list stops it moving the handle after a swap; the same
        // listener object is then added to the new list.
        recyclerView?.removeOnScrollListener(scrollListener)
        recyclerView = list
        list.addOnScrollListener(scrollListener)
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE -> {
                dragging = true
                bubble?.visibility = View.VISIBLE
                scrollListTo(event.y)
                // Consuming ACTION_DOWN is what makes the later MOVE and UP events of the gesture
                // come to this view.
                return true
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                dragging = false
                bubble?.visibility = View.INVISIBLE
                return true
            }
        }
        return super.onTouchEvent(event)
    }

    /**
     * Scrolls the list to the row at the same share of its length as y is of this view's height.
     */
    private fun scrollListTo(y: Float) {
        val list = recyclerView ?: return
        val count = list.adapter?.itemCount ?: 0
        // An empty list or an unmeasured view would give row -1 or a division by zero.
        if (count == 0 || height == 0) return
        val proportion = (y / height).coerceIn(0f, 1f)
        // E.g. 50 rows, height 500, y 250: proportion 0.5, row 25; a y at or past 500 gives 50,
        // capped to the last row, 49.
        val position = Math.min(count - 1, (proportion * count).toInt())
        val manager = list.layoutManager
        if (manager is LinearLayoutManager) {
            // With offset 0 the row lands at the top edge; plain scrollToPosition only brings it
            // into view.
            manager.scrollToPositionWithOffset(position, 0)
        } else {
            list.scrollToPosition(position)
        }
        moveHandle(proportion)
        val sections = list.adapter as? FastScrollListener
        // An adapter that does not implement FastScrollListener leaves the bubble empty.
        bubble?.text = sections?.getSectionName(position) ?: ""
    }

    private fun updateHandleFromList() {
        val list = recyclerView ?: return
        val offset = list.computeVerticalScrollOffset()
        val range = list.computeVerticalScrollRange() - list.computeVerticalScrollExtent()
        moveHandle(if (range > 0) offset.toFloat() / range else 0f)
    }

    private fun moveHandle(proportion: Float) {
        val view = handle ?: return
        // The handle can travel the view's height minus its own; e.g. 500 px with a 40 px handle
        // at proportion 0.5 gives 230, and the bubble takes the same offset.
        val travel = height - view.height
        view.translationY = if (travel > 0) travel * proportion else 0f
        bubble?.translationY = view.translationY
    }

    override fun onDetachedFromWindow() {
        recyclerView?.removeOnScrollListener(scrollListener)
        super.onDetachedFromWindow()
    }
}
