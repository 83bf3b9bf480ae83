/*
 * Lists a trading account's orders and lets the user withdraw or amend one. onCreate builds the
 * views, fills the account spinner and wires the day and status filter options. Choosing an
 * account or a day calls loadOrders, which sends a request through OrderRequestSender.
 * handleResponse then dispatches on the response code: 550 stores the order data and rebuilds the
 * list through showOrdersForFilter, 546 and 542 report withdraw and amend outcomes, and 592
 * carries encryption keys. A withdraw or amend starts in onActivityResult, which stores the
 * returned password and order values and asks DataLoader for keys; handleEncryptionKeys then sends
 * whichever request pendingRequestCode names.
 */
package com.brivibex.ket.vieworders;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import app.ui.ActivityRouter;
import common.BaseActivity;
import app.ui.CipherUtil;
import app.ui.TransitionHelper;
import app.util2.NumberFormatter;

import auth.DataLoader;

import com.brivibex.data.Accounts;
import com.brivibex.ket.R;
import com.brivibex.ket.account.AccountDetails;
import com.brivibex.ket.portfolio.CommonDisclaimerScreen;
import com.brivibex.ket.quote.SearchQuotes;
import com.brivibex.ket.vieworders.details.ViewOrderDetails;
import com.brivibex.parser.responses.ResponseParser;
import com.brivibex.parser.util.ExternalModifiers;
import com.brivibex.parser.util.StringUtils;

import tabs.ClickableOption;
import tabs.OptionPopup;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import crypto.PayloadEncoder;

import org.json.JSONException;
import org.json.JSONObject;

import security.EncryptedPayloadBuilder;

import order.OrderItem;
import order.OrderListAdapter;
import app.requests.OrderRequestSender;

/**
 * Activity that shows all the orders for an account including pending ,closed
 * and filled orders
 */
public class ViewOrders extends BaseActivity

{
    /**
     * Set by handleEncryptionKeys from the "pdata" entry of the PayloadEncoder result, after
     * CipherUtil encoding, and passed as e2eData to sendAmendOrder or sendCancelOrder; it keeps
     * its previous value when no "pdata" entry comes back.
     */
    public String encryptedPayload;

    private String accountId;
    /**
     * Either "today" or "all", set by the date options; loadOrders does nothing while this is
     * still null.
     */
    private String dayFlag;
    private TextView emptyMsgTV;
    private ResponseParser responseParser;
    private List<OrderItem> orderItems;
    private Spinner accountSpinner;
    private ListView ordersListView;
    private ImageButton refreshButton;
    private OrderListAdapter ordersAdapter = null;
    private Button todayButton;
    private Button allDaysButton;
    private Button allFlagButton;
    private Button pendingFlagButton;
    private Button closedFlagButton;
    private Button filledFlagButton;
    private String statusMsg;
    private OrderItem currentOrderItem = null;
    /**
     * "PF" is listed here and in pendingStatus, so orders under that key appear under both the
     * Filled and the Pending filter.
     */
    private String[] filledStatus = { "F", "PF" };
    private String[] pendingStatus = { "PF", "PO", "Q", "PA", "AC", "PC" };
    private String[] closedStatus = { "E", "R", "U", "C", "S" };
    /**
     * Status keys present in the last 550 response; showOrdersForFilter loads only the codes found
     * here, and handleError sets it to null.
     */
    private Vector statusCodeVector;
    /**
     * Maps an order id to the Hashtable of that order's fields, read by loadOrdersForStatus.
     */
    private Hashtable viewOrderMap;
    /**
     * 1 All, 2 Filled, 3 Pending, 4 Closed. While it is 0 the switch in showOrdersForFilter leaves
     * a single null entry, so only a null status key could match and the no-data message normally
     * stays.
     */
    private int flagSelection = 0;
    private TextView termsAndConditionsTV;
    /**
     * Column titles in the order the OrderItem setters are filled in loadOrdersForStatus.
     */
    private String[] headers = { "Name", "Order Price", "Status", "Action", "Qty", "Qty Filled" };
    private String orderQuantity;
    private String tradePassword;
    private String orderId;
    private HashMap orderDetails;
    private String exchange;
    private String previousQuantity;
    private String previousPrice;
    /**
     * 50 means withdraw and 60 means amend, copied from the result code in onActivityResult;
     * handleEncryptionKeys sends nothing for any other value.
     */
    private int pendingRequestCode = 0;
    private String newPrice;
    private String tokenId;
    /**
     * These five fields are overwritten from the 592 key response each time it arrives and are
     * read again when the request is sent.
     */
    private String cutoffDate = "";
    private String publicKey = "";
    private String randomNumber = "";
    private String hash = "";
    private String e2eSession = "";
    private Hashtable valuesMap;
    public String dE2ePublicKey = "";
    public String dE2eProtocolParam = "";
    public String dE2eCdFlag = "";
    /**
     * True only when the DE2ECD value equals "Y", ignoring case.
     */
    public boolean dE2eCdEnabled = false;

    /**
     * Does nothing before showOrdersForFilter has created the first adapter.
     */
    private void clearOrders() {
        if (ordersAdapter != null) {
            ordersAdapter.clear();
            ordersAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Builds two option groups. A date option sets dayFlag and reloads from the server, while a
     * status option only refilters the data already held from the last response. The left, middle
     * and right drawables follow each button's position in its row.
     */
    private void setupStatusFilters() {
        ClickableOption todaysOrders = new ClickableOption(todayButton) {
            @Override
            public void onSelected() {
                dayFlag = "today";
                loadOrders(false);
            }
        };

        todaysOrders.setSelectedBackground(getDrawableById(R.drawable.tab_left));
        todaysOrders.setNormalBackground(getDrawableById(R.drawable.bg_tab_left_selected));
        todaysOrders.setSelectedTextColor(Color.BLACK);
        todaysOrders.setNormalTextColor(Color.BLACK);

        ClickableOption allDaysOrders = new ClickableOption(allDaysButton) {
            @Override
            public void onSelected() {
                dayFlag = "all";
                loadOrders(false);
            }
        };

        allDaysOrders.setSelectedBackground(getDrawableById(R.drawable.tab_right));
        allDaysOrders.setNormalBackground(getDrawableById(R.drawable.bg_tab_right_selected));
        allDaysOrders.setSelectedTextColor(Color.BLACK);
        allDaysOrders.setNormalTextColor(Color.BLACK);

        final ClickableOption[] dateOptions = new ClickableOption[] { todaysOrders, allDaysOrders };

        ClickableOption allOrders = new ClickableOption(allFlagButton) {
            @Override
            public void onSelected() {
                flagSelection = 1;
                showOrdersForFilter(1);
            }
        };

        allOrders.setSelectedBackground(getDrawableById(R.drawable.tab_left));
        allOrders.setNormalBackground(getDrawableById(R.drawable.bg_tab_left_selected));
        allOrders.setSelectedTextColor(Color.BLACK);
        allOrders.setNormalTextColor(Color.BLACK);

        ClickableOption filledOrders = new ClickableOption(filledFlagButton) {
            @Override
            public void onSelected() {
                flagSelection = 2;
                showOrdersForFilter(2);
            }
        };

        filledOrders.setSelectedBackground(getDrawableById(R.drawable.tab_middle));
        filledOrders.setNormalBackground(getDrawableById(R.drawable.bg_tab_middle_selected));
        filledOrders.setSelectedTextColor(Color.BLACK);
        filledOrders.setNormalTextColor(Color.BLACK);

        ClickableOption pendingOrders = new ClickableOption(pendingFlagButton) {
            @Override
            public void onSelected() {
                flagSelection = 3;
                showOrdersForFilter(3);
            }
        };

        pendingOrders.setSelectedBackground(getDrawableById(R.drawable.tab_middle));
        pendingOrders.setNormalBackground(getDrawableById(R.drawable.bg_tab_middle_selected));
        pendingOrders.setSelectedTextColor(Color.BLACK);
        pendingOrders.setNormalTextColor(Color.BLACK);

        ClickableOption closedOrders = new ClickableOption(closedFlagButton) {
            @Override
            public void onSelected() {
                flagSelection = 4;
                showOrdersForFilter(4);
            }
        };

        closedOrders.setSelectedBackground(getDrawableById(R.drawable.tab_right));
        closedOrders.setNormalBackground(getDrawableById(R.drawable.bg_tab_right_selected));
        closedOrders.setSelectedTextColor(Color.BLACK);
        closedOrders.setNormalTextColor(Color.BLACK);

        final ClickableOption[] statusOptions = new ClickableOption[] { allOrders, filledOrders, pendingOrders,
                closedOrders };

        // The status group is not kept in a field; index 0 is the All option.
        new OptionPopup(statusOptions).setSelectedIndex(0);

        final OptionPopup dateFilterPopup = new OptionPopup(dateOptions);

        // Index 0 is the Today option.
        dateFilterPopup.setSelectedIndex(0);
    }

    /**
     * Adds every order listed under the given status code to the list. The
     * parser maps the status code to index keys, each index key to order ids,
     * and the order ids point into the map of order data.
     * 
     * @param statusCode
     */

    private void loadOrdersForStatus(String statusCode) {
        // A null entry for the code means the response listed no orders for it, so the no-data
        // message is shown instead.
        Vector statusOrderIds = (Vector) responseParser.getValue(statusCode);
        if (statusOrderIds == null) {
            statusMsg = "No data available";
            emptyMsgTV.setText(statusMsg);
            emptyMsgTV.setVisibility(View.VISIBLE);
        } else {
            String keyIndex;
            Vector orderInfo;
            Iterator i = statusOrderIds.iterator();
            String orderId;
            Hashtable orderDetails;
            while (i.hasNext()) {
                // The index key joins the code and the index, so status "F" with index "0" is
                // looked up as "F_0".
                keyIndex = statusCode + "_" + (String) i.next();
                orderInfo = (Vector) responseParser.getValue(keyIndex);
                Iterator orderKeys = orderInfo.iterator();
                while (orderKeys.hasNext()) {
                    orderId = (String) orderKeys.next();
                    orderDetails = (Hashtable) viewOrderMap.get(orderId);
                    currentOrderItem = new OrderItem();
                    // The setters are filled in the column order of headers: name, limit price
                    // with three digits, status, action, quantity, filled quantity.
                    String orderName = (String) orderDetails.get("Description");
                    currentOrderItem.setProductName(StringUtils.unescape(orderName));
                    String orderPrice = (String) orderDetails.get("Limit Price");
                    currentOrderItem.setQuantity(NumberFormatter.formatWithDigits(orderPrice, 3));
                    currentOrderItem.setPrice((String) orderDetails.get("Status"));
                    currentOrderItem.setSide((String) orderDetails.get("Action"));
                    String quantity = (String) orderDetails.get("Quantity");
                    currentOrderItem.setTotal(NumberFormatter.formatNumber(quantity));
                    String filledQuantity = (String) orderDetails.get("FilledQuantity");
                    currentOrderItem.setTime(NumberFormatter.formatNumber(filledQuantity));
                    // The adapter is told of each change as the order is added, one item at a
                    // time.
                    ordersAdapter.addItem(currentOrderItem);
                    ordersAdapter.notifyDataSetChanged();
                    // The full field table stays on the item so openDetails, openQuote and
                    // openTrade can read symbol, exchange and order id later.
                    currentOrderItem.setExtras(orderDetails);
                }
            }
        }
    }

    /**
     * Builds the amend request from orderDetails and the values stored by onActivityResult for
     * result code 60. Each optional field becomes its own value or "" when missing; for example, a
     * null "DisclosedQuantity" sends "" and "5" sends "5".
     */
    private void sendAmendOrder(String e2ePublicKey, String e2eData) {
        encryptedParams.put("symbol", orderDetails.get("Symbol"));
        encryptedParams.put("orderId", orderDetails.get("Order Id"));
        encryptedParams.put("action", orderDetails.get("Action"));
        encryptedParams.put("quantity", orderQuantity);
        encryptedParams.put("PREV_QTY", previousQuantity);
        encryptedParams.put("EXCHANGE", exchange);
        encryptedParams.put("settlement_currency", orderDetails.get("Currency"));
        encryptedParams.put("PREV_PRICE", previousPrice);
        String accumulateQuatity = (String) orderDetails.get("Remaining Quantity");
        encryptedParams.put("ACCUMULATED_QTY", (accumulateQuatity != null) ? ("".equals(accumulateQuatity) ? ("") : (accumulateQuatity)) : (""));
        String disclosedQuantity = (String) orderDetails.get("DisclosedQuantity");
        encryptedParams.put("DISCLOSED_QTY", (disclosedQuantity != null) ? ("".equals(disclosedQuantity) ? ("") : (disclosedQuantity)) : (""));
        String orderType = (String) orderDetails.get("Order Type");
        encryptedParams.put("ORDER_TYPE", (orderType != null) ? ("".equals(orderType) ? ("") : (orderType)) : (""));
        String balance = (String) orderDetails.get("MinimumQuantity");
        encryptedParams.put("BALANCE", (balance != null) ? ("".equals(balance) ? ("") : (balance)) : (""));
        String payment_mode = (String) orderDetails.get("Payment Mode");
        encryptedParams.put("payment_mode", (payment_mode != null) ? ("".equals(payment_mode) ? ("") : (payment_mode)) : (""));
        // PRICE is only put when the amend screen returned a new price.
        if (newPrice != null)
            encryptedParams.put("PRICE", newPrice);
        encryptedParams.put("password", tradePassword);
        showProgressDialog("Loading...", false);
        OrderRequestSender orderRequest = new OrderRequestSender(messageHandler, context);
        // The encrypted hash travels in the e2ePublicKey argument, and the cutoff date and session
        // come from the last 592 response.
        orderRequest.amendOrder(encryptedParams, e2ePublicKey, cutoffDate, e2eSession, e2eData, tokenId);

    }

    /**
     * Runs on the 592 response, which arrives after requestEncryptionKeys. It needs tradePassword
     * and pendingRequestCode to be set already by onActivityResult.
     */
    private void handleEncryptionKeys(ResponseParser responseParser) {

        valuesMap = (Hashtable) responseParser.getValue("VALUES");
        Enumeration en = valuesMap.keys();

        // Each entry overwrites the same fields, so only the last one enumerated is kept;
        // Hashtable order is unspecified, so with one entry that entry is used.
        while (en.hasMoreElements()) {
            String key = (String) en.nextElement();
            Hashtable accValues = (Hashtable) valuesMap.get(key);
            cutoffDate = (String) accValues.get("CUTOFFDATE");
            publicKey = (String) accValues.get("PUBLICKEY");
            randomNumber = (String) accValues.get("RANDOMNUMBER");
            hash = (String) accValues.get("HASH");
            e2eSession = (String) accValues.get("E2ESESSION");
            dE2ePublicKey = (String) accValues.get("DE2EPK");
            dE2eProtocolParam = (String) accValues.get("DE2EPP");
            dE2eCdFlag = (String) accValues.get("DE2ECD");
        }

        EncryptedPayloadBuilder obj = new EncryptedPayloadBuilder(context);

        // The result is checked below against empty, error message and login-failure text before
        // it is used.
        String encryptedHashValue = obj.encryptPassword(hash, e2eSession, tradePassword, publicKey, randomNumber);

        try {
            String strPeopleId = AccountDetails.getInstance(context).getPeopleID();
            JSONObject optParams = new JSONObject();
            optParams.put("dE2EPK", dE2ePublicKey);
            optParams.put("dE2EPP", dE2eProtocolParam);
            if (dE2eCdFlag == null || !dE2eCdFlag.equalsIgnoreCase("Y"))
                dE2eCdEnabled = false;
            else
                dE2eCdEnabled = true;
            optParams.put("dE2ECD", dE2eCdEnabled);
            // Only the "pdata" value of this map is used further on.
            HashMap<String, String> encryptedHash = PayloadEncoder.encode(tradePassword, strPeopleId, "pwd", optParams);
            // only the keys are logged, the values carry the encrypted password
            Log.d("encryptedHashmap", String.valueOf(encryptedHash.keySet()));
            String eCC = encryptedHash.get("pdata");
            if (eCC != null)
                encryptedPayload = CipherUtil.INSTANCE.encode(eCC);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // With flag "Y" the hash must be usable, or its text is shown in an error dialog instead.
        // With "N" the request goes out with empty key strings, and with any other flag, null
        // included, nothing is sent.
        String tradePasswordFlag = AccountDetails.getInstance(context).getTradePasswordFlag();
        if (tradePasswordFlag != null && tradePasswordFlag.equalsIgnoreCase("Y")) {
            if (encryptedHashValue != null && !encryptedHashValue.equalsIgnoreCase("")&& !encryptedHashValue.equalsIgnoreCase(getResources().getString(R.string.msg_encryption_exception_occured))&&!encryptedHashValue.contains("Login Failed. Error Code =")) {
                if(pendingRequestCode == 60)
                {
                    sendAmendOrder(encryptedHashValue,encryptedPayload);
                }else if(pendingRequestCode==50)
                {
                    sendCancelOrder(encryptedHashValue,encryptedPayload);
                }
            } else {
                showErrorDialog(getResources().getString(R.string.app_name), encryptedHashValue);

            }
        } else if(tradePasswordFlag!=null && tradePasswordFlag.equalsIgnoreCase("N"))
        {
            if(pendingRequestCode == 60)
            {
                sendAmendOrder("","");
            }else if(pendingRequestCode==50)
            {
                sendCancelOrder("","");
            }
            
        }

    }

    /**
     * requestCode 1 is used for every screen started here; onActivityResult tells results apart by
     * result code only.
     */
    private void openDisclaimer(View v) {
        Intent intent = new Intent(context, CommonDisclaimerScreen.class);
        intent.putExtra("from_screen", "VIEWORDERS");
        startActivityForResult(intent, 1);
        TransitionHelper.overrideTransition(context, 2130772004, 0);
    }

    /**
     * Click listeners
     */
    private View.OnClickListener disclaimerClickListener = new View.OnClickListener() {
        public void onClick(View c) {
            openDisclaimer(c);
        }
    };

    /**
     * Click listener
     * 
     * Called when an account is selected in the spinner.
     */
    private AdapterView.OnItemSelectedListener accountSelectedListener = new AdapterView.OnItemSelectedListener() {
        // The spinner position is used as the account index, so the spinner must list accounts in
        // the order getAccountDisplayNames returns.
        public void onItemSelected(AdapterView parent, View v, int position, long id) {

            accountId = Accounts.getInstance(context).getAccountId(position);
            loadOrders(false);
        }

        public void onNothingSelected(AdapterView parent) {
        }
    };

    /**
     * Calls this method when clicking on refresh button
     */
    private View.OnClickListener refreshClickListener = new View.OnClickListener() {
        public void onClick(View c) {
            loadOrders(true);
        }
    };

    /**
     * Called when an order in the list is clicked
     */
    private AdapterView.OnItemClickListener orderItemClickListener = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView parent, View view, int position, long id) {
            onOrderItemClicked(parent, view, position, id);
        }
    };

    /**
     * Returns early until both an account and a day have been chosen, after hiding any old
     * message. The 550 branch of handleResponse handles the reply.
     */
    protected void loadOrders(boolean refresh) {
        emptyMsgTV.setVisibility(View.GONE);
        if (accountId == null || dayFlag == null)
            return;

        clearOrders();
        encryptedParams.put("ACCOUNT_ID", accountId);
        encryptedParams.put("dayFlag", dayFlag);
        // A refresh shows "Refreshing..." and other loads show "Loading...".
        showProgressDialog(refresh ? "Refreshing..." : "Loading...", true);

        OrderRequestSender orderRequest = new OrderRequestSender(messageHandler, context);
        orderRequest.loadOrders(encryptedParams);

    }

    /**
     * Receives the trade password for a cancel (50) or amend (60) request and
     * then fetches the encryption keys
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {

        super.onActivityResult(requestCode, resultCode, intent);

        // The result code, not the request code, tells a withdraw (50) from an amend (60); other
        // results are ignored.
        if (resultCode == 50 || resultCode == 60) {

            if (resultCode == 50) {
                tradePassword = intent.getStringExtra("password");
                orderId = intent.getStringExtra("Order_ID");
            } else if (resultCode == 60) {
                tradePassword = intent.getStringExtra("password");
                orderQuantity = intent.getStringExtra("quantity");
                exchange = intent.getStringExtra("Exchange");
                previousQuantity = intent.getStringExtra("Prev_Qty");
                previousPrice = intent.getStringExtra("Prev_Price");
                newPrice = intent.getStringExtra("New_Price");
                // The amend uses this copy of the order fields from the result, not the Hashtable
                // stored on the list item.
                orderDetails = (HashMap) intent.getSerializableExtra("order_details");
            }
            tokenId = intent.getStringExtra("TOKEN_ID");
            // pendingRequestCode must be set before the key request, because handleEncryptionKeys
            // reads it when the 592 reply arrives.
            pendingRequestCode = resultCode;
            requestEncryptionKeys();

        }
    }

    /**
     * The reply comes back through messageHandler and is handled by the 592 branch of
     * handleResponse.
     */
    private void requestEncryptionKeys() {
    	showProgressDialog("Loading...", false);
        new DataLoader(messageHandler, context).requestE2E();
    }

    /**
     * Name and Action are left-aligned, while the price, status and quantity columns are
     * right-aligned.
     */
    private void setupColumnHeaders() {
        TextView headerTV = (TextView) findViewById(R.id.col1);
        styleTextCell(headerTV, this.headers[0], 40, 0, 5, 0, 5, 0, Gravity.LEFT);

        headerTV = (TextView) findViewById(R.id.col2);
        styleTextCell(headerTV, this.headers[1], 30, 0, 5, 0, 5, 0, Gravity.RIGHT);

        headerTV = (TextView) findViewById(R.id.col3);
        styleTextCell(headerTV, this.headers[2], 30, 0, 5, 0, 5, 0, Gravity.RIGHT);

        headerTV = (TextView) findViewById(R.id.col4);
        styleTextCell(headerTV, this.headers[3], 40, 0, 5, 0, 5, 0, Gravity.LEFT);

        headerTV = (TextView) findViewById(R.id.col5);
        styleTextCell(headerTV, this.headers[4], 30, 0, 5, 0, 5, 0, Gravity.RIGHT);

        headerTV = (TextView) findViewById(R.id.col6);
        styleTextCell(headerTV, this.headers[5], 30, 0, 5, 0, 5, 0, Gravity.RIGHT);
    }

    private void setupAccountSpinner() {
        String[] displayNames = Accounts.getInstance(context).getAccountDisplayNames();

        ArrayAdapter adapter = new ArrayAdapter(this, android.R.layout.simple_spinner_item, displayNames);

        // spinner drop-down item layout
        adapter.setDropDownViewResource(R.layout.spinner_dropdown_item);

        accountSpinner.setAdapter(adapter);

        String current = Accounts.getInstance(context).getCurrentAccountDisplayName();

        // getPosition returns -1 when the current account's name is not in the list, and then the
        // first account is selected.
        int idx = adapter.getPosition(current);

        if (idx == -1)
            idx = 0;

        accountSpinner.setSelection(idx);

        setupStatusFilters();

        accountSpinner.setOnItemSelectedListener(accountSelectedListener);

        refreshButton.setOnClickListener(refreshClickListener);

        // This list backs the adapter built in showOrdersForFilter and is indexed by position in
        // openDetails, openQuote and openTrade.
        orderItems = new ArrayList<OrderItem>();

        ordersListView.setOnItemClickListener(orderItemClickListener);

        // context menu resource for the order list
        setContextMenuResource(R.menu.list_context_menu);
        registerForContextMenu(ordersListView);

    }

    /**
     * requestWindowFeature must come before setContentView, and setFeatureInt must come after it,
     * or the custom title fails.
     */
    private void initViews() {
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.view_orders);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.view_orders_title);
        accountSpinner = (Spinner) findViewById(R.id.accountDropDown);
        refreshButton = (ImageButton) findViewById(R.id.refreshButton);

        todayButton = (Button) findViewById(R.id.buttontoday);
        allDaysButton = (Button) findViewById(R.id.buttonallday);

        allFlagButton = (Button) findViewById(R.id.buttonall);
        filledFlagButton = (Button) findViewById(R.id.buttonfilled);
        pendingFlagButton = (Button) findViewById(R.id.buttonpending);
        closedFlagButton = (Button) findViewById(R.id.buttonclosed);

        emptyMsgTV = (TextView) findViewById(R.id.vieworders_empty_data_msg);
        termsAndConditionsTV = (TextView) findViewById(R.id.termsandcondition);
        termsAndConditionsTV.setPaintFlags(termsAndConditionsTV.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        termsAndConditionsTV.setOnClickListener(disclaimerClickListener);
        ordersListView = (ListView) findViewById(R.id.vieworders_list);
        LinearLayout llTradePswd = (LinearLayout) findViewById(R.id.ll_trade_password);
        // The trade password row of this layout is always hidden on this screen.
        llTradePswd.setVisibility(View.GONE);

        setupColumnHeaders();
    }

    @Override
    protected void reloadData() {
        loadOrders(false);
    }

    private void onOrderItemClicked(AdapterView parent, View view, final int position, long id) {
        openDetails(position);
    }

    /**
     * setMenuData must run before getMenuValue, which reads the order id from that data.
     */
    @Override
    protected void openDetails(int position) {

        OrderItem orderItem = orderItems.get(position);
        Hashtable orderDetails = orderItem.getExtras();

        setMenuData(orderDetails);

        Intent viewOrderDetails = new Intent(ViewOrders.this, ViewOrderDetails.class);
        // The Hashtable is copied into a HashMap for the intent extra.
        viewOrderDetails.putExtra("orderDetails", new HashMap(orderDetails));
        viewOrderDetails.putExtra("orderID", getMenuValue("Order Id"));

        startActivityForResult(viewOrderDetails, 1);
    }

    @Override
    protected void openQuote(int position) {
        OrderItem orderItem = orderItems.get(position);
        Hashtable orderDetails = orderItem.getExtras();
        // The quote and trade screens both take the address as exchange first, then symbol.
        String symbolAddress[] = { (String) orderDetails.get("Exchange"), (String) orderDetails.get("Symbol") };
        Intent searchQuotes = new Intent(ViewOrders.this, SearchQuotes.class);
        searchQuotes.putExtra("symbolAddress", symbolAddress);
        startActivityForResult(searchQuotes, 1);

    }

    @Override
    protected void openTrade(int position) {
        OrderItem orderItem = orderItems.get(position);
        Hashtable orderDetails = orderItem.getExtras();
        String symbolAddress[] = { (String) orderDetails.get("Exchange"), (String) orderDetails.get("Symbol") };
        Intent trade = new Intent(ViewOrders.this, ActivityRouter.getActivityClass("TRADE"));
        trade.putExtra("symbolAddress", symbolAddress);
        startActivityForResult(trade, 1);

    }

    /**
     * Shows the error message in place of the order list
     */

    @Override
    protected void handleError(int errorCode, String message, ExternalModifiers mods) {

        // Clearing both data fields makes showOrdersForFilter show this message instead of
        // rebuilding the list when the filter changes. statusMsg only changes for error code 0,
        // but the text shown is always the new message.
        clearOrders();

        this.statusCodeVector = null;
        this.viewOrderMap = null;

        int msgID = errorCode;
        statusMsg = (msgID == 0) ? message : statusMsg;

        String emptyMessage = message;

        emptyMsgTV.setText(emptyMessage);
        emptyMsgTV.setVisibility(View.VISIBLE);

    }

    @Override
    protected void handleResponse(ResponseParser r) {

        // Stored before the base class runs so that later filter changes read this response.
        this.responseParser = r;
        super.handleResponse(r);

        if (r.getResponseCode() == 550) {
            clearOrders();

            String msg = (String) this.responseParser.getValue("Orders Msg");

            // A non-empty "Orders Msg" shows the fixed no-data text, not the server text, and
            // leaves the earlier order data in place.
            if ((msg != null) && ((!msg.isEmpty()))) {
                statusMsg = "No data available";
                emptyMsgTV.setText(statusMsg);
                emptyMsgTV.setVisibility(View.VISIBLE);
                return;
            }

            this.viewOrderMap = (Hashtable) (this.responseParser.getValue("viewordersmap"));
            this.statusCodeVector = (Vector) (this.responseParser.getValue("statuskeys"));

            showOrdersForFilter(flagSelection);
        } else if (r.getResponseCode() == 546) {  //HTTP_CANCEL_ORDER
            String statusCode = (String) r.getValue("status");
            String cancelOrderMessage = (String) r.getValue("msg");
            

            // Only an exact "FAIL" counts as failure; any other status is shown as a success.
            if (statusCode.equals("FAIL")) {
                trackScreen("VIEW_ORDERS", "WITHDRAW_ORDER_ERROR");
                showErrorDialog("Withdraw Order", cancelOrderMessage);
            }
            else {
                trackScreen("VIEW_ORDERS", "WITHDRAW_ORDER_SUCCESS");
                showInfoDialog("Withdraw Order", cancelOrderMessage);
            }
        } else if (r.getResponseCode() == 542) { //HTTP_AMEND_ORDER
            String amendOrderMessage = (String) r.getValue("Message");
            String orderId = (String) r.getValue("OrderId");

            // An amend is judged successful only when the reply carries a non-empty OrderId.
            if (orderId != null && !"".equals(orderId)) {
                trackScreen("VIEW_ORDERS", "AMEND_ORDER_SUCCESS");
                showInfoDialog("Amend Order", amendOrderMessage);
            } else {
                trackScreen("VIEW_ORDERS", "AMEND_ORDER_ERROR");
                showErrorDialog("Amend Order", amendOrderMessage);
            }
        }else if (r.getResponseCode() == 592) {
            handleEncryptionKeys(r);            
            
        }

    }

    /**
     * Builds a new adapter on each call, shows the no-data message, then hides it as soon as any
     * code of the chosen group is in statusCodeVector. For example, Pending with keys ["F","PO"]
     * loads only "PO".
     */
    private void showOrdersForFilter(int index) {

        clearOrders();
        emptyMsgTV.setVisibility(View.GONE);
        // handleError nulls both, so after a failed load a filter change shows the last message
        // without building a new adapter.
        if (this.statusCodeVector == null && this.viewOrderMap == null) {
            emptyMsgTV.setVisibility(View.VISIBLE);
            return;
        }

        this.ordersAdapter = new OrderListAdapter(this, this.orderItems, getScreenWidth());
        ordersListView.setAdapter(ordersAdapter);

        String[] statusCodes = new String[1];

        switch (index) {
            case 1:
                statusCodes = new String[] { "All" };
                break;
            case 2:
                statusCodes = filledStatus;
                break;
            case 3:
                statusCodes = pendingStatus;
                break;
            case 4:
                statusCodes = closedStatus;
                break;
        }

        // show the message if there is no codes

        statusMsg = "No data available";
        emptyMsgTV.setText(statusMsg);

        emptyMsgTV.setVisibility(View.VISIBLE);

        for (int i = 0; i < statusCodes.length; i++) {
            if (this.statusCodeVector.indexOf(statusCodes[i]) > -1) {
                emptyMsgTV.setVisibility(View.GONE);
                loadOrdersForStatus(statusCodes[i]);
            }
        }

    }

    @Override
    public boolean onKeyDown(int keycode, KeyEvent e) {
        switch (keycode) {
            case KeyEvent.KEYCODE_BACK:
                // Back returns RESULT_OK with a "Complete" intent before finishing, and the exit
                // transition is set after finish.
                this.setResult(RESULT_OK, new Intent("Complete"));
                this.finish();

                TransitionHelper.overrideTransition(context, 0, 2130772006);
                return true;
        }

        return false;
    }

    @Override
    public boolean onContextItemSelected(MenuItem menuItem) {

        // The analytics label uses the upper-cased title, so "Trade" gives
        // LONG_PRESS_VIEW_ORDERS_TRADE; "Quote" maps to SEARCH_QUOTES, and Details is not tracked.
        String name = String.valueOf(menuItem.getTitle());

        if (!"Details".equalsIgnoreCase(name)) {
            StringBuilder eventLabel = new StringBuilder();
            eventLabel.append("LONG_PRESS_VIEW_ORDERS_");
            if ("Quote".equalsIgnoreCase(name)) {
                eventLabel.append("SEARCH_QUOTES");
            } else {
                eventLabel.append(name.toUpperCase());
            }
            trackScreen("VIEW_ORDERS", eventLabel.toString());
        }
        return super.onContextItemSelected(menuItem);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        // The hide-tab-bar item is always hidden on this screen.
        MenuItem hideTabBarMenu = menu.findItem(R.id.viewOrdersHideTabBar);
        hideTabBarMenu.setVisible(false);
        return true;
    }

    /**
     * Sends the withdraw using the order id and password returned for result code 50, plus the key
     * values from the last 592 response.
     */
    private void sendCancelOrder(String e2ePublicKey, String e2eData) {
        encryptedParams.put("orderId", orderId);
        encryptedParams.put("password", tradePassword);
        showProgressDialog("Loading...", false);
        OrderRequestSender orderRequest = new OrderRequestSender(messageHandler, context);
		orderRequest.cancelOrder(encryptedParams, e2ePublicKey, cutoffDate, e2eSession, e2eData, tokenId);		
    }

    @Override
    protected void onCreate(android.os.Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // initViews must run first, because setupAccountSpinner uses the spinner, buttons and list
        // it finds.
        initViews();

        setupAccountSpinner();
        
    }
}
