/*
 * Lets the user preview images and videos before they are sent to a conversation thread, with a
 * caption for each item. Media comes from a gallery picker, from the camera activity, or from one
 * path passed in the launch intent. addMediaPaths rebuilds previewMessages, and both the
 * full-screen pager and the thumbnail strip read that list. The editor text is saved into an item
 * when its page is left and loaded when a page is entered. Send hands the list to the presenter,
 * and showMediaUploads returns the result to the caller and finishes.
 */
package me.galmevan.app.ui.activity

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.view.WindowManager
import android.webkit.MimeTypeMap
import androidx.collection.ArrayMap
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.viewpager.widget.ViewPager
import com.linkedin.android.spyglass.mentions.MentionsEditable
import com.linkedin.android.spyglass.suggestions.SuggestionsResult
import com.linkedin.android.spyglass.suggestions.interfaces.SuggestionsResultListener
import com.linkedin.android.spyglass.suggestions.interfaces.SuggestionsVisibilityManager
import com.linkedin.android.spyglass.tokenization.QueryToken
import com.linkedin.android.spyglass.tokenization.impl.WordTokenizer
import com.linkedin.android.spyglass.tokenization.impl.WordTokenizerConfig
import com.linkedin.android.spyglass.tokenization.interfaces.QueryTokenReceiver
import com.medupmessenger.R
import droidninja.filepicker.FilePickerBuilder
import java.io.Serializable
import java.util.Arrays
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.android.synthetic.main.activity_send_media_preview.*
import timber.log.Timber
import me.galmevan.app.media.ThreadPresenter
import me.galmevan.app.media.ThreadView
import me.galmevan.app.adapter.ItemBinder
import me.galmevan.app.adapter.MediaPreviewAdapter
import me.galmevan.app.adapter.MediaPreviewPagerAdapter
import me.galmevan.app.adapter.MemberSearchAdapter
import me.galmevan.app.ui.base.BaseActivity
import me.galmevan.app.d.conversation.ZoomOutPageTransformer
import me.galmevan.app.ui.fragment.VideoPreviewFragment
import me.galmevan.app.ui.view.MediaPreviewViewPager
import me.galmevan.app.util.GlideHelper as GlideApp
import me.galmevan.app.util.KeyboardUtils
import me.galmevan.app.util.features.BuildFlavor
import me.galmevan.app.util.player.IntMapper
import me.galmevan.app.util.player.PlaybackState
import me.galmevan.app.util.player.SlotStore
import me.galmevan.core.database.model.BoardMember
import me.galmevan.core.database.model.ConversationThread
import me.galmevan.core.database.model.UploadMediaMessage
import me.galmevan.core.database.model.UploadMediaPreviewMessage
import me.galmevan.core.util.view.isVisible
import me.galmevan.core.util.view.splitFileNameAndExtension
import me.galmevan.core.util.view.updateVisibility

class SendMediaPreviewActivity : BaseActivity<ThreadPresenter>(), ThreadView,
        QueryTokenReceiver, SuggestionsResultListener, SuggestionsVisibilityManager, ViewPager.OnPageChangeListener,
        MediaPreviewAdapter.OnMediaSelectedListener, KeyboardUtils.KeyboardCallback, SlotStore {

    // whether or not there is a on-going send process
    private val sendInProgress = AtomicBoolean()

    /**
     * Read from the launch intent in initialize; without it the activity calls finish().
     */
    private var thread: ConversationThread? = null

    private lateinit var mentionListAdapter: MemberSearchAdapter
    /**
     * Filled by showMembers and searched locally by queryBoardMembers for mention suggestions; it
     * stays empty until showMembers runs.
     */
    private var boardMembers: MutableList<BoardMember>? = null
    private lateinit var filePicker: FilePickerBuilder

    private lateinit var pagerAdapter: MediaPreviewPagerAdapter
    private var thumbAdapter: MediaPreviewAdapter? = null

    /**
     * True while the soft keyboard is visible, set by onKeyboardVisibilityChanged; isKeyboardShown
     * exposes it to hide the thumbnail strip.
     */
    private var locked = false
    /**
     * Index of the page whose caption is currently in the editor; null means no caption is to be
     * saved on the next page change.
     */
    private var currentPosition: Int? = null
    /**
     * Paths given to the picker as its preselection; camera results are appended here and the
     * whole preview is rebuilt from this list.
     */
    private var selectedPaths = arrayListOf<String>()

    /**
     * Backing list for both adapters; every change to it is followed by notify calls on the
     * adapters.
     */
    private var previewMessages = mutableListOf<UploadMediaPreviewMessage>()

    /**
     * Translates a pager position into a key for itemStateMap, so playback state stays tied to an
     * item rather than to a raw index.
     */
    private val itemKeyCache: IntMapper =
            IntMapper.getInstance()
    private val itemStateMap = ArrayMap<Any, PlaybackState>()

    override val isKeyboardShown: Boolean
        get() = locked

    override fun setupComponents() {
        appComponent.inject(this)
    }

    override fun showLoading(show: Boolean) {
        super<BaseActivity>.showLoading(show)
    }

    /**
     * Runs only when debugMenuEnabled registered this receiver; it filters members synchronously,
     * so the result is delivered before the single bucket name is returned.
     */
    override fun onQueryReceived(queryToken: QueryToken): List<String> {
        val buckets = Arrays.asList(MEMBER_BOARD_KEY)
        onReceiveSuggestionsResult(SuggestionsResult(queryToken, queryBoardMembers(queryToken)), MEMBER_BOARD_KEY)
        return buckets
    }

    /**
     * Each suggestion is cast to BoardMember, so every suggestion must be a BoardMember; the list
     * is shown only when at least one matched.
     */
    override fun onReceiveSuggestionsResult(result: SuggestionsResult, bucket: String) {
        val members = result.suggestions
        val boardMembers = mutableListOf<BoardMember>()
        for (suggestible in members) {
            boardMembers.add(suggestible as BoardMember)
        }
        mentionListAdapter.updateItems(ArrayList(boardMembers))
        val showing = members != null && members.size > 0
        displaySuggestions(showing)
    }

    /**
     * Case-insensitive substring match on suggestiblePrimaryText, so the keyword "an" matches
     * "Anna" and "Dan"; members with null text never match, and a null member list gives an empty
     * result.
     */
    private fun queryBoardMembers(token: QueryToken): List<BoardMember> {
        val query = token.keywords.toLowerCase()
        val members = mutableListOf<BoardMember>()
        boardMembers?.let {
            for (member in it) {
                if (member.suggestiblePrimaryText?.toLowerCase()?.contains(query) == true) {
                    members.add(member)
                }
            }
        }
        return members
    }

    override fun isDisplayingSuggestions(): Boolean {
        return mention_list_layout.isVisible()
    }

    override fun displaySuggestions(display: Boolean) {
        mention_list_layout.updateVisibility(display)
    }

    /**
     * A negative position or one that itemKeyCache cannot map gets a fresh state that is not
     * stored; otherwise the state is created once and stored, so later calls for the same item
     * return the same object.
     */
    override fun getItemAt(position: Int): PlaybackState {
        if (position < 0) {
            return PlaybackState()
        }
        val maybeKey = itemKeyCache.map(position) ?: return PlaybackState()
        var maybeState = itemStateMap[maybeKey]
        if (maybeState == null) {
            maybeState = PlaybackState()
            itemStateMap[maybeKey] = maybeState
        }
        return maybeState
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any result other than OK only matters when nothing has been picked yet, as when the user
        // backs out of the first picker or camera screen; the activity then cancels and closes.
        if (resultCode == RESULT_OK) {
            when (requestCode) {
                233 -> {
                    // An empty list cancels and closes; a non-null list replaces selectedPaths and
                    // rebuilds the preview; a null list leaves everything as it was.
                    val newDocs = data?.getStringArrayListExtra("SELECTED_PHOTOS")

                    if (newDocs != null && newDocs.isEmpty()) {
                        setResult(RESULT_CANCELED)
                        finish()
                    } else {
                        newDocs?.let {
                            this.selectedPaths = newDocs
                        }
                        if (newDocs != null) {
                            addMediaPaths(newDocs.toList())
                        }
                    }
                }

                // Request code 19 is the camera activity launched from initialize; its path is
                // read from CamActivity.filePathKey.
                19 -> {
                    val path = data?.getStringExtra(CamActivity.filePathKey)
                    if (path == null) {
                        setResult(RESULT_CANCELED)
                        finish()
                        return
                    }
                    // The MIME type comes from the file extension alone, so a path with an unknown
                    // or missing extension is rejected.
                    val extension = path.splitFileNameAndExtension().second
                    val mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension)
                    if (mimeType == null) {
                        Timber.e("can't detect mimeType of path: %s", path)
                        setResult(RESULT_CANCELED)
                        finish()
                        return
                    }
                    when {
                        mimeType.contains("video/") -> {
                            Timber.e("DIANGGAP VIDEO")
                            // The new path is appended and the whole preview is rebuilt with
                            // isCaption false, so every item, earlier ones included, is recreated
                            // with empty captions.
                            selectedPaths.add(path)
                            addMediaPaths(selectedPaths, false)
                        }
                        mimeType.contains("image/") -> {
                            selectedPaths.add(path)
                            addMediaPaths(selectedPaths, false)
                        }
                        else -> {
                            Timber.e("should be either photo or video, found: %s", mimeType)
                            setResult(RESULT_CANCELED)
                            finish()
                            return
                        }
                    }
                }
            }
        } else if ((selectedPaths.isEmpty())) {
            setResult(RESULT_CANCELED)
            finish()
        }
    }

    @SuppressLint("MissingSuperCall")
    override fun onCreate(savedInstanceState: Bundle?) {
        // BaseActivity.performCreate is called instead of super.onCreate, which is why the
        // MissingSuperCall lint check is suppressed; initialize then runs the screen setup.
        super.performCreate(savedInstanceState)
        // Keeps the keyboard hidden when the screen opens so the media is shown first.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)
        initialize(savedInstanceState)
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_send_media_preview
    }

    override fun initialize(savedInstanceState: Bundle?) {
        super.initialize(savedInstanceState)

        filePicker = FilePickerBuilder.getInstance()

        intent?.let {
            it.getParcelableExtra<Parcelable>(THREAD_EXTRA_KEY)?.let { parcelable ->
                thread = parcelable as ConversationThread
            }
            // The picker or camera is launched only on a fresh start and only when no shared path
            // was passed; after a restore the activity waits for the pending result instead of
            // launching again.
            if (savedInstanceState == null) {
                if (intent.extras?.containsKey(SendToChatActivity.extrasKey) != true) {
                    // The gallery is the default when PICK_FROM_GALLERY_KEY is absent.
                    if (intent.getBooleanExtra(PICK_FROM_GALLERY_KEY, true)) {
                        openFilePicker()
                    } else {
                        startActivityForResult(Intent(this, CamActivity::class.java), 19)
                    }
                }
            }
        }
        if (thread == null) {
            finish()
        }
        layoutToolbar.show(this, thread?.threadName)
        layoutToolbar.setBackgroundResource(R.color.black_overlay)
        layoutToolbar.setBackButtonImageResource(R.drawable.ic_btn_back_glow)
        layoutToolbar.setTitleTextColor(layoutToolbar.resources.getColor(R.color.white))
        layoutToolbar.hideShadow()
        layoutToolbar.setActionImage1Resource(R.drawable.ic_btn_delete_glow)

        val baseConfig = WordTokenizerConfig.Builder()
        baseConfig.setThreshold(99999999)
        val mentionConfig = baseConfig.build()

        val queryTokenizer = WordTokenizer(mentionConfig)
        input_message_et.setTokenizer(queryTokenizer)

        if (BuildFlavor.debugMenuEnabled) {
            // Mention queries are wired only in builds with the debug menu enabled; otherwise the
            // tokenizer never calls onQueryReceived.
            input_message_et.setQueryTokenReceiver(this)
        }
        input_message_et.setSuggestionsVisibilityManager(this)
        input_message_et.setAvoidPrefixOnTap(true)

        pagerAdapter = MediaPreviewPagerAdapter(supportFragmentManager, this, previewMessages)

        boardMembers = mutableListOf()

        val boardMemberMutableses = mutableListOf<BoardMember>()
        // Tapping a member inserts the mention, empties and hides the suggestion list, appends a
        // space so typing continues after the mention, and returns focus to the editor.
        mentionListAdapter = MemberSearchAdapter(this, null,
                    object : ItemBinder {
                        override fun bind(item: Any?, position: Int) {
                            val member = item as BoardMember
                            input_message_et.insertMention(member)
                            mentionListAdapter.updateItems(ArrayList<BoardMember>())
                            displaySuggestions(false)
                            input_message_et.append(" ")
                            input_message_et.requestFocus()
                        }
                    }, MemberSearchAdapter.memberViewType)
        mention_member_list.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        mention_member_list.adapter = mentionListAdapter
        mentionListAdapter.setRecyclerView(mention_member_list)

        // Opens the thread on the presenter, which has the thread available for the later
        // previewMedia call.
        thread?.let { presenter?.openThread(it) }

        send_btn.setOnClickListener {
            // The caption of the visible page is saved first, because onPageSelected only saves on
            // page changes and the last edit would otherwise be lost.
            saveCaptionAt(fullscreen_view_pager.currentItem)
            submitMedia()
        }

        fullscreen_view_pager.adapter = pagerAdapter
        // The pager stays hidden until addMediaPaths has items and makes it visible.
        fullscreen_view_pager.updateVisibility(false, true)
        fullscreen_view_pager.currentItem = currentPosition ?: 0
        fullscreen_view_pager.setPageTransformer(true, ZoomOutPageTransformer())
        fullscreen_view_pager.addOnPageChangeListener(this)
        // Keeps up to ten pages on each side alive, so video fragments stay available for
        // getFragment during savePlayback and restorePlayback.
        fullscreen_view_pager.offscreenPageLimit = 10

        btn_add_image_attachment.setOnClickListener {
            openFilePicker()
        }

        val glide = GlideApp.with(this)
        thumbAdapter = MediaPreviewAdapter(this, glide, previewMessages)
        rv_thumb_images_preview.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        rv_thumb_images_preview.adapter = thumbAdapter

        layoutToolbar.imgActionButton1.setOnClickListener() {
            removeMedia(fullscreen_view_pager.currentItem)
        }

        // True unless a shared path was passed; a launch with one fixed path hides both the add
        // button and the delete action.
        val isPickFromGallery = intent.extras?.containsKey(SendToChatActivity.extrasKey)?.not() ?: true

        btn_add_image_attachment.updateVisibility(isPickFromGallery)
        layoutToolbar.imgActionButton1.updateVisibility(isPickFromGallery)

        if (intent.extras?.containsKey(SendToChatActivity.extrasKey) == true) {
            // The single shared path is previewed directly with isCaption true, without opening
            // the picker.
            extras?.getString(SendToChatActivity.extrasKey)?.let { path ->
                addMediaPaths(listOf(path), true)
            }
        }

        KeyboardUtils.addKeyboardListener(this, this)
    }

    /**
     * Re-evaluates the thumbnail strip because its visibility depends on the keyboard state.
     */
    override fun onKeyboardStateChanged(isVisible: Boolean) {
        updateThumbListVisibility()
    }

    override fun onKeyboardVisibilityChanged(isVisible: Boolean) {
        this.locked = isVisible
    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
    }

    override fun onPageScrollStateChanged(state: Int) {}

    override fun onPageSelected(position: Int) {
        // Runs before currentPosition changes so the editor text is stored on the page being left,
        // not on the new one.
        currentPosition?.let { saveCaptionAt(it) }

        (pagerAdapter.getFragment(currentPosition
                ?: 0) as? VideoPreviewFragment)?.savePlayback()

        currentPosition = position

        (pagerAdapter.getFragment(position) as? VideoPreviewFragment)?.restorePlayback()

        // Focus is cleared before the new caption is loaded into the editor.
        input_message_et.clearFocus()
        loadCaptionAt(position)
        thumbAdapter?.selectPosition(position)
        resetPagerAdapter()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        fullscreen_view_pager?.let {
            // Stores the pager lock flag in the saved state.
            outState.putBoolean(IS_LOCKED_KEY, it.isLocked)
        }
        super.onSaveInstanceState(outState)
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    /**
     * Clears Glide's memory cache, trims it and requests garbage collection to free the memory
     * held by the previews.
     */
    override fun onLowMemory() {
        super.onLowMemory()
        GlideApp.get(applicationContext).clearMemory()
        GlideApp.get(applicationContext).trimMemory(80)
        System.gc()
    }

    override fun showMembers(members: List<BoardMember>) {
        mentionListAdapter.updateItems(ArrayList(members))
        // Appends rather than replaces, so a second call adds the members again to the local
        // search list.
        boardMembers?.addAll(members)
    }

    override fun setPagerPosition(position: Int) {
        fullscreen_view_pager.setCurrentItem(position, false)
    }

    override fun showMediaUploads(mediaMessages: List<UploadMediaMessage>) {
        // The upload messages go back to the caller under EXTRA_LIST_MEDIA_MESSAGE and the
        // activity closes.
        setResult(RESULT_OK, Intent().putExtra("EXTRA_LIST_MEDIA_MESSAGE", mediaMessages as Serializable))
        finish()
    }

    private fun openFilePicker() {
        // Allows up to 40 items, images and videos but no GIFs or camera, with the current
        // selectedPaths preselected so a second pick edits the same selection.
        filePicker.setMaxCount(40)
                .showGifs(false)
                .enableVideoPicker(true)
                .enableCameraSupport(false)
                .setSelectedFiles(selectedPaths)
                .setActivityTheme(R.style.PickerTheme)
                .pickPhoto(this)
    }

    /**
     * Rebuilds every preview item from scratch from the whole path list, so captions typed earlier
     * are dropped. An empty list, or any path whose type is unknown or neither image nor video,
     * cancels and closes; items added before the bad path are left in the list.
     */
    private fun addMediaPaths(paths: List<String>, isCaption: Boolean = true) {
        if (paths.isEmpty()) {
            setResult(RESULT_CANCELED)
            finish()
            return
        }
        showLoading(false)

        previewMessages.clear()
        thumbAdapter?.notifyDataSetChanged()
        pagerAdapter.notifyDataSetChanged()
        input_message_et.setText("")
        // All new items start with this one empty caption object; saveCaptionAt replaces it per
        // item instead of changing it.
        val emptyMentions = MentionsEditable("")

        for (path in paths) {
            val extension = path.splitFileNameAndExtension().second
            val mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension)
            if (mimeType == null) {
                Timber.e("can't detect mimeType of path: %s", path)
                setResult(RESULT_CANCELED)
                finish()
                return
            }
            when {
                mimeType.contains("video/") -> {
                    previewMessages.add(
                            UploadMediaPreviewMessage.VideoMediaPreviewMessage(
                                    path = path,
                                    mentionsEditable = emptyMentions,
                                    needDuplicate = isCaption,
                                    cacheDir = cacheDir
                            )
                    )
                }

                mimeType.contains("image/") -> {
                    previewMessages.add(
                            UploadMediaPreviewMessage.ImageMediaPreviewMessage(
                                    path = path,
                                    mentionsEditable = emptyMentions
                            )
                    )
                }

                else -> {
                    Timber.e("should be either photo or video, found: %s", mimeType)
                    setResult(RESULT_CANCELED)
                    finish()
                    return
                }
            }
        }

        thumbAdapter?.notifyDataSetChanged()
        pagerAdapter.notifyDataSetChanged()
        // After a rebuild the first item is current, so the editor, which was cleared above,
        // belongs to item 0.
        currentPosition = 0

        findViewById<MediaPreviewViewPager>(R.id.fullscreen_view_pager).run {
            this.currentItem = currentPosition ?: 0
            this.updateVisibility(true)
        }

        // Hiding the keyboard before updateThumbListVisibility lets the strip show once there are
        // two or more items.
        hideKeyboard()
        updateThumbListVisibility()
    }

    /**
     * An item with an empty caption puts a fresh empty MentionsEditable into the editor instead of
     * the stored one; an index outside previewMessages throws.
     */
    private fun loadCaptionAt(position: Int) {
        val mentionText = when (val item = previewMessages[position]) {
            is UploadMediaPreviewMessage.ImageMediaPreviewMessage -> item.mentionsEditable
            is UploadMediaPreviewMessage.VideoMediaPreviewMessage -> item.mentionsEditable
        }
        (
                if (mentionText.toString().isEmpty()) {
                    null
                } else {
                    mentionText
                }
                ?: MentionsEditable("")).let {
            input_message_et.setText(it)
        }
    }

    /**
     * Stores the editor text on the item only when the text differs from the stored caption; an
     * empty editor stores a fresh empty MentionsEditable. Any exception, such as an index outside
     * the list, is printed and ignored.
     */
    private fun saveCaptionAt(position: Int) {
        try {
            val mentionText = input_message_et.mentionsText
            val mention = if (mentionText.toString().isEmpty()) {
                null
            } else {
                mentionText
            } ?: MentionsEditable("")

            val previousMention = when (val item = previewMessages[position]) {
                is UploadMediaPreviewMessage.ImageMediaPreviewMessage -> item.mentionsEditable
                is UploadMediaPreviewMessage.VideoMediaPreviewMessage -> item.mentionsEditable
            }

            if (previousMention.toString() != mention.toString()) {
                when (val item = previewMessages[position]) {
                    is UploadMediaPreviewMessage.ImageMediaPreviewMessage -> item.mentionsEditable =
                            mention
                    is UploadMediaPreviewMessage.VideoMediaPreviewMessage -> item.mentionsEditable =
                            mention
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Removes the path and the preview at the same index, so both lists must stay in step.
     * Removing the last remaining path cancels and closes.
     */
    private fun removeMedia(position: Int) {
        selectedPaths.removeAt(position)
        if (selectedPaths.isEmpty()) {
            setResult(RESULT_CANCELED)
            finish()
        } else {
            // The caption of the neighbour that will be shown next is loaded first: removing index
            // 2 of 3 loads index 1, while removing index 0 of 3 loads index 1, which becomes index
            // 0 after removal.
            loadCaptionAt(if (position == previewMessages.lastIndex) previewMessages.lastIndex - 1 else position + 1)
            previewMessages.removeAt(position)
            // Cleared so an onPageSelected raised by the data change does not save the editor text
            // over whichever item now sits at the removed index.
            currentPosition = null
            pagerAdapter.notifyDataSetChanged()
            // Re-syncs currentPosition with the page the pager shows after the data change.
            currentPosition = fullscreen_view_pager.currentItem
            thumbAdapter?.notifyItemRemoved(position)
            thumbAdapter?.selectPosition(fullscreen_view_pager.currentItem)
            updateThumbListVisibility()
        }
    }

    /**
     * The strip is shown only with two or more items and no keyboard; a single item never shows
     * it.
     */
    private fun updateThumbListVisibility() {
        rv_thumb_images_preview.updateVisibility(
                previewMessages.size > 1 && !isKeyboardShown
        )
    }

    @Suppress("UNCHECKED_CAST")
    private fun submitMedia() {
        // The flag is set by the first tap only, so repeated taps cannot send the media twice.
        if (sendInProgress.compareAndSet(false, true)) {
            presenter?.previewMedia(previewMessages.toList() as List<UploadMediaPreviewMessage.ImageMediaPreviewMessage>)
        }
    }

    /**
     * Negative positions and positions without a mapped key are ignored, mirroring getItemAt.
     */
    override fun setItemAt(position: Int, state: PlaybackState) {
        if (position < 0) {
            return
        }
        itemKeyCache.map(position)?.let {
            itemStateMap[it] = state
        }
    }

    private fun refreshPagerAdapter(forced: Boolean) {
        val position = currentPosition ?: 0
        pagerAdapter.getFragment(position)
    }

    private fun resetPagerAdapter() {
        refreshPagerAdapter(false)
    }

    companion object {
        private val PATH_EXTRA_KEY = "path-to-sent-images"
        private val THUMB_EXTRA_KEY = "thumb-bytes-of-images"
        private val CAPTION_EXTRA_KEY = "caption-of-sent-images"
        private val SIZE_EXTRA_KEY = "size-of-sent-images"
        private val WIDTH_EXTRA_KEY = "dimension-width-of-sent-images"
        private val HEIGHT_EXTRA_KEY = "dimension-height-of-sent-images"
        private val THREAD_EXTRA_KEY = "thread_instance_bundle"
        private val PICK_FROM_GALLERY_KEY = "picker_image_from_gallery"

        private val MEMBER_BOARD_KEY = "member-board"

        private val IS_LOCKED_KEY = "isLocked"

        /**
         * These getters give callers the private extra keys used with this activity.
         */
        fun getPathKey(): String {
            return PATH_EXTRA_KEY
        }

        fun getThumbKey(): String {
            return THUMB_EXTRA_KEY
        }

        fun getSizeKey(): String {
            return SIZE_EXTRA_KEY
        }

        fun getCaptionKey(): String {
            return CAPTION_EXTRA_KEY
        }

        fun getWidthKey(): String {
            return WIDTH_EXTRA_KEY
        }

        fun getHeightKey(): String {
            return HEIGHT_EXTRA_KEY
        }

        /**
         * Builds a launch for one media path passed under SendToChatActivity.extrasKey; initialize
         * previews it without opening the picker or camera.
         */
        fun createIntentWithSession(context: Context, thread: ConversationThread, extras: String): Intent {
            val intent = Intent(context, SendMediaPreviewActivity::class.java)
            intent.run {
                putExtra(THREAD_EXTRA_KEY, thread)
                putExtra(SendToChatActivity.extrasKey, extras)
            }
            return intent
        }

        /**
         * pickFromGallery picks between the gallery picker (true) and the camera activity (false)
         * on first launch.
         */
        fun createIntent(context: Context, thread: ConversationThread, pickFromGallery: Boolean): Intent {
            val intent = Intent(context, SendMediaPreviewActivity::class.java)
            intent.run {
                putExtra(THREAD_EXTRA_KEY, thread)
                putExtra(PICK_FROM_GALLERY_KEY, pickFromGallery)
            }
            return intent
        }
    }

    interface MediaSelectionListener {}


    /**
     * A tap on a thumbnail shows that item in the pager; onPageSelected then saves the caption
     * of the page left and loads the new one.
     */
    override fun onMediaSelected(position: Int) {
        fullscreen_view_pager.currentItem = position
    }

}
