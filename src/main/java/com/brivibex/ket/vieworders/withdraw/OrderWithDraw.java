/*
 * Shows a confirmation screen for withdrawing an order and reports the choice back as an activity
 * result. onCreate builds the views, then initData reads the order map from the intent and, if it
 * is present, fills a description and a table of order fields. Confirm returns code 50 with the
 * order ID, password and token copied straight from the launching intent, while cancel returns 51
 * with no data. The returned order ID comes from the intent's orderID extra, not from the order
 * map shown in the table.
 */
package com.brivibex.ket.vieworders.withdraw;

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
import com.brivibex.parser.util.StringUtils;

import app.util2.NumberFormatter;

import java.util.HashMap;

public class OrderWithDraw extends ResultTableActivity {
	
    /**
     * Order fields from the launching intent, set into the entity map so populateDetails can read
     * them.
     */
    HashMap orderDetails;
    private Button confirmButton,cancelButton;
    private TextView descriptionText;
    
    private View.OnClickListener confirmListener = new View.OnClickListener() {
        public void onClick(View v) {
            trackScreen("VIEW_ORDERS", "WITHDRAW_ORDER_CONFIRM_SCREEN_CONFIRM");
            Intent data = new Intent();
            // Values are passed through from the launching intent as received, and nothing read
            // from the table is sent back.
            data.putExtra("Order_ID",getIntent().getStringExtra("orderID"));
            data.putExtra("password",getIntent().getStringExtra("password"));
            data.putExtra("TOKEN_ID",getIntent().getStringExtra("TOKEN_ID"));
            // Result code 50 means the withdrawal was confirmed; 51 in cancelListener means it was
            // cancelled.
            setResult(50,data);
            OrderWithDraw.this.finish();
        }
    };
    
    private View.OnClickListener cancelListener = new View.OnClickListener() {
        public void onClick(View v) {
            trackScreen("VIEW_ORDERS", "WITHDRAW_ORDER_CONFIRM_SCREEN_CANCEL");
            setResult(51);
            OrderWithDraw.this.finish();
        }
    };
    

    private void populateDetails() {
        String desc = getMenuValue("Description");
        desc = StringUtils.unescape(desc);
        descriptionText.setText(desc);
        addRow("Trading A/C", Accounts.getInstance(context).getCurrentAccountId(), 0, false);
        addRow("Symbol", getMenuValue("Symbol"), 0, false);
        addRow("Order ID", getMenuValue("Order Id"), 0, false);
        String value = getMenuValue("Action");
        // Actions starting with B get one color and all others another; SS is then relabelled
        // Short Sell and keeps the non-B color.
        int valueColor = value.startsWith("B") ? 0xff349524: 0xffd64545;
        if(value.equalsIgnoreCase("SS")) value = "Short Sell";
        addRow("Action", value, valueColor, false);
        addRow("Price", NumberFormatter.formatWithDigits(getMenuValue("Limit Price"), 3), 0, false);
        addRow("Qty Filled", NumberFormatter.formatNumber(getMenuValue("FilledQuantity")), 0, false);
        addRow("Quantity", NumberFormatter.formatNumber(getMenuValue("Quantity")), 0, false);
        // Balances is the unfilled remainder: Quantity minus FilledQuantity, each parsed with
        // NumberFormatter.parseInt and the difference formatted again. For example, 500 ordered
        // with 200 filled shows 300.
        addRow("Balances", NumberFormatter.formatNumber(Integer.toString(NumberFormatter.parseInt(getMenuValue("Quantity"))-NumberFormatter.parseInt( getMenuValue("FilledQuantity")))), 0, false);
        addRow("Status", getMenuValue("Status"), 0, false);
        addRow("Submit Time", getMenuValue("Received Time"), 0, false);
        addRow("Exchange", getMenuValue("Exchange"), 0, false);
        addRow("Currency", getMenuValue("Currency"), 0, false);
        // Only this last row passes true as addRow's final argument.
        addRow("Payment Mode", getMenuValue("Payment Mode"), 0, true);
    }



    private void initData() {
        confirmButton.setOnClickListener(confirmListener);
        cancelButton.setOnClickListener(cancelListener);
        applyFocusColor(confirmButton);
        applyFocusColor(cancelButton);
        orderDetails = (HashMap) getIntent().getSerializableExtra("orderDetails");
        // Without an order map the buttons still work, but no details are shown.
        if(orderDetails == null) return;

        // The map must be set before populateDetails, which reads every shown value through
        // getMenuValue.
        setEntityMap(orderDetails);
        populateDetails();

    }



    private void initViews() {
        // Android requires the custom title feature to be requested before setContentView adds
        // content.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.result_order);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.orderwithdraw_menu);

        confirmButton = (Button) findViewById(R.id.confirm);
        cancelButton =  (Button) findViewById(R.id.cancel);
        descriptionText = (TextView) findViewById(R.id.orderdetailsdesc);
        setTable((TableLayout) findViewById(R.id.layResultMenu));
    }


    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // initViews must run first, because initData wires the buttons and table it looks up.
        initViews();
        initData();

        AppVariables.getInstance(context).setOrderInvoked(false);
    }

}
