/*
 * Shows cast subscribers in a RecyclerView, one member row per CastSubscriber, plus a load-more
 * row for a LoadingLoadMore entry, and passes row taps to an OnSubscriberClickListener. Entries
 * sit in one mutable list. addItems appends to it, updateItem replaces an entry in place and clear
 * empties it, and each change is followed by a notify call so the view rereads the list.
 * SubscriberViewHolder fills each row's picture, name, subtitle, verified badge and admin label
 * from the subscriber's user. The adapter also keeps two paging flags and the attached
 * RecyclerView, and gives the fast scroller a section letter for each row.
 */
package me.galmevan.app.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.medupmessenger.R

import kotlinx.android.extensions.LayoutContainer

import com.medupmessenger.R.id as ViewIds
import me.galmevan.app.base.adapter.BaseRecyclerAdapter
import me.galmevan.app.base.holder.BaseRecyclerViewHolder
import me.galmevan.app.viewholder.PlaceholderViewHolder
import me.galmevan.app.ui.view.ProfileImageView
import me.galmevan.app.ui.view.ProfpicImageView
import me.galmevan.app.ui.view.RecyclerViewFastScroller
import me.galmevan.core.database.model.CastSubscriber
import me.galmevan.core.database.model.LoadingLoadMore
import me.galmevan.core.database.model.TeamEntity
import me.galmevan.core.database.cast.CastRepositoryImpl
import me.galmevan.core.util.view.setUserSubtitle
import me.galmevan.core.util.view.updateVisibility

class SubscriberAdapter(listener: OnSubscriberClickListener,
                        filter: SubscriberFilter) :
        BaseRecyclerAdapter<BaseRecyclerViewHolder<*>>(),
        RecyclerViewFastScroller.FastScrollListener,
        ScrollableListHost {

    /**
     * Read through isLoadingMore and written only by setRefreshing.
     */
    private var loading = false
    private val listener: OnSubscriberClickListener
    /**
     * Returned by hasMore() and written only by setLoadingMore, so setLoadingMore(true) makes
     * hasMore() report true.
     */
    private var hasMore = false
    /**
     * Typed as TeamEntity so a LoadingLoadMore marker can share the list with subscribers; every
     * positional lookup below indexes this list.
     */
    private val items: MutableList<TeamEntity> = ArrayList()
    /**
     * Set by attachRecyclerView, which onAttachedToRecyclerView calls; null until the adapter is
     * attached.
     */
    override var recyclerView: RecyclerView? = null

    override val isLoadingMore get() = loading

    override fun hasMore(): Boolean {
        return hasMore
    }

    // 1000 marks the load-more row
    override fun getViewType(position: Int): Int {
        // The position must lie within items or the lookup throws; 1000 maps to the loading layout
        // in getLayoutId, and 0 maps to the member row layout.
        return if (items[position] is LoadingLoadMore) {
            1000
        } else {
            0
        }
    }

    fun clear() {
        items.clear()
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        attachRecyclerView(recyclerView)
    }

    override fun createViewHolder(itemView: View, viewType: Int): BaseRecyclerViewHolder<*> {
        // The holder is chosen by comparing viewType with the loading layout id; any other value
        // gets a SubscriberViewHolder.
        if (viewType == R.layout.view_loading_load_more) {
            return PlaceholderViewHolder(itemView)
        }
        return SubscriberViewHolder(itemView)
    }

    override fun setLoadingMore(loadingMore: Boolean) {
        this.hasMore = loadingMore
    }

    override fun setRefreshing(refreshing: Boolean) {
        this.loading = refreshing
    }

    fun attachedRecyclerView(): RecyclerView? {
        return recyclerView
    }

    fun attachRecyclerView(recyclerView: RecyclerView) {
        this.recyclerView = recyclerView
    }

    override fun onBindViewHolder(holder: BaseRecyclerViewHolder<*>, position: Int) {
        val `object` = items[position]
        // Only CastSubscriber entries are bound; a LoadingLoadMore row is left as inflated.
        if (`object` is CastSubscriber) {
            val viewHolder = holder as SubscriberViewHolder
            viewHolder.bind(`object`, position)
            // The adapter's listener is handed over on every bind, so a recycled holder always
            // reports to this adapter.
            viewHolder.bindUntilEvent(listener)
            val view: View = viewHolder.itemView.findViewById<View>(ViewIds.viewLine)!!
            // Every row except the last shows the divider: with 5 items, positions 0 to 3 show
            // viewLine and position 4 hides it.
            view.updateVisibility(position != items.size - 1)
        }
    }

    override fun getSectionName(position: Int): String {
        val member = items[position]
        return if (member is CastSubscriber) {
            // Gives the first character of the user's name, so a name starting with "R" gives "R".
            // A missing user or name, an empty name, or a non-subscriber row gives an empty
            // section.
            member.user?.name?.firstOrNull()?.toString() ?: ""
        } else {
            ""
        }
    }

    fun addItems(items: List<CastSubscriber>) {
        this.items.addAll(items)
        notifyDataSetChanged()
    }

    fun updateItem(subscriber: CastSubscriber) {
        // Matching relies on CastSubscriber's equals. An unmatched subscriber gives -1, and then
        // nothing is replaced or appended.
        val index = this.items.indexOf(subscriber)
        if (index > -1) {
            this.items[index] = subscriber
            notifyItemChanged(index)
        }
    }

    override fun getLayoutId(viewType: Int): Int {
        return when (viewType) {
            1000 -> {
                R.layout.view_loading_load_more
            }
            else -> {
                R.layout.view_member_row
            }
        }
    }

    inner class SubscriberViewHolder(v: View) : BaseRecyclerViewHolder<CastSubscriber>(v),
            LayoutContainer {

        private var listener: OnSubscriberClickListener? = null
        private var member: CastSubscriber? = null
        private var viewCache: HashMap<Int, View?>? = null

        override fun onClick(view: View?) {
            super.onClick(view)
            // A tap is forwarded only when a member with a user is bound and that user is not the
            // own profile.
            if (member?.user != null && (member?.user?.isOwnProfile != true)
                    && member != null) {
                listener?.onSubscriberClick(member!!)
            }
        }

        override fun bind(item: CastSubscriber?, position: Int) {
            this.member = item

            (findViewCached(ViewIds.iv_profpic) as ProfileImageView).apply {
                // The image type is set before setUserID and loadImage. A missing user passes null
                // ids and a lastModified of 0.
                type = if (item?.user?.isOwnProfile == true) {
                    ProfileImageView.directUserType()
                } else {
                    ProfileImageView.castType()
                }
            }

            (findViewCached(ViewIds.iv_profpic) as ProfileImageView).setUserID(item?.user?.id)


            (findViewCached(ViewIds.iv_profpic) as ProfileImageView).loadImage(item?.user?.id, ProfpicImageView.defaultType, item?.user?.lastModified ?: 0)


            (findViewCached(ViewIds.tv_name) as TextView).text = item?.user?.name
            // The subtitle is written only when a user exists; otherwise txtTitle keeps what an
            // earlier bind of this recycled view left.
            item?.user?.also { user ->
                setUserSubtitle(viewContext.getString(R.string.professional_title_combined), findViewCached(ViewIds.txtTitle) as TextView, user)
            }
            (findViewCached(ViewIds.imgVerifiedAccount) as ImageView).updateVisibility(item?.user?.isVerified == true)
            // Cek Affiliation Admin
            if (item?.affiliation == CastRepositoryImpl.adminAffiliation()) {
                (findViewCached(ViewIds.txtAffiliation) as TextView).updateVisibility(true)
                (findViewCached(ViewIds.txtAffiliation) as TextView).setTextColor(viewContext.resources.getColor(R.color.colorBlack))
                (findViewCached(ViewIds.txtAffiliation) as TextView).text = viewContext.getString(R.string.admin)
            } else {
                (findViewCached(ViewIds.txtAffiliation) as TextView).updateVisibility(false, true)
            }
            // Runs after the subtitle is set so it can hide txtTitle. The first six characters are
            // trimmed and compared, so "Pasien 12" and "Pasienku" hide the title, while a name
            // shorter than six characters is never checked.
            if (item?.user?.name != null) {
                // Names starting with "Pasien" get no title
                if (item.user?.name!!.length >= 6) {
                    val prefixName: String = item.user?.name!!.substring(0, 6)
                    if (prefixName.trim() == "Pasien") {
                        (findViewCached(ViewIds.txtTitle) as TextView).updateVisibility(false)
                    }
                }
            }
        }

        fun bindUntilEvent(listener: OnSubscriberClickListener?) {
            this.listener = listener
        }

        override val containerView: View
            get() = itemView

        // Caches looked-up child views by id
        fun findViewCached(id: Int): View? {
            // The cache is created lazily for each holder. A null lookup result is stored but,
            // being null, is searched for again on the next call.
            if (viewCache == null) {
                viewCache = HashMap()
            }
            var view = viewCache!![id]
            if (view == null) {
                view = containerView.findViewById(id)
                viewCache!![id] = view
            }
            return view
        }
    }

    /** A page is on its way: no further page is asked for meanwhile. */
    fun enableFastScroll() = setLoadingMore(true)

    /** The page has arrived. */
    fun disableFastScroll() = setLoadingMore(false)

    /** The last page has arrived: scrolling asks for nothing more. */
    fun hideScroller() = setRefreshing(true)

    /** Paging starts over, for a new search or a refresh. */
    fun showScroller() = resetLoadingState()

    /** [onLoad] runs when the list is scrolled to its end and another page may exist. */
    fun setOnReady(onLoad: () -> Unit) = attachLoadMore(onLoad)

    interface SubscriberFilter

    /**
     * Copies the constructor argument into the private field that onBindViewHolder hands to each
     * holder.
     */
    init {
        this.listener = listener
    }

    /**
     * Receives the bound member when a row whose user is not the own profile is tapped.
     */
    interface OnSubscriberClickListener {
        fun onSubscriberClick(member: CastSubscriber)
    }
}
