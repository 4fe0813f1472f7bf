/*
 * Supplies the device location to observers. The view model holds one LocationLiveData, which
 * registers itself with LocationManager for network and GPS updates when it gains an active
 * observer and unregisters when it loses the last one. Each fix, whether the last known one at
 * activation or a later update, is wrapped in a UserLocation and set as the value.
 */
package edu.duke.dukemobile3.home.userlocation

import android.Manifest
import android.app.Application
import android.content.Context
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Looper
import androidx.core.content.ContextCompat
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import edu.duke.dukemobile3.data.UserLocation

/**
 * The device location, scoped to the activity: getLocationData() delivers the platform LocationManager's
 * updates while it is observed.
 */
class UserLocationViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * There is one instance per view model, so every observer of getLocationData shares a single
     * listener registration.
     */
    private val locationData = LocationLiveData(application)

    fun getLocationData(): LiveData<UserLocation> = locationData
}

/**
 * Listens to the GPS and network providers while it has active observers and a location permission; starts
 * with the last known fix.
 */
class LocationLiveData(private val context: Context) : LiveData<UserLocation>(), LocationListener {

    private val locationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager

    override fun onActive() {
        // Either the fine or the coarse permission is enough. With neither, it returns without
        // registering, so observers receive no value at all.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
            ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return
        }
        // Network comes first, so when both providers are enabled, the GPS last known fix is set
        // second and becomes the starting value.
        for (provider in listOf(LocationManager.NETWORK_PROVIDER, LocationManager.GPS_PROVIDER)) {
            if (!locationManager.isProviderEnabled(provider)) continue
            locationManager.getLastKnownLocation(provider)?.let { value = UserLocation(it) }
            // Updates are requested at least 5000 ms apart with a minimum distance of 0. Callbacks
            // arrive on the main looper, which lets onLocationChanged assign value directly.
            locationManager.requestLocationUpdates(provider, UPDATE_INTERVAL_MS, 0f, this, Looper.getMainLooper())
        }
    }

    override fun onInactive() {
        locationManager.removeUpdates(this)
    }

    override fun onLocationChanged(location: Location) {
        value = UserLocation(location)
    }

    companion object {
        private const val UPDATE_INTERVAL_MS = 5000L
    }
}
