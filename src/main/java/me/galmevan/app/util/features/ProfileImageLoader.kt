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
    fun loadProfileImageSized(view: ImageView, url: String, size: Int = ProfpicImageView.defaultSize()) {
        // Loads the size-specific URL with no placeholder and no crop or corner transform.
        loadProfileImage(view, ProfpicImageView.sizedUrl(url, size))
    }
}
