/*
 * Binds a sent audio message row. Init fixes the bubble width and the toggle colors once. Each
 * bind then wires the play, pause, seek bar and upload/download toggle to the MessageListener set
 * through setListener, and decides whether the toggle or the play controls are shown. That choice
 * depends on message.mediaStatus and, for other statuses, on whether the file that
 * MediaStorage.getMediaPath resolves under filesDir exists. When the file exists,
 * MediaMetadataRetriever reads its length into the duration field, and the seek bar listener shows
 * that value whenever progress returns to 0. setProgress lets an outside transfer drive the
 * toggle's progress ring.
 */
package me.galmevan.app.chat.holder

import android.graphics.Color
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView

import androidx.appcompat.widget.AppCompatSeekBar

import app.media.MediaStorage

import com.medupmessenger.R

import kotlinx.android.extensions.LayoutContainer

import java.io.File

import com.medupmessenger.R.id as ViewIds
import me.galmevan.app.d.holder.message.ProgressListener
import me.galmevan.app.ui.view.AnimatingToggleLayout
import me.galmevan.app.ui.view.ProgressedUploadDownloadView
import me.galmevan.app.util.features.ContextColors
import me.galmevan.app.util.features.lazyUnsafe
import me.galmevan.core.database.model.Message
import me.galmevan.core.util.AnimationUtils2
import me.galmevan.core.util.view.formatDateTime
import me.galmevan.core.util.view.isVisible
import me.galmevan.core.util.view.updateVisibility

class AudioMessageHolder(override val containerView: View, roomType: Int) : SentMessageHolder(containerView, roomType),
                                                                   ProgressListener, LayoutContainer {

    /**
     * Null until setListener is called; every click handler reads it at click time through ?., so
     * clicks before that do nothing.
     */
    private var listener: MessageListener? = null

    /**
     * Resolved on first access, which happens in init below, so viewContext must already be usable
     * once the superclass constructor has run.
     */
    private val progressColor by lazyUnsafe { ContextColors.getColor(viewContext, R.color.colorPrimary) }
    val seekBar: AppCompatSeekBar by lazyUnsafe { itemView.findViewById<AppCompatSeekBar>(R.id.seekbar) }
    val play: ImageView by lazyUnsafe { itemView.findViewById<ImageView>(R.id.play_btn) }
    val pause: ImageView by lazyUnsafe { itemView.findViewById<ImageView>(R.id.pause_btn) }
    val playToggleLayout: AnimatingToggleLayout by lazyUnsafe {
        itemView.findViewById<AnimatingToggleLayout>(R.id.play_pause_anim_toggle)
    }
    /**
     * Runs once per holder, not once per bind, so the width and toggle colors carry over to every
     * message a recycled holder shows.
     */
    init {
        (containerView.findViewById<LinearLayout>(ViewIds.container)).layoutParams =
            AnimationUtils2.getTwoThirdsWidthParams(viewContext)
        containerView.findViewById<ProgressedUploadDownloadView>(ViewIds.upload_download_toggle).setBackgroundProgressColor(
            Color.TRANSPARENT
        )
        containerView.findViewById<ProgressedUploadDownloadView>(ViewIds.upload_download_toggle).setProgressColor(
            progressColor
        )
        containerView.findViewById<ProgressedUploadDownloadView>(ViewIds.upload_download_toggle).enableIconTint()

    }
    /**
     * Formatted length of the bound file, or empty; the seek bar listener reads this field at each
     * change, so it sees whatever bind stored last.
     */
    private var duration: String = ""

    // Shows either the download toggle or the play controls, depending on the media status
    private fun refreshPlaybackState() {
        // recordChildren is called before hiding, and the play/pause toggle is hidden up front so
        // that only the existing-file branch below brings it back.
        containerView.findViewById<AnimatingToggleLayout>(ViewIds.play_pause_anim_toggle)
            .recordChildren()
        containerView.findViewById<AnimatingToggleLayout>(ViewIds.play_pause_anim_toggle)
            .updateVisibility(false)

        when (message.mediaStatus) {
            // Statuses 4 and 8 only show the toggle in a given state; they keep the click listener
            // that bind installed just before this call.
            4 -> {
                containerView.findViewById<ProgressedUploadDownloadView>(ViewIds.upload_download_toggle)
                    .updateVisibility(true)
                containerView.findViewById<ProgressedUploadDownloadView>(ViewIds.upload_download_toggle)
                    .setState(3)
            }
            8 -> {
                containerView.findViewById<ProgressedUploadDownloadView>(ViewIds.upload_download_toggle)
                    .updateVisibility(true)
                containerView.findViewById<ProgressedUploadDownloadView>(ViewIds.upload_download_toggle)
                    .setState(7)
            }
            // Status 10 replaces the click listener from bind: state 3 calls onMessageDeleted, and
            // any other state calls onMessageEdited.
            10 -> {
                containerView.findViewById<ProgressedUploadDownloadView>(ViewIds.upload_download_toggle)
                    .setState(3)
                containerView.findViewById<ProgressedUploadDownloadView>(ViewIds.upload_download_toggle)
                    .updateVisibility(true)
                containerView.findViewById<ProgressedUploadDownloadView>(ViewIds.upload_download_toggle)
                    .setOnProgressedClickListener(object : ProgressedUploadDownloadView.OnProgressedClickListener {
                        override fun onProgressedClick(state: Int) {
                            when (state) {
                                3 -> {
                                    listener?.onMessageDeleted(message, position)
                                }
                                else -> {
                                    listener?.onMessageEdited(message, position)
                                }
                            }
                        }
                    })
                containerView.findViewById<ProgressedUploadDownloadView>(ViewIds.upload_download_toggle)
                    .setImageButtonResource(R.drawable.ic_downloadoverlay)
            }
            else -> {
                // For any other status the file on disk decides. For example, status 0 with no
                // file shows the toggle in state 3, while status 0 with the file present shows the
                // play controls.
                val filesDir = viewContext.filesDir

                val filePath = MediaStorage.getMediaPath(
                    message,
                    "chatbox",
                    filesDir.path
                )
                val path = File(filePath)
                when {
                    // Same toggle setup as status 10, including the replaced click listener.
                    !path.exists() -> {
                        containerView.findViewById<ProgressedUploadDownloadView>(ViewIds.upload_download_toggle)
                            .updateVisibility(true)
                        containerView.findViewById<ProgressedUploadDownloadView>(ViewIds.upload_download_toggle)
                            .setState(3)
                        containerView.findViewById<ProgressedUploadDownloadView>(ViewIds.upload_download_toggle)
                            .setOnProgressedClickListener(object : ProgressedUploadDownloadView.OnProgressedClickListener {
                                override fun onProgressedClick(state: Int) {
                                    when (state) {
                                        3 -> {
                                            listener?.onMessageDeleted(message, position)
                                        }
                                        else -> {
                                            listener?.onMessageEdited(message, position)
                                        }
                                    }
                                }
                            })
                        containerView.findViewById<ProgressedUploadDownloadView>(ViewIds.upload_download_toggle)
                            .setImageButtonResource(R.drawable.ic_downloadoverlay)
                    }
                    else -> {
                        containerView.findViewById<AnimatingToggleLayout>(ViewIds.play_pause_anim_toggle)
                            .updateVisibility(true)
                        // The toggle is set to state 3 even though it is about to be hidden, so a
                        // later setProgress that reveals it starts from that state.
                        containerView.findViewById<ProgressedUploadDownloadView>(ViewIds.upload_download_toggle)
                            .setState(3)

                        containerView.findViewById<ProgressedUploadDownloadView>(ViewIds.upload_download_toggle)
                            .updateVisibility(false)
                    }
                }
            }
        }
    }

    /**
     * Consumes the long press only when a listener is set; otherwise it returns false so the view
     * can handle it.
     */
    override fun onLongClick(v: View): Boolean {
        listener?.let {
            it.onMessageLongClick(message, position)
            return true
        }
        return false
    }

    override fun bind(message: Message?, position: Int) {
        super.bind(message, position)
        // Play and pause both call onMessageSent with this holder and differ only in the last flag
        // (true for play, false for pause); both also route long presses to this holder.
        containerView.findViewById<ImageView>(
            ViewIds.play_btn
        ).setOnClickListener {
            listener?.onMessageSent(this, message, position, true)
        }
        containerView.findViewById<ImageView>(
            ViewIds.play_btn
        ).setOnLongClickListener(this)
        containerView.findViewById<ImageView>(
            ViewIds.play_btn
        ).setImageResource(R.drawable.ic_playattachment_chat_sent)

        containerView.findViewById<ImageView>(
            ViewIds.pause_btn
        ).setOnClickListener {
            listener?.onMessageSent(this, message, position, false)
        }
        containerView.findViewById<ImageView>(
            ViewIds.pause_btn
        ).setOnLongClickListener(this)
        containerView.findViewById<ImageView>(
            ViewIds.pause_btn
        ).setImageResource(R.drawable.ic_pauseattachment_chat_sent)

        // Default toggle handler: state 3 calls onMessageRead, and anything else calls
        // onMessageFailed. refreshPlaybackState overwrites it for status 10 or a missing file, so
        // this must stay before that call.
        containerView.findViewById<ProgressedUploadDownloadView>(
            ViewIds.upload_download_toggle
        ).setOnProgressedClickListener(object : ProgressedUploadDownloadView.OnProgressedClickListener {
            override fun onProgressedClick(state: Int) {
                when (state) {
                    3 -> {
                        listener?.onMessageRead(message, position)
                    }
                    else -> {
                        listener?.onMessageFailed(message, position)
                    }
                }
            }
        })
        containerView.findViewById<AppCompatSeekBar>(
            ViewIds.seekbar
        ).setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {

            override fun onStopTrackingTouch(seekBar: SeekBar?) {

            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {

            }

            // Only user drags are forwarded to onRangeRemoved. Every change refreshes the label,
            // which shows the stored duration at progress 0 and the current progress as mm:ss
            // otherwise.
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                if(listener != null && fromUser)listener?.onRangeRemoved(progress, position)
                containerView.findViewById<TextView>(
                    ViewIds.tv_duration
                ).text = if (progress == 0) duration else progress.toLong().formatDateTime("mm:ss")


            }
        })
        containerView.findViewById<AppCompatSeekBar>(
            ViewIds.seekbar
        ).setOnLongClickListener(this)

        refreshPlaybackState()
        if(message != null) {
            val filesDir = viewContext.filesDir
            val filePath = MediaStorage.getMediaPath(
                message,
                "chatbox",
                filesDir.path
            )
            val path = File(filePath)
            // The duration label is visible only when the file exists.
            containerView.findViewById<TextView>(
                ViewIds.tv_duration
            ).updateVisibility(path.exists())
            if (path.exists()) {
                val contentUri = Uri.fromFile(path)
                val mediaMetaDataRetriever = MediaMetadataRetriever()
                // METADATA_KEY_DURATION is a millisecond count given as text. A bad source or an
                // unparsable number raises a RuntimeException, which empties the label, and
                // finally releases the retriever in every case.
                try {
                    mediaMetaDataRetriever.setDataSource(viewContext, contentUri)

                    val audioDuration =
                            mediaMetaDataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)
                    // extractMetadata returns null when the file has no duration tag, and the label
                    // is then left empty.
                    duration = audioDuration?.toLong()?.formatDateTime("mm:ss") ?: ""
                } catch (e: RuntimeException) {
                    duration = ""
                } finally {
                    mediaMetaDataRetriever.release()
                }

                containerView.findViewById<TextView>(
                    ViewIds.tv_duration
                ).setText(duration)
            }
        }


        // Taps on the quoted reply pass the reply message, not the bound one, to
        // onReplyMessageClick.
        replyMessage?.let { replyMessage ->
            replyLayout.setOnClickListener(MessageClickListener(replyMessage, this))
        }
    }

    /**
     * Holds the holder rather than its listener, so a listener set after bind is still used on
     * click.
     */
    private class MessageClickListener(private val message: Message, private val audioMessageHolder: AudioMessageHolder) : View.OnClickListener {
        override fun onClick(v: View?) {
            audioMessageHolder.listener?.onReplyMessageClick(message)
        }
    }

    /**
     * Reveals the toggle if it is hidden before forwarding progress, so a transfer that starts
     * while the play controls are showing makes the toggle appear alongside them.
     */
    override fun setProgress(progress: Float) {

        if (!containerView.findViewById<ProgressedUploadDownloadView>(ViewIds.upload_download_toggle).isVisible)
            containerView.findViewById<ProgressedUploadDownloadView>(ViewIds.upload_download_toggle)
                .updateVisibility(true)
        containerView.findViewById<ProgressedUploadDownloadView>(ViewIds.upload_download_toggle).setProgress(progress)

    }

    fun setListener(listener: MessageListener?) {
        this.listener = listener
    }

    /**
     * Java callers see this method as rowView() rather than getView().
     */
    @JvmName("rowView") fun getView(): View? {
        return containerView
    }
}
