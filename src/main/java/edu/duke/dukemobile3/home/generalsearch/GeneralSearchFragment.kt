/*
 * Shows a scrollable list of search-result strings and passes a tapped result up to the enclosing
 * fragment. The parent fragment is captured as the click listener in onCreate, the RecyclerView
 * and adapter are wired in onCreateView, and onGeneralSearch later swaps the adapter's whole data
 * set. Taps go from the adapter to the anonymous listener and then to the parent, so a tap does
 * nothing if no parent listener was captured.
 */
package edu.duke.dukemobile3.home.generalsearch

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import edu.duke.dukemobile3.R
import edu.duke.dukemobile3.home.HomeFragment
import edu.duke.dukemobile3.home.OnSearchResultClickListener
import edu.duke.dukemobile3.home.SearchAdapter

/**
 * Responsible for displaying general search results.
 * Displays a scrollable list of search results
 *
 * Sends clicked search results back to HomeFragment.
 */
class GeneralSearchFragment : Fragment(), OnGeneralSearchListener {

    private var mListener: OnSearchResultClickListener? = null
    private var mRecyclerView: RecyclerView? = null
    /**
     * Created with the fragment rather than in onCreateView, so results pushed through
     * onGeneralSearch before the view exists are kept and shown once the adapter is attached.
     */
    private var mAdapter: SearchAdapter? = SearchAdapter()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        onAttachToParentFragment(parentFragment)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_search_map, container, false)
        mRecyclerView = view.findViewById(R.id.generalResults)
        mRecyclerView?.layoutManager = LinearLayoutManager(context)

        mAdapter?.setOnResultClickListener(object : OnSearchResultClickListener {
            override fun onResultClicked(result: String) {
                mListener?.onResultClicked(result)
            }
        })

        mRecyclerView?.adapter = mAdapter

        return view
    }

    override fun onGeneralSearch(results: List<String>) {
        val adapter = mAdapter
        if (adapter != null) {
            // toMutableList makes a new list, so later changes by the caller do not alter what the
            // adapter holds, and notifyDataSetChanged then rebinds every row.
            adapter.data = results.toMutableList()
            adapter.notifyDataSetChanged()
        }
    }

    /**
     * Attached the current fragment to a parent fragment.
     */
    fun onAttachToParentFragment(frag: Fragment?) {
        try {
            // A null parent casts to null and leaves mListener null, while a parent that is not a
            // HomeFragment fails the cast and is rethrown with a message.
            mListener = frag as HomeFragment?
        } catch (e: ClassCastException) {
            throw ClassCastException(frag!!.toString() +
                    " must implement OnSearchResultClickClistener")
        }
    }

    companion object {
        /**
         * Returns a new instance of GeneralSearchFragment.
         *
         * @return a GeneralSearchFragment
         */
        fun newInstance(): GeneralSearchFragment = GeneralSearchFragment().apply {
            arguments = Bundle()
        }
    }
}
