package me.galmevan.app.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.medupmessenger.R
import kotlinx.android.extensions.LayoutContainer
import me.galmevan.core.util.log.Logger
import com.medupmessenger.R.id as ViewIds
import me.galmevan.app.base.holder.BaseRecyclerViewHolder
import me.galmevan.app.util.GlideHelper
import me.galmevan.core.network.model.response.PlaceResponse
import me.galmevan.core.util.view.updateVisibility

/**
 * An adapter that is responsible for displaying places on the recycler view.
 */
class PlaceAdapter(private val listener: PlaceListener) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * After setPlaces this list always ends with one type 1 row.
     */
    private val places: MutableList<PlaceResponse> = mutableListOf()

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // All three binders do the same work and share one layout; the view type only keeps
        // recycled holders apart.
        when(holder.itemViewType) {
            VIEW_TYPE_PLACE -> bindPlaceRow(holder as PlaceViewHolder, position)
            VIEW_TYPE_ADD -> bindAddRow(holder as PlaceViewHolder, position)
            else -> bindDefaultRow(holder as PlaceViewHolder, position)
        }
    }

    /**
     * Bind view holder with a default row.
     *
     * @param holder - an instance of view holder
     * @param index - position of view holder
     */
    private fun bindDefaultRow(holder: PlaceViewHolder, index: Int) {
        try {
            holder.setListener(listener)
            holder.bindData(places[index], index)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Bind view holder with a place row.
     *
     * @param holder - an instance of view holder
     * @param index - position of view holder
     */
    private fun bindPlaceRow(holder: PlaceViewHolder, index: Int) {
        try {
            holder.setListener(listener)
            holder.bindData(places[index], index)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Bind view holder with an add row.
     *
     * @param holder - an instance of view holder
     * @param index - position of view holder
     */
    private fun bindAddRow(holder: PlaceViewHolder, index: Int) {
        try {
            holder.setListener(listener)
            holder.bindData(places[index], index)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun getItemCount(): Int {
        return places.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val context = parent.context
        val inflater = LayoutInflater.from(context)
        return PlaceViewHolder(inflater.inflate(R.layout.view_place_row, parent, false))
    }

    /**
     * Maps place.type to view type: 0 to VIEW_TYPE_PLACE (1), 1 to VIEW_TYPE_ADD (2), any other
     * value to VIEW_TYPE_NEW (0). The two numberings differ.
     */
    override fun getItemViewType(position: Int): Int {
        val place = places[position]
        // place type 0 is a place, 1 is the trailing add row
        if (place.type == 0) {
            return VIEW_TYPE_PLACE
        } else if (place.type == 1) {
            return VIEW_TYPE_ADD
        }
        return VIEW_TYPE_NEW // same as default
    }

    /**
     * Update list of places.
     *
     * @param places - list of place
     */
    fun setPlaces(places: List<PlaceResponse>) {
        // Replaces the contents, so an empty input still leaves the single trailing row.
        this.places?.clear()
        this.places?.addAll(places)
        // add a separator/ custom row
        val separator = PlaceResponse()
        // Type 1 makes this row bind and get viewed as the add row.
        separator.type = 1
        this.places?.add(separator)
        notifyDataSetChanged()
    }

    /**
     * An interface that dispatch events to the provider.
     */
    interface PlaceListener {
        fun onPlaceSelected(place: PlaceResponse)
    }

    inner class PlaceViewHolder(itemView: View) : BaseRecyclerViewHolder<PlaceResponse>(itemView),
            LayoutContainer {

        private lateinit var delegate: PlaceListener

        private lateinit var data: PlaceResponse

        override val containerView: View?
            get() = this.itemView

        override fun onClick(v: View?) {
            super.onClick(v)
            // Only type 0 rows report a selection; taps on the trailing row are ignored.
            if (data.type == 0) {
                Logger.debug("ON PLACE CLICK")
                delegate.onPlaceSelected(data)
            }
        }

        /**
         * Bind the view holder with given data.
         *
         * @param item - data model
         * @param index - position of the view holder
         */
        override fun bindData(item: PlaceResponse, index: Int) {
            // A null item leaves data holding the previously bound place.
            if (item != null) {
                data = item
            }
            val type = item?.type
            when(type) {
                0 -> {
                    itemView.findViewById<ImageView>(ViewIds.imgFoursquare)!!.updateVisibility(false)

                    itemView.findViewById<TextView>(ViewIds.txtPlaceName)!!.text = item?.name

                    // Shows the first address line, or an empty string when the address list is
                    // null or empty.
                    itemView.findViewById<TextView>(ViewIds.txtPlaceAddress)!!.text = if (item?.location?.address?.isNotEmpty() ?: false) {
                        item?.location?.address?.get(0)
                    } else {
                        ""
                    }

                    // Without an icon the default drawable replaces whatever image the recycled
                    // view held.
                    if (item?.icon != null) {
                        GlideHelper.getRequestManager(viewContext)
                                .load(item?.icon)
                                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                                .into(itemView.findViewById<ImageView>(ViewIds.imgPlaceIcon)!!)
                    } else {
                        itemView.findViewById<ImageView>(ViewIds.imgPlaceIcon)!!.setImageResource(R.drawable.ic_defaultlocation_maps)
                    }
                }
                1 -> {
                    // The trailing row shows only the Foursquare image.
                    itemView.findViewById<TextView>(ViewIds.txtPlaceName)!!.updateVisibility(false)
                    itemView.findViewById<TextView>(ViewIds.txtPlaceAddress)!!.updateVisibility(false)
                    itemView.findViewById<ImageView>(ViewIds.imgPlaceIcon)!!.updateVisibility(false)
                    itemView.findViewById<ImageView>(ViewIds.imgFoursquare)!!.updateVisibility(true)

                }
            }
        }

        /**
         * Set the listener to this view holder.
         *
         * @param listener - an instance of place listener
         */
        fun setListener(listener: PlaceAdapter.PlaceListener) {
            this.delegate = listener
        }
    }

    companion object {
        /**
         * These values are view types and are separate from PlaceResponse.type.
         */
        private const val VIEW_TYPE_NEW = 0 // same as default
        private const val VIEW_TYPE_PLACE = 1
        private const val VIEW_TYPE_ADD = 2
    }
}
