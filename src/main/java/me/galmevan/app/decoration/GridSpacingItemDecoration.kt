package me.galmevan.app.decoration

import android.graphics.Rect
import android.view.View

import androidx.recyclerview.widget.RecyclerView

/**
 * Grid item decoration class which spaces the grid items equally
 *
 * @param spacing The spacing in pixels to leave around each grid item
 * @param spanCount The number of columns in the grid
 */
class GridSpacingItemDecoration(private val spacing: Int, private val spanCount: Int) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView,
                                state: RecyclerView.State) {

        // constant width of each column
        val width = ((parent.width - spacing.toFloat() * (spanCount - 1)) / spanCount).toInt()
        // These are the spare pixels per column once the item width is fixed. With parent 1000,
        // spacing 10 and three columns: width (1000 - 20) / 3 = 326, so rightMargin is 333 - 326 =
        // 7.
        val rightMargin: Int = (parent.width / spanCount) - width

        // square items: height equals the column width
        val lp = view.layoutParams as RecyclerView.LayoutParams
        // The height is overwritten on every offset pass, so items stay square when the parent
        // width changes.
        lp.height = width

        // calculate ndx
        val ndx = lp.viewAdapterPosition

        // attach top of top row
        if (ndx < spanCount) outRect.top = 0 else outRect.top = spacing

        //attach left and right of left column
        if (ndx % spanCount == 0) {
            outRect.left = 0
            outRect.right = rightMargin
        }
        //attach left and right of right column
        else if ((ndx + 1) % spanCount == 0) {
            outRect.right = 0
            outRect.left = rightMargin
        }
        //attach left and right of middle column
        else {
            //chose left of middle column if it is a middle column which follows a left column
            if (ndx % spanCount == 1) {
                // With the numbers above, a middle column after a left one gets left 3 and right
                // 3, so each gap is 7 + 3 = 10.
                outRect.left = spacing - rightMargin
                //choose right of middle column if it is the second-to-last column
                if ((ndx + 2) % spanCount == 0) {
                    outRect.right = spacing - rightMargin
                } else {
                    outRect.right = spacing / 2
                }
            }
            //final case is a middle column which does not follow a left column
            else {
                //right of middle column if it is the second-to-last column
                if ((ndx + 2) % spanCount == 0) {
                    outRect.left = spacing / 2
                    outRect.right = spacing - rightMargin
                } else {
                    outRect.left = spacing / 2
                    outRect.right = spacing / 2
                }
            }
        }

        // in all cases, attach no bottom
        outRect.bottom = 0
    }
}
