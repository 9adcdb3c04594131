/*
 * Renders a chat balloon for a document and drives its transfer control. The init block sizes the
 * container and styles the upload/download toggle once per holder. bind then fills in the name,
 * size and extension, and wires clicks on the container, balloon body, toggle and reply area to
 * the MessageMenuListener. It also sets mediaStatus according to whether a file exists at the path
 * MediaStorage returns. updateDownloadViews turns that status into a toggle state and icon
 * visibility. updateProgress moves the toggle and rewrites the size text as progress values
 * arrive.
 */
package me.galmevan.app.chat.viewholder

import android.graphics.Color
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.medupmessenger.R
import kotlinx.android.extensions.LayoutContainer
import com.medupmessenger.R.id as ViewIds
import me.galmevan.app.d.holder.message.ProgressListener
import me.galmevan.app.ui.view.ProgressedUploadDownloadView
import me.galmevan.app.util.features.ContextColors.getColor
import me.galmevan.app.util.features.lazyUnsafe
import me.galmevan.core.database.model.Message
import me.galmevan.core.util.AnimationUtils2
import me.galmevan.core.util.view.formatFileSize
import me.galmevan.core.util.view.isVisible
import me.galmevan.core.util.view.updateVisibility
import app.media.MediaStorage
import java.io.File

class DocumentMessageViewHolder(override val containerView: View, roomType: Int) :
    ConversationBalloonHolder(containerView,roomType),
    ProgressListener, LayoutContainer {
    /**
     * The color is resolved on first read, which is the setProgressColor call in init.
     */
    private val colorPrimary: Int by lazyUnsafe { getColor(viewContext, R.color.colorPrimary) }


    /**
     * Stays null until setListener runs or the field is assigned. Every handler checks it first,
     * so without a listener, touches do nothing.
     */
    var listener: MessageMenuListener? = null

    init {
        // These toggle and width settings run once, when the holder is created. bind only changes
        // the toggle's state and its click listener.
        containerView.findViewById<LinearLayout>(ViewIds.container).layoutParams.width = AnimationUtils2.getTwoThirdsWidth(viewContext)
        containerView.findViewById<ProgressedUploadDownloadView>(ViewIds.upload_download_toggle).setBackgroundProgressColor(Color.TRANSPARENT)
        containerView.findViewById<ProgressedUploadDownloadView>(ViewIds.upload_download_toggle).enableIconTint()
        containerView.findViewById<ProgressedUploadDownloadView>(ViewIds.upload_download_toggle).setProgressColor(colorPrimary)
        containerView.findViewById<ProgressedUploadDownloadView>(ViewIds.upload_download_toggle).setType(17)
    }

    override fun onClick(v: View?) {
        super.onClick(v)
    }

    override fun onLongClick(v: View): Boolean {
        if (listener != null)
            listener!!.onMessageClickedAt(message, position_)
        // Returns true even when there is no listener, so the long press is still consumed and no
        // click follows.
        return true
    }

    override fun bind(message: Message?, position: Int) {
        //documents info
        super.bind(message, position)
        // The name is set before the null check. A null message therefore sets the name to null,
        // while the size and extension keep the values from the previous bind.
        containerView.findViewById<TextView>(ViewIds.document_name).text = message?.mediaName
        if (message != null) {
            containerView.findViewById<TextView>(ViewIds.document_size).text = formatFileSize(message.mediaSize)
            containerView.findViewById<TextView>(ViewIds.document_extension).text = message.documentExtension
            containerView.findViewById<ProgressedUploadDownloadView>(ViewIds.upload_download_toggle).setOnProgressedClickListener(object: ProgressedUploadDownloadView.OnProgressedClickListener {
                override fun onProgressedClick(i: Int) {
                    // The value 3 from the toggle cancels the transfer, and any other value starts
                    // one. The message and position used are the ones captured by this bind.
                    if (i == 3) {
                        if (listener != null) {
                            listener!!.onCancelTransferClicked(message, position)
                        }
                    } else {
                        if (listener != null) {
                            listener!!.onStartTransferClicked(message, position)
                        }
                    }
                }

            })
        }
        // Long presses on the container and balloon body go to onLongClick. Plain taps skip
        // onClick and call onDocumentClicked with this bind's message and position.
        containerView.findViewById<LinearLayout>(ViewIds.container).setOnLongClickListener(this)
        containerView.findViewById<LinearLayout>(ViewIds.container).setOnClickListener(object:View.OnClickListener {
            override fun onClick(view: View) {
                if (listener != null)
                    listener!!.onDocumentClicked(message, position)
            }
        })
        containerView.findViewById<LinearLayout>(ViewIds.balloon_body).setOnLongClickListener(this)
        containerView.findViewById<LinearLayout>(ViewIds.balloon_body).setOnClickListener(object: View.OnClickListener {
            override fun onClick(view: View) {
                if (listener != null)
                    listener!!.onDocumentClicked(message, position)
            }
        })

        // The path is built from the message, the fixed folder name and the app's private files
        // directory.
        val path: String? = message?.let {  MediaStorage.getMediaPath(it, "medupmessenger", viewContext.filesDir.path) }
        // a file already on disk counts as downloaded; otherwise a cancelled status is kept
        if (File(path!!).exists())
            // Cases: if the file exists, the status becomes 9. If the file is missing and the
            // status is 8, it stays 8. If the file is missing and the status is anything else, it
            // becomes 10.
            this.message.mediaStatus = 9
        else
            this.message.mediaStatus = if (this.message.mediaStatus != 8) 10 else this.message.mediaStatus
        // This call must come after the status assignment above, because it chooses the views from
        // message.mediaStatus.
        updateDownloadViews()

        //reply ui
        replyLayout.setOnClickListener(object:View.OnClickListener {
            override fun onClick(view: View) {
                if (listener != null)
                    listener!!.onMessageClicked(quotedMessage)
            }
        })
    }

    override fun updateProgress(progress: Float) {
        // If the toggle is hidden, the first progress update hides the document icon and shows the
        // toggle again.
        if (!isVisible(containerView.findViewById<ProgressedUploadDownloadView>(ViewIds.upload_download_toggle))) {
            containerView.findViewById<ProgressedUploadDownloadView>(ViewIds.upload_download_toggle).updateVisibility(true)
            containerView.findViewById<ImageView>(ViewIds.iv_document).updateVisibility(false)
        }

        // Example: progress 0.5 with a mediaSize of 2048 shows the formatted sizes of 1024 and
        // 2048 bytes. At 1 or above, the text keeps its last value.
        if (progress < 1) {
            containerView.findViewById<TextView>(ViewIds.document_size).text = String.format("%s/%s", formatFileSize((progress * message.mediaSize).toLong()), formatFileSize(message.mediaSize))
        }
        // The progress is passed to the toggle on every call, including a final value of 1.
        containerView.findViewById<ProgressedUploadDownloadView>(ViewIds.upload_download_toggle).setProgress(progress)
    }

    private fun updateDownloadViews() {
        // Status 9 puts the toggle in state 3, shows the document icon and hides the toggle.
        // Status 8 shows the toggle in state 7 and hides the icon. Any other status shows the
        // toggle in state 3 and hides the icon.
        when (message.mediaStatus) {
            9 -> {
                containerView.findViewById<ProgressedUploadDownloadView>(ViewIds.upload_download_toggle).setState(3)
                containerView.findViewById<ImageView>(ViewIds.iv_document).updateVisibility(true)
                containerView.findViewById<ProgressedUploadDownloadView>(ViewIds.upload_download_toggle).updateVisibility(false)
            }
            8 -> {
                containerView.findViewById<ProgressedUploadDownloadView>(ViewIds.upload_download_toggle).updateVisibility(true)
                containerView.findViewById<ImageView>(ViewIds.iv_document).updateVisibility(false)
                containerView.findViewById<ProgressedUploadDownloadView>(ViewIds.upload_download_toggle).setState(7)
            }
            else -> {
                containerView.findViewById<ProgressedUploadDownloadView>(ViewIds.upload_download_toggle).updateVisibility(true)
                containerView.findViewById<ImageView>(ViewIds.iv_document).updateVisibility(false)
                containerView.findViewById<ProgressedUploadDownloadView>(ViewIds.upload_download_toggle).setState(3)
            }
        }
    }

    /**
     * Sets the listener, as the adapter hands it to every row.
     */
    @JvmName("attachListener")
    fun setListener(listener: MessageMenuListener?) {
        // Java callers reach this method as attachListener, because the public listener property
        // already compiles to a setListener setter with the same JVM signature.
        this.listener = listener
    }
}
