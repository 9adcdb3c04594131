/*
 * Shows a section header row by putting the given string into its left title view; a null string
 * leaves the title empty.
 */
package me.galmevan.app.viewholder

import android.view.View
import android.widget.TextView
import kotlinx.android.extensions.LayoutContainer
import com.medupmessenger.R.id as ViewIds
import me.galmevan.app.base.holder.BaseRecyclerViewHolder

class SectionViewHolder(override val containerView: View) :
  BaseRecyclerViewHolder<String>(containerView), LayoutContainer {

  override fun bind(data: String?, position: Int) {
    containerView.findViewById<TextView>(ViewIds.tv_left_section_title)!!.text = data
  }

  /** The adapters call bind; a non-null item binds the same way. */
  override fun bindData(item: String, position: Int) = bind(item, position)
}
