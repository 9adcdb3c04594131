/*
 * Lets the user pick one or more conversation threads and forward a message to them; the message
 * and its source thread arrive in the launching intent. The presenter's loadThreads call feeds
 * showThreads, which builds a flat list of section headers and threads for ThreadListAdapter. The
 * adapter reports checks through onThreadChecked, which keeps selectedThreads and toggles the
 * toolbar action. Pressing that action either schedules MessageForwardJob for several targets or,
 * for a single target, opens the matching conversation screen with the message. items is shared by
 * showThreads and updateEmptyState and must be set in initView before threads load.
 */
package me.galmevan.app.ui.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.medupmessenger.R
import io.reactivex.Completable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.plusAssign
import java.util.concurrent.TimeUnit
import com.medupmessenger.R.id as ViewIds
import me.galmevan.app.adapter.ThreadListAdapter
import me.galmevan.app.ui.base.BaseActivity
import me.galmevan.app.ui.base.ConversationActivity
import me.galmevan.app.conversations.ThreadsPresenter
import me.galmevan.app.conversations.ThreadsView
import me.galmevan.app.ui.view.NoDataLayout
import me.galmevan.app.ui.view.ToolbarGalmevan
import me.galmevan.app.util.KeyboardUtils
import me.galmevan.core.database.model.ConversationThread
import me.galmevan.core.database.model.Message
import me.galmevan.core.util.events.RxHelper
import me.galmevan.core.util.rx.TextViewChangeObservable
import me.galmevan.core.util.view.isAppId
import me.galmevan.core.util.view.isVisibleFlag
import me.galmevan.core.util.view.updateVisibility
import app.chat.job.MessageForwardJob

class MessageForwardActivity : BaseActivity<ThreadsPresenter>(), ThreadsView, ThreadListAdapter.ThreadCheckListener {
    override fun getLayoutResId(): Int =
        R.layout.activity_message_forward

    /**
     * Caches findViewById results by id. getOrPut stores a lookup only when the map holds no
     * non-null value, so an id that resolved to null is searched again on the next call.
     */
    private var viewCache = HashMap<Int, View?>()

    fun findViewCached(viewId: Int): View? {
        return viewCache?.getOrPut(viewId) { findViewById(viewId) }
    }

    /**
     * Kept in the order threads were checked; with exactly one entry, that thread is the forward
     * target.
     */
    private val selectedThreads: ArrayList<ConversationThread> = arrayListOf()

    /**
     * Header strings interleaved with ConversationThread rows; assigned in initView.
     */
    private lateinit var items: MutableList<Any>
    /**
     * Null until the first showThreads call, and replaced by a new adapter on each later call.
     */
    private var adapter: ThreadListAdapter? = null


    companion object {

        /**
         * Key for the Message parcelable; the source thread travels under
         * ConversationActivity.EXTRA_THREAD.
         */
        var extraKey = "MESSAGE_INSTANCE"
        fun createIntent(context: Context, message: Message, conversationThread: ConversationThread) =
                Intent(context, MessageForwardActivity::class.java).apply {
                    putExtra(extraKey, message)
                    putExtra(ConversationActivity.EXTRA_THREAD, conversationThread)
                }

        /** The extra that carries the message, also read by ReceiptDetailActivity. */
        fun getMessageExtraKey(): String = extraKey

    }

    override fun setupComponents() {
        appComponent.inject(this)
    }

    /**
     * Relies on the thread's isSelected flag already holding the new state. The toolbar action
     * shows while at least one thread is selected and hides when the last one is unchecked.
     */
    override fun onThreadChecked(thread: ConversationThread) {
        if (thread.isSelected) selectedThreads.add(thread) else selectedThreads.remove(thread)
        setForwardEnabled(selectedThreads.isNotEmpty())
    }

    override fun initView() {
        toolbar2.showWithSubTitleAndActionText(this, getString(R.string.forward_message_toolbar_title),
            null, R.drawable.ic_btn_back, getString(R.string.forward_button_text))
        // Hidden until onThreadChecked records a selection, so the action cannot fire with nothing
        // picked.
        toolbar2.setActionVisibility(false)
        (findViewCached(ViewIds.layoutNoData) as NoDataLayout).show(getString(R.string.no_contact_available), getString(R.string.you_must_have_one_team_member), R.drawable.ic_defaultemptycontact)
        // Must be assigned before loadThreads, because showThreads and updateEmptyState use this
        // lateinit list.
        items = mutableListOf<Any>()
        (findViewCached(ViewIds.rvMembers) as RecyclerView).run {
            layoutManager = LinearLayoutManager(this@MessageForwardActivity)
        }
        presenter.loadThreads()
        // Each text change filters the current adapter; while adapter is still null, the text is
        // ignored.
        disposables?.plusAssign(TextViewChangeObservable(findViewCached(ViewIds.inputSearch) as EditText, false)
                .map { it.toString() }
                .subscribe({ filterText -> adapter?.applyFilter(filterText) }))
        (findViewCached(ViewIds.inputSearch) as EditText).setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                KeyboardUtils.hideKeyboard(this)
                return@setOnEditorActionListener true
            }
            return@setOnEditorActionListener false
        }
    }

    /**
     * Built fresh on each read, skipping threads whose threadId is null; for three selected
     * threads with one null id, the list holds two ids.
     */
    private val selectedThreadIDs: ArrayList<String>
        get() {
            val list = arrayListOf<String>()
            list.addAll(selectedThreads.mapNotNull { it.threadId })
            return list
        }


    override fun onInitialized(savedInstanceState: Bundle?) {
        super.onInitialized(savedInstanceState)
        disposables?.plusAssign(toolbar2.createObservable(ToolbarGalmevan.ToolbarElement.TEXT_ACTION)
                .subscribe {
                    // Several targets go to a background job and the screen closes at once; a
                    // single target opens its conversation instead; with none selected, nothing
                    // happens.
                    if (selectedThreads.size > 1) {
                        MessageForwardJob.scheduleForward(selectedThreadIDs, intent.extras?.getParcelable<Parcelable>(
                                extraKey) as Message,
                                extras?.getParcelable<ConversationThread>(ConversationActivity.EXTRA_THREAD) as ConversationThread)
                        finish()
                    } else if (selectedThreads.isNotEmpty()) {
                        forwardMessage(selectedThreads[0])
                    }
                })
    }
    private fun forwardMessage(selectedThread: ConversationThread) {
        // Waits 500 ms on the main thread before acting. The subscriber calls hideProgress and
        // then finish, and the chosen conversation is started from this activity after finish is
        // requested.
        disposables?.plusAssign(Completable.timer(500, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread())
                .doOnSubscribe(RxHelper.boolSubscribeConsumer(this@MessageForwardActivity, true, false))
                .subscribe {
                    hideProgress()
                    finish()
                    // Type 2 opens a board conversation, 1 a personal or app conversation, and 5 a
                    // cast reply. Any other type launches nothing, though the screen has already
                    // finished. If the message extra is missing, no screen is started either.
                    when (selectedThread.type) {
                        2 -> {
                            intent.extras?.getParcelable<Parcelable?>(extraKey)?.let { parcelable ->
                                BoardConversationActivity.createIntentWithMessage(this@MessageForwardActivity,
                                        selectedThread, parcelable as Message,
                                        extras?.getParcelable<ConversationThread>(ConversationActivity.EXTRA_THREAD) as ConversationThread).also {
                                    startActivity(it)
                                }
                            }
                        }
                        1 -> {
                            intent.extras?.getParcelable<Parcelable?>(extraKey)?.let { parcelable ->
                                if (selectedThread.threadId?.isAppId() != true) {
                                    PersonalConversationActivity.createIntentWithMessage(this@MessageForwardActivity,
                                            selectedThread, parcelable as Message,
                                            extras?.getParcelable<ConversationThread>(ConversationActivity.EXTRA_THREAD) as ConversationThread).also {
                                        startActivity(it)
                                    }
                                } else {
                                    AppsConversationActivity.createIntentWithMessage(this@MessageForwardActivity,
                                            selectedThread, parcelable as Message,
                                            extras?.getParcelable<ConversationThread>(ConversationActivity.EXTRA_THREAD) as ConversationThread).also {
                                        startActivity(it)
                                    }
                                }
                            }
                        }
                        5 -> {
                            intent.extras?.getParcelable<Parcelable?>(extraKey)?.let { parcelable ->
                                CastConversationActivity.createReplyIntent(this@MessageForwardActivity,
                                        selectedThread, parcelable as Message,
                                        extras?.getParcelable<ConversationThread>(ConversationActivity.EXTRA_THREAD) as ConversationThread).also {
                                    startActivity(it)
                                }
                            }
                        }
                    }
                })
    }

    override fun showThreads(
        boards: MutableList<ConversationThread>,
        teams: MutableList<ConversationThread>,
        casts: MutableList<ConversationThread>,
        apps: MutableList<ConversationThread>
    ) {
        // Rebuilt from scratch each time, in the order boards, teams, casts, apps, with each
        // non-empty section preceded by its header string.
        items.clear()
        // Only boards and teams decide whether the list shows: with 0 boards, 0 teams and 3 casts,
        // the empty state is shown and the casts are not displayed.
        if (boards.size + teams.size > 0) {
            if (boards.isNotEmpty()) {
                val boardsHeader = getString(R.string.boards)
                items.add(boardsHeader)
                items.addAll(boards)
            }

            if (teams.isNotEmpty()) {
                val teamsHeader = getString(R.string.team_members)
                items.add(teamsHeader)
                items.addAll(teams)
            }

            if (casts.isNotEmpty()) {
                val castsHeader = getString(R.string.cast_list_section_text)
                items.add(castsHeader)
                items.addAll(casts)
            }

            if (apps.isNotEmpty()) {
                val appsHeader = getString(R.string.app_list_section_text)
                items.add(appsHeader)
                items.addAll(apps)
            }

            // A fresh adapter is attached on every call, and the current search text is not
            // reapplied to it here.
            adapter = ThreadListAdapter(this@MessageForwardActivity, this@MessageForwardActivity)
            adapter?.setData(items)
            (findViewCached(ViewIds.rvMembers) as RecyclerView).adapter = adapter
            adapter?.notifyDataSetChanged()
            // Routes through updateEmptyState with GONE, which leaves items intact and updates the
            // no-data layout's visibility with false.
            this@MessageForwardActivity.updateEmptyState(View.GONE, false)
        } else {
            this@MessageForwardActivity.updateEmptyState(View.VISIBLE, false)
        }
    }

    /**
     * The forward action is offered only while a target is picked.
     */
    private fun setForwardEnabled(enabled: Boolean) {
        toolbar2.setActionVisibility(enabled)
    }

    /**
     * When the flag is visible, the list is emptied and the no-data layout shows either the
     * no-result text for a filtered search or the default no-contact message with its icon.
     */
    override fun updateEmptyState(visibilityFlag: Int, isFiltered: Boolean) {
        if (visibilityFlag.isVisibleFlag()) {
            items.clear()
            adapter?.notifyDataSetChanged()

            if (isFiltered) {
                (findViewCached(ViewIds.layoutNoData) as NoDataLayout).show(
                        getString(R.string.no_result))
            } else {
                (findViewCached(ViewIds.layoutNoData) as NoDataLayout).show(
                        getString(R.string.no_contact_available), getString(R.string.you_must_have_one_team_member),
                        R.drawable.ic_defaultemptycontact)
            }
        }

        // Items were just cleared whenever the flag is visible, so size is 0 and this is true; for
        // GONE it is false, whatever the list size.
        val shouldHideListLayout = visibilityFlag.isVisibleFlag() && items.size < 3

        (findViewCached(ViewIds.layoutNoData) as NoDataLayout).updateVisibility(shouldHideListLayout)
    }
}
