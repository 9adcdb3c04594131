/*
 * Shows who has read a message. The message arrives as a parcelable extra, its read counter fills
 * the right-hand title, and the presenter is asked for receipts using the message's server and
 * local ids. When the presenter calls showReceipts, the list goes to the adapter and its size
 * replaces the counter. The extra key belongs to MessageForwardActivity, so createIntent and
 * initView have to use that same key.
 */
package me.galmevan.app.ui.activity

import android.app.Activity
import android.content.Intent
import android.os.Parcelable
import androidx.recyclerview.widget.LinearLayoutManager
import com.medupmessenger.R
import kotlinx.android.synthetic.main.activity_receipt_detail.*
import me.galmevan.app.chat.receipt.ReceiptPresenter
import me.galmevan.app.chat.receipt.ReceiptView
import me.galmevan.app.adapter.ReceiptAdapter
import me.galmevan.app.ui.base.BaseActivity
import me.galmevan.core.database.model.Message
import me.galmevan.core.database.model.Receipt

class ReceiptDetailActivity : BaseActivity<ReceiptPresenter>(), ReceiptView {

    private var message: Message? = null

    /**
     * Assigned in initView; showReceipts relies on initView having run first.
     */
    private lateinit var receiptDetailAdapter: ReceiptAdapter

    override fun setupComponents() {
        appComponent.inject(this)
    }

    override fun initView() {
        // If the extra is absent, message stays null and no receipts are requested.
        intent.extras?.let {
            it.getParcelable<Parcelable>(MessageForwardActivity.getMessageExtraKey())?.let { parcelable ->
                message = parcelable as Message
            }
        }
        toolbar.show(this, getString(R.string.message_info_toolbar_title))

        tv_left_section_title.setText(R.string.read_by_toolbar_title)
        tv_right_section_title.text = message?.readCounter.toString()
        receiptDetailAdapter =
            ReceiptAdapter()
        rvReceipts.layoutManager = LinearLayoutManager(this)
        rvReceipts.adapter = receiptDetailAdapter
        message?.let { presenter.markReceipt(it.serverID, it.id) }
    }

    override fun getLayoutResId(): Int = R.layout.activity_receipt_detail

    override fun showReceipts(receipts: MutableList<Receipt>) {
        receiptDetailAdapter.setReceipts(receipts)
        // The count shown is the number of receipts loaded, not the message's stored read counter.
        tv_right_section_title.text = receipts.size.toString()
    }

    companion object {

        fun createIntent(activity: Activity, message: Message) =
            Intent(activity, ReceiptDetailActivity::class.java).apply {
                putExtra(MessageForwardActivity.getMessageExtraKey(), message)
            }
    }
}
