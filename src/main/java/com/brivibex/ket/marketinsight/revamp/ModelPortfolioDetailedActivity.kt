package com.brivibex.ket.marketinsight.revamp

import android.annotation.SuppressLint
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.Paint
import android.net.Uri
import android.os.Bundle
import android.text.Html
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.Window
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.Spinner
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.ui.SecureActivity
import app.ui.ResultTableActivity
import app.ui.TransitionHelper
import app.chart.view.ChartBuilder
import com.facebook.shimmer.ShimmerFrameLayout
import com.github.mikephil.charting.charts.LineChart
import com.github.mikephil.charting.components.Legend
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.components.YAxis
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.data.LineDataSet
import com.brivibex.chart.draw.ChartConstants
import com.brivibex.chart.settings.ChartSettings
import com.brivibex.connection.ConnectionManager
import com.brivibex.ket.R
import com.brivibex.ket.account.AccountDetails
import com.brivibex.ket.app.LocalCache
import com.brivibex.ket.exchange.Exchange
import com.brivibex.ket.portfolio.CommonDisclaimerScreen
import com.brivibex.ket.quote.IndicatorScreen
import com.brivibex.ket.vieworders.ViewOrders
import com.brivibex.parser.responses.ResponseParser
import com.brivibex.parser.util.ExternalModifiers
import com.brivibex.ui.scroll.ScrollingTextView
import com.squareup.picasso.Picasso
import config.AppConfig
import d4.InsightItem as MarketTalkDataItem
import popup.ChartTypePopup
import popup.PopupBuilder
import popup.PopupItem
import prefs.PreferenceStore
import app.quote.ChartRequestBuilder
import app.util2.DateFormatter
import app.util2.StreamUtils
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Collections
import java.util.Date
import java.util.HashMap
import java.util.Hashtable
import java.util.Locale
import java.util.Vector
import chart.format.ValueFormatter as ChartValueFormatter
import java.text.DecimalFormat

class ModelPortfolioDetailedActivity : SecureActivity(), SubPortfolioAdapter.OnItemSelectedListener {
    private var subPortfolioTitle: String? = null
    private var descriptionTitleText: TextView? = null
    private lateinit var lineDataSet: LineDataSet
    private var underlinedLink: TextView? = null
    private var descriptionButton: TextView? = null
    private var regionTitleText: TextView? = null
    private var subPortfolioInfoText: TextView? = null
    private var benchmarkText: TextView? = null
    private var descriptionBodyText: TextView? = null
    private var timeRangeButton1: Button? = null
    private var timeRangeButton2: Button? = null
    private var timeRangeButton3: Button? = null
    private var timeRangeButton4: Button? = null
    private var timeRangeButton5: Button? = null
    private var descriptionText: TextView? = null
    private var portfolioImage: ImageView? = null
    private lateinit var lineChart: LineChart
    private var linkText: TextView? = null
    private var crossHairButton: ImageButton? = null
    private var chartTypeButton: ImageButton? = null
    private var chartSettingsImage: ImageView? = null
    private var indicatorButton: ImageButton? = null
    private var chartLayout: LinearLayout? = null
    private var durationSpinner: Spinner? = null
    private var scrollingTitleText: ScrollingTextView? = null
    private var exchangeNoteText: TextView? = null
    private var loadingText: TextView? = null
    private var quoteSummaryText: TextView? = null
    private var chartStatusText: TextView? = null
    private lateinit var sTitleText: TextView
    private lateinit var sText: TextView
    private lateinit var dateTextView: TextView
    private lateinit var portfolioProfileTitle: TextView
    private val chartSettings: ChartSettings = ChartSettings()
    private var parentLayout: RelativeLayout? = null
    private var preferences: PreferenceStore? = null
    private var pageIndex: String = "0"
    private var constituentsLayout: LinearLayout? = null
    private lateinit var replicatePortfolio: LinearLayout
    private var warrantsLayout: LinearLayout? = null
    private lateinit var shimmerLayout: ShimmerFrameLayout
    private var emptyStateLayout: RelativeLayout? = null
    private var chartHeaderLayout: LinearLayout? = null
    private var constituentsEmptyText: TextView? = null
    private var reportsTitleText: TextView? = null
    private lateinit var headerNoData: TextView
    private var disclaimerCard: CardView? = null
    private var chartCard: CardView? = null
    private var subPortfolioLayout: RelativeLayout? = null
    private var performanceLayout: LinearLayout? = null
    private var disclaimerButton: Button? = null
    private var portfolioValuesCache = Hashtable<String, Float>()
    private var msciValuesCache = Hashtable<String, Float>()
    private var subPortfolioIdsByName = Hashtable<String, String>()
    /**
     * Keyed by yyyy-MM-dd date text. Filled by PORTFOLIO_PERFORMANCE and read by
     * buildPortfolioEntries.
     */
    private var portfolioValuesByDate = Hashtable<String, Float>()
    /**
     * Keyed by yyyy-MM-dd date text. Filled by MSCI_PORTFOLIO_PERFORMANCE and read by
     * buildMsciEntries.
     */
    private var msciValuesByDate = Hashtable<String, Float>()
    private var weightsByFactsetId = Hashtable<String, String>()
    private val intValues = ArrayList<Int>()
    private var portfolioDates = ArrayList<String>()
    private val formattedDates = ArrayList<String>()
    private var msciDates = ArrayList<String>()
    private val msciDisplayDates = ArrayList<String>()
    private var subPortfolioTitles = ArrayList<String>()
    private var filteredDates = ArrayList<String>()
    private var msciValueList = ArrayList<Float>()
    private var portfolioValueList = ArrayList<Float>()
    private var reportItems = ArrayList<MarketTalkDataItem>()
    private var reportsListCommon = ArrayList<MarketTalkDataItem>()
    private var constituents = ArrayList<MarketTalkDataItem>()
    private var stockPriceList = ArrayList<MarketTalkDataItem>()
    private var portfolioMaxValue: Float? = null
    private var portfolioMinValue: Float? = null
    private var msciMaxValue: Float? = null
    private var msciMinValue: Float? = null
    private var leftAxisMax: Float? = null
    private var leftAxisMin: Float? = null
    /**
     * Maps factset id to exchange code; the first value stored for an id is kept.
     */
    private var factsetValueMap: HashMap<String, String> = HashMap()
    /**
     * Same order and size as subPortfolioTitles.
     */
    private val subPortfolioDetails = ArrayList<MarketTalkDataItem>()
    private val performanceList = ArrayList<MarketTalkDataItem>()
    private val msciPerformanceList = ArrayList<MarketTalkDataItem>()
    private val indicatorNames = ArrayList<String>()
    private val indicatorValues = ArrayList<String>()
    private val indicatorList = ArrayList<String>()
    private var descriptionHtml: String? = null
    private var disclaimerText: String? = null
    private var pendingChartRedraw: Boolean = false
    private var chartTypePopup: ChartTypePopup? = null
    private var chartDrawer: ChartBuilder? = null
    private val requestBundle = Hashtable<String, Any>()

    /** Trade answers 120 when the user chose to see the order list. */
    private val viewOrdersResultCode = 120
    private var isRefreshing: Boolean = false
    private var chartTypeIndex: Int = 0
    private var isUserSelectingDuration: Boolean = false
    /**
     * Forces the 3-month duration on the first chart load only.
     */
    private var isFirstLoad: Boolean = true
    private var isInitialSubPortfolioSelection: Boolean = true
    /**
     * Starts at 0, so a first selection of item 0 is ignored by selectSubPortfolio.
     */
    private var selectedSubPortfolioPosition: Int = 0
    private var subPortfolioSpinner: Spinner? = null
    private lateinit var reportsAdapter: RelatedResearchAdapter
    private lateinit var constituentadapter: MarketInsightAdapter
    private lateinit var adapter: SubPortfolioAdapter
    private lateinit var reportsRecyclerView: RecyclerView
    private lateinit var recyclerViewVMB: RecyclerView
    private lateinit var portfolioConstituentsRecyclerview: RecyclerView
    private var subPortfolioName: String? = null
    private var portfolioName: String? = null
    private var portfolioTitle: String? = null
    private var subPortfolioType: String? = null
    private var wallpaperUrl: String? = null
    private var imageUrl: String? = null
    private var linkUrl: String? = null
    private var subPortfolioId: String? = null
    private var portfolioId: String? = null
    private var description: String? = null
    private var title: String? = null
    private var sectionTitle: String? = null
    private var quoteSummary: String? = null
    private var replicateType: String? = null
    private var tradeSymbol: String? = ""
    private var quoteSymbol: String? = ""
    private var symbol: String? = null
    private var exchangeCode: String? = null
    private var marketName: String? = null
    private var stockName: String? = null
    private var factsetId: String? = null
    private var stockDate: String? = null
    private var endWeight: String? = null
    private var callType: String? = null
    private var singleStockItem = MarketTalkDataItem()

    /**
     * Chart types: 0 line, 1 area, 2 OHLC, 3 candle. The same indexes pick the toolbar icon and
     * the popup row. The choice is saved before the host check, so it persists even when nothing
     * is drawn. Nothing is drawn until setupChartSettings has created chartDrawer. preferences
     * must already be set, which happens only for ETF and Warrants sections.
     */
    private fun applyChartType(selectedType: Int, forceRedraw: Boolean) {
        preferences!!.putInt("SELECTED_CHART_TYPE", selectedType)

        if (getResponseParser() == null) return

        chartDrawer?.let { drawer ->
            when (selectedType) {
                0 -> drawer.drawLineChart(
                    chartSettings,
                    chartLayout,
                    getColor(R.color.secondary)
                )

                1 -> drawer.drawAreaChart(
                    chartSettings,
                    chartLayout,
                    getColor(R.color.secondary),
                    getColor(R.color.secondary_50)
                )

                2 -> drawer.drawOhlcChart(
                    chartSettings,
                    chartLayout,
                    -18928,
                    -64768
                )

                3 -> drawer.drawCandleChart(
                    chartSettings,
                    chartLayout,
                    -18928,
                    -64768
                )
            }
        }
    }

    /**
     * Rebuilds both series for a range label ("ALL", "Launch", "1Y", "6M", "3M", "1M") and
     * redraws. The portfolio builder runs first; it resets formattedDates, which the x-axis
     * formatter reads.
     */
    private fun drawChart(text: String) {

        lineChart.clear()
        // The value lists hold this range's values only, so the left-axis maximum is taken from
        // them.
        portfolioValueList.clear()
        msciValueList.clear()
        intValues.clear()
        val allLineDataSets = LineData()
        val portfolioEntries = buildPortfolioEntries(text)
        val msciEntries = buildMsciEntries(text)

        // The two data sets share the left axis and use identical styling apart from line colour.
        lineDataSet = LineDataSet(portfolioEntries, null)
        val msciLineDataSet = LineDataSet(msciEntries, null)

        val legend = lineChart.legend
        legend.setForm(Legend.LegendForm.NONE)

        lineDataSet.let {
            it.setAxisDependency(YAxis.AxisDependency.LEFT)
            it.setLineWidth(1f)
            it.setDrawValues(false)
            it.setColor(Color.parseColor("#339cff"))
            it.setCircleRadius(6f)
            it.setCircleHoleRadius(3f)
            it.setDrawCircles(false)
            it.setDrawFilled(true)
            it.setHighlightEnabled(true)
            it.setHighLightColor(Color.BLUE)
            it.setValueTextSize(12f)
            it.setValueTextColor(Color.DKGRAY)
            it.setMode(LineDataSet.Mode.LINEAR)
        }
        allLineDataSets.addDataSet(lineDataSet)

        msciLineDataSet.let {
            it.setAxisDependency(YAxis.AxisDependency.LEFT)
            it.setLineWidth(1f)
            it.setDrawValues(false)
            it.setColor(Color.parseColor("#ed7d32"))
            it.setCircleRadius(6f)
            it.setCircleHoleRadius(3f)
            it.setDrawCircles(false)
            it.setDrawFilled(true)
            it.setHighlightEnabled(true)
            it.setHighLightColor(Color.BLUE)
            it.setValueTextSize(12f)
            it.setValueTextColor(Color.DKGRAY)
            it.setMode(LineDataSet.Mode.LINEAR)
            allLineDataSets.addDataSet(it)
        }

        val chart = lineChart
        chart.description.setTextSize(12f)
        chart.description.setEnabled(false)
        chart.animateX(500)
        chart.setData(allLineDataSets)
        chart.setPinchZoom(true)
        chart.axisLeft.setDrawZeroLine(false)
        chart.xAxis.setDrawGridLines(false)
        chart.axisLeft.setDrawLabels(false)
        chart.axisRight.setDrawLabels(false)
        chart.axisLeft.setDrawAxisLine(false)
        chart.axisRight.setDrawAxisLine(false)
        chart.axisLeft.setDrawGridLines(false)
        chart.axisRight.setDrawGridLines(false)
        chart.axisRight.setEnabled(true)
        chart.setExtraLeftOffset(10f)
        chart.setExtraRightOffset(30f)

        val axis = lineChart.xAxis
        axis.setPosition(XAxis.XAxisPosition.BOTTOM)
        axis.setGranularityEnabled(true)
        axis.setGranularity(1f)
        axis.setYOffset(1f)
        axis.setAxisMinimum(0f)
        axis.setValueFormatter(DateAxisFormatter(formattedDates))
        // The axis ends at the last index of the shorter series of the range: 250 portfolio points
        // and 240 MSCI points give a maximum of 239.
        axis.setAxisMaximum(((if (msciEntries.size < portfolioEntries.size) msciEntries else portfolioEntries).size - 1).toFloat())
        axis.setLabelCount(4, true)

        val yAxis = lineChart.axisLeft
        if (portfolioValueList.isNotEmpty()) {
            val pList = portfolioValueList
            portfolioMaxValue = pList.maxOrNull()
        }

        if (msciValueList.isNotEmpty()) {
            val mList = msciValueList
            msciMaxValue = mList.maxOrNull()
        }
        // The left-axis top is the larger of the two series maxima, or whichever one exists.
        // Portfolio 132.5 and MSCI 118.0 give 132.5. When neither series has values it stays null
        // and the axis maximum is not set.
        leftAxisMax = if (portfolioMaxValue == null) {
            msciMaxValue
        } else if (msciMaxValue != null) {
            portfolioMaxValue!!.coerceAtLeast(msciMaxValue!!)
        } else {
            portfolioMaxValue
        }
        leftAxisMin = if (portfolioMinValue == null) {
            msciMinValue
        } else if (msciMinValue != null) {
            portfolioMinValue!!.coerceAtLeast(msciMinValue!!)
        } else {
            portfolioMinValue
        }
        leftAxisMax?.let { yAxis.setAxisMaximum(it) }
        leftAxisMin?.let { yAxis.setAxisMinimum(it) }
        lineChart.axisLeft.setValueFormatter(DecimalValueFormatter())
        lineChart.axisRight.setValueFormatter(EmptyValueFormatter())
        lineChart.notifyDataSetChanged()
        lineChart.invalidate()
    }

    private fun buildPortfolioEntries(text: String): ArrayList<Entry> {
        Log.d("subportfolioName", subPortfolioName.toString())
        val dateValues = ArrayList<Entry>()
        val portValues = ArrayList<Float>()
        var customDate = filterDatesByRange(portfolioDates, text)
        Log.d("newDate", "customDate:$portfolioDates")
        customDate.sort()
        Log.d("myDatelogsort", "after sort customDate:$customDate")
        var msciStartDate = ""
        // When the sorted dates contain this start date, everything before it is dropped; if the
        // date is absent the list is kept whole.
        if (subPortfolioName?.startsWith("Thailand", true) == true) {
            msciStartDate = "2021-10-07"
            val index = customDate.indexOf(msciStartDate)
            if (index != -1) {
                customDate = ArrayList(customDate.subList(index, customDate.size))
            }
        } else if (subPortfolioName?.startsWith("Vietnam", true) == true) {
            msciStartDate = "2021-11-04"
            val index = customDate.indexOf(msciStartDate)
            if (index != -1) {
                customDate = ArrayList(customDate.subList(index, customDate.size))
            }
        } else if (subPortfolioName?.startsWith("Singapore", true) == true) {
            msciStartDate = "2023-05-31"
            val index = customDate.indexOf(msciStartDate)
            if (index != -1) {
                customDate = ArrayList(customDate.subList(index, customDate.size))
            }
        }
        formattedDates.clear()
        val portDateFormatter = SimpleDateFormat("yyyy-MM-dd")
        val chartDateFormatter = SimpleDateFormat("dd-MM-yyyy")
        val portDateValid = customDate.isNotEmpty()
        if (portDateValid) {

            for (portDateIndex in customDate.indices) {
                // Only ten-character yyyy-MM-dd strings get an axis label, rewritten as
                // dd-MM-yyyy.
                if (customDate.isNotEmpty() && customDate[portDateIndex].length == 10) {
                    val formattedPortDate = portDateFormatter.parse(customDate[portDateIndex])!!
                    formattedDates.add(chartDateFormatter.format(formattedPortDate))
                }
                // A date missing from portfolioValuesByDate, for example one whose value had
                // several dots, adds no point.
                val portDateValue = portfolioValuesByDate[customDate[portDateIndex]]
                if (portDateValue != null) {
                    portValues.add(portDateValue)
                    intValues.add(portDateValue.toInt())
                }

            }
        }

        if (portValues.isNotEmpty()) {
            portfolioValueList.addAll(portValues)
        }

        // The x value is the position among dates that have a value, not a date. The two series
        // therefore line up by index, and the axis formatter reads formattedDates by the same
        // index.
        for (i in portValues.indices) {
            dateValues.add(Entry(i.toFloat(), portValues[i]))

        }
        return dateValues
    }

    private fun buildMsciEntries(text: String): ArrayList<Entry> {
        val msciDateValues = ArrayList<Entry>()
        val msciValues = ArrayList<Float>()
        var customDate = filterDatesByRange(msciDates, text)
        Log.d("newDate", "customDatemsci:$msciDates")
        customDate.sort()
        Log.d("myDatelogsort", "after sort customDate msci:$customDate")
        var msciStartDate = ""
        // Same start-date trim as the portfolio series. When both lists contain the date, the two
        // series begin together.
        if (subPortfolioName?.startsWith("Thailand", true) == true) {
            msciStartDate = "2021-10-07"
            val index = customDate.indexOf(msciStartDate)
            if (index != -1) {
                customDate = ArrayList(customDate.subList(index, customDate.size))
            }
        } else if (subPortfolioName?.startsWith("Vietnam", true) == true) {
            msciStartDate = "2021-11-04"
            val index = customDate.indexOf(msciStartDate)
            if (index != -1) {
                customDate = ArrayList(customDate.subList(index, customDate.size))
            }
        } else if (subPortfolioName?.startsWith("Singapore", true) == true) {
            msciStartDate = "2023-05-31"
            val index = customDate.indexOf(msciStartDate)
            if (index != -1) {
                customDate = ArrayList(customDate.subList(index, customDate.size))
            }
        }
        msciDisplayDates.clear()
        for (msciDateIndex in customDate.indices) {
            msciDisplayDates.add(customDate[msciDateIndex])

            val msciDateValue = msciValuesByDate[customDate[msciDateIndex]]
            if (msciDateValue != null) {
                msciValues.add(msciDateValue)
                intValues.add(msciDateValue.toInt())
            }
        }

        if (msciValues.isNotEmpty()) {
            msciValueList.addAll(msciValues)

        }
        for (msciIndex in msciValues.indices) {

            msciDateValues.add(Entry(msciIndex.toFloat(), msciValues[msciIndex]))

        }
        return msciDateValues
    }

    /**
     * Strips a trailing " Model Portfolio" from subPortfolioType, then returns the last title
     * contained in what remains, or 0 when none is. Example: "Asia Growth Model Portfolio" with
     * titles ["Income", "Growth"] gives 1. Matching is by substring, so a title found inside a
     * longer word also counts.
     */
    private fun findInitialSubPortfolioIndex(): Int {
        var milkIndex = 0
        val type = subPortfolioType?.substringBeforeLast(" Model Portfolio")

        for (index in subPortfolioTitles.indices) {
            val name = subPortfolioTitles[index]
            if (type != null && type.contains(name)) {
                milkIndex = index
            }
        }
        return milkIndex
    }

    /**
     * A non-empty slot adds its value to indicatorNames and returns it with ':' turned into ','
     * plus a trailing '|', e.g. "RSI:14" gives "RSI,14|". An empty slot contributes nothing.
     */
    private fun buildIndicatorValueParam(key: String): String {
        var value = preferences?.getString(key)

        if (!value.equals("", ignoreCase = true)) {
            value?.let {

                indicatorNames.add(it)
            }
            value = value?.replace(":".toRegex(), ",") + "|"

        }
        return value ?: ""
    }

    /**
     * Builds the display code from a factset id of the form code-market. A code with a dot keeps
     * the part before the last dot, lowercases the part after it, and appends the display counter
     * for the exchange cached in factsetValueMap: "XYZ.A-US" becomes "XYZa" plus the counter.
     * Without a dot, only TH and US codes get a counter, and a US exchange of "NAS" is looked up
     * as "NMS". An id without a dash yields an empty string.
     */
    private fun formatStockCode(factSetId: String): String {
        var stockCode = ""
        val market = factSetId.substringAfterLast("-")
        val exchange = factsetValueMap[factSetId]

        if (factSetId.contains("-", ignoreCase = false)) {
            stockCode = factSetId.substringBeforeLast("-")

            if (stockCode.contains(".", ignoreCase = false)) {
                val code = stockCode.substringAfterLast(".")
                val suffix = stockCode.substringBeforeLast(".")
                val formattedName = code.lowercase(Locale.ROOT)
                stockCode = suffix + formattedName
                stockCode += Exchange.getInstance(context).getDisplayCounter(exchange)
            } else {
                when {
                    market.equals("TH", ignoreCase = true) -> {
                        stockCode += Exchange.getInstance(context).getDisplayCounter(exchange)
                    }

                    market.equals("US", ignoreCase = true) -> {
                        val formattedExchange = if (exchange.equals("NAS", ignoreCase = true)) {
                            "NMS"
                        } else {
                            exchange
                        }
                        stockCode += Exchange.getInstance(context).getDisplayCounter(formattedExchange)
                    }
                }
            }
        }

        return stockCode
    }

    /**
     * Applies the response to the chart, sets orientation back to unspecified and ends any refresh
     * started from onActivityResult.
     */
    private fun handleChartResponse(parser: ResponseParser) {
        loadingText!!.visibility = View.GONE
        chartStatusText!!.visibility = View.VISIBLE

        DateFormatter.formatTime(2)

        if (exchangeCode != null && "HKG" == exchangeCode) {
            exchangeNoteText?.visibility = View.GONE
        } else {
            exchangeNoteText?.visibility = View.GONE
        }

        setResponseParser(parser)
        setupChartSettings(parser)

        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
        isRefreshing = false
    }

    /**
     * Stores the raw XML for openIndicatorScreen and setupChartSettings, and marks LocalCache so
     * later opens skip the download.
     */
    private fun handleIndicatorXmlResponse(parser: ResponseParser) {
        dismissProgressDialog()
        val xml = parser.getValue("rawresponse") as String
        preferences!!.putString("STORE_INDICATOR_XML", xml)
        LocalCache.getInstance(this)
            .put("INDICATOR_REFRESH", "INDICATOR_REFRESH")
        openIndicatorScreen()

    }

    /**
     * Quote array positions used: 0 quote symbol, 2 open, 4 high, 3 low, 10 last price. The last
     * price is shown with two decimals, e.g. "12.3456" becomes "12.35". For Warrants the quote
     * also triggers the 12-month line chart and the duration spinner.
     */
    private fun handleQuoteResponse(parser: ResponseParser) {
        val quoteParser = parser.getValue("Quotes") as Array<*>
        val externalMap = parser.getValue("External Modifier") as Hashtable<String, Any?>

        tradeSymbol = externalMap["TRADESYMBOL"] as String?
        quoteSymbol = quoteParser[0].toString()
        stockName = externalMap["NAME"] as String?
        singleStockItem.setStockName(stockName)
        exchangeCode = externalMap["EXC"] as String?

        val changePercent = externalMap["CHANGE_PERCENT"] as String?
        singleStockItem.setChangePercent(changePercent)
        val lastPrice = quoteParser[10] as String
        val formattedLastPrice = "%.2f".format(lastPrice.toFloat())
        singleStockItem.setClosingPrice(formattedLastPrice)
        quoteSummary =
            "O : ${quoteParser[2]}; H : ${quoteParser[4]}; L : ${quoteParser[3]}; Chg% : $changePercent%"
        quoteSummaryText!!.text = quoteSummary
        if (sectionTitle != null && sectionTitle!!.startsWith("Warrants", ignoreCase = true)) {
            fetchWarrantData()
            setupDurationSpinner()
        }
    }

    /**
     * Parses the stored XML, blanks any saved slot that names a removed indicator, then opens the
     * picker with request code 1.
     */
    private fun openIndicatorScreen() {
        chartSettings.parseXMLContent(preferences!!.getString("STORE_INDICATOR_XML"))
        val indicatorData = chartSettings.fullIndicatorData
        clearRemovedIndicators()
        val intent = Intent(this, IndicatorScreen::class.java)
        intent.putExtra(
            "CHART_KEYS",
            StreamUtils.keysToArray(indicatorData)
        )
        intent.putExtra("Response", indicatorData)
        startActivityForResult(intent, 1)
    }

    /**
     * Indicator slots are numbered 1 to 6. A slot whose saved value appears in removedIndicators
     * is cleared.
     */
    private fun clearRemovedIndicators() {
        for (index in 1 until 7) {
            if (chartSettings.removedIndicators.contains(preferences?.getString("INDICATOR_VALUES_$index"))) {
                preferences?.putString("INDICATOR_VALUES_$index", "")
            }
        }
    }

    /**
     * Requests chart data for the chosen duration. The first call always uses spinner position 3
     * ("3:month"); later calls use the saved SELECTED_DURATION_MI, default 3. Indicator slots 1 to
     * 6 are joined with "|" and the trailing bar removed: "RSI:14" and "MA:20" give
     * "RSI,14|MA,20".
     */
    private fun loadChartData() {
        if (symbol?.isEmpty() == true) {
            return
        }
        setResponseParser(null)
        chartLayout!!.removeAllViews()

        showProgressDialog("Fetching Charts...", false)

        indicatorNames.clear()
        indicatorValues.clear()
        indicatorList.clear()
        clearRemovedIndicators()
        var indicatorParam = ""
        for (index in 1 until 7) {
            indicatorParam += buildIndicatorValueParam("INDICATOR_VALUES_$index")
        }
        if (indicatorParam.endsWith("|")) {
            indicatorParam = indicatorParam.substring(0, indicatorParam.length - 1)
        }
        val loadingMessage = if (isRefreshing) {
            "Refreshing..."
        } else {
            "Loading..."
        }
        showProgressDialog(loadingMessage, false)
        chartLayout?.removeAllViews()
        chartStatusText?.visibility = View.GONE
        val selectedPosition: Int?
        if (isFirstLoad) {
            selectedPosition = 3
            isFirstLoad = false
        } else {
            selectedPosition = preferences?.getInt("SELECTED_DURATION_MI", 3)
        }
        val durationFor = mapDurationToResolution(selectedPosition ?: 3)
        durationSpinner?.setSelection(selectedPosition ?: 3)

        // Intraday durations "0:day" and "5:day" send no indicators.
        val intraDayTimeIndex =
            if (!durationFor.equals("0:day", true) && !durationFor.equals("5:day", true)) {
                indicatorParam
            } else {
                ""
            }

        if (exchangeCode == null || "" == exchangeCode) {
            exchangeCode = Exchange.getInstance(context)
                .getExchangeId(marketName)
        }
        // KLS uses the trading symbol when one is known. Warrants use the quote symbol with the
        // constituent line chart, and everything else uses symbol.
        if ("KLS"
                .equals(exchangeCode, ignoreCase = true) && tradeSymbol != null && tradeSymbol != ""
        ) {
            ChartRequestBuilder(messageHandler, context).requestIntraHistoryChart(
                tradeSymbol,
                durationFor,
                exchangeCode,
                pageIndex,
                intraDayTimeIndex
            )
        } else if (sectionTitle!!.startsWith("Warrants", ignoreCase = true)) {
            ChartRequestBuilder(messageHandler, context).requestConstituentLineChart(
                quoteSymbol,
                durationFor,
                exchangeCode,
                pageIndex,
                ""
            )
        } else {
            ChartRequestBuilder(messageHandler, context).requestIntraHistoryChart(
                symbol,
                durationFor,
                exchangeCode,
                pageIndex,
                intraDayTimeIndex
            )
        }
    }

    /**
     * Always asks for 12 months of the constituent line chart, picking the symbol the same way
     * loadChartData does. symbol must be set, which the ETFSW_DESCRIPTION handler does.
     */
    private fun fetchWarrantData() {
        if (symbol!!.isEmpty()) {
            return
        }
        setResponseParser(null)
        if (exchangeCode == null || "" == exchangeCode) {
            exchangeCode = Exchange.getInstance(context)
                .getExchangeId(marketName)
        }
        if ("KLS"
                .equals(exchangeCode, ignoreCase = true) && tradeSymbol != null && tradeSymbol != ""
        ) {
            ChartRequestBuilder(messageHandler, context).requestConstituentLineChart(
                tradeSymbol,
                "12:month",
                exchangeCode,
                pageIndex,
                ""
            )
        } else if (sectionTitle?.startsWith("Warrants", ignoreCase = true) == true) {
            ChartRequestBuilder(messageHandler, context).requestConstituentLineChart(
                quoteSymbol,
                "12:month",
                exchangeCode,
                pageIndex,
                ""
            )
        } else {
            ChartRequestBuilder(messageHandler, context).requestConstituentLineChart(
                symbol,
                "12:month",
                exchangeCode,
                pageIndex,
                ""
            )
        }
    }

    /**
     * Each request kind matches one or two type strings; a report of any other type sends nothing.
     */
    private fun dispatchReportItem(item: MarketTalkDataItem) {
        val type = item.type
        when {
            type == getString(R.string.device_data_stockreports) || type == getString(R.string.device_data_report) -> {
                fetchStockReport(item.docId)
            }

            type == getString(R.string.device_data_press_release) || type == getString(R.string.device_data_press_releases) -> {
                fetchRelatedReport(item.docId)
            }

            type == getString(R.string.device_data_cn_report) || type == getString(R.string.device_data_cn_reports) -> {
                fetchResearchReport(item.docId)
            }

            type == getString(R.string.device_data_articles_reports) -> {
                fetchArticleReport(item.docId)
            }
        }
    }

    private fun fetchPortfolioDescription() {
        showProgressDialog("Loading", false)
        val request = MarketInsightRequests(messageHandler, context)
        request.getEtfSwitchDescription(portfolioId)
    }

    /**
     * Environment 2 uses a fixed host; every other environment builds the address from
     * AppConfig.host.
     */
    private fun requestIndicatorXml() {
        showProgressDialog(resources.getString(R.string.loading_message), false)
        val baseUrl = when (AppConfig.environment) {
            2 -> "https://mobile.broker.example/indicator.xml"
            else -> "http://${AppConfig.host}/app/indicator.xml"
        }
        ConnectionManager.getInstance(context)
            .getRequest(baseUrl, messageHandler)
    }

    /**
     * Ids come from toString of response fields, so a missing field arrives as "null" and is
     * skipped like an empty id.
     */
    private fun fetchRelatedReport(id: String?) {
        if (id != null) {
            if (!id.equals("null", true) && id.isNotEmpty()) {
                MarketInsightRequests(messageHandler, context).getMacroDescription(id)
            }
        }


    }

    /**
     * A symbol containing "MY" is sent to KLS. Everything from the first dot on is dropped, e.g.
     * "1234.MY" becomes "1234". symbol is changed in place, so later chart requests use the short
     * form.
     */
    private fun fetchSymbolDetails() {
        if (symbol != null) {
            if (symbol!!.contains("MY", ignoreCase = false)) {
                exchangeCode = "KLS"
            }
            symbol = symbol!!.substringBefore(".")

            requestBundle["exchangeId"] = exchangeCode
            requestBundle["symbol"] = symbol
            ChartRequestBuilder(messageHandler, context).requestQuote(requestBundle)
        }
    }

    private fun fetchPortfolioDetails(id: String) {
        showProgressDialog("Loading...", false)
        Log.d("DESCRIPTION_REQUEST", Calendar.getInstance().time.toString())

        MarketInsightRequests(messageHandler, context).getPortfolioDescription(id)
    }

    /**
     * Sorts fullDates in place, so the caller's list is reordered too. "Launch" and "ALL" return
     * that same list instance, not a copy. For the other labels the cutoff is the latest date
     * moved back by the span, and only dates strictly after the cutoff are kept. An unknown label
     * leaves the cutoff at the latest date, so no date is kept. With an empty input the current
     * filteredDates field is returned unchanged.
     */
    private fun filterDatesByRange(
        fullDates: ArrayList<String>,
        selectedLabel: String
    ): ArrayList<String> {
        fullDates.sort()
        Log.d("myDatelog", "dateList:$fullDates")
        val calendar = Calendar.getInstance()
        val currentDate = calendar.time
        calendar.add(Calendar.MONTH, -1)
        val startDate = calendar.time
        val sdf = SimpleDateFormat("yyyy-MM-dd")

        var startDateParsed: Date? = null
        if (fullDates.isNotEmpty()) {
            startDateParsed = sdf.parse(fullDates[fullDates.size - 1])
            val start = startDateParsed!!
            calendar.time = start
            when (selectedLabel) {
                "Launch", "ALL" -> return fullDates
                "1Y" -> {
                    calendar.add(Calendar.YEAR, -1)
                }

                "6M" -> {
                    calendar.add(Calendar.MONTH, -6)
                }

                "3M" -> {
                    calendar.add(Calendar.MONTH, -3)
                }

                "1M" -> {
                    calendar.add(Calendar.MONTH, -1)
                }
            }
            val filterDate = calendar.time
            // A new list is assigned on each call, so a list returned earlier is not changed by
            // later calls.
            filteredDates = ArrayList()
            Log.d(
                "myDatelog",
                "start:" + sdf.format(start)
            )

            val inputSdf = SimpleDateFormat("yyyy-MM-dd")
            for (date in fullDates) {
                val parsedDate = inputSdf.parse(date)
                if (parsedDate != null && parsedDate.after(filterDate)) {
                    filteredDates.add(inputSdf.format(parsedDate))
                }
            }
        }
        return filteredDates
    }

    private fun fetchArticleReport(id: String?) {
        if (id != null) {
            if (!id.equals("null", true) && id.isNotEmpty()) {
                MarketInsightRequests(messageHandler, context).getSectorReport(id)
            }
        }


    }

    private fun fetchResearchReport(id: String?) {
        if (id != null) {
            if (!id.equals("null", true) && id.isNotEmpty()) {
                MarketInsightRequests(messageHandler, context).getCnReport(id)
            }
        }

    }

    private fun fetchStockReport(id: String?) {
        if (id != null) {
            if (!id.equals("null", true) && id.isNotEmpty()) MarketInsightRequests(
                messageHandler,
                context
            ).getMacroDocument(id)
        }
    }

    private fun fetchSubPortfolioDetails(id: String) {
        showProgressDialog("Loading...", false)
        Log.d("SUBPORTFOLIO_REQUEST", Calendar.getInstance().time.toString())
        MarketInsightRequests(messageHandler, context).getSubPortfolio(id)
    }

    private fun setupRecyclerViews() {
        val layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        portfolioConstituentsRecyclerview.setLayoutManager(layoutManager)
        portfolioConstituentsRecyclerview.setHasFixedSize(true)
        portfolioConstituentsRecyclerview.isNestedScrollingEnabled = false
        constituentadapter = MarketInsightAdapter(this)
        portfolioConstituentsRecyclerview.setAdapter(constituentadapter)

        val reportsLayoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        reportsRecyclerView.setLayoutManager(reportsLayoutManager)
        reportsRecyclerView.isNestedScrollingEnabled = false
        reportsAdapter = RelatedResearchAdapter(this)
        reportsRecyclerView.setAdapter(reportsAdapter)
    }

    /**
     * The indicator XML is downloaded once. After handleIndicatorXmlResponse sets
     * INDICATOR_REFRESH in LocalCache, the stored copy is used.
     */
    private fun openIndicators() {

        if (LocalCache.getInstance(context).contains("INDICATOR_REFRESH") &&
            !LocalCache.getInstance(context).get("INDICATOR_REFRESH").toString().equals("", ignoreCase = true)
        ) {
            openIndicatorScreen()
        } else {
            requestIndicatorXml()
        }
    }

    private fun setupChartButtons() {
        chartTypeButton = findViewById<View>(R.id.btnChartType) as ImageButton
        updateChartTypeIcon(chartTypeIndex)
        chartTypeButton?.setImageResource(R.drawable.ic_chart_selection_area)
        chartTypeButton?.setOnClickListener { view ->
            showChartTypePopup(view)
        }
        chartSettingsImage?.setOnClickListener { showChartTypePopup(chartTypeButton!!) }
    }

    /**
     * Ignored until a chart exists. It flips the cross-hair setting, swaps the icon and passes the
     * setting to the drawer.
     */
    private val crossHairClickListener = View.OnClickListener {

        if (chartDrawer != null) {
            if (chartSettings.isShowCrossHairs) {
                chartSettings.isShowCrossHairs = false
                crossHairButton!!.setImageResource(R.drawable.ic_cross_hair_off)
            } else {
                chartSettings.isShowCrossHairs = true
                crossHairButton!!.setImageResource(R.drawable.ic_cross_hair_on)
            }

            chartDrawer!!.updateCrossHairs(chartSettings)
        }
    }

    /**
     * Indicators open only after a chart has been built.
     */
    private val indicatorClickListener: View.OnClickListener =
        View.OnClickListener {
            if (chartDrawer == null) {
                return@OnClickListener
            }
            openIndicators()
        }

    // Redraws the chart once a redraw was requested
    private val globalLayoutListener = ViewTreeObserver.OnGlobalLayoutListener {
        if (pendingChartRedraw) {
            applyChartType(chartTypeIndex, false)
            pendingChartRedraw = false
        }
    }

    /**
     * Indexes outside 0 to 3 leave the icon unchanged.
     */
    private fun updateChartTypeIcon(chartType: Int) {
        val icon = when (chartType) {
            0 -> R.drawable.ic_chart_selection_area
            1 -> R.drawable.chart_dot500
            2 -> R.drawable.icons8_heikin_ashi_500
            3 -> R.drawable.ic_candlestick_chart
            else -> return
        }
        chartTypeButton!!.setImageResource(icon)
    }

    /**
     * Clears the previous selection's constituents and both performance series before requesting
     * new ones, so responses for this selection start from empty maps.
     */
    private fun showSubPortfolio(position: Int) {
        shimmerLayout.visibility = View.VISIBLE
        shimmerLayout.startShimmer()
        isInitialSubPortfolioSelection = false
        stockPriceList.clear()
        constituents.clear()
        portfolioValuesByDate.clear()
        msciValuesByDate.clear()
        portfolioDates.clear()
        msciDates.clear()
        portfolioConstituentsRecyclerview.visibility = View.GONE
        MarketInsightRequests(messageHandler, context).getPortfolioConstituents(
            subPortfolioDetails[position].subPortfolioId
        )
        MarketInsightRequests(messageHandler, context).getPortfolioPerformance(
            subPortfolioDetails[position].subPortfolioId,
            portfolioId
        )
        MarketInsightRequests(messageHandler, context).getMsciPerformance(portfolioId)
        parentLayout?.visibility = View.VISIBLE

        // Cut to 500 characters plus "...", as in onCreate.
        val description = subPortfolioDetails[position].subPortfolioProfile
        if (description!!.length > 500) {
            val clippedDescription = description.subSequence(0, 500).toString() + "..."
            descriptionText?.text = ResultTableActivity.decodeEntities(clippedDescription)
        } else {
            descriptionText?.text = ResultTableActivity.decodeEntities(subPortfolioDetails[position].subPortfolioProfile)
        }

        val region = subPortfolioDetails[position].subPortfolioRegion
        val subtitle = subPortfolioTitles[position]
        val isInternational = region.equals("international", ignoreCase = true)
        val isMalaysia = region.equals("Malaysia", ignoreCase = true)
        // Regions other than Malaysia and international are shortened to their first four letters:
        // "Singapore" with "Income" gives "Sing Income Portfolio".
        regionTitleText!!.text = when {
            isMalaysia -> "Msia $subtitle Portfolio"
            !isInternational -> region.subSequence(0, 4).toString() + " $subtitle Portfolio"
            else -> "Intl $subtitle Portfolio"
        }

        benchmarkText!!.text = if (isInternational) {
            "MSCI Asia ex Japan "
        } else {
            "MSCI $region "
        }
    }

    /**
     * Default selection 3 matches the "3:month" used on the first chart load.
     */
    private fun setupDurationSpinner() {
        val adapter =
            ArrayAdapter.createFromResource(context, R.array.duration, android.R.layout.simple_spinner_item)
        adapter.setDropDownViewResource(R.layout.spinner_item_dark)
        durationSpinner?.adapter = adapter
        durationSpinner?.setSelection(3)
        durationSpinner?.onItemSelectedListener = durationSelectedListener
    }

    /**
     * Titles are in subPortfolioDetails order, so a spinner position equals a list position.
     */
    private fun setupSubPortfolioSpinner(items: ArrayList<String>) {

        val spinnerItems = items.toTypedArray()
        val adapter = ArrayAdapter(this, android.R.layout.simple_spinner_item, spinnerItems)
        adapter.setDropDownViewResource(R.layout.spinner_item_dark)

        // Show the spinner and set the adapter
        subPortfolioSpinner?.visibility = View.VISIBLE
        subPortfolioSpinner?.adapter = adapter

        // Handle selection
        subPortfolioSpinner?.onItemSelectedListener = SubPortfolioSpinnerListener()
    }

    /**
     * Passes the spinner choice to the horizontal list. The posted click reaches
     * selectSubPortfolio, which ignores it when the position is already current.
     */
    inner class SubPortfolioSpinnerListener : AdapterView.OnItemSelectedListener {

        override fun onItemSelected(
            parentn: AdapterView<*>?,
            overview: View?,
            position: Int,
            id: Long
        ) {
            // Auto-scroll RecyclerView and simulate click on the selected item
            recyclerViewVMB.postDelayed({
                recyclerViewVMB.scrollToPosition(position)
            }, 300)

            // Runs 100 ms after the call above. If no view holder exists at that position yet,
            // nothing is clicked.
            recyclerViewVMB.postDelayed({
                recyclerViewVMB.findViewHolderForAdapterPosition(position)
                    ?.itemView
                    ?.performClick()
            }, 400)
        }

        override fun onNothingSelected(parent: AdapterView<*>?) {
        }
    }

    override fun onSubPortfolioSelected(position: Int) {
        selectSubPortfolio(position)
    }

    /**
     * Rows must stay in chart-type order, since the clicked position is used directly as the chart
     * type.
     */
    private fun showChartTypePopup(anchorView: View) {
        val popupItems = Vector<PopupItem>()
        popupItems.add(
            PopupItem(
                R.drawable.ic_chart_selection_area,
                true,
                R.drawable.ic_chart_selection
            )
        )
        popupItems.add(
            PopupItem(
                R.drawable.chart_dot500,
                true,
                R.drawable.ic_chart_selection
            )
        )
        popupItems.add(
            PopupItem(
                R.drawable.icons8_heikin_ashi_500,
                true,
                R.drawable.ic_chart_selection
            )
        )
        popupItems.add(
            PopupItem(
                R.drawable.ic_candlestick_chart, true,
                R.drawable.ic_chart_selection
            )
        )
        val popupBuilder = PopupBuilder(context, popupItems)
        popupBuilder.setTitleRes(R.drawable.bg_popup_title)
        popupBuilder.setHeaderRes(R.drawable.bg_popup_header)
        popupBuilder.setPadding(3, 3, 3, 3)
        popupBuilder.setSize(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        chartTypePopup = ChartTypePopup(anchorView, popupBuilder)
        chartTypePopup!!.setYOffset(4)
        chartTypePopup?.setBackgroundColorRes(R.color.dialog_background)
        chartTypePopup?.setOnItemClickListener(DialogInterface.OnClickListener { popupDialog, position ->
            popupDialog.dismiss()
            updateChartTypeIcon(position)
            chartTypeIndex = position
            applyChartType(position, true)
        })
        chartTypePopup?.show()
    }

    private fun openPortfolioDescription() {
        val intent = Intent(this, PortfolioDescriptionActivity::class.java)
        intent.putExtra("portfolioId", portfolioId)
        intent.putExtra("image_url", wallpaperUrl)
        startActivity(intent)
    }

    /**
     * A new ChartBuilder is made for every chart response, and the saved chart type (default 0) is
     * drawn with it.
     */
    /** Configuration.ORIENTATION_PORTRAIT (1) or ORIENTATION_LANDSCAPE (2). */
    private fun currentOrientation(): Int = resources.configuration.orientation

    private fun setupChartSettings(parser: ResponseParser) {
        chartSettings.setChartData(parser.getValue("chart_values") as Hashtable<*, *>)
        if (parser.responseCode == 342) {
            chartSettings.setIndicatorNameAndValues(ArrayList<String>())
        }
        chartSettings.setIndicatorXMLResponse(preferences!!.getString("STORE_INDICATOR_XML"))
        chartSettings.setIndicatorNameAndValues(indicatorNames)
        chartSettings.setCrossHairMainChartDateFormat(ChartConstants.CrossHairMainChartDateFormat.DAY_MONTH_YEAR_ddMMyyyy)
        chartSettings.setCrossHairDateFormat(ChartConstants.CrossHairDateFormat.DAY_MONTH_YEAR_ddMMyyyy)
        chartSettings.setGradientStartColor(getColor(R.color.secondary_50))
        chartSettings.setGradientEndColor(getColor(R.color.secondary_50))
        chartSettings.setVolumeBarColor(getColor(R.color.secondary))
        chartSettings.setOutlineIndPositiveColor(getColor(R.color.secondary))
        chartSettings.setTextColor(getColor(R.color.secondary))
        chartSettings.setDateTextColor(getColor(R.color.secondary))
        chartSettings.setShowDate(true)
        chartSettings.setDefaultZoomIn(false)
        if (Configuration.ORIENTATION_PORTRAIT == currentOrientation()) {
            chartStatusText!!.visibility = View.VISIBLE
        } else {
            chartStatusText!!.visibility = View.GONE
        }
        chartDrawer = ChartBuilder(context)
        chartTypeIndex = preferences!!.getInt("SELECTED_CHART_TYPE", 0)
        updateChartTypeIcon(chartTypeIndex)
        applyChartType(chartTypeIndex, false)
    }

    /**
     * Maps spinner position to resolution: 0 "0:day", 1 "5:day", 2 "1:month", 3 "3:month", 4
     * "6:month", 5 "12:month", 6 "36:month". Positions 0 to 6 also write CHART_RESOLUTION into
     * requestBundle. Any other position returns "0:day" and leaves the bundle as it was. Only the
     * two intraday positions switch x labels to HH:mm.
     */
    private fun mapDurationToResolution(selectedPosition: Int): String {
        var durationFor = "36:month"
        when (selectedPosition) {
            0 -> {
                durationFor = "0:day"
                requestBundle["CHART_RESOLUTION"] = durationFor
                chartSettings.setxLabelDateFormat(ChartConstants.XLabelDateFormat.HOUR_MINUTES_HHmm)
            }

            1 -> {
                durationFor = "5:day"
                requestBundle["CHART_RESOLUTION"] = durationFor
                chartSettings.setxLabelDateFormat(ChartConstants.XLabelDateFormat.HOUR_MINUTES_HHmm)
            }

            2 -> {
                durationFor = "1:month"
                requestBundle["CHART_RESOLUTION"] = durationFor
            }

            3 -> {
                durationFor = "3:month"
                requestBundle["CHART_RESOLUTION"] = durationFor
            }

            4 -> {
                durationFor = "6:month"
                requestBundle["CHART_RESOLUTION"] = durationFor
            }

            5 -> {
                durationFor = "12:month"
                requestBundle["CHART_RESOLUTION"] = durationFor
            }

            6 -> {
                requestBundle["CHART_RESOLUTION"] = "36:month"
            }

            else -> {
                durationFor = "0:day"
            }
        }
        return durationFor
    }

    private val durationSelectedListener: AdapterView.OnItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(
                parentView: AdapterView<*>?,
                selectedView: View?,
                position: Int,
                id: Long
            ) {
                isUserSelectingDuration = true
                preferences?.putInt("SELECTED_DURATION_MI", position)
                // Indicators are off for the intraday positions 0 and 1, matching loadChartData,
                // which sends none for them.
                if (position != 0 && position != 1) {
                    indicatorButton!!.isEnabled = true
                    indicatorButton!!.isFocusable = true
                } else {
                    indicatorButton!!.isEnabled = false
                    indicatorButton!!.isFocusable = false
                }
                loadingText!!.visibility = View.GONE
                chartLayout!!.visibility = View.VISIBLE
                crossHairButton!!.isEnabled = true
                chartTypeButton!!.isEnabled = true
                chartSettingsImage!!.isEnabled = true
                chartSettingsImage!!.setAlpha(255)
                chartTypeButton!!.setAlpha(255)
                crossHairButton!!.setAlpha(255)
                chartLayout!!.removeAllViews()
                Log.d("LISTENER_EXCH_NAME", marketName.toString())
                Log.d("LISTENER_EXCH_NAME", tradeSymbol.toString())

                // Malaysian charts also carry the trading symbol in the request bundle.
                if (marketName != null && marketName.equals("MY", ignoreCase = true)) {
                    requestBundle["trading_symbol_for_malaysian_exchange"] = tradeSymbol
                }

                // Set before mapping, so the intraday positions can override it with HH:mm while
                // the others keep day-month labels.
                chartSettings.setxLabelDateFormat(ChartConstants.XLabelDateFormat.DAY_MONTH_ddMM)
                mapDurationToResolution(position)
                loadChartData()
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {
            }
        }

    /**
     * Failure path. Each REQUEST_FOR resets only the views of its own section, so one failed
     * request does not hide data from the others. Only request type 658 can reach the base
     * handler.
     */
    override fun handleError(
        requestType: Int,
        response: String?,
        externalModifier: ExternalModifiers?
    ) {
        if (externalModifier?.getModifier("REQUEST_FOR").toString().equals("MSCI_PORTFOLIO_PERFORMANCE", true)) {
            performanceLayout?.visibility = View.GONE
            lineChart.clear()
            lineChart.notifyDataSetChanged()
            lineChart.invalidate()
        } else if (externalModifier?.getModifier("REQUEST_FOR").toString().equals("PORTFOLIO_DESCRIPTION", true)) {
            if (sectionTitle != null && !sectionTitle.equals("null", true) &&
                (sectionTitle.equals("ETFs", true) || sectionTitle!!.startsWith("WARRANTS", true))
            ) {
                disclaimerCard?.visibility = View.GONE
                headerNoData.visibility = View.GONE
            } else {
                disclaimerCard?.visibility = View.INVISIBLE
                headerNoData.visibility = View.VISIBLE
            }
        } else if (externalModifier?.getModifier("REQUEST_FOR").toString().equals("SUB_PORTFOLIO", true)) {
            recyclerViewVMB.visibility = View.GONE
            subPortfolioLayout?.visibility = View.GONE
            performanceLayout?.visibility = View.GONE
            if (sectionTitle != null && !sectionTitle.equals("null", true) &&
                (sectionTitle.equals("etfs", true) || sectionTitle!!.startsWith("WARRANTS", true))
            ) {
                subPortfolioInfoText?.visibility = View.GONE
            } else {
                subPortfolioInfoText?.visibility = View.VISIBLE
            }

            lineChart.visibility = View.GONE
        } else if (externalModifier?.getModifier("REQUEST_FOR").toString().equals("PORTFOLIO_CONSTITUENTS", true)) {
            constituentsLayout?.visibility = View.GONE
            constituentsEmptyText?.visibility = View.VISIBLE
            shimmerLayout.visibility = View.GONE
            shimmerLayout.stopShimmer()
        }
        if (stockPriceList.isEmpty()) {
            replicatePortfolio.visibility = View.GONE
        }
        // CLOSING_PRICE holds the REQUEST_FOR text of the failed request. With no modifier it
        // reads "null" and matches nothing below.
        val CLOSING_PRICE = externalModifier?.getModifier("REQUEST_FOR").toString()

        for (item in constituents) {
            if (CLOSING_PRICE.isNotEmpty() && CLOSING_PRICE.equals(
                    "CLOSING_PRICE${item.factsetId}",
                    ignoreCase = true
                )
            ) {
                // A failed closing-price request still adds the constituent, named after its
                // factset id without the market suffix and priced "--". The constituent list
                // therefore keeps every stock.
                item.setStockName(item.factsetId.substringBeforeLast("-"))
                item.closingPrice = "--"
                val marketName = Exchange.getInstance(context).putMktInsightCountryNew()
                val factsetIdPrefix = if (item.factsetId != null) {
                    if (item.factsetId.contains("-", ignoreCase = false)) {
                        item.factsetId.substringAfterLast("-")
                    } else {
                        ""
                    }
                } else {
                    ""
                }

                val countryName = getCountryName(factsetIdPrefix)
                var countryMatch = false
                for (entry in marketName) {
                    countryMatch = entry.equals(countryName, ignoreCase = true)
                    if (countryMatch) {
                        break
                    }
                }

                item.setTradable(if (factsetIdPrefix == "TH") true else countryMatch)
                val sectorCurrencyCode =
                    MarketInsightHelper.findExchangeId(context, factsetIdPrefix)
                item.sector = sectorCurrencyCode

                item.setShowPrice(true)
                stockPriceList.add(item)
            }
        }

        // For request type 658 the base handler is reached only in three cases. The first is a
        // Warrants section whose failed request was INTRA_HISTORY_CHART_VALUES or
        // CONSTI_LINE_CHART_SW. The second is a top regional or ETF section whose last constituent
        // price failed with no prices collected. The third is such a section whose
        // INTRA_HISTORY_CHART_VALUES request failed. Every other failure is handled here alone.
        if (requestType == 658) {
            if (!sectionTitle.equals("Top regional model portfolios", true) && !sectionTitle.equals("ETFs", true)) {
                if (sectionTitle == null || !sectionTitle!!.startsWith("warrants", true)) {
                    return
                }
                if (!CLOSING_PRICE.equals("INTRA_HISTORY_CHART_VALUES", ignoreCase = true)) {
                    if (!CLOSING_PRICE.equals("CONSTI_LINE_CHART_SW", ignoreCase = true)) {
                        return
                    }
                    chartCard?.visibility = View.GONE
                    constituentsLayout?.visibility = View.GONE
                    portfolioConstituentsRecyclerview.visibility = View.GONE
                    shimmerLayout.visibility = View.GONE
                }
            } else {
                // When the price request for the last constituent fails, the list collected so far
                // is published as it would be on success.
                if (constituents.isNotEmpty() && CLOSING_PRICE.equals(
                        "CLOSING_PRICE" + constituents[constituents.size - 1].factsetId,
                        ignoreCase = true
                    )
                ) {
                    Log.d("factsetID", "CLOSING_PRICE${constituents[constituents.size - 1].factsetId}")
                    Log.d("factsetID", "RELATED_RESEARCH${constituents[constituents.size - 1].factsetId.replace("_", ".")}")
                    constituentsLayout?.visibility = View.VISIBLE
                    constituentsEmptyText?.visibility = View.GONE
                    constituentadapter.setItems(stockPriceList)
                    constituentadapter.notifyDataSetChanged()
                    shimmerLayout.visibility = View.GONE
                    shimmerLayout.stopShimmer()
                    replicatePortfolio.isClickable = true
                    replicatePortfolio.isEnabled = true
                    Log.i("stockpricesize", stockPriceList.size.toString())
                    if (stockPriceList.isEmpty()) {
                        portfolioConstituentsRecyclerview.visibility = View.GONE
                        constituentsEmptyText?.visibility = View.VISIBLE
                        replicatePortfolio.visibility = View.GONE
                    } else {
                        portfolioConstituentsRecyclerview.visibility = View.VISIBLE
                        constituentsEmptyText?.visibility = View.GONE
                        replicatePortfolio.visibility = View.VISIBLE
                        return
                    }
                } else {
                    if (!CLOSING_PRICE.equals("INTRA_HISTORY_CHART_VALUES", ignoreCase = true)) {
                        return
                    }
                    warrantsLayout?.visibility = View.GONE
                }
            }
            super.handleError(requestType, response, externalModifier)
        }
    }

    @SuppressLint("ResourceAsColor")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.activity_model_portfolio_detailed)
        descriptionTitleText = findViewById(R.id.descriptionTitleText)
        underlinedLink = findViewById(R.id.descriptionUnderlinedLink)
        underlinedLink!!.paintFlags = underlinedLink!!.paintFlags or Paint.UNDERLINE_TEXT_FLAG
        descriptionButton = findViewById(R.id.descriptionButton)
        descriptionBodyText = findViewById(R.id.descriptionBodyText)
        descriptionText = findViewById(R.id.descriptionText)
        findViewById<RelativeLayout>(R.id.descriptionLayout)
        portfolioProfileTitle = findViewById(R.id.title_portfolio_profile)
        chartCard = findViewById(R.id.chartCard)

        // getStringExtra(...).toString() turns a missing extra into the text "null". That is why
        // sectionTitle, wallpaperUrl and the others are compared against "null" later, not only
        // checked for null.
        portfolioId = (intent.getStringExtra("portfolioId") as String?).toString()
        imageUrl = (intent.getStringExtra("image_url") as String?).toString()
        sectionTitle = (intent.getStringExtra("Section_Title") as String?).toString()
        portfolioName = (intent.getStringExtra("title") as String?).toString()
        wallpaperUrl = (intent.getStringExtra("wallpaper") as String?).toString()
        linkUrl = (intent.getStringExtra("url") as String?).toString()
        subPortfolioType = (intent.getStringExtra("subPortfolioType") as String?).toString()
        constituentsLayout = findViewById(R.id.constituentsLayout)
        portfolioConstituentsRecyclerview = findViewById(R.id.portfolio_constituents_recyclerview)
        subPortfolioSpinner = findViewById(R.id.subPortfolioSpinner)
        subPortfolioSpinner?.visibility = View.GONE
        if (sectionTitle != null && !sectionTitle.equals("null", true)) {
            // Only ETF and Warrants sections create the chart toolbar, preferences and quote
            // views. Code that reaches them with !! assumes one of these sections.
            if (sectionTitle.equals("ETFs", true) || sectionTitle!!.startsWith("Warrants", true)) {
                warrantsLayout = findViewById(R.id.warrantsLayout)
                warrantsLayout?.visibility = View.VISIBLE
                crossHairButton = findViewById(R.id.crosshair)
                crossHairButton?.setOnClickListener(crossHairClickListener)
                crossHairButton?.setImageResource(R.drawable.ic_cross_hair_off)

                chartTypeButton = findViewById(R.id.btnChartType)
                chartSettingsImage = findViewById(R.id.chart_settings_image)
                setupChartButtons()
                indicatorButton = findViewById(R.id.indicator)
                indicatorButton?.setImageResource(R.drawable.ic_chart_indicators_selector)
                indicatorButton?.setOnClickListener(indicatorClickListener)
                indicatorButton?.visibility = View.GONE

                findViewById<LinearLayout>(R.id.chartToolbar)
                durationSpinner = findViewById(R.id.spnDuration)
                findViewById<ImageButton>(R.id.btnRefresh)

                scrollingTitleText = findViewById(R.id.scrollingTextview)
                scrollingTitleText?.visibility = View.GONE
                exchangeNoteText = findViewById(R.id.exchangeNote)

                loadingText = findViewById(R.id.loadingText)
                quoteSummaryText = findViewById(R.id.quote_summary)
                chartStatusText = findViewById(R.id.textChartToday)
                chartLayout = findViewById(R.id.chartLayout)
                preferences = PreferenceStore(this)
                title = (intent.getStringExtra("title") as String?).toString()
                description = (intent.getStringExtra("description") as String?).toString()
                fetchPortfolioDescription()
                if (sectionTitle != null && sectionTitle!!.startsWith("Warrants", true)) {
                    linkText = findViewById(R.id.linkText)
                    linkText?.visibility = View.VISIBLE
                    linkText?.setOnClickListener {
                        // Only links starting with "http" are handed to an external viewer.
                        if (linkUrl != null && linkUrl!!.startsWith("http")) {
                            val intent = Intent(Intent.ACTION_VIEW)
                            intent.data = Uri.parse(linkUrl)
                            context.startActivity(intent)
                        }

                    }
                }
                underlinedLink?.visibility = View.GONE
                portfolioProfileTitle.text = ResultTableActivity.decodeEntities(title)

                // A 620-character description shows its first 500 characters plus "...".
                val description = description!!
                if (description.length > 500) {
                    val clippedDescription = description.subSequence(0, 500).toString() + "..."
                    descriptionText?.text = ResultTableActivity.decodeEntities(clippedDescription)
                } else {
                    descriptionText?.text = ResultTableActivity.decodeEntities(description)
                }
            }
        }
        recyclerViewVMB = findViewById(R.id.model_recycler_view)
        val layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        recyclerViewVMB.setLayoutManager(layoutManager)
        recyclerViewVMB.setHasFixedSize(true)
        adapter = SubPortfolioAdapter(this, subPortfolioDetails, this)
        recyclerViewVMB.setAdapter(adapter)

        findViewById<RelativeLayout>(R.id.parentRelativelayout)
        emptyStateLayout = findViewById(R.id.emptyState)
        chartHeaderLayout = findViewById(R.id.checkbox_legend)
        lineChart = findViewById(R.id.linechart)
        timeRangeButton1 = findViewById(R.id.button1)
        timeRangeButton2 = findViewById(R.id.button2)
        timeRangeButton3 = findViewById(R.id.button3)
        timeRangeButton4 = findViewById(R.id.button4)
        timeRangeButton5 = findViewById(R.id.button5)
        regionTitleText = findViewById(R.id.regionTitleText)
        benchmarkText = findViewById(R.id.benchmarkText)
        performanceLayout = findViewById(R.id.checkbox_legend)
        portfolioImage = findViewById(R.id.portfolioImage)
        subPortfolioInfoText = findViewById(R.id.subPortfolioInfoText)
        subPortfolioLayout = findViewById(R.id.subPortfolioLayout)
        disclaimerCard = findViewById(R.id.disclaimerCard)
        headerNoData = findViewById(R.id.headerNoData)
        parentLayout = findViewById(R.id.parentRelativelayout)
        replicatePortfolio = findViewById(R.id.replicate_portfolio)
        // Replicate stays disabled until the last constituent's closing price has been handled.
        replicatePortfolio.isClickable = false
        replicatePortfolio.isEnabled = false
        sText = findViewById(R.id.s_text)
        sTitleText = findViewById(R.id.s_title_text)
        dateTextView = findViewById(R.id.date)
        disclaimerButton = findViewById(R.id.disclaimerText)
        shimmerLayout = findViewById(R.id.shimmer)
        constituentsEmptyText = findViewById(R.id.constituentsEmptyText)
        reportsTitleText = findViewById(R.id.reportsTitle)

        reportsRecyclerView = findViewById(R.id.reports_recyclerview)
        if (sectionTitle != null && !sectionTitle.equals("null", true) &&
            (sectionTitle.equals("ETFs", true) || sectionTitle!!.startsWith("Warrants", true))
        ) {
            disclaimerCard?.visibility = View.GONE
            headerNoData.visibility = View.GONE
            shimmerLayout.visibility = View.VISIBLE
            recyclerViewVMB.visibility = View.GONE
            constituentsLayout?.visibility = View.VISIBLE
            emptyStateLayout?.visibility = View.GONE
            reportsTitleText?.visibility = View.GONE
            reportsRecyclerView.visibility = View.GONE
            subPortfolioLayout?.visibility = View.GONE
            chartHeaderLayout?.visibility = View.GONE
            lineChart.visibility = View.GONE
            descriptionButton?.visibility = View.GONE
            subPortfolioInfoText?.visibility = View.GONE

        }

        underlinedLink?.setOnClickListener { openPortfolioDescription() }
        descriptionButton?.setOnClickListener { openPortfolioDescription() }
        val buttons = arrayOf(
            timeRangeButton1,
            timeRangeButton2,
            timeRangeButton3,
            timeRangeButton4,
            timeRangeButton5
        )
        var selectedButton: Button? = null

        for (button in buttons) {
            if (button != null) {
                // Each button's label is passed to drawChart as the range, so labels must be ones
                // filterDatesByRange knows. The handler shares selectedButton, so the previous
                // choice is restyled before the new one is marked.
                button.setOnClickListener { view ->
                    val activeDrawable = ContextCompat.getDrawable(this, R.drawable.community_button_selector)
                    val inactiveDrawable = ContextCompat.getDrawable(this, R.drawable.community_button_unselector)

                    selectedButton?.isSelected = false
                    portfolioValuesCache.clear()
                    drawChart(button.text as String)
                    selectedButton?.background = inactiveDrawable
                    selectedButton?.setTextColor(Color.BLACK)
                    button.background = activeDrawable
                    button.setTextColor(Color.WHITE)
                    selectedButton = button
                    button.isSelected = true
                }
            }
        }

        // Top regional portfolios load their description and sub-portfolio list here. ETF and
        // Warrants sections load theirs through fetchPortfolioDescription above.
        if (sectionTitle.equals("TOP REGIONAL MODEL PORTFOLIOS", true)) {
            if (portfolioId?.isNotEmpty() == true) {
                fetchPortfolioDetails(portfolioId.toString())
                fetchSubPortfolioDetails(portfolioId.toString())
            }
        }
        // The wallpaper wins over the thumbnail. The "null" text from a missing extra counts as
        // absent.
        if (wallpaperUrl != null && !wallpaperUrl.equals("null", true) && wallpaperUrl!!.isNotEmpty()) {
            Picasso.get()
                .load(wallpaperUrl)
                .resize(1000, 450)
                .centerCrop()
                .into(portfolioImage)
        } else if (imageUrl != null && !imageUrl.equals("null", true) && imageUrl!!.isNotEmpty()) {
            Picasso.get()
                .load(imageUrl)
                .resize(1000, 450)
                .centerCrop()
                .into(portfolioImage)
        }

        setupRecyclerViews()

        replicatePortfolio.setOnClickListener {
            val intent = Intent(this, ContactUsActivity::class.java)
            intent.putExtra("portfolioId", portfolioId)
            intent.putExtra("subPortfolioType", subPortfolioTitle)
            intent.putExtra("subPortfolioName", subPortfolioName)
            intent.putExtra("fromScreen", "REPLICATE_PORTFOLIO")
            replicateType = "REPLICATE_PORT"
            intent.putExtra("type", replicateType)
            intent.putExtra("portfolioName", portfolioTitle)
            intent.putParcelableArrayListExtra("stockAndPriceList", stockPriceList)

            startActivity(intent)
        }
        disclaimerButton?.setOnClickListener {
            val intent = Intent(context, CommonDisclaimerScreen::class.java)
            intent.putExtra("from_screen", "PORTFOLIO_CONSTITUENTS")
            // The disclaimer from the portfolio description is passed only when present.
            if (disclaimerText?.isNotEmpty() == true) {
                intent.putExtra("DISCLAIMER", disclaimerText)
            }
            startActivity(intent)
        }
    }

    /**
     * Reloads only when the position differs from the stored one. The stored position starts at 0,
     * so a first pick of item 0 does nothing here. For that case the launch handler calls
     * showSubPortfolio(0) directly. The spinner selection below posts a delayed click that comes
     * back here with the same position; by then the position is stored, so that round trip changes
     * nothing.
     */
    fun selectSubPortfolio(position: Int) {
        if (selectedSubPortfolioPosition >= 0 && selectedSubPortfolioPosition != position) {
            showSubPortfolio(position)

            subPortfolioTitle = subPortfolioTitles[position]
            // Example: portfolio name "Asia Growth Fund" with title "Income" gives "Asia Income
            // Growth Fund". A name without a space appears on both sides of the title, because
            // substringBefore and substringAfter return the whole string when the delimiter is
            // missing.
            subPortfolioName =
                "${portfolioName?.substringBefore(' ')} $subPortfolioTitle ${portfolioName?.substringAfter(' ')}"

            Log.d("TAG_SUB_PORTFOLIO", subPortfolioTitle.toString())
            Log.d("TAG_SUB_PORTFOLIO", subPortfolioName.toString())
            subPortfolioSpinner?.setSelection(position)

            // Disable replicate button during update
            replicatePortfolio.isClickable = false
            replicatePortfolio.isEnabled = false
        }
        // Stored on every call, including repeats. The click echoed from the spinner listener is
        // then compared against the new position.
        selectedSubPortfolioPosition = position
    }

    /**
     * Any error response clears the login status before the base handler runs.
     */
    override fun handleExternalMod(
        errorType: String?,
        externalModifier: ExternalModifiers?
    ) {
        val accountDetailsInstance = AccountDetails.getInstance(context)
        accountDetailsInstance.setLoginStatus(false)
        super.handleExternalMod(errorType, externalModifier)
    }


    /**
     * Result code 166 reloads the chart in refresh mode, whatever request it answers.
     * viewOrdersResultCode opens the order list.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (resultCode == 166) {
            isRefreshing = true
            loadChartData()
        } else if (resultCode == viewOrdersResultCode) {
            val intent = Intent(this, ViewOrders::class.java)
            startActivity(intent)
            TransitionHelper.overrideTransition(this, R.anim.open_next2, 0)
        } else {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun handleResponse(parser: ResponseParser?) {
        super.handleResponse(parser)
        // Code 592 responses are dispatched on their REQUEST_FOR text; codes 312, 814 and 100 are
        // handled after.
        if (parser != null && parser.responseCode == 592) {
            val valuesTable = parser.getValue("VALUES") as Hashtable<String, Any?>
            val requestFor = (parser.getValue("External Modifier") as Hashtable<String, Any?>)["REQUEST_FOR"] as String?
            val externalMap = parser.getValue("External Modifier") as Hashtable<String, Any?>
            Log.d("see_more_date", (externalMap["UPDATED_TIME"] as String?).toString())
            if (requestFor != null && requestFor.isNotEmpty() && requestFor.equals("PORTFOLIO_DESCRIPTION", true)) {
                Log.d("DESCRIPTION_RESPONSE", Calendar.getInstance().time.toString())
                if (valuesTable.size > 0) {
                    val keys = valuesTable.keys()
                    while (keys.hasMoreElements()) {
                        val key = keys.nextElement()
                        val row = valuesTable[key] as Hashtable<String, Any?>
                        // Rows whose COUNTRY equals country_filter are skipped here and in the
                        // other handlers below.
                        if (!row["COUNTRY"].toString().equals(getString(R.string.country_filter), true)) {
                            descriptionHtml = externalMap["HTML"] as String?
                            disclaimerText = externalMap["DISCLAIMER"] as String?
                            portfolioTitle = row["TITLE"].toString()
                            val html = descriptionHtml
                            if (html != null) {
                                val sequence = Html.fromHtml(ResultTableActivity.decodeEntities(html))
                                if (sequence.isEmpty()) {
                                    disclaimerCard?.visibility = View.GONE
                                } else {
                                    disclaimerCard?.visibility = View.VISIBLE
                                    // The text is split on line breaks. With at least three parts,
                                    // the first is the title and the third is the body. If the
                                    // third part is empty or the first is over 100 characters, the
                                    // first becomes the body and the title is hidden instead.
                                    // Bodies over 500 characters are cut to 500 plus "...". With
                                    // two parts only the title is set, and text without a line
                                    // break sets neither.
                                    if (sequence.contains("\n")) {
                                        val parts = sequence.split("\n")
                                        val first = parts[0]
                                        if (parts.size >= 3) {
                                            var third = parts[2]
                                            if (third.isEmpty() || first.length > 100) {
                                                descriptionTitleText?.visibility = View.GONE
                                                if (first.length > 500) {
                                                    descriptionBodyText!!.text =
                                                        first.subSequence(0, 500).toString() + "..."
                                                } else {
                                                    descriptionBodyText!!.text = first
                                                }
                                            } else {
                                                descriptionTitleText!!.text = first
                                                if (third.length > 500) {
                                                    third = third.subSequence(0, 500).toString() + "..."
                                                }
                                                descriptionBodyText!!.text = third
                                            }
                                        } else {
                                            descriptionTitleText!!.text = first
                                        }
                                    }
                                }
                            } else {
                                disclaimerCard?.visibility = View.GONE
                            }
                        }
                    }
                }
            } else if (requestFor != null && requestFor.isNotEmpty() && requestFor.equals("ETFSW_DESCRIPTION", true)) {
                if (valuesTable.size > 0) {
                    val keys = valuesTable.keys()
                    while (keys.hasMoreElements()) {
                        val key = keys.nextElement()
                        val row = valuesTable[key] as Hashtable<String, Any?>
                        if (!row["COUNTRY"].toString().equals(getString(R.string.country_filter), true)) {
                            val item = MarketTalkDataItem()
                            item.setDate(row["DATE"].toString())
                            item.setFactsetId(row["STOCKCODE"].toString())
                            item.setStockSymbol(row["STOCKCODE"].toString())
                            item.setWeightage(row["WEIGHTAGE"].toString())
                            item.setCall(row["CALL"].toString())
                            stockDate = item.date
                            factsetId = item.factsetId
                            endWeight = item.weightage
                            callType = item.call
                            constituents.add(item)
                            // Each kept row overwrites symbol, factsetId, date, weight and call,
                            // so with several rows the last one drives the quote and chart
                            // requests. US ids take the ARCA display counter in place of "-US";
                            // the others turn the dash into a dot.
                            symbol = factsetId?.replace("-", ".")
                            val country = factsetId?.substringAfter("-")
                            if (country != null && country.equals("US", true)) {
                                val displayCounter = Exchange.getInstance(context).getDisplayCounter("ARCA")
                                symbol = factsetId?.replace("-US", displayCounter)
                            }
                            exchangeCode = MarketInsightHelper.findExchangeId(this, country)
                            if (sectionTitle.equals("ETFs", true)) {
                                if (country.equals("HK", true)) {
                                    // HK ETF ids lose their leading zeros so they match the
                                    // closing-price key.
                                    item.setFactsetId(Regex("^0+").replaceFirst(item.factsetId, ""))
                                }
                                MarketInsightRequests(messageHandler, context).getClosingPrice(item.factsetId)
                                // US and TH ETFs get no duration spinner and their chart panel is
                                // hidden.
                                if (!country.equals("US", true) && !country.equals("TH", true)) {
                                    setupDurationSpinner()
                                } else {
                                    warrantsLayout?.visibility = View.GONE
                                }
                            } else if (sectionTitle != null && sectionTitle!!.startsWith("WARRANTS", true)) {
                                val dateString = item.date
                                val inputFormat = SimpleDateFormat("yyyy-MM-dd")
                                val displayFormat = SimpleDateFormat("dd-MM-yyyy")
                                val date = inputFormat.parse(dateString)!!
                                item.setDisplayDate(displayFormat.format(date))
                                dateTextView.text = item.displayDate
                                fetchSymbolDetails()
                                chartLayout?.removeAllViews()
                            }
                        }
                    }
                }
                Log.d("RESPONSE_STOCKCODE", factsetId.toString())
                val stockCode = factsetId
                // factsetId is still null only when no row has survived the country filter in this
                // or an earlier response. In that case the chart and constituent panels are
                // hidden.
                if (stockCode == null) {
                    chartCard?.visibility = View.GONE
                    constituentsLayout?.visibility = View.GONE
                    portfolioConstituentsRecyclerview.visibility = View.GONE
                    shimmerLayout.visibility = View.GONE
                    warrantsLayout?.visibility = View.GONE
                } else {
                    val country = stockCode.substringAfter("-")
                    chartCard?.visibility = View.VISIBLE
                    constituentsLayout?.visibility = View.VISIBLE
                    portfolioConstituentsRecyclerview.visibility = View.VISIBLE
                    shimmerLayout.visibility = View.VISIBLE
                    if (!country.equals("US", true) && !country.equals("TH", true)) {
                        warrantsLayout?.visibility = View.VISIBLE
                    } else {
                        warrantsLayout?.visibility = View.GONE
                    }
                }
            } else if (requestFor != null && requestFor.isNotEmpty() && requestFor.equals("REPORTS", true)) {
                if (valuesTable.size > 0) {
                    val keys = valuesTable.keys()
                    while (keys.hasMoreElements()) {
                        val key = keys.nextElement()
                        val row = valuesTable[key] as Hashtable<String, Any?>
                        if (!row["COUNTRY"].toString().equals(getString(R.string.country_filter), true)) {
                            val published = row["DATE_PUBLISHED"] as String?
                            val date = Date(published)
                            val format = SimpleDateFormat("dd/MM/yyyy")
                            val item = MarketTalkDataItem()
                            item.setDocId(row["ARTICLE_ID"].toString())
                            item.setDate(format.format(date))
                            item.setTimePublished(row["TIME_PUBLISHED"].toString())
                            item.setTitle(row["TITLE"].toString())
                            item.setSynopsis(row["SYNOPSIS"].toString())
                            item.setStockCode(row["STOCK_CODE"].toString())
                            item.setStockName(row["STOCK_NAME"].toString())
                            item.setDisplayStock(row["DISPLAY_STOCK"].toString())
                            item.setPdf(row["PDF"].toString())
                            reportItems.add(item)
                        }
                    }
                    if (reportItems.isNotEmpty()) {
                        reportsTitleText?.visibility = View.VISIBLE
                        reportsRecyclerView.visibility = View.VISIBLE
                    }
                    reportsAdapter.setItems(reportItems)
                    reportsAdapter.notifyDataSetChanged()
                    if (reportItems.isEmpty()) {
                        reportsRecyclerView.visibility = View.GONE
                    }
                }
            } else if (requestFor != null && requestFor.isNotEmpty() && requestFor.equals("SUB_PORTFOLIO", true)) {
                Log.d("SUBPORTFOLIO_RESPONSE", Calendar.getInstance().time.toString())
                if (valuesTable.size > 0) {
                    val keys = valuesTable.keys()
                    while (keys.hasMoreElements()) {
                        val key = keys.nextElement()
                        val row = valuesTable[key] as Hashtable<String, Any?>
                        val item = MarketTalkDataItem()
                        item.setSubPortfolioId(row["SUB_PORTFOLIO_ID"].toString())
                        subPortfolioId = row["SUB_PORTFOLIO_ID"].toString()
                        item.setSubPortfolioRegion(row["SUB_PORTFOLIO_Region"].toString())
                        item.setSubPortfolioType(row["SUB_PORTFOLIO_Type"].toString())
                        // subPortfolioTitles and subPortfolioDetails grow together, so an index
                        // into one is valid for the other and for the spinner built from the
                        // titles.
                        subPortfolioTitles.add(item.subPortfolioType)
                        item.setSubPortfolioRisk(row["SUB_PORTFOLIO_Risk"].toString())
                        item.setSubPortfolioProfile(row["SUB_PORTFOLIO_Profile"].toString())
                        item.setOneYearReturn(row["ONE_TRAILING_RETURN"].toString())
                        item.setSinceLaunchReturn(row["THREE_TRAILING_RETURN"].toString())
                        item.portfolioId = portfolioId
                        subPortfolioDetails.add(item)
                        subPortfolioIdsByName[item.subPortfolioType] = subPortfolioId!!
                    }
                    setupSubPortfolioSpinner(subPortfolioTitles)
                    for (i in subPortfolioDetails.indices) {
                        val item = subPortfolioDetails[i]
                        val launchName = subPortfolioTitles[i] + " Model Portfolio"
                        MarketInsightRequests(messageHandler, context).getLaunchPortfolio(item.subPortfolioId, portfolioId, launchName)
                    }
                    // The first sub-portfolio names the replicate request until another is picked;
                    // see selectSubPortfolio for how the name is built.
                    subPortfolioTitle = subPortfolioTitles[0]
                    subPortfolioName =
                        "${portfolioName?.substringBefore(' ')} $subPortfolioTitle ${portfolioName?.substringAfter(' ')}"
                }
            } else if (requestFor != null && requestFor.startsWith("LAUNCH", true)) {
                for (item in subPortfolioDetails) {
                    if (requestFor.isNotEmpty() && requestFor.equals("LAUNCH_" + item.subPortfolioId, true)) {
                        if (valuesTable.size > 0) {
                            val keys = valuesTable.keys()
                            while (keys.hasMoreElements()) {
                                val key = keys.nextElement()
                                val row = valuesTable[key] as Hashtable<String, Any?>
                                item.setOneYearReturn(row["ONE_YEAR"].toString())
                                item.setSinceLaunchReturn(row["SINCE_LAUNCH"].toString())
                            }
                        }
                        // The adapter is refreshed once, when the response for the last
                        // sub-portfolio in the list arrives, even if others are still outstanding.
                        if (requestFor.equals("LAUNCH_" + subPortfolioDetails[subPortfolioDetails.lastIndex].subPortfolioId, true)) {
                            adapter.setVisibleItems(subPortfolioDetails)
                            adapter.notifyDataSetChanged()
                            // On the first load the sub-portfolio named by subPortfolioType is
                            // selected. Index 0 is shown directly because selectSubPortfolio
                            // ignores a position equal to its starting value of 0. Any other index
                            // is scrolled to and then clicked, with the click posted 100 ms after
                            // the scroll call.
                            if (isInitialSubPortfolioSelection) {
                                val index = findInitialSubPortfolioIndex()
                                if (index == 0) {
                                    adapter.setHighlightEnabled(true)
                                    adapter.setSelectedPosition(0)
                                    showSubPortfolio(index)
                                    continue
                                }
                                recyclerViewVMB.postDelayed({
                                    recyclerViewVMB.scrollToPosition(index)
                                }, 300L)
                                recyclerViewVMB.postDelayed({
                                    adapter.setHighlightEnabled(true)
                                    recyclerViewVMB.findViewHolderForAdapterPosition(index)?.itemView?.performClick()
                                }, 400L)
                            }
                        }
                    }
                }
            } else if (requestFor != null && requestFor.isNotEmpty() && requestFor.equals("PORTFOLIO_PERFORMANCE", true)) {
                if (valuesTable.size > 0) {
                    val keys = valuesTable.keys()
                    while (keys.hasMoreElements()) {
                        val key = keys.nextElement()
                        val row = valuesTable[key] as Hashtable<String, Any?>
                        val item = MarketTalkDataItem()
                        item.setDate(row["DATE"].toString())
                        item.setValue(row["VALUE"].toString())
                        val value = row["VALUE"].toString()
                        portfolioDates.add(item.date)
                        var dots = 0
                        for (i in 0 until value.length) {
                            if (value[i] == '.') {
                                dots++
                            }
                            if (dots > 1) {
                                println("Multiple points $value")
                            }
                        }
                        // A value with more than one dot is left out of the value map, but its
                        // date stays in portfolioDates, and buildPortfolioEntries skips dates with
                        // no value.
                        if (dots == 0 || dots == 1) {
                            portfolioValuesByDate[item.date] = value.toFloat()
                        }
                        performanceList.add(item)
                    }
                }
                portfolioValuesCache.clear()
            } else if (requestFor != null && requestFor.isNotEmpty() && requestFor.equals("MSCI_PORTFOLIO_PERFORMANCE", true)) {
                if (valuesTable.size > 0) {
                    val keys = valuesTable.keys()
                    while (keys.hasMoreElements()) {
                        val key = keys.nextElement()
                        val row = valuesTable[key] as Hashtable<String, Any?>
                        val item = MarketTalkDataItem()
                        item.setDate(row["DATE"].toString())
                        item.setValue(row["VALUE"].toString())
                        val value = row["VALUE"].toString()
                        msciDates.add(item.date)
                        msciValuesByDate[item.date] = value.toFloat()
                        msciPerformanceList.add(item)
                    }
                    msciValuesCache.clear()
                    // The chart is drawn only when the MSCI series arrives, using whatever
                    // portfolio values have been received by then. A later portfolio response does
                    // not redraw it.
                    drawChart("ALL")
                }
            } else if (requestFor != null && requestFor.isNotEmpty() && requestFor.equals("PORTFOLIO_CONSTITUENTS", true)) {
                Log.d("CONSTITUENTS_RESPONSE", Calendar.getInstance().time.toString())
                if (valuesTable.size > 0) {
                    val keys = valuesTable.keys()
                    while (keys.hasMoreElements()) {
                        val key = keys.nextElement()
                        val row = valuesTable[key] as Hashtable<String, Any?>
                        if (!row["COUNTRY"].toString().equals(getString(R.string.country_filter), true)) {
                            val item = MarketTalkDataItem()
                            item.setDate(row["DATE"].toString())
                            item.setSubPortfolioRegion(row["REGION"].toString())
                            item.setSubPortfolioType(row["PORTFOLIO_TYPE"].toString())
                            item.setWeightage(row["END_WEIGHT"].toString())
                            item.setFactsetId(row["FACTSET_ID"].toString())
                            item.setStockSymbol(row["FACTSET_ID"].toString())
                            item.setCall(row["CALL"].toString())
                            val weight = row["END_WEIGHT"].toString()
                            val id = row["FACTSET_ID"].toString()
                            weightsByFactsetId[id] = weight
                            constituents.add(item)
                        }
                    }
                    // HK ids lose their leading zeros before the price request, e.g. "0005-HK"
                    // becomes "5-HK". CLOSING_PRICE responses are then matched against the
                    // stripped id. For each constituent a closing price and related research are
                    // requested. The report lists are cleared first, so the newest-report list is
                    // rebuilt only from these responses.
                    for (item in constituents) {
                        if (item.factsetId != null) {
                            if (item.factsetId.contains("-") &&
                                item.factsetId.substringAfterLast("-").equals("HK", true)
                            ) {
                                item.setFactsetId(Regex("^0+").replaceFirst(item.factsetId, ""))
                            }
                        }
                        MarketInsightRequests(messageHandler, context).getClosingPrice(item.factsetId)
                        reportItems.clear()
                        reportsListCommon.clear()
                        // Research is keyed by the id with its dash turned into a dot, e.g. "5-HK"
                        // becomes "5.HK". The RELATED_RESEARCH handler builds the same key to
                        // match.
                        val stockCode = item.factsetId.replace("-", ".")
                        reportsTitleText?.visibility = View.GONE
                        reportsRecyclerView.visibility = View.GONE
                        MarketInsightRequests(messageHandler, context).getRelatedResearch(stockCode)
                    }
                }
            } else if (requestFor != null && requestFor.isNotEmpty() && requestFor.startsWith("RELATED_RESEARCH", true)) {
                for (item in constituents) {
                    val stockCode = item.factsetId.replace("-", ".")
                    if (requestFor.isNotEmpty() && requestFor.equals("RELATED_RESEARCH$stockCode", true)) {
                        Log.d("requestFor", requestFor)
                        Log.d("stockname", stockCode)
                        if (valuesTable.size > 0) {
                            reportItems.clear()
                            val keys = valuesTable.keys()
                            while (keys.hasMoreElements()) {
                                val key = keys.nextElement()
                                val row = valuesTable[key] as Hashtable<String, Any?>
                                if (!row["COUNTRY"].toString().equals(getString(R.string.country_filter), true)) {
                                    // DATE holds epoch seconds, and Date takes milliseconds:
                                    // 1700000000 becomes 1700000000000.
                                    val dateText = row["DATE"] as String?
                                    val seconds = dateText!!.toLong()
                                    val date = Date(1000 * seconds)
                                    SimpleDateFormat("dd-MM-yyyy HH:mm:ss")
                                    val format = SimpleDateFormat("dd/MM/yyyy hh:mm aa")
                                    val report = MarketTalkDataItem()
                                    report.setDocId(row["DOC_ID"].toString())
                                    report.setDate(format.format(date))
                                    report.setReco(row["RECO"].toString())
                                    report.setTitle(row["TITLE"].toString())
                                    report.setSector(row["SECTOR"].toString())
                                    report.setExchange(factsetValueMap[item.factsetId] ?: "")
                                    report.setCurrency(row["CURRENCY"].toString())
                                    report.setCount(row["COUNT"].toString())
                                    report.setStockName(row["STOCK_NAME"].toString())
                                    report.setStockCode(formatStockCode(item.factsetId))
                                    report.setReportCategory("COMPANY")
                                    reportItems.add(report)
                                }
                            }
                            // Newest report first, so only the latest report per stock goes into
                            // reportsListCommon.
                            Collections.sort(reportItems, Collections.reverseOrder(DateComparator("dd/MM/yyyy")))
                            if (reportItems.isNotEmpty()) reportsListCommon.add(reportItems[0])
                        }
                    }
                }
            } else if (requestFor != null && requestFor.isNotEmpty() && requestFor.startsWith("CLOSING_PRICE", true)) {
                for (item in constituents) {
                    // Responses are matched to constituents by "CLOSING_PRICE" plus the factset
                    // id, after any HK zero stripping.
                    if (requestFor.isNotEmpty() && requestFor.equals("CLOSING_PRICE" + item.factsetId, true)) {
                        val priceList = ArrayList<MarketTalkDataItem>()
                        if (valuesTable.size > 0) {
                            val keys = valuesTable.keys()
                            while (keys.hasMoreElements()) {
                                val key = keys.nextElement()
                                val row = valuesTable[key] as Hashtable<String, Any?>
                                if (!row["COUNTRY"].toString().equals(getString(R.string.country_filter), true)) {
                                    val priceItem = MarketTalkDataItem()
                                    if (sectionTitle != null && !sectionTitle.equals("null", true)) {
                                        // For ETFs and Warrants only ten-character dates are kept,
                                        // rebuilt as yyyy-MM-dd. Other lengths leave the date
                                        // unset.
                                        if (sectionTitle.equals("ETFs", true) || sectionTitle!!.startsWith("WARRANTS", true)) {
                                            val rawDate = row["DATE"].toString()
                                            if (rawDate.isNotEmpty() && rawDate.length == 10) {
                                                val day = rawDate.subSequence(8, 10)
                                                val month = rawDate.subSequence(5, 7)
                                                priceItem.setDate(rawDate.subSequence(0, 4).toString() + "-" + month + "-" + day)
                                            }
                                        } else {
                                            priceItem.setDate(row["DATE"].toString())
                                        }
                                    } else {
                                        priceItem.setDate(row["DATE"].toString())
                                    }
                                    priceItem.setClosingPrice(row["CLOSINGPRICE"].toString())
                                    val country = item.factsetId.substringAfter("-")
                                    // US ETFs are priced on ARCA, other US stocks use the row's
                                    // SECTOR, and other markets map their country code through
                                    // ExchangeHelper.
                                    val sector = if (sectionTitle.equals("ETFs", true) && country.equals("US", true)) {
                                        "ARCA"
                                    } else if (country.equals("US", true)) {
                                        row["SECTOR"].toString()
                                    } else {
                                        MarketInsightHelper.findExchangeId(context, country)
                                    }
                                    priceItem.setSector(sector)
                                    // Only the first sector seen for an id is kept.
                                    // formatStockCode reads this map, and the research rows fall
                                    // back to an empty exchange when no price for that id has been
                                    // handled yet.
                                    factsetValueMap.putIfAbsent(item.factsetId, priceItem.sector)
                                    priceItem.setStockName(row["STOCK"].toString())
                                    priceList.add(priceItem)
                                }
                            }
                            // A Sell call hides replicate and shows sText and sTitleText.
                            if (item.call.equals("Sell", true)) {
                                replicatePortfolio.visibility = View.GONE
                                sText.visibility = View.VISIBLE
                                sTitleText.visibility = View.VISIBLE
                            }
                            // Newest first: index 0 is the latest close and index 1 the previous
                            // one used for the change below.
                            Collections.sort(priceList, Collections.reverseOrder(DateComparator("yyyy-MM-dd")))
                        }
                        val stockItem = MarketTalkDataItem()
                        stockItem.setDate(item.date)
                        stockItem.setSubPortfolioRegion(item.subPortfolioRegion)
                        stockItem.setSubPortfolioType(item.subPortfolioType)
                        stockItem.setWeightage(item.weightage)
                        stockItem.setFactsetId(item.factsetId)
                        stockItem.setStockSymbol(item.stockSymbol)
                        stockItem.setCall(item.call)
                        if (priceList.size > 0) {
                            stockItem.setClosingPrice(priceList[0].closingPrice)
                            stockItem.setSector(priceList[0].sector)
                            stockItem.setStockName(priceList[0].stockName)
                        }
                        val closingPrices = ArrayList<String>()
                        for (price in priceList) {
                            closingPrices.add(price.closingPrice)
                        }
                        stockItem.setClosingPriceList(closingPrices)
                        // Change is (latest − previous) / previous × 100, so closes 10.5 and 10.0
                        // give 5.0. An empty price counts as 0. A previous price of 0 makes the
                        // float division give Infinity or NaN instead of throwing.
                        if (priceList.size > 1) {
                            var newPrice = priceList[0].closingPrice
                            if (newPrice.isEmpty()) {
                                newPrice = "0"
                            }
                            var oldPrice = priceList[1].closingPrice
                            if (oldPrice.isEmpty()) {
                                oldPrice = "0"
                            }
                            val parsedNewPrice = newPrice.toFloatOrNull()
                            val parsedOldPrice = oldPrice.toFloatOrNull()
                            if (parsedNewPrice != null && parsedOldPrice != null) {
                                stockItem.setChangePercent(((parsedNewPrice - parsedOldPrice) / parsedOldPrice * 100).toString())
                            }
                        }
                        stockItem.portfolioId = portfolioId
                        val exchanges = Exchange.getInstance(context).putMktInsightCountryNew()
                        val factsetIdPrefix = if (stockItem.factsetId != null) {
                            if (stockItem.factsetId.contains("-")) {
                                stockItem.factsetId.substringAfterLast("-")
                            } else {
                                ""
                            }
                        } else {
                            ""
                        }
                        val countryName = getCountryName(factsetIdPrefix)
                        var countryMatch = false
                        for (entry in exchanges) {
                            countryMatch = entry.equals(countryName, ignoreCase = true)
                            if (countryMatch) {
                                break
                            }
                        }
                        // TH stocks are always marked tradable; others only when their country
                        // name is in the list from putMktInsightCountryNew.
                        if (factsetIdPrefix == "TH") {
                            countryMatch = true
                        }
                        stockItem.setTradable(countryMatch)
                        stockItem.setCountry(countryName)
                        stockItem.setSectionTitle(sectionTitle)
                        stockPriceList.add(stockItem)
                        // Every price response overwrites the header date with this constituent's
                        // date, shown as dd-MM-yyyy.
                        val dateString = stockItem.date
                        val inputFormat = SimpleDateFormat("yyyy-MM-dd")
                        val displayFormat = SimpleDateFormat("dd-MM-yyyy")
                        val date = inputFormat.parse(dateString)!!
                        stockItem.setDisplayDate(displayFormat.format(date))
                        dateTextView.text = stockItem.displayDate
                    }
                }
            } else if (requestFor != null && "" != requestFor && requestFor.startsWith("DESCRIPTION", true)) {
                for (i in reportsListCommon.indices) {
                    if ("" != requestFor && requestFor.equals("DESCRIPTION" + reportsListCommon[i].docId, true)) {
                        if (valuesTable.size > 0) {
                            val keys = valuesTable.keys()
                            while (keys.hasMoreElements()) {
                                val key = keys.nextElement()
                                val row = valuesTable[key] as Hashtable<String, Any?>
                                val contentType = row["contentType"].toString()
                                // The first row with content type "P" supplies the synopsis. Rows
                                // before it set a single space, so a report whose rows have no "P"
                                // entry ends with a blank synopsis.
                                if (!contentType.equals("null", true) && contentType.equals("P", true)) {
                                    reportsListCommon[i].setSynopsis(row["content"].toString())
                                    break
                                }
                                reportsListCommon[i].setSynopsis(" ")
                            }
                        }
                        if (reportsListCommon.isNotEmpty()) {
                            reportsAdapter.setItems(reportsListCommon)
                            reportsAdapter.notifyDataSetChanged()
                        }
                    }
                }
            }
            // The constituent list is published and replicate enabled when the price response for
            // the last constituent arrives. Prices for other constituents that arrive after it are
            // still added to stockPriceList, but this block does not run again for them.
            if (constituents.isNotEmpty() &&
                requestFor.equals("CLOSING_PRICE" + constituents[constituents.size - 1].factsetId, true)
            ) {
                Log.d("factsetID", "CLOSING_PRICE" + constituents[constituents.size - 1].factsetId)
                Log.d("factsetID", "RELATED_RESEARCH" + constituents[constituents.size - 1].factsetId.replace("_", "."))
                chartCard?.visibility = View.VISIBLE
                portfolioConstituentsRecyclerview.visibility = View.VISIBLE
                constituentsLayout?.visibility = View.VISIBLE
                constituentsEmptyText?.visibility = View.GONE
                constituentadapter.setItems(stockPriceList)
                constituentadapter.notifyDataSetChanged()
                shimmerLayout.visibility = View.GONE
                shimmerLayout.stopShimmer()
                replicatePortfolio.isClickable = true
                replicatePortfolio.isEnabled = true
                Log.i("stockpricesize", stockPriceList.size.toString())
                val listVisibility = if (stockPriceList.isEmpty()) View.GONE else View.VISIBLE
                portfolioConstituentsRecyclerview.visibility = listVisibility
                replicatePortfolio.visibility = listVisibility
            }
            // After the research for the last constituent arrives, a description request is sent
            // for every collected report. The DESCRIPTION handler then fills in each synopsis.
            if (constituents.isNotEmpty()) {
                val lastFactsetId = constituents[constituents.size - 1].factsetId
                if (requestFor.equals("RELATED_RESEARCH" + lastFactsetId.replace("-", "."), true)) {
                    if (reportsListCommon.isNotEmpty()) {
                        reportsTitleText?.visibility = View.VISIBLE
                        reportsRecyclerView.visibility = View.VISIBLE
                    }
                    if (reportsListCommon.isNotEmpty()) {
                        for (i in reportsListCommon.indices) {
                            dispatchReportItem(reportsListCommon[i])
                        }
                    }
                }
            }
        } else if (parser != null && parser.responseCode == 312) {
            handleQuoteResponse(parser)
        } else if (parser != null && parser.responseCode == 814) {
            val requestFor = (parser.getValue("External Modifier") as Hashtable<String, Any?>)["REQUEST_FOR"] as String?
            if (requestFor != null && "" != requestFor && requestFor.startsWith("CONSTI_LINE_CHART_SW", true)) {
                // This single-stock response replaces the whole constituent list with one item
                // built from the fields kept by the ETFSW_DESCRIPTION handler. It returns before
                // the general chart handling.
                val chartValues = parser.getValue("chart_values") as Hashtable<String, Any?>
                val closeValues = chartValues["Close"] as DoubleArray
                val closeList = closeValues.map { it.toString() }.toMutableList()
                closeList.reverse()
                singleStockItem.setClosingPriceList(closeList as ArrayList<String>)
                singleStockItem.setFactsetId(factsetId)
                singleStockItem.setStockSymbol(factsetId)
                singleStockItem.setSector(exchangeCode)
                singleStockItem.setDate(stockDate)
                singleStockItem.setCall(callType)
                singleStockItem.setWeightage(endWeight)
                val exchanges = Exchange.getInstance(context).putMktInsightCountryNew()
                val factsetIdPrefix = if (factsetId != null) {
                    if (factsetId!!.contains("-")) {
                        factsetId!!.substringAfterLast("-")
                    } else {
                        ""
                    }
                } else {
                    ""
                }
                val countryName = getCountryName(factsetIdPrefix)
                var countryMatch = false
                for (entry in exchanges) {
                    countryMatch = entry.equals(countryName, ignoreCase = true)
                    if (countryMatch) {
                        break
                    }
                }
                singleStockItem.setTradable(if (factsetIdPrefix == "TH") true else countryMatch)
                singleStockItem.setSectionTitle(sectionTitle)
                stockPriceList.clear()
                stockPriceList.add(singleStockItem)
                constituentadapter.setItems(stockPriceList)
                constituentadapter.notifyDataSetChanged()
                shimmerLayout.visibility = View.GONE
                shimmerLayout.stopShimmer()
                return
            }
            // Chart responses other than the single-stock line chart go to the chart renderer.
            handleChartResponse(parser)
        } else {
            // Code 100 carries the raw indicator XML.
            if (parser!!.responseCode == 100) {
                handleIndicatorXmlResponse(parser)
            }
        }
    }

    /**
     * Any progress dialog is dismissed once state has been saved.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        dismissProgressDialog()
    }

    /**
     * Hides chart value labels by returning an empty string.
     */
    class EmptyValueFormatter : ChartValueFormatter() {
        override fun format(value: Float): String {
            return ""
        }
    }

    class DecimalValueFormatter : ChartValueFormatter() {

        /**
         * Keeps at most three decimals: 1.23456 becomes "1.235", 2.5 becomes "2.5".
         */
        private val mFormat = DecimalFormat("#.###")

        override fun format(value: Float): String {

            return mFormat.format(value)
        }
    }
}
