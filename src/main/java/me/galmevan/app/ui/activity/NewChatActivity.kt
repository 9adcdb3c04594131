/*
 * Lists team members so the user can start a new chat. initView builds the adapter and toolbar,
 * then asks the presenter to load the team and select members. The presenter answers through
 * showMembers, showEmptyState or showTeamThread, and showTeamThread replaces this screen with the
 * personal conversation. The toolbar's first action opens a menu whose refresh item reloads
 * members. The second action shows the search field and binds its text to the adapter's filter.
 */
package me.galmevan.app.ui.activity

import android.view.MenuItem
import android.view.View
import android.widget.PopupMenu
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.medupmessenger.R
import io.reactivex.rxkotlin.plusAssign
import kotlinx.android.synthetic.main.activity_new_chat.*
import me.galmevan.app.teammembers.TeamPresenter
import me.galmevan.app.teammembers.TeamView
import me.galmevan.app.adapter.MemberListAdapter
import me.galmevan.app.ui.base.BaseActivity
import me.galmevan.app.dialogs.TutorialDialogFragment
import me.galmevan.app.ui.view.ToolbarGalmevan
import me.galmevan.app.util.AnalyticsLogger
import me.galmevan.core.database.model.ConversationThread
import me.galmevan.core.database.model.TeamMember
import me.galmevan.core.util.Constants
import me.galmevan.core.util.rx.TextViewChangeObservable

class NewChatActivity: BaseActivity<TeamPresenter>(), TeamView,
        SwipeRefreshLayout.OnRefreshListener, MemberListAdapter.MemberListener {

  private lateinit var adapter: MemberListAdapter

  override fun getLayoutResId() = R.layout.activity_new_chat

  override fun onRefresh() {
    presenter.selectMembers()
  }

  override fun showEmptyState() {
    TutorialDialogFragment().show(fragmentManager, "CREATE_BOARD_TUTORIAL_STATE")
  }

  override fun showTeamThread(thread: ConversationThread) {
    finish()
    startActivity(PersonalConversationActivity.createIntent(this, thread))
  }

  override fun setupComponents() {
    appComponent.inject(this)
  }

  fun bindSearch() {
    // If disposables is null, no search is bound. Each call adds one more subscription, and each
    // one filters the adapter with the current text.
    disposables?.let {
      it += TextViewChangeObservable(toolbar2.inputSearch, false)
          .map { it.toString() }
          .subscribe { text ->
            adapter.filterMembers(text)

          }
    }
  }

  override fun initView() {
    adapter = MemberListAdapter(this)
    toolbar2.showWithBackAndActions(this, getString(R.string.create_new_conversation_title),
        R.drawable.ic_btn_back, R.drawable.ic_threedot, R.drawable.ic_searches)
    val linearLayoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
    rvMembers.layoutManager = linearLayoutManager
    rvMembers.adapter = adapter
    // A zero change duration swaps updated rows at once, with no cross-fade.
    rvMembers.itemAnimator?.setChangeDuration(0)
    // The team is loaded first, then the presenter's dismiss step runs, then members are selected;
    // the members reach showMembers.
    presenter.loadTeam()
    presenter.onDismiss()
    presenter.selectMembers()

    disposables?.addAll(toolbar2.createObservable(ToolbarGalmevan.ToolbarElement.IMAGE_ACTION_1)
        .subscribe {
          showMenu(toolbar2.imgActionButton1)
        },
        toolbar2.createObservable(ToolbarGalmevan.ToolbarElement.IMAGE_ACTION_2).subscribe { _ ->
          bindSearch()
          toolbar2.showSearch()
          toolbar2.setOnSearchActionListener()
        })
  }

  override fun showMembers(members: List<TeamMember>) {
    hideProgress()
    // An empty list leaves the members the adapter already holds.
    if (!members.isEmpty()) {
      adapter.setAllMembers(members)
    }
  }

  override fun onMemberClick(member: TeamMember) {
    // A tap hands the member to the presenter and logs the new chat selection event.
    presenter.removeMember(member)
    AnalyticsLogger.instance.logDualParamEvent(this, Constants.AnalyticsEvents.newChat,Constants.AnalyticsEvents.selectMember)
  }

  override fun onDeleteClick(member: TeamMember) {

  }

  private fun showMenu(v: View) {
    val popup = PopupMenu(this, v)
    popup.menuInflater.inflate(R.menu.menu_newchat, popup.menu)
    popup.setOnMenuItemClickListener { item: MenuItem ->
      when (item.itemId) {
        R.id.menu_refresh -> {
          // A non-cancelable loading dialog covers the screen while the members are selected
          // again.
          setLoading(false)
          presenter.selectMembers()
          return@setOnMenuItemClickListener true
        }
        else -> false
      }
    }
    popup.show()
  }

  /**
   * The loading dialog while the members are fetched again; cancelable as given.
   */
  private fun setLoading(cancelable: Boolean) = showLoading(cancelable)
}
