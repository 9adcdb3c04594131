package me.galmevan.app.util.features

import android.widget.ImageView
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import me.galmevan.app.ui.view.ProfpicImageView
import me.galmevan.app.util.GlideHelper

object ProfileImageLoader {
    @JvmStatic
    fun loadProfileImage(view: ImageView, url: String, placeholder: Int? = null, circular: Boolean = false, radius: Int? = null) {
        val glide = GlideHelper
            .getRequestManager(view)
            .load(url)
            .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
        // Circular wins over radius. A radius is only applied to non-circular images, and a null
        // radius leaves the image uncropped.
        if (circular) {
            glide.apply(RequestOptions.circleCropTransform())
        } else {
            radius?.let {
                glide.apply(RequestOptions.bitmapTransform(
                    RoundedCorners(it)))
            }
        }
        // With no placeholder given, none is set.
        placeholder?.run {
            glide.placeholder(this)
        }
        glide.into(view)
    }

    @JvmStatic
    fun loadProfileImageSized(view: ImageView, url: String, size: Int = defaultSize()) {
        // Loads the size-specific URL with no placeholder and no crop or corner transform.
        loadProfileImage(view, sizedUrl(url, size))
    }

    /**
     * The size profile pictures are shown at when none is given: ProfpicImageView decodes them at
     * 192 x 192 px.
     */
    private const val DEFAULT_SIZE = 192
    private const val THUMBNAIL_SUFFIX = "_thumbnail"

    @JvmStatic
    fun defaultSize(): Int = DEFAULT_SIZE

    /**
     * The server keeps each picture twice, a thumbnail and the original, told apart by the file
     * name's suffix. Up to the default size the thumbnail is enough; larger sizes take the
     * original. URLs carrying neither suffix are returned unchanged.
     */
    @JvmStatic
    fun sizedUrl(url: String, size: Int): String {
        val original = ProfpicImageView.getOriginalSuffix()
        return if (size <= DEFAULT_SIZE) url.replace(original, THUMBNAIL_SUFFIX) else url.replace(THUMBNAIL_SUFFIX, original)
    }
}

/**
 * Loads the profile picture of the user or app with this [id] (apps are users of the team) into
 * the view, at the default size.
 */
fun ImageView.loadProfileImageSized(id: String) {
    ProfileImageLoader.loadProfileImageSized(this, ProfpicImageView.buildEndpointUrl(id, ProfpicImageView.getDefaultType()))
}

/**
 * The form for ids that may be missing (an app or member not yet loaded): with no [id] there is no
 * picture to fetch, so any earlier request into the view is cleared and the view keeps what it
 * shows by default.
 */
@JvmName("loadProfileImageSizedOrClear")
fun ImageView.loadProfileImageSized(id: String?) {
    if (id != null) {
        loadProfileImageSized(id)
    } else {
        GlideHelper.getRequestManager(this).clear(this)
    }
}
