/*
 * Shows a searchable, paged list of boards in a RecyclerView, with BoardSearchPresenter calling
 * back through the BoardSearchView methods. Every query goes through presenter.openBoard.
 * presenter.progress acts as a page counter shared by activity and presenter: a new query or swipe
 * refresh resets it to 1, and the adapter's load-more callback increments it. showBoards reads it
 * to decide between replacing and appending. initView must run first, since it creates the adapter
 * the other methods use.
 */
package me.galmevan.app.ui.activity

import android.annotation.SuppressLint
import android.content.Intent
import android.content.IntentFilter
import android.view.inputmethod.EditorInfo
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.medupmessenger.R
import io.reactivex.android.schedulers.AndroidSchedulers
import kotlinx.android.synthetic.main.activity_list_entity.*
import me.galmevan.app.adapter.MemberAdapter2
import me.galmevan.app.ui.base.BaseActivity
import me.galmevan.app.board.list.BoardSearchPresenter
import me.galmevan.app.board.list.BoardSearchView
import me.galmevan.app.ui.view.ToolbarGalmevan
import me.galmevan.app.util.KeyboardUtils
import me.galmevan.app.util.features.ContextColors
import me.galmevan.core.database.model.Board
import me.galmevan.core.database.model.TeamEntity
import me.galmevan.core.util.rx.TextViewChangeObservable
import me.galmevan.core.util.view.updateVisibility
import java.util.concurrent.TimeUnit

class BoardListActivity : BaseActivity<BoardSearchPresenter>(), BoardSearchView,
    SwipeRefreshLayout.OnRefreshListener, MemberAdapter2.MemberClickListener {

    private lateinit var adapter: MemberAdapter2

    override fun getLayoutResId() = R.layout.activity_list_entity

    private fun searchTeams(s: String = "") {
        presenter.openBoard(s)
    }

    @SuppressLint("CheckResult")
    override fun onRefresh() {
        // The swipe spinner is cleared before reloading; hideRefresh clears it again when the
        // presenter finishes.
        if (swipeRefresh.isRefreshing) swipeRefresh.isRefreshing = false
        adapter.showEmpty()
        // Back to page 1 so the next showBoards replaces the list, keeping the current search
        // text.
        presenter.progress = 1
        searchTeams(et_search.text.toString())
    }

    override fun showBoardsEmpty() {
        updateVisibility(progress_bar_team_entity, false)
        updateVisibility(rv_entities, true)
    }

  //Loading Animation
    override fun clearBoards(){
        updateVisibility(progress_bar_team_entity, true)
        updateVisibility(rv_entities, false, true)
    }

    override fun hideRefresh() {
        super.hideRefresh()
        swipeRefresh.isRefreshing = false
    }

    override fun setupComponents() {
        appComponent.inject(this)
    }

    override fun confirm() {
        adapter.showProgress()
    }

    override fun cancel() {
        adapter.hideProgress()
    }

    override fun dismiss() {
        adapter.hideEmpty()
    }

    //Show Teams/Boards
    override fun showBoards(list: List<Board>) {
        // Page 1 replaces the items. For example, after a new search progress is 1 and the list is
        // swapped; after two load-more callbacks progress is 3 and results are appended.
        if (presenter.progress == 1) adapter.setMembers(list) else adapter.appendMembers(list)
    }

    @SuppressLint("CheckResult")
    override fun initView() {
        toolbar2.showWithSubTitleAndActionImage(
            this,
            getString(R.string.diskusi_section_title), "",
            R.drawable.ic_btn_back,
            R.drawable.ic_create
        )
        // The create action is shown only when formatTitle("TEAM_ROLE") returns exactly "admin".
        toolbar2.setImageAction1Visibility(presenter.formatTitle("TEAM_ROLE") == "admin")
        adapter = MemberAdapter2(this)
        with(rv_entities) {
            layoutManager = LinearLayoutManager(this@BoardListActivity)
            adapter = this@BoardListActivity.adapter
        }
        // Incrementing before the search makes the result append as the next page rather than
        // replace.
        adapter.whenLoaded {
            presenter.progress++
            searchTeams(et_search.text.toString())
        }
        searchTeams()
        tv_left_section_title.text = getString(R.string.semua_diskusi_section_text)
        swipeRefresh.setOnRefreshListener(this)
        swipeRefresh.setColorSchemeColors(ContextColors.getColor(this, R.color.colorPrimary))
        // Each keystroke restarts a 700 ms timer, so the query runs only after typing pauses. It
        // clears the list and resets to page 1, then runs on the main thread because it touches
        // the adapter.
        disposables?.addAll(
            TextViewChangeObservable(et_search, false)
                .debounce(700, TimeUnit.MILLISECONDS)
                .map(CharSequence::toString)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    adapter.showEmpty()
                    presenter.progress = 1
                    searchTeams(it)
                },

            toolbar2.createObservable(ToolbarGalmevan.ToolbarElement.IMAGE_ACTION_1)
                .subscribe { startActivity(Intent(this@BoardListActivity, CreateDiskusiActivity::class.java)) }
        )
        // The search key only hides the keyboard and consumes the action; the debounced watcher
        // already runs the query.
        et_search.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                KeyboardUtils.hideKeyboard(this@BoardListActivity)
                true
            } else false
        }
        // finishReceiver listens for the "me.galmevan.FINISH_ACTIVITY" broadcast action.
        registerReceiver(finishReceiver, IntentFilter("me.galmevan.FINISH_ACTIVITY"))
    }

    override fun onMemberClick(entity: TeamEntity) {
        // The cast holds only while the adapter contains Boards from showBoards; any other
        // TeamEntity would throw ClassCastException.
        startActivity(DiskusiProfileActivity.newIntent(this, entity as Board))
    }

}
