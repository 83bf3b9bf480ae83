/*
 * Shows a list of market indices with styled column headers, a last-updated time and a status
 * line. onCreate builds the views and then starts the first load, and the refresh button loads
 * again; both go through loadData, which sends an exchange request for the SG country code. The
 * reply lands in handleResponse, which builds a fresh adapter over the shared items list and adds
 * one row per entry of the VALUES table, while handleError shows the message and empties the list.
 * initViews must run before loadData, which uses statusText.
 */
package com.brivibex.ket.marketindices;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.brivibex.ket.R;
import com.brivibex.ket.account.AccountDetails;
import com.brivibex.parser.responses.ResponseParser;
import com.brivibex.parser.util.ExternalModifiers;
import com.brivibex.parser.util.StringUtils;

import app.indices.MarketIndexItem;
import app.indices.MarketIndicesAdapter;
import app.ui.BaseMenuActivity;
import app.ui.TransitionHelper;
import app.util2.DateFormatter;
import app.util2.NumberFormatter;
import ui.ExchangeRequest;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

public class MarketIndices extends BaseMenuActivity {

    private TextView lastUpdatedText;
    private ListView listView;
    private ImageButton refreshButton;
    private TextView statusText;
    private TextView disclaimerText;
    private MarketIndicesAdapter adapter = null;
    private List<MarketIndexItem> items;
    /**
     * Header labels read by index in bindColumnHeaders; reordering them here changes which header
     * view gets which label.
     */
    private String[] columnNames = {"Name", "Last", "High", "Open", "Change (%)", "Low"};
    private View.OnClickListener refreshListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            loadData(true);
        }
    };

    private void loadData(boolean refresh) {
        // Hiding the status line first clears an earlier error or empty notice before the new
        // reply arrives.
        statusText.setVisibility(View.GONE);
        showProgressDialog(refresh ? "Refreshing..." : "Loading...", true);
        // The SG country code is put into the inherited encryptedParams on every load, so the same
        // key is written again each time.
        encryptedParams.put("countryCode", "SG");
        new ExchangeRequest(messageHandler, context).sendMarketIndicesRequest(encryptedParams);
    }

    private void bindColumnHeaders() {
        TextView nameField = (TextView) findViewById(R.id.market_indices_name_column);
        // Each header gets the same styleTextCell numbers except the first, 40 for Name and Open
        // and 30 for the others, plus its own gravity.
        styleTextCell(nameField, columnNames[0], 40, 0, 5, 0, 5, 0, Gravity.LEFT);

        TextView lastField = (TextView) findViewById(R.id.market_indices_last_column);
        styleTextCell(lastField, columnNames[1], 30, 0, 5, 0, 5, 0, Gravity.RIGHT);

        TextView highField = (TextView) findViewById(R.id.market_indices_high_column);
        styleTextCell(highField, columnNames[2], 30, 0, 5, 0, 5, 0, Gravity.RIGHT);

        TextView openField = (TextView) findViewById(R.id.market_indices_open_column);
        styleTextCell(openField, columnNames[3], 40, 0, 5, 0, 5, 0, Gravity.LEFT);

        TextView changeField = (TextView) findViewById(R.id.market_indices_change_column);
        styleTextCell(changeField, columnNames[4], 30, 0, 5, 0, 5, 0, Gravity.RIGHT);

        TextView lowField = (TextView) findViewById(R.id.market_indices_low_column);
        styleTextCell(lowField, columnNames[5], 30, 0, 5, 0, 5, 0, Gravity.RIGHT);
    }

    private void initData() {
        refreshButton.setOnClickListener(refreshListener);
        // The list is created once, and every adapter built in handleResponse is given this same
        // list.
        items = new ArrayList<>();
        loadData(false);
    }

    private void initViews() {
        // Android requires window features to be requested before setContentView, so this order
        // must stay.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.market_indices_all);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
                R.layout.market_indices_title);
        bindColumnHeaders();
        lastUpdatedText = (TextView) findViewById(R.id.baseactivity_title_last_updated_text);
        refreshButton = (ImageButton) findViewById(R.id.secure_theme_refresh_button);
        statusText = (TextView) findViewById(R.id.market_indices_status_text);
        listView = (ListView) findViewById(R.id.market_indices_list);
        disclaimerText = (TextView) findViewById(R.id.market_indices_disclaimer_button);
        disclaimerText.setText(AccountDetails.getInstance(context).getDelayDisclaimer());
        final LinearLayout promptLayout = ((LinearLayout) findViewById(R.id.disclaimer_prompt_layout));
        promptLayout.setVisibility(View.GONE);
    }

    @Override
    protected void handleError(int requestCode, String errorMessage, ExternalModifiers modifiers) {
        statusText.setText(errorMessage);
        statusText.setVisibility(TextView.VISIBLE);
        // Before the first successful reply there is no adapter, so only the status line changes.
        if (adapter == null)
            return;
        adapter.clear();
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void handleResponse(ResponseParser responseParser) {
        super.handleResponse(responseParser);
        String lastUpdatedTime = DateFormatter.formatTime(2);
        lastUpdatedText.setText("Last updated at: " + lastUpdatedTime);
        // The previous adapter is cleared before its replacement, which is given the same items
        // list, is set on the list view.
        if (adapter != null)
            adapter.clear();
        adapter = new MarketIndicesAdapter(this, items, getScreenWidth());
        listView.setAdapter(adapter);
        Hashtable data = (Hashtable) responseParser.getValue("VALUES");
        // A missing or empty VALUES table goes to the else branch. Rows follow the Hashtable key
        // enumeration, which does not keep the server's order.
        if (data != null && data.size() >= 1) {
            for (Enumeration e = data.keys(); e.hasMoreElements(); ) {
                Hashtable item = (Hashtable) data.get(e.nextElement());
                MarketIndexItem rowItem = new MarketIndexItem();
                rowItem.setName(StringUtils.unescape((String) item.get("Description")));
                rowItem.setLast(NumberFormatter.formatWithDigits((String) item.get("Last"), 3));
                rowItem.setHigh(NumberFormatter.formatWithDigits((String) item.get("High"), 3));
                rowItem.setOpen(NumberFormatter.formatWithDigits((String) item.get("Open"), 3));
                String temp_change = (String) item.get("Change");
                String change_percent = (String) item.get("ChangePercent");
                // A leading plus is stripped before formatting, while a minus stays; for example
                // Change +1.25 and ChangePercent +0.40 become 1.25 and 0.40 before both pass
                // through formatWithDigits with 3.
                if (temp_change.startsWith("+")) {
                    temp_change = temp_change.substring(1);
                }
                if (change_percent.startsWith("+")) {
                    change_percent = change_percent.substring(1);
                }
                temp_change = NumberFormatter.formatWithDigits(temp_change, 3);
                change_percent = NumberFormatter.formatWithDigits(change_percent, 3);
                rowItem.setChange(temp_change);
                // The row keeps the bare change value and a combined text of the form change
                // (percent%).
                rowItem.setChangeText(temp_change + " (" + change_percent + "%)");
                rowItem.setLow(NumberFormatter.formatWithDigits((String) item.get("Low"), 3));
                adapter.add(rowItem);
                adapter.notifyDataSetChanged();
            }
        } else {
            // This branch sets no text, so the status line shows whatever text it already holds.
            statusText.setVisibility(TextView.VISIBLE);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
        initData();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // On back, the slide-out transition is set after finish. Other keys are left unhandled.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back hands RESULT_OK and an intent with the Complete action to the caller before the
            // screen closes.
            setResult(RESULT_OK, new Intent("Complete"));
            finish();
            TransitionHelper.overrideTransition(context,
                    0, R.anim.slide_right);
            return true;
        }
        return false;
    }
}
