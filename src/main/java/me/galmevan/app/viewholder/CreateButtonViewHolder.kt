/*
 * Binds a single "create" row in a list to one of two modes and opens the matching creation screen
 * when the row's button is tapped. bind stores the mode and sets the icon, title and divider
 * height to match it. The click listener registered in init reads that stored mode, so a click
 * acts on whatever bind last set. When the adapter goes through bindData, the position is passed
 * in as the mode. A mode other than 0 or 1 leaves the views as they were and makes clicks do
 * nothing.
 */
package me.galmevan.app.viewholder

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.medupmessenger.R
import kotlinx.android.extensions.LayoutContainer
import com.medupmessenger.R.id as ViewIds
import me.galmevan.app.base.holder.BaseRecyclerViewHolder
import me.galmevan.app.ui.activity.CreateDiskusiActivity
import me.galmevan.app.ui.activity.CreateSiaranActivity
import me.galmevan.core.util.ScreenUtils

class CreateButtonViewHolder(override val containerView: View) :
  BaseRecyclerViewHolder<Any>(containerView), LayoutContainer {

  /**
   * Stays 0 until bind runs, so a click before any bind takes the first branch.
   */
  private var mode = 0
  override fun onClick(view: View?) {
    super.onClick(view)
    when (mode) {
      0 -> {
        (viewContext as Activity).finish()
        viewContext.startActivity(Intent(viewContext, CreateDiskusiActivity::class.java))
      }
      1 -> {
        (viewContext as Activity).finish()
        viewContext.startActivity(Intent(viewContext, CreateSiaranActivity::class.java))
      }
    }
  }

  override fun bind(item: Any?, mode: Int) {
    this.mode = mode
    when (mode) {
      0 -> {
        containerView.findViewById<ImageView>(ViewIds.imgButton)!!.setImageResource(R.drawable.ic_creatediscussion)
        containerView.findViewById<TextView>(ViewIds.txtTitle)!!.text = viewContext.getString(R.string.create_board_toolbar_title)
        // These new LayoutParams replace the ones from the layout, so the divider has no margins
        // or weight; it is 2dp high here and 8dp high in mode 1.
        containerView.findViewById<View>(ViewIds.viewSection)!!.layoutParams = LinearLayout.LayoutParams(
          ViewGroup.LayoutParams.MATCH_PARENT, ScreenUtils.dpToPx(viewContext, 2f)
            .toInt()
        )
      }
      1 -> {
        containerView.findViewById<ImageView>(ViewIds.imgButton)!!.setImageResource(R.drawable.ic_createcast)
        containerView.findViewById<TextView>(ViewIds.txtTitle)!!.text = viewContext.getString(R.string.create_cast)
        containerView.findViewById<View>(ViewIds.viewSection)!!.layoutParams = LinearLayout.LayoutParams(
          ViewGroup.LayoutParams.MATCH_PARENT, ScreenUtils.dpToPx(viewContext, 8f)
            .toInt()
        )
      }
    }
  }

  init {
    // Only the inner button layout gets the listener, so taps elsewhere on the row do not reach
    // onClick.
    containerView.findViewById<LinearLayout>(ViewIds.layoutButtonCreate)!!.setOnClickListener(this)
  }

  /** The adapters call bind; a non-null item binds the same way. */
  override fun bindData(item: Any, position: Int) = bind(item, position)
}
