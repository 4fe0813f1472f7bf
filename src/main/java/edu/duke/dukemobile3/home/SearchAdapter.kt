package edu.duke.dukemobile3.home

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView

import edu.duke.dukemobile3.R

/**
 * Adapter over a list of result strings; a click on a card reports that string to the listener set
 * through setOnResultClickListener.
 */
class SearchAdapter : RecyclerView.Adapter<SearchAdapter.ResultsViewHolder>() {
    private var mResults: MutableList<String>? = null

    private var mListener: OnSearchResultClickListener? = null


    /**
     * Set a new set of results.
     * @param results The new results
     */
    var data: MutableList<String>?
        get() = mResults
        set(results) {
            mResults = results
            // The whole list may have changed, so every row is rebound rather than diffed.
            notifyDataSetChanged()
        }

    /**
     * Appends the given results to the current ones, if any are set.
     * @param results The results to append
     */
    fun addData(results: MutableList<String>) {
        // Does nothing when no list has been set; results are then dropped, not stored.
        for (result in results) {
            mResults?.let {
                it.add(result)
                // Each item goes on the end, so its index is the new size minus one, e.g. adding
                // to a list of 4 inserts at 4.
                notifyItemInserted(it.size - 1)
            }
        }
    }


    /**
     * {@inheritDoc}
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ResultsViewHolder {
        val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.result_card, parent, false)

        return ResultsViewHolder(view)
    }

    /**
     * {@inheritDoc}
     */
    override fun onBindViewHolder(holder: ResultsViewHolder, position: Int) {
        holder.resultName.text = mResults!![position]
        holder.cv.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Reads the position captured at bind time, and requires a listener to have been
                // set before any card is clicked.
                mListener!!.onResultClicked(mResults!![position])
            }
        })
    }

    /**
     * {@inheritDoc}
     */
    override fun getItemCount(): Int {
        // With no list set the adapter shows no rows, so the !! binds below are never reached for
        // a null list.
        return if (mResults == null) 0 else mResults!!.size
    }

    /**
     * Set the fragment implementing the Listener interface as the
     * {@code OnResultClickListener} so it can trigger events in the fragment
     * @param listener The fragment that implements the {@code OnResultClickListener}
     */
    fun setOnResultClickListener(listener: OnSearchResultClickListener) {
        mListener = listener
    }

    /**
     * Takes multiple View layouts in as an input and maps them to their
     * views.
     * @param itemView The specific layout of the view that needs to be mapped
     */
    inner class ResultsViewHolder
    /**
     * The default constructor for {@code ResultsViewHolder}.
     * @param itemView The specific layout of the view that needs to be mapped
     */
    (itemView: View) : RecyclerView.ViewHolder(itemView) {
        internal var cv: CardView = itemView.findViewById<CardView>(R.id.cvIssue)
        internal var resultName: TextView = itemView.findViewById<TextView>(R.id.resultName)
    }
}
