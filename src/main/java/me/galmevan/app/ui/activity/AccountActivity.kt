/*
 * Shows the signed-in user's account screen by reading name, email, job title, summary and picture
 * from the injected session store and writing them into the layout's views in onCreate. Two
 * buttons start sub-activities for a result: profile editing, and a verification-code request for
 * changing the email. When one returns, onActivityResult reads the store again under its request
 * code and refreshes only the views that flow could have changed. Injection in onCreate must come
 * before any read of the store, and the two title fields are state shared between onCreate and the
 * title branch of the result handler.
 */
package me.galmevan.app.ui.activity

import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.google.firebase.analytics.FirebaseAnalytics
import com.medupmessenger.R
import javax.inject.Inject
import com.medupmessenger.R.id as ViewIds
import me.galmevan.app.GalmevanApplication
import me.galmevan.app.ui.view.ProfpicImageView
import me.galmevan.app.ui.view.ToolbarGalmevan
import me.galmevan.app.util.features.BuildFlavor
import me.galmevan.app.util.features.ContextColors
import me.galmevan.core.network.model.request.SignupRequest
import me.galmevan.core.network.model.request.VerificationRequest
import me.galmevan.core.util.Constants
import me.galmevan.core.util.UserSessionManager
import me.galmevan.core.util.view.updateVisibility

class AccountActivity : AppCompatActivity() {
    /**
     * Filled by the application component's inject call in onCreate; because it is lateinit,
     * reading it before that call throws.
     */
    @Inject
    lateinit var userAccountHelper: UserSessionManager

    /**
     * Set in onCreate and again in the title result branch; reading it before either has run
     * throws.
     */
    private lateinit var professionalTitleText: String
    private lateinit var professionalCompanyText: String

    /**
     * Does anything only when BuildFlavor.betaDisabled is true, so otherwise the email button has
     * no effect. The request carries the update type and the stored team code, and its result
     * returns under REQUEST_VERIFICATION_DELETED.
     */
    private fun startRequestVerificationCode() {
        if (BuildFlavor.betaDisabled) {
            val builder = SignupRequest.Builder()
                    .type(VerificationRequest.TYPE_UPDATE)

            val teamID = userAccountHelper.getScopedString("TEAM_CODE")

            val intent = RequestVerificationCodeActivity.createIntent(this, builder.teamID(teamID).build())

            startActivityForResult(intent, REQUEST_VERIFICATION_DELETED)
        }
    }

    /**
     * Passes 0 and the stored last-modified time to the edit screen; its result returns under
     * REQUEST_PROFILE_DELETED.
     */
    private fun startEditProfile() {
        val intent = EditProfileActivity.createIntent(this, 0,
                userAccountHelper.getScopedLong("LAST_MODIFIED"))

        startActivityForResult(intent, REQUEST_PROFILE_DELETED)
    }

    /**
     * Neither resultCode nor data is checked, so the views are refreshed from the store whenever a
     * known request returns, cancelled ones included. Unknown request codes match no branch and
     * change nothing.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            REQUEST_PROFILE_DELETED -> {
                findViewById<TextView>(ViewIds.tv_name)
                        .text = userAccountHelper.getScopedString("USER_NAME")

                //update job title
                val combinedTitle = userAccountHelper
                        .getScopedString("PROFESSIONAL_TITLE_POSITION")

                // An empty title shows the not_set string in warm grey, and any other value is
                // shown as it is in the primary colour. The summary below follows the same rule.
                findViewById<TextView>(ViewIds.tv_job_title).text =
                        if (combinedTitle.isEmpty()) {
                            getString(R.string.not_set)
                        } else {
                            combinedTitle
                        }

                findViewById<TextView>(ViewIds.tv_job_title).setTextColor(ContextColors.getColor(this,
                        if (combinedTitle.isEmpty()) {
                            R.color.warm_grey
                        } else {
                            R.color.colorPrimary
                        }))

                //update summary
                val summary = userAccountHelper.getScopedString("SUMMARY")

                findViewById<TextView>(ViewIds.tv_summary).text = if (summary.isEmpty()) {
                    getString(R.string.not_set)
                } else {
                    summary
                }
                findViewById<TextView>(ViewIds.tv_summary).setTextColor(
                        ContextColors.getColor(this,
                                if (summary.isEmpty()) {
                                    R.color.warm_grey
                                } else {
                                    R.color.colorPrimary
                                }
                        )
                )

                //update profile picture
                findViewById<ProfpicImageView>(ViewIds.iv_profpic)
                        .loadImage(userAccountHelper.getScopedString("USER_ID"),
                                type = ProfpicImageView.getDefaultType(),
                                lastModified = userAccountHelper.getScopedLong("LAST_MODIFIED"))
            }

            // After the verification flow only the email view is refreshed, with whatever address
            // the store now holds.
            REQUEST_VERIFICATION_DELETED -> {
                findViewById<TextView>(ViewIds.tv_email_address).text =
                        userAccountHelper.getScopedString("EMAIL_ADDRESS")
            }

            REQUEST_TITLE_DELETED -> {
                professionalTitleText = userAccountHelper
                        .getScopedString("PROFESSIONAL_TITLE_POSITION")
                professionalCompanyText = userAccountHelper
                        .getScopedString("PROFESSIONAL_TITLE_TEAM")

                // Three cases: both empty shows the not-set text in grey; an empty company shows
                // the title alone; anything else formats both through professional_title_combined.
                // An empty title with a set company still takes that last branch, with an empty
                // first argument.
                if (professionalTitleText.isEmpty() && professionalCompanyText.isEmpty()) {
                    findViewById<TextView>(ViewIds.tv_job_title).text =
                            getString(R.string.profile_content_not_set)
                    findViewById<TextView>(ViewIds.tv_job_title)
                            .setTextColor(ContextColors.getColor(this, R.color.warm_grey))
                } else if (professionalCompanyText.isEmpty()) {
                    findViewById<TextView>(ViewIds.tv_job_title).text =
                            professionalTitleText
                    findViewById<TextView>(ViewIds.tv_job_title)
                            .setTextColor(ContextColors.getColor(this, R.color.colorPrimary))
                } else {
                    findViewById<TextView>(ViewIds.tv_job_title).text =
                            getString(R.string.professional_title_combined,
                                    professionalTitleText, professionalCompanyText)
                    findViewById<TextView>(ViewIds.tv_job_title)
                            .setTextColor(ContextColors.getColor(this, R.color.colorPrimary))
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_account)

        // Must run before the first read of userAccountHelper a few lines below, or that read
        // throws.
        GalmevanApplication.requireAppComponent().inject(this)

        FirebaseAnalytics.getInstance(this)
                .setCurrentScreen(this, Constants.AnalyticsEvents.accountScreen(), null)

        findViewById<ToolbarGalmevan>(ViewIds.layoutToolbar).show(this,
                getString(R.string.account))

        // Both are var because the patient case below swaps them before they reach the views.
        var userName = userAccountHelper.getScopedString("USER_NAME")
        var professionalTitle = userAccountHelper.getScopedString("PROFESSIONAL_TITLE_POSITION")

        // patient accounts carry the role in the name, so the real name is kept in the title
        if (userName.length >= 6) {
            if (userName.substring(0,6).trim() == "Pasien") {
                userName = professionalTitle ?: "-"
                professionalTitle = "Pasien"
            }
        }

        //update non edit-able data
        findViewById<ProfpicImageView>(ViewIds.iv_profpic)
                .loadImage(userAccountHelper.getScopedString("USER_ID"),
                type = ProfpicImageView.getDefaultType(),
                lastModified = userAccountHelper.getScopedLong("LAST_MODIFIED"))

        //update editable data
        findViewById<TextView>(ViewIds.tv_name).text = userName
        findViewById<TextView>(ViewIds.tv_email_address).text =
                userAccountHelper.getScopedString("EMAIL_ADDRESS")

        // Stores the possibly swapped value, so for a patient account the job title view shows the
        // marker word, not the stored title.
        professionalTitleText = professionalTitle
        findViewById<TextView>(ViewIds.tv_job_title).text = if (professionalTitleText.isEmpty()) {
            getString(R.string.profile_content_not_set)
        } else {
            professionalTitleText
        }

        // The colour follows the same empty test as the text above: warm grey when empty, primary
        // otherwise.
        findViewById<TextView>(ViewIds.tv_job_title).setTextColor(if (professionalTitleText.isEmpty())
            resources.getColor(R.color.warm_grey)
        else
            resources.getColor(R.color.colorPrimary))

        val summary = userAccountHelper.getScopedString("SUMMARY")
        findViewById<TextView>(ViewIds.tv_summary).text =
                if (summary.isEmpty()) getString(R.string.profile_content_not_set) else summary
        findViewById<TextView>(ViewIds.tv_summary).setTextColor(ContextColors.getColor(this,
                if (summary.isEmpty()) R.color.warm_grey else R.color.colorPrimary))

        //set listeners to deal with buttons
        findViewById<LinearLayout>(ViewIds.btn_edit_profile).setOnClickListener {
            startEditProfile()
        }

        findViewById<LinearLayout>(ViewIds.btn_edit_email).setOnClickListener {
            startRequestVerificationCode()
        }

        // The title row's visibility is driven directly by BuildFlavor.mentionsDisabled, not by
        // any stored user data.
        findViewById<LinearLayout>(ViewIds.ll_title).updateVisibility(BuildFlavor.mentionsDisabled)
        // The stored verified flag goes through BuildFlavor before it is used. The result both
        // shows the edit icon and enables the edit-profile button, so an account for which it is
        // false cannot open profile editing from here.
        val isVerified = BuildFlavor.isBooleanFlagSet(userAccountHelper
                .getScopedBoolean("IS_VERIFIED"))
        //set default states
        findViewById<ImageView>(ViewIds.iv_edit_profile).updateVisibility(isVerified)
        findViewById<LinearLayout>(ViewIds.btn_edit_profile).isEnabled = isVerified

        // The summary label is chosen from the raw stored flag, not from isVerified, so the two
        // can differ if BuildFlavor changes the flag.
        findViewById<TextView>(ViewIds.tv_label_summary).text = BuildFlavor.getRoleLabel(userAccountHelper
                .getScopedBoolean("IS_VERIFIED"))
    }

    /**
     * Request codes given to startActivityForResult and matched in onActivityResult. They must
     * stay distinct, or a returning result would run the wrong refresh branch.
     */
    companion object {
        private const val REQUEST_PROFILE_DELETED = 0
        private const val REQUEST_VERIFICATION_DELETED = 1
        private const val REQUEST_TITLE_DELETED = 2
    }

    /**
     * The framework's lookup typed as the Android SDK types it, so the views this layout has are
     * used without a null check (a missing one is null, as on the device).
     */
    @Suppress("UNCHECKED_CAST")
    override fun <T : android.view.View> findViewById(id: Int): T = super.findViewById<T>(id) as T
}

/** loadImage under the parameter names this screen gives: the user [id], picture [type] and [lastModified] time. */
@Suppress("EXTENSION_SHADOWED_BY_MEMBER")
private fun ProfpicImageView.loadImage(id: String?, type: Int, lastModified: Long) =
        loadImage(id, type, lastModified)
