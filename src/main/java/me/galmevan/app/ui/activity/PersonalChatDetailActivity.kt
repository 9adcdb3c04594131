/*
 * Shows details of a personal chat thread: its avatar and name, the current user's subtitle, title
 * row and verified badge, plus a button that opens the thread's shared media. All values are read
 * from the presenter once, when the view is built, and the screen is logged to analytics.
 */
package me.galmevan.app.ui.activity

import android.text.TextUtils
import android.view.View
import com.google.firebase.analytics.FirebaseAnalytics
import com.medupmessenger.R
import kotlinx.android.synthetic.main.activity_personal_chat_detail.*
import me.galmevan.app.ui.base.BaseActivity
import me.galmevan.app.chat.detail.BoardThreadPresenter
import me.galmevan.app.chat.detail.BoardThreadView
import me.galmevan.app.ui.view.ProfpicImageView
import me.galmevan.core.database.model.ConversationThread
import me.galmevan.core.util.Constants
import me.galmevan.core.util.view.setUserSubtitle
import me.galmevan.core.util.view.updateVisibility
import me.galmevan.app.GalmevanApplication

class PersonalChatDetailActivity : BaseActivity<BoardThreadPresenter>(), BoardThreadView {
    override fun setupComponents() {
        GalmevanApplication.requireAppComponent().inject(this)
    }

    override fun initView() {
        toolbar.show(
            this@PersonalChatDetailActivity,
            getString(R.string.details)
        )
        val thread: ConversationThread? = presenter?.getThread()
        val lastModified: Long? = thread?.lastModified
        // A missing thread loads with an empty id and a zero timestamp.
        iv_profpic.loadImage(
            presenter?.getThread()?.threadId ?: "",
            ProfpicImageView.getDefaultType(),
            lastModified ?: 0L
        )

        tv_name.text = presenter?.getThread()?.threadName
        presenter?.getCurrentUser()?.apply {
            val titleAndCodeFormat = getString(R.string.professional_title_combined)
            setUserSubtitle(titleAndCodeFormat, txtTitle, this)
        }

        // TextUtils.isEmpty is true for a null title too, so the row is hidden when there is no
        // user or no title.
        ll_title.visibility = if (TextUtils.isEmpty(presenter?.getCurrentUser()?.title)) {
            View.GONE
        } else {
            View.VISIBLE
        }
        // The badge shows only when isVerified is true; a missing user hides it.
        imgVerifiedAccount.updateVisibility(presenter?.getCurrentUser()?.isVerified == true)
        FirebaseAnalytics.getInstance(this)
            .setCurrentScreen(
                this, Constants.AnalyticsEvents.personalChatDetailScreen(),
                null /* class override */
            )
        // go to shared media
        btn_shared_media.setOnClickListener {
            // Without a thread the button does nothing.
            presenter?.getThread()?.let {
                startActivity(SharedMediaActivity.createIntent(this, it))
            }
        }

    }

    override fun getLayoutResId(): Int = R.layout.activity_personal_chat_detail

    companion object {
        /**
         * Read only through getBoardId; nothing in this file writes it.
         */
        private var boardIdKey = "THE_BOARD_ID"

        fun getBoardId() = boardIdKey
    }
}
