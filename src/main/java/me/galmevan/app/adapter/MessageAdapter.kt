/*
 * Feeds a RecyclerView conversation list from a LinkedList of Message objects and tracks audio
 * playback within it. getViewType builds a code for each row, getLayoutId turns that code into a
 * layout, createViewHolder turns the layout into a holder, and onBindViewHolder binds the message
 * and gives the holder the ConversationItemListener. The mutators keep datas, playingPosition and
 * the RecyclerView notifications in step, and updateMessages and notifyChangedById can send a
 * DownloadProgress payload that the payload bind passes to ProgressListener holders.
 * startPlayback, stopPlayback and the progress Handler share playingViewHolder and AudioPlayer to
 * move a seek bar every 100 ms. The AdapterDelegate members supply sticky date headers keyed by
 * the month-day text of each message's time.
 */
package me.galmevan.app.adapter

import android.content.Context
import android.os.Handler
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.medupmessenger.R
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Function
import io.reactivex.functions.Predicate
import java.util.LinkedList
import me.galmevan.app.base.adapter.BaseRecyclerAdapter
import me.galmevan.app.d.holder.message.DateHeaderViewHolder
import me.galmevan.app.d.holder.message.MessageItemViewHolder
import me.galmevan.app.d.holder.message.MessageViewHolder
import me.galmevan.app.d.holder.message.ProgressListener
import me.galmevan.app.d.holder.message.ThreadSelectListener
import me.galmevan.app.d.holder.message.UnreadHeaderViewHolder
import me.galmevan.app.chat.viewholder.AudioMessageViewHolder as AudioReceivedViewHolder
import me.galmevan.app.chat.viewholder.BoardInfoViewHolder
import me.galmevan.app.chat.viewholder.ContactMessageViewHolder
import me.galmevan.app.chat.viewholder.DocumentMessageViewHolder
import me.galmevan.app.chat.viewholder.ImageMessageHolder as ImageReceivedViewHolder
import me.galmevan.app.chat.viewholder.LocationMessageHolder as LocationReceivedViewHolder
import me.galmevan.app.chat.viewholder.TaskMessageViewHolder
import me.galmevan.app.chat.viewholder.TextMessageViewHolder
import me.galmevan.app.chat.viewholder.UrlPreviewViewHolder
import me.galmevan.app.chat.viewholder.MediaMessageViewHolder as VideoReceivedViewHolder
import me.galmevan.app.chat.holder.AudioMessageHolder as AudioSentViewHolder
import me.galmevan.app.chat.holder.ContactQuoteHolder
import me.galmevan.app.chat.holder.DocumentHolder
import me.galmevan.app.chat.holder.ImageMessageHolder as ImageSentViewHolder
import me.galmevan.app.chat.holder.LocationMessageHolder as LocationSentViewHolder
import me.galmevan.app.chat.holder.ReplyMessageHolder
import me.galmevan.app.chat.holder.TaskPreviewHolder
import me.galmevan.app.chat.holder.UrlPreviewHolder
import me.galmevan.app.chat.holder.ImageMessageHolder as VideoSentViewHolder
import me.galmevan.app.util.AppRequestManager
import me.galmevan.core.database.model.ConversationThread
import me.galmevan.core.database.model.Message
import me.galmevan.core.util.DateUtils2
import me.galmevan.core.util.audio.AudioPlayer
import me.galmevan.core.util.download.DownloadProgress
import me.galmevan.core.util.download.FloatDownloadProgress
import timber.log.Timber

/**
 * Adapter for message rows that is also the AdapterDelegate for date header holders. Row codes,
 * layouts and holder classes must stay matched across getViewType, getLayoutId, createViewHolder
 * and the listener chain in onBindViewHolder. If one of them changes alone, createViewHolder
 * throws or a cast in onBindViewHolder fails with ClassCastException.
 */
class MessageAdapter(context: Context, private val listener: ConversationItemListener, private val listname: AppRequestManager, datas: LinkedList<Message>?, conversation: ConversationThread?) : BaseRecyclerAdapter<MessageViewHolder>(), AdapterDelegate<DateHeaderViewHolder> {

    /**
     * Row order is position order: index 0 is row 0, and pushMessage and addFirstMessage insert
     * there. When the caller passes a list, init stores that same list rather than a copy, so each
     * change made here also shows up in the caller's list.
     */
    val datas: LinkedList<Message>
    private val audioPlayerManager: AudioPlayer
    /**
     * Adapter position of the row whose audio is playing, or -1 when none is. pushMessage and
     * removeAt shift it so it keeps pointing at the same message, and onViewRecycled compares it
     * with the recycled holder's position.
     */
    private var playingPosition = -1
    private val threadType: Int
    private var wbListener: ConversationThread? = null
    /**
     * Holder that the progress Handler writes the playback position into. It must be set through
     * setPlayingViewHolder before startPlayback, otherwise the first tick finds null and the
     * update loop stops.
     */
    private var playingViewHolder: MessageViewHolder? = null
    private var audioPlayer: RecyclerView? = null
    private val progressDisposable: Disposable? = null
    /**
     * Assigned once in init from createProgressHandler, and carries the PROGRESS_WHAT ticks that
     * move the seek bar.
     */
    private val progressHandler: Handler?

    private fun createProgressHandler(): Handler {
        // Handler(Callback) binds to the Looper of the thread that builds the adapter, so the
        // adapter must be built on a Looper thread. The callbacks then run on that thread, where
        // changing the seek bar is allowed.
        return Handler(object : Handler.Callback {
            override fun handleMessage(msg: android.os.Message): Boolean {
                // A self-repeating tick: each PROGRESS_WHAT copies AudioPlayer's current position
                // into the audio holder's seek bar, then posts itself again 100 ms later. It ends
                // only when removeMessages(PROGRESS_WHAT) is called or playingViewHolder is null.
                if (msg.what == PROGRESS_WHAT) {
                    val v: MessageViewHolder? = playingViewHolder
                    // Returning false without posting again ends the loop once the playing holder
                    // has been cleared, for example by onViewRecycled.
                    if (v == null) {
                        Timber.d("WTF NULL HOLDER")
                        return false
                    }
                    if (v is AudioSentViewHolder) {
                        (v as AudioSentViewHolder).seekBar.progress = audioPlayerManager.getCurrentPosition()
                    } else if (v is AudioReceivedViewHolder) {
                        (v as AudioReceivedViewHolder).seekBar.progress = audioPlayerManager.getCurrentPosition()
                    }
                    // Goes through the progressHandler field, which init has assigned by the time
                    // any message arrives, so the chain keeps running while audio plays.
                    progressHandler?.sendEmptyMessageDelayed(msg.what, 100)
                    return true
                }
                // TYPING_WHAT and STOP_WHAT are consumed and do nothing; any other code returns
                // false and is left unhandled.
                if (msg.what == TYPING_WHAT) {
                    return true
                }
                if (msg.what == STOP_WHAT) {
                    return true
                }
                return false
            }
        })
    }

    /**
     * Full rebind of every row; the bulk mutators and updateMessages call it.
     */
    private fun notifyDataChanged() {
        notifyDataSetChanged()
    }

    /**
     * Single-row insert notification used by pushMessage and addFirstMessage.
     */
    private fun notifyInserted(position: Int) {
        notifyItemInserted(position)
    }

    /**
     * Tests run in order, so MESSAGE_LOADING (900) is caught before the ">= 601" system branch
     * would take it. Example: messageType 250 gives SYSTEM_MESSAGE_TYPE 1123, and messageType 400
     * gives UNREAD_INFO_TYPE 1424 before any shifting. Every type that reaches the shift is at
     * most 599, so it fits below 1 shl 10 = 1024. For example, inOutType 1 with messageType 5
     * gives 1029, RECEIVED_IMAGE_TYPE, and inOutType 2 with messageType 1 gives 2049,
     * SENT_TEXT_TYPE.
     */
    override fun getViewType(position: Int): Int {
        val msg: Message = datas.get(position)
        val messageType: Int = msg.messageType
        if (messageType == MESSAGE_LOADING) {
            return MESSAGE_LOADING
        } else if (messageType >= 200 && messageType < 300 || messageType >= 601) {
            return SYSTEM_MESSAGE_TYPE
        } else if (messageType == 400) {
            return UNREAD_INFO_TYPE
        }
        // direction goes above OUT_SHIFT, the message type below it
        return msg.inOutType shl OUT_SHIFT or messageType
    }

    /**
     * The cases are layout resource IDs as returned by getLayoutId, not view-type codes. Several
     * codes share one layout: both contact codes, both header codes plus SYSTEM_MESSAGE_TYPE and
     * the request codes, and the sent text and sent request-note codes.
     * A layout with no case here throws IllegalStateException.
     */
    protected override fun createViewHolder(view: View, viewType: Int): MessageViewHolder {
        // Each holder gets threadType, which is fixed in init, so changing the thread later does
        // not change rows that are already built.
        val holder: MessageViewHolder
        when (viewType) {
            R.layout.view_loading_load_more -> {
                holder = MessageItemViewHolder(view, threadType)
            }
            R.layout.view_conversation_header -> {
                holder = BoardInfoViewHolder(view, threadType)
            }
            R.layout.view_unread_info_row -> {
                holder = UnreadHeaderViewHolder(view, threadType)
            }
            R.layout.view_conversation_received_text_row, R.layout.view_conversation_received_request_note_row -> {
                holder = TextMessageViewHolder(view, threadType)
            }
            R.layout.view_conversation_received_image_row -> {
                holder = ImageReceivedViewHolder(view, threadType)
            }
            R.layout.view_conversation_received_video_row -> {
                holder = VideoReceivedViewHolder(view, threadType)
            }
            R.layout.view_conversation_received_audio_row -> {
                holder = AudioReceivedViewHolder(view, threadType)
            }
            R.layout.view_conversation_received_document_row -> {
                holder = DocumentMessageViewHolder(view, threadType)
            }
            R.layout.view_conversation_received_location_row -> {
                holder = LocationReceivedViewHolder(view, threadType)
            }
            R.layout.view_conversation_received_contact_row -> {
                holder = ContactMessageViewHolder(view, threadType)
            }
            R.layout.view_conversation_received_url_preview_row -> {
                holder = UrlPreviewViewHolder(view, threadType)
            }
            R.layout.view_conversation_received_assign_task_row -> {
                holder = TaskMessageViewHolder(view, threadType)
            }
            R.layout.view_conversation_sent_text_row -> {
                holder = ReplyMessageHolder(view, threadType)
            }
            R.layout.view_conversation_sent_image_row -> {
                holder = ImageSentViewHolder(view, threadType)
            }
            R.layout.view_conversation_sent_audio_row -> {
                holder = AudioSentViewHolder(view, threadType)
            }
            R.layout.view_conversation_sent_video_row -> {
                holder = VideoSentViewHolder(view, threadType)
            }
            R.layout.view_conversation_sent_document_row -> {
                holder = DocumentHolder(view, threadType)
            }
            R.layout.view_conversation_sent_location_row -> {
                holder = LocationSentViewHolder(view, threadType)
            }
            R.layout.view_conversation_sent_contact_row -> {
                holder = ContactQuoteHolder(view, threadType)
            }
            R.layout.view_conversation_sent_url_preview_row -> {
                holder = UrlPreviewHolder(view, threadType)
            }
            R.layout.view_conversation_sent_assign_task_row -> {
                holder = TaskPreviewHolder(view, threadType)
            }
            else -> {
                // Reached when getLayoutId returned 0 for an unlisted code, or returned a layout
                // with no case here, such as view_date_header_row.
                Timber.d("NO HOLDER LAYOUT CASE SELECTED")
                throw IllegalStateException("uknown layout " + viewType)
            }
        }
        return holder
    }

    /**
     * Checks run top to bottom and the first match wins; a code that matches none of them returns
     * 0. DATE_HEADER_TYPE is listed, but getViewType never produces it.
     */
    protected override fun getLayoutId(viewType: Int): Int {
        if (viewType == MESSAGE_LOADING) return R.layout.view_loading_load_more
        if (viewType == DATE_HEADER_TYPE) {
            return R.layout.view_date_header_row
        }
        if (viewType == RECEIVED_TEXT_TYPE) {
            return R.layout.view_conversation_received_text_row
        }
        if (viewType == RECEIVED_IMAGE_TYPE) {
            return R.layout.view_conversation_received_image_row
        }
        if (viewType == RECEIVED_LOCATION_TYPE) {
            return R.layout.view_conversation_received_location_row
        }
        if (viewType == RECEIVED_CONTACT_TYPE) {
            return R.layout.view_conversation_received_contact_row
        }
        if (viewType == RECEIVED_CONTACT_ALT_TYPE) {
            return R.layout.view_conversation_received_contact_row
        }
        if (viewType == RECEIVED_DOCUMENT_TYPE) {
            return R.layout.view_conversation_received_document_row
        }
        if (viewType == RECEIVED_AUDIO_TYPE) {
            return R.layout.view_conversation_received_audio_row
        }
        if (viewType == RECEIVED_VIDEO_TYPE) {
            return R.layout.view_conversation_received_video_row
        }
        // Both header codes, SYSTEM_MESSAGE_TYPE and both request codes use one layout, so all of
        // them get a BoardInfoViewHolder.
        if (viewType == CONVERSATION_HEADER_ALT_TYPE
                || viewType == CONVERSATION_HEADER_TYPE
                || viewType == SYSTEM_MESSAGE_TYPE
                || viewType == RECEIVED_REQUEST_TYPE
                || viewType == SENT_REQUEST_TYPE
        ) {
            return R.layout.view_conversation_header
        }
        if (viewType == RECEIVED_REQUEST_NOTE_TYPE) {
            return R.layout.view_conversation_received_request_note_row
        }
        if (viewType == RECEIVED_URL_PREVIEW_TYPE) {
            return R.layout.view_conversation_received_url_preview_row
        }
        if (viewType == RECEIVED_ASSIGN_TASK_TYPE) {
            return R.layout.view_conversation_received_assign_task_row
        }
        if (viewType == UNREAD_INFO_TYPE) {
            return R.layout.view_unread_info_row
        }
        if (viewType == SENT_TEXT_TYPE || viewType == SENT_REQUEST_NOTE_TYPE) {
            return R.layout.view_conversation_sent_text_row
        }
        if (viewType == SENT_IMAGE_TYPE) {
            return R.layout.view_conversation_sent_image_row
        }
        if (viewType == SENT_LOCATION_TYPE) {
            return R.layout.view_conversation_sent_location_row
        }
        if (viewType == SENT_CONTACT_TYPE) {
            return R.layout.view_conversation_sent_contact_row
        }
        if (viewType == SENT_CONTACT_ALT_TYPE) {
            return R.layout.view_conversation_sent_contact_row
        }
        if (viewType == SENT_DOCUMENT_TYPE) {
            return R.layout.view_conversation_sent_document_row
        }
        if (viewType == SENT_AUDIO_TYPE) {
            return R.layout.view_conversation_sent_audio_row
        }
        if (viewType == SENT_VIDEO_TYPE) {
            return R.layout.view_conversation_sent_video_row
        }
        if (viewType == SENT_URL_PREVIEW_TYPE) {
            return R.layout.view_conversation_sent_url_preview_row
        }
        if (viewType == SENT_ASSIGN_TASK_TYPE) {
            return R.layout.view_conversation_sent_assign_task_row
        }
        return 0
    }

    /**
     * Runs when the RecyclerView attaches; the base class handles the attach.
     */
    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        audioPlayer = audioPlayer
    }

    /**
     * The thread is set on the holder before either bind path, so a full bind or a partial bind
     * both see the current thread. A non-empty payload list skips the full bind: only
     * FloatDownloadProgress payloads reach a ProgressListener holder, and any other payload is
     * ignored.
     */
    override fun onBindViewHolder(holder: MessageViewHolder, position: Int, payloads: MutableList<Any>) {
        holder.setThread(wbListener)
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position)
        } else {
            for (payload in payloads) {
                if (holder is ProgressListener && payload is FloatDownloadProgress) {
                    (holder as ProgressListener).setProgress(payload.progress)
                }
            }
        }
    }

    /**
     * Exceptions from holder.bind are logged together with the message text and then swallowed, so
     * the listener wiring below still runs. getViewType is computed again to choose the setter,
     * and each cast trusts the code-to-layout-to-holder mapping. Codes missing from the chain get
     * no listener, and neither do the request and system branches, which are empty on purpose. The
     * missing codes are loading, unread, header, both contact-alt codes and both request-note
     * codes.
     */
    override fun onBindViewHolder(holder: MessageViewHolder, position: Int) {
        val msg: Message = datas[position]
        if (holder is ThreadSelectListener) {
            (holder as ThreadSelectListener).setManager(listname)
        }
        try {
            holder.bind(msg, position)
        } catch (e: Exception) {
            Timber.d(e.message + "\n" + msg.message)
        }
        val inflatedViewType: Int = getViewType(position)
        if (inflatedViewType == RECEIVED_TEXT_TYPE) {
            (holder as TextMessageViewHolder).optionListener = listener
        } else if (inflatedViewType == RECEIVED_IMAGE_TYPE) {
            (holder as ImageReceivedViewHolder).setListener(listener)
        } else if (inflatedViewType == RECEIVED_VIDEO_TYPE) {
            (holder as VideoReceivedViewHolder).listener = listener
        } else if (inflatedViewType == RECEIVED_AUDIO_TYPE) {
            (holder as AudioReceivedViewHolder).setListener(listener)
        } else if (inflatedViewType == RECEIVED_DOCUMENT_TYPE) {
            (holder as DocumentMessageViewHolder).listener = listener
        } else if (inflatedViewType == RECEIVED_LOCATION_TYPE) {
            (holder as LocationReceivedViewHolder).setListener(listener)
        } else if (inflatedViewType == RECEIVED_CONTACT_TYPE) {
            (holder as ContactMessageViewHolder).delegate = listener
        } else if (inflatedViewType == RECEIVED_REQUEST_TYPE || inflatedViewType == SYSTEM_MESSAGE_TYPE) {
        } else if (inflatedViewType == RECEIVED_URL_PREVIEW_TYPE) {
            (holder as UrlPreviewViewHolder).statusListener = listener
        } else if (inflatedViewType == RECEIVED_ASSIGN_TASK_TYPE) {
            (holder as TaskMessageViewHolder).setListener(listener)
        } else if (inflatedViewType == SENT_TEXT_TYPE) {
            (holder as ReplyMessageHolder).setListener(listener)
        } else if (inflatedViewType == SENT_IMAGE_TYPE) {
            (holder as ImageSentViewHolder).setListener(listener)
        } else if (inflatedViewType == SENT_VIDEO_TYPE) {
            (holder as VideoSentViewHolder).setListener(listener)
        } else if (inflatedViewType == SENT_AUDIO_TYPE) {
            (holder as AudioSentViewHolder).setListener(listener)
        } else if (inflatedViewType == SENT_DOCUMENT_TYPE) {
            (holder as DocumentHolder).setListener(listener)
        } else if (inflatedViewType == SENT_LOCATION_TYPE) {
            (holder as LocationSentViewHolder).setListener(listener)
        } else if (inflatedViewType == SENT_CONTACT_TYPE) {
            (holder as ContactQuoteHolder).setListener(listener)
        } else if (inflatedViewType == SENT_REQUEST_TYPE) {
        } else if (inflatedViewType == SENT_URL_PREVIEW_TYPE) {
            (holder as UrlPreviewHolder).setListener(listener)
        } else if (inflatedViewType == SENT_ASSIGN_TASK_TYPE) {
            (holder as TaskPreviewHolder).setConversation(listener)
        }
    }

    /**
     * Read by the screen to tell which row is playing; -1 means none.
     */
    fun getPlayingPosition(): Int {
        return playingPosition
    }

    /**
     * Callers set this next to setPlayingViewHolder; removeAt and pushMessage keep it aligned
     * afterward.
     */
    fun setPlayingPosition(playingPosition: Int) {
        Timber.d("setting audio position : %d", playingPosition)
        this.playingPosition = playingPosition
    }

    /**
     * Pass null to stop the progress loop at its next tick.
     */
    fun setPlayingViewHolder(playingViewHolder: MessageViewHolder?) {
        this.playingViewHolder = playingViewHolder
    }

    /**
     * A position at or beyond itemCount gives an empty Message("") instead of throwing. A negative
     * position still throws from LinkedList.get.
     */
    fun getMessage(pos: Int): Message {
        return if (pos < itemCount && datas[pos] != null) {
            datas[pos]
        } else Message("")
    }

    /**
     * Newest-at-end view of the list: the last element, or Message("") when the list is empty.
     */
    val lastMessage: Message
        get() {
            return if (datas.size > 0) {
                if (datas[datas.size - 1] == null) Message("") else datas[datas.size - 1]
            } else Message("")
        }
    /**
     * Row 0, the spot where pushMessage and addFirstMessage insert, or Message("") when the list
     * is empty.
     */
    val firstMessage: Message
        get() {
            return if (datas.size > 0) {
                if (datas[0] == null) Message("") else datas[0]
            } else Message("")
        }

    /**
     * Matches with Message.equals, so a Message built from an id alone, as updateMessages does, is
     * enough to look up a row.
     */
    fun indexOfMessage(m: Message): Int {
        return datas.indexOf(m)
    }

    override fun getItemCount(): Int {
        return datas.size
    }

    /**
     * Stable id taken from the hash of the message id, so the row keeps its id when its contents
     * change.
     */
    override fun getItemId(position: Int): Long {
        return datas[position].id.hashCode().toLong()
    }

    /**
     * Only stores the thread, without a rebind. Holders receive it at their next bind; the thread
     * property setter is the one that rebinds at once.
     */
    fun setThread(wbListener: ConversationThread?) {
        this.wbListener = wbListener
    }

    /**
     * Fills the same list instance in the order given, then rebinds everything.
     */
    fun setMessages(messages: List<Message>) {
        datas.clear()
        for (i in messages.indices) {
            datas.addLast(messages[i])
        }
        notifyDataChanged()
    }

    /**
     * Runs in one of two modes. With a null or empty messageId, it tests every row with predicate,
     * which must then be non-null. Each matching row is replaced by action's result when action is
     * given, and first=true stops after the first match. With a messageId, only the row equal to
     * Message(messageId) is touched. A non-null progress is sent as the payload, so the payload
     * bind updates only the progress and does not rebind the whole row.
     */
    @Synchronized
    @Throws(Exception::class)
    fun updateMessages(progress: DownloadProgress?, messageId: String?, predicate: Predicate<Message>?, action: Function<Message, Message>?, first: Boolean) {
        if (TextUtils.isEmpty(messageId)) {
            // The adapter monitor from @Synchronized is held here together with the monitor of
            // datas.
            synchronized(datas) {
                var i = 0
                while (i < datas.size) {
                    if (predicate!!.test(datas.get(i))) {
                        if (action != null) {
                            datas.set(i, action.apply(datas.get(i)))
                        }
                        notifyDataChanged()
                        if (progress == null) {
                            notifyItemChanged(i)
                        } else {
                            notifyItemChanged(i, progress)
                        }
                        if (first) {
                            break
                        }
                    }
                    i++
                }
            }
        } else {
            // An absent id gives -1 and nothing changes.
            val idx: Int = datas.indexOf(Message(messageId!!))
            if (idx > -1) {
                val m: Message = datas.get(idx)
                if (action != null) {
                    datas.set(idx, action.apply(m))
                }
                if (progress == null) {
                    notifyItemChanged(idx)
                } else {
                    notifyItemChanged(idx, progress)
                }
            }
        }
    }

    /**
     * Refreshes the row equal to m without replacing the stored element.
     */
    fun notifyChanged(m: Message) {
        notifyItemChanged(datas.indexOf(m))
    }

    /**
     * Replaces the stored element that equals m with m itself, so later binds read the new
     * instance.
     */
    fun updateMessage(m: Message) {
        if (datas.indexOf(m) > -1) {
            datas.set(datas.indexOf(m), m)
            notifyItemChanged(datas.indexOf(m))
        }
    }

    /**
     * Inserts at row 0 even if an equal message is already there, and moves playingPosition down
     * one so it still marks the same audio row. Example: playing at 3, after the push it is 4.
     */
    fun pushMessage(m: Message) {
        Timber.d("PUSH MESSAGE")
        datas.addFirst(m)
        if (playingPosition != -1) playingPosition++
        notifyInserted(0)
    }

    /**
     * Skips a duplicate by equals. Unlike pushMessage, it leaves playingPosition unchanged.
     */
    fun addFirstMessage(m: Message) {
        if (!datas.contains(m)) {
            datas.addFirst(m)
            notifyInserted(0)
        }
    }

    /**
     * Appends at the end only when no equal message is present, and notifies the new last index.
     */
    fun addMessageIfAbsent(m: Message) {
        if (!datas.contains(m)) {
            datas.addLast(m)
            notifyInserted(datas.size - 1)
        }
    }

    /**
     * Empties the shared list and rebinds. playingPosition and playingViewHolder are left as they
     * were.
     */
    fun clearAll() {
        datas.clear()
        notifyDataChanged()
    }

    /**
     * Leaves datas as it is and only asks for a full rebind.
     */
    override fun clear() {
        notifyDataChanged()
    }

    /**
     * Removes the first element equal to m, if one exists, and rebinds everything; playingPosition
     * is not adjusted here.
     */
    fun removeMessage(m: Message) {
        datas.remove(m)
        notifyDataChanged()
    }

    /**
     * A null id returns before any lookup. A null progress makes this a plain change notification,
     * and a FloatDownloadProgress reaches the holder's setProgress.
     */
    fun notifyChangedById(progress: DownloadProgress?, messageId: String?) {
        val idx: Int = datas.indexOf(Message(messageId ?: return))
        if (idx > -1) {
            notifyItemChanged(idx, progress)
        }
    }

    /**
     * A negative position does nothing, so clearLoadingItem is harmless when no loading row
     * exists. The range change after the removal rebinds every row from position on, so those
     * holders get their new positions. Returns 0 in every case.
     */
    fun removeAt(position: Int): Int {
        if (position > -1) {
            datas.removeAt(position)
            // Keeps the playing index on the same message. Example: playing 5, remove 2, now 4;
            // remove 5 itself, now -1; remove 7, stays 5.
            if (playingPosition != -1) {
                if (playingPosition == position) {
                    playingPosition = -1
                } else if (playingPosition > position) {
                    playingPosition--
                }
            }
            notifyItemRemoved(position)
            notifyItemRangeChanged(position, getItemCount())
        }
        return 0
    }

    fun addLoadingItem() {
        // Sentinel row whose messageType MESSAGE_LOADING makes getViewType pick
        // view_loading_load_more.
        datas.addLast(Message(MESSAGE_LOADING_ID, MESSAGE_LOADING, 0, 0))
        notifyItemInserted(datas.lastIndex)
    }

    fun clearLoadingItem() {
        // Finds the sentinel through equality with a freshly built copy of the same sentinel.
        removeAt(datas.indexOf(Message(MESSAGE_LOADING_ID, MESSAGE_LOADING, 0, 0)))
    }

    /**
     * The tick loop is cancelled only when holder is the current playing holder; any audio holder
     * passed in is reset anyway. Resetting means a disabled seek bar at 0 with the play button
     * showing. A holder of another type is left untouched.
     */
    fun stopPlayback(holder: MessageViewHolder?) {
        if (holder === playingViewHolder) {
            if (progressDisposable != null) progressDisposable.dispose()
            progressHandler?.removeMessages(PROGRESS_WHAT)
        }
        if (holder is AudioSentViewHolder) {
            ((holder) as AudioSentViewHolder).seekBar.isEnabled = false
            ((holder) as AudioSentViewHolder).seekBar.progress = 0
            ((holder) as AudioSentViewHolder).playToggleLayout.recordChildren()
            try {
                ((holder) as AudioSentViewHolder).playToggleLayout.showView(((holder) as AudioSentViewHolder).play)
            } catch (e: Exception) {
                Timber.e(e)
            }
        } else if (holder is AudioReceivedViewHolder) {
            ((holder) as AudioReceivedViewHolder).seekBar.isEnabled = false
            ((holder) as AudioReceivedViewHolder).seekBar.progress = 0
            ((holder) as AudioReceivedViewHolder).playToggleLayout.recordChildren()
            try {
                ((holder) as AudioReceivedViewHolder).playToggleLayout.showView(((holder) as AudioReceivedViewHolder).play)
            } catch (e: Exception) {
                Timber.e(e)
            }
        }
    }

    /**
     * Copies the player's duration and position into the holder's seek bar and enables it. If
     * audio is playing, it starts the 100 ms tick and shows pause; otherwise it cancels pending
     * ticks and shows play. The tick writes to playingViewHolder, not to this holder, so the two
     * must be the same holder.
     */
    fun startPlayback(holder: MessageViewHolder?) {
        if (holder is AudioSentViewHolder) {
            ((holder) as AudioSentViewHolder).seekBar.max = audioPlayerManager.duration
            ((holder) as AudioSentViewHolder).seekBar.progress = audioPlayerManager.getCurrentPosition()
            ((holder) as AudioSentViewHolder).seekBar.isEnabled = true
            if (audioPlayerManager.isPlaying) {
                progressHandler?.sendEmptyMessageDelayed(PROGRESS_WHAT, 100)
                try {
                    ((holder) as AudioSentViewHolder).playToggleLayout.showView(((holder) as AudioSentViewHolder).pause)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            } else {
                if (progressDisposable != null) progressDisposable.dispose()
                progressHandler?.removeMessages(PROGRESS_WHAT)
                try {
                    ((holder) as AudioSentViewHolder).playToggleLayout.showView(((holder) as AudioSentViewHolder).play)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        } else if (holder is AudioReceivedViewHolder) {
            ((holder) as AudioReceivedViewHolder).seekBar.max = audioPlayerManager.duration
            ((holder) as AudioReceivedViewHolder).seekBar.progress = audioPlayerManager.getCurrentPosition()
            ((holder) as AudioReceivedViewHolder).seekBar.isEnabled = true
            if (audioPlayerManager.isPlaying) {
                progressHandler?.sendEmptyMessageDelayed(PROGRESS_WHAT, 100)
                try {
                    ((holder) as AudioReceivedViewHolder).playToggleLayout.showView(((holder) as AudioReceivedViewHolder).pause)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            } else {
                if (progressDisposable != null) progressDisposable.dispose()
                progressHandler?.removeMessages(PROGRESS_WHAT)
                try {
                    ((holder) as AudioReceivedViewHolder).playToggleLayout.showView(((holder) as AudioReceivedViewHolder).play)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    /**
     * Builds the sticky header holder from view_date_header_row with the adapter's threadType.
     */
    override fun inflateViewHolder(viewGroup: ViewGroup): DateHeaderViewHolder {
        return DateHeaderViewHolder(inflateView(viewGroup, R.layout.view_date_header_row), threadType)
    }

    /**
     * The header gets an empty Message that carries only the row's time, so the header binds just
     * the date. A failed cast or bind is printed and skipped.
     */
    override fun bind(viewHolder: Any?, position: Int) {
        try {
            (viewHolder as DateHeaderViewHolder).bind(Message.createEmptyWithTime(datas.get(position).time), position)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Rows whose time formats to the same month-day text get the same id, so they share one sticky
     * header.
     */
    override fun getHeaderId(position: Int): Long {
        return DateUtils2.formatMonthDay(datas.get(position).time).hashCode().toLong()
    }

    /**
     * When the recycled view belongs to the playing row, playback display stops and the holder is
     * dropped. Without this, the next tick would write into a view that is being reused for
     * another message.
     */
    override fun onViewRecycled(holder: MessageViewHolder) {
        super.onViewRecycled(holder)
        if (playingPosition == holder.adapterPosition) {
            stopPlayback(playingViewHolder)
            playingViewHolder = null
        }
    }

    fun getPlayingViewHolder(): MessageViewHolder? {
        return playingViewHolder
    }

    /**
     * Row codes are direction shl OUT_SHIFT or message type. Direction 1 gives 1024 plus the type,
     * and direction 2 gives 2048 plus the type. Example: 1025 is 1024 + 1 and 2060 is 2048 + 12.
     * MESSAGE_LOADING is used unshifted. PROGRESS_WHAT, STOP_WHAT and TYPING_WHAT are Handler
     * message codes, not row codes.
     */
    companion object Defaults {
        private const val MESSAGE_LOADING = 900
        private const val MESSAGE_LOADING_ID = "MSG_LOADING_ID"
        private val OUT_SHIFT = 10
        private val DATE_HEADER_TYPE = 3373
        private val UNREAD_INFO_TYPE = 1424
        private val RECEIVED_TEXT_TYPE = 1025
        private val RECEIVED_IMAGE_TYPE = 1029
        private val RECEIVED_VIDEO_TYPE = 1030
        private val RECEIVED_AUDIO_TYPE = 1031
        private val RECEIVED_DOCUMENT_TYPE = 1032
        private val RECEIVED_LOCATION_TYPE = 1026
        private val RECEIVED_CONTACT_TYPE = 1027
        private val RECEIVED_CONTACT_ALT_TYPE = 1028
        private val RECEIVED_REQUEST_TYPE = 1033
        private val RECEIVED_REQUEST_NOTE_TYPE = 1034
        private val CONVERSATION_HEADER_TYPE = 1124
        private val RECEIVED_URL_PREVIEW_TYPE = 1035
        private val RECEIVED_ASSIGN_TASK_TYPE = 1036
        private val SYSTEM_MESSAGE_TYPE = 1123
        private val SENT_TEXT_TYPE = 2049
        private val SENT_IMAGE_TYPE = 2053
        private val SENT_VIDEO_TYPE = 2054
        private val SENT_AUDIO_TYPE = 2055
        private val SENT_DOCUMENT_TYPE = 2056
        private val SENT_LOCATION_TYPE = 2050
        private val SENT_CONTACT_TYPE = 2051
        private val SENT_CONTACT_ALT_TYPE = 2052
        private val SENT_REQUEST_TYPE = 2057
        private val SENT_REQUEST_NOTE_TYPE = 2058
        private val CONVERSATION_HEADER_ALT_TYPE = 2148
        private val SENT_URL_PREVIEW_TYPE = 2059
        private val SENT_ASSIGN_TASK_TYPE = 2060
        private val PROGRESS_WHAT = 2042
        private val STOP_WHAT = 1963
        private val TYPING_WHAT = 1811
    }

    /**
     * Runs after the property initializers above. A null list becomes a new empty LinkedList, and
     * a null conversation gives threadType 1. The Handler's callback reads audioPlayerManager only
     * when a message arrives, which is after this block has assigned it.
     */
    init {
        this.datas = if (datas == null) LinkedList<Message>() else datas
        this.wbListener = conversation
        playingPosition = -1
        progressHandler = createProgressHandler()
        audioPlayerManager = AudioPlayer.instance
        threadType = if (conversation == null) 1 else conversation.threadType
    }

    /** The sticky date header holder, made as inflateViewHolder makes it. */
    override fun createViewHolder(parent: ViewGroup): DateHeaderViewHolder = inflateViewHolder(parent)

    /** The date header of the row, as getHeaderId gives it. */
    override fun getItemId2(position: Int): Long = getHeaderId(position)

    /**
     * The thread whose messages are listed, as the screen last gave it (with its cast, for a cast
     * conversation); null until then.
     */
    var thread: ConversationThread?
        get() = wbListener
        /**
         * Java sees this setter as updateThread; named setThread, it would have the same JVM
         * signature as the setThread function above.
         */
        @JvmName("updateThread")
        set(value) {
            wbListener = value
            // Unlike setThread, a change here rebinds every row at once, so each holder gets the
            // new thread through onBindViewHolder.
            notifyDataSetChanged()
        }
}
