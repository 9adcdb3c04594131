/*
 * Keeps an in-memory list of call participants for a grid, sorted so that users whose state is
 * "connected" come first. Each participant is bound to a row showing the profile picture, an
 * invited marker and, when permitted, a cancel button. Every mutator edits the list and then calls
 * notifyDataSetChanged, so the whole grid rebinds. The listener given to the constructor is handed
 * to each holder before binding, and a cancel click calls its onCancel with that row's user.
 */
package me.galmevan.app.adapter

import android.annotation.SuppressLint
import android.view.View
import com.medupmessenger.R
import kotlinx.android.extensions.LayoutContainer
import kotlinx.android.synthetic.main.view_grid_call_participant_row.*
import me.galmevan.app.base.adapter.BaseRecyclerAdapter
import me.galmevan.app.base.holder.BaseRecyclerViewHolder
import me.galmevan.app.ui.view.ProfileImageView
import me.galmevan.app.ui.view.ProfpicImageView
import me.galmevan.core.database.model.User
import me.galmevan.core.util.view.updateVisibility

class CallParticipantAdapter(
    private val listener: OnParticipantCancelListener,
    private val cancelAllowed: Boolean
) : BaseRecyclerAdapter<BaseRecyclerViewHolder<User>>() {


    /**
     * Backing list owned by the adapter. items returns this same object typed as a read-only List,
     * so later edits show through to callers holding it.
     */
    private val participants = ArrayList<User>()

    val items: List<User> get() {
        return participants
    }

    private fun sortParticipants() {
        participants.sortWith(ConnectedFirstComparator)
    }

    /**
     * Copies the elements rather than keeping the caller's list, so later changes to the argument
     * do not reach the grid.
     */
    fun setParticipants(participants: List<User>) {
        this.participants.clear()
        this.participants.addAll(participants)
        sortParticipants()
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return participants.size
    }


    override fun onBindViewHolder(holder: BaseRecyclerViewHolder<User>, position: Int) {
        // A holder of another type makes the cast throw, and the exception is logged with the row
        // left unbound.
        try {
            (holder as ParticipantViewHolder).setListener(listener)
            holder.bindData(this.participants[position], position)
        } catch (e: Exception) {
            timber.log.Timber.e(e)
        }
    }

    /**
     * Duplicates are detected with contains, that is with User equality. The list is re-sorted and
     * refreshed even when nothing was added.
     */
    fun addParticipant(user: User) {
        if (!this.participants.contains(user)) {
            this.participants.add(user)
        }
        sortParticipants()
        notifyDataSetChanged()
    }

    /**
     * Removal keeps the remaining order, so no re-sort is needed. A user not in the list leaves it
     * unchanged but still triggers a refresh.
     */
    fun removeParticipant(user: User) {
        this.participants.remove(user)
        notifyDataSetChanged()
    }

    /**
     * The user is found by equality, and the state is written onto the instance already held in
     * the list. The re-sort then moves it; for example, a row turning "connected" jumps ahead of
     * every row that is not.
     */
    fun updateParticipantState(user: User, state: String?) {
        val index = this.participants.indexOf(user)
        if (index > -1) {
            val updatedUser = this.participants[index]
            updatedUser.state = state
            this.participants[index] = updatedUser
            sortParticipants()
            notifyDataSetChanged()
        }
    }

    interface OnParticipantCancelListener {
        fun onCancel(user: User)

        // The names the call screens give the cancel click; each screen's onCancel hands on to its own.
        fun onParticipantCancelClick(user: User) {}

        fun onUserAdded(user: User) {}
    }

    /**
     * Adds each user without the contains check of addParticipant. It sorts and notifies once per
     * user, so n users cause n sorts and n refreshes.
     */
    fun addParticipants(newParticipants: List<User>) {
        for (user in newParticipants) {
            this.participants.add(user)
            sortParticipants()
            notifyDataSetChanged()
        }
    }
    /**
     * There are only two groups: "connected" versus everything else, including null. Because
     * sortWith is stable, order inside each group is kept, so [A invited, B connected, C null]
     * becomes [B, A, C].
     */
    private object ConnectedFirstComparator : Comparator<User> {
        override fun compare(o1: User, o2: User): Int {
            return if(o1.state == "connected"){
                if(o2.state != "connected"){
                    -1
                } else { 0 }
            } else {
                if(o2.state == "connected"){
                    1
                } else {0}
            }
        }
    }


    override fun createViewHolder(view: View, viewType: Int): BaseRecyclerViewHolder<User> {
        return ParticipantViewHolder(view, this.cancelAllowed)
    }

    override fun getLayoutId(viewType: Int): Int {
        return R.layout.view_grid_call_participant_row
    }

    @SuppressLint("WrongConstant")
    override fun getViewType(position: Int): Int {
        return 0
    }

    inner class ParticipantViewHolder(
        override val containerView: View,
        private val cancelAllowed: Boolean
    ) : BaseRecyclerViewHolder<User>(containerView), LayoutContainer {

        private var listener: OnParticipantCancelListener? = null


        @SuppressLint("SwitchIntDef")
        override fun bindData(data: User, position: Int) {
            if (data != null) {
                // The own profile never gets a cancel button, and no row gets one when the adapter
                // was built with cancelAllowed false.
                if (data.isOwnProfile || !cancelAllowed) {
                    btnCancelParticipant.updateVisibility(false)
                } else {
                    btnCancelParticipant.updateVisibility(true)
                }
                iv_profpic.type = ProfileImageView.directUserType()
                iv_profpic.userID = data.id
                iv_profpic.loadImage(
                    data.id ?: "", ProfpicImageView.getDefaultType(), System.currentTimeMillis()
                )
                imgStatus.type = ProfileImageView.directUserType()
                if (data.state != null) {
                    // The invited marker is shown only for state "invited" and is hidden for any
                    // other non-null state.
                    imgStatus.updateVisibility(data.state == "invited")
                }
                // 4dp converted to pixels
                val dp =
                    viewContext.resources.getDisplayMetrics().density
                // Adding 0.5 before truncating rounds to the nearest pixel. At density 2.75, 4 ×
                // 2.75 + 0.5 = 11.5, which gives 11 pixels.
                val pixel = (4 * dp + 0.5f).toInt()
                view.setPadding(0, pixel, pixel, 0)
                // The click reads listener at click time, so it uses whatever setListener last
                // stored. With none set, the click does nothing.
                btnCancelParticipant.setOnClickListener {
                    if (listener != null) {
                        listener!!.onCancel(data)
                    }
                }
            }
        }

        fun setListener(listener: OnParticipantCancelListener?) {
            this.listener = listener
        }

    }


}
