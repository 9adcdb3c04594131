/*
 * Keeps a filtered list of the pairs in the screen's map and shows one row per pair. searchFriend
 * rebuilds that list from the map and putFriend swaps in one updated pair. A tap on a row or its
 * check only reports the flipped pair to the listener and changes nothing itself.
 */
package me.galmevan.app.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.core.util.Pair
import androidx.recyclerview.widget.RecyclerView
import com.medupmessenger.R
import me.galmevan.core.database.model.User

/**
 * The rows of a people picker: each user of [friends] (keyed by user id, with whether it is
 * checked) with a check, narrowed by the search text.
 *
 * The screen owns [friends]: it fills the map and records each check there. Tapping a row reports
 * the user with its flipped check to the [listener]; the screen hands the new pair back through
 * [putFriend] to redraw the row.
 */
class FriendPickerAdapter(
    private val listener: OnFriendCheckedListener,
    private val friends: LinkedHashMap<String?, Pair<User, Boolean>>
) : RecyclerView.Adapter<FriendPickerAdapter.FriendHolder>() {

    interface OnFriendCheckedListener {
        fun onFriendChecked(pair: Pair<User, Boolean>)
    }

    /**
     * The rows shown, in the map's insertion order. It stays empty until searchFriend first runs,
     * so the screen must call it after filling the map; an empty query shows everyone.
     */
    private val rows = ArrayList<Pair<User, Boolean>>()
    private var query = ""

    /**
     * Shows the users of the map whose name contains [query], ignoring case; an empty query shows
     * them all.
     */
    fun searchFriend(query: String) {
        this.query = query.trim()
        rows.clear()
        for (pair in friends.values) {
            // A null user or name counts as an empty name, which only an empty query matches.
            val name = pair.first?.name ?: ""
            if (this.query.isEmpty() || name.contains(this.query, ignoreCase = true)) {
                rows.add(pair)
            }
        }
        notifyDataSetChanged()
    }

    /**
     * Redraws the row of the pair's user with the pair's check; a user not shown under the
     * current search changes no row.
     */
    fun putFriend(pair: Pair<User, Boolean>) {
        val id = pair.first?.id
        // Matches by user id, not by pair identity, since the pair handed back is a new object.
        // Only rows are updated and the map is not written, so the screen must record the check
        // there too or the next searchFriend brings back the old one.
        val position = rows.indexOfFirst { it.first?.id == id }
        if (position >= 0) {
            rows[position] = pair
            notifyItemChanged(position)
        }
    }

    override fun getItemCount() = rows.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FriendHolder =
        FriendHolder(LayoutInflater.from(parent.context).inflate(R.layout.view_pick_member_row, parent, false))

    override fun onBindViewHolder(holder: FriendHolder, position: Int) {
        holder.bind(rows[position], position)
    }

    inner class FriendHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val check: Button? = view.findViewById(R.id.btn_check)
        private val name: TextView? = view.findViewById(R.id.tv_name)
        private val picture: ImageView? = view.findViewById(R.id.iv_profpic)
        private val line: View? = view.findViewById(R.id.viewLine)

        init {
            val toggle = View.OnClickListener {
                val position = adapterPosition
                // adapterPosition is NO_POSITION while the row is being removed or its data is
                // pending, and the size check drops taps that point past the current list.
                if (position != RecyclerView.NO_POSITION && position < rows.size) {
                    val row = rows[position]
                    // A false or null check becomes true, and true becomes false.
                    listener.onFriendChecked(Pair(row.first, row.second != true))
                }
            }
            view.setOnClickListener(toggle)
            check?.setOnClickListener(toggle)
        }

        fun bind(row: Pair<User, Boolean>, position: Int) {
            val checked = row.second == true
            name?.text = row.first?.name
            check?.isSelected = checked
            check?.isActivated = checked
            // No divider above the first row.
            line?.visibility = if (position == 0) View.GONE else View.VISIBLE
            picture?.setImageResource(R.drawable.ic_defaultprofpic)
        }
    }
}
