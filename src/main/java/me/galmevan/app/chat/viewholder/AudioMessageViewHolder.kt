/*
 * Binds one audio message row in a chat list. It wires the play, pause, long-press, seek and
 * upload/download controls so each forwards to a MessageActionListener. Next it sets the message's
 * media status from whether the audio file is on disk. bind reads the file's duration into
 * durationText, which the seek listener shows again whenever progress returns to zero. bind ends
 * with updateToggleState, which reads the status just written to choose between the play/pause
 * toggle and the progress view.
 */
package me.galmevan.app.chat.viewholder

import android.media.MediaMetadataRetriever
import android.net.Uri
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView
import androidx.appcompat.widget.AppCompatSeekBar
import com.medupmessenger.R
import java.io.File
import kotlinx.android.extensions.LayoutContainer
import app.media.MediaStorage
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

/**
 * The row's long-press handling comes from this class itself; roomType is only passed on to the
 * balloon base holder.
 */
class AudioMessageViewHolder(override val containerView: View, roomType: Int) :
    ConversationBalloonHolder(containerView, roomType),
    ProgressListener, LayoutContainer {

    /**
     * Formatted total duration from the latest bind, or empty when the file is missing or
     * unreadable; onProgressChanged falls back to it at progress 0.
     */
    private var durationText = ""

    private val progressColor by lazyUnsafe {
        ContextColors.getColor(context(), R.color.colorPrimary)
    }

    val seekBar by lazyUnsafe {
        itemView.findViewById<AppCompatSeekBar>(R.id.seekbar)
    }

    val playToggleLayout by lazyUnsafe {
        itemView.findViewById<AnimatingToggleLayout>(R.id.play_pause_anim_toggle)
    }

    val play: ImageView by lazyUnsafe {
        itemView.findViewById<ImageView>(R.id.play_btn)
    }

    val pause: ImageView by lazyUnsafe {
        itemView.findViewById<ImageView>(R.id.pause_btn)
    }

    /**
     * Stays null until setListener runs; every callback goes through a safe call, so clicks and
     * seeks before then are dropped.
     */
    private var listener: MessageActionListener? = null

    init {

        // Runs once per holder, not per bind, so the balloon width is fixed when the holder is
        // created.
        containerView.findViewById<LinearLayout>(ViewIds.container).layoutParams.width = AnimationUtils2.getTwoThirdsWidth(context())

        // The progress view's colors, type and icon tint are set only here; bind changes its state
        // and visibility but never these.
        containerView.findViewById<ProgressedUploadDownloadView>(ViewIds.upload_download_toggle)
            .setBackgroundProgressColor(0)

        containerView.findViewById<ProgressedUploadDownloadView>(ViewIds.upload_download_toggle)
            .setProgressColor(progressColor)

        containerView.findViewById<ProgressedUploadDownloadView>(ViewIds.upload_download_toggle)
            .setType(17)
        containerView.findViewById<ProgressedUploadDownloadView>(ViewIds.upload_download_toggle)
            .enableIconTint()
    }

    /**
     * Shared by the play button, pause button and seek bar; it reports the bound message with
     * index 0 and returns true to consume the press.
     */
    override fun onLongClick(v: View): Boolean {
        listener?.onMessageClickedAt(getMessage(), 0)
        return true
    }

    override fun bind(message: Message?, position: Int) {
        super.bind(message, position)

        // Each listener captures this bind's message and position, so rebinding a recycled holder
        // replaces them; play passes true and pause passes false.
        containerView.findViewById<ImageView>(ViewIds.play_btn).setOnClickListener({
            listener?.onPlayPauseClicked(this, message, position, true)
        })


        containerView.findViewById<ImageView>(ViewIds.play_btn)
            .setImageResource(R.drawable.ic_playattachment_chat)

        containerView.findViewById<ImageView>(ViewIds.play_btn).setOnLongClickListener(this)

        containerView.findViewById<ImageView>(ViewIds.pause_btn).setOnClickListener {
            listener?.onPlayPauseClicked(this, message, position, false)
        }

        containerView.findViewById<ImageView>(ViewIds.pause_btn).setOnLongClickListener(this)

        containerView.findViewById<ImageView>(ViewIds.pause_btn)
            .setImageResource(R.drawable.ic_pauseattachment_chat)

        containerView.findViewById<ProgressedUploadDownloadView>(ViewIds.upload_download_toggle)
            .setOnProgressedClickListener(
                object : ProgressedUploadDownloadView.OnProgressedClickListener {
                    override fun onProgressedClick(state: Int) {
                        // Any state other than 3 goes to the secondary action; with a null message
                        // neither action fires.
                        if (state == 3) {
                            message?.let {
                                listener?.onActionPrimary(it, position)
                            }
                        } else {
                            message?.let {
                                listener?.onActionSecondary(it, position)
                            }
                        }
                    }
                })

        containerView.findViewById<AppCompatSeekBar>(ViewIds.seekbar).setOnSeekBarChangeListener(
            object : SeekBar.OnSeekBarChangeListener {
                override fun onProgressChanged(bar: SeekBar, prog: Int, touchEvent: Boolean) {
                    // Only user drags reach onSeekChanged; changes made from code refresh the
                    // label without calling back.
                    if (listener != null && touchEvent) {
                        listener?.onSeekChanged(prog, position)
                    }
                    containerView.findViewById<TextView>(ViewIds.tv_duration).apply {
                        text =
                            if (prog == 0)
                                durationText
                            else
                                prog.toLong().formatDateTime("mm:ss")
                    }
                }

                override fun onStartTrackingTouch(bar: SeekBar) {}
                override fun onStopTrackingTouch(bar: SeekBar) {}
            })

        containerView.findViewById<AppCompatSeekBar>(ViewIds.seekbar).setOnLongClickListener(this)

        // The path comes from MediaStorage using the message, the "talkbox" name and the app's
        // files directory.
        val mediaFile = File(
            message?.let {
                MediaStorage.getMediaPath(
                    it,
                    "talkbox",
                    context().filesDir.path
                )
            }
        )

        // The duration label is hidden outright when the file is absent.
        containerView.findViewById<TextView>(ViewIds.tv_duration).updateVisibility(mediaFile.exists())
        if (mediaFile.exists()) {
            val uri = Uri.fromFile(mediaFile)
            val mmr = MediaMetadataRetriever()
            // A file that can't be read, or has no duration tag, leaves the label empty.
            val duration = try {
                mmr.setDataSource(context(), uri)
                mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)
            } catch (e: RuntimeException) {
                null
            } finally {
                // Runs on success and on a caught failure alike, so the retriever is released
                // either way.
                mmr.release()
            }
            durationText =
                duration?.toLong()?.formatDateTime("mm:ss") ?: ""
            containerView.findViewById<TextView>(ViewIds.tv_duration).text = durationText
            // Any previous status is overwritten with 9 once the file exists.
            getMessage().setMediaStatus(9)
        } else {
            // status 8 is kept while the file is missing, anything else becomes 10
            getMessage().setMediaStatus(
                if (getMessage().getMediaStatus() != 8)
                    10
                else
                    getMessage().getMediaStatus()
            )
        }

        // Must come after the status update above, because the branch depends on it. Example: a
        // row bound earlier with status 9 whose file was then deleted gets 10 and takes the else
        // branch, showing the progress view in state 3.
        updateToggleState()
    }

    /**
     * The first progress update makes the progress view visible even if updateToggleState hid it.
     */
    override fun setUploadProgress(progress: Float) {
        if (!containerView.findViewById<ProgressedUploadDownloadView>(ViewIds.upload_download_toggle).isVisible())
            containerView.findViewById<ProgressedUploadDownloadView>(ViewIds.upload_download_toggle)
                .updateVisibility(true)

        containerView.findViewById<ProgressedUploadDownloadView>(ViewIds.upload_download_toggle)
            .setProgress(progress)
    }

    private fun updateToggleState() {
        // The play/pause toggle records its children and then starts hidden; only status 9 shows
        // it again.
        containerView.findViewById<AnimatingToggleLayout>(ViewIds.play_pause_anim_toggle).recordChildren()
        containerView.findViewById<AnimatingToggleLayout>(ViewIds.play_pause_anim_toggle)
            .updateVisibility(false)

        when (getMessage().getMediaStatus()) {
            // Status 8 shows the progress view in state 7 and leaves the toggle hidden.
            8 -> {
                containerView.findViewById<ProgressedUploadDownloadView>(ViewIds.upload_download_toggle)
                    .updateVisibility(true)
                containerView.findViewById<ProgressedUploadDownloadView>(ViewIds.upload_download_toggle)
                    .setState(7)
            }
            9 -> {
                // Status 9 shows the toggle and sets the progress view to state 3 before hiding
                // it.
                containerView.findViewById<AnimatingToggleLayout>(ViewIds.play_pause_anim_toggle)
                    .updateVisibility(true)
                containerView.findViewById<ProgressedUploadDownloadView>(ViewIds.upload_download_toggle)
                    .setState(3)
                containerView.findViewById<ProgressedUploadDownloadView>(ViewIds.upload_download_toggle)
                    .updateVisibility(false)
            }
            else -> {
                // Every other status, 10 included, shows the progress view in state 3.
                containerView.findViewById<ProgressedUploadDownloadView>(ViewIds.upload_download_toggle)
                    .updateVisibility(true)
                containerView.findViewById<ProgressedUploadDownloadView>(ViewIds.upload_download_toggle)
                    .setState(3)
            }
        }
    }

    /**
     * A single listener is kept; a later call replaces the earlier one.
     */
    fun setListener(listener: MessageActionListener) {
        this.listener = listener
    }
}

/**
 * The media status of the message in call form, as the audio row sets and reads it.
 */
private fun Message.setMediaStatus(status: Int) {
    // Writes the message's mediaStatus property directly, without notifying anyone else of the
    // change.
    mediaStatus = status
}

private fun Message.getMediaStatus(): Int = mediaStatus
