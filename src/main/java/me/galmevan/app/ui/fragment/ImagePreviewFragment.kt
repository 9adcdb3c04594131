/*
 * Displays one image from a local file full screen, with an optional caption below it. newInstance
 * packs the path, URL, caption and position into the arguments bundle. onCreate takes that bundle
 * and measures the navigation bar; onViewCreated then places the caption, loads the image through
 * Glide and renders the caption. The caption is kept in a field so that setOverlayVisible, which
 * the host may call at any time, can check it.
 */
package me.galmevan.app.ui.fragment

import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.medupmessenger.R
import java.io.File
import java.util.regex.Pattern
import timber.log.Timber
import me.galmevan.app.d.conversation.ConversationCallback
import me.galmevan.app.ui.activity.MediaPreviewActivity
import me.galmevan.app.ui.view.TouchImageView
import me.galmevan.app.util.GlideHelper
import me.galmevan.core.util.ScreenUtils
import me.galmevan.core.util.view.applyMarkdown
import me.galmevan.core.util.view.isNotNullOrEmpty
import me.galmevan.core.util.view.updateVisibility

class ImagePreviewFragment : Fragment(), MediaPreviewActivity.OverlayToggleable, ConversationCallback {

    private lateinit var args: Bundle


    private var caption: String? = null

    private var captionBottomMargin: Int = 0


    /**
     * The caption wrapper stays hidden when the caption is null or empty even if visible is true,
     * and nothing happens while the fragment has no view yet.
     */
    override fun setOverlayVisible(visible: Boolean) {
        Timber.e("check caption %s %s %s", caption.isNotNullOrEmpty(), caption, visible)
        view?.findViewById<LinearLayout>(R.id.caption_wrapper)
            ?.updateVisibility(visible && caption.isNotNullOrEmpty())
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            args = it
        }
        if (args == null) Timber.wtf("Must not null")
        setInitialPosition(args.getInt(initialPositionKey))
        // Applied to the caption wrapper's bottom margin in onViewCreated, so it must be computed
        // before the view is created.
        captionBottomMargin = ScreenUtils.getNavigationBarHeight(requireContext())
        val dispHeight = ScreenUtils.getDisplayMetrics(activity!!).heightPixels
    }


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_image_preview, container, false)
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val rootLayout = view.findViewById<LinearLayout>(R.id.caption_wrapper)!!
        (rootLayout.layoutParams as ViewGroup.MarginLayoutParams).bottomMargin =
            captionBottomMargin
        // A tap toggles the toolbar only when the host is a MediaPreviewActivity; with any other
        // host the cast yields null and the tap does nothing.
        view.findViewById<TouchImageView>(R.id.fullscreen_content_iv)!!.setOnClickListener {
            (activity as? MediaPreviewActivity)?.toggleToolbar()
        }
        val pathArg = args.getString(imagePathKey)
        val imageFile = File(pathArg)
        args.getString(imageUrlKey)

        // Loads from the local file at a requested 1080 by 1920 target size, with no fade-in, with
        // the memory cache enabled and Glide's automatic disk caching.
        GlideHelper.getRequestManager(this)
            .load(imageFile)
            .override(1080, 1920)
            .dontAnimate()
            .skipMemoryCache(false)
            .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
            .into(view.findViewById<TouchImageView>(R.id.fullscreen_content_iv)!!)
        caption = args.getString(captionKey)
        view.findViewById<TextView>(R.id.caption_tv)!!.apply {
            // Null or empty captions are set unchanged; otherwise tokens are replaced first and
            // markdown is applied to the result.
            text = if (TextUtils.isEmpty(caption)) caption else parseCaption(caption!!).applyMarkdown()
        }
        setOverlayVisible(true)
    }

    /*
Replaces every <$uuid,name$> token in the caption with its name part,
<$59b0bc73-dc0e-4109-ab49-1e22bc9f13de,drink milk$>
is displayed as
drink milk
 */
    fun parseCaption(caption: String): SpannableStringBuilder {
        // Group 1 holds the UUID, the comma and the name; the lazy (.*?) stops the name at the
        // first following $>, so two tokens in one caption match separately.
        val pattern =
            Pattern.compile("<\\$((([a-fA-F0-9]{8}-[a-fA-F0-9]{4}-[a-fA-F0-9]{4}-[a-fA-F0-9]{4}-[a-fA-F0-9]{12}){1}),(.*?))\\$>")
        var matcher = pattern.matcher(caption)
        val spannable = SpannableStringBuilder(caption)
        while (matcher.find()) {
            // Only the text between the first and second comma becomes the name, so <$uuid,a,b$>
            // shows a. For <$uuid,$> the split gives [uuid, ""], the trailing empty piece is
            // dropped, getOrElse(1) falls back to "" and the token disappears.
            val str = matcher.group(1).split(",".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
            spannable.replace(matcher.start(), matcher.end(), str.getOrElse(1) { "" })
            // Each replacement shifts later offsets, so the matcher is rebuilt over the edited
            // builder and scanning restarts from its beginning.
            matcher = pattern.matcher(spannable)
        }
        return spannable
    }


    fun setInitialPosition(initialPosition: Int) {

    }


    companion object {
        val imageUrlKey = "image-url-tobe-previewed"
        val imagePathKey = "image-path-tobe-previewed"
        val captionKey = "caption-args"
        val initialPositionKey = "initial-position-args"
        /**
         * Stores all four values under the companion keys that onCreate and onViewCreated read
         * back.
         */
        fun newInstance(
            url: String, path: String,
            caption: String, initialPosition: Int
        ): ImagePreviewFragment {
            Timber.e(
                "new instance image preview searchFragment caption: %s path : %s",
                caption,
                path
            )
            val bundle = Bundle()
            bundle.putString(imageUrlKey, url)
            bundle.putString(imagePathKey, path)
            bundle.putString(captionKey, caption)
            bundle.putInt(initialPositionKey, initialPosition)
            val fragment = ImagePreviewFragment()
            fragment.arguments = bundle
            return fragment
        }


    }


}
