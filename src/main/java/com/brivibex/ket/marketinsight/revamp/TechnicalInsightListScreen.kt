/*
 * Shows a list of instruments for one of three screen types (trending, most viewed bullish or most
 * viewed bearish), picked from the "header" intent extra. onCreate sets up the views, spinner and
 * list, then sends one list request. Its reply, in handleResponse, turns each instrument into a
 * MarketTalkDataItem and sends one line-chart request per item, with pendingRequests counting the
 * replies still due. Each chart reply or chart error lowers that count. When it reaches zero,
 * updateInstrumentList attaches closing prices and percent change to every item, hands the list to
 * the adapter and dismisses the progress dialog.
 */
package com.brivibex.ket.marketinsight.revamp

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.Window
import android.widget.ArrayAdapter
import android.widget.AutoCompleteTextView
import android.widget.Button
import android.widget.ImageButton
import android.widget.RelativeLayout
import android.widget.Spinner
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.brivibex.ket.R
import com.brivibex.ket.exchange.Exchange
import com.brivibex.ket.marketinsight.SymbolSearchForInsight
import com.brivibex.ket.marketinsight.revamp.technicalinsight.mostviewed.Instrument
import com.brivibex.ket.marketinsight.revamp.technicalinsight.mostviewed.MostViewedPatternsReponse
import com.brivibex.ket.marketinsight.revamp.technicalinsight.trending.TrendingChartResponse
import com.brivibex.ket.marketinsight.revamp.technicalinsight.trending.TrendingInstrument
import com.brivibex.parser.responses.ResponseParser
import com.brivibex.parser.util.ExternalModifiers
import d4.InsightItem as MarketTalkDataItem
import app.ui.SecureActivity
import java.util.Hashtable
import java.util.Locale

class TechnicalInsightListScreen : SecureActivity() {

    // ---------- View references ----------
    private var titleText: TextView? = null
    private var recyclerView: RecyclerView? = null
    private var emptyView: TextView? = null
    private var contentLayout: RelativeLayout? = null
    private lateinit var adapter: MarketTalkAdapter2
    /**
     * Holds the "header" intent extra; a case-insensitive prefix check on it picks both the title
     * in setupViews and the request in startDataRequest.
     */
    private var header: String? = null
    private var closeButton: Button? = null
    private lateinit var countrySpinner: Spinner
    private var searchButton: ImageButton? = null
    private lateinit var searchField: AutoCompleteTextView

    // ---------- Data ----------
    private val instruments = ArrayList<MarketTalkDataItem>()
    /**
     * Filled in step with instruments for every list reply; its size is what pendingRequests is
     * set from.
     */
    private val displayNames = ArrayList<String?>()
    private val symbols      = ArrayList<String?>()

    // Chart data: key=symbol, value=list of closing prices
    private val chartValuesBySymbol = HashMap<String?, ArrayList<String>?>()

    // Batch counter: how many requests are still in-flight
    // We dismiss the spinner only after ALL complete
    private var pendingRequests = 0

    // ---------- Update adapter after all charts fetched ----------
    private fun updateInstrumentList() {
        // Wait for ALL requests to finish before updating UI
        if (pendingRequests != 0) return

        // Charts are looked up by the symbol they were asked for (subTitle with the exchange's
        // display counter), the chart reply's SYMBOL modifier. Items with no entry keep
        // closingPriceList null and show no price.
        for (item in instruments) {
            // Attach closing price list to each instrument
            val exchangeId = Exchange.getInstance(context).getExchangeId(item.exchange)
            // The key is built the same way as chartSymbol when the chart was requested, so it
            // matches the SYMBOL modifier stored in onResponse. A failed chart request stores
            // nothing, so that item gets null here.
            item.closingPriceList = chartValuesBySymbol[item.subTitle + Exchange.getInstance(context).getDisplayCounter(exchangeId)]

            // A list that is missing or empty leaves the price unset.
            if (!item.closingPriceList.isNullOrEmpty()) {
                // First entry = most recent closing price
                item.closingPrice = item.closingPriceList!![0]

                // One entry sets only closingPrice; a change needs two. A non-numeric entry makes
                // toFloat throw, while an empty previous close becomes "0" and the division yields
                // Infinity or NaN rather than throwing.
                if (item.closingPriceList!!.size > 1) {
                    // Example: list ["105.0", "100.0"] gives (105 - 100) / 100 * 100 = 5.0, stored
                    // as the string "5.0".
                    val oddEntryPrice  = item.closingPriceList!![0]
                        .ifEmpty { "0" }      // latest close
                    val evenEntryPrice = item.closingPriceList!![1]
                        .ifEmpty { "0" }      // previous close
                    // Calculate % change
                    item.priceChangingPercentage =
                        (((oddEntryPrice.toFloat() - evenEntryPrice.toFloat())
                                / evenEntryPrice.toFloat()) * 100).toString()
                }
            }
        }

        // Runs once per batch, only after the last chart reply or chart error has come in.
        adapter.setMarketTalkDataItems(instruments)
        adapter.notifyDataSetChanged()

        // Only dismiss spinner AFTER all items are ready
        dismissProgressDialog()
    }

    // ---------- Open symbol search ----------
    private fun openSymbolSearch(
        instance: TechnicalInsightListScreen,
        v: View?
    ) {
        val symbolAddress = arrayOf("", "")

        // The search screen gets the current search text and the spinner's selected country.
        // Request code 1 is not checked; onActivityResult looks only at the result code.
        val intent = Intent(instance.context, SymbolSearchForInsight::class.java)
        intent.putExtra("IS_FROM_TECHNICAL_INSIGHT", true)
        intent.putExtra("symbolAddress", symbolAddress)
        intent.putExtra("symbol", instance.searchField.text.toString())
        intent.putExtra("selected_country",
            instance.countrySpinner.selectedItem.toString())
        intent.putExtra("header", "SEARCH")

        (instance.context as Activity).startActivityForResult(
            intent,
            1
        )
    }

    // ---------- Fire correct network call based on header ----------
    private fun startDataRequest() {
        // Shown before the request; it is dismissed by updateInstrumentList, by the empty-state
        // paths in handleResponse, or by handleError.
        showProgressDialog("Loading...", false)

        // The checks run in order and there is no else branch, so a null header or one with
        // another prefix sends no request.
        when {
            header?.startsWith("trending", ignoreCase = true) == true -> {
                MarketInsightFeedRequests(messageHandler, context).getMostTrending()
            }
            header?.startsWith("bullish", ignoreCase = true) == true -> {
                MarketInsightFeedRequests(messageHandler, context).getMostViewedBullish()
            }
            header?.startsWith("bearish", ignoreCase = true) == true -> {
                MarketInsightFeedRequests(messageHandler, context).getMostViewedBearish()
            }
        }
    }

    /**
     * Must run after setupViews, which assigns recyclerView. The adapter shares the same
     * instruments list that handleResponse later fills.
     */
    private fun setupRecyclerView() {
        val mLayoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        recyclerView?.setLayoutManager(mLayoutManager)
        recyclerView?.setHasFixedSize(true)

        adapter = MarketTalkAdapter2(this, instruments)
        recyclerView?.adapter = adapter

    }

    private fun setupCountrySpinner() {
        // Get exchange names from Exchange class, populate spinner
        val exchangeList =
            Exchange.getInstance(context).getExchangeNames()
        // This local adapter shadows the MarketTalkAdapter2 field. It only feeds the country
        // spinner with the exchange names.
        val adapter = ArrayAdapter(this,
            R.layout.spinner_selector_type,
            exchangeList)
        adapter.setDropDownViewResource(R.layout.spinner_selector_type_item)
        countrySpinner.adapter = adapter
    }

    private fun setupViews() {
        // requestWindowFeature must be called before setContentView, and setFeatureInt after it,
        // for the custom title layout to apply.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE)
        setContentView(R.layout.activity_technical_insight_list)
        window.setFeatureInt(
            Window.FEATURE_CUSTOM_TITLE,
            R.layout.technical_insight_screen_activity_for_header
        )

        // Read the screen type passed in the intent
        val mainIntent = getIntent()
        header = mainIntent.getStringExtra("header")
        titleText = findViewById<View?>(R.id.titleText1) as TextView?
        if (titleText != null) {
            // Example: header "trending stocks" shows "TRENDING STOCKS", while "Bullish..." shows
            // "MOST VIEWED BULLISH".
            val title = when {
                header?.startsWith("trending",true)==true ->
                    header?.uppercase(Locale.ROOT)
                header?.startsWith("bullish",true)==true ->
                    "MOST VIEWED BULLISH"
                header?.startsWith("bearish",true)==true ->
                    "MOST VIEWED BEARISH"
                else -> "TRENDING"   // safety fallback
            }
            titleText?.text = title
        }
        recyclerView  = findViewById<RecyclerView>(R.id.technical_insight_recyclerview)
        closeButton = findViewById<Button?>(R.id.close_button)
        closeButton?.setOnClickListener { v -> closeScreen(this,v) }
        emptyView = findViewById<TextView?>(R.id.empty_state)
        contentLayout = findViewById<RelativeLayout?>(R.id.content_layout)
        // countrySpinner and searchField are lateinit and are first assigned here, so
        // setupCountrySpinner and openSymbolSearch must run after setupViews.
        countrySpinner = findViewById(R.id.countrySpinner)
        searchButton = findViewById<ImageButton?>(R.id.insight_market_search_button)
        searchField = findViewById(R.id.autoCompleteSearch)
    }
    private fun closeScreen(mlistScreen:TechnicalInsightListScreen,v: View?){
        mlistScreen.finish()
    }

    // ---------- Empty state (error) ----------
    private fun showEmptyState() {
        // The error view replaces both the content layout and the list.
        emptyView?.setVisibility(View.VISIBLE)
        contentLayout?.setVisibility(View.GONE)
        recyclerView?.setVisibility(View.GONE)
    }


    override fun handleError(
        statusCode: Int,
        errorMessage: String?,
        externalModifiers: ExternalModifiers?
    ) {
        // The REQUEST_FOR modifier tells which request failed. A failed list request (trending,
        // bullish or bearish) ends in the empty state.
        val requestFor = externalModifiers?.getModifier("REQUEST_FOR") as String?
        if (requestFor != null && requestFor.isNotEmpty() &&
            requestFor.equals("TRENDING_CHARTS", ignoreCase = true)
        ) {
            showEmptyState()
            dismissProgressDialog()
        }
        if (requestFor != null && requestFor.isNotEmpty() &&
            requestFor.equals("MOST_VIEWED_BULLISH", ignoreCase = true)
        ) {
            showEmptyState()
            dismissProgressDialog()
        }
        if (requestFor != null && requestFor.isNotEmpty() &&
            requestFor.equals("MOST_VIEWED_BEARISH", ignoreCase = true)
        ) {
            showEmptyState()
            dismissProgressDialog()
        }
        if (requestFor != null && requestFor.isNotEmpty() &&
            requestFor.equals("CHARTS_TAB_LIST_SCREEN_LINE_CHART", ignoreCase = true)
        ) {
            // A failed chart still counts as done, so the batch can reach zero. Its item keeps a
            // null price list.
            pendingRequests--
            updateInstrumentList()
        }
    }

    override fun handleExternalMod(
        responseType: String?,
        externalModifiers: ExternalModifiers?
    ) {
        // Delegates to the base class
        super.handleExternalMod(responseType, externalModifiers)
    }

    override fun handleResponse(res: ResponseParser?) {
        super.handleResponse(res)
        // Code 592 carries the list replies as JSON split across the HEADERS string array. Code
        // 814, below, carries chart values.
        if (res?.getResponseCode() == 592) {
            val mResponses = res.getValue("External Modifier") as Hashtable<*, *>
            val mModHashtable = mResponses
            val response_mils = res.getValue("HEADERS") as Array<String>
            val header = mModHashtable["REQUEST_FOR"] as String?
            if (header != null && header.equals("TRENDING_CHARTS", ignoreCase = true)) {
                val tag = "jsonstring"
                // Joins the HEADERS pieces into one JSON text before Gson parses it.
                val jsonstring: String? = MarketInsightHelper.joinJsonStrings(response_mils)
                Log.d(tag, jsonstring!!);
                // A reply that contains "Unauthorized" anywhere in its text goes to the empty
                // state instead of being parsed.
                if (!jsonstring!!.contains("Unauthorized")) {
                    val gson = Gson()
                    val trendingResonse =
                        gson.fromJson(jsonstring, TrendingChartResponse::class.java)
                    var charts: List<TrendingInstrument?>? =
                        trendingResonse.trendingInstruments
                    // Each trending instrument becomes an item: exchange as given, name as stock
                    // name, symbol as subtitle.
                    for (i in charts!!.indices) {
                        val mTrendingJsonObject = trendingResonse.trendingInstruments.get(i)
                        val gainer = MarketTalkDataItem()
                        gainer.setExchange(mTrendingJsonObject.exchange)
                        gainer.setStockName(mTrendingJsonObject.name)
                        gainer.setSubTitle(mTrendingJsonObject.symbol)
                        displayNames.add(gainer.getStockName())
                        symbols.add(gainer.getSubTitle())
                        instruments.add(gainer)
                    }
                    // Set to the number of chart requests about to be sent, so each reply or error
                    // can count down to zero.
                    pendingRequests = displayNames.size
                    // With no instruments the loop below sends nothing, so the screen is closed
                    // off into the empty state here.
                    if (pendingRequests == 0) {
                        showEmptyState()
                        dismissProgressDialog()
                    }
                    // Request a line chart for each symbol with its exchange's display counter
                    for (item in instruments) {
                        val exchangeId = Exchange.getInstance(context).getExchangeId(item.exchange)
                        val displayCounter = Exchange.getInstance(context).getDisplayCounter(exchangeId)
                        // Example: subtitle "ABC" plus display counter "X" requests "ABCX" over
                        // "3:month". updateInstrumentList looks up the same string.
                        val chartSymbol = item.getSubTitle() + displayCounter
                        MarketInsightFeedRequests(messageHandler, context).getLineChart(
                            chartSymbol,
                            "3:month",
                            item.exchange,
                            "0",
                            ""
                        )
                    }
                }else {
                    // Unauthorized response — show empty state
                    showEmptyState()
                    dismissProgressDialog()
                }
            }
            else if (header != null && header.equals("MOST_VIEWED_BULLISH", ignoreCase = true)) {
                val tag = "jsonstring"
                val jsonstring: String? = MarketInsightHelper.joinJsonStrings(response_mils)
                Log.d(tag, jsonstring!!);
                if (!jsonstring!!.contains("Unauthorized")) {
                    val gson = Gson()
                    val bullishResponse = gson.fromJson(
                        jsonstring,
                        MostViewedPatternsReponse::class.java
                    )
                    // Extract Instrument from each MostViewedEvent
                    val instruments_most_viewed_patterns = ArrayList<Instrument>()
                    // Instruments are first collected from the events and then mapped to items in
                    // a second loop.
                    for (event in bullishResponse.mostViewedEvents) {
                        instruments_most_viewed_patterns.add(
                            event.instrument
                        )
                    }
                    for (currentInstrument in instruments_most_viewed_patterns) {

                        // Map Instrument fields to MarketTalkDataItem
                        val item = MarketTalkDataItem()
                        item.setExchange(currentInstrument.exchange)
                        item.setStockName(currentInstrument.name)
                        item.setSubTitle(currentInstrument.symbol)
                        displayNames.add(item.getStockName())
                        symbols.add(item.getSubTitle())
                        instruments.add(item)
                    }
                    // item.getExchange() is whatever exchange the instrument belongs to — not from the search result.
                    pendingRequests = displayNames.size
                    if (pendingRequests == 0) {
                        showEmptyState()
                        dismissProgressDialog()
                    }
                    // Request a line chart for each symbol with its exchange's display counter
                    for (item in instruments) {
                        val exchangeId = Exchange.getInstance(context).getExchangeId(item.exchange)
                        val displayCounter = Exchange.getInstance(context).getDisplayCounter(exchangeId)
                        val chartSymbol = item.getSubTitle() + displayCounter
                        MarketInsightFeedRequests(messageHandler, context).getLineChart(
                            chartSymbol,
                            "3:month",
                            item.exchange,
                            "0",
                            ""
                        )
                    }
                }else {
                    // Unauthorized response — show empty state
                    showEmptyState()
                    dismissProgressDialog()
                }
            }
            else if (header != null && header.equals("MOST_VIEWED_BEARISH", ignoreCase = true)) {
                val tag = "jsonstring"
                val jsonstring: String? = MarketInsightHelper.joinJsonStrings(response_mils)
                Log.d(tag, jsonstring!!);
                if (!jsonstring!!.contains("Unauthorized")) {
                    val gson = Gson()
                    val bearishResponse = gson.fromJson(
                        jsonstring,
                        MostViewedPatternsReponse::class.java
                    )
                    // Extract Instrument from each MostViewedEvent
                    val instruments_most_viewed_patterns = ArrayList<Instrument>()
                    for (event in bearishResponse.mostViewedEvents) {
                        instruments_most_viewed_patterns.add(
                            event.instrument
                        )
                    }
                    for (currentInstrument in instruments_most_viewed_patterns) {

                        // Map Instrument fields to MarketTalkDataItem
                        val item = MarketTalkDataItem()
                        item.setExchange(currentInstrument.exchange)
                        item.setStockName(currentInstrument.name)
                        item.setSubTitle(currentInstrument.symbol)
                        displayNames.add(item.getStockName())
                        symbols.add(item.getSubTitle())
                        instruments.add(item)
                    }
                    // item.getExchange() is whatever exchange the instrument belongs to — not from the search result.
                    pendingRequests = displayNames.size
                    if (pendingRequests == 0) {
                        showEmptyState()
                        dismissProgressDialog()
                    }
                    // Request a line chart for each symbol with its exchange's display counter
                    for (item in instruments) {
                        val exchangeId = Exchange.getInstance(context).getExchangeId(item.exchange)
                        val displayCounter = Exchange.getInstance(context).getDisplayCounter(exchangeId)
                        val chartSymbol = item.getSubTitle() + displayCounter
                        MarketInsightFeedRequests(messageHandler, context).getLineChart(
                            chartSymbol,
                            "3:month",
                            item.exchange,
                            "0",
                            ""
                        )
                    }
                }else {
                    // Unauthorized response — show empty state
                    showEmptyState()
                    dismissProgressDialog()
                }
            }
        } else if (res?.getResponseCode() == 814) {
            val mResponses = res.getValue("External Modifier") as Hashtable<*, *>
            val mModHashtable = mResponses
            val REQUEST_FOR = mModHashtable["REQUEST_FOR"] as String?
            if (REQUEST_FOR != null && REQUEST_FOR.equals(
                    "CHARTS_TAB_LIST_SCREEN_LINE_CHART", ignoreCase = true)) {
                // Counted down before the data is stored; updateInstrumentList does nothing until
                // the count is zero.
                pendingRequests--
                val chartData: Hashtable<String, *> =
                    res.getValue("chart_values") as Hashtable<String, *>
                // The Close series arrives as doubles and is turned into strings. For example,
                // 100.0 becomes "100.0".
                val closeArray: DoubleArray = chartData.get("Close") as DoubleArray
                val closeList: MutableList<String> = closeArray.toList()
                    .map { it.toString() }
                    .toMutableList()
                // Reversed so that index 0 holds the last value of the Close array, which
                // updateInstrumentList treats as the latest close.
                closeList.reverse()
                // The SYMBOL modifier is the map key; a later reply for the same symbol replaces
                // the earlier list.
                var companyName: String? = mModHashtable["SYMBOL"] as String
                chartValuesBySymbol.put(companyName,
                    closeList as ArrayList<String>)
                updateInstrumentList()
            }
        }
    }
    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ) {
        // Result code 230 from the search screen is passed back to this screen's caller with the
        // same data, and this screen closes.
        if (resultCode == 230) {
            setResult(230, data)
            finish()
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Order matters: the views and header must exist before the spinner, the list and the
        // request use them.
        setupViews()
        setupCountrySpinner()
        setupRecyclerView()
        startDataRequest()
        // The search button is wired only after the data request has been sent.
        searchButton!!.setOnClickListener { v ->
            openSymbolSearch(
                this, v
            )
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Dismisses the progress dialog whenever the activity saves its state.
        dismissProgressDialog()
    }

}
