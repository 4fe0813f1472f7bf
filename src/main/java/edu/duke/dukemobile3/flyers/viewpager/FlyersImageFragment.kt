/*
 * Shows one flyer image as a pager page. newInstance packs the URL, a page label and the page
 * index into arguments, onCreate reads them back, and onCreateView inflates the layout and starts
 * the download. Glide loads the URL as a bitmap, hides the activity's shared progress bar on
 * success or failure, and fills the page label only after the image arrives. The label fades in
 * and later out when the page is shown: from onCreateView for the first page, or from
 * setUserVisibleHint for pages the user swipes to.
 */
package edu.duke.dukemobile3.flyers.viewpager

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.BitmapImageViewTarget
import edu.duke.dukemobile3.R

private const val IMAGE_URL = "image_url"
private const val POSITION = "position"
private const val PAGE_STRING = "page_string"
private const val LAST_PAGE = "last_page"

class FlyersImageFragment : Fragment() {
    private var url: String? = null
    private var pageStr: String? = null
    private var flyerView: View? = null
    private var flyersProgressBar: ProgressBar? = null
    private var position:Int? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            url = it.getString(IMAGE_URL)
            pageStr = it.getString(PAGE_STRING)
            position = it.getInt(POSITION)
        }
    }

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        flyerView = inflater.inflate(R.layout.fragment_flyers_image, container, false)
        // The progress bar lives in the host activity's layout, not in this page's, so every page
        // toggles the same bar; it must be found before downloadImage runs.
        flyersProgressBar = activity?.findViewById(R.id.flyersProgressBar)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            flyersProgressBar?.elevation = 2.0f
        }
        downloadImage(url!!, flyerView!!.findViewById(R.id.flyerImage))
        (flyerView!!.findViewById<ImageView>(R.id.flyerImage)).setOnClickListener {
            (flyerView!!.findViewById<TextView>(R.id.flyerNumber)).visibility = View.GONE
        }

        // The first page is shown at once, so its label fade starts here; setUserVisibleHint can
        // run before the view exists, and then it skips the fade.
        if (position != null){
            if (position == 0){
                if (flyerView != null) {
                    fadeIn(flyerView!!)
                    fadeOut(flyerView!!)
                }
            }
        }


        return flyerView
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if(isVisibleToUser){
            if(flyerView != null){
                fadeIn(flyerView!!)
                fadeOut(flyerView!!)
            }
        }
    }

    /**
     * After 500 ms the label fades to full opacity over 2000 ms; with fadeOut starting at 5000 ms,
     * the label is fully shown until then and gone by about 7000 ms.
     */
    private fun fadeIn(view:View){
        Handler().postDelayed({
            val animator = view.findViewById<TextView>(R.id.flyerNumber).animate().alpha(1.0f)
            animator.duration = 2000
        }, 500)
    }

    private fun fadeOut(view:View){
        Handler().postDelayed({
            val animator = view.findViewById<TextView>(R.id.flyerNumber).animate().alpha(0f)
            animator.duration = 2000
        }, 5000)
    }

    fun downloadImage(url: String, image: ImageView?) {
        flyersProgressBar?.visibility = View.VISIBLE
        Glide.with(context).load(url).asBitmap().fitCenter().
            into(object: BitmapImageViewTarget(image!!) {
                // This replaces the target's default handling, so the bitmap is set here by hand
                // and the page label is written only once the image has loaded.
                override fun setResource(resource: Bitmap) {
                    flyersProgressBar?.visibility = View.GONE
                    image!!.setImageBitmap(resource)
                    flyerView?.findViewById<TextView>(R.id.flyerNumber)?.text = pageStr
                }

                override fun onLoadFailed(e: Exception?, errorDrawable: Drawable?) {
                    super.onLoadFailed(e, errorDrawable)
                    flyersProgressBar?.visibility = View.GONE
                    e!!.printStackTrace()
                }
            })
    }

    companion object {
        @JvmStatic
        fun newInstance(url: String, pageStr: String, position: Int) =
                FlyersImageFragment().apply {
                    // The values go into arguments rather than fields so that the framework can
                    // restore them when it recreates the fragment.
                    arguments = Bundle().apply {
                        putString(IMAGE_URL, url)
                        putString(PAGE_STRING, pageStr)
                        putInt(POSITION, position)
                    }
                }
    }
}
