/*
 * Supplies one FlyersImageFragment per URL and builds a one-based page label for each; for
 * position 0 of three URLs the label is "1 of 3".
 */
package edu.duke.dukemobile3.flyers.viewpager

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import java.util.ArrayList

class FlyersPagerAdapter (fragmentManager: FragmentManager, private val flyerImages: ArrayList<String>): FragmentStatePagerAdapter(fragmentManager){
    override fun getItem(position: Int): Fragment {
        val pageStr = "${position + 1} of ${flyerImages.size}"
        return FlyersImageFragment.newInstance(flyerImages[position], pageStr, position)
    }

    override fun getCount(): Int {
        return flyerImages.size
    }


}
