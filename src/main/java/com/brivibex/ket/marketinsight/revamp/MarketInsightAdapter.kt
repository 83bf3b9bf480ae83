/*
 * Renders a list of market insight stock rows in a RecyclerView and opens a trade or contact
 * screen when a row's trade label is tapped. The list is swapped in through setItems, and
 * onCreateViewHolder inflates row views. onBindViewHolder fills each row in one of two modes,
 * chosen by item.isShowPrice: a placeholder mode with "--" prices and a hidden chart, or a full
 * mode with price, colored change and a line chart. The chart mode's green or red flag passes from
 * the percent check into setupChartData. On tap, the country code parsed during binding goes to
 * openStockAction, which builds the trade symbol or falls back to a contact screen.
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
import com.github.mikephil.charting.charts.LineChart
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.data.LineDataSet
import com.brivibex.ket.R
import com.brivibex.ket.exchange.Exchange
import d4.InsightItem as MarketTalkDataItem
import app.ui.ActivityRouter
import app.ui.ResultTableActivity
import app.util2.NumberFormatter
import java.util.Locale

class MarketInsightAdapter(private val context: Context) :
    RecyclerView.Adapter<MarketInsightAdapter.StockViewHolder>() {

    /**
     * Starts empty so getItemCount is 0 until setItems is given a non-empty list.
     */
    private var items: List<MarketTalkDataItem> = ArrayList()

    /**
     * Replaces the chart's data with one line built from the closing prices, colored by the
     * direction flag; only "G" gives green and any other value gives red.
     */
    private fun setupChartData(
        lineChart: LineChart,
        chartEntries: ArrayList<String>,
        percentPositiveOrNot: String
    ) {
        val entries = buildChartEntries(chartEntries)
        val dataSet = LineDataSet(entries, "").apply {
            setLineWidth(1f)
            setDrawValues(false)
            setMode(LineDataSet.Mode.LINEAR)
            setDrawCircles(false)
            setColor(
                if (percentPositiveOrNot == "G")
                    ContextCompat.getColor(context, R.color.price_surge_green)
                else
                    ContextCompat.getColor(context, R.color.price_surge_red)
            )
            setDrawHorizontalHighlightIndicator(false)
            setDrawVerticalHighlightIndicator(false)
        }
        // Assigning data alone does not redraw the chart; invalidate forces the recycled chart to
        // repaint with the new line.
        lineChart.data = LineData(arrayListOf(dataSet))
        lineChart.invalidate()
    }


    /**
     * Turns off description, axes, grid and legend so the row shows only the bare price line; it
     * is called on every full-mode bind because chart views are recycled.
     */
    private fun styleChart(lineChart: LineChart) {
        lineChart.apply {
            description.isEnabled = false
            xAxis.setDrawGridLines(false)
            xAxis.isEnabled = false
            axisRight.isEnabled = false
            axisLeft.isEnabled = false
            legend.isEnabled = false
        }
    }


    // Only the first 90 closing prices are plotted, oldest on the left
    private fun buildChartEntries(chartEntries: ArrayList<String>): ArrayList<Entry> {
        // Index 89 maps to x=0 and index 0 to x=89. With 120 prices, indices 90 to 119 are
        // dropped; with 3 prices, index 2 goes to x=0 and index 0 to x=2. An empty list yields no
        // entries, and a non-numeric price makes toFloat throw.
        val entries = ArrayList<Entry>()

        Log.d("chartdates", chartEntries.size.toString())
        if (chartEntries.size > 89) {
            for (i in 89 downTo 0) {
                Log.d("closingPrices", chartEntries[i])
                entries.add(Entry((89-i).toFloat(), chartEntries[i].toFloat()))
            }
        } else {
            for (i in (chartEntries.size - 1) downTo 0) {
                Log.d("closingPrices", chartEntries[i])
                entries.add(Entry((chartEntries.size - 1 - i).toFloat(), chartEntries[i].toFloat()))
            }
        }

        return entries
    }


    /**
     * Every visible field is set on each path because holders are reused, so a value left unset
     * would show the previous row's data.
     */
    override fun onBindViewHolder(holder: StockViewHolder, position: Int) {
        if (items.isNotEmpty()) {
            val item = items[position]
            var countryCode = ""
            if (item != null) {
                if (item.isShowPrice) {
                    // factsetId is split at its first "-": "US-ABC" gives the logo text "US" and
                    // the name "ABC"; without a "-" both are blanked.
                    if (item.factsetId.contains("-")) {
                        holder.stockName.text = item.factsetId.substringAfter("-")
                        countryCode = item.factsetId.substringBefore("-")
                        holder.stockLogo.text = countryCode
                    } else {
                        holder.stockName.text = ""
                        holder.stockLogo.text = ""
                    }
                    holder.priceDirectionChart.visibility = View.INVISIBLE
                    holder.priceText.text = "--"
                    holder.percentText.text = "--"
                    holder.percentText.setTextColor(ContextCompat.getColor(context, R.color.black))
                    if (item.call.equals("Sell", ignoreCase = true)) {
                        holder.sText.visibility = View.VISIBLE
                    } else {
                        holder.sText.visibility = View.GONE
                    }
                    // endWeight is a fraction scaled to a percent, so 0.125 becomes 12.5 before
                    // NumberFormatter formats it and "%" is appended.
                    val weightFormatted = NumberFormatter.format(item.endWeight.toDouble() * 100) + "%"
                    holder.weightsText.text = weightFormatted
                } else {
                    if (item.stockName != null) {
                        holder.stockName.text = ResultTableActivity.decodeEntities(item.stockName)
                    }
                    if (item.factsetId.contains("-")) {
                        countryCode = item.factsetId.substringBefore("-")
                        holder.stockLogo.text = countryCode
                    } else {
                        holder.stockLogo.text = ""
                    }
                    holder.priceText.text = item.closingPrice
                    var percentPositiveOrNot = "G"
                    // The strings "null" and "--" count as missing. In that case the chart stays
                    // green and percentText is left blank.
                    if (item.priceChangingPercentage != null && item.priceChangingPercentage != "null" && item.priceChangingPercentage != "--") {
                        // Locale.ROOT keeps a dot as the decimal separator so the formatted text
                        // can be parsed back. The sign is judged on the rounded value, so "1.234"
                        // becomes "1.23", is shown green as "(1.23%)" and draws a green chart.
                        val formattedPercent = String.format(Locale.ROOT, "%.2f", item.priceChangingPercentage.toDouble())
                        val percentValue = java.lang.Double.valueOf(formattedPercent)
                        if (percentValue >= 0.0) {
                            percentPositiveOrNot = "G"
                            holder.percentText.setTextColor(ContextCompat.getColor(context, R.color.price_surge_green))
                        } else {
                            percentPositiveOrNot = "R"
                            holder.percentText.setTextColor(ContextCompat.getColor(context, R.color.price_surge_red))
                        }
                        holder.percentText.text = "($formattedPercent%)"
                    } else {
                        holder.percentText.text = ""
                    }
                    if (item.call.equals("Sell", ignoreCase = true)) {
                        holder.sText.visibility = View.VISIBLE
                    } else {
                        holder.sText.visibility = View.GONE
                    }
                    val weightFormatted = NumberFormatter.format(item.endWeight.toDouble() * 100) + "%"
                    holder.weightsText.text = weightFormatted

                    Log.d("factsetids", item.factsetId)

                    holder.priceDirectionChart.visibility= View.VISIBLE
                    styleChart(holder.priceDirectionChart)
                    // Without closingPriceList the chart is styled and visible but its old data
                    // is cleared.
                    if (item.closingPriceList!=null) {
                        // The flag from the percent check decides the chart color here, so a
                        // missing percentage gives a green line.
                        setupChartData(holder.priceDirectionChart, item.closingPriceList!!, percentPositiveOrNot)
                    } else {
                        holder.priceDirectionChart.clear()
                    }



                }
                // Copied into vals so the click lambda keeps the values from this bind; each bind
                // replaces the previous listener on the reused label.
                val isTradable = item.isTradable
                val finalCountryCode = countryCode
                holder.tradeText.setOnClickListener { view ->
                    openStockAction(
                        isTradable,
                        this,
                        item,
                        finalCountryCode,
                        view
                    )
                }
            }
        }
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): StockViewHolder {
        // attachToRoot is false because RecyclerView attaches the row view itself.
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.market_insight_stocks_item_row, parent, false)
        return StockViewHolder(view)
    }

    override fun getItemCount() = items.size

    /**
     * Null or empty input is ignored, so the previously set list stays in place.
     */
    fun setItems(items: List<MarketTalkDataItem>?) {
        if (items != null && items.isNotEmpty()) {
            this.items = items
        }
    }

    /**
     * Looks up each row view once when it is inflated, so binding only writes to cached
     * references.
     */
    class StockViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val stockName: TextView = itemView.findViewById(R.id.stock_name)
        val stockLogo: TextView = itemView.findViewById(R.id.stock_logo)
        val priceText: TextView = itemView.findViewById(R.id.price_text)
        val percentText: TextView = itemView.findViewById(R.id.percent_text)
        val weightsText: TextView = itemView.findViewById(R.id.weights_text)
        val tradeText: TextView = itemView.findViewById(R.id.trade_tv)
        val sText: TextView = itemView.findViewById(R.id.s_text)
        val priceDirectionChart: LineChart = itemView.findViewById(R.id.price_direction_chart)

    }

    companion object {
        /**
         * Lives in the companion but takes the adapter to reach its private context. The adapter
         * must be created with an Activity context, because the tradable path casts it for
         * startActivityForResult.
         */
        private fun openStockAction(
            isTradable: Boolean,
            adapter: MarketInsightAdapter,
            item: MarketTalkDataItem,
            countryCode: String,
            view: View
        ) {
            if (isTradable) {
                val tradeIntent = Intent(
                    adapter.context,
                    ActivityRouter.getActivityClass("TRADE")
                )

                var symbol = ""
                // Without a "-" in dzhiFactsetId the symbol stays empty and only the sector is
                // sent.
                if (item.dzhiFactsetId.contains("-")) {
                    symbol = item.dzhiFactsetId.substringAfter("-")

                    // Build the trade symbol with the exchange's display counter appended
                    if (!symbol.contains(".")) {
                        var exchangeCounter = ""
                        if (countryCode.equals("TH", ignoreCase = true)) {
                            exchangeCounter =
                                Exchange.getInstance(adapter.context).getDisplayCounter(item.sector)
                            // Only TH and US codes get a counter appended; for any other country
                            // the undotted symbol is sent as is.
                            symbol += exchangeCounter
                        } else if (countryCode.equals("US", ignoreCase = true)) {
                            if (item.sector.equals("NAS", ignoreCase = true)) {
                                // This changes the item itself, so "NMS" is also the sector placed
                                // in the intent extra and kept on the item afterward.
                                item.sector = "NMS"
                            }
                            exchangeCounter =
                                Exchange.getInstance(adapter.context).getDisplayCounter(item.sector)
                            symbol += exchangeCounter
                        }
                    } else if (symbol.contains(".")) {
                        // Swaps the parts around the first dot and lowercases the leading part:
                        // "XY.Z" becomes "Zxy" followed by the sector's display counter.
                        var beforeDot = symbol.substringBefore(".")
                        val afterDot = symbol.substringAfter(".")
                        beforeDot = beforeDot.lowercase(Locale.ROOT)
                        symbol = afterDot + beforeDot
                        symbol += Exchange.getInstance(adapter.context).getDisplayCounter(item.sector)
                    }
                }
                // The extra is a two-element array, sector first (empty when null) and symbol
                // second.
                tradeIntent.putExtra(
                    "symbolAddress",
                    arrayOf(
                        if (item.sector != null) item.sector else "",
                        symbol
                    )
                )
                tradeIntent.putExtra("fromScreen", "MI")
                (adapter.context as Activity).startActivityForResult(tradeIntent, 71)
            } else {
                // Non-tradable items open the contact screen instead, carrying the single item as
                // a parcelable list together with its portfolio id and name.
                val tradeIntent = Intent(adapter.context, ContactUsActivity::class.java)
                tradeIntent.putExtra("portfolioId", item.portfolioId)
                tradeIntent.putExtra("fromScreen", "TRADE_BUTTON")
                tradeIntent.putExtra("type", "STOCK")
                tradeIntent.putExtra("portfolioName", item.stockName)
                val stockAndPriceList = ArrayList<MarketTalkDataItem>()
                stockAndPriceList.add(item)
                tradeIntent.putParcelableArrayListExtra(
                    "stockAndPriceList",
                    stockAndPriceList
                )
                adapter.context.startActivity(tradeIntent)
            }
        }
    }
}
