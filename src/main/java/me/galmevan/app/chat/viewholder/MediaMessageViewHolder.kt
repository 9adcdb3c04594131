/*
 * Binds a chat row that shows an image with an optional caption, a file size, a translation notice
 * and a transfer toggle. The request manager must arrive through onGlideRequestSet before the
 * first bind, because bind loads the image with it. bind picks the image source from the build
 * flavor, the local file or the embedded thumbnail bytes, and writes the matching media status
 * onto the holder's message. updateMediaControls then reads that status to choose between the
 * transfer toggle and the play button. onProgress later updates the toggle and the size label
 * while a transfer runs.
 */
package me.galmevan.app.chat.viewholder

import android.app.Activity
import android.text.TextUtils
import android.util.DisplayMetrics
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageButton
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.medupmessenger.R
import kotlinx.android.extensions.LayoutContainer
import timber.log.Timber
import app.media.MediaStorage
import com.medupmessenger.R.id as ViewIds
import me.galmevan.app.d.holder.message.ProgressListener
import me.galmevan.app.d.holder.message.ThreadSelectListener
import me.galmevan.app.ui.view.ConversationTextView
import me.galmevan.app.ui.view.ProgressedUploadDownloadView
import me.galmevan.app.util.AppRequestManager
import me.galmevan.app.util.LanguageHelper
import me.galmevan.app.util.features.BuildFlavor
import me.galmevan.core.database.model.Message
import me.galmevan.core.util.view.formatFileSize
import me.galmevan.core.util.view.updateVisibility
import java.io.File

class MediaMessageViewHolder(override val containerView: View, roomType: Int) :
    ConversationBalloonHolder(containerView, roomType), ThreadSelectListener, ProgressListener, LayoutContainer {
    
    /**
     * Receives clicks on the media, its transfer toggle and the translation notice.
     */
    var listener: MessageReplyListener? = null
    /**
     * Set only by onGlideRequestSet; as a lateinit property, reading it in bind before that call
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var glideRequest: AppRequestManager
    
    init {
        // The holder handles long presses on the balloon body itself, and onLongClick forwards
        // them to the listener.
        containerView.findViewById<LinearLayout>(ViewIds.balloon_body).setOnLongClickListener(this)
        // The toggle is given type 17 once per holder, because bind only changes its state and
        // visibility.
        containerView.findViewById<ProgressedUploadDownloadView>(ViewIds.upload_download_toggle)
            .setType(17)
    }
    
    // Shows either the transfer toggle or the play button, depending on the media status
    private fun updateMediaControls() {
        // Reads the status that bind has just written, so it must run after the image source is
        // chosen. Status 8 keeps the toggle visible in state 7. Status 9 hides the toggle and
        // shows play. Any other status, such as the 10 set when the file is missing, shows the
        // toggle in state 3.
        when (message.mediaStatus) {
            8 -> {
                containerView.findViewById<ProgressedUploadDownloadView>(ViewIds.upload_download_toggle)
                    .updateVisibility(true)
                containerView.findViewById<ProgressedUploadDownloadView>(ViewIds.upload_download_toggle)
                    .setState(7)
                containerView.findViewById<AppCompatImageButton>(ViewIds.play_btn).updateVisibility(false)
            }
            9 -> {
                containerView.findViewById<ProgressedUploadDownloadView>(ViewIds.upload_download_toggle)
                    .setState(3)
                containerView.findViewById<ProgressedUploadDownloadView>(ViewIds.upload_download_toggle)
                    .updateVisibility(false)
                containerView.findViewById<AppCompatImageButton>(ViewIds.play_btn).updateVisibility(true)
            }
            else -> {
                containerView.findViewById<ProgressedUploadDownloadView>(ViewIds.upload_download_toggle)
                    .updateVisibility(true)
                containerView.findViewById<ProgressedUploadDownloadView>(ViewIds.upload_download_toggle)
                    .setState(3)
                containerView.findViewById<AppCompatImageButton>(ViewIds.play_btn).updateVisibility(false)
            }
        }
    }
    
    /**
     * Runs from the reply layout's click handler set in bind, and does nothing while no listener
     * is attached.
     */
    fun onMediaClick() {
        if (listener != null) {
            listener!!.onMessageClicked(repliedMessage)
        }
    }
    
    override fun onClick(v: View?) {
        super.onClick(v)
    }
    
    override fun onLongClick(v: View): Boolean {
        // Consumes every long press, with or without a listener, so the view does not also fire
        // its click.
        listener?.onMessageClickedAt(message, position_)
        return true
    }
    
    override fun bind(m: Message?, pos: Int) {
        // The base bind always runs; when m is null, nothing else is bound.
        super.bind(m, pos)
        m?.let { message ->
            if (TextUtils.isEmpty(message.message)) {
                // TextUtils.isEmpty treats null as empty, so a missing caption also hides the text
                // view.
                containerView.findViewById<ConversationTextView>(ViewIds.balloon_text).updateVisibility(false)
            } else {
                containerView.findViewById<ConversationTextView>(ViewIds.balloon_text).updateVisibility(true)
                containerView.findViewById<ConversationTextView>(ViewIds.balloon_text)
                    .text =
                    formatMentions(message.message, true)
            }
            // The status is checked when the click happens, so media stays closed while the status
            // is 8. Each bind replaces the handler, so it uses that bind's message and pos.
            containerView.findViewById<AppCompatImageButton>(ViewIds.play_btn).setOnClickListener {
                if (listener != null && message.mediaStatus != 8) listener?.openMedia(
                    message,
                    pos
                )
            }
            containerView.findViewById<ImageView>(ViewIds.view_conversation_image).setOnClickListener {
                if (listener != null && message.mediaStatus != 8) listener?.openMedia(message, pos)
            }
            containerView.findViewById<ImageView>(ViewIds.view_conversation_image)
                .setOnLongClickListener(this)
            // Toggle state 3 asks the listener to start a transfer, and any other state cancels
            // it.
            containerView.findViewById<ProgressedUploadDownloadView>(ViewIds.upload_download_toggle)
                .setOnProgressedClickListener { state: Int ->
                    if (state == 3) {
                        listener?.startMediaTransfer(message, pos)
                    } else {
                        listener?.cancelMediaTransfer(message, pos)
                    }
                }
            // Show the translated text together with the source language notice
            if (message.isTranslated) {
                // Replaces the caption set above; the view keeps the visibility the caption check
                // gave it.
                containerView.findViewById<ConversationTextView>(ViewIds.balloon_text)
                    .text = message.temporaryTranslatedText
                containerView.findViewById<TextView>(ViewIds.tv_translated_from).updateVisibility(true)
                // The source language's ISO code is looked up in the context's language names to
                // fill the notice string.
                containerView.findViewById<TextView>(ViewIds.tv_translated_from).text = viewContext.getString(
                    R.string.translate_from_notice,
                    LanguageHelper.LanguageNames.fromContext(viewContext)[message.sourceLanguageIso]
                )
                containerView.findViewById<TextView>(ViewIds.tv_translated_from)
                    .setOnClickListener { listener?.onMessageItemAction(message, pos) }
            } else {
                // Clearing the text and the click handler keeps a recycled row from showing an
                // earlier message's notice.
                containerView.findViewById<TextView>(ViewIds.tv_translated_from).updateVisibility(false)
                containerView.findViewById<TextView>(ViewIds.tv_translated_from).text = ""
                containerView.findViewById<TextView>(ViewIds.tv_translated_from).setOnClickListener(null)
            }
            containerView.findViewById<TextView>(ViewIds.tv_file_size).text =
                formatFileSize(message.mediaSize)
            val displayMetrics = DisplayMetrics()
            // The cast needs the view's context to be an Activity; any other context throws
            // ClassCastException.
            val windowManager = (viewContext as Activity).windowManager
            windowManager.defaultDisplay.getMetrics(displayMetrics)
            val width = displayMetrics.widthPixels
            // The image is a square two thirds of the screen width: for example, 1080 px gives 720
            // x 720. The same size goes to override, so the decoded bitmap matches the view.
            val calculateHeight = width * 2 / 3
            containerView.findViewById<ImageView>(ViewIds.view_conversation_image).layoutParams =
                FrameLayout.LayoutParams(calculateHeight, calculateHeight)
            
            val filePath = MediaStorage.getMediaPath(
                message,
                "medupmessenger",
                viewContext.filesDir.path
            )
            val file = File(filePath)
            // The size block shows only while the file is not on disk.
            containerView.findViewById<LinearLayout>(ViewIds.ll_video_size).updateVisibility(!file.exists())
            // Load the image from the server, the local file or the embedded thumbnail;
            // the status is set on the holder's own message
            if (BuildFlavor.darkModeEnabled) {
                // In this flavor the status is always 9 and the size block is hidden, whether or
                // not the file exists.
                this.message.mediaStatus = 9
                glideRequest
                    .loadFromString(message.serverMediaUri)
                    .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                    .apply(
                        RequestOptions.centerCropTransform()
                            .override(calculateHeight, calculateHeight)
                    )
                    .into(containerView.findViewById<ImageView>(ViewIds.view_conversation_image))
                containerView.findViewById<LinearLayout>(ViewIds.ll_video_size).updateVisibility(false)
            } else if (file.exists()) {
                // A file already on disk counts as status 9, so play is shown.
                this.message.mediaStatus = 9
                Timber.e(
                    "message id: %s\nposition: %d - incoming?: %s\nimage file absolute path: %s",
                    message.id,
                    pos,
                    message.inOutType == 1,
                    file.absolutePath
                )
                // Local files skip the disk cache and show a half-size thumbnail first.
                glideRequest
                    .loadFromFile(file)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .apply(
                        RequestOptions.centerCropTransform()
                            .override(calculateHeight, calculateHeight)
                    ).thumbnail(0.5.toFloat())
                    .into(containerView.findViewById<ImageView>(ViewIds.view_conversation_image))
            } else {
                // With no file, the status becomes 10 unless it is 8, which is kept. For example,
                // a 9 from an earlier bind becomes 10.
                this.message.mediaStatus =
                    if (this.message.mediaStatus != 8) 10 else this.message.mediaStatus
                // The message's embedded thumbnail bytes are shown until the file exists.
                glideRequest
                    .loadFromBytes(message.mediaThumb)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .apply(
                        RequestOptions.centerCropTransform()
                            .override(calculateHeight, calculateHeight)
                    )
                    .into(containerView.findViewById<ImageView>(ViewIds.view_conversation_image))
            }
            // Must follow the branches above, because it reads the status they set.
            updateMediaControls()
            // The non-null assertion throws NullPointerException if replyLayout is still null
            // here.
            replyLayout!!.setOnClickListener { onMediaClick() }
        }
    }
    
    override fun onGlideRequestSet(r: AppRequestManager) {
        // Stores the manager that every load in bind uses, so this must happen before the first
        // bind.
        glideRequest = r
    }
    
    /**
     * Sets the listener, as the adapter hands it to every row.
     */
    @JvmName("attachListener")
    fun setListener(listener: MessageReplyListener?) {
        // The JvmName avoids a JVM signature clash with the setListener setter that the public
        // property generates.
        this.listener = listener
    }

    override fun onProgress(progress: Float) {
        // Shows the toggle again if a status such as 9 hid it.
        if (containerView.findViewById<RelativeLayout>(ViewIds.upload_download_toggle).visibility != View.VISIBLE) {
            containerView.findViewById<ProgressedUploadDownloadView>(ViewIds.upload_download_toggle)
                .updateVisibility(true)
        }
        // Below 1, the label shows transferred size over total size. For example, progress 0.25 of
        // a 4 MB file reads 1 MB/4 MB. At 1 or more, the label keeps its last text.
        if (progress < 1) {
            containerView.findViewById<TextView>(ViewIds.tv_file_size).text = String.format("%s/%s",
                formatFileSize((progress * message.mediaSize).toLong()),
                formatFileSize(message.mediaSize)
            )
        }
        // The toggle receives every progress value, including 1 and above.
        containerView.findViewById<ProgressedUploadDownloadView>(ViewIds.upload_download_toggle)
            .setProgress(progress)
    }
    
}
