/*
 * Shows a list of chat messages in a RecyclerView as image or video tiles, document rows and date
 * rows, and relays taps to an action listener. replaceMessages and addNewMessages fill one shared
 * list that every position refers to. getViewType turns a message type into a view type,
 * getLayoutId turns that into a layout, and createViewHolder picks the holder by layout id, so it
 * expects the id from getLayoutId as its viewType. Before each bind the adapter hands the holder
 * its listener and image loader. refreshMessage sends download progress as a payload, which
 * updates a holder in place without a full rebind.
 */
package me.galmevan.app.adapter

import android.annotation.SuppressLint
import android.app.Activity
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.medupmessenger.R

import com.bumptech.glide.request.RequestOptions

import kotlinx.android.extensions.LayoutContainer
import kotlinx.android.synthetic.main.view_grid_image_row.view.*
import kotlinx.android.synthetic.main.view_shared_document_row.view.*

import app.media.MediaStorage

import java.io.File
import java.util.Locale

import com.medupmessenger.R.id as ViewIds
import me.galmevan.app.base.adapter.BaseRecyclerAdapter
import me.galmevan.app.base.holder.BaseRecyclerViewHolder
import me.galmevan.app.d.holder.message.ProgressListener
import me.galmevan.app.util.AppRequestManager
import me.galmevan.core.database.model.Message
import me.galmevan.core.util.download.DownloadProgress
import me.galmevan.core.util.download.FloatDownloadProgress
import me.galmevan.core.util.view.formatFileSize
import me.galmevan.core.util.view.formatMonthAndDay
import me.galmevan.core.util.view.formatMonthName
import me.galmevan.core.util.view.updateVisibility

/**
 * The listener receives open and cancel taps from image and document holders. When imageLoader is
 * null, image holders get no loader and bind returns early, leaving the tile unfilled.
 */
class MessageAdapter2(
    private val listener: OnMessageActionListener,
    private val activity: Activity,
    private val imageLoader: AppRequestManager?
) : BaseRecyclerAdapter<BaseRecyclerViewHolder<Message>>() {

    /**
     * Every adapter position indexes this list, so it must only change through the methods below,
     * which notify the adapter.
     */
    private val messages: MutableList<Message> = mutableListOf()

    /**
     * These constants are only compared with each other in getViewType and getLayoutId, so they
     * must stay distinct from one another and from the fallback type 0.
     */
    companion object {
        private var VIEW_TYPE_IMAGE = 0x0010
        private var VIEW_TYPE_DOCUMENT = 0x024b
        private var VIEW_TYPE_DATE = 0x0070
    }

    /**
     * Any view type not listed here, including the fallback 0 from getViewType, yields layout 0.
     */
    override fun getLayoutId(itemViewType: Int): Int {
        return when (itemViewType) {
            VIEW_TYPE_IMAGE -> R.layout.view_grid_image_row
            VIEW_TYPE_DATE -> R.layout.view_text_date_row
            VIEW_TYPE_DOCUMENT -> R.layout.view_shared_document_row
            else -> 0
        }
    }

    @SuppressLint("WrongConstant")
    override fun getViewType(position: Int): Int {
        // A position at or past the end of the list gets the fallback type 0 instead of throwing.
        val message = if (position < messages.size) messages[position] else null
        return if (message != null)
            when (message.messageType) {
                // 5 = image, 6 = video, 8 = document, 301 = date row
                5, 6 -> VIEW_TYPE_IMAGE
                8 -> VIEW_TYPE_DOCUMENT
                301 -> VIEW_TYPE_DATE
                else -> 0
            }
        else 0
    }

    /**
     * Copies the given list, so later changes to the caller's list do not reach the adapter, then
     * redraws every row.
     */
    fun replaceMessages(messages: List<Message>) {
        this.messages.clear()
        this.messages.addAll(messages)
        notifyDataSetChanged()
    }

    /**
     * Returns the backing list itself, so edits made through it skip adapter notifications.
     */
    fun getMessages() = messages

    override fun getItemCount() = messages.size

    override fun createViewHolder(view: View, viewType: Int): BaseRecyclerViewHolder<Message> {
        return when (viewType) {
            R.layout.view_grid_image_row -> ImageViewHolder(view)
            R.layout.view_text_date_row -> TextDateViewHolder(view)
            R.layout.view_shared_document_row -> DocumentViewHolder(view)
            else -> throw IllegalStateException("unknown layout $viewType")
        }
    }

    /**
     * Image binds never hide the media-type badge, so it is hidden here. Otherwise a video badge
     * would stay on a holder that is reused for a still image.
     */
    override fun onViewRecycled(holder: BaseRecyclerViewHolder<Message>) {
        super.onViewRecycled(holder)
        if (holder is ImageViewHolder) {
            holder.itemView.findViewById<ImageView>(ViewIds.iv_media_type).updateVisibility(false)
        }
    }

    /**
     * The listener and loader are set before bindData because bind reads them straight away, and
     * an image holder without a loader draws nothing.
     */
    override fun onBindViewHolder(holder: BaseRecyclerViewHolder<Message>, position: Int) {
        if (holder is ImageViewHolder) {
            imageLoader?.let { holder.imageLoader = it }
            holder.listener = listener
        } else if (holder is DocumentViewHolder) {
            holder.listener = listener
        }
        holder.bindData(messages[position], position)
    }

    override fun onBindViewHolder(
        holder: BaseRecyclerViewHolder<Message>,
        position: Int,
        payloads: List<Any>
    ) {
        // An empty payload list means a full rebind. Otherwise only a FloatDownloadProgress
        // payload on a ProgressListener holder is applied, and any other payload is ignored with
        // no rebind.
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position)
        } else {
            for (payload in payloads) {
                if (holder is ProgressListener && payload is FloatDownloadProgress) {
                    holder.setUploadProgress(payload.progress())
                }
            }
        }
    }

    /**
     * Drops incoming messages already in the list, matched by equals, then appends the rest. For
     * example, [a, b] plus [b, c] gives [a, b, c]. Repeats within newList itself are kept, and the
     * final full refresh redraws all rows anyway.
     */
    fun addNewMessages(newList: List<Message>) {
        val new = newList.toMutableList()
        new.removeAll { messages.contains(it) }

        messages.addAll(new)
        notifyItemInserted(messages.size - 1)

        notifyDataSetChanged()
    }

    /**
     * Targets the first message with a matching id and passes the progress as a payload to the
     * three-argument onBindViewHolder. An unknown id does nothing.
     */
    fun refreshMessage(progress: DownloadProgress, id: String) {
        val index = messages.indexOfFirst { it.id == id }
        if (index > -1) {
            notifyItemChanged(index, progress)
        }
    }

    /**
     * The date row's root view is itself the TextView. A null message leaves the text empty.
     */
    inner class TextDateViewHolder(view: View) : BaseRecyclerViewHolder<Message>(view) {
        private val textView = view as TextView

        @Throws(Exception::class)
        override fun bind(dataObject: Message?, position: Int) {
            textView.text = dataObject?.let { formatMonthName(it.time) } ?: ""
        }
    }

    inner class ImageViewHolder(override val containerView: View) :
        BaseRecyclerViewHolder<Message>(containerView), LayoutContainer, ProgressListener {

        var listener: OnMessageActionListener? = null
        var imageLoader: AppRequestManager? = null

        init {
            // Every holder starts the toggle in state 3, which its click handler treats as open
            // rather than cancel.
            containerView.upload_download_toggle.type = 17
            containerView.upload_download_toggle.state = 3
        }

        @SuppressLint("SwitchIntDef")
        @Throws(Exception::class)
        override fun bind(dataObject: Message?, position: Int) {
            // Fails on a null message, which bind declares through @Throws.
            dataObject!!
            if (imageLoader == null) return

            when (dataObject.messageType) {
                // video
                6 -> {
                    // When no local file exists at the media path, the thumbnail is loaded and the
                    // download toggle is shown. Once the file exists, the file is loaded and the
                    // toggle is hidden.
                    val path = MediaStorage.getMediaPath(
                        dataObject,
                        "medupmessenger",
                        activity.filesDir.path
                    )
                    val file = File(path)

                    containerView.upload_download_toggle.visibility =
                        if (file.exists().not()) View.VISIBLE else View.GONE

                    imageLoader?.let { requestManager ->
                        val settings = requestManager.load(
                            if (file.exists().not()) dataObject.mediaThumb else file
                        )
                        settings?.apply(
                            RequestOptions.centerCropTransform()
                        )?.placeholder(R.drawable.ic_defaultimageplaceholder)?.into(containerView.iv_image)
                    }

                    containerView.iv_media_type.setImageResource(R.drawable.ic_videoicon_chats)
                    // Only videos show this badge, and onViewRecycled hides it again.
                    containerView.iv_media_type.updateVisibility(true)
                }
                // image
                5 -> {
                    val path = MediaStorage.getMediaPath(
                        dataObject,
                        "medupmessenger",
                        activity.filesDir.path
                    )
                    val file = File(path)
                    containerView.upload_download_toggle.visibility =
                        if (file.exists().not()) View.VISIBLE else View.GONE

                    imageLoader?.let { requestManager ->
                        val settings = requestManager.load(
                            if (file.exists().not()) dataObject.mediaThumb else file
                        )
                        settings?.apply(
                            RequestOptions.centerCropTransform()
                        )?.placeholder(R.drawable.ic_defaultimageplaceholder)?.into(containerView.iv_image)
                    }

                }
            }

            // The click handlers are set again on every bind, so a recycled holder's taps refer to
            // its current message and position.
            itemView.findViewById<ImageView>(ViewIds.iv_image).setOnClickListener {
                listener?.onOpenClick(dataObject, position)
            }

            containerView.upload_download_toggle.setOnProgressedClickListener {
                // state 3 opens the media, any other state cancels
                when (it) {
                    3 -> listener?.onOpenClick(
                        dataObject,
                        position
                    )
                    else -> listener?.onCancelClick(dataObject, position)
                }
            }
        }

        /**
         * Progress can arrive while the toggle is hidden because the file already existed, so the
         * toggle is shown first.
         */
        override fun setUploadProgress(progress: Float) {
            if (containerView.upload_download_toggle.visibility != View.VISIBLE) {
                containerView.upload_download_toggle.visibility = View.VISIBLE
            }

            containerView.upload_download_toggle.progress = progress
        }
    }

    inner class DocumentViewHolder(override val containerView: View) :
        BaseRecyclerViewHolder<Message>(containerView),
        LayoutContainer, ProgressListener {

        var listener: OnMessageActionListener? = null
        /**
         * These are kept from the last bind because onClick receives only the view.
         */
        private var message: Message? = null
        private var position = 0

        init {
            containerView.upload_download_document_toggle.type = 17
            containerView.upload_download_document_toggle.state = 3
        }

        /**
         * A tap on the row before any bind does nothing, because message is still null.
         */
        override fun onClick(v: View?) {
            super.onClick(v)
            message?.let {
                listener?.onOpenClick(it, position)
            }
        }

        @Throws(Exception::class)
        override fun bind(
            dataObject: Message?,
            position: Int
        ) {
            if (dataObject == null) return

            this.message = dataObject
            this.position = position

            containerView.document_name.text = dataObject.mediaName

            val path = MediaStorage.getMediaPath(
                dataObject,
                "medupmessenger",
                activity.filesDir.path
            )
            val file = File(path)
            containerView.upload_download_document_toggle.visibility =
                if (file.exists()) View.GONE else View.VISIBLE

            // Sizes under 1024 show in bytes and larger ones in whole kilobytes, truncated. For
            // example, 500 gives "500 B" and 2560 gives "2 KB".
            if (dataObject.mediaSize < 1024) {
                containerView.document_size.text =
                    String.format(Locale.getDefault(), "%d B", dataObject.mediaSize)
            } else {
                containerView.document_size.text =
                    String.format(Locale.getDefault(), "%d KB", dataObject.mediaSize / 1024)
            }

            containerView.document_extension.text = dataObject.documentExtension
            containerView.date_tv.text = formatMonthAndDay(dataObject.time)
            // The document layout's own upload bar and button stay hidden, and the toggle shows
            // progress instead.
            containerView.pbUpload.updateVisibility(false)
            containerView.btnActionUpload.updateVisibility(false)


            containerView.upload_download_document_toggle.setOnProgressedClickListener {
                // state 3 opens the document, any other state cancels
                when (it) {
                    3 -> listener?.onOpenClick(
                        dataObject,
                        position
                    )
                    else -> listener?.onCancelClick(dataObject, position)
                }
            }
        }

        override fun setUploadProgress(progress: Float) {
            if (containerView.upload_download_document_toggle.visibility != View.VISIBLE) {
                containerView.upload_download_document_toggle.visibility = View.VISIBLE
            }

            // Below full progress, the size text shows transferred over total. For example, 0.25
            // of 4096 passes 1024 and 4096 to formatFileSize. At 1 or above, the text keeps its
            // last value.
            if (progress < 1) {
                message?.let {
                    val totalSize = it.mediaSize
                    containerView.document_size.text =
                        String.format(
                            "%s/%s",
                            (progress * totalSize).toLong().formatFileSize(),
                            totalSize.toLong().formatFileSize()
                        )
                }
            }

            containerView.upload_download_document_toggle.progress = progress
        }
    }

    /**
     * The holders pass the bound message and its adapter position to these calls.
     */
    interface OnMessageActionListener {
        fun onCancelClick(message: Message, position: Int)
        fun onOpenClick(message: Message, position: Int)
    }
}
