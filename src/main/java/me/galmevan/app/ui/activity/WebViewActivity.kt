/*
 * Shows a web page whose URL arrives in an intent extra, inside an in-app WebView with JavaScript,
 * DOM storage and zoom on and caching off. The toolbar title depends on whether the URL matches
 * the flavour's terms or privacy address, and every clicked link loads in the same view.
 */
package me.galmevan.app.ui.activity

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.View
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.appcompat.app.AppCompatActivity
import com.medupmessenger.R
import kotlinx.android.synthetic.main.activity_webview.*
import me.galmevan.app.util.features.BuildFlavor

class WebViewActivity : AppCompatActivity() {
    companion object {
        fun createIntent(context: Context, url: String): Intent {
            // The "URL" key must match the one onCreate reads.
            return Intent(context, WebViewActivity::class.java).putExtra("URL", url)
        }
    }

    /**
     * Only the exact terms or privacy URL changes the title; any other URL keeps what the toolbar
     * already shows.
     */
    private fun setToolbarTitleForUrl(url: String) = when (url) {
        BuildFlavor.termsUrl -> layoutToolbar.setTitle(getString(R.string.terms_of_service))
        BuildFlavor.privacyUrl -> layoutToolbar.setTitle(getString(R.string.privacy_policy))
        else -> Unit
    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_webview)

        // A missing extra gives an empty URL, which is still passed to loadUrl.
        val url = intent.extras?.getString("URL") ?: ""

        // Shows the toolbar with the terms title first; setToolbarTitleForUrl then switches it to
        // privacy policy when the URL is the privacy address.
        layoutToolbar.show(this, getString(R.string.terms_of_service))
        setToolbarTitleForUrl(url)
        webView.apply {
            webViewClient = LoadUrlWebViewClient()
            settings.apply {
                javaScriptEnabled = true
                loadsImagesAutomatically = true
                loadWithOverviewMode = true
                useWideViewPort = true
                setSupportZoom(true)
                builtInZoomControls = false
                layoutAlgorithm = WebSettings.LayoutAlgorithm.SINGLE_COLUMN
                // Every load goes to the network instead of the cache.
                cacheMode = WebSettings.LOAD_NO_CACHE
                domStorageEnabled = true
            }
            scrollBarStyle = View.SCROLLBARS_OUTSIDE_OVERLAY
            isScrollbarFadingEnabled = true

            // KitKat and newer draw the view on a hardware layer, older versions on a software
            // layer.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                webView.setLayerType(View.LAYER_TYPE_HARDWARE, null)
            } else {
                webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null)
            }
            loadUrl(url)
        }
    }

    private inner class LoadUrlWebViewClient : WebViewClient() {
        override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
            // A null URL returns false and leaves the WebView to handle it; otherwise the link
            // opens in this view, and returning true keeps other apps from taking it.
            view?.loadUrl(url ?: return false)
            return true
        }
    }
}
