package me.galmevan.app.adapter

import android.view.View
import android.widget.ImageButton
import android.widget.TextView

import com.medupmessenger.R

import b.i.l.d_2

import f.a.a.a_2

import me.galmevan.app.ViewIds
import me.galmevan.app.base.adapter.BaseRecyclerAdapter
import me.galmevan.app.base.holder.BaseRecyclerViewHolder
import me.galmevan.core.util.view.updateVisibility

class PhoneNumberAdapter(private val listener: PhoneNumberAdapter.PhoneNumberListener?,
                         private val phoneNumbers: List<d_2<String,Boolean>>,
                         private val showCheckboxes: Boolean) : BaseRecyclerAdapter<PhoneNumberAdapter.PhoneNumberViewHolder>() {

  interface PhoneNumberListener {
    fun onItemToggled(phoneNumberAt : Int)
  }

  inner class PhoneNumberViewHolder(private val containerView: View, private val showCheckbox: Boolean) : BaseRecyclerViewHolder<d_2<String,Boolean>>(containerView), a_2 {

    /**
     * A null item leaves the text null and the button unselected. Only a b_4 that is exactly true
     * selects it.
     */
    override fun bind(phoneNumber : d_2<String,Boolean>?, position: Int) {
      this.position = position

      itemView.findViewById<TextView>(ViewIds.tv_email_address).text = phoneNumber?.a
      itemView.findViewById<ImageButton>(ViewIds.btn_check).isSelected = phoneNumber?.b_4 == true
      itemView.findViewById<ImageButton>(ViewIds.btn_check).updateVisibility(!showCheckbox)
      // The holder is its own click handler, so taps on the check button go to onClick below.
      itemView.findViewById<ImageButton>(ViewIds.btn_check).setOnClickListener(this)

    }

    private var listener : PhoneNumberListener? = null
    private var position = 0

    override fun a(): View {
      return containerView
    }

    fun bindUntilEvent(listener : PhoneNumberListener?) {
      this.listener = listener
    }

    /**
     * Reports only the bound position, never the item. The caller has to look the number up in its
     * own list.
     */
    override fun onClick(v: View) {
      super.onClick(v)
      if(listener == null) return
      listener!!.onItemToggled(position)
    }
  }

  override fun createViewHolder(view: View, viewType: Int): PhoneNumberViewHolder {
    return PhoneNumberViewHolder(view, showCheckboxes)
  }

  override fun getLayoutId(viewType: Int): Int {
    return R.layout.view_phone_number_row
  }

  override fun getViewType(position: Int): Int {
    return 0
  }

  override fun onBindViewHolder(holder: PhoneNumberViewHolder, position: Int) {
    try {
      holder.bind(phoneNumbers[position],position)
    } catch (e: Exception) {
      e.printStackTrace()
    }
    // The listener is attached after bind, and onClick reads it at click time.
    holder.bindUntilEvent(listener)
  }

  override fun getItemCount(): Int {
    return phoneNumbers.size
  }


}
