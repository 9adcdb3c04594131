/*
 * Shows task attachments in a grid, one row per TaskAttachment, each with a picture, a play button
 * for playable files and an optional delete button. The adapter owns the attachment list: add,
 * removeAt and addAll change it and send the matching notify call, and splitFiles reads the local
 * files back out of it. On each bind the adapter gives its image loader and listener to the
 * AttachmentViewHolder before bindData runs, because bindData uses both. A delete tap reports the
 * attachment and its current adapter position to the OnAttachmentActionListener.
 */
package me.galmevan.app.adapter

import android.annotation.SuppressLint
import android.text.TextUtils
import android.util.Pair
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView

import com.bumptech.glide.request.RequestOptions
import com.medupmessenger.R

import java.io.File

import com.medupmessenger.R.id as ViewIds
import me.galmevan.app.base.adapter.BaseRecyclerAdapter
import me.galmevan.app.base.holder.BaseRecyclerViewHolder
import me.galmevan.app.util.AppRequestManager
import me.galmevan.app.util.MediaExtensions as ContextFileUtil
import me.galmevan.core.database.model.TaskAttachment
import me.galmevan.core.util.StringUtils
import me.galmevan.core.util.view.updateVisibility

class TaskAttachmentAdapter(listener: OnAttachmentActionListener,
                            imageLoader: AppRequestManager?,
                            showDelete: Boolean) : BaseRecyclerAdapter<BaseRecyclerViewHolder<TaskAttachment>>() {

    /**
     * Row order; the positions passed to removeAt and reported by delete taps index this list.
     */
    private val attachments: MutableList<TaskAttachment> = ArrayList()

    private val listener: OnAttachmentActionListener

    private val imageLoader: AppRequestManager?

    private val showDelete: Boolean

    override fun createViewHolder(itemView: View, viewType: Int): BaseRecyclerViewHolder<TaskAttachment> {
        // Each holder gets the adapter-wide showDelete flag when it is created.
        return AttachmentViewHolder(itemView, showDelete)
    }

    /**
     * Walks the attachments once and skips any missing file or thumbnail, so the two lists can
     * differ in length and their indexes need not line up. For example, three attachments with
     * local files where only one has a thumbnail give lists of 3 and 1.
     */
    fun splitFiles(): Pair<List<File>, List<File>> {
        val files = ArrayList<File>()
        val fileThumbnails = ArrayList<File>()
        for (t in attachments) {
            t.storageFile?.localStorageFile?.also { files.add(it) }
            t.storageFile?.localStorageFileThumbnail?.also { fileThumbnails.add(it) }
        }
        return Pair.create(files, fileThumbnails)
    }

    /**
     * The attachments' local files and their thumbnails, as [splitFiles] gives them.
     */
    val itemFiles: Pair<List<File>, List<File>>
        get() = splitFiles()

    fun add(task: TaskAttachment) {
        attachments.add(task)
        // After the append, the new row's index is size - 1.
        notifyItemInserted(attachments.size - 1)
    }

    fun removeAt(pos: Int) {
        // pos must be a valid index or removeAt throws; the rows after it shift up by one.
        attachments.removeAt(pos)
        notifyItemRemoved(pos)
    }

    override fun getItemCount(): Int {
        return attachments.size
    }

    override fun onBindViewHolder(holder: BaseRecyclerViewHolder<TaskAttachment>, position: Int) {
        val viewHolder = holder as AttachmentViewHolder
        // The loader and listener must be set before bindData, which returns early when there is
        // no loader.
        viewHolder.setImageLoader(imageLoader)
        viewHolder.bindUntilEvent(listener)
        holder.bindData(attachments[position], position)
    }

    fun addAll(data: List<TaskAttachment>) {
        attachments.addAll(data)
        notifyDataSetChanged()
    }

    override fun getLayoutId(viewType: Int): Int {
        return R.layout.view_grid_task_attachment_row
    }

    @SuppressLint("WrongConstant")
    override fun getViewType(position: Int): Int {
        // There is a single view type, and getLayoutId ignores it.
        return 0
    }

    inner class AttachmentViewHolder(itemView: View, private val showDelete: Boolean) : BaseRecyclerViewHolder<TaskAttachment>(itemView) {

        private var imageLoader: AppRequestManager? = null
        private var listener: OnAttachmentActionListener? = null

        @SuppressLint("SwitchIntDef")
        override fun bindData(item: TaskAttachment, position: Int) {
            assert(item != null)
            // Without a loader nothing in the row is set, including button visibility and click
            // listeners, so a recycled row keeps its earlier state.
            if (imageLoader == null) return
            val file = item?.storageFile
            // A local file takes precedence over the URLs. The image loads only if the file exists
            // on disk, but the play button still follows the file name's extension either way.
            if (file?.localStorageFile != null) {
                file.localStorageFile?.also {
                    if (it.exists()) {
                        imageLoader?.load(it)
                                ?.apply(RequestOptions.centerCropTransform())
                                ?.placeholder(R.drawable.ic_defaultimageplaceholder)
                                ?.into(itemView.findViewById<ImageView>(ViewIds.imgAttachment)!!)
                    }
                }
                // The play button is visible when the extension from getFileNameAndExtension is in
                // the context's playable list; a null list gives false and hides it.
                itemView.findViewById<ImageButton>(ViewIds.btnPlay)!!.updateVisibility(
                    itemView.context.run { ContextFileUtil.getPlayableExtensions(this)?.contains(StringUtils.getFileNameAndExtension(file?.localStorageFile?.name).second) == true })
            } else {
                // Prefers thumbnailURL, falling back to originalURL when it is null or empty; a
                // null result is loaded as an empty string.
                val url = if (TextUtils.isEmpty(file?.thumbnailURL)) {
                    file?.originalURL
                } else {
                    file?.thumbnailURL
                }
                imageLoader?.loadFromString(url.orEmpty())
                        ?.apply(RequestOptions.centerCropTransform())
                        ?.placeholder(R.drawable.ic_defaultimageplaceholder)
                        ?.into(itemView.findViewById<ImageView>(ViewIds.imgAttachment)!!)

                itemView.findViewById<ImageView>(ViewIds.imgAttachment)!!.apply {
                    setOnClickListener {
                    }
                }
                // Here the extension comes from originalURL even when the picture came from
                // thumbnailURL.
                itemView.findViewById<ImageButton>(ViewIds.btnPlay)!!.updateVisibility(itemView.context.run { ContextFileUtil.getPlayableExtensions(this)?.contains(StringUtils.getFileNameAndExtension(file?.originalURL).second) == true })
            }

            itemView.findViewById<ImageButton>(ViewIds.btnDelete)!!.updateVisibility(showDelete)
            itemView.findViewById<ImageButton>(ViewIds.btnDelete)!!.setOnClickListener {
                listener?.apply {
                    // adapterPosition is read at tap time rather than the bind position, so it
                    // reflects rows removed since the bind; it is RecyclerView.NO_POSITION (-1) if
                    // the row is no longer bound.
                    onAttachmentAction(item, this@AttachmentViewHolder.adapterPosition)
                }
            }
            // The play button forwards its tap to imgAttachment through performClick, so it does
            // whatever the image's click listener does.
            itemView.findViewById<ImageButton>(ViewIds.btnPlay)!!.setOnClickListener { itemView.findViewById<ImageView>(ViewIds.imgAttachment)!!.performClick() }
        }

        fun bindUntilEvent(listener: OnAttachmentActionListener?) {
            this.listener = listener
        }

        fun setImageLoader(imageLoader: AppRequestManager?) {
            this.imageLoader = imageLoader
        }

    }

    /**
     * Receives the attachment of the row whose delete button was tapped, together with that row's
     * adapter position.
     */
    interface OnAttachmentActionListener {
        fun onAttachmentAction(attachment: TaskAttachment?, position: Int)
    }

    /**
     * Copies the constructor arguments into the fields that createViewHolder and onBindViewHolder
     * pass to each holder.
     */
    init {
        this.listener = listener
        this.imageLoader = imageLoader
        this.showDelete = showDelete
    }

}
