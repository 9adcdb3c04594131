/*
 * Adds user rows to AddableSortedAdapter. Every position above 0 is a user bound with
 * UserListAdapter.UserViewHolder, and position 0 is left to the superclass for its layout, holder
 * and binding.
 */
package me.galmevan.app.adapter

import android.view.View
import com.medupmessenger.R
import me.galmevan.app.base.holder.BaseRecyclerViewHolder
import me.galmevan.core.database.model.User

class UserListAdapter2(private val listener: UserListener,
                       label: String,
                       private val imageSize: Int
) : AddableSortedAdapter<User>(listener, label) {

    override fun createViewHolder(view: View, viewType: Int): BaseRecyclerViewHolder<*> {
        return when (viewType) {
            // Only the user row layout gets a UserViewHolder, sized by imageSize; other layouts
            // come from the superclass.
            R.layout.view_user_row -> UserListAdapter.UserViewHolder(view, imageSize)
            else -> super.createViewHolder(view, viewType)
        }
    }

    override fun getLayoutId(viewType: Int): Int {
        return when (viewType) {
            userViewType -> {
                R.layout.view_user_row
            }
            else -> {
                super.getLayoutId(viewType)
            }
        }
    }

    override fun getViewType(position: Int): Int {
        // Position 0 keeps whatever row type the superclass gives it.
        return if (position > 0) userViewType else super.getViewType(position)
    }

    override fun onBindViewHolder(holder: BaseRecyclerViewHolder<*>, position: Int) {

        if (position > 0) {

            holder as UserListAdapter.UserViewHolder
            // Items are offset by the row at position 0, so position 1 binds getItems()[0].
            holder.bind(getItems()[position - 1] as User, position)
            holder.setListener(listener)

        } else {

            super.onBindViewHolder(holder, position)
        }
    }

    companion object {
        /**
         * Returned for every user row and mapped to the user row layout in getLayoutId.
         */
        private val userViewType = 20

    }
    interface UserListener : AddableSortedAdapter.RowListener, UserListAdapter.UserRowListener

}
