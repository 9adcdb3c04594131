/*
 * Presents a paged, searchable list of users to check off, and returns the checked users to the
 * caller. The launching intent carries preselected users and a mode number. `initView` reads them,
 * sets the titles and wires the adapter's paging and a debounced search box into
 * `presenter.inviteUsers`. The presenter answers through `showUsers`, which either replaces or
 * extends the rows and re-marks any user already in `selectedUsers`. Check changes from the
 * adapter update `selectedUsers`, the counter and the toolbar action, and tapping that action
 * finishes with `RESULT_OK` and the selected list.
 */
package me.galmevan.app.ui.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.ProgressBar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.medupmessenger.R
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.plusAssign
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_member_picker.*
import me.galmevan.app.board.create.InviteMemberPresenter
import me.galmevan.app.board.create.InviteMemberView
import me.galmevan.app.adapter.PickMemberAdapter
import me.galmevan.app.ui.base.BaseActivity
import me.galmevan.app.dialogs.InstanceKeys as UserDialog
import me.galmevan.app.ui.view.NoDataLayout
import me.galmevan.app.ui.view.ToolbarGalmevan
import me.galmevan.app.util.KeyboardUtils
import me.galmevan.app.util.features.BuildFlavor
import me.galmevan.core.database.model.SelectableUser
import me.galmevan.core.database.model.User
import me.galmevan.core.util.rx.TextViewChangeObservable
import me.galmevan.core.util.view.isVisible
import me.galmevan.core.util.view.updateVisibility
import java.util.ArrayList
import java.util.concurrent.TimeUnit

class MemberPickerActivity : BaseActivity<InviteMemberPresenter>(),
    InviteMemberView, PickMemberAdapter.OnUserCheckedListener {

    private lateinit var adapter: PickMemberAdapter
    /**
     * Mirrors the adapter's rows so `onUserChecked` can find a row by user id; cleared on page 1
     * and extended on later pages.
     */
    private var selectableUsers = mutableListOf<SelectableUser>()
    /**
     * Checked users kept across pages and searches, in the order they were checked; this list is
     * what the toolbar action returns.
     */
    private var selectedUsers = mutableListOf<User>()
    /**
     * Filled once from the intent and passed to every `presenter.inviteUsers` call.
     */
    private val preselectedUsers = mutableListOf<User>()

    /**
     * The mode numbers are stored in the intent under `EXTRA_KEY` and read back in `initView` to
     * pick the titles.
     */
    companion object IntentFactory {
        val TYPE_BOARD = 0
        var TYPE_CONFERENCE = 1
            private set
        var TYPE_CAST = 2
            private set
        var EXTRA_KEY = "activity_type_instance"
            private set
        fun createIntent(
                activity: Activity,
                users: List<User>,
                activityType: Int) = Intent(activity, MemberPickerActivity::class.java)
                .apply {
                    // The users are copied into an `ArrayList` because
                    // `putParcelableArrayListExtra` takes only that type.
                    val result = ArrayList<User>()
                    users.forEach { result.add(it) }
                    putParcelableArrayListExtra(UserDialog.USER_INSTANCE, result)
                    putExtra(EXTRA_KEY, activityType)
                }

        val typeBoard: Int get() = TYPE_BOARD

        val typeConference: Int get() = TYPE_CONFERENCE

        fun castPickerType(): Int = TYPE_CAST

        /** The picker mode of a new cast: its subscribers are picked. */
        fun pickerMode(): Int = TYPE_CAST

        // Same result as `createIntent`, as is `getIntent` below.
        fun newIntent(activity: Activity, users: List<User>, activityType: Int): Intent =
                createIntent(activity, users, activityType)

        fun getIntent(activity: Activity, users: List<User>, activityType: Int): Intent =
                createIntent(activity, users, activityType)
    }

    override fun getLayoutResId(): Int = R.layout.activity_member_picker

    override fun setupComponents() {
        appComponent.inject(this)
    }

    override fun confirm() {
        adapter.loadFirstPage()
    }

    override fun cancel() {
        adapter.reload()
    }

    override fun dismiss() {
        adapter.dismiss()
    }

    override fun showLoading() {
        findViewById<ProgressBar>(R.id.progress_bar_member_picker).updateVisibility(visible = false)
    }

    override fun hideLoading() {
        findViewById<ProgressBar>(R.id.progress_bar_member_picker).updateVisibility(visible = true)
        findViewById<RecyclerView>(R.id.rvMembers).updateVisibility(false, true)
        showUserCount(View.GONE)
    }

    override fun showUsers(users: List<User>) {

        var selectable: SelectableUser
        var selectables: MutableList<SelectableUser>

        // Page 1 means a fresh search, so rows are replaced. Any later page came from the scroll
        // callback and is appended; for example, page 2 adds its users after those of page 1.
        if (presenter.page == 1) {
            findViewById<RecyclerView>(R.id.rvMembers).updateVisibility(visible = true)
            showUserCount(View.GONE)
            selectableUsers.clear()

            users.forEach {
                selectable = SelectableUser(it, false)
                // Selection is matched by id, so a user checked under an earlier search shows as
                // checked again when a new search returns them.
                if (selectedUsers.firstOrNull { u -> u.id == it.id } != null) {
                    selectable.selected = true
                }
                selectableUsers.add(selectable)
            }
            adapter.setUsers(selectableUsers)
        } else {
            selectables = mutableListOf()
            users.forEach {
                selectable = SelectableUser(it, false)
                if (selectedUsers.firstOrNull { u -> u.id == it.id } != null) {
                    selectable.selected = true
                }
                selectables.add(selectable)
            }
            selectableUsers.addAll(selectables)
            adapter.appendUsers(selectables)
        }
    }

    override fun showUserCount(visibility: Int) {
        findViewById<NoDataLayout>(R.id.layoutNoData).visibility = visibility
    }

    /**
     * An `OK` result from any activity started from here is passed straight back to this picker's
     * caller, and the picker closes. Other results leave the picker open.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            setResult(Activity.RESULT_OK, data)
            finish()
        }
    }

    override fun initView() {
        findViewById<NoDataLayout>(R.id.layoutNoData).show(
                title = getString(R.string.no_available_contact),
                subTitle = getString(R.string.add_contacts_and_invite_them_board),
                imageRes = R.drawable.ic_defaultemptycontact)

        toolbar.showWithSubTitleAndActionText(
                activity = this,
                title = getString(R.string.create_board_toolbar_title),
                subTitle = null,
                backButton = R.drawable.ic_btn_back,
                actionText1 = getString(R.string.next_button)
        )
        toolbar.setActionVisibility(false)
        // This is null when the intent has no extras, which falls to the conference title below.
        // If extras exist but lack the key, `getInt` gives 0, which equals `TYPE_BOARD`.
        val activityType = intent.extras?.getInt(EXTRA_KEY)
        toolbar.title = when (activityType) {
            TYPE_BOARD -> getString(R.string.create_board_toolbar_title)
            TYPE_CAST -> getString(R.string.create_cast_toolbar_title)
            else -> getString(R.string.add_conference_participant_toolbar_title)
        }
        val userList = intent.getParcelableArrayListExtra<Parcelable>(UserDialog.USER_INSTANCE)
        // Each entry is cast to `User`, matching what `createIntent` stores.
        userList?.forEach { preselectedUsers.add(it as User) }

        // Counter of checked users, updated in `onUserChecked`.
        tv_right_section_title.text = "0"
        adapter = PickMemberAdapter(this)
        rvMembers.layoutManager = LinearLayoutManager(this)
        rvMembers.adapter = adapter

        // Load the next page with the current search text when the list asks for more
        adapter.loadNextPage {
            // The page is raised before searching, so the presenter reads the next page number.
            // The search reuses the current text so appended rows match the rows already shown.
            if (rvMembers.isVisible()) {
                presenter.page++
                searchMembers(inputSearch.text.toString())
            }
        }
        // The first load uses an empty query, with `presenter.page` at whatever the presenter
        // starts with.
        searchMembers()
        disposables?.let { cd ->

            // Restart from the first page once the search text settles
            cd += TextViewChangeObservable(inputSearch, false)
                    .debounce(700, TimeUnit.MILLISECONDS)
                    .map<String>(CharSequence::toString)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe {
                        // Resetting to page 1 makes `showUsers` replace the rows instead of
                        // appending. With the 700 ms debounce, typing "ann" quickly sends a single
                        // search.
                        adapter.retry()
                        presenter.page = 1
                        searchMembers(it)
                    }
        }
        inputSearch.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                KeyboardUtils.hideKeyboard(this)
                // Only hides the keyboard and consumes the action; the search itself still arrives
                // through the debounced text stream.
                return@setOnEditorActionListener true
            }
            false
        }
        // When `BuildFlavor.storiesEnabled` is set, this one label is used for every mode.
        if (BuildFlavor.storiesEnabled) {
            tv_left_section_title.text = getString(R.string.add_admins_section_text)
        } else {
            tv_left_section_title.text = when (activityType) {
                TYPE_BOARD -> getString(R.string.add_members)
                TYPE_CAST -> getString(R.string.add_subscribers_section_text)
                else -> getString(R.string.add_participant_section_title)
            }
        }
    }

    /**
     * An empty default query is used for the initial load.
     */
    private fun searchMembers(query: String = "") {
        presenter.inviteUsers(query, preselectedUsers)
    }

    override fun onUserChecked(userSelection: SelectableUser) {
        // Rows are matched by user id because the adapter hands back its own `SelectableUser`
        // instance.
        val index = selectableUsers.indexOfFirst { it.user.id == userSelection.user.id }
        selectableUsers[index] = userSelection
        // `remove` drops the first entry equal to this user by `User` equality, not by id.
        if (userSelection.selected) selectedUsers.add(userSelection.user)
        else selectedUsers.remove(userSelection.user)
        tv_right_section_title.text = String.format("%d", selectedUsers.size)

        // The toolbar action appears only while at least one user is checked.
        showActionButton(selectedUsers.isNotEmpty())
    }

    override fun onInitialized(savedInstanceState: Bundle?) {
        super.onInitialized(savedInstanceState)

        disposables?.let { cd ->

            cd += toolbar.clicks(ToolbarGalmevan.ElementType.TEXT_ACTION).subscribe {
                // A copy is made so the result holds an `ArrayList` as the extra requires.
                val resultList = ArrayList(selectedUsers)
                setResult(Activity.RESULT_OK, Intent()
                        .putParcelableArrayListExtra(UserDialog.USER_INSTANCE, resultList))
                finish()
            }
        }
    }

    /** Shows or hides the toolbar's text action ("next"). */
    private fun showActionButton(visible: Boolean) = toolbar.setActionVisibility(visible)
}
