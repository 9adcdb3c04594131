/*
 * Runs one board conversation screen. It reads the thread from the launch extras and hands it to
 * the presenter. When the presenter reports the board state, it rebuilds the toolbar, input bar,
 * action picker, announcement bar and mention list. On send, it reads the text back from the
 * message builder, swaps each mention span for markup, and passes the filled builder to the
 * presenter, with or without an attachment. Mention suggestions come from the spyglass query
 * callbacks, go through filterMembers into the member adapter, and that adapter's contents decide
 * whether the suggestion panel shows. The companion builds every intent and task stack that opens
 * the screen.
 */
package me.galmevan.app.ui.activity

import android.annotation.SuppressLint
import android.app.TaskStackBuilder
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Color
import android.os.Bundle
import android.os.Parcelable
import android.text.TextUtils
import android.util.DisplayMetrics
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.Toast
import androidx.fragment.app.FragmentTransaction
import androidx.recyclerview.widget.LinearLayoutManager
import com.linkedin.android.spyglass.mentions.Mentionable
import com.google.firebase.analytics.FirebaseAnalytics
import com.linkedin.android.spyglass.ui.MentionsEditText
import com.medupmessenger.R
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import kotlinx.android.synthetic.main.activity_board_conversation.*
import me.galmevan.app.adapter.ItemBinder
import me.galmevan.app.adapter.MemberSearchAdapter
import me.galmevan.app.ui.base.ConversationActivity
import me.galmevan.app.dialogs.MessageActionDialog as CreatePostDialog
import me.galmevan.app.dialogs.SelfDestructChatDialog as TimingOptionSelectionDialog
import me.galmevan.app.boardchat.BoardPresenter
import me.galmevan.app.boardchat.BoardView
import me.galmevan.app.ui.view.ActionChatPickerView
import me.galmevan.app.ui.view.ToolbarGalmevan
import me.galmevan.app.util.AnalyticsLogger
import me.galmevan.app.util.KeyboardUtils
import me.galmevan.app.util.config.AppConfig
import me.galmevan.core.database.model.BoardMember
import me.galmevan.core.database.model.ConversationThread
import me.galmevan.core.database.model.Mention
import me.galmevan.core.database.model.Message
import me.galmevan.core.database.model.MessageBuilder
import me.galmevan.core.database.model.TeamMember
import me.galmevan.core.util.Constants
import me.galmevan.core.util.ScreenUtils
import me.galmevan.core.util.view.isAppId
import me.galmevan.core.util.view.isVisible as isDisplayed
import me.galmevan.core.util.view.updateVisibility as visibleIf
import me.galmevan.core.util.events.RxHelper
import me.galmevan.core.util.rx.TextViewChangeObservable
import java.util.ArrayList
import java.util.Arrays
import java.util.LinkedList
import java.util.concurrent.TimeUnit

/**
 * Besides being the presenter's view, it receives chat-picker menu clicks, spyglass mention
 * queries and suggestion results, timer picks and message-row callbacks. So most methods here are
 * entered from those sources rather than called inside the class.
 */
class BoardConversationActivity : ConversationActivity<BoardPresenter>(), BoardView,
        ActionChatPickerView.MenuClickListener, com.linkedin.android.spyglass.tokenization.interfaces.QueryTokenReceiver, com.linkedin.android.spyglass.suggestions.interfaces.SuggestionsResultListener,
        com.linkedin.android.spyglass.suggestions.interfaces.SuggestionsVisibilityManager, MentionsEditText.MentionWatcher, TimingOptionSelectionDialog.TimedPickerListener, me.galmevan.app.ui.base.MessageRowCallbacks {

    /**
     * Holds the debounced toolbar-search subscription. It is disposed and replaced each time the
     * search action is chosen, so repeated choices do not stack subscribers.
     */
    private var searchSubscription: Disposable? = null
    /**
     * Holds the member list last given to showBoardMembers, which filterMembers searches. It stays
     * null until showCastActions creates it; while null, filterMembers returns nothing.
     */
    private var boardMembers: MutableList<BoardMember>? = null
    /**
     * Holds mentions collected from the compose text during a send. The list is cleared at the
     * start of each send and in resetComposer, and stays null until showCastActions.
     */
    private var mentions: MutableList<Mention>? = null
    override fun getLayoutResId(): Int =
        R.layout.activity_board_conversation

    /**
     * Returns to MainActivity. CLEAR_TOP finishes any activities stacked above an existing
     * MainActivity in the task.
     */
    override fun showRefreshing() {
        val intent = Intent(applicationContext, MainActivity::class.java)
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK
        startActivity(intent)
    }

    override fun isDisplayingSuggestions(): Boolean
        {
            // Only VISIBLE counts as showing; GONE and INVISIBLE both read as hidden.
            return mention_list_layout.visibility == View.VISIBLE
        }

    /**
     * Assigned in showCastActions. showBoardMembers or a suggestion result arriving before then
     * would throw, because the property is lateinit.
     */
    private lateinit var mentionListAdapter: MemberSearchAdapter

    override fun setupComponents() {
        appComponent.inject(this)
    }

    /**
     * Recomputes input and picker state. The owner flag needs owner affiliation and the config flag.
     */
    override fun showEmpty2() {
        // The input bar is enabled or disabled from the board first. The picker is then rebuilt
        // from the thread type, screen size and mute state, and a null settings object counts as
        // not muted.
        refreshInputState()
        val type = presenter.thread?.type
        actionChatPicker().setup(this, type, ScreenUtils.isLargeScreen(this),
                presenter.settings?.isMuteNotification == true,
                presenter.board?.affiliation == "owner" && AppConfig.isOwnerToolsEnabled())

    }

    /**
     * Sends the finish broadcast first, then registers finishReceiver for the same action, so a
     * later conversation screen that sends it can close this one.
     */
    override fun initView() {


        //Before this view creates, should destroy all other session before
        sendBroadcast(Intent().setAction("me.galmevan.FINISH_ACTIVITY"))
        //Broadcast Register
        registerReceiver(finishReceiver, IntentFilter("me.galmevan.FINISH_ACTIVITY"))
        // The thread extra is required: a missing bundle or extra makes the cast to a non-null
        // ConversationThread throw.
        currentThread = extrasBundle?.getParcelable<Parcelable>(ConversationActivity.EXTRA_THREAD) as ConversationThread

        if (currentThread?.isFromFirebase == true) {
            if (!presenter.isThreadReady) {
                // For a thread from Firebase, showChatDetail is called whenever the presenter's
                // thread is not yet ready, before the thread is set below.
                showChatDetail(10, false)
            }
        }
        // setThread comes before loadThread and refreshBoard, so the presenter already holds the
        // thread. The board is refreshed only when the thread has an id.
        currentThread?.let { presenter.setThread(it) }
        currentThread?.threadId?.let { presenter.loadThread(it) }
        if (currentThread?.threadId != null) {
            presenter.refreshBoard()
        }
    }


    /**
     * The base class handles the message first. Non-empty text is then passed through checkMention
     * and replaces the message text before the presenter gets it; empty or null text passes
     * unchanged.
     */
    override fun onAnnounceMessage(message: Message, messagePosition: Int) {
        super.onAnnounceMessage(message, messagePosition)

        if (!TextUtils.isEmpty(message.message)) {
            message.setMessage_(ConversationActivity.checkMention(message.message).toString())
        }
        presenter.handleMessage(message)
        FirebaseAnalytics.getInstance(this).logEvent(Constants.EVENT_ANNOUNCE_MESSAGE, Bundle())
    }

    /**
     * A fresh builder replaces the old one and is handed to the input layout, so the next fill
     * goes into it. Clearing mentions keeps old spans out of the next message.
     */
    override fun resetComposer() {
        chatInputLayout().clearComposeText()
        currentMessageBuilder = MessageBuilder()
        // Copied into a local because currentMessageBuilder is a mutable property, which Kotlin
        // cannot smart-cast after the null check.
        val builder = currentMessageBuilder
        if (builder != null)
            chatInputLayout().setMessageBuilder(builder)
        mentions?.clear()
        resetComposerTail()
    }

    /**
     * Instead of showing the new thread here, it opens the screen matching the thread type and
     * then finishes. Type 1 opens apps or personal, type 2 opens board, and type 5 opens cast. For
     * these types, the message and reply-thread extras are required, since extras!! and the casts
     * throw when either is absent.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        timber.log.Timber.e("NEW INTENT")
        val thread = intent.getParcelableExtra<Parcelable>(ConversationActivity.EXTRA_THREAD) as ConversationThread
        presenter.setThread(thread)
        timber.log.Timber.e("THREAD NAME: " + thread.threadName)
        when (thread.type) {
            // Whether isAppId holds for the thread id picks the apps screen, opened through its
            // LAUNCHER; otherwise the personal screen opens.
            1 -> if (isAppId(thread.threadId)) {
                val messageExtra = intent.extras!!.getParcelable<Parcelable>(ConversationActivity.messageKey()) as Message
                val replyThread = intent.extras!!.getParcelable<Parcelable>(ConversationActivity.replyThreadKey()) as ConversationThread
                startActivity(AppsConversationActivity.LAUNCHER.createIntent(this, thread, messageExtra, replyThread))
            } else {
                val messageExtraPersonal = intent.extras!!.getParcelable<Parcelable>(ConversationActivity.messageKey()) as Message
                val replyThread = intent.extras!!.getParcelable<Parcelable>(ConversationActivity.replyThreadKey()) as ConversationThread
                startActivity(PersonalConversationActivity.createIntent(this, thread, messageExtraPersonal, replyThread))
            }
            2 -> {
                val messageExtraBoard = intent.extras!!.getParcelable<Parcelable>(ConversationActivity.messageKey()) as Message
                val replyThread = intent.extras!!.getParcelable<Parcelable>(ConversationActivity.replyThreadKey()) as ConversationThread
                startActivity(BoardConversationActivity.createIntent(this, thread, messageExtraBoard, replyThread))
            }
            5 -> {
                val messageExtraCast = intent.extras!!.getParcelable<Parcelable>(ConversationActivity.messageKey()) as Message
                val replyThread = intent.extras!!.getParcelable<Parcelable>(ConversationActivity.replyThreadKey()) as ConversationThread
                startActivity(CastConversationActivity.createReplyIntent(this, thread, messageExtraCast, replyThread))
            }
        }
        // Runs for every type, so a type other than 1, 2 or 5 just closes this screen without
        // opening another.
        finish()

    }

    /**
     * Does the main screen setup. The presenter's leaveBoard runs before the base initView sets up
     * the shared conversation views.
     */
    override fun showCastActions() {
        presenter.leaveBoard()
        super.initView()

        toolbar().show(this, presenter.thread?.threadName, "",
                R.drawable.ic_btn_back,
                R.drawable.ic_action_menu)
        mention_list_layout.setBackgroundColor(Color.WHITE)


        // Created only here. Before this, both lists are null and the code that uses them skips
        // them.
        boardMembers = ArrayList()
        mentions = ArrayList()
        presenter.thread?.let {
            presenter.loadThreadInfo(it)
        }

        // refreshInputState returns without touching the bar when the board is still null, so the
        // bar keeps whatever state the base setup gave it.
        refreshInputState()
        val type = presenter.thread?.type
        // Owner tools need both owner affiliation and the config flag, as in showEmpty2.
        actionChatPicker().setup(this, type, ScreenUtils.isLargeScreen(this),
                presenter.settings?.isMuteNotification == true,
                presenter.board?.affiliation == "owner" && AppConfig.isOwnerToolsEnabled())

        //Mention
        mentionListAdapter = MemberSearchAdapter(
                this,
                null,
                ItemBinder { item, _ ->
                    val member = item as BoardMember
                    // Picking a suggestion inserts the member as a mention span, empties and hides
                    // the list, appends a space to separate later typing from the mention, and
                    // returns focus to the compose field.
                    chatInputLayout().composeMessageET.insertMention(member)
                    mentionListAdapter.setItems(ArrayList())
                    displaySuggestions(false)
                    chatInputLayout().composeMessageET.append(" ")
                    chatInputLayout().composeMessageET.requestFocus()
                },
                MemberSearchAdapter.mentionViewType())

        // The adapter is also given the RecyclerView, so it holds the list it fills.
        mention_member_list.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        mention_member_list.adapter = mentionListAdapter
        mentionListAdapter.setRecyclerView(mention_member_list)

        //View listeners
        disposables?.addAll(
                toolbar().observe(ToolbarGalmevan.ToolbarElement.TITLE)
                        .map { Intent(this@BoardConversationActivity, BoardChatDetailActivity::class.java) }
                        .subscribe { i -> this@BoardConversationActivity.startActivity(i) },
                toolbar().observe(ToolbarGalmevan.ToolbarElement.TITLE_CONTAINER)
                        .map { Intent(this@BoardConversationActivity, BoardChatDetailActivity::class.java) }
                        .subscribe { i -> this@BoardConversationActivity.startActivity(i) },
                toolbar().observe(ToolbarGalmevan.ToolbarElement.IMAGE_ACTION_1)
                        .subscribe {
                            // The menu icon's selected state flips together with the picker's
                            // visibility, so the icon tracks whether the picker is open.
                            toolbar().imgActionButton1.isSelected = !toolbar().imgActionButton1.isSelected
                            actionChatPicker().toggleVisibility()
                        }
        )

        // Send runs these steps in order: clear old mentions and the presenter input, make sure a
        // builder exists, collect mention spans, rewrite the text, store it trimmed, send, then
        // call onMessageSubmitted.
        chatInputLayout().setOnSendClick {
            mentions?.clear()
            presenter.clearInput()
            if (currentMessageBuilder == null) {
                currentMessageBuilder = MessageBuilder()
            }
            // The text comes from the builder's build(2), not straight from the compose field.
            var message = currentMessageBuilder?.build(2)?.message
            val mentionsText = chatInputLayout().composeMessageET.mentionsText
            // Each span in the compose text becomes a Mention holding its start and end offsets in
            // that text and the member's full display text.
            for (span in mentionsText.getMentionSpans()) {
                mentions?.add(Mention(span.getMention() as BoardMember,
                        mentionsText.getSpanStart(span),
                        mentionsText.getSpanEnd(span),
                        span.getMention().getTextForDisplayMode(Mentionable.MentionDisplayMode.FULL)))
            }
            // Sorted with Mention's own ordering before any replacement is made.
            mentions?.sort()
            // Each mention span becomes the <$userId,name$> markup in the outgoing text
            mentions?.let {
                for (mention in it) {
                    // Every mentioned member must have a user, because user!! throws otherwise.
                    message = StringBuilder(message)
                            .replace(mention.start,
                                    mention.end,
                                    "<\$" + mention.member.user!!.id + "," + mention.text + "\$>")
                            .toString()
                    // Set once per mention. A message with no mentions leaves the flag as it was.
                    chatInputLayout().setMentionedToBuilder(true)
                }
            }

            message?.let {
                chatInputLayout().setMessageToBuilder(it.trim())
            }

            // With the bottom bar hidden, a plain message is sent. With it visible and an
            // attachment source set, the attachment is sent too. With it visible and no source, or
            // when fillBuilder returns null, nothing is sent, but onMessageSubmitted still runs.
            if (bottomBarLayout.visibility != View.VISIBLE) {
                currentMessageBuilder?.let {
                    chatInputLayout().fillBuilder(it)?.let { it1 -> presenter.sendMessage(it1) }
                }

            } else if (attachmentSource != null) {
                currentMessageBuilder?.let {
                    chatInputLayout().fillBuilder(it)?.let { it1 ->
                        presenter.sendMessageWithAttachment(it1, attachmentSource!!)
                    }
                }
            }
            onMessageSubmitted()
        }
        // An attachment click toggles the attachment picker; stream errors go to
        // RxHelper.errorConsumer.
        disposables?.addAll(chatInputLayout().attachmentClicks()
                .subscribe({ attachmentPicker().toggleVisibility() },
                        RxHelper.errorConsumer(this@BoardConversationActivity)))
        announcementCloseButton().setOnClickListener {
            dismissAnnouncement()
        }
        announcementView().setOnClickListener {
            scrollToAnnouncement()
        }
    }

    /**
     * The base class loads messages first. The announcement close button is then shown only to a
     * board owner; a null board hides it.
     */
    override fun onMessagesLoaded(messages: LinkedList<Message>) {
        super.onMessagesLoaded(messages)
        announcementCloseButton().visibleIf(presenter.board?.affiliation == "owner")
    }

    /**
     * The adapter gets its own copy of the list. The member cache is refilled in place, so before
     * showCastActions only the adapter is updated.
     */
    override fun showBoardMembers(members: List<BoardMember>) {
        mentionListAdapter.setItems(ArrayList(members))
        this.boardMembers?.clear()
        this.boardMembers?.addAll(members)
    }

    override fun displaySuggestions(visible: Boolean) {
        if (visible) {
            mention_list_layout.visibility = View.VISIBLE
        } else {
            mention_list_layout.visibility = View.GONE
        }
    }

    /**
     * CheckResult is suppressed because the search wiring below drops the Disposable of its inner
     * subscribe.
     */
    @SuppressLint("CheckResult")
    override fun onActionSelected(actionId: Int) {
        when (actionId) {
            ActionChatPickerView.ACTION_CHAT_DETAIL -> {
                val selectedThreadType = presenter.thread?.type
                when (selectedThreadType) {
                    // Thread types 1 and 3 open personal chat details; any other type, including
                    // null, opens board details.
                    1, 3 -> startActivity(Intent(this@BoardConversationActivity, PersonalChatDetailActivity::class.java))
                    else -> startActivity(Intent(this@BoardConversationActivity, BoardChatDetailActivity::class.java))
                }
            }
            ActionChatPickerView.ACTION_SHARED_MEDIA -> {
                val thread = presenter.thread
                if (thread != null) {
                    startActivity(SharedMediaActivity.newIntent(this, thread))
                }
            }
            ActionChatPickerView.ACTION_IGNORED -> {

            }
            // When the affiliation is non-empty, only an owner opens the timer dialog and others
            // get a toast. An empty or missing affiliation, including a null board, opens it for
            // anyone. Both paths need a thread with a messageTimer, since !! throws otherwise.
            ActionChatPickerView.ACTION_MESSAGE_TIMER -> {
                if (!TextUtils.isEmpty(presenter.board?.affiliation)) {
                    if (presenter.board?.affiliation == "owner") {
                        TimingOptionSelectionDialog.newInstance(presenter.thread?.messageTimer!!).show(supportFragmentManager, "")

                    } else {
                        Toast.makeText(this, getString(R.string.youre_not_admin), Toast.LENGTH_SHORT).show()
                    }
                } else {
                    TimingOptionSelectionDialog.newInstance(presenter.thread?.messageTimer!!).show(supportFragmentManager, "")
                }
            }
            ActionChatPickerView.ACTION_ADD_MEMBER -> {
                val intent = Intent(this@BoardConversationActivity, AddBoardMemberActivity::class.java)
                startActivity(intent)
            }
            ActionChatPickerView.ACTION_BOARD_ID -> {
                // The board id is only logged.
                timber.log.Timber.e("board id : %s", presenter.board?.id)
            }
            // Entering search hides the input, closes the picker and clears the menu icon's
            // selected state. Any earlier search subscription is disposed.
            ActionChatPickerView.ACTION_SEARCH -> {
                chatInputLayout().visibility = View.GONE
                actionChatPicker().toggleVisibility()
                if (toolbar().imgActionButton1.isSelected)
                    toolbar().imgActionButton1.isSelected = false
                searchSubscription?.dispose()
                // Toggle events are debounced by 700 ms and repeats are dropped, so a quick
                // open-and-close settles into one event.
                disposables?.add(toolbar().searchObservable
                        .debounce(700, TimeUnit.MILLISECONDS)
                        .distinctUntilChanged()
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe { isSearch ->
                            if (isSearch) {
                                chatInputLayout().visibility = View.GONE
                                // On opening, the query stream is rebuilt from the search field
                                // text. Each query that ShortQueryPredicate passes checks whether
                                // the search field has been hidden.
                                toolbar().setSearchQueryObservable(
                                        TextViewChangeObservable(toolbar().inputSearch, false)
                                                .observeOn(AndroidSchedulers.mainThread()).map { it.toString() }
                                )
                                toolbar().
                                        searchQueryObservable
                                        ?.filter(ShortQueryPredicate)
                                        ?.observeOn(AndroidSchedulers.mainThread())
                                        ?.subscribe { _ ->
                                            searchResultLayout().visibleIf(false)
                                            // With the field hidden, search is torn down. The
                                            // input returns unless the board is silenced, the
                                            // query stream is cleared, and the result fragment is
                                            // removed.
                                            if (!toolbar().inputSearch.isDisplayed()) {
                                                val board = presenter.board
                                                // A null board counts as not silenced here.
                                                if (board == null || !board.isSilenced) {
                                                    chatInputLayout().visibleIf(true)
                                                }
                                                toolbar().setSearchQueryObservable(null)
                                                searchFragment?.let {
                                                    val ft = supportFragmentManager.beginTransaction()
                                                    ft.remove(it)
                                                    ft.commit()
                                                    toolbar().inputSearch.clearFocus()
                                                }
                                            }
                                        }
                                // The results area is shown and the search fragment replaces
                                // frameSearchResult on the back stack, so Back pops it.
                                searchResultLayout().visibility = View.VISIBLE
                                searchFragment?.let {
                                    val ft = supportFragmentManager.beginTransaction()
                                    ft.replace(R.id.frameSearchResult, it)
                                    ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                                    ft.addToBackStack(null)
                                    ft.commit()
                                }

                            }
                        }.also { searchSubscription = it }
                )
                // A separate subscription to the same toggle stream is handed to the toolbar.
                toolbar().setSearchDisposable(toolbar().searchObservable.subscribe())
                // The keyboard's search key shows the results and hides the keyboard, consuming
                // the event. Other actions return false, so the default handling still runs.
                toolbar().inputSearch.setOnEditorActionListener { _, imeAction, _ ->
                    return@setOnEditorActionListener if (imeAction == EditorInfo.IME_ACTION_SEARCH) {
                        searchResultLayout().visibleIf(true)
                        KeyboardUtils.hide(this)
                        true
                    } else {
                        false
                    }
                }
                // Closing search brings the input back, then refreshInputState disables it again
                // for a silenced or read-only board.
                toolbar().showSearch {
                    chatInputLayout().visibleIf(true)
                    refreshInputState()
                }

            }
        }
    }

    /**
     * The action dialog opens only when the board is loaded and the message has a non-empty server
     * id, so unsent messages get none. The dialog is given an empty TeamMember.
     */
    override fun onMessageAction(message: Message, messagePosition: Int) {
        toolbar().hideShadow()

        presenter.board?.let {
            if (message.serverID.isNotEmpty() && message.serverID != "") {
                val createNewPostDialog = CreatePostDialog(this,
                        this,
                        message,
                        null,
                        it,
                        TeamMember(),
                        messagePosition
                )
                createNewPostDialog.show()
            }
        }
    }

    override fun onMentionPartiallyDeleted(mention: Mentionable, text: String, start: Int, end: Int) {
        timber.log.Timber.e("MENTION PARTIALLY DELETED")
    }

    /**
     * Matches case-insensitively by substring on suggestiblePrimaryText, with a null name treated
     * as empty. For example, "an" matches "Joanna" and "Andre", and an empty query matches every
     * member.
     */
    fun filterMembers(queryToken: com.linkedin.android.spyglass.tokenization.QueryToken): List<BoardMember> {
        val lowerCaseQuery = queryToken.getKeywords().toLowerCase()
        val results = ArrayList<BoardMember>()

        boardMembers?.let { members ->
            for (member in members) {
                val memberName = (member.suggestiblePrimaryText ?: "").toLowerCase()
                if (memberName.contains(lowerCaseQuery)) {
                    results.add(member)
                }
            }
        }
        return results
    }

    /**
     * Suggestions are worked out at once and passed straight to onReceiveSuggestionsResult under
     * the single mentionBucket. The returned list names that bucket.
     */
    override fun onQueryReceived(queryToken: com.linkedin.android.spyglass.tokenization.QueryToken): List<String> {
        val buckets = Arrays.asList(mentionBucket)
        onReceiveSuggestionsResult(com.linkedin.android.spyglass.suggestions.SuggestionsResult(queryToken, filterMembers(queryToken)), mentionBucket)
        return buckets
    }

    /**
     * Every suggestion is cast to BoardMember. The panel is shown only when at least one member
     * matched.
     */
    override fun onReceiveSuggestionsResult(result: com.linkedin.android.spyglass.suggestions.SuggestionsResult, bucket: String) {
        val matching = result.getSuggestions()
        val members = ArrayList<BoardMember>()
        for (suggestion in matching) {
            members.add((suggestion as BoardMember))
        }
        mentionListAdapter.setItems(ArrayList(members))
        displaySuggestions(matching != null && matching.size > 0)
    }

    override fun onMentionDeleted(mention: Mentionable, text: String, start: Int, end: Int) {
        // Removes the start-to-end range from the builder's text, then marks the composer empty if
        // nothing is left.
        currentMessageBuilder?.message(StringBuilder(currentMessageBuilder?.build(2)?.message).replace(start, end, "").toString())
        chatInputLayout().setComposeEmpty(currentMessageBuilder?.build(2)?.message?.isEmpty() == true)
    }

    override fun onMentionAdded(mention: Mentionable, text: String, start: Int, end: Int) {
    }

    /**
     * Decides the bar from the board. A null board leaves the bar unchanged. A silenced board, or
     * one where only owners send and the user isn't one, is disabled with reason 0. It is enabled
     * only when anyone may send or the user is an owner; otherwise the bar is left as is. For
     * example, sender "all" with user "member" enables it.
     */
    private fun refreshInputState() {
        if (presenter?.board?.isSilenced ?: return) {
            setMessageBarDisabled(0)
            return
        }
        if (presenter?.board?.senderAffiliation == "owner" && presenter?.board?.affiliation != "owner") { //Is read only
            setMessageBarDisabled(0)
            return
        }
        if (presenter?.board?.isSilenced != false) {
            return
        }
        if (!(presenter?.board?.senderAffiliation == "all"
                        || presenter?.board?.affiliation == "owner")) {
            return
        }
        setMessageBarEnabled()
    }

    /**
     * The announcement's message is looked up in the adapter by a Message built from its id. If
     * found, it is selected, highlighted and scrolled into view with a 500-pixel offset. If not
     * found but it has a server id, the presenter loads messages around it and loading is shown.
     * The event is logged in every case, even with no announcement.
     */
    private fun scrollToAnnouncement() {
        val esAnn = announcement

        if (esAnn != null) {
            val pos = mainAdapter!!.datas.indexOf(Message(esAnn.messageID))
            if (pos > -1) {
                val message = mainAdapter!!.datas[pos] as Message
                message.selected = true
                mainAdapter!!.updateMessage(message)
                messageHighlighter.highlight(message)
                val displayMetrics = DisplayMetrics()
                windowManager.defaultDisplay.getMetrics(displayMetrics)
                (messagesRecyclerView.layoutManager as LinearLayoutManager).scrollToPositionWithOffset(mainAdapter!!.datas.indexOf(Message(esAnn.messageID)), 500)
            } else {
                if (!TextUtils.isEmpty(esAnn.messageServerId)) {
                    presenter.loadAroundMessage(Message(esAnn.messageID, esAnn.messageServerId), Constants.ANNOUNCEMENT_SOURCE)
                    setLoading(true)

                }
            }
        }

        FirebaseAnalytics.getInstance(this).logEvent(Constants.EVENT_ANNOUNCEMENT_OPEN, Bundle())
    }

    /**
     * Only marks the announcement read through the presenter; the bar itself is not hidden here.
     * The dismiss event is logged even when no announcement is set.
     */
    private fun dismissAnnouncement() {
        val esAnn = announcement

        esAnn?.id?.let {
            presenter.markRead(it)
        }

        FirebaseAnalytics.getInstance(this).logEvent(Constants.EVENT_ANNOUNCEMENT_DISMISS, Bundle())
    }

    /**
     * The board was (re)loaded: the input, pickers and toolbar follow it, and its pinned
     * announcement is loaded into the bar.
     */
    override fun showBoardLeft() {
        refreshBoardInfo()
        refreshToolbar()
        presenter.loadAnnouncement()
    }

    /**
     * Takes the announcement bar away, as the conversation base does.
     */
    override fun hideAnnouncement() {
        super<ConversationActivity>.hideAnnouncement()
    }

    /**
     * Uses the same title, empty subtitle and icons as showCastActions.
     */
    override fun refreshToolbar() {
        toolbar().show(this, presenter.thread?.threadName, "",
                R.drawable.ic_btn_back,
                R.drawable.ic_action_menu)
    }

    /**
     * The input and picker state are worked out again from the board.
     */
    override fun refreshBoardInfo() {
        showEmpty2()
    }

    /**
     * The user is no longer a member: nothing more can be sent here.
     */
    override fun onRemovedFromBoard() {
        // Disabled with REASON_REMOVED, unlike the reason 0 that refreshInputState uses.
        setMessageBarDisabled(REASON_REMOVED)
        removeAnnouncement()
    }

    companion object {
        private const val REASON_REMOVED = 1
        /**
         * The only suggestion bucket that onQueryReceived reports and fills.
         */
        private var mentionBucket = "member-board"

        fun newIntent(context: Context, thread: ConversationThread): Intent {
            val intent = Intent(context, BoardConversationActivity::class.java)
            intent.putExtra(ConversationActivity.EXTRA_THREAD, thread)
            return intent
        }

        fun newTrackedIntent(context: Context, thread: ConversationThread): Intent {
            // Logs the open event, then builds the same intent as newIntent.
            AnalyticsLogger.instance.logDualParamEvent(context, Constants.TRACK_BOARD_OPEN, Constants.TRACK_CATEGORY_CHAT)
            return newIntent(context, thread)
        }

        /**
         * Logs the reply event and carries the message and reply thread. onNewIntent uses it for
         * type-2 threads.
         */
        fun createIntent(context: Context, thread: ConversationThread, message: Message, replyThread: ConversationThread): Intent {
            AnalyticsLogger.instance.logDualParamEvent(context, Constants.TRACK_BOARD_REPLY, Constants.TRACK_CATEGORY_CHAT)
            val intent = Intent(context, BoardConversationActivity::class.java)
            intent.putExtra(ConversationActivity.EXTRA_THREAD, thread)
            intent.putExtra(ConversationActivity.replyThreadKey(), replyThread)
            intent.putExtra(ConversationActivity.messageKey(), message)
            return intent
        }

        fun newShareIntent(context: Context, thread: ConversationThread, message: Message): Intent {
            val intent = Intent(context, BoardConversationActivity::class.java)
            intent.putExtra(ConversationActivity.EXTRA_THREAD, thread)
            intent.putExtra(ConversationActivity.sharedMessageKey(), message)
            return intent
        }

        fun newJumpIntent(context: Context, thread: ConversationThread, message: Message): Intent {
            val intent = Intent(context, BoardConversationActivity::class.java)
            intent.putExtra(ConversationActivity.EXTRA_THREAD, thread)
            // The target message is attached only when its time is positive; otherwise this is a
            // plain open.
            if (message.time > 0L) {
                intent.putExtra(ConversationActivity.targetMessageKey(), message)
            }
            return intent
        }

        /**
         * Builds MainActivity with its parent stack underneath this screen. Content type 0 is
         * stored under the text key and any other type under the media key.
         */
        fun createTaskStack(context: Context, contentType: Int, thread: ConversationThread, content: String?): TaskStackBuilder {
            val taskStackBuilder = TaskStackBuilder.create(context)
            taskStackBuilder.addNextIntentWithParentStack(Intent(context, MainActivity::class.java))
            val intent = Intent(context, BoardConversationActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK
            intent.putExtra(ConversationActivity.EXTRA_THREAD, thread)
            if (contentType == 0) {
                intent.putExtra(SendToChatActivity.textContentKey(), content)
            } else {
                intent.putExtra(SendToChatActivity.mediaContentKey(), content)
            }
            taskStackBuilder.addNextIntent(intent)
            return taskStackBuilder
        }

        /** This companion, for callers that build their intents through it. */
        val launcher: Companion get() = this

        fun createIntent(context: Context, thread: ConversationThread): Intent = newIntent(context, thread)

        /**
         * Logs a reply event, since it delegates to the four-argument createIntent.
         */
        fun createIntentWithMessage(context: Context, thread: ConversationThread, message: Message, replyThread: ConversationThread): Intent =
                createIntent(context, thread, message, replyThread)

        /** Opens the board at [message]. */
        fun createIntentWithMessage(context: Context, thread: ConversationThread, message: Message): Intent =
                newJumpIntent(context, thread, message)

        /**
         * Same as newJumpIntent, including the positive-time rule.
         */
        fun createIntentAtMessage(context: Context, thread: ConversationThread, message: Message): Intent =
                newJumpIntent(context, thread, message)

        fun createIntentForMessage(context: Context, thread: ConversationThread, message: Message): Intent =
                newJumpIntent(context, thread, message)
    }

    /** The timer picked in the self-destruct dialog: shown in the chat menu and set on the board. */
    override fun onTimerSelected(timerDescription: String, timerDurationMillis: Long) {
        // The chosen duration is shown in the chat menu, then passed to the presenter.
        actionChatPicker().setChatTimer(timerDurationMillis)
        presenter.setSelfDestroyTimer(timerDurationMillis)
    }
}

/**
 * A message known only by its (possibly missing) ids, as an announcement names it; a missing id
 * matches no message.
 */
private fun Message(id: String?, serverId: String? = null): Message = Message(id ?: "", serverId ?: "")
