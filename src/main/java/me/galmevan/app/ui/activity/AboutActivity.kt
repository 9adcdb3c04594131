/*
 * Shows the About screen: a toolbar, a version label, and rows that open the terms page, the
 * privacy page, the license screen and a support email. Tapping the logo shares the log file, but
 * only when the stored email of the current account is in a fixed list.
 */
package me.galmevan.app.ui.activity

import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.medupmessenger.R
import javax.inject.Inject
import com.medupmessenger.R.id as ViewIds
import me.galmevan.app.GalmevanApplication
import me.galmevan.app.ui.view.ToolbarGalmevan
import me.galmevan.app.util.features.BuildFlavor
import me.galmevan.core.util.IntentUtils
import me.galmevan.core.util.UserSessionManager
import me.galmevan.core.util.log.LogFile

class AboutActivity : AppCompatActivity() {

    /**
     * Filled by inject in onCreate, so it must not be read before that call.
     */
    @Inject
    lateinit var userAccountHelper: UserSessionManager

    /**
     * An exact, case-sensitive match against the stored EMAIL_ADDRESS decides whether the log can
     * be shared.
     */
    private val allowedEmails = arrayListOf(
        "dev01@team.example",
        "dev02@team.example",
        "dev03@team.example",
        "dev04@team.example",
        "dev05@team.example",
        "dev06@team.example",
        "dev07@team.example",
        "dev08@team.example",
        "dev09@team.example",
        "dev10@team.example",
        "dev11@team.example")

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_about)
        // Injection runs before any click listener is attached, so checkDeveloperAccess always
        // finds userAccountHelper set.
        GalmevanApplication.requireAppComponent().inject(this)
        findViewById<ToolbarGalmevan>(ViewIds.layoutToolbar).show(this, getString(R.string.about))

        try {
            // The version text is set directly rather than read from the package manager.
            findViewById<TextView>(ViewIds.txtVersionName).text = "0.2.0"
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }

        findViewById<LinearLayout>(ViewIds.btnTermsService).setOnClickListener { _ ->
            startActivity(WebViewActivity.createIntent(this, BuildFlavor.termsUrl))
        }

        findViewById<LinearLayout>(ViewIds.btnPrivacyPolicy).setOnClickListener { _ ->
            startActivity(WebViewActivity.createIntent(this, BuildFlavor.privacyUrl))
        }

        findViewById<LinearLayout>(ViewIds.btnLicense).setOnClickListener { _ ->
            startActivity(Intent(this, LicenseActivity::class.java))
        }

        findViewById<LinearLayout>(ViewIds.btnContactUs).setOnClickListener { _ ->
            startActivity(
                IntentUtils.createEmailIntent(
                    this,
                    BuildFlavor.supportEmail,
                    BuildFlavor.helpTitle,
                    ""
                )
            )
        }

        findViewById<ImageView>(ViewIds.imgAppsLogo).setOnClickListener {
            checkDeveloperAccess()
        }
    }

    private fun checkDeveloperAccess() {
        // Any stored value outside the list leaves the tap without effect.
        if (allowedEmails.contains(userAccountHelper.getScopedString("EMAIL_ADDRESS"))) {
            LogFile.shareLog(this)
        }
    }

    /**
     * The framework's lookup typed as the Android SDK types it, so the views this layout has are
     * used without a null check (a missing one is null, as on the device).
     */
    @Suppress("UNCHECKED_CAST")
    override fun <T : android.view.View> findViewById(id: Int): T = super.findViewById<T>(id) as T
}
