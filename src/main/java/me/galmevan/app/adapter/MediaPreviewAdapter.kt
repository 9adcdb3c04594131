/*
 * Shows a row of thumbnails for the images and videos picked for sending and tracks which one is
 * selected. The selection lives in selectedPosition, and each bind draws a row's indicator by
 * comparing its position with it. It can change from outside through selectPosition, which rebinds
 * the old and new rows and scrolls the new one into view. It can also change through a row click,
 * which marks the clicked row, rebinds the previously selected row and tells the listener.
 */
package me.galmevan.app.adapter

import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.medupmessenger.R
import java.io.File
import kotlinx.android.extensions.LayoutContainer
import kotlinx.android.synthetic.main.view_send_media_thumb_preview.*
import me.galmevan.app.base.adapter.BaseRecyclerAdapter
import me.galmevan.app.base.holder.BaseRecyclerViewHolder
import me.galmevan.app.util.AppRequestManager
import me.galmevan.core.database.model.UploadMediaPreviewMessage
import me.galmevan.core.util.view.updateVisibility

class MediaPreviewAdapter(
    private val listener: OnMediaSelectedListener, private val imageLoader: AppRequestManager,
    private val mediaItems: List<UploadMediaPreviewMessage>
) : BaseRecyclerAdapter<BaseRecyclerViewHolder<UploadMediaPreviewMessage>>() {


    /**
     * Starts at 0, so the first item is shown as selected before any choice is made.
     */
    var selectedPosition = 0
    /**
     * Set in onAttachedToRecyclerView. selectPosition needs it, so calling that before the adapter
     * is attached throws.
     */
    private lateinit var recyclerView: RecyclerView

    override fun getItemCount(): Int {
        return mediaItems.size
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        this.recyclerView = recyclerView
    }

    override fun createViewHolder(view: View, viewType: Int): BaseRecyclerViewHolder<UploadMediaPreviewMessage> {
        return MediaPreviewViewHolder(view)
    }

    interface OnMediaSelectedListener {
        fun onMediaSelected(position: Int)
    }

    fun selectPosition(position: Int) {
        // Both the old and the new position are notified, so the old row drops its indicator and
        // the new one gains it.
        val reSelection = selectedPosition
        selectedPosition = position
        notifyItemChanged(reSelection)
        notifyItemChanged(selectedPosition)

        // The attached RecyclerView must use a LinearLayoutManager, or this cast fails.
        val layoutManager = recyclerView.layoutManager as LinearLayoutManager

        // scroll only when the selected item is outside the visible range
        val visibleRange = layoutManager.findFirstCompletelyVisibleItemPosition()..layoutManager.findLastCompletelyVisibleItemPosition()
        // For example, with items 2..5 fully visible, selecting 7 scrolls and selecting 3 does
        // not. When no item is fully visible both ends are -1, so any valid position scrolls.
        if (!visibleRange.contains(position)) {
            layoutManager.scrollToPosition(position)
        }
    }

    override fun onBindViewHolder(holder: BaseRecyclerViewHolder<UploadMediaPreviewMessage>, position: Int) {
        holder.bindData(mediaItems[position], position)
    }


    inner class MediaPreviewViewHolder(override val containerView: View) :
        BaseRecyclerViewHolder<UploadMediaPreviewMessage>(containerView), LayoutContainer {

        override fun bindData(data: UploadMediaPreviewMessage, position: Int) {

            data?.let {

                when (data) {
                    is UploadMediaPreviewMessage.ImageMediaPreviewMessage -> {
                        val imageFile = File(data.path)
                        // Nothing is loaded into the thumbnail when the file is absent.
                        if(imageFile.exists()) {
                            imageLoader.load(imageFile)
                                .apply(com.bumptech.glide.request.RequestOptions.centerCropTransform())
                                .placeholder(R.drawable.ic_defaultimageplaceholder)
                                .into(iv_media_thumb_preview)
                            // Images show no type badge. Videos below use the same thumbnail load
                            // but show the video icon.
                            iv_media_type.updateVisibility(false)
                        }
                    }
                    is UploadMediaPreviewMessage.VideoMediaPreviewMessage -> {
                        val videoFile = File(data.path)
                        if(videoFile.exists()) {
                            imageLoader.load(videoFile)
                                .apply(com.bumptech.glide.request.RequestOptions.centerCropTransform())
                                .placeholder(R.drawable.ic_defaultimageplaceholder)
                                .into(iv_media_thumb_preview)
                            iv_media_type.setImageResource(R.drawable.ic_videoicon_chats)
                            iv_media_type.updateVisibility(true)
                        }
                    }
                }

                view_selected_indicator.updateVisibility(position == this@MediaPreviewAdapter.selectedPosition)

                // position is captured at bind time, so the click compares and reports the
                // position this row was bound with.
                itemView.setOnClickListener {
                    if (position != this@MediaPreviewAdapter.selectedPosition) {
                        view_selected_indicator.updateVisibility(true)
                        // The old row is notified before selectedPosition changes. It only rebinds
                        // on a later layout pass, by which time selectedPosition holds the new
                        // value, so its indicator hides.
                        notifyItemChanged(this@MediaPreviewAdapter.selectedPosition)
                        // The listener is called while selectedPosition still holds the old value.
                        listener.onMediaSelected(position)
                        this@MediaPreviewAdapter.selectedPosition = position
                    }
                }
            }
        }

    }

    override fun getLayoutId(viewType: Int): Int {
        return R.layout.view_send_media_thumb_preview
    }

    /**
     * Every row reports the same view type, so all rows share one layout and one holder class.
     */
    override fun getViewType(position: Int): Int {
        return 123
    }
}
