/*
 * Keeps its own sorted copy of the receipts and binds each to a name and read-time row.
 * setReceipts replaces the whole copy and never changes the caller's list.
 */
package me.galmevan.app.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.medupmessenger.R
import me.galmevan.core.database.model.Receipt
import me.galmevan.core.util.view.formatDateOrFallback
import me.galmevan.core.util.view.formatTime24h

/**
 * The readers of one message (ReceiptDetailActivity): each row shows the reader's name and when the
 * message was read ("14:05" today, "05/03/24 14:05" on an earlier day).
 */
class ReceiptAdapter : RecyclerView.Adapter<ReceiptAdapter.ReceiptViewHolder>() {

    private val receipts: MutableList<Receipt> = arrayListOf()

    /**
     * Replaces the shown list, most recent reader first.
     */
    fun setReceipts(receipts: List<Receipt>) {
        this.receipts.clear()
        // sortedByDescending is stable, so readers with equal timestamps keep the order they came
        // in.
        this.receipts.addAll(receipts.sortedByDescending { it.messageReadTimestamp })
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = receipts.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ReceiptViewHolder =
        ReceiptViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.view_user_row, parent, false))

    override fun onBindViewHolder(holder: ReceiptViewHolder, position: Int) {
        holder.bind(receipts[position])
    }

    class ReceiptViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * The layout must have both ids, or a NullPointerException is thrown when the holder is
         * created.
         */
        private val name: TextView = view.findViewById(R.id.tv_name)!!
        private val readTime: TextView = view.findViewById(R.id.txtDescription)!!

        fun bind(receipt: Receipt) {
            val reader = receipt.reader
            // The reader's own id when the reader is known, else the receipt's userId.
            val readerId = reader?.id ?: receipt.userId
            // A reader missing from the local user table still shows a row, under its id.
            name.text = reader?.name?.takeIf { it.isNotEmpty() } ?: readerId
            val time = formatTime24h(receipt.messageReadTimestamp)
            // When the date helper hands back the time fallback itself, only the time shows; any
            // other text gets the time appended after a space, so "05/03/24" becomes "05/03/24
            // 14:05".
            readTime.text = formatDateOrFallback(receipt.messageReadTimestamp, time, "").let {
                if (it == time) time else "$it $time"
            }
        }
    }
}
