/*
 * Loads profile pictures for users, boards and casts through Glide and opens a larger preview when
 * a loaded picture is tapped. A picture URL is a native prefix plus the id plus a thumbnail or
 * original suffix. loadImage and loadSquareImage store that URL in endpointUrl together with a
 * timestamp, which also serves as the Glide signature, so a new timestamp bypasses the cached
 * copy. The request listener keeps profpicLoaded in step with each load, and onClick reads
 * endpointUrl, timestamp and profpicLoaded to build the preview.
 */
package me.galmevan.app.ui.view

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.text.TextUtils
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.signature.ObjectKey
import com.medupmessenger.R
import me.galmevan.app.dialogs.ProfilePicPreviewDialog
import me.galmevan.app.util.DefaultIconProvider
import me.galmevan.app.util.GlideHelper
import me.galmevan.core.util.AnimationUtils2

@SuppressLint("AppCompatCustomView")
open class ProfpicImageView : ImageView, View.OnClickListener {

    companion object ProfpicImageCompanion {
        private var THUMBNAIL_SUFFIX: String = "_thumbnail"
        private var ORIGINAL_SUFFIX: String = "_original"
        const val DEFAULT_TYPE: Int = 0

        // The endpoint prefixes come from this native library
        init {
            // Runs when the class is first initialized, before any external method below can be
            // called; if the library cannot be loaded, the class cannot be used at all.
            System.loadLibrary("constant-lib")
        }

        fun getOriginalSuffix() = ORIGINAL_SUFFIX
        fun getDefaultType() = DEFAULT_TYPE

        /**
         * Always appends the original suffix. Type 0 picks the user prefix, 1 the board prefix and
         * every other value the cast prefix. For id "42" and type 1, the result is the board
         * prefix followed by "42_original".
         */
        fun buildEndpointUrl(id: String, profpic_type: Int) = when (profpic_type) {
            getDefaultType() -> getUserProfpicEndpoint(false)+id+getOriginalSuffix()
            1 -> getBoardProfpicEndpoint(false)+id+getOriginalSuffix()
            else -> getCastProfpicEndpoint(false)+id+getOriginalSuffix()
        }

        @JvmStatic
        external fun getUserProfpicEndpoint(original: Boolean): String

        @JvmStatic
        external fun getBoardProfpicEndpoint(original: Boolean): String

        @JvmStatic
        external fun getCastProfpicEndpoint(original: Boolean): String

        // The user picture type under the names the adapters use.
        const val DefaultType: Int = DEFAULT_TYPE
        const val defaultType: Int = DEFAULT_TYPE
        const val DefaultTypeCast: Int = DEFAULT_TYPE
    }

    // The public setter is setClickDisabled below, so the property setter gets its own JVM name
    @set:JvmName("setClickDisabled_")
    protected var clickDisabled = false
    /**
     * Resolved from the context in every constructor; it supplies the fragment manager for the
     * preview dialog and the context for drawables.
     */
    private var activity: AppCompatActivity

    constructor(context: Context) : super(context) {
        activity = AnimationUtils2.getAppCompatActivity(context)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        activity = AnimationUtils2.getAppCompatActivity(context)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
        activity = AnimationUtils2.getAppCompatActivity(context)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(context, attrs, defStyleAttr, defStyleRes) {
        activity = AnimationUtils2.getAppCompatActivity(context)
    }

    private var endpointUrl: String? = null
    private var timestamp: Long = 0
    /**
     * Set to true only by the onResourceReady callback, and reset when loadImage starts or any
     * load fails; it gates the preview on click.
     */
    private var profpicLoaded: Boolean = false

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        if (clickDisabled)
            return
        // Shows the original picture once a picture has been loaded
        if (!TextUtils.isEmpty(endpointUrl) && profpicLoaded)
            endpointUrl?.let {
                // Swaps every "_thumbnail" for "_original", so prefix+"42_thumbnail" previews as
                // prefix+"42_original". A URL from loadSquareImage already carries the original
                // suffix and passes through unchanged.
                ProfilePicPreviewDialog.newInstance(it.replace(THUMBNAIL_SUFFIX, ORIGINAL_SUFFIX, false), timestamp).show(activity.supportFragmentManager, ProfilePicPreviewDialog.TAG)
            }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Clicks are handled only while attached; onAttachedToWindow installs the listener again
        // when the view returns.
        setOnClickListener(null)
    }

    fun setClickDisabled(clickDisabled: Boolean) {
        this.clickDisabled = clickDisabled
    }

    fun setImageURI(resource: Int) {
        GlideHelper.getRequestManager(this).clear(this)
        // Clears the previous request before loading the resource id, so an earlier URL load
        // cannot finish on top of it.
        GlideHelper.getRequestManager(this).load(resource).skipMemoryCache(false).diskCacheStrategy(DiskCacheStrategy.RESOURCE).into(this)
    }

    fun loadImage(sessionID: String?, sessionType: Int, timestamp: Long) {
        // Cancels any earlier request first, so its result cannot land on this view.
        GlideHelper.getRequestManager(this).clear(this)
        // Reset before the new request, so a tap while loading cannot preview the previous
        // picture.
        profpicLoaded = false
        // The default drawable appears at once: type 0 gets the user picture, and every other type
        // gets the discussion picture.
        setImageDrawable(androidx.core.content.ContextCompat.getDrawable(activity.applicationContext, if (sessionType == DEFAULT_TYPE) R.drawable.ic_defaultprofpic else R.drawable.ic_defaultdiscussion))
        // Without an id only the default picture is shown.
        if (sessionID == null) {
            endpointUrl = null
            return
        }
        // Types 0, 1 and 2 choose the user, board and cast prefix, and the thumbnail suffix
        // follows the id. For example, id "42" with type 0 gives the user prefix plus
        // "42_thumbnail".
        endpointUrl = when (sessionType) {
            DEFAULT_TYPE -> getUserProfpicEndpoint(false)
            1 -> getBoardProfpicEndpoint(false)
            2 -> getCastProfpicEndpoint(false)
            else -> endpointUrl
        } + sessionID + THUMBNAIL_SUFFIX
        this.timestamp = timestamp
        GlideHelper.getRequestManager(this).clear(this)
        // Decodes at 192 by 192 pixels with a circle crop, using the type's default icon as
        // placeholder. The timestamp signature keys the cache, so a picture with a new timestamp
        // is fetched again. Both listener callbacks return false, so Glide still applies the
        // result or error to this view itself.
        GlideHelper.getRequestManager(this).asBitmap().load(endpointUrl).skipMemoryCache(false).diskCacheStrategy(DiskCacheStrategy.RESOURCE).override(192, 192).apply(RequestOptions.circleCropTransform()).placeholder(androidx.core.content.ContextCompat.getDrawable(activity, DefaultIconProvider.instance.getDefaultIcon(sessionType))).signature(ObjectKey(timestamp)).listener(object : com.bumptech.glide.request.RequestListener<Bitmap> {
            override fun onLoadFailed(e: GlideException?, model: Any?, target: com.bumptech.glide.request.target.Target<Bitmap>?, isFirstResource: Boolean): Boolean {
                profpicLoaded = false
                return false
            }

            override fun onResourceReady(resource: Bitmap?, model: Any?, target: com.bumptech.glide.request.target.Target<Bitmap>?, dataSource: com.bumptech.glide.load.DataSource?, isFirstResource: Boolean): Boolean {
                profpicLoaded = true
                return false
            }
        }).into(this)
    }

    /**
     * Works like loadImage but loads the original-size URL, and since sessionID cannot be null, it
     * always sets endpointUrl. Non-individual pictures get square default drawables and 10-pixel
     * rounded corners; individual ones get the round defaults and a circle crop.
     */
    fun loadSquareImage(sessionID: String, sessionType: Int, timestamp: Long, isIndividual: Boolean) {
        if (!isIndividual)
            setImageDrawable(androidx.core.content.ContextCompat.getDrawable(activity.applicationContext, when (sessionType) {
                DEFAULT_TYPE -> R.drawable.ic_defaultprofpicsquare
                1 -> R.drawable.ic_defaultdiscussionsquare
                else -> R.drawable.ic_defaultcastsquare
            }))
        else
            setImageDrawable(androidx.core.content.ContextCompat.getDrawable(activity.applicationContext, when (sessionType) {
                DEFAULT_TYPE -> R.drawable.ic_defaultprofpic
                1 -> R.drawable.ic_defaultdiscussion
                else -> R.drawable.ic_defaultcast
            }))

        endpointUrl = when (sessionType) {
            DEFAULT_TYPE -> getUserProfpicEndpoint(false)
            1 -> getBoardProfpicEndpoint(false)
            2 -> getCastProfpicEndpoint(false)
            else -> endpointUrl
        } + sessionID + ORIGINAL_SUFFIX
        this.timestamp = timestamp
        GlideHelper.getRequestManager(this).clear(this)
        GlideHelper.getRequestManager(this).asBitmap().load(endpointUrl).skipMemoryCache(false).diskCacheStrategy(DiskCacheStrategy.RESOURCE).override(192, 192).apply(if (!isIndividual) RequestOptions.bitmapTransform(RoundedCorners(10)) else RequestOptions.circleCropTransform()).placeholder(androidx.core.content.ContextCompat.getDrawable(activity, if (!isIndividual) DefaultIconProvider.instance.getDefaultSquareIcon(sessionType) else DefaultIconProvider.instance.getDefaultIcon(sessionType))).signature(ObjectKey(timestamp)).listener(object : com.bumptech.glide.request.RequestListener<Bitmap> {
            override fun onLoadFailed(e: GlideException?, model: Any?, target: com.bumptech.glide.request.target.Target<Bitmap>?, isFirstResource: Boolean): Boolean {
                profpicLoaded = false
                return false
            }

            override fun onResourceReady(resource: Bitmap?, model: Any?, target: com.bumptech.glide.request.target.Target<Bitmap>?, dataSource: com.bumptech.glide.load.DataSource?, isFirstResource: Boolean): Boolean {
                profpicLoaded = true
                return false
            }
        }).into(this)
    }
}
