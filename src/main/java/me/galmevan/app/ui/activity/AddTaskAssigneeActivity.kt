/*
 * Lets the user pick task assignees from the team's members and returns the checked users to the
 * caller. The caller passes ids that are already assigned through createIntent. The presenter's
 * loadMembers answers through showMembers, which fills the shared friends map with unchecked
 * entries and leaves those ids out. The adapter reports each check toggle to onFriendChecked,
 * which updates the map, the count label and the Done action. Tapping Done packs the checked users
 * into the result and finishes the activity, while text typed in the search field filters the
 * adapter as it changes.
 */
package me.galmevan.app.ui.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.view.inputmethod.EditorInfo
import androidx.core.util.Pair
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.firebase.analytics.FirebaseAnalytics
import com.medupmessenger.R
import kotlinx.android.synthetic.main.activity_add_task_assignee.*
import me.galmevan.app.mvp.TaskPresenter
import me.galmevan.app.mvp.TaskView
import me.galmevan.app.adapter.FriendPickerAdapter
import me.galmevan.app.ui.base.BaseActivity
import me.galmevan.app.dialogs.InstanceKeys
import me.galmevan.app.ui.view.ToolbarGalmevan
import me.galmevan.app.util.KeyboardUtils
import me.galmevan.core.database.model.User
import me.galmevan.core.util.Constants
import me.galmevan.core.util.rx.TextViewChangeObservable

class AddTaskAssigneeActivity : BaseActivity<TaskPresenter>(), TaskView, FriendPickerAdapter.OnFriendCheckedListener {
    companion object {
        fun createIntent(context: Context?, userIDs: ArrayList<String?>?) : Intent {
            return Intent(context, AddTaskAssigneeActivity::class.java)
                    .putStringArrayListExtra(InstanceKeys.USER_INSTANCE, userIDs)
        }
    }
    private var selectedUsers: ArrayList<Parcelable>? = null
    /**
     * Keyed by user id in insertion order, and the Boolean marks whether that user is checked. The
     * adapter is built on this same map instance, so both read the same entries.
     */
    private lateinit var friends: LinkedHashMap<String?, Pair<User, Boolean>>
    private lateinit var adapter: FriendPickerAdapter

    override fun setupComponents() {
        appComponent.inject(this)
    }

    override fun initView() {
        layoutNoData.show(getString(R.string.no_available_contact), getString(R.string.add_contacts_and_invite_them_board), R.drawable.ic_defaultemptycontact)

        toolbar.show(this, getString(R.string.add_assignee))
        toolbar.setActionText1(getString(R.string.done))
        toolbar.setActionVisibility(false)

        tv_left_section_title.text = getString(R.string.add_assignee)
        tv_right_section_title.text = "0"

        friends = LinkedHashMap()
        adapter = FriendPickerAdapter(this, friends)
        rvMembers.layoutManager = LinearLayoutManager(this)
        rvMembers.adapter = adapter
        // This runs only after friends and adapter exist, because showMembers writes into both.
        presenter.loadMembers()

        disposables?.add(TextViewChangeObservable(inputSearch, false)
                .map { it.toString() }
                .subscribe { s -> adapter.searchFriend(s) })

        inputSearch.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                KeyboardUtils.hideKeyboard(this)
                true
            } else {
                false
            }
        }

        // Return the checked friends to the caller
        disposables?.add(toolbar.clicks(ToolbarGalmevan.ToolbarElement.TEXT_ACTION)
                .subscribe {
                    // A new list is built on every tap, so a repeated tap cannot add the same user
                    // twice.
                    selectedUsers = ArrayList()
                    for (p in friends.values) {
                        if (p.second == true) p.first?.let { selectedUsers?.add(it) }
                    }
                    setResult(Activity.RESULT_OK, Intent().putParcelableArrayListExtra(InstanceKeys.USER_INSTANCE, selectedUsers))

                    FirebaseAnalytics.getInstance(this).logEvent(Constants.AnalyticsEvents.ASSIGNEE_ADDED, Bundle())
                    finish()
                })
    }

    override fun onFriendChecked(pair: Pair<User, Boolean>) {
        adapter.putFriend(pair)
        pair.first?.let {
            friends[it.id] = pair
        }

        // The count is recomputed over the whole map instead of being incremented, so unchecking
        // or re-checking the same id stays correct. For example, three checks followed by one
        // uncheck give 2. valid is true only when at least one user is checked, so Done stays
        // hidden at zero.
        var count = 0
        var valid = false
        for (p in friends.values) {
            if (p.second == true) {
                count++
                valid = true
            }
        }
        tv_right_section_title.text = "$count"
        setToolbarActionVisible(valid)
    }

    override fun getLayoutResId(): Int = R.layout.activity_add_task_assignee

    /**
     * Offers the team's members that are not yet assignees of the task (the ids createIntent
     * carries), none of them checked, under the current search text.
     */
    override fun showMembers(users: List<User>) {
        val assigned = intent.getStringArrayListExtra(InstanceKeys.USER_INSTANCE) ?: arrayListOf<String>()
        for (user in users) {
            // Ids already in friends are skipped, so a second delivery of members keeps each
            // user's checked state.
            if (user.id !in assigned && !friends.containsKey(user.id)) {
                friends[user.id] = Pair(user, false)
            }
        }
        // The current search text is applied again so that newly added members are filtered by it
        // too.
        adapter.searchFriend(inputSearch.text.toString())
        layoutNoData.visibility = if (friends.isEmpty()) android.view.View.VISIBLE else android.view.View.GONE
    }
}
