/*
 * Hosts the flyer pager. newInstance stores the URL list in arguments, onCreate reads it back and
 * builds the adapter, and onCreateView attaches that adapter to the ViewPager.
 */
package edu.duke.dukemobile3.flyers.viewpager

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import edu.duke.dukemobile3.R
import java.util.ArrayList

private const val IMAGE_URLS = "image urls"

class FlyersPagerFragment : Fragment(){
    private var imageUrls: ArrayList<String>? = null
    private var pagerAdapter: FlyersPagerAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            imageUrls = it.getStringArrayList(IMAGE_URLS)
        }
        imageUrls?.let {
            // The child fragment manager is used because the page fragments are nested inside this
            // fragment.
            pagerAdapter = FlyersPagerAdapter(childFragmentManager, it)

        }
    }

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.fragment_flyers_pager, container, false)
        val viewPager = view.findViewById<ViewPager>(R.id.flyersViewPager)
        // If no URL list was passed, the adapter stays null and the pager shows no pages.
        viewPager.adapter = pagerAdapter
        return view
    }

    companion object {
        @JvmStatic
        fun newInstance(imageUrls: ArrayList<String>) =
                FlyersPagerFragment().apply {
                    arguments = Bundle().apply {
                        // An ArrayList is Serializable, so the whole list is stored under one key.
                        putSerializable(IMAGE_URLS, imageUrls)
                    }
                }
    }
}
