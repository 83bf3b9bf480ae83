package com.brivibex.ket.marketinsight.revamp

import android.util.Log
import android.view.View
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import com.brivibex.ket.R
import com.brivibex.parser.responses.ResponseParser
import app.ui.KeCommonFragment
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import marketinsight.MarketTalkDataItem
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Collections
import java.util.Date
import java.util.Hashtable

/**
 * Home screen fragment that turns tagged server responses into the latest, newsletter, for-you,
 * research, specials, favourites and model-portfolio sections. Rows are accumulated in the lists
 * below across many responses.
 */
class HomeFragment : KeCommonFragment() {
    private var forYouLayout: LinearLayout? = null
    /**
     * Each country has a CN_LIST flag and a SECTOR_DETAILS flag, set when the matching
     * COUNTRY_RESEARCH_<country> response arrives, even an empty one.
     */
    private var thailandSectorDetailsReceived = false
    private var vietnamSectorDetailsReceived = false
    private var indonesiaSectorDetailsReceived = false
    private var philippinesSectorDetailsReceived = false
    /**
     * Load flags for the research and newsletter feeds, set as soon as the matching response
     * arrives.
     */
    private var researchStrategy = false
    private var modelPortfolioLoaded = false
    private var fxResearchLoaded = false
    private var economicsLoaded = false
    private var fixedIncomeLoaded = false
    private var favouritesLoaded = false
    private var newsLetterNewLoaded = false
    private var specialsNewLoaded = false
    private var forYouRequested = false
    private var newsLetterRequested = false
    private var specialsRequested = false
    private var modelPortfolioRequested = false
    private var descriptionRequested = false
    private var forYouRecyclerView: RecyclerView? = null
    private var latestFirstBookmarked = false
    private var latestSecondBookmarked = false
    private var specialsTitleText: TextView? = null
    private var dataRequested = false
    private var modelPortfolioRecyclerView: RecyclerView? = null
    /**
     * Number of SPECIALS_NEW_ responses seen; compared with the size of specialsCategories.
     */
    private var specialsRequestCount = 0
    private var latestTitleFirst: TextView? = null
    private var latestTitleSecond: TextView? = null
    /**
     * Assigned outside onResponse; must be set before any DESCRIPTION response arrives.
     */
    private lateinit var ICustomProgressBar: CustomProgressBar
    private var latestCardFirst: CardView? = null
    private var latestCardSecond: CardView? = null
    private var latestDateFirst: TextView? = null
    private var latestDateSecond: TextView? = null
    private var newsTitleText: TextView? = null
    private var forYouEmptyText: TextView? = null
    private var singaporeCnListReceived = false
    private var newsDateText: TextView? = null
    private var malaysiaCnListReceived = false
    private var modelPortfolioTitle: TextView? = null
    private var thailandCnListReceived = false
    private lateinit var forYouAdapter: ForYouRecyclerviewAdapter
    private var vietnamCnListReceived = false
    private lateinit var modelPortfolioAdapter: ModelPortfolioAdapter
    private var indonesiaCnListReceived = false
    private var latestBookmarkFirst: ImageButton? = null
    private var philippinesCnListReceived = false
    private var latestBookmarkSecond: ImageButton? = null
    private var singaporeSectorDetailsReceived = false
    private var malaysiaSectorDetailsReceived = false

    private var forYouTopItems: MutableList<MarketTalkDataItem> = ArrayList()
    private var modelPortfolioItems: MutableList<MarketTalkDataItem> = ArrayList()
    private var singaporeReportItems: MutableList<MarketTalkDataItem> = ArrayList()
    private val strategyReportItems: MutableList<MarketTalkDataItem> = ArrayList()
    private val economicsReportItems: MutableList<MarketTalkDataItem> = ArrayList()
    private val fixedIncomeReportItems: MutableList<MarketTalkDataItem> = ArrayList()
    private var newsLetterNewItems: MutableList<MarketTalkDataItem> = ArrayList()
    private val malaysiaReportItems: MutableList<MarketTalkDataItem> = ArrayList()
    private val thailandReportItems: MutableList<MarketTalkDataItem> = ArrayList()
    private val favouriteItems: MutableList<MarketTalkDataItem> = ArrayList()
    private val economicsItems: ArrayList<MarketTalkDataItem> = ArrayList()
    private val marketItemsMalaysia: ArrayList<MarketTalkDataItem> = ArrayList()
    private val thailandResearchItems: ArrayList<MarketTalkDataItem> = ArrayList()
    private val vietnamItems: ArrayList<MarketTalkDataItem> = ArrayList()
    private val philippinesItems: ArrayList<MarketTalkDataItem> = ArrayList()
    private val indonesiaResearchItems: ArrayList<MarketTalkDataItem> = ArrayList()
    private val strategyItems: ArrayList<MarketTalkDataItem> = ArrayList()
    private val modelPortfolioItemsList: ArrayList<MarketTalkDataItem> = ArrayList()
    private val fxItemsList: ArrayList<MarketTalkDataItem> = ArrayList()
    private val economicsResearchItems: ArrayList<MarketTalkDataItem> = ArrayList()
    private val fixedIncomeResearchItems: ArrayList<MarketTalkDataItem> = ArrayList()
    private val latestItems: MutableList<MarketTalkDataItem> = ArrayList()
    private val newsItems: MutableList<MarketTalkDataItem> = ArrayList()
    private var modelPortfolioAllItems: MutableList<MarketTalkDataItem> = ArrayList()
    private var sortedLatestItems: MutableList<MarketTalkDataItem> = ArrayList()
    private var sortedNewsItems: MutableList<MarketTalkDataItem> = ArrayList()
    private val highlightItems: MutableList<MarketTalkDataItem> = ArrayList()
    private var forYouRawItems: MutableList<MarketTalkDataItem> = ArrayList()
    private var forYouItems: MutableList<MarketTalkDataItem> = ArrayList()
    /**
     * Raw VALUES tables from the for-you list and for-you report responses, stored unparsed.
     */
    private var bookmarkRecords: ArrayList<Hashtable<String, Any>> = ArrayList()
    /**
     * Latest entries picked from the latest and newsletter feeds; copied into highlightItems.
     */
    private val latestItem: MutableList<MarketTalkDataItem> = ArrayList()
    private var specialsList: ArrayList<MarketTalkDataItem> = ArrayList()
    /**
     * At most one specials item per type, compared ignoring case, kept across all specials
     * responses.
     */
    private val specialsItemsThree: ArrayList<MarketTalkDataItem> = ArrayList()
    /**
     * Specials in display order: podcast, then YouTube, then interviews, then the rest. Appended
     * to on every specials response.
     */
    private val specialsOrderedItems: ArrayList<MarketTalkDataItem> = ArrayList()
    private val newsLetterNewList: MutableList<MarketTalkDataItem> = ArrayList()
    private var specialsCategories: ArrayList<String> = ArrayList()
    private var specialsHighlightItems: ArrayList<MarketTalkDataItem> = ArrayList()
    /**
     * Category order used to send the five for-you requests.
     */
    private var finalCategoryList: ArrayList<String> = ArrayList()

    /**
     * Routes one response by the REQUEST_FOR tag in its External Modifier table. The tag is tested
     * against three independent stages in turn: the main if/else chain, the specials loop, then a
     * second if/else chain. Within each chain only the first matching branch runs, and prefix
     * tests come before exact ones, so branch order decides which handler sees a tag.
     */
    override fun onResponse(parser: ResponseParser?) {
        // getString() and the view fields need an attached fragment, so responses that arrive
        // after detach are dropped before any parsing.
        if (!isAdded)
            return
        super.onResponse(parser)
        // Only responses with code 592 are parsed here. Every other code reaches only the
        // superclass handler above.
        if (parser!!.responseCode == 592) {
            // VALUES must be a Hashtable of rows; the cast throws otherwise. Each row is itself a
            // Hashtable keyed by field name.
            val newsTable = parser.getValue("VALUES") as Hashtable<*, *>
            val externalModifier = parser.getValue("External Modifier") as Hashtable<*, *>
            val REQUEST_FOR = externalModifier["REQUEST_FOR"] as String?
            Log.d("MYLOG", "response :$REQUEST_FOR")
            if (REQUEST_FOR != null && REQUEST_FOR.isNotEmpty() && REQUEST_FOR.equals(
                    "LATEST_HOME",
                    true
                )
            ) {
                // An empty VALUES table leaves every latest list untouched.
                if (newsTable.size > 0) {
                    val keList = newsTable.keys()
                    while (keList.hasMoreElements()) {
                        val resultKey = keList.nextElement() as String
                        val list = newsTable[resultKey]!! as Hashtable<*, *>
                        val country = list["COUNTRY"]!!.toString()
                        if (!country.equals(
                                getString(R.string.all_country_key_world),
                                true
                            )
                        ) {
                            val item = MarketTalkDataItem()
                            // DATE holds seconds since the epoch as text; multiplying by 1000 in
                            // Long gives milliseconds. For example, "1700000000" becomes
                            // 1700000000000. A missing DATE throws at the !!.
                            val dateValue = Date(1000 * (list["DATE"] as String?)!!.toLong())
                            // Stored with a 12-hour clock and an AM/PM marker. The sort below uses
                            // the "dd/MM/yyyy" pattern, which matches the leading part of this
                            // string.
                            item.date = SimpleDateFormat("dd/MM/yyyy hh:mm aa").format(dateValue)
                            item.displayDate = SimpleDateFormat("dd MMM").format(dateValue)
                            item.docId = list["DOC_ID"].toString()
                            item.title = list["TITLE"].toString()
                            item.type = list["TYPE"].toString()
                            item.url = list["URL"].toString()
                            item.countryName = list["COUNTRY"].toString()
                            item.productName = list["PRODUCTNAME"].toString()
                            item.setCountryCode(list["COUNTRY_CODE"].toString())
                            item.countValue = list["COUNT"].toString()
                            item.isCover = list["IS_COVER"].toString()
                            item.reco = list["RECO"].toString()
                            item.stockCode = list["STOCK_CODE"].toString()
                            item.stockName = list["STOCK_NAME"].toString()
                            item.sectorName = list["SECTOR"].toString()
                            item.exc = list["EXC"].toString()
                            item.currency = list["CURRENCY"].toString()
                            latestItems.add(item)
                        }
                    }
                    // Reverse order puts the newest date first.
                    Collections.sort(latestItems, Collections.reverseOrder(DateStringComparator("dd/MM/yyyy")))
                    // This is the same list object as latestItems, not a copy.
                    sortedLatestItems = latestItems
                    // The two newest entries become the latest highlights, in newest-first order.
                    latestItem.add(sortedLatestItems[0])
                    latestItem.add(sortedLatestItems[1])
                    // highlightItems receives whatever latestItem holds at this point. Each
                    // highlight is added to the screen in list order.
                    highlightItems.addAll(latestItem)
                    if (highlightItems.isNotEmpty()) {
                        for (i in 0 until highlightItems.size) {
                            addHighlightItem(highlightItems[i])
                        }
                    }
                    // Look up the bookmark state of the two latest items off the main thread
                    CoroutineScope(Dispatchers.IO).launch {
                        // Guards the lookups below against an empty latest list.
                        if (latestItem.isEmpty())
                            return@launch
                        latestFirstBookmarked = viewModel.isBookmarkExist(latestItem[0].docId)
                        latestSecondBookmarked = viewModel.isBookmarkExist(latestItem[1].docId)
                        // Bookmark lookups run on the IO dispatcher. The button state is set back
                        // on the main thread, because views may only be touched there.
                        withContext(Dispatchers.Main) {
                            // Safe calls skip buttons that are not bound.
                            latestBookmarkFirst?.isSelected = latestFirstBookmarked
                            latestBookmarkSecond?.isSelected = latestSecondBookmarked
                        }
                    }
                }
            } else if (REQUEST_FOR != null && REQUEST_FOR.isNotEmpty() && REQUEST_FOR.equals(
                    "NEWS_LETTER",
                    true
                )
            ) {
                if (newsTable.size > 0) {
                    val keList = newsTable.keys()
                    while (keList.hasMoreElements()) {
                        val resultKey = keList.nextElement() as String
                        val list = newsTable[resultKey]!! as Hashtable<*, *>
                        val item = MarketTalkDataItem()
                        // The newsletter feed spells its keys "Date", "Category", "Title" and
                        // "Synopsis" with mixed case, unlike the other feeds.
                        val dateTm = list["Date"] as String?
                        if (dateTm != null && dateTm.isNotEmpty() && dateTm.length == 10) {
                            val day = dateTm.substring(8, 10)
                            val month = dateTm.substring(5, 7)
                            val year = dateTm.substring(0, 4)
                            val Sday = "$day/$month/$year"
                            // The date is rebuilt as day/month/year so it can be parsed with the
                            // same pattern the sort uses.
                            val date = SimpleDateFormat("dd/MM/yyyy").parse(Sday)
                            item.date = Sday
                            val DateDisplay = SimpleDateFormat("dd MMM").format(date!!)
                            item.displayDate = DateDisplay
                            Log.d("latestdate", item.date)
                            Log.d("latestdate", item.displayDate)
                        }
                        item.docId = list["DOC_ID"].toString()
                        item.category = list["Category"].toString()
                        item.title = list["Title"].toString()
                        item.setSynopsis(list["Synopsis"].toString())
                        item.url = list["URL"].toString()
                        newsItems.add(item)
                    }
                    // Newest newsletter first; only the first one joins latestItem.
                    Collections.sort(newsItems, Collections.reverseOrder(DateStringComparator("dd/MM/yyyy")))
                    sortedNewsItems = newsItems
                    val today = Calendar.getInstance().time
                    SimpleDateFormat("dd/MM/yyyy").format(today)
                    latestItem.add(sortedNewsItems[0])
                    highlightItems.addAll(latestItem)
                    if (highlightItems.isNotEmpty()) {
                        // Top cards are bound only when there is at least one highlight.
                        bindTopItems(highlightItems)
                    }
                    // Look up the bookmark state of the two latest items off the main thread
                    CoroutineScope(Dispatchers.IO).launch {
                        if (latestItem.isEmpty())
                            return@launch
                        latestFirstBookmarked = viewModel.isBookmarkExist(latestItem[0].docId)
                        latestSecondBookmarked = viewModel.isBookmarkExist(latestItem[1].docId)
                        withContext(Dispatchers.Main) {
                            latestBookmarkFirst?.isSelected = latestFirstBookmarked
                            latestBookmarkSecond?.isSelected = latestSecondBookmarked
                        }
                    }

                    // Sector items are refreshed after the newsletter highlight has been bound.
                    refreshSectorItems()
                }
            } else if (REQUEST_FOR != null && REQUEST_FOR.isNotEmpty() && REQUEST_FOR.equals(
                    "FOR_YOU_LIST",
                    true
                )
            ) {
                // The raw table is kept in bookmarkRecords as received. The for-you reports below
                // store theirs the same way.
                bookmarkRecords.add(newsTable as Hashtable<String, Any>)
                if (newsTable.size > 0) {
                    val keList = newsTable.keys()
                    while (keList.hasMoreElements()) {
                        val resultKey = keList.nextElement() as String
                        val list = newsTable[resultKey]!! as Hashtable<*, *>
                        val item = MarketTalkDataItem()
                        item.count = list["COUNT"].toString()
                        item.date = list["DATE"].toString()
                        item.category = list["CATEGORY"].toString()
                        forYouRawItems.add(item)
                    }
                }
                val defaultCategories = arrayListOf("SINGAPORE", "NEWS_LETTERS", "MALAYSIA", "THAILAND", "FAV")
                // Rows are ordered by their COUNT text, highest first, before their categories are
                // collected.
                forYouRawItems.sortByDescending { it.count }
                // Server categories go in first and the defaults after, and distinct() keeps the
                // first occurrence. For example, server ["MALAYSIA", "SPECIALS_A"] plus the
                // defaults gives ["MALAYSIA", "SPECIALS_A", "SINGAPORE", "NEWS_LETTERS",
                // "THAILAND", "FAV"].
                finalCategoryList.addAll(forYouRawItems.map { it.category })
                finalCategoryList.addAll(defaultCategories)
                Log.d("FINAL_LIST", finalCategoryList.toString())
                finalCategoryList = finalCategoryList.distinct() as ArrayList<String>
                Log.d("FINAL_LIST", finalCategoryList.toString())
                // Drops placeholder category values "NULL", "(null)" and the empty string before
                // any request is built from them.
                finalCategoryList = finalCategoryList.filterNot { it == "NULL" || it == "(null)" || it == "" } as ArrayList<String>
                // Categories starting with SPECIALS are remembered so the specials loop below can
                // match their SPECIALS_NEW_ responses and count them.
                specialsCategories = finalCategoryList.filter { it.startsWith("SPECIALS") } as ArrayList<String>
                // The five defaults added at 258 survive distinct() and the placeholder filter, so
                // indices 0 to 4 always exist. Each request is tagged with its index as text, "0"
                // to "4".
                for (i in 0 until 5) {
                    dispatchRequest(finalCategoryList[i], i.toString())
                }
            } else if (REQUEST_FOR != null && "" != REQUEST_FOR && REQUEST_FOR.startsWith(
                    "COUNTRY_RESEARCH_Singapore",
                    true
                )
            ) {
                // The outer test accepts any tag starting with the country prefix. These flags
                // distinguish the CN_LIST and SECTOR_DETAILS variants, and any other suffix sets
                // neither.
                if ("" != REQUEST_FOR && REQUEST_FOR.startsWith("COUNTRY_RESEARCH_Singapore_CN_LIST", true)) {
                    singaporeCnListReceived = true
                } else if ("" != REQUEST_FOR && REQUEST_FOR.startsWith("COUNTRY_RESEARCH_Singapore_SECTOR_DETAILS", true)) {
                    singaporeSectorDetailsReceived = true
                }
                if (newsTable.size > 0) {
                    val keList = newsTable.keys()
                    while (keList.hasMoreElements()) {
                        val resultKey = keList.nextElement() as String
                        val list = newsTable[resultKey]!! as Hashtable<*, *>
                        // COUNTRY falls back to COUNTRY_NAME. Rows with neither, or whose country
                        // is the world key, are skipped.
                        var country = (list["COUNTRY"] ?: "").toString()
                        if (country == "") {
                            country = (list["COUNTRY_NAME"] ?: "").toString()
                        }
                        if (country != "" && !country.equals(getString(R.string.all_country_key_world), true)) {
                            val item = MarketTalkDataItem()
                            item.date =
                                SimpleDateFormat("dd/MM/yyyy hh:mm aa").format(
                                    Date(1000 * (list["DATE"] as String?)!!.toLong())
                                )
                            // Fields are copied as text, so a missing key is stored as "null".
                            item.docId = list["DOC_ID"].toString()
                            item.isCover = list["IS_COVER"].toString()
                            item.reco = list["RECO"].toString()
                            item.stockCode = list["STOCK_CODE"].toString()
                            item.stockName = list["STOCK_NAME"].toString()
                            item.title = list["TITLE"].toString()
                            item.sector = list["SECTOR"].toString()
                            item.country = list["COUNTRY"].toString()
                            item.url = list["URL"].toString()
                            item.exc = list["EXC"].toString()
                            item.currency = list["CURRENCY"].toString()
                            item.type = list["TYPE"].toString()
                            item.countValue = list["COUNT"].toString()
                            item.sectorName = list["SECTOR_NAME"].toString()
                            item.setCountryCode(list["COUNTRY_CODE"].toString())
                            item.countryName = list["COUNTRY_NAME"].toString()
                            item.setIndustryName(list["INDUSTRY_NAME"].toString())
                            item.sequenceId = list["ID"].toString()
                            // ISLASTREQUEST comes from the response modifier, so every row of one
                            // response carries the same value.
                            item.extraInfo = externalModifier["ISLASTREQUEST"] as String?
                            item.requestPos = "1"
                            economicsItems.add(item)
                        }
                    }
                }
                // Runs even for an empty table, so the received flags set above still take effect.
                refreshCategories()
            } else if (REQUEST_FOR != null && "" != REQUEST_FOR && REQUEST_FOR.startsWith(
                    "COUNTRY_RESEARCH_Malaysia",
                    true
                )
            ) {
                if ("" != REQUEST_FOR && REQUEST_FOR.startsWith("COUNTRY_RESEARCH_Malaysia_CN_LIST", true)) {
                    malaysiaCnListReceived = true
                } else if ("" != REQUEST_FOR && REQUEST_FOR.startsWith("COUNTRY_RESEARCH_Malaysia_SECTOR_DETAILS", true)) {
                    malaysiaSectorDetailsReceived = true
                }
                if (newsTable.size > 0) {
                    val keList = newsTable.keys()
                    while (keList.hasMoreElements()) {
                        val resultKey = keList.nextElement() as String
                        val list = newsTable[resultKey]!! as Hashtable<*, *>
                        var country = (list["COUNTRY"] ?: "").toString()
                        if (country == "") {
                            country = (list["COUNTRY_NAME"] ?: "").toString()
                        }
                        if (country != "" && !country.equals(getString(R.string.all_country_key_world), true)) {
                            val item = MarketTalkDataItem()
                            item.date =
                                SimpleDateFormat("dd/MM/yyyy hh:mm aa").format(
                                    Date(1000 * (list["DATE"] as String?)!!.toLong())
                                )
                            item.docId = list["DOC_ID"].toString()
                            item.isCover = list["IS_COVER"].toString()
                            item.stockCode = list["STOCK_CODE"].toString()
                            item.stockName = list["STOCK_NAME"].toString()
                            item.title = list["TITLE"].toString()
                            item.sector = list["SECTOR"].toString()
                            item.sectorName = list["SECTOR_NAME"].toString()
                            item.country = list["COUNTRY"].toString()
                            item.setCountryCode(list["COUNTRY_CODE"].toString())
                            item.url = list["URL"].toString()
                            item.exc = list["EXC"].toString()
                            item.currency = list["CURRENCY"].toString()
                            item.type = list["TYPE"].toString()
                            item.countValue = list["COUNT"].toString()
                            item.reco = list["RECO"].toString()
                            item.countryName = list["COUNTRY_NAME"].toString()
                            item.setIndustryName(list["INDUSTRY_NAME"].toString())
                            item.sequenceId = list["ID"].toString()
                            item.extraInfo = externalModifier["ISLASTREQUEST"] as String?
                            item.requestPos = "2"
                            marketItemsMalaysia.add(item)
                        }
                    }
                }
                refreshCategories()
            } else if (REQUEST_FOR != null && "" != REQUEST_FOR && REQUEST_FOR.startsWith(
                    "COUNTRY_RESEARCH_Thailand",
                    true
                )
            ) {
                if ("" != REQUEST_FOR && REQUEST_FOR.startsWith("COUNTRY_RESEARCH_Thailand_CN_LIST", true)) {
                    thailandCnListReceived = true
                } else if ("" != REQUEST_FOR && REQUEST_FOR.startsWith("COUNTRY_RESEARCH_Thailand_SECTOR_DETAILS", true)) {
                    thailandSectorDetailsReceived = true
                }
                if (newsTable.size > 0) {
                    val keList = newsTable.keys()
                    while (keList.hasMoreElements()) {
                        val resultKey = keList.nextElement() as String
                        val list = newsTable[resultKey]!! as Hashtable<*, *>
                        var country = (list["COUNTRY"] ?: "").toString()
                        if (country == "") {
                            country = (list["COUNTRY_NAME"] ?: "").toString()
                        }
                        if (country != "" && !country.equals(getString(R.string.all_country_key_world), true)) {
                            val item = MarketTalkDataItem()
                            item.date =
                                SimpleDateFormat("dd/MM/yyyy hh:mm aa").format(
                                    Date((list["DATE"] as String?)!!.toLong() * 1000)
                                )
                            item.docId = list["DOC_ID"].toString()
                            item.isCover = list["RECO"].toString()
                            item.stockCode = list["STOCK_CODE"].toString()
                            item.stockName = list["STOCK_NAME"].toString()
                            item.title = list["TITLE"].toString()
                            item.sector = list["SECTOR"].toString()
                            item.sectorName = list["SECTOR_NAME"].toString()
                            item.country = list["COUNTRY"].toString()
                            item.setCountryCode(list["COUNTRY_CODE"].toString())
                            item.url = list["URL"].toString()
                            item.exc = list["EXC"].toString()
                            item.currency = list["CURRENCY"].toString()
                            item.type = list["TYPE"].toString()
                            item.countValue = list["COUNT"].toString()
                            item.reco = list["RECO"].toString()
                            item.countryName = list["COUNTRY_NAME"].toString()
                            item.setIndustryName(list["INDUSTRY_NAME"].toString())
                            item.sequenceId = list["ID"].toString()
                            item.extraInfo = externalModifier["ISLASTREQUEST"] as String?
                            item.requestPos = "3"
                            thailandResearchItems.add(item)
                        }
                    }
                }
                refreshCategories()
            } else if (REQUEST_FOR != null && "" != REQUEST_FOR && REQUEST_FOR.startsWith(
                    "COUNTRY_RESEARCH_Philippines",
                    true
                )
            ) {
                if ("" != REQUEST_FOR && REQUEST_FOR.startsWith("COUNTRY_RESEARCH_Philippines_CN_LIST", true)) {
                    philippinesCnListReceived = true
                } else if ("" != REQUEST_FOR && REQUEST_FOR.startsWith("COUNTRY_RESEARCH_Philippines_SECTOR_DETAILS", true)) {
                    philippinesSectorDetailsReceived = true
                }
                if (newsTable.size > 0) {
                    val keList = newsTable.keys()
                    while (keList.hasMoreElements()) {
                        val resultKey = keList.nextElement() as String
                        val list = newsTable[resultKey]!! as Hashtable<*, *>
                        var country = (list["COUNTRY"] ?: "").toString()
                        if (country == "") {
                            country = (list["COUNTRY_NAME"] ?: "").toString()
                        }
                        if (country != "" && !country.equals(getString(R.string.all_country_key_world), true)) {
                            val item = MarketTalkDataItem()
                            item.date =
                                SimpleDateFormat("dd/MM/yyyy hh:mm aa").format(
                                    Date(1000 * (list["DATE"] as String?)!!.toLong())
                                )
                            item.docId = list["DOC_ID"].toString()
                            item.isCover = list["RECO"].toString()
                            item.stockCode = list["STOCK_CODE"].toString()
                            item.stockName = list["STOCK_NAME"].toString()
                            item.title = list["TITLE"].toString()
                            item.sector = list["SECTOR"].toString()
                            item.sectorName = list["SECTOR_NAME"].toString()
                            item.country = list["COUNTRY"].toString()
                            item.setCountryCode(list["COUNTRY_CODE"].toString())
                            item.url = list["URL"].toString()
                            item.exc = list["EXC"].toString()
                            item.currency = list["CURRENCY"].toString()
                            item.type = list["TYPE"].toString()
                            item.countValue = list["COUNT"].toString()
                            item.reco = list["RECO"].toString()
                            item.countryName = list["COUNTRY_NAME"].toString()
                            item.setIndustryName(list["INDUSTRY_NAME"].toString())
                            item.sequenceId = list["ID"].toString()
                            item.extraInfo = externalModifier["ISLASTREQUEST"] as String?
                            item.requestPos = "4"
                            philippinesItems.add(item)
                        }
                    }
                }
                refreshCategories()
            } else if (REQUEST_FOR != null && "" != REQUEST_FOR && REQUEST_FOR.startsWith(
                    "COUNTRY_RESEARCH_Vietnam",
                    true
                )
            ) {
                if ("" != REQUEST_FOR && REQUEST_FOR.startsWith("COUNTRY_RESEARCH_Vietnam_CN_LIST", true)) {
                    vietnamCnListReceived = true
                } else if ("" != REQUEST_FOR && REQUEST_FOR.startsWith("COUNTRY_RESEARCH_Vietnam_SECTOR_DETAILS", true)) {
                    vietnamSectorDetailsReceived = true
                }
                if (newsTable.size > 0) {
                    val keList = newsTable.keys()
                    while (keList.hasMoreElements()) {
                        val resultKey = keList.nextElement() as String
                        val list = newsTable[resultKey]!! as Hashtable<*, *>
                        var country = (list["COUNTRY"] ?: "").toString()
                        if (country == "") {
                            country = (list["COUNTRY_NAME"] ?: "").toString()
                        }
                        if (country != "" && !country.equals(getString(R.string.all_country_key_world), true)) {
                            val item = MarketTalkDataItem()
                            item.date =
                                SimpleDateFormat("dd/MM/yyyy hh:mm aa").format(
                                    Date(1000 * (list["DATE"] as String?)!!.toLong())
                                )
                            item.docId = list["DOC_ID"].toString()
                            item.isCover = list["RECO"].toString()
                            item.stockCode = list["STOCK_CODE"].toString()
                            item.stockName = list["STOCK_NAME"].toString()
                            item.title = list["TITLE"].toString()
                            item.sector = list["SECTOR"].toString()
                            item.sectorName = list["SECTOR_NAME"].toString()
                            item.country = list["COUNTRY"].toString()
                            item.setCountryCode(list["COUNTRY_CODE"].toString())
                            item.url = list["URL"].toString()
                            item.exc = list["EXC"].toString()
                            item.currency = list["CURRENCY"].toString()
                            item.type = list["TYPE"].toString()
                            item.countValue = list["COUNT"].toString()
                            item.reco = list["RECO"].toString()
                            item.countryName = list["COUNTRY_NAME"].toString()
                            item.setIndustryName(list["INDUSTRY_NAME"].toString())
                            item.sequenceId = list["ID"].toString()
                            item.extraInfo = externalModifier["ISLASTREQUEST"] as String?
                            item.requestPos = "5"
                            vietnamItems.add(item)
                        }
                    }
                }
                refreshCategories()
            } else if (REQUEST_FOR != null && "" != REQUEST_FOR && REQUEST_FOR.startsWith(
                    "COUNTRY_RESEARCH_Indonesia",
                    true
                )
            ) {
                if ("" != REQUEST_FOR && REQUEST_FOR.startsWith("COUNTRY_RESEARCH_Indonesia_CN_LIST", true)) {
                    indonesiaCnListReceived = true
                } else if ("" != REQUEST_FOR && REQUEST_FOR.startsWith("COUNTRY_RESEARCH_Indonesia_SECTOR_DETAILS", true)) {
                    indonesiaSectorDetailsReceived = true
                }
                if (newsTable.size > 0) {
                    val keList = newsTable.keys()
                    while (keList.hasMoreElements()) {
                        val resultKey = keList.nextElement() as String
                        val list = newsTable[resultKey]!! as Hashtable<*, *>
                        var country = (list["COUNTRY"] ?: "").toString()
                        if (country == "") {
                            country = (list["COUNTRY_NAME"] ?: "").toString()
                        }
                        if (country != "" && !country.equals(getString(R.string.all_country_key_world), true)) {
                            val item = MarketTalkDataItem()
                            item.date =
                                SimpleDateFormat("dd/MM/yyyy hh:mm aa").format(
                                    Date(1000 * (list["DATE"] as String?)!!.toLong())
                                )
                            item.docId = list["DOC_ID"].toString()
                            item.isCover = list["RECO"].toString()
                            item.stockCode = list["STOCK_CODE"].toString()
                            item.stockName = list["STOCK_NAME"].toString()
                            item.title = list["TITLE"].toString()
                            item.sector = list["SECTOR"].toString()
                            item.sectorName = list["SECTOR_NAME"].toString()
                            item.country = list["COUNTRY"].toString()
                            item.setCountryCode(list["COUNTRY_CODE"].toString())
                            item.url = list["URL"].toString()
                            item.exc = list["EXC"].toString()
                            item.currency = list["CURRENCY"].toString()
                            item.type = list["TYPE"].toString()
                            item.countValue = list["COUNT"].toString()
                            item.reco = list["RECO"].toString()
                            item.countryName = list["COUNTRY_NAME"].toString()
                            item.setIndustryName(list["INDUSTRY_NAME"].toString())
                            item.sequenceId = list["ID"].toString()
                            item.extraInfo = externalModifier["ISLASTREQUEST"] as String?
                            item.requestPos = "6"
                            indonesiaResearchItems.add(item)
                        }
                    }
                }
                refreshCategories()
            } else if (REQUEST_FOR != null && "" != REQUEST_FOR && REQUEST_FOR.equals(
                    "RESEARCH_STRATEGY",
                    true
                )
            ) {
                // Set before parsing, so an empty response still counts as loaded. The other
                // research branches below do the same.
                researchStrategy = true
                if (newsTable.size > 0) {
                    val keList = newsTable.keys()
                    while (keList.hasMoreElements()) {
                        val resultKey = keList.nextElement() as String
                        val list = newsTable[resultKey]!! as Hashtable<*, *>
                        val country = list["COUNTRY"]!!.toString()
                        if (!country.equals(getString(R.string.all_country_key_world), true)) {
                            val item = MarketTalkDataItem()
                            val dateValue = Date((list["DATE"] as String?)!!.toLong() * 1000)
                            SimpleDateFormat("dd-MM-yyyy HH:mm:ss")
                            item.date = SimpleDateFormat("dd/MM/yyyy hh:mm aa").format(dateValue)
                            item.countValue = list["COUNT"].toString()
                            item.type = list["TYPE"].toString()
                            item.country = list["COUNTRY"].toString()
                            item.title = list["TITLE"].toString()
                            item.setCountryCode(list["COUNTRY_CODE"].toString())
                            item.docId = list["DOC_ID"].toString()
                            item.url = list["URL"].toString()
                            item.productName = list["PRODUCTNAME"].toString()
                            item.countValue = list["COUNT"].toString()
                            item.extraInfo = externalModifier["ISLASTREQUEST"] as String?
                            item.requestPos = "1"
                            item.sequenceId = list["ID"].toString()
                            strategyItems.add(item)
                        }
                    }
                }
                refreshCategories()
            } else if (REQUEST_FOR != null && "" != REQUEST_FOR && REQUEST_FOR.equals(
                    "RESEARCH_MODEL_PORTFOLIO",
                    true
                )
            ) {
                modelPortfolioLoaded = true
                if (newsTable.size > 0) {
                    val keList = newsTable.keys()
                    while (keList.hasMoreElements()) {
                        val resultKey = keList.nextElement() as String
                        val list = newsTable[resultKey]!! as Hashtable<*, *>
                        val country = list["COUNTRY"]!!.toString()
                        if (!country.equals(getString(R.string.all_country_key_world), true)) {
                            val item = MarketTalkDataItem()
                            val dateValue = Date(1000 * (list["DATE"] as String?)!!.toLong())
                            SimpleDateFormat("dd-MM-yyyy HH:mm:ss")
                            item.date = SimpleDateFormat("dd/MM/yyyy hh:mm aa").format(dateValue)
                            item.countValue = list["COUNT"].toString()
                            item.type = list["TYPE"].toString()
                            item.country = list["COUNTRY"].toString()
                            item.title = list["TITLE"].toString()
                            item.setCountryCode(list["COUNTRY_CODE"].toString())
                            item.docId = list["DOC_ID"].toString()
                            item.url = list["URL"].toString()
                            item.productName = list["PRODUCTNAME"].toString()
                            item.countValue = list["COUNT"].toString()
                            item.extraInfo = externalModifier["ISLASTREQUEST"] as String?
                            item.requestPos = "2"
                            item.sequenceId = list["ID"].toString()
                            modelPortfolioItemsList.add(item)
                        }
                    }
                }
                refreshCategories()
            } else if (REQUEST_FOR != null && "" != REQUEST_FOR && REQUEST_FOR.equals(
                    "RESEARCH_FX",
                    true
                )
            ) {
                fxResearchLoaded = true
                if (newsTable.size > 0) {
                    val keList = newsTable.keys()
                    while (keList.hasMoreElements()) {
                        val resultKey = keList.nextElement() as String
                        val list = newsTable[resultKey]!! as Hashtable<*, *>
                        val country = list["COUNTRY"]!!.toString()
                        if (!country.equals(getString(R.string.all_country_key_world), true)) {
                            val item = MarketTalkDataItem()
                            val dateValue = Date(1000 * (list["DATE"] as String?)!!.toLong())
                            SimpleDateFormat("dd-MM-yyyy HH:mm:ss")
                            item.date = SimpleDateFormat("dd/MM/yyyy hh:mm aa").format(dateValue)
                            item.countValue = list["COUNT"].toString()
                            item.type = list["TYPE"].toString()
                            item.country = list["COUNTRY"].toString()
                            item.title = list["TITLE"].toString()
                            item.setCountryCode(list["COUNTRY_CODE"].toString())
                            item.docId = list["DOC_ID"].toString()
                            item.url = list["URL"].toString()
                            item.productName = list["PRODUCTNAME"].toString()
                            item.countValue = list["COUNT"].toString()
                            item.extraInfo = externalModifier["ISLASTREQUEST"] as String?
                            item.requestPos = "3"
                            item.sequenceId = list["ID"].toString()
                            fxItemsList.add(item)
                        }
                    }
                }
                refreshCategories()
            } else if (REQUEST_FOR != null && "" != REQUEST_FOR && REQUEST_FOR.equals(
                    "RESEARCH_ECONOMICS",
                    true
                )
            ) {
                economicsLoaded = true
                if (newsTable.size > 0) {
                    val keList = newsTable.keys()
                    while (keList.hasMoreElements()) {
                        val resultKey = keList.nextElement() as String
                        val list = newsTable[resultKey]!! as Hashtable<*, *>
                        val country = list["COUNTRY"]!!.toString()
                        if (!country.equals(getString(R.string.all_country_key_world), true)) {
                            val item = MarketTalkDataItem()
                            val dateValue = Date(1000 * (list["DATE"] as String?)!!.toLong())
                            SimpleDateFormat("dd-MM-yyyy HH:mm:ss")
                            item.date = SimpleDateFormat("dd/MM/yyyy hh:mm aa").format(dateValue)
                            item.countValue = list["COUNT"].toString()
                            item.type = list["TYPE"].toString()
                            item.country = list["COUNTRY"].toString()
                            item.title = list["TITLE"].toString()
                            item.setCountryCode(list["COUNTRY_CODE"].toString())
                            item.docId = list["DOC_ID"].toString()
                            item.url = list["URL"].toString()
                            item.productName = list["PRODUCTNAME"].toString()
                            item.countValue = list["COUNT"].toString()
                            item.extraInfo = externalModifier["ISLASTREQUEST"] as String?
                            item.requestPos = "4"
                            item.sequenceId = list["ID"].toString()
                            economicsResearchItems.add(item)
                        }
                    }
                }
                refreshCategories()
            } else if (REQUEST_FOR != null && "" != REQUEST_FOR && REQUEST_FOR.equals("RESEARCH_FIXED_INCOME", true)) {
                fixedIncomeLoaded = true
                if (newsTable.size > 0) {
                    val keList = newsTable.keys()
                    while (keList.hasMoreElements()) {
                        val resultKey = keList.nextElement() as String
                        val list = newsTable[resultKey]!! as Hashtable<*, *>
                        val country = list["COUNTRY"]!!.toString()
                        if (!country.equals(getString(R.string.all_country_key_world), true)) {
                            val item = MarketTalkDataItem()
                            val dateValue = Date(1000 * (list["DATE"] as String?)!!.toLong())
                            SimpleDateFormat("dd-MM-yyyy HH:mm:ss")
                            item.date = SimpleDateFormat("dd/MM/yyyy hh:mm aa").format(dateValue)
                            item.countValue = list["COUNT"].toString()
                            item.type = list["TYPE"].toString()
                            item.country = list["COUNTRY"].toString()
                            item.title = list["TITLE"].toString()
                            item.setCountryCode(list["COUNTRY_CODE"].toString())
                            item.docId = list["DOC_ID"].toString()
                            item.url = list["URL"].toString()
                            item.productName = list["PRODUCTNAME"].toString()
                            item.countValue = list["COUNT"].toString()
                            item.extraInfo = externalModifier["ISLASTREQUEST"] as String?
                            item.requestPos = "5"
                            item.sequenceId = list["ID"].toString()
                            fixedIncomeResearchItems.add(item)
                        }
                    }
                }
                refreshCategories()
            }
            // Runs for every response, whether or not the main chain matched. A category
            // "SPECIALS_A" answers to the tag "SPECIALS_NEW_SPECIALS_A", compared ignoring case.
            for (category in specialsCategories) {
                if (REQUEST_FOR != null && "" != REQUEST_FOR && REQUEST_FOR.equals(
                        "SPECIALS_NEW_" + category.uppercase(),
                        true
                    )
                ) {
                    // Counts specials responses; specialsNewLoaded turns true once the count
                    // equals the number of specials categories. With three categories that happens
                    // on the third matching response.
                    specialsRequestCount++
                    Log.d("specialsResponseCount", specialsRequestCount.toString())
                    if (specialsCategories.size == specialsRequestCount) specialsNewLoaded = true
                    Log.d("Call_count", category)
                    // Only specialsList is reset per response. specialsItemsThree,
                    // specialsOrderedItems and specialsHighlightItems keep growing across all
                    // specials responses.
                    specialsList.clear()
                    if (newsTable.size > 0) {
                        val keList = newsTable.keys()
                        while (keList.hasMoreElements()) {
                            val resultKey = keList.nextElement() as String
                            val list = newsTable[resultKey]!! as Hashtable<*, *>
                            val item = MarketTalkDataItem()
                            item.docId = list["ID"].toString()
                            item.idType = list["ID_TYPE"].toString()
                            item.type = list["CATEGORY"].toString()
                            item.title = list["TITLE"].toString()
                            item.sequenceId = list["SEQUENCE"].toString()
                            item.image = list["IMAGE"].toString()
                            val dateTm = list["DATE"].toString()
                            // A missing DATE becomes the text "null", which fails the length
                            // check, so item.date stays unset. A 10-character value is read by
                            // position: year from characters 0–3, month from 5–6 and day from 8–9,
                            // and the separators are ignored.
                            if (dateTm.isNotEmpty() && dateTm.length == 10) {
                                val day = dateTm.substring(8, 10)
                                val month = dateTm.substring(5, 7)
                                val year = dateTm.substring(0, 4)
                                val Sday = "$day/$month/$year"
                                item.date = Sday
                            }
                            item.description = list["SYNOPSIS"].toString()
                            item.url = list["URL"].toString()
                            item.headerName = "SPECIALS"
                            item.fromScreen = "SPECIALS"
                            specialsList.add(item)
                        }
                    }
                    // Only rows whose ID_TYPE is exactly "extResource" stay; the sort then puts
                    // the newest date first.
                    specialsList = specialsList.filter { it.idType == "extResource" } as ArrayList<MarketTalkDataItem>
                    Collections.sort(specialsList, Collections.reverseOrder(DateStringComparator("dd/MM/yyyy")))
                    // Keep one item per specials type
                    for (i in 0 until specialsList.size) {
                        val item = specialsList[i]
                        var isAvailable = false
                        // Type match ignores case. Because the list is newest first, the first
                        // item kept for a type is its newest in this response. A type already
                        // stored from an earlier specials response is never replaced.
                        for (itemsPre in specialsItemsThree) {
                            if (itemsPre.type.equals(item.type, true)) isAvailable = true
                        }
                        if (!isAvailable) specialsItemsThree.add(item)
                    }
                    val otherItems = ArrayList<MarketTalkDataItem>()
                    val categoryName = externalModifier["CATEGORY"] as String?
                    val categorySuffix = categoryName?.substringAfter("_")
                    var podcastItem: MarketTalkDataItem? = null
                    var youtubeItem: MarketTalkDataItem? = null
                    var primeTimeItem: MarketTalkDataItem? = null
                    for (specialsUniqueItem in specialsItemsThree) {
                        // Prefix tests ignore case. If several kept items share a bucket, the last
                        // one seen wins.
                        if (specialsUniqueItem.type != null && specialsUniqueItem.type.startsWith("podcast", true)) {
                            podcastItem = specialsUniqueItem
                        } else if (specialsUniqueItem.type != null && specialsUniqueItem.type.startsWith("youtube", true)) {
                            youtubeItem = specialsUniqueItem
                        } else if (specialsUniqueItem.type != null && specialsUniqueItem.type.startsWith("Prime Time Interviews", true)) {
                            primeTimeItem = specialsUniqueItem
                        } else {
                            otherItems.add(specialsUniqueItem)
                        }
                    }
                    // Podcast, YouTube and interview items go first, the rest follow
                    if (podcastItem != null) specialsOrderedItems.add(podcastItem)
                    if (youtubeItem != null) specialsOrderedItems.add(youtubeItem)
                    if (primeTimeItem != null) specialsOrderedItems.add(primeTimeItem)
                    if (otherItems.isNotEmpty()) specialsOrderedItems.addAll(otherItems)
                    for (item in specialsOrderedItems) {
                        // Only the first ordered item whose type equals the category suffix
                        // becomes a highlight, one at most per response.
                        if (item.type.equals(categorySuffix, true)) {
                            specialsHighlightItems.add(item)
                            break
                        }
                    }
                    refreshCategories()
                }
            }
            // Second, independent chain. A tag already handled by the chain above is tested again
            // here.
            if (REQUEST_FOR != null && REQUEST_FOR.isNotEmpty() && REQUEST_FOR.equals("SINGAPORE_COMPANY_REPORTS_FY", true)) {
                bookmarkRecords.add(newsTable as Hashtable<String, Any>)
                if (newsTable.size > 0) {
                    val keList = newsTable.keys()
                    while (keList.hasMoreElements()) {
                        val resultKey = keList.nextElement() as String
                        val list = newsTable[resultKey]!! as Hashtable<*, *>
                        val country = list["COUNTRY"]!!.toString()
                        if (!country.equals(getString(R.string.all_country_key_world), true)) {
                            val item = MarketTalkDataItem()
                            val dateValue = Date((list["DATE"] as String?)!!.toLong() * 1000)
                            SimpleDateFormat("dd-MM-yyyy HH:mm:ss")
                            item.date = SimpleDateFormat("dd/MM/yyyy hh:mm aa").format(dateValue)
                            item.countValue = list["COUNT"].toString()
                            item.type = list["TYPE"].toString()
                            item.country = list["COUNTRY"].toString()
                            item.title = list["TITLE"].toString()
                            item.docId = list["DOC_ID"].toString()
                            item.url = list["URL"].toString()
                            item.productName = list["STOCK_NAME"].toString()
                            item.sequenceId = list["ID"].toString()
                            var userCount = list["USER_COUNT"].toString()
                            // A missing USER_COUNT reads as the text "null"; both it and an empty
                            // value are stored as "0".
                            if (userCount == "null" || userCount.equals("", true)) {
                                userCount = "0"
                            }
                            item.userCount = userCount
                            item.requestPos = "1"
                            // Only the row whose ID is "1" is kept from each for-you report
                            // response.
                            if (item.sequenceId.equals("1")) {
                                singaporeReportItems.add(item)
                            }
                        }
                    }
                }
            } else if (REQUEST_FOR != null && REQUEST_FOR.isNotEmpty() && REQUEST_FOR.equals("SECTOR_RESEARCH_REPORT_FY", true)) {
                bookmarkRecords.add(newsTable as Hashtable<String, Any>)
                if (newsTable.size > 0) {
                    val keList = newsTable.keys()
                    while (keList.hasMoreElements()) {
                        val resultKey = keList.nextElement() as String
                        val list = newsTable[resultKey]!! as Hashtable<*, *>
                        // Sector rows carry the country in COUNTRY_NAME, not COUNTRY. A missing
                        // COUNTRY_NAME throws at the !!.
                        val country = list["COUNTRY_NAME"]!!.toString()
                        if (!country.equals(getString(R.string.all_country_key_world), true)) {
                            val item = MarketTalkDataItem()
                            val dateValue = Date(1000 * (list["DATE"] as String?)!!.toLong())
                            SimpleDateFormat("dd-MM-yyyy HH:mm:ss")
                            item.date = SimpleDateFormat("dd/MM/yyyy hh:mm aa").format(dateValue)
                            item.countValue = list["COUNT"].toString()
                            item.type = list["TYPE"].toString()
                            item.country = list["COUNTRY_NAME"].toString()
                            item.title = list["TITLE"].toString()
                            item.setCountryCode(list["COUNTRY_CODE"].toString())
                            item.docId = list["DOC_ID"].toString()
                            item.url = list["URL"].toString()
                            item.productName = list["INDUSTRY_NAME"].toString()
                            item.sequenceId = list["ID"].toString()
                            var userCount = list["USER_COUNT"].toString()
                            if (userCount == "null" || userCount.equals("", true)) {
                                userCount = "0"
                            }
                            item.userCount = userCount
                            item.requestPos = "1"
                            if (item.sequenceId.equals("1")) {
                                singaporeReportItems.add(item)
                            }
                        }
                    }
                    // Both keys are text: requestPos first, then the formatted date string. The
                    // first entry after sorting is the one shown as the top for-you item.
                    singaporeReportItems = singaporeReportItems.sortedWith(
                        compareBy<MarketTalkDataItem>({ it.requestPos }, { it.date })
                    ).toMutableList()
                    // The sector response resets the for-you top list. The strategy (2), economics
                    // (4) and fixed-income (5) responses then append to it.
                    forYouTopItems.clear()
                    if (singaporeReportItems.isNotEmpty()) {
                        forYouTopItems.add(singaporeReportItems[0])
                    }
                }
            } else if (REQUEST_FOR != null && REQUEST_FOR.isNotEmpty() && REQUEST_FOR.equals("STRATEGY_REPORTS_FY", true)) {
                bookmarkRecords.add(newsTable as Hashtable<String, Any>)
                if (newsTable.size > 0) {
                    val keList = newsTable.keys()
                    while (keList.hasMoreElements()) {
                        val resultKey = keList.nextElement() as String
                        val list = newsTable[resultKey]!! as Hashtable<*, *>
                        val country = list["COUNTRY"]!!.toString()
                        if (!country.equals(getString(R.string.all_country_key_world), true)) {
                            val item = MarketTalkDataItem()
                            val dateValue = Date(1000 * (list["DATE"] as String?)!!.toLong())
                            SimpleDateFormat("dd-MM-yyyy HH:mm:ss")
                            item.date = SimpleDateFormat("dd/MM/yyyy hh:mm aa").format(dateValue)
                            item.countValue = list["COUNT"].toString()
                            item.type = list["TYPE"].toString()
                            item.country = list["COUNTRY"].toString()
                            item.title = list["TITLE"].toString()
                            item.setCountryCode(list["COUNTRY_CODE"].toString())
                            item.docId = list["DOC_ID"].toString()
                            item.url = list["URL"].toString()
                            item.productName = list["PRODUCTNAME"].toString()
                            item.sequenceId = list["ID"].toString()
                            var userCount = list["USER_COUNT"].toString()
                            if (userCount == "null" || userCount.equals("", true)) {
                                userCount = "0"
                            }
                            item.userCount = userCount
                            item.requestPos = "2"
                            if (item.sequenceId.equals("1")) {
                                strategyReportItems.add(item)
                            }
                        }
                    }
                    if (strategyReportItems.isNotEmpty()) {
                        forYouTopItems.add(strategyReportItems[0])
                    }
                }
            } else if (REQUEST_FOR != null && REQUEST_FOR.isNotEmpty() && REQUEST_FOR.equals("FX_WEEKLY_FY", true)) {
                bookmarkRecords.add(newsTable as Hashtable<String, Any>)
                if (newsTable.size > 0) {
                    val keList = newsTable.keys()
                    while (keList.hasMoreElements()) {
                        val resultKey = keList.nextElement() as String
                        val list = newsTable[resultKey]!! as Hashtable<*, *>
                        val country = list["COUNTRY"]!!.toString()
                        if (!country.equals(getString(R.string.all_country_key_world), true)) {
                            val item = MarketTalkDataItem()
                            val dateValue = Date((list["DATE"] as String?)!!.toLong() * 1000)
                            SimpleDateFormat("dd-MM-yyyy HH:mm:ss")
                            item.date = SimpleDateFormat("dd/MM/yyyy hh:mm aa").format(dateValue)
                            item.countValue = list["COUNT"].toString()
                            item.type = list["TYPE"].toString()
                            item.country = list["COUNTRY"].toString()
                            item.title = list["TITLE"].toString()
                            item.setCountryCode(list["COUNTRY_CODE"].toString())
                            item.docId = list["DOC_ID"].toString()
                            item.url = list["URL"].toString()
                            var userCount = list["USER_COUNT"].toString()
                            if (userCount == "null" || userCount.equals("", true)) {
                                userCount = "0"
                            }
                            item.userCount = userCount
                            item.productName = list["PRODUCTNAME"].toString()
                            item.sequenceId = list["ID"].toString()
                            item.requestPos = "3"
                        }
                    }
                }
            } else if (REQUEST_FOR != null && REQUEST_FOR.isNotEmpty() && REQUEST_FOR.equals("SINGAPORE_ECONOMICS_REPORTS_FY", true)) {
                bookmarkRecords.add(newsTable as Hashtable<String, Any>)
                if (newsTable.size > 0) {
                    val keList = newsTable.keys()
                    while (keList.hasMoreElements()) {
                        val resultKey = keList.nextElement() as String
                        val list = newsTable[resultKey]!! as Hashtable<*, *>
                        val country = list["COUNTRY"]!!.toString()
                        if (!country.equals(getString(R.string.all_country_key_world), true)) {
                            val item = MarketTalkDataItem()
                            val dateValue = Date(1000 * (list["DATE"] as String?)!!.toLong())
                            SimpleDateFormat("dd-MM-yyyy HH:mm:ss")
                            item.date = SimpleDateFormat("dd/MM/yyyy hh:mm aa").format(dateValue)
                            item.countValue = list["COUNT"].toString()
                            item.type = list["TYPE"].toString()
                            item.country = list["COUNTRY"].toString()
                            item.title = list["TITLE"].toString()
                            item.setCountryCode(list["COUNTRY_CODE"].toString())
                            item.docId = list["DOC_ID"].toString()
                            item.url = list["URL"].toString()
                            item.productName = list["PRODUCTNAME"].toString()
                            item.sequenceId = list["ID"].toString()
                            var userCount = list["USER_COUNT"].toString()
                            if (userCount == "null" || userCount.equals("", true)) {
                                userCount = "0"
                            }
                            item.userCount = userCount
                            item.requestPos = "4"
                            if (item.sequenceId.equals("1")) {
                                economicsReportItems.add(item)
                            }
                        }
                    }
                    if (economicsReportItems.isNotEmpty()) {
                        forYouTopItems.add(economicsReportItems[0])
                    }
                }
            } else if (REQUEST_FOR != null && REQUEST_FOR.isNotEmpty() && REQUEST_FOR.equals("FIXED_INCOME_FOR_YOU", true)) {
                bookmarkRecords.add(newsTable as Hashtable<String, Any>)
                if (newsTable.size > 0) {
                    val keList = newsTable.keys()
                    while (keList.hasMoreElements()) {
                        val resultKey = keList.nextElement() as String
                        val list = newsTable[resultKey]!! as Hashtable<*, *>
                        val country = list["COUNTRY"]!!.toString()
                        if (!country.equals(getString(R.string.all_country_key_world), true)) {
                            val item = MarketTalkDataItem()
                            val dateValue = Date(1000 * (list["DATE"] as String?)!!.toLong())
                            SimpleDateFormat("dd-MM-yyyy HH:mm:ss")
                            item.date = SimpleDateFormat("dd/MM/yyyy hh:mm aa").format(dateValue)
                            item.countValue = list["COUNT"].toString()
                            item.type = list["TYPE"].toString()
                            item.country = list["COUNTRY"].toString()
                            item.title = list["TITLE"].toString()
                            item.setCountryCode(list["COUNTRY_CODE"].toString())
                            item.docId = list["DOC_ID"].toString()
                            item.url = list["URL"].toString()
                            item.productName = list["PRODUCTNAME"].toString()
                            item.sequenceId = list["ID"].toString()
                            var userCount = list["USER_COUNT"].toString()
                            if (userCount == "null" || userCount.equals("", true)) {
                                userCount = "0"
                            }
                            item.userCount = userCount
                            item.requestPos = "5"
                            if (item.sequenceId.equals("1")) {
                                fixedIncomeReportItems.add(item)
                            }
                        }
                    }
                    if (fixedIncomeReportItems.isNotEmpty()) {
                        forYouTopItems.add(fixedIncomeReportItems[0])
                    }
                    // The fixed-income response is where the for-you list is shown and ordered.
                    // requestPos values are single digits, so text order matches numeric order,
                    // "1" through "5".
                    forYouRecyclerView?.visibility = View.VISIBLE
                    forYouEmptyText?.visibility = View.GONE
                    // Sorts in place before updateForYouVisibility() reads the list.
                    forYouTopItems.sortBy { it.requestPos }
                    updateForYouVisibility()
                }
            } else if (REQUEST_FOR != null && REQUEST_FOR.isNotEmpty() && REQUEST_FOR.equals("NEWS_LETTER_NEW", true)) {
                newsLetterNewLoaded = true
                if (newsTable.size > 0) {
                    val keList = newsTable.keys()
                    while (keList.hasMoreElements()) {
                        val resultKey = keList.nextElement() as String
                        val list = newsTable[resultKey]!! as Hashtable<*, *>
                        val item = MarketTalkDataItem()
                        val dateTm = list["DATE"] as String?
                        if (dateTm != null && dateTm.isNotEmpty() && dateTm.length == 10) {
                            val day = dateTm.substring(8, 10)
                            val month = dateTm.substring(5, 7)
                            val year = dateTm.substring(0, 4)
                            item.date = "$day/$month/$year"
                        }
                        // Newsletter rows take their document id from ID, not DOC_ID.
                        item.docId = list["ID"].toString()
                        item.idType = list["ID_TYPE"].toString()
                        item.title = list["TITLE"].toString()
                        item.sequenceId = list["SEQUENCE"].toString()
                        item.image = list["IMAGE"].toString()
                        item.category = list["CATEGORY"].toString()
                        item.setSynopsis(list["SYNOPSIS"].toString())
                        item.url = list["URL"].toString()
                        var userCount = list["USER_COUNT"].toString()
                        if (userCount == "null" || userCount.equals("", true)) {
                            userCount = "0"
                        }
                        item.userCount = userCount
                        item.extraInfo = externalModifier["ISLASTREQUEST"] as String?
                        item.requestPos = "2"
                        item.fromScreen = "HOME_FY"
                        newsLetterNewList.add(item)
                    }
                    // newsLetterNewList keeps growing across responses; only its "extResource"
                    // rows are exposed as newsLetterNewItems.
                    newsLetterNewItems = newsLetterNewList.filter { it.idType == "extResource" } as MutableList<MarketTalkDataItem>
                }
                refreshCategories()
            } else if (REQUEST_FOR != null && "" != REQUEST_FOR && REQUEST_FOR.startsWith("COUNTRY_RESEARCH_Malaysia", true)) {
                if (newsTable.size > 0) {
                    val keList = newsTable.keys()
                    while (keList.hasMoreElements()) {
                        val resultKey = keList.nextElement() as String
                        val list = newsTable[resultKey]!! as Hashtable<*, *>
                        var country = (list["COUNTRY"] ?: "").toString()
                        if (country == "") {
                            country = (list["COUNTRY_NAME"] ?: "").toString()
                        }
                        if (country != "" && !country.equals(getString(R.string.all_country_key_world), true)) {
                            val item = MarketTalkDataItem()
                            item.date =
                                SimpleDateFormat("dd/MM/yyyy hh:mm aa").format(
                                    Date(1000 * (list["DATE"] as String?)!!.toLong())
                                )
                            item.docId = list["DOC_ID"].toString()
                            item.isCover = list["IS_COVER"].toString()
                            item.stockCode = list["STOCK_CODE"].toString()
                            item.stockName = list["STOCK_NAME"].toString()
                            item.title = list["TITLE"].toString()
                            item.sector = list["SECTOR"].toString()
                            item.sectorName = list["SECTOR_NAME"].toString()
                            item.country = list["COUNTRY"].toString()
                            item.setCountryCode(list["COUNTRY_CODE"].toString())
                            item.url = list["URL"].toString()
                            item.exc = list["EXC"].toString()
                            item.currency = list["CURRENCY"].toString()
                            item.type = list["TYPE"].toString()
                            item.countValue = list["COUNT"].toString()
                            item.reco = list["RECO"].toString()
                            item.countryName = list["COUNTRY_NAME"].toString()
                            item.setIndustryName(list["INDUSTRY_NAME"].toString())
                            item.sequenceId = list["ID"].toString()
                            var userCount = list["USER_COUNT"].toString()
                            if (userCount == "null" || userCount.equals("", true)) {
                                userCount = "0"
                            }
                            item.userCount = userCount
                            item.requestPos = "3"
                            if (item.sequenceId.equals("1")) {
                                malaysiaReportItems.add(item)
                            }
                        }
                    }
                }
            } else if (REQUEST_FOR != null && "" != REQUEST_FOR && REQUEST_FOR.startsWith("COUNTRY_RESEARCH_Thailand", true)) {
                if (newsTable.size > 0) {
                    val keList = newsTable.keys()
                    while (keList.hasMoreElements()) {
                        val resultKey = keList.nextElement() as String
                        val list = newsTable[resultKey]!! as Hashtable<*, *>
                        var country = (list["COUNTRY"] ?: "").toString()
                        if (country == "") {
                            country = (list["COUNTRY_NAME"] ?: "").toString()
                        }
                        if (country != "" && !country.equals(getString(R.string.all_country_key_world), true)) {
                            val item = MarketTalkDataItem()
                            item.date =
                                SimpleDateFormat("dd/MM/yyyy hh:mm aa").format(
                                    Date(1000 * (list["DATE"] as String?)!!.toLong())
                                )
                            item.docId = list["DOC_ID"].toString()
                            item.isCover = list["RECO"].toString()
                            item.stockCode = list["STOCK_CODE"].toString()
                            item.stockName = list["STOCK_NAME"].toString()
                            item.title = list["TITLE"].toString()
                            item.sector = list["SECTOR"].toString()
                            item.sectorName = list["SECTOR_NAME"].toString()
                            item.country = list["COUNTRY"].toString()
                            item.setCountryCode(list["COUNTRY_CODE"].toString())
                            item.url = list["URL"].toString()
                            item.exc = list["EXC"].toString()
                            item.currency = list["CURRENCY"].toString()
                            item.type = list["TYPE"].toString()
                            item.countValue = list["COUNT"].toString()
                            item.reco = list["RECO"].toString()
                            item.countryName = list["COUNTRY_NAME"].toString()
                            item.setIndustryName(list["INDUSTRY_NAME"].toString())
                            item.sequenceId = list["ID"].toString()
                            var userCount = list["USER_COUNT"].toString()
                            if (userCount == "null" || userCount.equals("", true)) {
                                userCount = "0"
                            }
                            item.userCount = userCount
                            item.requestPos = "4"
                            if (item.sequenceId.equals("1")) {
                                thailandReportItems.add(item)
                            }
                        }
                    }
                }
            } else if (REQUEST_FOR != null && "" != REQUEST_FOR && REQUEST_FOR.startsWith("FAVOURITES", true)) {
                // Set before parsing, so an empty favourites response still counts as loaded.
                favouritesLoaded = true
                if (newsTable.size > 0) {
                    val keList = newsTable.keys()
                    while (keList.hasMoreElements()) {
                        val resultKey = keList.nextElement() as String
                        val list = newsTable[resultKey]!! as Hashtable<*, *>
                        val item = MarketTalkDataItem()
                        item.sequenceId = list["ID"].toString()
                        item.category = list["CATEGORY"].toString()
                        item.image = list["IMAGE"].toString()
                        item.setSynopsis(list["SYNOPSIS"].toString())
                        item.extraInfo = externalModifier["ISLASTREQUEST"] as String?
                        item.userCount = "0"
                        favouriteItems.add(item)
                    }
                }
                refreshCategories()
            } else if (REQUEST_FOR != null && "" != REQUEST_FOR && REQUEST_FOR.startsWith("DESCRIPTION", true)) {
                // A DESCRIPTION response carries a docId suffix. Every for-you item with that
                // docId gets the synopsis, and each match redraws only its own row.
                for (i in 0 until forYouItems.size) {
                    if ("" != REQUEST_FOR && REQUEST_FOR.equals("DESCRIPTION" + forYouItems[i].docId, true)) {
                        if (newsTable.size > 0) {
                            val keList = newsTable.keys()
                            while (keList.hasMoreElements()) {
                                val resultKey = keList.nextElement() as String
                                val list = newsTable[resultKey]!! as Hashtable<*, *>
                                val contentType = list["contentType"].toString()
                                // The first paragraph ("P") becomes the synopsis
                                if (!contentType.equals("null", true) && contentType.equals("P", true)) {
                                    forYouItems[i].setSynopsis(list["content"].toString())
                                    break
                                }
                                // Rows met before the first "P" row set a single-space synopsis,
                                // so an item with no "P" row ends with " ". Hashtable enumeration
                                // order is unspecified, so "first" means first enumerated, not
                                // first by key.
                                forYouItems[i].setSynopsis(" ")
                            }
                        }
                        if (forYouItems.isNotEmpty()) {
                            forYouRecyclerView?.visibility = View.VISIBLE
                            forYouEmptyText?.visibility = View.GONE
                            for (item in forYouItems) {
                                Log.d("FORYOUITEM", item.toString())
                            }
                            // The whole list is handed over, but notifyItemChanged(i) redraws only
                            // row i.
                            forYouAdapter.setItems(forYouItems)
                            forYouAdapter.notifyItemChanged(i)
                            forYouLayout?.visibility = View.VISIBLE
                            // ICustomProgressBar is lateinit; a DESCRIPTION response that arrives
                            // before it is assigned throws UninitializedPropertyAccessException.
                            // The same applies to forYouAdapter here and to modelPortfolioAdapter
                            // at 1268.
                            ICustomProgressBar.hide()
                        }
                    }
                }
                // The same DESCRIPTION tag is also matched against the highlighted items. After
                // each match the top cards are rebound and the sector items refreshed.
                for (i in 0 until highlightItems.size) {
                    if ("" != REQUEST_FOR && REQUEST_FOR.equals("DESCRIPTION" + highlightItems[i].docId, true)) {
                        if (newsTable.size > 0) {
                            val keList = newsTable.keys()
                            while (keList.hasMoreElements()) {
                                val resultKey = keList.nextElement() as String
                                val list = newsTable[resultKey]!! as Hashtable<*, *>
                                val contentType = list["contentType"].toString()
                                if (!contentType.equals("null", true) && contentType.equals("P", true)) {
                                    highlightItems[i].setSynopsis(list["content"].toString())
                                    break
                                }
                                highlightItems[i].setSynopsis(" ")
                            }
                        }
                        if (highlightItems.isNotEmpty()) {
                            // Rebinds all top cards once a highlight's synopsis has been filled
                            // in.
                            bindTopItems(highlightItems)
                        }
                        refreshSectorItems()
                    }
                }
            } else if (REQUEST_FOR != null && REQUEST_FOR.isNotEmpty() && REQUEST_FOR.equals("MODEL_PORTFOLIOS", true) && newsTable.size > 0) {
                val keList = newsTable.keys()
                while (keList.hasMoreElements()) {
                    val resultKey = keList.nextElement() as String
                    val list = newsTable[resultKey]!! as Hashtable<*, *>
                    val item = MarketTalkDataItem()
                    // Model-portfolio rows fill id and section fields, not docId.
                    item.id = list["ID"].toString()
                    item.idType = list["ID_TYPE"].toString()
                    item.sectionId = list["SECTION_ID"].toString()
                    item.sectionTitle = list["SECTION_TITLE"].toString()
                    item.sectionSequence = list["SECTION_SEQUENCE"].toString()
                    item.p1 = list["P1"].toString()
                    item.p2 = list["P2"].toString()
                    item.title = list["TITLE"].toString()
                    item.subPortfolioType = list["SUB_PORTFOLIO_TYPE"].toString()
                    item.description = list["DESCRIPTION"].toString()
                    item.image = list["IMAGE"].toString()
                    item.sequenceId = list["SEQUENCE"].toString()
                    item.wallpaper = list["WALLPAPER"].toString()
                    item.region = list["REGION"].toString()
                    item.url = list["DOWNLOAD_REPORT_URL"].toString()
                    // Marks items as coming from the home screen for the adapter.
                    item.fromScreen = "HOME"
                    modelPortfolioAllItems.add(item)
                }
                // Only the first section is shown on the home page
                val groupedItems = modelPortfolioAllItems.groupBy { it.sectionTitle }
                val sections = ArrayList<List<MarketTalkDataItem>>()
                for ((key, value) in groupedItems) {
                    sections.add(value)
                }
                if (sections.size > 0) {
                    // Only the first section is handed to the adapter. If no rows were grouped,
                    // modelPortfolioItems keeps its previous content.
                    modelPortfolioItems = sections[0] as MutableList<MarketTalkDataItem>
                }
                if (modelPortfolioItems.isNotEmpty()) {
                    // The section title comes from the first item of the section.
                    modelPortfolioTitle?.text = modelPortfolioItems[0].sectionTitle
                    modelPortfolioRecyclerView?.visibility = View.VISIBLE
                    // Sorted by sequenceId before being handed to the adapter, so the adapter
                    // always receives the ordered list.
                    modelPortfolioItems = modelPortfolioItems.sortedWith(compareBy { it.sequenceId }).toMutableList()
                    modelPortfolioAdapter.setItems(modelPortfolioItems)
                    modelPortfolioAdapter.notifyDataSetChanged()
                } else {
                    modelPortfolioRecyclerView?.visibility = View.GONE
                }
                // Runs whether or not a section was found, after the recycler visibility has been
                // set.
                refreshModelPortfolio()
            }
        }
    }
}
