/*
 * Declares what BaseConversationPresenter asks of any conversation screen beyond ChatScreen:
 * loaded pages, the pinned announcement, a per-message toast, the unread counter and in-place
 * message updates. Screens implement updateMessageWhere over nullable list items.
 * updateMessageInList is the non-null form, and its default wraps it onto updateMessageWhere.
 */
package app.chat.data

import app.chat.ChatScreen
import java.util.LinkedList
import me.galmevan.core.database.model.ChatAnnouncement
import me.galmevan.core.database.model.Message
import me.galmevan.core.util.download.DownloadProgress

/**
 * Screen contract of a conversation (personal, apps, board or cast chat): the message list, the
 * pinned announcement and the unread counter. BaseConversationPresenter drives it.
 */
interface ConversationView : ChatScreen {

    /**
     * A page of messages has been loaded, oldest first.
     */
    fun onMessagesLoaded(result: LinkedList<Message>)

    /**
     * Shows the pinned announcement of the thread above the message list.
     */
    fun showAnnouncement(announcement: ChatAnnouncement)

    /**
     * Removes the pinned announcement from the screen.
     */
    fun removeAnnouncement()

    /**
     * Shows a toast about the message with the given id.
     */
    fun showToast(message: String, messageId: String)

    /**
     * Sets the unread counter shown for the thread.
     */
    fun setUnreadCount(count: Int)

    /**
     * Applies action to every listed message that matches predicate (to the first one only when
     * first is true), with the download progress of messageId when given.
     */
    fun updateMessageWhere(progress: DownloadProgress?, predicate: (Message?) -> Boolean,
                           action: (Message?) -> Message?, first: Boolean, scroll: Boolean,
                           messageId: String?)

    /**
     * Same as updateMessageWhere, over non-null messages.
     */
    fun updateMessageInList(progress: DownloadProgress?, predicate: (Message) -> Boolean,
                            action: (Message) -> Message, first: Boolean, scroll: Boolean,
                            messageId: String?) {
        // A null item fails the wrapped predicate, so action only ever gets the non-null messages
        // that matched. The null branch of the wrapped action exists to fit the nullable
        // signature.
        updateMessageWhere(progress, { it != null && predicate(it) },
                { if (it == null) null else action(it) }, first, scroll, messageId)
    }
}
