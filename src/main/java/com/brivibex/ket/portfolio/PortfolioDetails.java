/*
 * Shows one position's fields, handed over as a HashMap extra, in a table, and opens the trade
 * screen to buy or sell that symbol. onCreate must run initViews before populateDetails: setTable
 * gives the base class the table that addRow fills. populateDetails also sets exchangeId and
 * symbol, which the buttons read later.
 */
package com.brivibex.ket.portfolio;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TableLayout;
import android.widget.TextView;

import app.ui.ActivityRouter;
import app.ui.ResultTableActivity;
import app.util2.DateFormatter;
import app.util2.NumberFormatter;

import log.Logger;

import com.brivibex.ket.R;
import com.brivibex.parser.util.StringUtils;

import java.util.HashMap;

/**
 * Displays detailed information for individual portfolio item
 */
public class PortfolioDetails extends ResultTableActivity {

    private TextView companyNameView;
    private TableLayout detailsTable;
    private Button buyButton;
    private Button sellButton;
    private TextView titleView;
    /**
     * Taken from the row's own Exchange field, unlike Portfolio, which uses the spinner's
     * exchange.
     */
    private String exchangeId;
    private String symbol;

    private View.OnClickListener buyClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Buy sends "Buy" with ITEM_CLICKED "BUY"; the sell listener sends "Sell" with "SELL".
            gotoTradeScreen("Buy", false);
        }
    };

    private View.OnClickListener sellClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            gotoTradeScreen("Sell", true);
        }
    };

    private void populateDetails() {
        final Intent intent = getIntent();
        // Portfolio.openDetails sends a HashMap copy. Without it the method returns early, leaving
        // the table empty and symbol null, so the buttons do nothing.
        final HashMap<String, String> data = (HashMap<String, String>) intent.getSerializableExtra("portfolioDetails");
        if (null == data)
            return;

        // The map is registered with the base class before the getMenuValue lookups below, which
        // read the same field names.
        setEntityMap(data);

        // Assigning values to Detail field
        final String companyName = data.get("CompanyName");
        companyNameView.setText(StringUtils.unescape(companyName));

        // Every row passes color 0 except Profit/Loss, and only the final Average Price row passes
        // true as its last argument.
        addRow("Date", DateFormatter.formatTimestamp(getMenuValue("Time")), 0, false);
        addRow("A/C No.", getMenuValue("Alias_name"), 0, false);
        exchangeId = getMenuValue("Exchange");
        symbol = getMenuValue("Symbol");

        addRow("Market", getMenuValue("Exchange"), 0, false);
        addRow("Currency", getMenuValue("Currency"), 0, false);
        addRow("Net Quantity", NumberFormatter.formatNumber(getMenuValue("Quantity")), 0, false);
        addRow("Net Amount", NumberFormatter.formatWithDigits(getMenuValue("Total_paid_price"), 3), 0, false);
        final String glv = getMenuValue("GLV");
        final double glvValue = NumberFormatter.parseDouble(glv);
        // A parsed GLV above zero selects the first color and below zero the second. For example,
        // "12.5" gets the first, "-3" the second, and "0" gets 0 like the other rows.
        final int color = (glvValue > 0) ? 0xFF349524 : (glvValue < 0) ? 0xFFD64545 : 0;
        final String profitStr = NumberFormatter.formatWithDigits(glv, 3);
        addRow("Profit/Loss", profitStr, color, false);
        addRow("Last Price", NumberFormatter.formatWithDigits(getMenuValue("LAST"), 3), 0,
                false);
        addRow("Mkt Value",
                NumberFormatter.formatWithDigits(
                        getMenuValue("Total_Market_Price"), 3), 0, false);
        // Average price uses 4 digits, while the other amounts use 3.
        addRow("Average Price",
                NumberFormatter.formatWithDigits(getMenuValue("BuyAveragePrice"), 4), 0,
                true);
    }

    /**
     * Sends the symbol with the exchange from the details map; a blank symbol after trimming makes
     * the button do nothing.
     */
    private void gotoTradeScreen(final String title, boolean isSellenabled) {
        final String symbol = getSymbol();
        if (symbol.equals(""))
            return;

        String[] quoteParams = new String[2];
        Logger.log("KET gotoTradeScreen exchangeId ======= " + exchangeId);
        quoteParams[0] = exchangeId;
        quoteParams[1] = symbol;

        Intent intent = new Intent(this, ActivityRouter.getActivityClass("TRADE"));
        intent.putExtra("symbolAddress", quoteParams);
        intent.putExtra("action", title);
        intent.putExtra("ITEM_CLICKED", isSellenabled?"SELL":"BUY");

        startActivityForResult(intent, 1);
    }

    private void initViews() {
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.portfolio_details);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
                R.layout.custom_header_details);
        companyNameView = (TextView) findViewById(R.id.detail_cell);
        detailsTable = (TableLayout) findViewById(R.id.detailsTable);
        sellButton = (Button)findViewById(R.id.sellBtn);
        buyButton = (Button)findViewById(R.id.buyBtn);
        titleView = (TextView)findViewById(R.id.screen_title);
        titleView.setText("DETAILS");

        buyButton.setOnClickListener(buyClickListener);
        sellButton.setOnClickListener(sellClickListener);
        setTable(detailsTable);
    }

    protected String getSymbol() {
        // A null symbol becomes empty, so gotoTradeScreen can compare without a null check.
        return symbol != null ? symbol.trim() : "";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
        populateDetails();
    }
}
