/*
 * Lists the positions of the selected account and exchange, or the account's trust balance, on two
 * tabs. Spinner and tab callbacks set accountId and exchangeId and call loadData, which sends a
 * PortfolioRequest through messageHandler. The reply arrives in handleResponse or handleError,
 * which route by response code or by the selected tab index (0 for positions, 1 for trust
 * balance). Positions fill portfolioItems, whose rows open details, quotes or trades by position,
 * while trust balance entries are built into a table. onCreate also opens the disclaimer on the
 * first launch of each day, tracked by a stored date string.
 */
package com.brivibex.ket.portfolio;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import app.ui.ActivityRouter;
import common.BaseActivity;
import app.ui.TransitionHelper;
import app.util2.DateFormatter;
import app.util2.NumberFormatter;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.brivibex.data.Accounts;
import com.brivibex.ket.R;
import com.brivibex.ket.exchange.Exchange;
import com.brivibex.ket.quote.SearchQuotes;
import com.brivibex.parser.responses.ResponseParser;
import com.brivibex.parser.util.ExternalModifiers;
import com.brivibex.parser.util.StringUtils;

import prefs.PreferenceStore;
import tabs.ClickableOption;
import tabs.OptionPopup;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

@SuppressWarnings("unchecked")
public class Portfolio extends BaseActivity implements View.OnClickListener {

	@BindView(R.id.exchange_spinner_id)
	Spinner exchangeSpinner;
	@BindView(R.id.accountSpinner)
	Spinner accountSpinner;
	@BindView(R.id.refresh_date)
	TextView mTvLastUpdatedTime;
	@BindView(R.id.tv_disclaimer_portfolio)
	TextView portfolioDisclaimerTxt;
	@BindView(R.id.order_result_text)
	TextView resultTextView;
	@BindView(R.id.refreshBtn)
	ImageButton refreshButton;
	@BindView(R.id.portfolio_list)
	ListView portfolioList;

	@BindView(R.id.portfolio_btn)
	Button portfolioBtn;
	@BindView(R.id.trust_balance_btn)
	Button trustBalanceBtn;

	@BindView(R.id.ll_portfolio_layout)
	LinearLayout portfolioLayout;

	@BindView(R.id.ll_trust_balance_layout)
	LinearLayout trustBalanceLayout;

	@BindView(R.id.tab_switcher_trust_balance)
	TextView trustBalanceErrorTv;

	@BindView(R.id.trust_balance_details_table)
	TableLayout trustBalanceDetailsTable;

	private String accountId;

	private String exchangeId;

	/**
	 * The order must match the cells in setupColumnHeaders, which reads these titles by index 0 to
	 * 5.
	 */
	private String[] columnTitles = { "Name", "Net Qty", "Mkt Value", "Date",
									  "Last Price", "Unrealized P/L" };
	private String noDataMessage = "No data available";

	private List<PortfolioItem> portfolioItems;

	private PortfolioAdapter positionAdapter = null;

	/**
	 * The date string from the previous disclaimer display, compared in onCreate with today's date
	 * in dd/MM/yyyy form.
	 */
	private String savedDate = "";
	private PreferenceStore preferences;
	private String currentDate = null;
	/**
	 * Index 0 is the positions tab and index 1 the trust balance tab; handleResponse, handleError,
	 * refresh and the account listener all branch on this index.
	 */
	private OptionPopup tabSwitcher;

	private AdapterView.OnItemSelectedListener exchangeSelectedListener = new AdapterView.OnItemSelectedListener() {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view,
				int position, long id) {

			// The spinner position indexes the exchange id array, so it relies on getExchangeNames
			// and getExchangeIds using the same order. Selecting an exchange always requests
			// positions.
			exchangeId = Exchange.getInstance(context).getExchangeIds()[position];
			loadData(false,false);
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}
	};

	private AdapterView.OnItemSelectedListener accountSelectedListener = new AdapterView.OnItemSelectedListener() {
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

			// The account change reloads whichever tab is active, with the second loadData
			// argument choosing a trust balance request.
			accountId = Accounts.getInstance(context).getAccountId(position);
			if(tabSwitcher.getSelectedIndex() == 0){
				loadData(false,false);
			}else{
				loadData(false,true);
			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {}
	};

	/**
	 * Builds the two tab options over the layout buttons and starts on index 0. Each onSelected
	 * loads its data, swaps which layout is visible, and sets the header text and exchange spinner
	 * visibility for that tab.
	 */
	private void setupTabs(){
		final ClickableOption[] tabs = new ClickableOption[2];
		ClickableOption portfolioTab = new ClickableOption(portfolioBtn) {
			@Override
			public void onSelected() {
				loadData(false,false);
				portfolioLayout.setVisibility(View.VISIBLE);
				trustBalanceLayout.setVisibility(View.GONE);
				String currentTime = DateFormatter.formatTime(SimpleDateFormat.MEDIUM);
				mTvLastUpdatedTime.setText("Last updated at: "+currentTime);
				exchangeSpinner.setVisibility(View.VISIBLE);
				portfolioDisclaimerTxt.setVisibility(View.GONE);
			}
		};
		portfolioTab.setSelectedBackground(getDrawableById(R.drawable.right_tab_active));
		portfolioTab.setNormalBackground(getDrawableById(R.drawable.right_tab_inactive));
		portfolioTab.setSelectedTextColor(Color.BLACK);
		portfolioTab.setNormalTextColor(Color.BLACK);
		tabs[0] = portfolioTab;

		ClickableOption trustBalanceTab = new ClickableOption(trustBalanceBtn) {
			@Override
			public void onSelected() {
				loadData(false,true);
				portfolioLayout.setVisibility(View.GONE);
				trustBalanceLayout.setVisibility(View.VISIBLE);
				mTvLastUpdatedTime.setText(R.string.portfolio_trust_balance_title);
				// INVISIBLE rather than GONE keeps the spinner's space in the layout while hiding
				// it.
				exchangeSpinner.setVisibility(View.INVISIBLE);
				portfolioDisclaimerTxt.setVisibility(View.GONE);
			}
		};
		trustBalanceTab.setSelectedBackground(getDrawableById(R.drawable.trust_tab_active));
		trustBalanceTab.setNormalBackground(getDrawableById(R.drawable.trust_tab_inactive));
		trustBalanceTab.setSelectedTextColor(Color.BLACK);
		trustBalanceTab.setNormalTextColor(Color.BLACK);
		tabs[1] = trustBalanceTab;

		tabSwitcher = new OptionPopup(tabs);
		tabSwitcher.setSelectedIndex(0);
	}

	/**
	 * Adds one key and value row plus a one-pixel divider, sizing cells from the screen width with
	 * integer percentages. With a width of 1080, each cell is 540 wide, the 3% paddings become 32
	 * (1080*3/100 truncated), and the value cell's right padding becomes 86.
	 */
	private void addBalanceRow(String key, String value) {

		int width = getScreenWidth();

		TableRow valueRow = new TableRow(this);
		valueRow.setPadding(5, 1, 5, 0);

		TextView keyText = new TextView(this);
		TextView valueText = new TextView(this);
		keyText.setTextAppearance(this,R.style.table_even_cells);
		keyText.setWidth(width*50/100);
		keyText.setSingleLine(false);
		keyText.setGravity(Gravity.CENTER);
		keyText.setPadding(width*3/100, width*3/100, 2, width*3/100);

		valueText.setTextAppearance(this,R.style.table_even_cells);
		valueText.setWidth(width * 50 / 100);
		valueText.setGravity(Gravity.CENTER);
		valueText.setPadding(2, width * 3 / 100, width * 8 / 100, width*3/100);

		keyText.setText(key);
		valueText.setText(value);

		valueRow.addView(keyText);
		valueRow.addView(valueText);
		trustBalanceDetailsTable.addView(valueRow);
		trustBalanceDetailsTable.addView(createHorizontalDivider(R.color.darker_gray), LayoutParams.MATCH_PARENT, 1);
	}

	/**
	 * The header timestamp is updated before the empty check, so it changes even when no positions
	 * arrive.
	 */
	private void showPositions(ResponseParser parser) {
		String currentTime = DateFormatter.formatTime(SimpleDateFormat.MEDIUM);
		mTvLastUpdatedTime.setText("Last updated at: "+currentTime);

		if (positionAdapter != null)
			positionAdapter.clear();

		Hashtable<String, Hashtable<String, String>> items =
				(Hashtable<String, Hashtable<String, String>>) parser
						.getValue("POSITIONS");

		// An empty POSITIONS table shows the no-data message and returns after the old adapter has
		// been cleared, so the list shows no stale rows.
		if (items.size() < 1) {
			resultTextView.setText(noDataMessage);
			resultTextView.setVisibility(TextView.VISIBLE);
			return;
		}

		// A new adapter is built per response over portfolioItems, the list that openDetails,
		// openQuote and openTrade index by row position.
		positionAdapter = new PortfolioAdapter(this, portfolioItems,
				getScreenWidth());
		portfolioList.setAdapter(positionAdapter);

		Enumeration<String> enumerator = items.keys();

		// Hashtable key enumeration has no defined order, so rows appear in that order rather than
		// sorted. Quantity and prices are formatted for display, while GLV is passed through
		// unformatted.
		while (enumerator.hasMoreElements()) {
			Hashtable<String, String> details = items.get(enumerator
					.nextElement());
			PortfolioItem it = new PortfolioItem();
			it.setCompanyName(StringUtils.unescape(details.get("CompanyName")));
			it.setQuantity((NumberFormatter.formatNumber(details.get("Quantity"))));
			it.setMarketValue(NumberFormatter.formatWithDigits(details.get("Total_Market_Price"), 3));
			it.setDate(DateFormatter.formatTimestamp(details.get("Time")));
			it.setLastPrice(NumberFormatter.formatWithDigits(details.get("LAST"), 3));
			it.setProfitLoss((details.get("GLV")));
			positionAdapter.addItem(it);
			positionAdapter.notifyDataSetChanged();
			it.setDetails(details);
		}
	}

	/**
	 * Each name in BalanceHeaders is itself a key in the parser whose value is a map of label to
	 * amount, and each entry becomes one table row. A missing or empty header list hides the
	 * layout and shows the no-data message instead.
	 */
	private void showTrustBalance(ResponseParser parser) {

		String trustBalanceHeaders[] = (String []) parser.getValue("BalanceHeaders");

		Hashtable<String, String> modifiers = (Hashtable<String, String>) parser.getValue("External Modifier");

		String precision = modifiers.get("PRECISION");

		if (trustBalanceHeaders != null && trustBalanceHeaders.length > 0){
			trustBalanceLayout.setVisibility(View.VISIBLE);
			trustBalanceDetailsTable.setVisibility(TableLayout.VISIBLE);
			trustBalanceErrorTv.setVisibility(TextView.GONE);

			// Existing rows are removed first so a reload replaces the table rather than appending
			// to it.
			if(trustBalanceDetailsTable.getChildCount() > 0){
				trustBalanceDetailsTable.removeAllViews();
			}

			for (int index = 0, max = trustBalanceHeaders.length; index < max; index++){

				Hashtable<String, String> trustBalanceMap = (Hashtable<String, String>) parser.getValue(trustBalanceHeaders[index]);

				Enumeration<String> enumerator = trustBalanceMap.keys();

				while (enumerator.hasMoreElements()) {

					String key = enumerator.nextElement();
					String value = trustBalanceMap.get(key);

					// A null or empty PRECISION modifier falls back to 2 decimals; for example,
					// PRECISION "4" passes 4 to padDecimals for every value.
					int decPoint = ((precision != null) && (!"".equals(precision)))?Integer.parseInt(precision):2;

					value = NumberFormatter.padDecimals(value, decPoint);

					addBalanceRow(key, value);
				}
			}
		}else {
			trustBalanceLayout.setVisibility(View.GONE);
			trustBalanceErrorTv.setText(noDataMessage);
			trustBalanceErrorTv.setVisibility(TextView.VISIBLE);
			trustBalanceDetailsTable.setVisibility(TableLayout.GONE);
		}
	}


	private void setupViews() {
		portfolioDisclaimerTxt.setPaintFlags(portfolioDisclaimerTxt.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
		portfolioDisclaimerTxt.setOnClickListener(this);

		setupExchangeSpinner();
		setupAccountSpinner();
		setupTabs();

		// The list is created after setupTabs, so it exists before any response reaches
		// showPositions.
		portfolioItems = new ArrayList<PortfolioItem>();
		portfolioList.setOnItemClickListener(itemClickListener);
		// The long-press menu's Quote and Trade entries reach openQuote and openTrade through the
		// base class, which pass the pressed row's position.
		setContextMenuResource(R.menu.list_context_menu);
		registerForContextMenu(portfolioList);
	}

	private void openDisclaimer() {
		Intent disclaimerIntent = new Intent(context, CommonDisclaimerScreen.class);
		disclaimerIntent.putExtra("from_screen", "PORTFOLIO");
		startActivityForResult(disclaimerIntent, 1);
		TransitionHelper.overrideTransition(context, R.anim.slide_left_in, 0);
	}

	private AdapterView.OnItemClickListener itemClickListener = (parent, view, position, id) -> onPositionClicked(parent, view, position, id);

	private void onPositionClicked(AdapterView<?> parent, View view,
			int position, long id) {
		openDetails(position);
	}

	private void initViews() {
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.main);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.custom_header_portfolio);
		ButterKnife.bind(this);
		exchangeSpinner = (Spinner) findViewById(R.id.exchange_spinner_id);
		accountSpinner = (Spinner) findViewById(R.id.accountSpinner);
		mTvLastUpdatedTime = (TextView) findViewById(R.id.refresh_date);
		portfolioDisclaimerTxt = (TextView) findViewById(R.id.tv_disclaimer_portfolio);
		resultTextView = (TextView) findViewById(R.id.order_result_text);
		refreshButton = (ImageButton) findViewById(R.id.refreshBtn);
		portfolioList = (ListView) findViewById(R.id.portfolio_list);
		portfolioBtn = (Button) findViewById(R.id.portfolio_btn);
		trustBalanceBtn = (Button) findViewById(R.id.trust_balance_btn);
		portfolioLayout = (LinearLayout) findViewById(R.id.ll_portfolio_layout);
		trustBalanceLayout = (LinearLayout) findViewById(R.id.ll_trust_balance_layout);
		trustBalanceErrorTv = (TextView) findViewById(R.id.tab_switcher_trust_balance);
		trustBalanceDetailsTable = (TableLayout) findViewById(R.id.trust_balance_details_table);
		// The header cells are looked up after setContentView and the code cell is hidden, so only
		// the six titled columns show.
		setupColumnHeaders();

		//Hiding scripcodes
		((LinearLayout) findViewById(R.id.code_cell)).setVisibility(View.GONE);

		refreshButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				refresh();
			}
		});
	}

    @Override
    protected void openDetails(int position) {
		// The row's Hashtable is copied into a HashMap because PortfolioDetails reads the extra
		// back with a HashMap cast.
		Hashtable<String, String> hash = portfolioItems.get(position)
				.getDetails();
		Intent details = new Intent(this, PortfolioDetails.class);
		details.putExtra("portfolioDetails", new java.util.HashMap<>(hash));
		startActivityForResult(details, 1);
	}
    
    @Override
    protected void handleError(int status, String errorMessage,
    		ExternalModifiers externalModifiers) {
    	// Errors are shown on whichever tab is active; on the positions tab the list is emptied
    	// only if an adapter already exists.
    	if(tabSwitcher.getSelectedIndex() == 0){
    		resultTextView.setText(errorMessage);
    		resultTextView.setVisibility(TextView.VISIBLE);

			if (positionAdapter == null)
				return;

			positionAdapter.clear();
    		positionAdapter.notifyDataSetChanged();
    	}else{
			trustBalanceErrorTv.setText(errorMessage);
			trustBalanceErrorTv.setVisibility(TextView.VISIBLE);
			if (trustBalanceDetailsTable.getChildCount() > 0) {
				trustBalanceDetailsTable.removeAllViews();
			}
			trustBalanceDetailsTable.setVisibility(TableLayout.GONE);
    	}
    }

    @Override
    protected void openQuote(int position) {
    	// The quote target pairs the spinner's exchangeId with the row's Symbol field, passed as a
    	// two-element array.
    	Hashtable<String, String> data = portfolioItems.get(position).getDetails();
    	String[] quoteParams = new String[2];
    	quoteParams[0] = exchangeId ;
    	quoteParams[1] = data.get("Symbol");
    	
    	Intent intent = new Intent(this, SearchQuotes.class);
    	intent.putExtra("symbolAddress", quoteParams);
    	startActivityForResult(intent, 1);
    }

    @Override
    protected void openTrade(int position) {
    	Hashtable<String, String> data = portfolioItems.get(position).getDetails();
    	String[] quoteParams = new String[2];
    	quoteParams[0] = exchangeId ;
    	quoteParams[1] = data.get("Symbol");
    	
    	// The trade activity class is resolved at runtime from the "TRADE" key and receives the
    	// same symbolAddress pair as a quote.
    	Intent intent = new Intent(this, ActivityRouter.getActivityClass("TRADE"));
    	intent.putExtra("symbolAddress", quoteParams);
    	startActivityForResult(intent, 1);
    }

	@Override
	protected void handleResponse(ResponseParser parser) {
		// A null parser shows the no-data message on the active tab and still dismisses the
		// progress dialog started in loadData.
		if (parser == null) {
			if(tabSwitcher.getSelectedIndex() == 0) {
				resultTextView.setText(noDataMessage);
				resultTextView.setVisibility(TextView.VISIBLE);
			}else{
				trustBalanceErrorTv.setText(noDataMessage);
				trustBalanceErrorTv.setVisibility(TextView.VISIBLE);
			}
			dismissProgressDialog();
			return;
		}
		super.handleResponse(parser);
		dismissProgressDialog();
		// Response code 480 is rendered as positions and 456 as trust balance; any other code only
		// passes through the base class handling.
		if (480 == parser.getResponseCode()) {
			showPositions(parser);
		} else if (456 == parser.getResponseCode()) {
			showTrustBalance(parser);
		}
	}

    private void setupAccountSpinner(){
        String[] mAccountDisplayName = Accounts.getInstance(this.context).getAccountDisplayNames();
        final ArrayAdapter<String> accountsAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, mAccountDisplayName);
        accountsAdapter.setDropDownViewResource(R.layout.market_spinner_item);
        accountSpinner.setAdapter(accountsAdapter);
        // When the current account's name is not in the adapter, getPosition returns -1, so the
        // first account is selected.
        int accountIndex = accountsAdapter.getPosition(Accounts.getInstance(this.context).getCurrentAccountDisplayName());
        if (accountIndex == -1){
            accountIndex = 0;
        }
        accountSpinner.setSelection(accountIndex);
        // This listener reads tabSwitcher, so setupTabs must create it before the first selection
        // callback runs.
        accountSpinner.setOnItemSelectedListener(accountSelectedListener);
    }

	private void setupColumnHeaders() {
		// The Name and Date columns pass 40 with left gravity, and the numeric columns pass 30
		// with right gravity.
		styleTextCell((TextView) findViewById(R.id.name_cell), columnTitles[0],
				40, 0, 5, 0, 5, 0, Gravity.LEFT);
		styleTextCell((TextView) findViewById(R.id.quantity_cell),
				columnTitles[1], 30, 0, 0, 0, 5, 0, Gravity.RIGHT);
		styleTextCell((TextView) findViewById(R.id.marketCap_cell),
				columnTitles[2], 30, 0, 5, 0, 5, 0, Gravity.RIGHT);
		styleTextCell((TextView) findViewById(R.id.date_cell), columnTitles[3],
				40, 0, 5, 0, 5, 0, Gravity.LEFT);
		styleTextCell((TextView) findViewById(R.id.price_cell), columnTitles[4],
				30, 0, 5, 0, 5, 0, Gravity.RIGHT);
		styleTextCell((TextView) findViewById(R.id.profit_cell),
				columnTitles[5], 30, 0, 5, 0, 5, 0, Gravity.RIGHT);
	}

	private void setupExchangeSpinner() {

		String[] mExchangeName = Exchange
				.getInstance(this.context).getExchangeNames();
		final ArrayAdapter<String> exchAdapter = new ArrayAdapter<>(
				this, android.R.layout.simple_spinner_item, mExchangeName);
		exchAdapter
				.setDropDownViewResource(R.layout.market_spinner_item);
		exchangeSpinner.setAdapter(exchAdapter);
		exchangeSpinner.setOnItemSelectedListener(exchangeSelectedListener);

	}

	/**
	 * Reloads the active tab with the refresh flag, which only changes the progress text to
	 * "Refreshing...".
	 */
	void refresh() {
		if(tabSwitcher.getSelectedIndex() == 0){
			loadData(true,false);
		}else{
			loadData(true,true);
		}
	}

	/**
	 * Without an account nothing happens, not even the progress dialog. The positions request is
	 * sent only once exchangeId is set, and for the "HKG" exchange the last-updated line is
	 * hidden.
	 */
	private void loadData(boolean isRefresh, boolean isTrustBalance) {

		if (accountId == null){
			return;
		}
		showProgressDialog(isRefresh ? "Refreshing..." : "Loading...", true);
		if(isTrustBalance){
			trustBalanceErrorTv.setVisibility(TextView.GONE);
			// Parameters are written into the shared encryptedParams map, and the request reports
			// back through messageHandler.
			encryptedParams.put("ACCOUNT_ID", accountId);
			encryptedParams.put("IS_TRUST_BALANCE","1");
			new PortfolioRequest(messageHandler, context).requestTrustBalance(encryptedParams);
		}else{
			resultTextView.setVisibility(TextView.GONE);
			if (exchangeId != null) {
				encryptedParams.put("exchangeId", exchangeId);
				encryptedParams.put("ACCOUNT_ID", accountId);
				new PortfolioRequest(messageHandler, context).requestPortfolio(encryptedParams);
				if ("HKG".equals(exchangeId)) {
					mTvLastUpdatedTime.setVisibility(View.GONE);
				} else {
					mTvLastUpdatedTime.setVisibility(View.VISIBLE);
				}
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_disclaimer_portfolio:
			openDisclaimer();
			break;
		}
	}
    
    @Override    
    public boolean onKeyDown(int keyCode, KeyEvent event){
     	if (keyCode == KeyEvent.KEYCODE_BACK){		
     		Intent data = new Intent("Complete");		
     		this.setResult(RESULT_OK, data);  	     		
     		this.finish();		
     		TransitionHelper.overrideTransition(context, 0, R.anim.slide_right_out);
     		return true;		
     	}
     	return false; 
     }

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// The menu title becomes the tracking label: "Quote" is tracked as
		// LONG_PRESS_PORTFOLIO_SEARCH_QUOTES, "Trade" as LONG_PRESS_PORTFOLIO_TRADE, and "Details"
		// is not tracked.
		String action = String.valueOf(item.getTitle());

		if(!"Details".equalsIgnoreCase(action)){
			if("Quote".equalsIgnoreCase(action)){
				action = "SEARCH_QUOTES";
			}else{
				action = action.toUpperCase();
			}
			trackScreen("PORTFOLIO", "LONG_PRESS_PORTFOLIO_"+action);
		}
		return super.onContextItemSelected(item);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The views must be initialised before the date check, because openDisclaimer starts an
		// activity over this one.
		super.onCreate(savedInstanceState);
		preferences = new PreferenceStore(this);
		savedDate = preferences.getString("date");

		initViews();
		setupViews();

		// The day format ignores the time, so a saved string equal to today's skips the
		// disclaimer. Any other value opens it and stores today's string.
		SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy");
		currentDate = format.format(new Date());
		if (currentDate.equals(savedDate)) {
			return;
		}
		else {
			openDisclaimer();
			preferences.putString("date", currentDate);
		}
	}
}
