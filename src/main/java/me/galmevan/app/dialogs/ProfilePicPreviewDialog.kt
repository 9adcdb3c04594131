/*
 * Shows a profile picture from a URI passed in the fragment arguments, loaded with Glide into
 * iv_profpic with rounded corners and a cross-fade. The load skips the memory cache and keeps the
 * source data on disk, keyed by the last update time, so a changed picture is fetched again while
 * an unchanged one can come from disk. newInstance writes both arguments under the companion keys
 * that initView reads back.
 */
package me.galmevan.app.dialogs

import android.annotation.SuppressLint
import android.os.Bundle
import androidx.core.content.ContextCompat
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.signature.ObjectKey
import com.medupmessenger.R
import kotlinx.android.synthetic.main.dialog_profpic_preview.*
import me.galmevan.app.base.dialog.BaseDialogFragment
import me.galmevan.app.util.GlideHelper
import me.galmevan.app.util.RoundedCornersTransformation
import me.galmevan.core.util.ScreenUtils

class ProfilePicPreviewDialog : BaseDialogFragment() {

    override fun getLayoutId2(): Int {
        return R.layout.dialog_profpic_preview
    }

    /**
     * Lint is silenced because the return values of transform and signature are not used.
     */
    @SuppressLint("CheckResult")
    override fun initView() {
        iv_profpic.setImageResource(R.drawable.ic_defaultimageplaceholder)
        val requestOptions = RequestOptions()
        // 16dp is converted to pixels by ScreenUtils and truncated to Int before being passed on.
        requestOptions.transform(RoundedCornersTransformation((ScreenUtils.dpToPx(hostActivity, 16f)).toInt(), 0))
        val builder = GlideHelper.getRequestManager(hostActivity)
                .loadFromString(arguments?.getString(uriKey).orEmpty())
                .skipMemoryCache(true)
                .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.DATA)
                .apply(requestOptions)
                .placeholder(ContextCompat.getDrawable(hostActivity, R.drawable.ic_defaultimageplaceholder))


        arguments?.let {
            // getLong yields 0 when the key is absent; the time becomes the cache signature, so a
            // new update time misses older disk entries.
            val lastUpdated = it.getLong(signatureKey)
            builder.signature(ObjectKey(lastUpdated))
        }

        builder
                .setTransitionOptions(DrawableTransitionOptions.withCrossFade())
                .into(iv_profpic)
    }

    companion object {

        private var uriKey = "URI_PROFPIC"
        private var signatureKey = "SIGNATURE_PROFPIC"

        fun newInstance(userProfilePictureUrl: String?, lastProfilePictureUpdateTime : Long): ProfilePicPreviewDialog {
            val args = Bundle()
            args.putString(getUriKey(), userProfilePictureUrl)
            args.putLong(getSignatureKey(), lastProfilePictureUpdateTime)
            val fragment = ProfilePicPreviewDialog()
            fragment.arguments = args
            return fragment
        }

        fun getUriKey(): String {
            return uriKey
        }

        fun getSignatureKey(): String {
            return signatureKey
        }

        /**
         * Fragment tag the dialog is shown under.
         */
        const val TAG = "ProfilePicPreviewDialog"
    }
}
