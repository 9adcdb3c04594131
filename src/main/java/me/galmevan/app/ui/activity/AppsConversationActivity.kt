/*
 * Runs a chat screen for app threads: it reads the ConversationThread from the launch extras,
 * hands it to MessagesPresenter, then wires the toolbar, the action picker, the send button and
 * the attachment button to presenter calls and other screens. Sending has three paths, chosen by
 * whether the bottom bar is visible and whether a send callback is set; the attendance thread adds
 * a location step for "/in" and "/out". Search is driven by a debounced toolbar stream that adds
 * or removes the search fragment. The companion object builds every launch Intent, and onNewIntent
 * finishes this screen and reopens the new thread through those builders.
 */
package me.galmevan.app.ui.activity

import android.Manifest
import android.annotation.SuppressLint
import android.app.TaskStackBuilder
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Parcelable
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.Toast
import androidx.fragment.app.FragmentTransaction
import com.medupmessenger.R
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import timber.log.Timber
import me.galmevan.app.ui.base.ConversationActivity
import me.galmevan.app.dialogs.MessageActionDialog
import me.galmevan.app.dialogs.common.ConfirmationDialog
import me.galmevan.app.conversation.chat.MessagesPresenter
import me.galmevan.app.conversation.chat.MessagesView
import me.galmevan.app.service.voip.CallService
import me.galmevan.app.ui.view.ActionChatPickerView
import me.galmevan.app.ui.view.ToolbarGalmevan
import me.galmevan.app.util.AnalyticsLogger
import me.galmevan.app.util.KeyboardUtils
import me.galmevan.app.util.features.postDelayed
import me.galmevan.core.database.model.Board
import me.galmevan.core.database.model.ConversationThread
import me.galmevan.core.database.model.Message
import me.galmevan.core.database.model.MessageBuilder
import me.galmevan.core.database.model.TeamMember
import me.galmevan.core.util.Constants
import me.galmevan.core.util.ScreenUtils
import me.galmevan.core.util.events.RxHelper
import me.galmevan.core.util.rx.TextViewChangeObservable
import me.galmevan.core.util.view.isAppId
import me.galmevan.core.util.view.isVisible
import me.galmevan.core.util.view.updateVisibility
import java.util.LinkedList
import java.util.concurrent.TimeUnit

/**
 * Is the chat screen for app threads, and also serves as the listener for confirmations, the
 * action picker, message actions and message rows.
 */
class AppsConversationActivity : ConversationActivity<MessagesPresenter>(), ConfirmationDialog.ConfirmCallback, MessagesView, ActionChatPickerView.MenuClickListener, MessageActionDialog.MessageActionListener, me.galmevan.app.ui.base.MessageRowCallbacks {

    /**
     * Holds the newest debounced search subscription so that choosing search again disposes it
     * first instead of stacking a second listener.
     */
    private var searchSubscription: Disposable? = null

    /**
     * Returns the adapter's current rows; the !! throws if messageAdapter has not been set yet, so
     * callers such as onResume must run after the base class creates it.
     */
    fun getMessages(): List<Message>? {
        return messageAdapter!!.datas
    }

    /**
     * Field injection must run before initView reads presenter or rxPermissions.
     */
    override fun setupComponents() {
        appComponent.inject(this)
    }

    /**
     * The FINISH_ACTIVITY broadcast goes out before this screen registers finishReceiver for the
     * same action, so other open chat screens listening for it are asked to close.
     */
    override fun initView() {
        // Send broadcast to close any existing activity
        sendBroadcast(Intent().setAction("me.galmevan.FINISH_ACTIVITY"))
        // Then register the activity receiver to bind any fired broadcast
        registerReceiver(finishReceiver, IntentFilter("me.galmevan.FINISH_ACTIVITY"))

        // thread stays null if the extra is missing; every thread-based call below is guarded by
        // let, except sendText, which then receives null.
        thread = extras?.getParcelable<ConversationThread>(threadKey)

        thread?.let {
            // setStatus(10, false) runs only when both hold: the thread came from Firebase and the
            // presenter reports the list is not at the bottom.
            if(it.isFromFirebase && !presenter.isAtBottom()){
                setStatus(10, false)
            }
        }

        thread?.let {
            // showThread runs before deleteThread, and both use the same thread.
            presenter.showThread(it)
            presenter.deleteThread(it.threadId)
        }

        presenter.sendText(thread?.threadId)

        // retrieve messages
        presenter.loadOlderMessages()

        // The base setup runs only after the presenter calls above, and the toolbar code after it
        // reads presenter.thread for the title and type.
        super.initView()

        toolbar2.showWithSubTitleAndActionImage(this,
                presenter.thread.threadName,
                "",
                R.drawable.ic_btn_back,
                R.drawable.ic_action_menu)

        val type = presenter.thread.type
        // The mute flag is true only when settings exist and isMuteNotification is true, so a null
        // settings object counts as not muted.
        actionChatPicker.configure(this,
                type,
                ScreenUtils.isBelowThreshold(this),
                presenter.settings?.isMuteNotification == true,
                false)

        // All four toolbar subscriptions go into disposables so they end with the screen's other
        // subscriptions.
        disposables?.addAll(
                toolbar2.createObservable(ToolbarGalmevan.ToolbarElement.TITLE)
                        .map { Intent(this, PersonalChatDetailActivity::class.java) }
                        .subscribe {
                            this.startActivity(it)
                        },
                toolbar2.createObservable(ToolbarGalmevan.ToolbarElement.TITLE_CONTAINER)
                        .map { Intent(this, PersonalChatDetailActivity::class.java) }
                        .subscribe {
                            this.startActivity(it)
                        },
                toolbar2.createObservable(ToolbarGalmevan.ToolbarElement.IMAGE_ACTION_1)
                        .subscribe {
                            // Flipping the button's selected state together with the picker toggle
                            // keeps the icon in step with whether the picker is open.
                            toolbar2.imgActionButton1.isSelected = !toolbar2.imgActionButton1.isSelected
                            actionChatPicker.toggleWithAnimation()
                        },
                toolbar2.createObservable(ToolbarGalmevan.ToolbarElement.IMAGE_ACTION_2)
                        .subscribe {
                            // The call service gets the thread id and name as USER_ID and
                            // USER_NAME.
                            this.startService(Intent(this, CallService::class.java)
                                    .putExtra("USER_ID", presenter.thread.threadId)
                                    .putExtra("USER_NAME", presenter.thread.threadName))
                        }
        )


        // Clears the presenter input, then writes the trimmed text from build(1) back into
        // chatInput, so leading and trailing spaces are gone before a builder is peeked.
        chatInput.setOnSendClick {
            presenter.clearInput()
            messageBuilder?.build(1)?.message?.trim()?.let { chatInput.setMessageToBuilder(it) }
            // When the bottom bar is hidden the message goes through sendMessage; when it is
            // visible and sendCallback is set it goes through sendMessageWithCallback; in any
            // other case nothing is sent.
            if (bottomBar.visibility != View.VISIBLE) {
                messageBuilder?.let {
                    val messageBuilder = chatInput.peekMessageBuilder(it)
                    messageBuilder?.apply {
                        // The text is read before sendMessage runs, so the attendance check below
                        // still sees what the user typed.
                        val text = chatInput.text
                        presenter.sendMessage(this)
                        // Only the "_app_attendance_" thread reacts to the exact texts "/in" or
                        // "/out"; for example "/in " fails this test if chatInput.text still holds
                        // the trailing space.
                        if(presenter.thread.threadId == "_app_attendance_" && (text == "/in" || text == "/out")){
                            // The permission request starts 250 ms after sending; if both location
                            // permissions are granted, CurrentLocationActivity opens for request
                            // code 3 with the command in the "type" extra.
                            postDelayed(250){
                                rxPermissions.request(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
                                        .subscribe { granted ->
                                            if (granted) {
                                                startActivityForResult(Intent(this@AppsConversationActivity, CurrentLocationActivity::class.java).putExtra("type", text), 3)
                                            } else {
                                                Toast.makeText(this@AppsConversationActivity, "LOCATION PERMISSION DENIED!", Toast.LENGTH_SHORT).show()
                                            }
                                        }
                            }
                        }
                    }
                }
            } else if (sendCallback != null) {
                messageBuilder?.let {
                    val messageBuilder = chatInput.peekMessageBuilder(it)
                    messageBuilder?.apply {
                        presenter.sendMessageWithCallback(this, sendCallback!!)
                    }
                }
            }
            // finishLoading runs on every path, including when no message was sent.
            finishLoading()
        }

        // An attachment click first closes the keyboard and then toggles the attachment picker,
        // and errors go to the shared error consumer.
        disposables?.addAll(
                chatInput.observeAttachmentClicks()
                        .doOnNext { closeKeyboard() }
                        .subscribe(
                                { attachmentPicker.toggleWithAnimation() },
                                RxHelper.errorConsumer(this@AppsConversationActivity))
        )
    }

    @SuppressLint("CheckResult")
    override fun onActionSelected(actionId: Int) {
        // Thread types 1 and 3 open the personal detail screen and any other type opens the board
        // screen; for example type 2 leads to BoardChatDetailActivity.
        if (actionId == ActionChatPickerView.detailsAction) {
            val type = presenter.thread.type
            if (type != 1 && type != 3) {
                startActivity(Intent(this, BoardChatDetailActivity::class.java))
            } else {
                startActivity(Intent(this, PersonalChatDetailActivity::class.java))
            }
        } else if (actionId == ActionChatPickerView.mediaAction) {
            val thread = presenter.thread
            startActivity(SharedMediaActivity.createIntent(this, thread))
        } else if (actionId == ActionChatPickerView.searchAction) {
            // Search hides the composer and closes the picker, and clears the toolbar button's
            // selected state so it matches the closed picker.
            chatInput.updateVisibility(false)
            actionChatPicker.toggleWithAnimation()
            if (toolbar2.imgActionButton1.isSelected) {
                toolbar2.imgActionButton1.isSelected = false
            }
            searchSubscription?.dispose()
            // The search stream waits 700 ms after the last event and skips repeats, so a burst of
            // open and close events only produces one change on the main thread.
            disposables?.add(
                    toolbar2.searchObservable.debounce(700, TimeUnit.MILLISECONDS)
                            .distinctUntilChanged()
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe { aBoolean ->
                                if (aBoolean) {
                                    // register input changes listener for search purpose
                                    toolbar2.searchQueryObservable = TextViewChangeObservable(
                                            toolbar2.inputSearch,
                                            false)
                                            .observeOn(AndroidSchedulers.mainThread())
                                            .map{it.toString()}
                                    // hide the results while the query has at most one character
                                    toolbar2.searchQueryObservable
                                            ?.filter{it.length <= 1}
                                            ?.observeOn(AndroidSchedulers.mainThread())
                                            ?.subscribe {
                                                // A query of zero or one character hides the
                                                // results; if the search input has also been hidden,
                                                // search is torn down: the composer comes back only
                                                // when presenter.app is set, the query stream is
                                                // dropped, and the search fragment is removed.
                                                searchFrame.updateVisibility(false)
                                                if(!toolbar2.inputSearch.isVisible){
                                                    if (presenter.app != null) {
                                                        chatInput.updateVisibility(true)
                                                    }
                                                    // unregister input change observable on close
                                                    toolbar2.searchQueryObservable = null
                                                    searchFragment?.let {
                                                        supportFragmentManager?.beginTransaction()?.apply {
                                                            remove(it)
                                                            commit()
                                                        }
                                                    }
                                                    toolbar2.inputSearch.clearFocus()
                                                }
                                            }
                                    // Each true value shows the results frame and adds
                                    // searchFragment to frameSearchResult on the back stack, so
                                    // Back can pop it.
                                    searchFrame.updateVisibility(true)
                                    searchFragment?.let {
                                        supportFragmentManager?.beginTransaction()?.apply {
                                            add(R.id.frameSearchResult, it)
                                            setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                                            addToBackStack(null)
                                            commit()
                                        }
                                    }
                                }
                            }.also { searchSubscription = it }
            )
            // The toolbar keeps its own plain subscription to searchObservable in
            // searchDisposable.
            toolbar2.searchDisposable = toolbar2.searchObservable.subscribe()
            // The keyboard's search key shows the results and hides the keyboard, and returning
            // true consumes it; other editor actions return false and keep their default handling.
            toolbar2.inputSearch.setOnEditorActionListener { _, actionId, _ ->
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    searchFrame.updateVisibility(true)
                    KeyboardUtils.hideKeyboard(this@AppsConversationActivity)
                    true
                } else {
                    false
                }
            }
            // Opens the toolbar search and passes a callback that makes the composer visible
            // again.
            toolbar2.showSearch { chatInput.updateVisibility(true) }
        }
    }

    /**
     * Clears the text, passes a fresh empty MessageBuilder to sendMessage, then binds
     * messageBuilder back to the input and refreshes the list.
     */
    override fun resetComposer() {
        chatInput.clearComposeText()
        sendMessage(MessageBuilder())
        messageBuilder?.let {chatInput.setMessageBuilder(it)}
        refreshList()
    }

    override fun onDestroy() {
        // The base teardown runs before presenter.loadMessages.
        super.onDestroy()
        presenter.loadMessages()
    }

    /**
     * This screen finishes and starts a new one for the thread in the new Intent; the unchecked
     * cast throws if that extra is missing or is not a ConversationThread.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        Timber.e("new task")
        // killed previous chat
        finish()
        // Start get new thread
        val thread = intent.getParcelableExtra<Parcelable>(threadKey) as ConversationThread
        // Type 1 reopens this screen when the id is an app id and a personal chat otherwise, type
        // 2 opens a board and type 5 a cast; any other type starts nothing, so the user is left
        // with the screen that was finished.
        when (thread.type) {
            1 -> {
                if (thread.threadId.isAppId()) {
                    // The message passed along carries firstUnreadId, or an empty id when that is
                    // null.
                    startActivity(createIntentWithMessage(this, thread, Message(thread.firstUnreadId?:"")))
                } else {
                    startActivity(PersonalConversationActivity.createIntentWithMessage(this, thread, Message(thread.firstUnreadId?:"")))
                }
            }
            2 -> startActivity(BoardConversationActivity.createIntentWithMessage(this, thread, Message(thread.firstUnreadId?:"")))
            5 -> startActivity(CastConversationActivity.createIntentWithMessage(this, thread, Message(thread.firstUnreadId?:"")))
        }
    }

    override fun onResume() {
        // If the adapter already has rows, they are passed back to the presenter before the base
        // onResume runs.
        if(getMessages() != null && getMessages()!!.size > 0){
            presenter.onNewMessages(getMessages()!!)
        }
        super.onResume()
    }

    /**
     * A message action is handled exactly like a click on that message.
     */
    override fun onMessageAction(message: Message, position: Int) = onMessageClickedAt(message, position)

    override fun onMessageClickedAt(message: Message, position: Int) {
        toolbar2.resetSearch()
        // The action dialog opens only for messages with a server id; placeholder Board and
        // TeamMember objects fill the dialog's other arguments.
        if (message.serverID.isNotEmpty() && message.serverID != "") {
            MessageActionDialog(this, this, message, null, Board(), TeamMember(), position).show()
        }
    }

    override fun onMessagesLoaded(values: LinkedList<Message>) {
        // retryMessages sees the loaded list before the base class handles it.
        presenter.retryMessages(values)
        super.onMessagesLoaded(values)
    }

    override fun getLayoutId(): Int {
        // The personal conversation layout is reused here.
        return R.layout.activity_personal_conversation
    }

    /**
     * Holds the launch helpers for this screen; every Intent they build carries the thread under
     * threadKey.
     */
    companion object IntentLauncher {
        /** The launcher under the name the share screen uses. */
        val LAUNCHER: IntentLauncher
            get() = this

        /**
         * Builds the plain launch Intent, holding only the thread.
         */
        fun createIntent(context: Context, thread: ConversationThread): Intent {
            val i = Intent(context, AppsConversationActivity::class.java)
            i.putExtra(threadKey, thread)
            return i
        }

        /**
         * Logs the open event, then returns the same Intent as createIntent.
         */
        fun createIntentWithAnalytics(context: Context, thread: ConversationThread): Intent {
            AnalyticsLogger.instance.logDualParamEvent(context, Constants.AnalyticsEvents.getOpenEvent(), Constants.AnalyticsEvents.getScreenParam())
            return createIntent(context, thread)
        }

        /**
         * The message is attached only when its time is above 0; with time 0 the result matches
         * createIntent.
         */
        fun createIntentWithMessage(context: Context, thread: ConversationThread, message: Message): Intent {
            val i = Intent(context, AppsConversationActivity::class.java)
            i.putExtra(threadKey, thread)
            if (message.time > 0) {
                i.putExtra(messageKey(), message)
            }
            return i
        }

        /**
         * Unlike createIntentWithMessage, this always attaches the message, under
         * targetMessageKey.
         */
        fun createForResult(context: Context, thread: ConversationThread, message: Message): Intent {
            val intent = Intent(context, AppsConversationActivity::class.java)
            intent.putExtra(threadKey, thread)
            intent.putExtra(targetMessageKey(), message)
            return intent
        }

        /**
         * Builds a back stack of MainActivity and its parents with this chat on top, so Back from
         * the chat returns to MainActivity.
         */
        fun createTaskStack(context: Context, mode: Int, thread: ConversationThread, value: String?): TaskStackBuilder {
            val stackBuilder = TaskStackBuilder.create(context)
            stackBuilder.addNextIntentWithParentStack(Intent(context, MainActivity::class.java))

            val intent = Intent(context, AppsConversationActivity::class.java)
            intent.putExtra(threadKey, thread)

            // add sent message
            if (mode == 0) {
                intent.putExtra(SendToChatActivity.textKey(), value)
            } else {
                intent.putExtra(SendToChatActivity.fileKey(), value)
            }
            stackBuilder.addNextIntent(intent)
            return stackBuilder
        }

        fun createIntentForForward(context: Context?, fromThread: ConversationThread, message: Message, toThread: ConversationThread): Intent {
            // The !! throws on a null context before anything is logged or built.
            AnalyticsLogger.instance.logDualParamEvent(context!!, Constants.AnalyticsEvents.getForwardEvent(), Constants.AnalyticsEvents.getScreenParam())
            // The source thread goes under threadKey, the destination under targetThreadKey, and
            // the message under forwardMessageKey.
            val intent = Intent(context, AppsConversationActivity::class.java)
            intent.putExtra(threadKey, fromThread)
            intent.putExtra(targetThreadKey(), toThread)
            intent.putExtra(forwardMessageKey(), message)
            return intent
        }

        /**
         * Opens thread with a message forwarded from sourceThread.
         */
        fun createIntentWithMessage(context: Context, thread: ConversationThread, message: Message, sourceThread: ConversationThread): Intent =
            createIntentForForward(context, thread, message, sourceThread)
    
        /**
         * Opens thread with a message brought from replyThread, as createIntentWithMessage does.
         */
        fun createIntent(context: Context, thread: ConversationThread, message: Message, replyThread: ConversationThread): Intent =
            createIntentWithMessage(context, thread, message, replyThread)
    
        /** Opens the thread at the message, as createIntentWithMessage does. */
        fun createIntentAtMessage(context: Context, thread: ConversationThread, message: Message): Intent =
            createIntentWithMessage(context, thread, message)
    }
}
