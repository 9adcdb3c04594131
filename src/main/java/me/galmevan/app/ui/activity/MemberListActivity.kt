/*
 * Lists the team members passed in its intent and returns the tapped member as the activity
 * result. If the intent holds the chosen-member extra, rows use the select type and a tap asks for
 * confirmation before returning both members. Otherwise the tapped member is returned at once.
 * createIntent always adds that extra, so intents it builds open in select mode.
 */
package me.galmevan.app.ui.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import com.medupmessenger.R
import kotlinx.android.synthetic.main.activity_member_list.*
import me.galmevan.app.adapter.TeamAdapter
import me.galmevan.app.dialogs.common.ConfirmationDialog
import me.galmevan.core.database.model.TeamMember
import me.galmevan.core.util.ParcelUtils

class MemberListActivity : AppCompatActivity(), TeamAdapter.TeamAdapterListener {


    private var adapter: TeamAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_member_list)

        // The title extra is required, and missing extras or a missing title throw here.
        layoutToolbar!!.show(this, intent.extras!!.getString(activityTitleKey)!!)
        rvMembers!!.layoutManager = LinearLayoutManager(this)

        // Rows are selectable when a member has to be chosen
        val rowType = if (intent.extras!!.containsKey(chosenMemberInstanceKey)) TeamAdapter.ROW_TYPES.selectRowType() else TeamAdapter.ROW_TYPES.defaultRowType()
        adapter = TeamAdapter(this, rowType)
        rvMembers!!.adapter = adapter
        // The members arrive as parcelables under memberKey and are converted back with
        // ParcelUtils.toList before reaching the adapter.
        adapter!!.appendMembers(ParcelUtils.toList(intent.extras!!.getParcelableArrayList(memberInstanceKey)!!))
    }

    override fun onMemberClick(member: TeamMember) {
        timber.log.Timber.e("MEMBER ID: " + member.id)
        if (intent.extras!!.containsKey(chosenMemberInstanceKey)) {
            // The prompt names the tapped member's user, and cancel has no listener, so no result
            // is set.
            ConfirmationDialog.newInstance(String.format(getString(R.string.confirm_assign_admin), member.user.name), getString(R.string.assign))
                    .attachActivity(this)
                    .setNegativeText(resources.getString(R.string.cancel))
                    .setNegativeListener(null)
                    .setPositiveListener { confirmationDialog, _ ->
                        if (confirmationDialog != null) {
                            confirmationDialog.dismiss()
                            timber.log.Timber.e(member.id)
                            // memberKey, which held the incoming list, is reused here for the
                            // single tapped member, and the chosen member received in the intent
                            // is echoed back under chosenMemberKey.
                            setResult(Activity.RESULT_OK, Intent().putExtra(memberKey, member).putExtra(chosenMemberKey, intent.extras!!.getParcelable<Parcelable>(chosenMemberKey) as Parcelable))
                            finish()

                        }
                    }
                    .setDialogCancelable(true)
                    .show()

        } else {
            // With no chosen member there is nothing to confirm, so the tapped member returns at
            // once under the same key.
            setResult(Activity.RESULT_OK, Intent().putExtra(memberInstanceKey, member))
            finish()
        }
    }

    override fun onDeleteClick(member: TeamMember) {

    }

    companion object {

        private var memberInstanceKey = "member-instance"
        private var chosenMemberInstanceKey = "chosen-member-instance"
        private var activityTitleKey = "activity-title"
        /**
         * These read-only getters expose the private keys so callers can read result extras, and
         * CHOSEN_MEMBER and MEMBER_INSTANCE return the same strings.
         */
        val chosenMemberKey: String
            get() = chosenMemberInstanceKey
        val memberKey: String
            get() = memberInstanceKey

        /**
         * The result's extra holding the member that was passed in to be replaced (chosenMemberKey).
         */
        val CHOSEN_MEMBER: String
            get() = chosenMemberInstanceKey

        /**
         * The result's extra holding the member tapped in the list (memberKey).
         */
        val MEMBER_INSTANCE: String
            get() = memberInstanceKey

        fun createIntent(context: Context, pageTitle: String, members: List<TeamMember>, chosenMember: TeamMember): Intent {
            val intent = Intent(context, MemberListActivity::class.java)
            intent.putExtra(activityTitleKey, pageTitle)
            // Members are converted to parcelables for the intent, and onCreate converts them
            // back.
            intent.putParcelableArrayListExtra(memberKey, ParcelUtils.toParcelables(members))
            intent.putExtra(chosenMemberKey, chosenMember)


            return intent
        }
    }
}
