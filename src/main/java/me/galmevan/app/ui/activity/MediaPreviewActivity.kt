/*
 * Full-screen pager showing a conversation thread's media, one message per page, under a toolbar
 * that slides away and a popup action menu. The intent supplies the tapped message and its thread;
 * loadSelectedMessage seeds mediaList with that message and asks the presenter for the thread's
 * media. showMessage collects incoming messages into sortedMedia in comparator order, and
 * clearComposer copies that into mediaList, refreshes the adapter and jumps to the tapped message.
 * Toolbar visibility, the pages' overlays and immersive mode are driven by barHidden plus delayed
 * handler posts. As a SlotStore it also keeps one PlaybackState per mapped item key.
 */
package me.galmevan.app.ui.activity

import android.annotation.SuppressLint
import android.content.ClipData
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.os.Handler
import android.os.Parcelable
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import android.view.animation.AccelerateInterpolator
import android.view.animation.DecelerateInterpolator
import android.widget.ImageButton
import androidx.appcompat.widget.PopupMenu
import androidx.collection.ArrayMap
import androidx.core.content.FileProvider
import androidx.viewpager.widget.ViewPager
import com.medupmessenger.R
import java.io.File
import java.util.Collections
import java.util.LinkedList
import java.util.Locale
import me.galmevan.core.util.log.Log2
import app.media.MediaStorage
import com.medupmessenger.R.id as ViewIds
import me.galmevan.app.adapter.MediaPagerAdapter
import me.galmevan.app.d.conversation.ZoomOutPageTransformer
import me.galmevan.app.ui.base.BaseActivity
import me.galmevan.app.ui.base.ConversationActivity
import me.galmevan.app.media.MessagePresenter
import me.galmevan.app.media.MessageView
import me.galmevan.app.ui.fragment.VideoPreviewFragment2
import me.galmevan.app.ui.view.MediaPreviewViewPager
import me.galmevan.app.ui.view.ToolbarGalmevan
import me.galmevan.app.util.GlideHelper
import me.galmevan.app.util.features.BuildFlavor
import me.galmevan.app.util.features.showToast
import me.galmevan.app.util.features.showToastRes
import me.galmevan.app.util.player.IntMapper
import me.galmevan.app.util.player.PlaybackState
import me.galmevan.app.util.player.SlotStore
import me.galmevan.core.database.model.ConversationThread
import me.galmevan.core.database.model.Message
import me.galmevan.core.util.ClipboardUtils
import me.galmevan.core.util.ComparatorUtils
import me.galmevan.core.util.ScreenUtils
import me.galmevan.core.util.view.formatDateOrFallback
import me.galmevan.core.util.view.formatTime24h
import me.galmevan.core.util.view.updateVisibility

/**
 * Acts as the presenter's MessageView, the pager's page listener and the store of per-item
 * playback state for the pages it hosts.
 */
class MediaPreviewActivity : BaseActivity<MessagePresenter>(), MessageView,
    ViewPager.OnPageChangeListener, SlotStore {

    /**
     * Implemented by page fragments that draw their own overlay; setFragmentOverlay reaches them
     * only through this interface, so fragments without it are left untouched.
     */
    interface OverlayToggleable {
        fun setOverlayVisible(visible: Boolean)
    }

    companion object {
        private val messageExtraKey = "message-extra-args"
        private val threadSourceExtraKey = "thread-source-extra-args"
        private val lockedStateKey = "isLocked"
        /**
         * Milliseconds used for every toolbar slide and for the delays that wait for a slide to
         * end.
         */
        private val animDuration = 300
        private val lockDelay = 1500


        /**
         * initView reads both extras back: the thread with getThreadSourceKey and the message with
         * getMessageExtraKey.
         */
        fun createIntent(appContext: Context, message: Message, source: ConversationThread): Intent {
            return Intent(appContext,
                MediaPreviewActivity::class.java).putExtra(getMessageExtraKey(), message)
                .putExtra(getThreadSourceKey(), source)
        }


        fun getMessageExtraKey(): String {
            return messageExtraKey
        }

        fun getThreadSourceKey(): String {
            return threadSourceExtraKey
        }

        fun getAnimDuration(): Int {
            return animDuration
        }

        /**
         * The toolbar slide duration in milliseconds, as animators take it.
         */
        fun getAnimationDuration(): Long = animDuration.toLong()

        fun getLockDelay(): Int {
            return lockDelay
        }
    }

    override fun setupComponents() {
        appComponent.inject(this)
    }

    /**
     * True while the toolbar counts as hidden; toggleToolbar branches on it, and toggleChrome
     * shows page overlays only while it is false.
     */
    var barHidden = false

    /**
     * Index into mediaList of the page on screen; onPageSelected reads the old value before
     * overwriting it so it can pause the page being left.
     */
    private var currentPosition = 0


    private lateinit var adapter: MediaPagerAdapter

    private lateinit var selectedMessage: Message

    /**
     * Order matters: threadSource must be set before loadSelectedMessage, which only asks for the
     * thread's media when a thread is present, and the adapter must be built after it, because
     * that call replaces mediaList with a new list.
     */
    override fun initView() {
        barHidden = true
        val viewPager: MediaPreviewViewPager =
            findViewById<View>(ViewIds.fullscreen_view_pager) as MediaPreviewViewPager
        // Pager stays hidden until clearComposer has filled the list and made it visible again.
        viewPager.updateVisibility(false, true)

        val extras = intent.extras
        if (extras != null) {
            val parcelable = extras.getParcelable<Parcelable>(getThreadSourceKey())
            if (parcelable != null) {
                threadSource = parcelable as ConversationThread
            }
        }


        // May call finish() when the media file is missing; setup below still runs in that case.
        loadSelectedMessage(intent)


        val fm = supportFragmentManager
        // The adapter keeps this list instance; clearComposer later edits it in place with clear
        // and addAll, so the adapter and the activity share the same list.
        adapter = MediaPagerAdapter(fm, this, mediaList)


        // Keeps the toolbar drawn above the pager, which sits under it in full screen.
        findViewById<View>(ViewIds.layoutToolbar)!!.bringToFront()
        findViewById<ToolbarGalmevan>(ViewIds.layoutToolbar)!!.setSearchDisabled(true)
        updateTitle(selectedMessage)

        findViewById<ToolbarGalmevan>(ViewIds.layoutToolbar)!!.setBackgroundResource(R.color.black_overlay)

        val imgActionButton1: ImageButton =
            findViewById<ToolbarGalmevan>(ViewIds.layoutToolbar).imgActionButton1

        // Popup anchored to the toolbar's first action button; showFilterPopup fills it each time
        // it opens.
        actionMenu = PopupMenu(this, imgActionButton1)
        setupMenuListener()

        findViewById<MediaPreviewViewPager>(ViewIds.fullscreen_view_pager)!!.setAdapter(adapter)


        // currentPosition is 0 here, the only page at this point; clearComposer moves to the real
        // index later.
        findViewById<MediaPreviewViewPager>(ViewIds.fullscreen_view_pager)!!.setCurrentItem(
            currentPosition)
        findViewById<MediaPreviewViewPager>(ViewIds.fullscreen_view_pager)!!.setPageTransformer(true,
            ZoomOutPageTransformer())
        findViewById<MediaPreviewViewPager>(ViewIds.fullscreen_view_pager)!!.addOnPageChangeListener(
            this)
        // Keeps up to three pages on each side alive, so getRegisteredFragment can still find
        // neighbouring fragments to pause or resume.
        findViewById<MediaPreviewViewPager>(ViewIds.fullscreen_view_pager)!!.setOffscreenPageLimit(3)
        // "window" is the Context.WINDOW_SERVICE name.
        val wm = getSystemService("window") as WindowManager
        val display = wm.defaultDisplay
        // Rotation 1 is Surface.ROTATION_90; a configuration with orientation 2
        // (ORIENTATION_LANDSCAPE) is then passed through onConfigurationChanged.
        if (display.rotation == 1) {
            val cfg = Configuration()
            cfg.orientation = 2
            onConfigurationChanged(cfg)
        }
        // Each tap on the action button maps to whether the current page's message text is
        // non-empty, which decides whether Copy is offered; an empty text gives false and no Copy
        // item.
        disposables?.let {
            it.add(findViewById<ToolbarGalmevan>(ViewIds.layoutToolbar)!!.createObservable(
                ToolbarGalmevan.ToolbarElement.IMAGE_ACTION_1)
                .map({ `object` ->
                    mediaList[currentPosition].message.length > 0
                }).subscribe(this::showFilterPopup))
        }

    }

    /**
     * Built while the activity is constructed, so its posts run on the thread that created the
     * activity; all toolbar timing goes through it so pending steps can be cancelled.
     */
    private val handler = Handler()
    /**
     * Posted by showToolbar after barHidden is already false, so toggleChrome here makes the page
     * overlay visible.
     */
    private val revealAction: () -> Unit = {
        // Slide the toolbar back in
        findViewById<ToolbarGalmevan>(ViewIds.layoutToolbar).apply {
            animate().translationY(0f).setInterpolator(DecelerateInterpolator())
                .setDuration(animDuration.toLong()).start()
        }
        toggleChrome()
    }

    // Switches to sticky immersive fullscreen once the toolbar is gone
    @SuppressLint("InlinedApi")
    private val hideRunnable = Runnable {
        findViewById<MediaPreviewViewPager>(ViewIds.fullscreen_view_pager)
            .setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LOW_PROFILE or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
            )

    }

    /**
     * Hides the toolbar when run.
     */
    private val lockRunnable = Runnable { hideToolbar() }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        val orientation = newConfig.orientation
    }


    /**
     * Drops Glide's memory cache, trims with level 80 (ComponentCallbacks2.TRIM_MEMORY_COMPLETE),
     * then asks the VM to collect.
     */
    override fun onLowMemory() {
        super.onLowMemory()
        GlideHelper.get(applicationContext).clearMemory()
        GlideHelper.get(applicationContext).trimMemory(80)
        System.gc()
    }


    /**
     * Moving from page 1 to page 2: the fragment at 1 is paused if it is a video page,
     * currentPosition becomes 2, and the fragment at 2 resumes. Pages with no registered fragment
     * fail the is-checks and are skipped.
     */
    override fun onPageSelected(position: Int) {
        val previousFragment = adapter.getRegisteredFragment(currentPosition)
        if (previousFragment is VideoPreviewFragment2) {
            previousFragment.pausePlayback()
        }
        currentPosition = position
        val currentFragment = adapter.getRegisteredFragment(currentPosition)
        if (currentFragment is VideoPreviewFragment2) {
            currentFragment.resumePlayback()
        }
        val message = mediaList[position]
        updateTitle(message)
        toggleChrome()
    }

    /**
     * Stores the pager's lock flag under "isLocked" when the pager exists.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        if (findViewById<MediaPreviewViewPager>(ViewIds.fullscreen_view_pager) != null) {
            outState.putBoolean(lockedStateKey,
                findViewById<MediaPreviewViewPager>(ViewIds.fullscreen_view_pager)!!.isLocked);
        }
        super.onSaveInstanceState(outState)
    }

    /**
     * Needs sortedMedia already sorted by the same comparator, as showMessage keeps it.
     * binarySearch returns -(insertion point) - 1 when absent, and inv() turns that back into the
     * insertion point: with three messages and the tapped one sorting between the first two, -2
     * becomes 1, so it is inserted at 1 and the pager opens on page 1. A found equal gives an
     * index at or next to it.
     */
    override fun clearComposer() {
        var index = Collections.binarySearch(sortedMedia,
            selectedMessage,
            ComparatorUtils.getMessageComparator(1))
        if (index < 0)
            index = index.inv()
        sortedMedia.add(index, selectedMessage)
        mediaList.clear()
        mediaList.addAll(sortedMedia)
        adapter.notifyDataSetChanged()
        currentPosition = index
        findViewById<MediaPreviewViewPager>(ViewIds.fullscreen_view_pager)!!.setCurrentItem(
            currentPosition)
        this.updateTitle(mediaList[this.currentPosition])
        // The toolbar slides in first; the pager appears only after animDuration, when that slide
        // has ended.
        showToolbar()
        handler.postDelayed(Runnable {
            findViewById<MediaPreviewViewPager>(ViewIds.fullscreen_view_pager)!!.updateVisibility(
                true)
        }, animDuration.toLong())
    }

    /**
     * Sender label: inOutType 2 takes the presenter's draftMessage; otherwise a thread of type 2
     * uses the message's sender name, and any other thread its thread name. With no thread and
     * inOutType not 2, the label stays null.
     */
    private fun updateTitle(message: Message) {
        var sender: String? = null
        if (message.inOutType == 2) {
            sender = presenter.draftMessage

        } else {
            if (threadSource != null && threadSource!!.type == 2) {
                if (message.fromUser != null)
                    sender = message.fromUser!!.name;
            } else {
                if (threadSource != null)
                    sender = threadSource!!.threadName
            }
        }
        // Subtitle is "<date or today/yesterday label>, <24-hour time>", formatted with
        // Locale.ENGLISH so the separator does not change with the device locale.
        findViewById<ToolbarGalmevan>(ViewIds.layoutToolbar)!!.showWithSubTitleAndActionImage(this,
            sender,
            String.format(Locale.ENGLISH,
                "%s, %s",
                message.time.formatDateOrFallback(getString(R.string.today),
                    getString(R.string.yesterday)),
                message.time.formatTime24h()),
            R.drawable.ic_btn_back_glow,
            R.drawable.ic_threedot_white)

        findViewById<ToolbarGalmevan>(ViewIds.layoutToolbar)!!.setTitleTextColor(resources.getColor(
            R.color.white))

        findViewById<ToolbarGalmevan>(ViewIds.layoutToolbar)!!.hideShadow()
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_media_preview
    }

    /**
     * Only places the message in sortedMedia at its sorted slot; the pager does not change until
     * clearComposer copies sortedMedia into mediaList.
     */
    override fun showMessage(message: Message) {
        var index = java.util.Collections.binarySearch(sortedMedia,
            message,
            ComparatorUtils.getMessageComparator(1))
        if (index < 0)
            index = index.inv()
        sortedMedia.add(index, message)
    }

    override fun onPageScrollStateChanged(state: Int) {
    }

    override fun onPageScrolled(
        position: Int,
        positionOffset: Float,
        positionOffsetPixels: Int,
    ) {
    }

    override fun onPointerCaptureChanged(hasCapture: Boolean) {
    }

    /**
     * With no mapper, a negative index or no key for the index, a fresh PlaybackState is returned
     * but not stored. Otherwise the first request for a key creates and stores one, so later calls
     * for that key get the same object.
     */
    override fun getItemAt(index: Int): PlaybackState? {
        if (this.itemIdProvider == null || index < 0)
            return PlaybackState()
        val key = this.itemIdProvider.map(index) ?: return PlaybackState()
        return if (this.itemStates.get(key) != null) {
            this.itemStates[key]
        } else {
            val state = PlaybackState()
            this.itemStates.put(key,
                state)
            state
        }


    }

    /**
     * Ignored in the same cases that make getItemAt return an unstored state.
     */
    override fun setItemAt(index: Int, state: PlaybackState) {
        if (this.itemIdProvider == null || index < 0)
            return
        val key = this.itemIdProvider.map(index)
        if (key != null)
            this.itemStates.put(key,
                state)
    }

    /**
     * Backs the adapter's pages; position n shows mediaList[n].
     */
    private var mediaList = LinkedList<Message>()
    /**
     * Messages kept in comparator order; copied into mediaList by clearComposer.
     */
    private var sortedMedia = ArrayList<Message>()
    private var actionMenu: PopupMenu? = null
    private var threadSource: ConversationThread? = null

    /**
     * Finishes with a toast when the media file is absent, unless the BuildFlavor dark mode flag
     * is enabled. Otherwise the pager list is reset to just this message at position 0.
     */
    private fun loadSelectedMessage(intent: Intent?) {
        if (intent == null)
            return
        // The message extra must be present: the cast fails on null.
        selectedMessage = intent.getParcelableExtra<Message>(getMessageExtraKey()) as Message
        // The file path comes from the message, the "medupmessenger" folder name and this app's
        // files directory.
        if ((!File(MediaStorage.getMediaPath(selectedMessage, "medupmessenger", filesDir.path))
                .exists()) && !BuildFlavor.darkModeEnabled
        ) {
            showToast(if (selectedMessage.messageType == 6) "No Video Found!" else "No Image Found!")
            finish()
            return
        }
        // A new list instance, so the adapter must be created after this call to see it.
        mediaList = LinkedList<Message>()
        mediaList.add(selectedMessage)
        currentPosition = 0
        if (threadSource != null) {
            // Requests the rest of the thread's media around this message, passing its thread id,
            // id, time, the thread type and the BuildFlavor flag.
            presenter.sendMessage(selectedMessage.threadID,
                selectedMessage.id,
                selectedMessage.time,
                threadSource!!.type,
                BuildFlavor.darkModeEnabled)
        }
    }

    /**
     * A missing fragment or one not implementing OverlayToggleable makes this a no-op.
     */
    private fun setFragmentOverlay(visible: Boolean) {

        (adapter?.getRegisteredFragment(currentPosition) as? OverlayToggleable)?.setOverlayVisible(
            visible)

    }

    /**
     * The overlay mirrors the toolbar: shown while the toolbar is visible, hidden otherwise.
     */
    private fun toggleChrome() {
        setFragmentOverlay(!barHidden);
    }

    /**
     * Turns a pager index into the key under which itemStates keeps its PlaybackState; if null,
     * the SlotStore methods store nothing.
     */
    private val itemIdProvider: IntMapper? = IntMapper.Holder.getInstance()

    private val itemStates: ArrayMap<Any?, PlaybackState?> = ArrayMap<Any?,
            PlaybackState?>()


    /**
     * Plain ints used as menu item ids, hence the ResourceType suppression; showFilterPopup adds
     * items with these ids and the menu listener matches on them, so both sides must use the same
     * fields.
     */
    @SuppressLint("ResourceType")
    private val allMediaItemId: Int = 16

    @SuppressLint("ResourceType")
    private val shareItemId: Int = 17

    @SuppressLint("ResourceType")
    private val copyItemId: Int = 18


    @SuppressLint("ResourceType")
    private val filterItemId: Int = 31

    fun toggleToolbar() {
        if (barHidden) {
            showToolbar()
        } else {
            hideToolbar()
        }
    }

    /**
     * Moves the toolbar up by its height plus the status bar height so it clears the top edge; a
     * 56 px toolbar under a 24 px status bar ends at -80. Cancels a pending reveal, then switches
     * to immersive mode once the slide has had animDuration to finish.
     */
    private fun hideToolbar() {
        findViewById<ToolbarGalmevan>(ViewIds.layoutToolbar)!!.animate()
            .translationY((-findViewById<ToolbarGalmevan>(ViewIds.layoutToolbar)!!.height
                    - ScreenUtils.getStatusBarHeight(resources)).toFloat())
            .setInterpolator(
                AccelerateInterpolator())
            .setDuration(animDuration.toLong())
            .start()
        setFragmentOverlay(false)
        barHidden = true
        handler.removeCallbacks(revealAction)

        handler.postDelayed(hideRunnable, animDuration.toLong())
    }


    /**
     * Cancels a pending hideRunnable so a hide still in progress cannot re-enter immersive mode
     * after the toolbar comes back.
     */
    private fun showToolbar() {
        // Show the system bar

        findViewById<MediaPreviewViewPager>(ViewIds.fullscreen_view_pager)!!.setSystemUiVisibility(
            View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN)

        barHidden = false
        handler.removeCallbacks(hideRunnable)
        handler.post(revealAction)

    }


    private fun setupMenuListener() {
        if (this.actionMenu != null)
            actionMenu!!.setOnMenuItemClickListener(object :
                PopupMenu.OnMenuItemClickListener {
                override fun onMenuItemClick(item: MenuItem): Boolean {
                    val itemId = item.itemId
                    if (itemId == allMediaItemId) {
                        if (threadSource != null)
                            // Opens the thread's shared media screen; with no thread the click is
                            // still consumed.
                            startActivity(SharedMediaActivity.createIntent(this@MediaPreviewActivity,
                                threadSource as ConversationThread))
                        return true
                    } else if (itemId == shareItemId) {
                        Log2.debug("SHARE MEDIA")
                        try {
                            val shareIntent = Intent("android.intent.action.SEND")
                            val shareMessage = mediaList.get(currentPosition)
                            val selectedMessageFile = MediaStorage.getMediaPath(mediaList.get(
                                currentPosition),
                                "medupmessenger",
                                filesDir.path)
                            // The FileProvider authority must match a provider declared by the
                            // app, or getUriForFile throws and the catch returns false.
                            shareIntent.putExtra("android.intent.extra.STREAM",
                                FileProvider.getUriForFile(this@MediaPreviewActivity,
                                    "com.medupmessenger.provider",
                                    File(selectedMessageFile)));

                            // Type 6 is shared as video/mp4 and type 5 as image/jpeg; any other
                            // type opens no chooser but still returns true.
                            if (shareMessage != null && shareMessage.messageType == 6) {
                                shareIntent.setType("video/mp4");
                                startActivity(Intent.createChooser(shareIntent,
                                    this@MediaPreviewActivity.getString(R.string.share_video)))
                            } else if (shareMessage != null && shareMessage.messageType == 5) {
                                shareIntent.setType("image/jpeg");
                                startActivity(Intent.createChooser(shareIntent,
                                    this@MediaPreviewActivity.getString(R.string.share_image)))
                            }
                            return true
                        } catch (e: java.lang.Exception) {
                            e.printStackTrace()
                            return false
                        }
                    } else if (itemId == copyItemId) {
                        // The copied text is the message text after
                        // ConversationActivity.ExtraKeys.parseText; nothing is copied when no
                        // clipboard manager is returned.
                        val clipboard = ClipboardUtils.getClipboardManager(
                            this@MediaPreviewActivity)
                        if (clipboard != null) {
                            clipboard
                                .setPrimaryClip(ClipData.newPlainText(getString(R.string.copied_text),
                                    ConversationActivity.ExtraKeys.parseText(
                                        mediaList[currentPosition].message).toString()))
                            this@MediaPreviewActivity.showToastRes(R.string.copied_to_clipboard)
                        }
                        return true
                    } else if (itemId == filterItemId) {
                        // Filter is consumed without further action.
                        return true
                    }
                    return false
                }
            })
    }

    /**
     * The menu is rebuilt on every open: All media always, Share only when
     * BuildFlavor.searchDisabled is set, and Copy in group 2 only when the current message has
     * text.
     */
    private fun showFilterPopup(hasText: Boolean) {
        val menu = if (actionMenu != null) actionMenu!!.menu else null
        menu?.clear()
        menu?.add(1, allMediaItemId, 0, R.string.menu_item_all_media);
        if (BuildFlavor.searchDisabled)
            menu?.add(1,
                shareItemId,
                1,
                R.string.menu_item_share)
        if (hasText)
            menu?.add(2, copyItemId, 1, R.string.menu_item_copy);
        actionMenu?.show()
    }

    /** This screen, whose files directory holds the thread's media. */
    override fun getContext(): Context = this
}
