/*
 * Hosts the flyer list and an image pager in one content frame and switches between them. Showing
 * the list also creates a FlyersPresenter, which hands itself to the list fragment so that
 * fragment can request flyers when it is created. Each switch replaces the frame's fragment and
 * adds a back-stack entry, and the back handler returns to the list.
 */
package edu.duke.dukemobile3.flyers

import android.content.pm.ActivityInfo
import android.graphics.Typeface
import android.os.Bundle
import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import edu.duke.dukemobile3.R
import edu.duke.dukemobile3.flyers.viewpager.FlyersPagerFragment

class FlyersActivity : AppCompatActivity() {
    private var flyersPresenter: FlyersPresenter? = null
    var garamondFont: Typeface? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_flyers)
        // This runs only on a fresh start; after recreation the restored list fragment binds a new
        // presenter itself in its onCreate.
        if (savedInstanceState == null) {
            goToFlyerListFragment()
        }
        Log.d("FragMan", supportFragmentManager.toString())
        garamondFont = Typeface.createFromAsset(assets,  "fonts/Garamond3LTStd.otf")
    }

    fun goToFlyerListFragment() {
        // If the list is already in the frame it is reused. A presenter is bound either way, and
        // since commit only schedules the transaction, the presenter exists before the fragment's
        // onCreate calls getFlyers.
        var fragment: FlyersFragment? = supportFragmentManager.findFragmentById(R.id.contentFrame) as? FlyersFragment
        if (fragment == null) { // create the fragment
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_NOSENSOR
            fragment = FlyersFragment.newInstance()
            supportFragmentManager.beginTransaction().replace(R.id.contentFrame, fragment).addToBackStack(FlyersFragment::class.java.simpleName).commit()
        }
        setFlyersPresenter(fragment)
    }

    fun goToPagerFragment(imageUrls: ArrayList<String>) {
        var fragment: FlyersPagerFragment? = supportFragmentManager.findFragmentById(R.id.contentFrame) as? FlyersPagerFragment
        if (fragment == null) { // create the fragment
            // The pager allows sensor rotation, while the list is locked with NOSENSOR.
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR
            fragment = FlyersPagerFragment.newInstance(imageUrls)
            supportFragmentManager.beginTransaction().replace(R.id.contentFrame, fragment).addToBackStack(FlyersPagerFragment::class.java.simpleName).commit()
        }
    }


    fun setFlyersPresenter(frag: FlyersContract.View) {
        flyersPresenter = FlyersPresenter(frag)
    }

    override fun onBackPressed() {
        super.onBackPressed()
        val fragment = supportFragmentManager.findFragmentById(R.id.contentFrame)
        if (fragment != null) {
            // After the default handling, if a fragment is still in the frame, one more entry is
            // popped and the list is shown. Otherwise the activity finishes.
            supportFragmentManager.popBackStackImmediate()
            goToFlyerListFragment()
        } else {
            finish()
        }
    }
}
