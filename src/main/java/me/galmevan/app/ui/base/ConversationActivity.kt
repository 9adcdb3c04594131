/*
 * Shared base of the conversation screens, holding the thread, the message being composed and the
 * list of the thread's messages. initView reads the thread from the intent and wires the composer
 * and attachment picker. It then either sends a forwarded message or picks a message to open at,
 * builds the list and its live updates for screens that take row callbacks, and takes in anything
 * shared. Attachment choices start other screens with a request code; onActivityResult turns each
 * result into a message built by newBuilder and handed to the presenter, and finishSending then
 * resets the composer. Presenter callbacks such as onMessagesLoaded, loadHistory,
 * updateMessageWhere and the announcement ones feed the list and the bars.
 */
package me.galmevan.app.ui.base

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.OpenableColumns
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.chat.Presenter
import app.chat.data.ChatView
import app.chat.data.ConversationView
import app.chat.job.MessageForwardJob
import app.chat.job.SendReadReceiptJob
import com.evernote.android.job.JobManager
import com.medupmessenger.R
import com.tbruyelle.rxpermissions2.RxPermissions
import me.galmevan.app.ui.fragment.ChatSearchFragment
import io.reactivex.functions.Consumer
import java.io.File
import java.util.LinkedList
import java.util.regex.Pattern
import me.galmevan.app.adapter.MessageAdapter
import me.galmevan.app.ui.activity.ContactListActivity
import me.galmevan.app.ui.activity.LocationPickerActivity
import me.galmevan.app.ui.activity.SendContactActivity
import me.galmevan.app.ui.activity.SendMediaPreviewActivity
import me.galmevan.app.ui.activity.SendToChatActivity
import me.galmevan.app.util.MediaExtensions
import me.galmevan.app.ui.view.ActionChatPickerView
import me.galmevan.app.ui.view.AttachmentPickerView
import me.galmevan.app.ui.view.ChatInputLayout
import me.galmevan.app.ui.view.ToolbarGalmevan
import me.galmevan.core.database.model.ChatAnnouncement
import me.galmevan.core.database.model.ConversationThread
import me.galmevan.core.database.model.Message
import me.galmevan.core.database.model.MessageBuilder
import me.galmevan.core.database.model.UploadMediaMessage
import me.galmevan.core.util.download.DownloadProgress
import me.galmevan.core.util.view.updateVisibility

/**
 * Base of the conversation screens (personal, apps, board, cast chat and the message preview):
 * the thread from the launching intent, the chat input with its message builder, the attachment
 * and action pickers, the pinned announcement bar and the message list. Each attachment choice
 * opens the screen that handles it and the result is sent through the presenter.
 */
abstract class ConversationActivity<T> : BaseActivity<T>(), ConversationView,
        AttachmentPickerView.AttachmentListener,
        me.galmevan.app.dialogs.MessageActionDialog.MessageActionListener where T : Presenter<*>, T : ChatView {

    /**
     * Written by JobBinder, so it stays a plain field.
     */
    @JvmField
    var jobManager: JobManager? = null

    /**
     * The thread on screen; null until a subclass reads it from the intent.
     */
    var thread: ConversationThread? = null

    /**
     * The builder of the message being composed; a fresh one after every send.
     */
    var messageBuilder: MessageBuilder? = MessageBuilder()
        /**
         * The setter is protected, yet currentMessageBuilder, setMessageBuilder and sendMessage
         * let any caller replace the builder.
         */
        protected set

    /**
     * Receives the message sent while the bottom layout is shown; null sends nothing there.
     */
    var sendCallback: Consumer<Message>? = null

    /**
     * The adapter of the message list, set by the subclass that creates it.
     */
    var chatAdapter: MessageAdapter? = null

    /**
     * The announcement shown in the announcement bar; empty until one is shown.
     */
    var announcement: ChatAnnouncement = ChatAnnouncement()
        /**
         * Written by showAnnouncement and removeAnnouncement, and read back by
         * currentAnnouncement.
         */
        protected set

    /**
     * The launching intent's extras, null when there were none.
     */
    val bundle: Bundle?
        get() = extras

    /**
     * Each of these getters looks the view up again on every access and throws when the layout
     * lacks it. That is why code that may run on the preview layout uses nullable lookups instead.
     */
    val chatInputLayout: ChatInputLayout
        get() = findViewById<ChatInputLayout>(R.id.chatInputLayout)!!

    val attachmentPicker: AttachmentPickerView
        get() = findViewById<AttachmentPickerView>(R.id.attachmentPicker)!!

    val actionChatPicker: ActionChatPickerView
        get() = findViewById<ActionChatPickerView>(R.id.actionChatPicker)!!

    val bottomLayout: View
        get() = findViewById<View>(R.id.bottomLayout)!!

    val searchResultLayout: View
        get() = findViewById<View>(R.id.frameSearchResult)!!

    val announcementView: View
        get() = findViewById<View>(R.id.announcementLayout)!!

    val announcementReadView: View
        get() = findViewById<View>(R.id.announcementReadButton)!!

    val announcementJumpView: View
        get() = findViewById<View>(R.id.announcementJumpButton)!!

    /**
     * The message list; the board layout names it messagesRecyclerView.
     */
    val recyclerView: RecyclerView
        get() = findViewById<RecyclerView?>(R.id.recyclerView) ?: findViewById<RecyclerView>(R.id.messagesRecyclerView)!!

    /**
     * Call-style twins of the properties above; each returns exactly what its property returns.
     */
    fun chatInputLayout(): ChatInputLayout = chatInputLayout

    fun messageBuilder(): MessageBuilder? = messageBuilder

    fun chatAdapter(): MessageAdapter? = chatAdapter

    fun toolbar(): ToolbarGalmevan = toolbar

    fun announcementLayout(): View = announcementView

    fun attachmentPicker(): AttachmentPickerView = attachmentPicker

    fun actionChatPicker(): ActionChatPickerView = actionChatPicker

    fun recyclerView(): RecyclerView = recyclerView

    /**
     * The order below matters. The thread must be known before the forward, the list and the
     * shared file are handled, and the forward must run before the jump target is read.
     */
    override fun initView() {
        super.initView()
        // A subclass that set thread before calling super keeps it; otherwise it comes from the
        // intent's thread keys and may stay null.
        if (thread == null) {
            thread = readThread(extras)
        }
        // The preview layout has no composer, so both views may be missing.
        findViewById<AttachmentPickerView?>(R.id.attachmentPicker)?.setListener(this, true)
        val input = findViewById<ChatInputLayout?>(R.id.chatInputLayout)
        // The composer edits the same builder object this screen sends from.
        messageBuilder?.let { input?.setMessageBuilder(it) }
        // sendForwardedMessage removes MESSAGE_KEY and FORWARDED_MESSAGE_KEY, which targetMessage
        // also reads, so a forwarded message is never also treated as the message to open at. When
        // nothing is forwarded, a message under any of those keys becomes the jump target.
        if (!sendForwardedMessage()) jumpTarget = targetMessage()
        // The screens that take the message rows' callbacks get their message list here.
        if (chatAdapter == null && this is me.galmevan.app.adapter.ConversationItemListener) {
            // The list starts empty and is filled by onMessagesLoaded and by the event
            // subscription below.
            chatAdapter = MessageAdapter(this, this, me.galmevan.app.util.GlideHelper.with(this), LinkedList(), thread)
            // stackFromEnd fills the list from the bottom, so a short conversation sits just above
            // the composer, like the newest end of a long one.
            recyclerView.layoutManager = androidx.recyclerview.widget.LinearLayoutManager(this).apply { stackFromEnd = true }
            recyclerView.adapter = chatAdapter
            // With a jump target the latest page is skipped; jumpToMessage below loads the page
            // around the target instead.
            if (jumpTarget == null) loadMessages(OPENING_PAGE_SIZE, true)
            // Messages of the thread stored from now on (sent or received) show in the list.
            disposables?.add(me.galmevan.core.util.events.EventBus.consumerInstance()
                    .consumeMessage2(io.reactivex.functions.Predicate { it.threadID == thread?.threadId })
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe({ message -> chatAdapter?.run { if (indexOfMessage(message) > -1) updateMessage(message) else addMessageIfAbsent(message) } },
                            { timber.log.Timber.e(it) }))
        }
        // jumpTarget is cleared in onMessagesLoaded once the page holding it arrives, so a later
        // initView asks again only if it was never found.
        jumpTarget?.let { (presenter as? app.chat.data.BaseConversationPresenter<*>)?.jumpToMessage(it, 0) }
        // Runs last, so a shared file goes to the thread that was just resolved.
        takeShared()
    }

    /**
     * The message the chat was opened at (the search preview's reply, a jump to a message): the
     * page of the thread around it is loaded in place of the latest one, and the list shows it.
     */
    private var jumpTarget: Message? = null

    /**
     * The first key holding a message wins, in this order: target, timed, forwarded, then plain
     * message.
     */
    private fun targetMessage(): Message? = extras?.getParcelable<Message>(TARGET_MESSAGE_KEY)
            ?: extras?.getParcelable(TIMED_MESSAGE_KEY) ?: extras?.getParcelable(FORWARDED_MESSAGE_KEY)
            ?: extras?.getParcelable(MESSAGE_KEY)

    /**
     * What was shared into this chat (SendToChatActivity.createTaskStack): text waits in the
     * composer; a photo or video opens in the media preview, whose result is sent as a picked one
     * is; any other file is sent as a file. The file is taken once.
     */
    private fun takeShared() {
        // Only the text is placed in the composer; it goes out when the user sends it.
        extras?.getString(SendToChatActivity.sharedTextKey())?.let {
            findViewById<ChatInputLayout?>(R.id.chatInputLayout)?.composeMessageET?.setText(it)
        }
        // Without a file path, or without a thread to send to, nothing more happens and the path
        // stays in the extras.
        val path = extras?.getString(SendToChatActivity.filePathKey()) ?: return
        val current = thread ?: return
        // The path is removed from both the extras bundle and the intent before anything is sent,
        // so a second initView, or a screen rebuilt from the same intent, finds nothing to send.
        extras?.remove(SendToChatActivity.filePathKey())
        intent.removeExtra(SendToChatActivity.filePathKey())
        // The choice rests on the extension alone, taken without the dot and compared
        // case-sensitively: for "/x/clip.mp4" the lookup is "mp4".
        if (MediaExtensions.getMediaExtensions(this).contains(File(path).extension)) {
            startActivityForResult(SendMediaPreviewActivity.createIntentWithSession(this, current, path), REQUEST_MEDIA)
        } else {
            // Files that are not media skip the preview and go out straight away.
            sendFile(File(path))
        }
    }

    /**
     * A message forwarded to this one thread comes with the thread it was forwarded from
     * (MessageForwardActivity, or a chat that hands its intent on): it is copied here and sent by
     * the forward job, as a forward to several threads is. Read once: a second initView, or the
     * screen made again, sends nothing.
     */
    private fun sendForwardedMessage(): Boolean {
        // Either message key and either thread key may carry the forward; within each pair the
        // first one found wins.
        val message = extras?.getParcelable<Message>(MESSAGE_KEY) ?: extras?.getParcelable(FORWARDED_MESSAGE_KEY)
        val source = extras?.getParcelable<ConversationThread>(REPLY_THREAD_KEY) ?: extras?.getParcelable(TARGET_THREAD_KEY)
        val target = thread?.threadId
        // All three are needed. If any is missing, the keys stay in place and initView may use the
        // message as the jump target.
        if (message == null || source == null || target == null) return false
        // Each key is removed from both the extras and the intent, so the same forward cannot be
        // scheduled twice.
        for (key in listOf(REPLY_THREAD_KEY, TARGET_THREAD_KEY, MESSAGE_KEY, FORWARDED_MESSAGE_KEY)) {
            extras?.remove(key)
            intent.removeExtra(key)
        }
        // The forward job gets this thread as its only target, the same job used when forwarding
        // to several threads.
        MessageForwardJob.scheduleForward(arrayListOf(target), message, source)
        return true
    }

    /**
     * Runs every time the screen comes back to the foreground, so messages that arrived while it
     * was hidden are marked read on return.
     */
    override fun onResume() {
        super.onResume()
        // The thread is on screen, so what it holds counts as read.
        markThreadRead()
    }

    /**
     * Clears the unread count of the thread on screen and schedules its read receipts (the chat
     * presenters' markRead); nothing without a thread or a job manager.
     */
    protected open fun markThreadRead() {
        val current = thread ?: return
        val threadId = current.threadId ?: return
        // A conversation presenter marks the thread read itself. Other presenters fall back to
        // scheduling read receipts directly, which needs a job manager.
        val chat = presenter as? app.chat.data.BaseConversationPresenter<*>
        // An empty thread id does nothing on either path.
        if (chat != null && threadId.isNotEmpty()) {
            chat.markRead(current)
        } else if (jobManager != null && threadId.isNotEmpty()) {
            SendReadReceiptJob.scheduleReadReceipt(threadId)
        }
    }

    /**
     * Loads the latest count messages of the thread into the list; refresh drops the ones shown.
     */
    open fun loadMessages(count: Int, refresh: Boolean) {
        // Refreshing clears the rows first, so the old ones are gone while the page loads.
        if (refresh) {
            chatAdapter?.clearAll()
        }
        loadPage(count, refresh)
        // The presenter reads the thread's stored messages and hands them to onMessagesLoaded.
        (presenter as? app.chat.data.BaseConversationPresenter<*>)?.loadMessages("")
    }

    /**
     * Called after a message went out: a fresh builder, the pickers closed and the list at the
     * bottom.
     */
    open fun finishSending() {
        // In order: the composer is emptied with a new builder, the action picker is closed, then
        // the list scrolls to its last row.
        resetComposer()
        closeOtherPickers()
        // An empty list is not scrolled, since position itemCount - 1 would be -1.
        chatAdapter?.let { adapter ->
            if (adapter.itemCount > 0) recyclerView.scrollToPosition(adapter.itemCount - 1)
        }
    }

    /**
     * Clears the composed text and starts a new message.
     */
    open fun resetComposer() {
        // A fresh builder drops any reply set on the old one, and the composer is handed the new
        // builder so both keep editing the same object.
        chatInputLayout.clearComposeText()
        resetBuilder(MessageBuilder())
        messageBuilder?.let { chatInputLayout.setMessageBuilder(it) }
    }

    /**
     * Swaps the field only; the composer keeps its old builder unless setMessageBuilder or
     * resetComposer also updates it.
     */
    fun resetBuilder(builder: MessageBuilder) {
        messageBuilder = builder
    }

    /**
     * Closes the action picker when it is open, before the attachment picker toggles.
     */
    open fun closeOtherPickers() {
        // The toolbar button that opens the action picker is deselected along with it, so the two
        // never disagree.
        if (actionChatPicker.visibility == View.VISIBLE) {
            actionChatPicker.toggleVisibility()
            toolbar.imgActionButton1.isSelected = false
        }
    }

    /**
     * Redraws every row.
     */
    fun refreshList() {
        chatAdapter?.notifyDataSetChanged()
    }

    /**
     * true shows the loading indicator and false hides it.
     */
    open fun setLoadingState(isLoading: Boolean) {
        if (isLoading) showLoading(true) else hideProgress()
    }

    /**
     * A message was chosen to be announced; each chat hands it to its presenter, whose answer
     * shows in the announcement bar.
     */
    override fun onAnnounceMessage(message: Message, position: Int) {
    }

    /**
     * A message row was clicked; subclasses open its actions.
     */
    open fun onMessageClickedAt(message: Message, position: Int) {
        // By default a click does what the action menu does, which here is nothing until a
        // subclass overrides onMessageAction.
        onMessageAction(message, position)
    }

    /**
     * The actions of a clicked message; the screens that offer them open them.
     */
    open fun onMessageAction(message: Message, position: Int) {}

    /**
     * Called once the screen is initialised (after initView): the screens that set up their
     * composer actions there do it now.
     */
    open fun showCastActions() {}

    /**
     * Runs after initView, so the views and the thread are in place before the presenter starts
     * and the composer actions are set up.
     */
    override fun onInitialized(bundle: Bundle?) {
        super.onInitialized(bundle)
        // The chat presenter's hideProgress: the board's starts taking board events there
        // (BoardChatPresenter: announcements, members, profile changes).
        (presenter as? app.chat.data.BaseConversationPresenter<*>)?.hideProgress()
        showCastActions()
    }

    /**
     * The loaded page replaces the rows, and any refresh spinner stops.
     */
    override fun onMessagesLoaded(result: LinkedList<Message>) {
        chatAdapter?.setMessages(result)
        setRefreshing(false)
        // A thread the device holds only part of (its history never pulled) gets the page before
        // its oldest stored message from the server, once.
        if (jumpTarget == null && thread?.isNeedLoadMessage() == true) {
            // The flag is cleared before asking, so the history request is made at most once per
            // thread object. With an empty page the request goes out with an empty server id.
            thread?.setNeedLoadMessage(false)
            (presenter as? app.chat.data.BaseConversationPresenter<*>)?.loadHistory(result.firstOrNull()?.serverID ?: "")
        }
        // The page around the message the chat was opened at shows that message.
        val index = jumpTarget?.let { target -> result.indexOfFirst { it.id == target.id || target.serverID.isNotEmpty() && it.serverID == target.serverID } } ?: -1
        if (index > -1) {
            jumpTarget = null
            // Scrolls to the row's place in the adapter, falling back to its index in the page
            // when the adapter cannot find it.
            recyclerView.scrollToPosition(chatAdapter?.indexOfMessage(result[index])?.takeIf { it > -1 } ?: index)
        }
    }

    /**
     * The announcement is kept so that currentAnnouncement and the bar's buttons can use it; the
     * text view may be absent from the layout.
     */
    override fun showAnnouncement(announcement: ChatAnnouncement) {
        this.announcement = announcement
        findViewById<android.widget.TextView?>(R.id.announcementText)?.text = announcement.text
        announcementView.updateVisibility(true)
    }

    override fun removeAnnouncement() {
        // An empty announcement has no message ids, so currentAnnouncement returns null
        // afterwards.
        announcement = ChatAnnouncement()
        announcementView.updateVisibility(false)
    }

    /**
     * Logs the message id alongside the text, then shows only the text.
     */
    override fun showToast(message: String, messageId: String) {
        logMessage("CONVERSATION", "$message: $messageId")
        showToast(message)
    }

    /**
     * Only the in-memory thread changes; nothing is stored or redrawn here.
     */
    override fun setUnreadCount(count: Int) {
        thread?.unreadCount = count
    }

    override fun updateMessageWhere(progress: DownloadProgress?, predicate: (Message?) -> Boolean,
                                    action: (Message?) -> Message?, first: Boolean, scroll: Boolean,
                                    messageId: String?) {
        // Without a list there is nothing to update.
        val adapter = chatAdapter ?: return
        // The presenter's callbacks are wrapped for the adapter, and an action that returns null
        // leaves the message as it was instead of removing it.
        adapter.updateMessages(progress, messageId, { predicate(it) }, { action(it) ?: it }, first)
        // Scrolls to the newest row only when asked to and when there is a row.
        if (scroll && adapter.itemCount > 0) {
            recyclerView.scrollToPosition(adapter.itemCount - 1)
        }
    }

    /**
     * Opens the screen that handles the chosen attachment; its result comes back in
     * onActivityResult.
     */
    override fun onAttachmentSelected(attachmentId: Int) {
        // Without a thread no screen opens, since each of them needs it.
        val current = thread ?: return
        when (attachmentId) {
            // Both media choices open the same preview screen; the flag tells it whether to start
            // from the gallery.
            AttachmentPickerView.ATTACHMENT_GALLERY ->
                startActivityForResult(SendMediaPreviewActivity.createIntent(this, current, true), REQUEST_MEDIA)
            // The preview screen starts the camera itself when it does not pick from the gallery.
            AttachmentPickerView.ATTACHMENT_CAMERA ->
                startActivityForResult(SendMediaPreviewActivity.createIntent(this, current, false), REQUEST_MEDIA)
            // Documents and other files share one system picker that accepts any type;
            // CATEGORY_OPENABLE limits it to items openInputStream can read.
            AttachmentPickerView.ATTACHMENT_DOCUMENT, AttachmentPickerView.ATTACHMENT_FILE ->
                startActivityForResult(Intent(Intent.ACTION_GET_CONTENT)
                        .setType("*/*")
                        .addCategory(Intent.CATEGORY_OPENABLE), REQUEST_FILE)
            AttachmentPickerView.ATTACHMENT_CONTACT ->
                startActivityForResult(Intent(this, ContactListActivity::class.java), REQUEST_CONTACT)
            AttachmentPickerView.ATTACHMENT_LOCATION ->
                startActivityForResult(Intent(this, LocationPickerActivity::class.java), REQUEST_LOCATION)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled screen, or one that returned no data, sends nothing.
        if (resultCode != Activity.RESULT_OK || data == null) return
        when (requestCode) {
            REQUEST_MEDIA -> onMediaPicked(data)
            // A file result without a content uri is ignored.
            REQUEST_FILE -> data.data?.let { onFilePicked(it) }
            REQUEST_CONTACT -> onContactPicked(data)
            REQUEST_LOCATION -> onLocationPicked(data)
        }
    }

    @Suppress("UNCHECKED_CAST")
    private fun onMediaPicked(data: Intent) {
        // When the list is missing or of another type, nothing is sent and the composer is left as
        // it is.
        val messages = data.getSerializableExtra("EXTRA_LIST_MEDIA_MESSAGE") as? List<UploadMediaMessage> ?: return
        for (message in messages) {
            // Each media item gets its own builder and id, carrying the composer's reply if there
            // is one, and the composer is reset once after all of them.
            SendMediaLambda(message, this, newBuilder()).invoke()
        }
        finishSending()
    }

    /**
     * The picked document is copied into the app's files, then sent as a file message.
     */
    private fun onFilePicked(uri: Uri) {
        // Fallback name for when the provider gives no display name: "file-" followed by the
        // current milliseconds.
        var name = "file-" + System.currentTimeMillis()
        contentResolver.query(uri, null, null, null, null)?.use { cursor ->
            val index = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)
            // File(it).name keeps only the last path segment, and "." or ".." are refused, so the
            // copy lands directly in the files folder: "../notes.pdf" becomes "notes.pdf".
            if (index >= 0 && cursor.moveToFirst()) name = cursor.getString(index)?.let { File(it).name }
                    ?.takeIf { it.isNotEmpty() && it != "." && it != ".." } ?: name
        }
        val target = File(getFilesPath(), name)
        try {
            // When the provider gives no stream the method returns without sending; a failed read
            // or write shows the error and sends nothing.
            contentResolver.openInputStream(uri)?.use { input ->
                target.outputStream().use { input.copyTo(it) }
            } ?: return
        } catch (e: Exception) {
            showError(e)
            return
        }
        sendFile(target)
    }

    private fun sendFile(file: File) {
        val builder = newBuilder().messageType(MESSAGE_TYPE_FILE)
        val msgId = builder.build(thread?.type ?: 0).id
        // The upload reads a sent file from the app's Sent folder, by its name (MediaStorage.getMediaPath).
        val sent = file.copyTo(File(me.galmevan.core.util.Constants.getSentFileDir("medupmessenger", filesDir.path), file.name), true)
        // The presenter gets the path of the copy in the Sent folder, not of the picked file;
        // copyTo with overwrite true replaces an earlier file of the same name there.
        presenter.sendFileMessage(builder, "", msgId, 0L, null, sent.path)
        finishSending()
    }

    private fun onContactPicked(data: Intent) {
        // The contact's name and phones come straight from the contact screen's result, and either
        // may be null.
        val message = newBuilder().messageType(MESSAGE_TYPE_CONTACT).build(thread?.type ?: 0)
        message.contactName = data.getStringExtra(SendContactActivity.nameKey)
        message.contactPhoneList = data.getStringExtra(SendContactActivity.phoneKey)
        presenter.sendMessage(message)
        finishSending()
    }

    private fun onLocationPicked(data: Intent) {
        // Without coordinates nothing is sent; index 0 is the latitude and index 1 the longitude.
        val latLng = data.getDoubleArrayExtra(LocationPickerActivity.getLatLngKey()) ?: return
        val message = newBuilder().messageType(MESSAGE_TYPE_LOCATION).build(thread?.type ?: 0)
        message.locationLatitude = latLng[0]
        message.locationLongitude = latLng[1]
        message.locationName = data.getStringExtra(LocationPickerActivity.getPlaceNameKey())
        message.locationAddress = data.getStringExtra(LocationPickerActivity.getPlaceAddressKey())
        message.locationURL = data.getStringExtra(LocationPickerActivity.getPlaceUrlKey())
        presenter.sendMessage(message)
        finishSending()
    }

    /**
     * A builder with a new id for the thread on screen, replying where the composer replies.
     */
    private fun newBuilder(): MessageBuilder {
        val builder = MessageBuilder().id(thread?.type ?: 0)
        // A reply chosen in the composer carries over to attachments, so a photo sent after
        // choosing reply quotes that message.
        messageBuilder?.replyMessage?.let { builder.replyMessage(it) }
        return builder
    }

    /**
     * Keys of the extras the conversation screens read from their intents.
     */
    object ExtraKeys {
        /**
         * The same keys as the companion's accessors, reached through a nested object.
         */
        fun messageKey() = MESSAGE_KEY

        fun replyThreadKey() = REPLY_THREAD_KEY

        fun timedMessageKey() = TIMED_MESSAGE_KEY

        fun forwardedMessageKey() = FORWARDED_MESSAGE_KEY

        /**
         * The text with every mention token "<$userId,name$>" replaced by the name.
         */
        fun parseText(text: String?): CharSequence = checkMention(text)
    }

    companion object {
        /**
         * readThread tries these three keys in this order.
         */
        const val EXTRA_THREAD = "extra_conversation_thread"
        const val THREAD_KEY = "conversation_thread_key"
        const val THREAD_EXTRA = "conversation_thread_extra"

        private const val MESSAGE_KEY = "conversation_message"
        private const val REPLY_THREAD_KEY = "conversation_reply_thread"
        private const val TIMED_MESSAGE_KEY = "conversation_timed_message"
        private const val FORWARDED_MESSAGE_KEY = "conversation_forwarded_message"
        private const val SHARED_MESSAGE_KEY = "conversation_shared_message"
        private const val TARGET_MESSAGE_KEY = "conversation_target_message"

        const val messageKey = MESSAGE_KEY
        const val isPreviewKey = "conversation_is_preview"

        private const val REQUEST_MEDIA = 301
        private const val REQUEST_FILE = 302
        private const val REQUEST_CONTACT = 303
        // The code the attendance chat starts its clock-in screen with, so its fix is sent too.
        private const val REQUEST_LOCATION = 3

        // Message types as the message adapter lays them out.
        private const val MESSAGE_TYPE_LOCATION = 2
        private const val MESSAGE_TYPE_CONTACT = 3
        private const val MESSAGE_TYPE_FILE = 8

        /**
         * Group 4 is the name: a token with a dashed 8-4-4-4-12 hex id and the name Ann becomes
         * "Ann". The lazy .*? ends the name at the first "$>".
         */
        private val MENTION_PATTERN = Pattern.compile(
                "<\\$((([a-fA-F0-9]{8}-[a-fA-F0-9]{4}-[a-fA-F0-9]{4}-[a-fA-F0-9]{4}-[a-fA-F0-9]{12}){1}),(.*?))\\$>")

        fun messageKey() = MESSAGE_KEY

        fun replyThreadKey() = REPLY_THREAD_KEY

        /**
         * sharedMessageKey and shareMessageKey name the same key, as do targetMessageKey and
         * jumpMessageKey.
         */
        fun sharedMessageKey() = SHARED_MESSAGE_KEY

        fun shareMessageKey() = SHARED_MESSAGE_KEY

        fun targetMessageKey() = TARGET_MESSAGE_KEY

        fun jumpMessageKey() = TARGET_MESSAGE_KEY

        /**
         * The thread a conversation screen was started for, under any of the thread keys.
         */
        fun readThread(extras: Bundle?): ConversationThread? {
            // No extras gives null; otherwise the first key holding a thread wins.
            if (extras == null) return null
            return extras.getParcelable(EXTRA_THREAD)
                    ?: extras.getParcelable(THREAD_EXTRA)
                    ?: extras.getParcelable(THREAD_KEY)
        }

        /**
         * Replaces each mention token "<$userId,name$>" with the name, for plain text such as an
         * announcement or a copied message. Null gives an empty text.
         */
        fun checkMention(text: String?): CharSequence {
            if (text == null) return ""
            val result = StringBuilder(text)
            // After each replacement the matcher is rebuilt over the changed text and the search
            // starts again from the beginning, because the replacement shifts every later
            // position. With tokens for Ann and Bo, "Ann and <token>" comes first, then "Ann and
            // Bo".
            var matcher = MENTION_PATTERN.matcher(result)
            while (matcher.find()) {
                val name = matcher.group(4) ?: ""
                result.replace(matcher.start(), matcher.end(), name)
                matcher = MENTION_PATTERN.matcher(result)
            }
            return result
        }

        // Keys under the names the screens use for them.
        const val threadKey = EXTRA_THREAD

        /**
         * Read by sendForwardedMessage as the second place the source thread may be found.
         */
        fun targetThreadKey() = TARGET_THREAD_KEY

        fun forwardMessageKey() = FORWARDED_MESSAGE_KEY

        private const val TARGET_THREAD_KEY = "conversation_target_thread"

        /** The messages a conversation screen shows when it opens. */
        const val OPENING_PAGE_SIZE = 50
    }

    // ---- Members the conversation screens call under their own names ----

    /**
     * The conversation layouts; a screen that names no layout shows the personal conversation one.
     */
    override fun getLayoutResId(): Int = getLayoutId()

    /**
     * Subclasses override this to pick their own layout.
     */
    protected open fun getLayoutId(): Int = R.layout.activity_personal_conversation

    val chatInput: ChatInputLayout
        get() = chatInputLayout

    /**
     * The layout above the composer (reply or attachment bar); while it is shown a message goes to
     * sendCallback.
     */
    val bottomBar: View
        get() = bottomLayout

    /**
     * replyLayout and bottomBar return the same view.
     */
    fun replyLayout(): View = bottomLayout

    val searchFrame: View
        get() = searchResultLayout

    fun searchResultLayout(): View = searchResultLayout

    fun announcementView(): View = announcementView

    /**
     * The button that closes (marks read) the announcement.
     */
    fun announcementCloseButton(): View = announcementReadView

    /**
     * The same view as announcementCloseButton.
     */
    fun announcementButton(): View = announcementReadView

    /**
     * The button that scrolls to the announced message.
     */
    fun scrollButton(): View = announcementJumpView

    /**
     * The announcement in the bar, or null while none is shown.
     */
    fun currentAnnouncement(): ChatAnnouncement? =
            announcement.takeIf { !it.messageID.isNullOrEmpty() || !it.messageServerId.isNullOrEmpty() }

    val messageAdapter: MessageAdapter?
        get() = chatAdapter

    val mainAdapter: MessageAdapter?
        get() = chatAdapter

    val rxPermissions: RxPermissions
        get() = permissionsOrCreate

    val extrasBundle: Bundle?
        get() = extras

    fun extras(): Bundle? = extras

    /**
     * The same field as thread, under another name.
     */
    var currentThread: ConversationThread?
        get() = thread
        set(value) {
            thread = value
        }

    fun currentThread(): ConversationThread? = thread

    /**
     * The JVM name avoids a clash with the setThread that the thread property already generates.
     */
    @JvmName("assignThread")
    fun setThread(conversationThread: ConversationThread?) {
        thread = conversationThread
    }

    var currentMessageBuilder: MessageBuilder?
        get() = messageBuilder
        set(value) {
            messageBuilder = value
        }

    /**
     * Installs the builder as the message being composed, in the screen and in the composer.
     */
    @JvmName("replaceMessageBuilder")
    fun setMessageBuilder(builder: MessageBuilder) {
        // Unlike resetBuilder, this also hands the builder to the composer when the layout has
        // one. Its JVM name is changed because the messageBuilder property already generates
        // setMessageBuilder.
        resetBuilder(builder)
        findViewById<ChatInputLayout?>(R.id.chatInputLayout)?.setMessageBuilder(builder)
    }

    /**
     * Installs a fresh builder after a message went out (the screens pass a new MessageBuilder).
     */
    fun sendMessage(builder: MessageBuilder) {
        // Only the field changes; the composer keeps its previous builder.
        resetBuilder(builder)
    }

    /**
     * Where a message typed while the bottom layout is shown goes.
     */
    val attachmentSource: Consumer<Message>?
        get() = sendCallback

    fun cancelDisplay(): Consumer<Message>? = sendCallback

    /**
     * The send button was handled: composer cleared, pickers closed, list at the bottom.
     */
    fun finishLoading() {
        // finishLoading, onMessageSubmitted and afterSend all just call finishSending.
        finishSending()
    }

    fun onMessageSubmitted() {
        finishSending()
    }

    fun afterSend() {
        finishSending()
    }

    fun clearInput() {
        // Clears the text only; the builder and any reply on it stay.
        chatInputLayout.clearComposeText()
    }

    /**
     * The end of resetComposer: the list is drawn again with the new builder.
     */
    fun resetComposerTail() {
        refreshList()
    }

    fun closeKeyboard() {
        hideKeyboard()
    }

    /**
     * Loads the latest count messages (as loadMessages); the screens call this when they were
     * opened from a notification before the thread was synced.
     */
    fun setStatus(count: Int, refresh: Boolean) {
        // setStatus, showChatDetail and changeState are all loadMessages under other names.
        loadMessages(count, refresh)
    }

    fun showChatDetail(count: Int, refresh: Boolean) {
        loadMessages(count, refresh)
    }

    fun changeState(count: Int, refresh: Boolean) {
        loadMessages(count, refresh)
    }

    fun setLoading(isLoading: Boolean) {
        setLoadingState(isLoading)
    }

    /**
     * Read-only conversations (a silenced board, or one where only owners send) hide the composer
     * and its pickers; reason is the screen's own code for why.
     */
    fun setMessageBarDisabled(reason: Int) {
        // The reason is only logged. The composer is hidden and the attachment picker is removed
        // from the layout.
        logMessage("CONVERSATION", "message bar disabled: $reason")
        findViewById<View?>(R.id.chatInputLayout)?.updateVisibility(false)
        findViewById<AttachmentPickerView?>(R.id.attachmentPicker)?.visibility = View.GONE
    }

    fun setMessageBarEnabled() {
        // Shows the composer again and leaves the attachment picker hidden.
        findViewById<View?>(R.id.chatInputLayout)?.updateVisibility(true)
    }

    private var chatSearchFragment: ChatSearchFragment? = null

    /**
     * The fragment that lists the messages found in this thread, shown in frameSearchResult; made
     * when first asked for, null while there is no thread.
     */
    val searchFragment: ChatSearchFragment?
        get() {
            // The fragment is made once and kept, so a thread set later does not change its
            // thread. With no thread nothing is cached, and the next read tries again.
            if (chatSearchFragment == null) {
                val current = thread ?: return null
                chatSearchFragment = ChatSearchFragment.newInstance(SearchTypes.MESSAGES, current)
            }
            return chatSearchFragment
        }

    fun searchFragment(): ChatSearchFragment? = searchFragment

    /**
     * Made on first use and kept for the life of the screen.
     */
    private val highlighterOfMessages by lazy { MessageHighlighter() }

    val messageHighlighter: MessageHighlighter
        get() = highlighterOfMessages

    fun highlighter(): MessageHighlighter = highlighterOfMessages

    /**
     * Flashes the row of a message, so the one jumped to (an announcement or a search result)
     * stands out in the list.
     */
    inner class MessageHighlighter {
        /**
         * The message the list was scrolled to (the announced one) is flashed.
         */
        fun replyTo(message: Message) {
            highlight(message)
        }

        fun highlight(message: Message) {
            val adapter = chatAdapter ?: return
            // A message that is not in the list is not flashed.
            val position = adapter.indexOfMessage(message)
            if (position < 0) return
            // The row may not be laid out yet right after a scroll, so it is looked up afterwards.
            recyclerView.post {
                // A row that is off screen has no view holder, so it is not flashed.
                val row = recyclerView.findViewHolderForAdapterPosition(position)?.itemView ?: return@post
                val colour = androidx.core.content.ContextCompat.getColor(this@ConversationActivity, R.color.colorPrimary)
                // Alpha runs from 0x55 down to 0 over 1.5 seconds while the colour's RGB is kept:
                // a colour 0xFFRRGGBB is first drawn as 0x55RRGGBB and ends fully transparent.
                val animator = android.animation.ValueAnimator.ofInt(0x55, 0)
                animator.duration = 1500L
                animator.addUpdateListener {
                    val alpha = it.animatedValue as Int
                    row.setBackgroundColor((alpha shl 24) or (colour and 0x00FFFFFF))
                }
                animator.start()
            }
        }
    }

    /**
     * Older messages of the thread were loaded: they go above the ones shown, oldest first.
     */
    open fun loadHistory(history: LinkedList<Message>) {
        // Nothing is added without a list.
        val adapter = chatAdapter ?: return
        // Adding to the front in reverse keeps the history's order. For a, b, c, c goes in first,
        // then b before it, then a, leaving a, b, c above the rows already shown.
        for (message in history.asReversed()) {
            adapter.addFirstMessage(message)
        }
        setRefreshing(false)
    }

    /**
     * Takes the announcement bar away, as removeAnnouncement does.
     */
    open fun hideAnnouncement() {
        removeAnnouncement()
    }

    object SearchTypes {
        // Any search type other than Constants.SEARCH_TYPE_CONVERSATION searches the messages of
        // the thread given with it.
        const val MESSAGES = 2
    }

    /*
     * The message actions of the action menu (MessageActionDialog): forward, reply, info, copy.
     */

    /**
     * Opens the photo or video in the full-screen viewer, paging through the thread's media.
     */
    fun onMediaOpened(message: Message) {
        // Without a thread the viewer does not open, since it pages through that thread's media.
        val source = thread ?: return
        startActivity(me.galmevan.app.ui.activity.MediaPreviewActivity.createIntent(this, message, source))
    }

    /**
     * The message repository's word on the downloads this screen started: the row shows the
     * progress, and at the end it is drawn again, with the file the repository moved into the
     * media folders, or with the download overlay after a failure.
     */
    private val downloads = object : me.galmevan.core.database.repository.message.MessageListener {
        override fun onProgress(progress: Float, nonce: String) {
            // Progress goes to the row whose id matches the nonce.
            chatAdapter?.notifyChangedById(me.galmevan.core.util.download.FloatDownloadProgress(progress), nonce)
        }

        // onPlayed marks the download as finished.
        override fun onPlayed(nonce: String) = downloadEnded(nonce, Message.STATUS_COMPLETED_UPLOAD_OR_DOWNLOAD)

        // Any other end, whatever its cause, puts the row back to its default status, so the
        // download overlay shows again.
        override fun onTaskStatus(status: com.liulishuo.okdownload.core.cause.EndCause, nonce: String) =
            downloadEnded(nonce, Message.STATUS_DEFAULT)
    }

    /**
     * The predicate matches nothing, so finding the row is left to the message id, and the list is
     * not scrolled.
     */
    private fun downloadEnded(messageId: String, mediaStatus: Int) =
        updateMessageWhere(null, { false }, { it?.apply { this.mediaStatus = mediaStatus } }, true, false, messageId)

    /**
     * Downloads the message's media (its row's download overlay) as the shared media tab does
     * (MediaPresenter.downloadMedia): the server's file goes to a temporary file tagged with the
     * message id, through the presenter's download queue.
     */
    fun onDownloadMedia(message: Message) {
        // A message without a server media uri cannot be downloaded, so nothing happens.
        val url = message.serverMediaUri ?: return
        // The name and extension from the media path become the prefix and suffix of a temporary
        // file in the cache folder.
        val name = me.galmevan.core.util.StringUtils.getFileNameAndExtension(
            app.media.MediaStorage.getMediaPath(message, "medupmessenger", filesDir.path))
        val task = com.liulishuo.okdownload.DownloadTask.Builder(url, File.createTempFile(name.first, name.second, cacheDir)).build()
        // The message id travels on the task as its tag.
        task.tag = message.id
        // The listener is handed to the presenter before the task is queued.
        presenter.showLoadState(downloads)
        presenter.showDownload(task)
        // The row switches to its downloading state straight away, before any progress arrives.
        message.mediaStatus = Message.STATUS_UPLOADING_OR_DOWNLOADING
        chatAdapter?.updateMessage(message)
    }

    /**
     * Opens the forward screen with the message and the thread it comes from.
     */
    override fun onForwardMessage(message: Message, position: Int) {
        // Without a thread there is no source to forward from, so nothing opens.
        val source = thread ?: return
        startActivity(me.galmevan.app.ui.activity.MessageForwardActivity.createIntent(this, message, source))
    }

    /**
     * The next message sent quotes this one; the input gets the focus.
     */
    override fun onReplyMessage(message: Message) {
        // A missing builder is replaced by a new one before the reply is set on it.
        messageBuilder = (messageBuilder ?: MessageBuilder()).replyMessage(message)
        chatInputLayout.composeMessageET.requestFocus()
        me.galmevan.app.util.KeyboardUtils.showKeyboard(this, chatInputLayout.composeMessageET)
    }

    /**
     * Opens the read receipts of the message.
     */
    override fun onMessageInfo(message: Message, position: Int) {
        startActivity(me.galmevan.app.ui.activity.ReceiptDetailActivity.createIntent(this, message))
    }

    /**
     * Puts the message text on the clipboard.
     */
    override fun onCopyMessage(message: Message, position: Int) {
        // Without a clipboard manager nothing is copied and no toast appears.
        val clipboard = me.galmevan.core.util.ClipboardUtils.getClipboardManager(this) ?: return
        clipboard.setPrimaryClip(android.content.ClipData.newPlainText("message", message.message))
        showToast(getString(R.string.copied_to_clipboard))
    }
}
