/*
 * Shows one bordered card per sub-portfolio with region, type, risk and one- and three-year
 * trailing returns, and reports taps to an OnItemSelectedListener. A tap stores the tapped
 * position as selectedPosition and rebinds every row, so each row's border is recomputed. The
 * highlighted border appears only on the selected row, and only while highlightEnabled is true.
 * Row count and bound data both come from the list given to the constructor.
 */
package com.brivibex.ket.marketinsight.revamp

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import d4.InsightItem as MarketTalkDataItem
import com.brivibex.ket.R
import com.brivibex.ket.ViewUtils

class SubPortfolioAdapter (private var context: Context?,private val subPortfolioDetailsList: List<MarketTalkDataItem>,private  var listener: OnItemSelectedListener?): RecyclerView.Adapter<SubPortfolioAdapter.SubPortfolioViewHolder>(){

    /**
     * -1 means no row is selected, so no border is highlighted until a tap or setSelectedPosition.
     * Setting it does not rebind rows by itself.
     */
    private var selectedPosition: Int = -1
    private var highlightEnabled: Boolean = false
    fun setHighlightEnabled(enabled: Boolean) {
        highlightEnabled = enabled
    }
    fun setSelectedPosition(position: Int) {
        selectedPosition = position
    }
    private var visibleItems: List<MarketTalkDataItem> = ArrayList()

    interface OnItemSelectedListener {

      fun onSubPortfolioSelected(pos: Int)
    }


    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): SubPortfolioAdapter.SubPortfolioViewHolder {
        val itemView = LayoutInflater.from(parent.context)
            .inflate(R.layout.sub_portfolio_child_item, parent, false)
        return SubPortfolioViewHolder(itemView)
    }

    override fun getItemCount(): Int {
        return subPortfolioDetailsList.size
    }
    fun setVisibleItems(items: List<MarketTalkDataItem>?) {
        if (!items.isNullOrEmpty()) {
            visibleItems = items
        }
    }

    override fun onBindViewHolder(holder: SubPortfolioAdapter.SubPortfolioViewHolder, position: Int) {
        // Binding reads from the constructor list, the same one getItemCount counts, so position
        // is always a valid index.
        visibleItems = subPortfolioDetailsList

        val subPortfolio = visibleItems[position]

        if (visibleItems.isNotEmpty()) {


            if (!subPortfolio.subPortfolioId.isNullOrEmpty()) {

            }
            val region = subPortfolio.subPortfolioRegion
            holder.regionText.text = ""
            if (!region.isNullOrEmpty()) {
                holder.regionText.text = region
            }

            val type = subPortfolio.subPortfolioType
            holder.typeText.text = ""
            if (!type.isNullOrEmpty()) {
                holder.typeText.text = type
            }

            val risk = subPortfolio.subPortfolioRisk
            // Risk gets a "Risk: " prefix, while region and type show as given. Each field starts
            // blank so a recycled row never keeps old text.
            holder.riskText.text = ""
            if (!risk.isNullOrEmpty()) {
                holder.riskText.text = "Risk: $risk"
            }

            val oneYearReturn = subPortfolio.oneYearTrailingReturn
            holder.oneYearReturnText.text = ""
            // The text "null" counts as missing and "-" shows as a padded dash. Anything else must
            // parse as a number and is shown with one decimal and a percent sign, so "12.34"
            // becomes "12.3%".
            if (oneYearReturn != null && oneYearReturn != "null") {

                if (oneYearReturn.isNotEmpty()) {
                    if (oneYearReturn == "-") holder.oneYearReturnText.text = "  -"
                    else holder.oneYearReturnText.text = String.format("%.1f%%", oneYearReturn.toDouble())
                }
            }

            val threeYearReturn = subPortfolio.threeYearTrailingReturn
            holder.threeYearReturnText.text = ""
            // Same rules as the one-year return.
            if (threeYearReturn != null && threeYearReturn != "null") {

                if (threeYearReturn.isNotEmpty()) {
                    if (threeYearReturn == "-") holder.threeYearReturnText.text = "  -"
                    else holder.threeYearReturnText.text = String.format("%.1f%%", threeYearReturn.toDouble())

                }
            }

        }

        holder.itemView.setOnClickListener {

            ViewUtils.disableTemporarily(it)
            // notifyDataSetChanged rebinds all rows, so the previously selected row loses its
            // highlight. The position used is the one captured when this row was bound.
            selectedPosition = position
            notifyDataSetChanged()
            listener?.onSubPortfolioSelected(position)
        }

        val borderDrawable = if ((highlightEnabled) && (selectedPosition == position)) {
            // context!! throws if the adapter was built with a null context.
            ContextCompat.getDrawable(context!!, R.drawable.borderline2)
        }
        else {
            ContextCompat.getDrawable(context!!, R.drawable.borderline)
        }

        holder.borderLayout.background = borderDrawable


    }

    inner class SubPortfolioViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        val regionText: TextView = itemView.findViewById(R.id.country_name)
        val typeText: TextView = itemView.findViewById(R.id.subPortfolioType)
        val riskText: TextView = itemView.findViewById(R.id.risk)
        val oneYearReturnText: TextView =
            itemView.findViewById(R.id.trailing_return_1_year)
        val threeYearReturnText: TextView =
            itemView.findViewById(R.id.trailing_return_3_year)
        val borderLayout: RelativeLayout =
            itemView.findViewById(R.id.borderlayout)
    }
}
