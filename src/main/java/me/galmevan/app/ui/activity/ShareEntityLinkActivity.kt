/*
 * Shows a shareable link for either a board or a cast, chosen by the "entity_instance_type" extra.
 * initView sets the info text and asks the InfoPresenter to load the link, which comes back
 * through showInfo into tv_entity_link. Forward, copy and share all read that view's text. Revoke
 * calls a different presenter method for each entity type.
 */
package me.galmevan.app.ui.activity

import android.content.ClipData
import android.content.Context
import android.content.Intent
import android.widget.Toast
import com.medupmessenger.R
import kotlinx.android.synthetic.main.activity_share_entity.*
import me.galmevan.app.ui.base.BaseActivity
import me.galmevan.app.board.cast.InfoPresenter
import me.galmevan.app.board.cast.InfoView
import me.galmevan.core.util.ClipboardUtils

class ShareEntityLinkActivity : BaseActivity<InfoPresenter>(), InfoView {

    override fun getLayoutResId(): Int =
        R.layout.activity_share_entity

    /**
     * Only "board_instance" selects the board path; null, empty or any other value is treated as a
     * cast.
     */
    private var entityType: String? = ""

    /**
     * createIntent and newIntent build the same intent; intentFactory returns this companion
     * itself.
     */
    companion object ShareEntityLinkIntentFactory {
        fun createIntent(context: Context, entityType: String?): Intent
                = Intent(context, ShareEntityLinkActivity::class.java).putExtra("entity_instance_type", entityType)

        /** This companion, for callers that build their intents through it. */
        val intentFactory: ShareEntityLinkIntentFactory get() = this

        fun newIntent(context: Context, entityType: String?): Intent = createIntent(context, entityType)
    }

    override fun setupComponents() {
        appComponent.inject(this)
    }

    override fun initView() {
        toolbar.show(this, getString(R.string.share_link_toolbar_title_text))

        entityType = extras?.getString("entity_instance_type")

        // The same check decides the loading call here, the revoke call below and the chooser
        // title.
        if (entityType == "board_instance") {
            tv_share_link_info.text = getString(R.string.share_board_link_info_text)
            presenter.loadInfo()
        } else {
            tv_share_link_info.text = getString(R.string.share_cast_link_info_text)
            presenter.openSettings()
        }

        btn_entity_link.setOnClickListener { shareEntityLink() }

        // Wraps the link in a text/plain ACTION_SEND intent and hands it to SendToChatActivity,
        // the way a share from another app would arrive.
        btn_forward_link.setOnClickListener {
            startActivity(
                    SendToChatActivity.createIntentFromShare(this, Intent().also { entityIntent ->
                        entityIntent.type = "text/plain"
                        entityIntent.action = Intent.ACTION_SEND
                        entityIntent.putExtra(Intent.EXTRA_TEXT, tv_entity_link.text)
                    })
            )

        }

        btn_copy_link.setOnClickListener {
            // If no clipboard manager is returned, nothing is copied and no toast appears.
            ClipboardUtils.getClipboardManager(this)?.also {
                it.setPrimaryClip(ClipData.newPlainText(getString(R.string.copied_text), tv_entity_link.text))
                Toast.makeText(this, getString(R.string.copied_to_clipboard), Toast.LENGTH_SHORT).show()
            }
        }

        btn_share_link.setOnClickListener { shareEntityLink() }

        btn_revoke_link.setOnClickListener {
            if (entityType == "board_instance") {
                presenter.refreshInfo()
            } else {
                presenter.exitBoard()
            }
        }

    }

    /**
     * Both share buttons go through the system chooser, whose title string depends on the entity
     * type.
     */
    private fun shareEntityLink() {
        startActivity(Intent.createChooser(Intent(Intent.ACTION_SEND).also {
            it.type = "text/plain"
            it.putExtra(Intent.EXTRA_TEXT, tv_entity_link.text)
        }, if (entityType == "board_instance") resources.getString(R.string.bagikan_diskusi_tautan_button_text) else resources.getString(R.string.bagikan_siaran_tautan_button_text)))
    }

    override fun showInfo(info: String) {
        // Until this arrives, share, copy and forward send whatever text tv_entity_link already
        // holds.
        tv_entity_link.text = info
    }

}
