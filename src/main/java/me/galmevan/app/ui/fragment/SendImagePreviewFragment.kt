/*
 * Previews a locally stored image before it is sent, decoding it off the main thread and showing a
 * progress bar until decoding ends. onViewCreated reads the path from the arguments bundle, shows
 * the progress bar, and subscribes to loadBitmap on the io scheduler, with results delivered on
 * the main thread. Three small listener classes, each holding the fragment's root view, then act
 * on the outcome. One hides the progress bar after any result, one puts the bitmap into the image
 * view, and one reveals the failure text.
 */
package me.galmevan.app.ui.fragment

import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import androidx.fragment.app.Fragment
import com.medupmessenger.R
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.BiConsumer
import io.reactivex.functions.Consumer
import me.galmevan.app.d.conversation.ConversationCallback
import me.galmevan.app.ui.view.TouchImageView
import me.galmevan.app.util.features.loadBitmap
import me.galmevan.core.util.ScreenUtils
import me.galmevan.core.util.view.updateVisibility

class SendImagePreviewFragment : Fragment(), ConversationCallback {

    private lateinit var args: Bundle

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            args = it
        }
        val captionBottomMargin = ScreenUtils.getNavigationBarHeight(requireContext())
        val dispHeight = ScreenUtils.getDisplayMetrics(activity!!).heightPixels

    }


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_send_image_preview, container, false)
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    @SuppressLint("CheckResult")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val imagePath = args.getString(imagePathKey)
        val progress = view.findViewById<ProgressBar>(R.id.progress_bar_send_image_preview)!!
        progress.updateVisibility(true)
        // Throws if the bundle has no path; newInstance always stores one from its non-null
        // parameter.
        loadBitmap(imagePath!!)
            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnEvent(ResultHandler(view))
            .subscribe(
                BitmapConsumer(
                    view
                ), ErrorConsumer(view)
            )
    }


    /**
     * Called through doOnEvent for both success and error, upstream of subscribe, so the progress
     * bar is hidden before the image or the error text appears.
     */
    private class ResultHandler(private val view: View) :
        BiConsumer<Bitmap?, Throwable?> {
        override fun accept(bitmap: Bitmap?, throwable: Throwable?) {
            val progress = view.findViewById<View>(R.id.progress_bar_send_image_preview)!!
            progress.updateVisibility(false)
        }

    }

    /**
     * Runs on the main thread because of observeOn, which setting a bitmap on a view requires.
     */
    private class BitmapConsumer(private val view: View) : Consumer<Bitmap> {
        override fun accept(bitmap: Bitmap) {
            val image =
                view.findViewById<TouchImageView>(R.id.fullscreen_content_iv)
            image.setImageBitmap(bitmap)

        }

    }

    /**
     * Shows the failure text for any error from loading; by then ResultHandler has already hidden
     * the progress bar.
     */
    private class ErrorConsumer(private val view: View) : Consumer<Throwable> {
        override fun accept(throwable: Throwable) {
            val errorTextView: View = view.findViewById<View>(R.id.tv_fail_state)!!
            errorTextView.updateVisibility(true)
        }


    }

    companion object {
        val imageUrlKey = "image-url-tobe-previewed"
        val imagePathKey = "image-path-tobe-previewed"
        val captionKey = "caption-args"
        val initialPositionKey = "initial-position-args"
        /**
         * Uses the same key strings as ImagePreviewFragment, so a bundle from either factory has
         * the same layout.
         */
        fun newInstance(
            url: String,
            path: String,
            caption: String,
            initialPosition: Int
        ): SendImagePreviewFragment {
            val bundle = Bundle()
            bundle.putString(imageUrlKey, url)
            bundle.putString(imagePathKey, path)
            bundle.putString(captionKey, caption)
            bundle.putInt(initialPositionKey, initialPosition)
            val fragment = SendImagePreviewFragment()
            fragment.arguments = bundle
            return fragment
        }


    }


}
