/*
 * Shows the detail screen of one thematic portfolio and fills it from asynchronous server replies.
 * onCreate reads the portfolio's texts and images from the intent, shows them, and sends a
 * description request and an email-description request by portfolio id. handleResponse tells
 * replies apart by their REQUEST_FOR modifier. The description reply fills stockList and sends one
 * closing-price request and one related-research request per stock. Closing-price replies (or, on
 * failure, placeholder rows from handleError) build the constituents list, and research replies
 * add each stock's newest report. sectorByStockId is filled by closing-price replies and read when
 * research rows are built, so a stock's exchange text is only known after its price reply has been
 * handled.
 */
package com.brivibex.ket.marketinsight.revamp

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.Window
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.facebook.shimmer.ShimmerFrameLayout
import com.brivibex.ket.R
import com.brivibex.ket.account.AccountDetails
import com.brivibex.ket.exchange.Exchange
import com.brivibex.ket.portfolio.CommonDisclaimerScreen
import com.brivibex.parser.responses.ResponseParser
import com.brivibex.parser.util.ExternalModifiers
import com.squareup.picasso.Picasso
import d4.InsightItem as MarketTalkDataItem
import app.ui.SecureActivity
import app.ui.ResultTableActivity
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Collections
import java.util.Date
import java.util.Hashtable

class ThematicModelDetailedActivity : SecureActivity() {

    /**
     * Stock id to sector or exchange id, taken from the first row of that stock's closing-price
     * reply (putIfAbsent keeps the first). Read by buildSymbolWithExchange and by research rows.
     */
    private var sectorByStockId: HashMap<String, String> = HashMap()
    /**
     * Rows shown in the constituents list and sent to the replicate screen. Each matching
     * closing-price reply or error appends to it, and nothing in this class clears it, so a second
     * reply for the same stock adds a second row.
     */
    private var constituents: ArrayList<MarketTalkDataItem> = arrayListOf()
    /**
     * Working list for a single related-research reply. It is cleared before each reply's rows are
     * added.
     */
    private var companyResearchList: ArrayList<MarketTalkDataItem> = arrayListOf()
    /**
     * Newest report of each stock, added to as research replies arrive. It is cleared while the
     * description reply is handled.
     */
    private var latestResearch: ArrayList<MarketTalkDataItem> = arrayListOf()
    /**
     * Stocks from the description reply. Closing-price and research replies are matched to an
     * entry here by their REQUEST_FOR tag.
     */
    private var stockList: ArrayList<MarketTalkDataItem> = arrayListOf()

    /**
     * Taken from the DISCLAIMER modifier of the email-description reply and read only when the
     * disclaimer button is clicked.
     */
    private var disclaimerText: String? = null
    private var imageUrl: String? = null
    private var wallpaperUrl: String? = null
    /**
     * Id of the last stock handled from the description reply. If it stays null there were no
     * usable stocks, and the content area is hidden.
     */
    private var currentStockId: String? = null
    /**
     * Copied into every constituent's sectionTitle.
     */
    private var sourceTag: String? = null
    /**
     * Set to "REPLICATE_PORT" just before it is sent to the replicate screen.
     */
    private var replicateType: String? = null
    private var portfolioId: String? = null
    private var portfolioTitle: String? = null
    private var portfolioDescription: String? = null

    // Views, looked up once in onCreate
    private var headerImage: ImageView? = null
    private var titleText: TextView? = null
    private var descriptionText: TextView? = null
    private var cardContainer: CardView? = null
    private var contentLayout: LinearLayout? = null
    private lateinit var portfolioConstituentsRecyclerview: RecyclerView
    private lateinit var shimmerLayout: ShimmerFrameLayout
    private lateinit var replicatePortfolio: LinearLayout
    private lateinit var dateTextView: TextView
    private lateinit var sText: TextView
    private lateinit var sTitleText: TextView
    private var disclaimerButton: Button? = null
    private var reportsHeaderText: TextView? = null
    private lateinit var reportsRecyclerView: RecyclerView

    private lateinit var constituentadapter: MarketInsightAdapter
    private lateinit var reportsAdapter: RelatedResearchAdapter

    /**
     * Assigns the view fields. The lateinit views must be found before setupRecyclerViews and any
     * reply handler touch them.
     */
    private fun findViews() {
        headerImage          = findViewById(R.id.thematic_page_bg)
        findViewById<TextView>(R.id.thematic_header)
        titleText            = findViewById(R.id.thematic_title)
        descriptionText      = findViewById(R.id.thematic_desc)
        cardContainer        = findViewById(R.id.card_container)
        contentLayout        = findViewById(R.id.list_card_content)
        portfolioConstituentsRecyclerview = findViewById(R.id.portfolio_constituents_recyclerview)
        shimmerLayout        = findViewById(R.id.shimmer)
        replicatePortfolio   = findViewById(R.id.replicate_portfolio)
        sText                = findViewById(R.id.s_text)
        sTitleText           = findViewById(R.id.s_title_text)
        dateTextView         = findViewById(R.id.date)
        findViewById<TextView>(R.id.constituents_title)
        disclaimerButton     = findViewById(R.id.disclaimerButton)
        reportsHeaderText    = findViewById(R.id.latast_reports_text)
        reportsRecyclerView  = findViewById(R.id.reports_recyclerview)
    }

    /**
     * Calling toString() on a null String? gives the text "null", so a missing extra is stored as
     * "null" and never as Kotlin null. loadWallpaper checks for that text, and bindContent can
     * rely on the description being non-null.
     */
    private fun loadIntentExtras() {
        imageUrl       = (intent.getStringExtra("image_url") as String?).toString()
        wallpaperUrl   = (intent.getStringExtra("wallpaper") as String?).toString()
        portfolioTitle = (intent.getStringExtra("title") as String?).toString()
        portfolioDescription = (intent.getStringExtra("description") as String?).toString()
        portfolioId    = (intent.getStringExtra("portfolioId") as String?).toString()
    }

    // Builds the display symbol of a stock: its ticker followed by the exchange's display counter
    private fun buildSymbolWithExchange(factsetId: String): String {
        // Example: "XYZ-TH" has ticker "XYZ" and country "TH", which gives "XYZ" plus the display
        // counter for that stock's mapped sector.
        val countryCode = factsetId.substringAfterLast("-")
        val mappedSector = sectorByStockId[factsetId]
        // An id without '-' gives an empty symbol.
        val result = if (factsetId.contains("-")) {
            val ticker = factsetId.substringBefore("-")
            when {
                !ticker.contains(".") && countryCode.equals("TH", ignoreCase = true) ->
                    ticker + Exchange.getInstance(context).getDisplayCounter(mappedSector)
                // For US stocks, a mapped sector of "NAS" is looked up as "NMS". Any other sector
                // is passed through unchanged.
                !ticker.contains(".") && countryCode.equals("US", ignoreCase = true) ->
                    ticker + Exchange.getInstance(context).getDisplayCounter(if (mappedSector.equals("NAS", ignoreCase = true)) "NMS" else mappedSector)
                // An undotted ticker from any other country is returned bare, with no counter.
                !ticker.contains(".") -> ticker
                // A dotted ticker from any country is joined with its suffix lowercased, then the
                // counter is added. Example: "XYZ.A-US" gives "XYZa" plus the counter.
                ticker.contains(".") -> {
                    val suffix = ticker.substringAfterLast(".")
                    val base = ticker.substringBefore(".")
                    base + suffix.lowercase() + Exchange.getInstance(context).getDisplayCounter(mappedSector)
                }
                else -> ticker
            }
        } else ""
        return result
    }

    /**
     * The wallpaper is preferred over the image. A URL is skipped when it is empty or the "null"
     * text from loadIntentExtras. If both are skipped, the header image is left as it is.
     */
    private fun loadWallpaper() {
        val url = when {
            !wallpaperUrl.equals("null", true) && wallpaperUrl?.isNotEmpty() == true -> wallpaperUrl
            !imageUrl.equals("null", true) && imageUrl?.isNotEmpty() == true -> imageUrl
            else -> return
        }
        // The image is scaled to 1000x450 and center-cropped to fill the header.
        Picasso.get().load(url).resize(1000, 450).centerCrop().into(headerImage)
    }

    /**
     * Both requests carry the portfolio id. Their replies arrive later through handleResponse,
     * which tells them apart by the REQUEST_FOR modifier.
     */
    private fun loadData() {
        showProgressDialog("Loading", false)
        MarketInsightRequests(messageHandler, context).getEtfSwitchDescription(portfolioId)
        MarketInsightRequests(messageHandler, context).getEtfSwitchEmailDescription(portfolioId)
    }

    /**
     * Must run before any reply is handled, because the handlers call both adapters. Nested
     * scrolling is off on both lists, so they scroll with the page.
     */
    private fun setupRecyclerViews() {
        // Constituents
        portfolioConstituentsRecyclerview.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        portfolioConstituentsRecyclerview.setHasFixedSize(true)
        portfolioConstituentsRecyclerview.isNestedScrollingEnabled = false
        constituentadapter = MarketInsightAdapter(this)
        portfolioConstituentsRecyclerview.adapter = constituentadapter

        // Reports
        reportsRecyclerView.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        reportsRecyclerView.isNestedScrollingEnabled = false
        reportsAdapter = RelatedResearchAdapter(this)
        reportsRecyclerView.adapter = reportsAdapter
    }

    /**
     * A description over 500 characters is cut to its first 500 and gets "..." added before
     * entities are decoded. For example, 620 characters become 500 plus "...". The length!! cannot
     * fail, because loadIntentExtras always stores a String.
     */
    private fun bindContent() {
        titleText!!.text = ResultTableActivity.decodeEntities(portfolioTitle)
        descriptionText?.text = if (portfolioDescription?.length!! > 500)
            ResultTableActivity.decodeEntities("${portfolioDescription?.subSequence(0, 500)}...")
        else
            ResultTableActivity.decodeEntities(portfolioDescription)

        // disclaimerText is read at click time. It is passed on only if the email-description
        // reply has already set it to non-empty text.
        disclaimerButton?.setOnClickListener {
            val intent = Intent(context, CommonDisclaimerScreen::class.java)
            intent.putExtra("from_screen", "PORTFOLIO_CONSTITUENTS")
            if (disclaimerText != null && disclaimerText!!.isNotEmpty()) intent.putExtra("DISCLAIMER", disclaimerText)
            startActivity(intent)
        }

        // Sends the constituents as they stand at click time, so rows whose closing-price reply
        // has not arrived yet are not included.
        replicatePortfolio.setOnClickListener {
            val replicateIntent = Intent(this@ThematicModelDetailedActivity, ContactUsActivity::class.java)
            replicateIntent.putExtra("portfolioId", portfolioId)
            replicateIntent.putExtra("subPortfolioType", "$portfolioTitle")
            replicateIntent.putExtra("subPortfolioName", "$portfolioTitle")
            replicateIntent.putExtra("fromScreen", "REPLICATE_PORTFOLIO_THEMATIC")
            replicateType = "REPLICATE_PORT"
            replicateIntent.putExtra("type", replicateType)
            replicateIntent.putExtra("portfolioName", "$portfolioTitle")
            replicateIntent.putParcelableArrayListExtra("stockAndPriceList", constituents)
            startActivity(replicateIntent)
        }
    }

    /**
     * Handles a failed request. If the failed request's tag is "CLOSING_PRICE" plus a stock's id,
     * a placeholder row for that stock is added: its name is the part of the id before '-', and
     * its price is "--". Failures with any other tag change nothing here.
     */
    override fun handleError(
        responseCode: Int,
        responseText: String?,
        externalModifiers: ExternalModifiers?
    ) {
        val requestFor = externalModifiers?.getModifier("REQUEST_FOR")
        for (stock in stockList) {
            // A missing modifier becomes the text "null", which matches no stock.
            if (requestFor.toString().isNotEmpty() && requestFor.toString()
                    .equals("CLOSING_PRICE" + stock.factsetId, ignoreCase = true)
            ) {
                stock.stockName =
                    stock.factsetId!!.substringBefore("-")
                stock.closingPrice = "--"
                // A stock is tradable if its country name, looked up from the code after the last
                // '-', is in the exchange list. "TH" is always tradable.
                val exchanges = Exchange.getInstance(context).putMktInsightCountryNew()
                val rawCountryCode = if (stock.factsetId != null &&
                    stock.factsetId!!.contains("-")
                ) stock.factsetId!!.substringAfterLast("-") else ""
                val thaiCountryName = getCountryName(rawCountryCode)
                var isTradable = exchanges.any { it.equals(thaiCountryName, ignoreCase = true) }
                if (rawCountryCode.equals("TH")) isTradable = true

                stock.isTradable = isTradable
                stock.sector = MarketInsightHelper.findExchangeId(context, rawCountryCode)
                stock.setShowPrice(true)
                constituents.add(stock)
                // The list is shown and the shimmer stopped even for a placeholder row, so one
                // failed price still ends the loading state.
                portfolioConstituentsRecyclerview.visibility = View.VISIBLE
                constituentadapter.setItems( constituents )
                constituentadapter.notifyDataSetChanged()
                shimmerLayout.visibility = View.GONE
                shimmerLayout.stopShimmer()
            }
        }
    }

    /**
     * Marks the account as logged out before the base class handles the reply.
     */
    override fun handleExternalMod(responseText: String?, externalModifiers: ExternalModifiers?) {
        AccountDetails.getInstance(context).setLoginStatus(false)
        super.handleExternalMod(responseText, externalModifiers)
    }

    /**
     * Only replies with response code 592 are handled past the base class. Their VALUES table
     * holds one column-name-to-value table per row.
     */
    override fun handleResponse(reader: ResponseParser?) {
        super.handleResponse(reader)
        var tempValueTableItem = Hashtable<String, Hashtable<String, Any?>>()
        if (reader != null && reader.responseCode == 592) {
            tempValueTableItem = reader.getValue("VALUES") as Hashtable<String, Hashtable<String, Any?>>
            val externalModifiers = reader.getValue("External Modifier") as Hashtable<String, String?>
            val requestFor = externalModifiers["REQUEST_FOR"]
            val externalModifiers1 = reader.getValue("External Modifier") as Hashtable<String, Any?>
            Log.d("see_more_date", externalModifiers1["UPDATED_TIME"].toString())

            if (requestFor != null && requestFor.isNotEmpty() && "ETFSW_DESCRIPTION".equals(
                    requestFor,
                    ignoreCase = true
                )
            ) {
                // Description reply. Each row that is not a global composite becomes a stock, and
                // a closing-price request is sent for it.
                if (tempValueTableItem.size > 0) {
                    val keys = tempValueTableItem.keys()
                    while (keys.hasMoreElements()) {
                        val key = keys.nextElement()
                        val thematicBasketDataItems = tempValueTableItem[key]!!
                        // Rows whose COUNTRY matches the global-composite string are skipped.
                        // Every branch below does the same.
                        val isGlobalComposite =
                            thematicBasketDataItems["COUNTRY"].toString().equals(getString(R.string.global_composite),
                                ignoreCase = true)
                        if (isGlobalComposite) continue
                        val marketTalkDataItem = MarketTalkDataItem()
                        marketTalkDataItem.date = thematicBasketDataItems["DATE"].toString()
                        marketTalkDataItem.factsetId = thematicBasketDataItems["STOCKCODE"].toString()
                        marketTalkDataItem.subPortfolioName =
                            thematicBasketDataItems["STOCKCODE"].toString()
                        marketTalkDataItem.endWeight = thematicBasketDataItems["WEIGHTAGE"].toString()
                        marketTalkDataItem.call = thematicBasketDataItems["CALL"].toString()
                        marketTalkDataItem.date
                        // currentStockId ends up as the id of the last row handled. Hashtable
                        // enumeration order is not defined, so this is not always the same row.
                        currentStockId = marketTalkDataItem.factsetId
                        marketTalkDataItem.endWeight
                        marketTalkDataItem.call
                        stockList.add(marketTalkDataItem)
                        var exchange: String? = null
                        currentStockId?.replace("-", ".")
                        exchange = currentStockId?.substringAfter("-")
                        if (exchange != null && exchange.equals("US", ignoreCase = true)) {
                            val extension =
                                Exchange.getInstance(context).getDisplayCounter("ARCA")
                            currentStockId?.replace("-US", extension)
                        }
                        MarketInsightHelper.findExchangeId(this, exchange)

                        // For HK stocks, leading zeros are removed before the price request. For
                        // example, "00123-HK" becomes "123-HK", and later reply tags are matched
                        // against this shortened id.
                        if (exchange.equals("HK", ignoreCase = true)) {
                            marketTalkDataItem.factsetId =
                                marketTalkDataItem.factsetId!!.replaceFirst(Regex("^0+"), "")
                        }
                        MarketInsightRequests(messageHandler, context).getClosingPrice(
                            marketTalkDataItem
                                .factsetId)
                    }
                    // Sends one related-research request per stock, with '-' replaced by '.' (for
                    // example "123-HK" becomes "123.HK"). The research section is hidden until a
                    // reply fills it. Stripping HK zeros again has no effect on ids that were
                    // already stripped.
                    for (stock in stockList) {
                        if (stock.factsetId != null && stock.factsetId!!
                                .contains("-")
                        ) {
                            val exchange = stock.factsetId!!.substringAfterLast("-")
                            if (exchange.equals("HK", ignoreCase = true))
                                stock.factsetId = stock.factsetId!!
                                    .replaceFirst(Regex("^0+"), "")
                        }

                            companyResearchList.clear()
                            latestResearch.clear()
                            val relatedStockId = stock.factsetId!!.replace("-", ".")
                            reportsHeaderText?.visibility = View.GONE
                            reportsRecyclerView.visibility = View.GONE
                            //Seperate API for related research based on stockwise
                            MarketInsightRequests(messageHandler, context).getRelatedResearch(relatedStockId)
                    }
                }
                // With no stock ids, the whole content area is hidden. Otherwise it is shown with
                // the shimmer running until closing prices arrive.
                if (currentStockId == null) {
                    cardContainer?.visibility = View.GONE
                    contentLayout?.visibility = View.GONE
                    portfolioConstituentsRecyclerview.visibility = View.GONE
                    shimmerLayout.visibility = View.GONE
                } else {
                    val exchange = currentStockId!!.substringAfter("-")

                    cardContainer?.visibility = View.VISIBLE
                    contentLayout?.visibility = View.VISIBLE
                    portfolioConstituentsRecyclerview.visibility = View.VISIBLE
                    shimmerLayout.visibility = View.VISIBLE
                }
            } else if (requestFor != null && requestFor.isNotEmpty() && "ETFSW_EMAILDESCRIPTION".equals(
                    requestFor,
                    ignoreCase = true
                )
            ) {
                // Email-description reply. Only disclaimerText is kept, and it is set once for
                // each non-global row, so an empty reply or an all-global reply leaves it
                // unchanged.
                if (tempValueTableItem.size > 0) {
                    val keys = tempValueTableItem.keys()
                    while (keys.hasMoreElements()) {
                        val key = keys.nextElement()
                        val thematicBasketDataItems = tempValueTableItem[key]!!
                        val isGlobalComposite =
                            thematicBasketDataItems["COUNTRY"].toString().equals(getString(R.string.global_composite),
                                ignoreCase = true)
                        if (isGlobalComposite) continue
                        val portfolioDataItem = MarketTalkDataItem()
                        disclaimerText = externalModifiers1["DISCLAIMER"]?.toString()
                        portfolioDataItem.email = thematicBasketDataItems["EMAIL"].toString()
                        portfolioDataItem.trCode = thematicBasketDataItems["TR_CODE"].toString()
                        portfolioDataItem.stockCountry = thematicBasketDataItems["ACCOUNT_NO"].toString()
                        portfolioDataItem.clientKey = thematicBasketDataItems["CLIENT_KEY"].toString()
                        portfolioDataItem.address = thematicBasketDataItems["ADDRESS"].toString()
                        portfolioDataItem.trName = thematicBasketDataItems["TR_NAME"].toString()
                    }
                }
            } else if (requestFor != null && requestFor.isNotEmpty() && requestFor.startsWith(
                    "CLOSING_PRICE", ignoreCase = true
                )
            ) {
                // Closing-price reply. Its tag is "CLOSING_PRICE" plus a stock's id, and only that
                // stock is processed.
                for (stock in stockList) {
                    if (requestFor.isNotEmpty() && requestFor.equals(
                            "CLOSING_PRICE" + stock.factsetId,
                            ignoreCase = true
                        )
                    ) {
                        val tempDatas =
                            ArrayList<MarketTalkDataItem>()
                        if (tempValueTableItem.size > 0) {
                            val keys = tempValueTableItem.keys()
                            while (keys.hasMoreElements()) {
                                val key = keys.nextElement()
                                val thematicBasketDataItems = tempValueTableItem[key]!!
                                val isGlobalComposite =
                                    thematicBasketDataItems["COUNTRY"].toString().equals(getString(R.string.global_composite),
                                        ignoreCase = true)
                                if (isGlobalComposite) continue
                                val portfolioDataItem = MarketTalkDataItem()
                                val tempDate = thematicBasketDataItems["DATE"].toString()
                                // A 10-character DATE is rebuilt from characters 0–4, 5–7 and 8–10
                                // joined by '-', so any separator becomes '-'. Other lengths leave
                                // the date unset.
                                if (tempDate.isNotEmpty() && tempDate.length == 10) {
                                    val day = tempDate.subSequence(8, 10)
                                    val month = tempDate.subSequence(5, 7)
                                    val year = tempDate.subSequence(0, 4)
                                    portfolioDataItem.date =
                                        year.toString() + "-" + month + "-" + day
                                }
                                portfolioDataItem.closingPrice =
                                    thematicBasketDataItems["CLOSINGPRICE"].toString()
                                // US rows take their sector from the SECTOR column. Other rows use
                                // the exchange id for the text after the first '-'.
                                val exchanges = stock.factsetId!!.substringAfter("-")
                                if (exchanges.equals("US", ignoreCase = true))
                                    portfolioDataItem.sector =
                                        thematicBasketDataItems["SECTOR"].toString()
                                else
                                    portfolioDataItem.sector =
                                        MarketInsightHelper.findExchangeId(context, exchanges)
                                sectorByStockId.putIfAbsent(
                                    stock.factsetId,
                                    portfolioDataItem.sector
                                )
                                portfolioDataItem.stockName =
                                    thematicBasketDataItems["STOCK"].toString()
                                tempDatas.add(portfolioDataItem)
                            }
                            // A "Sell" call hides the replicate button and shows the two s texts
                            // instead.
                            if (stock.call.equals("Sell", ignoreCase = true)) {
                                replicatePortfolio.visibility = View.GONE
                                sText.visibility = View.VISIBLE
                                sTitleText.visibility = View.VISIBLE
                            }
                            // Sorted newest first, so index 0 is the latest price and index 1 the
                            // one before it.
                            Collections.sort(
                                tempDatas,
                                Collections.reverseOrder(
                                    DateComparator("yyyy-MM-dd")
                                )
                            )
                        }
                        // The shown row copies the stock's description fields and takes price,
                        // sector and name from the newest price row. closingPriceList stays in
                        // newest-first order.
                        val marketTalkDataItem = MarketTalkDataItem()
                        marketTalkDataItem.date = stock.date
                        marketTalkDataItem.subPortfolioRegion =
                            stock.subPortfolioRegion
                        marketTalkDataItem.subPortfolioType = stock.subPortfolioType
                        marketTalkDataItem.endWeight =
                            stock.endWeight
                        marketTalkDataItem.factsetId = stock.factsetId
                        marketTalkDataItem.subPortfolioName =
                            stock.subPortfolioName
                        marketTalkDataItem.call = stock.call
                        if (tempDatas.size > 0) {
                            marketTalkDataItem.closingPrice = tempDatas[0].closingPrice
                            marketTalkDataItem.sector = tempDatas[0].sector
                            marketTalkDataItem.stockName = tempDatas[0].stockName
                        }
                        val closingPriceList = ArrayList<String?>()
                        for (closingData in tempDatas) {
                            closingPriceList.add(closingData.closingPrice)
                        }
                        marketTalkDataItem.closingPriceList = closingPriceList
                        // The percentage change is measured against the older price. For example,
                        // new 105 and old 100 give (105 - 100) / 100 * 100 = 5.0. Empty prices
                        // count as "0", and an old price of 0 yields Infinity or NaN from float
                        // division rather than an exception. Non-numeric text such as "--" leaves
                        // the percentage unset.
                        if (tempDatas.size > 1) {
                            var newPrice =
                                tempDatas[0].closingPrice
                            var oldPrice = tempDatas[1].closingPrice
                            if (newPrice!!.isEmpty())
                                newPrice = "0"
                            if (oldPrice!!.isEmpty())
                                oldPrice = "0"
                            val present = newPrice.toFloatOrNull()
                            val yester = oldPrice.toFloatOrNull()
                            if (present != null && yester != null) {
                                val percentageDifference = present - yester
                                val percentage = percentageDifference / yester * 100
                                marketTalkDataItem.priceChangingPercentage = percentage.toString()
                            }
                        }
                        // Tradability follows the same rule as handleError. The looked-up country
                        // name is also stored as the row's exchange.
                        marketTalkDataItem.portfolioId = portfolioId
                        val exchanges =
                            Exchange.getInstance(context).putMktInsightCountryNew()
                        val rawCountryCode =
                            if (marketTalkDataItem.factsetId != null && marketTalkDataItem.factsetId!!
                                    .contains("-")
                            ) marketTalkDataItem.factsetId!!.substringAfterLast("-") else ""
                        val thaiCountryName = getCountryName(rawCountryCode)
                        var isTradable =
                            exchanges.any { it.equals(thaiCountryName, ignoreCase = true) }
                        if (rawCountryCode.equals("TH")) isTradable = true

                        marketTalkDataItem.isTradable = isTradable
                        marketTalkDataItem.exchange = thaiCountryName
                        marketTalkDataItem.sectionTitle = sourceTag
                        constituents.add(marketTalkDataItem)

                        // The stock's description date is converted from yyyy-MM-dd to dd-MM-yyyy.
                        // SimpleDateFormat.parse throws ParseException for text that does not
                        // start in that form. The date label shows the last stock that was
                        // handled.
                        val dateFormat =
                            marketTalkDataItem.date!!
                        val inputFormat: DateFormat = SimpleDateFormat("yyyy-MM-dd")
                        val outputFormat: DateFormat = SimpleDateFormat("dd-MM-yyyy")
                        val date = inputFormat.parse(dateFormat)
                        marketTalkDataItem.displayDate = outputFormat.format(date!!)
                        dateTextView.text = marketTalkDataItem.displayDate

                    }
                }
                // The list is refreshed and the shimmer stopped after every closing-price reply,
                // even one that matched no stock.
                portfolioConstituentsRecyclerview.visibility = View.VISIBLE
                constituentadapter.setItems( constituents )
                this.constituentadapter.notifyDataSetChanged()
                shimmerLayout.visibility = View.GONE
                shimmerLayout.stopShimmer()
            } else if (requestFor != null && requestFor.isNotEmpty() && requestFor.startsWith(
                    "RELATED_RESEARCH", ignoreCase = true
                )
            ) {
                // Research reply. Its tag is "RELATED_RESEARCH" plus the stock id with '-'
                // replaced by '.', matching the requests sent from the description branch.
                for (stock in stockList) {
                    val stockName = stock.factsetId!!.replace("-", ".")
                    if (requestFor.isNotEmpty() && requestFor.equals(
                            "RELATED_RESEARCH$stockName",
                            ignoreCase = true
                        )
                    ) {
                        Log.d("requestFor", requestFor)
                        Log.d("stockname", stockName)
                        if (tempValueTableItem.size > 0) {
                            companyResearchList.clear()
                            val keys = tempValueTableItem.keys()
                            while (keys.hasMoreElements()) {
                                val key = keys.nextElement()
                                val thematicBasketDataItems = tempValueTableItem[key]!!
                                val isGlobalComposite =
                                    thematicBasketDataItems["COUNTRY"].toString().equals(getString(R.string.global_composite),
                                        ignoreCase = true)
                                if (isGlobalComposite) continue
                                // DATE holds epoch seconds as a String, so it is multiplied by
                                // 1000 to get milliseconds. A value of any other type makes the
                                // cast throw.
                                val tempDate = (thematicBasketDataItems["DATE"] as String).toLong() * 1000
                                val date = Date(tempDate)
                                val dateFormat =
                                    SimpleDateFormat("dd-MM-yyyy HH:mm:ss")
                                // The output uses a 12-hour clock with an AM/PM marker.
                                val outputFormat: DateFormat =
                                    SimpleDateFormat("dd/MM/yyyy hh:mm aa")
                                val data = MarketTalkDataItem()
                                data.docId = thematicBasketDataItems["DOC_ID"].toString()
                                data.date = outputFormat.format(date)
                                data.reco = thematicBasketDataItems["RECO"].toString()
                                data.title = thematicBasketDataItems["TITLE"].toString()
                                data.sector = thematicBasketDataItems["SECTOR"].toString()
                                // Empty if this stock's closing-price reply has not yet filled
                                // sectorByStockId.
                                val tempHashMap = sectorByStockId[stock.factsetId!!]
                                data.exc = tempHashMap ?: ""
                                data.setCurrency(thematicBasketDataItems["CURRENCY"].toString())
                                data.count = thematicBasketDataItems["COUNT"].toString()
                                data.stockName = thematicBasketDataItems["STOCK_NAME"].toString()
                                // Built from the stock id (with HK zeros already stripped), not
                                // from a column of the reply.
                                data.stockCode = buildSymbolWithExchange(stock.factsetId!!)
                                data.type = "COMPANY"
                                companyResearchList.add(data)
                            }
                            Collections.sort(
                                companyResearchList,
                                Collections.reverseOrder(
                                    DateComparator("dd/MM/yyyy")
                                )
                            )
                            // The list is sorted newest first, so index 0 is taken as the latest
                            // report. If every row was skipped as global composite, the list is
                            // empty and nothing is added.
                            if (companyResearchList.isNotEmpty())
                                latestResearch.add(companyResearchList[0])
                            // latestResearch collects reports across all stocks, so the adapter
                            // always gets every newest report so far.
                            if (latestResearch.isNotEmpty()) {
                                reportsAdapter.setItems(latestResearch)
                                reportsAdapter.notifyDataSetChanged()
                                reportsHeaderText?.visibility = View.VISIBLE
                                reportsRecyclerView.visibility = View.VISIBLE
                            }
                        }

                    }
                }
            }
        }
    }

    /**
     * requestWindowFeature must come before setContentView. findViews must run first.
     * loadIntentExtras fills the fields that loadWallpaper, loadData and bindContent read.
     * setupRecyclerViews creates the adapters before loadData sends requests whose replies use
     * them.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.thematic_detailed_layout)

        findViews()
        loadIntentExtras()
        loadWallpaper()
        setupRecyclerViews()
        loadData()
        bindContent()
    }
}
