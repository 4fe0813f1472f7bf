package edu.duke.dukemobile3.home.bottomsheet.buildingdetail

import android.app.Dialog
import android.graphics.Bitmap
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.HorizontalScrollView
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.Fragment

import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.BitmapImageViewTarget
import com.google.android.gms.maps.model.Polygon

import edu.duke.dukemobile3.InitialDataQuery
import edu.duke.dukemobile3.R
import edu.duke.dukemobile3.data.BuildingMetadata
import edu.duke.dukemobile3.data.LocationDetail
import edu.duke.giving_to_duke.AppExecutors

/**
 * Argument key for the overview text handed over in newInstance.
 */
private const val OVERVIEW_TEXT = "overview text"

class BuildingDetailFragment() : Fragment(), BuildingDetailsContract.View {
    private var overviewText: String? = null


    private var buildingImage1: ImageView? = null
    private var buildingImage2: ImageView? = null
    private var buildingImage3: ImageView? = null

    private var imgHorizontalScroll: HorizontalScrollView? = null
    private var open_sans: Typeface? = null
    private var open_sans_bold: Typeface? = null

    private var mExecutors: AppExecutors? = null

    private var mPolygon: Polygon? = null
    private var mPresenter: BuildingDetailsContract.Presenter? = null

    /**
     * The polygon is held only in a field, not in the arguments, so a fragment recreated through
     * the empty constructor has no polygon and shows no metadata.
     */
    constructor(mPolygon: Polygon) : this() {
    this.mPolygon = mPolygon
  }

    companion object {
        private val NULL_STR = "NULL"
        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.
         *
         * @param polygon Polygon of the building, tagged with its metadata.
         * @param overviewText Overview text of the building.
         * @return A new instance of fragment BuildingDetailFragment.
         */
        fun newInstance(polygon: Polygon, overviewText: String) : BuildingDetailFragment {
            val fragment = BuildingDetailFragment(polygon)
            val args = Bundle()
            args.putString(OVERVIEW_TEXT, overviewText)
            fragment.arguments = args
            return fragment
      }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Needed before setLocationPlacesData, which posts its work through these executors.
        mExecutors = AppExecutors.getInstance()

        arguments?.let {
            overviewText = it.getString(OVERVIEW_TEXT)
        }

        // Runs only if setPresenter was called before the fragment was created.
        mPresenter?.init()
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.fragment_building_detail, container, false)

        //Scroll view holding the building images
        imgHorizontalScroll = view.findViewById<HorizontalScrollView>(R.id.img_horizontal_scroll)

        //get reference to building images
        buildingImage1 = view.findViewById<ImageView>(R.id.building_img1)
        buildingImage2 = view.findViewById<ImageView>(R.id.building_img2)
        buildingImage3 = view.findViewById<ImageView>(R.id.building_img3)

        // Assign typefaces to UI
        open_sans_bold = Typeface.createFromAsset(context!!.assets, "fonts/OpenSans-Bold.ttf")
        open_sans = Typeface.createFromAsset(context!!.assets, "fonts/OpenSans-Regular.ttf")

        // Gets the building details for current building.
        val buildingMetadata = mPolygon?.tag as BuildingMetadata?
        //Gets the medium images from building metadata and loads them into the image views.
        loadBuildingImages(buildingMetadata?.media)

        // Retrieving text views from xml
        val persistent_tv = view.findViewById<TextView>(R.id.headerText)
        persistent_tv.typeface = open_sans_bold

        val open_sans_tvs = listOf<TextView>(view.findViewById<TextView>(R.id.description_tv),
                view.findViewById<TextView>(R.id.place_name_tv),
                view.findViewById<TextView>(R.id.place_status_tv))


        for (text_view in open_sans_tvs) {
            text_view?.typeface = open_sans
        }


        // Same images as the earlier call, so each image view receives a second request for the
        // same link.
        loadBuildingImages(buildingMetadata?.media)

        val buildingOverviewDescription = view.findViewById<TextView>(R.id.buildingOverviewDescription)
        // A missing argument shows an empty overview rather than the text "null".
        buildingOverviewDescription.text = if (overviewText != null) overviewText else ""

        val buildingOverviewDescription2 = view.findViewById<TextView>(R.id.buildingOverviewDescription)
        buildingOverviewDescription2.typeface = open_sans

        // With no metadata tag (a fragment the system restored without its polygon) no places are
        // asked for.
        buildingMetadata?.id?.let { mPresenter?.getBuildingPlacesData(it, view.context) }

        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
    }

    override fun setPresenter(presenter: BuildingDetailsContract.Presenter) {
        mPresenter = presenter
    }

    override fun setLocationPlacesData(buildingPlacesData: ArrayList<LocationDetail>) {
        // Hands the result to the main thread, since the presenter's work here may touch views; it
        // is skipped if onCreate has not yet run.
        mExecutors?.mainThread()?.execute(object: Runnable{
            override fun run() {
                val buildingDetail = mPresenter?.copyLocationDetailsData(buildingPlacesData)
                mPresenter?.defaultLocationDetailsData(buildingPlacesData, buildingDetail ?: ArrayList())
            }
        })
    }

    /**
     * Loads first 3 images of a building to the fragment parent linear layout
     * Also adds an onclick listener to each of the images to display a bigger image
     * full screen
     */
    fun loadBuildingImages(mediumList: List<InitialDataQuery.Medium>?) {
        val context = context

        // An empty or null list hides the whole image strip; otherwise at most the first three
        // media fill the three slots in order.
        if (mediumList != null && !mediumList.isEmpty()) {
            var i = 0
            for (m in mediumList) {
                // Fails if a medium has no url.
                val image = m.url()!!
                // Drop the width parameter and everything after it from the url
                val tokens = image.split("&w=".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                val imageLink = tokens[0]

                // Skipping a blank link still advances the counter, so that slot stays empty and
                // later media do not move up.
                if (!TextUtils.isEmpty(imageLink) && context != null) {
                    if (i == 0) {
                        downloadImage(imageLink, buildingImage1)
                    } else if (i == 1) {
                        downloadImage(imageLink, buildingImage2)
                    } else if (i == 2) {
                        downloadImage(imageLink, buildingImage3)
                    }
                }

                i++
                //Can load up to 3 images.
                if (i == 3) {
                    break
                }
            }
        } else {// Hide imageView scrollView if no image is associated with the building.
            imgHorizontalScroll?.visibility = View.GONE
        }
    }

    private fun downloadImage(url: String, buildingImage: ImageView?) {
        val requestBuilder = Glide.with(context)
                .load(url)
                .asBitmap()
                .override(900, 900)
                .centerCrop()

        requestBuilder.into(object : BitmapImageViewTarget(buildingImage!!) {
            override fun setResource(resource: Bitmap) {
                buildingImage!!.setImageBitmap(resource)
                // The listener is attached only after a successful load, so tapping a view that
                // failed or is still loading opens nothing.
                buildingImage.setOnClickListener {
                    val settingsDialog = Dialog(context!!)
                    // Must come before setContentView, as window features cannot be requested
                    // after content is set.
                    settingsDialog.window!!.requestFeature(Window.FEATURE_NO_TITLE)
                    settingsDialog.setContentView(layoutInflater.inflate(R.layout.full_image, null))
                    settingsDialog.findViewById<ImageView>(R.id.full_img).setImageBitmap(resource)
                    settingsDialog.show()
                }
            }

            override fun onLoadFailed(e: java.lang.Exception?, errorDrawable: Drawable?) {
                super.onLoadFailed(e, errorDrawable)
                // Fails if the load reports no exception.
                e!!.printStackTrace()
            }
        })
    }
}
