/*
 * Feeds a ViewPager with one preview fragment per media item, built by getItem from the item's
 * type and path. It also keeps a lookup of live pages so the screen can reach the fragment at a
 * position. Because getItemPosition always answers POSITION_NONE, each notifyDataSetChanged tears
 * the pages down and recreates them.
 */
package me.galmevan.app.adapter

import android.app.Activity
import android.util.SparseArray
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.viewpager.widget.PagerAdapter
import me.galmevan.app.ui.fragment.SendImagePreviewFragment
import me.galmevan.app.ui.fragment.VideoPreviewFragment
import me.galmevan.core.database.model.UploadMediaPreviewMessage

/**
 * Pages of the send preview: an image page for each picked image and a video page for each
 * picked or recorded video, in the order of [items]. The screen edits [items] in place and then
 * notifies, so every page is rebuilt on each change.
 */
class MediaPreviewPagerAdapter(
        fm: FragmentManager,
        activity: Activity,
        private val items: List<UploadMediaPreviewMessage>
) : FragmentStatePagerAdapter(fm) {

    /** The pages currently alive, by pager position. */
    private val registeredFragments = SparseArray<Fragment>()

    override fun getCount(): Int = items.size

    /**
     * A null path becomes an empty string, and the position is passed so each page knows its index
     * in items.
     */
    override fun getItem(position: Int): Fragment =
            when (val item = items[position]) {
                is UploadMediaPreviewMessage.ImageMediaPreviewMessage ->
                    SendImagePreviewFragment.newInstance("", item.path ?: "", "", position)
                is UploadMediaPreviewMessage.VideoMediaPreviewMessage ->
                    VideoPreviewFragment.newInstance(item.path ?: "", position)
            }

    /** Items are removed and replaced in place, so no page keeps its position. */
    override fun getItemPosition(`object`: Any): Int = PagerAdapter.POSITION_NONE

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        // super may return a fragment the manager already holds or has restored, so the lookup
        // records whatever it returns.
        val fragment = super.instantiateItem(container, position) as Fragment
        registeredFragments.put(position, fragment)
        return fragment
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        // Dropped before super destroys the page, so getFragment does not return a page that is
        // gone.
        registeredFragments.remove(position)
        super.destroyItem(container, position, `object`)
    }

    /** The page alive at [position], or null when it is not instantiated. */
    fun getFragment(position: Int): Fragment? = registeredFragments.get(position)
}
