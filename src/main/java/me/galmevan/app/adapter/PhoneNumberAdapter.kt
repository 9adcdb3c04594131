/*
 * Lists phone numbers, each paired with a selected flag that decides whether the row's check
 * button is selected. The adapter takes the list at construction and never changes it. A tap on
 * the button only reports the row position to the listener, so changing the flag and refreshing
 * the row is up to the caller. Each holder remembers its position and listener, and both are set
 * again in onBindViewHolder.
 */
package me.galmevan.app.adapter

import android.view.View
import android.widget.ImageButton
import android.widget.TextView

import com.medupmessenger.R

import androidx.core.util.Pair

import kotlinx.android.extensions.LayoutContainer

import com.medupmessenger.R.id as ViewIds
import me.galmevan.app.base.adapter.BaseRecyclerAdapter
import me.galmevan.app.base.holder.BaseRecyclerViewHolder
import me.galmevan.core.util.view.updateVisibility

class PhoneNumberAdapter(private val listener: PhoneNumberAdapter.PhoneNumberListener?,
                         private val phoneNumbers: List<Pair<out String?,Boolean>>,
                         private val showCheckboxes: Boolean) : BaseRecyclerAdapter<PhoneNumberAdapter.PhoneNumberViewHolder>() {

  interface PhoneNumberListener {
    fun onItemToggled(phoneNumberAt : Int)
  }

  inner class PhoneNumberViewHolder(override val containerView: View, private val showCheckbox: Boolean) : BaseRecyclerViewHolder<Pair<out String?,Boolean>?>(containerView), LayoutContainer {

    /**
     * A null item leaves the text null and the button unselected. Only a second that is exactly true
     * selects it.
     */
    override fun bindData(phoneNumber : Pair<out String?,Boolean>?, position: Int) {
      // Stored so that onClick can report which number was toggled.
      this.position = position

      itemView.findViewById<TextView>(ViewIds.tv_email_address)!!.text = phoneNumber?.first
      itemView.findViewById<ImageButton>(ViewIds.btn_check)!!.isSelected = phoneNumber?.second == true
      itemView.findViewById<ImageButton>(ViewIds.btn_check)!!.updateVisibility(!showCheckbox)
      // The holder itself is the click listener, and it is set again on every bind, so a recycled
      // row reports its newest position.
      itemView.findViewById<ImageButton>(ViewIds.btn_check)!!.setOnClickListener(this)

    }

    private var listener : PhoneNumberListener? = null
    private var position = 0

    fun bindUntilEvent(listener : PhoneNumberListener?) {
      this.listener = listener
    }

    override fun onClick(v: View?) {
      super.onClick(v)
      // With no listener the tap is dropped once the base class has handled it.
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
      holder.bindData(phoneNumbers[position],position)
    } catch (e: Exception) {
      e.printStackTrace()
    }
    // Set after bindData and outside the try, so the listener is still attached when binding
    // fails.
    holder.bindUntilEvent(listener)
  }

  override fun getItemCount(): Int {
    return phoneNumbers.size
  }


}
