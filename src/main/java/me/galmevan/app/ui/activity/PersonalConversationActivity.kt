/*
 * Runs a one-to-one conversation screen on top of ConversationActivity. It hands the thread from
 * the launch intent to the presenter, wires the toolbar, action picker and chat input, and routes
 * sends, announcements and in-chat search through the presenter. In initView the presenter must
 * get the thread before super.initView runs and before the toolbar reads presenter.thread. Rx
 * subscriptions go into the inherited disposables, and the search one is also kept in
 * searchSubscription so a new search can replace it. The companion builds the intents and task
 * stack that open the screen, and every intent it builds for this screen carries the thread under
 * EXTRA_THREAD.
 */
package me.galmevan.app.ui.activity

import android.annotation.SuppressLint
import android.app.TaskStackBuilder
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.os.Parcelable
import android.text.TextUtils
import android.util.DisplayMetrics
import android.view.View
import android.view.inputmethod.EditorInfo
import androidx.fragment.app.FragmentTransaction
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.firebase.analytics.FirebaseAnalytics
import com.medupmessenger.R
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import me.galmevan.app.announcements.AnnouncementPresenter2
import me.galmevan.app.announcements.AnnouncementView
import me.galmevan.app.ui.base.ConversationActivity
import me.galmevan.app.dialogs.MessageActionDialog
import me.galmevan.app.dialogs.common.ConfirmationDialog
import me.galmevan.app.ui.view.ActionChatPickerView
import me.galmevan.app.ui.view.ToolbarGalmevan
import me.galmevan.app.util.AnalyticsLogger
import me.galmevan.app.util.KeyboardUtils
import me.galmevan.core.database.model.Board
import me.galmevan.core.database.model.ConversationThread
import me.galmevan.core.database.model.Message
import me.galmevan.core.database.model.MessageBuilder
import me.galmevan.core.util.Constants
import me.galmevan.core.util.ScreenUtils
import me.galmevan.core.util.events.RxHelper
import me.galmevan.core.util.rx.TextViewChangeObservable
import me.galmevan.core.util.view.isAppId
import me.galmevan.core.util.view.isVisible
import me.galmevan.core.util.view.updateVisibility
import java.util.LinkedList
import java.util.concurrent.TimeUnit

class PersonalConversationActivity : ConversationActivity<AnnouncementView>(),
        ConfirmationDialog.ConfirmCallback, AnnouncementPresenter2, ActionChatPickerView.MenuClickListener, MessageActionDialog.MessageActionListener, me.galmevan.app.ui.base.MessageRowCallbacks {

    /**
     * Holds the current search-state subscription, so choosing the search action again disposes
     * the previous one before subscribing anew.
     */
    private var searchSubscription: Disposable? = null

    /**
     * Reads the adapter's list directly, so chatAdapter must already be set when this is read or
     * the !! throws.
     */
    val currentMessages: List<Message>
        get() = chatAdapter!!.datas

    override fun getLayoutResId(): Int {
        return R.layout.activity_personal_conversation
    }

    override fun setupComponents() {
        appComponent.inject(this)
    }

    override fun initView() {
        // The finish action is broadcast before this screen registers finishReceiver for that same
        // action.
        sendBroadcast(Intent().setAction("me.galmevan.FINISH_ACTIVITY"))
        registerReceiver(finishReceiver, IntentFilter("me.galmevan.FINISH_ACTIVITY"))
        // The thread may be absent from the bundle; each later step uses safe calls, and
        // setThreadId then receives null.
        thread = bundle?.getParcelable(EXTRA_THREAD)
        val isFromFirebase = thread != null && thread!!.isFromFirebase
        // Loads messages first, passing 10 and false, only for a thread flagged as from Firebase
        // while the presenter is not yet synced.
        if (isFromFirebase && !presenter.isSynced) {
            loadMessages(10, false)
        }
        thread?.run { presenter.setThread(this)
            presenter.loadThread(threadId) }
        presenter.setThreadId(thread?.threadId)
        presenter.hideLoading()
        presenter.showEmptyAnnouncements()
        // The peer is kept as the user the chat details (PersonalChatDetailActivity) show.
        thread?.threadId?.let { presenter.showToast(it) }
        // Runs after the presenter setup above, because the lines below read presenter.thread and
        // presenter.settings.
        super.initView()
        toolbar.showWithSubTitleAndActionImage(this,
                presenter.thread.threadName, "", R.drawable.ic_btn_back, R.drawable.ic_action_menu)
        val setting = presenter.settings
        // Mute state counts as on only when settings exist and have isMuteNotification set;
        // missing settings mean not muted.
        actionChatPicker.setup(this, presenter.thread.type,
                ScreenUtils.instance.isBelowThreshold(this),
                setting != null && setting.isMuteNotification, false)
        // Both the title and its container open PersonalChatDetailActivity. The first action image
        // flips its selected state in step with the picker toggle, so the icon shows whether the
        // picker is open.
        disposables?.addAll(toolbar.createObservable(ToolbarGalmevan.ToolbarElement.TITLE)
                .map { Intent(this, PersonalChatDetailActivity::class.java) }
                .subscribe { startActivity(it) },
                toolbar.createObservable(ToolbarGalmevan.ToolbarElement.TITLE_CONTAINER)
                        .map { Intent(this, PersonalChatDetailActivity::class.java) }
                        .subscribe { startActivity(it) },
                toolbar.createObservable(ToolbarGalmevan.ToolbarElement.IMAGE_ACTION_1)
                        .subscribe {
                            toolbar.imgActionButton1.isSelected = !toolbar.imgActionButton1.isSelected
                            actionChatPicker.toggleWithAnimation()
                        })
        chatInputLayout.let {
            it.setOnSendClick {
                presenter.clearInput()
                // Builds the message with argument 1. If the result has text, the trimmed text is
                // written back into the input's builder, so trailing spaces are not sent.
                messageBuilder?.build(1)?.run {
                    message?.trim()?.let { chatInputLayout.setMessageToBuilder(it) }
                }
                // A hidden bottom layout means a plain send. A visible one sends only when
                // sendCallback is set, and nothing is sent otherwise. finishSending runs in every
                // case.
                if (bottomLayout.visibility != View.VISIBLE) {
                    messageBuilder?.let { builder ->
                        chatInputLayout.peekMessageBuilder(builder)?.let {
                            presenter.sendMessage(it)
                        }
                    }
                } else if (sendCallback != null) {
                    messageBuilder?.let { builder ->
                        chatInputLayout.peekMessageBuilder(builder)?.let {
                            presenter.sendMessageWithCallback(it, sendCallback!!)
                        }
                    }
                }
                finishSending()
            }
            // Other pickers close before the attachment picker toggles, so only one is open at a
            // time. Stream errors go to the shared error consumer.
            disposables?.add(chatInputLayout.observeAttachmentClicks()
                    .doOnNext { closeOtherPickers() }
                    .subscribe({ attachmentPicker.toggleWithAnimation() }, RxHelper.instance.errorConsumer(this)))
        }
        announcementReadView.setOnClickListener { markAnnouncementRead() }
        announcementJumpView.setOnClickListener { scrollToAnnouncement() }
    }

    @SuppressLint("CheckResult")
    override fun onActionSelected(action: Int) {
        // Thread types 1 and 3 open the personal detail screen; any other type opens the board
        // detail screen.
        if (action == ActionChatPickerView.SEARCH) {
            when(presenter.thread.type) {
                1, 3 -> startActivity(Intent(this, PersonalChatDetailActivity::class.java))
                else -> startActivity(Intent(this, BoardChatDetailActivity::class.java))
            }
        } else if (action == ActionChatPickerView.MEDIA) {
            startActivity(SharedMediaActivity.createIntent(this, presenter.thread))
        } else if (action == ActionChatPickerView.MUTE) {
            chatInputLayout.updateVisibility(false)
            actionChatPicker.toggleWithAnimation()
            if (toolbar.imgActionButton1.isSelected) {
                toolbar.imgActionButton1.isSelected = false
            }
            searchSubscription?.dispose()
            // debounce waits 700 ms for the search state to settle. distinctUntilChanged then
            // passes only real changes, so the same open or closed state twice in a row does
            // nothing.
            disposables?.add(toolbar.searchObservable.debounce(700L, TimeUnit.MILLISECONDS)
                    .distinctUntilChanged()
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe {
                        if (it) {
                            // Each time search opens, a fresh query stream is built from the
                            // search field's text changes, mapped to plain strings.
                            toolbar.searchQueryObservable = TextViewChangeObservable(
                                    toolbar.inputSearch, false).observeOn(AndroidSchedulers.mainThread())
                                    .map { it.toString() }

                            toolbar.searchQueryObservable?.filter(ShortQueryFilter)
                                    ?.observeOn(AndroidSchedulers.mainThread())?.subscribe {
                                        // Every query passing the filter hides the result area
                                        // first. When the search field is no longer visible,
                                        // search is torn down: the input comes back if there is a
                                        // current member, the query stream is dropped, the result
                                        // fragment is removed and focus is cleared.
                                        searchResultLayout.updateVisibility(false)
                                        if (!toolbar.inputSearch.isVisible()) {
                                            if (presenter.currentMember != null) {
                                                chatInputLayout.updateVisibility(true)
                                            }
                                            toolbar.searchQueryObservable = null
                                            searchFragment()?.let { fragment ->
                                                supportFragmentManager.beginTransaction().run {
                                                    remove(fragment)
                                                    commit()
                                                }
                                            }
                                            toolbar.inputSearch.clearFocus()
                                        }
                                    }
                            // Opening search shows the result area and puts the search fragment in
                            // frameSearchResult. addToBackStack lets Back pop the results before
                            // leaving the screen.
                            searchResultLayout.updateVisibility(true)
                            searchFragment()?.let { fragment ->
                                supportFragmentManager.beginTransaction().run {
                                    replace(R.id.frameSearchResult, fragment)
                                    setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                                    addToBackStack(null)
                                    commit()
                                }
                            }
                        }
                    }.also { searchSubscription = it })

            // connect is called only after the subscription above exists, so the first emitted
            // search state reaches it. The returned handle is kept on the toolbar.
            toolbar.searchDisposable = toolbar.searchObservable.connect()
            // The keyboard's search key shows the results and hides the keyboard, and returning
            // true consumes the event. Any other action returns false and keeps its default
            // handling.
            toolbar.inputSearch.setOnEditorActionListener { _, actionId, _ ->
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    searchResultLayout.updateVisibility(true)
                    KeyboardUtils.instance.hideKeyboard(this)
                    return@setOnEditorActionListener true
                }
                return@setOnEditorActionListener false
            }
            toolbar.showSearch { chatInputLayout.updateVisibility(true) }
        }
    }

    override fun onAnnounceMessage(message: Message, position: Int) {
        super.onAnnounceMessage(message, position)
        // The mention rewrite runs only for non-empty text, so an empty or null body is announced
        // unchanged.
        if (!TextUtils.isEmpty(message.message)) {
            message.message_ = checkMention(message.message).toString()
        }
        presenter.announce(message)
        FirebaseAnalytics.getInstance(this).logEvent(Constants.AnalyticsEvents.announceMessageEvent(), Bundle())
    }

    override fun resetComposer() {
        chatInputLayout.clearComposeText()
        // A fresh builder replaces the old one and is handed to the input layout, so the next
        // message starts with no leftover state.
        resetBuilder(MessageBuilder())
        messageBuilder?.let { chatInputLayout.messageBuilder = it }
        refreshList()
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter.showLoading()
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        timber.log.Timber.e("new task")
        // This instance finishes, and a new screen is chosen by thread type. Type 1 goes to the
        // apps screen for an app id and to this screen otherwise; 2 goes to a board and 5 to a
        // cast. Any other type only finishes. A missing firstUnreadId becomes an empty id.
        finish()
        val conversationThread = intent.getParcelableExtra<Parcelable>(EXTRA_THREAD) as ConversationThread
        when(conversationThread.type) {
            1 -> {
                if (isAppId(conversationThread.threadId)) {
                    startActivity(AppsConversationActivity.createIntentAtMessage(this, conversationThread, Message(conversationThread.firstUnreadId ?: "")))
                } else {
                    startActivity(createIntentAtMessage(this, conversationThread, Message(conversationThread.firstUnreadId ?: "")))
                }
            }
            2 -> startActivity(BoardConversationActivity.createIntentAtMessage(this, conversationThread, Message(conversationThread.firstUnreadId ?: "")))
            5 -> startActivity(CastConversationActivity.createIntentAtMessage(this, conversationThread, Message(conversationThread.firstUnreadId ?: "")))
        }
    }

    private fun markAnnouncementRead() {
        val announcementId = announcement.id
        // Marks read only when the announcement has an id; the analytics event is logged either
        // way.
        announcementId?.run { presenter.markRead(this) }
        FirebaseAnalytics.getInstance(this).logEvent(Constants.AnalyticsEvents.markAnnouncementReadEvent(), Bundle())
    }

    override fun onResume() {
        currentMessages?.run {
            // Announcements are rebuilt from the loaded messages only when there are some.
            if (this@run.isNotEmpty()) {
                presenter.showAnnouncements(currentMessages)
            }
            super.onResume()
        }
    }

    private fun scrollToAnnouncement() {
        val selectedAdapterItem = announcement
        val adapter = chatAdapter!!
        // The announcement's message is found through Message equality against a Message built
        // from its messageID. A null messageID becomes an empty id.
        val index = adapter.datas.indexOf(Message(selectedAdapterItem.messageID))
        // A local hit is selected, redrawn, highlighted and scrolled to 500 px below the top.
        // Otherwise, a message with a server id is fetched with a loading state. With neither,
        // nothing moves, but the event is still logged.
        if (index > -1) {
            val message = adapter.datas[index] as Message
            message.isSelected = true
            adapter.updateMessage(message)
            highlighter().highlight(message)
            val metrics = DisplayMetrics()
            windowManager.defaultDisplay.getMetrics(metrics)
            (recyclerView.layoutManager as LinearLayoutManager).scrollToPositionWithOffset(adapter.datas.indexOf(Message(selectedAdapterItem.messageID)), 500)
        } else if (!TextUtils.isEmpty(selectedAdapterItem.messageServerId)) {
            presenter.fetchMessage(Message(selectedAdapterItem.messageID, selectedAdapterItem.messageServerId),
                    Constants.AnalyticsEvents.fetchMessageEvent())
            setLoadingState(true)
        }
        FirebaseAnalytics.getInstance(this).logEvent(Constants.AnalyticsEvents.scrollAnnouncementEvent(), Bundle())
    }

    override fun onMessageAction(message: Message, position: Int) = onMessageClickedAt(message, position)

    override fun onMessageClickedAt(message: Message, position: Int) {
        toolbar.resetSearch()
        // The condition reduces to a non-empty serverID, so a message with no server id opens no
        // action dialog.
        if (!(message.serverID.isEmpty() && message.serverID == "")) {
            MessageActionDialog(this, this, message, null,
                    Board(), presenter.currentMember,
                    position).apply { show() }
        }
    }

    override fun onMessagesLoaded(result: LinkedList<Message>) {
        // Pinned announcements are taken from the loaded batch before the base class handles the
        // list.
        presenter.showPinnedAnnouncements(result)
        super.onMessagesLoaded(result)
    }

    companion object {
        /** The launcher under the name the share screen uses. */
        val LAUNCHER: Companion
            get() = this

        /**
         * The same companion object as LAUNCHER, under a lower-case name.
         */
        val launcher: Companion
            get() = this

        fun createIntent(context: Context, thread: ConversationThread): Intent {
            return Intent(context, PersonalConversationActivity::class.java).putExtra(EXTRA_THREAD, thread)
        }

        fun createIntentWithTracking(context: Context, thread: ConversationThread): Intent {
            // Logs the open-chat event with the chat-source parameter, then returns exactly what
            // createIntent builds.
            AnalyticsLogger.instance.logDualParamEvent(context,
                    Constants.AnalyticsEvents.openChatEvent(),
                    Constants.AnalyticsEvents.chatSourceParam())
            return createIntent(context, thread)
        }

        fun createIntentAtMessage(context: Context, thread: ConversationThread, message: Message): Intent {
            val intent = Intent(context, PersonalConversationActivity::class.java)
                    .putExtra(EXTRA_THREAD, thread)
            // The message is attached only when its time is above 0. A message with time 0 opens
            // the thread with no target message.
            if (message.time > 0) {
                intent.putExtra(ExtraKeys.timedMessageKey(), message)
            }
            return intent
        }

        fun createIntentForMessage(context: Context, thread: ConversationThread, message: Message): Intent {
            val intent = Intent(context, PersonalConversationActivity::class.java)
                    .putExtra(EXTRA_THREAD, thread)
            // Unlike createIntentAtMessage, the message is always attached, under the
            // forwarded-message key.
            return intent.putExtra(ExtraKeys.forwardedMessageKey(), message)
        }

        fun createTaskStack(context: Context, extra: Int, thread: ConversationThread, value: String): TaskStackBuilder {
            val stackBuilder = TaskStackBuilder.create(context)
            // MainActivity and its parent stack go in first, so Back from the conversation returns
            // to the main screen.
            stackBuilder.addNextIntentWithParentStack(Intent(context, MainActivity::class.java))
            val newIntent = Intent(context, PersonalConversationActivity::class.java)
            newIntent.putExtra(EXTRA_THREAD, thread)
            // An extra of 0 sends value as shared text; any other value sends it as a file path.
            if(extra == 0) {
                newIntent.putExtra(SendToChatActivity.sharedTextKey(), value)
            } else {
                newIntent.putExtra(SendToChatActivity.filePathKey(), value)
            }
            stackBuilder.addNextIntent(newIntent)
            return stackBuilder
        }

        fun createIntentForReply(context: Context, thread: ConversationThread, message: Message, replyThread: ConversationThread): Intent {
            // Logs the open-with-message event, then attaches both the reply thread and the
            // message so the screen can show what is being replied to.
            AnalyticsLogger.instance.logDualParamEvent(context,
                    Constants.AnalyticsEvents.openThreadWithMessageEvent(),
                    Constants.AnalyticsEvents.chatSourceParam())
            val intent = Intent(context, PersonalConversationActivity::class.java)
            intent.putExtra(EXTRA_THREAD, thread)
            intent.putExtra(ExtraKeys.replyThreadKey(), replyThread)
            return intent.putExtra(ExtraKeys.messageKey(), message)
        }

        /**
         * Opens thread with a message brought from sourceThread (a forward): the message and its
         * thread travel as extras, as for a reply.
         */
        fun createIntentWithMessage(context: Context, thread: ConversationThread, message: Message, sourceThread: ConversationThread): Intent =
            createIntentForReply(context, thread, message, sourceThread)
    
        /**
         * Opens thread with a message and the thread it replies from, as createIntentForReply does.
         */
        fun createIntent(context: Context, thread: ConversationThread, message: Message, replyThread: ConversationThread): Intent =
            createIntentForReply(context, thread, message, replyThread)
    
        /** Opens the thread at the message, as createIntentAtMessage does. */
        fun createIntentWithMessage(context: Context, thread: ConversationThread, message: Message): Intent =
            createIntentAtMessage(context, thread, message)
    }
}

/**
 * A message known only by its (possibly missing) ids, as an announcement names it; a missing id
 * matches no message.
 */
private fun Message(id: String?, serverId: String? = null): Message = Message(id ?: "", serverId ?: "")
