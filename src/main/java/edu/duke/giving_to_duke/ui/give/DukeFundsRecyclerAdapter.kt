/*
 * Adapter for a searchable list of DukeFund rows shown in a bottom sheet. onBindViewHolder shows
 * or hides each row's description and stores the fund on its holder. Each holder's click listener
 * reads that stored fund when a row is tapped. It then copies the description into selectedFund,
 * hides the sheet and records the fund code in selectedFundCode for the screen to read.
 */
package edu.duke.giving_to_duke.ui.give

import android.content.Context
import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import edu.duke.giving_to_duke.R
import edu.duke.giving_to_duke.data.DukeFund

class DukeFundsRecyclerAdapter(
    // pass a list of DukeFunds
    private val context: Context,
    private val dukeFunds: List<DukeFund>,
    private val fundSearchBottomSheetBehavior:BottomSheetBehavior<*>,
    private val selectedFund: EditText
    ):RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private val inflater = LayoutInflater.from(context)
    private  val garamondfont = Typeface.createFromAsset(context.assets, "fonts/Garamond3LTStd-Italic.otf")
    /**
     * Starts as an empty string rather than null. Only the row click listener writes it, and it
     * can become null if the tapped holder has no bound fund.
     */
    var selectedFundCode: String? = ""
        private set


    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        val view  = inflater.inflate(R.layout.duke_fund_item,parent,false)
        return DukeFundItemViewHolder(view)
    }



    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val  fund = dukeFunds.get(position)

        (holder as DukeFundItemViewHolder).apply {
            val desc = fund.fundDescription

            // the backend sends the literal text "null" when a fund has no description
            if(desc != "null"){
                fundDescription.text = desc
                fundDescription.visibility = View.VISIBLE
            }
            else{
                // GONE rather than INVISIBLE, so a row without a description takes no vertical
                // space.
                fundDescription.visibility = View.GONE
            }

            // Holders are recycled, so the fund must be rebound on every bind. The click listener
            // reads dukeFund at tap time, and without this step a tap would report whichever fund
            // the holder showed before.
            bindDukeFund(fund)
        }
    }

    override fun getItemCount(): Int {
        return dukeFunds.size
    }

    override fun getItemViewType(position: Int): Int {
        // Every row uses the same layout, so one constant type lets any holder be reused for any
        // position.
        return 1
    }

    inner class DukeFundItemViewHolder(itemView: View):RecyclerView.ViewHolder(itemView){
        /**
         * The !! throws while creating the holder if duke_fund_item has no fund_desc view.
         */
        internal var fundDescription: TextView = itemView.findViewById<TextView>(R.id.fund_desc)!!
        var dukeFund: DukeFund? = null
        init {
            itemView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) {
                    selectedFund.setText(dukeFund?.fundDescription)
                    fundSearchBottomSheetBehavior.state = BottomSheetBehavior.STATE_HIDDEN
                    selectedFundCode = dukeFund?.fundCode
                }

            })
        }

        public fun bindDukeFund(fund:DukeFund){
            dukeFund = fund
        }
    }
}
