/*
 * Shows the current team's name, code and creation time, all read from scoped values in
 * UserSessionManager. Admins can open the team editor and member management from here. Injection
 * in onCreate must run before any of these reads. A broadcast receiver, registered in onCreate and
 * unregistered in onDestroy, closes the screen when the "me.galmevan.FINISH_ACTIVITY" action is
 * broadcast. When the editor returns RESULT_OK, the name label is replaced with the string stored
 * under companyNameExtra.
 */
package me.galmevan.app.ui.activity

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.google.firebase.analytics.FirebaseAnalytics
import com.medupmessenger.R
import javax.inject.Inject
import kotlinx.android.synthetic.main.activity_team_details.*
import timber.log.Timber
import me.galmevan.app.GalmevanApplication
import me.galmevan.core.network.model.request.SignupRequest
import me.galmevan.core.util.Constants
import me.galmevan.core.util.UserSessionManager
import me.galmevan.core.util.view.formatDateTime
import me.galmevan.core.util.view.updateVisibility

class TeamDetailsActivity : AppCompatActivity() {

    @Inject
    lateinit var userAccountHelper: UserSessionManager

    private fun openEditTeamProfile() {
        // Only a "admin" role opens the editor. For any other role the button click does nothing.
        if (userAccountHelper.getScopedString("TEAM_ROLE") == "admin") {
            val request = SignupRequest(true, userAccountHelper.getScopedString("TEAM_NAME"))
            // The editor is started for a result so that onActivityResult can refresh the name
            // label afterwards.
            startActivityForResult(EditTeamProfileActivity
                .createIntent(this, request), editTeamRequestCode)
        }
    }

    companion object {
        /**
         * This is the only request code used. onActivityResult checks just the resultCode, not
         * this value.
         */
        private var editTeamRequestCode = 1

        /**
         * getCompanyNameExtra and getExtraKey both return this key. The activity that sends the
         * result must put the new name under it.
         */
        @JvmStatic
        private var companyNameExtra = "company_name"

        @JvmStatic
        fun getCompanyNameExtra(): String = companyNameExtra

        /**
         * The key under which the team editor returns the server's message: the company name
         * extra that onActivityResult reads.
         */
        @JvmStatic
        fun getExtraKey(): String = companyNameExtra
    }

    private fun openManageMembers() {
        Timber.e("INVITE MEMBER CLICK")
        startActivity(Intent(this, ManageMembersActivity::class.java))
    }

    /**
     * Closes this screen from elsewhere in the app without holding a reference to it.
     */
    private val finishReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            finish()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            // If data is null or lacks the extra, getStringExtra yields null and the label ends up
            // empty.
            tv_team_name.text = data?.getStringExtra(companyNameExtra)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_team_details)
        // Must come before the userAccountHelper reads below, or the lateinit field is still
        // unset.
        GalmevanApplication.requireAppComponent().inject(this)
        layoutToolbar.show(this, getString(R.string.team_details))

        tv_team_name.text = userAccountHelper.getScopedString("TEAM_NAME")
        txtTeamID.text = userAccountHelper.getScopedString("TEAM_CODE")
        txtCreatedDate.text = userAccountHelper.getScopedLong("TEAM_CREATED_TIME").formatDateTime("EEEEE, dd MMM YYYY, HH:mm")
        FirebaseAnalytics.getInstance(this).setCurrentScreen(this, Constants.AnalyticsEvents.teamDetailsScreenName(), null)

        // Uses the same admin check as openEditTeamProfile, so non-admins never see the members
        // button.
        btnManageMember.updateVisibility(userAccountHelper.getScopedString("TEAM_ROLE") == "admin")

        registerReceiver(finishReceiver, IntentFilter("me.galmevan.FINISH_ACTIVITY"));

        btnEditTeam.setOnClickListener {
            openEditTeamProfile()
        }

        btnManageMember.setOnClickListener {
            openManageMembers()
        }
    }

    override fun onDestroy() {
        // Pairs with registerReceiver in onCreate. It runs before super.onDestroy.
        unregisterReceiver(finishReceiver)
        super.onDestroy()
    }
}
