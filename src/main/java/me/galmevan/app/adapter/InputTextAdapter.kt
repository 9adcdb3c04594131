/*
 * Shows an editable list of single-line text rows in a RecyclerView, either email addresses (mode
 * 0) or checklist entries (mode 1). The host adds and removes rows through addItem, addEmptyRowAt
 * and removeRowAt. Each holder reports typing and delete taps back through InputTextListener,
 * which is attached only after bindData runs. updateCodes writes server error codes onto matching
 * rows so each row can show an error under its field, and collectTexts reads the trimmed,
 * non-blank texts back out.
 */
package me.galmevan.app.adapter

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.ImageButton
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.medupmessenger.R
import kotlinx.android.extensions.LayoutContainer
import me.galmevan.core.util.log.Logger
import com.medupmessenger.R.id as ViewIds
import me.galmevan.app.base.adapter.BaseRecyclerAdapter
import me.galmevan.app.base.holder.BaseRecyclerViewHolder
import me.galmevan.core.network.model.response.InputText

/**
 * An adapter that is responsible for displaying recycler view
 * of input text.
 */
class InputTextAdapter(private val listener: InputTextListener,
                       private val mode: Int) :
    BaseRecyclerAdapter<InputTextAdapter.InputTextViewHolder>() {

    private val items: ArrayList<InputText> = ArrayList()

    /**
     * A failing bind is printed and swallowed, and the listener is still attached afterwards.
     */
    override fun onBindViewHolder(holder: InputTextViewHolder, position: Int) {
        try {
            holder.bindData(items[position], holder.adapterPosition)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        holder.bindUntilEvent(listener)
    }

    override fun getItemCount(): Int = items.size

    override fun getViewType(position: Int): Int {
        return 0
    }

    override fun createViewHolder(view: View, viewType: Int): InputTextViewHolder {
        return InputTextViewHolder(view, mode)
    }

    override fun getLayoutId(viewType: Int): Int {
        return R.layout.view_input_text_row
    }

    /**
     * Add given item to the end of the list.
     */
    fun addItem(input: InputText) {
        items.add(input)
        notifyItemInserted(items.size - 1)
    }

    /**
     * Remove item with given index.
     *
     * @param nIndex - position of the item to remove
     */
    fun removeRowAt(nIndex: Int) {
        // the last email row is cleared instead of removed
        if ((nIndex <= 0) && (items.size <= 1) && (this.mode == 0)) {
            // update to empty string
            items[0] = InputText(text = "")
            notifyItemChanged(0)
            return
        }
        items.removeAt(nIndex)
        notifyItemRemoved(nIndex)
    }

    /**
     * Add new item at position + 1
     *
     * @param position - position of the item for which the item must be added
     */
    fun addEmptyRowAt(position: Int) {
        // A row is added only when position is the last row or beyond. With 3 rows, position 2
        // gives 4 > 3 and appends a row at index 3, while position 1 gives 3 > 3 and does nothing.
        if (position + 2 > items.size) {
            items.add(InputText(text = ""))
            notifyItemInserted(position + 1)
        }
    }

    /**
     * Collect input data from email text views.
     *
     * @return list of strings
     */
    fun collectTexts(excludeUsers: Boolean = false): List<String> {
        val result: MutableList<String> = mutableListOf()
        items.forEach {
            Logger.debug("INPUT TEXT: ${it.text}")
            val text = it.text
            if (!text.isNullOrEmpty() &&
                    text.trim { c -> c <= ' ' }.isNotEmpty()) {
                // With excludeUsers, only rows whose id is non-null and empty are kept. Rows with
                // a null id or a non-empty id are dropped.
                if (excludeUsers.not() || it.id?.isEmpty() == true) {
                    result.add(text.trim { c -> c <= ' ' })
                }
            }
        }
        return result
    }

    /**
     * The holder is its own TextWatcher, so the same instance is detached from and reattached to
     * the field on each bind.
     */
    inner class InputTextViewHolder(itemView: View,
                                    private val mode: Int) : BaseRecyclerViewHolder<InputText>(itemView),
            TextWatcher,
            LayoutContainer {

        private var listener: InputTextListener? = null
        private var item: InputText? = null

        override val containerView: View?
            get() = itemView

        /** The adapter binds through bindData; the row itself takes a missing item too. */
        override fun bindData(item: InputText, position: Int) = bind(item, position)

        override fun bind(data: InputText?, index: Int) {
            item = data
            val editText = itemView.findViewById<TextInputEditText>(ViewIds.et_email)!!
            if (data != null) {
                // The watcher is detached while setText runs so that filling the field from the
                // model does not fire onTextChanged and echo the text back to the listener. The
                // cursor is then moved to the end.
                editText.removeTextChangedListener(this)
                editText.setText(data.text)
                editText.addTextChangedListener(this)
                editText.setSelection(editText.text.toString().length)

                itemView.findViewById<TextInputLayout>(ViewIds.tilInput)!!.setErrorTextAppearance(R.style.TextInputLayoutError)
                // set error
                Logger.debug("error code: ${data.code}")
                // Code 0 clears the error and 113 shows the invalid-address text. Any other value
                // shows the already-invited text.
                when (data.code) {
                    0 -> {
                        itemView.findViewById<TextInputLayout>(ViewIds.tilInput)!!.error = null
                    }
                    113 -> { // invalid email
                        Logger.debug("error code: ${data.code}")
                        itemView.findViewById<TextInputLayout>(ViewIds.tilInput)!!.error = "Invalid email address."
                    }
                    else -> {
                        Logger.debug("error code: ${data.code}")
                        itemView.findViewById<TextInputLayout>(ViewIds.tilInput)!!.error = "Already invited."
                    }
                }
            }

            // Any mode other than 0 or 1 leaves the layout's own hint in place.
            when(mode) {
                0 -> editText?.setHint(R.string.email_address)
                1 -> editText?.setHint(R.string.task_checklist_hint)
            }

            // The delete button only reports onItemChanged; the holder itself removes nothing.
            itemView.findViewById<ImageButton>(ViewIds.btnDelete)?.setOnClickListener {
                notifyListener()
            }
        }

        fun bindUntilEvent(listener: InputTextListener) {
            this.listener = listener
        }


        override fun afterTextChanged(editable: Editable?) {

        }

        override fun beforeTextChanged(charSequence: CharSequence?, index: Int, count: Int, after: Int) {

        }

        override fun onTextChanged(charSequence: CharSequence?, index: Int, count: Int, after: Int) {
            // Only non-blank text is reported, so clearing a field sends nothing to the listener.
            // The holder does not write the new text into its model.
            if (charSequence.toString().trim { it <= ' ' }.isNotEmpty()) {
                item?.let { listener?.onEmailChanged(it, charSequence.toString(), adapterPosition) }
            }
        }

        private fun notifyListener() {
            item?.let { listener?.onItemChanged(it, adapterPosition) }
        }
    }

    /**
     * Update error codes for given email addresses.
     *
     * @param emails - list of emails with error codes
     */
    fun updateCodes(emails: List<InputText>) {
        // A snapshot of the rows is scanned while codes are written into the live list at the same
        // index. Every row whose text equals an email gets that code, so duplicate addresses are
        // all marked, each with its own change notification.
        val inputEmails: List<InputText> = ArrayList(items)
        emails.forEach {
            val count = inputEmails.size
            for (index in 0 until count) {
                if (it.email == inputEmails[index].text) {
                    Logger.debug("email: ${it.email}, input email:${inputEmails[index].text} code: ${it.code}")
                    items[index].code = it.code
                    notifyItemChanged(index)
                }
            }
        }
    }

    fun setItemAt(item: InputText, index: Int) {
        // No notify call is made, so the visible row keeps its old content until it is next bound.
        items[index] = item
    }

    interface InputTextListener {
        fun onItemChanged(item: InputText, position: Int)
        fun onEmailChanged(item: InputText, email: String, position: Int)
    }
}
