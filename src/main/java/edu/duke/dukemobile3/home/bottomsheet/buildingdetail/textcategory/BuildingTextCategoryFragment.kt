package edu.duke.dukemobile3.home.bottomsheet.buildingdetail.textcategory

import android.graphics.Typeface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

import edu.duke.dukemobile3.R

private const val HEADER_TITLE = "header title"
private const val HEADER_ICON = "header icon"
private const val CONTENT_TEXT = "content text"

/**
 * This is the Fragment used for building text categories.
 * Params: Header Title, Header icon, Content text
 * Use the [BuildingTextCategoryFragment.newInstance] factory method to
 * create an instance of this fragment.
 */
open class BuildingTextCategoryFragment : Fragment() {
    private var headerTitle: String? = null
    private var headerIcon: Int? = null
    private var contentText: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            headerTitle = it.getString(HEADER_TITLE)
            // getInt returns 0 when the key is absent, so headerIcon is never null once arguments
            // exist.
            headerIcon = it.getInt(HEADER_ICON)
            contentText = it.getString(CONTENT_TEXT)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_building_text_category, container, false)

        // Set the header title
        val tvHeaderTitle = view.findViewById<TextView>(R.id.headerTitle)
        tvHeaderTitle.text = headerTitle
        // Loads the font from assets each time the view is created; a missing asset file makes
        // this throw.
        tvHeaderTitle.typeface = Typeface.createFromAsset(context?.assets, "fonts/OpenSans-Bold.ttf")

        // Add the header icon
        headerIcon?.let {
            val ivHeaderIcon = view.findViewById<ImageView>(R.id.headerIcon)
            ivHeaderIcon.setImageDrawable(context?.let { it1 -> ContextCompat.getDrawable(it1, it) })
        }

        // Add the content text
        val contentTextView = view.findViewById<TextView>(R.id.textContent)
        contentTextView.text = contentText

        return view
    }

    companion object {
        /**
         * Use this factory method to create a new instance of
         * this fragment.
         *
         * @return A new instance of fragment BuildingTextCategoryFragment.
         */
        @JvmStatic
        fun newInstance(headerTitle: String, headerIcon: Int, contentText: String) =
            BuildingTextCategoryFragment().apply {
                arguments = Bundle().apply {
                    putString(HEADER_TITLE, headerTitle)
                    putInt(HEADER_ICON, headerIcon)
                    putString(CONTENT_TEXT, contentText)
                }
            }
    }
}
