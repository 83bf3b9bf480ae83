package com.brivibex.ket.marketinsight.revamp

import android.app.Activity
import android.content.Intent
import android.util.Log
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import app.ui.KeCommonFragment
import com.brivibex.ket.CustomResponseHandler
import com.brivibex.ket.R
import com.brivibex.ket.marketinsight.MktInsightPdfActivity
import com.brivibex.ket.marketinsight.SymbolSearchForInsight
import com.brivibex.ket.marketinsight.revamp.Bookmark.viewmodel.SharedViewModel
import model.MarketTalkDataItem
import delegate.PropertyDelegate
import java.util.Hashtable
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Home screen of the market insight section. Every request goes through a new ResearchRequester
 * that posts its reply to homeFragmentResonse.handler, and the pending flags record which replies
 * are still expected.
 */
class HomeFragment : KeCommonFragment() {

    /**
     * Must be assigned before any request method runs; each one reads its handler, and an
     * unassigned lateinit throws UninitializedPropertyAccessException.
     */
    private lateinit var homeFragmentResonse: CustomResponseHandler

    private var forYouCard: CardView? = null
    private var latestCard: CardView? = null

    private var headerTitle: TextView? = null
    private var headerSubtitle: TextView? = null
    private var headerDate: TextView? = null
    private var synopsis: TextView? = null
    private var caption: TextView? = null
    private var category: TextView? = null
    private var change: TextView? = null
    private var percent: TextView? = null
    private var date: TextView? = null
    private var count: TextView? = null
    private var footer: TextView? = null

    private var prevButton: ImageButton? = null
    private var nextButton: ImageButton? = null
    private var searchButton: ImageView? = null

    private var forYouSummary: TextView? = null
    private var marketPrice: TextView? = null

    private var topViewsRecycler: RecyclerView? = null
    private var forYouRecycler: RecyclerView? = null

    private var emptyStateLayout: LinearLayout? = null

    private var sectionAdapter: HomeSectionAdapter? = null

    private var topViewsVisible: Boolean by PropertyDelegate(false)

    private var newsVisible: Boolean by PropertyDelegate(false)

    private var forYouRequested = false
    private var loadingDone = false

    /**
     * Each flag is set to true just before its request is sent, so it stays true until the reply
     * for that list is handled.
     */
    private var singaporeCnPending = false
    private var singaporeSectorPending = false
    private var malaysiaCnPending = false
    private var malaysiaSectorPending = false
    private var thailandSectorPending = false
    private var vietnamCnPending = false
    private var vietnamSectorPending = false
    private var philippinesCnPending = false
    private var philippinesSectorPending = false
    private var strategyPending = false
    private var modelPortfolioPending = false
    private var newsLettersPending = false

    private var sharedViewModel: SharedViewModel? = null

    private var modelPortfolioItems = mutableListOf<MarketTalkDataItem>()
    private val favouriteItems = mutableListOf<MarketTalkDataItem>()
    private var headlineItems = mutableListOf<MarketTalkDataItem>()
    private val malaysiaSectorItems = mutableListOf<MarketTalkDataItem>()
    private val thailandResearchItems = mutableListOf<MarketTalkDataItem>()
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
    private var marketTalkItems = mutableListOf<MarketTalkDataItem>()
    private var latestItems = mutableListOf<MarketTalkDataItem>()
    private var sectorReportItems = mutableListOf<MarketTalkDataItem>()
    private val highlightItems = mutableListOf<MarketTalkDataItem>()
    private var researchItems = mutableListOf<MarketTalkDataItem>()
    private var reportItems = mutableListOf<MarketTalkDataItem>()
    private var bookmarkRecords = ArrayList<Hashtable<String, Any>>()

    private var savedNames = listOf<String>()

    private val displayItems = mutableListOf<MarketTalkDataItem>()

    private var cnItems = arrayListOf<MarketTalkDataItem>()
    private val newsList = arrayListOf<MarketTalkDataItem>()
    private val filteredBookmarkItems = arrayListOf<MarketTalkDataItem>()

    /**
     * topViewsItems is cleared before the request so the reply does not add to entries left from
     * an earlier load.
     */
    private fun requestAll() {
        topViewsItems.clear()
        ResearchRequester(homeFragmentResonse.handler, context).getLatestHome("ALL")
    }

    private fun requestFeed(category: String?) {
        // Skips null, empty and the literal text "null" in any case (for example "NULL"), so no
        // request is sent with a placeholder category.
        if (category != null && !category.equals("null", ignoreCase = true) && category.isNotEmpty()) {
            ResearchRequester(homeFragmentResonse.handler, context).getSectorReport(category)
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
        ResearchRequester(homeFragmentResonse.handler, context).getCountryResearch("CN_LIST", "Malaysia", date)
        ResearchRequester(homeFragmentResonse.handler, context).getCountryResearch("SECTOR_DETAILS", "Malaysia", date)
    }

    /**
     * Both lists are emptied before the request so the reply rebuilds them from scratch.
     */
    private fun requestModelPortfolioList() {
        Log.d("MYLOG", "sendModelPorfolioRequest")
        marketTalkItems.clear()
        modelPortfolioItems.clear()
        ResearchRequester(homeFragmentResonse.handler, context).getModelPortfolios()
    }

    private fun requestModelPortfolio(category: String?) {
        modelPortfolioPending = true
        ResearchRequester(homeFragmentResonse.handler, context).getMacroListModelPortfolio(category)
    }

    private fun requestNewsletters(category: String?) {
        newsLettersPending = true
        ResearchRequester(homeFragmentResonse.handler, context).getNewsletter(category)
    }

    private fun requestPhilippines(date: String?) {
        philippinesCnPending = true
        philippinesSectorPending = true
        ResearchRequester(homeFragmentResonse.handler, context).getCountryResearch("CN_LIST", "Philippines", date)
        ResearchRequester(homeFragmentResonse.handler, context).getCountryResearch("SECTOR_DETAILS", "Philippines", date)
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
            ResearchRequester(homeFragmentResonse.handler, context).getCnReport(category)
        }
    }

    private fun requestSingapore(date: String?) {
        singaporeCnPending = true
        singaporeSectorPending = true
        ResearchRequester(homeFragmentResonse.handler, context).getCountryResearch("CN_LIST", "Singapore", date)
        ResearchRequester(homeFragmentResonse.handler, context).getCountryResearch("SECTOR_DETAILS", "Singapore", date)
    }

    /**
     * loadingDone is set before the request is sent, not when its reply arrives.
     */
    private fun requestSpecials(section: String?, specialTitle: String) {
        loadingDone = true
        ResearchRequester(homeFragmentResonse.handler, context).getSpecialResearchByCategory(section, specialTitle)
    }

    private fun requestSymbolInsight(symbol: String?) {
        if (symbol != null && !symbol.equals("null", ignoreCase = true) && symbol.isNotEmpty()) {
            ResearchRequester(homeFragmentResonse.handler, context).getMacroDescription(symbol)
        }
    }

    /**
     * Uses the same guard as requestSymbolInsight but asks for the PDF report instead of the
     * description.
     */
    private fun requestSymbolInsight2(symbol: String?) {
        if (symbol != null && !symbol.equals("null", ignoreCase = true) && symbol.isNotEmpty()) {
            ResearchRequester(homeFragmentResonse.handler, context).getMacroPdfReport(symbol)
        }
    }

    private fun requestStrategy(category: String?) {
        strategyPending = true
        ResearchRequester(homeFragmentResonse.handler, context).getMacroListStrategy(category)
    }

    /**
     * Sets forYouRequested and the sector flag only; no CN flag is raised for this country.
     */
    private fun requestThailand(date: String?) {
        forYouRequested = true
        thailandSectorPending = true
        ResearchRequester(homeFragmentResonse.handler, context).getCountryResearch("CN_LIST", "Thailand", date)
        ResearchRequester(homeFragmentResonse.handler, context).getCountryResearch("SECTOR_DETAILS", "Thailand", date)
    }

    private fun requestVietnam(date: String?) {
        vietnamCnPending = true
        vietnamSectorPending = true
        ResearchRequester(homeFragmentResonse.handler, context).getCountryResearch("CN_LIST", "Vietnam", date)
        ResearchRequester(homeFragmentResonse.handler, context).getCountryResearch("SECTOR_DETAILS", "Vietnam", date)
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
        synopsis = root.findViewById(R.id.tv_top_view_synopsis)
        latestCard = root.findViewById(R.id.card_top_view_card)
        caption = root.findViewById(R.id.tv_top_view_caption)

        forYouCard = root.findViewById(R.id.card_for_you_card)
        category = root.findViewById(R.id.tv_for_you_category)
        change = root.findViewById(R.id.tv_for_you_change)
        percent = root.findViewById(R.id.tv_for_you_percent)
        date = root.findViewById(R.id.tv_for_you_date)

        val secondaryTitle = root.findViewById<TextView>(R.id.tv_followed_market)

        prevButton = root.findViewById(R.id.btn_prev)
        nextButton = root.findViewById(R.id.btn_next)

        forYouRecycler = root.findViewById(R.id.rv_for_you)

        topViewsRecycler = root.findViewById(R.id.rv_for_you_summary)

        searchButton = root.findViewById(R.id.iv_search)

        emptyStateLayout = root.findViewById(R.id.ll_empty_state)

        headerDate = root.findViewById(R.id.tv_header_date)
        footer = root.findViewById(R.id.tv_footer)
        count = root.findViewById(R.id.tv_top_view_count)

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
            }
        }
        nextButton?.setOnClickListener {
            CoroutineScope(Dispatchers.IO).launch {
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
        // Reads index 1, so highlightItems needs at least two items before this card is tapped.
        forYouCard!!.setOnClickListener {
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

}
