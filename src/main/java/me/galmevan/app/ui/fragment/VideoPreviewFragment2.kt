/*
 * Plays one video inside a media preview pager and saves and restores its playback state through a
 * per-position slot store owned by the host activity. The page index comes from the fragment
 * arguments and is the slot key. pausePlayback writes the current state there and releases the
 * player, and resumePlayback reads it back to build a fresh player session; which lifecycle pair
 * drives them depends on the API level. When the view is created, the caption is formatted and
 * placed above the player controls, and changes in controller visibility are passed to the host
 * activity's toolbar.
 */
package me.galmevan.app.ui.fragment

import android.net.Uri
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.fragment.app.Fragment
import com.google.android.exoplayer2.Player
import com.medupmessenger.R
import java.io.File
import java.util.regex.Pattern
import kotlinx.android.synthetic.main.fragment_video_preview.*
import me.galmevan.core.util.log.Log2
import me.galmevan.app.d.conversation.ConversationCallback
import me.galmevan.app.ui.activity.MediaPreviewActivity
import me.galmevan.app.util.features.BuildFlavor
import me.galmevan.app.util.player.PlaybackState
import me.galmevan.app.util.player.PlayerController
import me.galmevan.app.util.player.PlayerHost
import me.galmevan.app.util.player.PlayerSession
import me.galmevan.app.util.player.SlotStore
import me.galmevan.core.util.DeviceInfo
import me.galmevan.core.util.ScreenUtils
import me.galmevan.core.util.StringUtils
import me.galmevan.core.util.view.isVisibleFlag
import me.galmevan.core.util.view.updateVisibility

class VideoPreviewFragment2 : Fragment(), MediaPreviewActivity.OverlayToggleable, ConversationCallback, PlayerHost {

    /**
     * Navigation bar height in pixels, read in onCreate and used as the bottom margin of the
     * controls row so the row sits above the bar.
     */
    private var controlsBottomMargin: Int = 0
    /**
     * Page index in the pager; it keys the slot store and is reported to the player as the current
     * window index.
     */
    var position: Int = 0
    private val playbackCallbacks = PlaybackCallbacks()
    private lateinit var activityContainer: SlotStore
    /**
     * Replaced by a new session on each initPlayer call.
     */
    private var playerController: PlayerSession? = null
    /**
     * Set in onCreate from the fragment arguments; because it is lateinit, reading it before then
     * throws.
     */
    private lateinit var args: Bundle
    private var videoFile: File? = null
    private var caption: String? = null


    override fun getPlayerView(): View
        = fullscreen_content_vid

    /**
     * The window index the player sees is always the pager position, not a playlist index.
     */
    override fun getCurrentWindowIndex(): Int
        = this.position

    /**
     * Handlers with empty bodies, registered on each new session in initPlayer.
     */
    private inner class PlaybackCallbacks : PlayerHost.PlayerListener {

        override fun onReady() {}

        override fun onPause() {}
        override fun onPlay() {}
        override fun onSeekCompleted() {}

    }

    companion object {
        val captionKey: String
            get() = KEY_CAPTION
        val videoPathKey: String
            get() = KEY_VIDEO_PATH
        val videoUrlKey: String
            get() = KEY_VIDEO_URL
        val initialPositionKey: String
            get() = KEY_INITIAL_POSITION

        /**
         * We create an instance of this fragment with custom args .
         */
        fun newInstance(videoUrl: String, videoPath: String, caption: String, initialPosition: Int): VideoPreviewFragment2 {
            val args = Bundle()
            args.putString(videoUrlKey, videoUrl)
            args.putString(videoPathKey, videoPath)
            args.putString(captionKey, caption)
            args.putInt(initialPositionKey, initialPosition)

            val instance = VideoPreviewFragment2()
            instance.arguments = args
            return instance
        }

        /**
         * Bundle keys; other classes reach them through the public getters above, which return
         * these same strings.
         */
        private val KEY_VIDEO_URL = "video-url-tobe-previewed"
        private val KEY_VIDEO_PATH = "video-path-tobe-previewed"
        private val KEY_CAPTION = "caption-args"
        private val KEY_INITIAL_POSITION = "initial-position-args"
    }

    fun pausePlayback() {
        // With no live player, a default PlaybackState is stored so the slot is still filled.
        val playerState = playerController?.getPlaybackState() ?: PlaybackState()
        // The state is saved before releasePlayer because it is read from the running session.
        activityContainer.setItemAt(position, playerState)
        releasePlayer()
    }

    fun resumePlayback() {
        // Reads back whatever pausePlayback last stored for this position; needs
        // activityContainer, so it only works after onCreate.
        initPlayer(activityContainer, activityContainer.getItemAt(position))
    }

    fun releasePlayer() {
        if (playerController != null) {
            playerController!!.release()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without arguments, args stays unset and the next line throws; newInstance always
        // supplies them.
        if (arguments != null) {
            args = arguments!!
        }
        position = args.getInt(KEY_INITIAL_POSITION)
        controlsBottomMargin = ScreenUtils.getNavigationBarHeight(requireContext())

        val metrics = ScreenUtils.getDisplayMetrics(activity!!)
        val h = metrics.heightPixels

        // The host activity must implement SlotStore, or this cast throws.
        activityContainer = activity as SlotStore
    }

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        val rootView = inflater.inflate(R.layout.fragment_video_preview, container, false)
        return rootView
    }

    // Up to API 23 playback follows resume/pause, above it start/stop.
    override fun onPause() {
        if (DeviceInfo.ActivityLifecycleUtil.sdkVersion() <= 23) {
            pausePlayback()
        }
        super.onPause()
    }
    override fun onResume() {
        super.onResume()
        if (DeviceInfo.ActivityLifecycleUtil.sdkVersion() <= 23) {
            resumePlayback()
        }
    }
    override fun onStart() {
        super.onStart()
        if (DeviceInfo.ActivityLifecycleUtil.sdkVersion() > 23) {
            resumePlayback()
        }
    }

    override fun onStop() {
        if (DeviceInfo.ActivityLifecycleUtil.sdkVersion() > 23) {
            pausePlayback()
        }
        super.onStop()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val controlsLayoutParams = timebar_control_ll.layoutParams as ViewGroup.MarginLayoutParams
        controlsLayoutParams.bottomMargin = controlsBottomMargin
        val captionLayoutParams = caption_wrapper.layoutParams as ViewGroup.MarginLayoutParams
        val controlsRow = timebar_control_ll
        val captionWrapper = caption_wrapper
        val hostActivity = activity!!
        // post defers the work until after layout, so controlsRow.height is the measured height
        // rather than 0. Example: a 126 px navigation bar, a 150 px controls row and 72 dp at
        // density 3 (216 px) give a caption margin of 492 px.
        controlsRow.post {
            captionLayoutParams.bottomMargin = (controlsBottomMargin.toFloat() + controlsRow.height + ScreenUtils.dpToPx(hostActivity, 72f)).toInt()
            captionWrapper.layoutParams = captionLayoutParams
        }


        val stateListener = PlayerStateListener()

        val videoFilePath = args.getString(KEY_VIDEO_PATH, "")
        videoFile = File(videoFilePath)
        caption = args.getString(KEY_CAPTION)
        // Tokens are replaced before markdown is applied; a null or empty caption is shown
        // unchanged.
        caption_tv.text = if (!TextUtils.isEmpty(caption)) StringUtils.applyMarkdown(formatCaption(caption!!)) else caption

        // Runs after caption is set, so the wrapper is shown only when there is caption text.
        this.setOverlayVisible(true)

        fullscreen_content_vid.setControllerShowTimeoutMs(MediaPreviewActivity.getLockDelay())

        // Stores whether the controls are visible in the activity's barHidden flag and then
        // toggles the toolbar; the host must be a MediaPreviewActivity, or the cast throws.
        fullscreen_content_vid.setControllerVisibilityListener {

            Log2.Logger.debug("SystemUI setControllerVisibilityListener visibility = $it")
            (activity as MediaPreviewActivity).barHidden = it.isVisibleFlag()
            Log2.Logger.debug("SystemUI setFullScreen to : ${it.isVisibleFlag()}")
            Log2.Logger.debug("SystemUI getFullScreen : ${(activity as MediaPreviewActivity).barHidden}")
            hideFullscreenUi()

        }
    }


    private fun hideFullscreenUi() {
        (activity as MediaPreviewActivity).toggleToolbar()
    }

    private inner class PlayerStateListener : PlayerController.ForwardingListener() {
        override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
            super.onPlayerStateChanged(playWhenReady, playbackState)
            // Only the ready and ended states reach the toolbar; all other states only pass
            // through to the parent listener.
            when (playbackState) {
                Player.STATE_READY -> {
                    Log2.Logger.info("STATE READY")
                    hideFullscreenUi()
                }
                Player.STATE_ENDED ->  {
                    Log2.Logger.info("STATE ENDED")
                    hideFullscreenUi()
                }

            }
        }

    }

    // Replaces every <$uuid,text$> token with its text part.
    fun formatCaption(cap: String): SpannableStringBuilder {
        // Group 1 captures the UUID, a comma and the text up to the nearest following $>, matched
        // lazily.
        val pattern = Pattern.compile("<\\\$((([a-fA-F0-9]{8}-[a-fA-F0-9]{4}-[a-fA-F0-9]{4}-[a-fA-F0-9]{4}-[a-fA-F0-9]{12}){1}),(.*?))\\\$>")
        var m = pattern.matcher(cap)
        var builder = SpannableStringBuilder(cap)
        while (m.find()) {
            val matched = m.group(1)
            // Splitting on every comma keeps only the piece between the first and second comma, so
            // text that contains commas is cut there. Empty text leaves a trailing empty piece
            // that is dropped, and getOrElse then yields "". Example: "Hi
            // <$123e4567-e89b-12d3-a456-426614174000,Bob$>!" becomes "Hi Bob!".
            val parts = matched.split(",".toRegex()).dropLastWhile({ it.isEmpty() }).toTypedArray()
            val replacable = parts.getOrElse(1) { "" }
            builder.replace(m.start(), m.end(), replacable)
            // The replacement changes the builder's length, so a new matcher restarts the search
            // from the start of the edited text.
            m = pattern.matcher(builder)
        }
        return builder
    }

    fun initPlayer(container: SlotStore, playbackState: PlaybackState) {
        // Rebuilds the video file from the arguments when initPlayer runs before onViewCreated has
        // set it.
        if (videoFile == null) {
            if (arguments != null) {
                args = arguments!!
            }
            val videoFilePath = args.getString(KEY_VIDEO_PATH, "")
            videoFile = File(videoFilePath)
        }

        // The URI to play is read from the arguments under the key named by
        // BuildFlavor.videoPreviewLabel.
        val videoPreviewUrlPath = args.getString(BuildFlavor.videoPreviewLabel)

        val uri = Uri.parse(videoPreviewUrlPath)
        playerController = PlayerSession(container, this, uri)
        playerController?.prepare(playbackState)
        // Removing before adding stops the callbacks from being registered twice on the session.
        playerController?.removeListener(playbackCallbacks)
        playerController?.addListener(playbackCallbacks)
    }

    override fun setOverlayVisible(visible: Boolean) {
        // Does nothing until the view exists.
        val rootView = view ?: return
        rootView.findViewById<LinearLayout>(R.id.caption_wrapper)?.updateVisibility(visible && StringUtils.isNotEmpty(caption))

    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
