/*
 * Shows a description text and up to four horizontal rows of model-portfolio cards, filled from
 * two requests sent when the view is created. onCreateView binds the views, gives each row a
 * horizontal layout manager and its own ModelPortfolioAdapter, then sends the description and
 * portfolio requests through MarketInsightRequests using the handler of a CustomResponseHandler
 * built around this fragment. Results come back to onResponse or onErrorResponse, and the
 * REQUEST_FOR modifier picks the branch. Portfolio rows are grouped by section title, and each of
 * the first four groups becomes one row sorted by sequence. The host activity, which must
 * implement SelectionListener, shows a loading state that is cancelled after each processed
 * response, each error and each state save.
 */
package com.brivibex.ket.marketinsight.revamp

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import d4.InsightItem as MarketTalkDataItem
import app.ui.KeCommonFragment
import app.ui.ResultTableActivity
import com.brivibex.ket.CustomResponseHandler
import com.brivibex.ket.R
import com.brivibex.ket.account.AccountDetails
import com.brivibex.parser.responses.ResponseParser
import com.brivibex.parser.util.ExternalModifiers
import java.util.Enumeration
import java.util.Hashtable

class ModelPortfolioFragment : KeCommonFragment() {
    private lateinit var modelPortfolioDescriptionTextView: TextView
    /**
     * Nullable because the layout lookup may find nothing; every use goes through a safe call, so
     * a missing row is skipped rather than crashing.
     */
    private var modelPortfolioRecycler1: RecyclerView? = null
    private var modelPortfolioRecycler2: RecyclerView? = null
    private var modelPortfolioRecycler3: RecyclerView? = null
    private var modelPortfolioRecycler4: RecyclerView? = null
    /**
     * Created in onCreateView before either request is sent, because both request methods read its
     * handler and the lateinit field would throw if they ran first.
     */
    private lateinit var modelFragmentResponse: CustomResponseHandler
    private lateinit var modelPortfolioAdapter1: ModelPortfolioAdapter
    private lateinit var modelPortfolioAdapter2: ModelPortfolioAdapter
    private lateinit var modelPortfolioAdapter3: ModelPortfolioAdapter
    private lateinit var modelPortfolioAdapter4: ModelPortfolioAdapter
    private lateinit var noDataTextView1: TextView
    private lateinit var noDataTextView2: TextView
    private lateinit var noDataTextView3: TextView
    private lateinit var noDataTextView4: TextView
    private lateinit var modelPortfolioTitle1: TextView
    private lateinit var modelPortfolioTitle2: TextView
    private lateinit var modelPortfolioTitle3: TextView
    private lateinit var modelPortfolioTitle4: TextView
    /**
     * Set in onAttach by casting the host context, so it is ready before onCreateView reports
     * "Loading...".
     */
    private lateinit var progressListener: SelectionListener
    /**
     * The four row lists are replaced by the grouped lists in onResponse, so these initial empty
     * lists only stand until the first portfolio response arrives.
     */
    private var modelPortfolioItems1: MutableList<MarketTalkDataItem> = ArrayList()
    private var modelPortfolioItems2: MutableList<MarketTalkDataItem> = ArrayList()
    private var modelPortfolioItems3: MutableList<MarketTalkDataItem> = ArrayList()
    private var modelPortfolioItems4: MutableList<MarketTalkDataItem> = ArrayList()
    /**
     * Collects every parsed portfolio item across responses, and only resetAndRequestPortfolios
     * clears it. A second portfolio response without a reset would therefore group old and new
     * items together.
     */
    private var allPortfolioItems: MutableList<MarketTalkDataItem> = ArrayList()

    /**
     * The adapter is created even when the recycler is null, so the lateinit adapter is always set
     * before onResponse calls setItems on it.
     */
    private fun setupPortfolioRecycler1() {
        modelPortfolioRecycler1?.layoutManager =
            LinearLayoutManager(requireActivity(), RecyclerView.HORIZONTAL, false)
        modelPortfolioAdapter1 = ModelPortfolioAdapter(context)
        modelPortfolioRecycler1?.adapter = modelPortfolioAdapter1
    }

    private fun setupPortfolioRecycler2() {
        modelPortfolioRecycler2?.layoutManager =
            LinearLayoutManager(requireActivity(), RecyclerView.HORIZONTAL, false)
        modelPortfolioAdapter2 = ModelPortfolioAdapter(requireActivity())
        modelPortfolioRecycler2?.adapter = modelPortfolioAdapter2
    }

    private fun setupPortfolioRecycler3() {
        modelPortfolioRecycler3?.layoutManager =
            LinearLayoutManager(requireActivity(), RecyclerView.HORIZONTAL, false)
        modelPortfolioAdapter3 = ModelPortfolioAdapter(requireActivity())
        modelPortfolioRecycler3?.adapter = modelPortfolioAdapter3
    }

    private fun setupPortfolioRecycler4() {
        modelPortfolioRecycler4?.layoutManager =
            LinearLayoutManager(requireActivity(), RecyclerView.HORIZONTAL, false)
        modelPortfolioAdapter4 = ModelPortfolioAdapter(requireActivity())
        modelPortfolioRecycler4?.adapter = modelPortfolioAdapter4
    }

    /**
     * The reply arrives asynchronously in onResponse with REQUEST_FOR set to
     * MARKET_PORTFOLIO_DESCRIPTION.
     */
    private fun requestMarketPortfolioDescription() {
        val handler: Handler = modelFragmentResponse.getHandler()
        MarketInsightRequests(handler, context).getMarketPortfolioDescription()
    }

    /**
     * Clears all row lists first so a fresh response starts from empty groups instead of appending
     * to earlier ones.
     */
    private fun resetAndRequestPortfolios() {
        modelPortfolioItems1.clear()
        modelPortfolioItems2.clear()
        modelPortfolioItems3.clear()
        modelPortfolioItems4.clear()
        allPortfolioItems.clear()
        val handler: Handler = modelFragmentResponse.getHandler()
        MarketInsightRequests(handler, context).getModelPortfolios()
    }

    /**
     * Must run after bindViews, otherwise every recycler is still null and the safe calls silently
     * attach nothing.
     */
    private fun setupRecyclerViews() {
        setupPortfolioRecycler1()
        setupPortfolioRecycler2()
        setupPortfolioRecycler3()
        setupPortfolioRecycler4()
    }

    private fun bindViews(view: View) {
        modelPortfolioDescriptionTextView =
            view.findViewById(R.id.modelPortfolioDescriptionTextView)
        modelPortfolioRecycler1 = view.findViewById(R.id.modelPortfolioRecycler1)
        modelPortfolioRecycler2 = view.findViewById(R.id.modelPortfolioRecycler2)
        modelPortfolioRecycler3 = view.findViewById(R.id.modelPortfolioRecycler3)
        modelPortfolioRecycler4 = view.findViewById(R.id.modelPortfolioRecycler4)

        val modelPortfolioCardLayout = view.findViewById<LinearLayout>(R.id.modelPortfolioCardLayout)
        modelPortfolioTitle1 = view.findViewById(R.id.modelPortfolioTitle1)
        modelPortfolioTitle2 = view.findViewById(R.id.modelPortfolioTitle2)
        modelPortfolioTitle3 = view.findViewById(R.id.modelPortfolioTitle3)
        // The fourth title is looked up by a different id pattern from the other three; the field
        // still holds the fourth row's heading.
        modelPortfolioTitle4 = view.findViewById(R.id.thematic_model_textview)
        noDataTextView1 = view.findViewById(R.id.no_data_textview1)
        noDataTextView2 = view.findViewById(R.id.no_data_textview2)
        noDataTextView3 = view.findViewById(R.id.no_data_textview3)
        noDataTextView4 = view.findViewById(R.id.no_data_textview4)
    }

    /**
     * The branch is chosen from the modifiers: their string form equal to "{}", a MODEL_PORTFOLIOS
     * request, an ETF request, or anything else, including null modifiers, which is passed to the
     * superclass.
     */
    override fun onErrorResponse(responseCode: Int, message: String?, modifiers: ExternalModifiers?) {
        val from = modifiers?.getModifier("REQUEST_FOR") as String?
        if (modifiers.toString() == "{}") {
            if (modelPortfolioItems1.isEmpty()) {
                modelPortfolioRecycler1?.visibility = View.GONE
                noDataTextView1.visibility = View.VISIBLE
            }
            if (modelPortfolioItems2.isEmpty()) {
                modelPortfolioRecycler2?.visibility = View.GONE
                noDataTextView2.visibility = View.VISIBLE
            }
            if (modelPortfolioItems3.isEmpty()) {
                modelPortfolioRecycler3?.visibility = View.GONE
                noDataTextView3.visibility = View.VISIBLE
            }
            if (modelPortfolioItems4.isEmpty()) {
                modelPortfolioRecycler4?.visibility = View.GONE
                noDataTextView4.visibility = View.VISIBLE
            }

        } else if (from != null && from.isNotEmpty() && from.equals(
                "MODEL_PORTFOLIOS",
                ignoreCase = true
            )
        ) {
            // A failed portfolio request hides all four rows but shows only the first row's
            // no-data text.
            modelPortfolioRecycler1?.visibility = View.GONE
            modelPortfolioRecycler2?.visibility = View.GONE
            modelPortfolioRecycler3?.visibility = View.GONE
            modelPortfolioRecycler4?.visibility = View.GONE
            noDataTextView1.visibility = View.VISIBLE
        } else if (from != null && from.isNotEmpty() && from.equals("ETF", ignoreCase = true)) {
            if (modelPortfolioItems2.isEmpty()) {
                modelPortfolioRecycler2?.visibility = View.GONE
                noDataTextView2.visibility = View.VISIBLE
            }

        } else {
            super.onErrorResponse(responseCode, message, modifiers)
        }
        // Runs in every branch, including the superclass fallback, so the loading indicator is
        // always dismissed after an error.
        progressListener.onCancelled()
    }

    /**
     * Fires once for each reply, whether it belongs to the description request or the portfolio
     * request.
     */
    override fun onResponse(response: ResponseParser?) {
        // Returns early when the fragment is detached, because the code below touches views and
        // the host listener.
        if (!isAdded) return
        super.onResponse(response)
        // Only responses with code 592 are processed. Any other code is handled by the superclass
        // and leaves the loading state as it is.
        if (response!!.getResponseCode() == 592) {
            progressListener.onSelectionChanged("Loading", false)
            // VALUES maps a row key to a field map. External Modifier carries REQUEST_FOR, which
            // tells the two requests apart.
            val data = response.getValue("VALUES") as Hashtable<String, Hashtable<String, Any>>
            val externalModifiers = response.getValue("External Modifier") as Hashtable<String, Any>
            val requestFor = externalModifiers["REQUEST_FOR"] as String?
            Log.d("MYLOG", "response :$requestFor")
            if (requestFor != null && requestFor.isNotEmpty() && requestFor.equals(
                    "MARKET_PORTFOLIO_DESCRIPTION",
                    ignoreCase = true
                )
            ) {
                // With an empty result the description text stays unchanged.
                if (data.size > 0) {
                    var str = ""
                    val keys: Enumeration<String> = data.keys()
                    while (keys.hasMoreElements()) {
                        val key = keys.nextElement()
                        val `val` = data[key]!!
                        // Each pass overwrites str, so with several rows the text kept is the one
                        // from the row enumerated last, in Hashtable order. With a single row it
                        // is that row's text.
                        str = `val`["PORTFOLIO_DESCRIPTION"].toString()
                    }
                    // The raw text is passed through ResultTableActivity.decodeEntities before it
                    // is shown.
                    val decodedDescription: String = ResultTableActivity.decodeEntities(str)
                    modelPortfolioDescriptionTextView.text = decodedDescription
                }
            } else if (requestFor != null && requestFor.isNotEmpty() && requestFor.equals(
                    "MODEL_PORTFOLIOS",
                    ignoreCase = true
                )
            ) {
                // An empty result leaves all four rows in whatever visibility they already have.
                if (data.size > 0) {
                    val keys: Enumeration<String> = data.keys()
                    while (keys.hasMoreElements()) {
                        val key = keys.nextElement()
                        val `val` = data[key]!!
                        val mtd = MarketTalkDataItem()
                        // Each field is read with toString() on a nullable map value, so a missing
                        // key becomes the text "null" and is never a Kotlin null.
                        mtd.portfolioId = `val`["ID"].toString()
                        mtd.setIdType(`val`["ID_TYPE"].toString())
                        mtd.setSectionId(`val`["SECTION_ID"].toString())
                        mtd.setSectionTitle(`val`["SECTION_TITLE"].toString())
                        mtd.setSectionSequence(`val`["SECTION_SEQUENCE"].toString())
                        mtd.setP1(`val`["P1"].toString())
                        mtd.setP2(`val`["P2"].toString())
                        mtd.setTitle(`val`["TITLE"].toString())
                        mtd.setSubPortfolioType(`val`["SUB_PORTFOLIO_TYPE"].toString())
                        mtd.setDescription(`val`["DESCRIPTION"].toString())
                        mtd.setImage(`val`["IMAGE"].toString())
                        mtd.setSequenceId(`val`["SEQUENCE"].toString())
                        mtd.setWallpaper(`val`["WALLPAPER"].toString())
                        mtd.setRegion(`val`["REGION"].toString())
                        mtd.setUrl(`val`["DOWNLOAD_REPORT_URL"].toString())
                        // Every item built here is tagged with the same source label.
                        mtd.fromScreen = "MODEL PORTFOLIO"
                        allPortfolioItems.add(mtd)

                    }
                    // Each of the first four section groups fills one row
                    val grouped = allPortfolioItems.groupBy { it.getSectionTitle() }
                    // groupBy keeps groups in the order in which each title first appears. For
                    // titles A, B, A, C the groups are A(2), B(1), C(1), so rows 1 to 3 are filled
                    // and row 4 keeps its previous list. A fifth group and any later ones are
                    // never shown.
                    val groupedList = grouped.values.toList()
                    if (groupedList.isNotEmpty()) {
                        modelPortfolioItems1 = groupedList[0] as MutableList<MarketTalkDataItem>
                    }
                    if (groupedList.size > 1) {
                        modelPortfolioItems2 = groupedList[1] as MutableList<MarketTalkDataItem>
                    }
                    if (groupedList.size > 2) {
                        modelPortfolioItems3 = groupedList[2] as MutableList<MarketTalkDataItem>
                    }
                    if (groupedList.size > 3) {
                        modelPortfolioItems4 = groupedList[3] as MutableList<MarketTalkDataItem>
                    }
                    // A row with items gets its title from its first item, becomes visible and
                    // hides its no-data text. Unlike the error path, an empty row here hides both
                    // the list and the no-data text.
                    if (modelPortfolioItems1.isNotEmpty()) {
                        modelPortfolioTitle1.text = modelPortfolioItems1[0].getSectionTitle()
                        modelPortfolioRecycler1?.visibility = View.VISIBLE
                        noDataTextView1.visibility = View.GONE
                        // Sorts numerically by sequence, so "2" comes before "10", where plain
                        // string order would put "10" first. The sorted copy replaces the row list
                        // before it is handed to the adapter.
                        modelPortfolioItems1 = modelPortfolioItems1.sortedWith(compareBy { it.getSequenceId().toInt() }).toMutableList()
                        modelPortfolioAdapter1.setItems(modelPortfolioItems1)
                        modelPortfolioAdapter1.notifyDataSetChanged()
                    } else {
                        modelPortfolioRecycler1?.visibility = View.GONE
                        noDataTextView1.visibility = View.GONE
                    }
                    if (modelPortfolioItems2.isNotEmpty()) {
                        modelPortfolioTitle2.text = modelPortfolioItems2[0].getSectionTitle()
                        modelPortfolioRecycler2?.visibility = View.VISIBLE
                        noDataTextView2.visibility = View.GONE
                        modelPortfolioItems2 = modelPortfolioItems2.sortedWith(compareBy { it.getSequenceId().toInt() }).toMutableList()
                        modelPortfolioAdapter2.setItems(modelPortfolioItems2)
                        modelPortfolioAdapter2.notifyDataSetChanged()
                    } else {
                        modelPortfolioRecycler2?.visibility = View.GONE
                        noDataTextView2.visibility = View.GONE
                    }
                    if (modelPortfolioItems3.isNotEmpty()) {
                        modelPortfolioTitle3.text = modelPortfolioItems3[0].getSectionTitle()
                        modelPortfolioRecycler3?.visibility = View.VISIBLE
                        noDataTextView3.visibility = View.GONE
                        modelPortfolioItems3 = modelPortfolioItems3.sortedWith(compareBy { it.getSequenceId().toInt() }).toMutableList()
                        modelPortfolioAdapter3.setItems(modelPortfolioItems3)
                        modelPortfolioAdapter3.notifyDataSetChanged()
                    } else {
                        modelPortfolioRecycler3?.visibility = View.GONE
                        noDataTextView3.visibility = View.GONE
                    }
                    if (modelPortfolioItems4.isNotEmpty()) {
                        modelPortfolioTitle4.text = modelPortfolioItems4[0].getSectionTitle()
                        modelPortfolioRecycler4?.visibility = View.VISIBLE
                        noDataTextView4.visibility = View.GONE
                        modelPortfolioItems4 = modelPortfolioItems4.sortedWith(compareBy { it.getSequenceId().toInt() }).toMutableList()
                        modelPortfolioAdapter4.setItems(modelPortfolioItems4)
                        modelPortfolioAdapter4.notifyDataSetChanged()
                    } else {
                        modelPortfolioRecycler4?.visibility = View.GONE
                        noDataTextView4.visibility = View.GONE
                    }
                }
            }
            // Dismisses the loading state for both request types, whatever the REQUEST_FOR value.
            progressListener.onCancelled()
        }
    }

    /**
     * Marks the account as logged out before the superclass handles the raw response.
     */
    override fun onRawResponse(response: String?, modifiers: ExternalModifiers?) {
        val acc = AccountDetails.getInstance(context)
        acc.setLoginStatus(false)
        super.onRawResponse(response, modifiers)
    }

    override fun onAttach(context: Context) {
        // Throws ClassCastException if the host activity does not implement SelectionListener, so
        // the fragment can only be attached to such a host.
        progressListener = context as SelectionListener
        super.onAttach(context)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The steps run in a fixed order: bind the views, set up the recyclers, create the
        // response handler, show loading, then send both requests. The handler must exist before
        // either request reads it.
        val view = inflater.inflate(R.layout.fragment_modelportfolio, container, false)
        bindViews(view)
        setupRecyclerViews()
        modelFragmentResponse = CustomResponseHandler(this, context)
        progressListener.onSelectionChanged("Loading...", false)
        requestMarketPortfolioDescription()
        // The two requests are independent, so their replies may reach onResponse in either order.
        resetAndRequestPortfolios()
        return view
    }

    /**
     * Cancels the loading state whenever state is saved, for example when the fragment goes to the
     * background.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        progressListener.onCancelled()
    }
}
