package com.brivibex.ket.marketinsight.revamp

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.ui.KeCommonFragment
import app.ui.ResultTableActivity
import com.brivibex.ket.CustomResponseHandler
import com.brivibex.ket.R
import com.brivibex.ket.account.AccountDetails
import com.brivibex.ket.marketinsight.MktInsightPdfActivity
import com.brivibex.ket.marketinsight.SymbolSearchForInsight
import com.brivibex.ket.marketinsight.revamp.Bookmark.viewmodel.SharedViewModel
import com.brivibex.parser.responses.ResponseParser
import com.brivibex.parser.util.ExternalModifiers
import d4.InsightItem as MarketTalkDataItem
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Collections
import java.util.Date
import java.util.Hashtable
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Home screen of the market insight section: the two Top Views cards, the For You carousel and the
 * model portfolio row. Every request goes through a new MarketInsightFeedRequests that posts its
 * reply to loader.handler, and the pending flags record which replies are still expected. Tagged
 * server responses are turned into the latest, newsletter, for-you, research, specials, favourites
 * and model-portfolio sections; rows are accumulated in the lists below across many responses.
 */
class HomeFragment : KeCommonFragment() {
    var modelPortfolioItems = mutableListOf<MarketTalkDataItem>()
    var forYouItems2 = mutableListOf<MarketTalkDataItem>()
    val latestItems = mutableListOf<MarketTalkDataItem>()
    val archivedItems = mutableListOf<MarketTalkDataItem>()
    val favouriteItems = mutableListOf<MarketTalkDataItem>()
    var headlineItems = mutableListOf<MarketTalkDataItem>()
    val malaysiaSectorItems = mutableListOf<MarketTalkDataItem>()
    val thailandResearchItems = mutableListOf<MarketTalkDataItem>()
    val favouriteItems2 = mutableListOf<MarketTalkDataItem>()
    val singaporeCountryResearchList = ArrayList<MarketTalkDataItem>()
    val malaysiaCountryResearchList = ArrayList<MarketTalkDataItem>()
    val thailandCountryResearchList = ArrayList<MarketTalkDataItem>()
    val vietnamCountryResearchList = ArrayList<MarketTalkDataItem>()
    val philippinesCountryResearchList = ArrayList<MarketTalkDataItem>()
    val indonesiaCountryResearchList = ArrayList<MarketTalkDataItem>()
    val researchStrategy = ArrayList<MarketTalkDataItem>()
    val researchModelPortfolio = ArrayList<MarketTalkDataItem>()
    val researchFX = ArrayList<MarketTalkDataItem>()
    val researchEconomics = ArrayList<MarketTalkDataItem>()
    val researchFixedIncome = ArrayList<MarketTalkDataItem>()
    val cnListItems = mutableListOf<MarketTalkDataItem>()
    val newsItems = mutableListOf<MarketTalkDataItem>()
    var marketTalkItems = mutableListOf<MarketTalkDataItem>()
    var sortedNewsItems = mutableListOf<MarketTalkDataItem>()
    var forYouRawItems = mutableListOf<MarketTalkDataItem>()
    var descriptionItems = mutableListOf<MarketTalkDataItem>()
    var bookmarkRecords = ArrayList<Hashtable<String, Any>>()
    private var itemNames: MutableList<String?> = ArrayList()
    val homeItems = mutableListOf<MarketTalkDataItem>()
    var specialsItems = ArrayList<MarketTalkDataItem>()
    val specialsItemsTwo = ArrayList<MarketTalkDataItem>()
    val specialsItemsThree = ArrayList<MarketTalkDataItem>()
    val homeFyItems = mutableListOf<MarketTalkDataItem>()
    var specialsCategories = ArrayList<String>()
    var finalCategoryList = ArrayList<String>()
    var specialsSelected = ArrayList<MarketTalkDataItem>()
    private var arrowPointPos = 0
    private var forYouRecycler: RecyclerView? = null
    private lateinit var forYouAdapter: ForYouRecyclerviewAdapter
    private var forYouRecyclerView: RecyclerView? = null
    private var headerDate: TextView? = null
    private var headerTitle: TextView? = null
    private var headerSubtitle: TextView? = null
    private var synopsisView: TextView? = null
    private var captionText: TextView? = null
    private var latestCard: CardView? = null
    private var forYouCard: CardView? = null
    private var dateText: TextView? = null
    private var categoryView: TextView? = null
    private var changeText: TextView? = null
    private var percentText: TextView? = null
    private var secondaryView: TextView? = null
    private var countText: TextView? = null
    private var forYouPriceView: TextView? = null
    private var footerView: TextView? = null
    private lateinit var modelPortfolioAdapter: ModelPortfolioAdapter
    private var prevButton: ImageButton? = null
    private var nextButton: ImageButton? = null
    private var imageView: ImageView? = null
    private var emptyStateLayout: LinearLayout? = null
    private var thailandSectorDetails = false
    private var vietnamSectorDetails = false
    private var indonesiaSectorDetails = false
    private var philippinesSectorDetails = false
    private var strategyLoaded = false
    private var modelPortfolioLoaded = false
    private var fxResearchLoaded = false
    private var economicsLoaded = false
    private var fixedIncomeLoaded = false
    private var favourites = false
    private var newsLetterNew = false
    private var specialsNewLoaded = false
    private var singaporeCnPending = false
    private var malaysiaCnPending = false
    private var forYouRequested = false
    private var vietnamCnPending = false
    private var homeFyLoaded = false
    private var philippinesCnPending = false
    private var singaporeSectorPending = false
    private var malaysiaSectorPending = false
    private var thailandSectorPending = false
    private var vietnamSectorPending = false
    private var pendingRequest = false
    private var philippinesSectorPending = false
    private var strategyPending = false
    private var modelPortfolioPending = false
    private var ready = false
    private var economicsPending = false
    private var fixedIncomePending = false
    private var dataLoaded = false
    private var newsLettersPending = false
    private var loadingDone = false
    private var singaporeCnList = false
    private var malaysiaCnList = false
    private var thailandCnList = false
    private var vietnamCnList = false
    private var indonesiaCnList = false
    private var philippinesCnList = false
    private var singaporeSectorDetails = false
    private var malaysiaSectorDetails = false
    private var searchButton: ImageView? = null
    private var forYouSummary: TextView? = null
    private var marketPrice: TextView? = null
    private val economicsItems = arrayListOf<MarketTalkDataItem>()
    private val fxItems = arrayListOf<MarketTalkDataItem>()
    private val fixedIncomeItems = arrayListOf<MarketTalkDataItem>()
    private val indonesiaItems = arrayListOf<MarketTalkDataItem>()
    private val marketItems = arrayListOf<MarketTalkDataItem>()
    private val indonesiaResearchItems = arrayListOf<MarketTalkDataItem>()
    private val philippineItems = arrayListOf<MarketTalkDataItem>()
    private val modelPortfolioResearchItems = arrayListOf<MarketTalkDataItem>()
    private val forYouItemsList = arrayListOf<MarketTalkDataItem>()
    private val economicsResearchItems = arrayListOf<MarketTalkDataItem>()
    private val fixedIncomeResearchItems = arrayListOf<MarketTalkDataItem>()
    private val topViewsItems = mutableListOf<MarketTalkDataItem>()
    private val marketTalkRecordItems = mutableListOf<MarketTalkDataItem>()
    private var sectorReportItems = mutableListOf<MarketTalkDataItem>()
    private val highlightItems = mutableListOf<MarketTalkDataItem>()
    private var researchItems = mutableListOf<MarketTalkDataItem>()
    private var reportItems = mutableListOf<MarketTalkDataItem>()
    private var savedNames = listOf<String>()
    private val displayItems = mutableListOf<MarketTalkDataItem>()
    private var cnItems = arrayListOf<MarketTalkDataItem>()
    private val newsList = arrayListOf<MarketTalkDataItem>()
    private val filteredBookmarkItems = arrayListOf<MarketTalkDataItem>()
    private lateinit var loader: CustomResponseHandler
    /**
     * Counts failed SPECIALS_NEW requests. When it equals specialsCategories.size, the
     * specialsNewLoaded flag is set; a count that passes the size never sets it.
     */
    private var specialsRequestCount = 0
    private lateinit var progressListener: SelectionListener
    private lateinit var viewModel: SharedViewModel
    private val forYouItems3: ArrayList<MarketTalkDataItem> = ArrayList()
    private var forYouLayout: LinearLayout? = null
    private var descriptionRequested = false
    private var latestFirstBookmarked = false
    private var latestSecondBookmarked = false
    private var specialsTitleText: TextView? = null
    private var latestTitleFirst: TextView? = null
    private var latestTitleSecond: TextView? = null
    private var latestCardFirst: CardView? = null
    private var latestCardSecond: CardView? = null
    private var latestDateFirst: TextView? = null
    private var latestDateSecond: TextView? = null
    private var newsTitleText: TextView? = null
    private var forYouEmptyText: TextView? = null
    private var newsDateText: TextView? = null
    private var modelPortfolioTitle: TextView? = null
    private var forYouTopItems: MutableList<MarketTalkDataItem> = ArrayList()
    private var singaporeReportItems: MutableList<MarketTalkDataItem> = ArrayList()
    private val strategyReportItems: MutableList<MarketTalkDataItem> = ArrayList()
    private val economicsReportItems: MutableList<MarketTalkDataItem> = ArrayList()
    private val fixedIncomeReportItems: MutableList<MarketTalkDataItem> = ArrayList()
    private val malaysiaReportItems: MutableList<MarketTalkDataItem> = ArrayList()
    private val thailandReportItems: MutableList<MarketTalkDataItem> = ArrayList()
    private var sortedLatestItems: MutableList<MarketTalkDataItem> = ArrayList()
    /**
     * Latest entries picked from the latest and newsletter feeds; copied into highlightItems.
     */
    private val latestItem: MutableList<MarketTalkDataItem> = ArrayList()
    private var specialsList: ArrayList<MarketTalkDataItem> = ArrayList()
    /**
     * Specials in display order: podcast, then YouTube, then interviews, then the rest. Appended
     * to on every specials response.
     */
    private val specialsOrderedItems: ArrayList<MarketTalkDataItem> = ArrayList()
    private val newsLetterNewList: MutableList<MarketTalkDataItem> = ArrayList()
    private var newsPosition: Int = 0
    private var page: Int = 0
    private var descriptionItemsTitle: String = ""

    private suspend fun checkLatestBookmark() {
        if (latestItem.size < 2) return
        val model = viewModel
        val newsExist =
            model.isBookmarkExist(latestItem[1].docId)
        latestSecondBookmarked = newsExist
        // View changes must run on the main thread; the bookmark lookup above stays on whichever
        // dispatcher called this function.
        withContext(Dispatchers.Main) {
            if (!isAdded) return@withContext
            if (latestSecondBookmarked.not()) {
                viewModel.addBookmark(latestItem[1])
                nextButton?.setImageDrawable(
                    ContextCompat.getDrawable(requireContext(), R.drawable.ic_filled_bookmark)
                )
                nextButton?.background = ContextCompat.getDrawable(
                    requireContext(),
                    R.drawable.bg_gradient_button_normal
                )
            }
        }
    }

    /**
     * With no highlights, secondaryView is shown in place of the cards and the header date.
     */
    private fun updateHighlightVisibility() {
        if (highlightItems.isEmpty()) {
            secondaryView?.visibility = View.VISIBLE
            latestCard?.visibility = View.GONE
            forYouCard?.visibility = View.GONE
            headerDate?.visibility = View.GONE
        } else {
            secondaryView?.visibility = View.GONE
            latestCard?.visibility = View.VISIBLE
            forYouCard?.visibility = View.VISIBLE
            headerDate?.visibility = View.VISIBLE
        }
    }

    /**
     * With no model portfolio items, forYouPriceView takes the place of the list.
     */
    private fun updateModelPortfolioVisibility() {
        if (modelPortfolioItems.isEmpty()) {
            forYouRecyclerView?.visibility = View.GONE
            forYouPriceView?.visibility = View.VISIBLE
        } else {
            forYouRecyclerView?.visibility = View.VISIBLE
            forYouPriceView?.visibility = View.GONE
        }
    }

    /**
     * Each feed has a pair of flags: one set when its request goes out, one set when its reply
     * arrives. A feed that was never requested does not block, so this runs on the last reply to
     * arrive. The pairs are matched by position, not by name. For example, ready guards
     * fxResearchLoaded and dataLoaded guards favourites.
     */
    private fun collectForYouItems() {
        // Proceed only once every requested feed has answered
        if ((!singaporeCnPending || singaporeCnList)
            && (!malaysiaCnPending || malaysiaCnList)
            && (!forYouRequested || thailandCnList)
            && (!vietnamCnPending || vietnamCnList)
            && (!homeFyLoaded || indonesiaCnList)
            && (!philippinesCnPending || philippinesCnList)
            && (!singaporeSectorPending || singaporeSectorDetails)
            && (!malaysiaSectorPending || malaysiaSectorDetails)
            && (!thailandSectorPending || thailandSectorDetails)
            && (!vietnamSectorPending || vietnamSectorDetails)
            && (!pendingRequest || indonesiaSectorDetails)
            && (!philippinesSectorPending || philippinesSectorDetails)
            && (!strategyPending || strategyLoaded)
            && (!modelPortfolioPending || modelPortfolioLoaded)
            && (!ready || fxResearchLoaded)
            && (!economicsPending || economicsLoaded)
            && (!fixedIncomePending || fixedIncomeLoaded)
            && (!newsLettersPending || newsLetterNew)
            && (!dataLoaded || favourites)
            && (!loadingDone || specialsNewLoaded)
        ) {

            if (singaporeCountryResearchList.isNotEmpty()) {
                // Reversing the date comparator puts the newest item first, so index 0 is each
                // list's latest report. Dates must parse as dd/MM/yyyy, for example 05/03/2024.
                var dateComp = Collections.reverseOrder(DateComparator("dd/MM/yyyy"))
                // This sorts the source list in place, so it stays newest-first after this method
                // returns.
                Collections.sort(singaporeCountryResearchList, dateComp)
                descriptionItems.add(singaporeCountryResearchList[0])
            }
            if (malaysiaCountryResearchList.isNotEmpty()) {
                var dateComp = Collections.reverseOrder(DateComparator("dd/MM/yyyy"))
                Collections.sort(malaysiaCountryResearchList, dateComp)
                descriptionItems.add(malaysiaCountryResearchList[0])
            }
            if (thailandCountryResearchList.isNotEmpty()) {
                var dateComp = Collections.reverseOrder(DateComparator("dd/MM/yyyy"))
                Collections.sort(thailandCountryResearchList, dateComp)
                descriptionItems.add(thailandCountryResearchList[0])
            }
            if (philippinesCountryResearchList.isNotEmpty()) {
                var dateComp = Collections.reverseOrder(DateComparator("dd/MM/yyyy"))
                Collections.sort(philippinesCountryResearchList, dateComp)
                descriptionItems.add(philippinesCountryResearchList[0])
            }
            if (vietnamCountryResearchList.isNotEmpty()) {
                var dateComp = Collections.reverseOrder(DateComparator("dd/MM/yyyy"))
                Collections.sort(vietnamCountryResearchList, dateComp)
                descriptionItems.add(vietnamCountryResearchList[0])
            }
            if (indonesiaCountryResearchList.isNotEmpty()) {
                var dateComp = Collections.reverseOrder(DateComparator("dd/MM/yyyy"))
                Collections.sort(indonesiaCountryResearchList, dateComp)
                descriptionItems.add(indonesiaCountryResearchList[0])
            }
            if (researchStrategy.isNotEmpty()) {
                var dateComp = Collections.reverseOrder(DateComparator("dd/MM/yyyy"))
                Collections.sort(researchStrategy, dateComp)
                descriptionItems.add(researchStrategy[0])
            }
            if (researchModelPortfolio.isNotEmpty()) {
                var dateComp = Collections.reverseOrder(DateComparator("dd/MM/yyyy"))
                Collections.sort(researchModelPortfolio, dateComp)
                descriptionItems.add(researchModelPortfolio[0])
            }
            if (researchFX.isNotEmpty()) {
                var dateComp = Collections.reverseOrder(DateComparator("dd/MM/yyyy"))
                Collections.sort(researchFX, dateComp)
                descriptionItems.add(researchFX[0])
            }
            if (researchEconomics.isNotEmpty()) {
                var dateComp = Collections.reverseOrder(DateComparator("dd/MM/yyyy"))
                Collections.sort(researchEconomics, dateComp)
                descriptionItems.add(researchEconomics[0])
            }
            if (researchFixedIncome.isNotEmpty()) {
                var dateComp = Collections.reverseOrder(DateComparator("dd/MM/yyyy"))
                Collections.sort(researchFixedIncome, dateComp)
                descriptionItems.add(researchFixedIncome[0])
            }
            if (headlineItems.isNotEmpty()) {
                var dateComp = Collections.reverseOrder(DateComparator("dd/MM/yyyy"))
                Collections.sort(headlineItems, dateComp)
                descriptionItems.add(headlineItems[0])
            }
            // This list is not sorted here, so whichever item already sits first is taken.
            if (favouriteItems2.isNotEmpty()) {
                descriptionItems.add(favouriteItems2[0])
            }
            // Every selected special is added below, not just one. Each one records its category's
            // position as a string for the later ordering.
            for (specialResponse in specialsSelected) {
                // uppercase() is locale-independent, so type "weekly" looks up "SPECIALS_WEEKLY".
                // If the list is ["SPECIALS_A", "SPECIALS_WEEKLY"], extraInfo becomes "1". A
                // category that is absent gives "-1".
                specialResponse.extraInfo = finalCategoryList.indexOf("SPECIALS_${specialResponse.type.uppercase()}").toString()

            }
            descriptionItems.addAll(specialsSelected)

            if (descriptionItems.isNotEmpty()) {
                // Each item's follow-up request is sent before sorting, so the request order
                // follows the feed order above, not the display order.
                descriptionItems.forEach {
                    dispatchItem(it)
                }
                descriptionItems.apply {
                    // The comparator is skipped for zero or one item, since there is nothing to
                    // order.
                    if (size > 1)
                        sortWith(CategoryPositionComparator<MarketTalkDataItem>())
                }

                forYouAdapter.updateItems(descriptionItems)
                // The whole list is refreshed because both its contents and its order may have
                // changed.
                forYouAdapter.notifyDataSetChanged()
            }
        }

    }

    /**
     * The count is requested only for a real id. Null, the literal "null" in any case, and the
     * empty string are all skipped.
     */
    private fun requestDocumentCount(marketTalkDataItem: MarketTalkDataItem) {
        val docId = marketTalkDataItem.docId
        if (docId != null && !docId.equals("null", ignoreCase = true)) {
            if (docId.length > 0) {
                // requireContext() throws if the fragment is not attached, so this must run while
                // it is added.
                val symCode: String = MarketInsightHelper.getCategoryLabel(marketTalkDataItem)
                MarketInsightFeedRequests(loader.getHandler(), requireContext()).getCount(docId, symCode)
            }
        }
    }

    /**
     * Routing compares the type with localized string resources, so the feed's type text must
     * match the current locale's strings. Types that match none of them are ignored.
     */
    private fun dispatchItem(item: MarketTalkDataItem) {
        val type = item.type
        if (type == this.getString(R.string.market_talk_text)
            || type == this.getString(R.string.market_chart)
        ) {
            requestFeed(item.docId)
        } else if (type == this.getString(R.string.economic_data) || type == this.getString(R.string.economic_title_small)
        ) {
            requestMacroDescription(item.docId)
        } else if (type == this.getString(R.string.top_stories_for_you_small) || type == this.getString(
                R.string.top_stories_for_you)
        ) {
            requestTopStories(item.docId)
        } else if (type == this.getString(R.string.things_to_know_short)) {
            requestTrending(item.docId)
        } else if (type == this.getString(R.string.economic_insight_text) || type == this.getString(
                R.string.country_strategy) || type == this.getString(R.string.country_highlights) || type == this.getString(
                R.string.model_technical_portfolio)
        ) {
            requestMacroDescription(item.docId)
        }
    }

    /**
     * The pending flag is set before the request, so collectForYouItems waits for this reply.
     */
    private fun requestEconomics(isLastRequest: String?) {
        economicsPending = true
        MarketInsightFeedRequests(loader.getHandler(), context).getMacroListEconomics(
            isLastRequest)
    }

    /**
     * Here the flag is named ready. It is the one that makes collectForYouItems wait for
     * fxResearchLoaded.
     */
    private fun requestFx(isLastRequest: String?) {
        ready = true
        MarketInsightFeedRequests(loader.getHandler(), context).getMacroListFx(isLastRequest)
    }

    /**
     * dataLoaded marks the favourites request as outstanding until favourites becomes true.
     */
    private fun requestFavourites(isLastRequest: String?) {
        dataLoaded = true
        MarketInsightFeedRequests(loader.getHandler(), context).getFavourites(isLastRequest)
    }

    /**
     * The pending flag is set before the request, so the fixed-income reply is awaited.
     */
    private fun requestFixedIncome(isLastRequest: String?) {
        fixedIncomePending = true
        MarketInsightFeedRequests(loader.getHandler(), context).getMacroListFixedIncome(
            isLastRequest)
    }

    /**
     * The old lists and texts are cleared before the fetch, so stale entries are not shown beside
     * new ones.
     */
    private fun clearForYouAndRequest() {
        forYouItems2.clear()
        latestItems.clear()
        archivedItems.clear()
        favouriteItems.clear()
        // These !! accesses throw if the views are not bound yet, so call this only after the view
        // is set up.
        headerTitle!!.text = ""
        headerSubtitle!!.text = ""
        captionText!!.text = ""
        dateText!!.text = ""
        categoryView!!.text = ""
        changeText!!.text = ""

        MarketInsightFeedRequests(loader.getHandler(), context).getForYouList()
    }

    /**
     * Indonesia sends two requests, so two flags are set. homeFyLoaded waits for indonesiaCnList,
     * and pendingRequest waits for indonesiaSectorDetails. Both replies must arrive before the For
     * You list is built.
     */
    private fun requestIndonesia(isLastRequest: String?) {
        homeFyLoaded = true
        pendingRequest = true
        MarketInsightFeedRequests(loader.getHandler(), context).getCountryResearch("CN_LIST",
            "Indonesia", isLastRequest)
        MarketInsightFeedRequests(loader.getHandler(), context).getCountryResearch(
            "SECTOR_DETAILS", "Indonesia", isLastRequest)
    }

    /**
     * topViewsItems is cleared before the request so the reply does not add to entries left from
     * an earlier load.
     */
    private fun requestAll() {
        topViewsItems.clear()
        MarketInsightFeedRequests(loader.handler, context).getLatestHome("ALL")
    }

    private fun requestFeed(category: String?) {
        // Skips null, empty and the literal text "null" in any case (for example "NULL"), so no
        // request is sent with a placeholder category.
        if (category != null && !category.equals("null", ignoreCase = true) && category.isNotEmpty()) {
            MarketInsightFeedRequests(loader.handler, context).getSectorReport(category)
        }
    }

    /**
     * Both flags are raised before either request is sent, so a fast first reply cannot find the
     * other flag still false. Each country request pairs a CN_LIST call with a SECTOR_DETAILS call
     * for the same date.
     */
    private fun requestMalaysia(date: String?) {
        malaysiaCnPending = true
        malaysiaSectorPending = true
        MarketInsightFeedRequests(loader.handler, context).getCountryResearch("CN_LIST", "Malaysia", date)
        MarketInsightFeedRequests(loader.handler, context).getCountryResearch("SECTOR_DETAILS", "Malaysia", date)
    }

    /**
     * Both lists are emptied before the request so the reply rebuilds them from scratch.
     */
    private fun requestModelPortfolioList() {
        Log.d("MYLOG", "sendModelPorfolioRequest")
        marketTalkItems.clear()
        modelPortfolioItems.clear()
        MarketInsightFeedRequests(loader.handler, context).getModelPortfolios()
    }

    private fun requestModelPortfolio(category: String?) {
        modelPortfolioPending = true
        MarketInsightFeedRequests(loader.handler, context).getMacroListModelPortfolio(category)
    }

    private fun requestNewsletters(category: String?) {
        newsLettersPending = true
        MarketInsightFeedRequests(loader.handler, context).getNewsletter(category)
    }

    private fun requestPhilippines(date: String?) {
        philippinesCnPending = true
        philippinesSectorPending = true
        MarketInsightFeedRequests(loader.handler, context).getCountryResearch("CN_LIST", "Philippines", date)
        MarketInsightFeedRequests(loader.handler, context).getCountryResearch("SECTOR_DETAILS", "Philippines", date)
    }

    /**
     * Clears the latest and highlight lists as well; requestAll then clears topViewsItems a second
     * time.
     */
    private fun resetAndRequestAll() {
        topViewsItems.clear()
        latestItems.clear()
        highlightItems.clear()
        requestAll()
    }

    /**
     * Uses Locale.ROOT so the match does not depend on the device locale; for example, a Turkish
     * locale would change how "i" is uppercased. A type that matches no case and does not contain
     * "SPECIALS" sends nothing.
     */
    private fun dispatchRequest(mappedType: String, date: String?) {
        when (mappedType.uppercase(Locale.ROOT)) {
            "SINGAPORE" -> requestSingapore(date)
            "MALAYSIA" -> requestMalaysia(date)
            "THAILAND" -> requestThailand(date)
            "PHILIPPINES" -> requestPhilippines(date)
            "VIETNAM" -> requestVietnam(date)
            "INDONESIA" -> requestIndonesia(date)
            "MODEL_PORTFOLIO" -> requestModelPortfolio(date)
            "STRATEGY" -> requestStrategy(date)
            "FX" -> requestFx(date)
            "ECONOMICS" -> requestEconomics(date)
            "FIXED_INCOME" -> requestFixedIncome(date)
            "NEWS_LETTERS" -> requestNewsletters(date)
            "FAV" -> requestFavourites(date)
            else -> if (mappedType.uppercase(Locale.ROOT).contains("SPECIALS")) {
                // These lists are cleared before a specials request so its reply does not mix with
                // an earlier one.
                cnItems.clear()
                newsList.clear()
                filteredBookmarkItems.clear()
                // Here the date argument is sent as the section, and the uppercased type is sent
                // as the special title.
                requestSpecials(date, mappedType.uppercase(Locale.ROOT))
            }
        }
    }

    private fun requestTopStories(category: String?) {
        if (category != null && !category.equals("null", ignoreCase = true) && category.isNotEmpty()) {
            MarketInsightFeedRequests(loader.handler, context).getCnReport(category)
        }
    }

    private fun requestSingapore(date: String?) {
        singaporeCnPending = true
        singaporeSectorPending = true
        MarketInsightFeedRequests(loader.handler, context).getCountryResearch("CN_LIST", "Singapore", date)
        MarketInsightFeedRequests(loader.handler, context).getCountryResearch("SECTOR_DETAILS", "Singapore", date)
    }

    /**
     * loadingDone is set before the request is sent, not when its reply arrives.
     */
    private fun requestSpecials(section: String?, specialTitle: String) {
        loadingDone = true
        MarketInsightFeedRequests(loader.handler, context).getSpecialResearchByCategory(section, specialTitle)
    }

    private fun requestMacroDescription(symbol: String?) {
        if (symbol != null && !symbol.equals("null", ignoreCase = true) && symbol.isNotEmpty()) {
            MarketInsightFeedRequests(loader.handler, context).getMacroDescription(symbol)
        }
    }

    /**
     * Uses the same guard as requestMacroDescription but asks for the PDF report instead of
     * the description.
     */
    private fun requestMacroDocument(symbol: String?) {
        if (symbol != null && !symbol.equals("null", ignoreCase = true) && symbol.isNotEmpty()) {
            MarketInsightFeedRequests(loader.handler, context).getMacroDocument(symbol)
        }
    }

    private fun requestStrategy(category: String?) {
        strategyPending = true
        MarketInsightFeedRequests(loader.handler, context).getMacroListStrategy(category)
    }

    /**
     * Sets forYouRequested and the sector flag only; no CN flag is raised for this country.
     */
    private fun requestThailand(date: String?) {
        forYouRequested = true
        thailandSectorPending = true
        MarketInsightFeedRequests(loader.handler, context).getCountryResearch("CN_LIST", "Thailand", date)
        MarketInsightFeedRequests(loader.handler, context).getCountryResearch("SECTOR_DETAILS", "Thailand", date)
    }

    private fun requestVietnam(date: String?) {
        vietnamCnPending = true
        vietnamSectorPending = true
        MarketInsightFeedRequests(loader.handler, context).getCountryResearch("CN_LIST", "Vietnam", date)
        MarketInsightFeedRequests(loader.handler, context).getCountryResearch("SECTOR_DETAILS", "Vietnam", date)
    }

    private fun refreshAll() {
        setupForYouRecycler()
        setupMarketTalkRecycler()
    }

    /**
     * The root view must contain latestCard and forYouCard, because both are dereferenced with !!
     * below and a missing id throws NullPointerException.
     */
    private fun setUpViews(root: View) {
        headerTitle = root.findViewById(R.id.tv_top_view_category)
        headerSubtitle = root.findViewById(R.id.tv_top_view_title)
        synopsisView = root.findViewById(R.id.tv_top_view_synopsis)
        latestCard = root.findViewById(R.id.card_top_view_card)
        captionText = root.findViewById(R.id.tv_top_view_caption)

        forYouCard = root.findViewById(R.id.card_for_you_card)
        categoryView = root.findViewById(R.id.tv_for_you_category)
        changeText = root.findViewById(R.id.tv_for_you_change)
        percentText = root.findViewById(R.id.tv_for_you_percent)
        dateText = root.findViewById(R.id.tv_for_you_date)

        val secondaryTitle = root.findViewById<TextView>(R.id.tv_followed_market)

        prevButton = root.findViewById(R.id.btn_prev)
        nextButton = root.findViewById(R.id.btn_next)

        forYouRecycler = root.findViewById(R.id.rv_for_you)

        forYouRecyclerView = root.findViewById(R.id.rv_for_you_summary)

        searchButton = root.findViewById(R.id.iv_search)

        emptyStateLayout = root.findViewById(R.id.ll_empty_state)

        headerDate = root.findViewById(R.id.tv_header_date)
        footerView = root.findViewById(R.id.tv_footer)
        countText = root.findViewById(R.id.tv_top_view_count)

        forYouSummary = root.findViewById(R.id.tv_for_you_summary)
        marketPrice = root.findViewById(R.id.tv_market_price)

        // Each launcher casts context to Activity, so this fragment must be attached to an
        // Activity. All of them use request code 1, so the result callback cannot tell by the code
        // which screen returned.
        headerDate?.setOnClickListener {
            val intent = Intent(context, HomeLatestMoreActivity::class.java)
            intent.putExtra("fromScreen", "HOME")
            (context as Activity).startActivityForResult(intent, 1)
        }
        searchButton?.setOnClickListener {
            val intent = Intent(context, SymbolSearchForInsight::class.java)
            intent.putExtra("IS_FROM_MKT_INSIGHT", true)
            (context as Activity).startActivityForResult(intent, 1)
        }
        prevButton?.setOnClickListener {
            CoroutineScope(Dispatchers.IO).launch {
                checkFirstLatestBookmark()
            }
        }
        nextButton?.setOnClickListener {
            CoroutineScope(Dispatchers.IO).launch {
                checkLatestBookmark()
            }
        }
        // highlightItems must hold at least one item before the card is tapped; an empty list
        // throws IndexOutOfBoundsException.
        latestCard!!.setOnClickListener {
            val intent = Intent(context, MktInsightPdfActivity::class.java)
            intent.putExtra("header", "TOP VIEWS")
            intent.putExtra("Details", highlightItems[0])
            intent.putExtra("count", highlightItems[0].countValue)
            (context as Activity).startActivityForResult(intent, 1)
        }
        // Reads index 1, so a tap does nothing while highlightItems holds fewer than two items.
        forYouCard!!.setOnClickListener {
            if (highlightItems.size < 2) return@setOnClickListener
            val intent = Intent(context, MktInsightPdfActivity::class.java)
            intent.putExtra("header", "TOP VIEWS")
            intent.putExtra("from", "TOP VIEWS")
            intent.putExtra("category", highlightItems[1].category)
            intent.putExtra("synopsis", highlightItems[1].synopsis)
            intent.putExtra("Details", highlightItems[1])
            intent.putExtra("count", highlightItems[1].countValue)
            (context as Activity).startActivityForResult(intent, 1)
        }
    }

    /**
     * The first item fills the header views and the second fills the secondary row. A field that
     * is null or empty leaves its view's earlier text in place. The arrows are shown even when the
     * list is empty.
     */
    private fun bindTopItems(item: List<MarketTalkDataItem>) {
        prevButton!!.visibility = View.VISIBLE
        nextButton!!.visibility = View.VISIBLE

        if (item.isNotEmpty()) {
            var decodedText: String
            var dateLabel: String

            if (item[0].stockName != null) {
                if (item[0].stockName!!.isNotEmpty()) {
                    decodedText = ResultTableActivity.decodeEntities(item[0].stockName!!)

                    headerTitle!!.text = decodedText
                }
            }

            if (item[0].title != null) {
                if (item[0].title!!.isNotEmpty()) {
                    decodedText = ResultTableActivity.decodeEntities(item[0].title!!)
                    headerSubtitle!!.text = decodedText
                }
            }

            if (item[0].synopsis != null) {
                if (item[0].synopsis!!.isNotEmpty()) {
                    decodedText = ResultTableActivity.decodeEntities(item[0].synopsis!!)
                    synopsisView!!.text = decodedText
                }
            }

            if (item[0].displayDate != null) {
                if (item[0].displayDate!!.isNotEmpty()) {
                    dateLabel = item[0].displayDate!!
                    captionText!!.text = dateLabel
                }
            }

            if (item.size < 2) return

            // A null category does not equal "Daily Newsletters", so it takes the stock-name
            // branch below.
            val category = item[1].category

            if ("Daily Newsletters".equals(category, ignoreCase = true)) {
                if (item[1].category != null) {
                    if (item[1].category!!.isNotEmpty()) {
                        decodedText = ResultTableActivity.decodeEntities(item[1].category!!)
                        categoryView!!.text = decodedText
                    }
                }

                if (item[1].title != null) {
                    if (item[1].title!!.isNotEmpty()) {
                        decodedText = ResultTableActivity.decodeEntities(item[1].title!!)
                        changeText!!.text = decodedText
                    }
                }

                if (item[1].synopsis != null) {
                    if (item[1].synopsis!!.isNotEmpty()) {
                        decodedText = ResultTableActivity.decodeEntities(item[1].synopsis!!)
                        percentText!!.text = decodedText
                    }
                }

                // Returning here only skips the secondary date; every other field is already set.
                if (item[1].displayDate == null || item[1].displayDate!!.isEmpty()) {
                    return
                }

                dateLabel = item[1].displayDate!!

                dateText!!.text = dateLabel
            } else {
                if (item[1].stockName != null) {
                    if (item[1].stockName!!.isNotEmpty()) {
                        decodedText = ResultTableActivity.decodeEntities(item[1].stockName!!)
                        categoryView!!.text = decodedText
                    }
                }

                if (item[1].title != null) {
                    if (item[1].title!!.isNotEmpty()) {
                        decodedText = ResultTableActivity.decodeEntities(item[1].title!!)
                        changeText!!.text = decodedText
                    }
                }

                if (item[1].synopsis != null) {
                    if (item[1].synopsis!!.isNotEmpty()) {
                        decodedText = ResultTableActivity.decodeEntities(item[1].synopsis!!)
                        percentText!!.text = decodedText
                    }
                }

                if (item[1].displayDate == null || item[1].displayDate!!.isEmpty()) {
                    return
                }

                dateLabel = item[1].displayDate!!

                dateText!!.text = dateLabel
            }
        }
    }

    /**
     * The empty state is hidden and loading is reported before every request is reissued, with the
     * model portfolio list requested last.
     */
    private fun resetLoadingState() {
        if (emptyStateLayout != null) {
            emptyStateLayout!!.visibility = View.GONE
        }
        progressListener.onSelectionChanged("Loading", false)
        resetAndRequestAll()
        resetSpecials()

        requestModelPortfolioList()
    }

    /**
     * Exactly one of the For You row and countText is visible; countText stands in when the list
     * is empty.
     */
    private fun updateForYouVisibility() {
        if (descriptionItems.isEmpty()) {
            forYouRecycler?.visibility = View.GONE
            countText?.visibility = View.VISIBLE
        } else {
            forYouRecycler?.visibility = View.VISIBLE
            countText?.visibility = View.GONE
        }
    }

    private fun setupForYouRecycler() {
        val layoutManager = LinearLayoutManager(requireActivity(), LinearLayoutManager.HORIZONTAL, false)
        forYouRecycler?.layoutManager = layoutManager

        val listener = object : ForYouRecyclerviewAdapter.SpecialsItemClickListener {
            override fun onItemClick(marketTalkDataItem: MarketTalkDataItem) {
                openMarketTalkItem(marketTalkDataItem)
            }
        }

        // The adapter gets the list descriptionItems holds now. Reassigning that field later does
        // not reach this adapter.
        forYouAdapter = ForYouRecyclerviewAdapter(
            context,
            descriptionItems,
            viewModel,
            listener
        )
        forYouRecycler?.adapter = forYouAdapter

    }

    private fun setupMarketTalkRecycler() {
        val layoutManager = LinearLayoutManager(requireActivity(), LinearLayoutManager.HORIZONTAL, false)
        forYouRecyclerView?.layoutManager = layoutManager
        modelPortfolioAdapter = ModelPortfolioAdapter(context)
        forYouRecyclerView?.adapter = modelPortfolioAdapter
    }

    override fun onErrorResponse(
        errorCode: Int,
        errorMessage: String,
        clientBundle: ExternalModifiers?
    ) {
        val requestFor: String? = clientBundle?.getModifier("REQUEST_FOR") as String?

        if (clientBundle != null && "{}" != clientBundle.toString()) {
            val exchangeCode = clientBundle.getModifier("EXCHANGE") as String?
            val request = clientBundle.getModifier("REQUEST_FOR") as String
            val lastReq = clientBundle.getModifier("ISLASTREQUEST") as String?

            // Flag the failed request as finished; requests matching none of these skip finishLoading()
            run {
                // Matching is by case-insensitive prefix, so a suffixed request id still marks its
                // section. The first branch that matches wins.
                if ("" != request && request.startsWith("COUNTRY_RESEARCH_Singapore_CN_LIST", ignoreCase = true)) {
                    singaporeCnList = true
                } else if ("" != request && request.startsWith("COUNTRY_RESEARCH_Singapore_SECTOR_DETAILS", ignoreCase = true)) {
                    singaporeSectorDetails = true
                } else if ("" != request && request.startsWith("COUNTRY_RESEARCH_Malaysia_CN_LIST", ignoreCase = true)) {
                    malaysiaCnList = true
                } else if ("" != request && request.startsWith("COUNTRY_RESEARCH_Malaysia_SECTOR_DETAILS", ignoreCase = true)) {
                    malaysiaSectorDetails = true
                } else if ("" != request && request.startsWith("COUNTRY_RESEARCH_Thailand_CN_LIST", ignoreCase = true)) {
                    thailandCnList = true
                } else if ("" != request && request.startsWith("COUNTRY_RESEARCH_Thailand_SECTOR_DETAILS", ignoreCase = true)) {
                    thailandSectorDetails = true
                } else if ("" != request && request.startsWith("COUNTRY_RESEARCH_Vietnam_CN_LIST", ignoreCase = true)) {
                    vietnamCnList = true
                } else if ("" != request && request.startsWith("COUNTRY_RESEARCH_Vietnam_SECTOR_DETAILS", ignoreCase = true)) {
                    vietnamSectorDetails = true
                } else if ("" != request && request.startsWith("COUNTRY_RESEARCH_Philippines_CN_LIST", ignoreCase = true)) {
                    philippinesCnList = true
                } else if ("" != request && request.startsWith("COUNTRY_RESEARCH_Philippines_SECTOR_DETAILS", ignoreCase = true)) {
                    philippinesSectorDetails = true
                } else if ("" != request && request.startsWith("COUNTRY_RESEARCH_Indonesia_CN_LIST", ignoreCase = true)) {
                    indonesiaCnList = true
                } else if ("" != request && request.startsWith("COUNTRY_RESEARCH_Indonesia_SECTOR_DETAILS", ignoreCase = true)) {
                    indonesiaSectorDetails = true
                } else if ("" != request && request.startsWith("RESEARCH_STRATEGY", ignoreCase = true)) {
                    strategyLoaded = true
                } else if ("" != request && request.startsWith("RESEARCH_MODEL_PORTFOLIO", ignoreCase = true)) {
                    modelPortfolioLoaded = true
                } else if ("" != request && request.startsWith("RESEARCH_FX", ignoreCase = true)) {
                    fxResearchLoaded = true
                } else if ("" != request && request.startsWith("RESEARCH_ECONOMICS", ignoreCase = true)) {
                    economicsLoaded = true
                } else if ("" != request && request.startsWith("RESEARCH_FIXED_INCOME", ignoreCase = true)) {
                    fixedIncomeLoaded = true
                } else if ("" != request && request.startsWith("NEWS_LETTER_NEW", ignoreCase = true)) {
                    newsLetterNew = true
                } else if ("" != request && request.startsWith("FAVOURITES", ignoreCase = true)) {
                    favourites = true
                } else {
                    // Each failed specials request counts towards the total, and each one still
                    // calls finishLoading().
                    if ("" != request && request.startsWith("SPECIALS_NEW", ignoreCase = true)) {
                        specialsRequestCount++
                        if (specialsCategories.size == specialsRequestCount) {
                            specialsNewLoaded = true
                        }
                    } else {
                        // An unrecognised request leaves every flag unchanged and skips
                        // finishLoading().
                        return@run
                    }
                }

                finishLoading()
            }

            // The first failure with no reply recorded yet is only noted; once a reply is recorded
            // the sections are updated, and later failures with none recorded reach the branch
            // below. The exchange code is added even when it is null.
            if (itemNames.isEmpty() && bookmarkRecords.isEmpty()) {
                itemNames.add(exchangeCode)
            } else if ((itemNames.isEmpty() && !bookmarkRecords.isEmpty()) || (!itemNames.isEmpty() && !bookmarkRecords.isEmpty())) {
                itemNames.add(exchangeCode)

                // With no For You items, both lists are cleared, so the next failed response takes
                // the branch above.
                if (!request.isNullOrEmpty() && request.equals("FIXED_INCOME_FOR_YOU", ignoreCase = true)) {
                    if (descriptionItems.size > 0) {
                        forYouRecycler?.visibility = View.VISIBLE
                        countText?.visibility = View.GONE

                        // A single item needs no sorting.
                        if (descriptionItems.size > 1) {
                            descriptionItems.sortWith(VisitCountDescComparator<MarketTalkDataItem>())
                        }
                    } else {
                        forYouRecycler?.visibility = View.GONE
                        countText?.visibility = View.VISIBLE
                        emptyStateLayout?.visibility = View.GONE
                        bookmarkRecords.clear()
                        itemNames.clear()
                    }
                }

                if (!request.isNullOrEmpty() && request.equals("LATEST_HOME", ignoreCase = true)) {
                    refreshLatest()
                }

                if (!request.isNullOrEmpty() && request.equals("MODEL_PORTFOLIO_HOME", ignoreCase = true)) {
                    updateMarketTalk()
                }
            } else {
                // Reads sortedLatestItems[1], so the latest list must hold at least two items when
                // the highlights are non-empty.
                if (!request.isNullOrEmpty() && request.equals("NEWS_LETTER", ignoreCase = true)) {
                    if (!highlightItems.isEmpty()) {
                        // homeItems is never cleared here, so every item it holds is added again
                        // to the highlights on each call.
                        homeItems.add(sortedLatestItems[1])
                        highlightItems.addAll(homeItems)

                        if (!highlightItems.isEmpty()) {
                            for (i in 0 until highlightItems.size) {
                                addArchivedItem(highlightItems[i])
                            }
                        }
                    }
                } else if ("{}" != clientBundle.toString()) {
                    super.onErrorResponse(errorCode, errorMessage, clientBundle)
                } else {
                    refreshLatest()
                    updateForYouVisibility()

                    updateMarketTalk()
                }
            }
        }
    }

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
                            item.setIsCover(list["IS_COVER"].toString())
                            item.reco = list["RECO"].toString()
                            item.stockCode = list["STOCK_CODE"].toString()
                            item.stockName = list["STOCK_NAME"].toString()
                            item.sectorName = list["SECTOR"].toString()
                            item.exc = list["EXC"].toString()
                            item.setCurrency(list["CURRENCY"].toString())
                            latestItems.add(item)
                        }
                    }
                    // Reverse order puts the newest date first.
                    Collections.sort(latestItems, Collections.reverseOrder(DateComparator("dd/MM/yyyy")))
                    // This is the same list object as latestItems, not a copy.
                    sortedLatestItems = latestItems
                    // Up to two newest entries become the latest highlights, in newest-first order.
                    latestItem.addAll(sortedLatestItems.take(2))
                    // highlightItems receives whatever latestItem holds at this point. Each
                    // highlight is added to the screen in list order.
                    highlightItems.clear()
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
                        if (latestItem.size > 1) latestSecondBookmarked = viewModel.isBookmarkExist(latestItem[1].docId)
                        // Bookmark lookups run on the IO dispatcher. The button state is set back
                        // on the main thread, because views may only be touched there.
                        withContext(Dispatchers.Main) {
                            // Safe calls skip buttons that are not bound.
                            prevButton?.isSelected = latestFirstBookmarked
                            nextButton?.isSelected = latestSecondBookmarked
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
                            val dayMonthYear = "$day/$month/$year"
                            // The date is rebuilt as day/month/year so it can be parsed with the
                            // same pattern the sort uses.
                            val date = SimpleDateFormat("dd/MM/yyyy").parse(dayMonthYear)
                            item.date = dayMonthYear
                            val shownDate = SimpleDateFormat("dd MMM").format(date!!)
                            item.displayDate = shownDate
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
                    Collections.sort(newsItems, Collections.reverseOrder(DateComparator("dd/MM/yyyy")))
                    sortedNewsItems = newsItems
                    val today = Calendar.getInstance().time
                    SimpleDateFormat("dd/MM/yyyy").format(today)
                    latestItem.add(sortedNewsItems[0])
                    highlightItems.clear()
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
                        if (latestItem.size > 1) latestSecondBookmarked = viewModel.isBookmarkExist(latestItem[1].docId)
                        withContext(Dispatchers.Main) {
                            prevButton?.isSelected = latestFirstBookmarked
                            nextButton?.isSelected = latestSecondBookmarked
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
                // Rows are ordered by their COUNT, highest first, before their categories are
                // collected.
                forYouRawItems.sortByDescending { it.count?.toIntOrNull() ?: 0 }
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
                // Categories starting with SPECIALS among the five requested below are remembered
                // so the specials loop below can match their SPECIALS_NEW_ responses and count them.
                specialsCategories = finalCategoryList.take(5).filter { it.startsWith("SPECIALS") } as ArrayList<String>
                // The five defaults added above survive distinct() and the placeholder filter, so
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
                    singaporeCnList = true
                } else if ("" != REQUEST_FOR && REQUEST_FOR.startsWith("COUNTRY_RESEARCH_Singapore_SECTOR_DETAILS", true)) {
                    singaporeSectorDetails = true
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
                            item.setIsCover(list["IS_COVER"].toString())
                            item.reco = list["RECO"].toString()
                            item.stockCode = list["STOCK_CODE"].toString()
                            item.stockName = list["STOCK_NAME"].toString()
                            item.title = list["TITLE"].toString()
                            item.sector = list["SECTOR"].toString()
                            item.country = list["COUNTRY"].toString()
                            item.url = list["URL"].toString()
                            item.exc = list["EXC"].toString()
                            item.setCurrency(list["CURRENCY"].toString())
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
                            singaporeCountryResearchList.add(item)
                        }
                    }
                }
                // Runs even for an empty table, so the received flags set above still take effect.
                collectForYouItems()
            } else if (REQUEST_FOR != null && "" != REQUEST_FOR && REQUEST_FOR.startsWith(
                    "COUNTRY_RESEARCH_Malaysia",
                    true
                )
            ) {
                if ("" != REQUEST_FOR && REQUEST_FOR.startsWith("COUNTRY_RESEARCH_Malaysia_CN_LIST", true)) {
                    malaysiaCnList = true
                } else if ("" != REQUEST_FOR && REQUEST_FOR.startsWith("COUNTRY_RESEARCH_Malaysia_SECTOR_DETAILS", true)) {
                    malaysiaSectorDetails = true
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
                            item.setIsCover(list["IS_COVER"].toString())
                            item.stockCode = list["STOCK_CODE"].toString()
                            item.stockName = list["STOCK_NAME"].toString()
                            item.title = list["TITLE"].toString()
                            item.sector = list["SECTOR"].toString()
                            item.sectorName = list["SECTOR_NAME"].toString()
                            item.country = list["COUNTRY"].toString()
                            item.setCountryCode(list["COUNTRY_CODE"].toString())
                            item.url = list["URL"].toString()
                            item.exc = list["EXC"].toString()
                            item.setCurrency(list["CURRENCY"].toString())
                            item.type = list["TYPE"].toString()
                            item.countValue = list["COUNT"].toString()
                            item.reco = list["RECO"].toString()
                            item.countryName = list["COUNTRY_NAME"].toString()
                            item.setIndustryName(list["INDUSTRY_NAME"].toString())
                            item.sequenceId = list["ID"].toString()
                            item.extraInfo = externalModifier["ISLASTREQUEST"] as String?
                            item.requestPos = "2"
                            malaysiaCountryResearchList.add(item)
                        }
                    }
                }
                collectForYouItems()
            } else if (REQUEST_FOR != null && "" != REQUEST_FOR && REQUEST_FOR.startsWith(
                    "COUNTRY_RESEARCH_Thailand",
                    true
                )
            ) {
                if ("" != REQUEST_FOR && REQUEST_FOR.startsWith("COUNTRY_RESEARCH_Thailand_CN_LIST", true)) {
                    thailandCnList = true
                } else if ("" != REQUEST_FOR && REQUEST_FOR.startsWith("COUNTRY_RESEARCH_Thailand_SECTOR_DETAILS", true)) {
                    thailandSectorDetails = true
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
                            item.setIsCover(list["IS_COVER"].toString())
                            item.stockCode = list["STOCK_CODE"].toString()
                            item.stockName = list["STOCK_NAME"].toString()
                            item.title = list["TITLE"].toString()
                            item.sector = list["SECTOR"].toString()
                            item.sectorName = list["SECTOR_NAME"].toString()
                            item.country = list["COUNTRY"].toString()
                            item.setCountryCode(list["COUNTRY_CODE"].toString())
                            item.url = list["URL"].toString()
                            item.exc = list["EXC"].toString()
                            item.setCurrency(list["CURRENCY"].toString())
                            item.type = list["TYPE"].toString()
                            item.countValue = list["COUNT"].toString()
                            item.reco = list["RECO"].toString()
                            item.countryName = list["COUNTRY_NAME"].toString()
                            item.setIndustryName(list["INDUSTRY_NAME"].toString())
                            item.sequenceId = list["ID"].toString()
                            item.extraInfo = externalModifier["ISLASTREQUEST"] as String?
                            item.requestPos = "3"
                            thailandCountryResearchList.add(item)
                        }
                    }
                }
                collectForYouItems()
            } else if (REQUEST_FOR != null && "" != REQUEST_FOR && REQUEST_FOR.startsWith(
                    "COUNTRY_RESEARCH_Philippines",
                    true
                )
            ) {
                if ("" != REQUEST_FOR && REQUEST_FOR.startsWith("COUNTRY_RESEARCH_Philippines_CN_LIST", true)) {
                    philippinesCnList = true
                } else if ("" != REQUEST_FOR && REQUEST_FOR.startsWith("COUNTRY_RESEARCH_Philippines_SECTOR_DETAILS", true)) {
                    philippinesSectorDetails = true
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
                            item.setIsCover(list["IS_COVER"].toString())
                            item.stockCode = list["STOCK_CODE"].toString()
                            item.stockName = list["STOCK_NAME"].toString()
                            item.title = list["TITLE"].toString()
                            item.sector = list["SECTOR"].toString()
                            item.sectorName = list["SECTOR_NAME"].toString()
                            item.country = list["COUNTRY"].toString()
                            item.setCountryCode(list["COUNTRY_CODE"].toString())
                            item.url = list["URL"].toString()
                            item.exc = list["EXC"].toString()
                            item.setCurrency(list["CURRENCY"].toString())
                            item.type = list["TYPE"].toString()
                            item.countValue = list["COUNT"].toString()
                            item.reco = list["RECO"].toString()
                            item.countryName = list["COUNTRY_NAME"].toString()
                            item.setIndustryName(list["INDUSTRY_NAME"].toString())
                            item.sequenceId = list["ID"].toString()
                            item.extraInfo = externalModifier["ISLASTREQUEST"] as String?
                            item.requestPos = "4"
                            philippinesCountryResearchList.add(item)
                        }
                    }
                }
                collectForYouItems()
            } else if (REQUEST_FOR != null && "" != REQUEST_FOR && REQUEST_FOR.startsWith(
                    "COUNTRY_RESEARCH_Vietnam",
                    true
                )
            ) {
                if ("" != REQUEST_FOR && REQUEST_FOR.startsWith("COUNTRY_RESEARCH_Vietnam_CN_LIST", true)) {
                    vietnamCnList = true
                } else if ("" != REQUEST_FOR && REQUEST_FOR.startsWith("COUNTRY_RESEARCH_Vietnam_SECTOR_DETAILS", true)) {
                    vietnamSectorDetails = true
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
                            item.setIsCover(list["IS_COVER"].toString())
                            item.stockCode = list["STOCK_CODE"].toString()
                            item.stockName = list["STOCK_NAME"].toString()
                            item.title = list["TITLE"].toString()
                            item.sector = list["SECTOR"].toString()
                            item.sectorName = list["SECTOR_NAME"].toString()
                            item.country = list["COUNTRY"].toString()
                            item.setCountryCode(list["COUNTRY_CODE"].toString())
                            item.url = list["URL"].toString()
                            item.exc = list["EXC"].toString()
                            item.setCurrency(list["CURRENCY"].toString())
                            item.type = list["TYPE"].toString()
                            item.countValue = list["COUNT"].toString()
                            item.reco = list["RECO"].toString()
                            item.countryName = list["COUNTRY_NAME"].toString()
                            item.setIndustryName(list["INDUSTRY_NAME"].toString())
                            item.sequenceId = list["ID"].toString()
                            item.extraInfo = externalModifier["ISLASTREQUEST"] as String?
                            item.requestPos = "5"
                            vietnamCountryResearchList.add(item)
                        }
                    }
                }
                collectForYouItems()
            } else if (REQUEST_FOR != null && "" != REQUEST_FOR && REQUEST_FOR.startsWith(
                    "COUNTRY_RESEARCH_Indonesia",
                    true
                )
            ) {
                if ("" != REQUEST_FOR && REQUEST_FOR.startsWith("COUNTRY_RESEARCH_Indonesia_CN_LIST", true)) {
                    indonesiaCnList = true
                } else if ("" != REQUEST_FOR && REQUEST_FOR.startsWith("COUNTRY_RESEARCH_Indonesia_SECTOR_DETAILS", true)) {
                    indonesiaSectorDetails = true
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
                            item.setIsCover(list["IS_COVER"].toString())
                            item.stockCode = list["STOCK_CODE"].toString()
                            item.stockName = list["STOCK_NAME"].toString()
                            item.title = list["TITLE"].toString()
                            item.sector = list["SECTOR"].toString()
                            item.sectorName = list["SECTOR_NAME"].toString()
                            item.country = list["COUNTRY"].toString()
                            item.setCountryCode(list["COUNTRY_CODE"].toString())
                            item.url = list["URL"].toString()
                            item.exc = list["EXC"].toString()
                            item.setCurrency(list["CURRENCY"].toString())
                            item.type = list["TYPE"].toString()
                            item.countValue = list["COUNT"].toString()
                            item.reco = list["RECO"].toString()
                            item.countryName = list["COUNTRY_NAME"].toString()
                            item.setIndustryName(list["INDUSTRY_NAME"].toString())
                            item.sequenceId = list["ID"].toString()
                            item.extraInfo = externalModifier["ISLASTREQUEST"] as String?
                            item.requestPos = "6"
                            indonesiaCountryResearchList.add(item)
                        }
                    }
                }
                collectForYouItems()
            } else if (REQUEST_FOR != null && "" != REQUEST_FOR && REQUEST_FOR.equals(
                    "RESEARCH_STRATEGY",
                    true
                )
            ) {
                // Set before parsing, so an empty response still counts as loaded. The other
                // research branches below do the same.
                strategyLoaded = true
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
                            researchStrategy.add(item)
                        }
                    }
                }
                collectForYouItems()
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
                            researchModelPortfolio.add(item)
                        }
                    }
                }
                collectForYouItems()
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
                            researchFX.add(item)
                        }
                    }
                }
                collectForYouItems()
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
                            researchEconomics.add(item)
                        }
                    }
                }
                collectForYouItems()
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
                            researchFixedIncome.add(item)
                        }
                    }
                }
                collectForYouItems()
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
                    // specialsOrderedItems and specialsSelected keep growing across all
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
                                val dayMonthYear = "$day/$month/$year"
                                item.date = dayMonthYear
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
                    Collections.sort(specialsList, Collections.reverseOrder(DateComparator("dd/MM/yyyy")))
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
                            specialsSelected.add(item)
                            break
                        }
                    }
                    collectForYouItems()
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
                    // requestPos is compared as text first, then the parsed date, newest first. The
                    // first entry after sorting is the one shown as the top for-you item.
                    singaporeReportItems = singaporeReportItems.sortedWith(
                        compareBy<MarketTalkDataItem> { it.requestPos }.then(Collections.reverseOrder(DateComparator("dd/MM/yyyy")))
                    ).toMutableList()
                    // The sector response resets the for-you top list. The strategy (2), FX (3),
                    // economics (4) and fixed-income (5) responses then append to it.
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
                            if (item.sequenceId.equals("1")) {
                                fxItems.add(item)
                            }
                        }
                    }
                    if (fxItems.isNotEmpty()) {
                        forYouTopItems.add(fxItems[0])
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
                newsLetterNew = true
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
                    // rows are exposed as headlineItems.
                    headlineItems = newsLetterNewList.filter { it.idType == "extResource" } as MutableList<MarketTalkDataItem>
                }
                collectForYouItems()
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
                            item.setIsCover(list["IS_COVER"].toString())
                            item.stockCode = list["STOCK_CODE"].toString()
                            item.stockName = list["STOCK_NAME"].toString()
                            item.title = list["TITLE"].toString()
                            item.sector = list["SECTOR"].toString()
                            item.sectorName = list["SECTOR_NAME"].toString()
                            item.country = list["COUNTRY"].toString()
                            item.setCountryCode(list["COUNTRY_CODE"].toString())
                            item.url = list["URL"].toString()
                            item.exc = list["EXC"].toString()
                            item.setCurrency(list["CURRENCY"].toString())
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
                            item.setIsCover(list["IS_COVER"].toString())
                            item.stockCode = list["STOCK_CODE"].toString()
                            item.stockName = list["STOCK_NAME"].toString()
                            item.title = list["TITLE"].toString()
                            item.sector = list["SECTOR"].toString()
                            item.sectorName = list["SECTOR_NAME"].toString()
                            item.country = list["COUNTRY"].toString()
                            item.setCountryCode(list["COUNTRY_CODE"].toString())
                            item.url = list["URL"].toString()
                            item.exc = list["EXC"].toString()
                            item.setCurrency(list["CURRENCY"].toString())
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
                favourites = true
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
                        favouriteItems2.add(item)
                    }
                }
                collectForYouItems()
            } else if (REQUEST_FOR != null && "" != REQUEST_FOR && REQUEST_FOR.startsWith("DESCRIPTION", true)) {
                // A DESCRIPTION response carries a docId suffix. Every for-you item with that
                // docId gets the synopsis, and each match redraws only its own row.
                for (i in 0 until descriptionItems.size) {
                    if ("" != REQUEST_FOR && REQUEST_FOR.equals("DESCRIPTION" + descriptionItems[i].docId, true)) {
                        if (newsTable.size > 0) {
                            val keList = newsTable.keys()
                            while (keList.hasMoreElements()) {
                                val resultKey = keList.nextElement() as String
                                val list = newsTable[resultKey]!! as Hashtable<*, *>
                                val contentType = list["contentType"].toString()
                                // The first paragraph ("P") becomes the synopsis
                                if (!contentType.equals("null", true) && contentType.equals("P", true)) {
                                    descriptionItems[i].setSynopsis(list["content"].toString())
                                    break
                                }
                                // Rows met before the first "P" row set a single-space synopsis,
                                // so an item with no "P" row ends with " ". Hashtable enumeration
                                // order is unspecified, so "first" means first enumerated, not
                                // first by key.
                                descriptionItems[i].setSynopsis(" ")
                            }
                        }
                        if (descriptionItems.isNotEmpty()) {
                            forYouRecyclerView?.visibility = View.VISIBLE
                            forYouEmptyText?.visibility = View.GONE
                            for (item in descriptionItems) {
                                Log.d("FORYOUITEM", item.toString())
                            }
                            // The whole list is handed over, but notifyItemChanged(i) redraws only
                            // row i.
                            forYouAdapter.updateItems(descriptionItems)
                            forYouAdapter.notifyItemChanged(i)
                            forYouLayout?.visibility = View.VISIBLE
                            // progressListener is lateinit; a DESCRIPTION response that arrives
                            // before it is assigned throws UninitializedPropertyAccessException.
                            // The same applies to forYouAdapter here and to modelPortfolioAdapter
                            // in the MODEL_PORTFOLIOS branch below.
                            progressListener.onCancelled()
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
                    item.portfolioId = list["ID"].toString()
                    item.idType = list["ID_TYPE"].toString()
                    item.setSectionId(list["SECTION_ID"].toString())
                    item.sectionTitle = list["SECTION_TITLE"].toString()
                    item.setSectionSequence(list["SECTION_SEQUENCE"].toString())
                    item.p1 = list["P1"].toString()
                    item.p2 = list["P2"].toString()
                    item.title = list["TITLE"].toString()
                    item.subPortfolioType = list["SUB_PORTFOLIO_TYPE"].toString()
                    item.description = list["DESCRIPTION"].toString()
                    item.image = list["IMAGE"].toString()
                    item.sequenceId = list["SEQUENCE"].toString()
                    item.wallpaper = list["WALLPAPER"].toString()
                    item.setRegion(list["REGION"].toString())
                    item.url = list["DOWNLOAD_REPORT_URL"].toString()
                    // Marks items as coming from the home screen for the adapter.
                    item.fromScreen = "HOME"
                    marketTalkItems.add(item)
                }
                // Only the first section is shown on the home page
                val groupedItems = marketTalkItems.groupBy { it.sectionTitle }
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
                    forYouRecyclerView?.visibility = View.VISIBLE
                    // Sorted by sequenceId before being handed to the adapter, so the adapter
                    // always receives the ordered list.
                    modelPortfolioItems = modelPortfolioItems.sortedWith(compareBy { it.sequenceId?.toIntOrNull() }).toMutableList()
                    modelPortfolioAdapter.setItems(modelPortfolioItems)
                    modelPortfolioAdapter.notifyDataSetChanged()
                } else {
                    forYouRecyclerView?.visibility = View.GONE
                }
                // Runs whether or not a section was found, after the recycler visibility has been
                // set.
                refreshModelPortfolio()
            }
        }
    }

    override fun onRawResponse(response: String?, handler: ExternalModifiers?) {
        // Any raw response clears the stored login status before the base handler processes it.
        AccountDetails.getInstance(context).setLoginStatus(false)
        super.onRawResponse(response, handler)
    }

    override fun onAttach(context: Context) {
        // The host activity must implement SelectionListener, or this cast throws
        // ClassCastException when the fragment attaches.
        progressListener = context as SelectionListener
        super.onAttach(context)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view: View = inflater.inflate(R.layout.layout_home, container, false)
        val provider: ViewModelProvider.AndroidViewModelFactory =
            ViewModelProvider.AndroidViewModelFactory.getInstance(
                requireActivity().application
            )

        // Scoped to this fragment, not the activity, so the instance is not shared with sibling
        // fragments.
        viewModel =
            ViewModelProvider(this, provider).get(SharedViewModel::class.java)

        setUpViews(view)
        refreshAll()
        loader = CustomResponseHandler(this, context)
        resetLoadingState()
        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onResume() {
        super.onResume()

        // Bookmark lookups run off the main thread; the UI refresh is posted back to Main.
        CoroutineScope(Dispatchers.IO).launch {
            if (latestItem.isNotEmpty()) {
                viewModel
                    .isBookmarkExist(latestItem[0].docId)
                    .also { latestFirstBookmarked = it }

                // Index 0 sets the for-you bookmark state and index 1 the news one, read only
                // when the list holds a second item.
                if (latestItem.size > 1) {
                    viewModel
                        .isBookmarkExist(latestItem[1].docId)
                        .also { latestSecondBookmarked = it }
                }

                // Runs only after both bookmark lookups finish, so the refresh sees both
                // visibility updates.
                withContext(Dispatchers.Main) { if (isAdded) onResumeRefresh() }
            }
        }
        // Accessing an unset lateinit throws, so the adapter is refreshed only once it has been
        // created.
        if (this::forYouAdapter.isInitialized) {
            forYouAdapter.notifyDataSetChanged()  // Notify the adapter to refresh the view.
        }

    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Saving state also tells the host to cancel its progress indicator.
        progressListener.onCancelled()

    }

    /**
     * Sets the icons and backgrounds of the two bookmark buttons from the stored bookmark state of
     * the two latest items.
     */
    private fun onResumeRefresh() {
        // A bookmarked item gives the close icon on an active background, otherwise bookmark on
        // disabled.
        if (latestFirstBookmarked) {
            // A null button skips the call, and requireContext is then never evaluated.
            prevButton?.setImageDrawable(ContextCompat.getDrawable(requireContext(), R.drawable.ic_close_white))
            prevButton?.background = ContextCompat.getDrawable(requireContext(), R.drawable.circular_button)
        } else {
            prevButton?.setImageDrawable(ContextCompat.getDrawable(requireContext(), R.drawable.ic_bookmark_white))
            prevButton?.background = ContextCompat.getDrawable(requireContext(), R.drawable.circular_button_disable)
        }
        // The next button follows the second item independently of the first, with the same icon
        // pairs.
        if (latestSecondBookmarked) {
            nextButton?.setImageDrawable(ContextCompat.getDrawable(requireContext(), R.drawable.ic_close_white))
            nextButton?.background = ContextCompat.getDrawable(requireContext(), R.drawable.circular_button)
        } else {
            nextButton?.setImageDrawable(ContextCompat.getDrawable(requireContext(), R.drawable.ic_bookmark_white))
            nextButton?.background = ContextCompat.getDrawable(requireContext(), R.drawable.circular_button_disable)
        }
    }

    /**
     * Records whether the first latest item is already bookmarked, then on the main thread
     * bookmarks it and updates its button unless it was bookmarked already.
     */
    private suspend fun checkFirstLatestBookmark() {
        // Returning on an empty list keeps the [0] lookups below from throwing.
        if (latestItem.isEmpty())
            return

        // Captured before the add below, so it reflects whether the bookmark already existed.
        if (viewModel.isBookmarkExist(latestItem[0].docId)) {
            latestFirstBookmarked = true
        } else {
            latestFirstBookmarked = false
        }

        // Bookmarking and button updates happen only for an item not yet bookmarked, on the main
        // dispatcher.
        withContext(Dispatchers.Main) {
            if (!isAdded) return@withContext
            if (!latestFirstBookmarked) {
                viewModel.addBookmark(latestItem[0])
                prevButton?.setImageDrawable(ContextCompat.getDrawable(requireContext(), R.drawable.ic_close_white))
                prevButton?.background = ContextCompat.getDrawable(requireContext(), R.drawable.circular_button)
            }
        }
    }

    /**
     * Shows or hides the top cards for the latest list that has just been handled.
     */
    private fun refreshLatest() {
        updateHighlightVisibility()
    }

    private fun refreshSectorItems() {
        updateHighlightVisibility()
    }

    private fun refreshModelPortfolio() {
        updateModelPortfolioVisibility()
    }

    private fun updateMarketTalk() {
        updateModelPortfolioVisibility()
    }

    /**
     * A highlight's synopsis comes from its DESCRIPTION reply, which rebinds the top cards.
     */
    private fun addHighlightItem(item: MarketTalkDataItem) {
        dispatchItem(item)
    }

    private fun addArchivedItem(item: MarketTalkDataItem) {
        dispatchItem(item)
    }

    /**
     * Forgets the specials of an earlier load and asks again for the For You list, whose
     * categories drive the per-category requests.
     */
    private fun resetSpecials() {
        specialsRequestCount = 0
        specialsItemsThree.clear()
        specialsOrderedItems.clear()
        specialsSelected.clear()
        descriptionItems.clear()
        clearForYouAndRequest()
    }

    /**
     * A failed request counts as answered, so the For You list is built from the replies that
     * did arrive.
     */
    private fun finishLoading() {
        collectForYouItems()
    }

    /**
     * The adapter opens the item itself; the fragment records the visit.
     */
    private fun openMarketTalkItem(item: MarketTalkDataItem) {
        requestDocumentCount(item)
    }

    private fun requestTrending(docId: String?) {
        requestMacroDocument(docId)
    }
}
