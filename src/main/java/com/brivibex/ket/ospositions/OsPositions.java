/*
 * Activity that lists a user's outstanding positions, filtered by exchange, account and payment
 * mode. The spinner listeners chain together: an exchange or account change refetches the payment
 * modes from AccountDetails and rebuilds the payment-mode spinner, and a payment-mode change swaps
 * the column headers and calls loadPositions. loadPositions writes the filters into the inherited
 * encryptedParams and sends a PositionsRequest, whose reply comes back through handleResponse or
 * handleError; showPositions turns OS_POSITIONS replies into list rows. Taps and context-menu
 * actions use the raw row map stored on each PositionItem to open the details, quote or trade
 * screen.
 */
package com.brivibex.ket.ospositions;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import app.ui.ActivityRouter;
import common.BaseActivity;
import app.ui.TransitionHelper;
import app.util2.DateFormatter;
import app.util2.NumberFormatter;

import log.Logger;

import com.brivibex.data.Accounts;
import com.brivibex.ket.R;
import com.brivibex.ket.account.AccountDetails;
import com.brivibex.ket.exchange.Exchange;
import com.brivibex.ket.quote.SearchQuotes;
import com.brivibex.parser.responses.ResponseParser;
import com.brivibex.parser.util.ExternalModifiers;
import com.brivibex.parser.util.StringUtils;

import trading.positions.PositionAdapter;
import trading.positions.PositionItem;
import trading.positions.PositionsRequest;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

public class OsPositions extends BaseActivity {

	private TextView titleView, lastUpdatedView;
	private Spinner exchangeSpinner, accountSpinner, paymentModeSpinner;
	private ImageButton refreshButton;
	private TextView messageView;
	private ListView positionsList;

	private String noDataMessage = "No data available";
	/**
	 * Header labels for the non-Contra modes, applied by setupColumnHeaders in this order to the
	 * metric, average, marketvalue, side, quantity and profitloss cells; it needs all six entries.
	 */
	private String[] columnNames = { "Name", "Net Amount", "Due Date",
			"Action", "Price X Qty", "Contract No", };

	/**
	 * Used instead when the pay type is Contra; the fourth header is blank because Contra rows set
	 * an empty side.
	 */
	private String[] contraColumnNames = { "Name", "Gain/(Loss)", "Due Date",
			"", "Qty", "Statement No", };

	/**
	 * Stays null until the first response that has at least one row; showPositions then builds a
	 * new adapter for each such response.
	 */
	private PositionAdapter positionsAdapter = null;
	private List<PositionItem> positions;

	/**
	 * Starts empty, so unless an exchange name is empty, the lookup in setupScreen misses on the
	 * first run and index 0 is selected.
	 */
	private String selectedExchange = "";
	/**
	 * For users whose type is not "1", loadPositions sends nothing until all three of these are
	 * non-null.
	 */
	private String exchangeId, accountId, payType;

	private ArrayList<String> paymentModes = new ArrayList<String>();
	private ArrayAdapter<String> paymentModeAdapter;
	private String dayFlag;

	/**
	 * Handles an exchange change. It does not load positions itself; loading happens through the
	 * payment-mode listener once the rebuilt spinner reports a selection.
	 */
	private OnItemSelectedListener exchangeListener = new OnItemSelectedListener() {
		@Override
		public void onItemSelected(AdapterView<?> parent, View view,
				int position, long id) {
			selectedExchange = exchangeSpinner.getSelectedItem().toString();
			// The position indexes getExchangeIds() as if it were parallel to getExchangeNames(),
			// the array that setupScreen shows in this spinner.
			exchangeId = Exchange.getInstance(context).getExchangeIds()[position];

			Logger.log("478 sendRequest called via exchangeListner");

			if (paymentModes != null) {
				paymentModes.clear();
			}
			// The modes are looked up by the exchange's display name, not by exchangeId.
			paymentModes = AccountDetails.getInstance(context)
					.fetchOSPosPaymentMode(
							exchangeSpinner.getSelectedItem().toString());
			Logger.log("TradeScreen paymentModeList ==== "
					+ String.valueOf(paymentModes));
			setupPaymentModeSpinner();
		}

		@Override
		public void onNothingSelected(AdapterView<?> view) {
		}
	};

	/**
	 * Handles an account change: it records the account id for the chosen position and then may
	 * refresh the payment modes.
	 */
	private OnItemSelectedListener accountListener = new OnItemSelectedListener() {
		@Override
		public void onItemSelected(AdapterView<?> aAdapter, View aView,
				int aPositon, long aId) {
			accountId = Accounts.getInstance(context)
					.getAccountId(aPositon);
			Logger.log("478 sendRequest called via accountListner");
			Logger.log("OS Positions accountListner paymentModeStr position =========== "
					+ aPositon + " selectedAccountId ==== " + accountId);
			String paymentModeStr = AccountDetails.getInstance(context)
					.getOSPosPaymentModeStr(aPositon);
			Logger.log("OS Positions accountListner paymentModeStr =========== "
					+ paymentModeStr);

			// The modes are refreshed only when this account has a non-empty payment-mode string;
			// otherwise the current list and spinner are left unchanged.
			if (paymentModeStr != null
					&& !paymentModeStr.equalsIgnoreCase("")) {
				AccountDetails.getInstance(context).putOSPosPaymentMode(
						paymentModeStr); // store paymentMode str
				if (paymentModes != null) {
					paymentModes.clear();
				}
				paymentModes = AccountDetails.getInstance(context)
						.fetchOSPosPaymentMode(
								exchangeSpinner.getSelectedItem().toString());
				setupPaymentModeSpinner();
			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}
	};

	/**
	 * Handles a payment-mode change: it picks the header set and reloads the list, using
	 * "Loading..." rather than "Refreshing...".
	 */
	private OnItemSelectedListener payTypeListener = new OnItemSelectedListener() {
		@Override
		public void onItemSelected(AdapterView<?> parent, View view,
				int position, long id) {

			payType = paymentModeSpinner.getSelectedItem().toString();
			// Contra is matched ignoring case here, as it is in showPositions and on the details
			// screen.
			if(payType != null && payType.equalsIgnoreCase("Contra")) {
				setupColumnHeaders(contraColumnNames);
			} else {
				setupColumnHeaders(columnNames);
			}

			Logger.log("478 sendRequest called via payTypeListner");
			loadPositions(false);
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}
	};

	private OnClickListener refreshListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			Logger.log("478 sendRequest called via refreshListener");
			// The only difference from other loads is the "Refreshing..." dialog text.
			loadPositions(true);
		}
	};

	private OnItemClickListener positionClickListener = new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position,
				long id) {

			OsPositions.this.openDetails(position);
		}

	};

	/**
	 * Rebuilds the list from the POSITIONS table of a response, where each value is a row table
	 * keyed by field name. Each non-empty response gets a fresh adapter in display mode 0, and
	 * each row becomes one PositionItem whose field mapping depends on payType. Rows come in
	 * Hashtable key enumeration order, which is unordered.
	 */
	private void showPositions(ResponseParser aResponseParser) {

		if (positionsAdapter != null) {
			positionsAdapter.clear();
		}
		Hashtable<String, Hashtable> response = (Hashtable<String, Hashtable>) aResponseParser
				.getValue("POSITIONS");
		int size = response.size();

		// An empty POSITIONS table skips straight to the no-data message below.
		if (size >= 1) {

			positionsAdapter = new PositionAdapter(this, positions,
					getScreenWidth());
			positionsAdapter.setDisplayMode(0);
			positionsList.setAdapter(positionsAdapter);

			messageView.setVisibility(View.GONE);
			Logger.log("OS Positions dayFlagString ========= " + dayFlag);
			for (Enumeration<String> e = response.keys(); e.hasMoreElements();) {
				Hashtable<String, String> valueRow = response.get(e
						.nextElement());
				PositionItem pItem;
				String qty;
				// Contra rows show GLV to 3 digits and only the formatted Quantity. Other rows
				// show Total_paid_price and read as Price " X " Quantity; for example, Price
				// "1.25" with Quantity 2000 gives "1.25 X " followed by the formatted 2000.
				if("Contra".equalsIgnoreCase(payType)) {
					pItem = new PositionItem();
					pItem.setSymbol(StringUtils.unescape(valueRow
							.get("CompanyName")));
					pItem.setQuantity(NumberFormatter.formatWithDigits(valueRow
									.get("GLV"), 3));
					pItem.setAveragePrice(valueRow.get("Due Date"));
					pItem.setSide("");
					String price = NumberFormatter.formatNumber(valueRow.get("Quantity"));
					qty = price;
				} else {
					pItem = new PositionItem();
					pItem.setSymbol(StringUtils.unescape(valueRow
							.get("CompanyName")));
					pItem.setQuantity(NumberFormatter.formatWithDigits(valueRow
									.get("Total_paid_price"), 3));
					pItem.setAveragePrice(valueRow.get("Due Date"));
					pItem.setSide(valueRow.get("Trans_type"));
					String price = valueRow.get("Price");
					qty = price + " X "
							+ NumberFormatter.formatNumber(valueRow.get("Quantity"));
				}
				pItem.setMarketValue(qty);
				// The row ID, which the details screen labels Contract No. or Statement No., is
				// carried in the profit/loss slot.
				pItem.setProfitLoss(valueRow.get("ID"));
				positionsAdapter.addItem(pItem);
				// The adapter is notified once per added row, not once after the loop.
				positionsAdapter.notifyDataSetChanged();
				// Keeps the full raw row for openDetails, openQuote and openTrade, which read it
				// back through getExtras.
				pItem.setExtras(valueRow);
			}

			// Covers the case where rows arrived but the adapter still reports none.
			if (positionsAdapter.getCount() == 0) {
				messageView.setText(noDataMessage);
				messageView.setVisibility(View.VISIBLE);
			}

			return;
		}
		messageView.setText(noDataMessage);
		messageView.setVisibility(View.VISIBLE);
	}

	/**
	 * Clears the list, drops the stored parser and sends an outstanding-positions request whose
	 * reply arrives through messageHandler. User type "1" sends all three keys as empty strings.
	 * Other users need accountId, exchangeId and payType; if any is missing, the method returns
	 * silently, after the list has already been cleared and without showing a dialog.
	 */
	private void loadPositions(boolean isRefresh) {
		// Show/Hide Last updated text view depending on the Exchange Id.
		if (exchangeId != null && "HKG".equals(exchangeId)) {
			lastUpdatedView.setVisibility(View.GONE);
		} else {
			lastUpdatedView.setVisibility(View.VISIBLE);
		}

		if (positionsAdapter != null) {
			positionsAdapter.clear();
			positionsAdapter.notifyDataSetChanged();
		}
		PositionsRequest request = null;

		// Discards the previously stored response; handleResponse stores the new one when it
		// arrives.
		setResponseParser(null);

		messageView.setVisibility(View.GONE);

		// post the request for position
		if (AccountDetails.getInstance(context).getUserType().equals("1")) {
			// INVISIBLE keeps the spinner's layout space, unlike GONE.
			paymentModeSpinner.setVisibility(View.INVISIBLE);
			// encryptedParams is the shared inherited map, so every key is overwritten on each call.
			encryptedParams.put("exchangeId", "");
			encryptedParams.put("ACCOUNT_ID", "");
			encryptedParams.put("PAY_TYPE", "");

			if (isRefresh) {
				showProgressDialog("Refreshing...", true);
			} else {
				showProgressDialog("Loading...", true);
			}

			request = new PositionsRequest(messageHandler, context);

		} else {
			if (accountId == null) {
				return;
			}
			if (exchangeId == null || payType == null) {
				return;
			}

			// These overwrite the values left by any earlier call in the shared map.
			encryptedParams.put("exchangeId", exchangeId);
			encryptedParams.put("ACCOUNT_ID", accountId);
			encryptedParams.put("PAY_TYPE", payType);

			if (isRefresh) {
				showProgressDialog("Refreshing...", true);
			} else {
				showProgressDialog("Loading...", true);
			}

			request = new PositionsRequest(messageHandler, context);
		}

		// request is non-null here because both paths that reach this line assign it.
		request.requestOutstanding(encryptedParams);
	}

	/**
	 * Fills the account spinner with display names and preselects the current account's name.
	 */
	private void setupAccountSpinner() {

		String[] displayNames = Accounts.getInstance(context).getAccountDisplayNames();
		ArrayAdapter accountsAdapter = new ArrayAdapter<Object>(this,
				android.R.layout.simple_spinner_item, displayNames);
		accountsAdapter
				.setDropDownViewResource(R.layout.spinner_dropdown_item);
		accountSpinner.setAdapter(accountsAdapter);

		String current = Accounts.getInstance(context).getCurrentAccountDisplayName();
		int selectedIndex = accountsAdapter.getPosition(current);
		// getPosition returns -1 when the current name is not in the list, so the first account is
		// used instead.
		if (selectedIndex == -1) {
			selectedIndex = 0;
		}
		accountSpinner.setSelection(selectedIndex);
		accountId = Accounts.getInstance(context).getAccountId(0);
		// The listener is attached after the initial selection is set.
		accountSpinner.setOnItemSelectedListener(accountListener);

	}

	/**
	 * Does nothing when no payment modes are available. Otherwise it replaces the adapter and
	 * preselects the exact, case-sensitive "Cash" entry when present, leaving the spinner's
	 * default choice when it is absent.
	 */
	private void setupPaymentModeSpinner() {
		if (paymentModes.size() > 0) {
			Logger.log("setPaymentModeSpinner size :::::::::::::::: "
					+ paymentModes.size());
			paymentModeAdapter = new ArrayAdapter<String>(this,
					android.R.layout.simple_spinner_item, paymentModes);
			paymentModeAdapter
					.setDropDownViewResource(R.layout.spinner_dropdown_item);
			paymentModeSpinner.setAdapter(paymentModeAdapter);
			int selectedIndex = paymentModeAdapter.getPosition("Cash");
			if (selectedIndex != -1) {
				paymentModeSpinner.setSelection(selectedIndex);
				paymentModeAdapter.notifyDataSetChanged();
			}
			paymentModeSpinner.setOnItemSelectedListener(payTypeListener);
		}
	}

	/**
	 * Widths are percentages of the screen width and add up to 200.
	 */
	private void setupColumnHeaders(String[] headers) {
		TextView columnView = null;
		// The first three cells (40+30+30) and the last three (40+30+30) each make up 100 percent
		// of the screen width; only the second cell gets no left padding.
		columnView = (TextView) findViewById(R.id.metric);
		styleTextCell(columnView, headers[0], 40, 0, 5, 0, 5, 0, Gravity.LEFT);

		columnView = (TextView) findViewById(R.id.average);
		styleTextCell(columnView, headers[1], 30, 0, 0, 0, 5, 0, Gravity.RIGHT);

		columnView = (TextView) findViewById(R.id.marketvalue);
		styleTextCell(columnView, headers[2], 30, 0, 5, 0, 5, 0, Gravity.RIGHT);

		columnView = (TextView) findViewById(R.id.side);
		styleTextCell(columnView, headers[3], 40, 0, 5, 0, 5, 0, Gravity.LEFT);

		columnView = (TextView) findViewById(R.id.quantity);
		styleTextCell(columnView, headers[4], 30, 0, 5, 0, 5, 0, Gravity.RIGHT);

		columnView = (TextView) findViewById(R.id.profitloss);
		styleTextCell(columnView, headers[5], 30, 0, 5, 0, 5, 0, Gravity.RIGHT);
	}

	/**
	 * Creates the empty positions list, fills the exchange spinner, restores selectedExchange (or
	 * index 0) and wires the refresh, tap and context-menu handlers before loading. initViews
	 * calls this before setupAccountSpinner, so accountId is still null here and a non-type-1 user
	 * gets no request from this load.
	 */
	private void setupScreen() {
		positions = new ArrayList<>();

		exchangeSpinner.setVisibility(View.VISIBLE);
		// setup the exchanges
		String[] exchangeDisplayNames = Exchange.getInstance(context).getExchangeNames();
		ArrayAdapter exchangeAdapter = new ArrayAdapter<>(this,
				android.R.layout.simple_spinner_item, exchangeDisplayNames);
		exchangeAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
		exchangeSpinner.setAdapter(exchangeAdapter);

		if (selectedExchange != null) {
			int selectedIndex = ((ArrayAdapter<String>) exchangeSpinner
					.getAdapter()).getPosition(selectedExchange);

			if (selectedIndex != -1) {
				exchangeSpinner.setSelection(selectedIndex);
			} else {
				exchangeSpinner.setSelection(0);
			}
		}
		refreshButton.setOnClickListener(refreshListener);

		positionsList.setOnItemClickListener(positionClickListener);

		// set context-menus
		this.setContextMenuResource(R.menu.list_context_menu);
		registerForContextMenu(positionsList);

		Logger.log("478 sendRequest called via setupController()");
		loadPositions(false);
	}

	private void initViews() {
		// Android requires requestWindowFeature before setContentView, and the custom title layout
		// can only be set after it.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.os_positions);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.os_positions_title);

		titleView = (TextView) findViewById(R.id.title);
		refreshButton = (ImageButton) findViewById(R.id.refreshButton);
		lastUpdatedView = (TextView) findViewById(R.id.lastUpdated);
		messageView = (TextView) findViewById(R.id.message);
		exchangeSpinner = (Spinner) findViewById(R.id.exchangeSpinner);
		accountSpinner = (Spinner) findViewById(R.id.accountSpinner);
		paymentModeSpinner = (Spinner) findViewById(R.id.paymentModeSpinner);
		positionsList = (ListView) findViewById(R.id.result);
		LinearLayout searchView = (LinearLayout) findViewById(R.id.searchLayout);
		searchView.setVisibility(View.GONE);
		titleView.setText("O/S POSITIONS");

		setupScreen();

		exchangeSpinner.setVisibility(View.VISIBLE);
		setupAccountSpinner();

		// Attached last, so any selection callback it receives comes after setupAccountSpinner has
		// set accountId.
		exchangeSpinner.setOnItemSelectedListener(exchangeListener);
	}

	/**
	 * Sizes a header cell as a percentage of the screen width and ignores aUnused. Multiplying
	 * before dividing keeps integer precision: for example, a 720-pixel screen at 40 gives
	 * 720*40/100 = 288.
	 */
	@Override
	protected void styleTextCell(TextView aView, String aText, int aDesiredWidth,
			int aUnused, int aLeftPadding, int aTopPadding, int aRightPadding,
			int aBottomPadding, int aGravity) {
		aView.setText(aText);
		aView.setWidth(getScreenWidth() * aDesiredWidth / 100);
		aView.setPadding(aLeftPadding, aTopPadding, aRightPadding,
				aBottomPadding);
		// TOP is combined with the caller's horizontal gravity so header text stays pinned to the
		// top.
		aGravity |= Gravity.TOP;
		aView.setGravity(aGravity);
	}

	@Override
	protected void openDetails(int aSelectedPosition) {
		// The row comes from the positions list at the tapped index.
		Hashtable<String, String> item = positions.get(aSelectedPosition).getExtras();

		// Open the details screen for the selected position
		Intent details = new Intent(this, OsPositionsDetails.class);
		// The row is copied into a HashMap because OsPositionsDetails casts the serializable extra
		// back to HashMap; PAY_TYPE tells that screen which labels to use.
		details.putExtra("ospositionsDetails", new java.util.HashMap<>(item));
		details.putExtra("TITLE", titleView.getText().toString());
		details.putExtra("PAY_TYPE", payType);
		startActivityForResult(details, 1);
	}

	/**
	 * Shows the server message in place of the list and clears any rows already shown.
	 */
	@Override
	protected void handleError(int aTransactionId, String aMessage,
			ExternalModifiers aModifiers) {
		setResponseParser(null);

		messageView.setText(aMessage);
		messageView.setVisibility(View.VISIBLE);
		if (positionsAdapter == null) {
			return;
		}
		positionsAdapter.clear();
		positionsAdapter.notifyDataSetChanged();
	}

	@Override
	protected void openQuote(int aSelectedPosition) {

		Hashtable<String, String> item = positions.get(aSelectedPosition).getExtras();

		// symbolAddress is {exchangeId, Symbol}, the same shape used by openTrade.
		String[] params = new String[2];

		params[0] = exchangeId;
		// Hashtable.get returns null when the row has no Symbol field.
		params[1] = item.get("Symbol");

		Intent intent = new Intent(this, SearchQuotes.class);
		intent.putExtra("symbolAddress", params);

		startActivityForResult(intent, 1);
	}

	@Override
	protected void openTrade(int aSelectedPosition) {

		Hashtable<String, String> item = positions.get(aSelectedPosition).getExtras();

		String[] params = new String[2];
		params[0] = exchangeId;
		params[1] = item.get("Symbol");

		// The trade screen class is looked up from ActivityRouter under the key "TRADE", and it
		// receives the same {exchangeId, Symbol} pair as the quote screen.
		Intent intent = new Intent(this, ActivityRouter.getActivityClass("TRADE"));
		intent.putExtra("symbolAddress", params);

		startActivityForResult(intent, 1);
	}

	/**
	 * The "Last Updated" time is set for every response before REQUEST_FOR is checked, but only
	 * OS_POSITIONS replies reach showPositions.
	 */
	@Override
	protected void handleResponse(ResponseParser aResponseParser) {
		super.handleResponse(aResponseParser);

		// update the last update time
		String time = DateFormatter.formatTime(2);
		lastUpdatedView.setText("Last Updated at: " + time);

		setResponseParser(aResponseParser);
		Hashtable<String, String> extMod = (Hashtable<String, String>) aResponseParser
				.getValue("External Modifier");
		String requestString = extMod.get("REQUEST_FOR");
		if (requestString.equalsIgnoreCase("OS_POSITIONS")) {
			// show the received positions
			showPositions(aResponseParser);
		}
	}

	/**
	 * Builds an analytics tag from the menu title and then lets the base class run the action. For
	 * example, "Trade" gives LONG_PRESS_OS_POSITIONS_TRADE, and "Quote" is mapped to
	 * LONG_PRESS_OS_POSITIONS_SEARCH_QUOTES.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		String itemTitle = String.valueOf(item.getTitle());
		String screen = "OS_POSITIONS";
		String fin = screen;
		String tag = "LONG_PRESS_"+fin+"_";
		String tagStr ="";
		if("Quote".equalsIgnoreCase(itemTitle)) {
			tagStr = "SEARCH_QUOTES";
		} else {
			tagStr = itemTitle.toUpperCase();
		}

		tag = tag+tagStr;
		// track every long-press action except opening the details
		if(!"Details".equalsIgnoreCase(itemTitle)) {
			trackScreen(screen, tag);
		}
		return super.onContextItemSelected(item);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initViews();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the screen with RESULT_OK and an Intent whose action is "Complete", then
		// overrides the exit transition; other keys return false to report them as unhandled here.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			setResult(RESULT_OK, new Intent("Complete"));
			finish();
			TransitionHelper.overrideTransition(context, 
					0,
					2130771998);
			return true;
		}

		return false;
	}

}
