/*
 * Declares what a chat presenter answers for a conversation screen. It covers the thread and user
 * being worked on, sending text, media, location and task messages, changing and redrawing stored
 * messages, and small screen states such as loading, recording, input and scroll position.
 */
package app.chat.data

import android.graphics.Bitmap
import com.liulishuo.okdownload.DownloadTask
import io.reactivex.functions.Consumer
import me.galmevan.core.database.model.ConversationThread
import me.galmevan.core.database.model.Message
import me.galmevan.core.database.model.MessageBuilder
import me.galmevan.core.database.model.Setting
import me.galmevan.core.database.model.Task
import me.galmevan.core.database.model.User
import me.galmevan.core.database.repository.message.MessageListener

interface ChatView {
    /**
     * Always non-null; an implementation must resolve some thread even before one is chosen.
     */
    val thread: ConversationThread
    val userId: String
    /**
     * Null when no setting is stored for the thread.
     */
    val settings: Setting?
    val currentUser: User

    /**
     * Shows a notice with title and content.
     */
    fun showNotice(title: String, content: String, text : String)

    /**
     * Sets the typing state.
     *
     * @param id id of the user typing
     * @param isTyping false for not typing, true for typing
     */
    fun setTypingState(id : String, isTyping: Boolean)


    /**
     * Update timestamp for the specified message.
     *
     * @param msgId message id which timestamp will be updated
     * @param timestamp new timestamp
     */
    fun updateTimestamp(msgId: String, timestamp: Long)

    /**
     * Status of loading new messages.
     *
     * @return true if new messages are loading
     */
    val isLoading: Boolean

    /**
     * Opens the message details.
     *
     * @param id id of the message
     */
    fun showMessageDetail(id: String)


    /**
     * Ends a load: the loading state is cleared and the loading indicator hidden.
     */
    fun finishLoading()

    /**
     * Shows title string in the UI.
     *
     * @param title string to be shown
     */
    fun showTitle(title: String)

    /**
     * Shows a subtitle string in the UI.
     *
     * @param subtitle string to be shown
     */
    fun setSubtitle(subtitle: String)

    /**
     * Shows the conversation thread in the UI.
     *
     * @param thread thread to show
     */
    fun showThread(thread: ConversationThread?)

    /**
     * Redraws every row of the list.
     */
    fun notifyDataChanged()

    /**
     * Open the recorder on UI.
     */
    fun startRecording()

    /**
     * Close the recorder on UI.
     */
    fun stopRecording()

    /**
     * Returns the state of the current list
     */
    fun isAtBottom(): Boolean

    /**
     * Moves the list to its last message and counts it as at the bottom.
     */
    fun scrollToBottom()

    /**
     * disableInput and enableInput set whether the composer takes input.
     */
    fun disableInput()

    fun enableInput()

    /**
     * Shows a progress bar to indicate loading.
     */
    fun setRefreshing(refreshing: Boolean)

    /**
     * Open the message details view.
     *
     * @param message message object
     */
    fun showMessageDetail(message: Message)

    /**
     * Remove any opened keypads.
     */
    fun hideKeyboard()

    /**
     * Opens the url.
     *
     * @param url webpage link
     */
    fun openUrl(url: String)

    /**
     * Copies the text.
     *
     * @param message data to be copied
     */
    fun copyText(message: String)

    /**
     * Sends a message.
     *
     * @param message data message object
     */
    fun sendMessage(message: Message?)

    /**
     * A null builder sends nothing. A null reply keeps the builder's own text.
     */
    fun queueMessage(message: MessageBuilder?, reply: String?)


    /**
     * The reply becomes the builder's text before it is sent.
     */
    abstract fun sendTextMessage(context: MessageBuilder, reply: String)

    /**
     * Replaces the message at the given adapter position.
     *
     * @param message  the new message
     * @param position adapter position to be changed
     */
    fun updateMessageAt(message: Message?, position: Int)

    /**
     * Checks if the message is saved.
     *
     * @param id id of the message to be checked
     */
    fun isMessageSaved(id: String?): Boolean


    /**
     * Stores and shows the new status; the flag is passed on with the change notification.
     */
    fun updateMessageStatusFlag(message: Message, status: Int, flag: Boolean)

    /**
     * Sets the state that isLoading reports.
     */
    fun setLoading(b: Boolean)

    /**
     * Saves the message under the given thread instead of the one on screen.
     */
    fun moveMessageToThread(message: Message, currentThread: ConversationThread )

    /**
     * An empty msgId keeps the builder's id; itemName is the file's path.
     */
    fun sendFileMessage(builder: MessageBuilder, originalMsgId: String, msgId: String, duration: Long, bytes: ByteArray?, itemName : String)

    fun sendAudioMessage(builder: MessageBuilder, ownerId: String, originalMsgId: String, msgId: String, duration: Long, bytes: ByteArray?)

    /**
     * location holds latitude then longitude, and userName, null by default, names the place.
     */
    fun onSendLocationAttachment(builder: MessageBuilder, ownerId: String, originalMsgId: String, msgId: String, location: DoubleArray, userName: String? = null)

    /**
     * Records where the unread section sits; the list then no longer counts as at the bottom.
     */
    fun scrollToPosition(keyUnreadSection: Int)

    fun showTask(task: Task)

    /**
     * id and title are the task's, attached to the message before sending.
     */
    fun sendMessageWithTitle(context: MessageBuilder, id: String, title: String)

    fun refreshList()

    fun hideEmpty()

    fun showEmpty()

    fun clearInput()

    fun showMessage(m: Message)

    fun showDownload(task: DownloadTask)

    fun updateMessageCounter(m: Message, count: Int)

    fun updateMessageFlag(m: Message, position: Int)

    fun showRetry()

    fun hideMessage(m: Message)

    /**
     * field must name a field declared in Message, and its current value is what gets stored.
     */
    fun updateMessageField(m: Message, field: String, position: Int)

    /**
     * b also pushes the thread's unread count to the screen.
     */
    fun showThreadUpdate(thread: ConversationThread, b : Boolean)

    fun deleteMessage(m: Message)

    fun showImage(originalPath: Bitmap, m: Message)

    fun hideProgress()

    /**
     * The listener hears of the thread's messages as they are stored.
     */
    fun showLoadState(l: MessageListener)

    fun sendMessageFlag(message: MessageBuilder, flag: Boolean)

    /**
     * The callback receives the built message once sending has begun.
     */
    fun sendMessageWithCallback(message: MessageBuilder?, cb: Consumer<Message>)

    /**
     * Sends what the builder holds as a text message.
     */
    fun submitMessage(message: MessageBuilder)

    /**
     * Sends a picked or captured image: the saved file, its caption, "width,height", its size in
     * bytes and its thumbnail.
     */
    fun sendImageMessage(builder: MessageBuilder, path: String?, caption: String?, dimension: String?, size: Long, thumb: ByteArray?)

    /**
     * Sends a picked or recorded video: the saved file, its caption, its size in bytes, its
     * thumbnail and the file the thumbnail was saved to.
     */
    fun sendVideoMessage(builder: MessageBuilder, path: String?, caption: String?, size: Long, thumb: ByteArray?, thumbPath: String?)

}
