/*
 * Lets the user choose a location, either from a list of nearby places or from the map, and
 * returns it to the caller as an activity result. The extras use the companion keys. Once location
 * permission is granted, startLocationUpdates creates a LocationHelper. Its first fix arrives in
 * onLocationsChanged, which centers the camera and asks the presenter for nearby places; the
 * results come back through showPlaces into the adapter. Picking a place (onPlaceSelected) or
 * pressing the current-location button (returnSelectedLocation) sets RESULT_OK and finishes. The
 * MapView is kept alive by forwarding each activity lifecycle callback to it, and fullscreen mode
 * swaps the list for a map with a center picker.
 */
package me.galmevan.app.ui.activity

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.location.Location
import android.os.Bundle
import android.view.inputmethod.EditorInfo
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapsInitializer
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MarkerOptions
import com.medupmessenger.R
import io.reactivex.rxkotlin.plusAssign
import kotlinx.android.synthetic.main.activity_location_picker.*
import me.galmevan.app.places.PlacesPresenter
import me.galmevan.app.places.PlacesView
import me.galmevan.app.adapter.PlaceAdapter
import me.galmevan.app.ui.base.BaseActivity
import me.galmevan.app.ui.view.ToolbarGalmevan
import me.galmevan.app.util.features.showToast
import me.galmevan.app.util.features.captureLayout
import me.galmevan.app.util.KeyboardUtils
import me.galmevan.app.util.location.LocationCallback
import me.galmevan.app.util.location.LocationHelper
import me.galmevan.core.network.model.response.PlaceResponse
import me.galmevan.core.util.AnimationUtils2
import me.galmevan.core.util.view.updateVisibility

class LocationPickerActivity : BaseActivity<PlacesPresenter>(), PlacesView, LocationCallback, OnMapReadyCallback, PlaceAdapter.PlaceListener {

    companion object {

        /**
         * Extra name for the coordinates, stored as a two-element double array of latitude then
         * longitude.
         */
        private var latLngKey = "lat_lng"

        /**
         * Extra name for the place name; only onPlaceSelected fills it.
         */
        private var placeNameKey = "place_name"

        /**
         * Extra name for the first address line, or an empty string when the place has none.
         */
        private var placeAddressKey = "place_address"

        /**
         * Extra name for the place url; only onPlaceSelected fills it.
         */
        private var placeUrlKey = "place_url"

        fun getLatLngKey() = latLngKey

        fun getPlaceNameKey() = placeNameKey

        fun getPlaceAddressKey() = placeAddressKey

        fun getPlaceUrlKey() = placeUrlKey
    }

    /**
     * Null until permission is granted, and again after onDestroy; startLocationUpdates replaces
     * it on each call.
     */
    private var locationHelper: LocationHelper? = null

    /**
     * Null until onMapReady runs; every use goes through a safe call, so map actions taken before
     * then are skipped.
     */
    private var googleMap: GoogleMap? = null

    private lateinit var locationAdapter: PlaceAdapter

    /**
     * Most recent fix; while it is null, the toolbar action, the current-location button and the
     * search paths fall back to restarting updates or do nothing.
     */
    private var lastLocation: Location? = null

    /**
     * Keeps the initial nearby search to the first fix only, even when updates are restarted
     * later.
     */
    private var locationInitialized: Boolean = false

    /**
     * When true, the list is hidden and returnSelectedLocation sends the camera center instead of
     * the last fix.
     */
    private var fullscreen = false

    /**
     * =============================================================================================
     * ============================== Main and override methods ===================================
     * =============================================================================================
     */

    override fun setupComponents() {
        this.appComponent.inject(this)
    }

    override fun getLayoutResId() = R.layout.activity_location_picker

    @SuppressLint("MissingPermission")
    override fun initView() {
        toolbar.showWithActionImage(this, this.getString(R.string.send_location), R.drawable.ic_searches)

        // Fixes are asked for once the user allows the location.
        compositeDisposable?.plusAssign(permissionsOrCreate.request(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION).subscribe { granted ->
                    if (granted) {
                        this.startLocationUpdates()
                        // The map may not be ready yet; onMapReady also tries to turn the layer
                        // on, so whichever runs last enables it.
                        googleMap?.isMyLocationEnabled = true
                    }
                })

        this.locationAdapter = PlaceAdapter(this)
        listItem.layoutManager = LinearLayoutManager(this)
        listItem.adapter = locationAdapter

        this.setupSearch()

        mapView.layoutParams = AnimationUtils2.createRelativeLayoutParams(this, RelativeLayout.LayoutParams.MATCH_PARENT)
    }

    override fun initialize(savedInstanceState: Bundle?) {
        super.initialize(savedInstanceState)

        // The MapView must get onCreate with the saved state before getMapAsync is called.
        this.mapView.onCreate(savedInstanceState)
        this.mapView.onResume()

        try {
            // A failure is only logged; getMapAsync still runs afterwards.
            MapsInitializer.initialize(applicationContext)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        this.mapView.getMapAsync(this)

        // Despite the button's name, in fullscreen mode it returns the camera center rather than
        // the device fix.
        this.btnCurrentLocation.setOnClickListener { returnSelectedLocation() }

        this.btnFullscreen.setOnClickListener { toggleFullscreenMode() }
    }

    override fun onInitialized(savedInstanceState: Bundle?) {
        compositeDisposable?.plusAssign(toolbar.clicks(ToolbarGalmevan.ToolbarElement.TEXT_ACTION)
                .subscribe {
                    // Search opens only once a fix exists; otherwise the tap restarts location
                    // updates so that one can arrive.
                    if (lastLocation != null)
                        toolbar.showSearch()
                    else
                        this.startLocationUpdates()
                })
    }

    override fun showPlaces(places: List<PlaceResponse>) {
        locationAdapter.setPlaces(places)
    }

    override fun showEmptyState() {
        // Removes every marker; onDestroy also reuses this.
        googleMap?.clear()
    }

    override fun showPlace(placeResponse: PlaceResponse) {
        // The marker view is inflated without a parent and turned into a bitmap by captureLayout
        // for the marker icon.
        val customMarker = this.layoutInflater.inflate(R.layout.view_custom_marker, null)
        // Both lets unwrap the same location, so a place without a location yields a null marker
        // and nothing is added to the map.
        val marker = placeResponse.location?.let {
            placeResponse.location?.let { location ->
                val markerOptions = MarkerOptions()
                // Centers the icon on the coordinate instead of resting its bottom edge there.
                markerOptions.anchor(0.5f, 0.5f)
                markerOptions.position(LatLng(it.latitude, location.longitude))
                markerOptions.draggable(true)
                markerOptions.title(placeResponse.name)
                markerOptions.icon(BitmapDescriptorFactory.fromBitmap(captureLayout(this, customMarker)))

                markerOptions
            }
        }
        // The tag keeps the PlaceResponse so the info-window click below can read its name back.
        marker?.let { googleMap?.addMarker(it)?.tag = placeResponse }

        // The listener is replaced on each showPlace call and serves every marker, since it reads
        // the data from the tag.
        googleMap?.setOnInfoWindowClickListener { clickedMarker ->
            (clickedMarker.tag as PlaceResponse).name?.let { showToast(this@LocationPickerActivity, it) }
        }
    }

    @SuppressLint("MissingPermission")
    override fun onDestroy() {
        super.onDestroy()

        this.showEmptyState()

        // The location layer is turned off before the map is destroyed, and the helper is then
        // stopped, destroyed and dropped.
        this.googleMap?.isMyLocationEnabled = false
        this.googleMap?.clear()
        this.mapView.onDestroy()

        this.locationHelper?.stopLocationUpdates()
        this.locationHelper?.onDestroy()
        this.locationHelper = null
    }

    /**
     * This and the lifecycle overrides below forward each callback to the MapView, which doesn't
     * observe the activity on its own.
     */
    override fun onLowMemory() {
        super.onLowMemory()

        mapView.onLowMemory()
    }

    override fun onPause() {
        super.onPause()

        mapView.onPause()
    }

    override fun onResume() {
        super.onResume()

        mapView.onResume()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        mapView.onSaveInstanceState(outState)
    }

    override fun onStart() {
        super.onStart()

        mapView.onStart()
    }

    override fun onStop() {
        super.onStop()

        mapView.onStop()
    }

    /**
     * =============================================================================================
     * ===================================== Map Listeners =========================================
     * =============================================================================================
     */

    override fun onLocationsChanged(location: Location, previousLocation: Location?, addressLabel: String, lastState: String) {

        // Only the first fix after a null lastLocation moves the camera, at zoom 17, so later
        // fixes don't pull the view away from where the user panned.
        if (lastLocation == null)
            googleMap?.moveCamera(CameraUpdateFactory.newLatLngZoom(LatLng(location.latitude, location.longitude), 17F))

        lastLocation = location
        if (!locationInitialized)
            lastLocation?.let {
                // Runs an empty-query search around the first fix, then sets the flag so later
                // fixes skip it.
                presenter.searchPlaces(it.latitude, it.longitude, "", true)
                locationInitialized = true
            }
        // Updates stop after each delivered fix; a new fix needs another startLocationUpdates
        // call.
        locationHelper?.stopLocationUpdates()
    }

    @SuppressLint("MissingPermission")
    override fun onMapReady(googleM: GoogleMap) {
        googleMap = googleM

        googleM.mapType = GoogleMap.MAP_TYPE_NORMAL

        try {
            // Throws SecurityException while permission is missing; the grant path in initView
            // enables it later.
            googleM.isMyLocationEnabled = true
        } catch (e: SecurityException) {
            // The layer is turned on once the permission is granted.
        }

        // The built-in my-location button and zoom controls are hidden; the layout supplies its
        // own buttons.
        googleM.uiSettings?.isMyLocationButtonEnabled = false

        googleM.uiSettings?.isZoomControlsEnabled = false

        // If a fix arrived before the map was ready, the camera is centered on it now.
        lastLocation?.let { googleM.moveCamera(CameraUpdateFactory.newLatLngZoom(LatLng(it.latitude, it.longitude), 17F)) }
    }

    /**
     * =============================================================================================
     * ========================================= Adapters ==========================================
     * =============================================================================================
     */

    override fun onPlaceSelected(placeResponse: PlaceResponse) {
        /*
         * Returns the selected place as the activity result
         * */
        val intent = Intent()
        // Puts a null extra when the place has no latitude or no location.
        intent.putExtra(getLatLngKey(), placeResponse.location?.latitude?.let { latitude -> placeResponse.location?.let { doubleArrayOf(latitude, it.longitude) } })
        intent.putExtra(getPlaceNameKey(), placeResponse.name)
        // Sends the first address entry, or an empty string when the list is null or empty.
        intent.putExtra(getPlaceAddressKey(), if ((placeResponse.location?.address?.size ?: 0) > 0) placeResponse.location?.address?.get(0) else "")
        intent.putExtra(getPlaceUrlKey(), placeResponse.url)

        setResult(Activity.RESULT_OK, intent)

        finish()
    }

    /**
     * =============================================================================================
     * ======================================= Aux Methods =========================================
     * =============================================================================================
     */

    private fun startLocationUpdates() {
        // The previous helper is stopped and destroyed first, so only one helper delivers fixes.
        this.locationHelper?.stopLocationUpdates()
        this.locationHelper?.onDestroy()
        this.locationHelper = LocationHelper(applicationContext, this, null, this,
                                             LocationHelper.DEFAULT_MIN_TIME,
                                             100,
                                             10000,
                                             1000L,
                                             LocationHelper.getDefaultLocationProvider())
        this.locationHelper?.startLocationUpdates()
    }

    private fun returnSelectedLocation() {
        // Without a fix the result can't be built, so a tap retries location instead of finishing.
        if (lastLocation != null) {
            val intent = Intent()
            if (this.fullscreen) {
                // The camera target is the point under the center picker marker shown in
                // fullscreen mode.
                val lat: Double? = this.googleMap?.cameraPosition?.target?.latitude
                val lng: Double? = this.googleMap?.cameraPosition?.target?.longitude

                if (lat != null && lng != null) {
                    intent.putExtra(getLatLngKey(), doubleArrayOf(lat, lng))
                }
            } else {
                lastLocation?.let {
                    intent.putExtra(getLatLngKey(), doubleArrayOf(it.latitude, it.longitude))
                }
            }
            // Only coordinates are sent here; if fullscreen is on and the map is null, the intent
            // carries no extras at all.
            setResult(Activity.RESULT_OK, intent)
            finish()
        } else {
            this.startLocationUpdates()
        }
    }

    private fun toggleFullscreenMode() {
        // Each helper checks the flag before it is flipped, so only one of them acts: with
        // fullscreen false, enter runs, exit is skipped, and the flag then becomes true.
        enterFullscreenMap()
        exitFullscreenMap()

        this.btnFullscreen.isSelected = !this.btnFullscreen.isSelected
        this.fullscreen = !fullscreen
    }

    private fun enterFullscreenMap() {
        if (!fullscreen) {
            listItem.updateVisibility(false)

            //Map View
            val params = LinearLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT)
            // Makes the MapView fill its container, and weight 1 lets layoutMap take the space
            // left by the hidden list.
            val mapParams = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT)
            mapView.layoutParams = mapParams
            params.weight = 1F
            layoutMap.layoutParams = params

            //Picker Marker
            pickerMarker.updateVisibility(true)
            txtCurrentLocation.text = getString(R.string.send_selected_location)

            // Returning true consumes the click; the handler recenters on the last fix at zoom 17
            // and resets the label.
            this.googleMap?.setOnMyLocationButtonClickListener {
                lastLocation?.let {
                    googleMap?.animateCamera(CameraUpdateFactory.newLatLngZoom(LatLng(it.latitude, it.longitude), 17F))
                    txtCurrentLocation.text = getString(R.string.send_current_location)
                }
                true
            }

            // Any camera move switches the label to "selected", matching the center point that
            // returnSelectedLocation will send.
            this.googleMap?.setOnCameraMoveStartedListener { txtCurrentLocation.text = getString(R.string.send_selected_location) }
        }
    }

    private fun exitFullscreenMap() {
        if (fullscreen) {
            listItem.updateVisibility(true)

            //Map View
            val params = AnimationUtils2.createLinearLayoutParams(this, LinearLayout.LayoutParams.MATCH_PARENT)
            // Weight 0 returns layoutMap to the fixed height from the helper, so the list shows
            // again.
            params.weight = 0F
            layoutMap.layoutParams = params

            //Picker Marker
            pickerMarker.updateVisibility(false)
            txtCurrentLocation.text = getString(R.string.send_current_location)

            // Stops label changes on camera moves; the my-location click listener is left in
            // place.
            this.googleMap?.setOnCameraMoveStartedListener(null)
        }
    }

    private fun setupSearch() {
        // A false emission means search was closed, which reloads nearby places with an empty
        // query.
        compositeDisposable?.plusAssign(toolbar.searchObservable.subscribe { search ->
            //Exit Search

            if (!search)
                lastLocation?.let { presenter.searchPlaces(it.latitude, it.longitude, "", false) }
        })

        // connect is called after the subscriber above is attached, so no emission is missed.
        toolbar.searchObservable.connect()

        toolbar.inputSearch.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                KeyboardUtils.hideKeyboard(this)

                // Leaves fullscreen first so the hidden results list becomes visible again.
                if (this.fullscreen) this.toggleFullscreenMode()

                lastLocation?.let { presenter.searchPlaces(it.latitude, it.longitude, toolbar.inputSearch.text.toString(), true) }

                // Consumes only the search action; any other IME action falls through to the
                // default handling.
                true
            } else false
        }
    }
}
