/*
 * Shows a paged, searchable contact list where the user checks people to add or invite to the
 * current board, then submits their ids. The presenter loads pages and passes them to showUsers.
 * presenter.progress decides whether a page replaces the list (1) or is appended to it. Checked
 * ids live in selectedIds and survive new searches, so contacts that come back from a new search
 * stay checked. The done action sends those ids to presenter.setTags, and showEmpty then shows a
 * toast and closes the screen.
 */
package me.galmevan.app.ui.activity

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View
import android.view.inputmethod.EditorInfo
import androidx.recyclerview.widget.LinearLayoutManager
import com.medupmessenger.R
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.plusAssign
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit
import kotlinx.android.synthetic.main.activity_add_board_member.*
import me.galmevan.app.adapter.PickMemberAdapter
import me.galmevan.app.ui.base.BaseActivity
import me.galmevan.app.screen.board.admin.BoardInfoPresenter
import me.galmevan.app.screen.board.admin.BoardInfoView
import me.galmevan.app.ui.view.ToolbarGalmevan
import me.galmevan.app.util.KeyboardUtils
import me.galmevan.app.util.features.showToast
import me.galmevan.core.database.model.SelectableUser
import me.galmevan.core.database.model.User
import me.galmevan.core.util.rx.TextViewChangeObservable
import me.galmevan.core.util.view.isVisible
import me.galmevan.core.util.view.updateVisibility

class AddBoardMemberActivity : BaseActivity<BoardInfoPresenter>(), BoardInfoView, PickMemberAdapter.OnUserCheckedListener {

  private lateinit var adapter: PickMemberAdapter
  /**
   * Holds the same rows as the adapter, so a changed row can be written back at its position.
   */
  private val allUsers = mutableListOf<SelectableUser>()
  /**
   * Outlives list reloads, and showUsers uses it to restore check marks.
   */
  private val selectedIds = mutableListOf<String>()

  override fun onUserSelectionChanged(contact: SelectableUser) {
    // Rows are matched by user id, not by identity, because the adapter hands back a changed
    // SelectableUser.
    val pos = allUsers.indexOfFirst { it.user.id == contact.user.id }
    allUsers[pos] = contact

    if (contact.selected) {
      // A contact with a null id is never recorded, so it never counts toward the done button.
      contact.user.id?.let { selectedIds.add(it) }
    } else {
      selectedIds.remove(contact.user.id)
    }

    tv_right_section_title.text = selectedIds.size.toString()
    setToolbarActionVisible(selectedIds.isNotEmpty()) // enable done button
  }

  override fun showLoading() {
    progress_bar_add_board_member.updateVisibility(true)
  }

  override fun hideLoading() {
    progress_bar_add_board_member.updateVisibility(false)
    rvMembers.updateVisibility(true, true)
    setNoDataVisibility(View.GONE)
  }

  /**
   * These view callbacks only drive the adapter's paging footer state.
   */
  override fun dismiss() = adapter.dismiss()
  override fun cancel() = adapter.reload()
  override fun confirm() = adapter.loadFirstPage()

  override fun getLayoutResId() = R.layout.activity_add_board_member
  override fun setupComponents() = appComponent.inject(this)

  @SuppressLint("CheckResult")
  override fun initView() {

    toolbar.showWithSubTitleAndActionText(
      activity = this,
      title =
        if (presenter.currentBoard()?.affiliation == "owner")
          getString(R.string.add_members)
        else
          getString(R.string.invite_members),
      subTitle = null,
      backButton = R.drawable.ic_btn_back,
      actionText1 = getString(R.string.done)
    )
    layoutNoData.show(
      title = getString(R.string.no_contact_available),
      subTitle = getString(R.string.add_contacts_and_invite_them_board),
      imageRes = R.drawable.ic_defaultemptyfriend
    ) // overriding no data text

    toolbar.setActionVisibility(false) // hide done button for now
    tv_left_section_title.text = getString(R.string.add_members)
    tv_right_section_title.text = "0".format()

    // set up adapter initially to start pagination
    adapter = PickMemberAdapter(this)
    rvMembers.layoutManager = LinearLayoutManager(this)
    rvMembers.adapter = adapter

    // set up scrolling to bottom listener for pagination
    adapter.loadNextPage {
      if (rvMembers.isVisible()) {
        presenter.progress += 1
        searchMembers(inputSearch.text.toString())
      }
    }

    // set the initial view
    searchMembers()

    // set up debounce search listener
    disposables?.plusAssign(
      TextViewChangeObservable(inputSearch, false)
        .debounce(700, TimeUnit.MILLISECONDS)
        .map(CharSequence::toString)
        .observeOn(AndroidSchedulers.mainThread())
        .subscribeOn(Schedulers.io())
        .subscribe {
          adapter.retry()
          presenter.progress = 1
          searchMembers(it)
        }
    )

    // The search key only hides the keyboard; the debounced text watcher already runs the search.
    inputSearch.setOnEditorActionListener { _, actionId, _ ->
      if (actionId == EditorInfo.IME_ACTION_SEARCH) {
        KeyboardUtils.hideKeyboard(this)
        true
      } else {
        false
      }
    }
  }

  override fun showEmpty() {
    // The text depends on the role the same way as the toolbar title.
    showToast(
      context = this,
      text = getString(
        if (presenter.currentBoard()?.affiliation == "owner")
          R.string.success_add_member_toast_text
        else
          R.string.success_invite_member
      )
    )
    finish()
  }

  @SuppressLint("DefaultLocale")
  override fun showUsers(contacts: List<User>) {
    // if first page retrieved we need to bind check state of each contact
    if (presenter.progress == 1) {
      rvMembers.updateVisibility(true)
      setNoDataVisibility(View.GONE)

      // set users list of selictable
      allUsers.clear()

      // Restores checks: if selectedIds holds "a" and the page has contacts a and b, a comes back
      // checked and b unchecked.
      contacts
        .mapTo(allUsers) { contact ->
          SelectableUser(
            user = contact,
            selected = selectedIds.find { it == contact.id } != null
          )
        }
      adapter.setUsers(allUsers)
    } else {
      contacts
        .map { contact ->
          val isChecked = selectedIds.find { it == contact.id } != null
          SelectableUser(contact, isChecked)
        }
        .let {
          // Appending to both lists keeps allUsers positions equal to adapter positions.
          allUsers.addAll(it)
          adapter.appendUsers(it)
        }
    }
  }

  override fun onInitialized(savedInstanceState: Bundle?) {
    super.onInitialized(savedInstanceState)

    disposables?.plusAssign(
      toolbar.clicks(ToolbarGalmevan.ToolbarElement.TEXT_ACTION).compose(bindToLifecycle())
        .subscribe {
          // Sends a copy of the ids as an ArrayList, so later changes to selectedIds don't reach
          // the presenter.
          presenter.setTags(selectedIds.toCollection(ArrayList()))
        }
    )
  }

  /**
   * Every load, paging included, goes through updateBoardName; the initial load passes an empty
   * filter.
   */
  private fun searchMembers(filter: String = "") = presenter.updateBoardName(filter)

  /**
   * Takes a View visibility constant such as View.GONE.
   */
  fun setNoDataVisibility(visibility: Int) {
    layoutNoData.visibility = visibility
  }

  /** The done action is offered only while at least one contact is picked. */
  companion object
}
