/*
 * Collects email addresses to invite. A RecyclerView of text rows is backed by InputTextAdapter,
 * which reports edits back through the InputTextListener callbacks. The toolbar's text action
 * sends the collected texts to presenter.inviteMembers. The presenter replies with showInputs to
 * refresh rows, or with showEmptyState, which closes the screen with a sent toast.
 */
package me.galmevan.app.ui.activity

import androidx.recyclerview.widget.LinearLayoutManager
import com.medupmessenger.R
import kotlinx.android.synthetic.main.activity_invite_team_member.*
import me.galmevan.app.adapter.InputTextAdapter
import me.galmevan.app.ui.base.BaseActivity
import me.galmevan.app.screen.team.MembersPresenter
import me.galmevan.app.screen.team.MembersView
import me.galmevan.app.ui.view.ToolbarGalmevan
import me.galmevan.app.util.features.showToast
import me.galmevan.core.network.model.response.InputText

class InviteTeamMemberActivity: BaseActivity<MembersPresenter>(), MembersView, InputTextAdapter.InputTextListener {
    override fun getLayoutResId(): Int = R.layout.activity_invite_team_member

    override fun setupComponents() {
        appComponent.inject(this)
    }

    /**
     * Assigned in initView. The listener callbacks and the send action use it, so initView must
     * run before them.
     */
    private lateinit var adapter: InputTextAdapter

    override fun initView() {
        toolbar2.showWithSubTitleAndActionText(this, getString(R.string.invite_members), null, R.drawable.ic_btn_back, getString(R.string.send_button))
        toolbar2.setActionVisibility(true)
        toolbar2.setAction1Enabled(true)

        rvEmail.layoutManager = LinearLayoutManager(this)
        adapter = InputTextAdapter(this, 0)
        rvEmail.adapter = adapter
        // Starts with one empty row, so there is a field to type in.
        adapter.addEmptyRowAt(0)

        disposables?.run {
            // The send subscription is made only when disposables is non-null.
            add(toolbar2.createObservable(ToolbarGalmevan.ToolbarElement.TEXT_ACTION).subscribe { presenter.inviteMembers(adapter.collectTexts(false)) })
        }
    }

    override fun showInputs(codes: List<InputText>) {
        adapter.updateCodes(codes)
    }

    override fun showEmptyState() {
        finish()
        showToast(getString(R.string.invites_sent))
    }

    override fun onEmailChanged(inputText: InputText, text: String, position: Int) {
        // The row is replaced with a new InputText that holds only the typed text.
        adapter.setItemAt(InputText(text = text), position)
        adapter.addEmptyRowAt(position)
        // Sets the view cache to the row count, so rows scrolled off screen keep their views
        // instead of being rebound.
        rvEmail.setItemViewCacheSize(adapter.getItemCount())
        // Scrolls to the last row. With three rows that is position 2.
        rvEmail.scrollToPosition(adapter.getItemCount() - 1)
    }

    override fun onItemChanged(inputText: InputText, position: Int) {
        adapter.removeRowAt(position)
        // Shrinks the cache to match the smaller row count.
        rvEmail.setItemViewCacheSize(adapter.getItemCount())
    }
}
