/*
 * Turns a Location sent in the intent into a readable address and reports it through a
 * ResultReceiver taken from the same intent. onHandleIntent reads both extras, stores the receiver
 * in a field, asks the Geocoder for at most one address and then calls deliverResult. The receiver
 * must be set before deliverResult runs. If the lookup fails or finds nothing, the result is code
 * 1 with an empty string. Otherwise it is code 0 with the address lines joined by newlines.
 */
package me.galmevan.app.service

import android.app.IntentService
import android.content.Intent
import android.location.Address
import android.location.Geocoder
import android.location.Location
import android.os.Bundle
import android.os.ResultReceiver
import timber.log.Timber
import java.io.IOException
import java.util.Locale

class FetchAddressIntentService : IntentService("me.galmevan.LOCATION_DATA_EXTRA") {
    private var resultReceiver: ResultReceiver? = null

    override fun onHandleIntent(intent: Intent?) {
        Timber.e("HANDLE INTENT")
        val geocoder = Geocoder(this, Locale.getDefault())
        // Get the location passed in the intent
        if (intent != null) {
            val location = intent.getParcelableExtra<Location>("me.galmevan.LOCATION_DATA_EXTRA") as Location

            resultReceiver = intent.getParcelableExtra("me.galmevan.RECEIVER")

            var addresses: List<Address> = emptyList()
            try {
                // Get address by location
                addresses = geocoder.getFromLocation(location.latitude, location.longitude, 1) ?: emptyList()
            } catch (ioException: IOException) {
                // leave the address list empty
            } catch (illegalArgumentException: IllegalArgumentException) {
                // leave the address list empty
            }

            if (addresses.isEmpty()) {
                deliverResult(1, "")
            } else {
                val address = addresses[0]

                // maxAddressLineIndex is -1 for an address with no lines, so the range is empty
                // and code 0 is sent with an empty string.
                val addressFragments = (0..address.maxAddressLineIndex).map { address.getAddressLine(it) }

                deliverResult(0, addressFragments.joinToString("\n"))
            }
        }
    }

    private fun deliverResult(resultCode: Int, resultString: String) {
        Timber.e("DELIVER RESULT " + resultString)
        val bundle = Bundle().apply { putString("me.galmevan.RESULT_DATA_KEY", resultString) }
        // If the intent carried no receiver, the result is dropped without notice.
        if (resultReceiver != null) {
            resultReceiver!!.send(resultCode, bundle)
        }
    }
}
