/*
 * Pages through a list of media messages, building one preview fragment per message and keeping
 * the live fragments reachable by page index. The pager calls getItem to create a page, and
 * instantiateItem and destroyItem as pages enter and leave its retained window. Those two
 * overrides record and drop each fragment in registeredFragments, which getRegisteredFragment
 * reads.
 */
package me.galmevan.app.adapter

import android.app.Activity
import android.util.SparseArray
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.viewpager.widget.PagerAdapter
import app.media.MediaStorage
import me.galmevan.core.util.log.Logger
import me.galmevan.app.ui.fragment.ImagePreviewFragment
import me.galmevan.app.ui.fragment.VideoPreviewFragment2
import me.galmevan.core.database.model.Message
import java.util.LinkedList

class MediaPagerAdapter(fm: FragmentManager,
                        private var activity: Activity?,
                        private var mediaMessages: LinkedList<Message>) : FragmentStatePagerAdapter(fm) {

    /**
     * Holds only the fragments currently instantiated, so a lookup outside the retained window
     * returns null.
     */
    private val registeredFragments = SparseArray<Fragment>()

    fun getRegisteredFragment(position: Int): Fragment? {
        Logger.verbose("MPPadapter getRegisteredFragment registeredFragments size = " + registeredFragments.size())
        Logger.verbose("MPPadapter getRegisteredFragment mediaMessages size = " + mediaMessages.size)
        return registeredFragments.get(position)
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {

        registeredFragments.remove(position)
        super.destroyItem(container, position, `object`)

    }

    override fun getCount(): Int {

        return mediaMessages.size

    }

    override fun getItem(position: Int): Fragment {

        val message = mediaMessages[position]
        var serverUriArg = ""
        var metaArg = message.message

        // Type 6 gets the video preview and every other type gets the image preview. Both receive
        // the server URI (empty when missing), the local path, the message text and the page
        // index.
        when (message.messageType) {
            // message type 6 opens in the video preview
            6 -> {
                serverUriArg = message.serverMediaUri ?: ""
                // The local path is built from the activity's files directory, so building a page
                // with a null activity throws here.
                val pathArg = MediaStorage.getMediaPath(message, "medupmessenger", activity?.filesDir?.path!!)
                return VideoPreviewFragment2.newInstance(
                        serverUriArg,
                        pathArg,
                        metaArg,
                        position
                )
            }
            else -> {
                serverUriArg = message.serverMediaUri ?: ""
                val pathArg = MediaStorage.getMediaPath(message, "medupmessenger", activity?.filesDir?.path!!)
                return ImagePreviewFragment.newInstance(serverUriArg, pathArg, metaArg, position)
            }
        }
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val fragment = super.instantiateItem(container, position) as Fragment
        Logger.verbose("MPPadapter instantiateItem container = $container")
        Logger.verbose("MPPadapter instantiateItem position = $position")
        registeredFragments.put(position, fragment)
        return fragment
    }

    override fun getItemPosition(`object`: Any): Int {
        // POSITION_NONE for every page makes notifyDataSetChanged discard and recreate all pages
        // rather than keep fragments for old positions.
        return PagerAdapter.POSITION_NONE
    }
}
