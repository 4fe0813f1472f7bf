/*
 * Hosts the home screen. On creation it places a HomeFragment in the content frame, pairs it with
 * a HomePresenter and obtains a UserLocationViewModel; later it can swap a TransitRoutesFragment
 * into that same frame and back. Location access runs through invokeLocationAction, which either
 * runs a callback at once or asks for both location permissions with request code 100 and finishes
 * in onRequestPermissionsResult. GPS state is set by the listener in turnOnGps and by
 * onActivityResult. The flags it keeps are read back through isGPSOn and hasLocationPermission.
 */
package edu.duke.dukemobile3.home

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.widget.RelativeLayout

import androidx.core.app.ActivityCompat
import androidx.lifecycle.ViewModelProviders

import edu.duke.dukemobile3.BaseActivity
import edu.duke.dukemobile3.R
import edu.duke.dukemobile3.home.transit.routevehicles.TransitRoutesFragment
import edu.duke.dukemobile3.home.transit.routevehicles.TransitRoutesPresenter
import edu.duke.dukemobile3.home.userlocation.GpsUtils
import edu.duke.dukemobile3.home.userlocation.UserLocationViewModel
import edu.duke.dukemobile3.utils.ActivityUtils

class HomeActivity : BaseActivity() {

    private var mHomePresenter: HomePresenter? = null
    private var mTransitRoutesPresenter: TransitRoutesPresenter? = null

    private var mHomeFragment: HomeFragment? = null

    /**
     * Read-only view of mHomeFragment, so other classes can reach the fragment without replacing
     * it.
     */
    val homeFragment: HomeFragment?
        get() = mHomeFragment

    /**
     * Callback saved while the permission dialog is open; onRequestPermissionsResult runs and
     * clears it only when the fine-location result is granted.
     */
    private var locPermissionRequestCompletionHandler: (() -> Unit)? = null
    /**
     * Set once the first permission result arrives; while true, invokeLocationAction no longer
     * prompts and runs its callback even without permission, until
     * resetLocationPermissionHasBeenAsked clears it.
     */
    private var LocationPermissionHasBeenAsked = false
    private var hasLocationPermission = false
    private var isGPSEnabled = false
    lateinit var locationViewModel : UserLocationViewModel

    var mToolbarContainer: RelativeLayout? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        // The theme is set before super.onCreate and setContentView so the inflated views take its
        // attributes.
        setTheme(R.style.AppTheme)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_home)

        // After a recreation the fragment manager still holds the earlier fragment, so looking it
        // up first avoids adding a second HomeFragment to the frame.
        mHomeFragment = supportFragmentManager.findFragmentById(R.id.contentFrame) as? HomeFragment

        if (null == mHomeFragment) {
            // Create the fragment
            mHomeFragment = HomeFragment.newInstance()

            ActivityUtils.addFragmentToActivity(
                    supportFragmentManager, mHomeFragment!!, R.id.contentFrame
            )
        }
        mHomeFragment?.let {
            // Only one presenter is built here per activity instance; setHomePresenter can replace
            // it later.
            if (null == mHomePresenter)
                mHomePresenter = HomePresenter(it)
        }

        // Looked up after setContentView, since before it the layout has no views and findViewById
        // would return null.
        mToolbarContainer = findViewById(R.id.toolbarContainer)


        val intent = getIntent()
        // The intent extras are a Bundle, which can be used for passing data between activities
        val extras = intent.getExtras()

        if (extras != null) {
            if (extras.getString("method") == "TRANSPORTATION") {
            }
        }

        // ViewModelProviders scopes the model to this activity, so the same UserLocationViewModel
        // instance survives configuration changes.
        locationViewModel = ViewModelProviders.of(this).get(UserLocationViewModel::class.java)
    }

    fun addTransitRoutesFragment() {

        // The cast yields null whenever the frame holds some other fragment, such as the
        // HomeFragment, and in that case a new TransitRoutesFragment is added.
        var mTransitRoutesFragment = supportFragmentManager.findFragmentById(R.id.contentFrame) as? TransitRoutesFragment

        if (null == mTransitRoutesFragment) {
            // Create the fragment
            mTransitRoutesFragment = TransitRoutesFragment.newInstance()

            ActivityUtils.addFragmentToActivity(
                supportFragmentManager, mTransitRoutesFragment, R.id.contentFrame
            )
        }
        // The presenter is rebuilt on every call, even when an existing fragment was found.
        mTransitRoutesPresenter = TransitRoutesPresenter(mTransitRoutesFragment)
        supportActionBar?.hide()

    }

    fun removeTransitRoutesFragment() {
        var mTransitRoutesFragment = supportFragmentManager.findFragmentById(R.id.contentFrame) as? TransitRoutesFragment

        // Does nothing, and leaves the action bar as it is, unless the frame currently shows a
        // TransitRoutesFragment.
        if (null != mTransitRoutesFragment) {
            ActivityUtils.removeFragmentFromActivity(
                supportFragmentManager, mTransitRoutesFragment
            )
            supportActionBar?.show()

            mHomeFragment?.refreshExploreTransitRouteButton()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?)
    {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode)
        {
            // GpsUtils.GPS_REQUEST is handled here as the GPS-enable result; only RESULT_OK marks
            // GPS as on, and other codes are ignored.
            GpsUtils.GPS_REQUEST ->

                if (resultCode == Activity.RESULT_OK)
                {
                    isGPSEnabled = true
                    // Re-runs the permission check with an empty callback now that GPS is on; if
                    // permission was never asked, this opens the request.
                    invokeLocationAction {  }

                }
        }
    }

    fun turnOnGps () {
        // A new GpsUtils is made on each call, and the listener only records the reported status.
        GpsUtils(this).turnGPSOn(object : GpsUtils.OnGpsListener {
            override fun gpsStatus(isGPSEnable: Boolean) {
                // remember whether GPS is now on
                isGPSEnabled = isGPSEnable
            }
        })
    }

    /**
     * There are three cases. With both permissions the callback runs now. If they are not granted
     * and were never asked for, the callback is stored and the system prompt opens. If they were
     * already asked for, the callback runs anyway, so it must check hasLocationPermission itself.
     * Example: a first call with no permission stores the callback; after a denial, a second call
     * runs its callback at once.
     */
    fun invokeLocationAction(completion : () -> Unit) {
        if (isPermissionsGranted() == true)
        {
            hasLocationPermission = true
            completion()
        }
        else if (LocationPermissionHasBeenAsked == false){
            locPermissionRequestCompletionHandler = completion
            ActivityCompat.requestPermissions(
                    this,
                    arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION),
                    100
            )
        }
        else
        {
            completion()
        }
    }

    fun isPermissionsGranted() : Boolean
    {
        // Both fine and coarse must be granted; granting only coarse gives false here.
        return ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // 100 matches the code passed in invokeLocationAction, and the flag check means only the
        // first result after each reset is handled.
        if (requestCode == 100 && LocationPermissionHasBeenAsked == false)
        {
            LocationPermissionHasBeenAsked = true
            // hasLocationPermission records what the user chose: true only when a location
            // permission was granted.
            hasLocationPermission = grantResults.any { it == PackageManager.PERMISSION_GRANTED }
            // check to make sure that the permission cell was not electively denied
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED)
            {
                // grantResults[0] is the fine-location result because it was listed first in the
                // request, so granting only coarse leaves the stored callback uninvoked.
                locPermissionRequestCompletionHandler?.invoke()
                locPermissionRequestCompletionHandler = null
            }
            // With the asked flag now set, this call never prompts again; it only sets
            // hasLocationPermission when both permissions are granted.
            invokeLocationAction { }
        }

    }

    companion object {
        private const val TOOLBAR_ELEVATION = 2
    }

    fun isGPSOn(): Boolean {
        return isGPSEnabled
    }

    fun hasLocationPermission(): Boolean {
        return hasLocationPermission
    }

    fun hasPresenterBeenSet(): Boolean {
        return (mHomePresenter != null)
    }

    fun setHomePresenter(homeFragment: HomeFragment) {
        // Replaces any existing presenter with a new one bound to the given fragment.
        mHomePresenter = HomePresenter(homeFragment)
    }

    fun resetLocationPermissionHasBeenAsked() {
        // Clearing the flag lets the next invokeLocationAction show the permission prompt again.
        LocationPermissionHasBeenAsked = false
    }

}
