/*
 * Displays a location message as an embedded map with name and address text, and opens the
 * location in another app on tap. The MapView is created in init and requests its map
 * asynchronously. bind stores the message as the MapView's tag and calls showLocationOnMap, and
 * onMapReady calls it again, so the marker is drawn whichever of the two finishes last. A tap on
 * the name tries the message's web URL and falls back to a geo URI aimed at the Maps app, while
 * taps on the map open the geo URI directly. Long presses go to the SyncListener.
 */
package me.galmevan.app.chat.holder

import android.content.Intent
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
import com.medupmessenger.R
import kotlinx.android.extensions.LayoutContainer
import com.medupmessenger.R.id as ViewIds
import me.galmevan.core.database.model.Message
import me.galmevan.core.util.AnimationUtils2
import me.galmevan.core.util.view.updateVisibility

internal class LocationMessageHolder(override val containerView: View, roomType: Int) : SentMessageHolder(containerView, roomType), OnMapReadyCallback, LayoutContainer {

    private var googleMap: GoogleMap? = null

    private var listener: SyncListener? = null

    init {
        // The layout may lack a map view. The MapView is created with no saved state, and this
        // holder receives onMapReady.
        if (containerView.findViewById<MapView>(ViewIds.mapView) != null) {
            containerView.findViewById<MapView>(ViewIds.mapView)!!.onCreate(null as Bundle?)
            containerView.findViewById<MapView>(ViewIds.mapView)!!.getMapAsync(this)
        }
    }

    private fun showLocationOnMap() {
        // Does nothing until onMapReady has supplied the map.
        val p = googleMap ?: return
        // Reads the message from the MapView tag set in bind, not from _message.
        val msg = containerView.findViewById<MapView>(ViewIds.mapView).tag as Message?
        if (msg != null) {
            val location = LatLng(msg.locationLatitude, msg.locationLongitude)
            p.moveCamera(CameraUpdateFactory.newLatLngZoom(location, DEFAULT_ZOOM.toFloat()))
            val markerOptions = com.google.android.gms.maps.model.MarkerOptions()
            markerOptions.position(location)
            p.addMarker(markerOptions)
            p.mapType = GoogleMap.MAP_TYPE_NORMAL
        }
    }

    fun openInMaps() {
        // Example: latitude 48.85, longitude 2.35 and name "Cafe" give
        // "geo:0,0?q=48.85,2.35(Cafe)". A null or empty name uses the unnamed_location string
        // instead.
        val uri = StringBuilder()
        uri.append("geo:0,0?q=")
        uri.append(_message.locationLatitude.toString())
        uri.append(",")
        uri.append(_message.locationLongitude.toString())
        uri.append("(")
        if (_message.locationName != null && _message.locationName!!.isNotEmpty()) {
            uri.append(_message.locationName)
        } else {
            uri.append(viewContext.getString(R.string.unnamed_location))
        }
        uri.append(")")
        val gmmIntentUri = Uri.parse(uri.toString())
        val mapIntent = Intent(Intent.ACTION_VIEW, gmmIntentUri)
        // Limits the intent to that one package; if no activity there can handle it, startActivity
        // throws ActivityNotFoundException.
        mapIntent.setPackage("com.google.android.apps.maps")
        viewContext.startActivity(mapIntent)
    }

    override fun onClick(v: View?) {
        super.onClick(v)
    }

    override fun onLongClick(v: View): Boolean {
        listener?.onMessageLongClick(_message, position)
        return true
    }

    fun openLocationUrl() {
        // A null or empty URL gives null, which sends the tap to openInMaps.
        val locationUri = if (_message.locationURL != null && _message.locationURL!!.isNotEmpty()) Uri.parse(_message.locationURL) else null
        if (locationUri != null && isWebUri(locationUri)) {
            val intent = Intent(Intent.ACTION_VIEW)
            intent.addCategory(Intent.CATEGORY_BROWSABLE)
            intent.data = locationUri
            viewContext.startActivity(intent)
        } else {
            openInMaps()
        }
    }

    private fun isWebUri(uri: Uri): Boolean {
        val scheme = uri.scheme ?: return false
        // The scheme comparison ignores case, so "HTTPS" passes while "geo" or a missing scheme
        // returns false.
        return scheme.equals("http", ignoreCase = true) || scheme.equals("https", ignoreCase = true)
    }

    @Throws(Exception::class)
    override fun bind(message: Message?, position: Int) {
        super.bind(message, position)
        if (message != null) {
            containerView.findViewById<MapView>(ViewIds.mapView)?.layoutParams = AnimationUtils2.createDialogLayoutParams(viewContext)

            // The name row is hidden only for an empty string; a null name still shows the view.
            if (message.locationName == null || message.locationName!!.isNotEmpty()) {
                updateVisibility(containerView.findViewById<TextView>(ViewIds.txtLocationName), true)
                // OR-ing in the underline flag keeps the paint flags already set on the view.
                containerView.findViewById<TextView>(ViewIds.txtLocationName).paintFlags = containerView.findViewById<TextView>(ViewIds.txtLocationName).paintFlags or Paint.UNDERLINE_TEXT_FLAG //Set underline
                containerView.findViewById<TextView>(ViewIds.txtLocationName).text = message.locationName
            } else {
                updateVisibility(containerView.findViewById<TextView>(ViewIds.txtLocationName), false)
            }
            containerView.findViewById<TextView>(ViewIds.txtLocationAddress).text = message.locationAddress
            if (message.locationAddress == null || message.locationAddress!!.isNotEmpty()) {
                updateVisibility(containerView.findViewById<TextView>(ViewIds.txtLocationAddress), true)
            } else {
                updateVisibility(containerView.findViewById<TextView>(ViewIds.txtLocationAddress), false)
            }
            containerView.tag = this

            // Must be set before showLocationOnMap, which reads this tag to find the coordinates.
            containerView.findViewById<MapView>(ViewIds.mapView)?.tag = message
            showLocationOnMap()
            containerView.findViewById<TextView>(ViewIds.txtLocationName).setOnLongClickListener(this)
            containerView.findViewById<MapView>(ViewIds.mapView)?.setOnLongClickListener(this)
            containerView.findViewById<MapView>(ViewIds.mapView)?.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    openInMaps()
                }
            })
            containerView.findViewById<TextView>(ViewIds.txtLocationName).setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    openLocationUrl()
                }
            })

            val reply = replyMessage
            if (reply != null) {
                replyLayout.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(view: View) {
                        listener?.onReplyClick(reply)
                    }
                })
            }
        }
    }

    fun setListener(listener: SyncListener?) {
        this.listener = listener
    }

    override fun onMapReady(googleMap: GoogleMap?) {
        // Initializes the maps library before listeners and camera moves are applied to the map.
        MapsInitializer.initialize(viewContext)

        this.googleMap = googleMap
        this.googleMap?.uiSettings?.setMyLocationButtonEnabled(false)
        this.googleMap?.setOnMapClickListener(object : GoogleMap.OnMapClickListener {
            override fun onMapClick(latLng: LatLng?) {
                openInMaps()
            }
        })
        this.googleMap?.setOnMapLongClickListener(object : GoogleMap.OnMapLongClickListener {
            override fun onMapLongClick(latLng: LatLng?) {
                // A long press on the map is routed through the same handler as view long presses,
                // passing the MapView as the source.
                onLongClick(containerView.findViewById<MapView>(ViewIds.mapView))
            }
        })
        // Covers the case where bind ran before the map was ready, which made its earlier
        // showLocationOnMap call return early.
        showLocationOnMap()
    }

    companion object {
        /**
         * Zoom level used for the camera move in showLocationOnMap.
         */
        private const val DEFAULT_ZOOM = 17
    }
}
