package com.brivibex.ket.marketinsight.revamp

import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import insight.MarketTalkDataItem
import app.ui.KeCommonFragment
import app.ui.ResultTableActivity
import com.brivibex.ket.CustomResponseHandler
import com.brivibex.ket.marketinsight.revamp.Bookmark.viewmodel.SharedViewModel
import com.brivibex.parser.util.ExternalModifiers
import delegate.PropertyDelegate
import java.util.Hashtable

/**
 * Fragment for the home market-insight screen; fills the top items, the horizontal For You and
 * market talk rows, and reacts to failed requests.
 */
class HomeFragment : KeCommonFragment() {
    private var emptyStateLayout: LinearLayout? = null
    private var thailandSectorDetails: Boolean = false
    private var vietnamSectorDetails: Boolean = false
    private var indonesiaSectorDetails: Boolean = false
    private var philippinesSectorDetails: Boolean = false
    private var researchStrategy: Boolean = false
    private var modelPortfolioLoaded: Boolean = false
    private var fxResearchLoaded: Boolean = false
    private var economicsLoaded: Boolean = false
    private var fixedIncomeLoaded: Boolean = false
    private var favourites: Boolean = false
    private var newsLetterNew: Boolean = false
    private var forYouRecycler: RecyclerView? = null
    private var dataLoaded: Boolean = false
    private var loader: CustomResponseHandler? = null

    private var headerDate: TextView? = null

    private var forYouRecyclerView: RecyclerView? = null

    /**
     * Counts failed SPECIALS_NEW requests. When it equals specialsCategories.size, the favourites
     * flag is set; a count that passes the size never sets it.
     */
    private var specialsRequestCount = 0

    private var headerTitle: TextView? = null
    private var headerSubtitle: TextView? = null

    private lateinit var ICustomProgressBar: SelectionListener

    private var synopsisView: TextView? = null
    private var captionText: TextView? = null
    private lateinit var viewModel: SharedViewModel
    private var dateText: TextView? = null
    private var categoryView: TextView? = null
    private var changeText: TextView? = null
    private var percentText: TextView? = null
    private var secondaryView: TextView? = null

    private var countText: TextView? = null
    private var forYouPriceView: TextView? = null
    private var footerView: TextView? = null
    private var forYouAdapter: ForYouRecyclerviewAdapter? = null
    private var marketTalkAdapter: ModelPortfolioAdapter? = null
    private var prevButton: ImageButton? = null
    private var nextButton: ImageButton? = null

    private var imageView: ImageView? = null
    private var singaporeCnList: Boolean = false
    private var malaysiaCnList: Boolean = false
    private var thailandCnList: Boolean = false
    private var vietnamCnList: Boolean = false
    private var indonesiaCnList: Boolean = false
    private var philippinesCnList: Boolean = false
    private var singaporeSectorDetails: Boolean = false
    private var malaysiaSectorDetails: Boolean = false
    private var forYouItems: MutableList<MarketTalkDataItem> = ArrayList()
    private var modelPortfolioItems: List<MarketTalkDataItem> = ArrayList()

    private var forYouItems2: List<MarketTalkDataItem> = ArrayList()
    private val latestItems: List<MarketTalkDataItem> = ArrayList()
    private val archivedItems: List<MarketTalkDataItem> = ArrayList()
    private val favouriteItems2: List<MarketTalkDataItem> = ArrayList()

    private val marketItems: ArrayList<MarketTalkDataItem> = ArrayList()

    private val forYouItems3: ArrayList<MarketTalkDataItem> = ArrayList()
    private var latestSortedItems: List<MarketTalkDataItem> = ArrayList()

    private val homeHighlightItems: MutableList<MarketTalkDataItem> = ArrayList()
    private var descriptionItems: List<MarketTalkDataItem> = ArrayList()

    private var bookmarkRecords: ArrayList<Hashtable<String, Any>> = ArrayList()
    private var itemNames: MutableList<String?> = ArrayList()

    private val homeItems: MutableList<MarketTalkDataItem> = ArrayList()
    private lateinit var booleanDelegate: PropertyDelegate<Boolean>

    private lateinit var specialsItems: ArrayList<MarketTalkDataItem>
    private var specialsCategories: ArrayList<String> = ArrayList()
    private lateinit var finalCategoryList: ArrayList<String>

    /**
     * The first item fills the header views and the second fills the secondary row. A field that
     * is null or empty leaves its view's earlier text in place. The arrows are shown even when the
     * list is empty.
     */
    private fun bindTopItems(item: List<MarketTalkDataItem>) {
        prevButton!!.visibility = View.VISIBLE
        nextButton!!.visibility = View.VISIBLE

        if (item.isNotEmpty()) {
            var s: String
            var c: String

            if (item[0].stockName != null) {
                if (item[0].stockName!!.isNotEmpty()) {
                    s = ResultTableActivity.specialCharacterDecoding(item[0].stockName!!)

                    headerTitle!!.text = s
                }
            }

            if (item[0].title != null) {
                if (item[0].title!!.isNotEmpty()) {
                    s = ResultTableActivity.specialCharacterDecoding(item[0].title!!)
                    headerSubtitle!!.text = s
                }
            }

            if (item[0].synopsis != null) {
                if (item[0].synopsis!!.isNotEmpty()) {
                    s = ResultTableActivity.specialCharacterDecoding(item[0].synopsis!!)
                    synopsisView!!.text = s
                }
            }

            if (item[0].displayDate != null) {
                if (item[0].displayDate!!.isNotEmpty()) {
                    c = item[0].displayDate!!
                    captionText!!.text = c
                }
            }

            // A null category does not equal "Daily Newsletters", so it takes the stock-name
            // branch below.
            val category = item[1].category

            if ("Daily Newsletters".equals(category, ignoreCase = true)) {
                if (item[1].category != null) {
                    if (item[1].category!!.isNotEmpty()) {
                        s = ResultTableActivity.specialCharacterDecoding(item[1].category!!)
                        categoryView!!.text = s
                    }
                }

                if (item[1].title != null) {
                    if (item[1].title!!.isNotEmpty()) {
                        s = ResultTableActivity.specialCharacterDecoding(item[1].title!!)
                        changeText!!.text = s
                    }
                }

                if (item[1].synopsis != null) {
                    if (item[1].synopsis!!.isNotEmpty()) {
                        s = ResultTableActivity.specialCharacterDecoding(item[1].synopsis!!)
                        percentText!!.text = s
                    }
                }

                // Returning here only skips the secondary date; every other field is already set.
                if (item[1].displayDate == null || item[1].displayDate!!.isEmpty()) {
                    return
                }

                c = item[1].displayDate!!

                secondaryView!!.text = c
            } else {
                if (item[1].stockName != null) {
                    if (item[1].stockName!!.isNotEmpty()) {
                        s = ResultTableActivity.specialCharacterDecoding(item[1].stockName!!)
                        categoryView!!.text = s
                    }
                }

                if (item[1].title != null) {
                    if (item[1].title!!.isNotEmpty()) {
                        s = ResultTableActivity.specialCharacterDecoding(item[1].title!!)
                        changeText!!.text = s
                    }
                }

                if (item[1].synopsis != null) {
                    if (item[1].synopsis!!.isNotEmpty()) {
                        s = ResultTableActivity.specialCharacterDecoding(item[1].synopsis!!)
                        percentText!!.text = s
                    }
                }

                if (item[1].displayDate == null || item[1].displayDate!!.isEmpty()) {
                    return
                }

                c = item[1].displayDate!!

                secondaryView!!.text = c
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
        ICustomProgressBar.onSelectionChanged("Loading", false)
        resetAndRequestAll()
        resetSpecials()

        requestModelPortfolioList()
    }

    /**
     * Exactly one of the For You row and countText is visible; countText stands in when the list
     * is empty.
     */
    private fun updateForYouVisibility() {
        if (forYouItems.isEmpty()) {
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
        marketTalkAdapter = ModelPortfolioAdapter(context)
        forYouRecyclerView?.adapter = marketTalkAdapter
    }

    /**
     * Read through booleanDelegate on every access; this throws if booleanDelegate has not been
     * initialised.
     */
    private val isFlagEnabled: Boolean
        get() = booleanDelegate.getValue(this, ::isFlagEnabled)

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
                    researchStrategy = true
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
                            favourites = true
                        }
                    } else {
                        // An unrecognised request leaves every flag unchanged and skips
                        // finishLoading().
                        return@run
                    }
                }

                finishLoading()
            }

            // Holds whenever at least one of itemNames and bookmarkRecords is empty. The exchange
            // code is added even when it is null.
            if ((itemNames.isEmpty() && bookmarkRecords.isEmpty()) || (itemNames.isEmpty() && !bookmarkRecords.isEmpty()) || (!itemNames.isEmpty() && bookmarkRecords.isEmpty())) {
                itemNames.add(exchangeCode)
            } else if (!(itemNames.isEmpty() || bookmarkRecords.isEmpty()) || (!itemNames.isEmpty() && !bookmarkRecords.isEmpty())) {
                itemNames.add(exchangeCode)

                // With no For You items, both lists are cleared, so the next failed response takes
                // the branch above.
                if (!request.isNullOrEmpty() && request.equals("FIXED_INCOME_FOR_YOU", ignoreCase = true)) {
                    if (forYouItems.size > 0) {
                        forYouRecycler?.visibility = View.VISIBLE
                        countText?.visibility = View.GONE

                        // A single item needs no sorting.
                        if (forYouItems.size > 1) {
                            forYouItems.sortWith(VisitCountDescComparator())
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
                // Reads latestSortedItems[1], so the latest list must hold at least two items when
                // the highlights are non-empty.
                if (!request.isNullOrEmpty() && request.equals("NEWS_LETTER", ignoreCase = true)) {
                    if (!homeHighlightItems.isEmpty()) {
                        // homeItems is never cleared here, so every item it holds is added again
                        // to the highlights on each call.
                        homeItems.add(latestSortedItems[1])
                        homeHighlightItems.addAll(homeItems)

                        if (!homeHighlightItems.isEmpty()) {
                            for (i in 0 until homeHighlightItems.size) {
                                addArchivedItem(homeHighlightItems[i])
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
}
