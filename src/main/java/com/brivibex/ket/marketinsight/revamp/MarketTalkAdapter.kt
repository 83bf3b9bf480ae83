/*
 * RecyclerView adapter that shows one fixed header row followed by one row per market talk item.
 * Adapter positions are shifted by one: position 0 is the header type and position n binds items[n
 * - 1]. setItems swaps the backing list but calls no notify method, so callers must refresh the
 * adapter afterwards. Binding fills the stock name, the call text colored red for Sell and green
 * otherwise, and the closing price, skipping any field that is null or empty.
 */
package com.brivibex.ket.marketinsight.revamp

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import d4.InsightItem as MarketTalkDataItem
import app.ui.ResultTableActivity
import java.util.ArrayList
import com.brivibex.ket.R

class MarketTalkAdapter(private val context: Context) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Starts empty, so the adapter first reports only the header row.
     */
    private var items: List<MarketTalkDataItem?> = ArrayList()

    private fun isHeaderPosition(position: Int): Boolean {
        return position == 0
    }

    override fun getItemCount(): Int {
        // One extra row for the header
        return items.size + 1
    }

    override fun getItemViewType(position: Int): Int {
        // Only position 0 is the header; every later position uses the stock row type.
        return if (isHeaderPosition(position)) HEADER else TABS
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is MarketTalkViewHolder) {
            if (items.isNotEmpty()) {
                // Subtracting one skips the header, so adapter position 1 reads items[0].
                val currentItem: MarketTalkDataItem? = items[position - 1]
                if (!currentItem?.stockName.isNullOrEmpty()) {
                    holder.stocksView.text =
                        ResultTableActivity.decodeEntities(currentItem!!.stockName)
                }
                if (!currentItem?.call.isNullOrEmpty()) {
                    // The comparison ignores case, so "SELL" or "sell" turns red, while any other
                    // non-empty call such as "Buy" turns green.
                    if (currentItem!!.call.equals("Sell", ignoreCase = true)) {
                        holder.actionView.setTextColor(
                            ContextCompat.getColor(
                                context,
                                R.color.market_insight_market_talk_text_color_red
                            )
                        )
                    } else {
                        holder.actionView.setTextColor(
                            ContextCompat.getColor(
                                context,
                                R.color.market_insight_market_talk_text_color_green
                            )
                        )
                    }
                    holder.actionView.text = currentItem.call
                }
                if (!currentItem?.closingPrice.isNullOrEmpty()) {
                    holder.priceView.text = currentItem!!.closingPrice
                }
            }
        }
    }

    /**
     * Rows are inflated with attachToRoot false because RecyclerView attaches them itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            HEADER -> {
                val headerView = LayoutInflater.from(parent.context)
                    .inflate(
                        R.layout.market_talk_header_item2,
                        parent, false
                    )
                MarketTalkHeaderViewHolder(headerView)
            }

            TABS -> {
                val tabsView = LayoutInflater.from(parent.context)
                    .inflate(
                        R.layout.market_talk_stocks_item2,
                        parent, false
                    )
                MarketTalkViewHolder(tabsView)
            }

            else -> throw RuntimeException(
                "there is no type that matches the type "
                        + viewType + " make sure your using types correctly"
            )
        }
    }

    // For Market Talk
    class MarketTalkViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val stocksView: TextView = itemView.findViewById(R.id.stocks_textview)
        val actionView: TextView = itemView.findViewById(R.id.action_textview)
        val priceView: TextView = itemView.findViewById(R.id.price_textview)
    }

    // For Market Talk Header
    class MarketTalkHeaderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    // Replaces the items only when the new list is not empty
    fun setItems(newItems: List<MarketTalkDataItem?>?) {
        /**
         * A null or empty list is ignored, so the previous items stay displayed.
         */
        if (newItems != null && newItems.isNotEmpty()) {
            this.items = newItems}
    }

    companion object {
        /**
         * View type codes returned by getItemViewType and switched on in onCreateViewHolder.
         */
        private const val HEADER = 0
        private const val TABS = 1
    }
}
