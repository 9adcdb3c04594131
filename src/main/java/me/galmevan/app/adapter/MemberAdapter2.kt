/*
 * Lists team entities (casts, boards, team members and apps) in a RecyclerView, with paging, text
 * filtering and reporting of taps. Two lists are kept: allMembers holds every loaded entity and
 * members holds what is on screen. setMembers and appendMembers write to both, while filter
 * rebuilds members from allMembers. Paging state is held in two flags. loading is set by
 * setRefreshing and read as isLoadingMore, and loadingMore is set by setLoadingMore and read as
 * hasMore. showProgress, hideProgress, hideEmpty and showEmpty change these flags together with
 * the load-more row. Each holder binds one entity according to its concrete type and passes taps
 * to the MemberClickListener.
 */
package me.galmevan.app.adapter

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.medupmessenger.R
import kotlinx.android.extensions.LayoutContainer
import com.medupmessenger.R.id as ViewIds
import me.galmevan.app.base.adapter.BaseRecyclerAdapter
import me.galmevan.app.base.holder.BaseRecyclerViewHolder
import me.galmevan.app.ui.view.ProfileImageView
import me.galmevan.app.ui.view.ProfpicImageView
import me.galmevan.app.util.features.BuildFlavor
import me.galmevan.app.util.features.loadProfileImageSized
import me.galmevan.core.database.model.App
import me.galmevan.core.database.model.Board
import me.galmevan.core.database.model.Cast
import me.galmevan.core.database.model.LoadingLoadMore
import me.galmevan.core.database.model.TeamEntity
import me.galmevan.core.database.model.TeamMember
import me.galmevan.core.util.view.updateVisibility
import java.util.Locale

class MemberAdapter2(private val listener: MemberClickListener) : BaseRecyclerAdapter<MemberAdapter2.MemberRowHolder>(), ScrollableListHost {
    /**
     * Changed only through setRefreshing and read back as isLoadingMore.
     */
    private var loading = false
    /**
     * Changed only through setLoadingMore and read back by both the hasMore property and the
     * hasMore() override.
     */
    private var loadingMore = false
    /**
     * The rows on screen after filtering, plus a trailing LoadingLoadMore while a page is being
     * fetched.
     */
    private val members : ArrayList<TeamEntity> = arrayListOf()
    /**
     * Every loaded entity and never the load-more row, so filtering always starts from the full
     * set.
     */
    private val allMembers : ArrayList<TeamEntity> = arrayListOf()

    /**
     * Set when the adapter is attached to a RecyclerView.
     */
    override var recyclerView: RecyclerView? = null

    override val isLoadingMore: Boolean
        get() = loading
        // set through setLoadingMore
    val hasMore: Boolean
        get() = loadingMore

    override fun setRefreshing(refreshing: Boolean) {
        loading = refreshing
    }

    override fun getItemCount() = members.size

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        this.recyclerView = recyclerView
    }

    override fun getViewType(position: Int) = members[position].type

    fun setMembers(list: List<TeamEntity>) {
        members.clear()
        allMembers.clear()
        members.addAll(list)
        allMembers.addAll(list)
        notifyDataSetChanged()
    }

    fun appendMembers(list: List<TeamEntity>) {
        // For example, with 20 rows shown and 10 arriving, posStart is 20 and rows 20 to 29 are
        // reported as inserted.
        val posStart = members.size
        members.addAll(list)
        allMembers.addAll(list)
        notifyItemRangeInserted(posStart, list.size)
    }

    /**
     * Matching is a case-insensitive substring test on entityName in the default locale; for
     * example, the query "al" keeps "Team Alpha", because "team alpha" contains "al". An empty
     * query brings back every loaded entity. Any load-more row is dropped either way, because the
     * rebuild starts from allMembers.
     */
    fun filter(query: String) {
        if (query.isNotEmpty()) {
            val filteredMembers = (allMembers.filter { it.entityName.lowercase(Locale.getDefault())
                .contains(query.lowercase(Locale.getDefault())) }).toMutableList()
            members.clear()
            members.addAll(filteredMembers)
        } else {
            members.clear()
            members.addAll(allMembers)
        }

        notifyDataSetChanged()
    }

    interface MemberClickListener {
        fun onMemberClick(member: TeamEntity)
    }

    override fun getLayoutId(position: Int): Int {
        return if (position == 1000) R.layout.view_loading_load_more else R.layout.view_member_row
    }

    override fun createViewHolder(view: View, position: Int) : MemberRowHolder = MemberRowHolder(view)

    override fun onBindViewHolder(holder: MemberRowHolder, position: Int) {
        val member = members[position]
        // An exception while binding, such as from a TeamMember whose user is null, is printed and
        // not rethrown, and the row is left partly bound.
        try {
            holder.bindData(member, position)
            holder.bindUntilEvent(listener)
        }
        catch(ex: Exception) {
            ex.printStackTrace()
        }
    }

    inner class MemberRowHolder(override val containerView: View): BaseRecyclerViewHolder<TeamEntity>(containerView),
        LayoutContainer {
        private var listener: MemberClickListener? = null
        private var entity : TeamEntity? = null

        override fun onClick(view: View?) {
            super.onClick(view)
            // Forwards the tap only once both bindData and bindUntilEvent have run.
            if(entity != null && listener != null)
                listener!!.onMemberClick(entity!!)
        }

        override fun bindData(item: TeamEntity, position: Int) {
            entity = item

            // Casts and boards show their name and a creator subtitle, which is hidden when the
            // creator name is null or empty. Team members show the user's name and title, and the
            // title is visible only for users that BuildFlavor.isUserVerified accepts. Apps show
            // just their name with the title hidden, and a LoadingLoadMore row binds nothing.
            if (item is Cast) {
                (findViewCached(ViewIds.iv_profpic) as ProfileImageView).setType(ProfileImageView.CAST_TYPE)
                (findViewCached(ViewIds.iv_profpic) as ProfileImageView).setThreadID(item.id)
                (findViewCached(ViewIds.iv_profpic) as ProfileImageView).loadImage(item.id, 2, item.lastModified)
                (findViewCached(ViewIds.tv_name) as TextView).text = item.name
                (findViewCached(ViewIds.txtTitle) as TextView).text = String.format(viewContext.getString(R.string.creator_subtitle_list_text), item.creatorName)
                (findViewCached(ViewIds.txtTitle) as TextView).updateVisibility(!item.creatorName.isNullOrEmpty())
            } else if (item is Board) {
                (findViewCached(ViewIds.iv_profpic) as ProfileImageView).setType(ProfileImageView.CAST_TYPE)
                (findViewCached(ViewIds.iv_profpic) as ProfileImageView).setThreadID(item.id)
                (findViewCached(ViewIds.iv_profpic) as ProfileImageView).loadImage(item.id, 1, item.lastModified)
                (findViewCached(ViewIds.tv_name) as TextView).text = item.name
                (findViewCached(ViewIds.txtTitle) as TextView).text = String.format(viewContext.getString(R.string.creator_subtitle_list_text), item.creatorName)
                (findViewCached(ViewIds.txtTitle) as TextView).updateVisibility(!item.creatorName.isNullOrEmpty())
            } else if (item is TeamMember) {
                (findViewCached(ViewIds.iv_profpic) as ProfileImageView).setType(ProfileImageView.USER_TYPE)
                (findViewCached(ViewIds.iv_profpic) as ProfileImageView).setThreadID(item.id)
                (findViewCached(ViewIds.iv_profpic) as ProfileImageView).loadImage(item.id, ProfpicImageView.DEFAULT_TYPE, item.user!!.lastModified)
                (findViewCached(ViewIds.tv_name) as TextView).text = item.user!!.name
                BuildFlavor.locationDisabled
                (findViewCached(ViewIds.txtTitle) as TextView).text = item.user!!.title
                (findViewCached(ViewIds.txtTitle) as TextView).updateVisibility(BuildFlavor.isUserVerified(item.user!!))
            } else if (item is App) {
                (findViewCached(ViewIds.tv_name) as TextView).text = item.appName
                (findViewCached(ViewIds.iv_profpic) as ProfileImageView).loadProfileImageSized(item.appId)
                (findViewCached(ViewIds.txtTitle) as TextView).updateVisibility(false)
            } else if (item is LoadingLoadMore) {
            }
        }

        fun bindUntilEvent(listener: MemberClickListener) {
            this.listener = listener
        }

        /**
         * The map is created on the first lookup; a recycled holder keeps the same child views, so
         * cached entries stay valid across binds.
         */
        private var viewCache : HashMap<Int, View?>? = null
        // Looks each child view up once and keeps it for later binds.
        private fun findViewCached(id: Int) =
            containerView?.let { viewCache.let {
                if (it == null) {
                    viewCache = HashMap()
                    viewCache
                } else it}?.get(id) ?:
                containerView.findViewById<View>(id).apply { viewCache?.set(id, this) }}
    }

    /** Whether another page may follow, as the endless-scroll listener asks it. */
    override fun hasMore(): Boolean = loadingMore

    /** Sets the flag that hasMore returns. */
    override fun setLoadingMore(isLoadingMore: Boolean) {
        loadingMore = isLoadingMore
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
        // The lastOrNull check stops repeated calls from adding a second load-more row; on an
        // empty list it still adds one.
        if (members.lastOrNull() !is LoadingLoadMore) {
            members.add(LoadingLoadMore())
            notifyItemInserted(members.size - 1)
        }
        setLoadingMore(true)
    }

    /** The page came back: the load-more row goes and the next page may be asked for. */
    fun hideProgress() {
        // The row is searched for rather than taken from the end, because appendMembers may have
        // added rows after it.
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
        // The order matters here: hideProgress clears loadingMore, and then setRefreshing(true)
        // raises the flag that is read as isLoadingMore.
        hideProgress()
        setRefreshing(true)
    }

    /** Empties the list for a new query and opens it for paging from the first page again. */
    fun showEmpty() {
        // allMembers is cleared as well, so a filter run afterwards finds nothing until setMembers
        // or appendMembers fills it again.
        members.clear()
        allMembers.clear()
        notifyDataSetChanged()
        resetLoadingState()
    }
}
