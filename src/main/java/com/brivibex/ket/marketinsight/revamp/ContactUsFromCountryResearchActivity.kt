/*
 * Shows a contact form that is filled from two server replies and then sends an email request
 * built from that content. onCreate builds the views, reads the intent extras and fires two
 * requests, one for messages by type and one for the market email by stock code. handleResponse
 * tells the replies apart by REQUEST_FOR and writes the shared fields price, sgdText,
 * descriptionText, email and accountInfo. The price buttons edit price and sgdText, and the send
 * button reads all of these fields through buildEmailData. The form stays hidden behind a progress
 * dialog until a MARKET_EMAIL entry has been shown.
 */
package com.brivibex.ket.marketinsight.revamp

import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.Window
import android.widget.Button
import android.widget.ImageButton
import android.widget.RelativeLayout
import android.widget.TextView
import app.ui.SecureActivity
import app.ui.ResultTableActivity
import com.brivibex.app.AppVariables
import com.brivibex.ket.R
import com.brivibex.ket.marketinsight.revamp.email.EmailApi
import com.brivibex.ket.marketinsight.revamp.email.sendEmail
import com.brivibex.ket.marketinsight.revamp.email.request.Data
import com.brivibex.ket.marketinsight.revamp.email.request.EmailData
import com.brivibex.parser.responses.ResponseParser
import com.brivibex.parser.util.ExternalModifiers
import java.util.Hashtable
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import d4.InsightItem as MarketTalkDataItem
import network.RetrofitInstance

class ContactUsFromCountryResearchActivity: SecureActivity() {

    private var headerTextView: TextView? = null
    private var backButton: Button? = null
    private lateinit var titleTextView1: TextView
    private lateinit var titleTextView2: TextView
    private lateinit var descriptionTextView1: TextView
    private lateinit var descriptionTextView2: TextView
    private lateinit var descriptionTextView4: TextView
    private lateinit var parentLayout: RelativeLayout
    private lateinit var decreasePriceBtn: ImageButton
    private lateinit var increasePriceBtn: ImageButton
    private lateinit var sgdPriceTextView: TextView
    private lateinit var sgdTextView: TextView
    private lateinit var sendEmailBtn: Button
    private var fromScreen: String? = null
    private var type: String? = null
    private  var portfolioName: String? = null
    private var stockCode: String? = null
    private lateinit var api: EmailApi
    /**
     * Replaced by EVALUE from a MARKET_EMAIL reply when one is present. The price buttons move it
     * in steps of 1000, and decreasing only works while it is above 1000, so stepping never takes
     * it below 1000.
     */
    private var price = 1000 // Initial price
    /**
     * Holds the price sentence taken from EDATA once its "xxxx" has been filled in. updateSgdText
     * rewrites it in place, and it forms the middle part of the email body.
     */
    private var sgdText = ""
    private var descriptionText = ""
    private var accountInfo = ""
    private var email = ""

    /**
     * Returns null unless fromScreen equals TRADE_BUTTON (case ignored), and in that case the send
     * button does nothing. The body joins descriptionText, sgdText and accountInfo with HTML line
     * breaks, so "A", "B" and "Trading Account ID: 7" become "A<br><br>B<br><br>Trading Account
     * ID: 7". All three values and email come from handleResponse, so sending before the
     * MARKET_EMAIL reply sends empty parts.
     */
    private fun buildEmailData(): EmailData? {
        val emailAddress: String = email
        val body =  descriptionText + "<br><br>" + sgdText + "<br><br>" + accountInfo
        val messageType = "TYPE=EMAIL"
        val appID = AppVariables.getInstance(context).appId
        val xMessageLevel = " "
        val xMessageType = " "
        val xStatus = " "
        val version = "1.4.24"
        var xMessageTypeStr :String
        val emailData: EmailData
        if (fromScreen.equals("TRADE_BUTTON", true)){
            messageType.also { xMessageTypeStr = it }
            val messageToEmailData = portfolioName ?: ""
            // With portfolioName "Growth" this gives "TYPE=EMAIL|Growth, , , ".
            xMessageTypeStr += "|${messageToEmailData}, , , "
            emailData = EmailData(
            com.brivibex.ket.marketinsight.revamp.email.request.Request(
                appID, Data(
                    emailAddress,
                    body,
                    xMessageLevel,
                    xMessageTypeStr,
                    version,
                    xMessageType,
                    " ",
                    xStatus
                )
            )
        )
            return emailData
        }
        return  null
    }
    /**
     * Each extra goes through toString(), so a missing extra is stored as the text "null" and
     * never as null. That text is then passed on to the requests and to the placeholder
     * replacement.
     */
    private fun readIntentExtras(){
        fromScreen = (intent.getStringExtra("fromScreen") as String?).toString()
        type = (intent.getStringExtra("type") as String?).toString()
        portfolioName = (intent.getStringExtra("portfolioName") as String?).toString()
        stockCode = (intent.getStringExtra("stockCode") as String?).toString()
    }
    /**
     * Splits on single spaces and leaves the text unchanged if it has fewer than 12 words.
     * Otherwise it overwrites the words at indexes 10 and 11; at price 2000 they become "2000."
     * and "(2000". Every word is rejoined with a space after it, so the result ends with a space.
     * The result is stored back into sgdText, so the next click edits the text the last click
     * produced.
     */
    private fun updateSgdText():String{
        var updatedText=""
        val sgdSplit =sgdText.split(" ").toMutableList()
        if (sgdSplit.size < 12) return sgdText
        sgdSplit[10]="${price}."
        sgdSplit[11]="($price"
        for (word in sgdSplit){
            updatedText +="$word "

        }
        sgdText = updatedText
        return sgdText
    }
    /**
     * Both requests report through the same messageHandler. handleResponse tells their replies
     * apart by the REQUEST_FOR modifier, not by the order in which they arrive.
     */
    private fun requestEmailContent() {
        MarketInsightRequests(messageHandler, context).getMessages(type)
        MarketInsightRequests(messageHandler, context).getMarketEmail(stockCode)
    }
    /**
     * requestWindowFeature has to run before setContentView, and setFeatureInt after it, or the
     * custom title bar cannot be applied. The content layout starts hidden under a progress dialog
     * until handleResponse reveals it.
     */
    private fun initViews(){
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE)
        setContentView(R.layout.activity_contact_us_from_country_research)
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.custom_actionbar)

        headerTextView = findViewById(R.id.header_text)
        headerTextView?.text = "CONTACT US"
        backButton = findViewById(R.id.backbtn)

        parentLayout = findViewById(R.id.contact_us_parent_layout) as RelativeLayout
        parentLayout.visibility = View.GONE
        showProgressDialog("Loading",false)
        titleTextView1 = findViewById<TextView>(R.id.title_1)
        titleTextView2 = findViewById<TextView>(R.id.title_2)

        descriptionTextView1 = findViewById(R.id.description1)
        descriptionTextView2 = findViewById(R.id.description2)
        val descriptionTextView3: TextView = findViewById(R.id.description3)
        descriptionTextView4 = findViewById(R.id.description4)
        decreasePriceBtn = findViewById(R.id.decrease_price_btn)
        increasePriceBtn = findViewById(R.id.increase_price_btn)

        sgdPriceTextView = findViewById<TextView>(R.id.price_textview)
        sgdTextView = findViewById<TextView>(R.id.sgd_text)
        sgdPriceTextView.text = price.toString()

        // The lateinit api must be assigned here, before any click on the send button can use it.
        api = RetrofitInstance.getInstance().create(EmailApi::class.java)

        sendEmailBtn = findViewById(R.id.sendEmail)
        sendEmailBtn.setOnClickListener {
            onSendEmailClicked(it)
        }

        increasePriceBtn.setOnClickListener {
            onIncreasePriceClicked(it)
        }

        decreasePriceBtn.setOnClickListener {
            onDecreasePriceClicked(it)
        }

        backButton!!.setOnClickListener {
            onBackClicked(it)
        }
    }

    /**
     * The request runs in a new IO-dispatched coroutine. Any Throwable thrown by sendEmail shows a
     * generic alert on the main thread and ends the coroutine.
     */
    private fun onSendEmailClicked(view: View) {
        val emailData: EmailData? = buildEmailData()

        if (emailData != null) {
            // Send on an IO thread, then show the result on the main thread
            CoroutineScope(Dispatchers.IO).launch {
                var response = try {
                    api.sendEmail(emailData)
                } catch (e: Throwable) {
                    Log.d("Exception", e.message.toString())
                    withContext(Dispatchers.Main) {
                        showCancelableNeutralAlert("Harborview Brokerage","Unable to send the email. Please try again.","OK", true)
                    }
                    return@launch
                }

                // Alerts touch the UI, so they are shown on Main. On success the alert shows
                // infoMessage, and if that is absent toString() turns it into the text "null". The
                // non-success branch falls back to the generic text instead.
                withContext(Dispatchers.Main) {
                    try {
                        if (response.isSuccessful) {
                            showCancelableNeutralAlert("Harborview Brokerage",response.body()?.response?.data?.infoMessage.toString(),"OK", true)
                            Log.d("Response", response.body()?.response?.data?.infoMessage.toString())
                        } else {
                            showCancelableNeutralAlert("Harborview Brokerage",response.body()?.response?.data?.infoMessage ?: "Unable to send the email. Please try again.","OK", true)
                            Log.d("Error: ", response.body()?.response?.data?.infoMessage.toString())

                            Log.d("Error: ", response.errorBody().toString())
                        }
                    } catch (e: retrofit2.HttpException) {
                        showCancelableNeutralAlert("Harborview Brokerage",response.body()?.response?.data?.infoMessage.toString(),"OK", true)
                        Log.d("Exception", e.message.toString())
                    } catch (e: Throwable) {
                        showCancelableNeutralAlert("Harborview Brokerage",response.body()?.response?.data?.infoMessage.toString(),"OK", true)
                        Log.d("Exception", e.message.toString())
                    }
                }
            }
        }

    }

    /**
     * Adds 1000, so 1000 becomes 2000. It then updates the number and rewrites the sentence
     * through updateSgdText.
     */
    private fun onIncreasePriceClicked(view: View) {
        price += 1000
        sgdPriceTextView.text = price.toString()
        val sgdText = updateSgdText()
        sgdTextView.text = sgdText
    }

    /**
     * 2000 drops to 1000, while at 1000 the click does nothing and the text is left as it is.
     */
    private fun onDecreasePriceClicked(view: View) {
        if(price >1000) {
            price -= 1000
            sgdPriceTextView.text = price.toString()
            val sgdText = updateSgdText()
            sgdTextView.text = sgdText
        }

    }

    private fun onBackClicked(view: View) {
        finish()
    }
    override fun handleError(errorCode: Int, errorMsg: String?, externalModifiers: ExternalModifiers?) {
        super.handleError(errorCode, errorMsg, externalModifiers)

    }
    override fun handleExternalMod(message: String?, externalParcelable: ExternalModifiers?) {
        super.handleExternalMod(message, externalParcelable)
    }

    /**
     * Only replies with responseCode 592 are read. VALUES maps string keys to tables of fields,
     * and "External Modifier" carries REQUEST_FOR, UPDATED_TIME, EVALUE and EDATA. In both
     * branches, entries whose COUNTRY matches the excluded_country string (case ignored) are
     * skipped.
     */
    override fun handleResponse(msg: ResponseParser?) {
        super.handleResponse(msg)

        // Starts as an empty table and is replaced by the VALUES table only for code 592.
        var content: Hashtable<*, *> = java.util.Hashtable<String?, Any?>()
        // The dialog is shown again on every response until a MARKET_EMAIL item is displayed, and
        // dismissed at that point.
        if (parentLayout.visibility != View.VISIBLE) {
            showProgressDialog("Loading",false)
        }
        if (msg != null) {
            if (msg.responseCode == 592) {
                content = msg.getValue("VALUES") as java.util.Hashtable<*, *>
                val externalModifiers = msg.getValue("External Modifier") as java.util.Hashtable<*, *>
                val requestFor = externalModifiers["REQUEST_FOR"] as String?
                val seeMorecreatedDate = (externalModifiers["UPDATED_TIME"] as String?).toString()
                Log.d("see_more_date", seeMorecreatedDate )
                // Each entry whose MESSAGE holds ":nl" overwrites the same title and description
                // views. The entry shown is therefore the last one reached in the Hashtable's
                // iteration order, which is not sorted.
                if (!requestFor.isNullOrEmpty() && requestFor.equals("MESSAGE", true)) {

                    if (content.size > 0) {
                        for (item in content.keys) {
                            val singleMarketEmails = (content[item as String] as Hashtable<String, Any>)
                            val country = singleMarketEmails["COUNTRY"].toString()

                            if (!country.equals(getString(R.string.excluded_country),true)){
                                val marketTalkDataItem = MarketTalkDataItem()
                                marketTalkDataItem.dearText = singleMarketEmails["MESSAGE"].toString()

                                if(marketTalkDataItem.dearText.contains(":nl")){
                                    // "Hello:nlBody" gives the title "Hello" and the message
                                    // "Body". Text after a second ":nl" is dropped.
                                    val parts = marketTalkDataItem.dearText.split(":nl")
                                    val title = ResultTableActivity.decodeEntities(parts[0])


                                    var message = ResultTableActivity.decodeEntities(parts[1])

                                    // The portfolio placeholder is checked first, and <stockname>
                                    // is only replaced when it is absent. Both are filled with
                                    // portfolioName, decoded.
                                    if (message.contains("<modelportfolioname>", true)) {
                                        val portfolioNameReplace = ResultTableActivity.decodeEntities(portfolioName.toString())
                                        message = message.replace("<modelportfolioname>", portfolioNameReplace)
                                    } else if (message.contains("<stockname>", true)) {
                                        val portfolioNameReplace = ResultTableActivity.decodeEntities(portfolioName.toString())
                                        message = message.replace("<stockname>", portfolioNameReplace)
                                    }
                                    titleTextView1.text = title
                                    descriptionTextView1.text = message
                                }
                            }
                        }
                    }

                } else if (!requestFor.isNullOrEmpty() && requestFor.equals("MARKET_EMAIL", true)) {
                    if (content.size > 0) {
                        for (item in content.keys) {

                            val singleMarketEmails = (content[item as String] as Hashtable<String, Any>)
                            val country = singleMarketEmails["COUNTRY"].toString()

                            if (!country.equals(getString(R.string.excluded_country),true)) {


                                val marketTalkDataItem = MarketTalkDataItem()


                                marketTalkDataItem.docId = singleMarketEmails["ID"].toString()
                                marketTalkDataItem.idType = singleMarketEmails["ID_TYPE"].toString()
                                marketTalkDataItem.clientKey =  singleMarketEmails["CLIENT_KEY"].toString()
                                // The ACCOUNT_NO value is kept in stockCountry and later shown as
                                // the Trading Account ID line.
                                marketTalkDataItem.stockCountry = singleMarketEmails["ACCOUNT_NO"].toString()
                                marketTalkDataItem.placeholderOne = singleMarketEmails["TR_CODE"].toString()
                                marketTalkDataItem.placeholderTwo = singleMarketEmails["TR_NAME"].toString()
                                marketTalkDataItem.email = singleMarketEmails["EMAIL_ADDRESS"].toString()
                                marketTalkDataItem.emailMessage = singleMarketEmails["EMAIL_MESSAGE"].toString()
                                marketTalkDataItem.setEmailStockMessage(singleMarketEmails["EMAIL_MESSAGE(Stock)"].toString())
                                marketTalkDataItem.seteValue(externalModifiers["EVALUE"].toString())
                                marketTalkDataItem.seteData(externalModifiers["EDATA"].toString())


                                // A missing EVALUE becomes the text "null" through toString(), and
                                // this check catches that case. Any other value goes through
                                // toInt, which throws on text that is not an integer.
                                if(!marketTalkDataItem.geteValue().equals("null",true)){
                                    price = marketTalkDataItem.geteValue().toInt()
                                }
                                sgdPriceTextView.text = price.toString()

                                if(marketTalkDataItem.geteData() != null){
                                    // "xxxx" is replaced with the displayed price, so a price of
                                    // 5000 puts "5000" into the sentence. The result is stored in
                                    // sgdText so that updateSgdText can later edit its words 10
                                    // and 11.
                                    if(marketTalkDataItem.geteData().contains("xxxx")){
                                        marketTalkDataItem.seteData(marketTalkDataItem.geteData().replace("xxxx",sgdPriceTextView.text.toString()))
                                        sgdText = marketTalkDataItem.geteData()
                                        sgdTextView.text = marketTalkDataItem.geteData()
                                        val sgdSplitContent = sgdText.split(" ")
                                        val output = "SGDTEXT $sgdSplitContent"
                                        println(output)
                                    }

                                }
                                // EMAIL_MESSAGE is split on ":comma". The decoded first part plus
                                // "," becomes the subject, and the remaining parts are rejoined
                                // with commas without decoding. "Hi:commacall me:commathanks"
                                // gives the subject "Hi," and the description "call me,thanks".
                                if(fromScreen.equals("TRADE_BUTTON", true)) {
                                    if(marketTalkDataItem.emailMessage.contains(":comma")){
                                        val parts = marketTalkDataItem.emailMessage.split(":comma")
                                        val subject = ResultTableActivity.decodeEntities(parts[0])+","
                                        // Cleared first so that a later entry replaces the text
                                        // rather than adding to it.
                                        descriptionText = ""
                                        for(index in 1 .. parts.size-1){
                                            if(index== parts.lastIndex) {
                                                descriptionText += parts[index]
                                            }else{
                                                descriptionText += parts[index]+","
                                            }
                                        }
                                        titleTextView2.text = subject
                                        descriptionTextView2.text = descriptionText
                                    }
                                }
                                email = marketTalkDataItem.email
                                accountInfo = "Trading Account ID: ${marketTalkDataItem.stockCountry}"
                                descriptionTextView4.text = accountInfo

                                // Once the form is visible, the check at the top of handleResponse
                                // stops showing the dialog again for later replies.
                                parentLayout.visibility = View.VISIBLE
                                dismissProgressDialog()

                            }

                        }
                    }
                }
            }
        }

    }
    /**
     * Views must exist before any response arrives. Extras must be read before
     * requestEmailContent, because the requests use type and stockCode.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initViews()
        readIntentExtras()
        requestEmailContent()
    }
}
