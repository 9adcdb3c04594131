/*
 * Row holder for an "add member" entry. It binds a title string and forwards a tap on its
 * container to an optional listener.
 */
package me.galmevan.app.viewholder

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import kotlinx.android.extensions.LayoutContainer
import com.medupmessenger.R.id as ViewIds
import me.galmevan.app.base.holder.BaseRecyclerViewHolder

class AddMemberViewHolder<T>(override val containerView: View): BaseRecyclerViewHolder<String>(containerView),

    LayoutContainer {

    private var listener: OnAddMemberClickListener? = null

    init {
        // The !! throws at construction if the layout lacks add_member_container. Taps on the
        // container go to this holder's onClick.
        containerView.findViewById<LinearLayout>(ViewIds.add_member_container)!!.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        super.onClick(v)

        // With no listener set, a tap does nothing beyond the base class handling.
        if(listener != null) listener!!.onAddMemberClick()
    }

    /**
     * A null title clears the text. A layout without tv_add_member_title is skipped silently.
     */
    override fun bind(data: String?, position: Int) {
        containerView.findViewById<TextView>(ViewIds.tv_add_member_title)?.text = data
    }

    interface OnAddMemberClickListener {
        fun onAddMemberClick()
    }

    fun setListener(listener: OnAddMemberClickListener) {
        this.listener = listener
    }

  /** The adapters call bind; a non-null item binds the same way. */
  override fun bindData(item: String, position: Int) = bind(item, position)
}
