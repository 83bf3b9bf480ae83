/*
 * Builds the technical-analysis screen for one stock. onCreate reads the symbol, exchange, name
 * and close from the extras (or the parceled Data item), binds the views and sends five
 * independent requests through MarketInsightRequests. handleResponse routes each 592 reply on its
 * REQUEST_FOR modifier, parses the joined HEADERS JSON with Gson into the matching response type
 * and fills one section. Events are kept twice: allEvents holds every parsed event, and eventItems
 * is the filtered, sorted list the EventAdapter shows. showEvents rebuilds eventItems after the
 * events reply, the education reply or a duration change, so links attach whichever reply comes
 * last.
 */
package com.brivibex.ket.marketinsight.revamp

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.Window
import android.widget.Button
import android.widget.Spinner
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.ui.ResultTableActivity
import app.ui.SecureActivity
import com.brivibex.ket.R
import com.brivibex.ket.marketinsight.revamp.Summary.SummaryResponse
import com.brivibex.ket.marketinsight.revamp.technicalinsight.Education.EducationResponse
import com.brivibex.ket.marketinsight.revamp.technicalinsight.Stop.StopResponse
import com.brivibex.ket.marketinsight.revamp.technicalinsight.Support.SupportAndResisntance
import com.brivibex.ket.marketinsight.revamp.technicalinsight.tradecentral.response.Event
import com.brivibex.ket.marketinsight.revamp.technicalinsight.tradecentral.response.TradeCentralResponse
import com.brivibex.parser.responses.ResponseParser
import com.brivibex.parser.util.ExternalModifiers
import com.google.gson.Gson
import d4.InsightItem as MarketTalkDataItem
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Hashtable
import java.util.Locale
import prefs.PreferenceStore

/**
 * Technical analysis of one stock (Chart Analytics): the technical summary scores for the short,
 * intermediate and long term, support and resistance, the stop prices, and the chart events
 * (patterns) found by the analysis with their education links. Started from the symbol search
 * (extras symbol, description, exchangeId, EXC, trade_symbol) and from the stock lists (symbol,
 * exchange, close, Data). Every reply is a 592 whose JSON body is the HEADERS array, as in
 * TechnicalInsightListScreen.
 */
class TechnicalInsight : SecureActivity(), PeriodSelectorAdapter.PeriodSelectListener,
    DurationAdapter.DurationSelectedListener, SummaryAdapter.SummaryTabListener,
    EventAdapter.OnItemExpandedListener, ChartArrayAdapter.ChartClickListener {

    /**
     * When no symbol can be found, requestAll sends nothing and the screen keeps its empty
     * sections.
     */
    private var symbol: String = ""
    private var exchange: String = ""
    private var stockName: String? = null
    private var closePrice: String? = null
    private var source: String? = null

    /** "daily" for the Daily period, the only one the period selector offers. */
    private var pricePeriod = "daily"

    /** Events of the last 3, 6 or 12 months, chosen in the duration selector. */
    private var durationMonths = 3

    private var titleView: TextView? = null
    private var symbolView: TextView? = null
    private var closeView: TextView? = null
    private var supportView: TextView? = null
    private var resistanceView: TextView? = null
    private var stopView: TextView? = null
    private var educationView: TextView? = null
    private var eventsEmptyView: TextView? = null
    private var summaryRecycler: RecyclerView? = null
    private var eventRecycler: RecyclerView? = null

    /**
     * Refilled on every summary reply; a new SummaryAdapter is built over it each time.
     */
    private val summaryItems = ArrayList<SummaryData>()
    private val allEvents = ArrayList<Event>()
    /**
     * The same list instance is handed to EventAdapter, so showEvents clears and refills it in
     * place. Assigning a new list would leave the adapter showing the old one.
     */
    private val eventItems = ArrayList<MarketInsightItem>()
    /**
     * Maps an event type id to its education link. Each education reply replaces the whole map, so
     * links from an earlier reply do not linger.
     */
    private var educationLinks = HashMap<String, String>()
    /**
     * Assigned in setupViews. showEvents uses it, and showEvents is reached only from replies,
     * errors and the duration selector, all of which come after onCreate.
     */
    private lateinit var eventAdapter: EventAdapter
    private val chartTypes = ArrayList<ChartType>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Android requires window features to be requested before setContentView; the custom title
        // layout is then set on the window.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE)
        setContentView(R.layout.activity_technical_insight)
        window.setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.technical_insight_screen_activity_for_header)

        // Order matters: setupViews shows the name, symbol and close that readExtras fills, and
        // requestAll needs both the symbol and the adapters.
        readExtras()
        setupViews()
        requestAll()
    }

    private fun readExtras() {
        // Stock-list launches pass a Data item. For each field an explicit string extra wins, and
        // Data is the fallback.
        val data = intent.getParcelableExtra<MarketTalkDataItem>("Data")
        symbol = intent.getStringExtra("symbol") ?: data?.subTitle ?: ""
        // The "exchange" extra comes from the stock lists and "exchangeId" from the symbol search.
        // With neither and no Data, the exchange is empty.
        exchange = intent.getStringExtra("exchange") ?: intent.getStringExtra("exchangeId") ?: data?.exchange ?: ""
        // Name order: description, then Data's stock name, then trade_symbol; it may stay null.
        stockName = intent.getStringExtra("description") ?: data?.stockName ?: intent.getStringExtra("trade_symbol")
        closePrice = intent.getStringExtra("close") ?: data?.closingPrice
        source = intent.getStringExtra("SOURCE")
    }

    private fun setupViews() {
        titleView = findViewById(R.id.technical_insight_title)
        symbolView = findViewById(R.id.technical_insight_symbol)
        closeView = findViewById(R.id.technical_insight_close)
        supportView = findViewById(R.id.technical_insight_support)
        resistanceView = findViewById(R.id.technical_insight_resistance)
        stopView = findViewById(R.id.technical_insight_stop)
        educationView = findViewById(R.id.technical_insight_education)
        eventsEmptyView = findViewById(R.id.technical_insight_events_empty)

        // HTML entities in the name are decoded. With no name, the symbol is shown instead.
        titleView?.text = if (stockName.isNullOrEmpty()) symbol else ResultTableActivity.decodeEntities(stockName!!)
        // Exchange label: the EXC extra, else the chart exchange found for the id, else the raw id
        // itself.
        val exchangeName = intent.getStringExtra("EXC") ?: findChartExchange(exchange) ?: exchange
        symbolView?.text = "$symbol  $exchangeName"
        // The literal text "null" shows as blank, like a missing close.
        closeView?.text = if (closePrice.isNullOrEmpty() || closePrice == "null") "" else closePrice

        val periodRecycler: RecyclerView = findViewById(R.id.technical_insight_period_recycler)
        periodRecycler.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        // Selecting a period calls onPeriodSelected on this activity.
        periodRecycler.adapter = PeriodSelectorAdapter(this, this)

        summaryRecycler = findViewById(R.id.technical_insight_summary_recycler)
        summaryRecycler?.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)

        val durationRecycler: RecyclerView = findViewById(R.id.technical_insight_duration_recycler)
        durationRecycler.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        // The duration selector reports positions 0 to 2 to onDurationSelected.
        durationRecycler.adapter = DurationAdapter(this, this)

        eventRecycler = findViewById(R.id.technical_insight_event_recycler)
        eventRecycler?.layoutManager = LinearLayoutManager(this)
        eventAdapter = EventAdapter(this, eventItems, this)
        eventRecycler?.adapter = eventAdapter

        // The chart type picker: line or candle view on the chart screens, which read the saved
        // SELECTED_CHART_TYPE (0 line, 3 candle).
        chartTypes.add(ChartType("Line", R.drawable.ic_chart_selection_area))
        chartTypes.add(ChartType("Candle", R.drawable.ic_candlestick_chart))
        val chartSpinner: Spinner = findViewById(R.id.technical_insight_chart_spinner)
        chartSpinner.adapter = ChartArrayAdapter(this, chartTypes, this)
        chartSpinner.onItemSelectedListener = TechnicalInsightItemSelectedListener()

        educationView?.setOnClickListener {
            // HashMap order is unspecified, so with several entries any one link may open. Before
            // the education reply arrives, a tap does nothing.
            val link = educationLinks.values.firstOrNull()
            if (link != null) {
                val intent = Intent(this, WebViewActivityEducation::class.java)
                intent.putExtra("url", link)
                startActivity(intent)
            }
        }
        val closeButton: Button = findViewById(R.id.technical_insight_close_button)
        closeButton.setOnClickListener { finish() }
    }

    /**
     * One request per section; each reply is routed on its REQUEST_FOR.
     */
    private fun requestAll() {
        if (symbol.isEmpty()) {
            return
        }
        // One dialog covers all five requests. It is dismissed by the first 592 reply, error or
        // external message that arrives, not by the last.
        showProgressDialog(getString(R.string.loading_message), true)
        MarketInsightRequests(messageHandler, context).getTechnicalSummary(symbol, exchange)
        MarketInsightRequests(messageHandler, context).getSupportResistance(symbol, exchange, pricePeriod)
        // The stop price is asked for today's date. Locale.US keeps the digits ASCII whatever the
        // device locale.
        MarketInsightRequests(messageHandler, context).getStopPrice(symbol, exchange,
            SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Date()), pricePeriod)
        MarketInsightRequests(messageHandler, context).getTradeCentral(symbol, exchange)
        // The education list is keyed by event type only; it does not depend on the symbol.
        MarketInsightRequests(messageHandler, context).getEducation("EVENT")
    }

    override fun handleError(errorCode: Int, message: String?, modifiers: ExternalModifiers?) {
        dismissProgressDialog()
        val requestFor = modifiers?.getModifier("REQUEST_FOR") as String?
        if ("TRADE_CENTRAL".equals(requestFor, true)) {
            showEvents()
            return
        }
        // Failed section requests are dropped quietly, and each section keeps its old text. Only
        // errors without REQUEST_FOR reach the base handling.
        if (requestFor != null) {
            return
        }
        super.handleError(errorCode, message, modifiers)
    }

    override fun handleExternalMod(message: String?, modifiers: ExternalModifiers?) {
        dismissProgressDialog()
        super.handleExternalMod(message, modifiers)
    }

    override fun handleResponse(response: ResponseParser?) {
        super.handleResponse(response)
        // The base class sees every reply first; only 592 replies carry section data.
        if (response == null || response.responseCode != 592) {
            return
        }
        dismissProgressDialog()
        val modifiers = response.getValue("External Modifier") as Hashtable<*, *>
        val requestFor = modifiers["REQUEST_FOR"] as String?
        val headers = response.getValue("HEADERS") as Array<String>? ?: return
        // The HEADERS strings are joined back into one JSON text before parsing.
        val json = MarketInsightHelper.joinJsonStrings(headers)
        // An empty body, or one containing "Unauthorized", leaves the section unchanged.
        if (json.isEmpty() || json.contains("Unauthorized")) {
            return
        }
        val gson = Gson()
        // Matching ignores case; an unknown REQUEST_FOR is ignored.
        when {
            "TECHNICAL_SUMMARY".equals(requestFor, true) ->
                showSummary(gson.fromJson(json, SummaryResponse::class.java))
            "SUPPORT_RESISTANCE".equals(requestFor, true) ->
                showSupportResistance(gson.fromJson(json, SupportAndResisntance::class.java))
            "STOP_PRICE".equals(requestFor, true) ->
                showStop(gson.fromJson(json, StopResponse::class.java))
            "TRADE_CENTRAL".equals(requestFor, true) -> {
                // The list is cleared before adding, so a repeated reply replaces the events
                // rather than appending. A null events field leaves the list empty.
                val events = gson.fromJson(json, TradeCentralResponse::class.java).events
                allEvents.clear()
                if (events != null) {
                    allEvents.addAll(events)
                }
                showEvents()
            }
            "EDUCATION".equals(requestFor, true) ->
                showEducation(gson.fromJson(json, EducationResponse::class.java))
        }
    }

    /**
     * Four tabs: the overall view (the direction most of the three terms share, with their mean
     * score), then the short, intermediate and long term.
     */
    private fun showSummary(summary: SummaryResponse?) {
        // Only the first score entry is used; with no scores, the old tabs stay.
        val score = summary?.scores?.firstOrNull() ?: return
        summaryItems.clear()
        val terms = listOf(
            Triple("Short Term", score.short.direction, score.short),
            Triple("Intermediate", score.intermediate.direction, score.intermediate),
            Triple("Long Term", score.long.direction, score.long)
        )
        val directions = terms.map { it.second }
        // The most frequent direction wins. For example, Bullish, Bullish, Bearish gives Bullish
        // with a count of 2. When all three differ, each counts 1 and maxByOrNull keeps the first
        // entry, which is the short-term direction because eachCount keeps insertion order.
        val overall = directions.groupingBy { it }.eachCount().maxByOrNull { it.value }?.key ?: ""
        val mean = (score.short.score + score.intermediate.score + score.long.score) / 3
        // The overall tab has no key and no state fields; its description slot repeats the overall
        // direction.
        summaryItems.add(SummaryData("Summary", "", overall, mean.toString(), overall, "", "", arrowFor(overall)))
        summaryItems.add(SummaryData("Short Term", "short", score.short.direction, score.short.score.toString(),
            score.short.scoreDescription, score.short.stateCode, score.short.stateDescription, arrowFor(score.short.direction)))
        summaryItems.add(SummaryData("Intermediate", "intermediate", score.intermediate.direction, score.intermediate.score.toString(),
            score.intermediate.scoreDescription, score.intermediate.stateCode, score.intermediate.stateDescription, arrowFor(score.intermediate.direction)))
        summaryItems.add(SummaryData("Long Term", "long", score.long.direction, score.long.score.toString(),
            score.long.scoreDescription, score.long.stateCode, score.long.stateDescription, arrowFor(score.long.direction)))
        summaryRecycler?.adapter = SummaryAdapter(this, summaryItems, this)
    }

    /**
     * Comparison ignores case. Any other direction, including null, gets the neutral icon.
     */
    private fun arrowFor(direction: String?): Int = when {
        "Bullish".equals(direction, true) -> R.drawable.ic_components
        "Bearish".equals(direction, true) -> R.drawable.ic_components2
        else -> R.drawable.ic_chart_selection
    }

    private fun showSupportResistance(response: SupportAndResisntance?) {
        val levels = response?.supportAndResistance?.firstOrNull() ?: return
        // The three levels are shown in the order 10, 20, 40, separated by two spaces.
        supportView?.text = "Support: " + listOf(levels.support.support10, levels.support.support20, levels.support.support40)
            .joinToString("  ")
        resistanceView?.text = "Resistance: " + listOf(levels.resistance.resistance10, levels.resistance.resistance20, levels.resistance.resistance40)
            .joinToString("  ")
    }

    private fun showStop(response: StopResponse?) {
        // Only the first stop entry is shown.
        val stop = response?.stops?.firstOrNull() ?: return
        stopView?.text = "Stop above ${stop.stopAbove}  Stop below ${stop.stopBelow}"
    }

    private fun showEducation(response: EducationResponse?) {
        val education = response?.education ?: return
        educationLinks = HashMap()
        for (item in education) {
            educationLinks[item.eventTypeId] = item.longLink
        }
        // Names are listed one per line.
        educationView?.text = education.joinToString("\n") { it.name }
        // Rerun so the event rows pick up the new links.
        showEvents()
    }

    /**
     * The events that began within the chosen duration, newest first, as EventAdapter rows.
     */
    private fun showEvents() {
        // The cutoff is durationMonths back from now; Calendar handles month and year rollover.
        val since = Calendar.getInstance()
        since.add(Calendar.MONTH, -durationMonths)
        val format = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US)
        eventItems.clear()
        // Sorting uses the raw begin text. For this fixed-width ISO format, text order matches
        // time order.
        for (event in allEvents.sortedByDescending { it.dates.eventBegin }) {
            // A begin date that cannot be parsed skips that event instead of failing the whole
            // list.
            val begin = try {
                format.parse(event.dates.eventBegin)
            } catch (e: Exception) {
                null
            } ?: continue
            // Events that began before the cutoff are dropped; events exactly at it are kept.
            if (begin.before(since.time)) {
                continue
            }
            val item = MarketInsightItem()
            item.eventBegin = event.dates.eventBegin
            item.eventLabel = event.eventLabel
            // Event data travels in MarketInsightItem's general fields. Category holds the type
            // name, url the volume, image the close, and product name the period unit.
            item.setCategory(event.eventType.name)
            item.setUrl(event.endPrices.volume)
            item.setImage(event.endPrices.close.toString())
            // Weekly events count their duration in weeks; any other period counts in days.
            item.setProductName(if ("weekly".equals(event.pricePeriod, true)) "week" else "day")
            item.setDate(event.dates.duration.toString())
            val link = educationLinks[event.eventType.eventTypeId]
            // Reads as "label (horizon)", followed on a new line by the education link when one
            // exists for the event type.
            item.setTime(event.eventLabel + " (" + event.tradingHorizon + ")" + if (link != null) "\n$link" else "")
            // The target range is shown as "lower-upper".
            item.setCountry("${event.targetPrice.lower}-${event.targetPrice.upper}")
            // Labels starting with "Bearish", in any case, get the red badge; all others get the
            // green one.
            item.setRank(if (event.eventLabel.startsWith("Bearish", true)) R.drawable.round_bg_with_red else R.drawable.round_bg_with_greeish)
            eventItems.add(item)
        }
        // The list is rebuilt wholesale, so the whole adapter is refreshed.
        eventAdapter.notifyDataSetChanged()
        // Covers both no events at all and none within the chosen duration.
        eventsEmptyView?.visibility = if (eventItems.isEmpty()) View.VISIBLE else View.GONE
    }

    override fun onPeriodSelected(position: Int) {
        // The period is always daily. Any selection re-sends all five requests and shows the
        // progress dialog again.
        pricePeriod = "daily"
        requestAll()
    }

    override fun onDurationSelected(position: Int) {
        // Position 1 gives 6 months and position 2 gives 12; 0 and any other position give 3.
        durationMonths = when (position) {
            1 -> 6
            2 -> 12
            else -> 3
        }
        // No new request is made; the filter is rerun over the events already held.
        showEvents()
    }

    /**
     * Switching tabs only redraws the summary adapter.
     */
    override fun onTabSelected(position: Int) {
        summaryRecycler?.adapter?.notifyDataSetChanged()
    }

    override fun onItemExpanded(position: Int) {
        // Keeps the expanded row on screen.
        eventRecycler?.scrollToPosition(position)
    }

    override fun onChartTypeSelected(position: Int) {
        // Position 1 (Candle) stores 3; any other position stores 0.
        PreferenceStore(this).putInt("SELECTED_CHART_TYPE", if (position == 1) 3 else 0)
    }
}
