package edu.duke.dukemobile3.utils

import android.content.Context
import android.util.DisplayMetrics
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

object ActivityUtils {

    /**
     * The `frag` is added to the container view with id `frameId`. The operation is
     * performed by the `fragManager`.
     *
     */
    fun addFragmentToActivity(
        fragManager: FragmentManager,
        frag: Fragment, frameId: Int
    ) {
        // commit() schedules the add asynchronously, so the fragment is not attached when this
        // method returns.
        val transaction = fragManager.beginTransaction()
            transaction.add(frameId, frag)
        transaction.commit()
    }

    /**
     * Remove the `frag` from the container view, the operation is
     * performed by the `fragManager`.
     */
    fun removeFragmentFromActivity(
            fragManager: FragmentManager,
            frag: Fragment
    ) {
        // Like the add, this commit is asynchronous and the fragment is removed only once the
        // manager runs its pending transactions.
        val transaction = fragManager.beginTransaction()

        transaction.remove(frag)
        transaction.commit()

    }

    /**
     * Convert Dp to pixel
     */
    fun convertDpToPixel(dp: Float, context: Context): Float {
        val resources = context.resources
        val metrics = resources.displayMetrics
        // DENSITY_DEFAULT is 160, so on a 480 dpi screen 10 dp becomes 10 * 480 / 160 = 30 px. The
        // result stays fractional and is not rounded.
        return dp * (metrics.densityDpi.toFloat() / DisplayMetrics.DENSITY_DEFAULT)
    }
}
