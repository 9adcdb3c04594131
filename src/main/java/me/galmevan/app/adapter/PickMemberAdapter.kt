/*
 * Holds the user rows plus an optional loading row at index users.size, which getItemCount counts
 * only while loadingPage is set. A scroll listener, added when the adapter attaches to a list and
 * removed on detach, calls the next-page callback. The screen is to call loadFirstPage when a
 * fetch starts, appendUsers and reload when it lands, and dismiss after the last page. Selection
 * lives in each SelectableUser, and taps flip it in place.
 */
package me.galmevan.app.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.medupmessenger.R
import me.galmevan.core.database.model.SelectableUser

/**
 * A paged list of users with a check on each row, for picking the members of a board or cast.
 *
 * Tapping a row flips its selection and reports the row to the [listener]. While a page is being
 * fetched a loading row shows at the bottom; scrolling to the last row asks for the next page
 * through the callback given to [loadNextPage], unless a page is already on its way or the last
 * page has been reached.
 */
class PickMemberAdapter(private val listener: OnUserCheckedListener) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /** Receives the row whose check changed; implement either of the two. */
    interface OnUserCheckedListener {
        /**
         * The adapter calls only onUserSelectionChanged, whose default forwards to onUserChecked,
         * whose default does nothing, so overriding either one receives the tap.
         */
        fun onUserSelectionChanged(contact: SelectableUser) = onUserChecked(contact)

        fun onUserChecked(userSelection: SelectableUser) {}
    }

    private val users = ArrayList<SelectableUser>()
    private var loadingPage = false
    private var lastPageReached = false
    private var onNextPage: (() -> Unit)? = null
    private var recyclerView: RecyclerView? = null

    private val scrollListener = object : RecyclerView.OnScrollListener() {
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            // Upward or zero scrolls never ask for a page, and neither does any scroll while a
            // page is loading or after the last one.
            if (dy <= 0 || loadingPage || lastPageReached) return
            val layoutManager = recyclerView.layoutManager as? LinearLayoutManager ?: return
            // With 20 users, for example, the callback fires once position 19 (or the loading row
            // at 20) is visible. It fires again on every further downward scroll until
            // loadFirstPage sets loadingPage, so a fetch should set it at once.
            if (layoutManager.findLastVisibleItemPosition() >= users.size - 1) {
                onNextPage?.invoke()
            }
        }
    }

    /** Replaces the rows with a first page. */
    fun setUsers(list: List<SelectableUser>) {
        users.clear()
        users.addAll(list)
        notifyDataSetChanged()
    }

    /** Adds a later page below the rows already shown. */
    fun appendUsers(list: List<SelectableUser>) {
        // The new rows go in at the old size, ahead of any loading row, which moves down and stays
        // last.
        val start = users.size
        users.addAll(list)
        notifyItemRangeInserted(start, list.size)
    }

    /** [onLoad] runs when the list is scrolled to its last row and another page may exist. */
    fun loadNextPage(onLoad: () -> Unit) {
        onNextPage = onLoad
    }

    /** A page is being fetched: the loading row shows and no further page is asked for. */
    fun loadFirstPage() {
        if (!loadingPage) {
            loadingPage = true
            // The loading row is always the last position, users.size, so it is announced there.
            notifyItemInserted(users.size)
        }
    }

    /** The page has arrived: the loading row goes. */
    fun reload() {
        if (loadingPage) {
            loadingPage = false
            // Removed at users.size, its position when this runs, so appending before or after
            // this call keeps positions consistent.
            notifyItemRemoved(users.size)
        }
    }

    /** The last page has arrived: scrolling asks for nothing more. */
    fun dismiss() {
        reload()
        lastPageReached = true
    }

    /** Starts paging over, for a new search. */
    fun retry() {
        // Rows are kept, and setUsers is what replaces them for a new search.
        reload()
        lastPageReached = false
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        this.recyclerView = recyclerView
        recyclerView.addOnScrollListener(scrollListener)
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        recyclerView.removeOnScrollListener(scrollListener)
        this.recyclerView = null
        super.onDetachedFromRecyclerView(recyclerView)
    }

    override fun getItemCount() = users.size + if (loadingPage) 1 else 0

    override fun getItemViewType(position: Int) =
        if (position < users.size) TYPE_USER else TYPE_LOADING

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return if (viewType == TYPE_USER) {
            UserHolder(inflater.inflate(R.layout.view_pick_member_row, parent, false))
        } else {
            // The loading row needs no binding, and onBindViewHolder skips any holder that is not
            // a UserHolder.
            object : RecyclerView.ViewHolder(inflater.inflate(R.layout.view_loading_load_more, parent, false)) {}
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is UserHolder) holder.bind(users[position], position)
    }

    inner class UserHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val check: Button? = view.findViewById(R.id.btn_check)
        private val name: TextView? = view.findViewById(R.id.tv_name)
        private val picture: ImageView? = view.findViewById(R.id.iv_profpic)
        private val line: View? = view.findViewById(R.id.viewLine)

        init {
            val toggle = View.OnClickListener {
                val position = adapterPosition
                if (position != RecyclerView.NO_POSITION && position < users.size) {
                    val row = users[position]
                    // Flips the flag on the shared SelectableUser itself, so the caller's list
                    // sees the change. The row is redrawn before the listener hears of it.
                    row.selected = !row.selected
                    notifyItemChanged(position)
                    listener.onUserSelectionChanged(row)
                }
            }
            view.setOnClickListener(toggle)
            check?.setOnClickListener(toggle)
        }

        fun bind(row: SelectableUser, position: Int) {
            val user = row.user
            name?.text = user.name
            check?.isSelected = row.selected
            check?.isActivated = row.selected
            // No divider above the first row.
            line?.visibility = if (position == 0) View.GONE else View.VISIBLE
            picture?.setImageResource(R.drawable.ic_defaultprofpic)
        }
    }

    companion object {
        private const val TYPE_USER = 0
        private const val TYPE_LOADING = 1
    }
}
