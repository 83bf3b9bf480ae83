/*
 * Shows one portfolio's description screen: it reads an id and image URL from the launching
 * intent, builds the views, sends a description request and listens for finished downloads. Server
 * replies arrive in handleResponse, which, for code 592 tagged PORTFOLIO_DESCRIPTION, turns rows
 * into MarketTalkDataItem objects, shows the download button only when the first item has a usable
 * URL and renders that item's HTML in the WebView. Tapping the button enqueues the PDF with
 * DownloadManager and keeps the returned id, which the broadcast receiver matches to raise a
 * success or failure alert. pdfUrl and downloadId are the state these paths share.
 */
package com.brivibex.ket.marketinsight.revamp

import android.app.DownloadManager
import android.content.ActivityNotFoundException
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.util.Log
import android.view.View
import android.view.Window
import android.webkit.WebView
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import d4.InsightItem as MarketTalkDataItem
import app.ui.SecureActivity
import app.ui.ResultTableActivity
import com.brivibex.ket.R
import com.brivibex.parser.responses.ResponseParser
import com.brivibex.parser.util.ExternalModifiers
import com.squareup.picasso.Picasso
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date
import java.util.Hashtable

class PortfolioDescriptionActivity : SecureActivity() {
    private var thumbnailView: ImageView? = null
    private var statusText: TextView? = null
    private var downloadButton: Button? = null
    /**
     * Assigned only in startDownload; the receiver reaches it only after downloadId is set, which
     * happens later in that same method.
     */
    private lateinit var downloadManager: DownloadManager
    /**
     * Null until the first enqueue; the receiver returns early while it is null, so completions
     * before any download are ignored.
     */
    var downloadId: Long? = null
    lateinit var downloadReceiver: BroadcastReceiver
    /**
     * Set from the first report item's URL in handleResponse and read by both startDownload and
     * onPositiveButton.
     */
    private var pdfUrl: String? = null
    private var portfolioId: String? = null
    private var imageUrl: String? = null
    private var webView: WebView? = null
    /**
     * Only added to, by PORTFOLIO_DESCRIPTION responses; only index 0 drives the button, pdfUrl
     * and the WebView.
     */
    private val reportItems:ArrayList<MarketTalkDataItem> = ArrayList()
    /**
     * Hands the remote pdfUrl to a PDF viewer by URL, not the downloaded local file, and only when
     * it begins with "http".
     */
    override fun onPositiveButton() {
        if (pdfUrl != null) {
            if (pdfUrl!!.startsWith("http")) {
                openPdf(pdfUrl.orEmpty())
            }
        }
    }


    /**
     * For a failed PORTFOLIO_DESCRIPTION request the status field shows the loading text instead
     * of the base error handling; every other request falls through to the superclass.
     */
    override fun handleError(requestId: Int, error: String?, externalModifiers: ExternalModifiers?) {
        val requestFor = externalModifiers?.getModifier("REQUEST_FOR") as String?
        if(requestFor != null && requestFor.isNotEmpty() && requestFor.equals("PORTFOLIO_DESCRIPTION",true)){
            statusText?.text = getString(R.string.portfolio_loading_text)
        }else {
            super.handleError(requestId, error, externalModifiers)
        }
    }

    override fun handleExternalMod(mssg: String?, externalModifiers: ExternalModifiers?) {
        super.handleExternalMod(mssg, externalModifiers)
    }

    override fun handleResponse(response: ResponseParser?) {
        super.handleResponse(response)
        var responseValues: Hashtable<String, Any> = Hashtable()
        if (response != null) {
            // Only code 592 is handled here; any other code gets just the superclass handling done
            // above.
            when (response?.responseCode) {
                592 -> {
                    responseValues = response?.getValue("VALUES") as Hashtable<String, Any>

                    // The "External Modifier" table carries the REQUEST_FOR tag that picks which
                    // branch below parses the rows.
                    val REQUEST_FOR = (response?.getValue("External Modifier") as Hashtable<String, String>)["REQUEST_FOR"]

                    var externalModifiers = (response?.getValue("External Modifier") as Hashtable<String, String>)
                    Log.d("see_more_date", externalModifiers["UPDATED_TIME"].toString())
                    if (REQUEST_FOR != null && REQUEST_FOR.isNotEmpty() && REQUEST_FOR.equals(
                            "SINGAPORE_COMPANY_REPORTS_FY",true
                        )
                    ) {

                        if (responseValues.size > 0) {
                            val keys = responseValues.keys()
                            while (keys.hasMoreElements()) {
                                val key = keys.nextElement()
                                val row = responseValues[key] as Hashtable<String, Any>?
                                if(row?.get("COUNTRY")!!.toString().equals(getString(R.string.portfolio_motsCountry),true)){

                                }else {
                                    var marketTalk = MarketTalkDataItem()
                                    val dateSeconds = row?.get("DATE") as String?
                                    // DATE is in seconds
                                    val dateMillis = dateSeconds!!.toLong() * 1000
                                    val date = Date(dateMillis)
                                    val formatter = SimpleDateFormat("dd-MM-yyyy HH:mm:ss")
                                    marketTalk.setDate(SimpleDateFormat("dd/MM/yyyy hh:mm aa").format(date))
                                    marketTalk.setCountValue(row?.get("COUNT").toString())
                                    marketTalk.setType(row?.get("TYPE").toString())
                                    marketTalk.setCountry(row?.get("COUNTRY").toString())
                                    marketTalk.setTitle(row?.get("TITLE").toString())
                                    marketTalk.setDocId(row?.get("DOC_ID").toString())
                                    marketTalk.setUrl(row?.get("URL").toString())
                                    marketTalk.setProductName(row?.get("STOCK_NAME").toString())
                                    marketTalk.setSequenceId(row?.get("ID").toString())
                                    marketTalk.setRequestPos("1")

                                }
                            }
                        }
                    }else if (REQUEST_FOR != null && REQUEST_FOR.isNotEmpty() && REQUEST_FOR.equals(
                            "PORTFOLIO_DESCRIPTION",true
                        )
                    ) {

                        if (responseValues.size > 0) {
                            val keys = responseValues.keys()
                            while (keys.hasMoreElements()) {
                                val key = keys.nextElement()
                                val row = responseValues[key] as Hashtable<String, Any>?
                                if(row?.get("COUNTRY").toString().equals(getString(R.string.portfolio_motsCountry),true)){

                                }else {
                                    var marketTalk = MarketTalkDataItem()
                                    marketTalk.setTitle(row?.get("TITLE").toString())
                                    marketTalk.setDescription(row?.get("DESCRIPTION").toString())
                                    marketTalk.setThumbnail(row?.get("THUMBNAIL_IMAGE").toString())
                                    marketTalk.setUrl(row?.get("DOWNLOAD_REPORT_URL").toString())
                                    // The HTML comes from the external modifiers, not the row, so
                                    // every item built from one response gets the same content.
                                    marketTalk.setHtmlContent(externalModifiers?.get("HTML").toString())
                                    reportItems.add(marketTalk)
                                }
                            }
                            // Stops before indexing when every row was filtered out, leaving the
                            // button, pdfUrl and WebView untouched.
                            if (reportItems.isEmpty()) return
                            pdfUrl =reportItems[0].getUrl()
                            // toString on a missing map value yields "null", so the literal "null"
                            // is rejected along with null and the empty string.
                            if (reportItems[0].getUrl()!=null && reportItems[0].getUrl() != "" && !reportItems[0].getUrl().equals("null",true)) {
                                downloadButton?.setVisibility(View.VISIBLE)
                            }else{
                                downloadButton?.setVisibility(View.GONE)
                            }
                            val decodedString = ResultTableActivity.decodeEntities(
                                "<html><header><meta name='viewport' content='width=device-width, initial-scale=1.0, "
                                        +"maximum-scale=1.0, minimum-scale=1.0'></header><body>"
                                        +reportItems[0].getHtmlContent()
                                        +"</body></html>"
                            )
                            // loadData takes the markup as a data URL, where a '#' would start a
                            // fragment and cut the page off, so every '#' is removed.
                            val ht = decodedString
                                .replace("#", "")

                            webView?.loadData(ht,
                                "text/html; charset=utf-8",
                                "UTF-8")
                        }
                    }
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Extras are read first because initViews loads imageUrl and the request uses portfolioId.
        readIntentExtras()
        initViews()
        requestDescription(portfolioId.toString())
        // The lateinit receiver must be created before registerReceiver reads it on the next line.
        registerDownloadReceiver()
        registerReceiver(downloadReceiver, IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE))
    }

    override fun onDestroy() {
        // Pairs with the registration in onCreate, so the receiver is released once the activity
        // is gone.
        unregisterReceiver(downloadReceiver)
        super.onDestroy()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Drops any download progress dialog when state is saved.
        dismissProgressDialog()
    }

    private fun readIntentExtras() {
        // A missing extra turns into the text "null" through toString, which is then sent as the
        // id.
        portfolioId = (intent.getStringExtra("portfolioId") as String?).toString()
        imageUrl =  (intent.getStringExtra("image_url") as String?).toString()
        intent.getStringExtra("html")
    }

    private fun registerDownloadReceiver() {
        downloadReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) {
                println("recieved")
                val action = intent!!.action
                println(action.toString())
                if (DownloadManager.ACTION_DOWNLOAD_COMPLETE == action) {
                    val query = DownloadManager.Query()
                    // Filters to this activity's own download id; with no download yet the
                    // receiver returns here.
                    query.setFilterById(downloadId ?: return)
                    val cursor = downloadManager.query(query)
                    println(cursor.toString())
                    // If the id is no longer in DownloadManager the cursor is empty and no alert
                    // is shown.
                    if (cursor.moveToFirst()) {
                        val columnIndex = cursor.getColumnIndex(DownloadManager.COLUMN_STATUS)
                        println(columnIndex.toString())
                        // Only the successful and failed states close the progress dialog; other
                        // states leave it showing.
                        if (cursor.getInt(columnIndex) == DownloadManager.STATUS_SUCCESSFUL) {
                            dismissProgressDialog()
                            // The "Open" choice of this confirm alert is the path toward
                            // onPositiveButton.
                            showConfirmAlert("Northwind Brokerage", "Download Completed", "Open", "Close")
                        } else if (cursor.getInt(columnIndex) == DownloadManager.STATUS_FAILED) {
                            dismissProgressDialog()
                            showDismissableAlert("Northwind Brokerage", "Download Failed")
                        }
                    }
                    cursor.close()
                }
            }
        }
    }

    private fun openPdf(strUrl: String) {
        val path = strUrl
        val intent = Intent(Intent.ACTION_VIEW)
        intent.setDataAndType(Uri.parse(path), "application/pdf")
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        // NEW_TASK lets the viewer start from whatever context the context property returns.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        try {
            context.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            showDismissableAlert("Northwind Brokerage", "Please check notifications to view the downloaded file")
        }
    }

    private fun requestDescription(portfolioId: String) {
        // The reply comes back through messageHandler into handleResponse or handleError.
        val insightRequestor = MarketInsightRequests(messageHandler, context)
        insightRequestor.getPortfolioDescription(portfolioId)
    }

    private fun initViews() {
        // Android requires window features to be requested before setContentView, otherwise it
        // throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.fxgc_portfolio_description)
        thumbnailView = findViewById(R.id.desc_thumnail)
        statusText = findViewById(R.id.desc_status)
        downloadButton = findViewById(R.id.desc_download)
        webView = findViewById(R.id.webView)
        // The thumbnail is fetched from imageUrl and scaled to 1000 by 450 with a center crop.
        Picasso.get()
            .load(imageUrl)
            .resize(1000,450)
            .centerCrop()
            .into(thumbnailView)

        if (downloadButton != null) downloadButton?.setOnClickListener { view -> startDownload(this@PortfolioDescriptionActivity, view) }
    }

    private fun startDownload(activity: PortfolioDescriptionActivity, view: View?) {
        // Gets the DownloadManager here, before any enqueue, so the receiver can query it after
        // downloadId is set.
        activity.downloadManager = activity.getSystemService(DOWNLOAD_SERVICE) as DownloadManager
        // Nothing is downloaded while pdfUrl is null, empty or the text "null", for example before
        // the description reply arrives.
        if (pdfUrl == null || pdfUrl.equals("null", ignoreCase = true) || pdfUrl?.length?:0 <= 0) {
            return
        } else {
            pdfUrl?.let { Log.d("pdfurl", it) }
        }

        val uri = Uri.parse(pdfUrl)
        val request = DownloadManager.Request(uri)
        // Both Wi-Fi and mobile data are allowed, but roaming is refused on the next line.
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI or DownloadManager.Request.NETWORK_MOBILE)
        request.setAllowedOverRoaming(false) // Set if download is allowed on roaming network.
        request.setVisibleInDownloadsUi(true)
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
        // For a URL ending in "/files/report.pdf" the filename is "report.pdf" and the saved file
        // is "report.pdf_portfolioDescription.pdf" under the app's external Downloads directory.
        val filename = pdfUrl?.substringAfterLast("/")
        request.setTitle(filename) // Title for notification.
        request.setDestinationInExternalFilesDir(activity, Environment.DIRECTORY_DOWNLOADS, "/$filename" + "_portfolioDescription.pdf") // Storage directory path
        // The returned id is what the receiver later filters on; a second tap replaces it, so only
        // the newest download is tracked.
        downloadId = downloadManager.enqueue(request) // This will start downloading
        print("after putting queue")
        // The dialog stays up until the receiver sees a success or failure status, or state is
        // saved.
        showProgressDialog("Downloading", false)
    }

}
