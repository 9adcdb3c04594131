/*
 * Runs a search in one of two modes, chosen by the search type in its arguments. In conversation
 * mode it searches across conversations and fills a CombinedListAdapter; in message mode it
 * searches inside one thread and fills a MessageListAdapter. initView searches once with the text
 * already in the toolbar, then subscribes to the host activity's toolbar query stream, which sends
 * debounced queries to the presenter. The presenter answers through the SearchView callbacks, and
 * taps on the list open a preview or conversation or are passed to the host activity.
 */
package me.galmevan.app.ui.fragment

import android.annotation.SuppressLint
import android.os.Bundle
import android.os.Parcelable
import android.util.Pair
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.medupmessenger.R
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Predicate
import io.reactivex.rxkotlin.plusAssign
import java.util.concurrent.TimeUnit
import com.medupmessenger.R.id as ViewIds
import me.galmevan.app.chat.search.SearchPresenter
import me.galmevan.app.chat.search.SearchView
import me.galmevan.app.ui.activity.AppsConversationActivity
import me.galmevan.app.ui.activity.BoardConversationActivity
import me.galmevan.app.ui.activity.CastConversationActivity
import me.galmevan.app.ui.activity.MessagePreviewActivity
import me.galmevan.app.ui.activity.PersonalConversationActivity
import me.galmevan.app.adapter.CombinedListAdapter
import me.galmevan.app.adapter.ConversationListAdapter
import me.galmevan.app.adapter.MessageListAdapter
import me.galmevan.app.ui.base.BaseActivity
import me.galmevan.app.ui.base.ConversationActivity
import me.galmevan.app.base.mvp.BaseMvpFragment
import me.galmevan.app.dialogs.ConversationActionDialog
import me.galmevan.app.d.conversation.ConversationView as SearchResultListener
import me.galmevan.app.ui.view.NoDataLayout
import me.galmevan.app.util.AnalyticsLogger
import me.galmevan.core.database.model.ConversationThread
import me.galmevan.core.database.model.Message
import me.galmevan.core.util.Constants
import me.galmevan.core.util.view.isAppId
import me.galmevan.core.util.view.updateVisibility

class ChatSearchFragment : BaseMvpFragment<SearchPresenter>(),
    SearchView,
    ConversationListAdapter.ConversationListener,
    ConversationActionDialog.ActionListener,
    CombinedListAdapter.CombinedListener,
    MessageListAdapter.MessageListener {

    /**
     * Only the adapter for the mode picked in initView is initialised, so showSearchResults
     * applies only in conversation mode and showMessageResults only in message mode; the other
     * lateinit stays unset.
     */
    private lateinit var conversationSearchAdapter: CombinedListAdapter
    private lateinit var messageSearchAdapter: MessageListAdapter
    /**
     * Set only in message mode from the THREAD_KEY argument; while it or its threadId is null, no
     * message search is sent.
     */
    private var conversationThread: ConversationThread? = null

    /**
     * Passes the tapped message to the host activity when it implements SearchResultListener; with
     * any other host the tap is ignored.
     */
    override fun onMessageClicked(message: Message) {
        if (activity is SearchResultListener) {
            (activity as SearchResultListener).addMessage(message)
        }
    }

    /**
     * Together with LongQueryPredicate this splits every query by length: 0 or 1 characters match
     * here and 2 or more match there, so each query reaches exactly one subscription in
     * observeSearchQueries.
     */
    private object ShortQueryPredicate : Predicate<String> {
        override fun test(query: String) = query.length <= 1
    }

    private object LongQueryPredicate : Predicate<String> {
        override fun test(query: String) = query.length > 1
    }

    companion object {
        var searchTypeKey = "SEARCH_TYPE"

        /**
         * The search type is the only argument here; initView's message mode also reads a thread,
         * so this overload fits conversation mode.
         */
        fun newInstance(searchType: Int): ChatSearchFragment {
            return ChatSearchFragment().apply {
                arguments = Bundle().apply {
                    putInt(searchTypeKey, searchType)
                }
            }
        }

        /**
         * Stores the thread under ConversationActivity.THREAD_KEY, where initView's message branch
         * reads it back.
         */
        fun newInstance(searchType: Int, conversationThread: ConversationThread): ChatSearchFragment {
            return ChatSearchFragment().apply {
                arguments = Bundle().apply {
                    putInt(searchTypeKey, searchType)
                    putParcelable(ConversationActivity.THREAD_KEY, conversationThread)
                }
            }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_chat
    }

    /**
     * Message-mode subscription: debounce lets a query through only after 700 ms with no newer
     * text, so typing "ab" then quickly "abc" gives one search for "abc". Queries of one character
     * or less are dropped here, and unlike conversation mode they do not close the fragment.
     */
    private fun observeSearchQuery() {
        try {
            (activity as BaseActivity<*>)
                .toolbar.searchQueryObservable
                ?.debounce(700, TimeUnit.MILLISECONDS)
                ?.observeOn(AndroidSchedulers.mainThread())
                ?.subscribe {
                    // Before each new search the host's list is cleared through showEmpty, if the
                    // host implements SearchResultListener.
                    if (it.length > 1) {
                        if (activity is SearchResultListener) {
                            (activity as SearchResultListener).showEmpty()
                        }

                        AnalyticsLogger.instance.logReversedDualParamEvent(activity, it, Constants.ANALYTICS_SEARCH_MESSAGE)

                        conversationThread?.threadId?.run {
                            // Every single quote is doubled before the query reaches the
                            // presenter, e.g. don't becomes don''t.
                            presenter.searchMessages(this, it.replace("'", "''"))
                        }
                    }
                }?.let { disposables?.plusAssign(it) }
        } catch (e: NullPointerException) {
            // A null activity makes the cast above throw NullPointerException; it is printed and
            // no subscription is made.
            e.printStackTrace()
        }
    }

    override fun initPresenter() {
        appComponent.inject(this)
    }

    /**
     * Conversation-mode subscriptions, both kept in disposables: queries of two or more characters
     * wait out a 700 ms debounce and go to selectThread, while shorter ones are handled at once.
     */
    @SuppressLint("CheckResult")
    fun observeSearchQueries() {
        try {
            (activity as BaseActivity<*>)
                .toolbar.apply {
                    searchQueryObservable
                        ?.filter(LongQueryPredicate)
                        ?.debounce(700, TimeUnit.MILLISECONDS)
                        ?.observeOn(AndroidSchedulers.mainThread())
                        ?.subscribe {
                            AnalyticsLogger.instance.logReversedDualParamEvent(activity, it, Constants.ANALYTICS_SEARCH_CONVERSATION)

                            // The same quote doubling as the message search, so it's is sent as
                            // it''s.
                            presenter.selectThread(it.replace("'", "''"))
                        }?.let { disposables?.plusAssign(it) }

                    (activity as BaseActivity<*>).toolbar
                        .searchQueryObservable
                        ?.filter(ShortQueryPredicate)
                        ?.observeOn(AndroidSchedulers.mainThread())
                        ?.subscribe{
                            // Cutting the query down to one character or none takes this fragment
                            // off the screen without waiting for a debounce.
                            fragmentManager
                                ?.beginTransaction()
                                ?.remove(this@ChatSearchFragment)
                                ?.commit()

                            // When the toolbar's input is hidden, the toolbar's stream is set to
                            // null, so later ?. chains on it subscribe to nothing.
                            if (inputSearch.visibility == View.GONE) {
                                searchQueryObservable = null
                            }
                        }?.let { disposables?.plusAssign(it) }
                }
        } catch (e: NullPointerException) {
            e.printStackTrace()
        }
    }

    /**
     * The pair holds the matched message first and its thread second; the preview intent takes
     * them in the reverse order.
     */
    override fun onConversationClick(messageThreadPair: Pair<Message, ConversationThread>) {
        startActivity(MessagePreviewActivity.intentFactory.createIntent(
            activity,
            messageThreadPair.second,
            messageThreadPair.first)
        )
    }

    override fun onThreadClick(conversationThread: ConversationThread) {
        // Type 1 opens an app or a personal conversation depending on isAppId of the thread id, 2
        // opens a board and 5 a cast; any other type does nothing.
        when (conversationThread.type) {
            // personal thread, or a thread with an app
            1 -> {
                conversationThread.threadId.run {
                    when {
                        isAppId(this) -> startActivity(
                            AppsConversationActivity.LAUNCHER.createIntent(
                                activity,
                                conversationThread
                            )
                        )
                        else -> startActivity(
                            PersonalConversationActivity.launcher.createIntent(
                                activity,
                                conversationThread
                            )
                        )
                    }
                }
            }
            // board thread
            2 -> {
                startActivity(BoardConversationActivity.launcher.createIntent(activity, conversationThread))
            }
            // cast thread
            5 -> {
                startActivity(CastConversationActivity.createIntent(activity, conversationThread))
            }
        }
    }

    /**
     * Long presses on search results are ignored.
     */
    override fun onThreadLongClick(conversationThread: ConversationThread, type: Int) {}

    override fun setSearching(isSearching: Boolean) {
        requireView().findViewById<NoDataLayout>(ViewIds.layoutNoData)!!.updateVisibility(isSearching)
    }

    /**
     * Both result callbacks call setSearching(false) before handing the results to their adapter.
     */
    override fun showMessageResults(messages: MutableList<Message>) {
        setSearching(false)
        messageSearchAdapter.setMessages(messages)
    }

    override fun showSearchResults(conversationThreadList: MutableList<ConversationThread>, messageThreadPairs: List<Pair<Message, ConversationThread>>) {
        setSearching(false)
        conversationSearchAdapter.setItems(conversationThreadList, messageThreadPairs)
    }

    @SuppressLint("RestrictedApi")
    override fun initView() {
        super.initView()

        // The no-data layout gets the no_result text up front; setSearching later only toggles its
        // visibility.
        requireView().findViewById<NoDataLayout>(ViewIds.layoutNoData)!!.show(getString(R.string.no_result))

        requireView().findViewById<RecyclerView>(ViewIds.chat_list)!!.layoutManager =
            LinearLayoutManager(activity, RecyclerView.VERTICAL, false)

        // Conversation mode needs non-null arguments holding the conversation search type; null
        // arguments or any other type fall into message mode.
        if (arguments != null && arguments!!.getInt(searchTypeKey) == Constants.SEARCH_TYPE_CONVERSATION) {
            conversationSearchAdapter = CombinedListAdapter(this)
            requireView().findViewById<RecyclerView>(ViewIds.chat_list)!!.adapter = conversationSearchAdapter
            (activity as BaseActivity<*>).toolbar.let {
                AnalyticsLogger.instance.logReversedDualParamEvent(activity, it.inputSearch.text.toString(), Constants.ANALYTICS_SEARCH_CONVERSATION)
                // The text already in the toolbar is searched immediately, without the debounce or
                // the two-character minimum that the observer applies; observeSearchQueries then
                // handles later edits.
                presenter.selectThread(it.inputSearch.text.toString().replace("'", "''"))
            }
            observeSearchQueries()
        } else {
            // Message mode reads the thread stored by the two-argument newInstance and searches it
            // with the current toolbar text before observeSearchQuery takes over.
            conversationThread = arguments?.getParcelable<Parcelable>(ConversationActivity.THREAD_KEY) as ConversationThread
            messageSearchAdapter = MessageListAdapter(this)
            requireView().findViewById<RecyclerView>(ViewIds.chat_list)!!.adapter = messageSearchAdapter
            (activity as BaseActivity<*>).toolbar.apply {
                AnalyticsLogger.instance.logReversedDualParamEvent(
                    activity,
                    inputSearch.text.toString(),
                    Constants.ANALYTICS_SEARCH_MESSAGE
                )
                conversationThread?.threadId?.run {
                    presenter.searchMessages(this, (activity as BaseActivity<*>).toolbar.inputSearch.text.toString().replace("'", "''"))
                }
            }
            observeSearchQuery()
        }
    }
}
