/*
 * Shows conversation threads grouped under section headers, with a check button on each thread and
 * name search. Items are a mixed list in which Strings are headers and ConversationThreads are
 * rows, so the view type is chosen by item class. ThreadFilter rebuilds the list from
 * originalItems, adding each header before the first matching thread of its type, and publishes it
 * into items. A click toggles the thread's selection on the model and reports it through
 * ThreadCheckListener.
 */
package me.galmevan.app.adapter

import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Filter
import android.widget.ImageButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.medupmessenger.R
import kotlinx.android.extensions.LayoutContainer
import com.medupmessenger.R.id as ViewIds
import me.galmevan.app.base.holder.BaseRecyclerViewHolder
import me.galmevan.app.viewholder.SectionViewHolder
import me.galmevan.app.ui.view.ProfpicImageView
import me.galmevan.core.database.model.ConversationThread
import me.galmevan.core.util.view.updateVisibility

/**
 * listener2 is handed to every thread holder when it binds.
 */
class ThreadListAdapter(context: Context, private val listener2: ThreadCheckListener) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val sectionViewType = 0
    /**
     * Unfiltered list that every filter run starts from.
     */
    private var originalItems: List<Any> = arrayListOf()
    /**
     * List currently shown; it holds either originalItems or a filter result.
     */
    private var items: List<Any> = arrayListOf()
    private val filter: Filter = ThreadFilter(context)

    override fun getItemCount(): Int {
        return items.size
    }

    override fun getItemViewType(position: Int): Int {
        val any = items[position]
        // Strings become section rows; any other item gets -1 and is shown as a thread row.
        return if (any is String) sectionViewType else -1
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder.itemViewType == sectionViewType) {
            bindSection(holder as SectionViewHolder, position)
        } else {
            bindThread(holder as ThreadViewHolder, position)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val vi = LayoutInflater.from(parent.context)
        return if (viewType == sectionViewType) {
            val view = vi.inflate(R.layout.view_section_layout, parent, false)
            SectionViewHolder(view)
        } else {
            val view = vi.inflate(R.layout.view_pick_thread_row, parent, false)
            ThreadViewHolder(view)
        }
    }

    /**
     * Both fields share the caller's list, and no redraw is requested here, so the caller has to
     * trigger one.
     */
    fun setData(allotherThreads: List<Any>) {
        this.items = allotherThreads
        this.originalItems = allotherThreads
    }

    /** Filters the rows by name, as applyFilter. */
    fun searchMember(query: String) = applyFilter(query)

    fun applyFilter(s: String) {
        filter.filter(s)
    }

    private fun bindSection(holder: SectionViewHolder, position: Int) {
        try {
            // A non-String item at this position is caught and printed, and the row is left
            // unbound.
            val item = items[position] as String
            holder.bind(item, position)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    private fun bindThread(holder: ThreadViewHolder, position: Int) {
        holder.bind(items[position] as ConversationThread, position)
        holder.setListener(listener2)

        // The divider is hidden only on the final item, e.g. index 4 of 5 items.
        val view = holder.containerView.findViewById<View>(ViewIds.viewLine)
        view?.updateVisibility(position != items.size - 1)
    }

    inner class ThreadViewHolder(override val containerView: View) : BaseRecyclerViewHolder<ConversationThread>(containerView), LayoutContainer, View.OnClickListener {

        private var listener: ThreadCheckListener? = null

        /**
         * Flips the check button, writes the new state to the thread at the holder's position,
         * tells the listener and rebinds that row.
         */
        override fun onClick(v: View?) {
            (containerView.findViewById<View>(ViewIds.btn_check) as ImageButton).isSelected =
                !(containerView.findViewById<View>(ViewIds.btn_check) as ImageButton).isSelected

            (items[position] as ConversationThread).isSelected = (containerView.findViewById<View>(ViewIds.btn_check) as ImageButton).isSelected

            listener?.onThreadChecked((items[position] as ConversationThread))
            notifyItemChanged(position)
        }

        override fun bind(item: ConversationThread?, position: Int) {
            // A null thread skips the name, check state and image, but the click handler is still
            // set.
            if (item != null) {
                (containerView.findViewById<View>(ViewIds.tv_name) as TextView).text = item.threadName
                (containerView.findViewById<View>(ViewIds.btn_check) as ImageButton).isSelected = item.isSelected
                (containerView.findViewById<View>(ViewIds.iv_profpic) as ProfpicImageView).loadImage(
                    item.threadId ?: "",
                    if (item.type == 1) ProfpicImageView.getDefaultType() else 1,
                    item.lastModified
                )
            }

            (containerView.findViewById<View>(ViewIds.btn_check) as ImageButton).setOnClickListener(this)
        }

        /** The adapter binds through bind; a non-null thread binds the same way. */
        override fun bindData(item: ConversationThread, position: Int) = bind(item, position)

        /**
         * Called on every bind, so a recycled holder reports to the current listener.
         */
        fun setListener(listener: ThreadCheckListener) {
            this.listener = listener
        }
    }

    private inner class ThreadFilter(private val context: Context) : Filter() {

        /**
         * Example: a query matching a board and then two team members yields Boards, the board,
         * Team members, then both members.
         */
        override fun performFiltering(charSequence: CharSequence): FilterResults {
            val filterString = charSequence.toString().toLowerCase()

            val results = FilterResults()
            // Headers already in originalItems are Strings and are never copied; only headers
            // added here appear.
            val filteredItems = ArrayList<Any>(originalItems.size)

            // An empty query restores the full original list, headers included.
            if (TextUtils.isEmpty(charSequence)) {
                filteredItems.addAll(originalItems)
            } else {
                for (any in originalItems) {
                    // A thread with a null threadName throws here, because of the non-null
                    // assertion.
                    if (any is ConversationThread && any.threadName!!.toLowerCase().contains(filterString.toLowerCase())) {

                        // Thread types 2, 1 and 5 get their header before their first match only,
                        // and headers follow the order of those first matches. Other types get no
                        // header.
                        if ((any.threadType == 2) && !filteredItems.contains(context.getString(R.string.boards))) {
                            filteredItems.add(context.getString(R.string.boards))
                        } else if ((any.threadType == 1) && !filteredItems.contains(context.getString(R.string.team_members))) {
                            filteredItems.add(context.getString(R.string.team_members))
                        } else if ((any.threadType == 5) && !filteredItems.contains(context.getString(
                                R.string.cast_list_section_text
                            ))
                        ) {
                            filteredItems.add(context.getString(R.string.cast_list_section_text))
                        }
                        // Every matching thread is added, whether or not a header was added for
                        // it.
                        filteredItems.add(any)
                    }
                }
            }
            results.values = filteredItems
            results.count = filteredItems.size
            return results
        }

        override fun publishResults(charSequence: CharSequence, filterResults: FilterResults) {
            // Swaps in the new list and redraws all rows; originalItems stays as it was.
            items = filterResults.values as List<Any>
            notifyDataSetChanged()
        }
    }
    interface ThreadCheckListener {
        fun onThreadChecked(thread: ConversationThread)
    }
}
