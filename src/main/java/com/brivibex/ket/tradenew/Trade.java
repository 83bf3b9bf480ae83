/*
 * Drives a new-order screen: server replies reach handleResponse, which dispatches by code to the
 * quote (312), balance or limits (456), key (592) and order-result (542) handlers. A main-stock
 * quote fills the symbol, price, lot size and currency controls, requests a balance and subscribes
 * to streaming, whose later messages refresh change and bid/ask through handleStreamingResponse.
 * An order goes through several steps in turn: openConfirmOrder starts ConfirmOrder; its result 70
 * stores the trade request and the password text and calls fetchLimits for E2E keys;
 * handleEncryptionKeys encrypts and calls submitTrade; and handleOrderResponse records an action
 * that onDismissed acts on. The flags quoteReady, mainStockError and tradeable are static, so they
 * are shared across instances rather than held per screen.
 */
package com.brivibex.ket.tradenew;

import android.app.Activity;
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
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import auth.DataLoader;
import com.brivibex.ket.R;
import log.Logger;
import com.brivibex.app.AppVariables;
import com.brivibex.data.Accounts;
import com.brivibex.ket.account.AccountDetails;
import com.brivibex.ket.trade.confirmorder.ConfirmOrder;
import com.brivibex.parser.responses.ResponseParser;
import com.brivibex.parser.util.ExternalModifiers;
import com.brivibex.parser.util.StringUtils;
import prefs.PreferenceStore;
import app.util2.DateFormatter;
import app.util2.NumberFormatter;
import crypto.PayloadEncoder;
import security.EncryptedPayloadBuilder;
import app.ui.CipherUtil;
import app.ui.TransitionHelper;
import app.requests.OrderRequestSender;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;

import org.json.JSONException;
import org.json.JSONObject;

public class Trade extends TradeScreen{
	
	/**
	 * Set true by applyQuote once a main-stock quote is shown; nothing in this class sets it back
	 * to false.
	 */
	public static boolean quoteReady;
	/**
	 * Raised by handleError for code 612 on a MAIN_STOCK request, and cleared by applyQuote and by
	 * the back key.
	 */
	public static boolean mainStockError;
	/**
	 * quantityText receives the password field's text in onActivityResult and is the plaintext
	 * that handleEncryptionKeys encrypts; lastPrice comes from quotes or from the ConfirmOrder
	 * result; cutoffDate comes from the key reply and goes out with the order.
	 */
	private String quantityText = "", companyName, lastPrice, bidPrice, askPrice, cutoffDate = "";
	/**
	 * Raw LOTSIZE from the last main quote; the value "--" is kept as is rather than formatted.
	 */
	public String lotSize2 = "";
	
	/**
	 * Filled by handleEncryptionKeys from the 592 reply and read by submitTrade and the password
	 * encryption.
	 */
	private String publicKey = "", randomNumber = "", hash = "", e2eSession = "";
	/**
	 * 0 means no pending follow-up; handleOrderResponse sets one of the two codes before showing
	 * its alert, and both showDismissableAlert and onDismissed branch on it.
	 */
	private int action = 0;
	private int ACTION_VALIDATE = 1, ACTION_CANCEL = 2;
	/**
	 * Set true once the OK button of the validation alert has run onDismissed.
	 */
	private boolean dialogDismissed;
	/**
	 * Copied from DE2EPK, DE2EPP and DE2ECD into the JSON options for PayloadEncoder.
	 */
	public String de2ePk = "", de2ePp = "", de2eCd = "";
	public boolean de2eEnabled = false;
	/**
	 * Order map handed back by ConfirmOrder with result 70 and sent unchanged by submitTrade.
	 */
	private HashMap tradeRequest;
	/**
	 * fromScreen extra from the launching intent; only the value MI is forwarded to the order
	 * sender, and any other value sends an empty string.
	 */
	private String fromScreen;
	/**
	 * Overwritten with TRADEABLE on each main quote, so it becomes null when the quote lacks that
	 * key.
	 */
	public static String tradeable="TRUE";
	/**
	 * Result of CipherUtil over the pdata value from PayloadEncoder; when pdata is null the
	 * previous value stays.
	 */
	public String encryptedPassword;
	/**
	 * Third TRADE_MAP_KEY entry from an order reply, or the TOKEN_ID returned by ConfirmOrder;
	 * passed both to the confirm screen and to the order sender.
	 */
	private String tokenId = "";
	private PreferenceStore preferenceStore;
	/**
	 * Table of the most recently built limits dialog; addLimitRow appends to it, and
	 * onConfigurationChanged checks it before rebuilding.
	 */
	private TableLayout limitsTable;
	
	/**
	 * Cleared after each change handled by quantityWatcher.
	 */
	private boolean priceChanged;
	
	/**
	 * Attached to priceEdit in onCreate, so it reacts to price edits: it enables or disables the
	 * price step buttons and refreshes the order value.
	 */
	protected TextWatcher quantityWatcher = new TextWatcher(){
		@Override
		public void afterTextChanged(Editable s) {
			
			// The pattern needs at least one character and no digit from 1 to 9, so "0" or "0.000"
			// leaves only the up button enabled; an empty string fails it and lands in the next
			// branch, which disables both buttons.
			if(s.toString().matches("[^1-9]+")){
				priceDownButton.setClickable(false);
				priceDownButton.setEnabled(false);
				priceUpButton.setClickable(true);
				priceUpButton.setEnabled(true);
			} else if(NumberFormatter.isZero(s.toString()) || "".equals(s.toString())){
				priceDownButton.setClickable(false);
				priceDownButton.setEnabled(false);
				priceUpButton.setClickable(false);
				priceUpButton.setEnabled(false);
			} else {
				priceDownButton.setClickable(true);
				priceDownButton.setEnabled(true);
				priceUpButton.setClickable(true);
				priceUpButton.setEnabled(true);
				// Reads both fields directly, so the quantity currently typed is combined with the
				// new price.
				updateOrderValue(priceEdit.getText().toString(), quantityEdit.getText().toString());
			}
			priceChanged = false;
		}
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) { }
	};
	
	/**
	 * Applies a main-stock quote. Quotes holds the symbol at 0, last done at 1, ask at 7, bid at 8
	 * and the paired sizes at 9, and prices are shown with three digits.
	 */
	private void applyQuote(ResponseParser responseParser){
		Hashtable externalModifier = (Hashtable)responseParser.getValue("External Modifier");
		String quoteDate = DateFormatter.formatTime(2);
		volumeText.setText("Last updated at: " + quoteDate);
		
		// Without Quotes, only the timestamp changes and the loading layout stays as it is.
		String[] quote = (String[])responseParser.getValue("Quotes");
		if(quote == null) return;
		
		quoteLayout.setVisibility(View.VISIBLE);
		quoteLoadingLayout.setVisibility(View.INVISIBLE);
		companyName = (String)externalModifier.get("NAME");
		stockNameText.setText(StringUtils.unescape(companyName));
		setCapValue(NumberFormatter.formatWithDigits((String)externalModifier.get("CAP"),3));
		
		scrollView.fullScroll(View.FOCUS_UP);
		this.setQuoteSymbol(quote[0]);
		this.setOrderSymbol((String)externalModifier.get("TRADESYMBOL"));
		
		quoteReady = true;
		mainStockError = false;
		isExchangeRestored = true;
		isSymbolSearchSkipped = false;
		String er = (String)externalModifier.get("EXC");
		// An empty EXC or one equal to the current exchange keeps account selection; a null or
		// different EXC sets isSymbolSearchSkipped instead.
		if(er != null && (er.length() < 1 || er.equals(exchangeId))){
			isExchangeRestored = false;
		} else {
			isSymbolSearchSkipped = true;
		}
		
		selectExchangeById(er);
		Logger.log("KET Trade Quote Response exchangeInExMod ========== "+ er);
		// For KLS and HKG the trade symbol from TRADESYMBOL becomes currentSymbol; other exchanges
		// use the quote symbol.
		if(exchangeId != null && (exchangeId.equalsIgnoreCase("KLS") || exchangeId.equalsIgnoreCase("HKG"))){
			currentSymbol = getOrderSymbol();
		} else {
			currentSymbol = quote[0];
		}
		
		// Issued after the exchange and currentSymbol of the new quote are in place.
		requestBalance();
		this.setSymbolText(quote[0]);
		// The contingent fields start as a copy of the main stock until a contingent quote
		// replaces them.
		this.setContingentSymbol(quote[0]);
		this.setContingentSymbolText(quote[0]); 
		this.setContingentStockName(companyName);
		contingentStockNameText.setText(StringUtils.unescape(companyName));
		
		bidPrice = NumberFormatter.formatWithDigits(quote[8],3);
		askPrice = NumberFormatter.formatWithDigits(quote[7],3);
		setBidValue(bidPrice);
		setAskValue(askPrice);
		setLastValue(NumberFormatter.formatWithDigits(quote[1],3));
		setContingentBid(bidPrice);
		setContingentAsk(askPrice);
		setContingentLast(NumberFormatter.formatWithDigits(quote[1],3));
		setContingentExchange(er);
		
		// With a trigger type chosen, the trigger price is prefilled: BASK takes the ask, BBID the
		// bid and LDP the last done price; any other code clears the field.
		if(triggerPriceTypeCode != null && ! "".equals(triggerPriceTypeCode)){
			String tpCode = "";
			if("BASK".equalsIgnoreCase(triggerPriceTypeCode)){
				tpCode = askPrice;
			}else if("BBID".equalsIgnoreCase(triggerPriceTypeCode)){
				tpCode = bidPrice;
			}else if("LDP".equalsIgnoreCase(triggerPriceTypeCode)){
				tpCode = NumberFormatter.formatWithDigits(quote[1],3);
			}

			triggerPriceEdit.setText(tpCode);
		}
		
		// Response to quote request
		tradeable= (String)externalModifier.get("TRADEABLE");
		defaultCurrency =(String)externalModifier.get("DEFAULT_CURRENCY");
		// Stored before the currency refresh, because updateDefaultCurrency reads DEF_CURRENCY
		// back from the store rather than from the field.
		preferenceStore.putString("DEF_CURRENCY", defaultCurrency);
		Logger.log("Trade Quote Response defaultCurrency ===="+ defaultCurrency);
		// With CPF or SRS payment the settlement spinner is left as it is, although the currency
		// is still stored.
		if(!paymentMode.equalsIgnoreCase("CPF")  && !paymentMode.equalsIgnoreCase("SRS")){
			updateDefaultCurrency(this.settlementCurrencySpinner, this.settlementCurrencyAdapter);
			
		}
		lotSize2 = (String)externalModifier.get("LOTSIZE");
		
		// A non-empty lot size is shown with grouping, except "--", which is shown raw; a null or
		// empty one is still passed to setLotSize, and the label shows "--".
		if(lotSize2 != null && !"".equals(lotSize2)){
			if(! "--".equals(lotSize2)){
				boardLotText.setText(getResources().getString(R.string.lbl_lotSize)+": "+ NumberFormatter.formatNumber(lotSize2));
			}else{
				boardLotText.setText(getResources().getString(R.string.lbl_lotSize)+": "+ lotSize2);
			}
			setLotSize(lotSize2);
		}else{
			setLotSize(lotSize2);
			boardLotText.setText("--");
		}
		// The last done price is the default order price; an sgxParams price and quantity override
		// it, and commas are stripped, so "1,234.500" becomes "1234.500" for the edit field.
		String lp = NumberFormatter.formatWithDigits(quote[1],3);

		if(sgxParams != null && ! sgxParams.isEmpty()){
			lp = NumberFormatter.formatWithDigits((String) sgxParams.get("price"),3);
			quantityEdit.setText(sgxParams.get("quantity"));
			quantityEdit.setSelection(quantityEdit.getText().toString().length());
		}
		
		if(lp.contains(","))
			lp = lp.replace(",", "");
		
		String orderTypeSelected;
		// The spinner's order type counts only for a cash account with a selected item; every
		// other case is treated as Limit.
		if(AccountDetails.getInstance(context).isCashAccount(selectedAccountId) && (orderTypeSpinner != null && orderTypeSpinner.getSelectedItem() != null)){
			orderTypeSelected = orderTypeSpinner.getSelectedItem().toString();
		} else {
			orderTypeSelected = "Limit";
		}
				
		// Setting the price text fires quantityWatcher, which updates the buttons and the order
		// value; non-Limit orders get a disabled, empty price field.
		if("Limit".equalsIgnoreCase(orderTypeSelected)){
			priceEdit.setEnabled(true);
			priceEdit.setClickable(true);
			priceEdit.setText(lp);
		}else{
			priceEdit.setEnabled(false);
			priceEdit.setClickable(false);
			priceEdit.getText().clear();
		}
		
		// The stored price value is lp even when the field itself was cleared.
		this.setPriceValue(lp);
		isLaunchedWithSymbol = false;
		updateChange(externalModifier);
		updateBidAsk(quote);
		
		subscribeStreaming("quote", quote[0]);
		
		// An empty Limit price takes focus first; otherwise focus goes to quantity.
		if ("Limit".equalsIgnoreCase(orderTypeSelected) && (null == priceEdit.getText() || "".equals(priceEdit.getText().toString()))){
			priceEdit.requestFocus();
			quantityEdit.clearFocus();
		}else{
			priceEdit.clearFocus();
			quantityEdit.requestFocus();
		}
		
		passwordEdit.clearFocus();
	}
	
	
	/**
	 * Quote replies carry STOCK_TYPE; any value other than MAIN_STOCK or CONTINGENT_STOCK is
	 * ignored.
	 */
	private void handleStockQuote(ResponseParser responseParser){
		Hashtable externalModifier = (Hashtable)responseParser.getValue("External Modifier");
		String stockType = (String)externalModifier.get("STOCK_TYPE");
		if("MAIN_STOCK".equals(stockType)){
			applyQuote(responseParser);
		} else if("CONTINGENT_STOCK".equals(stockType)){
			applyContingentQuote(responseParser);
		}
	}
	
	
	/**
	 * Resets the order form and both symbols, then picks the message. No modifier or no
	 * REQUEST_FOR gives No Data Available, and an empty "{}" modifier gives the parse message.
	 * GET_QUOTE and VIEW_LIMITS keep the server text, and any other request with code 0 gets the
	 * network message.
	 */
	private void showTradeError(int code, String message, ExternalModifiers modifier){
		clearQuote();
		quantityEdit.getText().clear();
		passwordEdit.getText().clear();
		priceEdit.getText().clear();
		contingentSymbolEdit.getText().clear();
		contingentStockNameText.setText(getString(R.string.lbl_contingent_stock_name));
		triggerPriceEdit.getText().clear();
		stopPriceEdit.getText().clear();
		this.setQuoteSymbol("");
		this.setContingentSymbol("");
		
		if(modifier != null){
			if("{}".equals(modifier.toString())){
				Logger.log("Could be due to ArrayIndexOutOfBounds. Check for missing value in response");
				message = "Unable to parse empty response";
			} else {
				if(modifier.getModifier("REQUEST_FOR") != null){
					if(modifier.getModifier("REQUEST_FOR").toString().equalsIgnoreCase("GET_QUOTE") || 
							modifier.getModifier("REQUEST_FOR").toString().equalsIgnoreCase("VIEW_LIMITS")){
					//Do nothing
					}else if(code == 0){
						message = "There was a network problem placing your trade.Please check the order status to verify your trade";
					}
				} else {
					message = "No Data Available";
				}
			}
		}else{
			message = "No Data Available";
		}
		// Focus returns to the symbol field with the cursor at its end, so a new symbol can be
		// typed.
		this.symbolEdit.requestFocus();
		this.symbolEdit.setSelection(symbolEdit.getText().length());
		super.handleError(code, StringUtils.unescape(message), modifier);
	}
	
	/**
	 * Handles the outcome of a placed or validated order, told apart by OrderId. A null id shows
	 * an error and clears the password. "0" with the exact validation text opens ConfirmOrder
	 * directly, while "0" with other text sets ACTION_VALIDATE. Any other id logs the trade event
	 * and sets ACTION_CANCEL.
	 */
	private void handleOrderResponse(ResponseParser responseParser){
		AppVariables.getInstance(context).setOrderInvoked(false);
		String message = (String)responseParser.getValue("Message");
		String orderId = (String)responseParser.getValue("OrderId"); 
		String []trademapKeyConfirm = (String[])responseParser.getValue("TRADE_MAP_KEY");
		// The token is taken only when the array has at least three entries; otherwise the earlier
		// tokenId stays.
		if(null != trademapKeyConfirm && trademapKeyConfirm.length > 2)
			tokenId = trademapKeyConfirm[2];
		message = StringUtils.unescape(message);
		if(orderId != null){
			if(orderId.equals("0")){
				if(message.equals("Order validated successfully.")){
					openConfirmOrder();
					return;
				} else action = ACTION_VALIDATE;
			}else{
				launchTradeEvent(encryptedParams);
				action = ACTION_CANCEL;
			}
			// action is assigned first because showDismissableAlert, and later onDismissed, branch
			// on it.
			showDismissableAlert(getResources().getString(R.string.app_name), message);
		} else {
			showErrorDialog(getResources().getString(R.string.app_name), message);
			passwordEdit.getText().clear();
		}
	}
	
	/**
	 * Sends the stored order with the encrypted token and password; cutoffDate and e2eSession come
	 * from the last key reply, and tokenId comes from the confirm step.
	 */
	private void submitTrade(String token, String password){
		showProgressDialog("Loading...", false);
		
		if (fromScreen != null && fromScreen.equalsIgnoreCase("MI")) {
			new OrderRequestSender(messageHandler, context)
					.placeNewOrderWithToken(tradeRequest,lastPrice,
							token, cutoffDate, e2eSession,this.fromScreen,password,tokenId);
		} else {
			new OrderRequestSender(messageHandler, context)
			.placeNewOrderWithToken(tradeRequest,lastPrice,
					token, cutoffDate, e2eSession, "",password,tokenId);
		}
	}
	
	
	/**
	 * Shows progress and asks DataLoader for E2E key material; handleEncryptionKeys, which runs
	 * for reply code 592, then completes the submission.
	 */
	private void fetchLimits(){
		showProgressDialog("Loading...", false);
		
		new DataLoader(messageHandler, context)
			.requestE2E();
	}
	
	
	/**
	 * Non-null while the limits dialog exists; each of its three close paths sets it to null, and
	 * onConfigurationChanged uses it to decide whether to rebuild.
	 */
	private AlertDialog.Builder limitsDialog;
	/**
	 * Reply saved by handleLimitsResponse for onCreateDialog to read.
	 */
	private ResponseParser limitsParser;
	
	/**
	 * removeDialog drops the managed dialog, so the next showDialog(3) calls onCreateDialog again
	 * and builds it from the newest limits reply instead of reusing old rows.
	 */
	DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener(){
		@Override
		public void onCancel(DialogInterface dialog) {
			limitsDialog = null;
			removeDialog(3);
		}
	};
	
	/**
	 * Returns true for every key, so the dialog consumes all key presses; only back closes it.
	 */
	private DialogInterface.OnKeyListener keyListener = new DialogInterface.OnKeyListener(){
		@Override
		public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
			if(KeyEvent.KEYCODE_BACK  == keyCode){
				limitsDialog = null;
				removeDialog(3);
			}
			
			return true;
		}
	};
	
	/**
	 * Returns null when there are no balance headers or when building throws. Each header names a
	 * Hashtable whose entries become rows, and Hashtable enumeration order is unspecified, so the
	 * rows follow no set order.
	 */
	private Dialog buildLimitsDialog(ResponseParser responseParser){
		String[] balanceHeader = (String[])responseParser.getValue("BalanceHeaders");
		
		if(balanceHeader == null || balanceHeader.length <= 0){
			return null;
		}
		
		View view = LayoutInflater.from(this).inflate(R.layout.limits_view,null);
		// Replaced on each build, so addLimitRow always writes into the table of the dialog being
		// built.
		limitsTable = (TableLayout)view.findViewById(R.id.limitsTable);
		
		for(int i=0;i<balanceHeader.length;i++){
			Hashtable balances = (Hashtable)responseParser.getValue(balanceHeader[i]);
			Enumeration keys = balances.keys();
			while(keys.hasMoreElements()){
				String key = (String)keys.nextElement();
				addLimitRow(key, NumberFormatter.formatNumber((String)balances.get(key)));
			}
		}
		
		try{
			limitsDialog = new AlertDialog.Builder(this);
			limitsDialog.setTitle("Limits")
			.setView(view)
			.setOnKeyListener(keyListener)
				.setOnCancelListener(cancelListener)
				.setPositiveButton("Cancel", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						limitsDialog = null;
				 		removeDialog(3);
					}
				});
			
		return limitsDialog.create();
	}catch(Exception e){
		e.printStackTrace();
	}
		return null;
	}
	
	/**
	 * Also sets lastPrice, which submitTrade and openConfirmOrder send on. quotes[9] must contain
	 * an X: for "500X1200" the ask shows 500 and the bid 1200.
	 */
	private void updateBidAsk(String quotes[]){
		lastPrice = NumberFormatter.formatWithDigits(quotes[1],3);
		lastDoneText.setText(lastPrice);
		bidPrice = NumberFormatter.formatWithDigits(quotes[8],3);
		askPrice = NumberFormatter.formatWithDigits(quotes[7],3);
		String qty[] = quotes[9].split("X");
		bidPriceText.setText(getResources().getString(R.string.lbl_bid)+" "+bidPrice+" ("+ NumberFormatter.formatNumber(qty[1])+")");
		askPriceText.setText(getResources().getString(R.string.lbl_ask)+" "+askPrice+" ("+NumberFormatter.formatNumber(qty[0])+")");	
	}
	
	/**
	 * Logs a TRADE_NOW event from the order parameters. Symbol and exchange are joined as
	 * symbol_exchange, and the settlement currency is joined with the upper-cased forced flag.
	 */
	private void launchTradeEvent(Hashtable<String, Object> encryptedParams){
		
		Bundle b = new Bundle();
		
		b.putString("ACCOUNT_ID", Accounts.getInstance(context).getCurrentAccountId());
		b.putString("SYMBOL_EXCHANGE", (String)encryptedParams.get("symbol") + "_" + (String)encryptedParams.get("exchangeId"));
		b.putString("ACTION", (String)encryptedParams.get("action"));
		b.putString("QUANTITY", (String)encryptedParams.get("quantity"));
		String ctype = "PRICE";
		b.putString("PRICE", (String)encryptedParams.get("price"));
		b.putString("SETTLEMENT_FORCED", (String)encryptedParams.get("settlement_currency") + "_" + ((String)encryptedParams.get("forced")).toUpperCase());
		b.putString("PAYMENT", (String)encryptedParams.get("payment_mode"));
		b.putString("VALIDITY", (String)encryptedParams.get("EXPIRY"));
		b.putString("ORDER_TYPE", (String)encryptedParams.get("ORDER_TYPE"));
		
		// The trigger type maps to the contingent label: BP stays PRICE, BSS becomes SESSION, BSTP
		// becomes STOP and any other value becomes NONE.
		String stype = (String) encryptedParams.get("TRIGGER_TYPE");
		switch(stype){
       	 		case "BP":
       	 		break;
       	 		case "BSS":
       	 			ctype = "SESSION";
       	 		break;
       	 		case "BSTP":
       	 			ctype = "STOP";
       	 		break;
       	 		default:
       	 			ctype = "NONE";
       	 		break;
        }
		b.putString("CONTINGENT_TYPE", ctype);
		
		trackScreenWithBundle("TRADE_NOW", "TRADE_SCREEN_EVENTS",b);

	}

	/**
	 * Passes a HashMap copy of encryptedParams plus the name, last price, cap and token; the
	 * outcome returns through onActivityResult.
	 */
	private void openConfirmOrder(){
		Intent intent = new Intent(this, ConfirmOrder.class);
		intent.putExtra("confirmOrderDetails", new HashMap(encryptedParams));
		intent.putExtra("companyName", companyName);
		intent.putExtra("LAST_PRICE", lastPrice);
		intent.putExtra("CAP_VALUE", getCapValue());
		intent.putExtra("TOKEN_ID", tokenId);
		startActivityForResult(intent, 1);
		
	}
	
	/**
	 * Runs after the order alert closes. ACTION_VALIDATE resets action and opens ConfirmOrder, and
	 * ACTION_CANCEL returns result 120 with menuCode 143 and finishes. A short-sell refusal clears
	 * sgxParams and resets the form.
	 */
	@Override
	protected void onDismissed(){
		if(action == ACTION_VALIDATE){
			// Call Confirm order screen
			action = 0;
			openConfirmOrder();
		}else if(action == ACTION_CANCEL){
			Intent intent = new Intent();
			intent.putExtra("menuCode", 143);
			setResult(120, intent);
			finish();
		}else if(shortSellNotAllowed){
			if(!sgxParams.isEmpty())
				sgxParams.clear();
			resetForm();
			shortSellNotAllowed = false;
		}
	}
	
	/**
	 * For ACTION_VALIDATE the alert cannot be cancelled, so its OK button is the only way on to
	 * onDismissed; other actions use the base alert.
	 */
	@Override
	protected void showDismissableAlert(String title,String message){
		if(this.action == ACTION_VALIDATE){
			try{
				AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this,R.style.dialog));
				builder.setTitle(title)
				.setMessage(message)
				.setNeutralButton("OK",new DialogInterface.OnClickListener(){
					@Override
					public void onClick(DialogInterface dialog,int id){
						onDismissed();
						dialogDismissed = true;
					}	
				})
				.setCancelable(false).show();
			}catch(Exception e){
				e.printStackTrace();
			}
		}else{
			super.showDismissableAlert(title,message);
		}
	}

	/**
	 * Hides loading and progress first. 622 only clears the password and shows the error, keeping
	 * the form. 612 for a contingent stock clears only the contingent fields, while for a main
	 * stock it sets mainStockError and falls through to the full reset. 658 for CONFIRM_ORDER
	 * resets the order flag and sends focus to the stop price. Everything else goes to
	 * showTradeError.
	 */
	@Override
	protected void handleError(int code, String message, ExternalModifiers modifier){
		Logger.log("KET Trade errorMessageDisplay() responseCode="+ code);
		this.quoteLoadingLayout.setVisibility(View.INVISIBLE); 
		dismissProgressDialog();
		if(622 == code)
		{
			passwordEdit.getText().clear();						
			super.handleError(code, StringUtils.unescape(message), modifier);
		}
		else{
			if(612 == code){ // To handle inactive main and contingent stocks
				if((modifier != null) && (modifier.getModifier("REQUEST_FOR") != null) && (modifier.getModifier("STOCK_TYPE") != null)){
					if("CONTINGENT_STOCK".equals(modifier.getModifier("STOCK_TYPE").toString())){
						super.handleError(code, StringUtils.unescape(message), modifier);
						contingentSymbolEdit.getText().clear();
						triggerPriceEdit.getText().clear();
						contingentStockNameText.setText(getString(R.string.lbl_contingent_stock_name));
						passwordEdit.getText().clear();
						return;
					}else if("MAIN_STOCK".equals(modifier.getModifier("STOCK_TYPE").toString())){
						mainStockError = true;
					}
				}
			}
			else if(658 == code){
				if((modifier != null) && (modifier.getModifier("REQUEST_FOR") != null)){
					if("CONFIRM_ORDER".equals(modifier.getModifier("REQUEST_FOR").toString())){
						super.handleError(code, StringUtils.unescape(message), modifier);
						AppVariables.getInstance(context).setOrderInvoked(false);
						stopPriceEdit.getText().clear();
						passwordEdit.getText().clear();
						stopPriceEdit.requestFocus();
						return;
					}
				}
			}
			
			showTradeError(code, message, modifier);
		}
	}
	
	
	/**
	 * The timestamp is refreshed for every streamed message, even one for another symbol.
	 */
	@Override
	protected void handleStreamingResponse(ResponseParser responseParser){
		String quoteDate = DateFormatter.formatTime(2);
		volumeText.setText("Last updated at: " + quoteDate);
		String[] quote = (String[])responseParser.getValue("Quotes");
		// Only update the controls when the quote belongs to the current stock
		if(quote != null && quote[0].equalsIgnoreCase(this.getQuoteSymbol())){
			Hashtable externalModifier = (Hashtable)responseParser.getValue("External Modifier");
			updateChange(externalModifier);
			updateBidAsk(quote);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		
		// 230 is handed on to the caller unchanged, and this screen closes.
		if (resultCode == 230) {
	        setResult(230, data);
	        finish();
	    } else if(resultCode == 70){
	    	tradeRequest = (HashMap) data.getSerializableExtra("trade_request");
	    	lastPrice = data.getStringExtra("LAST_PRICE");
	    	isQuoteRetained = true;
	    	// Taken before the field is cleared below; handleEncryptionKeys encrypts this text.
	    	quantityText = passwordEdit.getText().toString();
	    	tokenId = data.getStringExtra("TOKEN_ID");
    		fetchLimits();
	    }
		// The password field is emptied after every result.
		passwordEdit.getText().clear();
		super.onActivityResult(requestCode,resultCode,data);
	}
	

	/**
	 * Progress is dismissed and the base handler runs for every reply before any code-specific
	 * handler; unlisted codes get only the base handling.
	 */
	@Override
	protected void handleResponse(ResponseParser responseParser) {
		dismissProgressDialog();
		super.handleResponse(responseParser);
		if(responseParser.getResponseCode() == 312){
			handleStockQuote(responseParser);
		} else if(responseParser.getResponseCode() == 456){
			handleLimitsResponse(responseParser);
		} else if(responseParser.getResponseCode() == 592){
			handleEncryptionKeys(responseParser);
		} else if(responseParser.getResponseCode() == 542){
			handleOrderResponse(responseParser);
		}
		
	}

	/**
	 * Returns without changes when CHANGE is missing. Positive change uses one color, negative
	 * another and zero gray, on both the last done and change text; the cap value is refreshed as
	 * well.
	 */
	private void updateChange(Hashtable externalModifier){
		String cp = (String)externalModifier.get("CHANGE_PERCENT");
		String ch = (String)externalModifier.get("CHANGE");
		double changeValue;
		int color;
		if(ch == null) return;
		color = Color.GRAY;
		changeValue  = NumberFormatter.parseDouble(ch);
		if(changeValue > 0){
			color = -13331164;
		}else if(changeValue < 0){
			color = -2734779;
		}
		lastDoneText.setTextColor(color);
		changeText.setTextColor(color);
		changeText.setText(ch +" ("+ NumberFormatter.addGroupingSeparators(cp,3) +"%)");
		setCapValue(NumberFormatter.formatWithDigits((String)externalModifier.get("CAP"),3));
		
	}
	
	
	/**
	 * Each header overwrites the label, so the custodyBalance of the last header is what remains;
	 * a missing value shows "--".
	 */
	private void showStockBalance(ResponseParser responseParser){
		String[] keys = (String[])responseParser.getValue("BalanceHeaders");
		for(int i=0;i<keys.length;i++){
			Hashtable balanceInfo = (Hashtable)responseParser.getValue(keys[i]);
			String stockBalance = (String)balanceInfo.get("custodyBalance");
			if(stockBalance != null){
				balanceText.setText("Stock Balance: "+NumberFormatter.formatNumber(stockBalance));
			}else{
				balanceText.setText("Stock Balance: --");
			}
		}
		quoteLoadingLayout.setVisibility(View.GONE); 	

	}
	
	
	/**
	 * Works like showStockBalance but with a Custody Balance label; the last header's
	 * custodyBalance is what remains.
	 */
	private void showCustodyBalance(ResponseParser responseParser){
		String[] keys = (String[])responseParser.getValue("BalanceHeaders");
		for(int i=0;i<keys.length;i++){
			Hashtable balanceInfo = (Hashtable)responseParser.getValue(keys[i]);
			String stockBalance = (String)balanceInfo.get("custodyBalance");
			if(stockBalance != null){
				balanceText.setText("Custody Balance: "+NumberFormatter.formatNumber(stockBalance));
			}else{
				balanceText.setText("Custody Balance: --");
			}
		}
		quoteLoadingLayout.setVisibility(View.GONE); 
	}

	
	/**
	 * Encrypts the captured password into a token with EncryptedPayloadBuilder, and separately
	 * encodes it with PayloadEncoder and CipherUtil into encryptedPassword. The trade password
	 * flag then decides: Y submits when the token is usable, N submits with both values empty, and
	 * any other flag or none submits nothing.
	 */
	private void handleEncryptionKeys(ResponseParser responseParser){
		Hashtable values = (Hashtable)responseParser.getValue("VALUES");
		Enumeration keys = values.keys();
		while(keys.hasMoreElements()){
			String key = (String)keys.nextElement();
			Hashtable value = (Hashtable)values.get(key);
			// Each entry overwrites all eight fields, so only the last entry enumerated is kept.
			cutoffDate = (String)value.get("CUTOFFDATE");
			publicKey = (String)value.get("PUBLICKEY");
			randomNumber = (String)value.get("RANDOMNUMBER");
			hash = (String)value.get("HASH");
			e2eSession = (String)value.get("E2ESESSION");
			de2ePk = (String)value.get("DE2EPK");
			de2ePp = (String)value.get("DE2EPP");
			de2eCd = (String)value.get("DE2ECD");
		}
		
		String encryptedMessage = new EncryptedPayloadBuilder(context)
				.encryptPassword(hash,e2eSession,quantityText, publicKey, randomNumber);
		
		try {
			String trade_password = quantityText;
			String peopleId = AccountDetails.getInstance(context).getPeopleID();
			JSONObject jObj=new JSONObject();
			jObj.put("dE2EPK", de2ePk);
			jObj.put("dE2EPP", de2ePp);
			// Only a Y flag, in any case, turns the option on; null or any other value turns it
			// off.
			if(de2eCd!=null&&de2eCd.equalsIgnoreCase("Y")){
				de2eEnabled=true;
			}else{
				de2eEnabled=false;
			}
			jObj.put("dE2ECD", de2eEnabled);
			HashMap encryptedHashmap =  PayloadEncoder.encode(trade_password, peopleId, "pwd",jObj);
			String dataValue =(String)encryptedHashmap.get("pdata");
			
			if (dataValue != null) {
				encryptedPassword = CipherUtil.INSTANCE.encode(dataValue);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

		// Check if trading password required.
		String tpwdFlag = AccountDetails.getInstance(context).getTradePasswordFlag();
				
		if(tpwdFlag != null && tpwdFlag.equalsIgnoreCase("Y")){			
			// encryptedMessage also carries error text: an empty value, the encryption-error
			// string or a login-failed message counts as failure and is shown in the dialog.
			if(null != encryptedMessage && !encryptedMessage.equalsIgnoreCase("") && !encryptedMessage.equalsIgnoreCase(this.getResources().getString(R.string.msg_encryption_exception_occured)) && !encryptedMessage.contains("Login Failed. Error Code =")){
				submitTrade(encryptedMessage, encryptedPassword);
			} else{
				showErrorDialog(getResources().getString(R.string.app_name), encryptedMessage);
				passwordEdit.getText().clear();
			}
		} else if(tpwdFlag != null && tpwdFlag.equalsIgnoreCase("N")) {
			submitTrade("", "");
		}
	}
	
	
	/**
	 * Routes by REQUEST_FOR: VIEW_LIMITS saves the reply and shows dialog 3, while custody and
	 * stock balances fill the balance label; other values are ignored.
	 */
	private void handleLimitsResponse(ResponseParser responseParser){
		Hashtable externalModifier = (Hashtable)responseParser.getValue("External Modifier");
		String responseFor = (String)externalModifier.get("REQUEST_FOR");
		if("VIEW_LIMITS".equals(responseFor)){
			limitsParser = responseParser;
			showDialog(3);
		}
		else if("CUSTODY_BALANCE".equals(responseFor)){
			showCustodyBalance(responseParser);
		}else if("STOCK_BALANCE".equals(responseFor)){
			showStockBalance(responseParser);
		}
	}
	
	
	/**
	 * Applies a quote for the contingent stock to the contingent fields only; the main price, lot
	 * size and currency spinner stay as they are.
	 */
	private void applyContingentQuote(ResponseParser responseParser){
		Hashtable externalModifier = (Hashtable)responseParser.getValue("External Modifier");
		String[] quote = (String[])responseParser.getValue("Quotes");
		if(quote == null) return;
		this.setContingentSymbol(quote[0]);
		this.setContingentSymbolCode((String)externalModifier.get("TRADESYMBOL"));

		String er = (String)externalModifier.get("EXC");
		if(er != null && er.length() >= 1){
			er.equals(exchangeId);
		}
		this.setContingentSymbolText(quote[0]);
		String name = (String)externalModifier.get("NAME");
		this.setContingentStockName(StringUtils.unescape(name));
		contingentStockNameText.setText(StringUtils.unescape(name));
		
		setContingentBid(NumberFormatter.formatWithDigits(quote[8],3));
		setContingentAsk(NumberFormatter.formatWithDigits(quote[7],3));
		setContingentLast(NumberFormatter.formatWithDigits(quote[1],3));
		setContingentExchange(er);
		 
		String tpCode="";
		// With no trigger type code yet, the spinner's selected text becomes the code and is kept
		// for later quotes; the trigger price then follows the same BASK, BBID and LDP mapping as
		// in applyQuote.
		if(triggerPriceTypeCode != null && ! "".equals(triggerPriceTypeCode)){
			tpCode =triggerPriceTypeCode;
		}else{
			tpCode = triggerPriceTypeSpinner.getSelectedItem().toString();
		}
		
		triggerPriceTypeCode = tpCode;
		String tpValue = "";
		if("BASK".equalsIgnoreCase(triggerPriceTypeCode)){
			tpValue = NumberFormatter.formatWithDigits(quote[7],3);
		}else if("BBID".equalsIgnoreCase(triggerPriceTypeCode)){
			tpValue = NumberFormatter.formatWithDigits(quote[8],3);
		}else if("LDP".equalsIgnoreCase(triggerPriceTypeCode)){
			tpValue = NumberFormatter.formatWithDigits(quote[1],3);
		}
		triggerPriceEdit.setText(tpValue);
		
		    
		// Response to quote request
		String indicator = (String)externalModifier.get("TRADEABLE");
		// The contingent default currency goes to a local and the store, not to
		// defaultCurrency.
		String quoteSymbol = (String)externalModifier.get("DEFAULT_CURRENCY");
		preferenceStore.putString("DEF_CURRENCY", quoteSymbol);
		Logger.log("Trade Quote Response defaultCurrency ===="+ quoteSymbol);
		
		String temp = NumberFormatter.formatWithDigits(quote[1],3);
	}
	
	/**
	 * Reads DEF_CURRENCY from the store, not the field. With a non-empty spinner and a currency,
	 * it rebuilds the adapter from updatedSettlementCurrencyList and selects the currency. If the
	 * currency is absent, it goes first, followed by the list entries with spaces removed, and
	 * index 0 is selected: for example, list SGD, USD with default HKD gives HKD, SGD, USD.
	 */
	@Override
	protected void updateDefaultCurrency(Spinner settlementSpinner,ArrayAdapter settlementAdapter) {
		String lastSettlSelectedCurr = "";
		Logger.log("SET SPINNER updateDefaultCurrency inside trade.java>>>>>>>>>>>>");
		Logger.log("Trade updateDefaultCurrency()"+defaultCurrency);		
		defaultCurrency = preferenceStore.getString("DEF_CURRENCY");
		if (settlementSpinner != null && settlementAdapter != null
				&& settlementAdapter.getCount() > 0) {
			if ((defaultCurrency != null) && !defaultCurrency.equalsIgnoreCase("")) {
				Logger.log("SET SPINNER updateDefaultCurrency value inside trade.java>>>>>>>>>>>> " + defaultCurrency);
				lastSettlSelectedCurr = defaultCurrency;
				settlementAdapter.clear();
				if(updatedSettlementCurrencyList != null && updatedSettlementCurrencyList.size() > 0){
					for(int i = 0 ; i < updatedSettlementCurrencyList.size(); i++)
					{
						settlementAdapter.add(updatedSettlementCurrencyList.get(i));
					}
				}
				int settlSpinnerPos = settlementAdapter.getPosition(defaultCurrency);
				Logger.log("Trade updateDefaultCurrency() settlSpinnerPos"+settlSpinnerPos);

				if (settlSpinnerPos != -1) {
					settlementSpinner.setSelection(settlSpinnerPos);
				} else {
					Logger.log("Trade ADD THE NEW CURRENCY");
					if(updatedSettlementCurrencyList !=null && updatedSettlementCurrencyList.size() > 0){
						Logger.log("Trade ADD THE NEW CURRENCY updatedSettlementCurrencyList size ="+ updatedSettlementCurrencyList);
						settlementAdapter.clear();
						settlementAdapter.add(lastSettlSelectedCurr);
						for(int i = 0 ; i < updatedSettlementCurrencyList.size(); i++){
							String data = updatedSettlementCurrencyList.get(i);
							if(data != null && data.contains(" ")){
								data = data.replace(" ", "");
							}
							settlementAdapter.add(data);
						}
						settlementSpinner.setSelection(0);
					}else{
						// With no list, the adapter was emptied above and now holds only the
						// default currency, with no selection call.
						settlementAdapter.add(lastSettlSelectedCurr);
					}
				}
				settlementAdapter.notifyDataSetChanged();
			}
		} 
	}

	
	
	/**
	 * The store is created here, before any quote reply can write DEF_CURRENCY to it, and the
	 * order-invoked flag starts false.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		AppVariables.getInstance(context).setOrderInvoked(false);
		preferenceStore = new PreferenceStore(context);
		priceEdit.addTextChangedListener(quantityWatcher);
		Intent intent = getIntent();
		this.fromScreen = intent.getStringExtra("fromScreen");

	}

	/**
	 * Dialog 3 is the limits dialog, built from limitsParser.
	 */
	@Override
	protected Dialog onCreateDialog(int id){
		if(id == 3){
			return buildLimitsDialog(limitsParser);
		}
		
		return super.onCreateDialog(id);
	}
	
	
	/**
	 * Adds one key and value row, separated by a one-pixel-wide vertical divider, then adds a
	 * one-pixel-high horizontal divider under the row.
	 */
	private void addLimitRow(String key,String value){
		TableRow tr = new TableRow(this);
		TextView columnText = new TextView(this);
		TextView valueText = new TextView(this);
		// Key column takes 60% and value column 30% of the screen width, e.g. 648 and 324 pixels
		// on a 1080-pixel screen.
		columnText.setWidth(getScreenWidth()*60/100);
		columnText.setTextSize(15.0F);
		columnText.setTextColor(Color.BLACK);
		columnText.setGravity(Gravity.LEFT);
		columnText.setPadding(4, 10, 2, 10);
		columnText.setEllipsize(TextUtils.TruncateAt.END);
		valueText.setWidth(getScreenWidth()*30/100);
		valueText.setTextAppearance(this,R.style.balanceText);
		valueText.setGravity(Gravity.RIGHT);
		valueText.setPadding(2, 10, 0, 10);
		columnText.setText(key);
		valueText.setText(value);
		tr.addView(columnText);
		tr.addView(createVerticalDivider(R.color.text_dark), 1, TableLayout.LayoutParams.FILL_PARENT);
		tr.addView(valueText);
		limitsTable.addView(tr);
		limitsTable.addView(createHorizontalDivider(R.color.text_dark),TableLayout.LayoutParams.FILL_PARENT,1);
	}
	
	
	/**
	 * Hides the title_tv item each time the menu is prepared.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu){
		MenuItem menuItem = menu.findItem(R.id.title_tv);
		menuItem.setVisible(false);
		return true;
	}
	
	
	@Override
	public void onConfigurationChanged(Configuration newConfig){
		super.onConfigurationChanged(newConfig);
		// While the limits dialog is open, each configuration change recreates and shows
		// dialog 3 with widths from the new screen width.
		if(limitsTable == null || limitsDialog == null) return;
		
		removeDialog(3);
		showDialog(3);
	}
	
	
	/**
	 * Back clears mainStockError and sgxParams, returns RESULT_OK with a Complete intent and
	 * finishes with a custom transition; other keys return false without reaching the base class.
	 */
	@Override
	public boolean onKeyDown(int keyCode,KeyEvent event){
		if(keyCode == KeyEvent.KEYCODE_BACK){
			mainStockError = false;
			if(!sgxParams.isEmpty())
				sgxParams.clear();
			setResult(Activity.RESULT_OK, new Intent("Complete"));
			this.finish();
			TransitionHelper.overrideTransition(context, 0, 2130772006);
			return true;
		}
		
		return false;
	}
}
