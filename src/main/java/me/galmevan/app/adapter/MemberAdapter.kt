/*
 * Lists board members in a RecyclerView with a paging footer, built on BaseRecyclerAdapter, which
 * picks the layout and holder through getViewType, getLayoutId and createViewHolder. All rows live
 * in one TeamEntity list that holds BoardMember rows and at most one LoadingLoadMore placeholder,
 * which showProgress adds and hideProgress removes. The attached RecyclerView is kept so that
 * setOnLoadMore can hang an end-of-list scroll listener on it, and that listener reads the loading
 * and refreshing flags each time it checks. The many alias methods all route to the same few add,
 * update, remove, reset and progress operations.
 */
package me.galmevan.app.adapter

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.medupmessenger.R
import kotlinx.android.extensions.LayoutContainer
import kotlinx.android.synthetic.main.view_member_row.*
import kotlinx.android.synthetic.main.view_member_row.view.*
import me.galmevan.app.base.adapter.BaseRecyclerAdapter
import me.galmevan.app.base.holder.BaseRecyclerViewHolder
import me.galmevan.app.viewholder.PlaceholderViewHolder
import me.galmevan.app.ui.view.ProfileImageView
import me.galmevan.app.ui.view.ProfpicImageView
import me.galmevan.app.ui.view.RecyclerViewFastScroller
import me.galmevan.core.database.model.BoardMember
import me.galmevan.core.database.model.LoadingLoadMore
import me.galmevan.core.database.model.TeamEntity
import me.galmevan.core.util.view.setUserSubtitle
import me.galmevan.core.util.view.updateVisibility

class MemberAdapter(
    private val listener: MemberActionListener,
    selectListener: MemberSelectListener
) : BaseRecyclerAdapter<BaseRecyclerViewHolder<*>>(), RecyclerViewFastScroller.FastScrollListener, ConsumerAdapter {

    /**
     * Every operation shares this list. indexOf and contains rely on TeamEntity equality, so which
     * row counts as the same member depends on how BoardMember defines equals.
     */
    private val items = ArrayList<TeamEntity>()
    private var loading: Boolean = false
    private var refreshing: Boolean = false
    private var recyclerView: RecyclerView? = null

    fun addMembers(memberList: List<BoardMember>) {
        items.addAll(memberList)
        notifyDataSetChanged()
    }

    fun updateMember(member: BoardMember) {
        // Only the first match is replaced. A member that is not listed is ignored here, unlike
        // addMember, which appends it.
        val index = items.indexOf(member)
        if (index > -1) {
            items[index] = member
            notifyItemChanged(index)
        }
    }

    fun removeMember(member: BoardMember) {
        val index = items.indexOf(member)
        if (index > -1) {
            // remove(member) drops the first equal element, which is the one at index, so the
            // removal notice points at the right row.
            items.remove(member)
            notifyItemRemoved(index)
        }
    }

    fun clearMembers() {
        items.clear()
        notifyDataSetChanged()
    }

    /**
     * Keeping the view here is what lets setOnLoadMore work. If setOnLoadMore is called before
     * attaching, recyclerView is still null and no listener is added.
     */
    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        setRecyclerView(recyclerView)
    }

    override fun getItemCount() = items.size

    // 1000 marks the load-more row
    override fun getViewType(position: Int): Int {
        return if (items[position] is LoadingLoadMore) {
            1000
        } else {
            0
        }
    }

    override fun getLayoutId(position: Int) = if (position == 1000) {
        R.layout.view_loading_load_more
    } else {
        R.layout.view_member_row
    }

    override fun createViewHolder(view: View, viewType: Int): BaseRecyclerViewHolder<*> {
        return if (viewType == R.layout.view_loading_load_more) {
            PlaceholderViewHolder(view)
        } else {
            MemberViewHolder(view)
        }
    }

    override fun onBindViewHolder(holder: BaseRecyclerViewHolder<*>, position: Int) {
        val model = items[position]
        if (model is BoardMember) {
            val memberHolder = holder as MemberViewHolder
            memberHolder.bindData(model, position)
            memberHolder.setListener(this.listener)
            // The divider is hidden only for the last item. If the load-more row is last, the
            // member above it keeps its line.
            holder.itemView.viewLine.updateVisibility(position != items.size - 1)
        }
    }

    override fun getSectionName(position: Int): String {
        val item = items[position]
        var sectionName = ""

        if (item is BoardMember) {
            // The fast-scroll bubble shows the first character of the member's name, so "Anna"
            // gives "A". Placeholder rows and members without a name give an empty string.
            sectionName = item.user?.name?.firstOrNull()?.toString() ?: ""
        }

        return sectionName
    }

    override fun getRecyclerView(): RecyclerView? {
        return recyclerView
    }

    override fun setRefreshing(refreshing: Boolean) {
        this.loading = refreshing
    }

    override fun isLoadingMore() = loading

    override fun setLoadingMore(loadingMore: Boolean) {
        this.refreshing = loadingMore
    }

    override fun hasMore() = refreshing

    fun setRecyclerView(recyclerView: RecyclerView?) {
        this.recyclerView = recyclerView
    }

    interface MemberSelectListener {}

    interface MemberActionListener {
        fun onMemberClick(member: BoardMember)
    }

    inner class MemberViewHolder(override val containerView: View) :
        BaseRecyclerViewHolder<BoardMember>(containerView), LayoutContainer {

        private var listener: MemberActionListener? = null
        private var member: BoardMember? = null

        @Throws(Exception::class)
        override fun bind(data: BoardMember?, position: Int) {
            this.member = data

            val profileImageView = iv_profpic

            // The viewer's own profile gets a different image type from other members.
            if (data?.user?.isOwnProfile == true) {
                profileImageView.setType(ProfileImageView.directUserType())
            } else {
                profileImageView.setType(ProfileImageView.castType())
            }

            profileImageView.userID = data?.user?.id

            val imageType = ProfpicImageView.getDefaultType()

            // The last-modified time is passed to loadImage together with the id, and defaults to
            // 0 when the user or the time is missing.
            var profpicTimestamp = data?.user?.lastModified ?: 0L

            iv_profpic.loadImage(
                data?.user?.id, imageType, profpicTimestamp
            )

            tv_name.text = data?.user?.name

            data?.user?.let {
                val expertFormat = context().getString(R.string.professional_title_combined)
                setUserSubtitle(expertFormat, txtTitle, it)
            }

            imgVerifiedAccount.updateVisibility(data?.user?.isVerified == true)

            // Owner takes precedence over silenced, so an owner whose status is 1 still shows the
            // admin label.
            if (data?.affiliation == "owner") {
                txtAffiliation.updateVisibility(true)
                txtAffiliation.setTextColor(context().resources.getColor(R.color.colorBlack))
                txtAffiliation.text = context().getString(R.string.admin)
            } else if (data?.status == 1) {
                txtAffiliation.updateVisibility(true)
                txtAffiliation.setTextColor(context().resources.getColor(R.color.darkGrey))
                txtAffiliation.text = context().getString(R.string.silenced)
            } else {
                txtAffiliation.updateVisibility(false, true)
            }
            // Names starting with "Pasien" get no subtitle
            if (data?.user?.name != null && data.user?.name?.length!! >= 6) {
                var namePrefix = data.user?.name!!.substring(0, 6).trim()
                if (namePrefix.equals("Pasien")){
                    txtTitle.updateVisibility(false)
                }
            }
        }

        /** The context the row is shown in, for its strings and colours. */
        private fun context() = viewContext

        fun setListener(listener: MemberActionListener?) {
            this.listener = listener
        }

        override fun onClick(view: View?) {
            super.onClick(view)
            // Taps on the viewer's own row, or on a row whose user is null, do not reach the
            // listener, because the check requires false rather than just not-true.
            if (member?.user?.isOwnProfile == false) {
                member?.let { listener?.onMemberClick(it) }
            }
        }
    }

    /*
     * Paging as the member screens drive it: [loading] marks that the last page has arrived and
     * [refreshing] that a page is being fetched, as setRefreshing and setLoadingMore set them.
     */

    /** [onLoad] runs when the list is scrolled to its end, unless a page is on its way or the last one came. */
    fun setOnLoadMore(onLoad: () -> Unit) {
        // Each call adds another listener, so calling this twice fires onLoad twice each time the
        // end is reached.
        recyclerView?.addOnScrollListener(object : me.galmevan.app.d.scroll.EndlessScrollListener() {
            override fun loadMore() = onLoad()
            override fun isLastPage() = loading
            override fun isLoading() = refreshing
        })
    }

    fun whenLoaded(onLoad: () -> Unit) = setOnLoadMore(onLoad)

    /** A later page is being fetched: the load-more row shows below the members. */
    fun showProgress() {
        // The guard keeps at most one placeholder, so repeated calls only set the flag again.
        if (items.none { it is LoadingLoadMore }) {
            items.add(LoadingLoadMore())
            notifyItemInserted(items.size - 1)
        }
        refreshing = true
    }

    /** The page has arrived (or failed): the load-more row goes. */
    fun hideProgress() {
        // When no placeholder is present, only the flag is cleared.
        val index = items.indexOfFirst { it is LoadingLoadMore }
        if (index > -1) {
            items.removeAt(index)
            notifyItemRemoved(index)
        }
        refreshing = false
    }

    fun confirm() = showProgress()

    fun cancel() = hideProgress()

    fun hideEmpty() = hideProgress()

    /** The last page has arrived: the load-more row goes and scrolling asks for no more. */
    fun dismiss() {
        hideProgress()
        // This is set after hideProgress because hideProgress clears only refreshing. loading then
        // stays true until resetItems.
        loading = true
    }

    /** Starts over for a new query: no rows, and paging may go on again. */
    fun resetItems() {
        // clearMembers also drops the placeholder, so both flags are cleared afterwards to match
        // an empty list.
        clearMembers()
        loading = false
        refreshing = false
    }

    fun resetMembers() = resetItems()

    fun clear() = resetItems()

    fun clearItems() = clearMembers()

    fun addItems(list: List<BoardMember>) = addMembers(list)

    fun appendMembers(list: List<BoardMember>) = addMembers(list)

    fun removeItem(member: BoardMember) = removeMember(member)

    fun updateItem(member: BoardMember) = updateMember(member)

    /** A listed member's row is updated; a member not listed yet is added at the end. */
    fun addMember(member: BoardMember) {
        // Equality decides which branch runs. An equal member already listed is replaced in place
        // through updateMember. Otherwise the insert notice names the new last position, which
        // lands after the load-more row if one is showing.
        if (items.contains(member)) {
            updateMember(member)
        } else {
            items.add(member)
            notifyItemInserted(items.size - 1)
        }
    }
}
