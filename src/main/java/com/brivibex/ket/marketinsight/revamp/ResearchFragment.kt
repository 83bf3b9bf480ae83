/*
 * Fills a four-section research screen (trending, country research, strategy and more, specials)
 * from feed replies. onCreateView binds views and adapters, then sends every list request through
 * MarketInsightFeedRequests on one shared handler. Each reply reaches onResponse or
 * onErrorResponse, and its REQUEST_FOR modifier routes it into per-request buffers and loaded
 * flags. processTrendingData, processCountryResults and processStrategyResults act only once every
 * flag of their group is set; they pick top items and request their details, and the DESCRIPTION
 * replies fill synopses. tryHideProgress reveals the layout once all four section flags are true,
 * while bookmark state goes through SharedViewModel off the main thread.
 */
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
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.brivibex.ket.CustomResponseHandler
import com.brivibex.ket.R
import com.brivibex.ket.account.AccountDetails
import com.brivibex.ket.marketinsight.MktInsightPdfActivity
import com.brivibex.ket.marketinsight.SymbolSearchForInsight
import com.brivibex.ket.marketinsight.revamp.Bookmark.viewmodel.SharedViewModel
import com.brivibex.parser.responses.ResponseParser
import com.brivibex.parser.util.ExternalModifiers

import d4.InsightItem as MarketTalkDataItem
import app.ui.ResultTableActivity
import app.ui.KeCommonFragment

import java.text.SimpleDateFormat
import java.util.Collections
import java.util.Date
import java.util.Hashtable

import kotlin.properties.Delegates

import kotlinx.coroutines.CoroutineScope
import androidx.core.content.ContextCompat
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Replies to the feed requests arrive through the onResponse, onErrorResponse and onRawResponse
 * overrides of KeCommonFragment. Every section's state lives in the fields below. No method here
 * resets the loaded flags, which are only ever set to true, so each group completes at most once
 * per fragment instance.
 */
class ResearchFragment : KeCommonFragment() {

    /**
     * Set in onAttach from the host context. It shows the loading message in onCreateView and ends
     * it in tryHideProgress and onSaveInstanceState, which relies on onAttach having run before
     * onCreateView, as the fragment lifecycle orders them.
     */
    private lateinit var progressListener: SelectionListener
    private var trendingTitleView: TextView? = null
    private var trendingStockView: TextView? = null
    private var trendingSynopsisView: TextView? = null
    private var trendingDateView: TextView? = null
    /**
     * This field and the other lateinit views are read without null checks, so setUpViews must
     * bind them before setUpRecyclerViews or any reply handler touches them.
     */
    private lateinit var countryResearchRecyclerView: RecyclerView
    private var strategyRecycler: RecyclerView? = null
    private var specialsRecycler: RecyclerView? = null
    private var viewMoreView: TextView? = null
    private var trendingClickLayout: RelativeLayout? = null
    private var noTrendingView: TextView? = null
    private var noCountryView: TextView? = null
    private var noStrategyView: TextView? = null
    private var noSpecialsView: TextView? = null
    private var trendingCardView: CardView? = null
    private var trendingLayout: RelativeLayout? = null
    private lateinit var trendingLikeBtn: ImageButton
    /**
     * Chosen by processTrendingData as the first entry of trendingSortedItems. onResume and both
     * DESCRIPTION branches test isInitialized before reading it. The like button handler and
     * loadTrendingLikeState read it directly, so they rely on it having been chosen already.
     */
    private lateinit var trendingItem: MarketTalkDataItem
    private lateinit var searchIcon: ImageView
    private lateinit var countryResearchadapter: CountryResearchAdapter
    private lateinit var strategyFxMacroadapter: StrategyFxMacroAdapter
    private lateinit var specialsAdapter: SpecialsAdapter
    private lateinit var viewModel: SharedViewModel
    /**
     * Grows by one entry for every reply with response code 592, whatever its REQUEST_FOR. Only
     * the empty-state paths in onErrorResponse clear it. Whether it is empty tells onErrorResponse
     * if any list reply has succeeded yet.
     */
    private var responseTables = ArrayList<Hashtable<String, Any>>()
    /**
     * Holds the EXCHANGE modifier of each failed tagged request, which may be null, as recorded by
     * onErrorResponse. Together with responseTables it decides whether an error switches a section
     * to its empty view.
     */
    private var receivedRequestTypes = ArrayList<String?>()

    private lateinit var researchFragmentResponse: CustomResponseHandler

    /**
     * A var because a non-empty NEWS_LETTER_NEW reply replaces it with the extResource entries of
     * newsLetterNewItems, while a NEWS_LETTER_FY reply appends to whatever list it holds at that
     * moment. processCountryResults sorts it and adds its first entry to the country row.
     */
    private var newsLetterItems: MutableList<MarketTalkDataItem> = ArrayList()
    /**
     * Per-request buffers: each CN_LIST or SECTOR_DETAILS reply for one country appends its parsed
     * rows to its own list here. processCountryResults later merges the pair for each country into
     * that country's list below.
     */
    private val singaporeCnItems = ArrayList<MarketTalkDataItem>()
    private val singaporeSectorItems = ArrayList<MarketTalkDataItem>()
    private val malaysiaCnItems = ArrayList<MarketTalkDataItem>()
    private val malaysiaSectorItems = ArrayList<MarketTalkDataItem>()
    private val thailandCnItems = ArrayList<MarketTalkDataItem>()
    private val thailandSectorItems = ArrayList<MarketTalkDataItem>()
    private val vietnamCnItems = ArrayList<MarketTalkDataItem>()
    private val vietnamSectorItems = ArrayList<MarketTalkDataItem>()
    private val philippinesCnItems = ArrayList<MarketTalkDataItem>()
    private val philippinesSectorItems = ArrayList<MarketTalkDataItem>()
    private val indonesiaCnItems = ArrayList<MarketTalkDataItem>()
    private val indonesiaSectorItems = ArrayList<MarketTalkDataItem>()

    /**
     * Merged per-country lists. fetchCountryResearch clears them before their requests go out, and
     * processCountryResults fills each with CN items followed by sector items and then sorts it.
     * Only element 0 of each is shown.
     */
    private val singaporeItems = ArrayList<MarketTalkDataItem>()
    private val malaysiaItems = ArrayList<MarketTalkDataItem>()
    private val thailandItems = ArrayList<MarketTalkDataItem>()
    private val vietnamItems = ArrayList<MarketTalkDataItem>()
    private val philippinesItems = ArrayList<MarketTalkDataItem>()
    private val indonesiaItems = ArrayList<MarketTalkDataItem>()

    /**
     * Rows from the three cover replies that feed the trending card. processTrendingData clears
     * combinedCoverItems and rebuilds it from these lists, and only element 0 of the count-sorted
     * result becomes trendingItem.
     */
    private val coverNItems = ArrayList<MarketTalkDataItem>()
    private val coverYItems = ArrayList<MarketTalkDataItem>()
    private val modelPortfolioCoverItems = ArrayList<MarketTalkDataItem>()
    private val combinedCoverItems = ArrayList<MarketTalkDataItem>()
    /**
     * processTrendingData appends to this list without clearing it. Whether it is empty drives
     * updateTrendingVisibility, and its first element is the trending item.
     */
    private val trendingSortedItems = ArrayList<MarketTalkDataItem>()
    /**
     * Rows of the FAVOURITES reply in Hashtable enumeration order. processCountryResults adds only
     * the first one to the country row and never requests its details.
     */
    private val favouritesItems = ArrayList<MarketTalkDataItem>()
    private val newsLetterNewItems = ArrayList<MarketTalkDataItem>()
    /**
     * Rows of the five macro list replies. processStrategyResults sorts each in place by sequence
     * id, highest first, and copies the head into the matching top list below.
     */
    private var strategyResearchItems = ArrayList<MarketTalkDataItem>()
    private var modelPortfolioResearchItems = ArrayList<MarketTalkDataItem>()
    private var fxResearchItems = ArrayList<MarketTalkDataItem>()
    private var economicsResearchItems = ArrayList<MarketTalkDataItem>()
    private var fixedIncomeResearchItems = ArrayList<MarketTalkDataItem>()
    /**
     * Each top list receives one item per completed strategy merge and is never cleared.
     * strategyAndMoreItems reads index 0, so it keeps the first head ever chosen.
     */
    private val strategyTopItems = ArrayList<MarketTalkDataItem>()
    private val modelPortfolioTopItems = ArrayList<MarketTalkDataItem>()
    private val fxTopItems = ArrayList<MarketTalkDataItem>()
    private val economicsTopItems = ArrayList<MarketTalkDataItem>()
    private val fixedIncomeTopItems = ArrayList<MarketTalkDataItem>()
    /**
     * Holds up to five items, one per macro category, in the fixed order strategy, model
     * portfolio, FX, economics, fixed income. It backs strategyFxMacroadapter and is matched
     * against DESCRIPTION replies.
     */
    private val strategyAndMoreItems = ArrayList<MarketTalkDataItem>()
    /**
     * Holds up to eight items backing countryResearchadapter: the head of each of the six country
     * lists, then the first favourite, then the newest newsletter. DESCRIPTION replies are matched
     * against every entry.
     */
    private val countryCommonItems = ArrayList<MarketTalkDataItem>()

    /**
     * Each flag is set when the matching RESEARCH_* reply arrives, whether it succeeded in
     * onResponse or failed in onErrorResponse. processStrategyResults acts only when all five are
     * true.
     */
    private var strategyResearchLoaded = false
    private var modelPortfolioResearchLoaded = false
    private var fxResearchLoaded = false
    private var economicsResearchLoaded = false
    private var fixedIncomeResearchLoaded = false

    /**
     * Completion flags for the trending and country groups. They are set on success or failure
     * alike, so a failed request never blocks its group's merge.
     */
    private var coverNLoaded = false
    private var coverYLoaded = false
    private var modelPortfolioCoverLoaded = false
    private var singaporeCnLoaded = false
    private var malaysiaCnLoaded = false
    private var thailandCnLoaded = false
    private var vietnamCnLoaded = false
    private var indonesiaCnLoaded = false
    private var philippinesCnLoaded = false
    private var singaporeSectorLoaded = false
    private var malaysiaSectorLoaded = false
    private var thailandSectorLoaded = false
    private var vietnamSectorLoaded = false
    private var indonesiaSectorLoaded = false
    private var philippinesSectorLoaded = false
    private var favouritesLoaded = false
    private var newsLetterNewLoaded = false
    /**
     * Section-level flags read by tryHideProgress. The progress indicator is cancelled and the
     * content layout shown only when all four are true.
     */
    private var trendingLoaded = false
    private var countryLoaded = false
    private var strategyLoaded = false
    private var specialsLoaded = false
    /**
     * Read only by updateSpecialsBackupVisibility, which the empty-modifier error path calls to
     * choose between the specials list and its empty view.
     */
    private var countryBackupItems = ArrayList<MarketTalkDataItem>()
    private var sectorBackupItems = ArrayList<MarketTalkDataItem>()
    /**
     * Specials pipeline: specialsItems holds the parsed SPECIALS_NEW rows and is narrowed to
     * extResource entries. specialsUniqueItems keeps the first row of each type after date
     * sorting, and specialsOrderedItems is the sequence-sorted list handed to specialsAdapter.
     */
    private var specialsItems = ArrayList<MarketTalkDataItem>()
    private var specialsOrderedItems = ArrayList<MarketTalkDataItem>()
    private val specialsUniqueItems = ArrayList<MarketTalkDataItem>()

    override fun onAttach(context: Context) {
        // The host must implement SelectionListener. Any other context fails with
        // ClassCastException on attach.
        progressListener = context as SelectionListener
        super.onAttach(context)
    }

    /**
     * Bookmark flag of the trending item. Delegates.notNull throws IllegalStateException if it is
     * read before its first write, so the like toggle works only after setupUIForTrending,
     * onResume or setupUIForTrendingDoc has stored a lookup result. It is written on IO threads
     * and read back on the main thread.
     */
    private var isLiked: Boolean by Delegates.notNull()

    /**
     * The order of these steps matters. The adapters take viewModel, so it is created first.
     * setUpRecyclerViews needs the views bound by setUpViews. refreshAllData needs
     * researchFragmentResponse, because every request is sent with its handler.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        val view = inflater.inflate(R.layout.frag_research_section, container, false)

        // ViewModelProvider with this fragment as owner gives one SharedViewModel per fragment
        // instance. The same instance goes to all three adapters and serves the bookmark lookups.
        val factory = ViewModelProvider.AndroidViewModelFactory.getInstance(requireActivity().application)
        viewModel = ViewModelProvider(this, factory).get(SharedViewModel::class.java)

        setUpViews(view)
        setUpRecyclerViews()

        // Built with this fragment, so replies to every request below come back through the
        // response overrides of this class.
        researchFragmentResponse = CustomResponseHandler(this, context)

        // The content layout stays hidden behind the loading message until tryHideProgress sees
        // all four sections loaded.
        progressListener.onSelectionChanged("Loading...", false)
        trendingLayout?.visibility = View.GONE
        refreshAllData()

        return view

    }

    /**
     * Sends 24 requests in one go: three cover lists for trending, twelve country lists plus two
     * newsletter lists, five macro lists, and the favourites and specials lists. It is called
     * once, from onCreateView, while every loaded flag is still false. The trending texts are
     * blanked so nothing stale shows before setupUIForTrending fills them.
     */
    private fun refreshAllData() {
        trendingTitleView?.text = ""
        trendingStockView?.text = ""
        trendingSynopsisView?.text = ""


        // All three cover requests are sent with ALL. processTrendingData waits for the replies
        // tagged CN_LIST_COVER_N, CN_LIST_COVER_Y and Model_Portfolio before building the trending
        // card.
        requestCountryFilter("ALL")
        requestTypeFilter("ALL")
        requestRegionFilter("ALL")

        fetchCountryResearch()
        requestMarketData()
        requestFavouritesList()


    }

    /**
     * Both requests take empty arguments. The country merge waits on the FAVOURITES flag and the
     * specials section on the SPECIALS_NEW flag, so the screen stays in its loading state until
     * each reply or its failure arrives.
     */
    private fun requestFavouritesList() {
        MarketInsightFeedRequests(researchFragmentResponse.handler, context).getFavourites("")
        MarketInsightFeedRequests(researchFragmentResponse.handler, context).getSpecialResearch("", "")
    }

    /**
     * requestPodcastDetail, requestVideoDetail, requestDocumentDetail and requestInterviewDetail
     * share one guard: a null docId, the text "null" in any case, or an empty string sends
     * nothing. Parsed rows store a missing DOC_ID as the text "null". onResponse matches detail
     * replies by comparing REQUEST_FOR with DESCRIPTION followed by an item's docId.
     */
    private fun requestPodcastDetail(docId: String?) {
        docId?.let {
            if (!it.equals("null", true) && it.isNotEmpty()) {
                MarketInsightFeedRequests(researchFragmentResponse.handler, context).getSectorReport(it)
            }
        }
    }

    /**
     * openDocumentByType routes types t4 and t3 here, and the request sent is getCnReport.
     */
    private fun requestVideoDetail(docId: String?) {
        docId?.let {
            if (!it.equals("null", true) && it.isNotEmpty()) {
                MarketInsightFeedRequests(researchFragmentResponse.handler, context).getCnReport(it)
            }
        }
    }

    /**
     * Shared target of two openDocumentByType branches: types t9, t10, t20, t28, t31 and t18 all
     * end here with getMacroDocument.
     */
    private fun requestDocumentDetail(docId: String?) {
        docId?.let {
            if (!it.equals("null", true) && it.isNotEmpty()) {
                MarketInsightFeedRequests(researchFragmentResponse.handler, context).getMacroDocument(it)
            }
        }
    }

    /**
     * Sends five macro list requests with empty arguments. processStrategyResults waits for the
     * RESEARCH_STRATEGY, RESEARCH_MODEL_PORTFOLIO, RESEARCH_FX, RESEARCH_ECONOMICS and
     * RESEARCH_FIXED_INCOME flags before building the strategy row.
     */
    private fun requestMarketData() {
        MarketInsightFeedRequests(researchFragmentResponse.handler, context).getMacroListStrategy("")
        MarketInsightFeedRequests(researchFragmentResponse.handler, context).getMacroListModelPortfolio("")
        MarketInsightFeedRequests(researchFragmentResponse.handler, context).getMacroListFx("")
        MarketInsightFeedRequests(researchFragmentResponse.handler, context).getMacroListEconomics("")
        MarketInsightFeedRequests(researchFragmentResponse.handler, context).getMacroListFixedIncome("")
    }

    /**
     * Used for type t19 only. It calls getMacroDescription, the same request that
     * requestDescription sends for specials items.
     */
    private fun requestInterviewDetail(docId: String?) {
        docId?.let {
            if (!it.equals("null", true) && it.isNotEmpty()) MarketInsightFeedRequests(researchFragmentResponse.handler, context).getMacroDescription(it)
        }
    }


    /**
     * Each merged country list is cleared just before its CN_LIST and SECTOR_DETAILS pair is
     * requested, so processCountryResults, which appends, starts from empty lists. onResponse
     * handles NEWS_LETTER_FY and NEWS_LETTER_NEW replies, and only NEWS_LETTER_NEW sets a flag the
     * country merge waits on.
     */
    private fun fetchCountryResearch() {
        countryCommonItems.clear()
        singaporeItems.clear()
        MarketInsightFeedRequests(researchFragmentResponse.handler, context).getCountryResearch("CN_LIST", "Singapore", "")
        MarketInsightFeedRequests(researchFragmentResponse.handler, context).getCountryResearch("SECTOR_DETAILS", "Singapore", "")
        malaysiaItems.clear()
        MarketInsightFeedRequests(researchFragmentResponse.handler, context).getCountryResearch("CN_LIST", "Malaysia", "")
        MarketInsightFeedRequests(researchFragmentResponse.handler, context).getCountryResearch("SECTOR_DETAILS", "Malaysia", "")
        thailandItems.clear()
        MarketInsightFeedRequests(researchFragmentResponse.handler, context).getCountryResearch("CN_LIST", "Thailand", "")
        MarketInsightFeedRequests(researchFragmentResponse.handler, context).getCountryResearch("SECTOR_DETAILS", "Thailand", "")
        philippinesItems.clear()
        MarketInsightFeedRequests(researchFragmentResponse.handler, context).getCountryResearch("CN_LIST", "Philippines", "")
        MarketInsightFeedRequests(researchFragmentResponse.handler, context).getCountryResearch("SECTOR_DETAILS", "Philippines", "")
        vietnamItems.clear()
        MarketInsightFeedRequests(researchFragmentResponse.handler, context).getCountryResearch("CN_LIST", "Vietnam", "")
        MarketInsightFeedRequests(researchFragmentResponse.handler, context).getCountryResearch("SECTOR_DETAILS", "Vietnam", "")
        indonesiaItems.clear()
        MarketInsightFeedRequests(researchFragmentResponse.handler, context).getCountryResearch("CN_LIST", "Indonesia", "")
        MarketInsightFeedRequests(researchFragmentResponse.handler, context).getCountryResearch("SECTOR_DETAILS", "Indonesia", "")
        MarketInsightFeedRequests(researchFragmentResponse.handler, context).getNewsletter("")

        MarketInsightFeedRequests(researchFragmentResponse.handler, context).getLatestNewsletter("")
    }

    /**
     * Must run after setUpViews. The three recyclers are read here, and the nullable ones are
     * dereferenced with !!, which throws if the layout lacks one of them. All three lists scroll
     * horizontally and start empty; processCountryResults, processStrategyResults and the
     * SPECIALS_NEW branch fill them.
     */
    private fun setUpRecyclerViews() {

        // Country Research RecyclerView
        countryResearchRecyclerView.layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
        countryResearchRecyclerView.setHasFixedSize(true)
        countryResearchadapter = CountryResearchAdapter(requireActivity(), viewModel)
        countryResearchRecyclerView.adapter = countryResearchadapter
        countryResearchadapter.notifyDataSetChanged()

        // Strategy & More RecyclerView
        strategyRecycler!!.layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
        strategyRecycler!!.setHasFixedSize(true)
        strategyFxMacroadapter = StrategyFxMacroAdapter(requireContext(), viewModel)
        strategyRecycler!!.adapter = strategyFxMacroadapter
        strategyFxMacroadapter.notifyDataSetChanged()

        // Specials RecyclerView
        specialsRecycler!!.layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
        specialsRecycler!!.setHasFixedSize(true)
        // A tap on a specials card asks for that item's description through requestDescription,
        // which ignores the item's type.
        specialsAdapter = SpecialsAdapter(requireActivity(), viewModel, object : SpecialsAdapter.OnSpecialsItemClickListener {
            override fun onSpecialsItemClick(marketTalkDataItem: MarketTalkDataItem) {
                requestDescription(marketTalkDataItem)
            }
        })
        specialsRecycler!!.adapter = specialsAdapter
        specialsAdapter.notifyDataSetChanged()

    }

    /**
     * Binds every view field by id and wires three click handlers. The lateinit views such as
     * trendingLikeBtn and searchIcon must exist in the inflated layout, because they are assigned
     * as non-null values.
     */
    private fun setUpViews(view: View) {
        trendingStockView = view.findViewById(R.id.trending_stock_view)
        trendingTitleView = view.findViewById(R.id.trending_title_view)
        trendingSynopsisView = view.findViewById(R.id.trending_synopsis_view)
        trendingDateView = view.findViewById(R.id.trending_date_view)
        countryResearchRecyclerView = view.findViewById(R.id.country_research_recyclerview)
        strategyRecycler = view.findViewById(R.id.strategy_recycler)
        specialsRecycler = view.findViewById(R.id.specials_recycler)
        viewMoreView = view.findViewById(R.id.view_more_view)
        trendingClickLayout = view.findViewById(R.id.trending_click_layout)
        noTrendingView = view.findViewById(R.id.no_trending_view)
        noCountryView = view.findViewById(R.id.no_country_view)
        noStrategyView = view.findViewById(R.id.no_strategy_view)
        noSpecialsView = view.findViewById(R.id.no_specials_view)
        trendingCardView = view.findViewById(R.id.trending_card_view)
        trendingLayout = view.findViewById(R.id.trending_layout)
        trendingLikeBtn = view.findViewById(R.id.trending_like_image_btn)
        searchIcon = view.findViewById(R.id.search_icon_view)

        // The toggle runs on an IO coroutine. It flips isLiked, passes the new state and
        // trendingItem to viewModel.onLikeClicked, and only then switches to the main thread to
        // mark the button selected. isLiked is read first, so a bookmark lookup must already have
        // stored a value. Each tap starts a new scope that is not bound to the fragment's
        // lifecycle.
        trendingLikeBtn.setOnClickListener {
            CoroutineScope(Dispatchers.IO).launch {
                isLiked = !isLiked
                viewModel.onLikeClicked(isLiked, trendingItem)
                withContext(Dispatchers.Main) {
                    trendingLikeBtn.isSelected = isLiked
                }
            }
        }

        // startActivityForResult is called on the host Activity, so the search result with request
        // code 1 goes to the activity's onActivityResult, not to this fragment. The cast assumes
        // the context is an Activity.
        searchIcon.setOnClickListener {
            val intent = Intent(context, SymbolSearchForInsight::class.java)
            intent.putExtra("IS_FROM_MKT_INSIGHT", true)
            (context as Activity).startActivityForResult(intent, 1)
        }

        // Opens HomeLatestMoreActivity with fromScreen set to RESEARCH.
        viewMoreView!!.setOnClickListener { openMoreActivity("RESEARCH") }

        trendingClickLayout = view.findViewById(R.id.trending_click_layout)
    }

    /**
     * Called only after a DESCRIPTION reply or failure for trendingItem, so the synopsis shown is
     * whatever that reply left in the item. Each text falls back to "- -" when its field is null
     * or empty. The stock label takes the first non-empty value of stockName, productName and
     * industryName: with stockName "" and productName "Growth", the label is the decoded "Growth"
     * even if industryName is set.
     */
    private fun setupUIForTrending(dataItem: MarketTalkDataItem) {
        updateTrendingVisibility()
        if (dataItem.title != null && dataItem.title.isNotEmpty()) {
            trendingTitleView?.text = ResultTableActivity.decodeEntities(dataItem.title)
        } else {
            trendingTitleView?.text = "- -"
        }
        var stockCode = "- -"
        if (dataItem.stockName != null && dataItem.stockName.isNotEmpty()) {
            stockCode = ResultTableActivity.decodeEntities(dataItem.stockName)
        } else if (dataItem.productName != null && dataItem.productName.isNotEmpty()) {
            stockCode = ResultTableActivity.decodeEntities(dataItem.productName)
        } else if (dataItem.industryName != null && dataItem.industryName.isNotEmpty()) {
            stockCode = ResultTableActivity.decodeEntities(dataItem.industryName)
        }
        trendingStockView?.text = (stockCode)
        if (dataItem.synopsis != null && dataItem.synopsis.isNotEmpty()) {
            trendingSynopsisView?.text = ResultTableActivity.decodeEntities(dataItem.synopsis)
        } else {
            trendingSynopsisView?.text = "- -"
        }
        // An empty displayDate leaves the date view as it was; refreshAllData does not clear this
        // view.
        if (dataItem.displayDate != null && dataItem.displayDate.isNotEmpty()) {
            trendingDateView?.text = (dataItem.displayDate)
        }
        // Replaced on every call, so a tap always opens the item passed in most recently.
        trendingClickLayout?.setOnClickListener(View.OnClickListener { v -> onTrendingClicked(dataItem, v) })

        // The bookmark lookup runs off the main thread, and only the button's selected state is
        // applied back on Main. This write is what makes isLiked readable for the like toggle.
        CoroutineScope(Dispatchers.IO).launch {
            isLiked = viewModel.isBookmarkExist(dataItem.docId)
            withContext(Dispatchers.Main) {
                trendingLikeBtn.isSelected = isLiked
            }
        }
        // Besides an empty cover merge, this is the only place trendingLoaded becomes true, so the
        // trending section reports loaded only after a description reply or error for the
        // trending item.
        trendingLoaded = true
        tryHideProgress()
    }

    /**
     * Hands the whole item to MktInsightPdfActivity under Details, with header TRENDING, through
     * the host activity with request code 1. The view parameter is not read.
     */
    private fun onTrendingClicked(dataItem: MarketTalkDataItem, v: View) {
        val intent = Intent(context, MktInsightPdfActivity::class.java)
        intent.putExtra("header", "TRENDING")
        intent.putExtra("Details", dataItem)
        (context as Activity).startActivityForResult(intent, 1)
    }

    /**
     * Each update*Visibility method toggles a list against its empty-state text using GONE, so the
     * hidden view takes no space. The error paths at the end of onErrorResponse use INVISIBLE
     * instead.
     */
    private fun updateSpecialsBackupVisibility() {
        if (countryBackupItems.isEmpty() && sectorBackupItems.isEmpty()) {
            specialsRecycler?.visibility = View.GONE
            noSpecialsView?.visibility = View.VISIBLE
        } else {
            specialsRecycler?.visibility = View.VISIBLE
            noSpecialsView?.visibility = View.GONE
        }
    }

    private fun updateStrategyVisibility() {
        if (strategyAndMoreItems.isEmpty()) {
            strategyRecycler?.visibility = View.GONE
            noStrategyView?.visibility = View.VISIBLE
        } else {
            strategyRecycler?.visibility = View.VISIBLE
            noStrategyView?.visibility = View.GONE
        }
    }

    /**
     * Reads trendingSortedItems, which processTrendingData fills. An empty list hides the card and
     * the view-more link and shows the no-trending text.
     */
    private fun updateTrendingVisibility() {
        if (trendingSortedItems.isEmpty()) {
            trendingCardView?.visibility = View.GONE
            viewMoreView?.visibility = View.GONE
            noTrendingView?.visibility = View.VISIBLE
        } else {
            trendingCardView?.visibility = View.VISIBLE
            viewMoreView?.visibility = View.VISIBLE
            noTrendingView?.visibility = View.GONE
        }
    }

    private fun processTrendingData() {
        // The merge waits for all three cover responses (COVER_N, COVER_Y, Model_Portfolio) and
        // needs at least one of them non-empty. If all three are empty, the trending section shows
        // its empty state and reports loaded.
        if (coverNLoaded && coverYLoaded && modelPortfolioCoverLoaded && (coverNItems.isNotEmpty() || coverYItems.isNotEmpty() || modelPortfolioCoverItems.isNotEmpty())) {
            // Rebuilt from scratch on each call so repeated calls do not duplicate cover rows in
            // the combined list. Rows are added in the order COVER_N, COVER_Y, Model_Portfolio.
            combinedCoverItems.clear()
            if (coverNItems.size > 0) combinedCoverItems.addAll(coverNItems)
            if (coverYItems.size > 0) combinedCoverItems.addAll(coverYItems)
            if (modelPortfolioCoverItems.size > 0) combinedCoverItems.addAll(modelPortfolioCoverItems)

            // Highest COUNT comes first, and non-numeric counts are treated as 0. sortByDescending
            // is stable, so equal counts keep the source order above. Example: counts "12", "abc"
            // and "40" sort to 40, 12, then "abc" as 0.
            combinedCoverItems.sortByDescending { it.count.toIntOrNull() ?: 0 }

            // Appends without clearing. Only element 0 is used, which after the first merge is the
            // highest-count cover row.
            trendingSortedItems.addAll(combinedCoverItems)
            if (trendingSortedItems.isNotEmpty()) {
                trendingItem = trendingSortedItems[0]
                Log.i("trendingdocid", trendingItem.docId)
                // The card is not filled yet. openDocumentByType requests the item's details, and
                // the DESCRIPTION reply or its failure calls setupUIForTrending, which marks
                // trending as loaded.
                openDocumentByType(trendingItem)
            }
        } else if (coverNLoaded && coverYLoaded && modelPortfolioCoverLoaded) {
            updateTrendingVisibility()
            trendingLoaded = true
            tryHideProgress()
        }
    }

    private fun tryHideProgress() {
        // Shows the content once the trending, country, strategy and specials sections are loaded
        if (trendingLoaded && countryLoaded && strategyLoaded && specialsLoaded) {
            // Later DESCRIPTION replies for the trending item can run this again, and each run
            // repeats onCancelled on the listener.
            trendingLayout?.visibility = View.VISIBLE
            progressListener.onCancelled()
        }
    }

    /**
     * Called from the DESCRIPTION handlers and the empty-modifier error path.
     * processCountryResults itself never changes the country row's visibility.
     */
    private fun updateCountryVisibility() {
        if (countryCommonItems.isEmpty()) {
            countryResearchRecyclerView.visibility = View.GONE
            noCountryView?.visibility = View.VISIBLE
        } else {
            countryResearchRecyclerView.visibility = View.VISIBLE
            noCountryView?.visibility = View.GONE
        }
    }

    /**
     * Maps an item's type to one of four detail requests by comparing it with string resources;
     * when stops at the first equal branch. A type matching none of the branches, including a null
     * type, sends nothing, so no DESCRIPTION reply is awaited for that item. getString requires
     * the fragment to be attached.
     */
    private fun openDocumentByType(dataItem: MarketTalkDataItem) {
        Log.d("docIDAll", dataItem.docId)
        when (dataItem.type) {
            getString(R.string.t4), getString(R.string.t3) -> requestVideoDetail(dataItem.docId)
            getString(R.string.t9), getString(R.string.t10) -> requestDocumentDetail(dataItem.docId)
            getString(R.string.t14), getString(R.string.t15) -> requestPodcastDetail(dataItem.docId)
            getString(R.string.t19) -> requestInterviewDetail(dataItem.docId)
            getString(R.string.t20),
            getString(R.string.t28),
            getString(R.string.t31),
            getString(R.string.t18) -> requestDocumentDetail(dataItem.docId)
        }
    }

    /**
     * Each of the three filter helpers passes its single argument straight to one cover request.
     * refreshAllData calls all three with ALL.
     */
    private fun requestCountryFilter(country: String) {
        MarketInsightFeedRequests(researchFragmentResponse.handler, context).getCnListCoverN(country)
    }

    private fun requestTypeFilter(document_type: String) {
        MarketInsightFeedRequests(researchFragmentResponse.handler, context).getCnListCoverY(document_type)
    }

    private fun requestRegionFilter(selected_region: String) {
        MarketInsightFeedRequests(researchFragmentResponse.handler, context).getModelPortfolioByCountry(selected_region)
    }

    /**
     * Like the other launches, this uses the host activity with request code 1, so results go to
     * the activity.
     */
    private fun openMoreActivity(fromScreen: String) {
        val intent = Intent(context, HomeLatestMoreActivity::class.java)
        intent.putExtra("fromScreen", fromScreen)
        (context as Activity).startActivityForResult(intent, 1)
    }

    /**
     * Runs after every country, favourites or NEWS_LETTER_NEW reply, but acts only once all
     * fourteen flags are true. NEWS_LETTER_FY sets no flag, so its rows appear only if they arrive
     * before this merge runs.
     */
    private fun processCountryResults() {
        if (singaporeCnLoaded && singaporeSectorLoaded &&
            malaysiaCnLoaded && malaysiaSectorLoaded &&
            thailandCnLoaded && thailandSectorLoaded &&
            vietnamCnLoaded && vietnamSectorLoaded &&
            philippinesCnLoaded && philippinesSectorLoaded &&
            indonesiaCnLoaded && indonesiaSectorLoaded &&
            favouritesLoaded && newsLetterNewLoaded) {

            // CN rows go before sector rows for each country; the three sorts below then set the
            // final order.
            if (singaporeCnItems.isNotEmpty()) singaporeItems.addAll(singaporeCnItems)
            if (singaporeSectorItems.isNotEmpty()) singaporeItems.addAll(singaporeSectorItems)
            if (malaysiaCnItems.isNotEmpty()) malaysiaItems.addAll(malaysiaCnItems)
            if (malaysiaSectorItems.isNotEmpty()) malaysiaItems.addAll(malaysiaSectorItems)
            if (thailandCnItems.isNotEmpty()) thailandItems.addAll(thailandCnItems)
            if (thailandSectorItems.isNotEmpty()) thailandItems.addAll(thailandSectorItems)
            if (vietnamCnItems.isNotEmpty()) vietnamItems.addAll(vietnamCnItems)
            if (vietnamSectorItems.isNotEmpty()) vietnamItems.addAll(vietnamSectorItems)
            if (philippinesCnItems.isNotEmpty()) philippinesItems.addAll(philippinesCnItems)
            if (philippinesSectorItems.isNotEmpty()) philippinesItems.addAll(philippinesSectorItems)
            if (indonesiaCnItems.isNotEmpty()) indonesiaItems.addAll(indonesiaCnItems)
            if (indonesiaSectorItems.isNotEmpty()) indonesiaItems.addAll(indonesiaSectorItems)

            // Reverse of a DateComparator built with the dd/MM/yyyy pattern. It orders the country
            // lists and the newsletter list.
            val comparator = Collections.reverseOrder(DateComparator("dd/MM/yyyy"))

            // Three stable sorts run in sequence, so the last one sets the primary key: sequenceId
            // ascending, with non-numeric ids mapped to null and placed first. Ties fall back to
            // the reversed date order, then to docId descending as text. Example: sequence ids
            // "2", "1" and "x" give the order "x", "1", "2". Because docId is compared as text,
            // "900" sorts ahead of "1000" in descending order.
            singaporeItems.sortByDescending { it.docId }
            Collections.sort(singaporeItems, comparator)
            singaporeItems.sortBy { it.sequenceId?.toIntOrNull() }

            malaysiaItems.sortByDescending { it.docId }
            Collections.sort(malaysiaItems, comparator)
            malaysiaItems.sortBy { it.sequenceId?.toIntOrNull() }

            thailandItems.sortByDescending { it.docId }
            Collections.sort(thailandItems, comparator)
            thailandItems.sortBy { it.sequenceId?.toIntOrNull() }

            vietnamItems.sortByDescending { it.docId }
            Collections.sort(vietnamItems, comparator)
            vietnamItems.sortBy { it.sequenceId?.toIntOrNull() }

            philippinesItems.sortByDescending { it.docId }
            Collections.sort(philippinesItems, comparator)
            philippinesItems.sortBy { it.sequenceId?.toIntOrNull() }

            indonesiaItems.sortByDescending { it.docId }
            Collections.sort(indonesiaItems, comparator)
            indonesiaItems.sortBy { it.sequenceId?.toIntOrNull() }

            // show one top item from each country
            countryCommonItems.clear()
            // The order is Singapore, Malaysia, Thailand, Philippines, Indonesia, Vietnam, and a
            // country with no rows is skipped, so positions shift. If Malaysia is empty, for
            // example, Thailand takes index 1.
            if (singaporeItems.size > 0) countryCommonItems.add(singaporeItems[0])
            if (malaysiaItems.size > 0) countryCommonItems.add(malaysiaItems[0])
            if (thailandItems.size > 0) countryCommonItems.add(thailandItems[0])
            if (philippinesItems.size > 0) countryCommonItems.add(philippinesItems[0])
            if (indonesiaItems.size > 0) countryCommonItems.add(indonesiaItems[0])
            if (vietnamItems.size > 0) countryCommonItems.add(vietnamItems[0])
            if (countryCommonItems.isNotEmpty()) {
                // request the details of each country's top item
                for (i in countryCommonItems.indices) {
                    // Only these country heads get detail requests. The favourite and newsletter
                    // entries added afterwards never do.
                    openDocumentByType(countryCommonItems[i])
                }
            }

            // favouritesItems is in Hashtable enumeration order and is not sorted here, so the
            // entry taken is whichever row the enumeration produced first.
            if (favouritesItems.size > 0) countryCommonItems.add(favouritesItems[0])

            // newsletter latest
            Collections.sort(newsLetterItems, comparator)
            // By now newsLetterItems holds the extResource entries of a non-empty NEWS_LETTER_NEW
            // reply, plus any NEWS_LETTER_FY rows that arrived after it. NEWS_LETTER_FY rows
            // handled before that reply were replaced.
            if (newsLetterItems.size > 0) countryCommonItems.add(newsLetterItems[0])

            // The adapter gets the list only when it has entries. The visibility of the row and
            // its empty text is left to the DESCRIPTION handlers, which run when the detail
            // replies come back.
            if (countryCommonItems.isNotEmpty()) {
                countryResearchadapter.setItems(countryCommonItems)
                countryResearchadapter.notifyDataSetChanged()
            }

            // Set even when nothing was found, so an empty country section never keeps the content
            // hidden.
            countryLoaded = true
            tryHideProgress()
        }
    }

    /**
     * Acts only once all five macro flags are true. A failed category simply contributes no item.
     */
    private fun processStrategyResults() {
        if (strategyResearchLoaded && modelPortfolioResearchLoaded && fxResearchLoaded && economicsResearchLoaded && fixedIncomeResearchLoaded) {

            if (strategyResearchItems.isNotEmpty()) {
                // Highest sequence id first; non-numeric ids become null and sort last in
                // descending order. Example: ids "4", "11" and "x" put "11" at the head.
                strategyResearchItems.sortByDescending { it.sequenceId?.toIntOrNull() }
                strategyTopItems.add(strategyResearchItems[0])
            }
            if (modelPortfolioResearchItems.isNotEmpty()) {
                modelPortfolioResearchItems.sortByDescending { it.sequenceId?.toIntOrNull() }
                modelPortfolioTopItems.add(modelPortfolioResearchItems[0])
            }
            if (fxResearchItems.isNotEmpty()) {
                fxResearchItems.sortByDescending { it.sequenceId?.toIntOrNull() }
                fxTopItems.add(fxResearchItems[0])
            }
            if (economicsResearchItems.isNotEmpty()) {
                economicsResearchItems.sortByDescending { it.sequenceId?.toIntOrNull() }
                economicsTopItems.add(economicsResearchItems[0])
            }
            if (fixedIncomeResearchItems.isNotEmpty()) {
                fixedIncomeResearchItems.sortByDescending { it.sequenceId?.toIntOrNull() }
                fixedIncomeTopItems.add(fixedIncomeResearchItems[0])
            }

            // Cleared and rebuilt from index 0 of each top list. The top lists are only ever
            // appended to, so a later run would still pick the first head ever chosen.
            strategyAndMoreItems.clear()
            if (strategyTopItems.isNotEmpty()) strategyAndMoreItems.add(strategyTopItems[0])
            if (modelPortfolioTopItems.isNotEmpty()) strategyAndMoreItems.add(modelPortfolioTopItems[0])
            if (fxTopItems.isNotEmpty()) strategyAndMoreItems.add(fxTopItems[0])
            if (economicsTopItems.isNotEmpty()) strategyAndMoreItems.add(economicsTopItems[0])
            if (fixedIncomeTopItems.isNotEmpty()) strategyAndMoreItems.add(fixedIncomeTopItems[0])

            // The adapter gets the items before their synopses exist. Each DESCRIPTION reply later
            // fills one item and refreshes its row.
            strategyFxMacroadapter.setItems(strategyAndMoreItems)
            strategyFxMacroadapter.notifyDataSetChanged()

            Log.i("strategySize", strategyAndMoreItems.size.toString())
            // Sends one detail request per item, routed by type through openDocumentByType.
            for (i in strategyAndMoreItems.indices) {
                Log.i("strategyRequest", strategyAndMoreItems.size.toString())
                openDocumentByType(strategyAndMoreItems[i])
            }

            // The section counts as loaded as soon as the list is built, without waiting for the
            // detail replies.
            strategyLoaded = true
            tryHideProgress()
        }
    }

    /**
     * Used for taps on specials cards. It applies the same docId guard as the detail helpers but
     * always sends getMacroDescription, whatever the type. onResponse's DESCRIPTION branch matches
     * only countryCommonItems, strategyAndMoreItems and trendingItem, so such a reply changes one
     * of those only if it shares that docId.
     */
    private fun requestDescription(dataItem: MarketTalkDataItem) {
        if (dataItem.docId != null && !dataItem.docId.equals("null", ignoreCase = true) && dataItem.docId.isNotEmpty()) {
            val requestPos: String? = MarketInsightHelper.getCategoryLabel(dataItem)
            MarketInsightFeedRequests(researchFragmentResponse.handler, context).getMacroDescription(dataItem.docId)
        }
    }

    /**
     * Handles three cases: modifiers that print as something other than {}, modifiers that print
     * exactly {}, and null modifiers. Null falls through to the base class because a null never
     * equals "{}". When a tag is present, failed list requests still set their loaded flags and
     * run the matching merge, so a section shows whatever did arrive instead of waiting forever.
     */
    override fun onErrorResponse(transactionId: Int, message: String?, modifiers: ExternalModifiers?) {
        if (modifiers != null && modifiers.toString() != "{}") {
            // EXCHANGE may be absent and is kept as a nullable value for receivedRequestTypes.
            // REQUEST_FOR, read next, is cast to a non-null String, so an error whose modifiers
            // lack it throws at that cast.
            val exchangeReq = modifiers.getModifier("EXCHANGE") as String?
            val requestFor = modifiers.getModifier("REQUEST_FOR") as String
            // Three separate chains follow, each using a case-insensitive startsWith, so one tag
            // sets at most one flag per chain. RESEARCH_MODEL_PORTFOLIO and Model_Portfolio do not
            // collide, because each prefix is tested from the start of the tag.
            if ("" != requestFor && requestFor.startsWith("RESEARCH_STRATEGY", true)) {
                strategyResearchLoaded = true
                processStrategyResults()
            } else if ("" != requestFor && requestFor.startsWith("RESEARCH_MODEL_PORTFOLIO", true)) {
                modelPortfolioResearchLoaded = true
                processStrategyResults()
            } else if ("" != requestFor && requestFor.startsWith("RESEARCH_FX", true)) {
                fxResearchLoaded = true
                processStrategyResults()
            } else if ("" != requestFor && requestFor.startsWith("RESEARCH_ECONOMICS", true)) {
                economicsResearchLoaded = true
                processStrategyResults()
            } else if ("" != requestFor && requestFor.startsWith("RESEARCH_FIXED_INCOME", true)) {
                fixedIncomeResearchLoaded = true
                processStrategyResults()
            }

            // Cover failures feed processTrendingData, which shows the empty trending state once
            // all three are in and all cover lists are empty. A SPECIALS_NEW failure only marks
            // specials as loaded, and the adapter keeps its empty list.
            if ("" != requestFor && requestFor.startsWith("CN_LIST_COVER_N", true)) {
                coverNLoaded = true
                processTrendingData()
            } else if ("" != requestFor && requestFor.startsWith("CN_LIST_COVER_Y", true)) {
                coverYLoaded = true
                processTrendingData()
            } else if ("" != requestFor && requestFor.startsWith("Model_Portfolio", true)) {
                modelPortfolioCoverLoaded = true
                processTrendingData()
            } else if ("" != requestFor && requestFor.startsWith("SPECIALS_NEW", true)) {
                specialsLoaded = true
                tryHideProgress()
            }

            // Country, favourites and NEWS_LETTER_NEW failures count toward the fourteen flags
            // that processCountryResults waits for.
            if ("" != requestFor && requestFor.startsWith("COUNTRY_RESEARCH_Singapore_CN_LIST", true)) {
                singaporeCnLoaded = true
                processCountryResults()
            } else if ("" != requestFor && requestFor.startsWith("COUNTRY_RESEARCH_Singapore_SECTOR_DETAILS", true)) {
                singaporeSectorLoaded = true
                processCountryResults()
            } else if ("" != requestFor && requestFor.startsWith("COUNTRY_RESEARCH_Malaysia_CN_LIST", true)) {
                malaysiaCnLoaded = true
                processCountryResults()
            } else if ("" != requestFor && requestFor.startsWith("COUNTRY_RESEARCH_Malaysia_SECTOR_DETAILS", true)) {
                malaysiaSectorLoaded = true
                processCountryResults()
            } else if ("" != requestFor && requestFor.startsWith("COUNTRY_RESEARCH_Thailand_CN_LIST", true)) {
                thailandCnLoaded = true
                processCountryResults()
            } else if ("" != requestFor && requestFor.startsWith("COUNTRY_RESEARCH_Thailand_SECTOR_DETAILS", true)) {
                thailandSectorLoaded = true
                processCountryResults()
            } else if ("" != requestFor && requestFor.startsWith("COUNTRY_RESEARCH_Vietnam_CN_LIST", true)) {
                vietnamCnLoaded = true
                processCountryResults()
            } else if ("" != requestFor && requestFor.startsWith("COUNTRY_RESEARCH_Vietnam_SECTOR_DETAILS", true)) {
                vietnamSectorLoaded = true
                processCountryResults()
            } else if ("" != requestFor && requestFor.startsWith("COUNTRY_RESEARCH_Philippines_CN_LIST", true)) {
                philippinesCnLoaded = true
                processCountryResults()
            } else if ("" != requestFor && requestFor.startsWith("COUNTRY_RESEARCH_Philippines_SECTOR_DETAILS", true)) {
                philippinesSectorLoaded = true
                processCountryResults()
            } else if ("" != requestFor && requestFor.startsWith("COUNTRY_RESEARCH_Indonesia_CN_LIST", true)) {
                indonesiaCnLoaded = true
                processCountryResults()
            } else if ("" != requestFor && requestFor.startsWith("COUNTRY_RESEARCH_Indonesia_SECTOR_DETAILS", true)) {
                indonesiaSectorLoaded = true
                processCountryResults()
            } else if ("" != requestFor && requestFor.startsWith("FAVOURITES", true)) {
                favouritesLoaded = true
                processCountryResults()
            } else if ("" != requestFor && requestFor.startsWith("NEWS_LETTER_NEW", true)) {
                newsLetterNewLoaded = true
                processCountryResults()
            }

            // A failed detail request leaves the item's synopsis as it was. It still refreshes the
            // visibility and adapter of each section holding that docId. For the trending item it
            // calls setupUIForTrending, which shows "- -" when the synopsis is empty.
            if ("" != requestFor && requestFor.startsWith("DESCRIPTION", true)) {
                for (i in countryCommonItems.indices) {
                    if (requestFor != null && "" != requestFor) {
                        if (requestFor.equals("DESCRIPTION" + countryCommonItems[i].docId, true)) {
                            updateCountryVisibility()
                            if (countryCommonItems.isNotEmpty()) {
                                countryResearchadapter.setItems(countryCommonItems)
                                countryResearchadapter.notifyDataSetChanged()
                            }
                        }
                    }
                }

                for (i in strategyAndMoreItems.indices) {
                    if (requestFor != null && "" != requestFor) {
                        if (requestFor.equals("DESCRIPTION" + strategyAndMoreItems[i].docId, true)) {
                            updateStrategyVisibility()
                            if (strategyAndMoreItems.isNotEmpty()) {
                                strategyFxMacroadapter.setItems(strategyAndMoreItems)
                                strategyFxMacroadapter.notifyDataSetChanged()
                            }
                        }
                    }
                }

                // Trending description
                if (::trendingItem.isInitialized && requestFor != null && "" != requestFor) {
                    if (requestFor.equals("DESCRIPTION" + trendingItem.docId, true)) {
                        setupUIForTrending(trendingItem)
                    }
                }
            }

            // Decides, from what has arrived so far, whether this failure puts a section into its
            // empty state. Once any 592 reply is in responseTables, only the middle branch can
            // run, because that branch never empties responseTables. These empty states therefore
            // apply only while no list reply has succeeded. The equals tests here are exact apart
            // from case, unlike the startsWith tests above.
            if (receivedRequestTypes.isEmpty() && responseTables.isEmpty()) {
                receivedRequestTypes.add(exchangeReq)
                // A specials failure before any successful reply also shows the empty specials view
                // and reveals the content layout directly.
                if (requestFor.equals("SPECIALS_NEW", ignoreCase = true)) {
                    specialsRecycler?.visibility = View.INVISIBLE
                    noSpecialsView?.visibility = View.VISIBLE
                    receivedRequestTypes.clear()
                    responseTables.clear()
                    trendingLayout?.visibility = View.VISIBLE
                }
            } else if ((receivedRequestTypes.isEmpty() && responseTables.isNotEmpty()) || (receivedRequestTypes.isNotEmpty() && responseTables.isNotEmpty())) {
                receivedRequestTypes.add(exchangeReq)
            } else if (receivedRequestTypes.isNotEmpty() && responseTables.isEmpty()) {
                receivedRequestTypes.add(exchangeReq)
                if (requestFor.equals("Model_Portfolio", ignoreCase = true)) {
                    // INVISIBLE keeps the space of the hidden view, unlike the GONE used by the
                    // update*Visibility methods.
                    trendingCardView?.visibility = View.INVISIBLE
                    viewMoreView?.visibility = View.INVISIBLE
                    noTrendingView?.visibility = View.VISIBLE
                    receivedRequestTypes.clear()
                    responseTables.clear()
                }
                if (requestFor.equals("FAVOURITES", ignoreCase = true)) {
                    countryResearchRecyclerView.visibility = View.INVISIBLE
                    noCountryView?.visibility = View.VISIBLE
                    receivedRequestTypes.clear()
                    responseTables.clear()
                }
                if (requestFor.equals("RESEARCH_FIXED_INCOME", ignoreCase = true)) {
                    strategyRecycler?.visibility = View.INVISIBLE
                    noStrategyView?.visibility = View.VISIBLE
                    receivedRequestTypes.clear()
                    responseTables.clear()
                }
            }
        } else if (modifiers?.toString() == "{}") {
            updateTrendingVisibility()
            updateCountryVisibility()
            updateStrategyVisibility()
            updateSpecialsBackupVisibility()
        } else {
            super.onErrorResponse(transactionId, message, modifiers)
        }
    }

    /**
     * Replies reaching a fragment that is no longer added are dropped before the base class sees
     * them. Only response code 592 is parsed here; any other code is left to super.onResponse.
     * Most branches below parse VALUES, a table of row tables, into items for one buffer. Each
     * sets its loaded flag first, so even an empty table completes the request, and then calls the
     * matching merge.
     */
    override fun onResponse(parser: ResponseParser?) {
        if (!isAdded) return

        super.onResponse(parser)

        val valuesTable = Hashtable<String, Any>()

        if (parser != null && parser.getResponseCode() == 592) {
            // VALUES is cast without a null check, so a 592 reply lacking it throws here. The
            // table is stored before its tag is known, and onErrorResponse reads a non-empty
            // responseTables as a sign that some list reply has succeeded.
            val researchTable = parser.getValue("VALUES") as Hashtable<*, *>
            responseTables.add(researchTable as Hashtable<String, Any>)
            Log.d("data count", responseTables.size.toString())
            // REQUEST_FOR inside External Modifier names the request this reply answers and
            // selects the branch below. The cover tags are matched exactly, the country and
            // newsletter tags by prefix.
            val externalModifier = parser.getValue("External Modifier") as Hashtable<*, *>
            val updatedTime = externalModifier["UPDATED_TIME"] as String?
            val requestFor = externalModifier["REQUEST_FOR"] as String?

            if (requestFor != null && "" != requestFor && requestFor.equals("CN_LIST_COVER_N", true)) {
                coverNLoaded = true
                if (researchTable.size > 0) {
                    val keys = researchTable.keys()
                    while (keys.hasMoreElements()) {
                        // Rows are enumerated in Hashtable key order, which carries no meaning, so
                        // every list built here needs an explicit sort before its order matters.
                        val row = researchTable[keys.nextElement() as String] as Hashtable<*, *>
                        // COUNTRY is required (!!) in the cover branches. Rows whose country
                        // equals the excluded_country string resource, ignoring case, are skipped.
                        val country = row["COUNTRY"]!!.toString()
                        if (!country.equals(getString(R.string.excluded_country), true)) {
                            val item = MarketTalkDataItem()
                            // DATE is a string of seconds since the epoch, and multiplying by 1000
                            // gives the milliseconds Date expects: "1234" becomes 1234000. A
                            // missing DATE fails the !!, and a non-numeric one throws
                            // NumberFormatException. Both formats use the default locale and time
                            // zone: a 12-hour date and time with an AM/PM marker, and a short
                            // day-and-month label for the card.
                            val date = Date(1000 * (row["DATE"] as String?)!!.toLong())
                            val format = SimpleDateFormat("dd/MM/yyyy hh:mm aa")
                            val displayFormat = SimpleDateFormat("dd MMM")
                            item.setDate(format.format(date))
                            item.setDisplayDate(displayFormat.format(date))
                            // A missing key yields null, and Kotlin's toString on null gives the
                            // text "null", so absent columns are stored as "null". This is why
                            // docId checks elsewhere reject that text.
                            item.setUrl(row["URL"].toString())
                            item.setExchange(row["EXC"].toString())
                            item.setCurrency(row["CURRENCY"].toString())
                            item.setCountryCode(row["COUNTRY_CODE"].toString())
                            item.setDocId(row["DOC_ID"].toString())
                            item.setCountry(row["COUNTRY"].toString())
                            item.setReco(row["RECO"].toString())
                            item.setStockName(row["STOCK_NAME"].toString())
                            item.setIndustryName(row["INDUSTRY_NAME"].toString())
                            item.setSector(row["SECTOR"].toString())
                            item.setStockCode(row["STOCK_CODE"].toString())
                            // An empty COUNT becomes "0". A missing one is stored as "null", which
                            // the count sort also treats as 0 because toIntOrNull fails.
                            item.setCount(row["COUNT"].toString())
                            if (item.count.equals("")) {
                                item.setCount("0")
                            }
                            item.setTitle(row["TITLE"].toString())
                            item.setType(row["TYPE"].toString())
                            coverNItems.add(item)
                        }
                    }
                }
            } else if (requestFor != null && "" != requestFor && requestFor.equals("CN_LIST_COVER_Y", true)) {
                coverYLoaded = true
                if (researchTable.size > 0) {
                    val keys = researchTable.keys()
                    while (keys.hasMoreElements()) {
                        val row = researchTable[keys.nextElement() as String] as Hashtable<*, *>
                        if (!row["COUNTRY"]!!.toString().equals(getString(R.string.excluded_country), true)) {
                            val item = MarketTalkDataItem()
                            val date = Date(1000 * (row["DATE"] as String?)!!.toLong())
                            val format = SimpleDateFormat("dd/MM/yyyy hh:mm aa")
                            val displayFormat = SimpleDateFormat("dd MMM")
                            item.setDate(format.format(date))
                            item.setDisplayDate(displayFormat.format(date))
                            item.setUrl(row["URL"].toString())
                            item.setExchange(row["EXC"].toString())
                            item.setCurrency(row["CURRENCY"].toString())
                            item.setCountryCode(row["COUNTRY_CODE"].toString())
                            item.setDocId(row["DOC_ID"].toString())
                            item.setCountry(row["COUNTRY"].toString())
                            item.setReco(row["RECO"].toString())
                            item.setStockName(row["STOCK_NAME"].toString())
                            item.setIndustryName(row["INDUSTRY_NAME"].toString())
                            item.setSector(row["SECTOR"].toString())
                            item.setStockCode(row["STOCK_CODE"].toString())
                            item.setCount(row["COUNT"].toString())
                            if (item.count.equals("")) {
                                item.setCount("0")
                            }
                            item.setTitle(row["TITLE"].toString())
                            item.setType(row["TYPE"].toString())
                            coverYItems.add(item)
                        }
                    }
                }
            } else if (requestFor != null && "" != requestFor && requestFor.equals("Model_Portfolio", true)) {
                // Model portfolio rows carry PRODUCTNAME instead of STOCK_NAME, so their label on
                // the trending card comes from productName. researchType is fixed to
                // Model_Portfolio.
                modelPortfolioCoverLoaded = true
                if (researchTable.size > 0) {
                    val keys = researchTable.keys()
                    while (keys.hasMoreElements()) {
                        val row = researchTable[keys.nextElement() as String] as Hashtable<*, *>
                        val country = row["COUNTRY"]!!.toString()
                        if (!country.equals(getString(R.string.excluded_country), true)) {
                            val item = MarketTalkDataItem()
                            val date = Date(1000 * (row["DATE"] as String?)!!.toLong())
                            val format = SimpleDateFormat("dd/MM/yyyy hh:mm aa")
                            val displayFormat = SimpleDateFormat("dd MMM")
                            item.setDate(format.format(date))
                            item.setDisplayDate(displayFormat.format(date))
                            item.setCountValue(row["COUNT"].toString())
                            item.setCountry(row["COUNTRY"].toString())
                            item.setTitle(row["TITLE"].toString())
                            item.setDocId(row["DOC_ID"].toString())
                            item.setUrl(row["URL"].toString())
                            item.setCountryCode(row["COUNTRY_CODE"].toString())
                            item.setProductName(row["PRODUCTNAME"].toString())
                            item.setResearchType("Model_Portfolio")
                            item.setType(row["TYPE"].toString())
                            item.setReco(row["RECO"].toString())
                            item.setCount(row["COUNT"].toString())
                            if (item.count.equals("")) {
                                item.setCount("0")
                            }
                            modelPortfolioCoverItems.add(item)
                        }
                    }
                }
            } else if (requestFor != null && "" != requestFor && requestFor.startsWith("COUNTRY_RESEARCH", true)
                || requestFor != null && "" != requestFor && requestFor.startsWith("FAVOURITES", true)
                || requestFor != null && "" != requestFor && requestFor.startsWith("NEWS_LETTER_FY", true)
                || requestFor != null && "" != requestFor && requestFor.startsWith("NEWS_LETTER_NEW", true)) {
                // The twelve country branches parse rows the same way apart from the target
                // buffer, loaded flag and requestPos. Each is tested by prefix, and the CN_LIST
                // and SECTOR_DETAILS names keep the two halves of a country apart.
                if ("" != requestFor && requestFor.startsWith("COUNTRY_RESEARCH_Singapore_CN_LIST", true)) {
                    singaporeCnLoaded = true
                    if (researchTable.size > 0) {
                        val keys = researchTable.keys()
                        while (keys.hasMoreElements()) {
                            val row = (researchTable[keys.nextElement() as String] as Hashtable<*, *>?)!!
                            // Country falls back to COUNTRY_NAME when COUNTRY is absent or empty,
                            // and a row with neither is skipped. The fallback decides inclusion
                            // only; setCountry below still stores COUNTRY, which reads "null" when
                            // absent.
                            var country = (row["COUNTRY"] ?: "").toString()
                            if (country == "") {
                                country = (row["COUNTRY_NAME"] ?: "").toString()
                            }
                            if (country != "" && !country.equals(getString(R.string.excluded_country), true)) {
                                val item = MarketTalkDataItem()
                                // DATE is still required here, even though COUNTRY is optional.
                                val date = Date(1000 * (row["DATE"] as String?)!!.toLong())
                                item.setDate(SimpleDateFormat("dd/MM/yyyy hh:mm aa").format(date))
                                item.setDocId(row["DOC_ID"].toString())
                                item.setIsCover(row["IS_COVER"].toString())
                                item.setReco(row["RECO"].toString())
                                item.setStockCode(row["STOCK_CODE"].toString())
                                item.setStockName(row["STOCK_NAME"].toString())
                                item.setTitle(row["TITLE"].toString())
                                item.setSector(row["SECTOR"].toString())
                                item.setCountry(row["COUNTRY"].toString())
                                item.setUrl(row["URL"].toString())
                                item.setExchange(row["EXC"].toString())
                                item.setCurrency(row["CURRENCY"].toString())
                                item.setType(row["TYPE"].toString())
                                item.setCountValue(row["COUNT"].toString())
                                item.setSectorName(row["SECTOR_NAME"].toString())
                                item.setCountryCode(row["COUNTRY_CODE"].toString())
                                item.setCountryName(row["COUNTRY_NAME"].toString())
                                item.setIndustryName(row["INDUSTRY_NAME"].toString())
                                // ID becomes sequenceId, the primary sort key in
                                // processCountryResults.
                                item.setSequenceId(row["ID"].toString())
                                // requestPos is fixed per country and shared by each country's CN
                                // and sector branches: 1 Singapore, 2 Malaysia, 3 Thailand, 4
                                // Philippines, 5 Vietnam, 6 Indonesia.
                                item.setRequestPos("1")
                                singaporeCnItems.add(item)
                            }
                        }
                    }
                } else if ("" != requestFor && requestFor.startsWith("COUNTRY_RESEARCH_Singapore_SECTOR_DETAILS", true)) {
                    singaporeSectorLoaded = true
                    if (researchTable.size > 0) {
                        val keys = researchTable.keys()
                        while (keys.hasMoreElements()) {
                            val row = (researchTable[keys.nextElement() as String] as Hashtable<*, *>?)!!
                            var country = (row["COUNTRY"] ?: "").toString()
                            if (country == "") {
                                country = (row["COUNTRY_NAME"] ?: "").toString()
                            }
                            if (country != "" && !country.equals(getString(R.string.excluded_country), true)) {
                                val item = MarketTalkDataItem()
                                // Same conversion as the other branches with the factors swapped;
                                // the result is identical.
                                val date = Date((row["DATE"] as String?)!!.toLong() * 1000)
                                item.setDate(SimpleDateFormat("dd/MM/yyyy hh:mm aa").format(date))
                                item.setDocId(row["DOC_ID"].toString())
                                item.setIsCover(row["IS_COVER"].toString())
                                item.setReco(row["RECO"].toString())
                                item.setStockCode(row["STOCK_CODE"].toString())
                                item.setStockName(row["STOCK_NAME"].toString())
                                item.setTitle(row["TITLE"].toString())
                                item.setSector(row["SECTOR"].toString())
                                item.setCountry(row["COUNTRY"].toString())
                                item.setUrl(row["URL"].toString())
                                item.setExchange(row["EXC"].toString())
                                item.setCurrency(row["CURRENCY"].toString())
                                item.setType(row["TYPE"].toString())
                                item.setCountValue(row["COUNT"].toString())
                                item.setSectorName(row["SECTOR_NAME"].toString())
                                item.setCountryCode(row["COUNTRY_CODE"].toString())
                                item.setCountryName(row["COUNTRY_NAME"].toString())
                                item.setIndustryName(row["INDUSTRY_NAME"].toString())
                                item.setSequenceId(row["ID"].toString())
                                item.setRequestPos("1")
                                singaporeSectorItems.add(item)
                            }
                        }
                    }
                } else if ("" != requestFor && requestFor.startsWith("COUNTRY_RESEARCH_Malaysia_CN_LIST", true)) {
                    malaysiaCnLoaded = true
                    if (researchTable.size > 0) {
                        val keys = researchTable.keys()
                        while (keys.hasMoreElements()) {
                            val row = (researchTable[keys.nextElement() as String] as Hashtable<*, *>?)!!
                            var country = (row["COUNTRY"] ?: "").toString()
                            if (country == "") {
                                country = (row["COUNTRY_NAME"] ?: "").toString()
                            }
                            if (country != "" && !country.equals(getString(R.string.excluded_country), true)) {
                                val item = MarketTalkDataItem()
                                val date = Date(1000 * (row["DATE"] as String?)!!.toLong())
                                item.setDate(SimpleDateFormat("dd/MM/yyyy hh:mm aa").format(date))
                                item.setDocId(row["DOC_ID"].toString())
                                item.setIsCover(row["IS_COVER"].toString())
                                item.setStockCode(row["STOCK_CODE"].toString())
                                item.setStockName(row["STOCK_NAME"].toString())
                                item.setTitle(row["TITLE"].toString())
                                item.setSector(row["SECTOR"].toString())
                                item.setSectorName(row["SECTOR_NAME"].toString())
                                item.setCountry(row["COUNTRY"].toString())
                                item.setCountryCode(row["COUNTRY_CODE"].toString())
                                item.setUrl(row["URL"].toString())
                                item.setExchange(row["EXC"].toString())
                                item.setCurrency(row["CURRENCY"].toString())
                                item.setType(row["TYPE"].toString())
                                item.setCountValue(row["COUNT"].toString())
                                item.setReco(row["RECO"].toString())
                                item.setCountryName(row["COUNTRY_NAME"].toString())
                                item.setIndustryName(row["INDUSTRY_NAME"].toString())
                                item.setSequenceId(row["ID"].toString())
                                item.setRequestPos("2")
                                malaysiaCnItems.add(item)
                            }
                        }
                    }
                } else if ("" != requestFor && requestFor.startsWith("COUNTRY_RESEARCH_Malaysia_SECTOR_DETAILS", true)) {
                    // Rows from this branch and from the Malaysia CN_LIST branch both end up in
                    // malaysiaItems, CN rows first.
                    malaysiaSectorLoaded = true
                    if (researchTable.size > 0) {
                        val keys = researchTable.keys()
                        while (keys.hasMoreElements()) {
                            val row = (researchTable[keys.nextElement() as String] as Hashtable<*, *>?)!!
                            var country = (row["COUNTRY"] ?: "").toString()
                            if (country == "") {
                                country = (row["COUNTRY_NAME"] ?: "").toString()
                            }
                            if (country != "" && !country.equals(getString(R.string.excluded_country), true)) {
                                val item = MarketTalkDataItem()
                                val date = Date(1000 * (row["DATE"] as String?)!!.toLong())
                                item.setDate(SimpleDateFormat("dd/MM/yyyy hh:mm aa").format(date))
                                item.setDocId(row["DOC_ID"].toString())
                                item.setIsCover(row["IS_COVER"].toString())
                                item.setStockCode(row["STOCK_CODE"].toString())
                                item.setStockName(row["STOCK_NAME"].toString())
                                item.setTitle(row["TITLE"].toString())
                                item.setSector(row["SECTOR"].toString())
                                item.setSectorName(row["SECTOR_NAME"].toString())
                                item.setCountry(row["COUNTRY"].toString())
                                item.setCountryCode(row["COUNTRY_CODE"].toString())
                                item.setUrl(row["URL"].toString())
                                item.setExchange(row["EXC"].toString())
                                item.setCurrency(row["CURRENCY"].toString())
                                item.setType(row["TYPE"].toString())
                                item.setCountValue(row["COUNT"].toString())
                                item.setReco(row["RECO"].toString())
                                item.setCountryName(row["COUNTRY_NAME"].toString())
                                item.setIndustryName(row["INDUSTRY_NAME"].toString())
                                item.setSequenceId(row["ID"].toString())
                                item.setRequestPos("2")
                                malaysiaSectorItems.add(item)
                            }
                        }
                    }
                } else if ("" != requestFor && requestFor.startsWith("COUNTRY_RESEARCH_Thailand_CN_LIST", true)) {
                    thailandCnLoaded = true
                    if (researchTable.size > 0) {
                        val keys = researchTable.keys()
                        while (keys.hasMoreElements()) {
                            val row = (researchTable[keys.nextElement() as String] as Hashtable<*, *>?)!!
                            var country = (row["COUNTRY"] ?: "").toString()
                            if (country == "") {
                                country = (row["COUNTRY_NAME"] ?: "").toString()
                            }
                            if (country != "" && !country.equals(getString(R.string.excluded_country), true)) {
                                val item = MarketTalkDataItem()
                                val date = Date(1000 * (row["DATE"] as String?)!!.toLong())
                                item.setDate(SimpleDateFormat("dd/MM/yyyy hh:mm aa").format(date))
                                item.setDocId(row["DOC_ID"].toString())
                                item.setIsCover(row["IS_COVER"].toString())
                                item.setStockCode(row["STOCK_CODE"].toString())
                                item.setStockName(row["STOCK_NAME"].toString())
                                item.setTitle(row["TITLE"].toString())
                                item.setSector(row["SECTOR"].toString())
                                item.setSectorName(row["SECTOR_NAME"].toString())
                                item.setCountry(row["COUNTRY"].toString())
                                item.setCountryCode(row["COUNTRY_CODE"].toString())
                                item.setUrl(row["URL"].toString())
                                item.setExchange(row["EXC"].toString())
                                item.setCurrency(row["CURRENCY"].toString())
                                item.setType(row["TYPE"].toString())
                                item.setCountValue(row["COUNT"].toString())
                                item.setReco(row["RECO"].toString())
                                item.setCountryName(row["COUNTRY_NAME"].toString())
                                item.setIndustryName(row["INDUSTRY_NAME"].toString())
                                item.setSequenceId(row["ID"].toString())
                                item.setRequestPos("3")
                                thailandCnItems.add(item)
                            }
                        }
                    }
                } else if ("" != requestFor && requestFor.startsWith("COUNTRY_RESEARCH_Thailand_SECTOR_DETAILS", true)) {
                    thailandSectorLoaded = true
                    if (researchTable.size > 0) {
                        val keys = researchTable.keys()
                        while (keys.hasMoreElements()) {
                            val row = (researchTable[keys.nextElement() as String] as Hashtable<*, *>?)!!
                            var country = (row["COUNTRY"] ?: "").toString()
                            if (country == "") {
                                country = (row["COUNTRY_NAME"] ?: "").toString()
                            }
                            if (country != "" && !country.equals(getString(R.string.excluded_country), true)) {
                                val item = MarketTalkDataItem()
                                val date = Date(1000 * (row["DATE"] as String?)!!.toLong())
                                item.setDate(SimpleDateFormat("dd/MM/yyyy hh:mm aa").format(date))
                                item.setDocId(row["DOC_ID"].toString())
                                item.setIsCover(row["IS_COVER"].toString())
                                item.setStockCode(row["STOCK_CODE"].toString())
                                item.setStockName(row["STOCK_NAME"].toString())
                                item.setTitle(row["TITLE"].toString())
                                item.setSector(row["SECTOR"].toString())
                                item.setSectorName(row["SECTOR_NAME"].toString())
                                item.setCountry(row["COUNTRY"].toString())
                                item.setCountryCode(row["COUNTRY_CODE"].toString())
                                item.setUrl(row["URL"].toString())
                                item.setExchange(row["EXC"].toString())
                                item.setCurrency(row["CURRENCY"].toString())
                                item.setType(row["TYPE"].toString())
                                item.setCountValue(row["COUNT"].toString())
                                item.setReco(row["RECO"].toString())
                                item.setCountryName(row["COUNTRY_NAME"].toString())
                                item.setIndustryName(row["INDUSTRY_NAME"].toString())
                                item.setSequenceId(row["ID"].toString())
                                item.setRequestPos("3")
                                thailandSectorItems.add(item)
                            }
                        }
                    }
                } else if ("" != requestFor && requestFor.startsWith("COUNTRY_RESEARCH_Philippines_CN_LIST", true)) {
                    philippinesCnLoaded = true
                    if (researchTable.size > 0) {
                        val keys = researchTable.keys()
                        while (keys.hasMoreElements()) {
                            val row = (researchTable[keys.nextElement() as String] as Hashtable<*, *>?)!!
                            var country = (row["COUNTRY"] ?: "").toString()
                            if (country == "") {
                                country = (row["COUNTRY_NAME"] ?: "").toString()
                            }
                            if (country != "" && !country.equals(getString(R.string.excluded_country), true)) {
                                val item = MarketTalkDataItem()
                                val date = Date(1000 * (row["DATE"] as String?)!!.toLong())
                                item.setDate(SimpleDateFormat("dd/MM/yyyy hh:mm aa").format(date))
                                item.setDocId(row["DOC_ID"].toString())
                                item.setIsCover(row["IS_COVER"].toString())
                                item.setStockCode(row["STOCK_CODE"].toString())
                                item.setStockName(row["STOCK_NAME"].toString())
                                item.setTitle(row["TITLE"].toString())
                                item.setSector(row["SECTOR"].toString())
                                item.setSectorName(row["SECTOR_NAME"].toString())
                                item.setCountry(row["COUNTRY"].toString())
                                item.setCountryCode(row["COUNTRY_CODE"].toString())
                                item.setUrl(row["URL"].toString())
                                item.setExchange(row["EXC"].toString())
                                item.setCurrency(row["CURRENCY"].toString())
                                item.setType(row["TYPE"].toString())
                                item.setCountValue(row["COUNT"].toString())
                                item.setReco(row["RECO"].toString())
                                item.setCountryName(row["COUNTRY_NAME"].toString())
                                item.setIndustryName(row["INDUSTRY_NAME"].toString())
                                item.setSequenceId(row["ID"].toString())
                                item.setRequestPos("4")
                                philippinesCnItems.add(item)
                            }
                        }
                    }
                } else if ("" != requestFor && requestFor.startsWith("COUNTRY_RESEARCH_Philippines_SECTOR_DETAILS", true)) {
                    philippinesSectorLoaded = true
                    if (researchTable.size > 0) {
                        val keys = researchTable.keys()
                        while (keys.hasMoreElements()) {
                            val row = (researchTable[keys.nextElement() as String] as Hashtable<*, *>?)!!
                            var country = (row["COUNTRY"] ?: "").toString()
                            if (country == "") {
                                country = (row["COUNTRY_NAME"] ?: "").toString()
                            }
                            if (country != "" && !country.equals(getString(R.string.excluded_country), true)) {
                                val item = MarketTalkDataItem()
                                val date = Date(1000 * (row["DATE"] as String?)!!.toLong())
                                item.setDate(SimpleDateFormat("dd/MM/yyyy hh:mm aa").format(date))
                                item.setDocId(row["DOC_ID"].toString())
                                item.setIsCover(row["IS_COVER"].toString())
                                item.setStockCode(row["STOCK_CODE"].toString())
                                item.setStockName(row["STOCK_NAME"].toString())
                                item.setTitle(row["TITLE"].toString())
                                item.setSector(row["SECTOR"].toString())
                                item.setSectorName(row["SECTOR_NAME"].toString())
                                item.setCountry(row["COUNTRY"].toString())
                                item.setCountryCode(row["COUNTRY_CODE"].toString())
                                item.setUrl(row["URL"].toString())
                                item.setExchange(row["EXC"].toString())
                                item.setCurrency(row["CURRENCY"].toString())
                                item.setType(row["TYPE"].toString())
                                item.setCountValue(row["COUNT"].toString())
                                item.setReco(row["RECO"].toString())
                                item.setCountryName(row["COUNTRY_NAME"].toString())
                                item.setIndustryName(row["INDUSTRY_NAME"].toString())
                                item.setSequenceId(row["ID"].toString())
                                item.setRequestPos("4")
                                philippinesSectorItems.add(item)
                            }
                        }
                    }
                } else if ("" != requestFor && requestFor.startsWith("COUNTRY_RESEARCH_Vietnam_CN_LIST", true)) {
                    vietnamCnLoaded = true
                    if (researchTable.size > 0) {
                        val keys = researchTable.keys()
                        while (keys.hasMoreElements()) {
                            val row = (researchTable[keys.nextElement() as String] as Hashtable<*, *>?)!!
                            var country = (row["COUNTRY"] ?: "").toString()
                            if (country == "") {
                                country = (row["COUNTRY_NAME"] ?: "").toString()
                            }
                            if (country != "" && !country.equals(getString(R.string.excluded_country), true)) {
                                val item = MarketTalkDataItem()
                                val date = Date(1000 * (row["DATE"] as String?)!!.toLong())
                                item.setDate(SimpleDateFormat("dd/MM/yyyy hh:mm aa").format(date))
                                item.setDocId(row["DOC_ID"].toString())
                                item.setIsCover(row["IS_COVER"].toString())
                                item.setStockCode(row["STOCK_CODE"].toString())
                                item.setStockName(row["STOCK_NAME"].toString())
                                item.setTitle(row["TITLE"].toString())
                                item.setSector(row["SECTOR"].toString())
                                item.setSectorName(row["SECTOR_NAME"].toString())
                                item.setCountry(row["COUNTRY"].toString())
                                item.setCountryCode(row["COUNTRY_CODE"].toString())
                                item.setUrl(row["URL"].toString())
                                item.setExchange(row["EXC"].toString())
                                item.setCurrency(row["CURRENCY"].toString())
                                item.setType(row["TYPE"].toString())
                                item.setCountValue(row["COUNT"].toString())
                                item.setReco(row["RECO"].toString())
                                item.setCountryName(row["COUNTRY_NAME"].toString())
                                item.setIndustryName(row["INDUSTRY_NAME"].toString())
                                item.setSequenceId(row["ID"].toString())
                                item.setRequestPos("5")
                                vietnamCnItems.add(item)
                            }
                        }
                    }
                } else if ("" != requestFor && requestFor.startsWith("COUNTRY_RESEARCH_Vietnam_SECTOR_DETAILS", true)) {
                    vietnamSectorLoaded = true
                    if (researchTable.size > 0) {
                        val keys = researchTable.keys()
                        while (keys.hasMoreElements()) {
                            val row = (researchTable[keys.nextElement() as String] as Hashtable<*, *>?)!!
                            var country = (row["COUNTRY"] ?: "").toString()
                            if (country == "") {
                                country = (row["COUNTRY_NAME"] ?: "").toString()
                            }
                            if (country != "" && !country.equals(getString(R.string.excluded_country), true)) {
                                val item = MarketTalkDataItem()
                                val date = Date(1000 * (row["DATE"] as String?)!!.toLong())
                                item.setDate(SimpleDateFormat("dd/MM/yyyy hh:mm aa").format(date))
                                item.setDocId(row["DOC_ID"].toString())
                                item.setIsCover(row["IS_COVER"].toString())
                                item.setStockCode(row["STOCK_CODE"].toString())
                                item.setStockName(row["STOCK_NAME"].toString())
                                item.setTitle(row["TITLE"].toString())
                                item.setSector(row["SECTOR"].toString())
                                item.setSectorName(row["SECTOR_NAME"].toString())
                                item.setCountry(row["COUNTRY"].toString())
                                item.setCountryCode(row["COUNTRY_CODE"].toString())
                                item.setUrl(row["URL"].toString())
                                item.setExchange(row["EXC"].toString())
                                item.setCurrency(row["CURRENCY"].toString())
                                item.setType(row["TYPE"].toString())
                                item.setCountValue(row["COUNT"].toString())
                                item.setReco(row["RECO"].toString())
                                item.setCountryName(row["COUNTRY_NAME"].toString())
                                item.setIndustryName(row["INDUSTRY_NAME"].toString())
                                item.setSequenceId(row["ID"].toString())
                                item.setRequestPos("5")
                                vietnamSectorItems.add(item)
                            }
                        }
                    }
                } else if ("" != requestFor && requestFor.startsWith("COUNTRY_RESEARCH_Indonesia_CN_LIST", true)) {
                    indonesiaCnLoaded = true
                    if (researchTable.size > 0) {
                        val keys = researchTable.keys()
                        while (keys.hasMoreElements()) {
                            val row = (researchTable[keys.nextElement() as String] as Hashtable<*, *>?)!!
                            var country = (row["COUNTRY"] ?: "").toString()
                            if (country == "") {
                                country = (row["COUNTRY_NAME"] ?: "").toString()
                            }
                            if (country != "" && !country.equals(getString(R.string.excluded_country), true)) {
                                val item = MarketTalkDataItem()
                                val date = Date(1000 * (row["DATE"] as String?)!!.toLong())
                                item.setDate(SimpleDateFormat("dd/MM/yyyy hh:mm aa").format(date))
                                item.setDocId(row["DOC_ID"].toString())
                                item.setIsCover(row["IS_COVER"].toString())
                                item.setStockCode(row["STOCK_CODE"].toString())
                                item.setStockName(row["STOCK_NAME"].toString())
                                item.setTitle(row["TITLE"].toString())
                                item.setSector(row["SECTOR"].toString())
                                item.setSectorName(row["SECTOR_NAME"].toString())
                                item.setCountry(row["COUNTRY"].toString())
                                item.setCountryCode(row["COUNTRY_CODE"].toString())
                                item.setUrl(row["URL"].toString())
                                item.setExchange(row["EXC"].toString())
                                item.setCurrency(row["CURRENCY"].toString())
                                item.setType(row["TYPE"].toString())
                                item.setCountValue(row["COUNT"].toString())
                                item.setReco(row["RECO"].toString())
                                item.setCountryName(row["COUNTRY_NAME"].toString())
                                item.setIndustryName(row["INDUSTRY_NAME"].toString())
                                item.setSequenceId(row["ID"].toString())
                                item.setRequestPos("6")
                                indonesiaCnItems.add(item)
                            }
                        }
                    }
                } else if ("" != requestFor && requestFor.startsWith("COUNTRY_RESEARCH_Indonesia_SECTOR_DETAILS", true)) {
                    indonesiaSectorLoaded = true
                    if (researchTable.size > 0) {
                        val keys = researchTable.keys()
                        while (keys.hasMoreElements()) {
                            val row = (researchTable[keys.nextElement() as String] as Hashtable<*, *>?)!!
                            var country = (row["COUNTRY"] ?: "").toString()
                            if (country == "") {
                                country = (row["COUNTRY_NAME"] ?: "").toString()
                            }
                            if (country != "" && !country.equals(getString(R.string.excluded_country), true)) {
                                val item = MarketTalkDataItem()
                                val date = Date(1000 * (row["DATE"] as String?)!!.toLong())
                                item.setDate(SimpleDateFormat("dd/MM/yyyy hh:mm aa").format(date))
                                item.setDocId(row["DOC_ID"].toString())
                                item.setIsCover(row["IS_COVER"].toString())
                                item.setStockCode(row["STOCK_CODE"].toString())
                                item.setStockName(row["STOCK_NAME"].toString())
                                item.setTitle(row["TITLE"].toString())
                                item.setSector(row["SECTOR"].toString())
                                item.setSectorName(row["SECTOR_NAME"].toString())
                                item.setCountry(row["COUNTRY"].toString())
                                item.setCountryCode(row["COUNTRY_CODE"].toString())
                                item.setUrl(row["URL"].toString())
                                item.setExchange(row["EXC"].toString())
                                item.setCurrency(row["CURRENCY"].toString())
                                item.setType(row["TYPE"].toString())
                                item.setCountValue(row["COUNT"].toString())
                                item.setReco(row["RECO"].toString())
                                item.setCountryName(row["COUNTRY_NAME"].toString())
                                item.setIndustryName(row["INDUSTRY_NAME"].toString())
                                item.setSequenceId(row["ID"].toString())
                                item.setRequestPos("6")
                                indonesiaSectorItems.add(item)
                            }
                        }
                    }
                } else if ("" != requestFor && requestFor.startsWith("FAVOURITES", true)) {
                    favouritesLoaded = true
                    if (researchTable.size > 0) {
                        val keys = researchTable.keys()
                        while (keys.hasMoreElements()) {
                            val row = (researchTable[keys.nextElement() as String] as Hashtable<*, *>?)!!
                            val item = MarketTalkDataItem()
                            item.setSequenceId(row["ID"].toString())
                            item.setCategory(row["CATEGORY"].toString())
                            item.setImage(row["IMAGE"].toString())
                            item.setSynopsis(row["SYNOPSIS"].toString())
                            favouritesItems.add(item)
                        }
                    }
                } else if (requestFor.isNotEmpty() && requestFor.equals("NEWS_LETTER_FY", true)) {
                    if (researchTable.size > 0) {
                        val keys = researchTable.keys()
                        while (keys.hasMoreElements()) {
                            val row = (researchTable[keys.nextElement() as String] as Hashtable<*, *>?)!!
                            val item = MarketTalkDataItem()
                            val date = row["Date"] as String?
                            // dates arrive as yyyy-MM-dd and are shown as dd/MM/yyyy
                            if (date != null && date.isNotEmpty() && date.length == 10) {
                                // Length is the only check. A 10-character value with a different
                                // layout is still cut at the same positions, and values of any
                                // other length leave the date unset.
                                item.setDate("${date.subSequence(8, 10)}/${date.subSequence(5, 7)}/${date.subSequence(0, 4)}")
                            }
                            item.setDocId(row["DOC_ID"].toString())
                            item.setCategory(row["Category"].toString())
                            item.setTitle(row["Title"].toString())
                            item.setSynopsis(row["Synopsis"].toString())
                            item.setUrl(row["URL"].toString())
                            item.setImage(row["Image"].toString())
                            item.setRequestPos("2")
                            item.sourceScreen = "COUNTRY_RESEARCH"
                            newsLetterItems.add(item)
                        }
                    }
                    return
                } else {
                    // Any other tag that passed the outer prefix test returns here without setting
                    // a flag. That includes a NEWS_LETTER_NEW tag with a suffix and a
                    // COUNTRY_RESEARCH tag that none of the twelve prefixes matched.
                    if (requestFor.isEmpty() || !requestFor.equals("NEWS_LETTER_NEW", true)) {
                        return
                    }
                    newsLetterNewLoaded = true
                    if (researchTable.size > 0) {
                        val keys = researchTable.keys()
                        while (keys.hasMoreElements()) {
                            val row = (researchTable[keys.nextElement() as String] as Hashtable<*, *>?)!!
                            val item = MarketTalkDataItem()
                            val date = row["DATE"] as String?
                            if (date != null && date.isNotEmpty() && date.length == 10) {
                                item.setDate("${date.subSequence(8, 10)}/${date.subSequence(5, 7)}/${date.subSequence(0, 4)}")
                            }
                            // Here the docId comes from ID, and ID_TYPE decides which rows are
                            // kept below.
                            item.setDocId(row["ID"].toString())
                            item.setIdType(row["ID_TYPE"].toString())
                            item.setTitle(row["TITLE"].toString())
                            item.setSequenceId(row["SEQUENCE"].toString())
                            item.setImage(row["IMAGE"].toString())
                            item.setCategory(row["CATEGORY"].toString())
                            item.setSynopsis(row["SYNOPSIS"].toString())
                            item.setUrl(row["URL"].toString())
                            item.setRequestPos("8")
                            item.sourceScreen = "COUNTRY_RESEARCH"
                            newsLetterNewItems.add(item)
                        }
                        // filter builds an ArrayList, so the cast to MutableList holds. The
                        // replacement discards any NEWS_LETTER_FY rows added earlier. It happens
                        // only when the table had rows; an empty reply leaves newsLetterItems as
                        // it was.
                        newsLetterItems = newsLetterNewItems.filter { it.idType == "extResource" } as MutableList<MarketTalkDataItem>
                    }
                }
                // Every country, favourites and accepted NEWS_LETTER_NEW reply tries the merge.
                // Only the reply that completes the fourteen flags does the work.
                processCountryResults()
                return
            } else if (requestFor != null && "" != requestFor && requestFor.contains("RESEARCH", true)) {
                if ("" != requestFor && requestFor.equals("RESEARCH_STRATEGY", true)) {
                    strategyResearchLoaded = true
                    if (researchTable.size > 0) {
                        val keys = researchTable.keys()
                        while (keys.hasMoreElements()) {
                            val row = (researchTable[keys.nextElement() as String] as Hashtable<*, *>?)!!
                            // Macro rows require COUNTRY and DATE. A row from the excluded country
                            // is skipped, as in the cover branches.
                            val country = row["COUNTRY"]!!.toString()
                            if (!country.equals(getString(R.string.excluded_country), true)) {
                                val item = MarketTalkDataItem()
                                val date = Date(1000 * (row["DATE"] as String?)!!.toLong())
                                SimpleDateFormat("dd-MM-yyyy HH:mm:ss")
                                item.setDate(SimpleDateFormat("dd/MM/yyyy hh:mm aa").format(date))
                                item.setCountValue(row["COUNT"].toString())
                                item.setType(row["TYPE"].toString())
                                item.setCountry(row["COUNTRY"].toString())
                                item.setTitle(row["TITLE"].toString())
                                item.setCountryCode(row["COUNTRY_CODE"].toString())
                                item.setDocId(row["DOC_ID"].toString())
                                item.setUrl(row["URL"].toString())
                                item.setProductName(row["PRODUCTNAME"].toString())
                                item.setCountValue(row["COUNT"].toString())
                                // requestPos runs from 1 to 5 across strategy, model portfolio,
                                // FX, economics and fixed income, matching the order of the
                                // strategy row.
                                item.setRequestPos("1")
                                // ID drives the descending sort in processStrategyResults.
                                item.setSequenceId(row["ID"].toString())
                                strategyResearchItems.add(item)
                            }
                        }
                    }
                } else if ("" != requestFor && requestFor.equals("RESEARCH_MODEL_PORTFOLIO", true)) {
                    modelPortfolioResearchLoaded = true
                    if (researchTable.size > 0) {
                        val keys = researchTable.keys()
                        while (keys.hasMoreElements()) {
                            val row = (researchTable[keys.nextElement() as String] as Hashtable<*, *>?)!!
                            val country = row["COUNTRY"]!!.toString()
                            if (!country.equals(getString(R.string.excluded_country), true)) {
                                val item = MarketTalkDataItem()
                                val date = Date(1000 * (row["DATE"] as String?)!!.toLong())
                                SimpleDateFormat("dd-MM-yyyy HH:mm:ss")
                                item.setDate(SimpleDateFormat("dd/MM/yyyy hh:mm aa").format(date))
                                item.setCountValue(row["COUNT"].toString())
                                item.setType(row["TYPE"].toString())
                                item.setCountry(row["COUNTRY"].toString())
                                item.setTitle(row["TITLE"].toString())
                                item.setCountryCode(row["COUNTRY_CODE"].toString())
                                item.setDocId(row["DOC_ID"].toString())
                                item.setUrl(row["URL"].toString())
                                item.setProductName(row["PRODUCTNAME"].toString())
                                item.setCountValue(row["COUNT"].toString())
                                item.setRequestPos("2")
                                item.setSequenceId(row["ID"].toString())
                                modelPortfolioResearchItems.add(item)
                            }
                        }
                    }
                } else if ("" != requestFor && requestFor.equals("RESEARCH_FX", true)) {
                    fxResearchLoaded = true
                    if (researchTable.size > 0) {
                        val keys = researchTable.keys()
                        while (keys.hasMoreElements()) {
                            val row = (researchTable[keys.nextElement() as String] as Hashtable<*, *>?)!!
                            val country = row["COUNTRY"]!!.toString()
                            if (!country.equals(getString(R.string.excluded_country), true)) {
                                val item = MarketTalkDataItem()
                                val date = Date(1000 * (row["DATE"] as String?)!!.toLong())
                                SimpleDateFormat("dd-MM-yyyy HH:mm:ss")
                                item.setDate(SimpleDateFormat("dd/MM/yyyy hh:mm aa").format(date))
                                item.setCountValue(row["COUNT"].toString())
                                item.setType(row["TYPE"].toString())
                                item.setCountry(row["COUNTRY"].toString())
                                item.setTitle(row["TITLE"].toString())
                                item.setCountryCode(row["COUNTRY_CODE"].toString())
                                item.setDocId(row["DOC_ID"].toString())
                                item.setUrl(row["URL"].toString())
                                item.setProductName(row["PRODUCTNAME"].toString())
                                item.setCountValue(row["COUNT"].toString())
                                item.setRequestPos("3")
                                item.setSequenceId(row["ID"].toString())
                                fxResearchItems.add(item)
                            }
                        }
                    }
                } else if ("" != requestFor && requestFor.equals("RESEARCH_ECONOMICS", true)) {
                    economicsResearchLoaded = true
                    if (researchTable.size > 0) {
                        val keys = researchTable.keys()
                        while (keys.hasMoreElements()) {
                            val row = (researchTable[keys.nextElement() as String] as Hashtable<*, *>?)!!
                            val country = row["COUNTRY"]!!.toString()
                            if (!country.equals(getString(R.string.excluded_country), true)) {
                                val item = MarketTalkDataItem()
                                val date = Date(1000 * (row["DATE"] as String?)!!.toLong())
                                SimpleDateFormat("dd-MM-yyyy HH:mm:ss")
                                item.setDate(SimpleDateFormat("dd/MM/yyyy hh:mm aa").format(date))
                                item.setCountValue(row["COUNT"].toString())
                                item.setType(row["TYPE"].toString())
                                item.setCountry(row["COUNTRY"].toString())
                                item.setTitle(row["TITLE"].toString())
                                item.setCountryCode(row["COUNTRY_CODE"].toString())
                                item.setDocId(row["DOC_ID"].toString())
                                item.setUrl(row["URL"].toString())
                                item.setProductName(row["PRODUCTNAME"].toString())
                                item.setCountValue(row["COUNT"].toString())
                                item.setRequestPos("4")
                                item.setSequenceId(row["ID"].toString())
                                economicsResearchItems.add(item)
                            }
                        }
                    }
                } else {
                    // Any other tag containing RESEARCH returns here without setting a flag or
                    // running the merge.
                    if ("" == requestFor || !requestFor.equals("RESEARCH_FIXED_INCOME", true)) {
                        return
                    }
                    fixedIncomeResearchLoaded = true
                    if (researchTable.size > 0) {
                        val keys = researchTable.keys()
                        while (keys.hasMoreElements()) {
                            val row = (researchTable[keys.nextElement() as String] as Hashtable<*, *>?)!!
                            val country = row["COUNTRY"]!!.toString()
                            if (!country.equals(getString(R.string.excluded_country), true)) {
                                val item = MarketTalkDataItem()
                                val date = Date(1000 * (row["DATE"] as String?)!!.toLong())
                                SimpleDateFormat("dd-MM-yyyy HH:mm:ss")
                                item.setDate(SimpleDateFormat("dd/MM/yyyy hh:mm aa").format(date))
                                item.setCountValue(row["COUNT"].toString())
                                item.setType(row["TYPE"].toString())
                                item.setCountry(row["COUNTRY"].toString())
                                item.setTitle(row["TITLE"].toString())
                                item.setCountryCode(row["COUNTRY_CODE"].toString())
                                item.setDocId(row["DOC_ID"].toString())
                                item.setUrl(row["URL"].toString())
                                item.setProductName(row["PRODUCTNAME"].toString())
                                item.setCountValue(row["COUNT"].toString())
                                item.setRequestPos("5")
                                item.setSequenceId(row["ID"].toString())
                                fixedIncomeResearchItems.add(item)
                            }
                        }
                    }
                }
                // Only the five accepted macro tags reach this call.
                processStrategyResults()
                return
            } else if (requestFor != null && "" != requestFor && requestFor.equals("SPECIALS_NEW", true)) {
                if (researchTable.size > 0) {
                    val keys = researchTable.keys()
                    while (keys.hasMoreElements()) {
                        val row = (researchTable[keys.nextElement() as String] as Hashtable<*, *>?)!!
                        val item = MarketTalkDataItem()
                        item.setDocId(row["ID"].toString())
                        item.setIdType(row["ID_TYPE"].toString())
                        item.setType(row["CATEGORY"].toString())
                        item.setTitle(row["TITLE"].toString())
                        item.setSequenceId(row["SEQUENCE"].toString())
                        item.setImage(row["IMAGE"].toString())
                        // row["DATE"].toString() gives "null" for a missing date. Its length of 4
                        // fails the length test, so the date stays unset.
                        val date = row["DATE"].toString()
                        if (date.isNotEmpty() && date.length == 10) {
                            item.setDate("${date.subSequence(8, 10)}/${date.subSequence(5, 7)}/${date.subSequence(0, 4)}")
                        }
                        item.setSummary(row["SYNOPSIS"].toString())
                        item.setUrl(row["URL"].toString())
                        item.setFromScreen("SPECIALS")
                        specialsItems.add(item)
                    }
                }
                // external resources take the sequence of the research item listed before them
                var sequenceId = "0"
                // The loop follows Hashtable enumeration order, so the research row counted as
                // listed before is whichever the enumeration produced. Example: research with
                // sequence 3, extResource, extResource, research with sequence 7, extResource
                // gives the extResource rows 3, 3 and 7. An extResource row before any research
                // row gets 0.
                for (item in specialsItems) {
                    if (item.idType.equals("research")) {
                        sequenceId = item.sequenceId
                        continue
                    }
                    if (item.idType.equals("extResource")) {
                        item.setSequenceId(sequenceId)
                    }
                }
                // Only extResource rows survive; the research rows served only to lend their
                // sequence ids.
                specialsItems = specialsItems.filterTo(ArrayList()) { it.idType == "extResource" }
                val comparator = Collections.reverseOrder(DateComparator("dd/MM/yyyy"))
                // Sorted with the reversed dd/MM/yyyy DateComparator before deduplication, so the
                // row kept for each type is the first one in that order.
                Collections.sort(specialsItems, comparator)
                // Keeps the first row of each type, comparing types without case: types Podcast,
                // podcast and Video keep only the first Podcast row and the Video row.
                // specialsUniqueItems is not cleared first, so a type already present from an
                // earlier SPECIALS_NEW reply also counts as a duplicate.
                for (i in specialsItems.indices) {
                    val specialsItem = specialsItems[i]
                    var isDuplicate = false
                    for (uniqueItem in specialsUniqueItems) {
                        if (uniqueItem.type.equals(specialsItem.type, true)) {
                            isDuplicate = true
                        }
                    }
                    if (!isDuplicate) {
                        specialsUniqueItems.add(specialsItem)
                    }
                }
                val otherItems = ArrayList<MarketTalkDataItem>()
                var podcastItem: MarketTalkDataItem? = null
                var youtubeItem: MarketTalkDataItem? = null
                var interviewItem: MarketTalkDataItem? = null
                // Picks out one podcast, one youtube and one Prime Time Interviews item by
                // case-insensitive prefix. If two unique types share a prefix, such as "podcast a"
                // and "podcast b", the later one replaces the earlier, which is then shown
                // nowhere. Everything else goes to otherItems.
                for (specialsUniqueItem in specialsUniqueItems) {
                    if (specialsUniqueItem.type != null && specialsUniqueItem.type.startsWith("podcast", true)) {
                        podcastItem = specialsUniqueItem
                        continue
                    }
                    if (specialsUniqueItem.type != null && specialsUniqueItem.type.startsWith("youtube", true)) {
                        youtubeItem = specialsUniqueItem
                        continue
                    }
                    if (specialsUniqueItem.type != null && specialsUniqueItem.type.startsWith("Prime Time Interviews", true)) {
                        interviewItem = specialsUniqueItem
                        continue
                    }
                    otherItems.add(specialsUniqueItem)
                }
                // Podcast, youtube and interview go first, then the rest. The stable sort by
                // sequenceId keeps this order among equal ids and puts non-numeric ids, mapped to
                // null, at the front.
                if (podcastItem != null) specialsOrderedItems.add(podcastItem)
                if (youtubeItem != null) specialsOrderedItems.add(youtubeItem)
                if (interviewItem != null) specialsOrderedItems.add(interviewItem)
                if (otherItems.isNotEmpty()) specialsOrderedItems.addAll(otherItems)
                specialsOrderedItems.sortBy { it.sequenceId?.toIntOrNull() }
                specialsAdapter.setItems(specialsOrderedItems)
                specialsAdapter.notifyDataSetChanged()
                specialsLoaded = true
                tryHideProgress()
                return
            } else {
                // Detail replies fill the synopsis of every item whose docId matches, in the
                // country row, the strategy row and the trending card. If the same docId appears
                // in two rows, both are updated.
                if (requestFor != null && "" != requestFor && requestFor.startsWith("DESCRIPTION", true)) {
                    for (i in countryCommonItems.indices) {
                        if ("" != requestFor && requestFor.equals("DESCRIPTION" + countryCommonItems[i].docId, true)) {
                            if (researchTable.size > 0) {
                                val keys = researchTable.keys()
                                while (keys.hasMoreElements()) {
                                    val row = (researchTable[keys.nextElement() as String] as Hashtable<*, *>?)!!
                                    // Rows are scanned in enumeration order. Each row whose
                                    // contentType is not P writes a single space, and the first P
                                    // row writes its content and stops the scan. Example: rows [H,
                                    // P] give the P content, a lone row [H] gives " ", and an
                                    // empty table leaves the synopsis untouched.
                                    val contentType = row["contentType"].toString()
                                    if (!contentType.equals("null", true) && contentType.equals("P", true)) {
                                        countryCommonItems[i].setSynopsis(row["content"].toString())
                                        break
                                    }
                                    countryCommonItems[i].setSynopsis(" ")
                                }
                            }
                            updateCountryVisibility()
                            if (countryCommonItems.isNotEmpty()) {
                                countryResearchadapter.setItems(countryCommonItems)
                                // The same list is passed again, and only the changed row is
                                // redrawn.
                                countryResearchadapter.notifyItemChanged(i)
                            }
                        }
                    }
                    for (i in strategyAndMoreItems.indices) {
                        if ("" != requestFor && requestFor.equals("DESCRIPTION" + strategyAndMoreItems[i].docId, true)) {
                            if (researchTable.size > 0) {
                                val keys = researchTable.keys()
                                while (keys.hasMoreElements()) {
                                    val row = (researchTable[keys.nextElement() as String] as Hashtable<*, *>?)!!
                                    val contentType = row["contentType"].toString()
                                    if (!contentType.equals("null", true) && contentType.equals("P", true)) {
                                        strategyAndMoreItems[i].setSynopsis(row["content"].toString())
                                        break
                                    }
                                    strategyAndMoreItems[i].setSynopsis(" ")
                                }
                            }
                            updateStrategyVisibility()
                            if (strategyAndMoreItems.isNotEmpty()) {
                                strategyFxMacroadapter.setItems(strategyAndMoreItems)
                                strategyFxMacroadapter.notifyItemChanged(i)
                            }
                        }
                    }
                    if (::trendingItem.isInitialized && "" != requestFor) {
                        if (requestFor.equals("DESCRIPTION" + trendingItem.docId, true)) {
                            if (researchTable.size > 0) {
                                val keys = researchTable.keys()
                                while (keys.hasMoreElements()) {
                                    val row = (researchTable[keys.nextElement() as String] as Hashtable<*, *>?)!!
                                    val contentType = row["contentType"].toString()
                                    if (!contentType.equals("null", true) && contentType.equals("P", true)) {
                                        trendingItem.setSynopsis(row["content"].toString())
                                        break
                                    }
                                    trendingItem.setSynopsis(" ")
                                }
                            }
                            setupUIForTrending(trendingItem)
                        }
                    }
                }
                // Any tag not handled above is ignored, for example a DESCRIPTION for a docId that
                // no shown item has.
                return
            }
            // Only the three cover branches fall through to here; every other branch returns
            // first. Each cover reply therefore retries the trending merge, which acts once all
            // three have arrived.
            processTrendingData()
        }
    }

    /**
     * A raw response marks the account as logged out in AccountDetails before the base class
     * handles it.
     */
    override fun onRawResponse(message: String, modifiers: ExternalModifiers?) {
        AccountDetails.getInstance(context).setLoginStatus(false)
        super.onRawResponse(message, modifiers)
    }

    /**
     * On every resume the trending bookmark state is looked up again off the main thread, and the
     * button is updated on Main. The docId test here compares with "null" case-sensitively, unlike
     * the request helpers. Every adapter that exists is then told to redraw all its rows.
     */
    override fun onResume() {
        super.onResume()
        if (::trendingItem.isInitialized) {
            CoroutineScope(Dispatchers.IO).launch {
                if (trendingItem.docId != null && !trendingItem.docId.equals("null") && trendingItem.docId.isNotEmpty()) {
                    isLiked = viewModel.isBookmarkExist(trendingItem.docId)
                    withContext(Dispatchers.Main) {
                        trendingLikeBtn.isSelected = isLiked
                    }
                }
            }
        }
        if (::countryResearchadapter.isInitialized) countryResearchadapter.notifyDataSetChanged()
        if (::strategyFxMacroadapter.isInitialized) strategyFxMacroadapter.notifyDataSetChanged()
        if (::specialsAdapter.isInitialized) specialsAdapter.notifyDataSetChanged()
    }

    /**
     * Ends the host's loading indicator whenever state is saved, whether or not the sections have
     * loaded.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        progressListener.onCancelled()
    }

    /**
     * Image and background are both chosen from the same liked flag, so they always match.
     * Reads isLiked; requireContext() throws if the fragment is detached, and it must run on the
     * main thread.
     */
    private fun updateTrendingLikeIcon() {
        if (isLiked) {
            // drawables for the bookmarked state
            trendingLikeBtn.setImageDrawable(ContextCompat.getDrawable(requireContext(), R.drawable.ic_liked_round))
            trendingLikeBtn.background =
                ContextCompat.getDrawable(requireContext(), R.drawable.game_low_budget_background)
        } else {
            // drawables for the default state
            trendingLikeBtn.setImageDrawable(ContextCompat.getDrawable(requireContext(), R.drawable.ic_like_round))
            trendingLikeBtn.background =
                ContextCompat.getDrawable(requireContext(), R.drawable.ic_circle_icon_background)
        }
    }

    /**
     * Looks up the trending item's bookmark. If it is not bookmarked, the item is added through
     * viewModel and the button switches to the bookmarked drawables on the main thread. isLiked
     * keeps the lookup result, false in that case, after the bookmark is added. context!! throws
     * if the fragment has been detached by then, and trendingItem is read without an isInitialized
     * check.
     */
    private suspend fun loadTrendingLikeState() {
        if (trendingItem.docId == null || trendingItem.docId == "null" || !trendingItem.docId.isNotEmpty())
            return
        isLiked = viewModel.isBookmarkExist(trendingItem.docId)
        withContext(Dispatchers.Main) {
            if (!isLiked) {
                viewModel.addBookmark(trendingItem)
                // drawables for the bookmarked state
                trendingLikeBtn.setImageDrawable(
                    ContextCompat.getDrawable(
                        this@ResearchFragment.context!!,
                        R.drawable.ic_liked_round
                    )
                )
                trendingLikeBtn.background = ContextCompat.getDrawable(
                    this@ResearchFragment.context!!,
                    R.drawable.game_low_budget_background
                )
            }
        }
    }

    // Looks up the bookmark state of the trending document, then updates the like icon on the main thread
    private suspend fun setupUIForTrendingDoc(trendingItem: MarketTalkDataItem) {
        // Return if docId is null, "null" or empty
        if (trendingItem.docId == null || trendingItem.docId == "null" || trendingItem.docId.isEmpty()) return
        // updateTrendingLikeIcon reads isLiked, so it must be set before switching threads.
        isLiked = viewModel.isBookmarkExist(trendingItem.docId)
        withContext(Dispatchers.Main) { updateTrendingLikeIcon()  }
    }
}
