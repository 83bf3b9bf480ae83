/*
 * Shows stock calls in a RecyclerView, with one header row above the items. Position 0 is always
 * the header type, so item rows read the list at position minus one. onCreateViewHolder inflates a
 * layout for each of the two types. onBindViewHolder fills only item rows: it blanks each text
 * field, then sets it from non-empty values.
 */
package com.brivibex.ket.marketinsight.revamp

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.brivibex.ket.R
import d4.InsightItem as MarketTalkDataItem
import app.ui.ResultTableActivity
import app.util2.NumberFormatter

class StocksAdapter(private val context: Context) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Entries may be null; a null entry binds as a row with every field blank.
     */
    private var items: List<MarketTalkDataItem?> = ArrayList()

    private fun isHeaderPosition(position: Int) = position == 0

    /**
     * The extra slot is the header, so an empty list still shows one row.
     */
    override fun getItemCount() = items.size + 1

    override fun getItemViewType(position: Int): Int {
        return if (isHeaderPosition(position)) {
            TYPE_HEADER
        } else {
            TYPE_ITEM
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Header holders have nothing to bind and leave here.
        val itemHolder = holder as? ItemViewHolder ?: return
        if (items.isEmpty()) return

        // Position 1 reads items[0], because the header takes position 0.
        val stock = items[position - 1]

        // A null or empty field leaves that view's text blank.
        itemHolder.stocksTextView.text = ""
        // Blanking first matters because holders are recycled; otherwise a row with a missing
        // field would show text left over from an earlier row.
        itemHolder.action.text = ""
        itemHolder.price.text = ""
        itemHolder.weight.text = ""
        stock?.stockName?.takeIf { it.isNotEmpty() }?.let { stockName ->
            itemHolder.stocksTextView.text = ResultTableActivity.decodeEntities(stockName)
        }
        stock?.call?.takeIf { it.isNotEmpty() }?.let { call ->
            val colorId = if (call.equals("Sell", true)) R.color.redTen else R.color.greenTen
            itemHolder.action.setTextColor(ContextCompat.getColor(context, colorId))
            itemHolder.action.text = call
        }
        stock?.closingPrice?.takeIf { it.isNotEmpty() }?.let { closingPrice ->
            itemHolder.price.text = closingPrice
        }
        stock?.endWeight?.takeIf { it.isNotEmpty() }?.let { endWeight ->
            itemHolder.weight.text = "${NumberFormatter.format(endWeight.toDouble() * 100)}%"
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        when (viewType) {
            TYPE_HEADER -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.header_item, parent, false)
                return HeaderViewHolder(view)
            }
            TYPE_ITEM -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.stocks_item, parent, false)
                return ItemViewHolder(view)
            }
        }
        // Reached only for a view type other than the two constants below.
        throw RuntimeException("there is no type that matches the type $viewType make sure your using types correctly")
    }

    fun setItems(newItems: List<MarketTalkDataItem?>?) {
        // Null or empty input keeps the current list instead of clearing it.
        if (newItems.isNullOrEmpty()) return
        this@StocksAdapter.items = newItems
    }

    class ItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val stocksTextView: TextView = itemView.findViewById(R.id.stocks_textview)
        val action : TextView = itemView.findViewById(R.id.action_textview)
        val price : TextView = itemView.findViewById(R.id.price_textview)
        val weight : TextView = itemView.findViewById(R.id.weight_textview)
    }

    class HeaderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    companion object {
        private const val TYPE_HEADER = 0
        private const val TYPE_ITEM = 1
    }
}
