/*
 * Shows a picked local file full-screen, as an image or a video depending on its extension, and
 * hands the path back to the caller when the toolbar's action text is tapped. createIntent puts
 * the path in the extras, and initView reads it back, chooses the image or video branch, and
 * subscribes to the toolbar click. Only the video branch creates the MediaController, which
 * onCompletion and the lifecycle callbacks then share. Pressing back asks for confirmation and
 * then finishes with RESULT_CANCELED.
 */
package me.galmevan.app.ui.activity

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.media.MediaPlayer
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.MediaController
import com.medupmessenger.R
import io.reactivex.rxkotlin.plusAssign
import java.io.File
import kotlinx.android.synthetic.main.activity_picked_media_preview.*
import me.galmevan.app.ui.base.BaseActivity
import me.galmevan.app.dialogs.common.ConfirmationDialog
import me.galmevan.app.ui.view.ToolbarGalmevan
import me.galmevan.app.util.GlideHelper as GlideApp
import me.galmevan.app.util.features.ContextColors
import me.galmevan.app.util.MediaExtensions as ContextFileUtil
import me.galmevan.core.util.view.splitBaseNameAndExtension
import me.galmevan.core.util.view.updateVisibility

class PickedMediaPreviewActivity : BaseActivity<app.chat.BasePresenter<app.chat.ChatScreen>>(), MediaPlayer.OnCompletionListener {

    /**
     * Assigned only in the video branch of initView, so it stays null for images and every use
     * goes through a safe call.
     */
    private var mediaController: MediaController? = null

    companion object {

        private var mediaPathKey = "media_path"
        private var afterPreviewKey = "after_preview"

        fun getMediaPathKey(): String = mediaPathKey
        fun getAfterPreviewKey(): String = afterPreviewKey

        /** The same keys, as the callers that read them as properties name them. */
        val MEDIA_PATH_KEY: String
            get() = mediaPathKey
        val AFTER_PREVIEW_KEY: String
            get() = afterPreviewKey

        /**
         * The done action later returns the same path under the same key, together with the
         * after-preview key set to true.
         */
        fun createIntent(context: Context, mediaPath: String): Intent {
            val intent = Intent(context, PickedMediaPreviewActivity::class.java)
            intent.putExtra(getMediaPathKey(), mediaPath)
            return intent
        }
    }

    override fun getLayoutResId(): Int = R.layout.activity_picked_media_preview

    override fun initView() {
        // The same flag is passed as both value and mask, so only the fullscreen bit changes.
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        toolbar.showWithSubTitleAndActionText(
            this,
            getString(R.string.preview_toolbar_title),
            null,
            R.drawable.ic_btn_back_glow,
            getString(R.string.done)
        )
        toolbar.setActionText1Background(R.drawable.shape_submit_btn_dark)
        toolbar.setBackgroundColor(ContextColors.getColor(this, R.color.black_overlay))
        toolbar.setActionVisibility(true)
        toolbar.setAction1Enabled(true)

        // A missing extra gives a null path and a null extension, which is in neither extension
        // list, so neither preview view is made visible.
        val mediaPath = intent.extras?.getString(mediaPathKey)
        val imageExtensions: List<String> = ContextFileUtil.getImageExtensions(this)!!
        val extension = mediaPath?.splitBaseNameAndExtension()?.second
        // The extension is compared as it is here, while the video check below lowercases it
        // first.
        if (imageExtensions.contains(extension)) {
            imgFilePreview.updateVisibility(true)
            // Decodes the file as a bitmap, keeps the source data in Glide's disk cache, and sets
            // the bitmap into the image view when it is ready.
            GlideApp.with(this@PickedMediaPreviewActivity)
                .asBitmap()
                .load(File(mediaPath))
                .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.DATA)
                .skipMemoryCache(false)
                .into(
                    object : com.bumptech.glide.request.target.SimpleTarget<Bitmap>() {
                        override fun onResourceReady(
                            bitmap: Bitmap,
                            transition: com.bumptech.glide.request.transition.Transition<in Bitmap>?
                        ) {
                            imgFilePreview.setImageBitmap(bitmap)
                        }
                    })
        } else {
            val extensionVideo: List<String> = ContextFileUtil.getVideoExtensions(this)!!
            val mimeType = mediaPath?.splitBaseNameAndExtension()
                ?.second
                ?.toLowerCase()
            if (extensionVideo.contains(mimeType)) {
                videoViewFilePreview.updateVisibility(true)
                videoViewFilePreview.setVideoPath(mediaPath)
                // VideoView positions are in milliseconds, so the video starts from 100 ms;
                // onPause and onStop return it to the same spot.
                videoViewFilePreview.seekTo(100)
                mediaController = MediaController(this)
                mediaController?.setAnchorView(videoViewFilePreview)
                videoViewFilePreview.setMediaController(mediaController)
                videoViewFilePreview.setOnCompletionListener(this)
                // After preparation, the controller's first child is cast to LinearLayout and
                // tinted, and show(0) keeps the controller on screen with no timeout.
                videoViewFilePreview.setOnPreparedListener(object : MediaPlayer.OnPreparedListener {
                    override fun onPrepared(mp: MediaPlayer?) {
                        val mediaControllerLayout = mediaController?.getChildAt(0)
                        (mediaControllerLayout as LinearLayout).setBackgroundColor(
                            ContextColors.getColor(
                                this@PickedMediaPreviewActivity,
                                R.color.black_overlay
                            )
                        )
                        mediaController?.show(0)
                    }
                })
            }
        }
        // If the container is null, no click subscription is made and the done action has no
        // effect.
        disposables?.let {
            it.plusAssign(toolbar.clicks(ToolbarGalmevan.ToolbarElement.TEXT_ACTION)
                .subscribe(object : io.reactivex.functions.Consumer<Any> {
                    override fun accept(t: Any?) {
                        // The path is put back as it was received, so it is null if the extra was
                        // missing.
                        setResult(
                            Activity.RESULT_OK,
                            Intent().putExtra(getAfterPreviewKey(), true)
                                .putExtra(getMediaPathKey(), mediaPath)
                        )
                        finish()
                    }
                }))
        }
    }

    override fun onCompletion(mp: MediaPlayer?) {
        // Shows the controller again with its default timeout once playback ends.
        mediaController?.show()
    }

    override fun onPause() {
        mediaController?.hide()
        // Stops playback even when an image was shown, because the video view is touched
        // unconditionally.
        videoViewFilePreview.stopPlayback()
        videoViewFilePreview.seekTo(100)
        super.onPause()
    }

    override fun onStop() {
        mediaController?.hide()
        videoViewFilePreview.stopPlayback()
        videoViewFilePreview.seekTo(100)
        super.onStop()
    }

    override fun onDestroy() {
        mediaController?.hide()
        videoViewFilePreview.stopPlayback()
        // The controller was anchored to this activity's view, so the reference is dropped here.
        mediaController = null
        super.onDestroy()
    }

    override fun setupComponents() {
        appComponent.inject(this)
    }

    override fun onBackPressed() {
        // Back does not leave at once. The dialog's listener sets RESULT_CANCELED and then runs
        // the default back handling, which finishes the activity.
        ConfirmationDialog.newInstance(
            message = getString(R.string.confirm_cancel_upload),
            activity = this,
            positiveButton = getString(R.string.yes),
            negativeButton = getString(R.string.no),
            listener = object : DialogInterface.OnClickListener {
                override fun onClick(dialogInterface: DialogInterface, which: Int) {
                    dialogInterface.dismiss()
                    setResult(RESULT_CANCELED)
                    // The qualified super call is needed, because calling onBackPressed() here
                    // would open the dialog again.
                    super@PickedMediaPreviewActivity.onBackPressed()
                }
            }
        ).show()
    }
}
