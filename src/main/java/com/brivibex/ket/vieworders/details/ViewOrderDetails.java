/*
 * Shows the details of one order in a table and lets the user amend or withdraw it. On creation
 * the activity reads the order map from its intent, fills the table rows, and, for editable
 * orders, loads per-exchange amend flags that decide which fields the amend dialog offers and
 * which rules OrderValidator applies. The amend and withdraw buttons choose a dialog with or
 * without a password field from the account's trade password flag; confirming validates the input
 * and sends a request through OrderRequestSender. A response with code 542 carries a token, with
 * which the activity opens EditOrder or OrderWithDraw using the values the user entered, then
 * forwards that activity's result to its own caller and finishes. The fields quantityValue,
 * priceValue and passwordValue carry the entered values from the dialog confirmation to that
 * response.
 */
package com.brivibex.ket.vieworders.details;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TableLayout;
import android.widget.TextView;

import app.report.TableReportActivity;
import app.util2.KeyboardUtils;
import app.util2.NumberFormatter;

import log.Logger;

import com.brivibex.app.AppVariables;
import com.brivibex.data.Accounts;
import com.brivibex.ket.R;
import com.brivibex.ket.account.AccountDetails;
import com.brivibex.ket.vieworders.edit.EditOrder;
import com.brivibex.ket.vieworders.withdraw.OrderWithDraw;
import com.brivibex.parser.responses.ResponseParser;
import com.brivibex.parser.util.ExternalModifiers;
import com.brivibex.parser.util.StringUtils;

import java.util.HashMap;
import java.util.Hashtable;

import app.requests.OrderRequestSender;
import order.OrderValidator;

public class ViewOrderDetails extends TableReportActivity {

	/**
	 * Dialog ids handed to showDialog and resolved in onCreateDialog; the click listeners also
	 * store the chosen id in pendingDialogId.
	 */
	private static final int AMEND_DIALOG = 10;
	private static final int WITHDRAW_DIALOG = 11;
	private static final int AMEND_WITHOUT_PASSWORD_DIALOG = 12;
	private static final int WITHDRAW_WIHOUT_DIALOG = 13;

	/**
	 * Rebound by whichever dialog was built most recently, so the amend and withdraw dialogs share
	 * this reference.
	 */
	private EditText		passwordField;
	private Button			amendButton, withdrawButton;
	/**
	 * Set just before EditOrder or OrderWithDraw is started, from the password that goes into that
	 * activity's intent.
	 */
	private String			tradePassword;

	private TextView		quantityLabel;
	private TextView		priceLabel;
	private TextView		passwordLabel;

	private EditText		quantityField;
	private EditText		priceField;

	/**
	 * exchange, orderQuantity, orderPrice, orderStatus and minimumQuantity are filled by
	 * showOrderDetails and used to prefill the amend fields, to reset them after confirmation and
	 * as the previous order values given to OrderValidator.
	 */
	private String			exchange;
	private String			orderQuantity;
	private String			orderPrice;
	private String			orderStatus;
	private String			minimumQuantity;

	private TextView		headerText;
	/**
	 * Raw map from the intent extra "orderDetails"; when it is absent the table stays empty and no
	 * amend flags are loaded.
	 */
	private HashMap			orderDetailsMap;
	/**
	 * The four amend flags are held as strings; updateAmendVisibility treats only a
	 * case-insensitive "true" as set, so null or any other value counts as off.
	 */
	private String	amendQuantityUp;
	private String	amendQuantityDown;
	private String	amendPriceUp;
	private String	amendPriceDown;
	/**
	 * Per-exchange flags from AccountDetails, read by the keys amendQU, amendQD, amendPU and
	 * amendPD.
	 */
	private HashMap<String, String>	amendFlagsMap; 
	
	/**
	 * Set by showPriceField, hidePriceAmend and showQuantityField; they decide which fields a
	 * confirmation reads and which validation checkAmendPassword runs.
	 */
	private boolean priceEditable;
	private boolean quantityEditable;
	
	/**
	 * Chooses the four amend flags. HKEX and HKG always take them from the map; other exchanges
	 * take them from the map only for a cash account whose terms are accepted, and SGX also needs
	 * advance orders enabled and a limit order. Example: SGX, cash account, terms accepted,
	 * advance enabled, CONDITION_TYPE "Market" gives quantity-up from amendQU, quantity-down
	 * "true" and both price flags "false".
	 */
	private void loadAmendFlags(final String exchange)
	{
	    // Fetched before branching because the SGX non-limit branch still reads amendQU from it.
	    amendFlagsMap = AccountDetails.getInstance(context).getAmendFlagForExchange(exchange);
	    
        if ("HKEX".equals(exchange) || "HKG".equals(exchange)) {
            readAmendFlags();
        } else if (AccountDetails.getInstance(context).isCashAccount(Accounts.getInstance(context).getCurrentAccountId()) && hasAcceptedTerms())
        {
            if ("SGX".equals(exchange))
                if (isAdvanceOrderEnabled()) {
                    if (isLimitOrder())
                        readAmendFlags();
                    else {
                        // Only quantity-up follows the map here; price amendment is switched off.
                        applyAmendQuantityFlag(amendFlagsMap.get("amendQU"));
                    }
                } else {
                    // SGX without advance orders: quantity may only go down.
                    applyAmendQuantityFlag("false");
                }
            else {
                readAmendFlags();
            }
        } else {
            // Non-cash accounts, or terms not accepted, on other exchanges: quantity may only go
            // down.
            applyAmendQuantityFlag("false");
        }
        
        // OrderValidator keeps these rules for the later validate calls made when an amend is
        // confirmed.
        OrderValidator.setRules(amendQuantityUp, amendQuantityDown, amendPriceUp, amendPriceDown);
	}

	/**
	 * Quantity-down is always "true" and both price flags "false", so updateAmendVisibility hides
	 * the price field for every path that uses this.
	 */
	private void applyAmendQuantityFlag(final String amendQU) {
	    amendQuantityUp = amendQU;
	    amendQuantityDown = "true";
	    amendPriceUp = "false";
	    amendPriceDown = "false";
    }

    /**
     * Null, the empty string and the literal text "null" all show as "--"; anything else is shown
     * as it is.
     */
    private String displayValue(final String viewString)
    {
    	if (viewString == null || "".equals(viewString) || "null".equals(viewString))
            return "--";
        return viewString;
    }

    /**
     * A missing key leaves the flag null, which later counts as not "true".
     */
    private void readAmendFlags() {
		amendQuantityUp		= amendFlagsMap.get("amendQU");
		amendQuantityDown	= amendFlagsMap.get("amendQD");
		amendPriceUp		= amendFlagsMap.get("amendPU");
		amendPriceDown		= amendFlagsMap.get("amendPD");
    }


    
    /**
     * With price not editable, a confirmation does not refresh priceValue.
     */
    private void hidePriceAmend() {
        priceEditable = false;
        priceLabel.setVisibility(View.GONE);
        priceField.setVisibility(View.GONE);		
	}

	/**
	 * Uses the exchange field, so it is only meaningful after showOrderDetails has set it.
	 */
	private boolean isAdvanceOrderEnabled()
    {
        return AccountDetails.getInstance(context).isAdvanceOrderEnabledExchange(Accounts.getInstance(context).getCurrentAccountId(), exchange);
    }

    /**
     * Compared to "Limit" ignoring case; a missing CONDITION_TYPE gives false.
     */
    private boolean isLimitOrder()
    {
        final String orderType = (String)orderDetailsMap.get("CONDITION_TYPE"); 
        return "Limit".equalsIgnoreCase(orderType);
    }
    
    private boolean hasAcceptedTerms()
    {
        return AccountDetails.getInstance(context).isReachTCAccepted();
    }
    
    /**
     * The previous quantity is blanked so only the price is compared to the old price; the third
     * argument is false here and true in checkOrderCredentials.
     */
    private String checkAmendPrice(final String amendPrice, final String amendPassword)
    {
        OrderValidator.setPreviousOrder("", orderPrice);
    	return OrderValidator.validateQuantityOrPrice(amendPrice, amendPassword, false);
    }

    /**
     * The previous price is blanked so only the quantity is compared to the old quantity.
     */
    private String checkOrderCredentials(final String amendQuantity, final String amendPassword)
    {
        OrderValidator.setPreviousOrder(orderQuantity, "");
        return OrderValidator.validateQuantityOrPrice(amendQuantity, amendPassword, true);
    }
    
    /**
     * Both previous values are given, and validateOrder also receives the exchange.
     */
    private String checkOrderWithPassword(final String amendPrice, final String amendQuantity, final String amendPassword)
    {
        OrderValidator.setPreviousOrder(orderQuantity, orderPrice);
        return OrderValidator.validateOrder(exchange, amendPrice, amendQuantity, amendPassword);
    }
    
    /**
     * Written when an amend or withdraw is confirmed and read in handleResponse when the 542
     * response arrives; a value whose field is hidden keeps what it held before, null at first.
     */
    String quantityValue, priceValue, passwordValue;
    
    /**
     * Builds the amend dialog with quantity, price and password fields; updateAmendVisibility
     * decides the visible fields and their prefilled text.
     */
    private Dialog createAmendDialog()
    {
        LayoutInflater factory = LayoutInflater.from(this);
        final View orderView = factory.inflate(R.layout.order_amend_layout, null);

        quantityLabel = (TextView) orderView.findViewById(R.id.ordview_quantity_lbl);
        priceLabel = (TextView) orderView.findViewById(R.id.ordview_price_lbl);
        
        quantityField = (EditText) orderView.findViewById(R.id.txt_ordview_quantity);
        priceField = (EditText) orderView.findViewById(R.id.txt_ordview_price);
        passwordField = (EditText) orderView.findViewById(R.id.txt_ordview_password);
 
        // Has to run after the views are looked up, since it sets visibility and text on them.
        updateAmendVisibility();

        final AlertDialog dialog = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.dialog))
        .setTitle("Amend Order")
        .setOnKeyListener(dialogKeyListener)
        .setView(orderView)
        
        .setPositiveButton("Ok", (dialogInterface, which) -> onAmendConfirmed(dialogInterface, which))
        .setNegativeButton(R.string.alert_dialog_cancel,
                new DialogInterface.OnClickListener() {
                    // Removing the dialog makes the next showDialog build it again through
                    // onCreateDialog.
                    public void onClick(final DialogInterface dialog, final int whichButton) {
                        removeDialog(AMEND_DIALOG);
                    }
                })
        .create();
        // Opens the soft keyboard together with the dialog.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        return dialog;
    }

	/**
	 * Same layout as the amend dialog with the password label and field hidden; passwordLabel is
	 * only bound here.
	 */
	private Dialog createAmendWithoutPasswordDialog()
    {
        LayoutInflater factory = LayoutInflater.from(this);
        final View orderView = factory.inflate(R.layout.order_amend_layout, null);

        quantityLabel = (TextView) orderView.findViewById(R.id.ordview_quantity_lbl);
        priceLabel = (TextView) orderView.findViewById(R.id.ordview_price_lbl);
        passwordLabel = (TextView) orderView.findViewById(R.id.ordview_password_lbl);
        
        
        quantityField = (EditText) orderView.findViewById(R.id.txt_ordview_quantity);
        priceField = (EditText) orderView.findViewById(R.id.txt_ordview_price);
        passwordField = (EditText) orderView.findViewById(R.id.txt_ordview_password);
        // Hidden before updateAmendVisibility, which changes only the quantity and price views.
        passwordLabel.setVisibility(View.GONE);
        passwordField.setVisibility(View.GONE);
        updateAmendVisibility();
        
        final AlertDialog dialog = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.dialog))
        .setTitle("Amend Order")
        .setOnKeyListener(dialogKeyListener)
        .setView(orderView)
        
        .setPositiveButton("Ok", (dialogInterface, which) -> onAmendConfirmedNoPassword(dialogInterface, which))
        .setNegativeButton(R.string.alert_dialog_cancel,
                new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int whichButton) {
                        removeDialog(AMEND_WITHOUT_PASSWORD_DIALOG);
                    }
                })
        .create();
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        return dialog;
    }

	/**
	 * Password-only dialog for withdrawal; focus and the forced keyboard are requested on the
	 * password field before the dialog is created.
	 */
	private Dialog createWithdrawDialog()
	{
		LayoutInflater factory = LayoutInflater.from(this);
		final View withdrawView = factory.inflate(R.layout.order_withdraw_layout, null);

		passwordField = (EditText)withdrawView.findViewById(R.id.txt_ordview_password);
		passwordField.requestFocus();
		final InputMethodManager inputMgr = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		inputMgr.showSoftInput(passwordField, InputMethodManager.SHOW_FORCED);
		
		final AlertDialog dialog = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.dialog))
		.setTitle("Withdraw")
		.setView(withdrawView)
		.setOnKeyListener(dialogKeyListener)
		
		.setPositiveButton("Ok", (dialogInterface, which) -> onWithdrawConfirmed(dialogInterface, which))
		.setNegativeButton(R.string.alert_dialog_cancel,
                   new DialogInterface.OnClickListener() {
					public void onClick(final DialogInterface dialog, final int whichButton) {
						removeDialog(WITHDRAW_DIALOG);
					}
				})
		.create();
		dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		return dialog;
        
	}

	/**
	 * Back removes all three cached dialogs so each is rebuilt next time; returning false lets the
	 * default back handling run as well.
	 */
	private DialogInterface.OnKeyListener dialogKeyListener = new DialogInterface.OnKeyListener() {
		@Override
		public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
			switch (keyCode)
            {
            case KeyEvent.KEYCODE_BACK:
                removeDialog(AMEND_DIALOG);
                removeDialog(WITHDRAW_DIALOG);
                removeDialog(AMEND_WITHOUT_PASSWORD_DIALOG);
                break;
            }
			return false;
		}
	};
	
	/**
	 * Used for the no-password withdraw id: it sends the withdraw request at once with an empty
	 * password and returns null, so there is no dialog for this id.
	 */
	private Dialog submitWithdrawWithoutPassword()
	{
		AppVariables.getInstance(context).setOrderInvoked(false);
        submitOrderRequest("", "WITHDRAW_ORDER");
		return null;
	}

	/**
	 * Hides the keyboard, reads the editable fields, and validates them with the password;
	 * "Success" sends the amend request, any other text is shown as a validation error.
	 */
	private void onAmendConfirmed(DialogInterface dialogInterface, int which) {
		KeyboardUtils.hideSoftInput(this, quantityField);
		KeyboardUtils.hideSoftInput(this, priceField);
		KeyboardUtils.hideSoftInput(this, passwordField);
		if (quantityEditable) {
			quantityValue = quantityField.getText().toString().trim();
		}
		if (priceEditable) {
			priceValue = priceField.getText().toString().trim();
		}
		passwordValue = passwordField.getText().toString().trim();

		String message = checkAmendPassword(quantityValue, priceValue, passwordValue);
		if (message.equals("Success")) {
			AppVariables.getInstance(context).setOrderInvoked(false);
			submitOrderRequest(passwordValue, "AMEND_ORDER");
		} else {
			showDismissableAlert(getString(R.string.title_validation_error), message);
		}

		// The positive button does not remove the dialog, so it is reopened as it is; the fields
		// are reset here to the order's values with an empty password. Status "PF" on SGX prefills
		// minimumQuantity instead of the order quantity.
		if (exchange.equals("SGX") && orderStatus.equals("PF")) {
			quantityField.setText(minimumQuantity);
		}else
			quantityField.setText(orderQuantity);
		quantityField.requestFocus();
		priceField.setText(orderPrice);
		passwordField.getText().clear();
	}
    
    /** method to check the amend quantity and price */
    private String checkAmendPassword(final String amendQuantity, final String amendPrice, final String amendPassword)
    {
        // Outside HKEX and HKG, a non-cash account, terms not accepted, or an SGX order that is
        // not a limit order with advance orders enabled only gets quantity validation. Otherwise
        // both editable fields go to validateOrder, quantity alone to quantity validation, price
        // alone to price validation, and with neither editable the result is "" rather than
        // "Success". Example: SGX limit order, cash account, terms accepted, advance enabled, both
        // fields shown gives checkOrderWithPassword.
        if (!"HKEX".equals(exchange) && !"HKG".equals(exchange))
        {
            if (!AccountDetails.getInstance(context).isCashAccount(Accounts.getInstance(context).getCurrentAccountId()) || !hasAcceptedTerms())
                return checkOrderCredentials(amendQuantity, amendPassword);
            if ("SGX".equals(exchange) && (!isLimitOrder() || !isAdvanceOrderEnabled()))
                return checkOrderCredentials(amendQuantity, amendPassword);
        }
        if (quantityEditable && priceEditable)
            return checkOrderWithPassword(amendPrice, amendQuantity, amendPassword);
        if (quantityEditable)
            return checkOrderCredentials(amendQuantity, amendPassword);
        if (!priceEditable)
            return "";
        return checkAmendPrice(amendPrice, amendPassword);
    }
    
    /**
     * Same flow as onAmendConfirmed without a password field: the literal "EMPTY_PASSWORD" is
     * validated in its place and the request is sent with an empty password.
     */
    private void onAmendConfirmedNoPassword(DialogInterface dialogInterface, int which) {
        KeyboardUtils.hideSoftInput(this, quantityField);
        KeyboardUtils.hideSoftInput(this, priceField);
		if (quantityEditable) {
			quantityValue = quantityField.getText().toString().trim();
		}
		if (priceEditable) {
			priceValue = priceField.getText().toString().trim();
		}
        String message = checkAmendPassword(quantityValue, priceValue, "EMPTY_PASSWORD");
        if (message.equals("Success")) {
            AppVariables.getInstance(context).setOrderInvoked(false);
            submitOrderRequest("", "AMEND_ORDER");
        }
		else {
			showDismissableAlert(getString(R.string.title_validation_error), message);
		}

        // Resets the fields because the dialog is kept and shown again on the next amend.
        if (exchange.equals("SGX") && orderStatus.equals("PF")) {
            quantityField.setText(minimumQuantity);
        }else
            quantityField.setText(orderQuantity);
        quantityField.requestFocus();
        priceField.setText(orderPrice);
	}

	/**
	 * Only checks that the password is not empty before sending the withdraw request; the field is
	 * cleared in both cases since the dialog is reused.
	 */
	private void onWithdrawConfirmed(DialogInterface dialogInterface, int which) {
		KeyboardUtils.hideSoftInput(this, passwordField);
		passwordValue = passwordField.getText().toString().trim();
		if (passwordValue.length() > 0) {
			AppVariables.getInstance(context).setOrderInvoked(false);
			submitOrderRequest(passwordValue, "WITHDRAW_ORDER");
		} else
		{
			showDismissableAlert(getResources().getString(R.string.title_validation_error), "Password is empty");
		}
		passwordField.setText("");
	}
	
	/**
	 * Follows the same branches as loadAmendFlags: quantity is always shown, and price only when
	 * amend-price-up or amend-price-down is "true" and the branch allows price changes. Example: a
	 * margin account on SGX shows quantity only, whatever the flags hold.
	 */
	private void updateAmendVisibility()
	{
        if ("HKEX".equals(exchange) || "HKG".equals(exchange)) {
            showQuantityField();
            if ("true".equalsIgnoreCase(amendPriceUp) || "true".equalsIgnoreCase(amendPriceDown))
                showPriceField();
            else
                hidePriceAmend();
        } else if (AccountDetails.getInstance(context).isCashAccount(Accounts.getInstance(context).getCurrentAccountId()) && hasAcceptedTerms())
        {
            if ("SGX".equals(exchange)) {
                if (isLimitOrder() && isAdvanceOrderEnabled()) {
                    showQuantityField();
                    if ("true".equalsIgnoreCase(amendPriceUp) || "true".equalsIgnoreCase(amendPriceDown))
                        showPriceField();
                    else
                        hidePriceAmend();
                } else {
                    showQuantityField();
                    hidePriceAmend();
                }
            } else {
                showQuantityField();
                if ("true".equalsIgnoreCase(amendPriceUp) || "true".equalsIgnoreCase(amendPriceDown))
                    showPriceField();
                else
                    hidePriceAmend();
            }
        } else {
            showQuantityField();
            hidePriceAmend();
        }
	}
	
    /**
     * Prefills the price formatted to three digits by showOrderDetails.
     */
    private void showPriceField() {
        priceEditable = true;
        priceLabel.setVisibility(View.VISIBLE);
        priceField.setVisibility(View.VISIBLE);

        priceField.setText(orderPrice);
        
    }


    /**
     * Selecting all the text lets the user type over the prefilled quantity.
     */
    private void showQuantityField() {
        quantityEditable = true;
        quantityLabel.setVisibility(View.VISIBLE);
        quantityField.setVisibility(View.VISIBLE);
        if (exchange.equals("SGX") && orderStatus.equals("PF")) {
            quantityField.setText(minimumQuantity);
        }else
            quantityField.setText(orderQuantity);
        quantityField.selectAll();
        quantityField.requestFocus();
    }

	/**
	 * Trade password flag "Y" opens the password dialog and "N" the one without; null or any other
	 * value opens nothing.
	 */
	private View.OnClickListener	amendClickListener		= new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			String tradePasswordFlag = AccountDetails.getInstance(context).getTradePasswordFlag();
			if (tradePasswordFlag != null && tradePasswordFlag.equalsIgnoreCase("Y"))
			{
				pendingDialogId = AMEND_DIALOG;
				showDialog(AMEND_DIALOG);
				}
			else if (tradePasswordFlag != null && tradePasswordFlag.equalsIgnoreCase("N"))
			{
				pendingDialogId = AMEND_WITHOUT_PASSWORD_DIALOG;
				showDialog(AMEND_WITHOUT_PASSWORD_DIALOG);
			}
		}
	};

	int	pendingDialogId;
	/**
	 * With flag "N", showDialog reaches submitWithdrawWithoutPassword, which sends the request
	 * without a dialog.
	 */
	private View.OnClickListener	withdrawClickListener	= new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			String tradePasswordFlag = AccountDetails.getInstance(context).getTradePasswordFlag();
			if (tradePasswordFlag != null && tradePasswordFlag.equalsIgnoreCase("Y"))
			{
				pendingDialogId = WITHDRAW_DIALOG;
				showDialog(WITHDRAW_DIALOG);
			}
			else if (tradePasswordFlag != null && tradePasswordFlag.equalsIgnoreCase("N"))
			{
				pendingDialogId = WITHDRAW_WIHOUT_DIALOG;
				showDialog(WITHDRAW_WIHOUT_DIALOG);
			}
		}
	};
	
	/**
	 * Starts EditOrder with request code 1, passing the new values and the order's previous
	 * quantity and price; onActivityResult handles the result by result code only.
	 */
	private void startEditOrderActivity(final String quantity, final String password, final String price, String tokenId)
	{
		tradePassword = password;
		Intent editIntent = new Intent(ViewOrderDetails.this, EditOrder.class);

		editIntent.putExtra("quantity", quantity);
		editIntent.putExtra("password", tradePassword);
		editIntent.putExtra("Prev_Qty", orderQuantity);
		editIntent.putExtra("Prev_Price", orderPrice);
		editIntent.putExtra("Exchange", exchange);
		editIntent.putExtra("New_Price", price);
		editIntent.putExtra("orderDetails", orderDetailsMap);
		editIntent.putExtra("TOKEN_ID", tokenId);
		startActivityForResult(editIntent, 1);
	}
	/**
	 * Passes the table entries from getEntries and the orderID from this activity's own intent,
	 * with request code 1.
	 */
	private void startWithdrawActivity(final String password, String tokenId)
	{
		tradePassword = password;
		Intent withdrawIntent = new Intent(ViewOrderDetails.this, OrderWithDraw.class);
		withdrawIntent.putExtra("orderDetails", getEntries());
		withdrawIntent.putExtra("orderID", getIntent().getStringExtra("orderID"));
		withdrawIntent.putExtra("password", tradePassword);
		withdrawIntent.putExtra("TOKEN_ID", tokenId);
		startActivityForResult(withdrawIntent, 1);
	}
    /**
     * The request values come from the order's own entries via getMenuValue, not from the dialog
     * fields, and the local orderPrice here is the unformatted "Limit Price". handleResponse
     * expects requestFor back as REQUEST_FOR to choose the follow-up activity.
     */
    private void submitOrderRequest(final String password, String requestFor)
    {
        String symbolCode = getMenuValue("Symbol");
        String quantity = getMenuValue("Quantity");
        String action = getMenuValue("Action");
        String orderType = getMenuValue("Order Type");
        String paymentMode = getMenuValue("Payment Mode");
        String currency = getMenuValue("Currency");
        String orderPeriod = getMenuValue("Expiry");
        String exchangeId =getMenuValue("Exchange");
        String orderPrice = getMenuValue("Limit Price");
        
        // encryptedParams is shared across requests, so it is cleared to keep keys from an earlier
        // request out.
        encryptedParams.clear();
        encryptedParams.put("symbol", symbolCode);
        encryptedParams.put("quantity", quantity);
        encryptedParams.put("action", action);
        encryptedParams.put("ORDER_TYPE", orderType);
        encryptedParams.put("payment_mode", paymentMode);
        encryptedParams.put("settlement_currency", currency);
        encryptedParams.put("password", password);
        encryptedParams.put("price", orderPrice);
        encryptedParams.put("EXPIRY", orderPeriod);
        encryptedParams.put("exchangeId", exchangeId);
        // The progress dialog is shown before the request is sent and is not closed in this
        // method.
        showProgressDialog("Loading.... ", false);
        new OrderRequestSender(messageHandler, context).send(encryptedParams, "", requestFor);
    }

    /**
     * Listeners are attached before the null check, so the buttons are wired even when the intent
     * holds no order map.
     */
    private void bindListenersAndData()
    {
    	amendButton.setOnClickListener(amendClickListener);
    	withdrawButton.setOnClickListener(withdrawClickListener);

    	orderDetailsMap = (HashMap)getIntent().getSerializableExtra("orderDetails");
    	if (orderDetailsMap == null)
    		// no order details passed in the intent
    		return;

    	// The map is set before showOrderDetails reads its values through getMenuValue.
    	setEntityMap(orderDetailsMap);
    	showOrderDetails();
    }

    /**
     * Only response code 542 is handled after the base class; the third element of TRADE_MAP_KEY
     * is the token, so at least three elements are required. Example: a three-element array gives
     * tokenID = fields[2].
     */
    @Override
    protected void handleResponse(ResponseParser parser)
    {
        super.handleResponse(parser);
        if (parser.getResponseCode() == 542)
        {
            String[] fields = (String[])parser.getValue("TRADE_MAP_KEY");
            
            String requestFor = (String)((Hashtable)parser.getValue("External Modifier")).get("REQUEST_FOR");
            if (requestFor != null && "AMEND_ORDER".equalsIgnoreCase(requestFor))
            {
                if (fields != null && fields.length > 2)
                {
                    String tokenID = fields[2];
                    String password = null;
                    // The trade password flag is read again at response time; a value other than
                    // "Y" or "N" starts no activity.
                    String tradePasswordFlag = AccountDetails.getInstance(context).getTradePasswordFlag();
                    if (tradePasswordFlag != null && tradePasswordFlag.equalsIgnoreCase("Y"))
                    {
                        password = passwordValue;
                        startEditOrderActivity(quantityValue, password, priceValue, tokenID);
                    }
                    else if (tradePasswordFlag != null && tradePasswordFlag.equalsIgnoreCase("N"))
                    {
                        password = "";
                        startEditOrderActivity(quantityValue, password, priceValue, tokenID);
                    }
                }
            }
            else if (requestFor != null && "WITHDRAW_ORDER".equalsIgnoreCase(requestFor))
            {
                // A withdraw response with fewer than three fields starts nothing.
                String tokenID = null;
                if (fields != null && fields.length > 2)
                {
                    tokenID = fields[2];
                    String tradePasswordFlag = AccountDetails.getInstance(context).getTradePasswordFlag();
                    if (tradePasswordFlag != null && tradePasswordFlag.equalsIgnoreCase("Y"))
                    {
                        startWithdrawActivity(passwordValue, tokenID);
                    }
                    else if (tradePasswordFlag != null && tradePasswordFlag.equalsIgnoreCase("N"))
                    {
                        startWithdrawActivity("", tokenID);
                    }
                }
            }

        }
    }

    @Override
    protected void handleError(int errorCode, String errorString,
    		ExternalModifiers externalModifiers)
    {
    	super.handleError(errorCode, errorString, externalModifiers);
    	
    }

	/**
	 * Result 50 forwards password and Order_ID; result 60 forwards the amend values, renaming the
	 * keys "Quantity" to "quantity" and "orderdetails" to "order_details". Both also forward
	 * TOKEN_ID and finish with the same result code; 51 and any other code return and keep this
	 * screen open.
	 */
	@Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        Intent i = null;
        if (resultCode == 50)
        {
            i = new Intent();
            i.putExtra("password", data.getStringExtra("password"));
            i.putExtra("Order_ID", data.getStringExtra("Order_ID"));
        }
        else if (resultCode == 51)
        {
            return;
        }
        else if (resultCode == 60)
        {
            i = new Intent();
            i.putExtra("quantity", data.getStringExtra("Quantity"));
            i.putExtra("password", data.getStringExtra("password"));
            i.putExtra("Exchange", data.getStringExtra("Exchange"));
            i.putExtra("Prev_Qty", data.getStringExtra("Prev_Qty"));
            i.putExtra("Prev_Price", data.getStringExtra("Prev_Price"));
            i.putExtra("New_Price", data.getStringExtra("New_Price"));
            i.putExtra("order_details", data.getSerializableExtra("orderdetails"));
        }
        else
            return;
        i.putExtra("TOKEN_ID", data.getStringExtra("TOKEN_ID"));
        setResult(resultCode, i);
        finish();
    }

	/**
	 * requestWindowFeature has to come before setContentView, and setFeatureInt then sets the
	 * custom title layout.
	 */
	private void initViews()
	{
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
	    setContentView(R.layout.order_details_layout);
	    getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
	            R.layout.table_report_title_layout);
	    
	    amendButton					= (Button)findViewById(R.id.ord_dtl_amnd_ordr);
	    withdrawButton				= (Button)findViewById(R.id.ord_dtl_withdraw_ordr);
	    headerText					= (TextView)findViewById(R.id.title);
	    setTable((TableLayout) findViewById(R.id.tablelayout));
	}

	/**
	 * Reads the order values, sets the fields used later by the dialogs, and adds the table rows
	 * in display order. The action "SS" shows as "SHORT SELL"; example header: description "ABC"
	 * with action "SS" gives "ABC(SHORT SELL)". An action starting with neither "B" nor "S" gets
	 * no Action row.
	 */
	private void showOrderDetails()
	{
		Logger.log("SELECTED ACCOUNT ID "+Accounts.getInstance(context).getCurrentAccountId());
		String description 			= StringUtils.unescape(getMenuValue("Description"));
		minimumQuantity             = getMenuValue("MinimumQuantity");
		orderStatus			   		= getMenuValue("Status");
		String action = getMenuValue("Action");
		if(action.equalsIgnoreCase("SS"))
		{
			action = "SHORT SELL";
		}
		headerText.setText(description + "("+action+")");
		
		addRow("Symbol", 			displayValue(getMenuValue("Symbol")), 0, false);
		addRow("Reference No", 		displayValue(getMenuValue("Order Id")), 0, false);
		addRow("Order No", 			displayValue(getMenuValue("Order Number")), 0, false);
		
		// This three-digit formatted price is the one shown, prefilled in the amend dialog and
		// given to OrderValidator as the previous price.
		orderPrice					= NumberFormatter.formatWithDigits(getMenuValue("Limit Price"),3);
		addRow("Order Price", 		orderPrice,  0, false);
		
		addRow("Qty Filled", 		NumberFormatter.formatNumber(getMenuValue("FilledQuantity")), 0, false);
		orderQuantity				= getMenuValue("Quantity");
		addRow("Quantity", 			NumberFormatter.formatNumber(orderQuantity), 0, false);
		
		addRow("Status", 			displayValue(orderStatus),  0, false);
		addRow("Submit Time", 		displayValue(getMenuValue("Received Time")), 0, false);
		
		if (action.startsWith("B"))
			addRow("Action",		action, 0xFF349524, false); //color for BUY
		else if (action.startsWith("S"))
			addRow("Action",		action, 0xFFD64545, false); //color for SELL
		
		addRow("Description", 		displayValue(description),  0, false);
		// exchange must be set before loadAmendFlags below, which reads it through
		// isAdvanceOrderEnabled.
		exchange					= getMenuValue("Exchange");
	    addRow("Exchange",			exchange,  0, false);
		addRow("Payment Mode", 		displayValue(getMenuValue("Payment Mode")),  0, false);
		addRow("Currency", 			displayValue(getMenuValue("Currency")), 0, false);
		addRow("Order Type", 		displayValue(getMenuValue("Order Type")), 0, false);
		addRow("Validity", 			displayValue(getMenuValue("Expiry")), 0, false);
		addRow("GTD Date", 			displayValue(getMenuValue("Expiration")), 0, true);

		// Only the exact text "false" disables amending; any other value loads the amend flags.
		// The same holds for "Cancelable" and the withdraw button.
		String isEditable = getMenuValue("Editable");
		if (isEditable.equals("false")) {
		    amendButton.setEnabled(false);
		} else {
			loadAmendFlags(exchange);
		}
		
		if (getMenuValue("Cancelable").equals("false"))
			withdrawButton.setEnabled(false);
	}
	
	/**
	 * initViews runs first because bindListenersAndData uses the buttons, header and table it
	 * binds.
	 */
	@Override
    protected void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		initViews();
		bindListenersAndData();

	}

	/**
	 * Android caches each dialog created here until removeDialog is called for its id; the
	 * no-password withdraw id sends its request and returns null.
	 */
	@Override
	protected Dialog onCreateDialog(final int dialogId)
	{
	    switch (dialogId)
	    {
	    case AMEND_DIALOG:
	    	return createAmendDialog();

	    case WITHDRAW_DIALOG:
	        return createWithdrawDialog();

	    case AMEND_WITHOUT_PASSWORD_DIALOG:
	    	return createAmendWithoutPasswordDialog();
	    	
	    case WITHDRAW_WIHOUT_DIALOG:
	    	return submitWithdrawWithoutPassword();
	    default:
	        return super.onCreateDialog(dialogId);
	    }
	}
}
