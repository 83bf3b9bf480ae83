/*
 * Shows a confirmation screen for amending an order and passes the user's choice back to the
 * caller as an activity result. onCreate builds the views, then initData reads the order map, the
 * requested quantity, the old and new price and quantity, and the token from the launching intent.
 * When both the map and the quantity are present, it fills the table through populateDetails.
 * Confirm returns code 60 with the order map, quantity, prices, token, password and exchange,
 * while cancel returns 61 with no data. populateDetails also sets exchangeCode and may reformat
 * newPrice, and the confirm handler sends both back.
 */
package com.brivibex.ket.vieworders.edit;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TableLayout;
import android.widget.TextView;

import app.ui.ResultTableActivity;

import com.brivibex.app.AppVariables;
import com.brivibex.data.Accounts;
import com.brivibex.ket.R;
import com.brivibex.ket.exchange.Exchange;
import com.brivibex.parser.util.StringUtils;

import app.util2.NumberFormatter;

import java.util.HashMap;

public class EditOrder extends ResultTableActivity {

    /**
     * Order fields from the launching intent's orderDetails extra, handed to setEntityMap and
     * returned on confirm.
     */
    HashMap orderDetails;
    private Button confirmButton, cancelButton;
    private TextView descriptionText;
    private String quantity;
    private String prevQty;
    private String prevPrice;
    private String newPrice;
    private String tokenId;

    /**
     * Set only in populateDetails from the order's Exchange value, so it stays null if the table
     * was never filled.
     */
    private String exchangeCode;

    private View.OnClickListener confirmListener = new View.OnClickListener() {
        public void onClick(View v) {
            trackScreen("VIEW_ORDERS", "AMEND_ORDER_CONFIRM_SCREEN_CONFIRM_CLICK");
            Intent data = new Intent();
            data.putExtra("Quantity", quantity);
            data.putExtra("password", getIntent().getStringExtra("password"));
            data.putExtra("orderdetails", orderDetails);
            Exchange exchanges = Exchange.getInstance(context);
            String exchangeId = exchanges.getExchangeId(exchangeCode);
            // Sends the exchange ID that Exchange maps the shown code to; when the lookup gives
            // null or an empty string, the code itself is sent instead.
            data.putExtra("Exchange", exchangeId != null && !"".equals(exchangeId) ? exchanges.getExchangeId(exchangeCode) : exchangeCode);
            data.putExtra("Prev_Qty", prevQty);
            data.putExtra("Prev_Price", prevPrice);
            data.putExtra("New_Price", newPrice);
            data.putExtra("TOKEN_ID", tokenId);
            // Result code 60 tells the caller the amendment was confirmed; 61 in cancelListener
            // means it was dropped.
            setResult(60, data);
            EditOrder.this.finish();
        }
    };

    private View.OnClickListener cancelListener = new View.OnClickListener() {
        public void onClick(View v) {
            trackScreen("VIEW_ORDERS", "AMEND_ORDER_CONFIRM_SCREEN_CANCEL_CLICK");
            setResult(61);
            EditOrder.this.finish();
        }
    };


    /**
     * Fills the description and the table rows, reading each value with getMenuValue after
     * setEntityMap has been given the order map. Only the last row passes true as addRow's final
     * argument.
     */
    private void populateDetails() {
        String desc = getMenuValue("Description");
        desc = StringUtils.unescape(desc);
        descriptionText.setText(desc);
        String value;
        int valueColor;

        addRow("Trading A/C", Accounts.getInstance(context).getCurrentAccountId(), 0, false);
        addRow("Symbol", getMenuValue("Symbol"), 0, false);
        addRow("Order ID", getMenuValue("Order Id"), 0, false);
        value = getMenuValue("Action");
        // Actions starting with B get one color and all others another; SS is then relabelled
        // Short Sell and keeps the non-B color.
        if (value.startsWith("B")) {
            valueColor = 0xff349524;
        } else {
            valueColor = 0xffd64545;
        }
        if (value.equalsIgnoreCase("SS")) {
            value = "Short Sell";
        }
        addRow("Action", value, valueColor, false);

        // A new price from the intent wins over the order's Limit Price. It is formatted to three
        // digits and written back into newPrice, so the confirm result carries the same text the
        // row shows.
        if (newPrice != null && !"".equals(newPrice)) {
            value = NumberFormatter.formatWithDigits(newPrice, 3);
            newPrice = value;
        } else {
            value = getMenuValue("Limit Price");
            value = NumberFormatter.formatWithDigits(value, 3);
        }

        addRow("Price", value, 0, false);
        addRow("Qty Filled", NumberFormatter.formatNumber(getMenuValue("FilledQuantity")), 0, false);
        // This row shows the quantity passed in the intent, not the order's own Quantity field.
        addRow("Quantity", NumberFormatter.formatNumber(quantity), 0, false);
        addRow("Status", getMenuValue("Status"), 0, false);
        addRow("Submit Time", getMenuValue("Received Time"), 0, false);
        
        // Stored for the confirm handler, which converts it to an exchange ID.
        exchangeCode = getMenuValue("Exchange");
        addRow("Exchange", exchangeCode, 0, false);

        addRow("Currency", getMenuValue("Currency"), 0, false);
        addRow("Payment Mode", getMenuValue("Payment Mode"), 0, true);
    }


    private void initData() {
        confirmButton.setOnClickListener(confirmListener);
        cancelButton.setOnClickListener(cancelListener);
        applyFocusColor(confirmButton);
        applyFocusColor(cancelButton);
        orderDetails = (HashMap) getIntent().getSerializableExtra("orderDetails");
        quantity = getIntent().getStringExtra("quantity");
        prevQty = getIntent().getStringExtra("Prev_Qty");
        prevPrice = getIntent().getStringExtra("Prev_Price");
        newPrice = getIntent().getStringExtra("New_Price");
        tokenId = getIntent().getStringExtra("TOKEN_ID");
        // Both the map and the quantity must be present; otherwise the table stays empty and
        // exchangeCode stays null, while the buttons still work.
        if (orderDetails != null && quantity != null) {
            setEntityMap(orderDetails);
            populateDetails();
        }
    }


    private void initViews() {
        // Android requires the custom title feature to be requested before setContentView adds
        // content.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.result_order);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.edit_order_menu);

        confirmButton = (Button) findViewById(R.id.confirm);
        cancelButton =  (Button) findViewById(R.id.cancel);
        descriptionText = (TextView) findViewById(R.id.orderdetailsdesc);
        setTable((TableLayout) findViewById(R.id.layResultMenu));
    }


    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        // initViews must run first, because initData attaches listeners to the buttons it looks up
        // and populateDetails writes into the table it registers.
        initViews();
        initData();

        AppVariables.getInstance(context).setOrderInvoked(false);
    }
}
