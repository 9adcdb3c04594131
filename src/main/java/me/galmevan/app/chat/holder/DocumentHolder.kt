/*
 * Shows a document message with its name, size and extension, plus a progress toggle that
 * alternates with a document icon. The init block fixes the container width and toggle colours
 * once per holder. bind fills the texts and installs click handlers, then updateDownloadState
 * picks the toggle or the icon from mediaStatus and from whether the file exists locally.
 * updateProgress drives the toggle and size text during a transfer, and every user action is
 * forwarded to the MessageStatusListener set through setListener.
 */
package me.galmevan.app.chat.holder

import android.graphics.Color
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.medupmessenger.R
import java.io.File
import app.media.MediaStorage
import com.medupmessenger.R.id as ViewIds
import me.galmevan.app.d.holder.message.ProgressListener
import me.galmevan.app.ui.view.ProgressedUploadDownloadView
import me.galmevan.app.util.features.ContextColors
import me.galmevan.app.util.features.lazyUnsafe
import me.galmevan.core.database.model.Message
import me.galmevan.core.util.AnimationUtils2
import me.galmevan.core.util.view.formatFileSize
import me.galmevan.core.util.view.isVisible
import me.galmevan.core.util.view.updateVisibility
import kotlinx.android.extensions.LayoutContainer

class DocumentHolder(override val containerView: View, roomType: Int) : SentMessageHolder(containerView, roomType), ProgressListener, LayoutContainer {

    /**
     * Null until setListener is called, and every forwarded action is dropped while it is null.
     */
    private var listener: MessageStatusListener? = null

    /**
     * Resolved on first read, which happens in init.
     */
    val colorPrimary by lazyUnsafe { ContextColors.getColor(context(), R.color.colorPrimary) }

    /**
     * Each getter repeats findViewById on every read, and balloon_body is nullable, so a layout
     * without that view skips its listeners.
     */
    private val container: LinearLayout get() = containerView.findViewById(ViewIds.container)
    private val upload_download_toggle: ProgressedUploadDownloadView get() = containerView.findViewById(ViewIds.upload_download_toggle)
    private val iv_document: ImageView get() = containerView.findViewById(ViewIds.iv_document)
    private val document_name: TextView get() = containerView.findViewById(ViewIds.document_name)
    private val document_size: TextView get() = containerView.findViewById(ViewIds.document_size)
    private val document_extension: TextView get() = containerView.findViewById(ViewIds.document_extension)
    private val balloon_body: LinearLayout? get() = containerView.findViewById(ViewIds.balloon_body)

    /**
     * Statuses 4 and 8 show the toggle in states 3 and 7 and keep the click listener set in bind.
     * Status 10, and a file missing from local storage, replace that listener with one that
     * reports onMessageDeleted in state 3 and onMessageEdited otherwise, and show the download
     * overlay image.
     */
    private fun updateDownloadState() {

        when (message.mediaStatus) {
            4 -> {
                upload_download_toggle.updateVisibility(visible = true)
                iv_document.updateVisibility(visible = false)
                upload_download_toggle.setState(3)
            }
            10 -> {
                upload_download_toggle.setState(3)
                upload_download_toggle.updateVisibility(visible = true)
                iv_document.updateVisibility(visible = false)
                upload_download_toggle.onProgressedClickListener = object : ProgressedUploadDownloadView.OnProgressedClickListener {
                    override fun onProgressedClick(currentState: Int) {
                        if (currentState == 3) {
                            listener?.onMessageDeleted(message, position)
                        } else {
                            listener?.onMessageEdited(message, position)
                        }
                    }
                }
                upload_download_toggle.setImageButtonResource(R.drawable.ic_downloadoverlay)
            }
            8 -> {
                upload_download_toggle.updateVisibility(visible = true)
                iv_document.updateVisibility(visible = false)
                upload_download_toggle.setState(7)
            }
            else ->

                // A document already stored locally only shows its icon
                if (File(MediaStorage.getMediaPath(message, "medupmessenger", context().filesDir.path)).exists()) {
                    // Any other status checks on every bind whether the file exists at the path
                    // MediaStorage derives from the message and the files directory. The toggle is
                    // hidden here but still reset to state 3, so a later updateProgress reveals it
                    // from that state.
                    upload_download_toggle.setState(3)
                    iv_document.updateVisibility(visible = true)
                    upload_download_toggle.updateVisibility(visible = false)
                } else {
                    upload_download_toggle.updateVisibility(visible = true)
                    iv_document.updateVisibility(visible = false)
                    upload_download_toggle.setState(3)
                    upload_download_toggle.onProgressedClickListener = object : ProgressedUploadDownloadView.OnProgressedClickListener {
                        override fun onProgressedClick(currentState: Int) {
                            if (currentState == 3) {
                                listener?.onMessageDeleted(message, position)
                            } else {
                                listener?.onMessageEdited(message, position)
                            }
                        }
                    }
                    upload_download_toggle.setImageButtonResource(R.drawable.ic_downloadoverlay)

                }
        }
    }

    init {
        // Runs once per holder after the base constructor, so the width and colours are not set
        // again in bind.
        container.layoutParams = AnimationUtils2.getTwoThirdsWidthParams(context())
        upload_download_toggle.enableIconTint()
        upload_download_toggle.setProgressColor(colorPrimary)
        upload_download_toggle.setBackgroundProgressColor(Color.TRANSPARENT)
    }

    override fun onClick(v: View?) {
        super.onClick(v)
    }

    override fun onLongClick(v: View): Boolean {
        listener?.onMessageLongClicked(message, position)
        return true
    }

    @Throws(Exception::class)
    override fun bind(message: Message?, position: Int) {
        super.bind(message, position)

        document_name.text = message?.mediaName
        message?.let {
            // With a null message the name is cleared but the size keeps its earlier text.
            document_size.text = it.mediaSize.formatFileSize()
        }

        // The default toggle action reports onMessageRead in state 3 and onMessageFailed in any
        // other state.
        upload_download_toggle.onProgressedClickListener = object : ProgressedUploadDownloadView.OnProgressedClickListener {
            override fun onProgressedClick(currentState: Int) {
                if (currentState == 3) {
                    listener?.onMessageRead(message, position)
                } else {
                    listener?.onMessageFailed(message, position)
                }
            }
        }

        document_extension.text = message?.documentExtension
        container.setOnLongClickListener(this)

        // Clicks on the container and on the balloon both report onMessagePinned.
        container.setOnClickListener {
            listener?.onMessagePinned(message, position)
        }

        balloon_body?.setOnLongClickListener(this)
        balloon_body?.setOnClickListener {
            listener?.onMessagePinned(message, position)
        }

        // Must follow the listener assignment above, because for some statuses it installs a
        // different listener.
        updateDownloadState()

        val replyMsg = replyMessage
        replyMsg?.let {
            // Taps on the quoted part report the reply message through DocumentClickListener.
            replyLayout.setOnClickListener(DocumentClickListener(it, this))
        }

    }

    override fun updateProgress(progress: Float) {
        // A transfer on a holder that was showing the local icon switches back to the toggle.
        if (!upload_download_toggle.isVisible()) {
            upload_download_toggle.updateVisibility(visible = true)
            iv_document.updateVisibility(visible = false)
        }

        // Progress is a fraction of mediaSize, so with mediaSize 2000000 and progress 0.25 the
        // text shows the formatted 500000 over the formatted 2000000. At 1 or above the text is
        // left as it was.
        if (progress < 1)
            document_size.text = String.format("%s/%s", (message.mediaSize * progress).toLong().formatFileSize(), message.mediaSize.formatFileSize())

        upload_download_toggle.setProgress(progress)
    }

    fun setListener(listener: MessageStatusListener?) {
        this.listener = listener
    }

    /**
     * Looks up holder.listener at click time, so it uses whichever listener is current.
     */
    private class DocumentClickListener(private val message: Message, val holder: DocumentHolder) : View.OnClickListener {
        override fun onClick(view: View) {
            holder.listener?.onQuoteClicked(message)
        }
    }
}
