/*
 * Shows a list of team members under a fixed create-button row, with name search. setAllMembers
 * fills both the shown list and the full list, and filterMembers runs MemberFilter, which matches
 * against the full list and replaces the shown list once it publishes. Position 0 is always the
 * button, so every member row reads its member one index lower. getViewType feeds getLayoutId,
 * while createViewHolder compares its viewType argument with the member row layout id rather than
 * with memberViewType.
 */
package me.galmevan.app.adapter

import android.view.View
import android.widget.Filter
import com.medupmessenger.R
import com.medupmessenger.R.id as ViewIds
import me.galmevan.app.base.adapter.BaseRecyclerAdapter
import me.galmevan.app.base.holder.BaseRecyclerViewHolder
import me.galmevan.app.util.features.ProfileImageLoader
import me.galmevan.app.viewholder.CreateButtonViewHolder
import me.galmevan.app.viewholder.TeamMemberViewHolder
import me.galmevan.core.database.model.TeamMember
import me.galmevan.core.util.view.updateVisibility

class MemberListAdapter(private val listener: MemberListener) : BaseRecyclerAdapter<BaseRecyclerViewHolder<*>>() {

    /**
     * Rows currently shown; publishResults replaces it with a new list, so it can be a different
     * instance from allMembers.
     */
    private var members: MutableList<TeamMember> = mutableListOf()
    /**
     * Unfiltered source that filtering reads; only setAllMembers changes it.
     */
    private val allMembers: MutableList<TeamMember> = mutableListOf()

    private val memberFilter = MemberFilter()

    override fun getLayoutId(viewType: Int): Int {
        return when (viewType) {
            memberViewType -> {
                R.layout.view_member_row
            }
            else -> { // CreateButton ViewType.
                R.layout.view_newchat_button_create_row
            }
        }
    }

    override fun getViewType(position: Int): Int {
        // With three members, position 0 is the button and positions 1 to 3 are members.
        return if (position > 0) memberViewType else createButtonViewType
    }

    // one extra row at the top for the create button
    override fun getItemCount() = members.size + 1

    override fun createViewHolder(view: View, viewType: Int): BaseRecyclerViewHolder<*> {
        return when (viewType) {
            R.layout.view_member_row -> TeamMemberViewHolder(view, ProfileImageLoader.defaultSize())
            else -> CreateButtonViewHolder(view)
        }
    }

    override fun onBindViewHolder(holder: BaseRecyclerViewHolder<*>, position: Int) {
        if (position > 0) {
            try {
                holder as TeamMemberViewHolder
                // The button row shifts members by one, so position 1 binds members[0].
                holder.bind(members[position - 1], position)

                // Hides the divider on the last row: with three members, position 3 hides it and
                // positions 1 and 2 show it.
                holder.containerView?.findViewById<View>(ViewIds.viewLine)
                    ?.updateVisibility(position != members.size)

                holder.getListener(listener)
            } catch (e: Exception) {
                // A failed cast or bind is printed and the row is left as it was.
                e.printStackTrace()
            }
        } else {
            try {
                holder as CreateButtonViewHolder
                holder.bind(null, position)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }


    /**
     * Copies the contents into both lists and shows everything; a filter query applied earlier is
     * not run again.
     */
    fun setAllMembers(members: List<TeamMember>) {
        this.members.clear()
        this.allMembers.clear()
        this.members.addAll(members)
        this.allMembers.addAll(members)
        notifyDataSetChanged()
    }

    fun filterMembers(query: String) {
        memberFilter.filter(query)
    }

    interface MemberListener : TeamMemberViewHolder.TeamMemberListener

    private inner class MemberFilter : Filter() {

        override fun performFiltering(charSequence: CharSequence): Filter.FilterResults {
            // Matching is a lowercase substring test, so an empty query keeps every member.
            val filterString = charSequence.toString().toLowerCase()

            val filterResults = Filter.FilterResults()

            // A null name counts as empty and only matches an empty query.
            val qualifiedMembers = allMembers.filter { member ->
                member.user.name.orEmpty().toLowerCase().contains(filterString)
            }

            filterResults.values = ArrayList(qualifiedMembers)
            filterResults.count = qualifiedMembers.size

            return filterResults
        }

        override fun publishResults(charSequence: CharSequence, filterResults: Filter.FilterResults) {
            members = filterResults.values as ArrayList<TeamMember>
            this@MemberListAdapter.notifyDataSetChanged()
        }
    }

    companion object {
        private val memberViewType = 20
        private val createButtonViewType = 22
    }

}
