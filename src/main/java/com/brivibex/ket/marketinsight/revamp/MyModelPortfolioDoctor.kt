/*
 * Shows the stocks of a chosen watchlist group, each with a twelve-month close-price chart, and
 * lets the user add or delete symbols. onCreate builds the views and the list adapter, then
 * requests the groups. Every server reply comes back through handleResponse, which acts on the
 * response code. A 406 reply fills the spinner, and a selection there requests that group's
 * symbols. A 414 reply fills watchlistStocks and sends one chart request per stock, and each 814
 * reply is matched back to its stock through the REQUEST_FOR text.
 */
package com.brivibex.ket.marketinsight.revamp

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.Window
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.ImageButton
import android.widget.PopupMenu
import android.widget.Spinner
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.brivibex.ket.R
import com.brivibex.ket.watchlist.addsymbol.WatchListAddSymbol
import com.brivibex.parser.responses.ResponseParser
import com.brivibex.parser.util.StringUtils
import d4.InsightItem as MarketTalkDataItem
import java.util.Hashtable
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.quote.ChartRequestBuilder
import app.ui.SecureActivity
import app.util2.DateFormatter
import watchlist.WatchlistRequest

/**
 * The activity is its own adapter long-click listener, so a long press on a row opens the delete
 * menu.
 */
class MyModelPortfolioDoctor : SecureActivity(), MarketTalkAdapter3.OnItemLongClickListener {
    private var titleView: TextView? = null
    private var stockAdapter: MarketTalkAdapter3? = null
    /**
     * Handed to the adapter at setup; later rows reach the adapter through
     * setItems(watchlistStocks), not through this field.
     */
    private var stocks = ArrayList<MarketTalkDataItem>()
    private var recyclerView: RecyclerView? = null
    /**
     * Raw group table from the latest 406 reply; it is read on the main thread to decide whether
     * to enable the add button.
     */
    private var watchListValues: Hashtable<*, *>? = null
    /**
     * This array and watchListGroupIds are filled in the same loop, so index i in both refers to
     * the same group and matches spinner position i.
     */
    private lateinit var watchListGroupDisplayNames: Array<String?>
    private lateinit var watchListGroupIds: Array<String?>
    private var watchListSpinner: Spinner? = null
    private var addSymbolButton: Button? = null
    private var refreshButton: ImageButton? = null
    private var lastUpdatedText: TextView? = null
    private var emptyMessageText: TextView? = null
    /**
     * Stays null until a spinner selection; while null, loadStocks requests the groups instead of
     * symbols.
     */
    private var selectedWatchListId: String? = null
    private var selectedPosition = 0
    /**
     * Rebuilt on each 414 reply, then updated in place by each 814 chart reply.
     */
    private val watchlistStocks = ArrayList<MarketTalkDataItem>()

    private var closePrices = ArrayList<String>()

    /**
     * All watchlist requests share this table, so keys from one request remain for the next unless
     * overwritten.
     */
    private val requestBundle = Hashtable<String, Any?>()

    /** WatchListAddSymbol answers 20 with the chosen symbol address. */
    private val resultCodeOk = 20

    /** The stock whose chart is being requested; null while the list charts load. */
    private var currentStock: MarketTalkDataItem? = null

    /**
     * Only ever called with null here, just before a chart request.
     */
    private fun setCurrentStock(stock: MarketTalkDataItem?) {
        currentStock = stock
    }

    private val spinnerItemSelectedListener: AdapterView.OnItemSelectedListener =
        object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(
                parent: AdapterView<*>?,
                view: View?,
                position: Int,
                id: Long
            ) {
                // The position indexes groupIds because the spinner adapter was built from
                // displayNames in the same order.
                selectedWatchListId = watchListGroupIds[position]
                selectedPosition = position
                loadStocks(false)
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }

    /**
     * Reads the exchange id from address[0] and the symbol from address[1], so an array shorter
     * than two entries throws.
     */
    private fun loadSymbolIntoWatchList(address: Array<String?>, id: String?) {
        requestBundle.put("exchangeId", address[0])
        requestBundle.put("watchListId", id)
        requestBundle.put("symbol", address[1])
        showProgressDialog("Loading...", true)
        WatchlistRequest(messageHandler, context).addSymbol(requestBundle)
    }

    private fun loadWatchListGroups() {
        showProgressDialog("Loading...", true)
        WatchlistRequest(messageHandler, context).requestGroups()
    }

    private fun showWatchListStocks(parser: ResponseParser) {
        // Clears the rows before refilling so that switching groups shows no stale stocks.
        stockAdapter?.clearItems()
        stockAdapter?.notifyDataSetChanged()
        watchlistStocks.clear()

        @Suppress("UNCHECKED_CAST")
        val constitutes =
            parser.getValue("VALUES") as Hashtable<String, Hashtable<String, Any?>>?
        if (constitutes != null && constitutes.size >= 1) {
            val sortColumnList = arrayOfNulls<String>(constitutes.size)
            // Hashtable keys enumerate in hash order, not server order, so rows follow that order.
            val enumeration = constitutes.keys()
            while (enumeration.hasMoreElements()) {
                val key = enumeration.nextElement()
                val wdetails = constitutes[key]

                val marketCapItem = MarketTalkDataItem()
                // A missing field gives the text "null", because Kotlin's toString on a null value
                // returns that string.
                marketCapItem.factsetId = wdetails?.get("Symbol").toString()
                marketCapItem.stockName = wdetails?.get("Description").toString()
                marketCapItem.closingPrice = wdetails?.get("LastPrice").toString()
                marketCapItem.priceChangingPercentage = wdetails?.get("ChangePercent").toString()
                marketCapItem.exchange = wdetails?.get("Exchange").toString()
                watchlistStocks.add(marketCapItem)
            }

            // Sends one chart request per stock; each reply arrives separately with code 814.
            for (item: MarketTalkDataItem in watchlistStocks) {
                requestStockDetails(item.factsetId)
            }
        } else {
            // Reached when VALUES is absent or empty.
            emptyMessageText?.text = "This group currently does not contain any Symbols."
            emptyMessageText?.visibility = View.VISIBLE
        }
    }


    private fun requestStockDetails(id: String) {
        // For example, "MY.1234" gives the symbol "1234", while "ABC" has no "MY" prefix and stays
        // "ABC".
        val symbol = if (id.startsWith("MY")) id.substringAfter(".") else id

        // With no dot, substringBefore returns the whole id, so "ABC" is also the exchange code.
        val exchangeCode = id.substringBefore(".")
        val exchange = MarketInsightHelper.findExchangeId(
            this, exchangeCode
        )

        val stockKey = "0"

        // An id such as "MY." leaves an empty symbol, and then no chart is requested.
        if (symbol.isEmpty()) return

        setCurrentStock(null)
        // KLS requests are sent without a symbol
        if (exchange.equals("KLS", ignoreCase = true))
            ChartRequestBuilder(messageHandler, context).requestConstituentLineChartPd(
                "",
                "12:month",
                exchange,
                stockKey,
                "",
                id
            )
        else ChartRequestBuilder(messageHandler, context).requestConstituentLineChartPd(
            symbol,
            "12:month",
            exchange,
            stockKey,
            "",
            id
        )
    }

    /**
     * pullToRefresh changes only the progress text, not the request.
     */
    private fun loadStocks(pullToRefresh: Boolean) {
        if (selectedWatchListId == null) {
            loadWatchListGroups()
        } else {
            emptyMessageText?.visibility = View.GONE
            requestBundle.put("watchListId", selectedWatchListId)
            val message = if (pullToRefresh) "Refreshing..." else "Loading..."
            showProgressDialog(message, true)
            WatchlistRequest(messageHandler, context).requestGroupSymbols(requestBundle)
        }
    }

    /**
     * Only requests the groups; the spinner's initial selection then triggers loadStocks for the
     * first group.
     */
    private fun loadDefaultWatchList() {
        loadWatchListGroups()
    }

    private fun initViews() {
        // Must run before setContentView, because Android rejects window features requested after
        // content is set.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE)
        setContentView(R.layout.tab_watchlist_container)
        window.setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.titlebar_tabs_nav)
        titleView = findViewById(R.id.title)
        titleView?.text = "WATCHLIST"
        recyclerView = findViewById(R.id.stockRecyclerView)
        watchListSpinner =
            findViewById(R.id.watchListSpinner)
        addSymbolButton = findViewById(R.id.addSymbolButton)
        lastUpdatedText = findViewById(R.id.watchlistLastUpdateTime)
        emptyMessageText = findViewById(R.id.watchlistEmptyText)
        refreshButton = findViewById(R.id.watchlistRefreshImageButton)
        // Sends the current group id along; the result returns through onActivityResult with
        // request code 1.
        addSymbolButton?.setOnClickListener {
            val addSymbolIntent =
                Intent(this, WatchListAddSymbol::class.java)
            addSymbolIntent.putExtra("selectedWatchListId", selectedWatchListId)
            SecureActivity.rootDetected = true
            startActivityForResult(addSymbolIntent, 1)
        }

        refreshButton?.setOnClickListener {
            loadStocks(true)
        }
    }

    /**
     * Same request as a spinner selection, with the "Loading..." text.
     */
    fun onRefresh() {
        loadStocks(false)
    }

    /**
     * The position indexes the adapter's current items, so it must come from the list as shown.
     */
    fun deleteStock(position: Int) {
        val stock = stockAdapter?.getItem(position)
        requestBundle.put("watchListId", selectedWatchListId)
        requestBundle.put("exchangeId", stock?.exchange)
        requestBundle.put("symbol", stock?.factsetId)
        showProgressDialog("Loading...", true)
        WatchlistRequest(messageHandler, context).deleteSymbol(requestBundle)
    }

    /**
     * Parses on the IO dispatcher and touches views only inside withContext(Dispatchers.Main).
     */
    private fun loadWatchListSpinner(parser: ResponseParser) {
        CoroutineScope(Dispatchers.IO).launch {
            @Suppress("UNCHECKED_CAST")
            val values =
                parser.getValue("VALUES") as Hashtable<String, Hashtable<String, Any?>>?
            watchListValues = values

            if (values == null) return@launch

            // Both arrays are sized to the table, and one counter fills them in step.
            val displayNames = arrayOfNulls<String>(values.size)
            val groupIds = arrayOfNulls<String>(values.size)


            var watchListValuesIndex = 0
            val watchListValuesKeys = values.keys()
            while (watchListValuesKeys.hasMoreElements()) {
                val keyName = watchListValuesKeys.nextElement()
                val watchList = values[keyName]
                groupIds[watchListValuesIndex] = keyName
                displayNames[watchListValuesIndex] =
                    StringUtils.unescape(watchList!!["Name"] as String?)
                watchListValuesIndex++
            }


            val adapter =
                ArrayAdapter(
                    this@MyModelPortfolioDoctor,
                    android.R.layout.simple_spinner_item,
                    displayNames
                )

            adapter.setDropDownViewResource(R.layout.spinner_drop_item)
            withContext(Dispatchers.Main) {
                watchListGroupDisplayNames = displayNames
                watchListGroupIds = groupIds
                watchListSpinner?.adapter = adapter
                watchListSpinner?.onItemSelectedListener = this@MyModelPortfolioDoctor.spinnerItemSelectedListener
                // The add button is enabled only when at least one group exists.
                if (watchListValues != null && watchListValues!!.size > 0 && addSymbolButton != null) addSymbolButton?.isEnabled =
                    true
            }
        }
    }

    private fun setupRecyclerView() {
        val linearLayoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        recyclerView?.layoutManager = linearLayoutManager
        recyclerView?.setHasFixedSize(true)
        // Passes this activity as the adapter's long-click listener.
        stockAdapter = MarketTalkAdapter3(context, stocks, this)
        recyclerView?.adapter = stockAdapter
        stockAdapter?.notifyDataSetChanged()
    }

    private fun showStockMenu(view: View?, position: Int) {
        // The menu is anchored to the pressed row; only the delete item consumes the click.
        val menu = PopupMenu(view?.context, view)
        menu.inflate(R.menu.popup_watch_list)
        menu.setOnMenuItemClickListener { item ->
            if (item.itemId == R.id.watchlistDeleteMenu) {
                deleteStock(position)
                true
            } else {
                false
            }
        }
        menu.show()
    }

    override fun handleResponse(parser: ResponseParser?) {
        super.handleResponse(parser)

        // The timestamp is refreshed on every reply, whatever its code.
        val formattedDate = DateFormatter.formatTime(2)
        lastUpdatedText?.text = "Last updated at\n$formattedDate"
        if (parser != null && parser.responseCode == 406) {
            loadWatchListSpinner(parser)
        } else if (parser != null && parser.responseCode == 414) {
            showWatchListStocks(parser)
        } else if (parser != null && parser.responseCode == 814) {
            @Suppress("UNCHECKED_CAST") val externalModifier =
                parser.getValue("External Modifier") as Hashtable<String, Any?>
            // REQUEST_FOR may be null or empty; then no stock matches, and the list is still
            // pushed to the adapter below.
            val requestedBy = externalModifier["REQUEST_FOR"] as String?
            // When several ids are contained in REQUEST_FOR, the longest one is the requested stock.
            val matchedId = watchlistStocks.map { it.factsetId }.filter {
                requestedBy != null && requestedBy.contains("CONSTI_LINE_CHART_PD_" + it, ignoreCase = true)
            }.maxByOrNull { it.length }
            for (stockItem: MarketTalkDataItem in watchlistStocks) {
                // Only stocks equal to matchedId, ignoring case, are updated; duplicate ids in the
                // group would all receive the same chart.
                if (requestedBy != null && requestedBy != "" && stockItem.factsetId.equals(matchedId, ignoreCase = true) && requestedBy.contains(
                        "CONSTI_LINE_CHART_PD_" + stockItem.factsetId,
                        ignoreCase = true
                    )
                ) {
                    @Suppress("UNCHECKED_CAST") val chartValuesHashtable =
                        parser.getValue("chart_values") as Hashtable<String, Any?>
                    // The cast throws if Close is missing or is not a DoubleArray.
                    val chartValues = chartValuesHashtable["Close"] as DoubleArray
                    closePrices =
                        chartValues.toList().map { it.toString() }.toMutableList() as ArrayList<String>
                    // After reversing, index 0 holds the last Close value; for example, Close
                    // [1.0, 2.0, 3.0] becomes ["3.0", "2.0", "1.0"] and closingPrice becomes
                    // "3.0".
                    closePrices.reverse()

                    stockItem.closingPriceList = closePrices
                    if (closePrices.size > 0)
                        stockItem.closingPrice = closePrices[0]

                    stockItem.factsetId = stockItem.factsetId
                }
            }
            // The whole list is pushed after each chart reply, so the rows redraw once per reply.
            stockAdapter?.setItems(watchlistStocks)
            for (item in watchlistStocks)
                Log.d("WatchlistTAG", item.toString())
            stockAdapter?.notifyDataSetChanged()
        } else if (parser != null && parser.responseCode == 418) {
            // The alert receives StatusKey as its second argument alongside the limit message.
            val helpUrl = parser.getValue("StatusKey") as String
            showDismissableAlert(resources.getString(R.string.watchListMaxSymbolLimitReached), helpUrl)
        }
    }

    override fun onItemLongClick(v: View?, position: Int) {
        showStockMenu(v, position)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == resultCodeOk) {
            // The !! throws if result code 20 arrives without an intent; the group id comes from
            // the returned intent, not from selectedWatchListId.
            val symbolAddress = data!!.getStringArrayExtra("symbolAddress")
            if (symbolAddress != null) {
                loadSymbolIntoWatchList(symbolAddress, data.getStringExtra("selectedWatchListId"))
            }
        }
    }

    /**
     * The order matters: setupRecyclerView needs the recyclerView found by initViews, and replies
     * to the group request use both.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        initViews()
        setupRecyclerView()
        loadDefaultWatchList()
    }

}
