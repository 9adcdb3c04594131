/*
 * Shows users in rows with a photo, name, subtitle and verified badge, and gives each row a
 * fast-scroll label. Rows are read from filteredUsers, which starts as the full users list. The
 * filter's publishResults replaces that list and then refreshes every row. Each holder keeps its
 * user, position and listener, set during onBindViewHolder, and passes row taps and delete-button
 * taps to the listener. The holder's type decides whether the delete button shows, and this
 * adapter creates every holder with TYPE_MAIN.
 */
package me.galmevan.app.adapter

import android.view.View
import android.widget.Filter
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView

import com.medupmessenger.R

import kotlinx.android.extensions.LayoutContainer

import com.medupmessenger.R.id as ViewIds
import me.galmevan.app.base.adapter.BaseRecyclerAdapter
import me.galmevan.app.base.holder.BaseRecyclerViewHolder
import me.galmevan.app.ui.view.ProfileImageView
import me.galmevan.app.ui.view.ProfpicImageView
import me.galmevan.app.ui.view.RecyclerViewFastScroller
import me.galmevan.core.database.model.User
import me.galmevan.core.util.view.setUserSubtitle
import me.galmevan.core.util.view.updateVisibility

class UserListAdapter(private val listener: UserListAdapter.UserRowListener?,private val users: List<User>) : BaseRecyclerAdapter<UserListAdapter.UserViewHolder>(), RecyclerViewFastScroller.FastScrollListener {
  /**
   * Starts as the same list object as users. A filter result replaces this reference and leaves
   * users unchanged.
   */
  private var filteredUsers = users

  companion object{
    /**
     * In UserViewHolder, TYPE_CHECKBOXES hides the delete button only on the user's own profile,
     * TYPE_DELETION always shows it, and TYPE_MAIN or any other value hides it.
     */
    private val TYPE_MAIN = 0
    private val TYPE_CHECKBOXES = 1
    private val TYPE_DELETION = 2
  }

  init {
    UserFilter()
  }

  class UserViewHolder(override val containerView : View, private val type : Int) : BaseRecyclerViewHolder<User>(containerView), LayoutContainer {
    private var user : User? = null
    private var listener : UserRowListener? = null
    private var position = 0


    /** The context the row is shown in, for its strings. */
    private fun context() = viewContext

    override fun bind(user: User?, position: Int) {
      this.user = user
      this.position = position

      if(user != null){

        // The user's own profile uses TYPE_DIRECT_USER; every other user uses TYPE_CAST.
        itemView.findViewById<ProfileImageView>(ViewIds.iv_profpic).type = if(user.isOwnProfile) ProfileImageView.TYPE_DIRECT_USER else ProfileImageView.TYPE_CAST
        itemView.findViewById<ProfileImageView>(ViewIds.iv_profpic).userID = user.id
        itemView.findViewById<ProfileImageView>(ViewIds.iv_profpic).loadImage(user.id,ProfpicImageView.DEFAULT_TYPE,user.lastModified)

        itemView.findViewById<TextView>(ViewIds.tv_name).text =  user.name
        // The subtitle is filled from the professional_title_combined string together with the
        // user's fields.
        setUserSubtitle(context().getString(R.string.professional_title_combined), itemView.findViewById<TextView>(ViewIds.txtDescription), user)
        itemView.findViewById<ImageView>(ViewIds.imgVerifiedAccount).updateVisibility(user.isVerified)

        when(type){

          TYPE_CHECKBOXES -> itemView.findViewById<ImageButton>(ViewIds.btnDelete).updateVisibility(!user.isOwnProfile)
          TYPE_DELETION ->  itemView.findViewById<ImageButton>(ViewIds.btnDelete).updateVisibility(true)
          else ->  itemView.findViewById<ImageButton>(ViewIds.btnDelete).updateVisibility(false)
        }

      }



      // Inside this listener, user and position are the parameters of this bind call, not the
      // fields, while listener is the holder's field read at tap time. The listener is attached
      // even when user is null, but a tap on a null user does nothing.
      itemView.findViewById<ImageButton>(ViewIds.btnDelete).setOnClickListener( object : View.OnClickListener{
        override fun onClick(v: View) {


          if(user != null && listener != null)
            listener!!.onDelete(user!!,position)

        }
      })
    }

    fun setListener(listener: UserRowListener?) {
      this.listener = listener
    }

    override fun onClick(v: View?) {
      super.onClick(v)

      // Taps are ignored on the user's own profile and when there is no user or no listener.
      if (user != null && !user!!.isOwnProfile && user != null && listener != null)
        listener!!.onRowClick(user!!, position)

    }



  }

  override fun onBindViewHolder(holder: UserViewHolder, position: Int) {

    try {
      holder.bind(filteredUsers[position],position)
    } catch (e: Exception) {
      e.printStackTrace()
    }

    holder.setListener(listener)
    // The divider line is hidden only on the last row. With 5 users, position 4 hides it and
    // positions 0 to 3 show it.
    holder.itemView.findViewById<View>(ViewIds.viewLine).updateVisibility(position != filteredUsers.size - 1)

  }

  override fun getViewType(position: Int): Int {
    return TYPE_MAIN
  }

  override fun getSectionName(pos: Int): String {
    // The first character of the name becomes the fast-scroll label, so "Anna" gives "A". An empty
    // name gives "".
    return filteredUsers[pos].name?.firstOrNull()?.toString() ?: ""
  }

  override fun getItemCount(): Int {
    if(filteredUsers != null) {
      return filteredUsers.size
    } else return 0
  }

  override fun getLayoutId(viewType: Int): Int {
      return R.layout.view_user_row
  }

  override fun createViewHolder(view: View, viewType: Int): UserViewHolder {

    return UserViewHolder(view,TYPE_MAIN)
  }

  interface UserRowListener {
    fun onRowClick(user: User , position: Int)
    fun onDelete(user: User , position: Int)
  }

  private inner class UserFilter : Filter() {
    override fun performFiltering(constraint: CharSequence): FilterResults {
      // Matching is a case-insensitive substring test on the name, with a null name treated as
      // empty. An empty constraint keeps every user. For "an", both "Anna" and "Joan" match.
      val keyword = constraint.toString().toLowerCase()
      // Filters users, not filteredUsers, so each search starts again from the full list.
      val filtered = users.filter{it.name.orEmpty().toLowerCase().contains(keyword) }
      val filterResults = FilterResults()
      filterResults.values = ArrayList<User>(filtered)
      filterResults.count = filtered.size
      return filterResults
    }

    override fun publishResults(constraint: CharSequence?, results: FilterResults) {
      // Replaces the list and then redraws every row, so the fast-scroll labels and the last-row
      // divider follow the new list.
      filteredUsers = results.values as ArrayList<User>
      notifyDataSetChanged()
    }
  }
}
