/*
 * Shows a board's members in a paged list with search, a filter for admins or silenced members,
 * and pull-to-refresh, and acts as the view for the board-member presenter. Each reload goes
 * through searchMembers, which passes the query and the filter in filterMode to the presenter. The
 * presenter calls back into showMembers, which clears the list on page 1 and appends on later
 * pages. selfMember is set in updateOwnerControls, which initView calls before the first search,
 * and showMembers later reads it. The presenter's progress value is the page number, and every
 * reset sets it back to 1.
 */
package me.galmevan.app.ui.activity

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.os.Parcelable
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.PopupMenu
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.medupmessenger.R
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.plusAssign
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit
import kotlinx.android.synthetic.main.activity_list_members.*
import me.galmevan.app.adapter.MemberAdapter
import me.galmevan.app.ui.base.BaseActivity
import me.galmevan.app.dialogs.BoardMemberDialog
import me.galmevan.app.dialogs.InstanceKeys
import me.galmevan.app.screen.board.admin.BoardMemberPresenter
import me.galmevan.app.screen.board.admin.BoardMemberView
import me.galmevan.app.ui.view.ToolbarGalmevan
import me.galmevan.app.util.KeyboardUtils
import me.galmevan.app.util.features.BuildFlavor
import me.galmevan.app.util.features.ContextColors
import me.galmevan.core.database.model.Board
import me.galmevan.core.database.model.BoardMember
import me.galmevan.core.util.rx.TextViewChangeObservable
import me.galmevan.core.util.view.isVisible
import me.galmevan.core.util.view.makeGone
import me.galmevan.core.util.view.makeInvisible
import me.galmevan.core.util.view.makeVisible
import me.galmevan.core.util.view.updateVisibility

/**
 * The activity itself serves as the adapter's action and select listener, the dialog listener and
 * the refresh listener, so those callbacks all arrive here.
 */
class BoardMembersActivity : BaseActivity<BoardMemberPresenter>(), BoardMemberView, MemberAdapter.MemberActionListener, SwipeRefreshLayout.OnRefreshListener, BoardMemberDialog.BoardMemberListener, MemberAdapter.MemberSelectListener {
    override fun assignAdmin(member: BoardMember) {
        presenter.assignOwner(member)
    }

    override fun viewMember(member: BoardMember) {
        // The `!!` throws if the member carries no user.
        startActivity(FigurProfileActivity.createIntent(this, member.user!!))
    }

    override fun removeMember(member: BoardMember) {
        presenter.removeMember(member)
        // Titles are recomputed at once: in modes 1 and 2 the count comes from the adapter, and in
        // mode 0 from the board info.
        updateSectionTitles()
    }

    override fun showBoardUpdated() {
        updateSectionTitles()
    }

    override fun getLayoutResId() = R.layout.activity_list_members

    override fun setupComponents() {
        appComponent.inject(this)
    }

    override fun showRemovedMember(member: BoardMember) {
        adapter.removeItem(member)
    }

    override fun showMember(member: BoardMember) {
        adapter.updateItem(member)
    }

    override fun toggleSilence(member: BoardMember) {
        // Status 1 is read as silenced, so this inverts it: a member with status 1 gets false, and
        // any other status gets true.
        presenter.setSilence(member.user!!.id, member.status != 1)
    }

    @SuppressLint("DefaultLocale")
    override fun showMembers(members: MutableList<BoardMember>) {
        if(swipeRefresh.isRefreshing)
            swipeRefresh.setRefreshing(false)
        // Page 1 means a fresh result, so the old items are dropped and the titles recounted;
        // later pages only append.
        if(presenter.getProgress() == 1) {
            if(inputSearch.text.isBlank()) {
                // On the first page, the current user's own membership is moved to the top
                if((filterMode == 2 && selfMember.affiliation == "owner") || (filterMode == 1 && selfMember.status == 1) || filterMode == 0) {
                    val index = members.indexOfFirst { it.user?.id == presenter.currentMember().user?.id }
                    if (index != -1) {
                        // Removes the server's copy of the current user so they appear once; if
                        // the page has them at index 3, that entry goes and selfMember is inserted
                        // at 0.
                        members.removeAt(members.indexOfFirst { it.user?.id == presenter.currentMember().user?.id })
                    }
                    members.add(0, selfMember)
                }
            }
            adapter.clearItems()
            updateSectionTitles()
        }
        // toList hands the adapter its own copy instead of the list the presenter passed in.
        adapter.addItems(members.toList())
    }

    override fun showAnnouncement() {
        updateOwnerControls()
        updateSectionTitles()
    }

    private lateinit var adapter : MemberAdapter

    override fun showMemberEmpty() {
        // Empties the list and reloads from page 1 with whatever query is currently typed.
        adapter.resetItems()
        presenter.setProgress(1)
        searchMembers(inputSearch.text.toString())
    }

    override fun dismiss() {
        adapter.dismiss()
    }
    override fun onMemberClick(member: BoardMember) {
        // Owners get the member dialog for plain members; otherwise the profile opens only for
        // verified users, and anything else does nothing.
        if(member.affiliation == "member" && presenter.currentBoardInfo()?.affiliation == "owner")
            BoardMemberDialog(this, member, this).dialog.show()
        else if(member.user?.isVerified == true)
            viewMember(member)
    }

    override fun confirm() {
        adapter.confirm()
    }

    override fun cancel() {
        adapter.cancel()
    }

    override fun showLoading() {
        makeVisible(rvMembers)
        makeGone(progress_bar_board_member)
    }

    override fun hideLoading() {
        makeInvisible(rvMembers)
        makeVisible(progress_bar_board_member)
    }

    override fun initView() {
        toolbar2.showWithActionImage(this, getString(R.string.members), R.drawable.ic_filter)
        // The board id comes from the extras set by createIntent; without it the presenter is not
        // called here.
        intent.extras?.getString(InstanceKeys.boardIdKey())?.let { presenter.searchMembers(it) }
        adapter = MemberAdapter(this, this)
        updateOwnerControls()
        rvMembers.layoutManager = LinearLayoutManager(this)
        rvMembers.adapter = adapter
        adapter.setOnLoadMore {
            // The next page is requested only while the list is visible, since hideLoading makes
            // the list invisible.
            if(isVisible(rvMembers)) {
                presenter.setProgress(presenter.getProgress() + 1)
                searchMembers(inputSearch.text.toString())
            }
        }
        searchMembers("")
        updateSectionTitles()
        swipeRefresh.setOnRefreshListener(this)
        swipeRefresh.setColorSchemeColors(ContextColors.getColor(this, R.color.colorPrimary))
        // Debouncing by 700 ms turns a burst of typing into one search after the pause, and each
        // result restarts from page 1.
        disposables?.plusAssign(TextViewChangeObservable(inputSearch, false)
                .debounce(700, TimeUnit.MILLISECONDS)
                .map(CharSequence::toString)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    adapter.resetItems()
                    presenter.setProgress(1)
                    searchMembers(it)
                })
        inputSearch.setOnEditorActionListener { _, actionId, _ ->
            var handled = false
            // Only the search action is consumed, and it just hides the keyboard, because the
            // debounced stream already runs the search.
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                KeyboardUtils.hideKeyboard(this)
                handled = true
            }
            handled
        }
        registerReceiver(finishReceiver, IntentFilter("me.galmevan.FINISH_ACTIVITY"))
        add_member_container.setOnClickListener {
            startActivity(Intent(this, AddBoardMemberActivity::class.java))
        }
        // The add button is shown or hidden by the build flavor's flag.
        btn_add_member.updateVisibility(BuildFlavor.dialogOnMemberClick())
    }

    @SuppressLint("DefaultLocale")
    fun updateSectionTitles() {
        // Any filterMode value other than 0, 1 and 2 leaves both titles unchanged.
        when(filterMode) {
            1 -> {
                tv_right_section_title.text = adapter.itemCount.toString()
                tv_left_section_title.text = getString(R.string.silenced_member)
            }
            2 -> {
                tv_right_section_title.text = adapter.itemCount.toString()
                tv_left_section_title.text = getString(R.string.admins)
            }
            0 -> {
                // Mode 0 shows the board's total member count rather than the number loaded so
                // far; the `!!` throws if no board info is held yet.
                tv_right_section_title.text = presenter.currentBoardInfo()!!.membersCount.toString()
                tv_left_section_title.text = getString(R.string.all_members)
            }
        }
    }

    private lateinit var selfMember: BoardMember

    private fun updateOwnerControls() {
        // This must run before showMembers, which reads the lateinit selfMember and would throw if
        // it were unset.
        selfMember = presenter.currentMember()
        val board = presenter.currentBoardInfo()
        if(board?.affiliation == "owner")
            tv_add_member_title.text = getString(R.string.add_members)
        else
            add_member_container.updateVisibility(false)
    }

    /**
     * 0 shows all members, 1 silenced members and 2 admins; searchMembers and updateSectionTitles
     * both branch on it.
     */
    private var filterMode = 0

    override fun onInitialized(savedInstanceState: Bundle?) {
        super.onInitialized(savedInstanceState)
        // The first toolbar image action opens the filter menu, anchored to the toolbar's second
        // image button.
        disposables?.plusAssign(toolbar2.createObservable(ToolbarGalmevan.ToolbarElement.IMAGE_ACTION_1).subscribe {
            openFilterMenu(toolbar2.imgActionButton2)
        })
    }

    private fun openFilterMenu(view: View) {
        val popup = PopupMenu(this, view)
        popup.menuInflater.inflate(R.menu.menu_filter_member, popup.menu)
        popup.setOnMenuItemClickListener{
            when(it.itemId) {
                R.id.menu_admin -> {
                    // Each choice sets the mode, clears the query and reloads from page 1 through
                    // onRefresh.
                    filterMode = 2
                    inputSearch.text.clear()
                    onRefresh()
                    return@setOnMenuItemClickListener true
                }
                R.id.menu_silenced -> {
                    filterMode = 1
                    inputSearch.text.clear()
                    onRefresh()
                    return@setOnMenuItemClickListener true
                }

                else -> {
                    // Any item other than admins or silenced, including all members, falls back to
                    // mode 0.
                    filterMode = 0
                    inputSearch.text.clear()
                    onRefresh()
                    return@setOnMenuItemClickListener true
                }
            }
        }
        popup.show()
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        // Restores the board saved under "board" by onSaveInstanceState and hands it back to the
        // presenter.
        presenter.showBoard(savedInstanceState.getParcelable<Parcelable>("board") as Board)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putParcelable("board", presenter.currentBoardInfo())
    }

    override fun onLoadError(throwable: Throwable) {
        // The refresh spinner is stopped before the base class handles the error, so a failed
        // reload does not leave it spinning.
        if(swipeRefresh.isRefreshing)
            swipeRefresh.setRefreshing(false)
        super.onLoadError(throwable)
    }

    override fun hideProgress() {
        super.hideProgress()
        if(swipeRefresh.isRefreshing)
            swipeRefresh.setRefreshing(false)
    }

    private fun searchMembers(text: String) {
        // The count is shown only for the unfiltered, unsearched list, because in mode 0 it is the
        // board's total count.
        tv_right_section_title.updateVisibility(text.isBlank() && filterMode == 0)
        // Mode 2 asks for "owner" affiliation and mode 1 for true in the third argument; otherwise
        // both are passed as null.
        presenter.updateBoardProfile(text, if(filterMode == 2) "owner" else null, if(filterMode == 1) true else null)
    }

    override fun onRefresh() {
        // Pull-to-refresh reuses the same reset path as showMemberEmpty.
        showMemberEmpty()
    }

    companion object IntentFactory {
        fun createIntent(context: Context, id: String) : Intent {
            return Intent(context, BoardMembersActivity::class.java).putExtra(InstanceKeys.boardIdKey(), id)
        }

        /**
         * Same intent as createIntent, carrying the board id under the same key.
         */
        fun newIntent(context: Context, id: String): Intent = createIntent(context, id)
    }

    /** The list and its progress bar take turns; these show, hide or test one of them. */
    private fun makeVisible(view: View) = view.makeVisible()
    private fun makeGone(view: View) = view.makeGone()
    private fun makeInvisible(view: View) = view.makeInvisible()
    private fun isVisible(view: View) = view.isVisible()
}
