/*
 * Shows a conversation thread's shared media in a three-column grid with even spacing, loads pages
 * through the presenter, and downloads or previews items on tap. initView builds a Glide request
 * manager and shares it between the adapter and a ScrollThresholdListener, whose callback resumes
 * requests while the host activity is alive. It then requests the first page, attaches the grid
 * and an endless-scroll listener, and registers the fragment with the presenter. The presenter
 * answers through showAttachments, setDownloading and the progress callbacks. Tapping a media item
 * opens MediaPreviewActivity if the file is stored locally; otherwise it starts a download.
 */
package me.galmevan.app.ui.fragment

import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.GridLayoutManager
import com.liulishuo.okdownload.DownloadTask
import com.liulishuo.okdownload.core.cause.EndCause
import com.medupmessenger.R
import java.io.File
import kotlinx.android.synthetic.main.fragment_shared_media.*
import me.galmevan.core.util.log.logd
import me.galmevan.app.adapter.MessageAdapter2
import me.galmevan.app.base.mvp.BaseMvpFragment
import me.galmevan.app.decoration.GridSpacingItemDecoration
import me.galmevan.app.d.scroll.EndlessScrollListener2
import me.galmevan.app.d.scroll.ScrollThresholdListener
import me.galmevan.app.chat.media.DownloadListView as MediaListView
import me.galmevan.app.chat.media.MediaView
import me.galmevan.app.ui.activity.MediaPreviewActivity
import me.galmevan.app.util.AppRequestManager
import me.galmevan.app.util.GlideHelper
import me.galmevan.core.database.model.ConversationThread
import me.galmevan.core.database.model.Message
import me.galmevan.core.database.repository.message.MessageListener
import me.galmevan.core.util.DeviceInfo
import me.galmevan.core.util.ScreenUtils
import me.galmevan.core.util.download.FloatDownloadProgress
import me.galmevan.core.util.download.DownloadProgress
import me.galmevan.core.util.view.isVisible
import me.galmevan.core.util.view.updateVisibility
import app.media.MediaStorage

class SharedMediaFragment : BaseMvpFragment<MediaView>(), MediaListView, MessageAdapter2.OnMessageActionListener, MessageListener {

    companion object {
        /**
         * Spacing in dp, converted to pixels in initView before the grid decoration uses it.
         */
        private val ITEM_SPACING_DP = 4

        val argsKeyName = "conv-thread-args"
        fun newInstance(thread: ConversationThread): SharedMediaFragment {
            val fragment = SharedMediaFragment()
            val args = Bundle()
            args.putParcelable(argsKeyName, thread)
            fragment.arguments = args
            return fragment
        }
    }

    private var thread: ConversationThread? = null
    /**
     * Created in initView and shared by the grid and the endless-scroll listener.
     */
    private lateinit var layoutManager: GridLayoutManager
    private lateinit var adapter: MessageAdapter2
    /**
     * The adapter and the threshold listener share this one manager, so resuming it affects the
     * images the adapter loads.
     */
    private lateinit var glideRequests: AppRequestManager

    /**
     * The layout manager and the spacing decoration both use this value, so their column counts
     * stay the same.
     */
    private val spanCount = 3

    private var hasMore = true

    override fun layoutId() = R.layout.fragment_shared_media


    override fun initPresenter() {
        appComponent.inject(this)
    }

    override fun initView() {
        super.initView()

        glideRequests = GlideHelper.getRequestManager(baseContext)

        // Unlike the document list, a missing argument here leaves thread null, and the loads
        // below are skipped.
        arguments?.getParcelable<Parcelable>(argsKeyName)?.let {
            thread = it as ConversationThread
        }
        adapter = MessageAdapter2(this, hostActivity, glideRequests)

        thread?.type?.let { type ->
            thread?.threadId?.let { threadId ->
                showLoading(true)
                // The first request passes the thread type as the named connectionCount argument,
                // while loadMore passes the last serverID as the second argument.
                presenter.getConversationMedia(threadId, connectionCount = type)
            }
        }

        val context = baseContext
        layoutManager = GridLayoutManager(context, spanCount)

        // The callback runs whenever the threshold listener invokes it, and its only action is
        // resuming Glide requests.
        list.addOnScrollListener(ScrollThresholdListener(glideRequests, {
            // Skipped once the activity is finishing or destroyed
            if (Build.VERSION.SDK_INT < 17 || !hostActivity.isFinishing
                        && !(DeviceInfo.sdkVersion() > 16 && hostActivity.isDestroyed)
            ) {
                // Because && binds tighter than ||, below API 17 this always runs; from 17 on it
                // runs only while the activity is neither finishing nor destroyed.
                glideRequests.resumeRequests()
            }
        }))

        list.layoutManager = layoutManager
        list.itemAnimator = DefaultItemAnimator()
        list.adapter = adapter

        // Math.round turns the converted size into whole pixels; for example, 10.5 becomes 11.
        val itemPadding = Math.round(ScreenUtils.instance.dpToPx(baseContext, ITEM_SPACING_DP.toFloat()))
        list.addItemDecoration(GridSpacingItemDecoration(itemPadding, spanCount))

        // Paired with removeListener in onDestroy, so that callbacks stop once the fragment is
        // gone.
        presenter?.addListener(this)

        list.addOnScrollListener(object : EndlessScrollListener2(layoutManager) {
            override fun canLoadMore() = hasMore

            // last() needs at least one loaded item, because its serverID is the cursor for the
            // next page.
            override fun loadMore() {
                thread?.type?.let {
                    thread?.threadId?.let { threadId ->
                        presenter.getConversationMedia(threadId, adapter.getMessages().last().serverID)
                    }
                }
            }
        })
    }

    override fun onDestroy() {
        presenter.removeListener(this)
        super.onDestroy()
    }

    override fun setDownloading(b: Boolean) {
        hasMore = b
    }

    /**
     * Uses the no-media text for the empty state; otherwise the logic matches the document list.
     */
    override fun clearDownloads() {
        if (adapter.itemCount == 0) {
            empty_view.setText(R.string.no_media)
            updateVisibility(empty_view, true)
        } else if (empty_view.isVisible) {
            updateVisibility(empty_view, false)
        }
    }

    fun updateProgress(progress: DownloadProgress, key: String) {
        adapter.refreshMessage(progress, key)
    }


    override fun onCancelClick(message: Message, position: Int) {
        presenter?.deleteMessage(message)
    }

    override fun showAttachments(attachments: List<Message>) {
        adapter.replaceMessages(attachments)
    }

    override fun showFailedMessages(messages: MutableList<Message>) {
        adapter.addNewMessages(messages)

    }

    override fun onDownloadTask(task: DownloadTask) {
        presenter?.addDownloadTask(task)
    }

    /**
     * Any end cause is shown as the same download error.
     */
    override fun onTaskStatus(taskStatus: EndCause, key: String) {
        hideLoading()
        showError(getString(R.string.download_error_alert))
    }

    override fun onProgress(progress: Float, key: String) {
        logd("DOWNLOAD PROGRESS $progress")
        updateProgress(FloatDownloadProgress(progress), key)
        // A progress value of 1 or more counts as finished: the whole grid is redrawn and the
        // loader hidden.
        if (progress.compareTo(1) >= 0) {
            adapter.notifyDataSetChanged()
            hideLoading()
        }
    }

    override fun onOpenClick(message: Message, position: Int) {

        // Only messageType 6 and 5 continue; any other type logs and returns.
        when (message.messageType) {
            6, 5 -> {}
            else -> {
                logd("WOW")
                return
            }
        }
        // A missing local file starts a download; a present one opens the preview.
        if (!File(MediaStorage.getFilePath(message, "medupmessenger", viewContext())).exists()) {
            presenter.downloadMedia(message)
        } else {
            // The preview needs the thread too, so nothing opens when thread is null.
            thread?.let {
                startActivity(MediaPreviewActivity.createIntent(baseContext, message, it))
            }
        }
    }

    /**
     * After playback, every cell is redrawn.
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
