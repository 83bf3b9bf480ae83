/*
 * Shows a read-only summary of a pending trade order and returns the user's decision to the
 * activity that launched it. onCreate builds the views, then reads the order map from the
 * "confirmOrderDetails" extra and hands it to setEntityMap before showOrderDetails fills the table
 * row by row from getMenuValue lookups. Confirm returns result 70 with the same map plus three
 * extras copied from the launching intent. Cancel returns 71. Cancel, the back key and onCreate
 * each clear the order-invoked flag in AppVariables.
 */
package com.brivibex.ket.trade.confirmorder;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TableLayout;
import android.widget.TextView;

import com.brivibex.app.AppVariables;
import com.brivibex.data.Accounts;
import com.brivibex.ket.R;
import com.brivibex.ket.account.AccountDetails;
import com.brivibex.ket.exchange.Exchange;
import com.brivibex.parser.util.StringUtils;

import app.report.TableReportActivity;
import app.ui.SecureActivity;
import app.util2.NumberFormatter;

import java.math.BigDecimal;
import java.util.HashMap;

public class ConfirmOrder extends TableReportActivity {
    private Button cancelButton;
    private Button confirmButton;
    private TextView companyNameView;
    /**
     * Order map received through the intent. It is set in setupListenersAndData and sent back
     * unchanged as "trade_request" on confirm. It stays null when the extra is missing, and then
     * no rows are shown.
     */
    HashMap confirmOrderDetails;

    private View.OnClickListener confirmClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            trackScreen("TRADE_NOW", "TRADE_CONFIRM_SCREEN_CONFIRM_CLICK");
            Intent intent = new Intent();
            intent.putExtra("trade_request", confirmOrderDetails);
            // CAP_VALUE, LAST_PRICE and TOKEN_ID are not in the order map, so they are copied from
            // the intent that started this screen and the caller gets them back with the result.
            intent.putExtra("CAP_VALUE", getIntent().getStringExtra("CAP_VALUE"));
            intent.putExtra("LAST_PRICE", getIntent().getStringExtra("LAST_PRICE"));
            intent.putExtra("TOKEN_ID", getIntent().getStringExtra("TOKEN_ID"));
            setResult(70, intent);
            finish();
        }
    };

    private View.OnClickListener cancelClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            trackScreen("TRADE_NOW", "TRADE_CONFIRM_SCREEN_CANCEL_CLICK");
            // Unlike confirm, cancel resets the order-invoked flag before closing and returns no
            // data intent.
            AppVariables.getInstance(context).setOrderInvoked(false);
            setResult(71);
            finish();
        }
    };

    // Pads the value to maxLength decimals and inserts a comma every maxLength integer digits.
    public static String formatAmount(String data, int maxLength) {
        // Holds the suffix to append: a leading dot only when the value has none, then the zeros
        // needed to reach maxLength decimals.
        String cedeo = "";
        if(null == data){
            return cedeo;
        }

        // The "--" placeholder passes through untouched rather than gaining decimals.
        if(data.equals("--")){
            return data;
        }

        int amt = maxLength;
        if (data.contains(".")) {
            // A fraction longer than maxLength gives a negative count, so no zeros are added and
            // nothing is trimmed: "1.23456" with 3 keeps all five decimals.
            amt = maxLength - data.subSequence(data.indexOf(".")+1,data.length()).length();
        } else {
            cedeo = ".";
        }
        for (int i = 0; i < amt; i++) {
            cedeo += "0";
        }
        data += cedeo;

        // After padding, dot is used as the count of integer digits. For a negative value the
        // index of '.' includes the minus sign, so it is reduced by one.
        int dot = data.indexOf('.');
        if (data.startsWith("-")) {
            if (dot != -1)
                dot--;
            else
                dot = data.length() - 1;
        }
        else {
            if (dot == -1)
                dot = data.length();
        }
        StringBuffer formatted = new StringBuffer(data);
        // Commas are inserted from the right, so earlier indices stay valid. For example "1000000"
        // with 3 becomes "1000000.000", dot 7 drops to 4 and then to 1, giving "1,000,000.000".
        // For "-1234" dot goes from 5 to 4 to 1, and the +1 below skips the sign, giving
        // "-1,234.000".
        while (dot > maxLength) {
            dot -= maxLength;
            formatted.insert(data.startsWith("-") ? dot + 1 : dot, ",");
        }

        return formatted.toString();
    }

    private void showOrderDetails() {
        String companyName = getIntent().getStringExtra("companyName");

        companyNameView.setText(StringUtils.unescape(companyName));

        addRow("Trading A/C", Accounts.getInstance(context).getCurrentAccountId(), 0, false);

        // The action code picks the row colour: codes starting with "B" get the first colour and
        // every other code gets the second. The colour is applied even when the label below falls
        // back to an empty string.
        String s = getMenuValue("action");
        int textColor;
        if(s.startsWith("B"))
            textColor = 0xFF349524;
        else
            textColor = 0xFFD64545;
        String isShortSell = getMenuValue("is_short_sell");
        // SELLSHORT reads as Short Sell only when is_short_sell is "Y" in any case. Any other
        // unknown combination shows an empty action.
        if ("BUY".equals(s))
            s = "Buy";
        else if ("SELL".equals(s))
            s = "Sell";
        else if ("SELLSHORT".equals(s) && isShortSell.equalsIgnoreCase("Y"))
            s = "Short Sell";
        else
            s = "";
        addRow("Action", s, textColor, false);

        addRow("Quantity", NumberFormatter.formatNumber(getMenuValue("quantity")), 0, false);


        String orderTypeStr = AccountDetails.getInstance(context).getOrderTypeDisplayName(getMenuValue("ORDER_TYPE"));

        // Price and Trade Value are filled only for limit orders; other order types show "--". The
        // check uses the display name from AccountDetails, not the raw ORDER_TYPE code.
        boolean isLmt =  "Limit".equalsIgnoreCase(orderTypeStr);

        if(isLmt){
            // toPlainString avoids exponent notation before padding. For example a price "1E+1"
            // becomes "10" and then "10.000".
            s = formatAmount(new BigDecimal(getMenuValue("price")).toPlainString(),3);
        }else{
            s = "--";
        }
        addRow("Price", s, 0, false);

        if ("Limit".equalsIgnoreCase(orderTypeStr))
        {
            // A missing or unparsable quantity or price leaves its value at 0, so the trade value
            // shows zero instead of failing. For example quantity "100" and price "1.25" give
            // 125.0 before two-digit formatting.
            long lQuantity = 0;
            double dPrice = 0;
            if(getMenuValue("quantity") != null &&
                    !getMenuValue("quantity").equalsIgnoreCase(""))
            {
                try
                {
                    lQuantity = Long.parseLong(getMenuValue("quantity"));
                }catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
            if(getMenuValue("price") != null &&
                    !getMenuValue("price").equalsIgnoreCase(""))
            {
                try
                {
                    dPrice= Double.parseDouble(getMenuValue("price"));
                }catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
            double dTradeValue = lQuantity * dPrice;
            s = String.valueOf(dTradeValue);
            s = NumberFormatter.formatWithDigits(s,2);
        }
        else
        {
            s ="--";
        }
        addRow("Trade Value", s, 0, false);

        addRow("Payment Mode", getMenuValue("payment_mode"), 0, false);

        addRow("Settlement", getMenuValue("settlement_currency"), 0, false);

        addRow("Symbol", getMenuValue("symbol"), 0, false);

        String code = getMenuValue("exchangeId");

        // The exchange id is replaced by its name, and the Forced Key row appears only when that
        // name is SGX, ignoring case.
        code = Exchange.getInstance(context).getExchangeName(code);

        addRow("Exchange", code, 0, false);

        if(code != null && code.equalsIgnoreCase("SGX"))
        {
            addRow("Forced Key", getMenuValue("forced"), 0, false);
        }

        addRow("Order Type", orderTypeStr, 0, false);

        addRow("Validity", getMenuValue("EXPIRY"), 0, false);

        String triggerType = null;
        String based = null;
        String sessionStr = getMenuValue("SESSION");

        String gtdDate = getMenuValue("GTD_DATE");
        if(gtdDate != null && !"".equals(gtdDate))
            addRow("GTD Date", gtdDate, 0, false);

        triggerType = getMenuValue("TRIGGER_TYPE");

        // The trigger type decides how the table ends. BP and BSTP add a contingent-order section
        // and end with one row added after the if-chain. Any other type ends with the Session row
        // and returns early.
        if("BP".equals(triggerType)){
            addRow("Session", (!"".equals(sessionStr)) ? sessionStr : "--", 0, false);
            s = "CONTINGENT ORDER";
            addPlainRow(s, "");

            addRow("Stock Name", getMenuValue("TRIGGER_PRICE_STOCK_NAME"), 0, false);

            String tPCode = getMenuValue("MONITOR_STOCK");
            addRow("Code", tPCode, 0, false);

            triggerType = getMenuValue("TRIGGER_PRICE_TYPE");
            triggerType = AccountDetails.getInstance(context).getTriggerPriceTypeDisplayName(triggerType);
            addRow("Triggered Price Type", triggerType, 0, false);

            triggerType = getMenuValue("TRIGGER_CONDITION");
            triggerType = AccountDetails.getInstance(context).getTriggerConditionDisplayName(triggerType);
            addRow("Triggered Price Condition", triggerType, 0, false);


            // The trigger price is computed here but added after the branch, under the "Trigger
            // Price" label.
            s = formatAmount(new BigDecimal(getMenuValue("TRIGGER_PRICE")).toPlainString(),3);

            based = "Trigger Price";
        }else if("BSTP".equals(triggerType)){
            addRow("Session", (!"".equals(sessionStr)) ? sessionStr : "--", 0, false);
            s = "CONTINGENT ORDER";
            addPlainRow(s, "");

            s = formatAmount(new BigDecimal(getMenuValue("TRIGGER_PRICE")).toPlainString(),3);
            addRow("Stop Price", s, 0, false);

            triggerType = getMenuValue("STOP_PRICE_CONDITION");
            triggerType = AccountDetails.getInstance(context).getTriggerPriceTypeDisplayName(triggerType);
            based = "Based On";
            // For BSTP the final row shows the stop price condition's display name under "Based
            // On".
            s = triggerType;
        }
        else
        {
            // Session is the last row in this case, so it alone carries true as the last argument.
            addRow("Session", (!"".equals(sessionStr)) ? sessionStr : "--", 0, true);
            return;
        }

        addRow(based, s, 0, true);
    }

    private void setupListenersAndData() {
        confirmButton.setOnClickListener(confirmClickListener);
        cancelButton.setOnClickListener(cancelClickListener);

        applyFocusColor(confirmButton);
        applyFocusColor(cancelButton);
        // A missing extra leaves the table empty while both buttons still work, and confirm would
        // then send a null trade_request.
        confirmOrderDetails  = (HashMap)getIntent().getSerializableExtra("confirmOrderDetails");

        if (confirmOrderDetails == null) {
            return;
        } else {
            setEntityMap(confirmOrderDetails);
            showOrderDetails();
        }
    }

    private void initViews() {
        // requestWindowFeature has to come before setContentView, or Android rejects it.
        // setFeatureInt then installs the custom title layout.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.confirm_order);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.confirm_order_title);

        confirmButton = ((Button)findViewById(R.id.confirm_confirm));
        cancelButton = ((Button)findViewById(R.id.button_back));
        companyNameView = ((TextView)findViewById(R.id.companyName));
        // The table is registered here, before setupListenersAndData adds any rows.
        setTable((TableLayout)findViewById(R.id.confirm_data_table_layout));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
        setupListenersAndData();
        // The flag is cleared once the summary is shown, so it is not set while the user decides.
        AppVariables.getInstance(context).setOrderInvoked(false);
    }

    @Override
    public boolean onKeyDown(int i, KeyEvent keyevent) {
        // Key code 4 is KEYCODE_BACK. Back clears the order-invoked flag and sets
        // SecureActivity.keyguardSecure before the event goes to the superclass. No result is set,
        // so the caller gets the default cancelled result rather than 71.
        if(i == 4){
            AppVariables.getInstance(context).setOrderInvoked(false);
            SecureActivity.keyguardSecure = Boolean.TRUE;
        }

        return super.onKeyDown(i, keyevent);
    }
}
