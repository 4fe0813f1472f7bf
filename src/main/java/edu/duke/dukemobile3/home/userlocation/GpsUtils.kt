package edu.duke.dukemobile3.home.userlocation

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.location.LocationManager
import android.provider.Settings

/**
 * Checks that the GPS provider is on. When it is off, the location settings screen is opened for result
 * (request code GPS_REQUEST, which HomeActivity.onActivityResult handles) so the user can turn it on.
 */
class GpsUtils(private val context: Context) {

    interface OnGpsListener {
        fun gpsStatus(isGPSEnable: Boolean)
    }

    fun turnGPSOn(listener: OnGpsListener?) {
        val locationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            // The listener only ever hears true, when GPS is already on.
            listener?.gpsStatus(true)
        } else if (context is Activity) {
            // With a non-Activity context and GPS off, nothing opens and the listener is never
            // called.
            context.startActivityForResult(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), GPS_REQUEST)
        }
    }

    companion object {
        const val GPS_REQUEST = 101
    }
}
