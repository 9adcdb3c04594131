/*
 * Binds an image message into a chat row: an optional caption or translated text, an image box
 * sized from the screen width and the message's stored dimensions, and an upload/download toggle.
 * bind loads the image from one of three sources. It uses the local media file when that exists,
 * the server URI when BuildFlavor.pollsEnabled is set, and the thumbnail otherwise. Each path
 * writes mediaStatus before updateUploadToggle reads it to pick the toggle state. Taps, long
 * presses and toggle presses go to the AttachmentListener set through setListener, and do nothing
 * while none is set. setRequestManager must run before bind, because glideRequest is lateinit.
 */
package me.galmevan.app.chat.viewholder

import android.app.Activity
import android.graphics.Bitmap
import android.text.TextUtils
import android.util.DisplayMetrics
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import app.media.MediaStorage
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import com.bumptech.glide.signature.ObjectKey
import com.medupmessenger.R
import java.io.File
import kotlinx.android.extensions.LayoutContainer
import com.medupmessenger.R.id as ViewIds
import me.galmevan.app.d.holder.message.ProgressListener
import me.galmevan.app.d.holder.message.ThreadSelectListener
import me.galmevan.app.ui.view.ConversationTextView
import me.galmevan.app.ui.view.ProgressedUploadDownloadView
import me.galmevan.app.util.AppRequestManager
import me.galmevan.app.util.LanguageHelper
import me.galmevan.app.util.features.BuildFlavor
import me.galmevan.core.database.model.Message
import me.galmevan.core.util.AnimationUtils2
import me.galmevan.core.util.view.toMentionMarkup
import me.galmevan.core.util.view.applyMarkdown
import timber.log.Timber

class ImageMessageHolder(
        override val containerView: View,
        roomType: Int
) : ConversationBalloonHolder(containerView, roomType), ThreadSelectListener, ProgressListener, LayoutContainer {

    private var listener: AttachmentListener? = null
    private lateinit var glideRequest: AppRequestManager

    /**
     * These view properties run findViewById on every access rather than caching the result.
     */
    private val balloon_body
        get() = containerView.findViewById<LinearLayout>(ViewIds.balloon_body)

    private val upload_download_toggle
        get() = containerView.findViewById<ProgressedUploadDownloadView>(ViewIds.upload_download_toggle)

    private val balloon_text
        get() = containerView.findViewById<ConversationTextView>(ViewIds.balloon_text)

    private val view_conversation_image
        get() = containerView.findViewById<ImageView>(ViewIds.view_conversation_image)

    private val tv_translated_from
        get() = containerView.findViewById<TextView>(ViewIds.tv_translated_from)

    /**
     * Runs once per holder rather than per bind, so the long-click handler and toggle type stay
     * set across rebinds.
     */
    init {

        balloon_body.setOnLongClickListener(this)
        upload_download_toggle.setType(17)
    }

    // Shows the toggle in its progress state while downloading and hides it once the image is available
    private fun updateUploadToggle() {
        // Status 9 sets state 3 and hides the toggle, status 8 shows it in state 7, and any other
        // status shows it in state 3.
        when (message.mediaStatus) {
            9 -> {
                upload_download_toggle.setState(3)
                upload_download_toggle.visibility = View.GONE
            }
            8 -> {
                upload_download_toggle.visibility = View.VISIBLE
                upload_download_toggle.setState(7)
            }
            else -> {
                upload_download_toggle.visibility = View.VISIBLE
                upload_download_toggle.setState(3)
            }
        }
    }

    override fun onClick(v: View?) {
        super.onClick(v)
    }

    /**
     * Returns true even when no listener is set, so the long press is always consumed.
     */
    override fun onLongClick(v: View): Boolean {
        listener?.let {
            it.onMessageLongClick(message, position)
        }
        return true
    }

    override fun bind(message: Message?, position: Int) {
        super.bind(message, position)

        // Only an empty string hides the caption. A null text keeps the view visible and skips
        // setText, so it keeps whatever text an earlier bind left in it.
        if (message != null && message.message?.isEmpty() == true) {
            balloon_text.visibility = View.GONE
        } else {
            balloon_text.visibility = View.VISIBLE
            message?.let {
                val messageText = it.message
                messageText?.let {
                    balloon_text.setText(messageText.formatMentions(true).applyMarkdown())
                }
            }
        }

        // Tapping the image reports the message unless its mediaStatus is 8. A null message still
        // reaches onImageClick.
        view_conversation_image.setOnClickListener(
                object : View.OnClickListener {
                    override fun onClick(v: View) {
                        if (listener != null) {
                            if (message == null || message.mediaStatus != 8) {
                                listener?.onImageClick(message, position)
                            }
                        }
                    }
                }
        )
        view_conversation_image.setOnLongClickListener(this)
        // Toggle state 3 requests a download, and any other state cancels it. A null message sends
        // neither.
        upload_download_toggle.setOnProgressedClickListener(object : ProgressedUploadDownloadView.OnProgressedClickListener {
            override fun onProgressedClick(state: Int) {
                if (state == 3) {
                    message?.let { it1 -> listener?.onDownloadClick(it1, position) }
                } else {
                    message?.let { it1 -> listener?.onCancelDownloadClick(it1, position) }
                }
            }
        })
        // Runs after the caption is set, so a translated message replaces that caption with
        // temporaryTranslatedText and gets a tappable source-language notice. The else branch
        // clears the notice and its listener so a recycled row does not keep them.
        if (message != null && message.isTranslated) {
            balloon_text.text = message.temporaryTranslatedText
            tv_translated_from.visibility = View.VISIBLE
            tv_translated_from.text = context().getString(R.string.translate_from_notice, LanguageHelper.LanguageNames.get(context()).get(message.sourceLanguageIso))
            tv_translated_from.setOnClickListener {
                listener?.onMessageItemAction(message, position)
            }
        } else {
            tv_translated_from.visibility = View.GONE
            tv_translated_from.text = ""
            tv_translated_from.setOnClickListener(null)
        }
        // Requires context() to be an Activity, or the cast throws. With a 1080-pixel-wide screen
        // the box is 720 wide and its height floor is 360.
        val displayMetrics = DisplayMetrics()
        val windowMgr = (context() as Activity).windowManager
        windowMgr.defaultDisplay.getMetrics(displayMetrics)
        val mWidth = displayMetrics.widthPixels
        val twoThirdsWidth = mWidth * 2 / 3
        val oneThirdHeight = mWidth / 3
        if (message != null) {
            var imageWidth: Int
            var imageHeight: Int

            if (TextUtils.isEmpty(message.imageDimension)) {
                imageWidth = twoThirdsWidth
                imageHeight = twoThirdsWidth
            } else {
                // "1600x900" yields width 1600 and height 900. "800x" drops its trailing empty
                // piece, so the height falls back to twoThirdsWidth. Any part that is not a number
                // also falls back.
                val res: Array<String> = message.imageDimension!!.split("x".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                imageWidth = res[0].toDoubleOrNull()?.toInt() ?: twoThirdsWidth
                imageHeight = res.getOrNull(1)?.toDoubleOrNull()?.toInt() ?: twoThirdsWidth
            }
            // Only landscape images (height less than width) scale their height by the ratio, with
            // a floor of one third of the screen width. Square and portrait images keep a square
            // twoThirdsWidth box.
            val ratio = AnimationUtils2.getRatio(twoThirdsWidth, imageWidth)
            var mHeight = twoThirdsWidth
            if (imageHeight < imageWidth) {
                mHeight = (imageHeight * ratio).toInt()
                if (mHeight < oneThirdHeight) {
                    mHeight = oneThirdHeight
                }
            }
            view_conversation_image.layoutParams = FrameLayout.LayoutParams(twoThirdsWidth, mHeight)
            val imageFile = File(MediaStorage.getMediaPath(message, "medupmessenger", context().filesDir.path))


            // mediaStatus is set to 9 before updateUploadToggle runs at the end, so a row with a
            // local file shows no toggle.
            if (imageFile.exists()) {
                this.message.mediaStatus = 9
                Timber.e("message id: %s\nposition: %d - incoming?: %s\nimage file absolute path: %s - size: %d",
                        message.id, position, message.inOutType == 1, imageFile.absolutePath,
                        imageFile.length())
                this.message.status = this.message.status
                // No disk cache is used. Keying the memory cache on the file length makes a file
                // that is rewritten with a new size load again instead of reusing the cached
                // bitmap.
                glideRequest.load(imageFile)
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .skipMemoryCache(false)
                        .apply(RequestOptions.centerCropTransform()
                                .override(twoThirdsWidth, mHeight))
                        .signature(ObjectKey(imageFile.length().toString()))
                        .into(view_conversation_image)
            } else {
                if (BuildFlavor.pollsEnabled) {
                    this.message.mediaStatus = 9
                    this.message.status = this.message.status
                    // The status is set to 9 up front. The listener later sets 10 on failure, or 9
                    // on success, and passes the bitmap to onImageLoaded. Both callbacks return
                    // false so Glide still applies its own result or error handling.
                    // updateUploadToggle has already run by then, so a changed status only reaches
                    // the toggle on a later bind.
                    glideRequest.asBitmap().load(message.serverMediaUri)
                            .diskCacheStrategy(DiskCacheStrategy.NONE)
                            .skipMemoryCache(false)
                            .placeholder(R.drawable.ic_defaultimageplaceholder)
                            .apply(RequestOptions.centerCropTransform()
                                    .override(twoThirdsWidth, mHeight))
                            .signature(ObjectKey(message.serverMediaUri ?: ""))
                            .listener(object : RequestListener<Bitmap> {
                                override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Bitmap>?, isFirstResource: Boolean): Boolean {
                                    message.mediaStatus = 10
                                    return false
                                }

                                override fun onResourceReady(resource: Bitmap?, model: Any?, target: Target<Bitmap>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
                                    message.mediaStatus = 9
                                    Timber.e("DOWNLOADING IMAGE FILE")
                                    listener?.onImageLoaded(resource, message)
                                    return false
                                }
                            })
                            .into(view_conversation_image)
                } else {

                    // A status of 8 is kept, and any other status becomes 10. The thumbnail is
                    // cached under the local file path.
                    this@ImageMessageHolder.message.mediaStatus = if (this@ImageMessageHolder.message.mediaStatus != 8) 10 else this@ImageMessageHolder.message.mediaStatus
                    glideRequest.load(message.mediaThumb)
                            .diskCacheStrategy(DiskCacheStrategy.NONE)
                            .skipMemoryCache(false)
                            .apply(RequestOptions.centerCropTransform()
                                    .override(twoThirdsWidth, mHeight))
                            .signature(ObjectKey(imageFile.absolutePath))
                            .into(view_conversation_image)
                }
            }
            // Must follow the branches above, since it reads the mediaStatus they just wrote.
            updateUploadToggle()

        }
        // Forwards quotedMessage from the base holder when the quoted-reply area is tapped.
        replyLayout.setOnClickListener {
            listener?.let {
                it.onQuotedMessageClick(quotedMessage)
            }
        }
    }

    /**
     * Must be called before bind, which reads this lateinit field.
     */
    override fun setRequestManager(requestManager: AppRequestManager) {
        this.glideRequest = requestManager
    }

    fun setListener(listener: AttachmentListener?) {
        this.listener = listener
    }

    /**
     * Makes the toggle visible before updating it, since bind may have hidden it for status 9.
     */
    override fun setUploadProgress(progress: Float) {
        if (upload_download_toggle.visibility != View.VISIBLE) {
            upload_download_toggle.visibility = View.VISIBLE
        }
        upload_download_toggle.setProgress(progress)
    }
}
