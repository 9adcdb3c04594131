/*
 * Shows a list of contacts that can be narrowed by a name search, with a click callback and
 * section letters for a fast scroller. filter hands the query to an android.widget.Filter, which
 * matches on a worker thread and then publishes the result on the main thread. Publishing replaces
 * filteredContacts and refreshes the list. Binding reads from filteredContacts, while matching
 * always starts again from the full allContacts, so each query is independent of the previous one.
 */
package me.galmevan.app.adapter

import android.view.View
import android.widget.Filter
import com.medupmessenger.R
import kotlinx.android.extensions.LayoutContainer
import kotlinx.android.synthetic.main.view_user_row.*
import kotlinx.android.synthetic.main.view_user_row.view.*
import me.galmevan.app.base.adapter.BaseRecyclerAdapter
import me.galmevan.app.base.holder.BaseRecyclerViewHolder
import me.galmevan.app.ui.view.ProfileImageView
import me.galmevan.app.ui.view.RecyclerViewFastScroller.FastScrollListener
import me.galmevan.core.database.model.Contact
import me.galmevan.core.util.view.updateVisibility

class ContactsAdapter(
    private val listener: OnContactClickListener,
    private val allContacts: List<Contact>
    ) : BaseRecyclerAdapter<ContactsAdapter.ContactViewHolder>(), FastScrollListener {

    /**
     * Starts as the same list object as allContacts, so every contact shows until the first filter
     * result arrives.
     */
    private var filteredContacts = allContacts
    private val filter = ContactFilter()

    override fun getItemCount(): Int {
        return filteredContacts.size
    }

    override fun onBindViewHolder(viewHolder: ContactViewHolder, position: Int) {
        try {
            viewHolder.bindData(this.filteredContacts[position], position)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // The listener is stored on the holder at every bind, after the data, so onClick can pass
        // on the contact bound to that row.
        viewHolder.bindUntilEvent(listener)
        // hide the divider below the last row
        viewHolder.itemView.viewLine.updateVisibility(position != filteredContacts.size - 1)
    }

    override fun getSectionName(position: Int): String {
        // An empty or missing name gives "". Case is kept, so "a" and "A" form separate sections.
        return filteredContacts[position].name?.firstOrNull()?.toString() ?: ""
    }

    /**
     * Runs asynchronously: the shown list changes only later, when publishResults runs.
     */
    fun filter(constraint: String) {
        filter.filter(constraint)
    }

    override fun createViewHolder(view: View, viewType: Int): ContactViewHolder {
        return ContactViewHolder(view)
    }
    
    override fun getLayoutId(viewType: Int): Int {
        return R.layout.view_user_row
    }

    override fun getViewType(position: Int): Int {
        return 0
    }

    interface OnContactClickListener {
        fun onContactClick(contact: Contact)
    }

    inner class ContactViewHolder(override val containerView: View) :
        BaseRecyclerViewHolder<Contact?>(containerView), LayoutContainer {

        private var contact: Contact? = null
        private var listener: OnContactClickListener? = null

        override fun bindData(contact: Contact?, position: Int) {
            this.contact = contact
            iv_profpic.type = ProfileImageView.directUserType()
            tv_name.text = contact?.name
        }

        fun bindUntilEvent(listener: OnContactClickListener) {
            this.listener = listener
        }

        override fun onClick(view: View?) {
            super.onClick(view)
            // Both checks are needed, because a row bound to a null contact, or clicked before a
            // listener is stored, triggers nothing.
            if (this.contact != null) {
                if (this.listener != null) {
                    listener!!.onContactClick(this.contact!!)
                }
            }

        }
    }

    private inner class ContactFilter : Filter() {

        override fun performFiltering(constraint: CharSequence): Filter.FilterResults {
            val constraintString = constraint.toString()

            // Lower-casing both sides uses the default locale. An empty query matches every
            // contact, and a contact with no name matches only the empty query.
            val lowerCaseConstraint = constraintString.toLowerCase()

            // case-insensitive match on the contact name
            val filterResults = Filter.FilterResults()
            filterResults.values = allContacts
                    .filter {
                        it.name.orEmpty().toLowerCase().contains(lowerCaseConstraint)
                    }
            // The cast relies on Kotlin's filter returning an ArrayList.
            filterResults.count = (filterResults.values as ArrayList<*>).size

            return filterResults
        }

        override fun publishResults(constraint: CharSequence, results: Filter.FilterResults) {
            // The new list replaces the old one wholesale, and allContacts itself is never
            // changed.
            filteredContacts = results.values as ArrayList<Contact>
            notifyDataSetChanged()
        }

    }

}
