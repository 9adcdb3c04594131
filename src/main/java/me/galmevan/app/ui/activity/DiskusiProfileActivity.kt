/*
 * Shows a discussion board's profile and lets the user join, enter or leave it. The board comes
 * either as a parcelable extra, shown at once, or as a link string passed to the presenter's
 * updateName, which later calls showBoard. presenter.isNameAvailable(board.id) picks both the
 * button label and the click action. showThread broadcasts a finish action, opens the board
 * conversation and closes this screen.
 */
package me.galmevan.app.ui.activity

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Parcelable
import com.google.firebase.analytics.FirebaseAnalytics
import com.medupmessenger.R
import kotlinx.android.synthetic.main.activity_team_entity_profile.*
import me.galmevan.app.ui.base.BaseActivity
import me.galmevan.app.board.join.BoardSettingsPresenter
import me.galmevan.app.board.join.BoardSettingsView
import me.galmevan.app.util.AnalyticsLogger
import me.galmevan.core.database.model.Board
import me.galmevan.core.database.model.ConversationThread
import me.galmevan.core.util.Constants
import me.galmevan.core.util.view.updateVisibility

class DiskusiProfileActivity : BaseActivity<BoardSettingsPresenter>(), BoardSettingsView {

    /**
     * Set either from the extra in initView or by showBoard; until then onSubscribeClicked returns
     * early.
     */
    lateinit var board: Board
    /**
     * Non-null only when opened through createIntentWithLink; it makes a click call saveBoard
     * instead of leaveBoard.
     */
    private var boardLink: String? = null


    companion object {

        private const val BOARD_INSTANCE = "BOARD_INSTANCE"
        private const val BOARD_LINK_INSTANCE = "BOARD_LINK_INSTANCE"

        fun createIntent(context: Context, board: Board): Intent =
                Intent(context, DiskusiProfileActivity::class.java).putExtra(BOARD_INSTANCE, board)

        fun createIntentWithLink(context: Context, boardLink: String?): Intent =
                Intent(context, DiskusiProfileActivity::class.java).putExtra(BOARD_LINK_INSTANCE, boardLink)

        fun newIntent(context: Context, board: Board): Intent = createIntent(context, board)
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_team_entity_profile
    }

    override fun setupComponents() {
        appComponent.inject(this)
    }

    override fun initView() {
        toolbarGalmevan.show(this, getString(R.string.diskusi_toolbar_title))

        // When the board extra is absent and the link is null, nothing is loaded and the button
        // stays inert.
        extras?.let {
            if (it.containsKey(BOARD_INSTANCE)) {
                board = intent.getParcelableExtra<Parcelable>(BOARD_INSTANCE) as Board
                showBoard(board)
            } else {
                boardLink = it.getString(BOARD_LINK_INSTANCE)

                boardLink?.let {
                    presenter?.updateName(it)
                }

            }
        }
        btn_langganan.setOnClickListener {
            onSubscribeClicked()
        }

        FirebaseAnalytics.getInstance(this).setCurrentScreen(this, Constants.SCREEN_DISKUSI_PROFILE, null)
    }

    private fun onSubscribeClicked() {
        if (!::board.isInitialized) return
        // The true branch matches the masuk_button_text label set in showBoard; otherwise the link
        // decides between saving and leaving.
        if (presenter.isNameAvailable(board.id)) {
            presenter.deleteBoard(board)
        } else {
            boardLink?.apply {
                presenter.saveBoard(this, board)
            } ?: run {
                presenter.leaveBoard(board)
            }
        }
    }

    override fun showBoard(board: Board) {
        this.board = board
        tv_description_label.setText(R.string.description_section_text)
        iv_profpic.loadSquareImage(board.id.orEmpty(), 1, board.lastModified, true)
        tv_name.text = board.name
        tv_description.text = getString(R.string.no_description)
        // The no-description text in dark grey is the default, replaced by black text only for a
        // non-empty description.
        tv_description.setTextColor(resources.getColor(R.color.darkGrey))

        board.description?.let {
            tv_description.text = if (it.isNotEmpty()) it else getString(R.string.no_description)
            tv_description.setTextColor(if (it.isNotEmpty()) Color.BLACK else resources.getColor(R.color.darkGrey))
        }

        // The premium label shows only when plan is exactly "premium".
        tv_premium_type.updateVisibility(board.plan == "premium")
        tv_creator_name.text = board.creatorName

        if (presenter?.isNameAvailable(board.id) == true)
            btn_langganan.text = getString(R.string.masuk_button_text)
        else
            btn_langganan.text = getString(R.string.join_button_text)
    }


    override fun showThread(thread: ConversationThread, isOpenIntroductionThread: Boolean?) {
        // The broadcast goes out before the conversation starts with NEW_TASK and CLEAR_TOP flags,
        // and finish runs after the analytics event.
        this@DiskusiProfileActivity.sendBroadcast(Intent().setAction("me.galmevan.FINISH_ACTIVITY"))
        startActivity(BoardConversationActivity.createIntent(this, thread).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP))
        AnalyticsLogger.instance.logDualParamEvent(this, Constants.EVENT_DISKUSI_OPEN_THREAD, Constants.PARAM_DISKUSI_PROFILE)
        finish()
    }

}
