package com.brivibex.ket.marketinsight.revamp

import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import insight.MarketTalkDataItem
import app.ui.KeCommonFragment
import com.brivibex.ket.CustomResponseHandler
import com.brivibex.ket.marketinsight.revamp.Bookmark.viewmodel.SharedViewModel
import com.brivibex.ket21.R
import delegate.DelegateFactory
import java.util.Collections
import java.util.Hashtable

class HomeFragment : KeCommonFragment() {
    private lateinit var customProgressBar: SelectionListener
    var sharedViewModel: SharedViewModel? = null

    var forYouItems = mutableListOf<MarketTalkDataItem>()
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
    var latestSortedItems = mutableListOf<MarketTalkDataItem>()
    var sortedNewsItems = mutableListOf<MarketTalkDataItem>()
    val homeHighlightItems = mutableListOf<MarketTalkDataItem>()
    var forYouRawItems = mutableListOf<MarketTalkDataItem>()
    var descriptionItems = mutableListOf<MarketTalkDataItem>()
    var bookmarkRecords = ArrayList<Hashtable<String, Any>>()
    var itemNames = mutableListOf<String>()
    val homeItems = mutableListOf<MarketTalkDataItem>()
    var specialsItems = ArrayList<MarketTalkDataItem>()
    val specialsItemsTwo = ArrayList<MarketTalkDataItem>()
    val specialsItemsThree = ArrayList<MarketTalkDataItem>()
    val homeFyItems = mutableListOf<MarketTalkDataItem>()
    var specialsCategories = ArrayList<String>()
    var finalCategoryList = ArrayList<String>()

    var specialsSelected = ArrayList<MarketTalkDataItem>()

    private var isFirstReportLiked: Boolean by DelegateFactory.createDelegate()
    private var isSecondReportLiked: Boolean by DelegateFactory.createDelegate()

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
    private lateinit var marketTalkAdapter: ModelPortfolioAdapter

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

    private lateinit var homeFragmentResonse: CustomResponseHandler

    /**
     * With no highlights, secondaryView is shown in place of the cards and the header date.
     */
    private fun updateHighlightVisibility() {
        if (homeHighlightItems.isEmpty()) {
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
                        sortWith(CategoryPositionComparator())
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
                val symCode: String = MarketInsightHelper.getSymbolCode(marketTalkDataItem)
                MarketInsightFeedRequests(homeFragmentResonse.getHandler(), requireContext()).getCount(docId, symCode)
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
            requestSymbolInsight(item.docId)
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
            requestSymbolInsight(item.docId)
        }
    }

    /**
     * The pending flag is set before the request, so collectForYouItems waits for this reply.
     */
    private fun requestEconomics(i18next: String) {
        economicsPending = true
        MarketInsightFeedRequests(homeFragmentResonse.getHandler(), context).getMacroListEconomics(
            i18next)
    }

    /**
     * Here the flag is named ready. It is the one that makes collectForYouItems wait for
     * fxResearchLoaded.
     */
    private fun requestFx(i18next: String) {
        ready = true
        MarketInsightFeedRequests(homeFragmentResonse.getHandler(), context).getMacroListFx(i18next)
    }

    /**
     * dataLoaded marks the favourites request as outstanding until favourites becomes true.
     */
    private fun requestFavourites(i18next: String) {
        dataLoaded = true
        MarketInsightFeedRequests(homeFragmentResonse.getHandler(), context).getFavourites(i18next)
    }

    /**
     * The pending flag is set before the request, so the fixed-income reply is awaited.
     */
    private fun requestFixedIncome(i18next: String) {
        fixedIncomePending = true
        MarketInsightFeedRequests(homeFragmentResonse.getHandler(), context).getMacroListFixedIncome(
            i18next)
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

        MarketInsightFeedRequests(homeFragmentResonse.getHandler(), context).getForYouList()
    }

    /**
     * Indonesia sends two requests, so two flags are set. homeFyLoaded waits for indonesiaCnList,
     * and pendingRequest waits for indonesiaSectorDetails. Both replies must arrive before the For
     * You list is built.
     */
    private fun requestIndonesia(i18next: String) {
        homeFyLoaded = true
        pendingRequest = true
        MarketInsightFeedRequests(homeFragmentResonse.getHandler(), context).getCountryResearch("CN_LIST",
            "Indonesia", i18next)
        MarketInsightFeedRequests(homeFragmentResonse.getHandler(), context).getCountryResearch(
            "SECTOR_DETAILS", "Indonesia", i18next)
    }


}
