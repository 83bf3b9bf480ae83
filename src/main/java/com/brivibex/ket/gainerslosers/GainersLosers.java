/*
 * Shows an exchange's top gainers and losers, by value or by percent change, as a table of quotes
 * that updates live. Picking an exchange in the spinner or one of the four filter buttons sets
 * exchangeId, exchangeName or gainersLosersType and calls refreshQuotes, which stops streaming and
 * sends a new request. handleResponse then rebuilds the rows in quoteItems and records each symbol
 * address's row index in symbolPositions. The scroll listener subscribes the visible symbols for
 * streaming, and handleStreamingResponse uses symbolPositions to update the matching row in place.
 * Tapping a row opens a quote screen and openTrade opens a trade screen, each given the exchange
 * id and the row's symbol address.
 */
package com.brivibex.ket.gainerslosers;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.brivibex.ket.R;
import com.brivibex.ket.account.AccountDetails;
import com.brivibex.ket.exchange.Exchange;
import com.brivibex.ket.quote.SearchQuotes;
import com.brivibex.parser.responses.ResponseParser;
import com.brivibex.parser.util.ExternalModifiers;
import com.brivibex.parser.util.StringUtils;

import app.util2.DateFormatter;
import app.util2.NumberFormatter;
import ui.MarketRow;
import ui.RowAdapter;
import tabs.ClickableOption;
import tabs.OptionPopup;
import ui.ExchangeRequest;
import app.ui.ActivityRouter;
import common.BaseActivity;
import app.ui.TransitionHelper;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * UI for a list of gainer and losers  
 *
 */
public class GainersLosers extends BaseActivity {



	/**
	 * secondarySpinner is looked up but kept INVISIBLE on this screen; only exchangeSpinner drives
	 * requests.
	 */
	private Spinner exchangeSpinner,secondarySpinner;
	private Button gainersValueButton;
	private Button losersValueButton;
	private Button gainersPercentButton;
	private Button losersPercentButton;
	
    private ImageButton refreshButton;
	private TextView lastUpdatedText;
	private TextView statusText;
	private ListView quotesList;
	private TextView disclaimerText;
	/**
	 * bindColumnHeaders reads these header texts by index, so the order here pairs with the order
	 * of its calls.
	 */
	private String [] columnNames={"Name","Last","Bid","Volume","Change (%)","Ask"};


	/**
	 * These are the fallback texts, one per filter type, that getDefaultMessage returns when a
	 * response has no rows or an error has a nonzero status.
	 */
	private String  gainersValueMessage="No data available";
	private String  losersValueMessage="No data available";
	private String  gainersPercentMessage="No data available";
	private String  losersPercentMessage="No data available";
	private String exchangeName;	
	private String exchangeId;
	/**
	 * Holds one of "gainer_value", "loser_value", "gainer_percent" or "loser_percent" and is sent
	 * as the gainerLosers request parameter. It stays null until a filter option sets it, and
	 * refreshQuotes sends nothing before then.
	 */
	protected String gainersLosersType;

	/**
	 * Every RowAdapter is built on this one list. Its positions are the list positions that
	 * openQuote, openTrade and the scroll listener index into.
	 */
	private List <MarketRow> quoteItems;

	private RowAdapter quotesAdapter = null;
	private MarketRow currentItem = null;
	/**
	 * Maps an exchange id to a String[] of symbol keys; loadSymbols builds rows in that array's
	 * order.
	 */
	private Hashtable symbolsByExchange =new Hashtable();
	private String[] exchangeIds = null;
	/**
	 * Maps a symbol address to its row index and is rebuilt on every load. A streaming update
	 * finds its row with one lookup instead of a scan.
	 */
	private Hashtable<String, Integer> symbolPositions = new Hashtable<String, Integer>();
	/**
	 * sets up the layout and the listeners on creation 
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initLayout must run first, because setupListeners attaches adapters and listeners to the
		// views it looks up.
		initLayout();
		setupListeners();

	}

	private void setupFilterButtons() {


		// Each of the four options stores its type string and reloads with isUpdating false, so
		// the progress dialog reads "Loading...".
		ClickableOption gainersValueOption = new ClickableOption(gainersValueButton) {
			@Override
			public void onSelected() {
				gainersLosersType="gainer_value";
				refreshQuotes(false);
			}
		};
		gainersValueOption.setNormalBackground(getDrawableById(R.drawable.btn_common_bgnd_changepct));
		gainersValueOption.setSelectedBackground(getDrawableById(R.drawable.btn_common_bgnd_changepct_selected));
		gainersValueOption.setNormalTextColor(Color.BLACK);
		gainersValueOption.setSelectedTextColor(Color.BLACK);

		ClickableOption loserValueOption = new ClickableOption(losersValueButton) {
			@Override
			public void onSelected() {
				gainersLosersType="loser_value";
				refreshQuotes(false);
			}
		};
		loserValueOption.setNormalBackground(getDrawableById(R.drawable.btn_common_bgnd_low));
		loserValueOption.setSelectedBackground(getDrawableById(R.drawable.btn_common_bgnd_low_selected));
		loserValueOption.setNormalTextColor(Color.BLACK);
		loserValueOption.setSelectedTextColor(Color.BLACK);
		
		ClickableOption gainersPercentOption = new ClickableOption(gainersPercentButton) {
			@Override
			public void onSelected() {
				gainersLosersType="gainer_percent";
				refreshQuotes(false);
			}
		};
		gainersPercentOption.setNormalBackground(getDrawableById(R.drawable.btn_common_bgnd_low));
		gainersPercentOption.setSelectedBackground(getDrawableById(R.drawable.btn_common_bgnd_low_selected));
		gainersPercentOption.setNormalTextColor(Color.BLACK);
		gainersPercentOption.setSelectedTextColor(Color.BLACK);
		
	
		ClickableOption losersPercentOption = new ClickableOption(losersPercentButton) {
			@Override
			public void onSelected() {				
				gainersLosersType="loser_percent";
				refreshQuotes(false);
			}
		};
		losersPercentOption.setNormalBackground(getDrawableById(R.drawable.btn_common_bgnd_volume));
		losersPercentOption.setSelectedBackground(getDrawableById(R.drawable.btn_common_bgnd_volume_selected));
		losersPercentOption.setNormalTextColor(Color.BLACK);
		losersPercentOption.setSelectedTextColor(Color.BLACK);
		
		

		ClickableOption[] options = {
				gainersValueOption,
				loserValueOption,
				gainersPercentOption,
				losersPercentOption

		};
		// Index 0 in this array is the gainers-by-value option.
		new OptionPopup(options).setSelectedIndex(0);
	}

	private String getDefaultMessage() {
		String message=null;
		// gainersLosersType must be non-null here, because equals is called on it. Any value other
		// than the first three falls through to the losers-percent message.
		if(gainersLosersType.equals("gainer_value"))
		{
			message=this.gainersValueMessage;
		}
		else if (gainersLosersType.equals("loser_value"))
		{
			message=this.losersValueMessage;
		}
		else if (gainersLosersType.equals("gainer_percent"))
		{
			message=this.gainersPercentMessage;
		}
		else
		{
			message=this.losersPercentMessage;
		}
		return message;
	}

	private void loadSymbols(String exchId) {
		if(quotesAdapter!=null)
			quotesAdapter.clearRows();
		if(symbolPositions!=null)
			symbolPositions.clear();
		// symbolsByExchange needs an array for exchId. Row i is built from symbols[i], so rows
		// follow that array's order rather than hashtable order.
		final String[] symbols=(String[])(this.symbolsByExchange.get(exchId));
		

		// Reads VALUES from the response already held by the parser instead of sending a request;
		// if it has none, the list stays cleared.
		Hashtable values=(Hashtable)getResponseParser().getValue("VALUES");
		if(values==null)
			return; 
		// add rows
		String[] mktSymbols=new String[symbols.length];		
		Enumeration v =values.keys();
		for(int i = 0 ; i < symbols.length ; i++){
			Hashtable marketSummary=(Hashtable)values.get(symbols[i]);
			currentItem = new MarketRow();


			// open value will be used as symbol value;

			String symAddrr= (String) marketSummary.get("Symbol");
			// The row's open field carries the symbol address. openQuote, openTrade and the
			// streaming subscription all read it back with getOpen.
			currentItem.setOpen(symAddrr);
			symbolPositions.put(symAddrr, i);
			mktSymbols[i]=symAddrr;

			String symbol=(String) marketSummary.get("Description");
			symbol=StringUtils.unescape(symbol);
			currentItem.setSymbol(symbol);		

			String last=(String) marketSummary.get("Last");
			last= NumberFormatter.formatWithDigits(last, 3);
			currentItem.setLast(last);

			String nominalChange=(String) marketSummary.get("BidPrice");
			nominalChange= NumberFormatter.formatWithDigits(nominalChange, 3);
			// Row fields are reused for other data: the bid goes in the change-percent slot, the
			// ask in high and the combined change text in low, and the column order in
			// bindColumnHeaders matches this mapping.
			currentItem.setChangePct(nominalChange);

			String volume=(String) marketSummary.get("Volume");
			volume=NumberFormatter.formatNumber(volume);
			currentItem.setVolume(volume);

			String change=(String) marketSummary.get("Change");
			String changePct=(String) marketSummary.get("ChangePercent");
			// A leading plus is dropped before formatting, while a minus sign is kept. change and
			// changePct must not be null, since startsWith is called on them.
			if(change.startsWith("+"))
				change = change.substring(1);
			if(changePct.startsWith("+"))
				changePct = changePct.substring(1);

			change= NumberFormatter.formatWithDigits(change, 3);
			changePct= NumberFormatter.formatWithDigits(changePct, 3);

			currentItem.setChange(change);

			// For example, if change formats to "1.250" and changePct to "0.800", the low field
			// becomes "1.250 (0.800%)".
			change=change+" ("+changePct+"%)";
			currentItem.setLow(change);

			String ask=(String) marketSummary.get("AskPrice");
			ask= NumberFormatter.formatWithDigits(ask, 3);
			currentItem.setHigh(ask);				

			quotesAdapter.addRow(currentItem);
			quotesAdapter.notifyDataSetChanged();
		}
		// Tells the scroll listener to subscribe the visible symbols on its next onScroll call.
		quoteSubscriptionPending = true;

	}


	private void linkifyDisclaimer(TextView textView) {
		String text = AccountDetails.getInstance(context).getNvdrDisclaimer();
		// The disclaimer is split into display text before the first '|' and a URL after it.
		final String[] parts = text.split("\\|");

		textView.setText(parts[0]);

		// Accepts every match, so each occurrence of "here" becomes a link.
		Linkify.MatchFilter matchFilter = new Linkify.MatchFilter() {
			public final boolean acceptMatch(CharSequence s, int start, int end) {
				return true;
			}
		};
		// Ignores the matched word and returns parts[1] as the link target. It runs only when
		// "here" matches, so such a disclaimer needs a '|' part.
		Linkify.TransformFilter transformFilter = new Linkify.TransformFilter() {
			public final String transformUrl(final Matcher match, String url) {
				return parts[1];
			}
		};

		Pattern pattern = Pattern.compile("here");
		String scheme = "http://";
		Linkify.addLinks(textView, pattern, scheme, matchFilter, transformFilter);


	}

	/**
	 * set titles for columns of the dataList
	 */
	private void bindColumnHeaders() {
		// Each header gets its columnNames text and gravity: the name and volume columns are
		// left-aligned and the others right-aligned.
		styleTextView((TextView) findViewById(R.id.sc_col_rtrade_sym_val),
				columnNames[0], 0.8f, 5, 0, 5, 0, Gravity.LEFT);
		styleTextView((TextView) findViewById(R.id.sc_col_rtrade_last_val),
				columnNames[1], 1.0f, 5, 0, 5, 0, Gravity.RIGHT);
		styleTextView((TextView) findViewById(R.id.sc_col_rtrade_bid_val),
				columnNames[2], 1.0f, 5, 0, 5, 0, Gravity.RIGHT);
		styleTextView((TextView) findViewById(R.id.sc_col_rtrade_volume_val),
				columnNames[3], 0.8f, 5, 0, 5, 0, Gravity.LEFT);
		styleTextView((TextView) findViewById(R.id.sc_col_rtrade_ask_val),
				columnNames[4], 1.0f, 5, 0, 5, 0, Gravity.RIGHT);
		styleTextView((TextView) findViewById(R.id.sc_col_rtrade_chg_val),
				columnNames[5], 1.0f, 5, 0, 5, 0, Gravity.RIGHT);
		
	}
	/**
	 * set listeners for components of the page
	 */
	private void setupListeners() {




		Exchange e = Exchange.getInstance(context);
		String[] exchanges = e.getExchangeNames();
		ArrayAdapter<String> exchangeAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item,  exchanges);
		exchangeAdapter.setDropDownViewResource(R.layout.common_spinner_dropdown_item);
		// The selection position is used later to index Exchange.getExchangeIds(), so the names
		// array and the ids array must be parallel.
		exchangeSpinner.setAdapter(exchangeAdapter);
		exchangeSpinner.setOnItemSelectedListener(exchangeSelectedListener);
	
		quoteItems = new ArrayList<MarketRow>();
		quotesList.setOnItemClickListener(itemClickListener);
		// Long-pressing a row opens a context menu; onContextItemSelected records which action was
		// picked.
		registerForContextMenu(quotesList);
		refreshButton.setOnClickListener(refreshClickListener);
		this.setupFilterButtons();
		attachScrollListener(quotesList);
	}

	private View.OnClickListener refreshClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

			// isUpdating true makes the progress text "Refreshing..." instead of "Loading...".
			refreshQuotes(true);
		}
	};


	private void initLayout() {
		// Android requires window features to be requested before setContentView; the custom title
		// layout is applied right after it.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.gainers_losers_layout);
		// set title bar layout
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.common_title_bar);
		bindColumnHeaders();
		refreshButton = (ImageButton) findViewById(R.id.home_title_bar_refresh_icon);
		lastUpdatedText=(TextView) findViewById(R.id.gl_time_lbl);
		statusText=(TextView)findViewById(R.id.gl_status_label);
		exchangeSpinner = (Spinner) findViewById(R.id.gl_exchange_spnr);
		secondarySpinner = (Spinner) findViewById(R.id.gl_index_spnr);
		// INVISIBLE keeps the spinner's space in the layout, so other views do not shift.
		secondarySpinner.setVisibility(View.INVISIBLE);
		
		gainersValueButton=(Button) findViewById(R.id.gl_gainerval_button);
		losersValueButton=(Button) findViewById(R.id.gl_loserval_button);
		gainersPercentButton=(Button) findViewById(R.id.gl_gainerpct_button);
		losersPercentButton=(Button) findViewById(R.id.gl_loserpct_button);

		quotesList = (ListView) findViewById(R.id.gl_values_list);
		disclaimerText=(TextView) findViewById(R.id.gl_bottom_msg_lbl);
		// The disclaimer stays hidden until an exchange that has one is selected.
		disclaimerText.setVisibility(View.GONE);
		LinearLayout footer=(LinearLayout) findViewById(R.id.gl_footer_layout);
		footer.setVisibility(View.GONE);

	}
	/**
	 *  displays the given message, or the default message when the status code is not 0, and clears the list
	 * @param statusCode status code of the response
	 * @param message status message of the response
	 * @param externalModifiers external modifiers of the response
	 */
	@Override
	protected void handleError(int statusCode, String message, ExternalModifiers externalModifiers) {
		String s="";
		// With status 0 the server's own message is shown; any other status shows the default text
		// for the current filter type.
		if(statusCode==0)
		{
			s=message;
		}				
		else
		{
			s=getDefaultMessage();
	
		}	
		statusText.setText(s);
		statusText.setVisibility(View.VISIBLE);
		// quotesAdapter is null until the first handleResponse, so there are no rows to clear
		// before then.
		if (quotesAdapter==null)
			return;
		quotesAdapter.clearRows();
		quotesAdapter.notifyDataSetChanged();

		return;
	}

	/**
	 * Implement click functionality of the list items
	 * @param pos is the index of the selected row
	 */
	@Override
	protected void openQuote(int pos) {


		Intent page = new Intent(this, SearchQuotes.class);
		// quoteItems backs the adapter, so pos indexes the same row the user tapped.
		MarketRow item = quoteItems.get(pos);

		// Rows whose name starts with "--" open nothing.
		if(item.getSymbol().startsWith("--"))
			return ;

		// The quote screen gets a two-element array of the exchange id and the symbol address,
		// with request code 1.
		page.putExtra("symbolAddress", new String[] { exchangeId ,item.getOpen()});
		startActivityForResult(page, 1);
	}

	//clicking on the row
	private OnItemClickListener itemClickListener = new OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> l, View v, int position, long id) {
			openQuote(position);			
		}
	};

	private OnItemSelectedListener exchangeSelectedListener = new OnItemSelectedListener() {
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int pos,
				long id) {


			statusText.setVisibility(View.GONE);
			SpinnerAdapter adapter = exchangeSpinner.getAdapter();
			int length = adapter.getCount();
			if (length < 0)
				return;
			// "ARCA" shows a plain-text disclaimer, "SET" shows one with a link, and any other
			// exchange hides it.
			if(exchangeSpinner.getSelectedItem().toString().equalsIgnoreCase("ARCA"))
			{
				// Clearing the movement method stops link handling that a previous "SET" selection
				// turned on.
				disclaimerText.setMovementMethod(null);
				disclaimerText.setVisibility(View.VISIBLE);
				AccountDetails accountDetails = AccountDetails.getInstance(context);
				String arcaDisclaimerMsg =accountDetails.getArcaDisclaimer();
				disclaimerText.setText(arcaDisclaimerMsg);
			}
			else if(exchangeSpinner.getSelectedItem().toString().equalsIgnoreCase("SET"))
			{
				disclaimerText.setMovementMethod(LinkMovementMethod.getInstance());
				disclaimerText.setVisibility(View.VISIBLE);
				linkifyDisclaimer(disclaimerText);
			}
			else{
				disclaimerText.setVisibility(View.GONE);
			}
			exchangeName=exchangeSpinner.getSelectedItem().toString();
			// exchangeName and exchangeId are set before refreshQuotes, which sends a request only
			// when both and the type are non-null.
			exchangeId=Exchange.getInstance(context).getExchangeIds()[pos];
			refreshQuotes(false);
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {			
		}

	};




	@Override
	protected void openTrade(int pos) {
		Intent trade = new Intent(this, ActivityRouter.getActivityClass("TRADE"));
		// get selected item and extract info required for the trade screen
		MarketRow item = quoteItems.get(pos);
		// Unlike openQuote, this skips any row whose name contains "--" anywhere.
		if(item.getSymbol().contains("--"))
			return ;
		String symbolAddr = item.getOpen();
		trade.putExtra("symbolAddress", new String[] { this.exchangeId, symbolAddr });
		startActivityForResult(trade, 1);
	}	
	private OnItemSelectedListener fundSelectionListener = new OnItemSelectedListener() {
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int pos,
				long id) {




			// Rebuilds rows from cached symbols for the exchange id at pos in exchangeIds;
			// exchangeIds must be filled and parallel to this spinner's items.
			loadSymbols(exchangeIds[pos]);

		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {			
		}

	};

	@Override
	protected void handleResponse(ResponseParser pullResponse){
		// The base handler runs first, before the old rows are dropped and a new adapter is bound.
		super.handleResponse(pullResponse);
		// iterate the elements of the response and populate the data list
		String lastUpdated;  
		if(this.quotesAdapter!=null)
			quotesAdapter.clearRows();
		lastUpdated = DateFormatter.formatTime(2);
		lastUpdatedText.setText("Last updated at " + lastUpdated);

		// A fresh RowAdapter is built on the same quoteItems list for every response; openQuote
		// and openTrade look rows up in that list by position.
		quotesAdapter = new RowAdapter(this,quoteItems,getScreenWidth());
		quotesList.setAdapter(quotesAdapter);
		Hashtable values=(Hashtable)pullResponse.getValue("VALUES");


		// A missing or empty VALUES table shows the default message for the current filter type
		// instead of rows.
		if(values != null && values.size() >= 1 ){
			if (symbolPositions!=null)
				symbolPositions.clear();
			String[] mktSymbols=new String[values.size()];
			int j=0;
			// Hashtable key enumeration has no defined order, so row order, and each index saved
			// in symbolPositions, follows the table rather than the server's ranking.
			Enumeration v =values.keys();
			while(v.hasMoreElements()){
				String key = (String)v.nextElement();
				Hashtable marketSummary=(Hashtable)values.get(key);
				currentItem = new MarketRow();


				// open value will be used as symbol value;

				String symAddrr= (String) marketSummary.get("Symbol");
				currentItem.setOpen(symAddrr);
				symbolPositions.put(symAddrr, j);
				mktSymbols[j++]=symAddrr;

				String symbol=(String) marketSummary.get("Description");
				symbol=StringUtils.unescape(symbol);
				currentItem.setSymbol(symbol);		

				String last=(String) marketSummary.get("Last");
				last= NumberFormatter.formatWithDigits(last, 3);
				currentItem.setLast(last);

				String nominalChange=(String) marketSummary.get("BidPrice");
				nominalChange= NumberFormatter.formatWithDigits(nominalChange, 3);
				currentItem.setChangePct(nominalChange);

				String volume=(String) marketSummary.get("Volume");
				volume=NumberFormatter.formatNumber(volume);
				currentItem.setVolume(volume);

				String change=(String) marketSummary.get("Change");
				String changePct=(String) marketSummary.get("ChangePercent");
				if(change.startsWith("+"))
					change = change.substring(1);
				if(changePct.startsWith("+"))
					changePct = changePct.substring(1);

				change= NumberFormatter.formatWithDigits(change, 3);
				changePct= NumberFormatter.formatWithDigits(changePct, 3);

				currentItem.setChange(change);

				change=change+" ("+changePct+"%)";
				currentItem.setLow(change);

				String ask=(String) marketSummary.get("AskPrice");
				ask= NumberFormatter.formatWithDigits(ask, 3);
				currentItem.setHigh(ask);				

				quotesAdapter.addRow(currentItem);
				quotesAdapter.notifyDataSetChanged();
			}
			// A new list needs a fresh subscription, which the scroll listener sends on its next
			// onScroll.
			quoteSubscriptionPending = true;

		}
		else{
			statusText.setVisibility(View.VISIBLE);
			statusText.setText(getDefaultMessage());
		}

	}



	/**
	 * handles a streaming quote update for a row in the list.
	 * @param pullResponse response object.
	 */
	@Override
	protected void handleStreamingResponse(ResponseParser pullResponse) {
		String lastUpdated ;
		lastUpdated = DateFormatter.formatTime(2);
		lastUpdatedText.setText("Last updated at " + lastUpdated);
		// Quotes is a positional record: 0 is the symbol address, 1 the last price, 7 the ask, 8
		// the bid and 11 the volume.
		String[] record = (String[])pullResponse.getValue("Quotes");
		if(record == null) return;
		String symbolAddress = record[0];
		// Updates for symbols not in the current list are dropped.
		if (!symbolPositions.containsKey(symbolAddress))
			return;
		Hashtable modifierHashtable =(Hashtable)pullResponse.getValue("External Modifier");

		// The change values come from the external modifiers rather than the record and are shown
		// without formatting.
		String changePercent =(String) modifierHashtable.get("CHANGE_PERCENT");
		String change =(String) modifierHashtable.get("CHANGE");


		currentItem=(MarketRow)quotesAdapter.getItem(symbolPositions.get(symbolAddress));
		if(currentItem==null) return;
		currentItem.setLast(NumberFormatter.formatWithDigits(record[1],3));
		currentItem.setChangePct(NumberFormatter.formatWithDigits(record[8],3));
		currentItem.setVolume(NumberFormatter.addGroupingSeparators(record[11],3));
		currentItem.setChange(change);

		// No space goes before the bracket here, so "1.25" and "0.8" give "1.25(0.8%)", which
		// differs from the full-load format.
		change =change+"("+changePercent+"%)";
		currentItem.setLow(change);

		currentItem.setHigh(NumberFormatter.formatWithDigits(record[7],3));

		quotesAdapter.notifyDataSetChanged();

	}

	public AbsListView.OnScrollListener attachScrollListener (final ListView listView) {
		AbsListView.OnScrollListener mScrollListener =
		new AbsListView.OnScrollListener() {
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// No visible rows means there is nothing to subscribe.
				if (visibleItemCount < 1)
				return;
				// Rebuilds the visible address list on each scroll from the first to the last
				// visible position, inclusive.
				visibleSymbols.clear();
				int firstPos = listView.getFirstVisiblePosition();
				int lastPos = listView.getLastVisiblePosition();
				for (int i = firstPos; i <= lastPos; ++i) {
				String symbolAddress = quoteItems.get(i).getOpen();
				visibleSymbols.add(symbolAddress);
				}
				// The first scroll after a load subscribes once and clears the flag, so later
				// scroll events do not resend it.
				if (quoteSubscriptionPending ) {
					subscribeStreamingList("quote", visibleSymbols);
					quoteSubscriptionPending = false;
				}
			}
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Whenever scrolling stops, the rows now in view are subscribed again.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					subscribeStreamingList("quote", visibleSymbols);
				}
			}
		};
	listView.setOnScrollListener(mScrollListener);
	return mScrollListener;
	}
	/**
	 * Set after each load and cleared by the scroll listener after the first subscription.
	 */
	boolean quoteSubscriptionPending = true;
	/**
	 * Holds the symbol addresses of the rows in view, which the scroll listener shares between its
	 * two callbacks.
	 */
	private Vector visibleSymbols = new Vector();

	/**
	 * Requests the gainers/losers list for the selected exchange and type
	 */
	protected void refreshQuotes(boolean isUpdating) {


		// For exchange id "HKG" the last-updated time is hidden; for all others it is shown.
		if(exchangeId!=null && ("HKG".equals(exchangeId))){
			lastUpdatedText.setVisibility(View.GONE);
		}
		else{
			lastUpdatedText.setVisibility(View.VISIBLE);
		}

		if(quotesAdapter!=null)
		{			
			quotesAdapter.clearRows();
			quotesAdapter.notifyDataSetChanged();

		}
		updateStatus(null);
		statusText.setVisibility(View.GONE);
		secondarySpinner.setVisibility(View.INVISIBLE);


		// create the header data required for the service
		if(exchangeName != null && exchangeId!=null && gainersLosersType!=null){


			// Stops the streams for the old rows before a new list replaces them.
			unsubscribeStreaming();
			// encryptedParams comes from the base class and is reused, so each put overwrites the
			// value from the previous request.
			encryptedParams.put("countryCode", "SG");
			encryptedParams.put("exchangeId",exchangeId);
			encryptedParams.put("exchangeName",exchangeName);
			encryptedParams.put("gainerLosers", gainersLosersType);
			String msg=isUpdating ? "Refreshing..." : "Loading...";
			showProgressDialog(msg, true);
			(new ExchangeRequest(messageHandler,context)).sendGainersLosersRequest(encryptedParams);
		}

	}
	/**
	 * invoked when a context menu for an item in a ListView is selected; logs the selected action
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {

		String clickedView=String.valueOf(item.getTitle());
		String view="";
		// A "Quote" title is logged as SEARCH_QUOTES and any other title is uppercased; for
		// example "Trade" gives LONG_PRESS_GAINERS_LOSERS_TRADE.
		if("Quote".equalsIgnoreCase(clickedView)){
			view="SEARCH_QUOTES";
		}
		else{
			view=clickedView.toUpperCase();
		}
		trackScreen("GAINERS_LOSERS", "LONG_PRESS_GAINERS_LOSERS_"+view);


		return super.onContextItemSelected(item);
	}
	/**
	 * finishes the screen on pressing BACK  button
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Back returns RESULT_OK with an Intent whose action is "Complete", finishes the
			// screen and then applies the leave animation.
			setResult(RESULT_OK,new Intent("Complete"));
			finish();			
			TransitionHelper.overrideTransition(context, 0, R.anim.animation_leave_back_pop);
			return true;
		}
		// Any other key returns false and is not handled here.
		return false;

	}

	
}
