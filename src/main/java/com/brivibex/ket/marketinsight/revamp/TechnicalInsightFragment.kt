/*
 * Shows up to three technical-insight cards and a symbol search bar for a chosen exchange.
 * onCreateView binds the views, fills the exchange spinner, builds a CustomResponseHandler for
 * this fragment and requests market technicals. Progress is reported through the SelectionListener
 * host set in onAttach, which must run first. onResponse turns a code-592 MARKET_TECHNICALS table
 * into items ordered by SEQUENCE and gives each technical item the title and description of the
 * section layer before it. It then fills the cards from the first three items. Card taps open
 * TechnicalInsightListScreen with that card's title, and the search button opens
 * SymbolSearchForInsight.
 */
package com.brivibex.ket.marketinsight.revamp

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.AutoCompleteTextView
import android.widget.ImageButton
import android.widget.Spinner
import android.widget.TextView
import androidx.cardview.widget.CardView
import com.google.android.material.imageview.ShapeableImageView
import com.brivibex.ket.CustomResponseHandler
import com.brivibex.ket.R
import com.brivibex.ket.exchange.Exchange
import com.brivibex.ket.marketinsight.SymbolSearchForInsight
import com.brivibex.parser.responses.ResponseParser
import com.brivibex.parser.util.ExternalModifiers
import com.squareup.picasso.Picasso
import java.util.Hashtable
import d4.InsightItem as MarketTalkDataItem
import app.ui.KeCommonFragment
import app.ui.ResultTableActivity

class TechnicalInsightFragment : KeCommonFragment() {
    private val viewCache: MutableMap<Int?, View?> = mutableMapOf()
    /**
     * Holds every parsed row of the latest response, sectionLayer rows included, kept in SEQUENCE
     * order once sorted.
     */
    private val technicalItems = ArrayList<MarketTalkDataItem>()
    /**
     * Both lists are emptied and refilled by onResponse for each technicals response.
     */
    private val technicalInsightItems = ArrayList<MarketTalkDataItem>()
    private lateinit var technicalFragmentResponse: CustomResponseHandler
    private lateinit var progressListener: SelectionListener

    private var searchButton: ImageButton? = null
    private var firstTitle: TextView? = null
    private var secondTitle: TextView? = null
    private var thirdTitle: TextView? = null
    private var firstImage: ShapeableImageView? = null
    private var secondImage: ShapeableImageView? = null
    private var thirdImage: ShapeableImageView? = null
    private var firstDescription: TextView? = null
    private var secondDescription: TextView? = null
    private var thirdDescription: TextView? = null
    private var firstCard: CardView? = null
    private var secondCard: CardView? = null
    private var thirdCard: CardView? = null
    private lateinit var countrySpinner: Spinner
    private lateinit var search: AutoCompleteTextView

    fun clearViewCache() {
        viewCache.clear()
    }

    /**
     * Progress is shown before the request and cancelled later in onResponse, onErrorResponse or
     * onSaveInstanceState. technicalFragmentResponse must already be set when this runs.
     */
    private fun loadTechnicalData() {
        progressListener.onSelectionChanged("Loading", false)
        val handler = technicalFragmentResponse.handler
        val requests = MarketInsightRequests(handler, context)
        requests.getMarketTechnicals()
    }

    /**
     * This must run before setupCountrySpinner and the search listener, because both use the
     * lateinit countrySpinner and search fields set here.
     */
    private fun bindViews(view: View) {
        firstTitle = view.findViewById(R.id.tvTechInsightTitleOne)
        secondTitle = view.findViewById(R.id.tvTechInsightTitleTwo)
        thirdTitle = view.findViewById(R.id.tvTechInsightTitleThree)
        firstImage = view.findViewById(R.id.ivTechInsightOne)
        secondImage = view.findViewById(R.id.ivTechInsightTwo)
        thirdImage = view.findViewById(R.id.ivTechInsightThree)
        firstCard = view.findViewById(R.id.cv_market_image_one)
        secondCard = view.findViewById(R.id.cv_market_image_two)
        thirdCard = view.findViewById(R.id.cv_market_image_three)
        firstDescription = view.findViewById(R.id.tv_description_one)
        secondDescription = view.findViewById(R.id.tv_description_two)
        thirdDescription = view.findViewById(R.id.tv_description_three)
        countrySpinner = view.findViewById(R.id.countrySpinner)
        searchButton = view.findViewById(R.id.ivSearch)
        search = view.findViewById(R.id.autoCompleteSearch)
    }

    private fun setupCountrySpinner() {
        val exchange = Exchange.getInstance(context)
        val exchanges = exchange.getExchangeNames()
        // The header layout draws the closed spinner, and the dropdown layout draws each exchange
        // name in the open list.
        val adapter: ArrayAdapter<String?> = ArrayAdapter<String?>(requireContext(), R.layout.spinner_item_header, exchanges)
        adapter.setDropDownViewResource(R.layout.spinner_item_dropdown)
        countrySpinner.adapter = adapter
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.technical_insight_layout, container, false)
        bindViews(view)
        setupCountrySpinner()
        // Built after the views are bound and before loadTechnicalData, which reads its handler.
        technicalFragmentResponse = CustomResponseHandler(this, context)
        loadTechnicalData()
        searchButton?.setOnClickListener { v ->
            val searchVal = arrayOf<String>("", "")
            val intent = Intent(context, SymbolSearchForInsight::class.java).apply {
                putExtra("IS_FROM_TECHNICAL_INSIGHT", true)
                putExtra("symbolAddress", searchVal)
                // The search screen receives the typed text and the selected exchange name.
                // Because startActivityForResult is called on the host Activity, its result
                // arrives there under request code 1.
                putExtra("symbol", search.text.toString())
                putExtra("selected_country", countrySpinner.selectedItem.toString())
                putExtra("header", "SEARCH")
            }
            (context as Activity).startActivityForResult(intent, 1)
        }
        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }

    /**
     * Only MARKET_TECHNICALS errors are passed to the base class and end the progress indicator.
     * Errors for any other request, or with null modifiers, are dropped here without calling
     * super.
     */
    override fun onErrorResponse(requestCode: Int, errorMessage: String?, modifiers: ExternalModifiers?) {
        if (modifiers != null) {
            val requestFor = modifiers.getModifier("REQUEST_FOR") as String?
            if (requestFor != null && requestFor.length > 0 && requestFor.equals("MARKET_TECHNICALS", ignoreCase = true)) {
                super.onErrorResponse(requestCode, errorMessage, modifiers)
                progressListener.onCancelled()
            }
        }
    }

    override fun onResponse(response: ResponseParser?) {
        // Returns before touching any views or the context once the fragment is no longer added to
        // its activity.
        if (!isAdded) return
        super.onResponse(response)

        // A null response makes !! throw NullPointerException. Codes other than 592 do nothing
        // here, and progress is not cancelled for them.
        val responseCode = response!!.getResponseCode()
        if (responseCode == 592) {
            // Both casts target non-null types, so each throws if its key is missing or holds
            // another type.
            val valuesTable = response.getValue("VALUES") as Hashtable<*, *>
            val externalModifier = response.getValue("External Modifier") as Hashtable<*, *>
            val requestFor = externalModifier["REQUEST_FOR"] as String?
            if (requestFor != null && requestFor.length > 0 && requestFor.equals("MARKET_TECHNICALS", ignoreCase = true) && valuesTable.size > 0) {
                // Hashtable enumeration order is unspecified, so the items are put in SEQUENCE
                // order below.
                technicalItems.clear()
                // A response for another request, or one with an empty table, leaves both lists
                // and the cards as they were but still ends progress below.
                technicalInsightItems.clear()
                val keys = valuesTable.keys()
                while (keys.hasMoreElements()) {
                    val key = keys.nextElement() as String
                    val row = (valuesTable[key] as Hashtable<*, *>?)!!
                    val dataItem = MarketTalkDataItem()
                    // Calling toString on a missing key gives the text "null", which is why the
                    // image check further down rejects that string.
                    dataItem.docId = row["ID"].toString()
                    dataItem.type = row["TYPE"].toString()
                    dataItem.title = row["TITLE"].toString()
                    dataItem.description = row["DESCRIPTION"].toString()
                    dataItem.sequenceId = row["SEQUENCE"].toString()
                    dataItem.image = row["IMAGE"].toString()
                    dataItem.synopsis = row["SYNOPSIS"].toString()
                    technicalItems.add(dataItem)
                }

                // A SEQUENCE that does not parse as an Int sorts as 0, and sortBy is stable, so
                // tied rows keep their enumeration order. For example, sequences "3", "1", "x" end
                // up ordered "x", "1", "3".
                technicalItems.sortBy { it.sequenceId.toIntOrNull() ?: 0 }
                var title = ""
                var description = ""

                // Each "technical" item takes the title and description of the section layer before it
                for (i in technicalItems.indices) {
                    // For example, sectionLayer A, technical, technical, sectionLayer B, technical
                    // yields three items titled A, A and B. A technical row before any section
                    // layer keeps the initial blank title and description, and rows of any other
                    // type are dropped.
                    if (technicalItems[i].type.equals("sectionLayer", ignoreCase = true)) {
                        title = technicalItems[i].title
                        description = technicalItems[i].description
                    } else if (technicalItems[i].type.equals("technical", ignoreCase = true)) {
                        technicalItems[i].title = title
                        technicalItems[i].description = description
                        technicalInsightItems.add(technicalItems[i])
                    }
                }

                // Each card is filled only when enough items exist. With fewer than three, the
                // remaining cards keep their earlier text, images and listeners.
                if (technicalInsightItems.size > 0) {
                    val firstTitleValue = technicalInsightItems[0].title
                    firstTitle?.text = ResultTableActivity.decodeEntities(firstTitleValue)
                    val firstImageValue = technicalInsightItems[0].image
                    // Only URLs starting with "http" are loaded; otherwise the image view keeps
                    // whatever it showed before.
                    if (firstImageValue != null && !firstImageValue.equals("null", ignoreCase = true) && firstImageValue.startsWith("http")) {
                        Picasso.get()
                            .load(firstImageValue)
                            .into(firstImage)
                    }
                    val firstDescriptionValue = technicalInsightItems[0].description
                    firstDescription?.text = ResultTableActivity.decodeEntities(firstDescriptionValue)
                    // The title is captured per card, so each tap opens TechnicalInsightListScreen
                    // headed by that card's undecoded title.
                    firstCard?.setOnClickListener { v ->
                        val intent = Intent(activity, TechnicalInsightListScreen::class.java).apply { putExtra("header", firstTitleValue) }
                        (context as Activity).startActivityForResult(intent, 1)
                    }
                }

                if (technicalInsightItems.size > 1) {
                    val secondTitleValue = technicalInsightItems[1].title
                    secondTitle?.text = ResultTableActivity.decodeEntities(secondTitleValue)
                    val secondImageValue = technicalInsightItems[1].image
                    if (secondImageValue != null && !secondImageValue.equals("null", ignoreCase = true) && secondImageValue.startsWith("http")) {
                        Picasso.get()
                            .load(secondImageValue)
                            .into(secondImage)
                    }
                    val secondDescriptionValue = technicalInsightItems[1].description
                    secondDescription?.text = ResultTableActivity.decodeEntities(secondDescriptionValue)
                    secondCard?.setOnClickListener { v ->
                        val intent = Intent(activity, TechnicalInsightListScreen::class.java).apply { putExtra("header", secondTitleValue) }
                        (context as Activity).startActivityForResult(intent, 1)
                    }
                }

                if (technicalInsightItems.size > 2) {
                    val thirdTitleValue = technicalInsightItems[2].title
                    thirdTitle?.text = ResultTableActivity.decodeEntities(thirdTitleValue)
                    val thirdImageValue = technicalInsightItems[2].image
                    if (thirdImageValue != null && !thirdImageValue.equals("null", ignoreCase = true) && thirdImageValue.startsWith("http")) {
                        Picasso.get()
                            .load(thirdImageValue)
                            .into(thirdImage)
                    }
                    val thirdDescriptionValue = technicalInsightItems[2].description
                    thirdDescription?.text = ResultTableActivity.decodeEntities(thirdDescriptionValue)
                    thirdCard?.setOnClickListener { v ->
                        val intent = Intent(activity, TechnicalInsightListScreen::class.java).apply { putExtra("header", thirdTitleValue) }
                        (context as Activity).startActivityForResult(intent, 1)
                    }
                }
            }

            // Reached for every 592 response, whether or not it matched MARKET_TECHNICALS.
            progressListener.onCancelled()
        }
    }

    /**
     * Passes the raw data straight to the base class without handling it here.
     */
    override fun onRawResponse(data: String?, modifiers: ExternalModifiers?) {
        super.onRawResponse(data, modifiers)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Ends progress whenever state is saved, even if a request is still in flight.
        progressListener.onCancelled()
    }

    override fun onAttach(context: Context) {
        // The host must implement SelectionListener, or this cast throws ClassCastException. It is
        // assigned before super, so it is ready by the time onCreateView calls loadTechnicalData.
        progressListener = context as SelectionListener
        super.onAttach(context)
    }
}
