package com.brivibex.ket.trade;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.brivibex.app.AppVariables;
import com.brivibex.ket.R;
import com.brivibex.ket.account.AccountDetails;
import com.brivibex.ket.trade.confirmorder.ConfirmOrder;
import com.brivibex.parser.responses.ResponseParser;
import com.brivibex.parser.util.ExternalModifiers;
import com.brivibex.parser.util.StringUtils;

import security.EncryptedPayloadBuilder;
import crypto.PayloadEncoder;
import app.util2.DateFormatter;
import app.util2.NumberFormatter;
import auth.DataLoader;
import log.Logger;
import prefs.PreferenceStore;
import app.requests.OrderRequestSender;
import app.requests.TradeScreen;
import app.ui.TransitionHelper;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Trade screen
 */
public class TradeOld extends TradeScreen {
	private String cutoffDate = "";
	private String publicKey = "";
	private String randomNumber = "";
	private String hashValue = "";
	private String e2eSession = "";
	public String lotSize = "";
	private HashMap tradeRequest;
	private String lastPrice;
	private Hashtable encryptionValues;
	private boolean priceEdited;
	private String companyName;
	private AlertDialog.Builder limitsDialogBuilder;
	private ResponseParser pendingResponse;
	private TableLayout limitsTable;
	private int pendingAction = 0;
	private int confirmAction = 1;
	private int retryAction = 2;
	public static String tradeableFlag = "TRUE";
	public static boolean quoteLoaded = false;
	String firstCurrency;
	String secondCurrency;
	public String de2ePublicKey = "";
	public String de2ePrivateParam = "";
	public String de2eCodeFlag = "";
	public boolean de2eEnabled = false;
	public String encryptedPdata;

	PreferenceStore preferenceStore;


	/**
	 * Receive an order placement response
	 * @param responseParser
	 */
	private void handleOrderResponse(ResponseParser responseParser) {
		// A response has arrived, so the order-invoked flag is cleared before the response is
		// handled.
		AppVariables.getInstance(context).setOrderInvoked(false);
		String msg = (String)responseParser.getValue("Message");
		String OrderId = (String)responseParser.getValue("OrderId");

		if (OrderId != null) {
			// An OrderId of "0" means the order was only validated. With the exact success
			// message, the confirm screen opens at once. With any other message, opening it waits
			// until the alert is dismissed (see onDismissed).
			if (OrderId.equals("0")) {   // Order validated, next confirm it

				if (msg.equals("Order validated successfully.")) {
					startConfirmOrder();
					return;

				} else {
					pendingAction = confirmAction;
				}

			} else {
				// A non-zero OrderId means the order went through; dismissing the alert then
				// closes this screen with result 120.
				pendingAction = retryAction;
			}

			showDismissableAlert(getResources().getString(R.string.trade_alert_title), msg);

		} else {
			// No OrderId at all is treated as a failure, and the password must be entered again.
			showErrorDialog(getResources().getString(R.string.trade_alert_title), msg);
			passwordInput.setText("");
		}
	}

	/**
	 * Handles a quote response from the server
	 * @param responseParser The parsed response data
	 */
	private void handleQuoteResponse(ResponseParser responseParser) {
		// Update the symbol text to indicate when the server was last contacted
		String timeUpdated = DateFormatter.formatTime(2);
		quantityHintView.setText("Last updated at: " + timeUpdated);

		// Extract the quotes array from the response
		String[] quotes = (String[])responseParser.getValue("Quotes");
		loadingSection.setVisibility(View.GONE);
		symbolSection.setVisibility(View.VISIBLE);

		// The loading indicator is already hidden, so a quote response without quotes leaves the
		// symbol section visible but unfilled.
		if (quotes == null) {
			return;
		}

		// Extract the EX modifiers from the response
		Hashtable extModifiers = (Hashtable)responseParser.getValue("External Modifier");
		companyName = (String)extModifiers.get("NAME");


		// Set the company name
		quoteView.setText(StringUtils.unescape(companyName));
		setCurrentSymbol(quotes[0]);
		setSymbolOverride((String)extModifiers.get("TRADESYMBOL"));
		quoteLoaded = true;


		// These flags are set before selectExchangeById. The reset stays enabled only when the
		// response names no exchange (empty EXC) or the current one. Otherwise the symbol search
		// is skipped.
		suppressSymbolReset = true;
		skipSymbolSearch = false;
		String extExchange = (String)extModifiers.get("EXC");
		if (extExchange != null && (extExchange.length() < 1 || extExchange.equals(exchangeId)))
			suppressSymbolReset = false;
		else
			skipSymbolSearch = true;

		selectExchangeById(extExchange);
		Logger.log("KET Trade Quote Response extExchange ========== " + extExchange);
		// For KLS and HKG, the symbol text still on screen is kept as lastSymbol. It must be read
		// before setSymbolText below replaces it with quotes[0].
		lastSymbol = exchangeId != null && (exchangeId.equalsIgnoreCase("KLS") || exchangeId.equalsIgnoreCase("HKG")) ?
				getSymbolText() :
				quotes[0];

		refreshStockBalance();

		setSymbolText(quotes[0]);

		firstCurrency = NumberFormatter.formatWithDigits(quotes[8], 3);
		secondCurrency = NumberFormatter.formatWithDigits(quotes[7], 3);

		// Set the tradeable flag
		tradeableFlag = (String)extModifiers.get("TRADEABLE");

		// Save default currency value from the response
		defaultCurrency = (String)extModifiers.get("DEFAULT_CURRENCY");
		// Store the default currency before updateDefaultCurrency runs, because that method reads
		// it back from the preference store rather than from this field.
		preferenceStore.putString("DEF_CURRENCY", defaultCurrency);
		Logger.log("Trade Quote Response defaultCurrency ====" + defaultCurrency);

		// Update the settlement currency spinner
		if (!paymentMode.equalsIgnoreCase("CPF") && !paymentMode.equalsIgnoreCase("SRS")) {
			updateDefaultCurrency(settlementSpinner, settlementAdapter);
		}

      /*
       * Lot Size
       */
		lotSize = (String) extModifiers.get("LOTSIZE");
		if (lotSize != null) {
			balanceView.setText(getResources().getString(R.string.lbl_lotSize) + ": " + NumberFormatter.formatNumber(lotSize));
		}

		// Hide the margin information
		marginView.setVisibility(View.GONE);

		// Set the price input to the last trade price
		priceInput.setText(NumberFormatter.formatWithDigits(quotes[1], 3));



      /*
       * Updating change display
       */
		updateChangeDisplay(extModifiers);
		/*
       * Update the rest of the displays
	   */
		updateQuoteFields(quotes);

		// Subscribe to information about subsequent changes
		subscribeStreaming("quote", quotes[0]);

	}

	@SuppressWarnings("unchecked")
	private Dialog createLimitsDialog(ResponseParser responseParser) {
		// Variables to store the limits data
		Hashtable limits;
		String[] balanceHeaders = (String[]) responseParser.getValue("BalanceHeaders");
		String number;
		String key;
		int i;

		// If there is data for the limits table
		if (balanceHeaders != null && balanceHeaders.length > 0) {
			// Inflate the view and get the table
			View limitsDialogView = LayoutInflater.from(this).inflate(R.layout.limits_view, null);
			// addLimitRow appends to this field, so it must be assigned before the loop below adds
			// rows.
			limitsTable = (TableLayout)limitsDialogView.findViewById(R.id.limitsTable);

			// For each set of balances
			for (i = 0; i < balanceHeaders.length; i++) {
				// Get the balances
				limits = (Hashtable) responseParser.getValue(balanceHeaders[i]);

				// Add an entry to the limits table for each value returned
				Enumeration enumeration = limits.keys();
				while (enumeration.hasMoreElements()) {
					// Get the key and the balance associated with it
					key = (String) enumeration.nextElement();
					number = (String) limits.get(key);

					// Add the row to the limits table
					addLimitRow(key, NumberFormatter.formatNumber(number));
				}
			}

			// On any failure while building the dialog, null is returned and no dialog is shown.
			try {
				limitsDialogBuilder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.dialog))
						.setTitle("Limits")
						.setView(limitsDialogView)
						.setOnKeyListener(keyListener)
						.setOnCancelListener(cancelListener)
						.setPositiveButton("Cancel", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								// Clearing the builder marks the dialog as closed for
								// onConfigurationChanged. The cancel and back-key handlers do the
								// same.
								limitsDialogBuilder = null;
								removeDialog(3);
							}
						});

				return limitsDialogBuilder.create();
			}
			catch (Exception e) {
				return null;
			}

		}

		// A response with no balance headers produces no dialog.
		return null;
	}

	/**
	 * Receive a streaming quote response
	 * @param responseParser Current streaming data
	 */
	@Override
	protected void handleStreamingResponse(ResponseParser responseParser) {
		String timeUpdated = DateFormatter.formatTime(2);
		quantityHintView.setText("Last updated at: " + timeUpdated);

		String[] quotes = (String[])responseParser.getValue("Quotes");

		// Updates for any other symbol are ignored. The symbol comparison ignores case.
		if (quotes != null && quotes[0].equalsIgnoreCase(getCurrentSymbol())) {
			// Get the external modifier with the new change data
			Hashtable extModifiers = (Hashtable)responseParser.getValue("External Modifier");

			// Update the displayed change data
			updateChangeDisplay(extModifiers);

			// Update the rest of the displays
			updateQuoteFields(quotes);
		}
	}

	/**
	 * Changes the display of the security's change after a streaming quote update or a quote request
	 * @param extModifiers The external modifiers that contain the changes
	 */
	private void updateChangeDisplay(Hashtable extModifiers) {
		String changePercent = (String)extModifiers.get("CHANGE_PERCENT");
		String change = (String)extModifiers.get("CHANGE");

		// Without a change value, the color and the change text keep their previous state.
		if (change == null) {
			return;
		}

		int color;

		// Get a color corresponding to the change value.  Green for a positive change, grey for no change, and
		// red for a negative change
		double dChg = NumberFormatter.parseDouble(change);
		// Any positive change is green and any negative change is red. Exactly zero is grey.
		if (dChg > 0)color = 0xFF349524;
		else if (dChg < 0) color = 0xFFD64545;
		else color = Color.GRAY;

		// set text color and text
		lastPriceView.setTextColor(color) ;
		changeView.setTextColor(color) ;
		changeView.setText(change + " (" + NumberFormatter.addGroupingSeparators(changePercent, 3) + "%)");
	}

	/**
	 * Updates the last price and the two price displays from a quote
	 * @param quotes The quote values
	 */
	private void updateQuoteFields(String[] quotes) {
		lastPrice = NumberFormatter.formatWithDigits(quotes[1], 3);
		lastPriceView.setText(lastPrice);
		firstCurrency = NumberFormatter.formatWithDigits(quotes[8], 3);
		secondCurrency = NumberFormatter.formatWithDigits(quotes[7], 3);

		// Index 9 holds two sizes separated by an "X"
		String[] sizes = quotes[9].split("X");
		bidView.setText(getResources().getString(R.string.lbl_bid) + " " + firstCurrency + " (" + NumberFormatter.formatNumber(sizes[1]) + ")");
		askView.setText(getResources().getString(R.string.lbl_ask) + " " + secondCurrency + " (" + NumberFormatter.formatNumber(sizes[0]) + ")");
	}
	String tradePassword = "";
	/**
	 * Submit an order
	 * @param encryptedPassword The encrypted password from the encryption request
	 * @param encryptedData The encrypted payload data
	 */
	private void submitOrder(String encryptedPassword, String encryptedData) {
		// Show a progress dialog
		showProgressDialog("Loading...", false);

		OrderRequestSender requestSender = new OrderRequestSender(messageHandler, context);
		requestSender.placeNewOrder(tradeRequest, lastPrice, encryptedPassword, cutoffDate, e2eSession, encryptedData);
	}
	private void requestViewLimits() {
		DataLoader dataLoader = new DataLoader(messageHandler, context);
		dataLoader.requestE2E();
	}

	/**
	 * Called when a request failed
	 */
	@Override
	protected void handleError(int responseCode, String message, ExternalModifiers extModifiers) {
		Logger.log("KET Trade errorMessageDisplay() responseCode=" + responseCode);

		loadingSection.setVisibility(View.INVISIBLE);

		passwordInput.setText("");

		// Clear the price
		priceInput.setText("");

		quantityHintView.setText("");

		symbolInput.requestFocus();
		symbolInput.setSelection(symbolInput.getText().length());
		setCurrentSymbol("");

		// Network errors of requests other than quotes and limits get a trade-specific message
		if ((extModifiers != null && extModifiers.getModifier("REQUEST_FOR") != null &&
				extModifiers.getModifier("REQUEST_FOR").toString().equalsIgnoreCase("GET_QUOTE"))
				|| (extModifiers != null
				&& extModifiers.getModifier("REQUEST_FOR") != null
				&& extModifiers.getModifier("REQUEST_FOR").toString().equalsIgnoreCase("VIEW_LIMITS"))) {
			//Do Nothing
		} else if (responseCode == 0) {
			message = "There was a network problem placing your trade." + "Please check the order status to verify your trade";
		}

		super.handleError(responseCode, message, extModifiers);
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void handleResponse(ResponseParser responseParser) {
		super.handleResponse(responseParser);
		int responseCode = responseParser.getResponseCode();
		Hashtable extModifiers = (Hashtable) responseParser.getValue("External Modifier");

		// A quote response was received
		if (responseCode == 312) {
			handleQuoteResponse(responseParser);

			// An order response was received
		} else if (responseCode == 542) {
			handleOrderResponse(responseParser);

			// Limits received
		} else if (responseCode == 456) {
			// Store the response and show the dialog
			pendingResponse = responseParser;
			showDialog(3);

			// An encryption request response was received
		} else if (responseCode == 592) {
			// Save the encryption response data
			handleEncryptionResponse(responseParser);
			// Stock Balance response was received
		} else if (responseCode == 480) {
			Hashtable returned = (Hashtable) responseParser.getValue("POSITIONS");

			// An empty position table returns before the loading section is hidden.
			if (returned.size() < 1) {
				return;
			}

			String request_for = (String) extModifiers.get("REQUEST_FOR");

			Enumeration keys = returned.keys();
			Hashtable<String, String> singleOrder;
			// Each position overwrites the same balance text, so only the last one enumerated
			// remains visible.
			while (keys.hasMoreElements()) {
				singleOrder = (Hashtable<String, String>) returned.get(keys.nextElement());
				String quantityStr = singleOrder.get("Quantity");
				Logger.log("KET Trade >>>>>>>>> RECEIVED >>>>>>>>> putStockBalanceRequest()");
				if (quantityStr != null) {
					balanceValueView.setText("Stock Balance: " + NumberFormatter.formatNumber(quantityStr));
				}

				loadingSection.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Called when the alert dialog is dismissed
	 */
	@Override
	protected void onDismissed() {
      /*
       * If the order validation was successful, open the confirm screen
       */
		if (pendingAction == confirmAction) {
			startConfirmOrder();
		} else if (pendingAction == retryAction) {
			// Finish with result 120 and menuCode 143 so the caller can move on after a successful
			// order.
			Intent data = new Intent();
			data.putExtra("menuCode", 143);
			setResult(120, data);
			finish();
		}
	}

	/**
	 * Launch the confirm order screen
	 */
	private void startConfirmOrder() {
		Intent i = new Intent(this, ConfirmOrder.class);

		i.putExtra("confirmOrderDetails", new HashMap(encryptedParams));
		i.putExtra("companyName", companyName);
		i.putExtra("LAST_PRICE", lastPrice);
		// Request code 1; the results 230 and 70 are handled in onActivityResult.
		startActivityForResult(i, 1);
	}

	/**
	 * Receive back the server response from the encryption request
	 * @param encryptionParser
	 */
	private void handleEncryptionResponse(ResponseParser encryptionParser) {
		Hashtable tempHashtable;

		// Store the values returned by the encryption request
		encryptionValues = (Hashtable) encryptionParser.getValue("VALUES");

		String key;

		Enumeration keys = encryptionValues.keys();

		// Every entry overwrites the same fields, so with several entries the values come from
		// whichever the Hashtable enumerates last. With no entries, the fields keep the values
		// from the previous response.
		while (keys.hasMoreElements()) {
			key = (String) keys.nextElement();

			tempHashtable = (Hashtable) encryptionValues.get(key);

			cutoffDate = (String) tempHashtable.get("CUTOFFDATE");
			publicKey = (String) tempHashtable.get("PUBLICKEY");
			randomNumber = (String) tempHashtable.get("RANDOMNUMBER");
			hashValue = (String) tempHashtable.get("HASH");
			e2eSession = (String) tempHashtable.get("E2ESESSION");
			de2ePublicKey = (String) tempHashtable.get("DE2EPK");
			de2ePrivateParam = (String) tempHashtable.get("DE2EPP");
			de2eCodeFlag = (String) tempHashtable.get("DE2ECD");
		}

		EncryptedPayloadBuilder encryptPasswordUtil = new EncryptedPayloadBuilder(context);

		String encryptedPassword = encryptPasswordUtil.encryptPassword(hashValue, e2eSession, tradePassword, publicKey, randomNumber);
		try {
			String pwd1 = tradePassword;
			String peopleID = AccountDetails.getInstance(context).getPeopleID();
			JSONObject dataE2E = new JSONObject();
			dataE2E.put("dE2EPK", de2ePublicKey);
			dataE2E.put("dE2EPP", de2ePrivateParam);

			// The flag is set only for "Y", in any letter case; null or any other value turns it
			// off.
			if (de2eCodeFlag != null && de2eCodeFlag.equalsIgnoreCase("Y")) {
				de2eEnabled = true;
			} else {
				de2eEnabled = false;
			}

			dataE2E.put("dE2ECD", de2eEnabled);

			// On a JSONException, encryptedPdata keeps whatever value it had before and is still
			// submitted below.
			HashMap<String, String> encryptedHashmap = PayloadEncoder.encode(pwd1, peopleID, "pwd", dataE2E);
			encryptedPdata = encryptedHashmap.get("pdata");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// The order is sent only when encryption produced a real value. Empty or null output, the
		// exception message and a login failure text are all shown to the user as errors instead.
		if (encryptedPassword != null && !encryptedPassword.equalsIgnoreCase("") && !encryptedPassword.equalsIgnoreCase(getResources().getString(R.string.msg_encryption_exception_occured)) && !encryptedPassword.contains("Login Failed. Error Code =")) {
			submitOrder(encryptedPassword, encryptedPdata);
		} else {
			showErrorDialog(getResources().getString(R.string.trade_alert_title), encryptedPassword);

			passwordInput.setText("");
		}
	}

	/**
	 * Handles the result of the confirm order screen
	 * @param requestCode The action code for the previous screen
	 * @param resultCode The result code for the previous screen
	 * @param data The parameters from the previous screen
	 */
	@SuppressWarnings("unchecked")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A 230 from the confirm screen is passed on to this screen's caller unchanged.
		if (resultCode == 230) {
			setResult(230, data);
			finish();
		} else if (resultCode == 70) {
			tradeRequest = (HashMap) data.getSerializableExtra("trade_request");
			lastPrice = data.getStringExtra("LAST_PRICE");

			// Ignore exchange code changes
			ignoreExchangeChange = true;
			// Capture the password field's text here, before the field is cleared at the end of
			// this method; handleEncryptionResponse later encrypts this captured value, not the
			// field.
			tradePassword = passwordInput.getText().toString();
			// Display a progress dialog
			showProgressDialog("Loading...", false);
			requestViewLimits();
		}

		// The password is cleared after every result, including the ones that aren't handled.
		passwordInput.setText("");
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Handle an orientation change
	 * @param newConfig The new configuration data
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		// limitsDialogBuilder is non-null only while the limits dialog is open, so only an open
		// dialog is rebuilt from pendingResponse after rotation.
		if (limitsDialogBuilder == null) {
			return;
		}

		// Recreate the dialogs
		removeDialog(3);
		showDialog(3);
	}

	/**
	 * Create the activity
	 * @param savedInstanceState
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppVariables.getInstance(context).setOrderInvoked(false);
		// The preference store is created here. handleQuoteResponse and updateDefaultCurrency
		// both use it, so it must exist before any response arrives.
		preferenceStore = new PreferenceStore(context);

		priceInput.addTextChangedListener(new TextWatcher() {
			public void afterTextChanged(Editable s) {
				// Any edit to the price resets the edited flag.
				priceEdited = false;
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

		});
	}

	/**
	 * Create limits dialog
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
			case 3:
				return createLimitsDialog(pendingResponse);

			default:
				return super.onCreateDialog(id);
		}
	}

	DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
		public void onCancel(DialogInterface dialog) {
			limitsDialogBuilder = null;
			removeDialog(3);
		}

	};

	private DialogInterface.OnKeyListener keyListener = new DialogInterface.OnKeyListener() {
		public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
			if (KeyEvent.KEYCODE_BACK == keyCode) {
				limitsDialogBuilder = null;
				removeDialog(3);
			}
			// Every key is consumed while the limits dialog has focus. Only back closes it.
			return true;
		}
	};

	/**
	 * Populate the options menu
	 * @param menu The created menu
	 * @return True if the menu is shown
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {

		// Refresh is hidden on this screen; quotes update through the streaming subscription.
		menu.findItem(R.id.menu_item_refresh).setVisible(false);

		return true;
	}

	@Override
	protected void updateDefaultCurrency(Spinner s, ArrayAdapter arrayAdapter) {
		Logger.log("SET SPINNER updateDefaultCurrency inside trade.java>>>>>>>>>>>>");
		Logger.log("Trade updateDefaultCurrency()" + defaultCurrency);
		defaultCurrency = preferenceStore.getString("DEF_CURRENCY");
		if (s != null && arrayAdapter != null && arrayAdapter.getCount() > 0 && defaultCurrency != null && !defaultCurrency.equalsIgnoreCase("")) {
			Logger.log("SET SPINNER updateDefaultCurrency value inside trade.java>>>>>>>>>>>> " + defaultCurrency);
			arrayAdapter.clear();
			// The adapter is rebuilt from updatedSettlementList, then searched for the default
			// currency by exact match.
			if (updatedSettlementList != null && updatedSettlementList.size() > 0) {
				for (int count = 0; count < updatedSettlementList.size(); count++)
					arrayAdapter.add(updatedSettlementList.get(count).toString());
			}
			int settlSpinnerPos = arrayAdapter.getPosition(defaultCurrency);
			Logger.log("Trade updateDefaultCurrency() settlSpinnerPos" + settlSpinnerPos);
			if (settlSpinnerPos != -1)
				s.setSelection(settlSpinnerPos);
			else {
				Logger.log("Trade ADD THE NEW CURRENCY");
				// When the default isn't in the list, it is placed first and selected. Spaces are
				// stripped from the other entries.
				if (updatedSettlementList != null && updatedSettlementList.size() > 0) {
					Logger.log("Trade ADD THE NEW CURRENCY updatedSettlementCurrencyList size =" + updatedSettlementList);
					arrayAdapter.clear();
					arrayAdapter.add(defaultCurrency);
					for (int count = 0; count < updatedSettlementList.size(); count++) {
						String currencyName = updatedSettlementList.get(count).toString();
						if (currencyName != null && currencyName.contains(" ")) {
							currencyName = currencyName.replace(" ", "");
						}
						arrayAdapter.add(currencyName);
					}
					s.setSelection(0);
				} else {
					// With no settlement list, the adapter holds only the default currency.
					arrayAdapter.add(defaultCurrency);
				}
			}
			arrayAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Closes the screen when back is pressed.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// RESULT_OK is set before finish so the caller receives it. The slide-down transition
			// replaces the default exit animation.
			setResult(RESULT_OK, new Intent("Complete"));

			finish();
			TransitionHelper.overrideTransition(context, 0, R.anim.base_slide_down_out);
			return true;
		}
		return false;
	}

	protected void addLimitRow(String keyStr, String valueStr) {
		// Create the table row and halves
		TableRow row = new TableRow(this);
		TextView key = new TextView(this);
		TextView value = new TextView(this);

		final int KEY_WIDTH = 60;
		final int VALUE_WIDTH = 30;

		// Set key attributes
		key.setWidth(getScreenWidth() * KEY_WIDTH / 100);
		key.setTextSize(15);
		key.setTextColor(Color.BLACK);
		key.setGravity(Gravity.LEFT);
		key.setPadding(4, 10, 2, 10);
		key.setEllipsize(TextUtils.TruncateAt.END);

		// Set value attributes
		value.setWidth(getScreenWidth() * VALUE_WIDTH / 100);
		value.setTextAppearance(this, R.style.balanceText);
		value.setGravity(Gravity.RIGHT);
		value.setPadding(2, 10, 0, 10);

		// Set the key and value text
		key.setText(keyStr);
		value.setText(valueStr);

		// Add the halves to the row
		row.addView(key);
		row.addView(createVerticalDivider(R.color.static_border_2), 1, TableRow.LayoutParams.MATCH_PARENT);
		row.addView(value);

		// Add the row to the table
		limitsTable.addView(row);
		limitsTable.addView(createHorizontalDivider(R.color.static_border_2), TableLayout.LayoutParams.MATCH_PARENT, 1);
	}
}
