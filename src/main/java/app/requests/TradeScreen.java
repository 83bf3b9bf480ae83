/*
 * Runs the Android order-entry screen for a stock trade. The user picks an account, exchange,
 * action, payment mode, settlement currency and a "forced" flag, then types a symbol, quantity,
 * price and password and submits. onCreate calls initViews, which binds the views and fills the
 * exchange spinner, then setupListeners, which fills the account and forced spinners and wires
 * every listener. Selection listeners cascade: an exchange or account choice rebuilds the action,
 * payment-mode and settlement spinners from Exchange and AccountDetails data. Quotes, stock
 * balances and orders are sent through ChartRequestBuilder and OrderRequestSender with
 * messageHandler, and symbol search answers through onActivityResult with request code 20.
 */
package app.requests;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.brivibex.app.AppVariables;
import com.brivibex.data.Accounts;
import com.brivibex.ket.R;
import com.brivibex.ket.account.AccountDetails;
import com.brivibex.ket.exchange.Exchange;
import com.brivibex.ket.symbolsearch.SymbolSearch;
import com.brivibex.ket.trade.TradeOld;
import com.brivibex.parser.util.ExternalModifiers;

import log.Logger;
import app.quote.ChartRequestBuilder;
import app.ui.BaseMenuActivity;
import app.ui.SecureActivity;
import app.util2.KeyboardUtils;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Most fields and hooks are protected, so a subclass can read the chosen values and override
 * onLookupClicked and updateDefaultCurrency, which do nothing or only log here.
 */
public class TradeScreen extends BaseMenuActivity {

	// instance variables for all the fields, buttons, etc..
	private Button submitButton;
	protected EditText quantityInput;
	protected EditText priceInput;
	protected EditText passwordInput;

	protected TextView balanceView;
	protected TextView marginView;
	protected Button refreshBalanceButton;
	protected TextView quoteView;
	protected TextView lastPriceView;
	protected TextView changeView;
	protected TextView bidView;
	protected TextView askView;
	protected TextView quantityHintView;
	protected TextView balanceValueView;
	protected TextView loadingText;
	protected EditText symbolInput;
	private ImageButton searchButton;
	private ImageButton lookupButton;
	private Spinner accountSpinner;
	protected Spinner actionSpinner;
	private Spinner paymentModeSpinner;
	private Spinner forcedSpinner;
	protected Spinner settlementSpinner;
	private Spinner exchangeSpinner;
	private LinearLayout sgxSection;

	private int selectedAccountIndex;
	protected String selectedAccountId;
	protected String selectedExchangeName;
	protected String exchangeNameCache;
	/**
	 * Starts as "" rather than null because setupSettlementSpinner and the action and payment
	 * listeners call equalsIgnoreCase on it before any payment mode has been picked.
	 */
	protected String paymentMode = "";
	protected String action;
	protected String forced;
	protected String settlementCurrency;
	protected LinearLayout symbolSection;
	protected LinearLayout loadingSection;
	protected ArrayAdapter<String> exchangeAdapter;
	protected ArrayAdapter<String> actionAdapter;
	private ArrayAdapter<String> paymentModeAdapter;
	private ArrayAdapter<String> forcedAdapter;
	/**
	 * When non-blank, the submit listener uses this symbol instead of the text typed into
	 * symbolInput.
	 */
	private String symbolOverride;
	/**
	 * Set before the exchange spinner is moved programmatically, so exchangeSelectedListener keeps
	 * the symbol and quote fields; that listener sets it back to false on every selection.
	 */
	protected boolean suppressSymbolReset = false;
	/**
	 * Stops exchangeSelectedListener from opening symbol search for one selection; the listener
	 * clears it right after the check.
	 */
	protected boolean skipSymbolSearch = false;
	/**
	 * Another one-shot flag that makes exchangeSelectedListener skip its reset of the form; the
	 * listener clears it every time it runs.
	 */
	protected boolean ignoreExchangeChange = false;
	/**
	 * Holds the exchange's short-sell option; "Y" together with a prefunded value of "0" adds
	 * "Short Sell" to the action list.
	 */
	private String shortSellEnabled = "N";
	/**
	 * Overwritten by refreshStockBalance from AccountDetails; "0" shows the refresh button, any
	 * other non-null value shows the quantity-on-hand view instead.
	 */
	private String accountPrefunded = "0";
	/**
	 * One of "TRADE", "BUY" or "SELL"; it is set from the ITEM_CLICKED extra or by the action
	 * listener, and setupActionSpinner maps it to the preselected action position.
	 */
	private String actionType = "TRADE";
	/**
	 * Symbol from the latest requestQuote call; refreshStockBalance asks for a balance only when
	 * it is non-empty, and an exchange reset empties it.
	 */
	public String lastSymbol = "";
	private String[] currencyArray = null;
	/**
	 * Holds the currencies parsed from a bracketed first settlement entry; it backs the settlement
	 * adapter in that case.
	 */
	private ArrayList<String> settlementList = new ArrayList<String>();

	protected String exchangeId = "";
	protected String defaultCurrency = "";

	/**
	 * Raw result of fetchSettlementCurrency, replaced on each exchange, action or payment-mode
	 * selection before setupSettlementSpinner reads it.
	 */
	private ArrayList<String> settlementCurrencyList = new ArrayList<String>();
	private ArrayList<String> paymentModeList = new ArrayList<String>();

	/**
	 * Filled by the submit listener from the override or typed symbol; the focus listener compares
	 * typed text against it.
	 */
	String currentSymbol;

	/**
	 * Remembers the symbol text from when symbolInput gained focus, so losing focus can tell
	 * whether a new quote is needed.
	 */
	private String previousSymbol = "";

	protected TextWatcher symbolTextWatcher = new TextWatcher() {

		public void onTextChanged(CharSequence s, int start, int before,
								  int count) {

			// Blank text such as "  " keeps the search button disabled, because the check runs on
			// the trimmed text.
			if (s.toString().trim().length() > 0) {
				searchButton.setEnabled(true);
			} else {
				searchButton.setEnabled(false);
			}
		}

		public void beforeTextChanged(CharSequence s, int start, int count,
									  int after) {
		}

		public void afterTextChanged(Editable s) {
		}
	};

	public TradeScreen() {
		// created but never attached
		new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return ((EditText) findViewById(v.getId())).onTouchEvent(event);
			}
		};
	}

	protected String getSelectedExchangeName() {
		// The result is compared with exchangeNameCache, not with the name being returned;
		// requestQuote passes this result to Exchange.getExchangeId when it has no exchange id.
		return (exchangeNameCache != null) ? selectedExchangeName : "";
	}

	protected String getCurrentSymbol() {
		// Yields "" when no symbol is set, so callers can compare the result with equals without a
		// null check.
		if (currentSymbol != null)
			return currentSymbol.toString().trim();
		else
			return "";
	}

	protected String getSymbolText() {
		return (symbolOverride == null) ? "" : symbolOverride;
	}

	private void clearQuoteFields() {
		quoteView.setText("");
		balanceView.setText("");
		marginView.setText("");
		lastPriceView.setText("");
		changeView.setText("");
		bidView.setText("");
		askView.setText("");
		balanceValueView.setText("");
		// Resetting tradeableFlag to "TRUE" means a submit after the form is cleared is not
		// blocked by a "FALSE" left by an earlier quote.
		TradeOld.tradeableFlag="TRUE";
	}

	private void setupAccountSpinner() {
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(
				TradeScreen.this, android.R.layout.simple_spinner_item,
				Accounts.getInstance(context).getAccountDisplayNames());

		adapter.setDropDownViewResource(R.layout.spinner_item);
		accountSpinner.setAdapter(adapter);
		int currentSelection = adapter.getPosition(Accounts.getInstance(context)
				.getCurrentAccountDisplayName());
		// getPosition returns -1 when the current account's display name is not in the list, so
		// the first account is selected instead.
		int selection = currentSelection == -1 ? 0 : currentSelection;

		accountSpinner.setSelection(selection);
	}

	private void setupActionSpinner() {
		if (exchangeSpinner != null) {
			// When the exchange spinner shows an empty name, shortSellEnabled keeps the value from
			// the last call.
			if ((exchangeSpinner.getSelectedItem().toString() != null)
					&& !exchangeSpinner.getSelectedItem().toString().equalsIgnoreCase("")) {
				shortSellEnabled = Exchange.getInstance(context)
						.getShortSellOption(exchangeSpinner.getSelectedItem().toString());
			}
		}
		// Only a known prefunded value allows the short-sell choice; a null value falls to the
		// else branch, which offers Buy and Sell and disables the payment and settlement spinners.
		if ((accountPrefunded != null)) {
			if (shortSellEnabled.equalsIgnoreCase("Y") && accountPrefunded.equalsIgnoreCase("0")) {

				String[] shortActions = { "Select", "Buy", "Sell", "Short Sell" };
				actionAdapter = new ArrayAdapter<String>(TradeScreen.this,
						android.R.layout.simple_spinner_item, shortActions);
			} else {
				String[] actions = { "Select", "Buy", "Sell" };
				actionAdapter = new ArrayAdapter<String>(TradeScreen.this,
						android.R.layout.simple_spinner_item, actions);
			}
			actionAdapter.setDropDownViewResource(R.layout.spinner_item);
			actionSpinner.setAdapter(actionAdapter);

			if (actionType != null) {
				// Positions match both arrays: 1 is "Buy" and 2 is "Sell", so a SELL actionType
				// never lands on "Short Sell"; anything else selects "Select" at 0.
				int selectedPosition = 0;
				if (actionType.equalsIgnoreCase("SELL"))
					selectedPosition = 2;
				else if (actionType.equalsIgnoreCase("BUY"))
					selectedPosition = 1;

				actionSpinner.setSelection(selectedPosition);
				Logger.log("TradeScreen setActionSpinner() ==== " + actionSpinner.getSelectedItemPosition() + " "
						+ actionSpinner.getSelectedItem().toString());
			}
			actionAdapter.notifyDataSetChanged();
		} else {
			String[] actions = {"Select", "Buy", "Sell" };
			actionAdapter = new ArrayAdapter<String>(TradeScreen.this,
					android.R.layout.simple_spinner_item, actions);
			actionAdapter.setDropDownViewResource(R.layout.spinner_item);
			actionSpinner.setAdapter(actionAdapter);
			paymentModeSpinner.setEnabled(false);
			settlementSpinner.setEnabled(false);
		}

	}

	private void setupForcedSpinner() {
		String[] forcedValues = { "No", "Yes" };
		forcedAdapter = new ArrayAdapter<String>(TradeScreen.this,
				android.R.layout.simple_spinner_item, forcedValues);
		forcedAdapter.setDropDownViewResource(R.layout.spinner_item);

		forcedSpinner.setAdapter(forcedAdapter);
	}

	private void setupPaymentModeSpinner() {
		Logger.log("setPaymentModeSpinner size :::::::::::::::: "
				+ paymentModeList.size());
		// An empty list leaves whatever adapter the payment spinner already had, so the previous
		// modes stay visible.
		if (paymentModeList.size() > 0) {
			paymentModeAdapter = new ArrayAdapter<String>(TradeScreen.this,
					android.R.layout.simple_spinner_item, paymentModeList);
			paymentModeAdapter.setDropDownViewResource(R.layout.spinner_item);

			paymentModeSpinner.setAdapter(paymentModeAdapter);
			paymentModeAdapter.notifyDataSetChanged();
		}
	}

	protected ArrayList<String> updatedSettlementList = new ArrayList<String>();

	/**
	 * Accepts two shapes of settlementCurrencyList. If the first entry holds "[", only that entry
	 * is parsed: brackets become spaces, the text is split on commas and the spaces are removed.
	 * For example "[SGD, USD]" gives "SGD" and "USD", and with payment mode CPF or SRS only "SGD"
	 * is kept. An entry with "[" but no "]" returns without touching the spinner. Any other list
	 * is shown as it is. Each kept value is also appended to updatedSettlementList, which the
	 * callers clear first.
	 */
	private void setupSettlementSpinner() {
		Logger.log("setSettlementSpinner selected payment type  "
				+ paymentMode);
		if ((settlementCurrencyList != null) && (settlementCurrencyList.size() > 0)) {
			Logger.log("settlementCurrencyList size :::::::::::::::: "
					+ settlementCurrencyList.size());
			ArrayAdapter<String> adapter;
			// the first entry may hold a bracketed, comma separated currency list
			if (settlementCurrencyList.get(0).contains("[")) {
				settlementList.clear();
				String first = settlementCurrencyList.get(0).replace('[', ' ');
				if (first.contains("]")) {
					first = first.replace(']', ' ');

					if (first.contains(",")) {
						currencyArray = first.split(",");
						settlementList.clear();
						if (currencyArray.length > 0) {
							for (int i = 0; i < currencyArray.length; i++) {
								Logger.log("Trade Screen finalCurrencyArray[i]"
										+ currencyArray[i]);
								String value = currencyArray[i];
								Logger.log("Trade Screen value"
										+ value);
								if ((value != null) && value.contains(" "))
									value = value.replace(" ", "");
								// CPF and SRS payments only settle in SGD
								if ((paymentMode.equalsIgnoreCase("CPF") || paymentMode
										.equalsIgnoreCase("SRS")) && !value.equalsIgnoreCase("SGD"))
									continue;
								settlementList.add(value);
								updatedSettlementList.add(value);
							}
							adapter = new ArrayAdapter<String>(TradeScreen.this,
									android.R.layout.simple_spinner_item,
									settlementList);
						} else {
							return;
						}
					} else {
						// Handles a single bracketed currency such as "[USD]", which becomes "USD"
						// and is shown only when the payment mode is neither CPF nor SRS.
						settlementList.clear();
						String value = first
								.replace(" ", "");
						if ((!paymentMode.equalsIgnoreCase("CPF") && !paymentMode
								.equalsIgnoreCase("SRS"))
								|| value.equalsIgnoreCase("SGD")) {
							settlementList.add(value);
							updatedSettlementList.add(value);
						}
						adapter = new ArrayAdapter<String>(TradeScreen.this,
								android.R.layout.simple_spinner_item,
								settlementList);
					}
				} else {
					return;
				}
			} else {
				// In this branch updatedSettlementList becomes the same list object as
				// settlementCurrencyList, so clearing either one later empties both.
				updatedSettlementList = settlementCurrencyList;
				adapter = new ArrayAdapter<String>(TradeScreen.this,
						android.R.layout.simple_spinner_item, settlementCurrencyList);
			}

			// Reached only when a list was built; the early returns above leave the earlier
			// adapter and the disabled state in place.
			settlementAdapter = adapter;
			settlementAdapter.setDropDownViewResource(R.layout.spinner_item);
			settlementSpinner.setAdapter(settlementAdapter);
			// Re-enables the spinner that initViews and the "Select" action disable.
			settlementSpinner.setEnabled(true);
			settlementSpinner.setFocusable(true);
		}

	}

	protected ArrayAdapter<String> settlementAdapter;

	private void initViews() {

		// The custom title feature must be requested before setContentView, and setFeatureInt can
		// set the title layout only after it.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE); // request window
		// feature

		setContentView(R.layout.account_trade_screen);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.title_bar);

		refreshBalanceButton = (Button) findViewById(R.id.button_refresh_stock_balance);
		submitButton = (Button) findViewById(R.id.account_trade_screen_button_submit);
		balanceView = (TextView) findViewById(R.id.account_trade_screen_text_view_mkt_value);
		marginView = (TextView) findViewById(R.id.account_trade_screen_text_view_margin);
		quantityInput = (EditText) findViewById(R.id.account_trade_screen_edittext_quantity);
		priceInput = (EditText) findViewById(R.id.account_trade_screen_edittext_price);
		// Restricts the price to at most 20 digits before the point and 3 after it; see
		// DecimalInputFilter.
		priceInput.setFilters(new InputFilter[] { new DecimalInputFilter(20, 3) });
		passwordInput = (EditText) findViewById(R.id.account_trade_screen_password);
		accountSpinner = (Spinner) findViewById(R.id.account_trade_screen_spinner_accounts);
		exchangeSpinner = (Spinner) findViewById(R.id.account_trade_screen_spinner_exchanges);
		actionSpinner = (Spinner) findViewById(R.id.account_trade_screen_spinner_action);
		paymentModeSpinner = (Spinner) findViewById(R.id.account_trade_screen_payment_mode);
		forcedSpinner = (Spinner) findViewById(R.id.account_trade_screen_spinner_forced);
		settlementSpinner = (Spinner) findViewById(R.id.account_trade_screen_settlement_spinner);
		// Settlement stays unusable until setupSettlementSpinner has built a currency list.
		settlementSpinner.setEnabled(false);
		settlementSpinner.setFocusable(false);
		quoteView = (TextView) findViewById(R.id.account_trade_screen_balance);
		lastPriceView = (TextView) findViewById(R.id.account_trade_screen_last_price);
		changeView = (TextView) findViewById(R.id.account_trade_screen_change);
		bidView = (TextView) findViewById(R.id.account_trade_screen_bid);
		askView = (TextView) findViewById(R.id.account_trade_screen_ask);
		quantityHintView = (TextView) findViewById(R.id.account_trade_screen_quantity_hint);
		balanceValueView = (TextView) findViewById(R.id.account_trade_screen_qoh);
		symbolSection = (LinearLayout) findViewById(R.id.symbol_section);
		loadingSection = (LinearLayout) findViewById(R.id.quote_screen_loading_section);
		// INVISIBLE keeps the layout space, so showing the loading row in requestQuote does not
		// shift the form.
		loadingSection.setVisibility(View.INVISIBLE);
		loadingText = (TextView) findViewById(R.id.quote_screen_loading_section_text);
		sgxSection = (LinearLayout) findViewById(R.id.account_trade_screen_sgx);

		// Must come after exchangeSpinner is bound above, because it sets that spinner's adapter
		// and listener.
		setupExchangeSpinner();

		searchButton = (ImageButton) findViewById(R.id.symbol_search_button);
		// symbolTextWatcher enables this button once the symbol text is non-blank.
		searchButton.setEnabled(false);
		lookupButton = (ImageButton) findViewById(R.id.symbol_lookup_button);
		lookupButton.setVisibility(View.GONE);

		symbolInput = (EditText) findViewById(R.id.symbol_section_input_field);

		searchButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				onSearchClicked();

			}
		});

		lookupButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				onLookupClicked();
			}
		});

		// The Done key is routed through editorActionListener, which starts a symbol search.
		symbolInput.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI
				| EditorInfo.IME_ACTION_DONE);
		symbolInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);

		symbolInput.setOnEditorActionListener(editorActionListener);

		symbolInput.addTextChangedListener(symbolTextWatcher);

	}

	@Override
	protected void handleError(int requestId, String reason, ExternalModifiers modifiers) {
		// The request id and modifiers are ignored; the server's reason text is shown in a
		// dismissable dialog.
		showDismissableAlert(getString(R.string.dialog_title_error), reason);
	}

	public void setSymbolText(String text) {
		// A null symbol leaves the field untouched; otherwise the cursor is moved to the end of
		// the new text.
		if (text == null) {
			return;
		}

		symbolInput.setText(text);
		symbolInput.setSelection(text.length());
	}

	protected void setExchangeName(String name) {
		selectedExchangeName = name;
	}

	protected void setCurrentSymbol(String symbol) {
		currentSymbol = symbol;
	}

	protected void setSymbolOverride(String symbol) {
		symbolOverride = symbol;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// check to see if the request code is our request code for the symbol
		// lookup intent
		if (requestCode == 20) {

			// Request code 20 is the one openSymbolSearch uses. Entry 0 of the result is used as
			// both the exchange name and the exchange id for the quote, entry 1 as the symbol, and
			// entry 3 as the exchange spinner label.
			if (data == null) {
				return;
			}
			// retrieve the data passed to us on completion of the activity
			String[] addressStuff = data.getStringArrayExtra("symbolAddress");

			if (addressStuff == null) {
				return;
			}

			setExchangeName(addressStuff[0]);

			int position = exchangeAdapter.getPosition(addressStuff[3]);
			// The flags are set only when the spinner will move to a different exchange, so the
			// resulting exchangeSelectedListener call keeps the chosen symbol and does not reopen
			// the search.
			if (position >= 0 && position != exchangeSpinner.getSelectedItemPosition()) {
				suppressSymbolReset = true;
				skipSymbolSearch = true;
			}
			exchangeSpinner.setSelection(position);

			// now use the params to request a quote for the chosen symbol
			requestQuote(addressStuff[1], 0,
					true, addressStuff[0]);
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}

	}

	protected void onSearchClicked() {
		// The raw text is passed; openSymbolSearch itself ignores blank input.
		openSymbolSearch(symbolInput.getText().toString());
	}

	/**
	 * Does nothing here; lookupButton is hidden in initViews.
	 */
	protected void onLookupClicked() {
	}

	/**
	 * An empty or blank symbol does nothing. The exchange id travels as entry 0 and the symbol as
	 * entry 1.
	 */
	protected void openSymbolSearch(String symbol) {
		if (symbol.trim().length() < 1) {
			return;
		}
		String[] retVals = { exchangeId, symbol };

		Intent i = new Intent(this, SymbolSearch.class);
		i.putExtra("symbolAddress", retVals);
		// The chosen symbol comes back through onActivityResult under the same request code 20.
		startActivityForResult(i, 20);
	}

	public void selectExchange(String exchange) {
		// A null or empty name selects the first exchange; an unknown name gives getPosition's -1.
		if (exchange == null || exchange.equalsIgnoreCase("")) {
			exchangeSpinner.setSelection(0);
		} else {
			int index = ((ArrayAdapter<String>) exchangeSpinner.getAdapter())
					.getPosition(exchange);
			exchangeSpinner.setSelection(index);
		}
	}

	protected void readIntentExtras() {

		try {
			// ITEM_CLICKED drives the action preselected by setupActionSpinner; when the extra is
			// missing actionType becomes null and no preselection is made.
			actionType = getIntent().getStringExtra("ITEM_CLICKED");
		} catch (Exception e) {
			e.printStackTrace();
			actionType = "TRADE";
		}
		getIntent().getStringExtra("action");
	}

	TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {
		public boolean onEditorAction(TextView tv, int action, KeyEvent event) {
			KeyboardUtils.hideSoftInput(TradeScreen.this,
					symbolInput);
			// Key-up and other non-down events are not consumed; the search runs only once, on the
			// down event or the IME action.
			if ((event != null) && (event.getAction() != KeyEvent.ACTION_DOWN)) {
				return false;
			}

			// Precedence groups this as Done action OR (an event that is the Enter key), so Enter
			// from a hardware keyboard also searches.
			if ((action == EditorInfo.IME_ACTION_DONE) || (event != null)
					&& (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {

				KeyboardUtils.hideSoftInput(TradeScreen.this,
						symbolInput);

				onSearchClicked();
			}
			// Returning true consumes every other editor action too, so the keyboard does not move
			// focus on its own.
			return true;
		}
	};

	protected String updateExchangeId() {
		// Reselects the exchange already shown by its name and returns exchangeId unchanged; the
		// id itself is set by exchangeSelectedListener.
		selectExchange(exchangeSpinner.getSelectedItem().toString());
		return exchangeId;
	}

	protected void refreshStockBalance() {
		Logger.log("KET TradeScreen putStockBalanceRequest() ========== "+lastSymbol);
		// Before any account selection the id is looked up from the spinner position.
		if (selectedAccountId == null) {
			selectedAccountId = Accounts.getInstance(context).getAccountId(
					accountSpinner.getSelectedItemPosition());
			accountSpinner.getSelectedItemPosition();
		}
		accountPrefunded = AccountDetails.getInstance(context)
				.getIsPrefundedAccount(selectedAccountId);
		if (accountPrefunded != null) {
			// A prefunded value of "0" uses the manual refresh button instead of an automatic
			// balance request.
			if (accountPrefunded.equalsIgnoreCase("0")) {
				Logger.log("KET TradeScreen --------- NONEEEEEED ----------- putStockBalanceRequest()");
				refreshBalanceButton.setVisibility(View.VISIBLE);
				balanceValueView.setVisibility(View.INVISIBLE);
			} else {
				Logger.log("KET TradeScreen isQuoteResponseReceived --------"+TradeOld.quoteLoaded);
				// Until TradeOld.quoteLoaded is true the method returns here, so the
				// quantity-on-hand view stays as it was.
				if (TradeOld.quoteLoaded)
					Logger.log("KET TradeScreen >>>>>>>>> NEED >>>>>>>>> putStockBalanceRequest() autoCompleteInput = "+symbolInput.getText().toString());
				else return;
				balanceValueView.setVisibility(View.VISIBLE);
				balanceValueView.setText("");

				// A balance request needs a symbol; after an exchange reset lastSymbol is "" and
				// nothing is sent.
				if (lastSymbol != null && ! lastSymbol.equalsIgnoreCase(""))
				new OrderRequestSender(messageHandler, context)
						.requestStockBalance(selectedAccountId, lastSymbol,
								exchangeId);
			}
		}
	}

	protected void setupListeners() {

		setupAccountSpinner();
		setupForcedSpinner();
		// readIntentExtras runs before the listeners are attached, so the first setupActionSpinner
		// call from an account or exchange selection already sees the intent's actionType.
		readIntentExtras();

		accountSpinner.setOnItemSelectedListener(accountSelectedListener);
		actionSpinner.setOnItemSelectedListener(actionSelectedListener);
		paymentModeSpinner.setOnItemSelectedListener(paymentModeSelectedListener);
		settlementSpinner.setOnItemSelectedListener(settlementSelectedListener);
		forcedSpinner.setOnItemSelectedListener(forcedSelectedListener);
		submitButton.setOnClickListener(submitListener);
		refreshBalanceButton.setOnClickListener(balanceListener);
		applyFocusColor(submitButton);

		// On focus gain it records the text. On focus loss, previousSymbol becomes the current
		// symbol if one is set, and a quote is requested when the text differs from either. For
		// example, with no current symbol yet and typed "ABC", "ABC" differs from "", so a quote
		// is requested.
		View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener() {

			public void onFocusChange(View v, boolean hasFocus) {
				symbolInput.getText().toString().trim();

				if (hasFocus) {
					previousSymbol = symbolInput.getText().toString().trim();
				} else {

					String autoCompleteSymbol = symbolInput.getText().toString()
							.trim();
					previousSymbol = getCurrentSymbol().equals("") ? previousSymbol : getCurrentSymbol();

					if (autoCompleteSymbol.length() > 0
							&& (!autoCompleteSymbol.equals(getCurrentSymbol())
							|| !autoCompleteSymbol.equals(previousSymbol))) {
						// request a quote for the typed symbol
						requestQuote(autoCompleteSymbol,
								0, true, exchangeId);
					}
				}
			}

		};
		symbolInput.setOnFocusChangeListener(focusListener);

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initViews must come first because setupListeners and the code below use the views it
		// binds.
		initViews();
		setupListeners();
		AppVariables.getInstance(context).setOrderInvoked(false);
		// extract the parameters we need to make the quote request
		String[] addressStuff = getIntent().getStringArrayExtra(
				"symbolAddress");
		// The launching intent can carry an exchange id in entry 0 and a symbol in entry 1; both
		// flags are raised so the exchange selection below keeps the symbol and does not open
		// search.
		if (addressStuff != null) {

			Logger.log("KET TradeScreen exchangeId ======= " + exchangeId);
			exchangeId = addressStuff[0];
			suppressSymbolReset = true;
			skipSymbolSearch = true;
			selectExchangeById(exchangeId);
			setSymbolText(addressStuff[1]);
			requestQuote(addressStuff[1],
					0, false, exchangeId);

		}

	}

	private AdapterView.OnItemSelectedListener accountSelectedListener = new AdapterView.OnItemSelectedListener() {
		public void onItemSelected(AdapterView<?> adapter, View v, int i,
								   long id) {
			// The spinner position doubles as the index into Accounts and into AccountDetails'
			// payment mode strings.
			selectedAccountId = Accounts.getInstance(context).getAccountId(i);
			selectedAccountIndex = i;
			// refreshStockBalance updates accountPrefunded, which setupActionSpinner reads right
			// after, so this order decides whether "Short Sell" is offered.
			refreshStockBalance();
			setupActionSpinner();

			selectedPaymentMode="";
			Logger.log("Trade Screen accountListner paymentModeStr position =========== " + i + " selectedAccountId ==== " + selectedAccountId);
			selectedPaymentMode = AccountDetails.getInstance(context)
					.getPaymentModeStr(i);
			Logger.log("Trade Screen accountListner paymentModeStr =========== " + selectedPaymentMode);
			// Payment modes are refetched only when the account has a non-empty payment mode
			// string; otherwise the earlier list and spinner stay.
			if ((selectedPaymentMode != null) && !selectedPaymentMode.equalsIgnoreCase("")) {
				AccountDetails.getInstance(context).putPaymentMode(
						selectedPaymentMode);
				if (paymentModeList != null)
					paymentModeList.clear();
				paymentModeList = AccountDetails.getInstance(context)
						.fetchPaymentMode(
								exchangeSpinner.getSelectedItem().toString());
				setupPaymentModeSpinner();
			}

		}

		public void onNothingSelected(AdapterView<?> parent) {

		}
	};

	private AdapterView.OnItemSelectedListener exchangeSelectedListener = new AdapterView.OnItemSelectedListener() {
		@SuppressLint("ParserError")
		public void onItemSelected(AdapterView<?> parent, View v, int i,
								   long id) {

			// A user-made exchange change clears the symbol, inputs, quote fields and streaming
			// subscription; any raised flag skips this reset for one selection.
			if (!suppressSymbolReset && !ignoreExchangeChange && !SecureActivity.keyguardSecure) {
				symbolSection.setVisibility(View.VISIBLE);
				symbolInput.setText("");
				symbolInput.requestFocus();
				quantityInput.setText("");
				passwordInput.setText("");
				// reset price
				priceInput.setText("");

				// reset silent text fields
				quantityHintView.setText("");

				// reset output fields
				clearQuoteFields();
				// reset stored symbol
				setCurrentSymbol("");

				// reset all quote data structures to reflect an empty symbol
				// selection for the new exchange choice
				unsubscribeStreaming();
				lastSymbol = "";

			}
			suppressSymbolReset = false;
			ignoreExchangeChange = false;
			SecureActivity.keyguardSecure = false;



			// Relies on getExchangeIds having the same order as getExchangeNames, which filled the
			// spinner in setupExchangeSpinner.
			exchangeId = Exchange.getInstance(context).getExchangeIds()[i];
			setExchangeName(exchangeSpinner.getSelectedItem().toString());
			updateExchangeId();

			// After a reset the symbol text is "", so openSymbolSearch returns without opening the
			// search screen.
			if (!skipSymbolSearch) {
				openSymbolSearch(symbolInput.getText().toString()
						.trim());
			}
			skipSymbolSearch = false;
			setupActionSpinner();
			// The forced choice belongs only to SGX; for other exchanges it is reset to "No" and
			// its section hidden.
			if (exchangeSpinner.getCount()>0 && exchangeId.equalsIgnoreCase("SGX"))
				sgxSection.setVisibility(View.VISIBLE);
			else {
				forcedSpinner.setSelection(0);
				sgxSection.setVisibility(View.GONE);
			}

			updatedSettlementList.clear();

			defaultCurrency = "";
			// action may still be null here if no action has been selected yet; the fetched list
			// then depends on how AccountDetails treats that.
			settlementCurrencyList = AccountDetails.getInstance(context).fetchSettlementCurrency(
					exchangeSpinner.getSelectedItem().toString(), action);
			Logger.log("TradeScreen settlementCurrencyList ==== "
					+ settlementCurrencyList);
			if (settlementCurrencyList != null) {
				setupSettlementSpinner();
			}

			if (paymentModeList != null) {
				paymentModeList.clear();
			}

			paymentModeList = AccountDetails.getInstance(context)
					.fetchPaymentMode(
							exchangeSpinner.getSelectedItem().toString());
			Logger.log("TradeScreen paymentModeList ==== "
					+ paymentModeList);

			if (paymentModeList != null) {
				setupPaymentModeSpinner();
			}
			// The quantity hint is hidden only for the HKG exchange id.
			if ((exchangeId != null) && "HKG".equals(exchangeId))
				quantityHintView.setVisibility(View.GONE);
			else
				quantityHintView.setVisibility(View.VISIBLE);
		}

		public void onNothingSelected(AdapterView<?> parent) {

		}
	};

	private AdapterView.OnItemSelectedListener actionSelectedListener = new AdapterView.OnItemSelectedListener() {
		public void onItemSelected(AdapterView<?> parent, View v, int i,
								   long id) {
			action = actionAdapter.getItem(i);
			settlementCurrencyList = AccountDetails.getInstance(context)
					.fetchSettlementCurrency(
							exchangeSpinner.getSelectedItem().toString(), action);
			if (action != null) {
				// Both "Sell" and "Short Sell" map to SELL, so a later setupActionSpinner call
				// preselects plain "Sell".
				if (action.contains("Sell"))
					actionType = "SELL";
				else if (action.equalsIgnoreCase("Buy"))
					actionType = "BUY";
				else
					actionType = "TRADE";
			}
			if (settlementCurrencyList != null) {
				Logger.log("settlementCurrencyList @@@@@@@@@@@@@@@@@@@@@ " + settlementCurrencyList);

				updatedSettlementList.clear();
				setupSettlementSpinner();
				Logger.log("SET SPINNER setSettlementSpinner>>>>>>>>>>>>"
				);
				// updateDefaultCurrency is skipped for CPF and SRS, whose list has already been
				// narrowed to SGD.
				if ((!paymentMode.equalsIgnoreCase("CPF") && (!paymentMode
						.equalsIgnoreCase("SRS")))) {
					Logger.log("SET SPINNER updateDefaultCurrency>>>>>>>>>>>>"
					);
					updateDefaultCurrency(settlementSpinner, settlementAdapter);
				}
			}
			// "Select" disables settlement and clears the first non-empty of
			// settlementCurrencyList and settlementList; when both are empty it returns before
			// notifying the adapter.
			if (actionSpinner.getCount()>0 && action.contains("Select")){
				settlementSpinner.setEnabled(false);
				settlementSpinner.setFocusable(false);
				if (settlementCurrencyList != null && settlementCurrencyList.size()>0)
					settlementCurrencyList.clear();
				else if (settlementList != null && settlementList.size()>0)
					settlementList.clear();
				else return;

				settlementAdapter.notifyDataSetChanged();
			}

		}

		public void onNothingSelected(AdapterView<?> parent) {

		}
	};
	/**
	 * The current account's payment mode string, reset and reread on each account selection.
	 */
	private String selectedPaymentMode="";
	private AdapterView.OnItemSelectedListener paymentModeSelectedListener = new AdapterView.OnItemSelectedListener() {
		public void onItemSelected(AdapterView<?> parent, View v, int i,
								   long id) {
			// A new payment mode refetches and rebuilds the settlement list, because the CPF and
			// SRS filter in setupSettlementSpinner depends on it.
			paymentMode = paymentModeAdapter.getItem(i);

			settlementCurrencyList = AccountDetails.getInstance(context)
					.fetchSettlementCurrency(
							exchangeSpinner.getSelectedItem().toString(), action);
			if (settlementCurrencyList != null) {
				Logger.log("Trade paymentListener settlementCurrencyList @@@@@@@@@@@@@@@@@@@@@ "
						+ settlementCurrencyList);

				updatedSettlementList.clear();
				setupSettlementSpinner();
				if ((!paymentMode.equalsIgnoreCase("CPF") && (!paymentMode
						.equalsIgnoreCase("SRS")))) {

					updateDefaultCurrency(settlementSpinner, settlementAdapter);
				}
			}

		}

		public void onNothingSelected(AdapterView<?> parent) {

		}
	};

	private AdapterView.OnItemSelectedListener forcedSelectedListener = new AdapterView.OnItemSelectedListener() {
		public void onItemSelected(AdapterView<?> parent, View v, int i,
								   long id) {
			// Holds "No" or "Yes" and is sent as the order's "forced" value.
			forced = forcedAdapter.getItem(i);
		}

		public void onNothingSelected(AdapterView<?> parent) {

		}
	};



	// hook for subclasses; this implementation only logs
	protected void updateDefaultCurrency(Spinner spinner, ArrayAdapter adapter) {
		Logger.log("Trade Screen updateDefaultCurrency() ");
	}

	private AdapterView.OnItemSelectedListener settlementSelectedListener = new AdapterView.OnItemSelectedListener() {
		public void onItemSelected(AdapterView<?> parent, View v, int i,
								   long id) {
			// Kept for subclasses; the submit listener reads the spinner's selected item directly.
			settlementCurrency = settlementAdapter.getItem(i);
		}

		public void onNothingSelected(AdapterView<?> parent) {

		}

	};

	private View.OnClickListener submitListener = new View.OnClickListener() {

		public void onClick(View v) {

			// hide the soft keyboard
			KeyboardUtils.hideSoftInput(TradeScreen.this,
					quantityInput);
			KeyboardUtils.hideSoftInput(TradeScreen.this,
					passwordInput);
			KeyboardUtils.hideSoftInput(TradeScreen.this,
					priceInput);
			// A "FALSE" tradeableFlag blocks the order and shows the account disclaimer instead.
			if  (TradeOld.tradeableFlag!= null && TradeOld.tradeableFlag.equalsIgnoreCase("FALSE"))
				showErrorDialog(getResources().getString(R.string.dialog_title_error),AccountDetails.getInstance(context).getSetDisclaimer());
			else {

				// A non-blank override wins over the typed symbol.
				if (getSymbolText().toString().trim().length() > 0) {
					currentSymbol = getSymbolText().toString().trim();
				} else
					currentSymbol = symbolInput.getText().toString().trim();

				String quantity = quantityInput.getText().toString().trim();
				String password = passwordInput.getText().toString().trim();
				String price = priceInput.getText().toString().trim();
				StringBuilder result = new StringBuilder();

				// All checks run so every problem appears together, one per line; an empty
				// quantity and password give "Quantity is empty\nPassword is empty".
				boolean errorFound = false;

				if (currentSymbol.length() < 1) {
					errorFound = true;
					result.append("Symbol is empty");
				}
				if (quantity.length() < 1) {
					errorFound = true;

					if (result.length() > 0) {
						result.append("\n");
					}
					result.append("Quantity is empty");
				}
				if (quantity.equalsIgnoreCase("0")) {
					errorFound = true;
					if (result.length() > 0) {
						result.append("\n");
					}
					result.append("Quantity cannot be zero");
				}

				if (price.length() < 1) {
					errorFound = true;
					if (result.length() > 0) {
						result.append("\n");
					}
					result.append("Price is empty");
				}

				if ((password.length() == 0)
						|| password.equalsIgnoreCase("")) {
					errorFound = true;
					if (result.length() > 0) {
						result.append("\n");
					}
					result.append("Password is empty");
				}

				if ((action != null) && action.equalsIgnoreCase("select")) {
					errorFound = true;
					if (result.length() > 0) {
						result.append("\n");
					}
					result.append("Select an action");
				}

				if (errorFound) {
					showDismissableAlert(
							getResources().getString(R.string.dialog_title_error),
							result.toString());

					return;
				}

				String quote = quoteView.getText().toString();

				// requestQuote empties quoteView when it sends a request, so empty text means the
				// quote has not been answered yet.
				if ((quote == null) || (quote.length() < 1)) {
					showDismissableAlert(
							getResources().getString(R.string.dialog_title_error),
							"Quote response not yet received");

					quantityInput.requestFocus();

					Logger.log("Please wait... Quote response not yet received.");

					return;
				}

				// Clearing drops the symbol and exchangeId that requestQuote left in the shared
				// parameters before the order fields are written.
				encryptedParams.clear();
				encryptedParams
						.put("symbol", currentSymbol);
				encryptedParams.put("quantity", quantity);
				encryptedParams.put("password", password);
				encryptedParams.put("price", price);

				encryptedParams.put("action", action);
				encryptedParams.put("payment_mode", paymentMode);
				// An empty settlement spinner sends "" rather than null.
				encryptedParams.put("settlement_currency", settlementSpinner.getSelectedItem() == null ? "" : settlementSpinner.getSelectedItem().toString());
				encryptedParams.put("forced", forced);
				encryptedParams
						.put("exchangeId", exchangeId);

				// "is_short_sell" is "N" for Buy or Sell and "Y" for Short Sell; any other action
				// leaves it unset.
				if (action.equalsIgnoreCase("Buy")
						|| action.equalsIgnoreCase("Sell")) {

					encryptedParams.put("is_short_sell", "N");

				} else if (action.equalsIgnoreCase("Short Sell")) {

					encryptedParams.put("is_short_sell", "Y");
					encryptedParams
							.put("action", action);
				}

				showProgressDialog("Loading.... ",false);

				new OrderRequestSender(messageHandler, context)
						.placeOrder(encryptedParams);
			}

		}
	};

	private View.OnClickListener balanceListener = new View.OnClickListener() {

		public void onClick(View v) {
			// The request carries the prefunded value, so the server reply depends on the account
			// type.
			showProgressDialog("Loading...", true);
			new OrderRequestSender(messageHandler, context)
					.requestViewLimits(accountPrefunded, true);

		}
	};

	protected void requestQuote(String symbol, int mode, boolean i,
								String selectedExchangeId) {

		// The symbol is recorded even when it is blank, and the quote fields are cleared before
		// the blank check, so a blank symbol still empties the form.
		lastSymbol = symbol;
		loadingText.setText("Fetching quote");

		loadingSection.setVisibility(View.VISIBLE);
		priceInput.setText("");
		quantityHintView.setText("");
		balanceValueView.setText("");
		bidView.setText("");
		askView.setText("");
		balanceView.setText("");
		lastPriceView.setText("");
		quoteView.setText("");
		changeView.setText("");

		Logger.log("KET BEFORE Trade Screen exchangeId = "
				+ selectedExchangeId);

		// With no exchange id given, the id is looked up from the exchange spinner's current name.
		if ((selectedExchangeId == null)
				|| selectedExchangeId.equalsIgnoreCase("")) {

			String selection;
			setExchangeName(exchangeSpinner.getSelectedItem().toString());
			selection = getSelectedExchangeName();

			selectedExchangeId = Exchange.getInstance(context)
					.getExchangeId(selection);
		}

		Logger.log("KET AFTER Trade Screen exchangeId = "
				+ selectedExchangeId);

		if (symbol.toString().trim().length() > 0) {

			encryptedParams.put("exchangeId", selectedExchangeId);

			encryptedParams.put("symbol", symbol);

			// only mode 0 sends out the quote request
			if (mode == 0) {
				// The old streaming subscription is dropped before a new quote is asked for.
				unsubscribeStreaming();

				defaultCurrency = "";
				Logger.log("========== Trade Screen SEND QUOTE REQUEST ========== ");
				Logger.log("Trade Screen updatedSettlementCurrencyList = " + updatedSettlementList);
				Logger.log("Trade Screen defaultCurrency = " + defaultCurrency);
				new ChartRequestBuilder(messageHandler, context)
						.requestQuote(encryptedParams);
			}
		}
	}

	/** Fills the exchange spinner with the exchange names and attaches its
	 * selection listener. */
	protected void setupExchangeSpinner() {

		// The order of these names must match Exchange's id array, because
		// exchangeSelectedListener indexes the ids by spinner position.
		String[] exchangeNames = Exchange.getInstance(context).getExchangeNames();

		exchangeAdapter = new ArrayAdapter<String>(TradeScreen.this,
				android.R.layout.simple_spinner_item, exchangeNames);

		exchangeAdapter.setDropDownViewResource(R.layout.spinner_item);
		exchangeSpinner.setAdapter(exchangeAdapter);
		exchangeSpinner
				.setOnItemSelectedListener(exchangeSelectedListener);

	}

	protected void selectExchangeById(String id) {

		// The id is turned into a display name and its spinner position; a null id or an unknown
		// name leaves the spinner as it was.
		if (id == null) {
			return;
		}

		// retrieve the correct string based on the exchange id
		String exchangeName = Exchange.getInstance(context)
				.getExchangeName(id);

		// locate the position in the drop down and set the drop down to it
		int index = exchangeAdapter.getPosition(exchangeName);
		if (index >= 0) {
			exchangeSpinner.setSelection(index);
		}
	}

	/**
	 * Limits an EditText to decimal text by checking the text an edit would produce; returning
	 * null accepts the edit and "" drops it.
	 */
	private class DecimalInputFilter implements InputFilter {

		private String pattern;
		private Pattern compiledPattern;

		public DecimalInputFilter(int wholeDigits, int fractionDigits) {

			// For (20, 3) the three parts are "[0-9][0-9]{0,19}((\.[0-9]{0,3})?)" for digits with
			// up to 3 decimals, "((\.[0-9]{0,3})?)" for a leading point such as ".5", and
			// "[1-9][0-9]{0,23}" for plain digits.
			String whole = "[0-9][0-9]{0,"+ (wholeDigits-1) + "}((\\.[0-9]{0,"+ (fractionDigits) + "})?)";
			String fraction = "((\\.[0-9]{0,"+ fractionDigits + "})?)";
			String both =  "[1-9][0-9]{0," + (fractionDigits+wholeDigits) + "}";

			this.pattern = whole + "||" + fraction + "||" + both;
			compiledPattern = Pattern.compile(pattern);
		}

		@Override
		public CharSequence filter(CharSequence source, int start, int end,
								   Spanned dest, int dstart, int dend) {
			Matcher matcher;

			// concatenate String according to the cursor in the EditText
			String result = dest.subSequence(0, dstart).toString()
					+ source.subSequence(start, end)
					+ dest.subSequence(dend, dest.length()).toString();

			// test if the new String match to the RegEx
			matcher = compiledPattern.matcher(result);

			// hitEnd is true when the matcher reached the end of the input, so text that runs out
			// while still able to match is let through.
			if (matcher.matches() || matcher.hitEnd()) {
				return null;
			} else
				// new String does not match the RegEx, return empty String
				return "";
		}
	}
}
