/*
 * Binds each insight item to a row showing exchange, decoded stock name, closing price, percentage
 * change and a small line chart of past closing prices, and opens TechnicalInsight when the row is
 * tapped. onBindViewHolder fills the text fields first, because the sign of the change decides
 * both the badge background and the sentiment code that drawLineChart turns into a line color.
 * Every field is reset when its value is missing, since recycled rows keep old values. On each
 * bind the chart's axes, legend and description are hidden before data is set or cleared.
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
import java.util.Locale
import com.github.mikephil.charting.data.Entry as ChartEntry
import com.github.mikephil.charting.data.LineData
import app.chart.data.LineStyleDataSet
import d4.InsightItem as MarketTalkDataItem
import app.ui.ResultTableActivity
import com.github.mikephil.charting.charts.LineChart
import com.github.mikephil.charting.data.LineDataSet
import com.brivibex.ket.R

class MarketTalkAdapter2(
    private val context: Context,
    private var marketTalkDataItems: ArrayList<MarketTalkDataItem>
) : RecyclerView.Adapter<MarketTalkAdapter2.MarketTalkViewHolder>() {

    override fun getItemCount(): Int = marketTalkDataItems.size

    inner class MarketTalkViewHolder(private val rootView: View) :
        RecyclerView.ViewHolder(rootView) {
        val exchangeText: TextView = rootView.findViewById(R.id.exchange_textview)
        val stockNameText: TextView = rootView.findViewById(R.id.stock_name_textview)
        val priceText: TextView = rootView.findViewById(R.id.price_textview)
        val changePercentText: TextView = rootView.findViewById(R.id.change_percent_textview)
        val lineChart: LineChart = rootView.findViewById(R.id.line_chart)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MarketTalkViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val view = inflater.inflate(R.layout.item_market_talk_chart, parent, false)
        return MarketTalkViewHolder(view)
    }

    override fun onBindViewHolder(holder: MarketTalkViewHolder, position: Int) {
        val marketTalkDataItem = marketTalkDataItems[position]
        // Sentiment stays "G" when the change is positive or missing, so a row with no change
        // value still draws a green line.
        var marketSentiment = "G"
        when {
            // Exchange
            !marketTalkDataItem.exchange.isNullOrEmpty() -> {
                holder.exchangeText.text = marketTalkDataItem.exchange
            }
            else -> {
                holder.exchangeText.text = ""
            }
        }

        when {
            !marketTalkDataItem.stockName.isNullOrEmpty() -> {
                holder.stockNameText.text = ResultTableActivity.decodeEntities(marketTalkDataItem.stockName)
            }
            else -> {
                holder.stockNameText.text = ""
            }
        }

        when {
            !marketTalkDataItem.closingPrice.isNullOrEmpty() -> {
                // Rounded to two places with the device's default locale, so "3.456" shows as
                // 3.46; toFloat throws if the text is not a number.
                val price = String.format("%.2f", marketTalkDataItem.closingPrice.toFloat())
                holder.priceText.text = price
            }
            else -> {
                holder.priceText.text = ""
            }
        }
        when {
            !marketTalkDataItem.priceChangingPercentage.isNullOrEmpty() -> {
                val changePercentage =
                    String.format(Locale.ROOT, "%.2f", marketTalkDataItem.priceChangingPercentage.toFloat())
                if (changePercentage.toDouble() > 0) {
                    holder.changePercentText.setBackgroundResource(R.drawable.edittext_background_green)
                } else if (changePercentage.toDouble() < 0) {
                    holder.changePercentText.setBackgroundResource(R.drawable.edittext_background_red)
                    marketSentiment = "R"
                } else {
                    holder.changePercentText.setBackgroundResource(R.drawable.edittext_background)
                    marketSentiment = "Grey"
                }
                holder.changePercentText.text = "$changePercentage%"
            }
            else -> {
                // Clearing the background matters because a recycled row could still carry a green
                // or red badge.
                holder.changePercentText.background = null
                holder.changePercentText.text = ""
            }
        }
        hideChartDecorations(holder.lineChart)
        when {
            !marketTalkDataItem.closingPriceList.isNullOrEmpty() -> {
                drawLineChart(
                    holder.lineChart,
                    marketTalkDataItem.closingPriceList,
                    marketSentiment
                )
            }
            else -> {
                // Without clearing, a recycled row would keep the previous item's chart.
                holder.lineChart.clear()
            }
        }
        // The listener captures this bind's item, and the cast requires the adapter's context to
        // be an Activity. The whole item goes into the "Data" extra alongside its separate fields.
        holder.itemView.setOnClickListener {
            val intent = Intent(context, TechnicalInsight::class.java)
            intent.putExtra("symbol", marketTalkDataItem.subTitle)
            intent.putExtra("exchange", marketTalkDataItem.exchange)
            intent.putExtra("close", marketTalkDataItem.closingPrice)
            intent.putExtra("Data", marketTalkDataItem)
            intent.putExtra("SOURCE", "STOCK_LIST")
            (context as Activity).startActivityForResult(intent, 1)
        }
    }

    /**
     * Only replaces the list reference; nothing here notifies RecyclerView, so rows refresh only
     * after a notify call.
     */
    fun setMarketTalkDataItems(marketTalkDataItems: ArrayList<MarketTalkDataItem>) {
        this.marketTalkDataItems = marketTalkDataItems
    }

    private fun hideChartDecorations(lineChart: LineChart) {
        lineChart.description.setEnabled(false)
        lineChart.xAxis.setDrawGridLines(false)
        lineChart.xAxis.setEnabled(false)
        lineChart.axisRight.setEnabled(false)
        lineChart.axisLeft.setEnabled(false)
        lineChart.legend.setEnabled(false)
    }

    private fun drawLineChart(
        lineChart: LineChart,
        values: ArrayList<String>,
        marketSentiment: String
    ) {

        val dataEntries = toEntries(values)
        val lineDataSet = LineDataSet(dataEntries, "")

        lineDataSet.setLineWidth(1f)
        lineDataSet.setDrawValues(false)
        lineDataSet.setMode(LineDataSet.Mode.LINEAR)
        lineDataSet.setDrawCircles(false)

        // Any sentiment other than "G" and "R", which onBindViewHolder sets only as "Grey", falls
        // to the grey color.
        val lineColor: Int = if (marketSentiment == "G") {
            R.color.marketSentiment_green
        } else if (marketSentiment == "R") {
            R.color.marketSentiment_red
        } else {
            R.color.marketSentiment_grey
        }
        lineDataSet.setColor(
            ContextCompat.getColor(context, lineColor)
        )
        lineDataSet.setDrawHorizontalHighlightIndicator(false)
        lineDataSet.setDrawVerticalHighlightIndicator(false)

        val dataSets = ArrayList<LineStyleDataSet>()
        dataSets.add(lineDataSet)
        lineChart.setData(LineData(dataSets))
        lineChart.invalidate()
    }

    // Entries are added from the last price to the first, with x counting up from 0
    private fun toEntries(data: ArrayList<String>): ArrayList<ChartEntry> {
        val result = ArrayList<ChartEntry>()
        Log.d("chartdates", data.count().toString())
        // For ["3","2","1"] the entries are (0,1), (1,2), (2,3), so the first list value is
        // plotted at the right end. A non-numeric price throws from toFloat.
        for (i in data.size - 1 downTo 0) {
            Log.d("closingPrices", data[i])
            val value = data[i].toFloat()
            result.add(ChartEntry((data.size - 1 - i).toFloat(), value))
        }
        return result
    }
}
