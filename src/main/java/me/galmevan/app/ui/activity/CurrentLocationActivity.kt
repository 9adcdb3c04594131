/*
 * Lets the user pick their current position on a map and returns it as the activity result.
 * Startup forwards the MapView lifecycle, then on an io thread creates a LocationHelper and checks
 * for installed mock-location apps, storing the answer in isFakeGpsOnStart. Each fix from the
 * tracker moves the camera, is checked for being mocked, and starts FetchAddressIntentService,
 * which answers through AddressResultReceiver to fill tv_current_address. The send button returns
 * latitude, longitude and the shown address only when neither mock flag is set and a fix exists. A
 * detected mock shows a non-cancelable dialog whose buttons both finish the activity.
 */
package me.galmevan.app.ui.activity

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.location.Location
import android.os.Bundle
import android.os.Handler
import android.os.ResultReceiver
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapsInitializer
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.model.LatLng
import com.medupmessenger.R
import io.reactivex.Completable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_current_location.*
import me.galmevan.app.ui.base.BaseActivity
import me.galmevan.app.dialogs.common.ConfirmationDialog
import me.galmevan.app.places.PlacesPresenter
import me.galmevan.app.places.PlacesView
import me.galmevan.app.service.FetchAddressIntentService
import me.galmevan.app.util.MockLocationDetector
import me.galmevan.app.util.location.LocationCallback
import me.galmevan.app.util.location.LocationHelper
import me.galmevan.core.network.model.response.PlaceResponse
import java.util.concurrent.TimeUnit

class CurrentLocationActivity : BaseActivity<PlacesPresenter>(), PlacesView, LocationCallback, OnMapReadyCallback {

    private var locationTracker: LocationHelper? = null
    private var googleMap: GoogleMap? = null
    /**
     * Latest fix from onLocationsChanged; stays null until the first one arrives, and while null
     * the send button does nothing.
     */
    private var location: Location? = null
    private lateinit var resultReceiver: AddressResultReceiver
    private var isFakeGpsOnStart: Boolean = false
    /**
     * Recomputed on every fix, so a later genuine fix clears a flag set by an earlier mocked one;
     * isFakeGpsOnStart is set only once, at startup.
     */
    private var isFakeGpsAtLocation: Boolean = false

    override fun getLayoutResId(): Int {
        return R.layout.activity_current_location
    }

    override fun setupComponents() {
        appComponent.inject(this)
    }

    /**
     * The tracker is stopped and then nulled, so a late timer or click that uses it through ?.
     * does nothing afterwards.
     */
    override fun onDestroy() {
        super.onDestroy()

        googleMap?.clear()
        googleMap?.isMyLocationEnabled = false
        googleMap?.clear()

        mapView.onDestroy()
        locationTracker?.stopLocationTracking()
        locationTracker?.stopAllLocationUpdates()
        locationTracker = null
    }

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

    override fun initialize(bundle: Bundle?) {
        super.initialize(bundle)

        val typeBundle = intent.extras?.getString("type")
        // For a null or missing "type" extra, the nullable equals returns false and the clock-out
        // title is used.
        layoutToolbar.show(this, if (typeBundle.equals("/in")) getString(R.string.clock_in_toolbar_text) else getString(R.string.clock_out_toolbar_text))

        // With a null handler, results are delivered on the service's calling thread, which is why
        // onReceiveResult posts its UI work with runOnUiThread.
        resultReceiver = AddressResultReceiver(null)

        // The MapView needs onCreate with the saved state before getMapAsync, and onResume here
        // starts it rendering straight away.
        mapView.onCreate(bundle)
        mapView.onResume()
        try {
            MapsInitializer.initialize(applicationContext)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        mapView.getMapAsync(this)

        // Tracker creation and the mock-app check run off the main thread behind a non-cancelable
        // loading dialog; on error the dialog is only hidden and isFakeGpsOnStart stays false.
        disposables?.add(Single.fromCallable {
            createLocationTracker()
            return@fromCallable MockLocationDetector.hasMockLocationApp(this@CurrentLocationActivity)
        }
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { showDialogLoading(false) }
            .subscribe(
                    {
                        isFakeGpsOnStart = it

                        hideDialogLoading()
                        if (isFakeGpsOnStart) {
                            showFakeGpsDialog()
                        }
                    },
                    { hideDialogLoading() }
            ))

        // Both stop calls run first so the old tracker is not left running once
        // createLocationTracker replaces it.
        btn_relocate_location.setOnClickListener {
            locationTracker?.stopLocationTracking()
            locationTracker?.stopAllLocationUpdates()
            createLocationTracker()
        }

        btn_send_current_location.setOnClickListener {
            // Example: with a fix at 1.5, 2.5 and no mock flag, the result carries
            // doubleArrayOf(1.5, 2.5), and the address only when tv_current_address is non-empty.
            if (!isFakeGpsAtLocation && !isFakeGpsOnStart && location?.latitude != null && location?.longitude != null) {
                val intent = Intent()
                location?.let {
                    intent.putExtra(LocationPickerActivity.getLatLngKey(), doubleArrayOf(it.latitude, it.longitude))

                    val currentAddress = tv_current_address.text
                    if (currentAddress != null && currentAddress.isNotEmpty()) {
                        intent.putExtra(LocationPickerActivity.getPlaceAddressKey(), currentAddress)
                    }
                }
                setResult(Activity.RESULT_OK, intent)
                finish()
            }
        }

        tv_action_button.setText(if (typeBundle == "/in") R.string.clock_in_button_text else R.string.clock_out_button_text)
    }

    @SuppressLint("MissingPermission")
    override fun onMapReady(map: GoogleMap) {
        this.googleMap = map

        googleMap?.apply {
            mapType = GoogleMap.MAP_TYPE_NORMAL
            isMyLocationEnabled = true

            uiSettings?.isMapToolbarEnabled = false
            uiSettings?.isMyLocationButtonEnabled = false

            // Move the camera to the last received location
            location?.let {
                val updateLatLng = LatLng(it.latitude, it.longitude)

                val updateLocation = CameraUpdateFactory.newLatLngZoom(updateLatLng, 17f)
                googleMap?.moveCamera(updateLocation)
            }
        }
    }

    /**
     * Overwrites locationTracker without stopping the old one, so callers must stop the previous
     * tracker first; fixes come back to this activity through onLocationsChanged.
     */
    private fun createLocationTracker() {
        locationTracker = LocationHelper(applicationContext, this, null, this,
                LocationHelper.trackingMode, 100, 10000,
                1000L,
                LocationHelper.requestType)
        locationTracker?.startLocationTracking()
    }

    /**
     * The camera moves only when both the map and the new fix exist, but the fix is stored and
     * checked either way.
     */
    override fun onLocationsChanged(newLocation: Location?, oldLocation: Location?, moodId: String, previousMoodId: String) {
        googleMap?.let { map ->
            newLocation?.let {
                val latlng = LatLng(newLocation.latitude, newLocation.longitude)
                val updateLocation = CameraUpdateFactory.newLatLngZoom(latlng, 17f)
                map.moveCamera(updateLocation)
            }
        }

        location = newLocation

        MockLocationDetector.isMockLocation(this, location!!).run {
            isFakeGpsAtLocation = this
        }

        if (isFakeGpsAtLocation)
            showFakeGpsDialog()

        // Every fix starts a new address lookup, so a faster later reply can be overwritten by an
        // earlier one arriving late.
        startAddressFetch()

        // Each fix schedules its own 3-second timer that stops tracking; stopAllLocationUpdates is
        // not called here, only on relocate and destroy.
        disposables?.add(Completable.timer(3, TimeUnit.SECONDS, AndroidSchedulers.mainThread())
                .subscribe {
                    locationTracker?.stopLocationTracking()
                })
    }

    override fun showPlaces(places: MutableList<PlaceResponse>?) {
    }

    override fun showPlace(place: PlaceResponse) {
    }

    override fun showEmptyState() {
    }

    /**
     * Both buttons dismiss and finish, and setCancelable(false) blocks back or outside taps, so a
     * detected mock always ends the screen.
     */
    private fun showFakeGpsDialog() {
        ConfirmationDialog.create(this,
                getString(R.string.alert_fake_gps_detected),
                getString(R.string.cancel),
                { dialogInterface, _ ->
                    dialogInterface.dismiss()
                    finish()
                },
                getString(R.string.ok_label),
                { dialogInterface, _ ->
                    dialogInterface.dismiss()
                    finish()
                }
                ).run {
            setCancelable(false)
            show()
        }
    }

    /**
     * The receiver and the current fix travel to the service as extras under these keys; the
     * service's reply comes back to AddressResultReceiver.
     */
    private fun startAddressFetch() {
        val intent = Intent(this, FetchAddressIntentService::class.java)
        intent.putExtra("me.galmevan.RECEIVER", resultReceiver)
        intent.putExtra("me.galmevan.LOCATION_DATA_EXTRA", location)
        startService(intent)
    }

    inner class AddressResultReceiver(handler: Handler?) : ResultReceiver(handler) {

        /**
         * Only result code 0 updates the view; other codes are ignored, so the previous address
         * stays shown.
         */
        override fun onReceiveResult(resultCode: Int, resultData: Bundle?) {

            // A missing bundle or key yields an empty string rather than null.
            var addressOutput: String? = resultData?.getString("me.galmevan.RESULT_DATA_KEY") ?: ""

            // Show the address if one was found.
            if (resultCode == 0) {
                runOnUiThread({
                    timber.log.Timber.d("LOCATION ADDRESS: $addressOutput")
                    // Whenever either mock flag is set, the text "Mock Location" replaces any real
                    // address.
                    this@CurrentLocationActivity.tv_current_address.text = if (isFakeGpsAtLocation || isFakeGpsOnStart) "Mock Location" else addressOutput
                })
            }
        }
    }

    /**
     * The loading dialog while the mock-location apps are checked; cancelable as given.
     */
    private fun showDialogLoading(cancelable: Boolean) = showLoading(cancelable)

    private fun hideDialogLoading() = hideProgress()
}
