/*
 * Shows a conversation thread's shared documents in a vertical list, and downloads or opens them
 * on tap. initView reads the thread from the arguments, asks the presenter for the first page,
 * wires up the adapter and registers the fragment as a presenter listener. The presenter then
 * pushes pages back through showAttachments and showFailedMessages, and download progress through
 * onProgress. An endless-scroll listener asks for more pages while hasMore is true, and the
 * presenter sets that flag through setDownloading. onDestroy removes the listener that initView
 * registered.
 */
package me.galmevan.app.ui.fragment

import android.content.ActivityNotFoundException
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.widget.Toast
import androidx.core.content.FileProvider
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import com.liulishuo.okdownload.DownloadTask
import com.liulishuo.okdownload.core.cause.EndCause
import com.medupmessenger.R
import java.io.File
import kotlinx.android.synthetic.main.fragment_shared_media.*
import me.galmevan.core.util.log.logError
import me.galmevan.core.util.log.logd
import me.galmevan.app.adapter.MessageAdapter2
import me.galmevan.app.base.mvp.BaseMvpFragment
import me.galmevan.app.d.scroll.EndlessScrollListener2
import me.galmevan.app.chat.media.DownloadListView
import me.galmevan.app.chat.media.MediaView
import me.galmevan.core.database.model.ConversationThread
import me.galmevan.core.database.model.Message
import me.galmevan.core.database.repository.message.MessageListener
import me.galmevan.core.util.download.DownloadProgress
import me.galmevan.core.util.download.FloatDownloadProgress
import me.galmevan.core.util.view.isVisible
import me.galmevan.core.util.view.updateVisibility
import app.media.MediaStorage

class SharedDocumentsFragment : BaseMvpFragment<MediaView>(), DownloadListView, MessageAdapter2.OnMessageActionListener, MessageListener {

    companion object {
        /**
         * newInstance stores the thread under this key and initView reads it back, so both must
         * use the same key.
         */
        val argsKeyName = "conv-thread-args"
        fun newInstance(thread: ConversationThread): SharedDocumentsFragment {
            val fragment = SharedDocumentsFragment()
            val args = Bundle()
            args.putParcelable(argsKeyName, thread)
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * Set once in initView; loads run only when both its type and threadId are non-null.
     */
    private var thread: ConversationThread? = null
    private lateinit var adapter: MessageAdapter2

    /**
     * Gates the endless-scroll listener; the presenter changes it through setDownloading.
     */
    private var hasMore = true

    override fun layoutId(): Int = R.layout.fragment_shared_media

    override fun initPresenter() {
        appComponent.inject(this)
    }

    override fun initView() {
        super.initView()

        // The cast is to a non-null type, so a missing argument fails here instead of reaching the
        // null checks below.
        thread = arguments?.getParcelable<Parcelable>(argsKeyName) as ConversationThread
        // The media grid passes its request manager as the third argument; the document list
        // passes null.
        adapter = MessageAdapter2(this, hostActivity, null)
        thread?.type?.let { type ->
            thread?.threadId?.let { threadId ->
                presenter.loadDocuments(threadId, type)
            }
        }

        val context = baseContext
        list.layoutManager = LinearLayoutManager(context)
        list.itemAnimator = DefaultItemAnimator()
        list.adapter = adapter

        presenter.addListener(this)

        val layoutManager = list.layoutManager as LinearLayoutManager
        list.addOnScrollListener(object : EndlessScrollListener2(layoutManager) {
            override fun canLoadMore() = hasMore

            // The last message's serverID is the paging cursor, so last() needs at least one
            // message already in the adapter.
            override fun loadMore() {
                thread?.type?.let {
                    thread?.threadId?.let { threadId ->
                        presenter.getConversationDocument(threadId, adapter.getMessages().last().serverID)
                    }
                }
            }
        })
    }

    override fun onDestroy() {
        presenter?.removeListener(this)
        super.onDestroy()
    }

    override fun setDownloading(b: Boolean) {
        hasMore = b
    }

    /**
     * Decides the empty state from the adapter's count alone, showing the no-document text at zero
     * and hiding it otherwise.
     */
    override fun clearDownloads() {
        if (adapter.itemCount == 0) {
            empty_view.setText(R.string.no_document)
            updateVisibility(empty_view, true)
        } else if (empty_view.isVisible) {
            updateVisibility(empty_view, false)
        }
    }

    /**
     * Replaces the whole list, whereas showFailedMessages appends.
     */
    override fun showAttachments(attachments: List<Message>) {
        adapter.replaceMessages(attachments)
    }

    override fun showFailedMessages(messages: MutableList<Message>) {
        adapter.addNewMessages(messages)
    }

    override fun onDownloadTask(task: DownloadTask) {
        presenter.addDownloadTask(task)
    }

    /**
     * Every EndCause that reaches this method, whatever its value, ends in the same error alert.
     */
    override fun onTaskStatus(taskStatus: EndCause, key: String) {
        hideLoading()
        showError(getString(R.string.download_error_alert))
    }

    override fun onProgress(progress: Float, key: String) {
        logd("DOWNLOAD PROGRESS $progress")
        updateProgress(FloatDownloadProgress(progress), key)
        // A value of 1 or more also redraws every row and hides the loader; for example, 0.5 only
        // refreshes the row matching key.
        if (progress.compareTo(1) >= 0) {
            adapter.notifyDataSetChanged()
            hideLoading()
        }
    }

    fun updateProgress(progress: DownloadProgress, key: String) {
        adapter.refreshMessage(progress, key)
    }

    /**
     * Whether the file exists at the MediaStorage path decides between starting a download and
     * opening it.
     */
    override fun onOpenClick(message: Message, position: Int) {
        if (!File(MediaStorage.getFilePath(message, "medupmessenger", viewContext())).exists()) {
            presenter.downloadMedia(message)
        } else {
            openFile(message)
        }
    }

    override fun onCancelClick(message: Message, position: Int) {
        presenter?.deleteMessage(message)
    }

    /**
     * Only messageType 8 is handled; any other type returns without doing anything.
     */
    private fun openFile(message: Message) {
        val mediaPath: String
        val mimeType: String?
        when (message.messageType) {
            8 -> {
                mediaPath = MediaStorage.getFilePath(message, "medupmessenger", viewContext())
                val file = File(mediaPath)
                // The authority is the package name plus ".provider", so it has to match a
                // FileProvider declared for the app.
                val contentUri = FileProvider.getUriForFile(baseContext, hostActivity.packageName + ".provider", file)

                mimeType = hostActivity.contentResolver.getType(contentUri)
                val intent = Intent(Intent.ACTION_VIEW).apply {
                    setDataAndType(contentUri, mimeType)
                    // The read grant lets the receiving app open the content URI without access to
                    // the file path.
                    flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
                }
                // If no installed app handles the intent, the error is logged and a toast is shown
                // instead.
                try {
                    startActivity(intent)
                } catch (e: ActivityNotFoundException) {
                    logError(e)
                    Toast.makeText(hostActivity, "No application can open this file", Toast.LENGTH_SHORT).show()
                }
            }
        }
    }

    /**
     * After playback, every row is redrawn so that each item shows its current state.
     */
    override fun onPlayed(path: String) {
        adapter.notifyDataSetChanged()
    }

    /**
     * The presenter and the disposables are released by the base class, and the listener is
     * removed in onDestroy; the grid holds nothing else.
     */
    override fun releaseResources() {
    }
}
