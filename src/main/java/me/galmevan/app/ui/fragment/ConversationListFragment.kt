/*
 * Hosts the conversation list as a child fragment inside a full-size FrameLayout and passes search
 * requests on to it. The child is looked up by tag on each access instead of being held in a
 * field. That way a list the child manager restored after a recreation is found just like a newly
 * added one.
 */
package me.galmevan.app.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import com.medupmessenger.R

/**
 * The conversations tab of the main screen: hosts the conversation list (ChatListFragment) as a
 * child fragment and hands the toolbar's search action on to it.
 */
class ConversationListFragment : Fragment() {

    private val chatList: ChatListFragment?
        get() = childFragmentManager.findFragmentByTag(CHAT_LIST_TAG) as? ChatListFragment

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return FrameLayout(inflater.context).apply {
            // The container needs an id, because the child transaction places the list into the
            // view with this id.
            id = R.id.container
            layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // After a recreation the child manager has restored the list already.
        if (chatList == null) {
            // commitNow adds the list at once, so an initSearch call right after view creation
            // already finds it.
            childFragmentManager.beginTransaction()
                .add(view.id, ChatListFragment(), CHAT_LIST_TAG)
                .commitNow()
        }
    }

    /**
     * Opens the search of the hosted list; does nothing until the list has been added.
     */
    fun initSearch() {
        chatList?.initSearch()
    }

    companion object {
        private const val CHAT_LIST_TAG = "CHAT_LIST"
    }
}
