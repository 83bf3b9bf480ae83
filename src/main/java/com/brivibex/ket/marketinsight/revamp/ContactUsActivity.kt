/*
 * Shows a contact screen for a list of stocks passed in by intent, fetches its texts from the
 * server, and lets the user either email the list or dial a phone number. onCreate builds the
 * views with the content hidden behind a progress dialog, reads the intent extras, sends the text
 * requests, creates the email API and binds one of two adapters. handleResponse sorts each reply
 * by its REQUEST_FOR value and fills views and fields. buildEmailData later reads the fields those
 * replies filled (descriptionText1, sgdText, accountDescription, address), so an email sent before
 * the replies arrive carries empty parts. The plus and minus buttons change sgdAmount in steps of
 * 1000 and rewrite the amount sentence.
 */
package com.brivibex.ket.marketinsight.revamp

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.Window
import android.widget.Button
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.ui.SecureActivity
import app.ui.ResultTableActivity
import com.brivibex.app.AppVariables
import com.brivibex.ket.R
import com.brivibex.ket.marketinsight.revamp.email.EmailApi
import com.brivibex.ket.marketinsight.revamp.email.sendEmail
import com.brivibex.ket.marketinsight.revamp.email.request.Data
import com.brivibex.ket.marketinsight.revamp.email.request.EmailData
import com.brivibex.ket.marketinsight.revamp.email.request.Request
import com.brivibex.parser.responses.ResponseParser
import com.brivibex.parser.util.ExternalModifiers
import d4.InsightItem as MarketTalkDataItem
import network.RetrofitInstance
import app.util2.NumberFormatter
import java.util.Enumeration
import java.util.Hashtable
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import retrofit2.HttpException

class ContactUsActivity : SecureActivity() {
	private var phoneNumber: String? = null
	/**
	 * Filled from the ADDRESS column of a PORTFOLIO_DESCRIPTION reply and passed as the first Data
	 * argument; stays empty until that reply arrives.
	 */
	private var address = ""
	private lateinit var sendEmailBtn : Button
	private lateinit var contactUs: LinearLayout
	private lateinit var parentLayout: RelativeLayout
	private var fromScreen: String? = null
	/**
	 * Replaced by the intent list in readIntentExtras. The same list object goes to whichever
	 * adapter is bound and is read again by buildEmailData.
	 */
	private var stockAndPriceList : ArrayList<MarketTalkDataItem> = ArrayList()
	private lateinit var stocksAdapter : StocksAdapter
	private lateinit var priceAdapter : MarketTalkAdapter
	private var portfolioName: String? = null
	private var portfolioId: String? = null
	private var subPortfolioName : String? = null
	/**
	 * Starts at 1000. The minus button never takes it below 1000, but a server EVALUE can set it
	 * to any int.
	 */
	private var sgdAmount = 1000
	private var titleTextView : TextView? = null
	private lateinit var titleTextView1 : TextView
	private lateinit var titleTextView2 : TextView
	private lateinit var sgdTextView : TextView
	private lateinit var descriptionTextView1 : TextView
	private lateinit var descriptionTextView2 : TextView
	private lateinit var descriptionTextView4 : TextView
	private lateinit var sgdPriceTextView : TextView
	private lateinit var phoneNumberText : TextView
	private lateinit var stocksRecyclerView: RecyclerView
	private lateinit var decreasePriceBtn : ImageButton
	private lateinit var increasePriceBtn : ImageButton
	private lateinit var stocksNoDataText : TextView
	/**
	 * descriptionText1, sgdText and accountDescription are joined with double <br> breaks to form
	 * the email body.
	 */
	private var descriptionText1 = ""
	private var sgdText = ""
	private var accountDescription = ""
	private var closeButton : Button? = null
	private lateinit var api: EmailApi
	private var type: String? = null

	/**
	 * Returns null for any fromScreen other than the two replicate screens and TRADE_BUTTON, so
	 * the send button then does nothing. For example, descriptionText1 "A", sgdText "B" and
	 * accountDescription "C" give the body "A<br><br>B<br><br>C".
	 */
	private fun buildEmailData(): EmailData? {
		var data: EmailData? = null

		val messageContent = "${descriptionText1}<br><br>${sgdText}<br><br>$accountDescription"
		val appId = AppVariables.getInstance(context).appId
		if (fromScreen.equals("REPLICATE_PORTFOLIO", ignoreCase = true) || fromScreen.equals("REPLICATE_PORTFOLIO_THEMATIC", ignoreCase = true)) {
			// Each stock adds one comma-separated record, records are separated by '|' and the
			// last has no trailing bar. Two stocks give "TYPE=EMAIL|X,BUY,1.2,25%|Y,SELL,3.4,75%"
			// when NumberFormatter renders 25.0 as "25". An endWeight of 0.25 is multiplied by 100
			// before formatting.
			var emailmessage = "TYPE=EMAIL|"

			for (index in stockAndPriceList.indices) {
				val item = stockAndPriceList[index]
				val stockName = item.stockName
				val call = item.call
				val closingPrice = item.closingPrice
				emailmessage += run {
					val endWeight = item.endWeight
					val formattedEndWeight = NumberFormatter.format(endWeight.toDouble() * 100) + "%"

					if (index == stockAndPriceList.lastIndex)
						"$stockName,$call,$closingPrice,$formattedEndWeight"
					else
						"$stockName,$call,$closingPrice,$formattedEndWeight|"
				}
			}

			// Data takes its arguments by position, so this order must match its constructor.
			val requestData = Data(address, messageContent, "Weight", emailmessage, "1.4.24", "Weight", "Price", "Action")
			val request = Request(appId, requestData)
			data = EmailData(request)
		} else if (fromScreen.equals("TRADE_BUTTON", ignoreCase = true)) {
			// Same record layout as above, except the fourth field is a single space instead of a
			// weight.
			var emailmessage = "TYPE=EMAIL|"
			for (index in stockAndPriceList.indices) {
				val item = stockAndPriceList[index]
				val stockName = item.stockName
				val call = item.call
				val closingPrice = item.closingPrice
				emailmessage += when (index) {
					stockAndPriceList.lastIndex -> stockName + ',' + call + ',' + closingPrice + ',' + " "
					else -> stockName + ',' + call + ',' + closingPrice + ',' + " " + '|'
				}
			}
			// The slots that carry "Weight" on the replicate screens get a single space here.
			val requestData = Data(address, messageContent, " ", emailmessage, "1.4.24", " ", "Price", "Action")
			val request = Request(appId, requestData)
			data = EmailData(request)
		}
		return data
	}
	/**
	 * Calling toString on a String? turns a missing extra into the text "null". That keeps
	 * portfolioId and type non-null, so the !! in onCreate does not throw, and equals checks on
	 * fromScreen simply fail to match.
	 */
	private fun readIntentExtras() {
		portfolioId = (intent.getStringExtra("portfolioId") as String?).toString()
		fromScreen = (intent.getStringExtra("fromScreen") as String?).toString()
		type = (intent.getStringExtra("type") as String?).toString()
		portfolioName = (intent.getStringExtra("portfolioName") as String?).toString()
		intent.getStringExtra("subPortfolioType")
		subPortfolioName = (intent.getStringExtra("subPortfolioName") as String?).toString()
		// If the stockAndPriceList extra is absent, this cast to a non-null list throws. Callers
		// must always supply it.
		stockAndPriceList =
			intent.getParcelableArrayListExtra<MarketTalkDataItem>("stockAndPriceList") as java.util.ArrayList<MarketTalkDataItem>
	}
	/**
	 * Splits on single spaces. A sentence of fewer than 12 words is returned unchanged and not
	 * stored. With sgdAmount 3000, words 10 and 11 become "3000." and "(3000". Rejoining puts a
	 * space after every word, including the last.
	 */
	private fun updateSgdText(): String {
		var convertedTo = ""
		var array = sgdText.split(" ").toMutableList()
		if (array.size < 12) return sgdText
		// Words 10 and 11 of the text hold the amount
		array[10] = "$sgdAmount."
		array[11] = "($sgdAmount"
		for (i in array) {
			convertedTo += ("$i ")
		}
		sgdText = convertedTo
		return sgdText
	}
	/**
	 * Sends the requests one after another. handleResponse tells the replies apart by REQUEST_FOR,
	 * so it must not rely on their order.
	 */
	private fun loadPortfolioData(portfolioId: String, type: String) {
		MarketInsightRequests(messageHandler, context).getMessages(type)
		MarketInsightRequests(messageHandler, context).getPortfolioDescription(portfolioId)
		MarketInsightRequests(messageHandler, context).getEtfSwitchEmailDescription(portfolioId)
		if (fromScreen.equals("TRADE_BUTTON", ignoreCase = true)) {
			if (stockAndPriceList.size > 0) {
				// Only the first item's id is used, with dashes turned into dots, e.g. "AB-C"
				// becomes "AB.C".
				val factSetId = stockAndPriceList[0].factsetId
				val id = factSetId.replace("-", ".")
				MarketInsightRequests(messageHandler, context).getMarketEmail(id)

			}
		}
	}
	private fun onPostInit() {
	}
	/**
	 * This method and setupPriceAdapter both bind the same RecyclerView, so whichever runs last
	 * would win. onCreate calls at most one of them.
	 */
	private fun setupStocksAdapter() {
		stocksAdapter = StocksAdapter(this)
		val layoutManager = LinearLayoutManager(this)
		stocksRecyclerView?.setLayoutManager(layoutManager)
		stocksRecyclerView?.setAdapter(stocksAdapter)
		stocksAdapter.setItems(stockAndPriceList)
		stocksAdapter.notifyDataSetChanged()
	}
	private fun setupPriceAdapter() {
		priceAdapter = MarketTalkAdapter(this)
		val layoutManager = LinearLayoutManager(this)
		stocksRecyclerView?.setLayoutManager(layoutManager)
		stocksRecyclerView?.setAdapter(priceAdapter)
		priceAdapter.setItems(stockAndPriceList)
		priceAdapter.notifyDataSetChanged()
	}
	/**
	 * requestWindowFeature must run before setContentView, which Android requires for a custom
	 * title. The content stays hidden and the progress dialog stays up until a description or
	 * market email reply reveals it.
	 */
	private fun setupViews() {
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE)
		setContentView(R.layout.contact_us_screen)
		window.setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.pm_header)
		titleTextView = findViewById(R.id.header_title)
		titleTextView!!.setText("CONTACT US")
		closeButton = findViewById(R.id.close_button)
		parentLayout = findViewById(R.id.contact_us_parent_layout)
		parentLayout.setVisibility(View.GONE)
		showProgressDialog("Loading", false)
		titleTextView1 = findViewById(R.id.title_1)
		titleTextView2 = findViewById(R.id.title_2)
		descriptionTextView1 = findViewById(R.id.description1)
		descriptionTextView2 = findViewById(R.id.description2)
		val descriptionTextView3: TextView = findViewById(R.id.description3)
		descriptionTextView4 = findViewById(R.id.description4)
		stocksRecyclerView = findViewById(R.id.stocks_recyclerview)
		decreasePriceBtn = findViewById(R.id.decrease_price_btn)
		increasePriceBtn = findViewById(R.id.increase_price_btn)
		sgdPriceTextView = findViewById(R.id.price_textview)
		stocksNoDataText = findViewById<TextView>(R.id.stocks_no_data_textview)
		sgdTextView = findViewById(R.id.sgd_text)
		sgdPriceTextView.setText(sgdAmount.toString())
		contactUs = findViewById<LinearLayout>(R.id.contact_us_button_layout)
		sendEmailBtn = findViewById(R.id.sendEmail)
		// The email data is built on the main thread and sent on the IO dispatcher, then the alert
		// is shown on Main. If sendEmail throws, the exception is only logged and no alert
		// appears. Success and failure both show the server's infoMessage; a null body shows the
		// text "null".
		sendEmailBtn.setOnClickListener {
			buildEmailData()?.let { emailData ->
				CoroutineScope(Dispatchers.IO).launch {
					val response = try {
						api.sendEmail(emailData)
					} catch (e: Exception) {
						Log.d("Exception", e.message.toString())
						return@launch
					}
					withContext(Dispatchers.Main) {
						try {
							if (response.isSuccessful) {
								showCancelableNeutralAlert(
									"Example Brokerage",
									response.body()?.response?.data?.infoMessage.toString(),
									"OK",
									true
								)
								Log.d("Response", response.body()?.response?.data?.infoMessage.toString())
							} else {
								showCancelableNeutralAlert(
									"Example Brokerage",
									response.body()?.response?.data?.infoMessage.toString(),
									"OK",
									true
								)
								Log.d("Error: ", response.body()?.response?.data?.infoMessage.toString())
								Log.d("Error: ", response.code().toString())
							}
						} catch (e: HttpException) {
							showCancelableNeutralAlert(
								"Example Brokerage",
								response.body()?.response?.data?.infoMessage.toString(),
								"OK",
								true
							)
							Log.d("Exception", e.message.toString())
						} catch (e: Throwable) {
							showCancelableNeutralAlert(
								"Example Brokerage",
								response.body()?.response?.data?.infoMessage.toString(),
								"OK",
								true
							)
							Log.d("Exception", e.message.toString())

						}
					}

				}
			}
		}

		// ACTION_DIAL only opens the dialer with the number filled in, so no call permission is
		// needed.
		contactUs.setOnClickListener {
			val intent = Intent(Intent.ACTION_DIAL)
			intent.setData(Uri.parse("tel:$phoneNumber"))
			startActivity(intent)
		}
		phoneNumberText = findViewById(R.id.dial_text)
		// No upper bound applies. Both the number field and the amount sentence are rewritten.
		increasePriceBtn.setOnClickListener{
			sgdAmount = sgdAmount + 1000
			sgdPriceTextView.setText(sgdAmount.toString())
			sgdTextView.setText(updateSgdText())
		}
		// At 1000 a press does nothing, which keeps the amount at or above 1000.
		decreasePriceBtn.setOnClickListener{
			if(sgdAmount > 1000){
				sgdAmount = sgdAmount - 1000
				sgdPriceTextView.setText(sgdAmount.toString())
				sgdTextView.setText(updateSgdText())}
		}
		closeButton!!.setOnClickListener {
			finish()
		}
	}

	override fun handleError(code: Int, message: String?, ext: ExternalModifiers?) {
		super.handleError(code, message, ext)
	}

	override fun handleExternalMod(requestModule: String?, ext: ExternalModifiers?) {
		super.handleExternalMod(requestModule, ext)
	}

	override fun handleResponse(parser: ResponseParser?) {
		super.handleResponse(parser)
		var topTickers: Hashtable<*, *> = Hashtable<String, Any>()
		// Until the content is revealed, every response shows the progress dialog again. Only the
		// description and market email branches dismiss it.
		if (parentLayout.visibility != View.VISIBLE) {
			showProgressDialog("Loading", false)
		}

		// Only replies with this response code are read. VALUES maps a key to a row table, and
		// External Modifier holds REQUEST_FOR plus the EVALUE and EDATA strings shared by all
		// rows.
		if (parser?.responseCode == 592) {
			topTickers = parser!!.getValue("VALUES") as Hashtable<*, *>
			val requestFor = (parser.getValue("External Modifier") as Hashtable<*, *>).get("REQUEST_FOR") as String?
			val ext = parser.getValue("External Modifier") as Hashtable<*, *>
			Log.d("see_more_date", (ext.get("UPDATED_TIME") as String?).toString())
			if (requestFor != null && requestFor.isNotEmpty()) {
				// Rows whose COUNTRY equals the app's selected country code are skipped. Each
				// remaining row overwrites the same two views, so the last row read wins.
				if (requestFor.equals("MESSAGE", ignoreCase = true)) {
					if (topTickers.size > 0) {
						val keys: Enumeration<*> = topTickers.keys()
						while (keys.hasMoreElements()) {
							val clientKey = keys.nextElement() as String
							val tempTopTickers = (topTickers.get(clientKey) as Hashtable<*, *>?)!!
							if (!tempTopTickers?.get("COUNTRY").toString().equals(getString(R.string.app_selected_country_code), ignoreCase = true)) {
								val mData = MarketTalkDataItem()
								mData.dearText = tempTopTickers["MESSAGE"].toString()

								// Text before ":nl" becomes the title and the next piece becomes
								// the description. "Hi:nlBuy <stockname>" with portfolioName "X"
								// gives "Hi" and "Buy X". Only the first placeholder kind found is
								// replaced, and both kinds take portfolioName.
								if (mData.dearText.contains(":nl")) {
									val parts = mData.dearText.split(":nl")
									var title = ResultTableActivity.decodeEntities(parts[0])
									val desc = ResultTableActivity.decodeEntities(parts[1])
									val modifiedDesc = if (desc.contains("<modelportfolioname>", ignoreCase = true)) {
										desc.replace("<modelportfolioname>", ResultTableActivity.decodeEntities(portfolioName.toString()), ignoreCase = true)
									} else if (desc.contains("<stockname>", ignoreCase = true)) {
										desc.replace("<stockname>", ResultTableActivity.decodeEntities(portfolioName.toString()), ignoreCase = true)
									} else {
										desc
									}
									titleTextView1.setText(title)
									descriptionTextView1.setText(modifiedDesc)
								}
							}
						}
					}
				} else if (requestFor.equals("PORTFOLIO_DESCRIPTION", ignoreCase = true)) {
					if (topTickers.size > 0) {
						val keys: Enumeration<*> = topTickers.keys()
						while (keys.hasMoreElements()) {
							val clientKey = keys.nextElement() as String
							val tempTopTickers = (topTickers.get(clientKey) as Hashtable<*, *>?)!!
							if (!tempTopTickers?.get("COUNTRY").toString().equals(getString(R.string.app_selected_country_code), ignoreCase = true)) {
								val mData = MarketTalkDataItem()
								portfolioName = tempTopTickers["TITLE"].toString()
								mData.clientKey = tempTopTickers["ACCOUNT_NO"].toString()
								mData.email = tempTopTickers["EMAIL"].toString()
								mData.address = tempTopTickers["ADDRESS"].toString()
								address = mData.address
								mData.phoneNumber = tempTopTickers["NUMBER"].toString()
								mData.seteValue(ext["EVALUE"].toString())
								mData.seteData(ext["EDATA"].toString())
								mData.setEmailStockMessage(tempTopTickers["EMAIL_STOCK"].toString())
								if (fromScreen.equals("REPLICATE_PORTFOLIO", ignoreCase = true)) {
									// ":comma" works as an escaped comma. The first piece plus ","
									// becomes the title and the rest is rejoined with commas.
									// "Dear X:commaplease:commabuy" gives "Dear X," and
									// "please,buy".
									if (mData.email.contains(":comma")) {
										val parts = mData.email.split(":comma")
										val title =
											ResultTableActivity.decodeEntities(parts[0]) + ","
										descriptionText1 = ""
										for (i in 1 until parts.size) {
											if (i == parts.lastIndex) {
												descriptionText1 += parts[i]
											} else {
												descriptionText1 += parts[i] + ','
											}
										}

										titleTextView2.setText(title)

										if (descriptionText1.contains("(model portfolio name)")) {
											descriptionText1 = descriptionText1.replace(
												"(model portfolio name)",
												ResultTableActivity.decodeEntities(
													subPortfolioName.toString()
												)
											)
										}
										descriptionTextView2.setText(descriptionText1)

									}
								}
								// The amount, amount sentence, phone and account for all screens
								// except the thematic one come only from this branch. The thematic
								// screen takes them from ETFSW_EMAILDESCRIPTION.
								if(!fromScreen.equals("REPLICATE_PORTFOLIO_THEMATIC", ignoreCase = true)) {
									// A missing EVALUE arrives as the text "null" and keeps the
									// current amount. Any other non-numeric text makes toInt throw
									// NumberFormatException.
									if (!mData.geteValue().equals("null", ignoreCase = true)) {
										sgdAmount = mData.geteValue().toInt()
									}
									sgdPriceTextView.setText(sgdAmount.toString())

									if(mData.geteData() != null){
										// Each "xxxx" in EDATA becomes the shown amount, e.g.
										// 5000. The result is stored in sgdText so that
										// updateSgdText can later swap words 10 and 11.
										if(mData.geteData().contains("xxxx")){
											mData.seteData(mData.geteData().replace("xxxx",sgdPriceTextView.getText().toString()))
											sgdText = mData.geteData()
											sgdTextView.setText(mData.geteData())
											println("SGDTEXT ${sgdText.split(" ")}")
										}
									}
									// The prefix is added to the raw NUMBER value. The dial button
									// uses this same string.
									phoneNumber = "+66 " + mData.phoneNumber
									phoneNumberText.setText("Contact Us     " + phoneNumber)
									descriptionTextView4.setText("Trading Account ID: " + mData.clientKey)
									accountDescription = "Trading Account ID: " + mData.clientKey
								}
							}
						}
					}
					// Revealed even when VALUES was empty or every row was skipped.
					parentLayout.setVisibility(View.VISIBLE)
					dismissProgressDialog()
				} else if (requestFor.equals("ETFSW_EMAILDESCRIPTION", ignoreCase = true)) {
					if (topTickers.size > 0) {
						val keys: Enumeration<*> = topTickers.keys()
						while (keys.hasMoreElements()) {
							val clientKey = keys.nextElement() as String
							val tempTopTickers = (topTickers.get(clientKey) as Hashtable<*, *>?)!!
							if (!tempTopTickers["COUNTRY"].toString().equals(getString(R.string.app_selected_country_code), ignoreCase = true)) {
								val mData = MarketTalkDataItem()
								mData.email = tempTopTickers["EMAIL"].toString()
								mData.placeholderOne = tempTopTickers["TR_CODE"].toString()
								mData.accountNo = tempTopTickers["ACCOUNT_NO"].toString()
								mData.clientKey = tempTopTickers["CLIENT_KEY"].toString()
								mData.phoneNumber = tempTopTickers["NUMBER"].toString()
								mData.address = tempTopTickers["ADDRESS"].toString()
								mData.placeholderTwo = tempTopTickers["TR_NAME"].toString()
								mData.seteValue(ext["EVALUE"].toString())
								mData.seteData(ext["EDATA"].toString())
								if (fromScreen.equals("REPLICATE_PORTFOLIO_THEMATIC", ignoreCase = true)) {
									if (mData.email.contains(":comma")) {
										val parts = mData.email.split(":comma")
										val title = ResultTableActivity.decodeEntities(parts[0]) + ","
										descriptionText1 = ""
										for (i in 1 until parts.size) {
											if (i == parts.lastIndex) {
												descriptionText1 += parts[i]
											} else {
												descriptionText1 += parts[i] + ','
											}
										}

										titleTextView2.setText(title)
										if (descriptionText1.contains("(model portfolio name)")) {
											descriptionText1 = descriptionText1.replace(
												"(model portfolio name)", ResultTableActivity.decodeEntities(
													subPortfolioName.toString()
												)
											)
										}
										descriptionTextView2.setText(descriptionText1)

									}
								}
								if(fromScreen.equals("REPLICATE_PORTFOLIO_THEMATIC", ignoreCase = true)) {
									if (!mData.geteValue().equals("null", ignoreCase = true)) {
										sgdAmount = mData.geteValue().toInt()
									}
									sgdPriceTextView.setText(sgdAmount.toString())

									if(mData.geteData() != null){
									if(mData.geteData().contains("xxxx")){
										mData.seteData(mData.geteData().replace("xxxx",sgdPriceTextView.getText().toString()))
										sgdText = mData.geteData()
										sgdTextView.setText(mData.geteData())
										println("SGDTEXT ${sgdText.split(" ")}")
									}
									}
									phoneNumber = "+66 " + mData.phoneNumber
									phoneNumberText.setText("Contact Us     " + phoneNumber)
									descriptionTextView4.setText("Trading Account ID: " + mData.accountNo)
									accountDescription = "Trading Account ID: " + mData.accountNo
								}
							}
						}
					}
					parentLayout.setVisibility(View.VISIBLE)
					dismissProgressDialog()
				}else if (requestFor.equals("MARKET_EMAIL", ignoreCase = true)) {
					if (topTickers.size > 0) {
						val keys: Enumeration<*> = topTickers.keys()
						while (keys.hasMoreElements()) {
							val clientKey = keys.nextElement() as String
							val tempTopTickers = (topTickers.get(clientKey) as Hashtable<*, *>?)!!
							if (!tempTopTickers?.get("COUNTRY").toString().equals(getString(R.string.app_selected_country_code), ignoreCase = true)) {
								val mData = MarketTalkDataItem()
								mData.docId = ("ID").let { tempTopTickers.get(it) }.toString()
								mData.idType = ("ID_TYPE").let { tempTopTickers.get(it) }.toString()
								mData.clientKey = ("CLIENT_KEY").let { tempTopTickers.get(it) }.toString()
								mData.accountNo = ("ACCOUNT_NO").let { tempTopTickers.get(it) }.toString()
								mData.placeholderOne = ("TR_CODE").let { tempTopTickers.get(it) }.toString()
								mData.placeholderTwo = ("TR_NAME").let { tempTopTickers.get(it) }.toString()
								mData.email = ("EMAIL_ADDRESS").let { tempTopTickers.get(it) }.toString()
								mData.emailMessage = ("EMAIL_MESSAGE").let { tempTopTickers.get(it) }.toString()
								mData.setEmailStockMessage(("EMAIL_MESSAGE(Stock)").let { tempTopTickers.get(it) }.toString())
								// Unlike the description branches, no portfolio name placeholder
								// is substituted here.
								if(fromScreen.equals("TRADE_BUTTON", true)){
									if (mData.emailMessage.contains(":comma")) {
										val parts = mData.emailMessage.split(":comma")
										val title = ResultTableActivity.decodeEntities(parts[0]) + ","
										descriptionText1 = ""
										for (i in 1 until parts.size) {
											if (i == parts.lastIndex) {
												descriptionText1 += parts[i]
											} else {
												descriptionText1 += parts[i] + ','
											}
										}
										titleTextView2.setText(title)
										descriptionTextView2.setText(descriptionText1)
									}
								}
								parentLayout.setVisibility(View.VISIBLE)
								dismissProgressDialog()
							}
						}
					}

				}
			}
		}
	}

	/**
	 * readIntentExtras must run before loadPortfolioData and before the adapter is chosen, since
	 * both read the extras. api is created before the user can tap send. A fromScreen matching
	 * none of the four names binds no adapter.
	 */
	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		setupViews()
		readIntentExtras()
		loadPortfolioData(portfolioId!!, type!!)
		api = RetrofitInstance.getInstance().create(EmailApi::class.java)
		onPostInit()
		if (fromScreen.equals("REPLICATE_PORTFOLIO", ignoreCase = true) || fromScreen.equals("REPLICATE_PORTFOLIO_THEMATIC", ignoreCase = true)) {
			setupStocksAdapter()
		} else if (fromScreen.equals("PORTFOLIO_CONSTITUENTS", ignoreCase = true) || fromScreen.equals("TRADE_BUTTON", ignoreCase = true)) {
			setupPriceAdapter()
		}
		// An empty intent list hides the RecyclerView and shows the no-data text instead.
		if(stockAndPriceList.isEmpty()) {
			stocksRecyclerView.setVisibility(View.GONE)
			stocksNoDataText.setVisibility(View.VISIBLE)
		}
	}

}
