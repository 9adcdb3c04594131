/*
 * Shows a paged, searchable list of team members and reloads it on swipe, typing or scroll.
 * presenter.progress acts as the page counter. Each search resets it to 1, and the adapter's
 * whenLoaded callback bumps it before asking for more with the current search text. The presenter
 * answers through showTeamMembers, which replaces the list on page 1 and appends on later pages.
 * The toolbar image action opens InviteTeamMemberActivity, and the activity listens for the same
 * finish broadcast that UserProfileActivity sends.
 */
package me.galmevan.app.ui.activity

import android.annotation.SuppressLint
import android.content.Intent
import android.content.IntentFilter
import android.view.inputmethod.EditorInfo
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit
import kotlinx.android.synthetic.main.activity_list_entity.*
import me.galmevan.app.adapter.MemberAdapter2 as MemberAdapter
import me.galmevan.app.ui.base.BaseActivity
import me.galmevan.app.screen.team.TeamMemberView2 as TeamMemberView
import me.galmevan.app.screen.team.TeamPresenter
import me.galmevan.app.ui.view.ToolbarGalmevan
import me.galmevan.app.util.features.ContextColors
import me.galmevan.app.util.KeyboardUtils.hideKeyboard
import me.galmevan.core.database.model.TeamEntity
import me.galmevan.core.database.model.TeamMember
import me.galmevan.core.util.rx.TextViewChangeObservable
import me.galmevan.core.util.view.updateVisibility

class TeamMemberListActivity : BaseActivity<TeamPresenter>(), TeamMemberView, SwipeRefreshLayout.OnRefreshListener, MemberAdapter.MemberClickListener {
    override fun setupComponents() {
        appComponent.inject(this)
    }

    private lateinit var adapter: MemberAdapter

    override fun getLayoutResId() = com.medupmessenger.R.layout.activity_list_entity


    @SuppressLint("CheckResult")
    override fun initView() {
        // The action image appears only when presenter.isEditable(); otherwise 0 is passed, which
        // is no valid resource id.
        toolbar.showWithSubTitleAndActionImage(
                this,
                getString(com.medupmessenger.R.string.figur_section_title),
                "",
                com.medupmessenger.R.drawable.ic_btn_back,
                if (presenter.isEditable()) com.medupmessenger.R.drawable.ic_create else 0)
        adapter = MemberAdapter(this)
        rv_entities.layoutManager = LinearLayoutManager(this)
        rv_entities.adapter = adapter
        // request the next page when the adapter has shown the loaded one
        adapter.whenLoaded {
            // Page goes 1 → 2 → 3 with each load, and the current search text is kept so the next
            // page continues the same query.
            presenter.progress++
            search(et_search.text.toString())
        }
        search()
        tv_left_section_title.text = getString(com.medupmessenger.R.string.semua_figur_section_text)
        swipeRefresh.setOnRefreshListener(this)
        swipeRefresh.setColorSchemeColors(ContextColors.getColor(this, com.medupmessenger.R.color.colorPrimary))
        // Typing "ann" quickly emits once, 700 ms after the last keystroke; the subscription is
        // kept in disposables with the toolbar click stream.
        disposables?.addAll(TextViewChangeObservable(et_search, false).debounce(700, TimeUnit.MILLISECONDS)
                .map(CharSequence::toString)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    adapter.showEmpty()
                    // The reset must come before search so that showTeamMembers sees page 1 and
                    // replaces the old results instead of appending to them.
                    presenter.progress = 1
                    search(it)
                }),
                toolbar.createObservable(ToolbarGalmevan.ActionType.IMAGE_ACTION_1).subscribe {
                    startActivity(Intent(this, InviteTeamMemberActivity::class.java))
                }
        )
        // The search key only hides the keyboard and consumes the event; the query itself runs
        // through the debounced text stream.
        et_search.setOnEditorActionListener { _, action_id, _ ->
            if (action_id == EditorInfo.IME_ACTION_SEARCH) {
                hideKeyboard(this)
                return@setOnEditorActionListener true
            } else return@setOnEditorActionListener false
        }
        // UserProfileActivity.showConversation sends this action before it opens a conversation.
        registerReceiver(finishReceiver, IntentFilter("me.galmevan.FINISH_ACTIVITY"))
    }

    private fun search(query: String = "") = presenter.setName(query)

    @SuppressLint("CheckResult")
    override fun onRefresh() {
        // The spinner is cleared at once; the reload is shown through the adapter's empty and
        // progress states instead.
        if (swipeRefresh.isRefreshing) swipeRefresh.isRefreshing = false
        adapter.showEmpty()
        presenter.progress = 1
        search(et_search.text.toString())
    }

    /**
     * confirm, cancel and dismiss map presenter callbacks onto adapter states.
     */
    override fun confirm() = adapter.showProgress()

    override fun cancel() = adapter.hideProgress()

    override fun dismiss() = adapter.hideEmpty()


    override fun showProgress() {
        progress_bar_team_entity.updateVisibility(false)
        rv_entities.updateVisibility(true)
    }


    override fun hideProgress() {
        progress_bar_team_entity.updateVisibility(true)
        rv_entities.updateVisibility(false, true)
    }


    override fun showTeamMembers(members: List<TeamMember>) {
        // With progress 1 the members replace the list; after whenLoaded raises progress to 2, the
        // next batch is appended.
        if (presenter.progress == 1) adapter.setMembers(members) else adapter.appendMembers(members)
    }

    override fun onMemberClick(entity: TeamEntity) {
        // This requires the adapter to hand back TeamMember instances, since the cast to reach
        // user is unchecked.
        startActivity(FigurProfileActivity.intent(this, (entity as TeamMember).user))
    }

}
