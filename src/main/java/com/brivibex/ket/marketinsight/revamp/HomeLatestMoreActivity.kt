package com.brivibex.ket.marketinsight.revamp

import android.annotation.SuppressLint
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.Window
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.Spinner
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.brivibex.ket.R
import com.brivibex.ket.marketinsight.MarketInsightCountRequester
import com.brivibex.ket.marketinsight.revamp.Bookmark.viewmodel.SharedViewModel
import com.brivibex.parser.responses.ResponseParser
import com.brivibex.parser.util.ExternalModifiers
import d4.InsightItem as MarketTalkDataItem
import app.ui.SecureActivity
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Collections
import java.util.Date
import java.util.Enumeration
import java.util.Hashtable
import java.util.Locale
import java.util.Objects
import java.util.Comparator

/**
 * Shows the full list for one section, chosen by the "fromScreen" intent extra. Every request made
 * here reports back to onResponse, which routes each answer by fromScreen and by the REQUEST_FOR
 * value the response carries.
 */
class HomeLatestMoreActivity : SecureActivity() {

    private lateinit var recyclerViewLM: RecyclerView
    private lateinit var adapter: MktTalkAdapter
    private var titleView: TextView? = null
    private var closeButton: Button? = null
    private var emptyView: TextView? = null
    private lateinit var dateTimeTxt: TextView
    private var fromScreen: String? = null
    private var category: String? = null
    private var requestPos: String? = null
    private var contentType: String? = null
    /**
     * These are per-request result lists that responses append to. The merged lists are what the
     * adapter shows, and the load functions clear a list before requesting it again.
     */
    private val researchList = ArrayList<MarketTalkDataItem>()
    private val modelPortfolioList = ArrayList<MarketTalkDataItem>()
    private var latestList = ArrayList<MarketTalkDataItem>()
    private var topViewsList: MutableList<MarketTalkDataItem> = ArrayList()
    private var homeList: MutableList<MarketTalkDataItem> = ArrayList()
    private val trendingList = ArrayList<MarketTalkDataItem>()
    private val trendingCoverList = ArrayList<MarketTalkDataItem>()
    private val singaporeCompanyList = ArrayList<MarketTalkDataItem>()
    private val strategyList = ArrayList<MarketTalkDataItem>()
    private val modelPortfolioResearchList = ArrayList<MarketTalkDataItem>()
    private val fxList = ArrayList<MarketTalkDataItem>()
    private val economicsList = ArrayList<MarketTalkDataItem>()
    private val fixedIncomeList = ArrayList<MarketTalkDataItem>()
    private val strategyMergedList = ArrayList<MarketTalkDataItem>()
    private val singaporeList = ArrayList<MarketTalkDataItem>()
    private val malaysiaList = ArrayList<MarketTalkDataItem>()
    private val thailandList = ArrayList<MarketTalkDataItem>()
    private val vietnamList = ArrayList<MarketTalkDataItem>()
    private val philippinesList = ArrayList<MarketTalkDataItem>()
    private val indonesiaList = ArrayList<MarketTalkDataItem>()
    private val sectorDetailsList = ArrayList<MarketTalkDataItem>()
    private val sectorResearchList = ArrayList<MarketTalkDataItem>()
    private val newsLetterList = ArrayList<MarketTalkDataItem>()
    private var newsList = ArrayList<MarketTalkDataItem>()
    private var specialsList = ArrayList<MarketTalkDataItem>()
    private val contentFilteredList = ArrayList<MarketTalkDataItem>()
    private var countrySpinner: Spinner? = null

    private lateinit var viewModel: SharedViewModel

    /**
     * Spinner entries for the strategy screen. The spinner position indexes this list, so the
     * order here decides which code each entry sends.
     */
    private val countries: ArrayList<String> = arrayListOf("SG", "MY", "TH", "ID", "PH", "VN", "RG")

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initViews()
        initViewModel()
        setupRecyclerView()
    }

    private fun initViews() {
        // requestWindowFeature must run before setContentView, or Android throws. setFeatureInt
        // for the custom title must follow it.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE)
        setContentView(R.layout.home_latest_more_screen)
        window.setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.titlebar)
        titleView = findViewById<TextView>(R.id.txt_header)
        // The intent extras read here are "fromScreen" (required by every path), "requestPos"
        // (needed by the strategy and country research screens), "category" (read by HOME_FY) and
        // "type" (the SPECIALS filter).
        fromScreen = intent.getStringExtra("fromScreen")
        requestPos = intent.getStringExtra("requestPos")
        category = intent.getStringExtra("category")
        contentType = intent.getStringExtra("type")
        Log.d("type specials", "$contentType")

        countrySpinner = findViewById<Spinner>(R.id.region_spinner)

        // These tests are taken in order, and the first match sets the title; HOME and RESEARCH
        // are matched whole, as HOME_FY and the RESEARCH_... screens contain them. The !! throws if
        // the intent has no fromScreen extra.
        if (fromScreen!!.equals("HOME", ignoreCase = true)) {
            titleView!!.text = "TOP VIEWS"
        } else if (fromScreen!!.equals("RESEARCH", ignoreCase = true)) {
            titleView!!.text = "TRENDING"
        } else if (fromScreen!!.contains("HOME_FY") || fromScreen!!.contains("FOR YOU")) {
            titleView!!.text = "FOR YOU"
        } else if (fromScreen!!.contains("RESEARCH_STRATEGY_FX_AND_MORE")) {
            titleView!!.text = "STRATEGY,FX AND MORE"
        }
        else if (fromScreen!!.contains("COUNTRY_RESEARCH") ||(fromScreen!!.contains("COUNTRY RESEARCH"))) {
            titleView!!.text = "COUNTRY RESEARCH"
        }
        else if (fromScreen!!.contains("SPECIALS")) {
            titleView!!.text = "SPECIALS"
        }
        emptyView = findViewById<TextView>(R.id.empty_view)
        recyclerViewLM = findViewById(R.id.home_lm_list_view)
        dateTimeTxt = findViewById(R.id.home_latest_more_date_textview)
        closeButton = findViewById<Button>(R.id.close_button)
        closeButton!!.setOnClickListener { onCloseClick(this, it) }
        // The region spinner belongs to this screen only (its countries and listener are set up
        // for it); the other screens hide it.
        if (!fromScreen!!.contains("RESEARCH_STRATEGY_FX_AND_MORE")) {
            countrySpinner?.visibility=View.GONE
        }

        // Requests start here, before setupRecyclerView has created the adapter. onResponse uses
        // the adapter without a guard, so responses must not be handled before onCreate finishes.
        loadData()
    }

    private fun initViewModel() {
        viewModel = ViewModelProvider(this, ViewModelProvider.AndroidViewModelFactory.getInstance(application)).get(
            SharedViewModel::class.java)
    }

    private fun setupRecyclerView() {
        val layoutManager = LinearLayoutManager(context)
        recyclerViewLM = findViewById(R.id.home_lm_list_view)
        recyclerViewLM.layoutManager = layoutManager
        if ("HOME".equals(fromScreen, true)) {
            adapter = MktTalkAdapter(this, homeList, viewModel, null)
        }
        else if ("RESEARCH".equals(fromScreen, true)) {
            adapter = MktTalkAdapter(this, researchList, viewModel, null)
        }
        else if ("RESEARCH_STRATEGY_FX_AND_MORE".equals(fromScreen, true)) {

            adapter = MktTalkAdapter(this, strategyMergedList, viewModel, null)
            if (countrySpinner != null) {
                // This local name shadows the list adapter field. Only the spinner receives this
                // list of country codes.
                val adapter = ArrayAdapter(this, android.R.layout.simple_spinner_item, countries)
                adapter.setDropDownViewResource(R.layout.custom_spinner_item)
                countrySpinner?.adapter = adapter
            }
        }
        else if ("HOME_FY".equals(fromScreen, true)) {
            // Only items whose header is exactly "SPECIALS" (case-sensitive) are opened; taps on
            // other items do nothing.
            adapter = MktTalkAdapter(this, sectorResearchList, viewModel, object : MktTalkAdapter.OnItemSelectedListener {
                override fun onItemSelected(marketTalkDataItem: MarketTalkDataItem) {
                    if (marketTalkDataItem.getHeader().equals("SPECIALS")) {
                        openDocument(marketTalkDataItem)
                    }
                }
            })
        }
        else if ("COUNTRY_RESEARCH".equals(fromScreen, true)) {
            adapter = MktTalkAdapter(this, sectorDetailsList, viewModel, null)
        }
        else if ("SPECIALS".equals(fromScreen, true)) {
            adapter = MktTalkAdapter(this, contentFilteredList, viewModel, object : MktTalkAdapter.OnItemSelectedListener {
                override fun onItemSelected(marketTalkDataItem: MarketTalkDataItem) {
                    // The item's own id is overwritten before the count request. Both the request
                    // and the item itself carry this fixed id from then on.
                    marketTalkDataItem.setDocId("011")
                    openDocument(marketTalkDataItem)
                }
            })
        }


        // An adapter is created only for the six fromScreen values matched above, compared exactly
        // and ignoring case. For any other value the list gets no adapter, and onResponse or
        // updateEmptyState would throw on the uninitialised field.
        if (::adapter.isInitialized) {
            recyclerViewLM.adapter = adapter
            adapter.notifyDataSetChanged()
        }
    }

    private fun openDocument(marketTalkDataItem: MarketTalkDataItem) {
        // A document id must be non-null, must not be the text "null" (what toString() gives for a
        // missing payload field), and must be non-empty. Otherwise the tap sends nothing.
        if (marketTalkDataItem.getDocId() != null && marketTalkDataItem.getDocId()?.equals("null", ignoreCase = true) != true && marketTalkDataItem.getDocId().length > 0) {
            // The count key is built from the item, and the count reply is delivered to this
            // activity's handler.
            val requestCode = MarketInsightHelper.getCategoryLabel(marketTalkDataItem)
            val marketInsightRequester = MarketInsightCountRequester(messageHandler, context)
            marketInsightRequester.requestCount(marketTalkDataItem.getDocId(), requestCode)
        }
    }


    override fun onResume() {
        super.onResume()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // The loading indicator is hidden whenever instance state is saved, which includes the
        // activity going to the background.
        dismissProgressDialog()
    }

    override fun handleError(code: Int, message: String?, modifiers: ExternalModifiers?) {
        super.handleError(code, message, modifiers)
    }

    override fun handleExternalMod(message: String?, modifiers: ExternalModifiers?) {
        super.handleExternalMod(message, modifiers)
    }

    private fun updateEmptyState() {
        // This needs the adapter to exist, which setupRecyclerView ensures only for the six known
        // fromScreen values.
        if (adapter.itemCount == 0) {
            emptyView!!.visibility = View.VISIBLE
            recyclerViewLM.visibility = View.GONE
        } else {
            emptyView!!.visibility = View.GONE
            recyclerViewLM.visibility = View.VISIBLE
        }
    }


    @SuppressLint("SimpleDateFormat")
    @Suppress("DEPRECATION", "UNCHECKED_CAST")
    override fun handleResponse(parser: ResponseParser?) {
        super.handleResponse(parser)
        // fromScreen is read again from the intent on every response.
        fromScreen = intent.getStringExtra("fromScreen")
        showProgressDialog("Loading", true)
        // Only responses with this code are parsed. Any other response goes straight to
        // hideLoading at the end.
        if (parser != null && parser.responseCode == 592) {
            // newsTable and marketTaskVector are both read from VALUES, and the branches below use
            // either name for the same data.
            val newsTable =
                parser.getValue("VALUES") as Hashtable<String?, Map<String, Any>?>
            val externalModifiers = parser.getValue("External Modifier") as Hashtable<String?, String?>
            // REQUEST_FOR names the request this response answers. All requests share this one
            // callback, so every branch below matches on it.
            val requestFor = externalModifiers["REQUEST_FOR"]
            val marketTaskVector =
                parser.getValue("VALUES") as Hashtable<String?, Map<String, Any>?>
            // An empty VALUES table ends handling here, before any list or adapter changes.
            if (marketTaskVector.isEmpty()) {
                dismissProgressDialog()
                return
            }
            val modifiers =
                parser.getValue("External Modifier") as Hashtable<String?, String?>
            val responseUpdatedTime = modifiers["UPDATED_TIME"]
            // The time shown is when this response was handled, formatted in the device locale and
            // time zone.
            val df: DateFormat = SimpleDateFormat("MMM dd, yyyy, hh:mm a", Locale.getDefault())
            val updatedTime = df.format(Date())
            dateTimeTxt.text = updatedTime

            // These are substring tests, and contains("HOME") alone already matches HOME_FY.
            if (fromScreen!!.contains("HOME") || fromScreen!!.contains("COUNTRY_RESEARCH") || fromScreen!!.contains("HOME_FY")) {
                if (requestFor != null && requestFor.isNotEmpty() && requestFor.equals("LATEST_HOME", ignoreCase = true)) {
                    if (newsTable.size > 0) {
                        val enumeration: Enumeration<*> = newsTable.keys()
                        while (enumeration.hasMoreElements()) {
                            val key = enumeration.nextElement() as String
                            // Hashtable rejects null values, so the !! cannot fail for a key taken
                            // from this table's own enumeration.
                            val marketTask: Map<String, Any> = newsTable[key]!!
                            val countryValue = marketTask["COUNTRY"]
                            // A row without COUNTRY throws NullPointerException here and ends the
                            // whole response, not just this row. Rows whose country equals the
                            // str_All text are skipped.
                            Objects.requireNonNull(countryValue)
                            if (countryValue.toString().equals(getString(R.string.str_All), ignoreCase = true)) {
                                continue
                            }
                            val marketTalkDataItem = MarketTalkDataItem()
                            // DATE must arrive as a String of whole seconds since the epoch. A
                            // missing value, a non-String value or non-digit text throws here.
                            // Date() takes milliseconds, hence the *1000: "90" becomes 90000 ms.
                            val date = (marketTask["DATE"] as String).toLong()
                            val dateValue = Date(date * 1000)
                            val sdf = SimpleDateFormat("dd-MM-yyyy HH:mm:ss")
                            // Stored as "dd/MM/yyyy hh:mm aa" in the device time zone, on a
                            // 12-hour clock. The comparator used for sorting is built with
                            // "dd/MM/yyyy", the leading part of this string.
                            marketTalkDataItem.setDate(SimpleDateFormat("dd/MM/yyyy hh:mm aa").format(dateValue))
                            // toString() on a missing key gives the text "null", not an empty
                            // string. openDocument refuses that text as a document id. The + ""
                            // changes nothing.
                            val docId = marketTask["DOC_ID"].toString() + ""
                            marketTalkDataItem.setDocId(docId)
                            val title = marketTask["TITLE"].toString() + ""
                            marketTalkDataItem.setTitle(title)

                            val type = marketTask["TYPE"].toString() + ""
                            val url = marketTask["URL"].toString() + ""
                            marketTalkDataItem.setType(type)
                            marketTalkDataItem.setUrl(url)
                            val countryName = marketTask["COUNTRY"].toString() + ""
                            marketTalkDataItem.setCountryName(countryName)
                            val productName = marketTask["PRODUCTNAME"].toString() + ""
                            marketTalkDataItem.setProductName(productName)
                            val countryCode = marketTask["COUNTRY_CODE"].toString() + ""
                            marketTalkDataItem.setCountryCode(countryCode)
                            val countValue = marketTask["COUNT"].toString() + ""
                            marketTalkDataItem.setCountValue(countValue)
                            val iscover = marketTask["IS_COVER"].toString() + ""
                            marketTalkDataItem.setIsCover(iscover)
                            val reco = marketTask["RECO"].toString() + ""
                            marketTalkDataItem.setReco(reco)
                            val stockCode = marketTask["STOCK_CODE"].toString() + ""
                            marketTalkDataItem.setStockCode(stockCode)
                            val stockName = marketTask["STOCK_NAME"].toString() + ""
                            marketTalkDataItem.setStockName(stockName)
                            val sectorName = marketTask["SECTOR"].toString() + ""
                            marketTalkDataItem.setSectorName(sectorName)
                            val exc = marketTask["EXC"].toString() + ""
                            marketTalkDataItem.setExc(exc)
                            val currency = marketTask["CURRENCY"].toString() + ""
                            marketTalkDataItem.setCurrency(currency)
                            val industryName = marketTask["INDUSTRY_NAME"].toString() + ""
                            marketTalkDataItem.setIndustryName(industryName)
                            marketTalkDataItem.setHeader("TOP VIEWS")
                            topViewsList.add(marketTalkDataItem)
                        }
                        // Hashtable enumeration order is unspecified, so the list is sorted newest
                        // first before display.
                        val downComparator: Comparator<MarketTalkDataItem> =
                            Collections.reverseOrder(DateComparator("dd/MM/yyyy"))
                        Collections.sort(topViewsList, downComparator)
                        // homeList now refers to the same list object as topViewsList, so clearing
                        // topViewsList in loadHomeData also empties homeList.
                        homeList = topViewsList
                        adapter.updateItems(homeList)
                        updateEmptyState()
                        adapter.notifyDataSetChanged()
                        dismissProgressDialog()
                        val now = Calendar.getInstance().time
                        val currentTime = SimpleDateFormat("dd-MM-yyyy HH:mm:ss").format(now)
                        val updateTimeHour = currentTime.subSequence(11, 13).toString().toInt()
                    }
                } else if (requestFor != null && requestFor.isNotEmpty() && requestFor.equals("NEWS_LETTER_NEW", ignoreCase = true)) {
                    if (newsTable.size > 0) {
                        val enumeration: Enumeration<*> = newsTable.keys()
                        while (enumeration.hasMoreElements()) {
                            val key = enumeration.nextElement() as String
                            val marketTask: Map<String, Any> = newsTable[key]!!
                            val marketTalkDataItem = MarketTalkDataItem()
                            val dateSplit = marketTask["DATE"] as String?
                            if (dateSplit != null && dateSplit.isNotEmpty() && dateSplit.length == 10) {
                                val day = dateSplit.subSequence(8,10)
                                val month = dateSplit.subSequence(5,7)
                                val year = dateSplit.subSequence(0,4)
                                val datee = "$day/$month/$year"
                                marketTalkDataItem.setDate(datee)
                            }
                            val docId = marketTask["ID"].toString() + ""
                            marketTalkDataItem.setDocId(docId)
                            val idtype = marketTask["ID_TYPE"].toString() + ""
                            marketTalkDataItem.setIdType(idtype)
                            val title = marketTask["TITLE"].toString() + ""
                            marketTalkDataItem.setTitle(title)
                            val sequenceId = marketTask["SEQUENCE"].toString() + ""
                            marketTalkDataItem.setSequenceId(sequenceId)
                            val image = marketTask["IMAGE"].toString() + ""
                            marketTalkDataItem.setImage(image)
                            val category = marketTask["CATEGORY"].toString() + ""
                            marketTalkDataItem.setCategory(category)
                            val synopsis = marketTask["SYNOPSIS"].toString() + ""
                            marketTalkDataItem.setSynopsis(synopsis)
                            val Url = marketTask["URL"].toString() + ""
                            marketTalkDataItem.setUrl(Url)
                            // The header follows the exact fromScreen value, ignoring case. Any
                            // other value leaves the header unset by this branch.
                            when {
                                fromScreen.equals("HOME_FY", ignoreCase = true) -> {
                                    marketTalkDataItem.setHeader("NEWS LETTER FOR YOU")
                                }
                                fromScreen.equals("COUNTRY_RESEARCH", ignoreCase = true) -> {
                                    marketTalkDataItem.setHeader("NEWS LETTER"
                                                        + " " + "COUNTRY RESEARCH")
                                }
                            }
                            topViewsList.add(marketTalkDataItem)
                        }
                        // Keeps only rows whose ID_TYPE is exactly "extResource" (case-sensitive).
                        // filter returns a new list, so topViewsList is replaced rather than
                        // changed. The cast holds because filter builds an ArrayList.
                        topViewsList = topViewsList.filter { it.getIdType() == "extResource" } as MutableList<MarketTalkDataItem>
                        val downComparator: Comparator<MarketTalkDataItem> =
                            Collections.reverseOrder(DateComparator("dd/MM/yyyy"))
                        Collections.sort(topViewsList, downComparator)
                        homeList = topViewsList
                        adapter.updateItems(homeList)
                        updateEmptyState()
                        adapter.notifyDataSetChanged()
                        dismissProgressDialog()
                    }
                }

            }

            // This is not chained to the block above, so a response passes through each block and
            // REQUEST_FOR decides which one uses it. RESEARCH is matched whole, so the
            // RESEARCH_STRATEGY_FX_AND_MORE screen reaches the else-if branch below.
            if (fromScreen!!.equals("RESEARCH", ignoreCase = true)) {
                val trendingMore = parser.getValue("VALUES") as Hashtable<String?, Map<String, Any>?>
                if (trendingMore.isEmpty()) {
                    return
                }
                val sbMap = parser.getValue("External Modifier") as Hashtable<String?, String?>
                val trendingUpdatedTime = sbMap["UPDATED_TIME"]
                val coverRequestFor = sbMap["REQUEST_FOR"]
                if (coverRequestFor != null && "" != coverRequestFor
                    && coverRequestFor.equals("CN_LIST_COVER_N", ignoreCase = true)
                ) {
                    if (trendingMore.size > 0) {
                        val enumeration: Enumeration<*> = trendingMore.keys()
                        while (enumeration.hasMoreElements()) {
                            val key = enumeration.nextElement() as String
                            // Here the inner rows must be Hashtables or the cast throws. The other
                            // branches accept any Map.
                            val marketTask = trendingMore[key] as Hashtable<String, Any>
                            val countryValue = marketTask["COUNTRY"]
                            Objects.requireNonNull(countryValue)
                            if (countryValue.toString().equals(getString(R.string.str_All), ignoreCase = true)) {
                                continue
                            }
                            val marketTalkDataItem = MarketTalkDataItem()
                            val date = (marketTask["DATE"] as String).toLong() * 1000
                            val dateValue = Date(date)
                            val sdf = SimpleDateFormat("dd-MM-yyyy HH:mm:ss")
                            marketTalkDataItem.setDate(SimpleDateFormat("dd/MM/yyyy hh:mm aa").format(dateValue))
                            val fXUrl = marketTask["URL"].toString() + ""
                            marketTalkDataItem.setUrl(fXUrl)
                            val fxExc = marketTask["EXC"].toString() + ""
                            marketTalkDataItem.setExc(fxExc)
                            val currency = marketTask["CURRENCY"].toString() + ""
                            marketTalkDataItem.setCurrency(currency)
                            val countryCode = marketTask["COUNTRY_CODE"].toString() + ""
                            marketTalkDataItem.setCountryCode(countryCode)
                            val docId = marketTask["DOC_ID"].toString() + ""
                            marketTalkDataItem.setDocId(docId)
                            val country = marketTask["COUNTRY"].toString() + ""
                            marketTalkDataItem.setCountry(country)
                            val reco = marketTask["RECO"].toString() + ""
                            marketTalkDataItem.setReco(reco)
                            val stockName = marketTask["STOCK_NAME"].toString() + ""
                            marketTalkDataItem.setStockName(stockName)
                            val industryname = marketTask["INDUSTRY_NAME"].toString() + ""
                            marketTalkDataItem.setIndustryName(industryname)
                            val sector = marketTask["SECTOR"].toString() + ""
                            marketTalkDataItem.setSector(sector)
                            val stockCode = marketTask["STOCK_CODE"].toString() + ""
                            marketTalkDataItem.setStockCode(stockCode)
                            val countValue = marketTask["COUNT"].toString() + ""
                            marketTalkDataItem.setCount(countValue)
                            // Only an actual empty string becomes "0". A missing COUNT reads as
                            // "null" and is kept as it is.
                            if (marketTalkDataItem.getCount().equals("")) {
                                marketTalkDataItem.setCount("0")
                            }
                            val title = marketTask["TITLE"].toString() + ""
                            marketTalkDataItem.setTitle(title)
                            val type = marketTask["TYPE"].toString() + ""
                            marketTalkDataItem.setType(type)
                            marketTalkDataItem.setHeader("TRENDING")
                            trendingList.add(marketTalkDataItem)
                        }
                    }
                } else if (coverRequestFor != null && "" != coverRequestFor
                    && coverRequestFor.equals("CN_LIST_COVER_Y", ignoreCase = true)
                ) {
                    if (trendingMore.size > 0) {
                        val enumeration: Enumeration<*> = trendingMore.keys()
                        while (enumeration.hasMoreElements()) {
                            val key = enumeration.nextElement() as String
                            val marketTask = trendingMore[key] as Hashtable<String, Any>
                            val countryValue = marketTask["COUNTRY"]
                            Objects.requireNonNull(countryValue)
                            if (countryValue.toString().equals(getString(R.string.str_All), ignoreCase = true)) {
                                continue
                            }
                            val marketTalkDataItem = MarketTalkDataItem()
                            val date = (marketTask["DATE"] as String).toLong() * 1000
                            val dateValue = Date(date)
                            val sdf = SimpleDateFormat("dd-MM-yyyy HH:mm:ss")
                            marketTalkDataItem.setDate(SimpleDateFormat("dd/MM/yyyy hh:mm aa").format(dateValue))
                            val fXUrl = marketTask["URL"].toString() + ""
                            marketTalkDataItem.setUrl(fXUrl)
                            val fxExc = marketTask["EXC"].toString() + ""
                            marketTalkDataItem.setExc(fxExc)
                            val currency = marketTask["CURRENCY"].toString() + ""
                            marketTalkDataItem.setCurrency(currency)
                            val countryCode = marketTask["COUNTRY_CODE"].toString() + ""
                            marketTalkDataItem.setCountryCode(countryCode)
                            val docId = marketTask["DOC_ID"].toString() + ""
                            marketTalkDataItem.setDocId(docId)
                            val country = marketTask["COUNTRY"].toString() + ""
                            marketTalkDataItem.setCountry(country)
                            val reco = marketTask["RECO"].toString() + ""
                            marketTalkDataItem.setReco(reco)
                            val stockName = marketTask["STOCK_NAME"].toString() + ""
                            marketTalkDataItem.setStockName(stockName)
                            val industryname = marketTask["INDUSTRY_NAME"].toString() + ""
                            marketTalkDataItem.setIndustryName(industryname)
                            val sector = marketTask["SECTOR"].toString() + ""
                            marketTalkDataItem.setSector(sector)
                            val stockCode = marketTask["STOCK_CODE"].toString() + ""
                            marketTalkDataItem.setStockCode(stockCode)
                            val countValue = marketTask["COUNT"].toString() + ""
                            marketTalkDataItem.setCount(countValue)
                            if (marketTalkDataItem.getCount().equals("")) {
                                marketTalkDataItem.setCount("0")
                            }
                            val title = marketTask["TITLE"].toString() + ""
                            marketTalkDataItem.setTitle(title)
                            val type = marketTask["TYPE"].toString() + ""
                            marketTalkDataItem.setType(type)
                            marketTalkDataItem.setHeader("TRENDING")
                            trendingCoverList.add(marketTalkDataItem)
                        }
                    }
                } else if (coverRequestFor != null && "" != coverRequestFor
                    && coverRequestFor.equals("Model_Portfolio", ignoreCase = true)
                ) {
                    if (trendingMore.size > 0) {
                        val enumeration: Enumeration<*> = trendingMore.keys()
                        while (enumeration.hasMoreElements()) {
                            val key = enumeration.nextElement() as String
                            val marketTask = trendingMore[key] as Hashtable<String, Any>
                            val countryValue = marketTask["COUNTRY"]
                            Objects.requireNonNull(countryValue)
                            if (countryValue.toString().equals(getString(R.string.str_All), ignoreCase = true)) {
                                continue
                            }
                            val marketTalkDataItem = MarketTalkDataItem()
                            val date = (marketTask["DATE"] as String).toLong() * 1000
                            val dateValue = Date(date)
                            val sdf = SimpleDateFormat("dd-MM-yyyy HH:mm:ss")
                            val displayFormat: DateFormat = SimpleDateFormat("dd/MM/yyyy hh:mm aa")
                            marketTalkDataItem.setDate(displayFormat.format(dateValue))
                            val count = marketTask["COUNT"].toString()
                            marketTalkDataItem.setCountValue(count)
                            val country = marketTask["COUNTRY"].toString()
                            marketTalkDataItem.setCountry(country)
                            val title = marketTask["TITLE"].toString()
                            marketTalkDataItem.setTitle(title)
                            val docId = marketTask["DOC_ID"].toString()
                            marketTalkDataItem.setDocId(docId)
                            val fXUrl = marketTask["URL"].toString()
                            marketTalkDataItem.setUrl(fXUrl)
                            val countryCode = marketTask["COUNTRY_CODE"].toString()
                            marketTalkDataItem.setCountryCode(countryCode)
                            val productName = marketTask["PRODUCTNAME"].toString()
                            marketTalkDataItem.setProductName(productName)
                            // Marks the row's origin, since it is merged with trending rows into
                            // one list.
                            marketTalkDataItem.setRequestFor("Model_Portfolio")
                            val fxDate = displayFormat.format(dateValue)
                            marketTalkDataItem.setDate(fxDate)
                            val type = marketTask["TYPE"].toString()
                            marketTalkDataItem.setType(type)
                            marketTalkDataItem.setReco(marketTask["RECO"].toString())
                            marketTalkDataItem.setCount(marketTask["COUNT"].toString())
                            marketTalkDataItem.setHeader("TRENDING")
                            if (marketTalkDataItem.getCount().equals("")) {
                                marketTalkDataItem.setCount("0")
                            }
                            modelPortfolioList.add(marketTalkDataItem)
                        }
                    }
                }
                // The merge runs after each of the three responses. It combines whatever the
                // requests have filled so far, whichever order they arrive in.
                if (trendingList.isNotEmpty() || trendingCoverList.isNotEmpty() || modelPortfolioList.isNotEmpty()) {
                    researchList.clear()
                    if (trendingList.size > 0) {
                        researchList.addAll(trendingList)
                    }
                    if (trendingCoverList.size > 0) {
                        researchList.addAll(trendingCoverList)
                    }
                    if (modelPortfolioList.size > 0) {
                        researchList.addAll(modelPortfolioList)
                    }
                    researchList.sortByDescending { it.getCount()?.toLongOrNull() ?: 0L }
                    latestList.clear()
                    latestList.addAll(researchList)
                    // Rows whose count is exactly "0", including those defaulted above,
                    // are dropped. The cast holds because filter builds an ArrayList.
                    latestList = latestList.filter { it.getCount() != "0"} as ArrayList<MarketTalkDataItem>
                    adapter.updateItems(latestList)
                    updateEmptyState()
                    adapter.notifyDataSetChanged()
                    dismissProgressDialog()
                }
            } else if (fromScreen!!.contains("RESEARCH_STRATEGY_FX_AND_MORE") || fromScreen!!.contains("HOME_FY")) {
                // One newest-first comparator is shared by all the strategy, FX and more branches
                // below.
                val downComparator: Comparator<MarketTalkDataItem> =
                    Collections.reverseOrder(DateComparator("dd/MM/yyyy"))

                if (requestFor != null && "" != requestFor && requestFor.equals(
                        "RESEARCH_STRATEGY", ignoreCase = true
                    )
                ) {
                    if (marketTaskVector.size > 0) {
                        strategyList.clear()
                        val enumeration: Enumeration<*> = marketTaskVector.keys()
                        while (enumeration.hasMoreElements()) {
                            val key = enumeration.nextElement() as String
                            val marketTask: Map<String, Any> = marketTaskVector[key]!!
                            val countryValue = marketTask["COUNTRY"]
                            Objects.requireNonNull(countryValue)
                            if (countryValue.toString().equals(getString(R.string.str_All), ignoreCase = true)) {
                                continue
                            }
                            val marketTalkDataItem = MarketTalkDataItem()
                            val date = (marketTask["DATE"] as String).toLong() * 1000
                            val dateValue = Date(date)
                            val sdf = SimpleDateFormat("dd-MM-yyyy HH:mm:ss")
                            val displayFormat: DateFormat = SimpleDateFormat("dd/MM/yyyy hh:mm aa")
                            marketTalkDataItem.setDate(displayFormat.format(dateValue))
                            val count = marketTask["COUNT"].toString()
                            marketTalkDataItem.setCountValue(count)
                            val type = marketTask["TYPE"].toString()
                            marketTalkDataItem.setType(type)
                            marketTalkDataItem.setCountry(marketTask["COUNTRY"].toString())
                            marketTalkDataItem.setTitle(marketTask["TITLE"].toString())
                            val countrycode = marketTask["COUNTRY_CODE"].toString()
                            marketTalkDataItem.setCountryCode(countrycode)
                            val docId = marketTask["DOC_ID"].toString()
                            marketTalkDataItem.setDocId(docId)
                            val fXUrl = marketTask["URL"].toString()
                            marketTalkDataItem.setUrl(fXUrl)
                            val productname = marketTask["PRODUCTNAME"].toString()
                            marketTalkDataItem.setProductName(productname)
                            val countValue = marketTask["COUNT"].toString()
                            marketTalkDataItem.setCountValue(countValue)
                            marketTalkDataItem.setHeader("STRATEGY,FX & MORE")
                            // Flag "true" is set for strategy and economics rows but not for model
                            // portfolio, FX or fixed income rows.
                            marketTalkDataItem.setFlag("true")
                            strategyList.add(marketTalkDataItem)
                        }
                        // Each branch here replaces strategyMergedList with its own list only.
                        // When requestPos asks for several lists, the last response to arrive is
                        // the one shown.
                        if (strategyList.isNotEmpty()) {
                            strategyMergedList.clear()
                            if (strategyList.size > 0) {
                                strategyMergedList.addAll(strategyList)
                            }
                            Collections.sort(strategyMergedList, downComparator)
                            adapter.updateItems(strategyMergedList)
                            updateEmptyState()
                            adapter.notifyDataSetChanged()
                            dismissProgressDialog()
                        }
                    }
                } else if (requestFor != null && "" != requestFor && requestFor.equals(
                        "RESEARCH_MODEL_PORTFOLIO", ignoreCase = true
                    )
                ) {
                    if (marketTaskVector.size > 0) {
                        modelPortfolioResearchList.clear()
                        val enumeration: Enumeration<*> = marketTaskVector.keys()
                        while (enumeration.hasMoreElements()) {
                            val key = enumeration.nextElement() as String
                            val marketTask: Map<String, Any> = marketTaskVector[key]!!
                            val countryValue = marketTask["COUNTRY"]
                            Objects.requireNonNull(countryValue)
                            if (countryValue.toString().equals(getString(R.string.str_All), ignoreCase = true)) {
                                continue
                            }
                            val marketTalkDataItem = MarketTalkDataItem()
                            val date = (marketTask["DATE"] as String).toLong() * 1000
                            val dateValue = Date(date)
                            val sdf = SimpleDateFormat("dd-MM-yyyy HH:mm:ss")
                            val displayFormat: DateFormat = SimpleDateFormat("dd/MM/yyyy hh:mm aa")
                            marketTalkDataItem.setDate(displayFormat.format(dateValue))
                            val count = marketTask["COUNT"].toString()
                            marketTalkDataItem.setCountValue(count)
                            val type = marketTask["TYPE"].toString()
                            marketTalkDataItem.setType(type)
                            marketTalkDataItem.setCountry(marketTask["COUNTRY"].toString())
                            marketTalkDataItem.setTitle(marketTask["TITLE"].toString())
                            val countrycode = marketTask["COUNTRY_CODE"].toString()
                            marketTalkDataItem.setCountryCode(countrycode)
                            val docId = marketTask["DOC_ID"].toString()
                            marketTalkDataItem.setDocId(docId)
                            val fXUrl = marketTask["URL"].toString()
                            marketTalkDataItem.setUrl(fXUrl)
                            val productname = marketTask["PRODUCTNAME"].toString()
                            marketTalkDataItem.setProductName(productname)
                            val countValue = marketTask["COUNT"].toString()
                            marketTalkDataItem.setCountValue(countValue)
                            marketTalkDataItem.setHeader("STRATEGY,FX & MORE")
                            modelPortfolioResearchList.add(marketTalkDataItem)
                        }
                        if (modelPortfolioResearchList.isNotEmpty()) {
                            strategyMergedList.clear()
                            if (modelPortfolioResearchList.size > 0) {
                                strategyMergedList.addAll(modelPortfolioResearchList)
                            }
                            Collections.sort(strategyMergedList, downComparator)
                            adapter.updateItems(strategyMergedList)
                            updateEmptyState()
                            adapter.notifyDataSetChanged()
                            dismissProgressDialog()
                        }
                    }
                } else if (requestFor != null && "" != requestFor && requestFor.equals(
                        "RESEARCH_FX", ignoreCase = true
                    )
                ) {
                    if (marketTaskVector.size > 0) {
                        fxList.clear()
                        val enumeration: Enumeration<*> = marketTaskVector.keys()
                        while (enumeration.hasMoreElements()) {
                            val key = enumeration.nextElement() as String
                            val marketTask: Map<String, Any> = marketTaskVector[key]!!
                            val countryValue = marketTask["COUNTRY"]
                            Objects.requireNonNull(countryValue)
                            if (countryValue.toString().equals(getString(R.string.str_All), ignoreCase = true)) {
                                continue
                            }
                            val marketTalkDataItem = MarketTalkDataItem()
                            val date = (marketTask["DATE"] as String).toLong() * 1000
                            val dateValue = Date(date)
                            val sdf = SimpleDateFormat("dd-MM-yyyy HH:mm:ss")
                            val displayFormat: DateFormat = SimpleDateFormat("dd/MM/yyyy hh:mm aa")
                            marketTalkDataItem.setDate(displayFormat.format(dateValue))
                            val count = marketTask["COUNT"].toString()
                            marketTalkDataItem.setCountValue(count)
                            val type = marketTask["TYPE"].toString()
                            marketTalkDataItem.setType(type)
                            marketTalkDataItem.setCountry(marketTask["COUNTRY"].toString())
                            marketTalkDataItem.setTitle(marketTask["TITLE"].toString())
                            val countrycode = marketTask["COUNTRY_CODE"].toString()
                            marketTalkDataItem.setCountryCode(countrycode)
                            val docId = marketTask["DOC_ID"].toString()
                            marketTalkDataItem.setDocId(docId)
                            val fXUrl = marketTask["URL"].toString()
                            marketTalkDataItem.setUrl(fXUrl)
                            val productname = marketTask["PRODUCTNAME"].toString()
                            marketTalkDataItem.setProductName(productname)
                            val countValue = marketTask["COUNT"].toString()
                            marketTalkDataItem.setCountValue(countValue)
                            marketTalkDataItem.setHeader("STRATEGY,FX & MORE")
                            fxList.add(marketTalkDataItem)
                        }
                        if (fxList.isNotEmpty()) {
                            strategyMergedList.clear()
                            if (fxList.size > 0) {
                                strategyMergedList.addAll(fxList)
                            }
                            Collections.sort(strategyMergedList, downComparator)
                            adapter.updateItems(strategyMergedList)
                            updateEmptyState()
                            adapter.notifyDataSetChanged()
                            dismissProgressDialog()
                        }
                    }
                } else if (requestFor != null && "" != requestFor && requestFor.equals(
                        "RESEARCH_ECONOMICS", ignoreCase = true
                    )
                ) {
                    if (marketTaskVector.size > 0) {
                        economicsList.clear()
                        val enumeration: Enumeration<*> = marketTaskVector.keys()
                        while (enumeration.hasMoreElements()) {
                            val key = enumeration.nextElement() as String
                            val marketTask: Map<String, Any> = marketTaskVector[key]!!
                            val countryValue = marketTask["COUNTRY"]
                            Objects.requireNonNull(countryValue)
                            if (countryValue.toString().equals(getString(R.string.str_All), ignoreCase = true)) {
                                continue
                            }
                            val marketTalkDataItem = MarketTalkDataItem()
                            val date = (marketTask["DATE"] as String).toLong() * 1000
                            val dateValue = Date(date)
                            val sdf = SimpleDateFormat("dd-MM-yyyy HH:mm:ss")
                            val displayFormat: DateFormat = SimpleDateFormat("dd/MM/yyyy hh:mm aa")
                            marketTalkDataItem.setDate(displayFormat.format(dateValue))
                            val count = marketTask["COUNT"].toString()
                            marketTalkDataItem.setCountValue(count)
                            val type = marketTask["TYPE"].toString()
                            marketTalkDataItem.setType(type)
                            marketTalkDataItem.setCountry(marketTask["COUNTRY"].toString())
                            marketTalkDataItem.setTitle(marketTask["TITLE"].toString())
                            val countrycode = marketTask["COUNTRY_CODE"].toString()
                            marketTalkDataItem.setCountryCode(countrycode)
                            val docId = marketTask["DOC_ID"].toString()
                            marketTalkDataItem.setDocId(docId)
                            val fXUrl = marketTask["URL"].toString()
                            marketTalkDataItem.setUrl(fXUrl)
                            val productname = marketTask["PRODUCTNAME"].toString()
                            marketTalkDataItem.setProductName(productname)
                            val countValue = marketTask["COUNT"].toString()
                            marketTalkDataItem.setCountValue(countValue)
                            marketTalkDataItem.setHeader("STRATEGY,FX & MORE")
                            marketTalkDataItem.setFlag("true")
                            economicsList.add(marketTalkDataItem)
                        }
                        if (economicsList.isNotEmpty()) {
                            strategyMergedList.clear()
                            if (economicsList.size > 0) {
                                strategyMergedList.addAll(economicsList)
                            }
                            Collections.sort(strategyMergedList, downComparator)
                            adapter.updateItems(strategyMergedList)
                            Log.d("RESPONSE_HANDLING", "ECONOMICS")
                            updateEmptyState()
                            adapter.notifyDataSetChanged()
                            dismissProgressDialog()
                        }
                    }
                } else if (requestFor != null && "" != requestFor && requestFor.equals(
                        "RESEARCH_FIXED_INCOME", ignoreCase = true
                    ) && marketTaskVector.size > 0
                ) {
                    fixedIncomeList.clear()
                    val enumeration: Enumeration<*> = marketTaskVector.keys()
                    while (enumeration.hasMoreElements()) {
                        val key = enumeration.nextElement() as String
                        val marketTask: Map<String, Any> = marketTaskVector[key]!!
                        val countryValue = marketTask["COUNTRY"]
                        Objects.requireNonNull(countryValue)
                        if (countryValue.toString().equals(getString(R.string.str_All), ignoreCase = true)) {
                            continue
                        }
                        val marketTalkDataItem = MarketTalkDataItem()
                        val date = (marketTask["DATE"] as String).toLong() * 1000
                        val dateValue = Date(date)
                        val sdf = SimpleDateFormat("dd-MM-yyyy HH:mm:ss")
                        val displayFormat: DateFormat = SimpleDateFormat("dd/MM/yyyy hh:mm aa")
                        marketTalkDataItem.setDate(displayFormat.format(dateValue))
                        val count = marketTask["COUNT"].toString()
                        marketTalkDataItem.setCountValue(count)
                        val type = marketTask["TYPE"].toString()
                        marketTalkDataItem.setType(type)
                        marketTalkDataItem.setCountry(marketTask["COUNTRY"].toString())
                        marketTalkDataItem.setTitle(marketTask["TITLE"].toString())
                        val countrycode = marketTask["COUNTRY_CODE"].toString()
                        marketTalkDataItem.setCountryCode(countrycode)
                        val docId = marketTask["DOC_ID"].toString()
                        marketTalkDataItem.setDocId(docId)
                        val fXUrl = marketTask["URL"].toString()
                        marketTalkDataItem.setUrl(fXUrl)
                        val productname = marketTask["PRODUCTNAME"].toString()
                        marketTalkDataItem.setProductName(productname)
                        val countValue = marketTask["COUNT"].toString()
                        marketTalkDataItem.setCountValue(countValue)
                        marketTalkDataItem.setHeader("STRATEGY,FX & MORE")
                        fixedIncomeList.add(marketTalkDataItem)
                    }
                    if (fixedIncomeList.isNotEmpty()) {
                        strategyMergedList.clear()
                        if (fixedIncomeList.size > 0) {
                            strategyMergedList.addAll(fixedIncomeList)
                        }
                        Collections.sort(strategyMergedList, downComparator)
                        adapter.updateItems(strategyMergedList)
                        updateEmptyState()
                        adapter.notifyDataSetChanged()
                        dismissProgressDialog()
                    }
                }
                // This runs whichever branch matched, including none.
                dismissProgressDialog()
            }

            // The SPECIALS block is used when fromScreen contains neither COUNTRY_RESEARCH nor
            // HOME_FY, or when the response is SPECIALS_NEW. The REQUEST_FOR branches chained
            // after it run only for those two values.
            if ((!fromScreen!!.contains("COUNTRY_RESEARCH") && !fromScreen!!.contains("HOME_FY"))
                || "SPECIALS_NEW".equals(requestFor, ignoreCase = true)) {
                if ((fromScreen!!.contains("SPECIALS") || fromScreen!!.contains("HOME_FY"))
                    && requestFor != null && "" != requestFor && requestFor.equals(
                        "SPECIALS_NEW", ignoreCase = true
                    )
                ) {
                    if (marketTaskVector.size > 0) {
                        val enumeration: Enumeration<*> = marketTaskVector.keys()
                        while (enumeration.hasMoreElements()) {
                            val key = enumeration.nextElement() as String
                            val marketTask: Map<String, Any> = marketTaskVector[key]!!
                            val marketTalkDataItem = MarketTalkDataItem()
                            // Specials rows carry their id under ID, not DOC_ID. Their CATEGORY
                            // goes into type, which the contentType filter below compares.
                            marketTalkDataItem.setDocId(marketTask["ID"].toString() + "")
                            marketTalkDataItem.setIdType(marketTask["ID_TYPE"].toString() + "")
                            marketTalkDataItem.setType(marketTask["CATEGORY"].toString() + "")
                            marketTalkDataItem.setTitle(marketTask["TITLE"].toString() + "")
                            marketTalkDataItem.setSequenceId(marketTask["SEQUENCE"].toString() + "")
                            marketTalkDataItem.setImage(marketTask["IMAGE"].toString() + "")
                            // toString() of a missing DATE is "null", four characters long, so it
                            // fails the length test and no date is set.
                            val dateSplit: String = marketTask["DATE"].toString()
                            if (dateSplit.isNotEmpty() && dateSplit.length == 10) {
                                val day = dateSplit.subSequence(8, 10)
                                val month = dateSplit.subSequence(5, 7)
                                val year = dateSplit.subSequence(0, 4)
                                val datee = "$day/$month/$year"
                                marketTalkDataItem.setDate(datee)
                            }
                            marketTalkDataItem.setSynopsis(marketTask["SYNOPSIS"].toString()+"")
                            marketTalkDataItem.setUrl(marketTask["URL"].toString() + "")
                            marketTalkDataItem.setHeader("SPECIALS")
                            specialsList.add(marketTalkDataItem)
                        }

                    }
                    // Filter the list to include only items with idType "extResource"
                    specialsList = specialsList.filter { it.getIdType() == "extResource" } as ArrayList<MarketTalkDataItem>
                    val downComparator: Comparator<MarketTalkDataItem> = Collections.reverseOrder(DateComparator("dd/MM/yyyy"))
                    Collections.sort(specialsList, downComparator)

                    // Apply contentType filter
                    for (item in specialsList) {
                        // This is a case-insensitive match of the "type" extra against each row's
                        // category. If the extra is absent, contentType is null, and since row
                        // types are never null no row passes.
                        if (contentType.equals(item.getType(), ignoreCase = true)) {
                            contentFilteredList.add(item)
                        }
                    }

                    // contentFilteredList is also the list the SPECIALS adapter was built with.
                    adapter.updateItems(contentFilteredList)
                    adapter.notifyDataSetChanged()
                    dismissProgressDialog()
                }
            } else if (requestFor != null && requestFor.isNotEmpty() && requestFor.equals(
                    "SINGAPORE_COMPANY_REPORTS_FY", ignoreCase = true
                )
            ) {
                // Company reports are only collected here and not displayed. They reach the screen
                // when a SECTOR_RESEARCH_REPORT_FY response merges singaporeCompanyList.
                if (newsTable.size > 0) {
                    val enumeration: Enumeration<*> = newsTable.keys()
                    while (enumeration.hasMoreElements()) {
                        val key = enumeration.nextElement() as String
                        val marketTask: Map<String, Any> = newsTable[key]!!
                        val countryValue = marketTask["COUNTRY"]
                        Objects.requireNonNull(countryValue)
                        if (countryValue.toString().equals(getString(R.string.str_All), ignoreCase = true)) {
                            continue
                        }
                        val marketTalkDataItem = MarketTalkDataItem()
                        val date = (marketTask["DATE"] as String).toLong() * 1000
                        val dateValue = Date(date)
                        val sdf = SimpleDateFormat("dd-MM-yyyy HH:mm:ss")
                        val displayFormat: DateFormat = SimpleDateFormat("dd/MM/yyyy hh:mm aa")
                        marketTalkDataItem.setDate(displayFormat.format(dateValue))
                        val count = marketTask["COUNT"].toString()
                        marketTalkDataItem.setCountValue(count)
                        val type = marketTask["TYPE"].toString()
                        marketTalkDataItem.setType(type)
                        marketTalkDataItem.setCountry(marketTask["COUNTRY"].toString())
                        marketTalkDataItem.setTitle(marketTask["TITLE"].toString())
                        val docId = marketTask["DOC_ID"].toString()
                        marketTalkDataItem.setDocId(docId)
                        val fXUrl = marketTask["URL"].toString()
                        marketTalkDataItem.setUrl(fXUrl)
                        // For company reports STOCK_NAME fills the product name; sector reports
                        // use INDUSTRY_NAME instead.
                        val productName = marketTask["STOCK_NAME"].toString()
                        marketTalkDataItem.setProductName(productName)
                        marketTalkDataItem.setHeader(if (fromScreen!!.contains("HOME_FY")) "FOR YOU" else "COUNTRY RESEARCH")
                        singaporeCompanyList.add(marketTalkDataItem)
                    }
                }
            } else if (requestFor != null && requestFor.isNotEmpty() && requestFor.equals(
                    "SECTOR_RESEARCH_REPORT_FY", ignoreCase = true
                )
            ) {
                if (newsTable.size > 0) {
                    val enumeration: Enumeration<*> = newsTable.keys()
                    while (enumeration.hasMoreElements()) {
                        val key = enumeration.nextElement() as String
                        val marketTask: Map<String, Any> = newsTable[key]!!
                        // Sector rows carry the country under COUNTRY_NAME rather than COUNTRY. A
                        // row without it throws here.
                        val countryValue = marketTask["COUNTRY_NAME"]
                        Objects.requireNonNull(countryValue)
                        if (countryValue.toString().equals(getString(R.string.str_All), ignoreCase = true)) {
                            continue
                        }
                        val marketTalkDataItem = MarketTalkDataItem()
                        val date = (marketTask["DATE"] as String).toLong() * 1000
                        val dateValue = Date(date)
                        val sdf = SimpleDateFormat("dd-MM-yyyy HH:mm:ss")
                        val displayFormat: DateFormat = SimpleDateFormat("dd/MM/yyyy hh:mm aa")
                        marketTalkDataItem.setDate(displayFormat.format(dateValue))
                        val count = marketTask["COUNT"].toString()
                        marketTalkDataItem.setCountValue(count)
                        val type = marketTask["TYPE"].toString()
                        marketTalkDataItem.setType(type)
                        marketTalkDataItem.setCountry(marketTask["COUNTRY_NAME"].toString())
                        marketTalkDataItem.setTitle(marketTask["TITLE"].toString())
                        val countrycode = marketTask["COUNTRY_CODE"].toString()
                        marketTalkDataItem.setCountryCode(countrycode)
                        val docId = marketTask["DOC_ID"].toString()
                        marketTalkDataItem.setDocId(docId)
                        val fXUrl = marketTask["URL"].toString()
                        marketTalkDataItem.setUrl(fXUrl)
                        val productName = marketTask["INDUSTRY_NAME"].toString()
                        marketTalkDataItem.setProductName(productName)
                        marketTalkDataItem.setHeader(if (fromScreen!!.contains("HOME_FY")) "FOR YOU" else "COUNTRY RESEARCH")
                        singaporeCompanyList.add(marketTalkDataItem)
                    }
                    // singaporeCompanyList holds company rows from earlier responses together with
                    // these sector rows, and both are shown as one list.
                    if (singaporeCompanyList.isNotEmpty()) {
                        sectorResearchList.clear()
                        if (singaporeCompanyList.size > 0) {
                            sectorResearchList.addAll(singaporeCompanyList)
                        }
                        // The sorted copy is discarded; the list itself is ordered by date below
                        sectorResearchList.sortedByDescending { it.getDate() }.sortedByDescending { it.getDocId() }.toMutableList()
                        val downComparator: Comparator<MarketTalkDataItem> =
                            Collections.reverseOrder(DateComparator("dd/MM/yyyy"))
                        Collections.sort(sectorResearchList, downComparator)
                        adapter.updateItems(sectorResearchList)
                        updateEmptyState()
                        adapter.notifyDataSetChanged()
                        dismissProgressDialog()
                    }
                }
            } else if (requestFor != null && requestFor.isNotEmpty() && requestFor.equals("NEWS_LETTER", ignoreCase = true)) {
                if (newsTable.size > 0) {
                    val enumeration: Enumeration<*> = newsTable.keys()
                    while (enumeration.hasMoreElements()) {
                        val key = enumeration.nextElement() as String
                        val marketTask: Map<String, Any> = newsTable[key]!!
                        val marketTalkDataItem = MarketTalkDataItem()
                        // This payload uses mixed-case keys (Date, Category, Title, Synopsis).
                        // Hashtable lookups are case-sensitive, so these must match the payload
                        // exactly.
                        val dateSplit = marketTask["Date"] as String?
                        if (dateSplit != null && dateSplit.isNotEmpty() && dateSplit.length == 10) {
                            val day = dateSplit.subSequence(8,10)
                            val month = dateSplit.subSequence(5,7)
                            val year = dateSplit.subSequence(0,4)
                            val date = "$day/$month/$year"
                            marketTalkDataItem.setDate(date)
                        }
                        marketTalkDataItem.setDocId(marketTask["DOC_ID"].toString()+"")
                        marketTalkDataItem.setCategory(marketTask["Category"].toString()+"")
                        marketTalkDataItem.setTitle(marketTask["Title"].toString()+"")
                        marketTalkDataItem.setSynopsis(marketTask["Synopsis"].toString()+"")
                        marketTalkDataItem.setUrl(marketTask["URL"].toString()+"")
                        marketTalkDataItem.setHeader("NEWS LETTER FOR YOU")
                        newsLetterList.add(marketTalkDataItem)
                    }
                    val downComparator: Comparator<MarketTalkDataItem> =
                        Collections.reverseOrder(DateComparator("dd/MM/yyyy"))
                    Collections.sort(newsLetterList, downComparator)
                    // newsList refers to newsLetterList itself, not a copy.
                    newsList = newsLetterList
                    adapter.updateItems(newsList)
                    updateEmptyState()
                    adapter.notifyDataSetChanged()
                    dismissProgressDialog()
                }
            }
            else if(requestFor != null && "" != requestFor  && requestFor.contains("COUNTRY_RESEARCH_Singapore", ignoreCase = true)) {
                if (newsTable.size > 0) {
                    val enumeration: Enumeration<*> = newsTable.keys()
                    while (enumeration.hasMoreElements()) {
                        val key = enumeration.nextElement() as String
                        val marketTask: Map<String, Any> = newsTable[key]!!
                        // COUNTRY falls back to COUNTRY_NAME. A row with neither, or with the
                        // str_All text, is skipped without throwing, unlike the branches above.
                        var SGNAME = marketTask["COUNTRY"] ?: ""
                        if(SGNAME.toString() == "") {
                            SGNAME = marketTask["COUNTRY_NAME"] ?: ""
                        }
                        if (SGNAME.toString() == ""||SGNAME.toString().equals(getString(R.string.str_All), ignoreCase = true)) {
                            continue
                        }
                        val marketTalkDataItem = MarketTalkDataItem()
                        val date = (marketTask["DATE"] as String).toLong()*1000
                        val dateValue = Date(date)
                        val displayFormat: DateFormat = SimpleDateFormat("dd/MM/yyyy hh:mm aa")
                        marketTalkDataItem.setDate(displayFormat.format(dateValue))
                        marketTalkDataItem.setDocId(marketTask["DOC_ID"].toString()+"")
                        marketTalkDataItem.setIsCover(marketTask["IS_COVER"].toString()+"")
                        marketTalkDataItem.setReco(marketTask["RECO"].toString()+"")
                        marketTalkDataItem.setStockCode(marketTask["STOCK_CODE"].toString()+"")
                        marketTalkDataItem.setStockName(marketTask["STOCK_NAME"].toString()+"")
                        marketTalkDataItem.setTitle(marketTask["TITLE"].toString()+"")
                        marketTalkDataItem.setSector(marketTask["SECTOR"].toString()+"")
                        marketTalkDataItem.setCountry(marketTask["COUNTRY"].toString() + "")
                        // The image url is a fixed value per branch, not read from the payload.
                        marketTalkDataItem.setUrl("https://media.example/image/Singapore-260x136.png")
                        marketTalkDataItem.setExc(marketTask["EXC"].toString()+"")
                        marketTalkDataItem.setCurrency(marketTask["CURRENCY"].toString()+"")
                        marketTalkDataItem.setType(marketTask["TYPE"].toString()+"")
                        marketTalkDataItem.setCountValue(marketTask["COUNT"].toString()+"")
                        marketTalkDataItem.setSectorName(marketTask["SECTOR_NAME"].toString()+"")
                        marketTalkDataItem.setCountryCode(marketTask["COUNTRY_CODE"].toString() + "")
                        marketTalkDataItem.setCountryName(marketTask["COUNTRY_NAME"].toString() + "")
                        marketTalkDataItem.setIndustryName(marketTask["INDUSTRY_NAME"].toString() + "")
                        marketTalkDataItem.setSequenceId(marketTask["ID"].toString() + "")
                        // The requestPos digits 1 to 6 set in these branches match the digits
                        // loadCountryResearch uses for the same countries.
                        marketTalkDataItem.setRequestPos("1")
                        marketTalkDataItem.setFlag("true")
                        marketTalkDataItem.setHeader(if (fromScreen!!.contains("HOME_FY")) "FOR YOU" else "COUNTRY RESEARCH")
                        singaporeList.add(marketTalkDataItem)
                    }
                    // Both requests for a country (CN_LISTS and SECTOR_DETAILS_LIST) append to the
                    // same country list. Each of their responses copies that list into
                    // sectorDetailsList and the adapter, whichever arrives first.
                    if (requestFor != "" && requestFor.contains("COUNTRY_RESEARCH_Singapore", ignoreCase = true)) {
                        if(singaporeList.isNotEmpty()) {
                            singaporeList.sortedByDescending { it.getDate() }
                        }
                        sectorDetailsList.clear()
                        if (singaporeList.size > 0) {
                            sectorDetailsList.addAll(singaporeList)
                        }
                        val downComparator: Comparator<MarketTalkDataItem> =
                            Collections.reverseOrder(DateComparator("dd/MM/yyyy"))
                        Collections.sort(sectorDetailsList, downComparator)
                        // An empty result keeps whatever the adapter showed before. This path does
                        // not update the empty view.
                        if(sectorDetailsList.size > 0) {
                            adapter.updateItems(sectorDetailsList)
                            adapter.notifyDataSetChanged()
                        }


                        dismissProgressDialog()
                    }

                }

            } else if(requestFor != null && "" != requestFor && requestFor.contains("COUNTRY_RESEARCH_Malaysia", ignoreCase = true)) {
                if (newsTable.size > 0) {
                    val enumeration: Enumeration<*> = newsTable.keys()
                    while (enumeration.hasMoreElements()) {
                        val key = enumeration.nextElement() as String
                        val marketTask: Map<String, Any> = newsTable[key]!!
                        var SGNAME = marketTask["COUNTRY"] ?: ""
                        if(SGNAME.toString() == "") {
                            SGNAME = marketTask["COUNTRY_NAME"] ?: ""
                        }
                        if (SGNAME.toString() == ""||SGNAME.toString().equals(getString(R.string.str_All), ignoreCase = true)) {
                            continue
                        }
                        val marketTalkDataItem = MarketTalkDataItem()
                        val date = (marketTask["DATE"] as String).toLong()*1000
                        val dateValue = Date(date)
                        val displayFormat: DateFormat = SimpleDateFormat("dd/MM/yyyy hh:mm aa")
                        marketTalkDataItem.setDate(displayFormat.format(dateValue))
                        marketTalkDataItem.setDocId(marketTask["DOC_ID"].toString()+"")
                        marketTalkDataItem.setIsCover(marketTask["IS_COVER"].toString()+"")
                        marketTalkDataItem.setStockCode(marketTask["STOCK_CODE"].toString()+"")
                        marketTalkDataItem.setStockName(marketTask["STOCK_NAME"].toString()+"")
                        marketTalkDataItem.setTitle(marketTask["TITLE"].toString()+"")
                        marketTalkDataItem.setSector(marketTask["SECTOR"].toString()+"")
                        marketTalkDataItem.setSectorName(marketTask["SECTOR_NAME"].toString()+"")
                        marketTalkDataItem.setCountry(marketTask["COUNTRY"].toString() + "")
                        marketTalkDataItem.setCountryCode(marketTask["COUNTRY_CODE"].toString() + "")
                        marketTalkDataItem.setUrl("https://media.example/image/Malaysia-260x136.png" )
                        marketTalkDataItem.setExc(marketTask["EXC"].toString()+"")
                        marketTalkDataItem.setCurrency(marketTask["CURRENCY"].toString()+"")
                        marketTalkDataItem.setType(marketTask["TYPE"].toString()+"")
                        marketTalkDataItem.setCountValue(marketTask["COUNT"].toString()+"")
                        marketTalkDataItem.setReco(marketTask["RECO"].toString()+"")
                        marketTalkDataItem.setCountryName(marketTask["COUNTRY_NAME"].toString() + "")
                        marketTalkDataItem.setIndustryName(marketTask["INDUSTRY_NAME"].toString() + "")
                        marketTalkDataItem.setSequenceId(marketTask["ID"].toString() + "")
                        marketTalkDataItem.setRequestPos("2")
                        marketTalkDataItem.setFlag("true")
                        marketTalkDataItem.setHeader(if (fromScreen!!.contains("HOME_FY")) "FOR YOU" else "COUNTRY RESEARCH")
                        malaysiaList.add(marketTalkDataItem)
                    }
                    if (requestFor != "" && requestFor.contains("COUNTRY_RESEARCH_Malaysia", ignoreCase = true)) {
                        if(malaysiaList.isNotEmpty()) {
                            malaysiaList.sortedByDescending { it.getDate() }
                        }
                        sectorDetailsList.clear()
                        if (malaysiaList.size > 0) {
                            sectorDetailsList.addAll(malaysiaList)
                        }
                        val downComparator: Comparator<MarketTalkDataItem> =
                            Collections.reverseOrder(DateComparator("dd/MM/yyyy"))
                        Collections.sort(sectorDetailsList, downComparator)
                        if(sectorDetailsList.size > 0) {
                            adapter.updateItems(sectorDetailsList)
                            adapter.notifyDataSetChanged()
                        }


                        dismissProgressDialog()
                    }

                }

            }
            else if(requestFor != null && "" != requestFor && requestFor.contains("COUNTRY_RESEARCH_Thailand", ignoreCase = true)) {
                if (newsTable.size > 0) {
                    val enumeration: Enumeration<*> = newsTable.keys()
                    while (enumeration.hasMoreElements()) {
                        val key = enumeration.nextElement() as String
                        val marketTask: Map<String, Any> = newsTable[key]!!
                        var SGNAME = marketTask["COUNTRY"] ?: ""
                        if(SGNAME.toString() == "") {
                            SGNAME = marketTask["COUNTRY_NAME"] ?: ""
                        }
                        if (SGNAME.toString() == ""||SGNAME.toString().equals(getString(R.string.str_All), ignoreCase = true)) {
                            continue
                        }
                        val marketTalkDataItem = MarketTalkDataItem()
                        val date = (marketTask["DATE"] as String).toLong()*1000
                        val dateValue = Date(date)
                        val displayFormat: DateFormat = SimpleDateFormat("dd/MM/yyyy hh:mm aa")
                        marketTalkDataItem.setDate(displayFormat.format(dateValue))
                        marketTalkDataItem.setDocId(marketTask["DOC_ID"].toString()+"")
                        marketTalkDataItem.setIsCover(marketTask["IS_COVER"].toString()+"")
                        marketTalkDataItem.setStockCode(marketTask["STOCK_CODE"].toString()+"")
                        marketTalkDataItem.setStockName(marketTask["STOCK_NAME"].toString()+"")
                        marketTalkDataItem.setTitle(marketTask["TITLE"].toString()+"")
                        marketTalkDataItem.setSector(marketTask["SECTOR"].toString()+"")
                        marketTalkDataItem.setSectorName(marketTask["SECTOR_NAME"].toString()+"")
                        marketTalkDataItem.setCountry(marketTask["COUNTRY"].toString() + "")
                        marketTalkDataItem.setCountryCode(marketTask["COUNTRY_CODE"].toString() + "")
                        marketTalkDataItem.setUrl("https://media.example/image/Thailand-260x136.png" )
                        marketTalkDataItem.setExc(marketTask["EXC"].toString()+"")
                        marketTalkDataItem.setCurrency(marketTask["CURRENCY"].toString()+"")
                        marketTalkDataItem.setType(marketTask["TYPE"].toString()+"")
                        marketTalkDataItem.setCountValue(marketTask["COUNT"].toString()+"")
                        marketTalkDataItem.setReco(marketTask["RECO"].toString()+"")
                        marketTalkDataItem.setCountryName(marketTask["COUNTRY_NAME"].toString() + "")
                        marketTalkDataItem.setIndustryName(marketTask["INDUSTRY_NAME"].toString() + "")
                        marketTalkDataItem.setSequenceId(marketTask["ID"].toString() + "")
                        marketTalkDataItem.setRequestPos("3")
                        marketTalkDataItem.setFlag("true")
                        marketTalkDataItem.setHeader(if (fromScreen!!.contains("HOME_FY")) "FOR YOU" else "COUNTRY RESEARCH")
                        thailandList.add(marketTalkDataItem)
                    }
                    if (requestFor != "" && requestFor.contains("COUNTRY_RESEARCH_Thailand", ignoreCase = true)) {
                        if(thailandList.isNotEmpty()) {
                            thailandList.sortedByDescending { it.getDate() }
                        }
                        sectorDetailsList.clear()
                        if (thailandList.size > 0) {
                            sectorDetailsList.addAll(thailandList)
                        }
                        val downComparator: Comparator<MarketTalkDataItem> =
                            Collections.reverseOrder(DateComparator("dd/MM/yyyy"))
                        Collections.sort(sectorDetailsList, downComparator)
                        if(sectorDetailsList.size > 0) {
                            adapter.updateItems(sectorDetailsList)
                            adapter.notifyDataSetChanged()
                        }

                        dismissProgressDialog()
                    }

                }

            }
            else if(requestFor != null && "" != requestFor && requestFor.contains("COUNTRY_RESEARCH_Philippines", ignoreCase = true)) {
                if (newsTable.size > 0) {
                    val enumeration: Enumeration<*> = newsTable.keys()
                    while (enumeration.hasMoreElements()) {
                        val key = enumeration.nextElement() as String
                        val marketTask: Map<String, Any> = newsTable[key]!!
                        var SGNAME = marketTask["COUNTRY"] ?: ""
                        if(SGNAME.toString() == "") {
                            SGNAME = marketTask["COUNTRY_NAME"] ?: ""
                        }
                        if (SGNAME.toString() == ""||SGNAME.toString().equals(getString(R.string.str_All), ignoreCase = true)) {
                            continue
                        }
                        val marketTalkDataItem = MarketTalkDataItem()
                        val date = (marketTask["DATE"] as String).toLong()*1000
                        val dateValue = Date(date)
                        val displayFormat: DateFormat = SimpleDateFormat("dd/MM/yyyy hh:mm aa")
                        val latestDate = displayFormat.format(dateValue)
                        marketTalkDataItem.setDate(latestDate)
                        marketTalkDataItem.setDocId(marketTask["DOC_ID"].toString()+"")
                        marketTalkDataItem.setIsCover(marketTask["IS_COVER"].toString()+"")
                        marketTalkDataItem.setStockCode(marketTask["STOCK_CODE"].toString()+"")
                        marketTalkDataItem.setStockName(marketTask["STOCK_NAME"].toString()+"")
                        marketTalkDataItem.setTitle(marketTask["TITLE"].toString()+"")
                        marketTalkDataItem.setSector(marketTask["SECTOR"].toString()+"")
                        marketTalkDataItem.setSectorName(marketTask["SECTOR_NAME"].toString()+"")
                        marketTalkDataItem.setCountry(marketTask["COUNTRY"].toString() + "")
                        marketTalkDataItem.setCountryCode(marketTask["COUNTRY_CODE"].toString() + "")
                        marketTalkDataItem.setUrl("https://media.example/image/Philippines-260x136.png" )
                        marketTalkDataItem.setExc(marketTask["EXC"].toString()+"")
                        marketTalkDataItem.setCurrency(marketTask["CURRENCY"].toString()+"")
                        marketTalkDataItem.setType(marketTask["TYPE"].toString()+"")
                        marketTalkDataItem.setCountValue(marketTask["COUNT"].toString()+"")
                        marketTalkDataItem.setReco(marketTask["RECO"].toString()+"")
                        marketTalkDataItem.setCountryName(marketTask["COUNTRY_NAME"].toString() + "")
                        marketTalkDataItem.setIndustryName(marketTask["INDUSTRY_NAME"].toString() + "")
                        marketTalkDataItem.setSequenceId(marketTask["ID"].toString() + "")
                        marketTalkDataItem.setRequestPos("4")
                        marketTalkDataItem.setFlag("true")
                        // Unlike the Singapore, Malaysia and Thailand branches, the header here is
                        // always COUNTRY RESEARCH, even for HOME_FY.
                        marketTalkDataItem.setHeader("COUNTRY RESEARCH")
                        philippinesList.add(marketTalkDataItem)
                    }
                    if (requestFor != "" && requestFor.contains("COUNTRY_RESEARCH_Philippines", ignoreCase = true)) {
                        if(philippinesList.isNotEmpty()) {
                            philippinesList.sortedByDescending { it.getDate() }
                        }
                        sectorDetailsList.clear()
                        if (philippinesList.size > 0) {
                            sectorDetailsList.addAll(philippinesList)
                        }
                        val downComparator: Comparator<MarketTalkDataItem> =
                            Collections.reverseOrder(DateComparator("dd/MM/yyyy"))
                        Collections.sort(sectorDetailsList, downComparator)
                        if(sectorDetailsList.size > 0) {
                            adapter.updateItems(sectorDetailsList)
                            adapter.notifyDataSetChanged()
                        }


                        dismissProgressDialog()
                    }

                }

            }

            else if(requestFor != null && "" != requestFor && requestFor.contains("COUNTRY_RESEARCH_Vietnam", ignoreCase = true)) {
                if (newsTable.size > 0) {
                    val enumeration: Enumeration<*> = newsTable.keys()
                    while (enumeration.hasMoreElements()) {
                        val key = enumeration.nextElement() as String
                        val marketTask: Map<String, Any> = newsTable[key]!!
                        var SGNAME = marketTask["COUNTRY"] ?: ""
                        if(SGNAME.toString() == "") {
                            SGNAME = marketTask["COUNTRY_NAME"] ?: ""
                        }
                        if (SGNAME.toString() == ""||SGNAME.toString().equals(getString(R.string.str_All), ignoreCase = true)) {
                            continue
                        }
                        val marketTalkDataItem = MarketTalkDataItem()
                        val date = (marketTask["DATE"] as String).toLong()*1000
                        val dateValue = Date(date)
                        val displayFormat: DateFormat = SimpleDateFormat("dd/MM/yyyy hh:mm aa")
                        val latestDate = displayFormat.format(dateValue)
                        marketTalkDataItem.setDate(latestDate)
                        marketTalkDataItem.setDocId(marketTask["DOC_ID"].toString()+"")
                        marketTalkDataItem.setIsCover(marketTask["IS_COVER"].toString()+"")
                        marketTalkDataItem.setStockCode(marketTask["STOCK_CODE"].toString()+"")
                        marketTalkDataItem.setStockName(marketTask["STOCK_NAME"].toString()+"")
                        marketTalkDataItem.setTitle(marketTask["TITLE"].toString()+"")
                        marketTalkDataItem.setSector(marketTask["SECTOR"].toString()+"")
                        marketTalkDataItem.setSectorName(marketTask["SECTOR_NAME"].toString()+"")
                        marketTalkDataItem.setCountry(marketTask["COUNTRY"].toString() + "")
                        marketTalkDataItem.setCountryCode(marketTask["COUNTRY_CODE"].toString() + "")
                        marketTalkDataItem.setUrl("https://media.example/image/Vietnam-260x136.png" )
                        marketTalkDataItem.setExc(marketTask["EXC"].toString()+"")
                        marketTalkDataItem.setCurrency(marketTask["CURRENCY"].toString()+"")
                        marketTalkDataItem.setType(marketTask["TYPE"].toString()+"")
                        marketTalkDataItem.setCountValue(marketTask["COUNT"].toString()+"")
                        marketTalkDataItem.setReco(marketTask["RECO"].toString()+"")
                        marketTalkDataItem.setCountryName(marketTask["COUNTRY_NAME"].toString() + "")
                        marketTalkDataItem.setIndustryName(marketTask["INDUSTRY_NAME"].toString() + "")
                        marketTalkDataItem.setSequenceId(marketTask["ID"].toString() + "")
                        marketTalkDataItem.setRequestPos("5")
                        marketTalkDataItem.setFlag("true")
                        marketTalkDataItem.setHeader("COUNTRY RESEARCH")
                        vietnamList.add(marketTalkDataItem)
                    }
                    if (requestFor != "" && requestFor.contains("COUNTRY_RESEARCH_Vietnam", ignoreCase = true)) {
                        if(vietnamList.isNotEmpty()) {
                            vietnamList.sortedByDescending { it.getDate() }
                        }
                        sectorDetailsList.clear()
                        if (vietnamList.size > 0) {
                            sectorDetailsList.addAll(vietnamList)
                        }
                        val downComparator: Comparator<MarketTalkDataItem> =
                            Collections.reverseOrder(DateComparator("dd/MM/yyyy"))
                        Collections.sort(sectorDetailsList, downComparator)
                        if(sectorDetailsList.size > 0) {
                            adapter.updateItems(sectorDetailsList)
                            adapter.notifyDataSetChanged()
                        }


                        dismissProgressDialog()
                    }

                }

            }

            else if(requestFor != null && "" != requestFor && requestFor.contains("COUNTRY_RESEARCH_Indonesia", ignoreCase = true)) {
                if (newsTable.size > 0) {
                    val enumeration: Enumeration<*> = newsTable.keys()
                    while (enumeration.hasMoreElements()) {
                        val key = enumeration.nextElement() as String
                        val marketTask: Map<String, Any> = newsTable[key]!!
                        var SGNAME = marketTask["COUNTRY"] ?: ""
                        if(SGNAME.toString() == "") {
                            SGNAME = marketTask["COUNTRY_NAME"] ?: ""
                        }
                        if (SGNAME.toString() == ""||SGNAME.toString().equals(getString(R.string.str_All), ignoreCase = true)) {
                            continue
                        }
                        val marketTalkDataItem = MarketTalkDataItem()
                        val date = (marketTask["DATE"] as String).toLong()*1000
                        val dateValue = Date(date)
                        val displayFormat: DateFormat = SimpleDateFormat("dd/MM/yyyy hh:mm aa")
                        val latestDate = displayFormat.format(dateValue)
                        marketTalkDataItem.setDate(latestDate)
                        marketTalkDataItem.setDocId(marketTask["DOC_ID"].toString()+"")
                        marketTalkDataItem.setIsCover(marketTask["IS_COVER"].toString()+"")
                        marketTalkDataItem.setStockCode(marketTask["STOCK_CODE"].toString()+"")
                        marketTalkDataItem.setStockName(marketTask["STOCK_NAME"].toString()+"")
                        marketTalkDataItem.setTitle(marketTask["TITLE"].toString()+"")
                        marketTalkDataItem.setSector(marketTask["SECTOR"].toString()+"")
                        marketTalkDataItem.setSectorName(marketTask["SECTOR_NAME"].toString()+"")
                        marketTalkDataItem.setCountry(marketTask["COUNTRY"].toString() + "")
                        marketTalkDataItem.setCountryCode(marketTask["COUNTRY_CODE"].toString() + "")
                        marketTalkDataItem.setUrl("https://media.example/image/Indonesia-260x136.png" )
                        marketTalkDataItem.setExc(marketTask["EXC"].toString()+"")
                        marketTalkDataItem.setCurrency(marketTask["CURRENCY"].toString()+"")
                        marketTalkDataItem.setType(marketTask["TYPE"].toString()+"")
                        marketTalkDataItem.setCountValue(marketTask["COUNT"].toString()+"")
                        marketTalkDataItem.setReco(marketTask["RECO"].toString()+"")
                        marketTalkDataItem.setCountryName(marketTask["COUNTRY_NAME"].toString() + "")
                        marketTalkDataItem.setIndustryName(marketTask["INDUSTRY_NAME"].toString() + "")
                        marketTalkDataItem.setSequenceId(marketTask["ID"].toString() + "")
                        marketTalkDataItem.setRequestPos("6")
                        marketTalkDataItem.setFlag("true")
                        marketTalkDataItem.setHeader("COUNTRY RESEARCH")
                        indonesiaList.add(marketTalkDataItem)
                    }
                }
                if (requestFor != "" && requestFor.contains("COUNTRY_RESEARCH_Indonesia", ignoreCase = true)) {
                    if(indonesiaList.isNotEmpty()) {
                        indonesiaList.sortedByDescending { it.getDate() }
                    }
                    sectorDetailsList.clear()
                    if (indonesiaList.size > 0) {
                        sectorDetailsList.addAll(indonesiaList)
                    }
                    val downComparator: Comparator<MarketTalkDataItem> =
                        Collections.reverseOrder(DateComparator("dd/MM/yyyy"))
                    Collections.sort(sectorDetailsList, downComparator)
                    if(sectorDetailsList.size > 0) {
                        adapter.updateItems(sectorDetailsList)
                        adapter.notifyDataSetChanged()
                    }


                    dismissProgressDialog()
                }

            }
        }
        dismissProgressDialog()
    }

    private fun loadSpecials(){
        val marketInsightRequester = MarketInsightRequests(messageHandler, context)
        marketInsightRequester.getSpecialResearch("","")
    }

    private fun loadData() {
        showProgressDialog("Loading", false)
        // These tests are exact matches ignoring case, unlike the substring tests in initViews and
        // onResponse. An unmatched value issues no request.
        if ("HOME".equals(fromScreen, true)) {
            loadHomeData()
        }
        else if ("RESEARCH".equals(fromScreen, true)) {
            loadResearch()
        }
        else if ("RESEARCH_STRATEGY_FX_AND_MORE".equals(fromScreen, true)) {
            // "SG" is countries[0], the spinner's first entry. It is used until the user picks
            // another.
            var selectedCountry = "SG"
            countrySpinner?.onItemSelectedListener = object :
                AdapterView.OnItemSelectedListener {
                override fun onItemSelected(
                    parent: AdapterView<*>?,
                    view: View?,
                    position: Int,
                    id: Long
                ) {
                    // The list is cleared so rows for the previous country are not kept alongside
                    // the new country's results.
                    strategyMergedList.clear()

                    selectedCountry = countries[position]
                    // requestPos is a set of digits tested by substring, so "13" loads both
                    // strategy and FX. It must be present, or !! throws.
                    if (requestPos!!.contains("1"))
                        loadStrategy(selectedCountry)
                    if (requestPos!!.contains("2"))
                        loadModelPortfolio(selectedCountry)
                    if (requestPos!!.contains("3"))
                        loadFx(selectedCountry)
                    if (requestPos!!.contains("4"))
                        loadEconomics(selectedCountry)
                    if (requestPos!!.contains("5"))
                        loadFixedIncome(selectedCountry)

                    adapter.notifyDataSetChanged()
                }

                override fun onNothingSelected(parent: AdapterView<*>) {

                }
            }
            // This is the initial load for the default country; later loads come from the spinner
            // listener above.
            if (requestPos!!.contains("1"))
                loadStrategy(selectedCountry)
            if (requestPos!!.contains("2"))
                loadModelPortfolio(selectedCountry)
            if (requestPos!!.contains("3"))
                loadFx(selectedCountry)
            if (requestPos!!.contains("4"))
                loadEconomics(selectedCountry)
            if (requestPos!!.contains("5"))
                loadFixedIncome(selectedCountry)
        }
        else if ("HOME_FY".equals(fromScreen, true)) {
            Log.d("PRINT_CATEGORY","$category")
            // Locale.ROOT keeps the upper-casing independent of the device language, so the
            // category matching behaves the same in every locale.
            val upperCategory = category?.uppercase(Locale.ROOT)
            when (upperCategory) {
                "SINGAPORE" -> loadSingaporeData()
                "MALAYSIA" -> loadMalaysiaData()
                "THAILAND" -> loadThailandData()
                "PHILIPPINES" -> loadPhilippinesData()
                "VIETNAM" -> loadVietnamData()
                "INDONESIA" -> loadIndonesiaData()
                "MODEL_PORTFOLIO" -> loadModelPortfolio("SG")
                "STRATEGY" -> loadStrategy("SG")
                "FX" -> loadFx("SG")
                "ECONOMICS" -> loadEconomics("SG")
                "FIXED_INCOME" -> loadFixedIncome("SG")
                "NEWS_LETTERS" -> loadNewsLetters()
                "FAV" -> loadFavorites()
                else -> {
                    // Any other category containing SPECIALS loads specials. A null category loads
                    // nothing.
                    if (upperCategory?.contains("SPECIALS") == true) {
                        loadSpecials()
                    }
                }
            }
        }
        else if ("COUNTRY_RESEARCH".equals(fromScreen, true)) {
            loadCountryResearch()
        }
        else if ( "SPECIALS".equals(fromScreen, true)) {
            loadSpecials()
        }
    }

    /**
     * Digits in requestPos pick what to load: 1 Singapore, 2 Malaysia, 3 Thailand, 4 Philippines,
     * 5 Vietnam, 6 Indonesia, 8 newsletters. Several digits load several of them.
     */
    private fun loadCountryResearch() {
        showProgressDialog("Loading", true)
        if (requestPos!!.contains("1")) {
            singaporeList.clear()
            // Each country needs two requests. onResponse shows the list as each answer
            // arrives.
            MarketInsightRequests(messageHandler, context).getCountryResearch("CN_LISTS", "Singapore", "")
            MarketInsightRequests(messageHandler, context).getCountryResearch("SECTOR_DETAILS_LIST", "Singapore", "")
        }
        if (requestPos!!.contains("2")) {
            malaysiaList.clear()
            MarketInsightRequests(messageHandler, context).getCountryResearch("CN_LISTS", "Malaysia", "")
            MarketInsightRequests(messageHandler, context).getCountryResearch("SECTOR_DETAILS_LIST", "Malaysia", "")
        }
        if (requestPos!!.contains("3")) {
            thailandList.clear()
            // Thailand also clears the shared sectorDetailsList before requesting.
            sectorDetailsList.clear()
            MarketInsightRequests(messageHandler, context).getCountryResearch("CN_LISTS", "Thailand", "")
            MarketInsightRequests(messageHandler, context).getCountryResearch("SECTOR_DETAILS_LIST", "Thailand", "")
        }
        if (requestPos!!.contains("4")) {
            philippinesList.clear()
            MarketInsightRequests(messageHandler, context).getCountryResearch("CN_LISTS", "Philippines", "")
            MarketInsightRequests(messageHandler, context).getCountryResearch("SECTOR_DETAILS_LIST", "Philippines", "")
        }
        if (requestPos!!.contains("5")) {
            vietnamList.clear()
            MarketInsightRequests(messageHandler, context).getCountryResearch("CN_LISTS", "Vietnam", "")
            MarketInsightRequests(messageHandler, context).getCountryResearch("SECTOR_DETAILS_LIST", "Vietnam", "")
        }
        if (requestPos!!.contains("6")) {
            indonesiaList.clear()
            MarketInsightRequests(messageHandler, context).getCountryResearch("CN_LISTS", "Indonesia", "")
            MarketInsightRequests(messageHandler, context).getCountryResearch("SECTOR_DETAILS_LIST", "Indonesia", "")
        }
        if (requestPos!!.contains("8")) {
            MarketInsightRequests(messageHandler, context).getNewsletter("")
        }
    }

    private fun loadMalaysiaData() {
        malaysiaList.clear()
        MarketInsightRequests(messageHandler, context).getCountryResearch("CN_LISTS", "Malaysia", "")
        MarketInsightRequests(messageHandler, context).getCountryResearch("SECTOR_DETAILS_LIST", "Malaysia", "")
    }

    private fun loadThailandData() {
        thailandList.clear()
        sectorDetailsList.clear()
        MarketInsightRequests(messageHandler, context).getCountryResearch("CN_LISTS", "Thailand", "")
        MarketInsightRequests(messageHandler, context).getCountryResearch("SECTOR_DETAILS_LIST", "Thailand", "")
    }

    private fun loadPhilippinesData() {
        MarketInsightRequests(messageHandler, context).getCountryResearch("CN_LISTS", "Philippines", "")
        MarketInsightRequests(messageHandler, context).getCountryResearch("SECTOR_DETAILS_LIST", "Philippines", "")
    }

    private fun loadVietnamData() {
        MarketInsightRequests(messageHandler, context).getCountryResearch("CN_LISTS", "Vietnam", "")
        MarketInsightRequests(messageHandler, context).getCountryResearch("SECTOR_DETAILS_LIST", "Vietnam", "")
    }

    private fun loadIndonesiaData() {
        MarketInsightRequests(messageHandler, context).getCountryResearch("CN_LISTS", "Indonesia", "")
        MarketInsightRequests(messageHandler, context).getCountryResearch("SECTOR_DETAILS_LIST", "Indonesia", "")
    }

    private fun loadSingaporeData() {
        showProgressDialog("Loading", true)
        // singaporeCompanyList is cleared too, because the sector-report branch in onResponse
        // merges it into the displayed list.
        singaporeCompanyList.clear()
        singaporeList.clear()
        MarketInsightRequests(messageHandler, context).getCountryResearch("CN_LISTS", "Singapore", "")
        MarketInsightRequests(messageHandler, context).getCountryResearch("SECTOR_DETAILS_LIST", "Singapore", "")
    }

    private fun loadFavorites() {
        val marketInsightRequester = MarketInsightRequests(messageHandler, context)
        marketInsightRequester.getFavourites("")
    }

    private fun loadNewsLetters(){
        val marketInsightRequester = MarketInsightRequests(messageHandler, context)
        marketInsightRequester.getNewsletter("")
    }

    private fun loadEconomics(selectedCountry:String){
        // The list is cleared before each request, so rows from an earlier country do not remain
        // when the spinner changes.
        economicsList.clear()
        showProgressDialog("Loading",true)
        val marketInsightRequester = MarketInsightRequests(messageHandler, context)
        marketInsightRequester.getMacroListEconomics(selectedCountry)
    }

    private fun loadFx(selectedCountry:String){
        // The list is cleared first so FX rows for a previous country are dropped.
        fxList.clear()
        showProgressDialog("Loading",true)
        val marketInsightRequester = MarketInsightRequests(messageHandler, context)
        marketInsightRequester.getMacroListFx(selectedCountry)
    }

    private fun loadFixedIncome(selectedCountry: String){
        // The list is cleared first so fixed income rows for a previous country are dropped.
        fixedIncomeList.clear()
        showProgressDialog("Loading",true)
        val marketInsightRequester = MarketInsightRequests(messageHandler, context)
        marketInsightRequester.getMacroListFixedIncome(selectedCountry)
    }

    private fun loadModelPortfolio(selectedCountry: String){
        // The list is cleared first so model portfolio rows for a previous country are dropped.
        modelPortfolioResearchList.clear()
        showProgressDialog("Loading",true)
        val marketInsightRequester = MarketInsightRequests(messageHandler, context)
        marketInsightRequester.getMacroListModelPortfolio(selectedCountry)
    }

    @SuppressLint("SimpleDateFormat")
    private fun loadHomeData() {
        showProgressDialog("Loading",false )
        // The list is cleared before asking again so a reload does not duplicate rows. Because
        // homeList may refer to this same list, it empties too.
        topViewsList.clear()
        val marketInsightRequester = MarketInsightRequests(messageHandler, context)
        marketInsightRequester.getLatestHome("ALL")
        val now = Calendar.getInstance().time
        val currentTime = SimpleDateFormat("dd-MM-yyyy HH:mm:ss").format(now)
        val updateTimeHour = currentTime.subSequence(11, 13).toString().toInt()
    }

    private fun loadResearch() {
        showProgressDialog("Loading",true)
        // These three lists feed one merged trending list. onResponse builds it when the
        // Model_Portfolio answer arrives.
        trendingList.clear()
        modelPortfolioList.clear()
        trendingCoverList.clear()
        MarketInsightRequests(messageHandler, context).getCnListCoverN("ALL")
        MarketInsightRequests(messageHandler, context).getCnListCoverY("ALL")
        MarketInsightRequests(messageHandler, context).getModelPortfolioByCountry("ALL")

    }

    private fun loadStrategy(selectedCountry: String){
        // The list is cleared first so strategy rows for a previous country are dropped.
        strategyList.clear()
        showProgressDialog("Loading",true)
        val marketInsightRequester = MarketInsightRequests(messageHandler, context)
        marketInsightRequester.getMacroListStrategy(selectedCountry)
    }

    private fun onCloseClick(activity: HomeLatestMoreActivity, view: View) {
        // Closing only finishes this activity; it sends no request.
        activity.finish()
    }


    /**
     * Newest first: passing b before a reverses the natural date order, so dates 3 and 1 sort as
     * 3, 1.
     */
    class LatestFirstComparator : Comparator<MarketTalkDataItem> {
        override fun compare(a: MarketTalkDataItem, b: MarketTalkDataItem): Int =
            compareValues(b.date, a.date)
    }

    class LatestFirstComparatorB : Comparator<MarketTalkDataItem> {
        override fun compare(a: MarketTalkDataItem, b: MarketTalkDataItem): Int =
            compareValues(b.date, a.date)
    }

    class LatestFirstComparatorC : Comparator<MarketTalkDataItem> {
        override fun compare(a: MarketTalkDataItem, b: MarketTalkDataItem): Int =
            compareValues(b.date, a.date)
    }

    class LatestFirstComparatorD : Comparator<MarketTalkDataItem> {
        override fun compare(a: MarketTalkDataItem, b: MarketTalkDataItem): Int =
            compareValues(b.date, a.date)
    }

    class LatestFirstComparatorE : Comparator<MarketTalkDataItem> {
        override fun compare(a: MarketTalkDataItem, b: MarketTalkDataItem): Int =
            compareValues(b.date, a.date)
    }

    class LatestFirstComparatorF : Comparator<MarketTalkDataItem> {
        override fun compare(a: MarketTalkDataItem, b: MarketTalkDataItem): Int =
            compareValues(b.date, a.date)
    }

    /**
     * Highest count first; counts are compared only after toInt().
     */
    class CountDescendingComparator : Comparator<MarketTalkDataItem> {
        override fun compare(a: MarketTalkDataItem, b: MarketTalkDataItem): Int =
            compareValues(b.count.toInt(), a.count.toInt())
    }

    class LatestFirstComparatorH : Comparator<MarketTalkDataItem> {
        override fun compare(a: MarketTalkDataItem, b: MarketTalkDataItem): Int =
            compareValues(b.date, a.date)
    }

    /**
     * Highest docId first. compareValues ranks null lowest, so with the reversed arguments null
     * ids (and null dates above) sort last.
     */
    class DocIdDescendingComparator : Comparator<MarketTalkDataItem> {
        override fun compare(a: MarketTalkDataItem, b: MarketTalkDataItem): Int =
            compareValues(b.docId, a.docId)
    }
}
