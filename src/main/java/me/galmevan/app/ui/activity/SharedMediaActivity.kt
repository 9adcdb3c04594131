/*
 * Shows the media and documents shared in one conversation thread as two swipeable tabs. The
 * thread comes from the "conv-thread-args" parcelable extra. initView reads it, sets the toolbar
 * title and builds the pager, and both fragments get the same thread. The activity registers
 * itself as the page-change listener, but its three callbacks have empty bodies.
 */
package me.galmevan.app.ui.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.viewpager.widget.ViewPager
import com.medupmessenger.R
import kotlinx.android.synthetic.main.activity_shared_media.*
import me.galmevan.app.adapter.FragmentTabAdapter
import me.galmevan.app.ui.base.BaseActivity
import me.galmevan.app.chat.media.DownloadPresenter
import me.galmevan.app.chat.media.DownloadScreen
import me.galmevan.app.ui.fragment.SharedDocumentsFragment
import me.galmevan.app.ui.fragment.SharedMediaFragment
import me.galmevan.core.database.model.ConversationThread

class SharedMediaActivity : BaseActivity<DownloadPresenter>(), DownloadScreen, ViewPager.OnPageChangeListener {

    override fun getLayoutResId(): Int
        = R.layout.activity_shared_media

    private var conversationThread: ConversationThread? = null
    private lateinit var viewPagerAdapter: FragmentTabAdapter

    companion object SharedMediaIntentFactory {
        /**
         * createIntent and newIntent produce the same intent; a null thread goes in as the extra
         * and later leads to an error.
         */
        fun createIntent(context: Context, thread: ConversationThread?): Intent = Intent(context, SharedMediaActivity::class.java)
                .putExtra("conv-thread-args", thread)

        fun newIntent(context: Context, thread: ConversationThread?): Intent = createIntent(context, thread)
    }

    override fun onInitialized(state: Bundle?) {
        super.onInitialized(state)
    }

    override fun setupComponents() {
        appComponent.inject(this)
    }

    override fun initView() {
        super.initView()

        conversationThread = intent.getParcelableExtra("conv-thread-args")
        // A missing thread shows an error, but the screen still opens with an empty title and no
        // tabs.
        if(conversationThread == null){
            showError(Throwable("Something when wrong"))
        }

        // All three branches show the thread name, with an empty string when it is absent.
        if(conversationThread?.type == 1){
            toolbar.show(this, conversationThread?.threadName.orEmpty())
        }else if(conversationThread?.type == 3){
            toolbar.show(this, conversationThread?.threadName.orEmpty())
        }else{
            toolbar.show(this, conversationThread?.threadName.orEmpty())
        }

        setupViewPager()
    }

    private fun setupViewPager() {
        viewPagerAdapter = FragmentTabAdapter(supportFragmentManager)
        // Tabs are added only when a thread exists: media first, then documents.
        conversationThread?.also {
            viewPagerAdapter.addFragment(SharedMediaFragment.newInstance(it), getString(R.string.media_tab_text))
            viewPagerAdapter.addFragment(SharedDocumentsFragment.newInstance(it), getString(R.string.document_tab_text))
        }
        viewPager.adapter = viewPagerAdapter
        // Calls the selection callback for page 0 by hand before the listener is attached; its
        // body is empty.
        onPageSelected(0)
        // attaching listener on viewPager
        viewPager.addOnPageChangeListener(this)
        // With a limit of 2 and only two tabs, neither fragment is destroyed when the user swipes
        // between them.
        viewPager.offscreenPageLimit = 2
        // Builds the tab strip from the adapter's pages, so it has to run after the adapter is
        // set.
        tabLayout.setupWithViewPager(viewPager)
    }

    override fun onPageScrollStateChanged(state: Int) {
    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
    }

    override fun onPageSelected(position: Int) {
    }
}
