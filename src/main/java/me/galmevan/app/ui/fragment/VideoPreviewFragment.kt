/*
 * Plays a local video on one page of the send preview and ties a PlayerSession's life to the
 * fragment's onStart and onStop. The playback state lives in the hosting activity, which must
 * implement SlotStore, under this page's position. A page that stops stores its state and releases
 * its player, and a page that starts again prepares a new session from that state. Path and
 * position come from the arguments set by newInstance.
 */
package me.galmevan.app.ui.fragment

import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.medupmessenger.R
import java.io.File
import me.galmevan.app.util.player.PlaybackState
import me.galmevan.app.util.player.PlayerHost
import me.galmevan.app.util.player.PlayerSession
import me.galmevan.app.util.player.SlotStore
import me.galmevan.core.util.view.updateVisibility

/**
 * One page of the send preview that plays a picked or recorded video from its local path. The
 * caption is typed in the hosting screen, so this page shows none. The playback position of the
 * page is kept in the host's [SlotStore] under the page position while the page is not shown.
 */
class VideoPreviewFragment : Fragment(), PlayerHost {

    private var position = 0
    /**
     * Empty when the arguments carry no path; restorePlayback then creates no player.
     */
    private var videoPath: String = ""
    /**
     * Set by restorePlayback and cleared by savePlayback; restorePlayback checks it so that a
     * second player is never prepared over the first.
     */
    private var session: PlayerSession? = null

    /** The hosting screen, which keeps each page's playback state; it must be a SlotStore. */
    private val slotStore: SlotStore
        get() = requireActivity() as SlotStore

    override fun getPlayerView(): View = requireView().findViewById(R.id.fullscreen_content_vid)

    /** The pager position of this page, which is also its slot in the host's store. */
    override fun getCurrentWindowIndex(): Int = position

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            position = it.getInt(KEY_POSITION)
            videoPath = it.getString(KEY_VIDEO_PATH, "")
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
            inflater.inflate(R.layout.fragment_video_preview, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<View>(R.id.caption_wrapper)?.updateVisibility(false)
    }

    override fun onStart() {
        super.onStart()
        restorePlayback()
    }

    override fun onStop() {
        // The state is saved before super.onStop, and restored after super.onStart, when the view
        // already exists.
        savePlayback()
        super.onStop()
    }

    /**
     * Stores where the video stands in this page's slot and releases the player; with no player
     * a fresh state is stored.
     */
    fun savePlayback() {
        // Without an activity there is no SlotStore to write to, so nothing is stored and the
        // session is left as it is.
        if (activity == null) return
        slotStore.setItemAt(position, session?.getPlaybackState() ?: PlaybackState())
        session?.release()
        session = null
    }

    /**
     * Prepares the player again from the state stored in this page's slot. Does nothing before
     * the view exists or while a player is already prepared.
     */
    fun restorePlayback() {
        if (view == null || session != null || videoPath.isEmpty()) return
        // The session gets the store and this host together with the file URI, and starts from the
        // state in this page's slot, which savePlayback filled when the page last stopped.
        session = PlayerSession(slotStore, this, Uri.fromFile(File(videoPath))).also {
            it.prepare(slotStore.getItemAt(position))
        }
    }

    companion object {
        private const val KEY_VIDEO_PATH = "video-path-tobe-sent"
        private const val KEY_POSITION = "position-args"

        /** A page playing the video at [videoPath], shown at pager [position]. */
        fun newInstance(videoPath: String, position: Int): VideoPreviewFragment {
            val fragment = VideoPreviewFragment()
            fragment.arguments = Bundle().apply {
                putString(KEY_VIDEO_PATH, videoPath)
                putInt(KEY_POSITION, position)
            }
            return fragment
        }
    }
}
