/*
 * Shows team members in a swipe-refreshable list with toolbar search, an empty-state panel and a
 * confirmation before a row is removed. initView wires the toolbar, empty panel, search, adapter
 * and refresh listener, then asks the presenter to load. The presenter answers through
 * showMembers, updateMemberState, showMember and stopRefreshing, which all work on the adapter and
 * the refresh spinner. The empty panel's subtitle and invite button appear only when
 * presenter.teamRole is "admin", while the floating button opens the invite screen for everyone.
 */
package me.galmevan.app.ui.activity

import android.content.Intent
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.medupmessenger.R
import io.reactivex.rxkotlin.plusAssign
import kotlinx.android.synthetic.main.activity_invited_members.*
import me.galmevan.app.main.MemberListView
import me.galmevan.app.main.TeamMemberView
import me.galmevan.app.adapter.TeamAdapter
import me.galmevan.app.ui.base.BaseActivity
import me.galmevan.app.dialogs.common.ConfirmationDialog
import me.galmevan.app.dialogs.common.create
import me.galmevan.app.ui.view.ToolbarGalmevan
import me.galmevan.app.util.features.ContextColors
import me.galmevan.core.database.model.TeamMember
import me.galmevan.core.util.rx.TextViewChangeObservable
import me.galmevan.core.util.view.isVisibleFlag
import me.galmevan.core.util.view.updateVisibility

class InvitedTeamMembersActivity : BaseActivity<TeamMemberView>(), MemberListView, TeamAdapter.TeamAdapterListener,
        SwipeRefreshLayout.OnRefreshListener {

    /**
     * Assigned in initView before presenter.showLoading is called, so presenter callbacks that
     * touch it find it set; any use before that assignment throws.
     */
    private lateinit var adapter: TeamAdapter


    private fun setupSearch() {

        // A true emission opens search: the toolbar gets a stream of the input's text and the
        // presenter gets the text already typed. A false emission clears that stream and calls
        // presenter.hideDialog.
        disposables?.plusAssign(toolbar.searchObservable.subscribe { aBoolean ->
            when (aBoolean) {
                true -> {

                    toolbar.setSearchQueryObservable(TextViewChangeObservable(toolbar.inputSearch, false).map(CharSequence::toString))
                    presenter.showMessage(toolbar.inputSearch.text.toString())
                }
                false -> {

                    toolbar.setSearchQueryObservable(null)
                    presenter.hideDialog()
                }
            }


        })


        // Subscribing before connect() means the handler above is already attached when the shared
        // stream starts emitting; the returned handle is kept on the toolbar.
        toolbar.searchDisposable = toolbar.searchObservable.connect()

    }


    override fun onRefresh() {

        // The spinner is turned off at once rather than when data arrives; showLoading then asks
        // the presenter to reload.
        if (swipeRefresh.isRefreshing) {
            swipeRefresh.isRefreshing = false
        }

        presenter.showLoading()
    }

    override fun showMembers(members: List<TeamMember>) {

        // Passing View.GONE hides the empty panel and stops the spinner before the rows are
        // filled.
        updateMemberState(View.GONE, false)

        // Booleans sort false before true, so the user's own profile goes last and the rest follow
        // name order: Bob, Alice and own-profile Zed become Alice, Bob, Zed.
        val sortedMembers = members.sortedWith(compareBy({ it.user.isOwnProfile }, { it.user.name }))

        adapter.setMembers(sortedMembers)


    }


    override fun updateMemberState(visibility: Int, isSearching: Boolean) {

        if (swipeRefresh.isRefreshing) {
            swipeRefresh.isRefreshing = false
        }

        if (visibility.isVisibleFlag()) {
            // The empty state replaces the rows shown before.
            adapter.setMembers(emptyList())
            // While searching, the panel shows only a no-results title; otherwise it shows the
            // invite prompt with its image and button.
            if (isSearching) {

                layoutNoData.showTitle(getString(R.string.no_result))
                layoutNoData.setSubTitleVisibility(false)
                layoutNoData.setActionButtonVisibility(false)

            } else {

                layoutNoData.show(getString(R.string.no_invited_members_yet), getString(R.string.connect_your_friends),
                        R.drawable.ic_defaultemptyfriend, getString(R.string.invite_members))

                layoutNoData.setSubTitleVisibility(true)
                layoutNoData.setActionButtonVisibility(true)
            }
            // These run after either branch, so the subtitle and action button end up shown only
            // when presenter.teamRole is "admin".
            layoutNoData.setSubTitleVisibility(presenter.teamRole == "admin")
            layoutNoData.setActionButtonVisibility(presenter.teamRole == "admin")
        }

        // Runs for every flag, so a non-visible flag hides the panel and leaves the current rows
        // in place.
        layoutNoData.updateVisibility(visibility.isVisibleFlag())

    }


    override fun onMemberClick(member: TeamMember) {


    }


    /**
     * On yes the dialog closes and the presenter is handed the member; a null member still gets
     * the dialog, but yes then does nothing beyond closing it.
     */
    override fun onDeleteClick(member: TeamMember?) {
        ConfirmationDialog.create(
                context = this@InvitedTeamMembersActivity,
                message = getString(R.string.confirm_decline_invitation),
                negativeButton = getString(R.string.no),
                neutralButton = null,
                positiveButton = getString(R.string.yes),
                positiveAction = { dialog, _ ->
                    dialog.dismiss()

                    member?.let {
                        presenter.showMember(it)
                    }

                }).show()


    }


    override fun stopRefreshing() {
        super.stopRefreshing()
        if (swipeRefresh.isRefreshing) {
            swipeRefresh.isRefreshing = false
        }
    }


    override fun getLayoutResId(): Int {
        return R.layout.activity_invited_members
    }


    override fun setupComponents() {
        appComponent.inject(this)
    }


    override fun initView() {

        toolbar.showWithActionImage(this@InvitedTeamMembersActivity,
                getString(R.string.invited_members),
                R.drawable.ic_searches)

        layoutNoData.show(getString(R.string.no_invited_members_yet), getString(R.string.connect_your_friends),
                R.drawable.ic_defaultemptyfriend, getString(R.string.invite_members))


        // Same admin gate as in updateMemberState; both this panel's button and invitemember_fab
        // open InviteTeamMemberActivity.
        layoutNoData.setSubTitleVisibility(presenter.teamRole == "admin")
        layoutNoData.setActionButtonVisibility(presenter.teamRole == "admin")
        layoutNoData.actionClicks().doOnNext {
            startActivity(Intent(this@InvitedTeamMembersActivity, InviteTeamMemberActivity::class.java))
        }.subscribe()

        setupSearch()
        // The empty panel starts visible and stays until showMembers or updateMemberState hides
        // it.
        layoutNoData.updateVisibility(true)


        rvMembers.layoutManager = LinearLayoutManager(this@InvitedTeamMembersActivity)

        adapter = TeamAdapter(this@InvitedTeamMembersActivity, TeamAdapter.declineRowType())
        rvMembers.adapter = adapter
        presenter.showLoading()

        swipeRefresh.setOnRefreshListener(this@InvitedTeamMembersActivity)
        swipeRefresh.setColorSchemeColors(ContextColors.getColor(this@InvitedTeamMembersActivity, R.color.colorPrimary))

        disposables?.plusAssign(toolbar.clicks(ToolbarGalmevan.ToolbarElement.IMAGE_ACTION_1).subscribe {
            toolbar.showSearchLayout()
        })



        invitemember_fab.setOnClickListener {
            startActivity(Intent(this@InvitedTeamMembersActivity, InviteTeamMemberActivity::class.java))
        }


    }

    /**
     * Removes only that member's row from the adapter; the list is not reloaded.
     */
    override fun showMember(member: TeamMember) {
        adapter.removeMember(member)
    }


}
