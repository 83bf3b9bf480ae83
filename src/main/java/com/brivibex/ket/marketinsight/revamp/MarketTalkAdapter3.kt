/*
 * Renders market items as rows showing name, exchange, closing price, percentage change and a
 * small line chart of recent closing prices. onBindViewHolder formats the text fields and passes
 * the price series to drawLineChart, which gets its points from buildChartEntries and colours the
 * line by the sign of the change. The adapter keeps a reference to whatever list it is given, so
 * setItems swaps that reference and clearItems empties the caller's list. Neither calls a notify
 * method, so refreshing the RecyclerView is left to the caller. Long presses go to the listener
 * passed in, and taps open TechnicalInsight.
 */
package com.brivibex.ket.marketinsight.revamp

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.github.mikephil.charting.data.Entry as ChartEntry
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.charts.LineChart
import com.github.mikephil.charting.data.LineDataSet
import com.brivibex.ket.R
import app.chart.data.LineStyleDataSet
import d4.InsightItem as MarketTalkDataItem
import app.ui.ResultTableActivity

class MarketTalkAdapter3(
    private val context: Context,
    marketTalkDataItems: ArrayList<MarketTalkDataItem>,
    private val onItemLongClickListener: OnItemLongClickListener
) : RecyclerView.Adapter<MarketTalkAdapter3.ViewHolder>() {
    /**
     * This holds the caller's list itself rather than a copy, so outside changes to that list show
     * up here and clearItems empties it for the caller too.
     */
    private var marketTalkDataItems: ArrayList<MarketTalkDataItem> = marketTalkDataItems

    interface OnItemLongClickListener {
        fun onItemLongClick(view: View?, position: Int)
    }

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view), View.OnLongClickListener {
        val rootView: View = view
        val companyNameView: TextView = view.findViewById(R.id.company_name)
        val sectorView: TextView = view.findViewById(R.id.sector)
        val priceView: TextView = view.findViewById(R.id.price)
        val changePercentView: TextView = view.findViewById(R.id.change_percent)
        val liveChart: LineChart = view.findViewById(R.id.live_chart)

        init {
            itemView.setOnLongClickListener(this)
        }

        /**
         * The press is reported only while the row is attached to a window, but true is returned
         * in every case, so the long press is always consumed and no click follows it.
         */
        override fun onLongClick(v: View): Boolean {
            if (itemView.windowToken != null) {
                onItemLongClickListener.onItemLongClick(v, adapterPosition)
            }
            return true
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_market_talk_live_chart, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val marketTalkDataItem = marketTalkDataItems[position]

        val name = marketTalkDataItem.stockName
        var closing = marketTalkDataItem.closingPrice
        val exchange = marketTalkDataItem.exchange
        var change = marketTalkDataItem.priceChangingPercentage

        // A null value or the literal text "null" leaves the view untouched, so a recycled row
        // keeps the text it showed before.
        if (name != null && !name.equals("null", ignoreCase = true)) {
            holder.companyNameView.text = ResultTableActivity.decodeEntities(name)
        }

        if (exchange != null && !exchange.equals("null", ignoreCase = true)) {
            holder.sectorView.text = ResultTableActivity.decodeEntities(exchange)
        }

        if (closing != null && !closing.equals("null", ignoreCase = true)) {
            if (closing != "--") closing = String.format("%.2f", closing.toDouble())
            holder.priceView.text = closing
        }

        if (change != null && !change.equals("null", ignoreCase = true)) {
            if (change != "--") change = String.format("%.2f", change.toDouble())
            // The percent sign is appended in both cases, so "-1.5" shows as "-1.50%" and "--"
            // shows as "--%".
            holder.changePercentView.text = change + "%"
        }

        // Every row opens the same TechnicalInsight screen with request code 1. The context must
        // be an Activity, or the cast throws ClassCastException.
        holder.itemView.setOnClickListener { v ->
            val intent = Intent(context, TechnicalInsight::class.java)
            (context as Activity).startActivityForResult(intent, 1)
        }

        styleChart(holder.liveChart)
        val series = marketTalkDataItem.closingPriceList
        // buildChartEntries reads indices 0 to 9, so fewer than ten prices would go out of range.
        // A negative change draws the line red; anything else draws it green.
        if (series != null && series.size > 9) {
            // The colour comes from the raw change, not the formatted text. A value of "--" or any
            // unparsable text counts as 0.0 and so draws green.
            drawLineChart(holder.liveChart, series, if ((marketTalkDataItem.priceChangingPercentage?.toDoubleOrNull() ?: 0.0) < 0) "R" else "G")
        } else {
            // Clearing removes any chart that an earlier row left on this recycled holder.
            holder.liveChart.clear()
        }
    }

    override fun getItemCount(): Int {
        return marketTalkDataItems.size
    }

    fun setItems(marketTalkDataItems: ArrayList<MarketTalkDataItem>) {
        this.marketTalkDataItems = marketTalkDataItems
    }

    fun getItem(position: Int): MarketTalkDataItem {
        return marketTalkDataItems[position]
    }

    fun clearItems() {
        marketTalkDataItems.clear()
    }

    private fun buildChartEntries(closingPrices: ArrayList<String>): ArrayList<ChartEntry> {
        val entries = ArrayList<ChartEntry>()
        Log.d("chartdates", "" + closingPrices.size)
        var idx = 0
        // The ten most recent prices, oldest first
        for (x in 9 downTo 0) {
            Log.d("closingPrices", closingPrices[x])
            // Each price must parse as a float, or toFloat throws. x runs from 0 to 9, so index 9
            // is drawn at x 0 and index 0 at x 9; prices past index 9 are ignored.
            val value = closingPrices[x].toFloat()
            entries.add(ChartEntry((idx++).toFloat(), value))
        }
        return entries
    }

    private fun drawLineChart(chart: LineChart, closingPrices: ArrayList<String>, changeDirection: String) {
        val chartData = buildChartEntries(closingPrices)

        val dataSet = LineDataSet(chartData, "")
        dataSet.setLineWidth(1.0f)
        dataSet.setDrawValues(false)
        dataSet.setMode(LineDataSet.Mode.LINEAR)
        dataSet.setDrawCircles(false)

        // Only the exact string "G" gives green. Any other value, including "g", gives red.
        if (changeDirection == "G") {
            dataSet.setColor(ContextCompat.getColor(context, R.color.green))
        } else {
            dataSet.setColor(ContextCompat.getColor(context, R.color.red))
        }

        dataSet.setDrawHorizontalHighlightIndicator(false)
        dataSet.setDrawVerticalHighlightIndicator(false)
        val dataSets = ArrayList<LineStyleDataSet>()
        dataSets.add(dataSet)

        chart.data = LineData(dataSets)
        chart.invalidate()
    }

    /**
     * Hides the description, the grid lines, both y axes, the x axis and the legend, leaving only
     * the line. It runs on every bind, before any data is set.
     */
    private fun styleChart(chart: LineChart) {
        chart.description.isEnabled = false
        chart.xAxis.setDrawGridLines(false)
        chart.xAxis.isEnabled = false
        chart.axisRight.isEnabled = false
        chart.axisLeft.isEnabled = false
        chart.legend.isEnabled = false
    }
}
