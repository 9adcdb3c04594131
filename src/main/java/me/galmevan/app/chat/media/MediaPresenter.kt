/*
 * Shows a conversation's shared media and documents, and starts their downloads. The load methods
 * read messages from MessageRepository and keep only the wanted types. For the disk loaders, a
 * message also needs its file to exist under the view's base directory. The results are gathered
 * into one list and passed to the view on the main thread, and the view's downloads are cleared
 * when the stream ends. downloadMedia builds an okdownload task that writes to a temp file in the
 * cache directory, gives it to the view, queues it and marks the message as downloading.
 */
package me.galmevan.app.chat.media

import app.chat.BasePresenter
import app.media.MediaStorage
import app.message.processor.ChatSocketManager
import com.liulishuo.okdownload.DownloadSerialQueue
import com.liulishuo.okdownload.DownloadTask
import io.reactivex.android.schedulers.AndroidSchedulers
import java.io.File
import java.util.concurrent.atomic.AtomicBoolean
import me.galmevan.core.database.model.Message
import me.galmevan.core.database.repository.message.MessageListener
import me.galmevan.core.database.repository.message.MessageRepository
import me.galmevan.core.util.StringUtils
import me.galmevan.core.util.events.RxHelper
import timber.log.Timber

class MediaPresenter
constructor(private val connection: ChatSocketManager,
            private val messageRepository: MessageRepository,
            private val pathProvider: MediaStorage,
            protected val conversationId : String,
            private val downloadManager: DownloadSerialQueue) : BasePresenter<DownloadView>(), MediaView {

    override var view: DownloadView? = super.viewObj

    // viewObj reads and writes the view field, so base-class code that uses viewObj and this
    // class's view refer to the same object.
    public override var viewObj : DownloadView?

        get() {
            return this.view;
        }
        set(value) {
            this.view = value;
        }

    override fun deleteMessage(message: Message) {
        messageRepository.markAsRead(message.id);
    }

    override fun insertAttachment(messageListener: MessageListener) {
        this.messageRepository.addMessageListener(messageListener)
    }

    // The task is only registered with the repository here; queuing it for download is done in
    // downloadMedia.
    override fun addDownloadTask(downloadTask: DownloadTask) {
        this.messageRepository.registerDownloadListener(downloadTask)
    }

    override fun removeAttachment(messageListener: MessageListener) {
        this.messageRepository.removeMessageListener(messageListener)
    }

    override fun loadMediaFiles(messageType: String, connectionCount: Int) {

        val downloadsAllowed = AtomicBoolean()

        val subscription = messageRepository.observeMessagesFiltered(messageType, true, connectionCount)
                .filter {

                    Timber.e("MEDIA NAME: ${ it.mediaName }");
                    // A message passes only if its type is 8 and its file is already on disk at
                    // the path MediaStorage builds from the message, this conversation and the
                    // view's base directory.
                    it.messageType == 8 && File(MediaStorage.getFilePath(it, conversationId, requireView().getBaseDirectory())).exists()
                }
                .toList()
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally {
                    // doFinally runs after the list is shown, after an error or on disposal, so
                    // downloads are cleared in every one of these cases.
                    requireView().clearDownloads()
                }
                .subscribe({ messageList ->
                  requireView().showAttachments(messageList)
                }, { RxHelper.errorConsumer(requireView()).accept(it) })

        addDisposable(subscription)
    }

    fun loadDocumentFiles(messageType: String, connectionCount: Int) {

        val downloadsAllowed = AtomicBoolean()

        // This is the same pipeline as loadMediaFiles, but it keeps messages of type 5 or 6 whose
        // files exist.
        val subscription = messageRepository.observeMessagesFiltered(messageType, true, connectionCount)
            .filter {
                (it.messageType == 5 || it.messageType == 6)
                    && File(MediaStorage.getFilePath(it, conversationId, requireView().getBaseDirectory())).exists()
            }
            .toList()
            .observeOn(AndroidSchedulers.mainThread())
            .doFinally {
                requireView().clearDownloads()
            }
            .subscribe({ documentList ->
                    requireView().showAttachments(documentList)
            }, { RxHelper.errorConsumer(requireView()).accept(it) })

        addDisposable(subscription)
    }

    override fun downloadMedia(message: Message) {
        try {

            val cacheDirectory = pathProvider.getCacheDir()

            val fileName = StringUtils.getFileNameAndExtension(pathProvider.createMediaFile(message).path);

            // createTempFile inserts a generated part between prefix and suffix, so repeated
            // downloads of one message get distinct files; a prefix shorter than three characters
            // throws, and the catch below absorbs that.
            val mediaFile = File.createTempFile(fileName.first, fileName.second, cacheDirectory);

            // A null serverMediaUri throws here, so nothing is queued and the stored status stays
            // as it was.
            val builder = DownloadTask.Builder(message.serverMediaUri!!, mediaFile);

            builder.setPriority(10)

            builder.setMinIntervalMillisCallbackProcess(100)
            // With this false, a task whose file already completed is downloaded again instead of
            // being passed through.
            builder.setPassIfAlreadyCompleted(false);

            val downloadTask = builder.build()

            // The message id as tag lets download callbacks be matched back to their message.
            downloadTask.setTag(message.id);

            viewObj?.addDownloadTask(downloadTask);

            Timber.e("ENQUEUE DOWNLOAD TASK MESSAGE ID: ${ message.id }");
            downloadManager.enqueue(downloadTask);

            // Both status writes happen only after enqueue succeeds; any exception before this
            // point skips them both.
            message.mediaStatus = 8;
            messageRepository.updateMediaStatus(message.id, Message.STATUS_UPLOADING_OR_DOWNLOADING); //update media
        } catch (e: Exception) {
            e.printStackTrace();
        }
    }

    override fun getConversationDocument(conversationId: String, searchText: String, connectionCount: Int) {

        val subscription = messageRepository.observeMessagesByQuery(connection.incomingManager, conversationId, "document", searchText)
            .toList()
            .observeOn(AndroidSchedulers.mainThread())
            .doFinally({
                // Clearing downloads and hiding the loader happen after both success and failure.
                requireView().clearDownloads();
                requireView().hideLoading()
            })
            .subscribe({ messageList ->

                requireView().setDownloading(messageList.size > 0);
                // Example: empty searchText with three results calls setDownloading(true) and then
                // showAttachments; any non-empty search sends the same list to showFailedMessages.
                if(searchText.isEmpty()) requireView().showAttachments(messageList) else requireView().showFailedMessages(messageList)
            }, { loadConsumer ->
                // fall back to the files already stored on disk
                loadMediaFiles(conversationId, connectionCount)
                RxHelper.errorConsumer(requireView())
            });
        addDisposable(subscription);
    }

    override fun getConversationMedia(conversationId: String, searchText: String, connectionCount: Int) {

        val subscription = messageRepository.observeMessagesByQuery(connection.incomingManager, conversationId, "media", searchText)
            .toList()
            .observeOn(AndroidSchedulers.mainThread())
            .doFinally {
                requireView().clearDownloads()
                requireView().hideLoading()
            }
            .subscribe({ messageList ->

                requireView().setDownloading(messageList.size > 0)
                // This uses the same branching as getConversationDocument, applied to the "media"
                // query.
                if (searchText.isEmpty()) requireView().showAttachments(messageList) else requireView().showFailedMessages(
                    messageList
                )
            }, { loadConsumer ->
                loadDocumentFiles(conversationId, connectionCount)
                RxHelper.errorConsumer(requireView())
            })

        addDisposable(subscription);
    }
}
