/*
 * Shows the detail screen for one market-insight article passed in as the "Details" parcelable,
 * and lets the user open or download its PDF. onCreate runs initViews, which builds the
 * custom-title layout and calls loadArticleDetails. That fills the name, date, count and synopsis
 * rows from the item and, for types other than the two Etact ones, sends a view-count request and
 * a details request through MarketInsightCountRequester. handleResponse turns a details reply into
 * HTML and a heading list, records the PDF URL, or updates the view count. The download button
 * enqueues pdfUrl with DownloadManager and stores downloadId, and a receiver registered in
 * onCreate and removed in onDestroy reports that id's final status.
 */
package com.brivibex.ket.marketinsight

import android.annotation.SuppressLint
import android.app.Activity
import android.app.DownloadManager
import android.content.ActivityNotFoundException
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.text.Editable
import android.text.Html
import android.text.TextWatcher
import android.text.method.LinkMovementMethod
import android.text.util.Linkify
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Button
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import app.ui.ActivityRouter
import app.ui.ResultTableActivity
import app.ui.SecureActivity

import d4.InsightItem as MarketTalkDataItem

import com.brivibex.ket.R
import com.brivibex.ket.exchange.Exchange
import com.brivibex.ket.marketinsight.revamp.ContactUsFromCountryResearchActivity
import com.brivibex.ket.marketinsight.revamp.HeadingsAdapter
import com.brivibex.ket.marketinsight.revamp.MarketInsightHelper
import com.brivibex.parser.responses.ResponseParser
import com.brivibex.parser.util.StringUtils

import java.text.SimpleDateFormat
import java.util.Hashtable

/**
 * Overrides handleResponse and onPositiveButton from ResultTableActivity and uses its dialog
 * helpers. It is also the click listener for the download button only: onClick ignores every other
 * view id.
 */
class MktInsightPdfActivity : ResultTableActivity(), View.OnClickListener {
    /**
     * Set by loadArticleDetails from the "Details" extra. Most later code dereferences it with !!,
     * so tags, the trade button and downloads all rely on it being set first.
     */
    private var dataItem: MarketTalkDataItem? = null
    private var contentLayout: LinearLayout? = null
    private var webView: WebView? = null
    private var downloadButton: Button? = null
    private var flowLayout: FlowLayout? = null
    private var displayName: String? = null
    private var dateText: String? = null
    /**
     * Code of the last clicked stock tag, sent to StockView as "symbol". It stays empty unless
     * both stockName and stockCode hold ":"-separated lists.
     */
    private var symbol = ""
    /**
     * Set from the "PDF" field of a details reply, or from dataItem.url for newsletter categories.
     * Open and download act only on values starting with "http".
     */
    private var pdfUrl: String? = null
    private var articleType: String? = null
    private var synopsis: String? = null
    private var newsletterSynopsis: String? = null
    /**
     * Built by registerDownloadReceiver and registered in onCreate. onDestroy unregisters this
     * same instance, so it must be assigned before either call.
     */
    lateinit var receiver: BroadcastReceiver
    /**
     * Assigned only in onClick. The receiver reads it only after downloadId is non-null, and
     * onClick sets that id after assigning this field.
     */
    private lateinit var downloadManager: DownloadManager
    /**
     * Null until onClick enqueues a download. Each new download overwrites it, so the receiver
     * tracks only the latest one and ignores completions while it is null.
     */
    var downloadId: Long? = null
        private set
    private lateinit var header: TextView
    private var fromScreen: String? = null
    /**
     * One view per stock name. Its index matches the index that onTagClicked uses to pick the
     * code.
     */
    private lateinit var dynamicTextView: Array<TextView?>
    private var stockNameView: TextView? = null
    private var dateView: TextView? = null
    private var viewCount: String? = null
    private var viewCountView: TextView? = null
    private var backButton: Button? = null
    private var contentView: TextView? = null
    private var subtitleView: TextView? = null
    /**
     * Comes from the "header" intent extra. It sets the title text and, with fromScreen, chooses
     * the date pattern used in loadArticleDetails.
     */
    private var headerText: String? = null
    /**
     * Comes from the "category" extra. Any value containing "newsletter", in any case, switches
     * the screen to newsletter mode.
     */
    private var category: String? = null
    private var tradeView: TextView? = null
    /**
     * Scratch field that holds the reply row being read. After a loop it keeps the last row.
     */
    private var currentItem: Hashtable<*, *>? = null
    /**
     * Accumulates across replies and is never cleared, so a second details reply appends its
     * blocks after the first.
     */
    private var htmlContent:String = ""
    /**
     * Non-empty "H" contents in the order read. Like htmlContent, it is never cleared.
     */
    private val headings = mutableListOf<String>()

    /**
     * Opens pdfUrl in an external PDF viewer when it starts with "http". A null or non-http value
     * does nothing.
     */
    override fun onPositiveButton() {
        if (pdfUrl != null && pdfUrl!!.startsWith("http")) {
            openPdf(pdfUrl ?: "")
        }
    }

    /**
     * Only response code 592 is handled here. The External Modifier's REQUEST_FOR value decides
     * whether the reply is an article body or a newsletter count.
     */
    override fun handleResponse(parser: ResponseParser?) {
        super.handleResponse(parser)

        when (parser!!.responseCode) {
            592 -> {
                // VALUES maps row keys to row tables. Each row carries fields such as contentType,
                // content or COUNT.
                val values = parser.getValue("VALUES") as Hashtable<*, *>
                val extModHashTable = parser.getValue("External Modifier") as Hashtable<*, *>
                // A null or empty REQUEST_FOR makes the whole reply a no-op.
                val requestType: String? = extModHashTable["REQUEST_FOR"] as String?
                if (requestType != null && requestType.isNotEmpty()) {
                    // The four details-page kinds are rendered identically.
                    if (requestType.equals("Sector_Details_Page") || requestType.equals("Stock_Details_Page")
                        || requestType.equals("Strategy_Details_Page") || requestType.equals("Macro_Details_Page")
                    ) {
                        pdfUrl = extModHashTable["PDF"] as String?
                        val e = values.keys()
                        // Hashtable.keys() enumerates in hash-table order, so blocks are appended
                        // in that order rather than the order the server listed them.
                        while (e.hasMoreElements()) {
                            val key = e.nextElement()
                            currentItem = values[key] as Hashtable<*, *>?
                            val contentType: String? = currentItem?.get("contentType") as String?
                            val content: String? = currentItem?.get("content") as String?
                            if (contentType.equals("H")) {
                                // Each "H" row becomes bold heading markup and each "P" row
                                // becomes a paragraph followed by a line break. Rows with any
                                // other contentType are skipped.
                                htmlContent += "<h style=\"color: white;\"font-weight: bold;\"font face=\"Helvetica-Bold;\" size=\"6;\"font-weight =\"bold;\"><b>" + content + "</b></h>"
                                // Only headings with text are added to the side list, so an empty
                                // heading still renders but gets no entry.
                                if(content!!.isNotEmpty() && content != ""){
                                    headings.add(content.toString())
                                }
                            } else if (contentType.equals("P")) {
                                htmlContent += "<p style=\"color: white;\">" + content + "</p><br/>"
                            }
                        }
                        val mRecyclerView = findViewById<RecyclerView>(R.id.heading_recycler)
                        val mLayoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
                        mRecyclerView?.setLayoutManager(mLayoutManager)
                        // The adapter is always built but is attached only when at least one
                        // heading exists. Otherwise the list is hidden.
                        val mAdapter = HeadingsAdapter(this, headings)
                        if(headings.isNotEmpty()){
                            mRecyclerView?.visibility = View.VISIBLE
                            mRecyclerView?.setAdapter(mAdapter)
                        }else{
                            mRecyclerView?.visibility = View.GONE
                        }
                        // The whole accumulated HTML is passed in, not just this reply's blocks.
                        loadHtmlContent(htmlContent)
                    } else if (!requestType.equals("Count") && requestType.equals("NEWSLETTER_COUNT", ignoreCase = true)) {
                        val e = values.keys()
                        while (e.hasMoreElements()) {
                            val key = e.nextElement()
                            currentItem = values[key] as Hashtable<*, *>?
                            if (dataItem != null) {
                                dataItem!!.setCount(currentItem?.get("COUNT") as String?)
                            }
                        }
                        if (viewCountView != null) {
                            // Example: a COUNT of "12" shows "12 Views"; with dataItem null it
                            // shows "null Views".
                            viewCountView!!.text = "${dataItem?.count} Views"
                        }
                    }
                }
            }
        }
    }

    /**
     * Maps the clicked tag index to the matching code in stockCode and opens StockView with it. If
     * either field lacks ":", the previous symbol is sent unchanged. stockCode must list at least
     * as many codes as stockName lists names.
     */
    private fun onTagClicked(activity: MktInsightPdfActivity, index: Int, view: View) {
        if (activity.dataItem!!.stockName.contains(":")) {
            val stockArr =
                activity.dataItem!!.stockName.split(":".toRegex()).toTypedArray()
            if (activity.dataItem!!.stockCode.contains(":")) {
                val codeArr =
                    activity.dataItem!!.stockCode.split(":".toRegex()).toTypedArray()
                if (stockArr.isNotEmpty()) {
                    // pos is the first position holding the clicked name, so distinct names give
                    // pos == index. Example: names "A:B" and codes "X:Y", clicking index 1 gives
                    // symbol "Y". Repeated names all map to the first occurrence's code.
                    val pos = stockArr.indexOf(stockArr[index])
                    if (codeArr.isNotEmpty()) {
                        activity.symbol = codeArr[pos].toString()
                    }
                }
            }
        }
        // The tag holds the stock name, so it is sent as "description" together with the item's
        // country. The result is requested with code 1.
        val intent = Intent(activity.context, StockView::class.java)
        intent.putExtra("symbol", activity.symbol)
        intent.putExtra("description", view.tag.toString())
        intent.putExtra("selected_country",activity.dataItem!!.country)
        (activity.context as SecureActivity).startActivityForResult(intent, 1)
    }

    /**
     * True when countryCode matches any listed country, ignoring case. "SET" is always true, even
     * if it is absent from the list.
     */
    private fun isKnownCountry(countryCode: String): Boolean {
        // The loop stops at the first case-insensitive match. The "SET" override is applied only
        // after the list has been read.
        var isPresent = false
        val countryArr =
            Exchange.getInstance(context).putMktInsightCountryNew()
        for (country in countryArr) {
            isPresent = country.equals(countryCode, ignoreCase = true)
            if (isPresent) {
                break
            }
        }
        return if (countryCode.equals("SET", ignoreCase = true)) {
            true
        } else isPresent
    }

    /**
     * Sets up webView and its link handling, then renders the HTML as spanned text into
     * contentView, the tv_synopsis TextView. Below API N only the WebView setup happens, and no
     * text is shown.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private fun loadHtmlContent(htmlContent: String) {
        webView!!.settings.javaScriptEnabled = true
        webView!!.settings.useWideViewPort = false
        webView!!.setBackgroundColor(ContextCompat.getColor(context, R.color.webViewLoadingColor))
        webView!!.isVerticalScrollBarEnabled = true
        webView!!.isHorizontalScrollBarEnabled = true
        webView!!.settings.setMediaPlaybackRequiresUserGesture(false)
        webView!!.settings.builtInZoomControls = false
        webView!!.settings.javaScriptCanOpenWindowsAutomatically = true
        webView!!.settings.domStorageEnabled = true
        // The flag applies to the whole activity window, not just the WebView.
        window.setFlags(
            WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
            WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED
        )
        // Every load inside webView is sent to WebViewActivity as "PDF_URL". Returning true always
        // stops webView from navigating itself; an empty URL opens nothing.
        webView!!.webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                val intent = Intent(this@MktInsightPdfActivity, WebViewActivity::class.java)
                if (url.isNotEmpty()) {
                    // Any URL containing ".pdf", even in its query, is wrapped in a hosted
                    // document-viewer URL with embedded=true. Other URLs pass through unchanged.
                    intent.putExtra("PDF_URL", if(url.endsWith(".pdf") || url.contains(".pdf"))"https://drive.google.com/viewerng/viewer?embedded=true&url=$url" else url)
                    startActivity(intent)
                }
                return true
            }
        }

        // The five trailing breaks add blank space below the last paragraph. This setText also
        // fires contentView's TextWatcher, which leaves the download button visible.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
            contentView!!.setText(
                Html.fromHtml(
                    decodeEntities(htmlContent+"<br><br><br><br><br>"),
                    Html.FROM_HTML_MODE_LEGACY
                )
            );
            // Linkify marks plain web addresses as links, and LinkMovementMethod makes all links
            // in the text tappable.
            Linkify.addLinks(contentView!!, Linkify.WEB_URLS);
            contentView!!.movementMethod = LinkMovementMethod.getInstance();
        }
    }
    /**
     * Fills the header rows and body from dataItem and starts server requests. The intent must
     * carry extras with a "Details" parcelable, or the !! calls throw. It must run after initViews
     * has found the views it dereferences.
     */
    private fun loadArticleDetails() {
        val extras = intent.extras
        dataItem = extras!!.getParcelable("Details")
        articleType = dataItem!!.type

        println("ArticleType $articleType")

        viewCount = dataItem!!.countValue
        // A null, empty or literal "null" count shows "0 Views"; "15" shows "15 Views".
        val countText =
            if (viewCount == null || viewCount.equals("") || viewCount == "null") "0 Views" else "$viewCount Views"
        viewCountView!!.text = countText

        // The two Etact types take their body from the intent's "synopsis" extra instead of asking
        // the server. The download button is hidden for them.
        if (articleType.equals("Macro_etact") || articleType.equals("Stock_View_Etact_Articles")) {
            val htmlcontent = extras["synopsis"] as String?
            synopsis = StringUtils.unescape(fixEncoding(htmlcontent))
            downloadButton!!.visibility = View.GONE
            downloadButton!!.visibility = View.GONE
        }
        // All other types send a count request and, through openArticleItem, a details request;
        // each shows a loading dialog when docId is usable.
        if (!articleType.equals("Macro_etact") && !articleType.equals("Stock_View_Etact_Articles")) {
            requestArticleCount(dataItem?.docId)
            openArticleItem(dataItem)
        }
        if (dataItem != null) {
            if (articleType.equals("Macro_etact") || articleType.equals("Stock_View_Etact_Articles")) {
                if (articleType.equals("Stock_View_Etact_Articles")) {
                    // Uses the decoded stock name, or "- -" when it is null, empty or the text
                    // "null".
                    displayName =
                        if (dataItem!!.stockName != null && !dataItem!!.stockName.equals("null", ignoreCase = true) && dataItem!!.stockName.length > 0) decodeEntities(
                            dataItem!!.stockName
                        ) else "- -"
                    stockNameView!!.text = displayName
                    if (dataItem!!.country != null && !dataItem!!.country.equals("null", ignoreCase = true) && dataItem!!.country.length > 0) {
                        dataItem!!.country
                    } else {
                        if (dataItem!!.countryName != null && !dataItem!!.countryName.equals("null", ignoreCase = true) && dataItem!!.countryName.length > 0) dataItem!!.countryName
                    }

                    // Expects dd/MM/yyyy and shows day plus short month name, dropping the year. A
                    // value not matching that pattern makes parse throw.
                    if (dataItem!!.date != null && !dataItem!!.date.equals("null", ignoreCase = true) && dataItem!!.date.length > 0) {
                        val dateFormat = SimpleDateFormat("dd/MM/yyyy")
                        val newslettersDate = dateFormat.parse(dataItem!!.date)
                        val newsletterDateComingFormat = SimpleDateFormat("dd MMM")
                        val newsletterDate = newsletterDateComingFormat.format(newslettersDate)
                        dateText = newsletterDate
                    } else {
                        dateText = "- -"
                    }

                    dateView!!.text = dateText
                    // tv_synopsis is the view held in contentView, so this setText also runs its
                    // TextWatcher. That makes the download button visible again after it was
                    // hidden for Etact types.
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
                        val contentView = findViewById<View>(R.id.tv_synopsis) as TextView
                        val contentLayout = findViewById<View>(R.id.layout_synopsis) as LinearLayout
                        contentView.setText(
                            Html.fromHtml(
                                decodeEntities(synopsis),
                                Html.FROM_HTML_MODE_LEGACY
                            )
                        );
                        Linkify.addLinks(contentView, Linkify.WEB_URLS);
                        contentView.movementMethod = LinkMovementMethod.getInstance();
                    }


                } else {
                    // The Macro_etact path has the same date and synopsis handling as the stock
                    // path. It also builds stock tags, but it never sets stockNameView.
                    if (dataItem!!.country != null && !dataItem!!.country.equals(
                            "null",
                            ignoreCase = true
                        ) && dataItem!!.country.length > 0
                    ) {
                        dataItem!!.country
                    } else {
                        if (dataItem!!.countryName != null && !dataItem!!.countryName.equals(
                                "null",
                                ignoreCase = true
                            ) && dataItem!!.countryName.length > 0
                        ) dataItem!!.countryName
                    }

                    if (dataItem!!.date != null && !dataItem!!.date.equals("null", ignoreCase = true) && dataItem!!.date.length > 0) {
                        val dateFormat = SimpleDateFormat("dd/MM/yyyy")
                        val newslettersDate = dateFormat.parse(dataItem!!.date)
                        val newsletterDateComingFormat = SimpleDateFormat("dd MMM")
                        val newsletterDate = newsletterDateComingFormat.format(newslettersDate)
                        dateText = newsletterDate
                    } else {
                        dateText = "- -"
                    }

                    dateView!!.text = dateText

                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
                        val contentView = findViewById<View>(R.id.tv_synopsis) as TextView
                        val contentLayout = findViewById<View>(R.id.layout_synopsis) as LinearLayout
                        contentView.setText(
                            Html.fromHtml(
                                decodeEntities(synopsis),
                                Html.FROM_HTML_MODE_LEGACY
                            )
                        );
                        Linkify.addLinks(contentView, Linkify.WEB_URLS);
                        contentView.movementMethod = LinkMovementMethod.getInstance();
                    }

                    // The related-scripts label needs only a usable stockName. Tags also need a
                    // usable stockCode and a stockName with ":" that splits into more than one
                    // part; a name without ":" leaves the flow layout visible but empty.
                    if (dataItem!!.stockName != null && !dataItem!!.stockName.equals(
                            "null",
                            ignoreCase = true
                        ) && dataItem!!.stockName.length > 0
                    ) {
                        findViewById<TextView>(R.id.tv_scripts_related).visibility = View.VISIBLE
                        if (dataItem!!.stockCode != null && !dataItem!!.stockCode.equals(
                                "null",
                                ignoreCase = true
                            ) && dataItem!!.stockCode.length > 0
                        ) {
                            flowLayout!!.visibility = View.VISIBLE
                            if (dataItem!!.stockName.contains(":")) {
                                val stockName = dataItem!!.stockName.split(":".toRegex()).toTypedArray()
                                // Sized to the name count so each view's index lines up with the
                                // names and, in onTagClicked, with the codes.
                                dynamicTextView = arrayOfNulls(stockName.size)
                                if (stockName.size > 1) {
                                    for (i in dynamicTextView.indices) {
                                        dynamicTextView[i] = TextView(context)
                                        dynamicTextView[i]!!.text = stockName[i]
                                        dynamicTextView[i]!!.tag = stockName[i]
                                        dynamicTextView[i]!!.setTextColor(context.resources.getColor(R.color.white))
                                        dynamicTextView[i]!!.setPadding(5, 0, 0, 0)
                                        dynamicTextView[i]!!.setSingleLine(true)
                                        flowLayout!!.addView(dynamicTextView[i])
                                        // Adds a separator after every tag except the last; for
                                        // example, three names give A , B , C.
                                        if (stockName.size != i + 1) {
                                            val textView = TextView(context)
                                            textView.text = " ,"
                                            textView.setTextColor(context.resources.getColor(R.color.white))
                                            flowLayout!!.addView(textView)
                                        }

                                        // The listener captures this tag's index i, which
                                        // onTagClicked uses to find the code.
                                        dynamicTextView[i]!!.setOnClickListener { v: View ->
                                            onTagClicked(this, i, v)
                                        }
                                    }
                                } else {
                                    flowLayout!!.visibility = View.GONE
                                }
                            }
                        }
                    }
                }
            } else {
                // Sector and country lookups are evaluated but their values are not used
                if (dataItem!!.sector != null && !dataItem!!.sector.equals("null", ignoreCase = true) && dataItem!!.sector.length > 0) {
                    dataItem!!.sector
                } else if (dataItem!!.sectorName != null && !dataItem!!.sectorName.equals("null", ignoreCase = true) && dataItem!!.sectorName.length > 0) {
                    dataItem!!.sectorName
                } else {
                    if (dataItem!!.productName != null && !dataItem!!.productName.equals("null", ignoreCase = true) && dataItem!!.productName.length > 0) dataItem!!.productName
                }

                if (dataItem!!.country != null && !dataItem!!.country.equals("null", ignoreCase = true) && dataItem!!.country.length > 0) {
                    dataItem!!.country
                } else {
                    if (dataItem!!.countryName != null && !dataItem!!.countryName.equals("null", ignoreCase = true) && dataItem!!.countryName.length > 0) dataItem!!.countryName
                }

                // Falls back from stockName to productName to industryName, and finally to "- -";
                // the first usable value is decoded.
                displayName =
                    if (dataItem!!.stockName != null && !dataItem!!.stockName.equals("null", ignoreCase = true) && dataItem!!.stockName.length > 0) decodeEntities(
                        dataItem!!.stockName
                    ) else if (dataItem!!.productName != null && !dataItem!!.productName.equals("null", ignoreCase = true) && dataItem!!.productName.length > 0) decodeEntities(
                        dataItem!!.productName
                    ) else if (dataItem!!.industryName != null && !dataItem!!.industryName.equals("null", ignoreCase = true) && dataItem!!.industryName.length > 0) decodeEntities(
                        dataItem!!.industryName
                    ) else "- -"
                stockNameView!!.text = displayName

                if (dataItem!!.date != null && !dataItem!!.date.equals("null", ignoreCase = true) && dataItem!!.date.length > 0) {
                    // Dates from the list screens named here (and MarketTalk's rows, which come
                    // with no header) arrive as date only; all others include a time. The output
                    // always shows a time, so a date-only input is parsed as midnight and shows
                    // "12:00 AM".
                    val dateFormat =
                        if (headerText == null || headerText.equals("PORTFOLIO CONSTITUENTS", ignoreCase = true)
                            || headerText.equals("NEWS LETTER FOR YOU", ignoreCase = true)
                            || headerText.equals("NEWS LETTER COUNTRY RESEARCH", ignoreCase = true)
                            || (fromScreen != null && fromScreen.equals("TOP VIEWS", ignoreCase = true))
                        ) {
                            // The title is shortened only on this path, so a newsletter item
                            // without a usable date keeps its full header text.
                            if (headerText.equals("NEWS LETTER FOR YOU", ignoreCase = true)) {
                                header.text = "FOR YOU"
                            } else if (headerText.equals("NEWS LETTER COUNTRY RESEARCH", ignoreCase = true)) {
                                header.text = "COUNTRY RESEARCH"
                            }
                            SimpleDateFormat("dd/MM/yyyy")
                        } else {
                            SimpleDateFormat("dd/MM/yyyy hh:mm aa")
                        }
                    val articleDate = dateFormat.parse(dataItem!!.date)
                    dateText = SimpleDateFormat("dd MMM yyyy hh:mm aa").format(articleDate)
                } else {
                    dateText = "- -"
                }

                dateView!!.text = dateText
            }

            // Runs after either branch, so newsletter mode can override what was just shown.
            val extrasNew = intent.extras
            category = extrasNew!!["category"] as String?
            if (category != null) {
                    // Newsletter mode takes pdfUrl from the item's url and shows the "synopsis"
                    // extra as plain decoded text, without HTML parsing. It puts the title in the
                    // name row and requests the newsletter count, which handleResponse writes back
                    // through its NEWSLETTER_COUNT branch.
                    if (category!!.contains("newsletter", ignoreCase = true)) {
                        pdfUrl = dataItem?.url
                        newsletterSynopsis = extrasNew["synopsis"] as String?
                        if (subtitleView != null) {
                            subtitleView?.visibility = View.GONE
                        }
                        contentView!!.text = decodeEntities(newsletterSynopsis)
                        stockNameView?.text = dataItem?.title
                        val countRequester = MarketInsightCountRequester(messageHandler, this)
                        countRequester.requestNewsletterCount(dataItem!!.docId)
                    }
            }
        }
    }

    /**
     * Asks another app to view the remote URL as application/pdf. If no app can handle it, the
     * ActivityNotFoundException is caught and a dismissable alert is shown instead.
     */
    private fun openPdf(download: String) {
        val intent = Intent(Intent.ACTION_VIEW)
        intent.setDataAndType(Uri.parse(download), "application/pdf")
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)

        try {
            context.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            showDismissableAlert(
                "Northwind Brokerage",  "Please check notifications to view the downloaded file"
            )
        }
    }

    /**
     * Skips null, empty or literal "null" ids. The category label from MarketInsightHelper is sent
     * with the id, or null when dataItem is null.
     */
    private fun requestArticleCount(docId: String?) {
        if(docId != null && !docId.equals("null", ignoreCase = true) && docId.isNotEmpty()){
            showProgressDialog("Loading...", true)
            val itemUid = dataItem?.let { MarketInsightHelper.getCategoryLabel(it) }
            val countRequester = MarketInsightCountRequester(messageHandler, this)
            countRequester.requestCount(docId, itemUid)
        }
    }

    /**
     * Chooses the details request by comparing the type to string resources. Several stock and
     * Etact types share the macro request, and a type matching none sends no details request.
     */
    private fun openArticleItem(dataItem: MarketTalkDataItem?) {
        val type = dataItem?.type
        if (type == getString(R.string.peps) || type == getString(R.string.screen)) {
            openSectorArticle(dataItem!!.docId)
        } else if (type == getString(R.string.macroetactm) || type == getString(R.string.macro)) {
            openMacroArticle(dataItem?.docId)
        } else if ((type == getString(R.string.cnf)) || (type == getString(R.string.cnc))) {
            openCnArticle(dataItem?.docId)
        } else if (type == getString(R.string.strategy_technical)) {
            openStrategyArticle(dataItem?.docId)
        } else if (type == getString(R.string.stock_essentials_report)||type == getString(R.string.stocks) || type == getString(R.string.macro_etact_article) || type == getString(R.string.stock_view_etact_articles)) {
            openMacroArticle(dataItem?.docId)
        }
    }

    /**
     * Shows a loading dialog and requests macro details. It uses the same docId guard as
     * requestArticleCount. handleResponse renders replies whose REQUEST_FOR is one of the
     * *_Details_Page values.
     */
    private fun openMacroArticle(docId: String?) {
        if(docId != null && !docId.equals("null", ignoreCase = true) && docId.isNotEmpty()){
            showProgressDialog("Loading...", true)

            val countRequester = MarketInsightCountRequester(messageHandler, this)
            countRequester.requestMacroDetails(docId)
        }
    }

    /**
     * Uses the same guard and dialog as openMacroArticle, but sends a sector report request.
     */
    private fun openSectorArticle(docId: String?) {
        if(docId != null && !docId.equals("null", ignoreCase = true) && docId.isNotEmpty()){
            showProgressDialog("Loading...", true)

            val countRequester = MarketInsightCountRequester(messageHandler, this)
            countRequester.requestSectorReport(docId)
        }
    }

    /**
     * Uses the same guard and dialog, but sends a request for the cnf/cnc report kind.
     */
    private fun openCnArticle(docId: String?) {
        if(docId != null && !docId.equals("null", ignoreCase = true) && docId.isNotEmpty()){
            showProgressDialog("Loading...", true)

            val countRequester = MarketInsightCountRequester(messageHandler, this)
            countRequester.requestCnReport(docId)
        }
    }

    /**
     * Uses the same guard and dialog, but sends a strategy details request.
     */
    private fun openStrategyArticle(docId: String?) {
        if(docId != null && !docId.equals("null", ignoreCase = true) && docId.isNotEmpty()){
            showProgressDialog("Loading...", true)

            val countRequester = MarketInsightCountRequester(messageHandler, this)
            countRequester.requestStrategyDetails(docId)
        }
    }

    private fun initViews() {
        // Android requires requestWindowFeature before setContentView. setFeatureInt then installs
        // the custom title layout that holds title_mi_revamp.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE)
        setContentView(R.layout.activity_mkt_insight_custom_title)
        window.setFeatureInt(
            Window.FEATURE_CUSTOM_TITLE,
            R.layout.market_insight_pdf_header
        )
        header = findViewById(R.id.title_mi_revamp)
        // Both extras are read here before loadArticleDetails, which uses them to pick the date
        // pattern.
        headerText = intent.getStringExtra("header")
        fromScreen = intent.getStringExtra("from")
        // This match is case-sensitive, unlike the other header checks, and it only enlarges the
        // title text.
        if (headerText != null && headerText.equals("PORTFOLIO CONSTITUENTS")) {
            header.textSize = 20f
        }
        header.text = headerText
        val web = findViewById<FrameLayout>(R.id.frameLayout)
        val webContent = findViewById<FrameLayout>(R.id.webContent)
        val bullishPercent = findViewById<TextView>(R.id.bullishText)
        val neutralPercent = findViewById<TextView>(R.id.neutralText)
        val bearishPercent = findViewById<TextView>(R.id.bearishText)
        val buyCount = findViewById<TextView>(R.id.buy_count)
        val neutralCount = findViewById<TextView>(R.id.neutral_count)
        val sellCount = findViewById<TextView>(R.id.sell_count)
        val shortTermContent = findViewById<TextView>(R.id.shortTermContent)
        webView = findViewById(R.id.web_view)
        downloadButton = findViewById(R.id.download_pdf)
        flowLayout = findViewById(R.id.flowlayout_view)
        val bullishLayout = findViewById<RelativeLayout>(R.id.relDetails1)
        val bearishLayout = findViewById<RelativeLayout>(R.id.relDetails2)
        val neutralLayout = findViewById<RelativeLayout>(R.id.relDetails3)
        stockNameView = findViewById(R.id.stock_name)
        dateView = findViewById(R.id.date)
        viewCountView = findViewById(R.id.view_count)
        contentLayout = findViewById(R.id.excemptedscroll)
        contentView = findViewById(R.id.tv_synopsis)
        // The RELATED RESEARCH header hides the whole content section.
        if(headerText != null && headerText.equals("RELATED RESEARCH", ignoreCase = true)){
        contentLayout?.visibility = View.GONE
        }
        subtitleView = findViewById(R.id.tv_synopsis_heading)
        // Hides the download button just before each text change and shows it right after. So
        // every setText on tv_synopsis ends with the button visible, whatever state the button was
        // in before.
        contentView!!.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                downloadButton ?.visibility = View.GONE
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable?) {
                downloadButton?.visibility = View.VISIBLE
            }
        })
        backButton = findViewById(R.id.back_button)
        backButton!!.setOnClickListener { v: View? -> finish() }


        // Called only after all view fields above are assigned, because it dereferences them.
        // tradeView is found afterwards, so loadArticleDetails must not touch it.
        loadArticleDetails()

        tradeView = findViewById(R.id.trade_button)
        // Only COMPANY articles get a trade button. isKnownCountry is checked once here using the
        // item's exchange code, with an empty string when that code is null.
        if(articleType != null && articleType.equals("COMPANY", ignoreCase = true)){
            tradeView?.visibility = View.VISIBLE
            val  stockCode= dataItem?.stockCode
            val  exchange= dataItem?.exc
            val isTrade= isKnownCountry(exchange ?: "")
            val scriptName= dataItem?.stockName
            val symbolAddress = arrayOf(exchange, stockCode)
            tradeView?.setOnClickListener {

                // A known exchange opens the TRADE screen with symbolAddress set to exchange and
                // stock code. Otherwise a contact screen opens with the stock name and code.
                if(isTrade){
                    val resultIntent = Intent(context, ActivityRouter.getActivityClass("TRADE"))
                    resultIntent.putExtra("symbolAddress", symbolAddress)
                    resultIntent.putExtra("fromScreen", "MI")
                    (context as Activity).startActivityForResult(resultIntent, 1)
                }else{
                    val resultIntent = Intent(context, ContactUsFromCountryResearchActivity::class.java)
                    resultIntent.putExtra("fromScreen", "TRADE_BUTTON")
                    resultIntent.putExtra("type", "STOCK")
                    resultIntent.putExtra("portfolioName", scriptName)
                    resultIntent.putExtra("stockCode", stockCode)
                    context.startActivity(resultIntent)
                }
            }
        }
        // This check runs last, so it hides the trade button even for COMPANY articles.
        if(dataItem?.fromScreen != null && dataItem?.fromScreen.equals("STOCK VIEW RELATED RESEARCH", ignoreCase = true)){
            tradeView?.visibility = View.GONE
        }
    }

    override fun onClick(v: View?) {
        if (v != null) {
            // Only the download button is handled; clicks from any other view do nothing.
            if (v.id == R.id.download_pdf) {
                downloadManager = getSystemService(DOWNLOAD_SERVICE) as DownloadManager
                // A null, empty or "null" pdfUrl returns quietly, and a URL not starting with
                // "http" (ignoring case) is also skipped without feedback.
                if (pdfUrl == null || pdfUrl.equals("null", ignoreCase = true) || pdfUrl!!.isEmpty()) {
                    return
                }
                if (pdfUrl!!.startsWith("http", true)) {
                    val pdfNewsletterLink = pdfUrl
                    val downLoadUri = Uri.parse(pdfNewsletterLink)
                    val downloadRequest = DownloadManager.Request(downLoadUri)
                    // The download may use Wi-Fi or mobile data but not roaming, and it posts a
                    // notification when it completes.
                    downloadRequest.setAllowedNetworkTypes(
                        DownloadManager.Request.NETWORK_WIFI or
                                DownloadManager.Request.NETWORK_MOBILE
                    )
                    downloadRequest.setAllowedOverRoaming(false)
                    downloadRequest.setVisibleInDownloadsUi(true)
                    downloadRequest.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
                    val fileName: String
                    val type = dataItem ?. type
                    // The title and file name take a prefix chosen by type. Example: an unmatched
                    // type with docId "42" gives "fileName_42.pdf", saved under the app's external
                    // Downloads directory.
                    if (type == getString(R.string.peps) || type == getString(R.string.screen)) {
                        downloadRequest.setTitle("" + getString(R.string.screen) + '_' + dataItem?.docId + ".pdf")
                        fileName = "/" + getString(R.string.screen) + '_' + dataItem?.docId + ".pdf"
                    } else if (type == getString(R.string.macroetactm) || type == getString(R.string.macro)) {
                        downloadRequest.setTitle("" + getString(R.string.macro) + '_' + dataItem?.docId + ".pdf")
                        fileName = "/" + getString(R.string.macro) + '_' + dataItem?.docId + ".pdf"
                    } else if (type == getString(R.string.cnf) || type == getString(R.string.cnc)) {
                        downloadRequest.setTitle("" + getString(R.string.commissions) + '_' + dataItem?.docId + ".pdf")
                        fileName = "/" + getString(R.string.commissions) + '_' + dataItem?.docId + ".pdf"
                    } else if (type == getString(R.string.strategy_technical)) {
                        downloadRequest.setTitle("" + getString(R.string.strategy) + '_' + dataItem?.docId + ".pdf")
                        fileName = "/" + getString(R.string.strategy) + '_' + dataItem?.docId + ".pdf"
                    } else {
                        downloadRequest.setTitle("fileName_" + dataItem?.docId + ".pdf")
                        fileName = "/fileName_" + dataItem?.docId + ".pdf"
                    }
                    downloadRequest.setDestinationInExternalFilesDir(this, Environment.DIRECTORY_DOWNLOADS, fileName)
                    // The returned id is what the receiver filters on. The progress dialog stays
                    // up until the receiver sees success or failure.
                    downloadId = downloadManager.enqueue(downloadRequest)
                    System.out.print("after putting queue")
                    showProgressDialog("Downloading", false)
                }
            }
        }
    }

    /**
     * initViews must run first because it assigns downloadButton. registerDownloadReceiver must
     * run before registerReceiver because receiver is lateinit.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        initViews()

        downloadButton!!.setOnClickListener(this)

        registerDownloadReceiver()
        registerReceiver(receiver, IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE))
    }

    override fun onDestroy() {
        // Unregisters the instance registered in onCreate, so completions after destruction are
        // not delivered here.
        unregisterReceiver(receiver)
        super.onDestroy()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Any progress dialog, including the download one, is dismissed whenever state is saved.
        dismissProgressDialog()
    }

    /**
     * Builds the receiver for ACTION_DOWNLOAD_COMPLETE, which checks the status of downloadId
     * only. A missing intent makes the !! throw.
     */
    private fun registerDownloadReceiver() {
        receiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) {
                println("recieved")
                val action = intent!!.action
                println(action.toString())
                if (DownloadManager.ACTION_DOWNLOAD_COMPLETE == action) {
                    val query = DownloadManager.Query()
                    // Returns when no download has been enqueued. This also keeps downloadManager,
                    // which onClick assigns, from being read before it is set.
                    query.setFilterById(downloadId ?: return)
                    val cursor = downloadManager.query(query)
                    println(cursor.toString())
                    if (cursor.moveToFirst()) {
                        val columnIndex = cursor.getColumnIndex(DownloadManager.COLUMN_STATUS)
                        println(columnIndex.toString())

                        // Success dismisses the dialog and offers Open or Close, and failure
                        // dismisses it and shows an alert. Any other status leaves the dialog up.
                        if (DownloadManager.STATUS_SUCCESSFUL == cursor.getInt(columnIndex)) {
                            dismissProgressDialog()
                            showConfirmAlert(
                                "Northwind Brokerage", "Download Completed",
                                "Open", "Close"
                            )
                        } else if (DownloadManager.STATUS_FAILED == cursor.getInt(columnIndex)) {
                            dismissProgressDialog()
                            showDismissableAlert("Northwind Brokerage", "Download Failed")
                        }
                    }
                    // The cursor is closed whether or not a matching row was found.
                    cursor.close()
                }
            }
        }
    }

}
