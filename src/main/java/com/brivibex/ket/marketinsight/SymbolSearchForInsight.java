/*
 * Searches stock symbols for the market insight screens and opens the one chosen. onCreate builds
 * the views and then the SymbolSearchView. A search sends one SymbolRequest for a plain exchange,
 * or one per listed exchange when getCountryName gives "RG" for the selected exchange.
 * handleResponse adds each reply's VALUES as SymbolEntry rows through a new SymbolListAdapter over
 * the results list, while handleError, in the RG case, holds back the error until every request
 * sent has failed. A tapped result or suggestion opens TechnicalInsight when launched from
 * technical insight or chart analytics, and StockView otherwise.
 */
package com.brivibex.ket.marketinsight;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import app.ui.BaseMenuActivity;
import app.ui.TransitionHelper;

import com.brivibex.ket.R;
import com.brivibex.ket.exchange.Exchange;
import com.brivibex.ket.marketinsight.revamp.TechnicalInsight;
import com.brivibex.parser.responses.ResponseParser;
import com.brivibex.parser.util.ExternalModifiers;
import com.brivibex.parser.util.StringUtils;

import symbols.SymbolEntry;
import symbols.SymbolListAdapter;
import symbols.SymbolRequest;

import symbolsearch.SymbolSearchView;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

public class SymbolSearchForInsight extends BaseMenuActivity {

    private Button closeButton;
    private TextView titleView;
    private TextView emptyView;
    private TextView resultCountView;
    private ListView resultList;
    private SymbolSearchView searchBar;
    /**
     * Starts as the selected_country extra, then is replaced by the id of the search bar's
     * exchange on each search, exchange change, suggestion or tap; StockView receives it as
     * selected_country.
     */
    String exchangeId = "";
    private String symbol;
    private SymbolListAdapter resultAdapter = null;
    private String initialCountry = "";
    private String selectedExchangeId;
    private boolean isFromMarketInsight = false;
    private boolean isFromTechnicalInsight = false;
    private boolean isFromChartAnalytics = false;
    /**
     * The list handed to each SymbolListAdapter built in handleResponse; the item click reads from
     * it by position.
     */
    private List<SymbolEntry> results = new ArrayList<SymbolEntry>();
    /**
     * Gets one entry per reply, null VALUES included, so in the RG case any reply, even an empty
     * one, stops errors from being reported.
     */
    private List<Hashtable<String, Object>> responseValues = new ArrayList<>();
    /**
     * Holds the EXC modifiers of failed requests in the current search; handleError compares its
     * size with the number of requests sent.
     */
    private List<String> exchangeResponses = new ArrayList<>();

    public SymbolSearchForInsight() {
        new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                selectedExchangeId = Exchange.getInstance(context).getExchangeIds()[position];
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        };
    }


    /**
     * Both branches use request code 1. The TechnicalInsight branch sets result code 166 for this
     * activity and passes the exchange argument; the StockView branch ignores that argument and
     * sends the field exchangeId as selected_country.
     */
    private void openSymbolDetails(String description, String symbolCode, String exchange, String tradeSymbol) {
        if (isFromTechnicalInsight || isFromChartAnalytics) {
            Intent insightIntent = new Intent(SymbolSearchForInsight.this, TechnicalInsight.class);
            insightIntent.putExtra("symbol", symbolCode);
            insightIntent.putExtra("description", description);
            insightIntent.putExtra("exchangeId", exchange);
            insightIntent.putExtra("EXC", searchBar.getExchangeName());
            insightIntent.putExtra("trade_symbol", tradeSymbol);
            insightIntent.putExtra("SOURCE", "SYMBOL_SEARCH");
            setResult(166);

            startActivityForResult(insightIntent, 1);


        } else {
            Intent stockIntent = new Intent(SymbolSearchForInsight.this, StockView.class);
            stockIntent.putExtra("symbol", symbolCode);
            stockIntent.putExtra("description", description);
            stockIntent.putExtra("selected_country", exchangeId);
            stockIntent.putExtra("trade_symbol", tradeSymbol);
            startActivityForResult(stockIntent, 1);
            TransitionHelper.overrideTransition(this, 2130772004, 0);
        }
    }


    /**
     * Old results are cleared before the query is checked, so an empty query leaves the list empty
     * and only shows the dialog.
     */
    private void searchSymbol(String query, String exchangeCode) {
        if (resultAdapter != null) {
            resultAdapter.clearEntries();
            resultAdapter.notifyDataSetChanged();
        }
        String exchangeName = getCountryName(searchBar.getExchangeName());
        Exchange.getInstance(context).getMktInsightCountry(exchangeName);
        if (query.equals("")) {
            showErrorDialog(getResources().getString(R.string.app_name), "Name field is empty");
        } else {

            // All requests share this one params map (of its own, so the stored credentials are
            // not sent along), and the region loop below overwrites "exchangeId" before each send.
            Hashtable<String, Object> searchParams = new Hashtable<>();
            searchParams.put("exchangeId", exchangeCode);
            searchParams.put("symbol", query);

            // Clearing both lists restarts the count that handleError keeps for each search.
            exchangeResponses.clear();
            responseValues.clear();
            emptyView.setVisibility(View.GONE);
            showProgressDialog("Loading...", true);
            if (exchangeName.equalsIgnoreCase("RG")) {
                // One request per exchange of the region
                String[] mktInsightCountryNew = Exchange.getInstance(context).putMktInsightCountryNew();
                // Index 0 is skipped and null slots are not sent. handleError counts the sent
                // requests the same way.
                for (int i = 1; i < mktInsightCountryNew.length; i++) {
                    if (mktInsightCountryNew[i] != null) {
                        String exchId = mktInsightCountryNew[i];
                        searchParams.put("exchangeId", exchId);
                        SymbolRequest request = new SymbolRequest(messageHandler, context);
                        request.send(searchParams);
                    }
                }
            } else {
                SymbolRequest request = new SymbolRequest(messageHandler, context);
                request.send(searchParams);
            }
        }
    }

    private void handleExternalModifier(String modifier) {

    }

    /**
     * Must run after setupViews, because readIntentExtras at the end uses titleView and
     * resultList.
     */
    private void setupSearchBar() {
        LinearLayout searchLayout = (LinearLayout) findViewById(R.id.SearchBar);
        searchBar = new SymbolSearchView(
                this, R.id.SymbolSearchBar, searchLayout, messageHandler, R.id.searchButton, R.id.reload_button) {
            @Override
            protected void onExchangeChanged() {
                // Launched from market insight, an exchange change does nothing; from chart
                // analytics it does nothing while the input is empty.
                if (isFromMarketInsight || (isFromChartAnalytics && searchBar.getInput().getText().toString().equals(""))) {

                } else {
                    if (searchBar.getInput().getText().toString().equals("")) {
                        showErrorDialog(getResources().getString(R.string.app_name), "Name field is empty");
                    } else {
                        exchangeId = Exchange.getInstance(context).getExchangeId(searchBar.getExchangeName());
                        // Technical insight searches again on the new exchange, while other
                        // callers have their input cleared; results and the count are cleared in
                        // both cases.
                        if (isFromTechnicalInsight) {
                            searchSymbol(searchBar.getInput().getText().toString(), exchangeId);
                        } else {
                            getInput().setText("");
                        }
                        if (resultAdapter != null) {
                            resultAdapter.clearEntries();
                            resultAdapter.notifyDataSetChanged();
                        }
                        resultCountView.setVisibility(View.INVISIBLE);
                    }
                }
            }

            @Override
            protected void onSearchAction() {
                // The exchange is read from the search bar at each search, so a change there takes
                // effect even when onExchangeChanged did nothing.
                exchangeId = Exchange.getInstance(context).getExchangeId(searchBar.getExchangeName());
                searchSymbol(searchBar.getInput().getText().toString(), exchangeId);
            }


            // description is used as both the query text and the description. The exchange is the
            // one selected; a suggestion carries no trade symbol, so a freshly created SymbolEntry
            // gives none and StockView looks it up.
            @Override
            public void onSuggestionSelected(String description, String symbolCode) {
                String value = description;
                searchBar.setQueryText(value);
                exchangeId = Exchange.getInstance(context).getExchangeId(searchBar.getExchangeName());
                SymbolEntry data=new SymbolEntry();
                openSymbolDetails(value, symbolCode, exchangeId, data.getTradeSymbol());
            }
        };
        searchBar.getSecondaryButton().setVisibility(View.GONE);
        readIntentExtras();
    }

    /**
     * Reads the launch flags and the starting exchange and query. When present, symbolAddress
     * holds the exchange at index 0 and the symbol at index 1, and the query becomes that symbol,
     * except from technical insight, where the symbol extra is used instead.
     */
    private void readIntentExtras() {
        String[] symbolAddress = getIntent().getStringArrayExtra("symbolAddress");
        isFromMarketInsight = getIntent().getBooleanExtra("IS_FROM_MKT_INSIGHT", false);
        isFromTechnicalInsight = getIntent().getBooleanExtra("IS_FROM_TECHNICAL_INSIGHT", false);
        isFromChartAnalytics = getIntent().getBooleanExtra("IS_FROM_CHART_ANALYTICS_HOME", false);
        if (isFromTechnicalInsight || isFromChartAnalytics) {
            titleView.setText("SEARCH");
        }
        symbol = getIntent().getStringExtra("symbol");
        initialCountry = getIntent().getStringExtra("selected_country");
        exchangeId=initialCountry;
        searchBar.setExchange(exchangeId);
        if (symbolAddress != null) {
            String exchange = symbolAddress[0];
            String sym = symbolAddress[1];
            if (isFromTechnicalInsight) {
                searchBar.setQueryText(symbol);
            } else {
                searchBar.setQueryText(sym);
            }
            Exchange.getInstance(context).getExchangeName(exchange);
        }
        resultList.setOnItemClickListener(itemClickListener);

    }

    /**
     * requestWindowFeature has to come before setContentView, or Android throws.
     */
    private void setupViews() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_symbol_search_insight);
        resultList = (ListView) findViewById(R.id.ResultList);
        resultCountView = (TextView) findViewById(R.id.ResultCount);
        resultCountView.setVisibility(View.INVISIBLE);
        emptyView = (TextView) findViewById(R.id.EmptyText);
        emptyView.setVisibility(View.GONE);
        titleView = (TextView) findViewById(R.id.title_view);
        titleView.setText("MARKET INSIGHT");
        closeButton = (Button) findViewById(R.id.CloseButton);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void handleError(int code, String errorMessage, ExternalModifiers externalModifiers) {
        String[] mktInsightCountryNew = Exchange.getInstance(context).putMktInsightCountryNew();
        String exchangeName = getCountryName(searchBar.getExchangeName());
        if (exchangeName != null && exchangeName.equalsIgnoreCase("RG")) {
            // Each failed request records its EXC modifier.
            String modifier = (String) externalModifiers.getModifier("EXC");
            exchangeResponses.add(modifier);
            // Once any reply has arrived for this search, errors from other exchanges are dropped
            // and only the progress dialog is dismissed.
            if (exchangeResponses != null && !exchangeResponses.isEmpty() && responseValues != null && !responseValues.isEmpty()) {
                Log.d("checking", "not all exchanges data is null");
                dismissProgressDialog();
                return;
            } else {
                resultCountView.setVisibility(View.INVISIBLE);
                // Report the error only once every exchange of the region has failed
                int sentCount = 0;
                // Example: a list of "X", "A", null, "B" gives a count of 2, so the first failure
                // stays silent and the second shows the error; this count must match the sending
                // loop in searchSymbol.
                for (int i = 1; i < mktInsightCountryNew.length; i++) {
                    if (mktInsightCountryNew[i] != null) {
                        sentCount++;
                    }
                }
                if (exchangeResponses.size() == sentCount) {
                    super.handleError(code, errorMessage, externalModifiers);
                }
                if (resultAdapter == null) {
                    return;
                }
                resultAdapter.clearEntries();
                resultAdapter.notifyDataSetChanged();
            }
        } else {
            // Outside RG, every error is reported at once.
            resultCountView.setVisibility(View.INVISIBLE);
            super.handleError(code, errorMessage, externalModifiers);
            if (resultAdapter == null) {
                return;
            }
            resultAdapter.clearEntries();
            resultAdapter.notifyDataSetChanged();
        }
        dismissProgressDialog();
    }

    @Override
    protected void handleResponse(ResponseParser response) {
        // Each reply replaces the adapter with a new one over the same results list and attaches
        // it to the list view.
        super.handleResponse(response);
        String exchangeName = getCountryName(searchBar.getExchangeName());
        Exchange.getInstance(context).getMktInsightCountry(exchangeName);
        resultAdapter = new SymbolListAdapter(SymbolSearchForInsight.this, results);
        resultList.setAdapter(resultAdapter);
        resultAdapter.notifyDataSetChanged();
        Hashtable<String, Object> responseValue = (Hashtable<String, Object>) response.getValue("VALUES");
        responseValues.add(responseValue);
        if (responseValue == null) {
            // This early return leaves the count view as it was.
            dismissProgressDialog();
            return;
        }
        Hashtable<String, String> externalModifier = (Hashtable<String, String>) response.getValue("External Modifier");
        // An External Modifier table is expected whenever VALUES is present.
        String exchange = externalModifier.get("EXC");
        handleExternalModifier(externalModifier.get("EXC"));
            resultCountView.setVisibility(View.VISIBLE);
        // Each key of VALUES maps to one symbol's table of Description, Exchange, Symbol and
        // TradeSymbol; Hashtable enumeration order is unspecified, so the rows are not in key
        // order.
        for (Enumeration<String> e = responseValue.keys(); e.hasMoreElements(); ) {
            String key = e.nextElement();

            Hashtable<String, String> symbolData = (Hashtable<String, String>) responseValue.get(key);

            SymbolEntry data = new SymbolEntry();

            String desc = symbolData.get("Description");


            data.setExchange(symbolData.get("Exchange"));
            data.setDescription(StringUtils.unescape(desc));
            data.setSymbol(symbolData.get("Symbol"));
            data.setExchange(symbolData.get("Exchange"));
            data.setTradeSymbol(symbolData.get("TradeSymbol"));

            resultAdapter.addEntry(data);
            resultAdapter.notifyDataSetChanged();
        }

        if (resultAdapter != null) {
            resultAdapter.notifyDataSetChanged();
        }
        dismissProgressDialog();
    }

    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setupViews();
        setupSearchBar();
    }


    /**
     * Back finishes with RESULT_OK and an intent whose action is "Complete"; other keys return
     * false without calling super.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        /* handle the back button on the phone. */

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent finishIntent = new Intent("Complete");
            setResult(Activity.RESULT_OK, finishIntent);
            finish();
            TransitionHelper.overrideTransition(context,0, 2130772006);
            return true;
        } else {
            return false;

        }

    }

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The row position indexes results directly. exchangeId is refreshed for the StockView
            // branch, while TechnicalInsight gets the entry's own exchange.
            SymbolEntry entry = results.get(position);
            String symbolCode = entry.getSymbol();
            Log.d("symbolDetails", entry.getSymbol());
            exchangeId = Exchange.getInstance(context).getExchangeId(searchBar.getExchangeName());
            String description = entry.getDescription();
            openSymbolDetails(description, symbolCode, entry.getExchange(), entry.getTradeSymbol());
        }

    };

}
