/*
 * Registers listener objects with LocationManager and routes every fix they get through deliver,
 * which throttles fixes and remembers the last one passed on. The two modes use separate listener
 * instances and running flags, so either can start and stop without touching the other, while both
 * share lastLocation and lastDeliveryTime. request checks the service and permission, registers
 * per provider and hands over a recent cached fix at once. After onDestroy nothing reaches a
 * callback again.
 */
package me.galmevan.app.util.location

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Bundle
import android.os.Looper
import androidx.core.content.ContextCompat
import timber.log.Timber

/**
 * Delivers device location fixes to a [LocationCallback] through the platform LocationManager.
 *
 * Two modes are offered: "updates" listen on one provider only (the one given), "tracking" listens
 * on every enabled provider and keeps the better fix. Each delivery passes the new fix, the fix
 * delivered before it (null at first) and the providers the two came from.
 *
 * @param context used to reach the LocationManager and check the location permission
 * @param activity the screen asking; only used for logging which screen a failure belongs to
 * @param looper the looper the fixes arrive on; null means the main looper
 * @param callback receives the fixes
 * @param minTime least time in ms between two platform updates
 * @param minDistance least distance in metres between two platform updates
 * @param maxAge a last known fix older than this (ms) is not delivered when starting
 * @param fastestInterval fixes arriving sooner than this (ms) after the previous delivery are dropped,
 *  unless they are more accurate
 * @param provider the provider used by [startLocationUpdates]
 */
class LocationHelper(
    context: Context,
    private val activity: Activity?,
    looper: Looper?,
    private var callback: LocationCallback?,
    private val minTime: Long,
    private val minDistance: Int,
    private val maxAge: Int,
    private val fastestInterval: Long,
    private val provider: String
) {

    private val appContext: Context = context.applicationContext ?: context
    /**
     * Null when the platform has no location service; request then logs and reports failure.
     */
    private val locationManager: LocationManager? =
        appContext.getSystemService(Context.LOCATION_SERVICE) as? LocationManager
    private val looper: Looper = looper ?: Looper.getMainLooper()

    private var lastLocation: Location? = null
    private var lastDeliveryTime = 0L

    private val updatesListener = Listener()
    /**
     * removeUpdates drops everything registered with one listener, so a second instance lets
     * tracking stop while plain updates keep running.
     */
    private val trackingListener = Listener()
    private var updatesRunning = false
    private var trackingRunning = false

    /**
     * Listens on the provider given to the constructor only.
     */
    fun startLocationUpdates() {
        if (updatesRunning) return
        // The flag stays false when nothing could be requested, so a later call tries again.
        updatesRunning = request(listOf(provider), updatesListener)
    }

    fun stopLocationUpdates() {
        if (!updatesRunning) return
        locationManager?.removeUpdates(updatesListener)
        updatesRunning = false
    }

    /**
     * Listens on every enabled provider (GPS and network), so a fix comes as soon as any of them has
     * one.
     */
    fun startLocationTracking() {
        if (trackingRunning) return
        // distinct drops the configured provider when it is already GPS or network; if no provider
        // is enabled, the configured one is asked for anyway.
        val providers = listOf(LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER, provider)
            .distinct()
            .filter { locationManager?.isProviderEnabled(it) == true }
        trackingRunning = request(providers.ifEmpty { listOf(provider) }, trackingListener)
    }

    fun stopLocationTracking() {
        if (!trackingRunning) return
        locationManager?.removeUpdates(trackingListener)
        trackingRunning = false
    }

    fun stopAllLocationUpdates() {
        stopLocationUpdates()
        stopLocationTracking()
    }

    /**
     * Stops everything and forgets the callback; the helper delivers nothing afterwards.
     */
    fun onDestroy() {
        stopAllLocationUpdates()
        callback = null
        lastLocation = null
    }

    /**
     * Either fine or coarse permission is enough.
     */
    private fun hasPermission(): Boolean =
        ContextCompat.checkSelfPermission(appContext, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
            ContextCompat.checkSelfPermission(appContext, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED

    /**
     * Returns whether updates were requested from at least one provider.
     */
    @Suppress("MissingPermission")
    private fun request(providers: List<String>, listener: Listener): Boolean {
        val manager = locationManager
        if (manager == null) {
            Timber.w("No location service for %s", activity?.javaClass?.simpleName)
            return false
        }
        if (!hasPermission()) {
            Timber.w("Location permission not granted for %s", activity?.javaClass?.simpleName)
            return false
        }
        var requested = false
        // A recent last known fix is delivered at once, so the screen need not wait for the first
        // platform update.
        var lastKnown: Location? = null
        for (name in providers) {
            // Each provider is tried on its own; an unknown one throws IllegalArgumentException,
            // is logged and skipped, and the loop goes on with the rest.
            try {
                manager.requestLocationUpdates(name, minTime, minDistance.toFloat(), listener, looper)
                requested = true
                val known = manager.getLastKnownLocation(name)
                // Keeps the newest cached fix over all providers, judged by its time.
                if (known != null && (lastKnown == null || known.time > lastKnown.time)) lastKnown = known
            } catch (e: IllegalArgumentException) {
                Timber.w(e, "Location provider %s unavailable", name)
            } catch (e: SecurityException) {
                Timber.w(e, "Location provider %s refused", name)
            }
        }
        // E.g. maxAge 60000: a cached fix 30 s old is delivered, one 90 s old is not; it still
        // passes through deliver's throttle.
        if (lastKnown != null && System.currentTimeMillis() - lastKnown.time <= maxAge) {
            deliver(lastKnown)
        }
        return requested
    }

    private fun deliver(location: Location) {
        val previous = lastLocation
        val now = System.currentTimeMillis()
        // A fix is dropped only when one was delivered within fastestInterval and the new one is
        // not more accurate; e.g. interval 2000 ms, previous 20 m delivered 500 ms ago: a 10 m fix
        // passes, a 25 m fix or one without accuracy is dropped, and any fix with accuracy passes
        // if the previous had none.
        if (previous != null && now - lastDeliveryTime < fastestInterval &&
            (!location.hasAccuracy() || (previous.hasAccuracy() && location.accuracy >= previous.accuracy))) {
            return
        }
        lastLocation = location
        lastDeliveryTime = now
        // A fix without a provider name is reported with an empty one.
        callback?.onLocationsChanged(location, previous, location.provider ?: "", previous?.provider ?: "")
    }

    private inner class Listener : LocationListener {
        /**
         * Both modes' listeners end here, so fixes from updates and from tracking are throttled
         * against each other.
         */
        override fun onLocationChanged(location: Location) {
            deliver(location)
        }

        /**
         * Provider status changes are ignored; only fixes are passed on.
         */
        @Deprecated("Deprecated in the platform")
        override fun onStatusChanged(provider: String?, status: Int, extras: Bundle?) {
        }

        override fun onProviderEnabled(provider: String) {
        }

        override fun onProviderDisabled(provider: String) {
        }
    }

    companion object {
        /** Least time between two platform updates, in ms. */
        const val DEFAULT_MIN_TIME = 5000L

        /** The minimum update time used while tracking the current position. */
        const val trackingMode = 2000L

        /** The provider asked for a single precise position. */
        const val requestType = LocationManager.GPS_PROVIDER

        /**
         * The fused provider where the platform has one (API 31 and later), else GPS.
         */
        @JvmStatic
        fun getDefaultLocationProvider(): String =
            if (android.os.Build.VERSION.SDK_INT >= 31) LocationManager.FUSED_PROVIDER else LocationManager.GPS_PROVIDER
    }
}
