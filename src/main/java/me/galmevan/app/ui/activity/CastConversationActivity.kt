/*
 * Shows a cast conversation screen. initView reads the thread from the launching intent and has
 * the presenter fetch it and search its messages. The overridden view methods then set up and
 * update the screen: hideAnnouncement sets up the toolbar, mention suggestions, composer and
 * listeners, and loadHistory and showAnnouncementList adjust the screen as data arrives. Whether
 * the composer can be used depends on the caller's affiliation to the cast. refreshCastActions
 * checks this again when the announcement list, the cast or the search state changes. Outgoing
 * text is built from the composer by turning each mention span into an inline token, and the
 * presenter then sends it either plainly or with the reply callback.
 */
package me.galmevan.app.ui.activity

import android.annotation.SuppressLint
import android.app.TaskStackBuilder
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.util.DisplayMetrics
import android.view.View
import android.view.inputmethod.EditorInfo
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.firebase.analytics.FirebaseAnalytics
import com.linkedin.android.spyglass.ui.MentionsEditText
import com.medupmessenger.R
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import java.util.ArrayList
import java.util.Arrays
import java.util.LinkedList
import java.util.concurrent.TimeUnit
import kotlinx.android.synthetic.main.activity_cast_conversation.*
import app.chat.data.ConversationView
import me.galmevan.app.castchat.ChatPresenter as DecoratedActivityConversationPresenter
import me.galmevan.app.adapter.ItemBinder as MentionClickListener
import me.galmevan.app.adapter.MemberSearchAdapter as MentionListAdapter
import me.galmevan.app.ui.base.ConversationActivity as AnnouncementAdapterPresenter
import me.galmevan.app.dialogs.MessageActionDialog
import me.galmevan.app.ui.view.ActionChatPickerView
import me.galmevan.app.ui.view.ToolbarGalmevan
import me.galmevan.app.util.AnalyticsLogger
import me.galmevan.app.util.KeyboardUtils
import me.galmevan.app.util.features.BuildFlavor
import me.galmevan.core.database.constant.cast.CastAffiliation
import me.galmevan.core.database.model.BoardMember
import me.galmevan.core.database.model.ConversationThread
import me.galmevan.core.database.model.Mention
import me.galmevan.core.database.model.Message
import me.galmevan.core.database.model.MessageBuilder
import me.galmevan.core.database.model.TeamMember
import me.galmevan.core.util.Constants
import me.galmevan.core.util.ScreenUtils
import me.galmevan.core.util.view.isAppId
import me.galmevan.core.util.view.isVisible
import me.galmevan.core.util.view.updateVisibility
import me.galmevan.core.util.events.RxHelper
import me.galmevan.core.util.rx.TextViewChangeObservable

class CastConversationActivity : AnnouncementAdapterPresenter<DecoratedActivityConversationPresenter>(),
        ConversationView, me.galmevan.app.castchat.ChatAnnouncementView,
        ActionChatPickerView.OnActionListener,
        com.linkedin.android.spyglass.tokenization.interfaces.QueryTokenReceiver,
        com.linkedin.android.spyglass.suggestions.interfaces.SuggestionsResultListener,
        com.linkedin.android.spyglass.suggestions.interfaces.SuggestionsVisibilityManager,
        MentionsEditText.MentionWatcher, me.galmevan.app.ui.base.MessageRowCallbacks {

    /**
     * Handle to the current search-state subscription. It is disposed before a new one is made
     * each time search opens, so only the latest one reacts.
     */
    private var searchSubscription: Disposable? = null

    /**
     * Created in hideAnnouncement. That call must come before any suggestion result or mention
     * click, since reading an uninitialised lateinit throws.
     */
    private lateinit var mentionListAdapter: MentionListAdapter

    /**
     * Candidates for mention suggestions, searched by filterMembers. While this is null or empty,
     * no suggestions are offered; hideAnnouncement resets it to an empty list.
     */
    private var boardMembers: List<BoardMember>? = null
    /**
     * Mentions of the text being sent. They are rebuilt from the composer's spans on each send and
     * cleared when the composer is reset.
     */
    private var mentions: MutableList<Mention>? = null

    /**
     * Suggestions count as displayed only while the layout is VISIBLE; displaySuggestions switches
     * it between VISIBLE and GONE.
     */
    override fun isDisplayingSuggestions() = mention_list_layout.visibility == View.VISIBLE

    override fun getLayoutResId(): Int =
        R.layout.activity_cast_conversation

    override fun showAnnouncementList() {
        chatAdapter()!!.thread = presenter.thread()
        refreshCastActions()
    }

    /**
     * An admin gets an enabled composer and a subscriber gets a disabled one with state 2. Any
     * other affiliation, including a missing cast, leaves the composer as it was.
     */
    private fun refreshCastActions() {
        when (presenter.cast()?.affiliation) {
            CastAffiliation.ADMIN -> hideCastActions()
            CastAffiliation.SUBSCRIBER -> showLoadState(2)
        }
    }


    /**
     * Looks for the current announcement's message among the loaded messages, using equals against
     * a Message built from the announcement's id. The analytics event is logged whether or not
     * anything is found.
     */
    private fun scrollToAnnouncement() {
        currentAnnouncement()?.let {
            // If the message is loaded, it is marked selected, redrawn and made the reply target,
            // and the list scrolls so that it sits 500 pixels below the top.
            if (chatAdapter()!!.datas.indexOf(Message(it.messageID)) > -1) {
                chatAdapter()!!.datas[chatAdapter()!!.datas.indexOf(Message(it.messageID))].apply {
                    this.isSelected = true
                    chatAdapter()!!.updateMessage(this)
                    messagesView().replyTo(this)
                }
                val metrics = DisplayMetrics()
                windowManager.defaultDisplay.getMetrics(metrics)
                val lm = recyclerView().layoutManager as LinearLayoutManager
                lm.scrollToPositionWithOffset(
                        chatAdapter()!!.datas.indexOf(Message(it.messageID)),
                        500
                )
            } else if (!TextUtils.isEmpty(it.messageServerId)) {
                // If the message is not loaded, the presenter loads around it by its server id and
                // a spinner shows; without a server id, nothing scrolls.
                presenter.jumpToMessage(Message(it.messageID, it.messageServerId), Constants.LOAD_TYPE_ANNOUNCEMENT)
                showLoading(true)
            }
        }
        FirebaseAnalytics.getInstance(this).logEvent(Constants.EVENT_SCROLL_ANNOUNCEMENT, Bundle())
    }

    /**
     * Passes the announcement's id to presenter.setTitle only when both exist. The close event is
     * logged even when there is no announcement.
     */
    private fun markAnnouncementRead() {
        currentAnnouncement()
            ?.run {
                id?.let {
                    presenter.setTitle(it)
                }
            }
        FirebaseAnalytics.getInstance(this).logEvent(Constants.EVENT_CLOSE_ANNOUNCEMENT, Bundle())
    }

    override fun setupComponents() {
        appComponent.inject(this)
    }

    override fun initView() {
        // Sends the FINISH_ACTIVITY action to other listeners, then registers finishReceiver for
        // that same action; this runs on every initView call.
        sendBroadcast(Intent().setAction("me.galmevan.FINISH_ACTIVITY"))
        registerReceiver(finishReceiver, IntentFilter("me.galmevan.FINISH_ACTIVITY"))

        // Every companion factory stores the thread under EXTRA_THREAD, which is read here.
        setThread(extras()?.getParcelable<ConversationThread>(EXTRA_THREAD))

        currentThread()?.run {
            // A thread from Firebase gets state 10 while the presenter has not finished loading
            // Firebase.
            if (isFromFirebase && !presenter.isFirebaseLoaded()) {
                changeState(10, false)
            }
        }

        // With a thread, the presenter gets it and then fetches it and searches its messages, in
        // that order. Without one, nothing is requested.
        currentThread()?.run {
            presenter.setCurrentThread(this)
            presenter.fetchThread(threadId)
            presenter.searchMessages(threadId)
        }
    }

    /**
     * Installs a fresh MessageBuilder on both the activity and the input layout and drops the
     * collected mentions, so the next send starts from empty text.
     */
    override fun resetComposer() {

        chatInputLayout().clearComposeText()
        setMessageBuilder(MessageBuilder())
        messageBuilder()?.let {
            chatInputLayout().setMessageBuilder(it)
        }
        mentions?.clear()

        clearInput()
    }

    /**
     * A new intent never reuses this screen. The new thread goes to the presenter, an activity
     * chosen by the thread's type is started, and this one finishes for every type, including
     * unmatched ones.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)

        timber.log.Timber.e("NEW INTENT")

        // The cast throws if the intent carries no thread.
        val conversationThread = intent.getParcelableExtra<ConversationThread>(EXTRA_THREAD) as ConversationThread
        presenter.setCurrentThread(conversationThread)

        timber.log.Timber.e("THREAD NAME: ${conversationThread.threadName}")

        // Only the forwarding branches below read these extras
        fun message() = intent.extras!!.getParcelable<Message>(messageKey()) as Message
        fun replyThread() = intent.extras!!.getParcelable<ConversationThread>(replyThreadKey()) as ConversationThread

        // Type 1 splits on whether the thread id is an app id; types 2 and 5 each map to one
        // screen, and type 5 reopens this class through createReplyIntent.
        when (conversationThread.type) {
            1 -> {
                when (conversationThread.threadId.isAppId()) {
                    true -> startActivity(AppsConversationActivity.createIntentWithMessage(this, conversationThread, message(), replyThread()))
                    false -> startActivity(PersonalConversationActivity.createIntentWithMessage(this, conversationThread, message(), replyThread()))
                }
            }
            2 -> startActivity(BoardConversationActivity.createIntentWithMessage(this, conversationThread, message(), replyThread()))
            5 -> startActivity(CastConversationActivity.createReplyIntent(this, conversationThread, message(), replyThread()))
        }

        this.finish()

    }

    /**
     * Carries out the main screen setup. It copies the presenter's cast onto the thread, reapplies
     * the composer state, clears the chat and then builds the toolbar, picker, mention list and
     * listeners. Each call makes new member and mention lists and adds new toolbar subscriptions.
     */
    override fun hideAnnouncement() {

        currentThread()?.run {
            cast = presenter.cast()
        }

        refreshCastActions()

        presenter.clearChat()
        // This calls super.initView and not this class's initView, so the thread reading and
        // fetching done there is not repeated.
        super.initView()
        toolbar.show(this, presenter.thread()?.threadName, "", R.drawable.ic_btn_back, R.drawable.ic_action_menu)

        mention_list_layout.setBackgroundColor(Color.WHITE)

        boardMembers = arrayListOf()
        mentions = arrayListOf()

        presenter.thread()?.run {
            presenter.open(this)
        }

        // Mute is passed as true only when settings exist and say muted; missing settings count as
        // not muted.
        actionChatPicker().setup(this, presenter.thread()?.type, ScreenUtils.isTablet(this), presenter.settings?.isMuteNotification == true, false)


        // Picking a suggestion inserts it as a mention span, empties and hides the list, appends a
        // space after it and gives focus back to the input.
        mentionListAdapter = MentionListAdapter(this, null, object : MentionClickListener {
            override fun bind(item: Any?, position: Int) {
                val selected = item as BoardMember

                chatInputLayout().composeMessageET.insertMention(selected)
                mentionListAdapter.setItems(ArrayList())
                displaySuggestions(false)
                chatInputLayout().composeMessageET.append(" ")
                chatInputLayout().composeMessageET.requestFocus()
            }
        }, MentionListAdapter.VIEW_TYPE_MENTION)

        mention_member_list.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)

        mention_member_list.adapter = mentionListAdapter

        mentionListAdapter.attachTo(mention_member_list)

        // Tapping the title or its container opens the cast detail screen. The first image action
        // flips its own selected state and toggles the picker, and the search action later clears
        // that state.
        disposables?.addAll(
                toolbar.createObservable(ToolbarGalmevan.ClickTarget.TITLE)
                        .map { Intent(this@CastConversationActivity, CastChatDetailActivity::class.java) }
                        .subscribe(this@CastConversationActivity::startActivity),
                toolbar.createObservable(ToolbarGalmevan.ClickTarget.TITLE_CONTAINER)
                        .map { Intent(this@CastConversationActivity, CastChatDetailActivity::class.java) }
                        .subscribe(this@CastConversationActivity::startActivity),
                toolbar.createObservable(ToolbarGalmevan.ClickTarget.IMAGE_ACTION_1)
                        .subscribe {
                            toolbar.imgActionButton1.isSelected = !toolbar.imgActionButton1.isSelected
                            this@CastConversationActivity.actionChatPicker().toggle()
                        })

        // On send, mentions are rebuilt from the composer's spans and each span is swapped for a
        // token. The trimmed text goes back into the builder, which is sent plainly when no reply
        // is shown, or with the cancelDisplay callback when replying.
        chatInputLayout().setOnSendClick {

            mentions?.clear()
            presenter.clearComposer()
            if (messageBuilder() == null) {
                setMessageBuilder(MessageBuilder())
            }
            // If no builder exists, one is created first; build(2) is then used only to read its
            // current text.
            var message = messageBuilder()?.build(2)?.message
            val mentionsText = chatInputLayout().composeMessageET.mentionsText
            mentionsText.getMentionSpans()
                    .forEach {

                        // Each span is cast to BoardMember, so any other Mentionable makes this
                        // throw.
                        val theMention = it.getMention() as BoardMember
                        mentions?.add(Mention(
                                theMention,
                                mentionsText.getSpanStart(it),
                                mentionsText.getSpanEnd(it),
                                it.getMention().getTextForDisplayMode(com.linkedin.android.spyglass.mentions.Mentionable.MentionDisplayMode.FULL)))
                    }

            mentions?.sort()

            // Each mention span becomes <$userId,text$> in the outgoing text
            mentions?.forEach { mention ->
                message = StringBuilder(message).replace(mention.start, mention.end, "<$" + mention.member.user!!.id + "," + mention.text + "$>").toString()
                // The mentioned flag is set once per mention; with no mentions, it is left
                // untouched.
                chatInputLayout().setMentionedToBuilder(true)
            }

            // Characters up to and including space are trimmed from both ends; a null text leaves
            // the builder's text as it was.
            message?.trim { it <= ' ' }?.let {
                chatInputLayout().setMessageToBuilder(it)
            }
            // When the reply layout is shown but cancelDisplay() is null, nothing is sent, though
            // afterSend still runs.
            if (replyLayout().visibility != View.VISIBLE) {
                messageBuilder()
                        ?.run {
                            // The next run receives what applyTo returns, so the presenter is
                            // handed that value; a null return skips sending.
                            chatInputLayout().applyTo(this)
                        }
                        ?.run {
                            presenter.sendChatMessage(this)
                        }
            } else if (cancelDisplay() != null) {
                messageBuilder()
                        ?.run {
                            chatInputLayout().applyTo(this)
                        }
                        ?.run {
                            presenter.sendMessageWithCallback(this, cancelDisplay()!!)
                        }
            }
            afterSend()
        }

        // Errors on the attachment click stream are handed to RxHelper.errorConsumer.
        disposables?.addAll(
                chatInputLayout().attachmentClicks()
                        .subscribe({
                            attachmentPicker().toggle()
                        }, RxHelper.errorConsumer(this)))

        announcementButton().setOnClickListener {
            markAnnouncementRead()
        }

        scrollButton().setOnClickListener {
            scrollToAnnouncement()
        }
    }

    override fun loadHistory(history: LinkedList<Message>) {
        super.loadHistory(history)
        // After the base class shows the history, the announce button is visible only to admins.
        announcementButton().updateVisibility(presenter.cast()?.affiliation == CastAffiliation.ADMIN)

        // If the launch intent holds NEW_SUBSCRIBED_CAST, the presenter is asked to load history
        // as well.
        if (extras()?.containsKey("NEW_SUBSCRIBED_CAST") == true) {
            presenter.loadHistory()
        }
    }

    override fun displaySuggestions(displayed: Boolean) {
        mention_list_layout.visibility = if (displayed) View.VISIBLE else View.GONE
    }

    /**
     * Detail opens a screen chosen by thread type, with the cast detail screen as fallback. Search
     * hides the composer and announcement bar, closes the picker and wires up the toolbar search.
     */
    @SuppressLint("CheckResult")
    override fun onActionSelected(actionId: Int) {
        when {
            actionId == ActionChatPickerView.ACTION_DETAIL -> {
                when (presenter.thread()?.type) {
                    1, 3 -> startActivity(Intent(this, PersonalChatDetailActivity::class.java))
                    2 -> startActivity(Intent(this, BoardChatDetailActivity::class.java))
                    else -> startActivity(Intent(this, CastChatDetailActivity::class.java))
                }
            }
            actionId == ActionChatPickerView.ACTION_SHARED_MEDIA -> presenter.thread()?.run {
                startActivity(SharedMediaActivity.createIntent(this@CastConversationActivity, this))
            }
            actionId == ActionChatPickerView.ACTION_MUTE -> {
            }
            actionId == ActionChatPickerView.ACTION_SEARCH -> {
                chatInputLayout().updateVisibility(false)
                announcementLayout().updateVisibility(false)

                actionChatPicker().toggle()

                if (toolbar.imgActionButton1.isSelected) {
                    toolbar.imgActionButton1.isSelected = false
                }
                // The earlier subscription is disposed, so reopening search does not leave two
                // listeners on the search-state stream.
                searchSubscription?.dispose()
                // A state change is taken only after 700 ms without a newer one, and only if it
                // differs from the last. A true value hides the composer and announcement bar and
                // shows the result frame.
                disposables?.add(toolbar.getSearchObservable()
                        .debounce(700, TimeUnit.MILLISECONDS)
                        .distinctUntilChanged()
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe { aBoolean ->
                            if (aBoolean) {
                                chatInputLayout().updateVisibility(false)
                                announcementLayout().updateVisibility(false)
                                // A new query stream is built from the search input each time
                                // search opens.
                                toolbar.setSearchQueryObservable(TextViewChangeObservable(toolbar.getInputSearch(), false)
                                        .observeOn(AndroidSchedulers.mainThread())
                                        .map { it.toString() })
                                // Only queries of at most one character pass: typing "a" or
                                // clearing to "" passes, "ab" does not. Each passing query hides
                                // the results, restores the composer and, if the input is no
                                // longer visible, drops the query stream and removes the search
                                // fragment.
                                toolbar.getSearchQueryObservable()?.filter(ShortQueryFilter)
                                    ?.observeOn(AndroidSchedulers.mainThread())
                                    ?.subscribe { s ->

                                        searchResultLayout().updateVisibility(false)
                                        chatInputLayout().updateVisibility(true)
                                        refreshCastActions()

                                        if (!toolbar.getInputSearch().isVisible()) {
                                            toolbar.setSearchQueryObservable(null)
                                            searchFragment()?.run {
                                                val transaction = supportFragmentManager.beginTransaction()
                                                transaction.remove(this)
                                                transaction.commit()

                                                toolbar.getInputSearch().clearFocus()
                                            }
                                        }
                                    }
                                searchResultLayout().visibility = View.VISIBLE

                                searchFragment()?.run {

                                    val transaction = supportFragmentManager.beginTransaction()
                                    // The search fragment replaces whatever is in
                                    // frameSearchResult and goes on the back stack, so Back
                                    // removes it.
                                    transaction.replace(R.id.frameSearchResult, this)
                                    transaction.setTransition(4097)
                                    transaction.addToBackStack(null)
                                    transaction.commit()
                                }
                            }
                        }.also { searchSubscription = it })

                // connect() starts the shared search stream only after the subscription above is
                // attached, so the subscription receives its first value; the toolbar keeps the
                // resulting disposable.
                toolbar.setSearchDisposable(toolbar.getSearchObservable().connect())

                // The keyboard's search key shows the results and hides the keyboard, consuming
                // the event; other actions are not handled here.
                toolbar.inputSearch.setOnEditorActionListener { view, actionId, keyEvent ->
                    if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                        searchResultLayout().updateVisibility(true)
                        KeyboardUtils.hideKeyboard(this)
                        true
                    } else {
                        false
                    }
                }

                // When the toolbar search closes, the composer comes back and its state is applied
                // again.
                toolbar.showSearch {
                    chatInputLayout().updateVisibility(true)
                    refreshCastActions()
                }
            }
        }
    }

    override fun onAnnounceMessage(message: Message, sendType: Int) {
        super.onAnnounceMessage(message, sendType)
        // Mentions in the text are rewritten with checkMention before announcing;
        // TextUtils.isEmpty lets null or empty text pass unchanged.
        if (!TextUtils.isEmpty(message.message)) {
            message.setMessage_(checkMention(message.message).toString())
        }

        presenter.announce(message)

        FirebaseAnalytics.getInstance(this).logEvent(Constants.EVENT_ANNOUNCE_MESSAGE, Bundle())
    }

    /**
     * The action dialog opens only when exportDisabled is set, a cast is loaded and the message
     * has a server id. In any other case, the click does nothing.
     */
    override fun onMessageClickedAt(message: Message, position: Int) {

        when {
            BuildFlavor.exportDisabled -> {

                toolbar.hideShadow()

                val currentCast = presenter.cast()
                if (currentCast != null && message.serverID.isNotEmpty() && message.serverID != "") {
                    MessageActionDialog(
                        this,
                        this,
                        message,
                        currentCast,
                        null,
                        TeamMember(),
                        position
                    ).show()
                }
            }
        }
    }

    /**
     * Called when a mention has been partially deleted.
     */
    override fun onMentionPartiallyDeleted(mention: com.linkedin.android.spyglass.mentions.Mentionable?, text: String?, start: Int, end: Int) {
        timber.log.Timber.e("MENTION PARTIALLY DELETED")
    }

    override fun onMentionAdded(mention: com.linkedin.android.spyglass.mentions.Mentionable?, text: String?, start: Int, end: Int) {

    }

    /**
     * Matches the lower-cased keywords as a substring of each member's lower-cased primary text,
     * so "an" matches both "Anna" and "Joan". Empty keywords match every member, and a member with
     * null primary text makes this throw.
     */
    fun filterMembers(query: com.linkedin.android.spyglass.tokenization.QueryToken): List<BoardMember> {
        val searchQuery = query.getKeywords().toLowerCase()
        val members = arrayListOf<BoardMember>()
        boardMembers?.forEach {
            if (it.suggestiblePrimaryText!!.toLowerCase().contains(searchQuery)) {
                members.add(it)
            }
        }
        return members
    }

    /**
     * Answers synchronously. It filters at once and reports the result under the single bucket
     * key, then returns a list holding only that key.
     */
    override fun onQueryReceived(query: com.linkedin.android.spyglass.tokenization.QueryToken): List<String> {
        val buckets = Arrays.asList(Companion.mentionBucketKey)
        onReceiveSuggestionsResult(com.linkedin.android.spyglass.suggestions.SuggestionsResult(query, filterMembers(query)), Companion.mentionBucketKey)
        return buckets
    }

    /**
     * Each suggestion is cast to BoardMember, and the list is shown only when at least one
     * suggestion remains.
     */
    override fun onReceiveSuggestionsResult(suggestions: com.linkedin.android.spyglass.suggestions.SuggestionsResult, s: String) {

        val list = suggestions.getSuggestions()
        val items: ArrayList<Any?> = ArrayList()
        list.forEach {
            items.add(it as BoardMember)
        }
        mentionListAdapter.setItems(ArrayList(items))
        displaySuggestions(list != null && list.size > 0)
    }

    /**
     * Cuts the deleted span's range out of the builder's text, then tells the input whether the
     * text is now empty. For example, "hi Ann" with start 3 and end 6 becomes "hi ", which is not
     * empty.
     */
    override fun onMentionDeleted(mention: com.linkedin.android.spyglass.mentions.Mentionable?, text: String?, start: Int, end: Int) {
        if (messageBuilder() != null) {
            val message = messageBuilder()?.build(2)?.message
            messageBuilder()?.message(StringBuilder(message).replace(start, end, "").toString())
        }

        chatInputLayout().updateInputState(messageBuilder()?.build(2)?.message?.isEmpty() == true)
    }

    /**
     * The cast's owner may post: the composer is shown.
     */
    private fun hideCastActions() {
        setMessageBarEnabled()
    }

    /**
     * A subscriber only reads the cast: the composer is hidden, state being the reason.
     */
    private fun showLoadState(state: Int) {
        setMessageBarDisabled(state)
    }

    /**
     * The list that shows the messages, for flashing the one jumped to.
     */
    private fun messagesView(): MessageHighlighter = messageHighlighter

    /**
     * The cast was loaded again: the list starts over from the latest messages.
     */
    override fun clearChat() {
        loadMessages(PAGE_SIZE, true)
    }

    /**
     * Every factory stores the thread under EXTRA_THREAD; they differ in the extra they add and in
     * whether they log an analytics event.
     */
    companion object {
        private const val PAGE_SIZE = 40

        /**
         * One bucket name, used both for the list onQueryReceived returns and for the result it
         * reports.
         */
        private const val mentionBucketKey = "member-board"

        fun createIntent(context: Context, thread: ConversationThread): Intent {
            val intent = Intent(context, CastConversationActivity::class.java)
            intent.putExtra(AnnouncementAdapterPresenter.EXTRA_THREAD, thread)
            return intent
        }

        fun createTrackedIntent(context: Context, thread: ConversationThread): Intent {
            // The event is logged each time an intent is built, even if that intent is never
            // started.
            AnalyticsLogger.instance.logDualParamEvent(context, Constants.EVENT_OPEN_CAST, Constants.CATEGORY_CAST)
            return createIntent(context, thread)
        }

        fun createReplyIntent(context: Context, thread: ConversationThread, message: Message, replyThread: ConversationThread): Intent {
            AnalyticsLogger.instance.logDualParamEvent(context, Constants.EVENT_OPEN_CAST_REPLY, Constants.CATEGORY_CAST)
            val intent = Intent(context, CastConversationActivity::class.java)
            intent.putExtra(AnnouncementAdapterPresenter.EXTRA_THREAD, thread)
            intent.putExtra(AnnouncementAdapterPresenter.replyThreadKey(), replyThread)
            intent.putExtra(AnnouncementAdapterPresenter.messageKey(), message)
            return intent
        }

        fun createShareIntent(context: Context, thread: ConversationThread, message: Message): Intent {
            val intent = Intent(context, CastConversationActivity::class.java)
            intent.putExtra(AnnouncementAdapterPresenter.EXTRA_THREAD, thread)
            intent.putExtra(AnnouncementAdapterPresenter.shareMessageKey(), message)
            return intent
        }

        /**
         * The jump message is attached only when its time is positive; with time 0, the intent
         * just opens the thread.
         */
        fun createJumpIntent(context: Context, thread: ConversationThread, message: Message): Intent {
            val intent = Intent(context, CastConversationActivity::class.java)
            intent.putExtra(AnnouncementAdapterPresenter.EXTRA_THREAD, thread)
            if (message.time > 0L) {
                intent.putExtra(AnnouncementAdapterPresenter.jumpMessageKey(), message)
            }
            return intent
        }

        /**
         * Puts MainActivity and its parents under this screen, so Back from the cast leads to
         * main. Type 0 stores the text under the shared-text key and any other type under the
         * shared-file key.
         */
        fun createTaskStack(context: Context, type: Int, thread: ConversationThread, text: String): TaskStackBuilder {
            val taskStackBuilder = TaskStackBuilder.create(context)
            taskStackBuilder.addNextIntentWithParentStack(Intent(context, MainActivity::class.java))
            val intent = Intent(context, CastConversationActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
            intent.putExtra(AnnouncementAdapterPresenter.EXTRA_THREAD, thread)
            if (type == 0) {
                intent.putExtra(SendToChatActivity.sharedTextKey(), text)
            } else {
                intent.putExtra(SendToChatActivity.sharedFileKey(), text)
            }
            taskStackBuilder.addNextIntent(intent)
            return taskStackBuilder
        }

        fun newIntent(context: Context, thread: ConversationThread): Intent = createIntent(context, thread)

        /** Opens the cast at [message]. */
        fun createIntentWithMessage(context: Context, thread: ConversationThread, message: Message): Intent =
            createJumpIntent(context, thread, message)

        fun createIntentAtMessage(context: Context, thread: ConversationThread, message: Message): Intent =
            createJumpIntent(context, thread, message)

        fun createMessageIntent(context: Context, thread: ConversationThread, message: Message): Intent =
            createJumpIntent(context, thread, message)
    }
}

/**
 * A message known only by its (possibly missing) ids, as an announcement names it; a missing id
 * matches no message.
 */
private fun Message(id: String?, serverId: String? = null): Message = Message(id ?: "", serverId ?: "")
