/*
 * Lets the user pick a board member to become admin, loading members from the presenter in pages.
 * The presenter's progress value acts as a page counter: 1 means a fresh list, and the adapter's
 * whenLoaded hook raises it to fetch more while the list is visible. Debounced search typing and
 * showMemberEmpty both clear the adapter and restart at 1. Tapping a member opens a confirmation
 * dialog whose positive button calls presenter.assignOwner. showBoardUpdated then returns the
 * board id with RESULT_OK and closes the screen.
 */
package me.galmevan.app.ui.activity

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import androidx.recyclerview.widget.LinearLayoutManager
import com.medupmessenger.R
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit
import kotlinx.android.synthetic.main.activity_assign_admin.*
import me.galmevan.app.adapter.MemberAdapter
import me.galmevan.app.ui.base.BaseActivity
import me.galmevan.app.dialogs.common.ConfirmationDialog
import me.galmevan.app.screen.board.admin.BoardMemberPresenter
import me.galmevan.app.screen.board.admin.BoardMemberView
import me.galmevan.core.database.model.BoardMember
import me.galmevan.core.util.rx.TextViewChangeObservable
import me.galmevan.core.util.view.isVisible
import me.galmevan.core.util.view.updateVisibility

class AssignAdminActivity : BaseActivity<BoardMemberPresenter>(),
        BoardMemberView, MemberAdapter.MemberActionListener, MemberAdapter.MemberSelectListener {

    /**
     * Restarts from the first page with an empty query after clearing the adapter.
     */
    override fun showMemberEmpty() {
        adapter.clear()
        presenter.setProgress(1)
        searchMembers("")
    }

    override fun showAnnouncement() {

    }

    override fun setupComponents() {
        appComponent.inject(this)
    }

    /**
     * Every page and search request goes through updateBoardProfile with this text and two nulls.
     */
    private fun searchMembers(text: String) {
        presenter.updateBoardProfile(text, null, null)
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_assign_admin
    }

    override fun showMembers(members: MutableList<BoardMember>) {
        // The current member is not offered as a candidate
        val peerId = members.indexOfFirst {
            it.user?.id == presenter.currentMember().user?.id
        }
        // When the current member is absent, the list is left as is; with [A, B, C] and current
        // member B, rows A and C are appended.
        if (peerId != -1) {
            val index = members.indexOfFirst {
                it.user?.id == presenter.currentMember().user?.id
            }
            members.removeAt(index)
        }
        // A value of 1 marks a fresh search, so old rows are dropped first; later pages are
        // appended after the existing rows.
        if (presenter.getProgress() == 1) {
            adapter.resetMembers()
        }
        adapter.appendMembers(members)
    }

    /**
     * Assigned in initView before any presenter request is made there.
     */
    private lateinit var adapter: MemberAdapter

    override fun cancel() {
        adapter.hideEmpty()
    }

    override fun hideProgress() {
        adapter.hideProgress()
    }

    override fun showMember(member: BoardMember) {
        adapter.addMember(member)
    }

    override fun confirm() {
        adapter.showProgress()
    }

    override fun showBoardUpdated() {
        val intent = Intent()
        // The value is null when the presenter has no current board info.
        intent.putExtra(PersonalChatDetailActivity.getBoardId(), presenter.currentBoardInfo()?.id)
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    override fun showLoading() {
        progress_bar_assign_admin.updateVisibility(false)
        rvMembers.updateVisibility(true)
    }

    override fun showRemovedMember(member: BoardMember) {
    }

    override fun initView() {
        galmevanToolbar.showWithSubTitle(this, getString(R.string.assign_admin), null, R.drawable.ic_btn_back)

        adapter = MemberAdapter(this, this)

        rvMembers.layoutManager = LinearLayoutManager(this)
        rvMembers.adapter = adapter

        // Paging continues only while rvMembers is visible, so no next-page request is made while
        // hideLoading has it hidden.
        adapter.whenLoaded {
            if (rvMembers.isVisible()) {
                presenter.setProgress(presenter.getProgress() + 1)
                searchMembers(inputSearch.text.toString())
            }
        }

        // Each debounced query clears the rows and restarts at page 1; observeOn moves the result
        // to the main thread, where the adapter can be touched.
        disposables?.add(
                TextViewChangeObservable(inputSearch, false)
                        .debounce(700, TimeUnit.MILLISECONDS)
                        .map { text -> text.toString() }
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe { text ->
                            adapter.clear()
                            presenter.setProgress(1)
                            searchMembers(text)
                        }
        )

        // The first load uses an empty query and passes false as the third argument, unlike later
        // calls, which pass null.
        presenter.updateBoardProfile("", null, false)
    }

    override fun hideLoading() {
        progress_bar_assign_admin.updateVisibility(true)
        rvMembers.updateVisibility(false, true)
    }

    fun confirmAssignAdmin(user: BoardMember) {
        // user!! throws NullPointerException if the member has no user.
        val dialog = ConfirmationDialog().attachMessage(String.format(getString(R.string.confirm_assign_admin), user.user!!.name))
        dialog.attachActivity(this)
        dialog.setNegativeButtonText(resources.getString(R.string.cancel))
        dialog.setNegativeListener(null)
        dialog.setPositiveButtonText(getString(R.string.assign))
        dialog.setPositiveListener(DialogInterface.OnClickListener { pers, _ ->
            pers?.let {
                it.dismiss()
                presenter.assignOwner(user)
            }
        })
        dialog.setCancelable(true)
        dialog.show()
    }

    /** The last page of members has arrived: scrolling asks for no more. */
    override fun dismiss() = adapter.setRefreshing(true)

    /** A tapped member is offered as the new admin, after confirmation. */
    override fun onMemberClick(member: BoardMember) = confirmAssignAdmin(member)
}
