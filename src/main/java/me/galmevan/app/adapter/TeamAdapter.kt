package me.galmevan.app.adapter

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.medupmessenger.R
import com.medupmessenger.R.id as ViewIds
import me.galmevan.app.base.adapter.BaseRecyclerAdapter
import me.galmevan.app.base.holder.BaseRecyclerViewHolder
import me.galmevan.app.viewholder.PlaceholderViewHolder
import me.galmevan.app.viewholder.TeamMemberViewHolder
import me.galmevan.core.database.model.LoadingLoadMore
import me.galmevan.core.database.model.TeamEntity
import me.galmevan.core.database.model.TeamMember
import me.galmevan.core.util.view.updateVisibility

/**
 * rowStyle is handed to every member holder.
 */
class TeamAdapter(private val listener: TeamAdapterListener, private val rowStyle: Int) : BaseRecyclerAdapter<BaseRecyclerViewHolder<*>>(), ScrollableListHost {
    private var loading = false
    private var loadingMore = false
    private val members : ArrayList<TeamEntity> = arrayListOf()
    private val allMembers : ArrayList<TeamEntity> = arrayListOf()

    override var recyclerView: RecyclerView? = null

    /**
     * Reading gives the refresh flag, while writing sets the flag that hasMore returns.
     */
    override val isLoadingMore: Boolean
        get() = loading
    override fun setLoadingMore(value: Boolean) { loadingMore = value }
    override fun hasMore(): Boolean
        = loadingMore

    override fun setRefreshing(refreshing: Boolean) {
        loading = refreshing
    }

    override fun getItemCount() = members.size

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        this.recyclerView = recyclerView
    }

    /**
     * Load-more rows get type 1000, which getLayoutId turns into the loading layout.
     */
    override fun getViewType(position: Int) = if (members[position] is LoadingLoadMore) 1000 else 0

    fun setMembers(list: List<TeamMember>) {
        members.clear()
        allMembers.clear()
        members.addAll(list)
        allMembers.addAll(list)
        notifyDataSetChanged()
    }

    /**
     * This grows both lists and redraws everything, so appended rows survive later updates and
     * removals.
     */
    fun appendMembers(list: List<TeamMember>) {
        members.addAll(list)
        allMembers.addAll(list)
        notifyDataSetChanged()
    }

    /**
     * Only the shown list is notified, because allMembers is never displayed directly. A member
     * found in neither list is ignored.
     */
    fun updateMember(member: TeamMember) {
        val memberIdx = members.indexOf(member)
        if (memberIdx != -1) {
            members[memberIdx] = member
            notifyItemChanged(memberIdx)
        }
        val allMemberIdx = allMembers.indexOf(member)
        if (allMemberIdx != -1)
            allMembers[allMemberIdx] = member
    }

    /**
     * The shown row is removed with an animation, and the copy in allMembers is dropped silently.
     * A missing member changes nothing.
     */
    fun removeMember(member: TeamMember) {
        val memberIdx = members.indexOf(member)
        if (memberIdx != -1) {
            members.removeAt(memberIdx)
            notifyItemRemoved(memberIdx)
        }
        val allMemberIdx = allMembers.indexOf(member)
        if (allMemberIdx != -1)
            allMembers.removeAt(allMemberIdx)
    }

    interface TeamAdapterListener : TeamMemberViewHolder.TeamMemberListener {

    }

    companion object {
        private val MEMBER_TYPE = 0
        private var LOADING_TYPE = 1

        val loadingType: Int
            get() = LOADING_TYPE

        val memberType: Int
            get() = MEMBER_TYPE

        /**
         * Rows whose tap picks the member (the team's member list).
         */
        fun defaultRowTypes(): Int = TeamMemberViewHolder.ROW_DEFAULT

        /**
         * Rows of pending invitations, whose tap asks to decline the invitation.
         */
        fun declineRowType(): Int = TeamMemberViewHolder.ROW_DECLINE
    }

    /**
     * The row styles a list of members to choose from uses.
     */
    object ROW_TYPES {
        fun defaultRowType(): Int = TeamMemberViewHolder.ROW_DEFAULT

        fun selectRowType(): Int = TeamMemberViewHolder.ROW_SELECT
    }

    override fun getLayoutId(position: Int): Int {
        return if (position == 1000) R.layout.view_loading_load_more else R.layout.view_member_row
    }

    /**
     * A placeholder is chosen only when given the load-more layout id. Anything else becomes a
     * member row.
     */
    override fun createViewHolder(view: View, viewType: Int): BaseRecyclerViewHolder<*> =
        if(viewType == R.layout.view_loading_load_more) PlaceholderViewHolder(view) else TeamMemberViewHolder(view, rowStyle)

    /**
     * Only TeamMember rows are bound, so placeholders stay as inflated. The divider is hidden on
     * the last row: with 5 members, position 4 has no line.
     */
    override fun onBindViewHolder(holder: BaseRecyclerViewHolder<*>, position: Int) {
        val member = members[position]
        if (member is TeamMember) {
            (holder as TeamMemberViewHolder).bindData(member, position)
            (holder.containerView?.findViewById<View>(ViewIds.viewLine))!!.updateVisibility(position != (members.size - 1))
            holder.bindUntilEvent(listener)
        }
    }

    /**
     * Runs [onLoad] each time the list is scrolled to its end while no page is loading and the
     * last page has not come; the list must already be set on its RecyclerView.
     */
    fun whenLoaded(onLoad: () -> Unit) = attachLoadMore(onLoad)

    /**
     * A later page is being fetched: a load-more row is added at the end (once) and no other page
     * is asked for meanwhile.
     */
    fun showProgress() {
        if (members.lastOrNull() !is LoadingLoadMore) {
            members.add(LoadingLoadMore())
            notifyItemInserted(members.size - 1)
        }
        setLoadingMore(true)
    }

    /** The page came back: the load-more row goes and the next page may be asked for. */
    fun hideProgress() {
        val index = members.indexOfFirst { it is LoadingLoadMore }
        if (index != -1) {
            members.removeAt(index)
            notifyItemRemoved(index)
        }
        setLoadingMore(false)
    }

    /**
     * Nothing follows the last page: the list is closed, so scrolling to its end asks for no more
     * (the endless-scroll listener reads isLoadingMore as its last-page flag).
     */
    fun hideEmpty() {
        hideProgress()
        setRefreshing(true)
    }

    /** Empties the list for a new query and opens it for paging from the first page again. */
    fun showEmpty() {
        members.clear()
        allMembers.clear()
        notifyDataSetChanged()
        resetLoadingState()
    }
}
