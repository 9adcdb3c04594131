/*
 * Previews a StorageFile passed in through the launching intent: images are shown full screen
 * through Glide, videos play in a VideoView with a MediaController, and other types show the name
 * and a default icon. Local copies are looked up by file name in the public Downloads directory
 * and opened from there when present; otherwise the presenter is asked to fetch the file and is
 * given an action code. The presenter reports back through the StorageView callbacks (showFile,
 * updateDownloadProgress, showDownload, showEmptyFolder), which drive one shared progress dialog
 * and then run the step that matches the action code. initView must fill storageFile before the
 * menu or click handlers run, since they all read it.
 */
package me.galmevan.app.ui.activity

import android.app.Activity
import android.app.ProgressDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.media.MediaPlayer
import android.net.Uri
import android.os.Environment
import android.os.Handler
import android.os.Parcelable
import android.view.View
import android.view.WindowManager
import android.view.animation.DecelerateInterpolator
import android.webkit.MimeTypeMap
import android.widget.LinearLayout
import android.widget.MediaController
import android.widget.PopupMenu

import androidx.core.content.FileProvider

import app.network.di.Config

import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.target.Target
import com.bumptech.glide.request.transition.Transition
import com.bumptech.glide.signature.ObjectKey
import com.medupmessenger.R

import io.reactivex.functions.Consumer

import java.io.File
import java.net.URLConnection

import kotlinx.android.synthetic.main.activity_storage_file_preview.*

import me.galmevan.app.files.FilePresenter
import me.galmevan.app.files.StoragePresenter
import me.galmevan.app.files.StorageView
import me.galmevan.app.ui.base.BaseActivity
import me.galmevan.app.ui.view.ToolbarGalmevan
import me.galmevan.app.util.GlideHelper
import me.galmevan.app.util.MediaExtensions
import me.galmevan.app.util.features.ContextColors
import me.galmevan.app.util.features.showToast
import me.galmevan.core.database.model.StorageFile
import me.galmevan.core.util.StringUtils
import me.galmevan.core.util.view.updateVisibility

class StorageFilePreviewActivity : BaseActivity<StoragePresenter>(), StorageView, MediaPlayer.OnCompletionListener  {

    /**
     * Single download dialog reused across downloads; showFile creates it once and reconfigures
     * it, and showEmptyFolder closes it.
     */
    private var progressDialog2: ProgressDialog? = null
    private var mediaController: MediaController? = null
    private var storageFile: StorageFile? = null

    private val handler = Handler()

    /**
     * Hides the status and navigation bars; IMMERSIVE_STICKY lets a swipe bring them back briefly
     * without clearing these flags.
     */
    private val hideSystemUiAction = {
        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
                View.SYSTEM_UI_FLAG_FULLSCREEN or
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                View.SYSTEM_UI_FLAG_LOW_PROFILE or
                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
    }

    /**
     * Slides the toolbar back to translationY 0, with the duration taken from
     * MediaPreviewActivity.getAnimationDuration().
     */
    private val showToolbarAction = {
        layoutToolbar
                .animate()
                .translationY(0f)
                .setInterpolator(DecelerateInterpolator())
                .setDuration(MediaPreviewActivity.getAnimationDuration())
                .start()
    }

    /**
     * Opens the download progress dialog on a 0 to 100 scale, matching the values
     * updateDownloadProgress passes in.
     */
    override fun showFile(file: StorageFile?) {

        if (progressDialog2 == null) {
            progressDialog2 = ProgressDialog(this)
        }
        progressDialog2?.setMessage(getString(R.string.downloading_file_title))
        progressDialog2?.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL)
        progressDialog2?.max = 100
        // Not cancelable, so back presses and outside taps leave it open; only its negative button
        // or showEmptyFolder closes it.
        progressDialog2?.setCancelable(false)
        progressDialog2?.isIndeterminate = false
        progressDialog2?.setProgress(0)
        // The negative button hands the same file to presenter.downloadFile, and only when a file
        // was given.
        progressDialog2?.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel)) { _, _ ->
            if (file != null) {
                presenter.downloadFile(file)
            }
        }

        progressDialog2?.show()
    }

    companion object {

        /**
         * Key for the StorageFile extra, used both for the incoming intent and for the result set
         * in showFileDeleted.
         */
        var EXTRA_KEY = "storage_file_instance"
            private set

        /** The key of the file extra, under the name the storage list reads it by. */
        val STORAGE_FILE_EXTRA_KEY: String
            get() = EXTRA_KEY

        fun createIntent(
            context: Context,
            file: StorageFile
        ): Intent
        {
            val intent = Intent(context, StorageFilePreviewActivity::class.java)
            intent.putExtra(EXTRA_KEY, file)
            return intent
        }

    }


    override fun getLayoutResId(): Int = R.layout.activity_storage_file_preview

    override fun setupComponents() {
        appComponent.inject(this)
    }

    private fun openWithChooser(file: File) {
        // Wraps the file in a FileProvider content URI so the receiving app can read it without
        // direct file-system access.
        val uri: Uri = FileProvider.getUriForFile(this, "com.medupmessenger.provider", file)

        val browserIntent = Intent(Intent.ACTION_VIEW)
        // The MIME type comes from the extension alone and can be null when MimeTypeMap does not
        // know it.
        browserIntent.setDataAndType(uri, getMimeType(file.absolutePath))
        browserIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
        startActivity(Intent.createChooser(browserIntent, "Choose an application to open with:"))
    }

    private fun openOrDownloadFile() {

        // The local copy is expected at Downloads/<name>; if it is not there, the presenter
        // downloads the file with openAction, and showDownload then opens the result with the
        // chooser.
        val file = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), storageFile?.name)

        if (file.exists()) {
            openWithChooser(file)
        } else {
            storageFile?.let { presenter.setFilePosition(it, FilePresenter.openAction()) }
        }

    }

    private fun openOrDownloadPreview() {

        // Runs the same lookup and fallback as openOrDownloadFile, for taps on the default preview
        // icon.
        val file = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), storageFile?.name)

        if (file.exists()) {
            openWithChooser(file)
        } else {
            storageFile?.let { presenter.setFilePosition(it, FilePresenter.openAction()) }
        }

    }



    /**
     * Takes the text after the last dot as the extension; for "/x/a.b.jpg" the split gives
     * ["/x/a", "b", "jpg"], so "jpg" is looked up.
     */
    private fun getMimeType(path: String): String? {
        val parts = path.split(".")
        val type = parts[parts.size - 1]
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(type)
    }


    private fun showPopupMenu(view: View) {
        val popup = PopupMenu(this, view)
        val inflater = popup.getMenuInflater()
        inflater.inflate(R.menu.menu_storage_file_preview, popup.getMenu())
        // Each item hands storageFile to a presenter call; handled items return true to consume
        // the click, and any other id returns false.
        popup.setOnMenuItemClickListener { item ->
            when (item.itemId) {
                R.id.menu_share_file -> {
                    storageFile?.let { presenter.starFile(it) }
                    true
                }
                R.id.menu_send_file_to_chat -> {
                    storageFile?.let { presenter.shareFile(it) }
                    true

                }
                R.id.menu_download_file -> {
                    // Opens the progress dialog before the download starts, so that progress
                    // updates have a dialog to fill.
                    showFile(storageFile)
                    // downloadAction is not one of the codes showDownload acts on, so this
                    // download ends with only the dialog dismissed and a toast shown.
                    storageFile?.let { presenter.setFilePosition(it, FilePresenter.downloadAction()) }
                    true

                }
                R.id.menu_delete_file -> {
                    storageFile?.let { presenter.openFile(it) }
                    true
                }
                else -> false
            }
        }
        popup.show()
    }


    override fun initView() {

        layoutToolbar.showWithActionImage(this, getString(R.string.file_preview_toolbar_title), R.drawable.ic_threedot)
        // Each tap on the toolbar's action image opens the popup menu; the subscription is added
        // to disposables.
        disposables?.add(layoutToolbar.createObservable(ToolbarGalmevan.ToolbarElement.IMAGE_ACTION_1).subscribe(object : Consumer<Any> {
            override fun accept(event: Any) {
                showPopupMenu(layoutToolbar.imgActionButton1)
            }
        }))

        val intent = this.intent
        // Requires the intent to carry a StorageFile under EXTRA_KEY, as createIntent sets it;
        // without the extra, this line throws.
        storageFile = intent.extras!!.getParcelable<Parcelable>(EXTRA_KEY) as StorageFile

        txtFileName.text = storageFile?.name
        val imageExtensions = MediaExtensions.getImageExtensions(this)
        // The second part of splitPathAndExtension's result is matched against the configured
        // image extensions; video is checked next, and any other type keeps the default
        // name-and-icon layout.
        if (imageExtensions.contains(StringUtils.splitPathAndExtension(storageFile?.name).second))
            {
            window.setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN)
            layoutToolbar.bringToFront()
            layoutToolbar.setBackgroundColor(Color.TRANSPARENT)
            layoutToolbar.setTitle("")
            layoutToolbar.setBackButtonImageResource(R.drawable.ic_btn_back_glow)
            layoutPreview.setBackgroundColor(Color.BLACK)
            txtFileName.updateVisibility(false)
            imgDefaultPreview.updateVisibility(false)
            imgFilePreview.updateVisibility(true)
            progressBar.updateVisibility(true)
                // Loads the local Downloads copy when it exists, otherwise the file's originalURL.
                val file = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), storageFile?.name)

                // The time-based signature, together with no disk cache and skipping the memory
                // cache, makes every visit load the image again instead of reusing a cached
                // bitmap.
                GlideHelper
                .getRequestManager(this).asBitmap()
                .load(if (file.exists()) file else storageFile?.originalURL)
                .signature(ObjectKey(System.currentTimeMillis()))
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .skipMemoryCache(true)
                .listener(object : RequestListener<Bitmap?> {
                    override fun onLoadFailed(
                        exception: GlideException?,
                        model: Any,
                        target: Target<Bitmap?>,
                        isFirstResource: Boolean
                    ): Boolean {
                        progressBar.updateVisibility(false)
                        // Returning false lets Glide go on with its normal failure handling; this
                        // listener only hides the spinner.
                        return false
                    }

                    override fun onResourceReady(
                        resource: Bitmap?,
                        model: Any,
                        target: Target<Bitmap?>,
                        dataSource: DataSource,
                        isFirstResource: Boolean
                    ): Boolean {
                        progressBar.updateVisibility(false)
                        // Returning false lets Glide still deliver the bitmap to the SimpleTarget
                        // below, which sets it on the image view.
                        return false
                    }
                })
                .into(object : SimpleTarget<Bitmap?>() {
                    override fun onResourceReady(bitmap: Bitmap, transition: Transition<in Bitmap?>?) {
                        imgFilePreview.setImageBitmap(bitmap)
                    }
                })
        }
            else if (MediaExtensions.getVideoExtensions(this).contains(StringUtils.splitPathAndExtension(storageFile?.name).second))
            {
            window.setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN)
            layoutToolbar.bringToFront()
            layoutToolbar.setBackgroundColor(Color.TRANSPARENT)
            layoutToolbar.setTitle("")
            layoutToolbar.setBackButtonImageResource(R.drawable.ic_btn_back_glow)
            layoutPreview.setBackgroundColor(Color.BLACK)
            txtFileName.updateVisibility(false)
            imgDefaultPreview.updateVisibility(false)
            progressBar.updateVisibility(true)
            videoViewFilePreview.updateVisibility(true)
                val file = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), storageFile?.name)

                // Plays from the local copy by path when present, otherwise streams originalURL.
                if (file.exists()) {
                videoViewFilePreview.setVideoPath(file.absolutePath)
            } else {
                videoViewFilePreview.setVideoURI(Uri.parse(storageFile?.originalURL))
            }

            // Positions playback at 100 ms; onPause and onStop seek back to the same point after
            // stopping.
            videoViewFilePreview.seekTo(100)
            mediaController = MediaController(this)
            if (mediaController != null) {
                mediaController?.setAnchorView(videoViewFilePreview)
            }
            videoViewFilePreview.setMediaController(mediaController)
            // This activity's onCompletion shows the controller again when playback ends.
            videoViewFilePreview.setOnCompletionListener(this)

            videoViewFilePreview.setOnPreparedListener(object : MediaPlayer.OnPreparedListener {
                override fun onPrepared(mp: MediaPlayer) {

                    progressBar.updateVisibility(false)

                    (mediaController?.getChildAt(0) as LinearLayout).setBackgroundColor(
                        ContextColors.getColor(this@StorageFilePreviewActivity, R.color.black_overlay)
                    )

                    // A timeout of 0 keeps the controller on screen until hide is called, unlike
                    // the default timeout used in onCompletion.
                    mediaController?.show(0)
                }
            })
        }
        txtFileName.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                openOrDownloadFile()
            }
        })
        imgDefaultPreview.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                openOrDownloadPreview()
            }
        })

    }

    override fun onCompletion(mp: MediaPlayer) {
        mediaController?.show()
    }

    /**
     * Hides the controller and stops playback before the null-out and super call, so the
     * controller is not left showing over a finished activity.
     */
    override fun onDestroy() {
        mediaController?.hide()
        videoViewFilePreview.stopPlayback()
        mediaController = null

        super.onDestroy()
    }

    /**
     * Stops playback whenever the activity leaves the foreground and resets to 100 ms, so the
     * video does not resume from the point where it stopped.
     */
    override fun onPause() {
        super.onPause()
        mediaController?.hide()
        videoViewFilePreview.stopPlayback()
        videoViewFilePreview.seekTo(100)

    }

    override fun onStop() {
        mediaController?.hide()
        videoViewFilePreview.stopPlayback()
        videoViewFilePreview.seekTo(100)
        super.onStop()

    }

    /**
     * Dispatches on the action code given when the download was requested: shareAction opens a
     * share chooser, sendToChatAction opens SendToChatActivity, openAction opens the file with a
     * viewer, and any other code only closes the dialog and shows the toast.
     */
    override fun showDownload(file: StorageFile?, localFile: File, addToSharedFiles: Int) {
        showEmptyFolder()
        showToast(getString(R.string.download_success_notice))
        if (addToSharedFiles == FilePresenter.shareAction()) {
            showUploadedFile(localFile)
        } else if (addToSharedFiles == FilePresenter.sendToChatAction()) {
            showPreview(localFile)
        } else if (addToSharedFiles == FilePresenter.openAction()) {
            openWithChooser(localFile)
        }
    }

    override fun showFileDeleted(file: StorageFile?) {
        // Returns the file to the caller under EXTRA_KEY with RESULT_OK, then closes this screen.
        setResult(Activity.RESULT_OK, intent.putExtra(EXTRA_KEY, file))

        finish()
    }

    override fun showUploadResult(sourceFile: File, targetFile: File, message: String, config: Config) {


    }

    override fun showFiles(files: MutableList<StorageFile>) {
    }

    /**
     * Used here to reset and close the download dialog; nothing else in this activity changes when
     * this callback runs.
     */
    override fun showEmptyFolder() {

        progressDialog2?.setProgress(0)
        progressDialog2?.dismiss()

    }

    override fun showStatus(status: String) {
    }

    override fun showUploadedFile(file: File) {
        val uri: Uri = FileProvider.getUriForFile(this, "com.medupmessenger.provider", file)

        val shareIntent = Intent(Intent.ACTION_SEND)
        // The MIME type is guessed from the file name; it can be null for unknown extensions.
        shareIntent.type = URLConnection.guessContentTypeFromName(file.name)
        shareIntent.putExtra(Intent.EXTRA_STREAM, uri)
        startActivity(Intent.createChooser(shareIntent, "Share File"))
    }

    override fun showPreview(file: File) {
        // Hands only the local absolute path to SendToChatActivity.
        startActivity(SendToChatActivity.createIntent(this, file.absolutePath))
    }

    override fun setItemSelected(position: Int, selected: Boolean) {
    }

    override fun updateDownloadProgress(progress: Int) {

        // Expects a value from 0 to 100, since the dialog's max is set to 100 in showFile.
        progressDialog2?.setProgress(progress)
    }

}
