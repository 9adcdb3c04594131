/*
 * Lists the user's conversation threads so that shared content can be sent to one of them, then
 * opens the chosen conversation screen with that content and closes. The activity starts either
 * with a plain file path from createIntent, or with a share intent that handleShareIntent or
 * createIntentFromShare turns into a content code (0 text, 1 image, 2 any other stream) plus the
 * content under shareContentKey. initView first sets extras from the intent, then copies a shared
 * image into the app folder as imageFile, then asks the presenter for threads. The presenter
 * answers through showThreads or updateEmptyState. When a row is picked, onThreadChecked uses
 * extras and imageFile to choose the target screen and arguments.
 */
package me.galmevan.app.ui.activity

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.KeyEvent
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.evernote.android.job.JobManager
import com.medupmessenger.R
import io.reactivex.functions.Consumer
import io.reactivex.rxkotlin.plusAssign
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import javax.inject.Inject
import me.galmevan.core.util.log.Logger
import com.medupmessenger.R.id as ViewIds
import me.galmevan.app.conversations.ThreadsPresenter
import me.galmevan.app.conversations.ThreadsView
import me.galmevan.app.adapter.ThreadListAdapter
import me.galmevan.app.ui.base.BaseActivity
import me.galmevan.app.ui.view.NoDataLayout
import me.galmevan.app.util.KeyboardUtils
import me.galmevan.app.util.MediaExtensions
import me.galmevan.app.util.MediaExtensions as ContextFileUtil
import me.galmevan.core.database.model.ConversationThread
import me.galmevan.core.util.Constants
import me.galmevan.core.util.rx.TextViewChangeObservable
import me.galmevan.core.util.view.isAppId
import me.galmevan.core.util.view.isVisibleFlag
import me.galmevan.core.util.view.updateVisibility

/**
 * The activity is both the ThreadsView the presenter reports to and the check listener the adapter
 * calls, so picking a row leads straight into onThreadChecked.
 */
class SendToChatActivity : BaseActivity<ThreadsPresenter>(), ThreadsView, ThreadListAdapter.ThreadCheckListener {
    @Inject
    lateinit var jobManager: JobManager
    /**
     * Stays null until showThreads first builds an adapter, so the search handler and
     * updateEmptyState check it before use.
     */
    private var adapter: ThreadListAdapter? = null
    /**
     * Holds header strings and ConversationThread rows in the order the adapter shows them.
     * initView creates it before calling loadThreads, so presenter callbacks find it initialised.
     */
    private lateinit var items: MutableList<Any>

    /**
     * Set only when initView copies a code-1 image into local storage. For code 1, onThreadChecked
     * sends this file's path, and sends nothing if it is still null.
     */
    private var imageFile: File? = null

    override fun getLayoutResId(): Int {
        return R.layout.activity_message_forward
    }

    /**
     * When the flag is visible, the list is cleared. The no-data layout then shows the no-result
     * text if a search was active, or else the no-contact text with its icon.
     */
    override fun updateEmptyState(visibilityFlag: Int, hasSearchQuery: Boolean) {
        if (visibilityFlag.isVisibleFlag()) {
            items.clear()
            if (adapter != null) {
                adapter!!.notifyDataSetChanged()
            }

            if (hasSearchQuery) {
                findViewById<NoDataLayout>(ViewIds.layoutNoData)!!.show(getString(R.string.no_result))
            } else {
                findViewById<NoDataLayout>(ViewIds.layoutNoData)!!.show(
                        getString(R.string.no_contact_available),
                        getString(R.string.you_must_have_one_team_member),
                        R.drawable.ic_defaultemptycontact)
            }
        }
        // In the visible case items was just cleared, so its size is 0 and the layout shows. With
        // a hidden flag the condition is false and the layout hides whatever items holds.
        findViewById<NoDataLayout>(ViewIds.layoutNoData)!!.updateVisibility(visibilityFlag.isVisibleFlag() && items.size < 3)
    }

    override fun setupComponents() {
        appComponent.inject(this)
    }

    /**
     * Picks the screen from the thread type. Type 2 goes to BoardConversationActivity. Type 1 goes
     * to AppsConversationActivity when isAppId accepts the thread id, else to
     * PersonalConversationActivity. Type 5 goes to CastConversationActivity. The second argument
     * to createTaskStack repeats the content code: 0 with the shared text, 1 with imageFile's
     * path, 2 with a file path. Any other thread type launches nothing.
     */
    override fun onThreadChecked(thread: ConversationThread) {
        // Stays null when extras has no content code. The else branches handle that case by
        // reading filePathKey instead.
        var integer: Int? = null

        if (thread.type == 2) {
            // A content code means the activity was started from a share intent. Without one it
            // was started by createIntent with a plain path.
            if (extras != null && extras!!.containsKey(shareContentTypeKey)) {
                if (extras != null) {
                    integer = extras!!.getInt(shareContentTypeKey)
                }

                if (integer != null && integer == 0) {
                    if (extras != null) {
                        val share = extras!!.getString(shareContentKey)

                        if (share != null) {
                            BoardConversationActivity.launcher.createTaskStack(this, 0, thread, share).startActivities()
                        }
                    }
                } else if (integer != null && integer == 1) {
                    if (imageFile != null) {
                        val path = imageFile!!.absolutePath
                        BoardConversationActivity.launcher.createTaskStack(this, 1, thread, path).startActivities()
                    }
                } else if (integer != null && integer == 2) {
                    // fromUri resolves the stream Uri to a local File. renameWithExtension then
                    // gives it the extension reported for the Uri, so the conversation gets a path
                    // whose suffix matches the content. An IOException from these steps finishes
                    // the activity without launching anything.
                    try {
                        if (extras != null) {
                            val uri = extras!!.getParcelable<Uri>(
                                    shareContentKey)
                            if (uri != null) {
                                val file = ContextFileUtil.fromUri(this, uri)
                                val path = file.absolutePath

                                val outputPath = renameWithExtension(path, uri)

                                BoardConversationActivity.launcher.createTaskStack(this, 2, thread, outputPath)
                                        .startActivities()
                            }
                        }
                    } catch (e: IOException) {
                        finish()
                    }

                }

            } else {
                // A path from createIntent is passed on unchanged as code 2, with no renaming.
                if (extras != null) {
                    val path = extras!!.getString(filePathKey)
                    if (path != null) {
                        BoardConversationActivity.launcher.createTaskStack(this, 2, thread, path).startActivities()
                    }
                }
            }
        } else if (thread.type == 1) {
            if (extras != null && extras!!.containsKey(shareContentTypeKey)) {
                if (extras != null) {
                    integer = extras!!.getInt(shareContentTypeKey)
                }

                if (integer != null && integer == 0) {
                    if (extras != null) {
                        val share = extras!!.getString(shareContentKey)

                        if (share != null) {
                            // isAppId on the thread id separates app threads from personal ones,
                            // since both have thread type 1.
                            if (thread.threadId.isAppId()) {
                                AppsConversationActivity.LAUNCHER.createTaskStack(this, 0, thread, share)
                                        .startActivities()
                            } else {
                                PersonalConversationActivity.LAUNCHER.createTaskStack(this, 0, thread, share)
                                        .startActivities()
                            }
                        }
                    }
                } else if (integer != null && integer == 1) {
                    if (imageFile != null) {
                        val path = imageFile!!.absolutePath
                        if (thread.threadId.isAppId()) {
                            AppsConversationActivity.LAUNCHER.createTaskStack(this, 1, thread, path).startActivities()
                        } else {
                            PersonalConversationActivity.LAUNCHER.createTaskStack(this, 1, thread, path).startActivities()
                        }
                    }
                } else if (integer != null && integer == 2) {
                    // Same steps as the board branch, except the path passed on is file.path
                    // rather than absolutePath.
                    try {
                        if (extras != null) {
                            val uri = extras!!.getParcelable<Uri>(
                                    shareContentKey)
                            if (uri != null) {
                                val file = ContextFileUtil.fromUri(this, uri)
                                val path = file.path

                                val outputPath = renameWithExtension(path, uri)

                                if (thread.threadId.isAppId()) {
                                    AppsConversationActivity.LAUNCHER.createTaskStack(this, 2, thread, outputPath)
                                            .startActivities()
                                } else {
                                    PersonalConversationActivity.LAUNCHER.createTaskStack(this, 2, thread, outputPath)
                                            .startActivities()
                                }
                            }
                        }
                    } catch (e: IOException) {
                        finish()
                    }

                }
            } else {
                if (extras != null) {
                    val path = extras!!.getString(filePathKey)
                    if (path != null) {
                        if (thread.threadId.isAppId()) {
                            AppsConversationActivity.LAUNCHER.createTaskStack(this, 2, thread, path).startActivities()
                        } else {
                            PersonalConversationActivity.LAUNCHER.createTaskStack(this, 2, thread, path).startActivities()
                        }
                    }
                }
            }
        } else if (thread.type == 5) {
            // Type 5 follows the same code-by-code handling, with CastConversationActivity as the
            // only target.
            if (extras != null && extras!!.containsKey(shareContentTypeKey)) {
                if (extras != null) {
                    integer = extras!!.getInt(shareContentTypeKey)
                }
                if (integer != null && integer == 0) {
                    if (extras != null) {
                        val share = extras!!.getString(shareContentKey)
                        if (share != null) {
                            CastConversationActivity.createTaskStack(this, 0, thread, share).startActivities()
                        }
                    }
                } else if (integer != null && integer == 1) {
                    if (imageFile != null) {
                        val path = imageFile!!.absolutePath
                        CastConversationActivity.createTaskStack(this, 1, thread, path).startActivities()
                    }
                } else if (integer != null && integer == 2) {
                    try {
                        if (extras != null) {
                            val uri = extras!!.getParcelable<Uri>(
                                    shareContentKey)
                            if (uri != null) {
                                val file = ContextFileUtil.fromUri(this, uri)
                                val path = file.absolutePath

                                val outputPath = renameWithExtension(path, uri)

                                CastConversationActivity.createTaskStack(this, 2, thread, outputPath)
                                        .startActivities()
                            }
                        }
                    } catch (e: IOException) {
                        finish()
                    }

                }
            } else {
                if (extras != null) {
                    val path = extras!!.getString(filePathKey)
                    if (path != null) {
                        CastConversationActivity.createTaskStack(this, 2, thread, path).startActivities()
                    }
                }
            }
        }

        // Runs after every branch, including an unknown thread type or missing content, so picking
        // any row closes this screen.
        finish()
    }

    /**
     * The order matters. handleShareIntent sets extras before any code below reads it, and items
     * exists before loadThreads so the presenter's callbacks can fill it.
     */
    override fun initView() {
        // Cancels pending jobs with this tag through the library's singleton instance.
        JobManager.instance().cancelAllForTag("ws_close_connection_job")
        val intent = intent
        handleShareIntent(intent)

        toolbar2.showWithSubTitle(this, getString(R.string.send_file_to_chat_title), null, R.drawable.ic_btn_back)

        // Default empty-state content is filled in up front; updateEmptyState later decides
        // whether it is visible.
        findViewById<NoDataLayout>(ViewIds.layoutNoData)!!.show(
                getString(R.string.no_contact_available),
                getString(R.string.you_must_have_one_team_member),
                R.drawable.ic_defaultemptycontact)

        items = ArrayList()
        val rvMembers = findViewById<RecyclerView>(ViewIds.rvMembers)!!

        val mLayoutManager = LinearLayoutManager(this)
        rvMembers.layoutManager = mLayoutManager

        presenter.loadThreads()

        // Each text change in the search box is mapped to a String and passed to
        // adapter.searchMember. Changes made before showThreads builds the adapter are dropped.
        // The subscription is made only when disposables is non-null, because the safe call skips
        // evaluating its argument.
        disposables?.plusAssign(TextViewChangeObservable(findViewById<TextView>(ViewIds.inputSearch)!!, false)
                .map{charSequence -> charSequence.toString() }
                .subscribe(Consumer<String> { s ->
                    if (adapter != null) adapter!!.searchMember(s)
                }))
        // The IME search action only hides the keyboard and consumes the event, since filtering
        // already happens on every text change.
        findViewById<EditText>(ViewIds.inputSearch)!!.setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(textView: TextView, actionId: Int, keyEvent: KeyEvent?): Boolean {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    KeyboardUtils.hideKeyboard(this@SendToChatActivity)
                    return true
                }
                return false
            }
        })

        // Only image shares (code 1) are copied here. The Uri string saved by handleShareIntent is
        // parsed and opened through contentResolver.
        if (extras != null && extras!!.containsKey(shareContentTypeKey)) {
            if (extras != null && extras!!.containsKey(shareContentKey)) {
                if (extras != null && extras!!.getInt(shareContentTypeKey) == 1) {
                    showProgress(false)
                    val uri = Uri.parse(extras?.getString(shareContentKey))
                    var fileInputStream: InputStream? = null
                    try {
                        fileInputStream = contentResolver.openInputStream(uri)
                    } catch (fnfe: FileNotFoundException) {
                        hideProgress()
                    }

                    if (fileInputStream != null) {
                        var fileOutputStream: FileOutputStream? = null
                        try {
                            val path = uri.path
                            // The file name is the last non-empty segment of the Uri path; for
                            // example, /external/images/media/42 gives 42.
                            val results = path!!.split("/".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                            var fileName = results[results.size - 1]
                            val fileNameTokens = fileName.split(".".toRegex()).dropLastWhile { it.isEmpty() }
                            // A name with no dot, such as 42, becomes 42.jpg. For a name such as
                            // photo.png, the last dot-separated token is looked up in
                            // getAllowedExtensions. If it is listed, the text from the last dot on
                            // is replaced, giving photo.jpg.
                            if (fileNameTokens.size < 2) {
                                fileName = "$fileName.jpg"
                            } else {
                                val allowedExtensions = ContextFileUtil.getAllowedExtensions(this)
                                if (allowedExtensions != null
                                        && allowedExtensions.contains(fileName.split(".".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()[fileName.split(".".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray().size - 1])) {
                                    val fileNameWOExt = fileName.substring(0,
                                            fileName.lastIndexOf("."))
                                    fileName = fileNameWOExt + ".jpg"
                                } else {
                                    finish()
                                }
                            }
                            // The copy goes into the app folder that getAppFolderPath builds under
                            // filesRoot. FileOutputStream overwrites any existing file with the
                            // same name.
                            imageFile = File(
                                    Constants.getAppFolderPath("medupmessenger", filesRoot), fileName)
                            fileOutputStream = FileOutputStream(imageFile!!)
                            // Copies in 4096-byte chunks until read returns -1 at end of stream.
                            // Each write uses numread, so a short last read of, say, 1000 bytes
                            // writes only those 1000.
                            val buf = ByteArray(4096)
                            do {
                                val numread = fileInputStream.read(buf)
                                if (numread == -1)
                                    break
                                fileOutputStream.write(buf, 0, numread)
                            } while (true)
                            fileOutputStream.flush()
                        } catch (fnfe: FileNotFoundException) {
                            fnfe.printStackTrace()
                        } catch (ioe: IOException) {
                            ioe.printStackTrace()
                        } finally {
                            // Both streams are closed and the progress hidden whether or not the
                            // copy succeeded. Errors while closing are only printed.
                            if (fileOutputStream != null) {
                                try {
                                    fileOutputStream.close()
                                } catch (e: IOException) {
                                    e.printStackTrace()
                                }

                            }
                            try {
                                fileInputStream.close()
                            } catch (e: IOException) {
                                e.printStackTrace()
                            }
                            hideProgress()
                        }
                    }
                }
            } else {
                // A content code with no content closes the screen.
                finish()
            }
        }
    }

    /**
     * Rewrites an incoming ACTION_SEND intent in place into the same extras that
     * createIntentFromShare builds: code 0 with EXTRA_TEXT for text/plain, 1 for image types, and
     * 2 for anything else. Other actions, or a missing MIME type, leave the intent unchanged.
     * extras is taken from the intent in every case.
     */
    private fun handleShareIntent(intent: Intent) {
        val action = intent.action
        val type = intent.type

        if (Intent.ACTION_SEND == action && type != null) {
            if ("text/plain" == type) {
                val sharedText = intent.getStringExtra(Intent.EXTRA_TEXT)
                intent.putExtra(shareContentTypeKey, 0)

                if (sharedText != null) {
                    intent.putExtra(shareContentKey, sharedText)
                }
            } else if (type.startsWith("image/")) {
                val imageUri = intent.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)
                intent.putExtra(shareContentTypeKey, 1)

                if (imageUri != null) {
                    // The image Uri is stored as a String, which is why initView reads it back
                    // with getString and Uri.parse.
                    intent.putExtra(shareContentKey, imageUri.toString())
                }
            } else {
                val file = intent.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)
                intent.putExtra(shareContentTypeKey, 2)

                if (file != null) {
                    // Other streams are stored as a Parcelable Uri, which is why onThreadChecked
                    // reads code 2 with getParcelable.
                    intent.putExtra(shareContentKey, file)

                    // Logs the Uri path, the resolved local file and the extension. An IOException
                    // here is only printed, and the share goes on.
                    try {
                        Logger.log(file!!.path + " - "
                                + ContextFileUtil.fromUri(this, file).absolutePath
                                + " - "
                                + MediaExtensions.getExtensionFromUri(this, file))
                    } catch (e: IOException) {
                        e.printStackTrace()
                    }
                }
            }
        }

        extras = intent.extras
    }

    /**
     * Rebuilds items as a header string followed by its threads for each non-empty list, in the
     * order boards, team members, casts, apps. Only boards and team members decide whether
     * anything is listed. For example, 0 boards, 0 team members and 3 casts goes to
     * updateEmptyState(0, false), and no rows are shown.
     */
    override fun showThreads(boardList: List<ConversationThread>, teamMemberList: List<ConversationThread>,
                             castList: List<ConversationThread>, appList: List<ConversationThread>) {
        items.clear()
        if (boardList.size + teamMemberList.size > 0) {
            if (!boardList.isEmpty()) {
                items.add(getString(R.string.boards))
                items.addAll(boardList)
            }
            if (!teamMemberList.isEmpty()) {
                items.add(getString(R.string.team_members))
                items.addAll(teamMemberList)
            }
            if (!castList.isEmpty()) {
                items.add(getString(R.string.cast_list_section_text))
                items.addAll(castList)
            }
            if (!appList.isEmpty()) {
                items.add(getString(R.string.app_list_section_text))
                items.addAll(appList)
            }

            // Every call creates a new adapter, with this activity as its check listener, and
            // attaches it to the list.
            adapter = ThreadListAdapter(this, this)
            adapter?.setData(items)
            val rvMembers = findViewById<RecyclerView>(ViewIds.rvMembers)!!
            rvMembers.adapter = adapter
            adapter?.notifyDataSetChanged()
        } else {
            updateEmptyState(0, false)
        }
    }

    /**
     * Matches the file's suffix to the extension from getExtensionFromUri by appending it, never
     * by replacing. Examples: a.pdf with pdf stays a.pdf, a.bin with pdf becomes a.bin.pdf, and a
     * with pdf becomes a.pdf. The file on disk is renamed to match. The result of renameTo is only
     * logged, and the appended path is returned whatever renameTo returned.
     */
    private fun renameWithExtension(path: String, uri: Uri): String {
        val ext = MediaExtensions.getExtensionFromUri(this, uri)
        Logger.log("EXTENSION: " + ext)

        var outputPath = path

        if (outputPath.contains(".")) {
            // Takes the text after the last dot anywhere in the path and compares it with the
            // reported extension.
            val newExt = outputPath.substring(outputPath.lastIndexOf(".") + 1)
            if (newExt != ext) {
                Logger.log("$outputPath.$ext")
                val oldFile = File(outputPath)
                Logger.log("RENAME: " + oldFile.renameTo(File("$outputPath.$ext")))
                outputPath = "$outputPath.$ext"
            }
        } else {
            Logger.log("$outputPath.$ext")
            val oldFile = File(outputPath)
            Logger.log("RENAME: " + oldFile.renameTo(File("$outputPath.$ext")))
            outputPath = "$outputPath.$ext"
        }

        return outputPath
    }

    companion object {

        /**
         * Holds the plain file path set by createIntent. onThreadChecked reads it when no content
         * code is present.
         */
        val filePathKey = "FILE_PATH_INSTANCE"
        /**
         * The key name that the shared-text accessor functions below return.
         */
        val sharedTextKey = "SHARED_TEXT_INSTANCE"
        /**
         * Holds the content code: 0 for text, 1 for an image, 2 for any other file, as set by
         * handleShareIntent and createIntentFromShare.
         */
        val shareContentTypeKey = "SHARE_CONTENT_TYPE"
        /**
         * Holds the content itself, and its type depends on the code: the text as a String, the
         * image Uri as a String, or another file's Uri as a Parcelable.
         */
        val shareContentKey = "SHARE_CONTENT"

        /*
         * The two extras a conversation opened from here reads: the shared text, and the path of
         * the shared file. The conversation screens name them in several ways.
         */
        fun sharedTextKey(): String = sharedTextKey
        fun textKey(): String = sharedTextKey
        fun textContentKey(): String = sharedTextKey
        fun filePathKey(): String = filePathKey
        fun fileKey(): String = filePathKey
        fun sharedFileKey(): String = filePathKey
        fun mediaContentKey(): String = filePathKey
        val extrasKey: String
            get() = filePathKey

        /**
         * Builds a launch that carries only a path. With no content code present, onThreadChecked
         * forwards this path as code 2.
         */
        fun createIntent(context: Context, path: String): Intent {
            val intent = Intent(context, SendToChatActivity::class.java)
            intent.putExtra(filePathKey, path)
            return intent
        }

        /**
         * Builds the same extras that handleShareIntent would, from a share intent received
         * elsewhere. For a non-SEND action or a missing type the returned intent carries no
         * content. Picking a row then launches nothing and just closes.
         */
        fun createIntentFromShare(context: Context?, shareIntent: Intent): Intent {
            val intent = Intent(context, SendToChatActivity::class.java)
            val action = shareIntent.action
            val type = shareIntent.type

            if (Intent.ACTION_SEND == action && type != null) {
                if ("text/plain" == type) {
                    val sharedText = shareIntent.getStringExtra(Intent.EXTRA_TEXT)
                    intent.putExtra(shareContentTypeKey, 0)

                    if (sharedText != null) {
                        intent.putExtra(shareContentKey, sharedText)
                    }
                } else if (type.startsWith("image/")) {
                    val imageUri = shareIntent.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)
                    intent.putExtra(shareContentTypeKey, 1)

                    if (imageUri != null) {
                        intent.putExtra(shareContentKey, imageUri.toString())
                    }
                } else {
                    // Covers every SEND type that is neither text/plain nor image.
                    Logger.log("NEW FILE INTENT")
                    val file = shareIntent.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)
                    intent.putExtra(shareContentTypeKey, 2)

                    if (file != null) {
                        // The Uri is put as a Parcelable here too, matching how onThreadChecked
                        // reads code 2.
                        intent.putExtra(shareContentKey, file)
                        Logger.log(file!!.path)
                    } else {
                        Logger.log("FILE URI IS NULL")
                    }
                }
            }

            return intent
        }
    }

    /**
     * The loading dialog while the shared image is copied; cancelable as given.
     */
    private fun showProgress(cancelable: Boolean) = showLoading(cancelable)

    /** The app's files directory, where the shared image is copied. */
    private val filesRoot: String
        get() = getFilesPath()
}
