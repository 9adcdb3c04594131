/*
 * Draws section headers over a RecyclerView and keeps the current section's header pinned to the
 * edge. The adapter delegate gives each position a header id, where -1 means no header.
 * getItemOffsets reserves space above each item that opens a section, and onDrawOver draws one
 * header for each run of equal ids among the visible children. Header holders are created, bound,
 * measured and laid out off-screen once per id, then cached. The header at the edge is clamped to
 * the edge, or pushed out by the next section, only while setScrolling(true) is in effect.
 */
package me.galmevan.app.decoration

import android.graphics.Canvas
import android.graphics.Rect
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import androidx.collection.LongSparseArray

import java.util.concurrent.atomic.AtomicBoolean

import kotlin.math.max

import me.galmevan.app.adapter.AdapterDelegate
import me.galmevan.app.base.holder.BaseRecyclerViewHolder

class StickyHeaderItemDecoration(private val adapter: AdapterDelegate<*>, private val isHeaderFixed: Boolean, private val isReversed: Boolean) : RecyclerView.ItemDecoration() {
    /**
     * Holders keyed by header id. Only getHeaderViewHolder adds entries and nothing in this class
     * removes them, so a header shows whatever was bound at the first position seen for its id.
     */
    private var headerCache = LongSparseArray<BaseRecyclerViewHolder<*>>()
    /**
     * Read by getHeaderOffset and changed only by setScrolling.
     */
    private var isScrolling = AtomicBoolean()


    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        var offset = 0
        // Only the item that opens a section gets top space, and the drawn header fills it. With
        // isHeaderFixed the height is 0, so the header overlays the item instead.
        if (position != RecyclerView.NO_POSITION && hasHeader(position) && isFirstInSection(position)) {
            val holder = getHeaderViewHolder(parent, position)
            offset = holder?.itemView?.let { getHeaderHeight(it) } ?: 0
        }
        outRect.set(0, offset, 0, 0)
    }

    override fun onDrawOver(canvas: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        val count = parent.childCount
        // Items with id -1 are skipped, so the first child that has a header always draws its
        // header.
        var previousHeaderId: Long = -1
        if (isReversed) {
            // Reversed lists walk children from last to first. For child ids A, A, B, headers draw
            // at child 2 (B) and child 1 (A), the child nearest the bottom of each run.
            for (p in count - 1 downTo 0) {
                val child = parent.getChildAt(p)
                val position = parent.getChildAdapterPosition(child)
                if (position == RecyclerView.NO_POSITION || !hasHeader(position)) {
                    continue
                }
                val headerId = adapter.getItemId2(position)
                if (headerId != previousHeaderId) {
                    previousHeaderId = headerId
                    val holder = getHeaderViewHolder(parent, position)
                    if (holder != null) {
                        val headerView = holder.itemView
                        canvas.save()
                        val left = child.left
                        val top = getHeaderOffset(parent, child, headerView, position, p)
                        // The header was laid out at 0,0, so translating the canvas is what moves
                        // it to the computed spot.
                        canvas.translate(left.toFloat(), top.toFloat())
                        headerView.translationX = left.toFloat()
                        headerView.translationY = top.toFloat()
                        headerView.draw(canvas)
                        canvas.restore()
                    }
                }
            }
        } else {
            // Walking forward, the first visible child of each run carries its header, so for ids
            // A, A, B headers draw at children 0 and 2.
            for (p in 0 until count) {
                val child = parent.getChildAt(p)
                val position = parent.getChildAdapterPosition(child)
                if (position == RecyclerView.NO_POSITION || !hasHeader(position)) {
                    continue
                }
                val headerId = adapter.getItemId2(position)
                if (headerId != previousHeaderId) {
                    previousHeaderId = headerId
                    val holder = getHeaderViewHolder(parent, position)
                    if (holder != null) {
                        val headerView = holder.itemView
                        canvas.save()
                        val left = child.left
                        val top = getHeaderOffset(parent, child, headerView, position, p)
                        canvas.translate(left.toFloat(), top.toFloat())
                        headerView.translationX = left.toFloat()
                        headerView.translationY = top.toFloat()
                        headerView.draw(canvas)
                        canvas.restore()
                    }
                }
            }
        }
    }

    private fun hasHeader(position: Int): Boolean {
        return adapter.getItemId2(position) != NO_HEADER_ID
    }

    private fun isFirstInSection(position: Int): Boolean {
        // In reversed lists a section opens at its last item: the final adapter position, which is
        // checked first so position + 1 is never read past the end, or where the next id differs.
        // Otherwise a section opens at position 0 or where the previous id differs.
        return if (isReversed) adapter.getItemCount() - 1 == position || adapter.getItemId2(position) != adapter.getItemId2(position + 1) else position == 0 || adapter.getItemId2(position - 1) != adapter.getItemId2(position)
    }

    /**
     * Calculates offset of header relative to its sticky position in list
     *
     * @param parent items parent
     * @param child item child
     * @param headerView header view
     * @param position position of current header
     */
    private fun getHeaderOffset(parent: RecyclerView, child: View, headerView: View, position: Int, totalCount: Int): Int {
        // totalCount receives the child index from onDrawOver. The default offset puts the
        // header's bottom at the child's top, and the sticky logic runs only for the edge child
        // (index 0, or childCount - 1 when reversed) while scrolling.
        val headerHeight = getHeaderHeight(headerView)
        var offset = child.y.toInt() - headerHeight
        val childCount = parent.childCount
        val headerId = adapter.getItemId2(position)
        if (isReversed && totalCount == childCount - 1 && isScrolling.get()) {
            for (p in childCount - 2 downTo 0) {
                val childPos = parent.getChildAdapterPosition(parent.getChildAt(p))
                if (childPos == RecyclerView.NO_POSITION || adapter.getItemId2(childPos) == headerId) continue
                val nextView = parent.getChildAt(p)
                var nextTop = nextView.y.toInt()
                val holder = getHeaderViewHolder(parent, childPos)
                val nextHeight = if (holder?.itemView != null) holder.itemView.height else 0
                nextTop -= nextHeight + headerHeight
                if (nextTop < 0) return nextTop
                break
            }
            // The loop breaks at the first child of another section, so only the nearest one is
            // checked.
            offset = max(0, offset)
        }

        // Example: header height 40, and the nearest child of another section is at y 60 with a
        // 40-tall header. nextTop is 60 - 80 = -20, so this header draws at -20 and slides out. If
        // that child were at y 200, nextTop is 120, and a child at y -30 gives -70, which is
        // clamped to 0.
        if (!isReversed && totalCount == 0 && isScrolling.get()) {
            for (p in 1 until childCount) {
                val childPos = parent.getChildAdapterPosition(parent.getChildAt(p))
                if (childPos == RecyclerView.NO_POSITION || adapter.getItemId2(childPos) == headerId) continue
                val nextView = parent.getChildAt(p)
                var nextTop = nextView.y.toInt()
                val holder = getHeaderViewHolder(parent, childPos)
                val nextHeight = if (holder?.itemView != null) holder.itemView.height else 0
                nextTop -= headerHeight + nextHeight
                if (nextTop < 0) return nextTop
                break
            }
            offset = max(0, offset)
        }
        return offset
    }

    /**
     * Fixed headers report no height, so they take no reserved space and offsets place them at the
     * child's top.
     */
    private fun getHeaderHeight(headerView: View) = if (isHeaderFixed) 0 else headerView.height

    private fun getHeaderViewHolder(parent: RecyclerView, position: Int): BaseRecyclerViewHolder<*>? {
        val headerId = adapter.getItemId2(position)
        // A cache hit on the id skips creating and binding a holder.
        return if (headerCache.indexOfKey(headerId) >= 0) headerCache.get(headerId) else {
            val holder = adapter.createViewHolder(parent)
            val headerView = holder.itemView
            adapter.bind(holder, position)
            // Width is exactly the parent's width, with getChildMeasureSpec subtracting the
            // padding. Height is unspecified, so the header takes its own height.
            val widthSpec = View.MeasureSpec.makeMeasureSpec(parent.measuredWidth, View.MeasureSpec.EXACTLY)
            val heightSpec = View.MeasureSpec.makeMeasureSpec(parent.measuredHeight, View.MeasureSpec.UNSPECIFIED)
            val childWidthSpec = ViewGroup.getChildMeasureSpec(widthSpec, parent.paddingLeft + parent.paddingRight, headerView.layoutParams.width)
            val childHeightSpec = ViewGroup.getChildMeasureSpec(heightSpec, parent.paddingTop + parent.paddingBottom, headerView.layoutParams.height)
            headerView.measure(childWidthSpec, childHeightSpec)
            // Laying out at 0,0 is what lets this view, never attached to the list, draw through
            // the translated canvas.
            headerView.layout(0, 0, headerView.measuredWidth, headerView.measuredHeight)
            headerCache.put(headerId, holder)
            holder
        }
    }

    fun setScrolling(scrolling: Boolean) {
        // compareAndSet succeeds only when the flag actually flips, so repeated calls with the
        // same value do not call adapter.clear().
        if (isScrolling.compareAndSet(!scrolling, scrolling)) {
            adapter.clear()
        }
    }

    companion object {
        /**
         * Header id meaning the position has no header.
         */
        private const val NO_HEADER_ID = -1L
    }
}
