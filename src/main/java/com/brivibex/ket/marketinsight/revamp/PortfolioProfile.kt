/*
 * Shows one portfolio's profile: a banner and disclaimer from the description request, a
 * constituents list built from per-stock closing prices, a list of related reports, and a two-line
 * performance chart. onCreate reads the Intent extras and the layout, then sends the constituents,
 * description, performance and msci requests. Every reply comes back through handleResponse, which
 * routes on the REQUEST_FOR modifier. The constituents reply fills stocks and starts one
 * closing-price request per stock; each closing-price reply or failure raises
 * closingPricesHandled, and the list is shown only when that count reaches stocks.size. The chart
 * is drawn by whichever of the two performance replies arrives second, once it finds the other's
 * dates already stored.
 */
package com.brivibex.ket.marketinsight.revamp

import chart.format.ValueFormatter
import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.Html
import android.util.Log
import android.view.View
import android.view.Window
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.github.mikephil.charting.charts.LineChart
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.components.YAxis
import com.github.mikephil.charting.data.LineDataSet
import com.brivibex.ket.R
import com.brivibex.ket.exchange.Exchange
import com.brivibex.ket.portfolio.CommonDisclaimerScreen
import com.brivibex.parser.responses.ResponseParser
import com.brivibex.parser.util.ExternalModifiers
import com.squareup.picasso.Picasso
import d4.InsightItem as MarketTalkDataItem
import java.text.DateFormat
import java.text.DecimalFormat
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Collections
import java.util.Date
import java.util.Hashtable
import app.ui.SecureActivity
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineData

/**
 * Loaded data lives in this activity's fields. Nothing here clears stocks, constituents, reports
 * or the date lists, so a repeated reply for the same request adds to what is already stored.
 */
class PortfolioProfile : SecureActivity() {


    /**
     * The closing-price count is raised by the prefix ++ inside the condition, and only when
     * stocks is non-empty and the modifier starts with CLOSING_PRICE. When the failure is not the
     * last one outstanding, the condition is false after counting, and the error goes on to
     * super.handleError. Example: with 3 stocks and 2 already handled, a failure makes the count 3
     * and shows the list.
     */
    override fun handleError(requestType: Int, requestName: String?, externalModifiers: ExternalModifiers?) {
        // A failed closing-price request counts as handled. The constituent list is shown once
        // every stock's closing-price request has been handled.
        val tempType = externalModifiers?.getModifier("REQUEST_FOR") as String?
        if (stocks.isNotEmpty() && (tempType != null && tempType.isNotEmpty()
                        && tempType.startsWith("CLOSING_PRICE", true) && ++closingPricesHandled >= stocks.size)) {
            adapter.setItems(constituents)
            adapter.notifyDataSetChanged()
            parentLayout.visibility = View.VISIBLE
            if (constituents.isEmpty()) {
                portfolioConstituentsRecyclerview.visibility = View.GONE
                constituentNoDataTextView.visibility = View.VISIBLE
            }
            dismissProgressDialog()

        } else if (tempType != null && tempType.isNotEmpty()
                && tempType.equals("REPORTS", ignoreCase = true)) {
            // A failed reports request shows the no-data text only if no report rows loaded
            // earlier. Any other failure is passed to the base class.
            if (reports.isEmpty()) {
                reportsRecyclerView.visibility = View.GONE
                reportsNoDataText.visibility = View.VISIBLE
            }
        }else{
            super.handleError(requestType, requestName, externalModifiers)
        }
    }

    /**
     * Only forwards to the base class; no modifier is handled here.
     */
    override fun handleExternalMod(messageName: String?, messageArgs: ExternalModifiers?) {
        super.handleExternalMod(messageName, messageArgs)
    }

    @SuppressLint("SetTextI18n")
    override fun handleResponse(msgParser: ResponseParser?) {
        // The base class sees every response first. The code below acts only on responseCode 592
        // and ignores all other codes.
        super.handleResponse(msgParser)
        if (msgParser != null) {
            when (msgParser.responseCode) {

                592 -> {
                    // Both casts are unchecked. VALUES is read as a table of rows keyed by id,
                    // each row a table of column name to value. The External Modifier table must
                    // be present, or the !! below throws.
                    val response = msgParser.getValue("VALUES") as Hashtable<String, Hashtable<String, Any?>>
                    val externalModifiers = msgParser.getValue("External Modifier") as Hashtable<*, *>?

                    val requestType = externalModifiers!!["REQUEST_FOR"] as String?
                    val lastUpdatedTime = externalModifiers["UPDATED_TIME"] as String?

                    if (requestType != null && requestType.isNotEmpty() && requestType.equals("PORTFOLIO_DESCRIPTION", ignoreCase = true)) {
                        if (response.size > 0) {
                            for (sid in response.keys) {
                                val value = response[sid]
                                if (!"${value!!["COUNTRY"]}".equals(getString(R.string.single_region), ignoreCase = true)) {
                                    // An absent DISCLAIMER modifier leaves the disclaimer null.
                                    disclaimer = externalModifiers["DISCLAIMER"] as String?
                                    portfolioName = "${value["TITLE"]}"
                                    // The banner loads from this fixed address whatever the row
                                    // holds. Picasso resizes it to 1000 by 450 pixels and
                                    // center-crops it into bannerImage.
                                    val imageUrl = "https://i.picsum.photos/id/15/2500/1667.jpg?hmac=Lv03D1Y3AsZ9L2tMMC1KQZekBVaQSDc1waqJ54IHvo4"
                                    if(imageUrl.isNotEmpty()){
                                        Picasso.get()
                                                .load(imageUrl)
                                                .resize(1000, 450)
                                                .centerCrop()
                                                .into(bannerImage)
                                    }
                                }
                            }
                        }
                    }

                    if (requestType != null && requestType.isNotEmpty()) {
                        // Each kept row becomes one stock, with its columns copied as text.
                        // END_WEIGHT is recorded under its FACTSET_ID, so a repeated FACTSET_ID
                        // overwrites the earlier weight but still adds a second stock.
                        if (requestType.equals("PORTFOLIO_CONSTITUENTS",true)) {
                            if (response.size > 0) {
                                for (sid in response.keys) {
                                    val mDataItem = response[sid]!!
                                    if (!"${mDataItem["COUNTRY"]}".equals(getString(R.string.single_region), ignoreCase = true)) {
                                        val talkItem = MarketTalkDataItem()
                                        talkItem.date = "${mDataItem["DATE"]}"
                                        talkItem.subPortfolioRegion = "${mDataItem["REGION"]}"
                                        talkItem.subPortfolioType = "${mDataItem["PORTFOLIO_TYPE"]}"
                                        talkItem.endWeight = "${mDataItem["END_WEIGHT"]}"
                                        talkItem.factsetId = "${mDataItem["FACTSET_ID"]}"
                                        talkItem.call = "${mDataItem["CALL"]}"
                                        val weight = "${mDataItem["END_WEIGHT"]}"
                                        val factsetId = "${mDataItem["FACTSET_ID"]}"
                                        endWeightByFactsetId[factsetId] = weight
                                        stocks.add(talkItem)
                                    }
                                }
                                // Shown while the closing prices load, and dismissed once all of
                                // them are handled.
                                if (stocks.isNotEmpty()) showProgressDialog("Loading...", false)
                                // The branch below expects each reply's REQUEST_FOR to be
                                // CLOSING_PRICE followed by that stock's factsetId.
                                for(stock in stocks){
                                    MarketInsightRequests(messageHandler, context).getClosingPriceChart(stock.factsetId)
                                    // The talk listing is requested once, after the last stock's
                                    // price request, from that stock's factsetId split at the
                                    // first dash. "ABC-US" gives ticker "ABC" and country code
                                    // "US"; with no dash, both parts are the whole id.
                                    if(stock == stocks.last()) {
                                            val ticker = stock.factsetId.substringBefore("-")
                                            val countryCode = stock.factsetId.substringAfter("-")

                                        MarketInsightRequests(messageHandler, context).getTalkListing(ticker,countryCode)
                                    }
                                }
                            }
                        } else if (requestType.startsWith("CLOSING_PRICE",true)){
                            // A reply is matched to its stock by comparing the full tag, ignoring
                            // case. The count goes up once per matching stock, before any check on
                            // the rows, so an empty or short reply still counts toward completion.
                            for(stock in stocks){
                                if(requestType.isNotEmpty() && requestType.equals("CLOSING_PRICE"+stock.factsetId,true)) {
                                closingPricesHandled++
                                val chartList: ArrayList<MarketTalkDataItem> = java.util.ArrayList()
                                // Each kept row becomes one price point carrying its date, close,
                                // sector and stock name.
                                if (response.size > 0) {
                                    for (sid in response.keys) {
                                        val value = response[sid]
                                        if (!"${value!!["COUNTRY"]}".equals(getString(R.string.single_region), ignoreCase = true)) {
                                            val chartItem = MarketTalkDataItem()
                                            chartItem.date = "${value["DATE"]}"
                                            chartItem.closingPrice = "${value["CLOSINGPRICE"]}"
                                            chartItem.sector = "${value["SECTOR"]}"
                                            chartItem.stockName = "${value["STOCK"]}"
                                            chartList.add(chartItem)
                                        }
                                    }
                                    // A Sell call hides the replicate button and shows the S label
                                    // and its explanation. This happens only when that stock's
                                    // reply had rows.
                                    if(stock.call.equals("Sell",true)){
                                            replicatePortfolio.visibility = View.GONE
                                            sText.visibility = View.VISIBLE
                                            sTitleText.visibility = View.VISIBLE
                                        }
                                        // Sorting with the reversed DateComparator puts the row
                                        // used as the latest close at index 0 and the one before
                                        // it at index 1.
                                        Collections.sort(chartList, Collections.reverseOrder(DateComparator("yyyyMMdd")))
                                }
                                // With fewer than two rows no change can be computed, so the stock
                                // is left out of constituents. It has already been counted, so the
                                // list still appears when the other stocks finish.
                                if (chartList.size < 2) continue
                                val marketTalkDataItem: MarketTalkDataItem = MarketTalkDataItem()
                                marketTalkDataItem.date = stock.date
                                marketTalkDataItem.subPortfolioRegion = stock.subPortfolioRegion
                                marketTalkDataItem.subPortfolioType = stock.subPortfolioType
                                marketTalkDataItem.endWeight = stock.endWeight
                                marketTalkDataItem.factsetId = stock.factsetId
                                marketTalkDataItem.call = stock.call
                                // chartList holds at least two rows here (index 0 for the latest
                                // close, index 1 for the one before). A stock with fewer rows is
                                // skipped above.
                                marketTalkDataItem.closingPrice = chartList[0].closingPrice
                                marketTalkDataItem.sector = chartList[0].sector
                                marketTalkDataItem.stockName = chartList[0].stockName
                                // closingPriceList keeps every close in chartList order, latest
                                // first.
                                var chartListTemp = ArrayList<String>()
                                for (item in chartList) {
                                    chartListTemp.add(item.closingPrice)
                                }
                                marketTalkDataItem.closingPriceList = chartListTemp
                                // An empty price string is read as "0". Example: latest "110" and
                                // previous "100" give (110 - 100) / 100 * 100 = 10.0, stored as
                                // "10.0". toFloat throws NumberFormatException on other
                                // non-numeric text.
                                var newPrice = "0"
                                val newPriceApi = chartList[0].closingPrice
                                if(!newPriceApi.isEmpty()){
                                    newPrice = newPriceApi
                                }
                                var oldPrice = "0"
                                val oldPriceApi = chartList[1].closingPrice
                                if(!oldPriceApi.isEmpty()){
                                    oldPrice = oldPriceApi
                                }
                                val currentF = newPrice.toFloat()
                                val oldPriceF = oldPrice.toFloat()
                                val percentCalc = ((currentF - oldPriceF) / oldPriceF) * 100
                                marketTalkDataItem.priceChangingPercentage = "$percentCalc"
                                marketTalkDataItem.portfolioId = portfolioId

                                    val exchange = Exchange.getInstance(context)
                                val exchanges = exchange.putMktInsightCountryNew()

                                // The suffix is the text after the last dash of factsetId, for
                                // example "US" from "ABC-US"; with no dash it is empty.
                                // getCountryName turns it into the name stored as exchange. The
                                // stock is tradable only if that name matches, ignoring case, an
                                // entry from putMktInsightCountryNew.
                                val suffix = when {
                                    marketTalkDataItem.factsetId.contains("-") -> marketTalkDataItem.factsetId.substringAfterLast("-")
                                    else -> ""
                                }
                                var countryName = getCountryName(suffix)

                                var isTradable = false
                                loop@ for (i in exchanges) {
                                    if (i.equals(countryName, true)) {
                                        isTradable = true
                                        break@loop
                                    }
                                }
                                marketTalkDataItem.isTradable = isTradable
                                marketTalkDataItem.exchange = countryName

                                constituents.add(marketTalkDataItem)
                                // dateTextView shows the date of whichever constituent was added
                                // last.
                                dateTextView.text = marketTalkDataItem.date
                            }
                        }
                        } else if (requestType.equals("REPORTS",true)) {
                            if (response.size > 0) {
                                for (sid in response.keys) {
                                    val mDataItem = response[sid]!!
                                    if (!"${mDataItem["COUNTRY"]}".equals(getString(R.string.single_region), ignoreCase = true)) {
                                        // Date(String) is the deprecated java.util.Date parser, so
                                        // DATE_PUBLISHED must be in a form it accepts. The result
                                        // is shown as day/month/year with two-digit day and month.
                                        val date = Date(mDataItem["DATE_PUBLISHED"] as String?)
                                        val formatter: DateFormat = SimpleDateFormat("dd/MM/yyyy")
                                        val dateString = formatter.format(date)
                                        val talkItem = MarketTalkDataItem()
                                        talkItem.docId = "${mDataItem["ARTICLE_ID"]}"
                                        talkItem.date = dateString
                                        talkItem.time = "${mDataItem["TIME_PUBLISHED"]}"
                                        talkItem.title = "${mDataItem["TITLE"]}"
                                        talkItem.synopsis = "${mDataItem["SYNOPSIS"]}"
                                        talkItem.stockCode = "${mDataItem["STOCK_CODE"]}"
                                        talkItem.stockName = "${mDataItem["STOCK_NAME"]}"
                                        talkItem.setDisplayStock("${mDataItem["DISPLAY_STOCK"]}")
                                        talkItem.url = "${mDataItem["PDF"]}"
                                        reports.add(talkItem)
                                    }
                                }
                                // The adapter gets the whole reports list after each reply. A
                                // reply with no rows touches neither the adapter nor the no-data
                                // text, so in this branch the text appears only when every row was
                                // dropped by the COUNTRY check.
                                reportsAdapter.setItems(reports)
                                reportsAdapter.notifyDataSetChanged()
                                if (reports.isEmpty()) {
                                    reportsRecyclerView.visibility = View.GONE
                                    reportsNoDataText.visibility = View.VISIBLE
                                }
                            }
                        }
                        else if (requestType.equals("PORTFOLIO_PERFORMANCE",true)) {
                            // Each row adds its DATE to performanceDates and its VALUE, parsed as
                            // a float, to performanceValues under that date. A repeated date
                            // appears twice in the list but keeps only the later value. The draw
                            // check below sits outside the row check, so it runs even for an empty
                            // reply when both series already hold dates.
                            if (response.size > 0) {
                                for (sid in response.keys) {
                                    val mDataItem = response[sid]!!
                                    val performanceItem: MarketTalkDataItem = MarketTalkDataItem()
                                    performanceItem.date = "${mDataItem["DATE"]}"
                                    performanceItem.chartValue = "${mDataItem["VALUE"]}"
                                    val performanceValue = "${mDataItem["VALUE"]}"
                                    performanceDates.add(performanceItem.date)
                                    performanceValues[performanceItem.date] = performanceValue.toFloat()
                                    performanceItems.add(performanceItem)
                                }
                            }
                            performanceValueCache.clear()
                            if (performanceDates.isNotEmpty() && msciDates.isNotEmpty()) updateLineChart("ALL")
                        }
                        else if (requestType.equals("MSCI_PORTFOLIO_PERFORMANCE",true)) {
                            // Follows the performance branch for the second series, filling
                            // msciDates, msciValues and msciItems. Here the chart is redrawn only
                            // when the reply had rows.
                            if (response.size > 0) {
                                for (sid in response.keys) {
                                    val mDataItem = response[sid]!!
                                    val msciItem: MarketTalkDataItem = MarketTalkDataItem()
                                    msciItem.date = "${mDataItem["DATE"]}"
                                    msciItem.chartValue = "${mDataItem["VALUE"]}"
                                    val msciValue = "${mDataItem["VALUE"]}"
                                    msciDates.add(msciItem.date)
                                    msciValues[msciItem.date] = msciValue.toFloat()
                                    msciItems.add(msciItem)
                                }
                                msciValueCache.clear()
                                // The chart is drawn once both the performance and the MSCI data
                                // have loaded, whichever response arrives last.
                                if (performanceDates.isNotEmpty() && msciDates.isNotEmpty()) updateLineChart("ALL")
                            }
                       }
                    }
                    // requestType may be null here; the safe call then gives null, which is not true.
                    if(stocks.isNotEmpty() && requestType?.startsWith("CLOSING_PRICE", true) == true && closingPricesHandled >= stocks.size){
                        adapter.setItems(constituents)
                        adapter.notifyDataSetChanged()
                        parentLayout.visibility = View.VISIBLE
                        if (constituents.isEmpty()) {
                        portfolioConstituentsRecyclerview.visibility = View.GONE
                        constituentNoDataTextView.visibility = View.VISIBLE
                    }
                        dismissProgressDialog()
                    }
                }
            }
        }
    }

    /**
     * Hidden when a Sell stock's prices load.
     */
    private lateinit var replicatePortfolio: LinearLayout
    private lateinit var portfolioConstituentsRecyclerview: RecyclerView
    private lateinit var reportsRecyclerView: RecyclerView
    private lateinit var reportsNoDataText: TextView
    /**
     * adapter shows constituents and reportsAdapter shows reports; both are created in
     * initRecyclerViews.
     */
    private lateinit var adapter: MarketInsightAdapter
    private lateinit var reportsAdapter: RelatedResearchAdapter
    /**
     * Hidden in initViews and shown once all closing prices are handled.
     */
    private lateinit var parentLayout: RelativeLayout
    private lateinit var sTitleText: TextView
    private lateinit var sText: TextView
    private lateinit var dateTextView: TextView
    private lateinit var bannerImage: ImageView
    private lateinit var constituentNoDataTextView: TextView
    private var disclaimerButton: Button? = null
    private var portfolioId: String? = null
    /**
     * Built with a string template, so a missing extra becomes the text "null" rather than null.
     */
    private var subPortfolioId: String? = null
    /**
     * disclaimer and portfolioName come from the description reply and are read only by the click
     * listeners.
     */
    private var disclaimer: String? = null
    /**
     * Set again on each replicate click before it is sent.
     */
    private var type: String? = null
    private var portfolioName: String? = null
    private lateinit var lineChart: LineChart
    /**
     * Replaced on every redraw.
     */
    private lateinit var lineDataSet: LineDataSet
    /**
     * Gets the integer part of every charted value from both series on each redraw; toInt
     * truncates, so 12.9 becomes 12.
     */
    private val roundedPrices: ArrayList<Int> = ArrayList()
    /**
     * Holds yyyy-MM-dd strings, one per reply row. The chart builders sort this list in place.
     */
    private val performanceDates: ArrayList<String> = ArrayList()
    /**
     * Holds the plotted performance dates in ascending order and sets the x-axis range and labels.
     * msciChartLabels is filled the same way for the second series but is not given to the axis.
     */
    private val chartLabels: java.util.ArrayList<String> = java.util.ArrayList()
    private val msciDates: ArrayList<String> = ArrayList()
    private val msciChartLabels: java.util.ArrayList<String> = java.util.ArrayList()
    private var filteredDates = ArrayList<String>()
    /**
     * Date-to-value maps for the two series, filled as the replies arrive.
     */
    private val performanceValues = Hashtable<String, Float>()
    private val performanceValueCache = Hashtable<String, Float>()
    private val msciValues = Hashtable<String, Float>()
    private val msciValueCache = Hashtable<String, Float>()
    private val endWeightByFactsetId = Hashtable<String, String>()
    /**
     * stocks holds every kept constituent row. constituents holds only the stocks whose price
     * reply had at least two rows, in the order those replies arrived.
     */
    private val stocks: ArrayList<MarketTalkDataItem> = ArrayList()
    private val constituents: ArrayList<MarketTalkDataItem> = ArrayList()
    private val reports: ArrayList<MarketTalkDataItem> = ArrayList()
    private val performanceItems: ArrayList<MarketTalkDataItem> = ArrayList()
    private val msciItems: ArrayList<MarketTalkDataItem> = ArrayList()
    /**
     * Counts closing-price replies and failures together, shared by handleResponse and
     * handleError. When it reaches stocks.size the list is shown.
     */
    private var closingPricesHandled = 0
    private var chartContainer: LinearLayout? = null
    /**
     * initViews must run first: it sets the content view that the later findViewById calls read,
     * and it stores the ids that the requests send.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initViews()
        initRecyclerViews()
        loadPortfolioDetails()
        loadPortfolioData()
    }


    /**
     * Redraws both series from scratch. Each point's x is its index in its own sorted date list,
     * so the two lines line up by position, not by date. The x-axis spans 0 to chartLabels.size,
     * taken from the performance series only. The shown callers all pass "ALL".
     */
    private fun updateLineChart(period: String) {
        chartContainer?.visibility = View.VISIBLE
        lineChart.clear()

        val dataSets = LineData()
        val performanceEntries = buildPerformanceEntries(period)
        val msciEntries = buildMsciEntries(period)

        // The two data sets share their styling and differ only in line color: blue for
        // performance, orange for the second series. Circles and value labels are off, and the
        // area under each line is filled.
        lineDataSet = LineDataSet(performanceEntries, null)
        val msciDataSet = LineDataSet(msciEntries, null)

        lineDataSet.apply {
            axisDependency = YAxis.AxisDependency.LEFT
            setLineWidth(2f)
            setDrawValues(false)
            setColor(Color.parseColor("#339cff"))
            setCircleRadius(6f)
            setCircleHoleRadius(3f)
            setDrawCircles(false)
            setDrawFilled(true)
            setHighlightEnabled(true)
            setHighLightColor(Color.BLUE)
            setValueTextSize(12f)
            setValueTextColor(Color.DKGRAY)
            mode = LineDataSet.Mode.LINEAR
        }

        dataSets.addDataSet(lineDataSet)

        msciDataSet.apply {
            axisDependency = YAxis.AxisDependency.LEFT
            setLineWidth(2f)
            setDrawValues(false)
            setColor(Color.parseColor("#ed7d32"))
            setCircleRadius(6f)
            setCircleHoleRadius(3f)
            setDrawCircles(false)
            setDrawFilled(true)
            setHighlightEnabled(true)
            setHighLightColor(Color.BLUE)
            setValueTextSize(12f)
            setValueTextColor(Color.DKGRAY)
            mode = LineDataSet.Mode.LINEAR
        }

        dataSets.addDataSet(msciDataSet)

        lineChart.apply {
            description.setTextSize(12F)
            description.isEnabled = false
            // Animates the lines drawing in along x over 500 ms.
            animateX(500)
            data = dataSets
            setPinchZoom(true)

            axisLeft.setDrawZeroLine(false)
            xAxis.setDrawGridLines(false)

            // Both y-axes hide labels, axis lines and grid lines, and the right axis is disabled,
            // so only the x-axis date labels show.
            axisLeft.setDrawLabels(false)
            axisRight.setDrawLabels(false)

            axisLeft.setDrawAxisLine(false)
            axisRight.setDrawAxisLine(false)

            axisLeft.setDrawGridLines(false)
            axisRight.setDrawGridLines(false)
            axisRight.isEnabled = false

            xAxis.apply {
                position = XAxis.XAxisPosition.BOTTOM
                setGranularityEnabled(true)
                // Granularity 2 keeps x labels at least two index steps apart, and about five
                // labels are requested.
                setGranularity(2f)
                setYOffset(1f)
                setLabelCount(5)
                setAxisMinimum(0f)
                setAxisMaximum(chartLabels.size.toFloat())

                setValueFormatter(DateAxisFormatter(chartLabels))
            }

            axisLeft.apply {
                // The left axis top is fixed at 0.05 rather than fitted to the data, with steps of
                // at least 0.005.
                setAxisMaximum(0.05f)
                setGranularity(0.005f)
                setValueFormatter(ChartValueFormatter())
            }
        }

        lineChart.notifyDataSetChanged()
        lineChart.invalidate()
    }

    /**
     * Formats values with at most three decimals and no trailing zeros: 0.01234 shows as "0.012"
     * and 2.0 shows as "2".
     */
    private class ChartValueFormatter : ValueFormatter() {
        private val mFormat = DecimalFormat("#.###")
        override fun format(value: Float): String {
            return mFormat.format(value)
        }
    }

    /**
     * With "ALL" the filter returns performanceDates itself, so this ascending sort also reorders
     * that field. String order of yyyy-MM-dd matches time order, so index 0 is the oldest point.
     * The !! lookup holds because the reply loop puts each listed date into performanceValues.
     */
    private fun buildPerformanceEntries(period: String): ArrayList<Entry> {
          val dates = filterDatesByPeriod(performanceDates, period)

          Log.d("myDatelogsort", "customDate:" + dates)
          dates.sort()
          Log.d("myDatelogsort", "after sort customDate:" + dates)

        chartLabels.clear()

          val entries = ArrayList<Entry>()
          val tempValues = ArrayList<Float>()
          for (filteredDate in dates) {
              chartLabels.add(filteredDate)
              val value = performanceValues[filteredDate]!!
              tempValues.add(value)
              roundedPrices.add(value.toInt())
          }

          for ((index, value) in tempValues.withIndex()) {
              entries.add(Entry(index.toFloat(), value))
          }

        return entries
    }

    /**
     * Works like buildPerformanceEntries on msciDates and msciValues, and writes msciChartLabels
     * instead of chartLabels.
     */
    private fun buildMsciEntries(period: String): ArrayList<Entry> {
        val dates = filterDatesByPeriod(msciDates, period)

        Log.d("myDatelogsort", "customDatemsci:" + dates)
        dates.sort()
        Log.d("myDatelogsort", "after sort customDate msci:" + dates)

        msciChartLabels.clear()

        val entries = ArrayList<Entry>()
        val tempValues = ArrayList<Float>()
        for (filteredDate in dates) {
            msciChartLabels.add(filteredDate)
            val value = msciValues[filteredDate]!!
            tempValues.add(value)
            roundedPrices.add(value.toInt())
        }

        for ((index, value) in tempValues.withIndex()) {
            entries.add(Entry(index.toFloat(), value))
        }

        return entries
    }

    /**
     * The performance request sends both ids, while the second series request sends only
     * subPortfolioId.
     */
    private fun loadPortfolioData(){
        MarketInsightRequests(messageHandler, context).getPortfolioPerformance(subPortfolioId, portfolioId)
        MarketInsightRequests(messageHandler, context).getMsciPerformance(subPortfolioId)
    }

    /**
     * Keeps the dates that fall strictly after a cutoff counted back from the newest date; for
     * "3M" the cutoff is three calendar months before it. "ALL" returns the sorted input list
     * itself, not a copy. With any other unknown period the cutoff is the newest date, so the
     * result is empty. The list must be non-empty, since dateList[0] is read.
     */
    private fun filterDatesByPeriod(dateList: ArrayList<String>, period: String): ArrayList<String> {
        // newest date first; the period is counted back from it
        dateList.sortDescending()
        Log.d("myDatelog", "dateList:" + dateList)
        val calendar = Calendar.getInstance()
        val currentDate = calendar.time
        calendar.add(Calendar.MONTH, -1)
        val dayBeforeYesterday = calendar.time
        val dateFormat = SimpleDateFormat("yyyy-MM-dd")
        // parse throws ParseException when the newest entry is not in yyyy-MM-dd form.
        val startDate = dateFormat.parse(dateList[0])

        calendar.time = startDate
        when (period) {
            "1M" -> calendar.add(Calendar.MONTH, -1)
            "3M" -> calendar.add(Calendar.MONTH, -3)
            "6M" -> calendar.add(Calendar.MONTH, -6)
            "1Y" -> calendar.add(Calendar.YEAR, -1)
            "ALL" -> return dateList
        }

        val earlierDate = calendar.time

        filteredDates = ArrayList<String>()
        Log.d("myDatelog", "start:" + dateFormat.format(startDate))

        for (date in dateList) {
            val parsedDate = dateFormat.parse(date)
            if (parsedDate.after(earlierDate)) {
                filteredDates.add(dateFormat.format(parsedDate))
            }
        }
        return filteredDates
    }

    /**
     * The constituents reply starts the closing-price chain; the description reply sets the
     * banner, title and disclaimer.
     */
    private fun loadPortfolioDetails(){
        MarketInsightRequests(messageHandler, context).getPortfolioConstituents(subPortfolioId)
        MarketInsightRequests(messageHandler, context).getPortfolioDescription(portfolioId)
    }

    /**
     * Both lists scroll vertically, each with its own adapter created empty; handleResponse gives
     * them items later.
     */
    private fun initRecyclerViews(){
        portfolioConstituentsRecyclerview = findViewById(R.id.portfolio_constituents_recyclerview)
        val constituentsLayoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        portfolioConstituentsRecyclerview.layoutManager = constituentsLayoutManager
        adapter = MarketInsightAdapter(this)
        portfolioConstituentsRecyclerview.adapter = adapter

        reportsRecyclerView = findViewById(R.id.reports_recyclerview)
        val reportsLayoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        reportsRecyclerView.layoutManager = reportsLayoutManager
        reportsAdapter = RelatedResearchAdapter(this)
        reportsRecyclerView.adapter = reportsAdapter
    }
    @SuppressLint("SetTextI18n")
    private fun initViews(){
        // requestWindowFeature must come before setContentView, or the platform throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.activity_new_strategy_portfolio_profile)

        subPortfolioId = "${intent.getStringExtra("subPortfolioId")}"
        replicatePortfolio = findViewById(R.id.replicate_portfolio)
        sTitleText = findViewById(R.id.s_title_text)
        sText = findViewById(R.id.s_text)
        val description = findViewById<TextView>(R.id.model_portfolio_detailed)
        // Both S views stay hidden until a stock with a Sell call loads its prices.
        sTitleText.text = Html.fromHtml("This is long/short portfolio, S denotes Sell.")
        sTitleText.visibility = View.GONE
        sText.visibility = View.GONE
        dateTextView = findViewById(R.id.date)
        disclaimerButton = findViewById(R.id.strategyPortfolioProfileDisclaimerButton)
        parentLayout = findViewById(R.id.parent_layout)
        bannerImage = findViewById(R.id.model_portfolio_image)
        constituentNoDataTextView = findViewById(R.id.constituents_no_data_textview)
        reportsNoDataText = findViewById(R.id.reports_no_data_textview)

        parentLayout.visibility = View.GONE
        // The Intent must carry portfolioId and description as strings. A missing extras bundle or
        // a missing value throws here.
        portfolioId = intent.extras!!["portfolioId"] as String
        description.text = intent.extras!!["description"] as String
        lineChart = findViewById(R.id.linechart)
        chartContainer = findViewById(R.id.chartContainer)

    // Opens ContactUsActivity with the portfolio id, name, a type code and the constituents list.
    // The list goes as a parcelable extra, so its item type must be Parcelable.
    replicatePortfolio.setOnClickListener {
        val contactUsIntent = Intent(this, ContactUsActivity::class.java)
        contactUsIntent.putExtra("portfolioId", portfolioId)
        contactUsIntent.putExtra("fromScreen", "PORTFOLIO_PROFILE")

        // constituents that cannot be traded
        val untradableIndices = constituents.indices.filter {i ->
            !constituents[i].isTradable
        }
        // "2" means every constituent is untradable.
        type = null
        // An empty list never gives "2" because isNotEmpty is checked first. With three
        // constituents of which none is tradable, the filter finds 3 indices and type becomes "2".
        if(constituents.isNotEmpty() && untradableIndices.size == constituents.size)
            type = "2"
        // type is recomputed on each click. Otherwise an empty list gives "1" and a non-empty
        // list gives "3".
        if(!(type?.equals("2", true) == true)) {
                type = if (constituents.isEmpty()) "1"
               else "3"
        }
        type?.let { contactUsIntent.putExtra("type", it) }
        contactUsIntent.putExtra("portfolioName", portfolioName)
        contactUsIntent.putParcelableArrayListExtra("stockAndPriceList", constituents)
        startActivity(contactUsIntent)
    }
    // The listener is attached only if the button exists in the layout. The disclaimer is
    // forwarded only when non-empty, so a null or empty one leaves the DISCLAIMER extra absent.
    disclaimerButton?.setOnClickListener {
        val disclaimerIntent = Intent(context, CommonDisclaimerScreen::class.java)
        disclaimerIntent.putExtra("from_screen", "PORTFOLIO_CONSTITUENTS")
        if (disclaimer != null && disclaimer!!.isNotEmpty()) {
            disclaimerIntent.putExtra("DISCLAIMER", disclaimer)
        }
        startActivity(disclaimerIntent)
    }
}
}
