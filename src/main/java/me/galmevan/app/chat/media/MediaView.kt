package me.galmevan.app.chat.media

import app.chat.Presenter
import com.liulishuo.okdownload.DownloadTask
import me.galmevan.core.database.model.Message
import me.galmevan.core.database.repository.message.MessageListener

/**
 * Implementers work against a DownloadView.
 */
interface MediaView : Presenter<DownloadView> {

    fun addDownloadTask(downloadTask: DownloadTask)

    fun downloadMedia(message: Message)

    fun insertAttachment(messageListener: MessageListener)

    fun deleteMessage(message: Message)

    fun removeAttachment(messageListener: MessageListener)

    fun loadMediaFiles(messageType: String, messageCount: Int)

    /**
     * With no search text, results go to showAttachments; any text sends them to
     * showFailedMessages. Two connections are used unless told otherwise.
     */
    fun getConversationDocument(conversationId: String, searchText: String = "", connectionCount: Int = 2)

    fun getConversationMedia(conversationId: String, searchText: String = "", connectionCount: Int = 2)

    /** The shared-files screens follow the thread's messages under these names. */
    fun addListener(messageListener: MessageListener) = insertAttachment(messageListener)

    fun removeListener(messageListener: MessageListener) = removeAttachment(messageListener)

    /**
     * The first page of the thread's documents, as getConversationDocument with no page start;
     * type is the thread's type.
     */
    fun loadDocuments(conversationId: String, type: Int) = getConversationDocument(conversationId, "", type)
}
