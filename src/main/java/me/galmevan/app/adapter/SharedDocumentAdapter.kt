/*
 * Backs a RecyclerView list of shared documents, one row per StorageFile. The adapter keeps two
 * lists: allDocuments holds the full set and windDocuments holds the rows on screen. setDocuments,
 * upsertDocument and removeDocument change both lists, and DocumentFilter replaces windDocuments
 * with the entries of allDocuments whose names match a query. onBindViewHolder passes each entry
 * and the shared DocumentActionListener to a DocumentViewHolder. The holder shows the row
 * according to fileStatus, sends taps, long presses and action-button clicks to the listener, and
 * caches its view lookups.
 */
package me.galmevan.app.adapter

import android.annotation.SuppressLint
import android.graphics.PorterDuff
import android.view.View
import android.widget.Filter
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import com.medupmessenger.R
import com.medupmessenger.R.id.btnActionUpload
import com.medupmessenger.R.id.date_tv
import com.medupmessenger.R.id.document_extension
import com.medupmessenger.R.id.document_name
import com.medupmessenger.R.id.document_size
import com.medupmessenger.R.id.imgThumbnail
import com.medupmessenger.R.id.pbUpload
import me.galmevan.app.base.adapter.BaseRecyclerAdapter
import me.galmevan.app.base.holder.BaseRecyclerViewHolder
import me.galmevan.app.util.GlideHelper
import me.galmevan.app.util.features.ContextColors
import me.galmevan.core.database.model.StorageFile
import me.galmevan.core.util.view.formatDateTime
import me.galmevan.core.util.view.updateVisibility
import java.util.Locale

class SharedDocumentAdapter(
    private val listener: DocumentActionListener) :
    BaseRecyclerAdapter<BaseRecyclerViewHolder<StorageFile>>() {
    /**
     * Item count and adapter positions come from windDocuments, so any position used with notify
     * calls must be an index into that list.
     */
    private val allDocuments: MutableList<StorageFile>
    /**
     * This is a var because setFilteredList swaps in the filter's result list as a whole.
     */
    private var windDocuments: MutableList<StorageFile>

    init {
        // The filter instance is created here but not kept
        DocumentFilter()
        allDocuments = ArrayList()
        windDocuments = ArrayList()
    }

    /**
     * The index comes from the displayed list because notifyItemRemoved needs a visible position.
     * A document that is not on screen, for example one filtered out, stays in both lists.
     */
    fun removeDocument(document: StorageFile) {
        val idx = windDocuments.indexOf(document)
        if (idx > -1) {
            allDocuments.remove(document)
            windDocuments.remove(document)
            notifyItemRemoved(idx)
        }
    }

    override fun getItemCount(): Int {
        return windDocuments.size
    }

    override fun getLayoutId(viewType: Int): Int {
        return R.layout.view_shared_document_row
    }

    override fun getViewType(position: Int): Int {
        return 0
    }

    override fun createViewHolder(itemView: View, viewType: Int): BaseRecyclerViewHolder<StorageFile> {
        return DocumentViewHolder(itemView)
    }

    /**
     * An exception from bindData is printed and swallowed, so one bad row does not stop binding,
     * and the listener is still attached. The cast holds because createViewHolder only ever
     * returns DocumentViewHolder.
     */
    override fun onBindViewHolder(holder: BaseRecyclerViewHolder<StorageFile>, position: Int) {
        try {
            holder.bindData(windDocuments[position], position)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        (holder as DocumentViewHolder).setListener(listener)
    }

    /**
     * The elements are copied into both lists, so the caller's list is not kept. Both lists end up
     * identical, which drops any earlier filter result.
     */
    fun setDocuments(documents: List<StorageFile>) {
        windDocuments.clear()
        windDocuments.addAll(documents)
        allDocuments.clear()
        allDocuments.addAll(documents)
        notifyDataSetChanged()
    }

    /**
     * The index found in allDocuments is also written into windDocuments. This lines up only while
     * both lists share the same order, as they do after setDocuments. A new document goes to the
     * front of both lists.
     */
    fun upsertDocument(document: StorageFile) {
        val idx = allDocuments.indexOf(document)

        if (idx < 0) {
            windDocuments.add(0, document)
            allDocuments.add(0, document)
        } else {
            windDocuments[idx] = document
            allDocuments[idx] = document
        }

        notifyDataSetChanged()
    }

    /**
     * Implemented by the screen that owns the list. The holder decides which callback fits the
     * document's current upload state.
     */
    interface DocumentActionListener {
        fun onRetryUpload(document: StorageFile)
        fun onCancelUpload(document: StorageFile)
        fun onDocumentOpen(document: StorageFile)
        fun onDocumentOptions(document: StorageFile)
    }

    inner class DocumentViewHolder(private val root: View) :
        BaseRecyclerViewHolder<StorageFile>(root), View.OnLongClickListener, kotlinx.android.extensions.LayoutContainer {
        private var listener: DocumentActionListener? = null
        private var document: StorageFile? = null
        /**
         * The size text's original colors are captured once so that each bind can undo the red
         * that a failed-upload row applies to a recycled view.
         */
        private val defaultSizeColors = root.findViewById<TextView>(document_size).textColors

        override val containerView: View? get() {
            return root
        }

        // fileStatus: 2 = uploading, 1 = upload failed, anything else = uploaded
        private fun runDocumentAction() {
            when {
                document != null && document!!.fileStatus == 2 -> listener?.onCancelUpload(document!!)
                document != null && document!!.fileStatus == 1 -> listener?.onRetryUpload(document!!)
                document != null -> listener?.onDocumentOptions(document!!)
            }
        }

        init {
            itemView.setOnLongClickListener(this)
        }

        /**
         * A tap opens the document only when a listener is set and originalURL is non-empty.
         */
        override fun onClick(v: View?) {
            super.onClick(v)
            document?.let {
                if (listener != null && !it.originalURL.isNullOrEmpty())
                    listener!!.onDocumentOpen(it)
            }
        }

        /**
         * Returning true consumes the long press, so it does not also count as a click.
         */
        override fun onLongClick(v: View): Boolean {
            document?.let { listener?.onDocumentOptions(it) }
            return true
        }

        /**
         * Sizes below 1024 are shown as they are, with a KB suffix, and larger sizes are divided
         * by 1024 and shown as MB. For example, 512 becomes "512.0 KB" and 2048 becomes "2.0 MB".
         * The format uses the device locale, so the decimal separator can differ.
         */
        @SuppressLint("WrongConstant")
        override fun bindData(data: StorageFile, position: Int) {
            if (data != null) {
                document = data
                findViewCached(document_name).run { (this as TextView).text = data.name }

                if (data.size < 1024) {
                    findViewCached(document_size).run { (this as TextView).text = String.format(Locale.getDefault(),"%.1f KB", data.size.toDouble()) }
                } else {
                    findViewCached(document_size).run { (this as TextView).text = String.format(Locale.getDefault(),"%.1f MB", data.size.toDouble() / 1024.0) }
                }
                (findViewCached(document_size) as TextView).setTextColor(defaultSizeColors)
                // Size and date are hidden when originalURL is empty. The status branches below
                // set the size visibility again for statuses 0, 1 and 2.
                findViewCached(document_size)!!.updateVisibility(data.originalURL.orEmpty().isNotEmpty())
                findViewCached(document_extension).run { (this as TextView).text = data.extension }
                findViewCached(date_tv).run {
                    (this as TextView).text =
                        formatDateTime(data.createdTime, "d MMM")
                }

                findViewCached(date_tv)!!.updateVisibility(data.originalURL.orEmpty().isNotEmpty())
                // Status 0 shows the options icon and hides the progress bar. Status 2 shows the
                // cancel icon with the progress bar and hides extension and size. Status 1 shows
                // the retry icon and replaces the size text with a red failure label. Any other
                // value leaves the action button and progress bar as the recycled view had them.
                when (data.fileStatus) {
                    0 -> {
                        findViewCached(btnActionUpload).also {
                            it!!.updateVisibility(true)
                            (it as ImageButton).setImageResource(R.drawable.icon_options)
                        }
                        findViewCached(pbUpload)!!.updateVisibility(false)
                        findViewCached(document_extension)!!.updateVisibility(true)
                        findViewCached(document_size)!!.updateVisibility(true)
                    }
                    2 -> {
                        findViewCached(btnActionUpload).also {
                            it!!.updateVisibility(true)
                            (it as ImageButton).setImageResource(R.drawable.ic_clearlist_tasks)
                        }
                        findViewCached(pbUpload)!!.updateVisibility(true)
                        findViewCached(document_extension)!!.updateVisibility(false)
                        findViewCached(document_size)!!.updateVisibility(false)
                    }
                    1 -> {
                        findViewCached(btnActionUpload).also {
                            it!!.updateVisibility(true)
                            (it as ImageButton).setImageResource(R.drawable.ic_uploadattachment_chat)
                        }
                        findViewCached(pbUpload)!!.updateVisibility(false)
                        findViewCached(document_extension)!!.updateVisibility(false)
                        findViewCached(document_size)!!.updateVisibility(true)
                        findViewCached(document_size).run { (this as TextView).text = viewContext.getString(R.string.file_upload_failed_label) }
                        findViewCached(document_size).run {
                            (this as TextView).setTextColor(
                                ContextColors.getColor(
                                    viewContext,
                                    R.color.cancel_call_red
                                )
                            )
                        }
                    }
                }
                // The progress bar is tinted with the primary color on every bind. A negative
                // uploadProgress is clamped to 0.
                findViewCached(pbUpload).run {
                    (this as ProgressBar).progressDrawable.setColorFilter(
                        ContextColors.getColor(
                            viewContext,
                            R.color.colorPrimary
                        ), PorterDuff.Mode.SRC_IN
                    )
                    this.progress = (if (data.uploadProgress > 0) data.uploadProgress else 0)
                }

                // The thumbnail loads as a 128×128 circle-cropped bitmap. The cache signature is
                // keyed on createdTime, so a changed createdTime forces a fresh load instead of
                // reusing the cached image. Rows without a thumbnail URL show the placeholder
                // drawable.
                if (data.thumbnailURL.orEmpty().isNotEmpty()) {
                    GlideHelper.getRequestManager(viewContext)
                        .asBitmap().skipMemoryCache(false).load(data.thumbnailURL)
                        .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.AUTOMATIC).override(128, 128).apply(com.bumptech.glide.request.RequestOptions.circleCropTransform()).signature(
                            com.bumptech.glide.signature.ObjectKey(data.createdTime)
                        ).placeholder(R.drawable.ic_document_sharedmedia)
                        .into(findViewCached(imgThumbnail) as ImageView)
                } else {
                    (findViewCached(imgThumbnail) as ImageView).setImageResource(R.drawable.ic_document_sharedmedia)
                }
                // The click handler is attached again on each bind. runDocumentAction reads the
                // current document field, so the handler follows the document most recently bound.
                findViewCached(btnActionUpload)!!.setOnClickListener { runDocumentAction() }
            }
        }

        /**
         * Called from onBindViewHolder after bindData, so the listener can still be null while
         * bindData runs.
         */
        fun setListener(documentListItemListener: DocumentActionListener?) {
            listener = documentListItemListener
        }

        /**
         * The map from view id to view is created on first use by findViewCached.
         */
        private var viewCache: HashMap<Int, View?>? = null

        /**
         * The first lookup for an id goes through findViewById on the root view, and later lookups
         * come from the map. A null result is stored, but because null also counts as a miss, that
         * id is searched again on the next call.
         */
        fun findViewCached(id: Int): View? {
            if (this.viewCache == null) {
                this.viewCache = HashMap()
            }
            var cachedView = this.viewCache!![id]
            return if (cachedView == null) {
                val rootView = containerView ?: return null
                cachedView = rootView.findViewById<View>(id)
                this.viewCache!![id] = cachedView
                cachedView
            } else {
                cachedView
            }
        }
    }

    /**
     * Matching is a case-insensitive substring test on the document name. For example, the query
     * "rep" keeps "Report.pdf".
     */
    private inner class DocumentFilter : Filter() {
        override fun performFiltering(inputCharSequence: CharSequence): FilterResults {
            val query = inputCharSequence.toString().toLowerCase()
            val results = FilterResults()
            // The search always runs over the full list rather than the current window, so each
            // new query starts from every document.
            val original: MutableList<StorageFile> = getOriginalList(this@SharedDocumentAdapter)
            val searchedList: MutableList<StorageFile> = ArrayList(original.size)
            for (i in original.indices) {
                val document = original[i]
                val name = document.name?.toLowerCase()
                if (name?.contains(query)!!) {
                    searchedList.add(document)
                }
            }
            results.values = searchedList
            results.count = searchedList.size
            return results
        }

        override fun publishResults(charSequence: CharSequence, filterResults: FilterResults) {
            // The result list becomes windDocuments directly, and the whole list is then redrawn.
            setFilteredList(this@SharedDocumentAdapter, filterResults.values as ArrayList<StorageFile>)
            this@SharedDocumentAdapter.notifyDataSetChanged()
        }
    }

    /**
     * These helpers give the filter write access to the adapter's private lists.
     */
    companion object {
        private fun getOriginalList(d: SharedDocumentAdapter): MutableList<StorageFile> {
            return d.allDocuments
        }

        private fun setFilteredList(d: SharedDocumentAdapter, list: MutableList<StorageFile>) {
            d.windDocuments = list
        }
    }
}
