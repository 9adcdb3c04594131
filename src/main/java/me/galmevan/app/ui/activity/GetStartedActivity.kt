/*
 * Shows the first screen, styled by BuildFlavor, with buttons to join a team, create one, or read
 * the terms. Create starts the verification-code step with a SignupRequest of type TYPE_CREATE.
 * Join uses whatever intent BuildFlavor builds. The terms link opens a web view on BuildFlavor's
 * terms URL.
 */
package me.galmevan.app.ui.activity

import android.graphics.Paint
import android.os.Bundle
import android.view.View
import com.medupmessenger.R
import kotlinx.android.synthetic.main.activity_get_started.*
import me.galmevan.app.util.features.BuildFlavor
import me.galmevan.app.util.features.ContextColors
import me.galmevan.core.network.model.request.SignupRequest
import me.galmevan.core.network.model.request.VerificationRequest

class GetStartedActivity : androidx.appcompat.app.AppCompatActivity(), View.OnClickListener {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_get_started)
        btn_create_team.visibility = BuildFlavor.mainSetting
        tv_tagline.visibility = BuildFlavor.mainInvisibleSetting
        tv_title.visibility = BuildFlavor.primaryColor
        tv_title.text = BuildFlavor.appLabel
        rl_content.setBackgroundColor(ContextColors.getColor(this, BuildFlavor.backgroundColor))
        btn_join_team.setTextColor(ContextColors.getColor(this, BuildFlavor.buttonTextColor))
        tv_tos.setTextColor(ContextColors.getColor(this, BuildFlavor.darkGreyColor))
        btn_join_team.setOnClickListener(this)
        btn_create_team.setOnClickListener(this)
        tv_tos.setOnClickListener(this)
        // The OR keeps the existing paint flags and adds underlining to them.
        tv_tos.paintFlags = tv_tos.paintFlags or Paint.UNDERLINE_TEXT_FLAG
    }

    override fun onClick(view: View) {
        // The view is matched against the three views that onCreate gave this listener; any other
        // view does nothing.
        when (view) {
            btn_join_team -> {
                startActivity(BuildFlavor.createTeamIdCheckIntent(this))
            }
            btn_create_team -> {
                startActivity(RequestVerificationCodeActivity.createIntent(this, SignupRequest.Builder().type(VerificationRequest.TYPE_CREATE).build()))
            }
            tv_tos -> {
                startActivity(WebViewActivity.createIntent(this, BuildFlavor.termsUrl))
            }
        }
    }
}
