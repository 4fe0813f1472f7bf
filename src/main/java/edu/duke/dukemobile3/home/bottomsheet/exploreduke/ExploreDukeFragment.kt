/*
 * Builds the Explore Duke panel: it inflates the layout, applies Open Sans fonts and wires each
 * category tile to a presenter call. After the view exists, it asks the presenter about favorites
 * and swaps tile icons to filled versions. Every action goes through the exploreDukePresenter
 * field, so setPresenter must run before onCreateView; until then the safe calls skip all wiring
 * and queries silently.
 */
package edu.duke.dukemobile3.home.bottomsheet.exploreduke

import android.graphics.Typeface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

import edu.duke.dukemobile3.R
import edu.duke.dukemobile3.home.HomeFragment

class ExploreDukeFragment : Fragment(), ExploreDukeContract.View  {
    /**
     * Set only through setPresenter. While this is null, every presenter call here is skipped.
     */
    private var exploreDukePresenter: ExploreDukeContract.ExploreDukePresenter? = null
    /**
     * Assigned in onCreateView; reading either typeface before then throws.
     */
    private lateinit var open_sans_bold: Typeface
    private lateinit var open_sans: Typeface

    companion object {
        /**
         * Gives the fragment an empty argument Bundle; nothing here reads from it.
         */
        fun newInstance(): ExploreDukeFragment {
            val fragment = ExploreDukeFragment()
            val args = Bundle()
            fragment.setArguments(args)
            return fragment
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): android.view.View? {

        val view = inflater.inflate(R.layout.fragment_explore_duke, container, false)
        open_sans_bold = Typeface.createFromAsset(context?.assets, "fonts/OpenSans-Bold.ttf")
        open_sans = Typeface.createFromAsset(context?.assets, "fonts/OpenSans-Regular.ttf")

        view?.findViewById<TextView>(R.id.explore_main_title).apply {
            this?.typeface = open_sans_bold
        }

        view?.findViewById<TextView>(R.id.explore_subtitle).apply {
            this?.typeface = open_sans
        }
        // The cast only runs when a presenter is set, and it throws if the parent is absent or is
        // not a HomeFragment. It must come before any tile click, because the presenter's show
        // methods do nothing until it has the HomeFragment.
        exploreDukePresenter?.setParentFragment(parentFragment as HomeFragment)

        view?.run {
            findViewById<LinearLayout>(R.id.bus_explore)?.setOnClickListener {
                exploreDukePresenter?.showTransitRouteSelection()
            }
        }

        view?.run {  
            findViewById<LinearLayout>(R.id.dining_explore)?.setOnClickListener {
                exploreDukePresenter?.showDiningFavoritesSelection()
            }
        }

        view?.run {
            findViewById<LinearLayout>(R.id.stores_explore)?.setOnClickListener {
                exploreDukePresenter?.showStoresFavoritesSelection()
            }
        }

        view?.run {
            findViewById<LinearLayout>(R.id.lactation_explore)?.setOnClickListener {
                exploreDukePresenter?.showLactationFavoritesSelection()
            }
        }
        view?.run {
            findViewById<LinearLayout>(R.id.gardens_explore)?.setOnClickListener {
                exploreDukePresenter?.showGardensFavoritesSelection()
            }
        }
        view?.run {
            findViewById<LinearLayout>(R.id.card_explore)?.setOnClickListener {
                exploreDukePresenter?.showDukeCardFavoritesSelection()
            }
        }
        return view
    }

    override fun onViewCreated(view: android.view.View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setRouteFavoritesIcon()
        // Each string must match a case in the when below for its icon to change. "The Link" has
        // no case, so its answer leaves the icons as they are.
        var locations = arrayListOf("Dining", "The Link", "DukeCard", "Duke Stores", "Duke Gardens", "Lactation room")
        // Categories that have favorites get their filled icon
        for(location in locations){
            exploreDukePresenter?.noLocationFavoritesSelected(context, location){ nofavoritesSelected ->
                if(!nofavoritesSelected){
                    when(location){
                        "Dining" -> {
                            this@ExploreDukeFragment.view?.findViewById<ImageView>(R.id.dining_explore_img)?.apply{
                                this@ExploreDukeFragment.context?.let{
                                    this.setImageDrawable(ContextCompat.getDrawable(it, R.drawable.food_button))
                                }
                            }
                        }
                        "Duke Stores" -> {
                            this@ExploreDukeFragment.view?.findViewById<ImageView>(R.id.stores_explore_img)?.apply{
                                this@ExploreDukeFragment.context?.let{
                                    this.setImageDrawable(ContextCompat.getDrawable(it, R.drawable.stores_button))
                                }
                            }
                        }
                        "Duke Gardens" -> {
                            this@ExploreDukeFragment.view?.findViewById<ImageView>(R.id.gardens_explore_img)?.apply{
                                this@ExploreDukeFragment.context?.let{
                                    this.setImageDrawable(ContextCompat.getDrawable(it, R.drawable.gardens_button))
                                }
                            }
                        }
                        "Lactation room" -> {
                            this@ExploreDukeFragment.view?.findViewById<ImageView>(R.id.lactation_explore_img)?.apply{
                                this@ExploreDukeFragment.context?.let{
                                    this.setImageDrawable(ContextCompat.getDrawable(it, R.drawable.lactation_button))
                                }
                            }
                        }
                        "DukeCard" -> {
                            this@ExploreDukeFragment.view?.findViewById<ImageView>(R.id.card_explore_img)?.apply{
                                this@ExploreDukeFragment.context?.let{
                                    this.setImageDrawable(ContextCompat.getDrawable(it, R.drawable.card_button))
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Unlike the categories, the bus tile is set in both cases: bus_button when any route favorite
     * exists and bus_outline_button when none does.
     */
    fun setRouteFavoritesIcon(){
        // The lambda captures this var; both branches assign it before the drawable lookup reads
        // it.
        var iconID: Int
        exploreDukePresenter?.anyRouteFavoritesSelected(context){ anyFavoritesSelected ->
            if(anyFavoritesSelected){
                iconID = R.drawable.bus_button
            }else{
                iconID = R.drawable.bus_outline_button
            }
            view?.findViewById<ImageView>(R.id.bus_explore_img)?.apply {
                this@ExploreDukeFragment.context?.let {
                    this.setImageDrawable(ContextCompat.getDrawable(it, iconID))
                }
            }

        }
    }

    /**
     * Called from ExploreDukePresenter's init, so building the presenter is what connects it to
     * this view.
     */
    override fun setPresenter(presenter: ExploreDukeContract.ExploreDukePresenter) {
        exploreDukePresenter = presenter
    }

    /**
     * Performs only the cast, which throws ClassCastException for a parent that is not a
     * HomeFragment.
     */
    override fun setParentFragment(parentFragment: android.app.Fragment) {
        val homeFrag: HomeFragment = parentFragment as HomeFragment
    }

}
