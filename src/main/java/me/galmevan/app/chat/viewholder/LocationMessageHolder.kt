/*
 * Shows a location message as an embedded Google map with a marker, plus a name line and an
 * address line. Taps on the map open the location in a maps app, and a tap on the name opens the
 * message's link. The map is created in init and arrives later in onMapReady, while bind stores
 * the message in mapView.tag. updateMapMarker runs from both places and returns early until both
 * the map and the message are present, so whichever comes second draws the marker. Long presses
 * are reported to the MessageSelectListener.
 */
package me.galmevan.app.chat.viewholder

import android.content.ActivityNotFoundException
import android.content.Intent
import android.graphics.Color
import android.graphics.Paint
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapView
import com.google.android.gms.maps.MapsInitializer
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MarkerOptions
import com.medupmessenger.R
import kotlinx.android.extensions.LayoutContainer
import com.medupmessenger.R.id as ViewIds
import me.galmevan.core.database.model.Message
import me.galmevan.core.util.AnimationUtils2
import me.galmevan.core.util.view.updateVisibility

class LocationMessageHolder(
        override val containerView: View,
        roomType: Int
) : ConversationBalloonHolder(containerView, roomType), OnMapReadyCallback, LayoutContainer {

    private var listener: MessageSelectListener? = null
    private var googleMap: GoogleMap? = null

    private val mapView
        get() = containerView.findViewById<MapView>(ViewIds.mapView)

    private val txtLocationName
        get() = containerView.findViewById<TextView>(ViewIds.txtLocationName)

    private val txtLocationAddress
        get() = containerView.findViewById<TextView>(ViewIds.txtLocationAddress)

    /**
     * Passes a null state bundle to onCreate, then requests the map asynchronously, which leads to
     * onMapReady.
     */
    init {

        if (mapView != null) {
            mapView.onCreate(null as Bundle?)
            mapView.getMapAsync(this)
        }
    }

    /**
     * Centres the camera at zoom 17 on the tagged message's coordinates and places a marker there.
     * Returns early if the map is not ready or the tag does not hold a Message.
     */
    private fun updateMapMarker() {
        if (googleMap == null) {
            return
        }

        val message = mapView.tag as? Message ?: return
        googleMap?.moveCamera(CameraUpdateFactory.newLatLngZoom(LatLng(message.locationLatitude, message.locationLongitude), 17f))
        val options = MarkerOptions()
        options.position(LatLng(message.locationLatitude, message.locationLongitude))
        googleMap?.addMarker(options)
        googleMap?.setMapType(GoogleMap.MAP_TYPE_NORMAL)
    }

    fun openInMaps() {
        // Latitude 40.5, longitude -3.2 and name "Cafe" give "geo:0,0?q=40.5,-3.2(Cafe)". An empty
        // or null name uses the unnamed_location string as the label.
        val uri = Uri.parse("geo:0,0?q=${message.locationLatitude.toString()},${message.locationLongitude.toString()}(${if (message.locationName.isNullOrEmpty()) context().getString(R.string.unnamed_location) else message.locationName})")
        val intent = Intent(Intent.ACTION_VIEW, uri)
        // Pinned to Google Maps; if that app is absent, any app that handles the geo URI is used.
        intent.setPackage("com.google.android.apps.maps")
        try {
            context().startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            // Drops the package so any app that handles the geo URI can take it. If none exists,
            // the second failure is ignored and nothing opens.
            intent.setPackage(null)
            try {
                context().startActivity(intent)
            } catch (e2: ActivityNotFoundException) {
            }
        }
    }

    override fun onClick(v: View?) {
        super.onClick(v)
    }

    override fun onLongClick(v: View): Boolean {
        listener?.let {
            it.onMessageLongClick(message, position)
        }
        return true
    }

    fun openLocationLink() {
        // A non-empty locationURL is opened with ACTION_VIEW. Otherwise the coordinates are opened
        // through openInMaps.
        if (!message.locationURL.isNullOrEmpty() && message.locationURL?.length?: 0 > 0 ){
            val intent  = Intent(Intent.ACTION_VIEW)
            intent.setData(Uri.parse(message.locationURL))
            context().startActivity(intent)
        }else{
            openInMaps()
        }
    }

    override fun bind(message: Message?, position: Int) {
        super.bind(message, position)

        // A null message leaves the row as a previous bind left it.
        if (message != null) {
            txtLocationName.setTextColor(Color.BLACK)
            mapView.layoutParams = AnimationUtils2.createDialogLayoutParams(context())
            // The name is underlined and shown only when it is non-empty, and tapping it runs
            // openLocationLink.
            if (!message.locationName.isNullOrEmpty() && message.locationName?.length ?: 0 > 0) {
                txtLocationName.updateVisibility(show = true)
                txtLocationName.setPaintFlags(txtLocationName.paintFlags or Paint.UNDERLINE_TEXT_FLAG)
                txtLocationName.text = message.locationName
            } else {
                txtLocationName.updateVisibility(show = false)
            }
            txtLocationAddress.setTextColor(Color.BLACK)
            txtLocationAddress.text = message.locationAddress
            // Only an empty address hides the line. A null address still shows it, with no text.
            txtLocationAddress.updateVisibility(show = message.locationAddress?.isEmpty() != true)
            containerView.tag = this
            mapView.tag = message //storing the message model in the tag so we can use it later
            updateMapMarker()
            txtLocationName.setOnLongClickListener(this)
            mapView.setOnLongClickListener(this)
            mapView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    openInMaps()
                }
            })


            txtLocationName.setOnClickListener {
                openLocationLink()
            }
            replyLayout.setOnClickListener {
                listener?.let {
                    it.onQuotedMessageClick(quotedMessage)
                }
            }
        }
    }

    /**
     * Enables the maps client before use and turns off the my-location button. It routes map taps
     * to openInMaps and map long presses to onLongClick, so they behave like presses on the
     * MapView itself. It then draws the marker if bind has already tagged a message.
     */
    override fun onMapReady(map: GoogleMap) {
        MapsInitializer.initialize(context())
        googleMap = map
        googleMap?.uiSettings?.setMyLocationButtonEnabled(false)
        googleMap?.setOnMapClickListener(object : GoogleMap.OnMapClickListener {
            override fun onMapClick(lng: LatLng) {
                openInMaps()
            }
        })
        googleMap?.setOnMapLongClickListener(object : GoogleMap.OnMapLongClickListener {
            override fun onMapLongClick(lng: LatLng) {
                onLongClick(mapView)
            }
        })
        updateMapMarker()
    }

    fun setListener(listener: MessageSelectListener?) {
        this.listener = listener
    }


}
