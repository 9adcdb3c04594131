/*
 * Shows the user's conversation threads in a RecyclerView and serves as the view for
 * ThreadsPresenter. The presenter pushes whole lists or single-index changes, and the fragment
 * forwards them to ConversationListAdapter; getThreads reads the adapter's list back. initView
 * must run before any of these callbacks, because the adapter and the toolbar are lateinit. Search
 * works through the host MainActivity toolbar: subscribeSearch listens to its connectable
 * search-state stream, adds a ChatSearchFragment to frameContainer while search is on, and takes
 * it away when search is off. A tap on a thread opens a different conversation activity for each
 * thread type.
 */
package me.galmevan.app.ui.fragment

import android.content.Intent
import android.view.View
import androidx.fragment.app.FragmentTransaction
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import c.b.a.a.a_2
import com.google.android.material.tabs.TabLayout
import com.medupmessenger.R
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import kotlinx.android.synthetic.main.fragment_chat.*
import me.galmevan.app.adapter.ConversationListAdapter
import me.galmevan.app.base.mvp.BaseMvpFragment
import me.galmevan.app.conversation.list.ThreadsPresenter
import me.galmevan.app.conversation.list.ThreadsView
import me.galmevan.app.dialogs.ConversationActionDialog
import me.galmevan.app.ui.activity.AppsConversationActivity
import me.galmevan.app.ui.activity.BoardConversationActivity
import me.galmevan.app.ui.activity.CastConversationActivity
import me.galmevan.app.ui.activity.MainActivity
import me.galmevan.app.ui.activity.NewChatActivity
import me.galmevan.app.ui.activity.PersonalConversationActivity
import me.galmevan.app.ui.view.ToolbarGalmevan
import me.galmevan.app.util.AnalyticsLogger
import me.galmevan.app.util.KeyboardUtils as KeyboardHelper
import me.galmevan.core.database.model.ConversationThread
import me.galmevan.core.util.Constants
import me.galmevan.core.util.rx.TextViewChangeObservable
import me.galmevan.core.util.view.isAppId
import me.galmevan.core.util.view.updateVisibility
import java.util.HashMap
import java.util.concurrent.TimeUnit

class ChatListFragment : BaseMvpFragment<ThreadsPresenter>(), ThreadsView,
    ConversationListAdapter.ConversationListener, ConversationActionDialog.ActionListener {
    /**
     * Set in initView. A presenter callback that arrives before initView would throw
     * UninitializedPropertyAccessException.
     */
    private lateinit var adapter: ConversationListAdapter
    /**
     * Taken from the host by casting it to MainActivity, so this fragment only works inside that
     * activity.
     */
    private lateinit var toolbar: ToolbarGalmevan

    /**
     * Both subscriptions are kept so the visibility handler can remove them from disposables
     * before it subscribes again.
     */
    private var searchDisposable: Disposable? = null
    private var visibilityDisposable: Disposable? = null
    /**
     * Passed to the adapter when it is built in initView.
     */
    private val disposables2 = a_2()
    /**
     * Kept current by the scroll listener and read by insertThreadAt to decide whether a new top
     * thread should pull the list up.
     */
    private var atTop = true

    override fun layoutId(): Int = R.layout.fragment_chat

    override fun showEmpty() {
        // The empty state only hides the soft keyboard; the empty-state layout itself is shown
        // through setRefreshing.
        KeyboardHelper.hideKeyboard(hostActivity)
    }

    override fun initPresenter() {
        appComponent.inject(this)
    }

    override fun initView() {
        toolbar = (hostActivity as MainActivity).toolbar2
        layoutNoData.show(
            getString(R.string.no_chats_yet),
            getString(R.string.start_a_conversation_with),
            R.drawable.ic_defaultemptychat_chat,
            getString(R.string.new_chat)
        )

        layoutNoData
            .actionClicks()
            .doOnNext {
                startActivity(Intent(hostActivity, NewChatActivity::class.java))
            }
            .subscribe()

        val payloads = HashMap<Int, View>()

        adapter = ConversationListAdapter(this, disposables2, false)

        val layoutManager = LinearLayoutManager(hostActivity, LinearLayoutManager.VERTICAL, false)
        chat_list.layoutManager = layoutManager
        chat_list.adapter = adapter
        chat_list.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // If the user has scrolled so that item 3 is the first visible row, this becomes
                // false, and a thread inserted at 0 does not move the list.
                atTop = layoutManager.findFirstVisibleItemPosition() == 0
            }
        })
        (chat_list.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
        // Change animations are turned off first, then the animator is removed, so no item
        // animations run at all.
        chat_list.itemAnimator = null

        ConversationActionDialog(hostActivity, this)

        // The adapter is attached before the presenter loads, because results come back through
        // showThreads and the other callbacks.
        presenter.loadThreads()
        presenter.onLoadMore()
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, not just the first one, so the presenter is asked to open search
        // each time the fragment returns.
        presenter.openSearch()
    }

    override fun showThreads(threads: MutableList<ConversationThread>) {
        adapter.setThreads(threads)
    }

    override fun appendThreads(threads: MutableList<ConversationThread>) {
        // Calls the same setThreads as showThreads, so the adapter receives whatever list the
        // presenter passes here.
        adapter.setThreads(threads)
    }

    override fun getThreads(): MutableList<ConversationThread> {
        return adapter.getThreads()
    }

    override fun insertThreadAt(index: Int, threadToAdd: ConversationThread) {
        adapter.insertThread(index, threadToAdd)
        // Scrolls only when the insert is at the top and the user was already looking at the top.
        // Otherwise the reading position is left alone.
        if (index == 0 && atTop) {
            chat_list.scrollToPosition(0)
        }
    }

    /**
     * Any type other than 1, 2 or 5 falls through, and nothing opens or is logged.
     */
    override fun onThreadClick(thread: ConversationThread) {
        // thread types: 1 personal or app chat, 2 board, 5 cast
        when (thread.type) {
            1 -> {
                // Type 1 is split by thread id: app ids open the apps screen and all others open a
                // personal chat. Both log the personal-conversation analytics parameter.
                if (isAppId(thread.threadId)) {
                    startActivity(
                        AppsConversationActivity
                            .createIntent(baseContext, thread)
                            .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    )
                } else {
                    startActivity(
                        PersonalConversationActivity
                            .createIntent(baseContext, thread)
                            .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP))
                }
                AnalyticsLogger.instance.logDualParamEvent(hostActivity,
                    Constants.AnalyticsEvents.openConversationEvent(),
                    Constants.AnalyticsEvents.personalConversationParam())
            }
            2 -> {
                startActivity(
                    BoardConversationActivity.createIntent(baseContext, thread)
                        .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
                )
                AnalyticsLogger.instance.logDualParamEvent(hostActivity,
                    Constants.AnalyticsEvents.openConversationEvent(),
                    Constants.AnalyticsEvents.boardConversationParam())
            }
            5 -> {
                startActivity(
                    CastConversationActivity.createIntent(baseContext, thread)
                        .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
                )
                AnalyticsLogger.instance.logDualParamEvent(hostActivity,
                    Constants.AnalyticsEvents.openConversationEvent(),
                    Constants.AnalyticsEvents.castConversationParam())
            }
        }
    }

    fun initSearch() {
        // Any exception, including an uninitialized toolbar, is printed and swallowed, so the
        // search simply does not appear.
        try {
            subscribeSearch()
            toolbar.showSearch()
            toolbar.setOnSearchActionListener()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun subscribeSearch() {
        // One search fragment is created per subscription. Both handlers below capture it, so
        // remove acts on the same instance that replace added.
        val searchFragment = ChatSearchFragment.newInstance(Constants.AnalyticsEvents.chatsSearchType())
        // The state must stay unchanged for 700 ms and differ from the last value that passed
        // through. For example, true and then false within 500 ms lets only false through, 700 ms
        // after the last change.
        searchDisposable = toolbar.searchObservable.debounce(700, TimeUnit.MILLISECONDS)
            .distinctUntilChanged()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { aBoolean ->
                if (aBoolean) {
                    // The query stream is built once and reused while the input stays visible. It
                    // is cleared again when the input is hidden.
                    if (toolbar.searchQueryObservable == null) {
                        toolbar.searchQueryObservable = TextViewChangeObservable(
                            toolbar.inputSearch,
                            false
                        )
                            .observeOn(AndroidSchedulers.mainThread())
                            .map { it.toString() }
                    }
                    // If fragmentManager is null, nothing is shown. addToBackStack lets Back pop
                    // the search fragment.
                    fragmentManager?.beginTransaction()?.apply {
                        replace(R.id.frameContainer, searchFragment)
                        setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                        addToBackStack(null)
                        commit()
                    }
                }
            }
        searchDisposable?.let {
            disposables?.add(it)
        }

        // This handler has no debounce, so it reacts to every false at once, even while the
        // opening stream is still waiting.
        visibilityDisposable = toolbar.searchObservable
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                if (!it) {
                    fragmentManager?.beginTransaction()?.apply {
                        remove(searchFragment)
                        commit()
                    }

                    // If the input is hidden, search has really closed. If it is still visible,
                    // both subscriptions are dropped and subscribeSearch runs again, which creates
                    // a fresh fragment and reconnects.
                    if (toolbar.inputSearch.visibility == View.GONE) {
                        toolbar.searchQueryObservable = null
                    } else {
                        if (searchDisposable != null) {
                            searchDisposable?.let { disposables?.remove(it) }
                            visibilityDisposable?.let { disposables?.remove(it) }
                        }
                        subscribeSearch()
                    }
                }
            }
        visibilityDisposable?.let {
            disposables?.add(it)
        }

        // Connecting is done last, so both subscribers are attached before the shared stream
        // starts to emit. The toolbar keeps the connection.
        toolbar.setSearchDisposable(
            toolbar.searchObservable
                .connect()
        )
    }

    override fun onThreadLongClick(thread: ConversationThread?, index: Int) {
    }

    override fun setRefreshing(b: Boolean) {
        // The empty-state layout's visibility follows the flag passed in.
        layoutNoData.updateVisibility(b)
    }

    override fun removeThreadAt(index: Int) {
        adapter.removeThreadAt(index)
    }

    override fun updateThreadAt(index: Int, thread: ConversationThread) {
        // A negative index, such as -1 from a failed lookup, is ignored instead of being passed to
        // the adapter.
        if (index < 0) {
            return
        }
        adapter.updateThread(thread, index)
    }

    override fun addThread(thread: ConversationThread) {
        // Appends at the end by using the adapter's current size as the insert position.
        adapter.insertThread(adapter.getThreads().size, thread)

    }

    override fun showUnreadCount(count: Int) {
        // Tab 1 gets the notification icon only when MainActivity is not already showing page 1.
        val tab = (hostActivity as MainActivity).findViewById<TabLayout>(R.id.tabLayout).getTabAt(1)
        tab?.let {
            if ((hostActivity as MainActivity).pageIndex.get() != 1) {
                it.setIcon(R.drawable.icon_chatswithnotification_tab)
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
