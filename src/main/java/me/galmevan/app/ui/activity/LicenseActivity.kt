/*
 * Shows the bundled open_source_licenses.html asset in a WebView below a toolbar titled with the
 * license string.
 */
package me.galmevan.app.ui.activity

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.medupmessenger.R
import kotlinx.android.synthetic.main.activity_license.*

class LicenseActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_license)
        webView.loadUrl("file:///android_asset/open_source_licenses.html")

        layoutToolbar.show(this, this.getString(R.string.license))

    }

}
