/*
 * Wraps two Android calls: one asks ConnectivityManager about the active network, the other shows
 * a message dialog whose OK button only dismisses it.
 */
package edu.duke.dukemobile3.api

import android.content.Context
import android.net.ConnectivityManager
import androidx.appcompat.app.AlertDialog

/**
 * Tells whether the device is online and tells the user when it isn't.
 */
class NetworkManager {

    companion object {
        fun newInstance(): NetworkManager {
            return NetworkManager()
        }
    }

    fun isNetworkConnected(context: Context): Boolean {
        val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // No active network (null) and a network that is not connected both give false.
        return connectivityManager.activeNetworkInfo?.isConnected == true
    }

    fun showNetworkNotAvailableDialog(context: Context) {
        AlertDialog.Builder(context)
            .setTitle("No Network Connection")
            .setMessage("Please check your network connection and try again.")
            .setPositiveButton(android.R.string.ok, null)
            .show()
    }
}
