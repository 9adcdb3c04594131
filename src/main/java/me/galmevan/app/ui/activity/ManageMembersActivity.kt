/*
 * Shows a team's members in a paged list and passes member actions to the presenter. initView
 * builds the adapter and requests the first page. Each time the adapter reports it has loaded, the
 * presenter's page counter goes up by one and the next page is requested. The presenter answers
 * through the TeamView callbacks: showMembers replaces the list while the counter is 1 and appends
 * after that, and the loading and empty callbacks switch between the progress bar, the list and
 * the no-data layout. Tapping a member opens an options dialog whose choices come back as view,
 * promote or remove calls. Handing over the admin role goes through a confirmation dialog and a
 * picker activity whose result returns under request code 12.
 */
package me.galmevan.app.ui.activity

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.os.Parcelable
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.medupmessenger.R
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.plusAssign
import kotlinx.android.synthetic.main.activity_manage_members.*
import me.galmevan.app.adapter.TeamAdapter
import me.galmevan.app.ui.base.BaseActivity
import me.galmevan.app.dialogs.MemberOptionsDialog2 as MemberOptionsDialog
import me.galmevan.app.dialogs.common.ConfirmationDialog
import me.galmevan.app.screen.team.TeamMemberView
import me.galmevan.app.screen.team.TeamView
import me.galmevan.app.ui.view.ToolbarGalmevan
import me.galmevan.app.util.ContextUtils
import me.galmevan.core.database.model.Cast
import me.galmevan.core.database.model.TeamMember
import me.galmevan.core.util.rx.TextViewChangeObservable
import me.galmevan.core.util.view.isVisibleFlag
import me.galmevan.core.util.view.makeGone
import me.galmevan.core.util.view.makeVisible
import me.galmevan.core.util.view.updateVisibility

class ManageMembersActivity : BaseActivity<TeamMemberView>(),
    TeamView,
    TeamAdapter.TeamAdapterListener,
    MemberOptionsDialog.MemberActionListener {

    /**
     * Assigned only in initView, so any callback reaching the adapter before initView runs throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var adapter: TeamAdapter

    override fun getLayoutResId(): Int {
        return R.layout.activity_manage_members
    }

    override fun setupComponents() {
        appComponent.inject(this)
    }

    override fun initView() {
        layoutNoData.show(getString(R.string.no_members_yet),
                          getString(R.string.connect_your_friends),
                          R.drawable.ic_defaultemptyfriend,
                          getString(R.string.invite_members))
        toolbar.showWithActionImage(this, getString(R.string.manage_members), R.drawable.ic_searches)

        with(rvMembers) {
            layoutManager = LinearLayoutManager(this@ManageMembersActivity)
            // Inside with(rvMembers), adapter means the RecyclerView's own property, so also
            // copies the same instance into the activity field.
            adapter = TeamAdapter(this@ManageMembersActivity, TeamAdapter.defaultRowTypes()).also {
                this@ManageMembersActivity.adapter = it
            }
        }

        // The counter is raised before fetching so that the answering showMembers call sees a
        // value above 1 and appends instead of replacing.
        adapter.whenLoaded {
            presenter.setProgress(presenter.getProgress() + 1)
            presenter.getMembersFromServer()
        }

        presenter.getMembersFromServer()

        disposables?.plusAssign(
            toolbar.clicks(ToolbarGalmevan.ToolbarElement.IMAGE_ACTION_1).subscribe {
                toggleSearch()
            }
        )

        registerReceiver(finishReceiver, IntentFilter("me.galmevan.FINISH_ACTIVITY"))

        layoutButtonInviteMembers.setOnClickListener {
            startActivity(Intent(this, InvitedTeamMembersActivity::class.java))
        }
    }

    /**
     * Hides the no-data layout first, so the empty message and the progress bar never show
     * together.
     */
    override fun showLoading() {
        setSilence(View.GONE, false)
        progress_bar_manage_member.makeVisible()
        rvMembers.updateVisibility(false, true)
    }

    override fun hideLoading() {
        progress_bar_manage_member.makeGone()
        rvMembers.updateVisibility(true)
    }

    override fun showMembers(members: List<TeamMember>) {
        // Booleans sort false before true, so the user's own profile ends up last and everyone
        // else is ordered by name; for example Dana (own), Ben and Ari come out as Ari, Ben, Dana.
        val sortedMembers = members.sortedWith(compareBy({ it.user.isOwnProfile }, { it.user.name }))

        // Only the first page updates the empty layout; later pages that come back empty leave the
        // already shown rows alone.
        if (presenter.getProgress() == 1) {
            layoutNoData.updateVisibility(sortedMembers.isEmpty())
            adapter.setMembers(sortedMembers)
        } else {
            adapter.appendMembers(sortedMembers)
        }
    }

    /**
     * Despite the name, this removes the given member from the adapter.
     */
    override fun showMember(member: TeamMember) {
        adapter.removeMember(member)
    }

    override fun updateMember(member: TeamMember) {
        adapter.updateMember(member)
    }

    override fun clearMembers() {

    }

    /**
     * The member list and newRole are not used by the dialog itself and are only forwarded to the
     * picker activity.
     */
    override fun addMemberToList(members: List<TeamMember>, newRole: TeamMember) {
        val message = ContextUtils.ErrorHandler.getErrorMessage(this, 39)
        val title = getString(R.string.assign_admin)

        ConfirmationDialog.newInstance(message, this) {
            setNegativeButtonText(this@ManageMembersActivity.resources.getString(R.string.cancel))
            setNegativeButtonListener(null)
            setPositiveButtonText(title)
            setPositiveButtonListener(DialogInterface.OnClickListener { dialog, _ ->
                dialog?.let {
                    it.dismiss()
                    // Request code 12 must match the check in onActivityResult, otherwise the
                    // chosen member is ignored.
                    this@ManageMembersActivity.startActivityForResult(
                        MemberListActivity.createIntent(this@ManageMembersActivity,
                                                        this@ManageMembersActivity.getString(R.string.assign_admin),
                                                        members,
                                                        newRole),
                        12)
                }
            })
            setCancelable(true)
        }.show()
    }

    /**
     * Only when the state counts as visible is the text rebuilt: a search gets a bare no-result
     * message, while an empty team gets the full prompt. In both cases the subtitle and action
     * button appear only for the "admin" role.
     */
    override fun setSilence(state: Int, filteringBySearch: Boolean) {
        if (state.isVisibleFlag()) {
            if (filteringBySearch)
                layoutNoData.show(getString(R.string.no_result))
            else
                layoutNoData.show(getString(R.string.no_members_yet),
                                  getString(R.string.connect_your_friends),
                                  R.drawable.ic_defaultemptyfriend,
                                  getString(R.string.add_friends))

            layoutNoData.setSubTitleVisibility(presenter.getTeamRole() == "admin")
            layoutNoData.setActionButtonVisibility(presenter.getTeamRole() == "admin")
        }

        layoutNoData.updateVisibility(state.isVisibleFlag())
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

    /**
     * A null member does nothing; otherwise the presenter's onInviteSent handles the row's delete
     * action.
     */
    override fun onDeleteClick(teamMember: TeamMember?) {
        teamMember?.let {
            presenter.onInviteSent(teamMember)
        }
    }

    override fun onMemberClick(teamMember: TeamMember) {
        MemberOptionsDialog(this, teamMember, this)
            .dialog.show()
    }

    override fun onViewMember(teamMember: TeamMember) {
        startActivity(UserProfileActivity.createIntent(this, teamMember.user))
    }

    override fun onMakeAdmin(teamMember: TeamMember) {
        presenter.onMemberPromoted(teamMember)
    }

    override fun onRemoveMember(teamMember: TeamMember) {
        presenter.onMemberRoleChanged(teamMember, "")
    }

    override fun showCasts(casts: List<Cast>) {
        // Do nothing
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results from other requests, and cancelled picks, fall through with no role change.
        if (resultCode == Activity.RESULT_OK && requestCode == 12) {
            val chosenUser =
                data?.getParcelableExtra<Parcelable>(MemberListActivity.CHOSEN_MEMBER) as TeamMember
            timber.log.Timber.e("CHOSEN MEMBER ID: " + chosenUser.id)
            val adminUser =
                data?.getParcelableExtra<Parcelable>(MemberListActivity.MEMBER_INSTANCE) as TeamMember
            timber.log.Timber.e("ADMIN MEMBER ID: " + adminUser.id)

            // If the admin entry has no id, the method returns before asking for any role change.
            presenter.onMemberRoleChanged(chosenUser, adminUser.id ?: return)
        }
    }

    /**
     * The subscriber is attached before connect() so it gets every search emission from the start.
     * Each emission resets the page counter to 1 and empties the adapter, so the filtered results
     * replace the list instead of being appended to it.
     */
    private fun toggleSearch() {
        disposables?.plusAssign(toolbar.searchObservable.observeOn(AndroidSchedulers.mainThread())
                                    .subscribe {
                                        toolbar.searchQueryObservable =
                                            TextViewChangeObservable(toolbar.inputSearch, false).map(CharSequence::toString)
                                        adapter.showEmpty()
                                        presenter.setProgress(1)
                                        presenter.getMembersFromServer(toolbar.inputSearch.text.toString())
                                    })
        // The connection is kept on the toolbar, which holds the handle for ending the search
        // stream.
        toolbar.searchDisposable = toolbar.searchObservable.connect()
        toolbar.showSearch()
        toolbar.setOnSearchActionListener()
    }

    companion object
}
