/*
 * Displays an image chat message: it sizes the picture from the screen width and the stored image
 * dimension, loads either the saved media file or the message's embedded thumbnail through the
 * request manager, and drives the upload/download toggle view. setRequestManager must be called
 * before bind, because glideRequest is lateinit and bind uses it whenever the message is non-null.
 * bind adjusts _message.mediaStatus and then calls updateMediaState, which reads that status to
 * pick the toggle's state, visibility and click handler. setProgress pushes transfer progress into
 * the same toggle, and taps and long presses are forwarded to the MessageEventListener when one is
 * set.
 */
package me.galmevan.app.chat.holder

import android.app.Activity
import android.util.DisplayMetrics
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import app.media.MediaStorage
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.signature.ObjectKey
import com.medupmessenger.R
import java.io.File
import kotlinx.android.extensions.LayoutContainer
import com.medupmessenger.R.id as ViewIds
import me.galmevan.app.d.holder.message.ProgressListener
import me.galmevan.app.d.holder.message.ThreadSelectListener
import me.galmevan.app.ui.view.ProgressedUploadDownloadView
import me.galmevan.app.util.AppRequestManager
import me.galmevan.core.database.model.Message
import me.galmevan.core.util.AnimationUtils2
import me.galmevan.core.util.view.applyMarkdown
import me.galmevan.core.util.view.isVisible
import me.galmevan.core.util.view.updateVisibility

internal class ImageMessageHolder(override val containerView: View, roomType: Int) : SentMessageHolder(containerView, roomType), ThreadSelectListener, ProgressListener, LayoutContainer {

    /**
     * Assigned only through setRequestManager; reading it before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var glideRequest: AppRequestManager
    private var listener: MessageEventListener? = null

    /**
     * Chooses the toggle's look from _message.mediaStatus. Statuses 4 and 8 only show it and set a
     * state. Status 10, and any other status whose media file is missing, show it with state 3,
     * the download overlay icon and a new click handler. Any other status with the file on disk
     * hides it.
     */
    private fun updateMediaState() {
        when (_message.mediaStatus) {
            4 -> {
                updateVisibility(containerView.findViewById<ProgressedUploadDownloadView>(ViewIds.upload_download_toggle), true)
                containerView.findViewById<ProgressedUploadDownloadView>(ViewIds.upload_download_toggle).setState(3)
            }
            8 -> {
                updateVisibility(containerView.findViewById<ProgressedUploadDownloadView>(ViewIds.upload_download_toggle), true)
                containerView.findViewById<ProgressedUploadDownloadView>(ViewIds.upload_download_toggle).setState(7)
            }
            10 -> {
                containerView.findViewById<ProgressedUploadDownloadView>(ViewIds.upload_download_toggle).setState(3)
                updateVisibility(containerView.findViewById<ProgressedUploadDownloadView>(ViewIds.upload_download_toggle), true)
                // Replaces the click handler bind set on the same toggle, so for status 10 taps
                // reach onMessageDeleted or onMessageEdited instead of onMessageRead or
                // onMessageFailed.
                containerView.findViewById<ProgressedUploadDownloadView>(ViewIds.upload_download_toggle).setOnProgressedClickListener(object : ProgressedUploadDownloadView.OnProgressedClickListener {
                    override fun onProgressedClick(state: Int) {
                        if (state == 3) {
                            listener?.onMessageDeleted(_message, position)
                        } else {
                            listener?.onMessageEdited(_message, position)
                        }
                    }
                })
                containerView.findViewById<ProgressedUploadDownloadView>(ViewIds.upload_download_toggle).setImageButtonResource(R.drawable.ic_downloadoverlay)
            }
            else -> {
                // Looks up the same path bind checks, so this branch sees the file exactly as bind
                // did.
                val mediaPath = MediaStorage.getMediaPath(_message, "medupmessenger", viewContext.filesDir.path)
                val file = File(mediaPath)
                if (!file.exists()) {
                    updateVisibility(containerView.findViewById<ProgressedUploadDownloadView>(ViewIds.upload_download_toggle), true)
                    containerView.findViewById<ProgressedUploadDownloadView>(ViewIds.upload_download_toggle).setState(3)
                    containerView.findViewById<ProgressedUploadDownloadView>(ViewIds.upload_download_toggle).setOnProgressedClickListener(object : ProgressedUploadDownloadView.OnProgressedClickListener {
                        override fun onProgressedClick(state: Int) {
                            if (state == 3) {
                                listener?.onMessageDeleted(_message, position)
                            } else {
                                listener?.onMessageEdited(_message, position)
                            }
                        }
                    })
                    containerView.findViewById<ProgressedUploadDownloadView>(ViewIds.upload_download_toggle).setImageButtonResource(R.drawable.ic_downloadoverlay)
                } else {
                    containerView.findViewById<ProgressedUploadDownloadView>(ViewIds.upload_download_toggle).setState(3)
                    updateVisibility(containerView.findViewById<ProgressedUploadDownloadView>(ViewIds.upload_download_toggle), false)
                }
            }
        }
    }

    override fun onClick(v: View?) {
        super.onClick(v)
    }

    override fun onLongClick(v: View): Boolean {
        listener?.onMessageLongClick(_message, position)
        // Returning true consumes the long press, so no further long-click handling runs after the
        // listener is notified.
        return true
    }

    @Throws(Exception::class)
    override fun bind(message: Message?, position: Int) {
        super.bind(message, position)
        if (message != null) {
            // Only a non-null empty caption hides the text view; a null caption falls through to
            // the visible branch.
            if (message.message != null && message.message!!.isEmpty()) {
                updateVisibility(containerView.findViewById<TextView>(ViewIds.balloon_text), false)
            } else {
                updateVisibility(containerView.findViewById<TextView>(ViewIds.balloon_text), true)
                containerView.findViewById<TextView>(ViewIds.balloon_text).text = applyMarkdown(parseMentions(message.message, true))
            }
            val metrics = DisplayMetrics()
            (viewContext as Activity).windowManager.defaultDisplay.getMetrics(metrics)
            val screenWidth = metrics.widthPixels
            // Example: on a 1080-pixel-wide screen, the box is 720 wide and starts 360 tall.
            val width = screenWidth * 2 / 3
            var height = screenWidth / 3
            var imageWidth = width
            // Without a usable dimension, the image is treated as square, which later sets height
            // equal to width.
            var imageHeight = width

            // The dimension is stored as "<width>x<height>"
            val percentage = message.imageDimension
            // Example: "1280x720" yields ["1280", "720"]. A value with no "x" yields a single
            // element and keeps the square defaults.
            val string = percentage?.split("x".toRegex())?.dropLastWhile { it.isEmpty() }?.toTypedArray()
            if (string != null && string.size >= 2) {
                imageWidth = string[0].toDoubleOrNull()?.toInt() ?: imageWidth
                imageHeight = string[1].toDoubleOrNull()?.toInt() ?: imageHeight
            }
            val ratio = AnimationUtils2.calculateRatio(width, imageWidth)
            // Portrait or square images get a square box, e.g. "600x800" gives 720 by 720.
            // Landscape images keep the larger of the scaled height and a third of the screen
            // width.
            if (imageHeight >= imageWidth) {
                height = width
            } else {
                val actHeight = (imageHeight * ratio).toInt()
                if (actHeight >= height) {
                    height = actHeight
                }
            }
            containerView.findViewById<ImageView>(ViewIds.view_conversation_image)
                    .layoutParams = FrameLayout.LayoutParams(width, height) //fill width and keep ratio
            containerView.findViewById<TextView>(ViewIds.balloon_text)
                    .layoutParams = LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.WRAP_CONTENT)

            val file = File(MediaStorage.getMediaPath(message, "medupmessenger", viewContext.filesDir.path))
            // The on-disk file takes priority over the thumbnail. In that case, the incoming
            // message's status is copied onto _message before updateMediaState reads it.
            if (file.exists()) {
                val mediaStatus = message.mediaStatus
                _message.mediaStatus = mediaStatus

                glideRequest.load(file)
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .skipMemoryCache(false)
                        .apply(RequestOptions.centerCropTransform().override(width, height))
                        .signature(ObjectKey(file.length().toString()))
                        .into((containerView.findViewById<ImageView>(ViewIds.view_conversation_image)))
            } else {
                // A missing file forces status 10 unless the status is 8, which is left unchanged
                // so updateMediaState keeps that branch.
                _message.mediaStatus = if (_message.mediaStatus != 8) 10 else _message.mediaStatus

                glideRequest.loadFromBytes(message.mediaThumb)
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .skipMemoryCache(false)
                        .apply(RequestOptions.centerCropTransform().override(width, height))
                        .signature(ObjectKey(file.absolutePath))
                        .into((containerView.findViewById<ImageView>(ViewIds.view_conversation_image)))
            }
            containerView.findViewById<ProgressedUploadDownloadView>(ViewIds.upload_download_toggle).setOnProgressedClickListener(object : ProgressedUploadDownloadView.OnProgressedClickListener {
                override fun onProgressedClick(state: Int) {
                    val listener = this@ImageMessageHolder.listener
                    if (listener != null) {
                        if (state == 3) {
                            listener.onMessageRead(message, position)
                        } else {
                            listener.onMessageFailed(message, position)
                        }
                    }
                }
            })
            // Must run after the status assignments above and after the click handler on the
            // toggle, since it reads the adjusted status and may replace that handler.
            updateMediaState()
            containerView.findViewById<ImageView>(ViewIds.view_conversation_image).setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    // Taps on the image are ignored while the status is 8.
                    if (listener != null && _message.mediaStatus != 8) {
                        listener?.onMessageForwarded(message, position)
                    }
                }
            })
            containerView.findViewById<ImageView>(ViewIds.view_conversation_image).setOnLongClickListener(this)

            val reply = replyMessage
            // The reply area gets a click handler only when a reply is present. Otherwise, any
            // handler from an earlier bind stays in place.
            if (reply != null) {
                replyLayout.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(view: View) {
                        listener?.onReplyClick(reply)
                    }
                })
            }
        }
    }

    override fun setRequestManager(requestManager: AppRequestManager) {
        this.glideRequest = requestManager
    }

    fun setListener(listener: MessageEventListener?) {
        this.listener = listener
    }

    override fun setProgress(progress: Float) {
        // Progress updates show the toggle even when updateMediaState had hidden it.
        if (!containerView.findViewById<ProgressedUploadDownloadView>(ViewIds.upload_download_toggle).isVisible) {
            updateVisibility(containerView.findViewById<ProgressedUploadDownloadView>(ViewIds.upload_download_toggle), true)
        }
        containerView.findViewById<ProgressedUploadDownloadView>(ViewIds.upload_download_toggle).setProgress(progress)
    }

}
