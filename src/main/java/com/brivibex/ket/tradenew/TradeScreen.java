/*
 * Activity that builds, checks and sends one stock order, with optional price, stop or session
 * triggers and a good-till-date expiry. onCreate runs initViews, initListeners and handleIntent in
 * that order, so views exist before listeners attach and an account is selected before intent data
 * is read. Choosing an exchange clears the form and rebuilds the action buttons, payment modes,
 * settlement currencies, order types and trigger buttons. requestQuote sends quote requests
 * through the shared messageHandler, and protected setters such as setBidValue and setLotSize take
 * the returned values. placeOrder and placeOrderWithoutPassword validate the form, fill the
 * inherited encryptedParams map and send the order; the static Trade flags and
 * SecureActivity.keyguardSecure carry state shared with other screens.
 */
package com.brivibex.ket.tradenew;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.core.content.ContextCompat;

import com.brivibex.app.AppVariables;
import com.brivibex.data.Accounts;
import com.brivibex.data.BrokerSession;
import com.brivibex.ket.R;
import com.brivibex.ket.account.AccountDetails;
import com.brivibex.ket.exchange.Exchange;
import com.brivibex.ket.login.BrokerLogin;
import com.brivibex.ket.portfolio.CommonDisclaimerScreen;
import com.brivibex.ket.symbolsearch.SymbolSearch;
import com.brivibex.ket.ui.calendar.KimengCalendarView;
import com.brivibex.ket.ui.popup.MSFPopupWindow;
import com.brivibex.parser.responses.ResponseParser;
import com.brivibex.parser.util.ExternalModifiers;
import com.brivibex.parser.util.StringUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Hashtable;

import app.ui.SecureActivity;
import common.BaseActivity;
import app.ui.TransitionHelper;
import app.util2.DateFormatter;
import drawable.DrawableUtils;
import log.Logger;
import app.requests.OrderRequestSender;
import prefs.PreferenceStore;
import app.quote.ChartRequestBuilder;
import tabs.ClickableOption;
import tabs.OptionPopup;
import app.util2.KeyboardUtils;
import app.util2.NumberFormatter;

public class TradeScreen extends BaseActivity implements View.OnClickListener {
    /**
     * Enabled only while the quantity field holds text; its listener steps the quantity down to a
     * lot-size multiple.
     */
    protected Button quantityDownButton;
    /**
     * Trimmed by getContingentSymbol and compared with the main quote symbol to decide whether the
     * trigger price can reuse the main quote.
     */
    private String contingentSymbol;
    private Button noTriggerButton;
    /**
     * Preferred over the typed contingent text as MONITOR_STOCK when non-empty.
     */
    private String contingentSymbolCode;
    private Button priceTriggerButton;
    /**
     * Main-stock bid, ask and last prices; they fill the trigger price when the contingent symbol
     * is the main stock, and bid and ask are sent with stop orders.
     */
    protected String bidValue;
    private Button stopTriggerButton;
    protected String askValue;
    private Button sessionTriggerButton;
    protected String lastValue;
    private Button placeOrderButton;
    /**
     * Bid, ask and last prices of the contingent stock; used to prefill the trigger price and by
     * validateTriggerPrice as the reference value.
     */
    private String contingentBid;
    protected Button refreshBalanceButton;
    private String contingentAsk;
    public LinearLayout quoteLoadingLayout;
    private String contingentLast;
    private LinearLayout passwordLayout;
    /**
     * Contingent stock name and exchange, sent as TRIGGER_PRICE_STOCK_NAME and MONITOR_EXC with
     * price-triggered orders.
     */
    private String contingentStockName;
    protected ScrollView scrollView;
    private String contingentExchange;
    private RelativeLayout forcedLayout;
    /**
     * Read through getCapValue, which turns null into an empty string, and sent as CAP_VALUE.
     */
    private String capValue;
    protected ArrayAdapter<String> exchangeAdapter;
    private RelativeLayout advancedInfoLayout;
    private ArrayAdapter<String> paymentModeAdapter;
    private RelativeLayout basicInfoLayout;
    protected ArrayAdapter<String> settlementCurrencyAdapter;
    private RelativeLayout contingentLayout;
    protected ArrayAdapter<String> orderTypeAdapter;
    private RelativeLayout orderTypeLayout;
    protected ArrayAdapter<String> validityAdapter;
    private RelativeLayout validityLayout;
    protected ArrayAdapter<String> triggerPriceTypeAdapter;
    public RelativeLayout quoteLayout;
    protected ArrayAdapter<String> triggerConditionAdapter;
    protected TextView stockNameText;
    public RelativeLayout priceTriggerLayout;
    protected ArrayAdapter<String> stopPriceTypeAdapter;
    protected TextView lastDoneText;
    public RelativeLayout stopTriggerLayout;
    protected TextView changeText;
    public RelativeLayout sessionTriggerLayout;
    protected TextView bidPriceText;
    private RelativeLayout gtdDateLayout;
    protected TextView askPriceText;
    private ImageButton symbolSearchButton;
    protected TextView boardLotText;
    private ImageButton contingentSearchButton;
    protected TextView balanceText;
    private ImageButton gtdDateButton;
    protected TextView volumeText;
    private ToggleButton forcedToggle;
    private TextView quoteStatusText;
    private RadioGroup sessionRadioGroup;
    private TextView orderValueText;
    private RadioButton openSessionRadio;
    private TextView advancedOrderValueText;
    private RadioButton preCloseRadio;
    private TextView titleText;
    /**
     * Account id for the account spinner position; set by setupAccountSpinner and accountListener,
     * and refilled from the spinner by requestBalance when null.
     */
    protected String selectedAccountId;
    /**
     * 0 for no trigger, 1 for price, 2 for stop and 3 for session; set by the trigger options and
     * read by both submit methods.
     */
    private int triggerMode;
    protected TextView contingentStockNameText;
    /**
     * One of "BUY", "SELL" or "SELLSHORT", set by the action buttons; mapped to "Buy", "Sell" or
     * "Short Sell" before settlement currencies are fetched.
     */
    protected String orderAction;
    /**
     * Date picked in the calendar popup; its text forms are kept in gtdDateText and
     * gtdDateRequest.
     */
    private Calendar selectedGtdDate;
    protected EditText quantityEdit;
    private View calendarPopupView;
    protected EditText priceEdit;
    private MSFPopupWindow calendarPopup;
    protected EditText passwordEdit;
    /**
     * Order type code sent as ORDER_TYPE; a value equal to "Limit" (case ignored) keeps the price
     * field editable.
     */
    protected String orderTypeCode;
    private TextView gtdDateText;
    protected EditText symbolEdit;
    protected String validityCode;
    protected EditText contingentSymbolEdit;
    protected String settlementCurrency;
    protected EditText triggerPriceEdit;
    protected String triggerPriceTypeCode;
    protected EditText stopPriceEdit;
    protected String triggerConditionCode;
    private Spinner accountSpinner;
    protected String stopPriceTypeCode;
    private OptionPopup basicTriggerGroup;
    private Spinner exchangeSpinner;
    protected String sessionCode;
    private OptionPopup advancedTriggerGroup;
    protected Spinner orderTypeSpinner;
    /**
     * Last price typed or stepped, stored by updateOrderValue; updatePriceField puts it back in
     * the price field, and non-limit orders send it as their price.
     */
    private String priceValue;
    private OptionPopup actionGroup;
    private Spinner validitySpinner;
    /**
     * GTD date in dd/MM/yyyy form, sent as GTD_DATE_REQUEST; initTextViews sets it to today.
     */
    private String gtdDateRequest;
    private TickSizeCalculator tickSizeCalculator;
    private Spinner paymentModeSpinner;
    /**
     * Symbol code preferred over the typed symbol when building the order; empty through
     * getOrderSymbol when unset.
     */
    private String orderSymbol;
    /**
     * Set when the intent supplied a symbol; it suppresses exchange spinner rebuilds on account
     * change and skips focus moves in updatePriceField.
     */
    protected boolean isLaunchedWithSymbol;
    protected Spinner settlementCurrencySpinner;
    protected View.OnFocusChangeListener symbolFocusListener;
    protected Spinner triggerPriceTypeSpinner;
    protected View.OnFocusChangeListener contingentFocusListener;
    protected Spinner triggerConditionSpinner;
    protected Spinner stopPriceTypeSpinner;
    /**
     * Set when the link asks for a short sell on an account that is not a cash account, after the
     * alert is shown.
     */
    protected boolean shortSellNotAllowed;
    private Button buyButton;
    private LinearLayout noPasswordLayout;
    private Button sellButton;
    private Button submitWithoutPasswordButton;
    private Button shortSellButton;
    /**
     * Symbol of the current quote; placeOrder overwrites it with the order symbol before
     * validating.
     */
    private String quoteSymbol;
    protected Button priceUpButton;
    protected Button priceDownButton;
    protected Button quantityUpButton;
    /**
     * Board lot as text; "--", null or empty are replaced with "1" by the quantity step methods.
     */
    private String lotSize;
    /**
     * Payment mode chosen in the payment spinner; "CPF" and "SRS" limit settlement currencies to
     * SGD.
     */
    protected String paymentMode = "";
    /**
     * Sent as "forced"; the toggle flips it between "Yes" and "No".
     */
    protected String forcedFlag = "No";
    /**
     * "Y" lets setupActions show a third, short-sell button when the account also allows it.
     */
    private String shortSellOption = "N";
    /**
     * Set by requestBalance from the account; "0" means not prefunded and is needed for short
     * selling.
     */
    private String prefundedFlag = "0";
    /**
     * Symbol of the last main-stock quote request; requestBalance needs it non-empty to ask for a
     * balance.
     */
    public String currentSymbol = "";
    protected String exchangeId = "";
    protected String defaultCurrency = "";
    protected String selectedCurrency = "";
    /**
     * Symbol text seen when the symbol field last gained focus or was last quoted; compared on
     * focus loss to spot edits.
     */
    private String lastSymbolText = "";
    /**
     * Action to preselect the next time the action buttons are built; setupActions resets it to
     * "BUY" afterwards.
     */
    private String defaultAction = "BUY";
    private ArrayList<String> settlementCurrencyList = new ArrayList<>();
    private ArrayList<String> paymentModeList = new ArrayList<>();
    private ArrayList<String> currencyList = new ArrayList<>();
    /**
     * Currencies that actually reached the settlement spinner after bracket parsing and the
     * CPF/SRS filter.
     */
    protected ArrayList<String> updatedSettlementCurrencyList = new ArrayList<>();
    /**
     * Contingent trigger types the account allows on the chosen exchange, checked by
     * isContingentTypeAvailable.
     */
    private ArrayList<String> contingentTypeList = new ArrayList<>();
    /**
     * The next three flags are one-shot: exchangeListener reads each and then sets it back to
     * false.
     */
    protected boolean isExchangeRestored = false;
    protected boolean isSymbolSearchSkipped = false;
    protected boolean isQuoteRetained = false;
    private int selectedAccountPosition = 0;
    /**
     * Must equal fromDateSelected when the calendar's OK button is pressed, or the chosen date is
     * ignored.
     */
    private String dateSelectionMode = null;
    private String fromDateSelected = "FROM_DATE_SELECTED";
    /**
     * Display format of the GTD date; parseDate reads the same pattern back.
     */
    private String dateFormat = "dd MMM yyyy";
    /**
     * Days ahead allowed for GTD when the account gives no value.
     */
    private String defaultGtdDays = "30";
    /**
     * Query parameters read from the incoming link; searchMainSymbol empties it.
     */
    protected Hashtable<String, String> sgxParams = new Hashtable<>();
    /**
     * Symbol returned by the last symbol search; the focus listener quotes it instead of the typed
     * text.
     */
    private String searchedSymbol = "";

    TextView.OnEditorActionListener symbolEditorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
            KeyboardUtils.hideSoftInput(TradeScreen.this, symbolEdit);
            // Only key-down events and IME actions without an event get through; key-up events are
            // not consumed.
            if (event != null && event.getAction() != KeyEvent.ACTION_DOWN) {
                return false;
            }
            // IME "done" or the enter key starts the symbol search
            if (actionId == EditorInfo.IME_ACTION_DONE || event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                KeyboardUtils.hideSoftInput(TradeScreen.this, symbolEdit);
                searchMainSymbol();
            }
            // The event is consumed even when it was neither "done" nor enter.
            return true;
        }
    };

    protected TextWatcher symbolTextWatcher = new TextWatcher() {
        @Override
        public void afterTextChanged(Editable editable) {}

        @Override
        public void beforeTextChanged(CharSequence sequence, int start, int count, int after) {}

        @Override
        public void onTextChanged(CharSequence sequence, int start, int before, int count) {
            // Whitespace alone keeps the search button disabled, e.g. "  " trims to an empty
            // string.
            symbolSearchButton.setEnabled(sequence.toString().trim().length() > 0);
        }
    };

    TextView.OnEditorActionListener contingentEditorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
            KeyboardUtils.hideSoftInput(TradeScreen.this, contingentSymbolEdit);
            // Same filtering as the main symbol field: key-up events are passed on unconsumed.
            if (event != null && event.getAction() != KeyEvent.ACTION_DOWN) {
                return false;
            }
            if (actionId == EditorInfo.IME_ACTION_DONE || event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                KeyboardUtils.hideSoftInput(TradeScreen.this, contingentSymbolEdit);
                searchContingentSymbol();
            }
            return true;
        }
    };

    protected TextWatcher contingentTextWatcher = new TextWatcher() {
        @Override
        public void afterTextChanged(Editable editable) {}

        @Override
        public void beforeTextChanged(CharSequence sequence, int start, int count, int after) {}

        @Override
        public void onTextChanged(CharSequence sequence, int start, int before, int count) {
            if (sequence.toString().trim().length() > 0) {
                contingentSearchButton.setEnabled(true);
            } else {
                contingentStockNameText.setText(getString(R.string.lbl_contingent_stock_name));
                contingentSearchButton.setEnabled(false);
                triggerPriceEdit.getText().clear();
            }
        }
    };

    private TextWatcher quantityTextWatcher = new TextWatcher() {
        @Override
        public void afterTextChanged(Editable editable) {
            // With quantity zero the down button is disabled, and up stays usable only when a lot
            // size is known.
            if (NumberFormatter.isZero(editable.toString())) {
                quantityDownButton.setClickable(false);
                quantityDownButton.setEnabled(false);
                if (lotSize != null && !"".equals(lotSize)) {
                    quantityUpButton.setClickable(true);
                    quantityUpButton.setEnabled(true);
                } else {
                    quantityUpButton.setClickable(false);
                    quantityUpButton.setEnabled(false);
                }
            }
            // An empty field disables both steppers, since the step methods would just clear it
            // again.
            if ("".equals(editable.toString())) {
                quantityDownButton.setClickable(false);
                quantityDownButton.setEnabled(false);
                quantityUpButton.setClickable(false);
                quantityUpButton.setEnabled(false);
            } else {
                quantityDownButton.setClickable(true);
                quantityDownButton.setEnabled(true);
                quantityUpButton.setClickable(true);
                quantityUpButton.setEnabled(true);
                updateOrderValue(priceEdit.getText().toString(), quantityEdit.getText().toString());
            }
        }

        @Override
        public void beforeTextChanged(CharSequence sequence, int start, int count, int after) {}

        @Override
        public void onTextChanged(CharSequence sequence, int start, int before, int count) {}
    };

    private View.OnClickListener priceDownListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Stepping uses the tick table of the selected exchange.
            String price = priceEdit.getText().toString();
            decreasePrice(price);
        }
    };

    private View.OnClickListener priceUpListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            String price = priceEdit.getText().toString();
            increasePrice(price);
        }
    };

    private View.OnClickListener quantityDownListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            String quantity = quantityEdit.getText().toString();
            decreaseQuantity(quantity);
            // setText leaves the cursor at the start, so it is moved to the end of the new
            // quantity.
            quantityEdit.setSelection(quantityEdit.getText().toString().trim().length());
        }
    };

    private View.OnClickListener quantityUpListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            String quantity = quantityEdit.getText().toString();
            increaseQuantity(quantity);
            quantityEdit.setSelection(quantityEdit.getText().toString().trim().length());
        }
    };

    private View.OnClickListener forcedListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The flag follows the toggle's state after the click.
            if (forcedToggle.isChecked()) {
                forcedFlag = "Yes";
            } else {
                forcedFlag = "No";
            }
        }
    };

    private View.OnClickListener placeOrderListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Keyboards are closed for every field that can hold focus before validation dialogs
            // appear.
            KeyboardUtils.hideSoftInput(TradeScreen.this, quantityEdit);
            KeyboardUtils.hideSoftInput(TradeScreen.this, priceEdit);
            KeyboardUtils.hideSoftInput(TradeScreen.this, passwordEdit);
            placeOrder();
        }
    };

    private View.OnClickListener submitOrderListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The no-password layout has no password field, so only quantity and price keyboards
            // are closed.
            KeyboardUtils.hideSoftInput(TradeScreen.this, quantityEdit);
            KeyboardUtils.hideSoftInput(TradeScreen.this, priceEdit);
            placeOrderWithoutPassword();
        }
    };

    View.OnClickListener gtdDateListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The keyboard is hidden first so the popup is placed against the final layout.
            hideKeyboard();
            // Wait for the keyboard to close before showing the calendar popup
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // A new popup is built on each tap, replacing calendarPopup, so the calendar
                    // always restarts from today's limits.
                    KimengCalendarView calendarView = createCalendarPopup();
                    // The mode must be set before the popup shows, because the OK button checks
                    // it.
                    dateSelectionMode = fromDateSelected;
                    setCalendarSelection(calendarView);
                    calendarPopup.show();
                }
            }, 500L);
        }
    };

    private View.OnClickListener refreshBalanceListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The view-limits request is told whether the account is prefunded.
            showProgressDialog("Loading...", true);
            new OrderRequestSender(messageHandler, context).requestViewLimits(prefundedFlag, true);
        }
    };

    RadioGroup.OnCheckedChangeListener sessionCheckedListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            // The checked radio button picks the session code that is sent as SESSION.
            if (R.id.openSessionRadio == checkedId) {
                sessionCode = AccountDetails.getInstance(context).getSessionCode("OPEN");
            } else if (R.id.preCloseRadio == checkedId) {
                sessionCode = AccountDetails.getInstance(context).getSessionCode("PRE_CLOSE");
            }
        }
    };

    private AdapterView.OnItemSelectedListener accountListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // The account id is looked up by spinner position, so the spinner order must match
            // Accounts' order.
            selectedAccountId = Accounts.getInstance(context).getAccountId(position);
            selectedAccountPosition = position;
            // The quote flag is cleared first, so the requestBalance call below only refreshes
            // prefundedFlag: both of its request branches return while no quote is ready.
            Trade.quoteReady = false;
            unsubscribeStreaming();
            // A screen opened with a symbol keeps its exchange list and selection.
            if (!isLaunchedWithSymbol) {
                setupExchangeSpinner();
            }
            requestBalance();
            // Reapplies price-field rules for the current order type under the new account.
            updatePriceField(orderTypeCode);
            Logger.log("Trade Screen accountListner paymentModeStr position =========== " + position
                    + " selectedAccountId ==== " + selectedAccountId);
            // Payment modes are reloaded only when the account reports a non-empty payment-mode
            // string.
            String paymentModeStr = AccountDetails.getInstance(context).getPaymentModeStr(position);
            Logger.log("Trade Screen accountListner paymentModeStr =========== " + paymentModeStr);
            if (paymentModeStr != null && !"".equals(paymentModeStr)) {
                AccountDetails.getInstance(context).putPaymentMode(paymentModeStr);
                if (paymentModeList != null) {
                    paymentModeList.clear();
                }
                // fetchPaymentMode returns a new list, so the clear above only affects the old
                // list.
                paymentModeList = AccountDetails.getInstance(context)
                        .fetchPaymentMode(exchangeSpinner.getSelectedItem().toString());
                setPaymentModeSpinner();
            }
            // exchangeId is recomputed from the spinner text, since setupExchangeSpinner may have
            // reset the selection.
            exchangeId = Exchange.getInstance(context).getExchangeId(exchangeSpinner.getSelectedItem().toString());
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {}
    };

    private AdapterView.OnItemSelectedListener exchangeListener = new AdapterView.OnItemSelectedListener() {
        @Override
        @SuppressLint("ParserError")
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // The form and quote are cleared only when no flag asked to keep them; keyguardSecure
            // true also keeps them.
            if (!isExchangeRestored && !isQuoteRetained && !SecureActivity.keyguardSecure) {
                quoteLayout.setVisibility(View.VISIBLE);
                clearForm();
                clearQuote();
                unsubscribeStreaming();
            }
            isExchangeRestored = false;
            isQuoteRetained = false;
            // Setting the shared flag (false means "clear on the next selection") means a later
            // selection clears the form only if something resets it.
            SecureActivity.keyguardSecure = Boolean.TRUE;
            // The id comes from the same index as the selected name, so getExchangeIds must be in
            // the same order as getExchangeNames.
            exchangeId = Exchange.getInstance(context).getExchangeIds()[position];
            onExchangeSelected(exchangeSpinner.getSelectedItem().toString());
            // resetForm clears the fields and rebuilds advanced-order views for the new exchange.
            resetForm();
            if (!isSymbolSearchSkipped) {
                openSymbolSearch(symbolEdit.getText().toString().trim(), "MAIN_STOCK");
            }
            isSymbolSearchSkipped = false;
            setupActions();
            // The forced toggle row is shown only for the "SGX" exchange id.
            if (exchangeSpinner.getCount() > 0 && exchangeId.equalsIgnoreCase("SGX")) {
                forcedLayout.setVisibility(View.VISIBLE);
            } else {
                forcedLayout.setVisibility(View.GONE);
            }
            // Payment modes, settlement currencies and order types depend on the exchange, so they
            // are rebuilt after it changes.
            refreshOrderOptions();
            updatePriceField(orderTypeCode);
            // The board lot text is hidden for the "HKG" exchange id.
            if ("HKG".equals(exchangeId)) {
                boardLotText.setVisibility(View.GONE);
            } else {
                boardLotText.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {}
    };

    AdapterView.OnItemSelectedListener orderTypeListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            String item = orderTypeAdapter.getItem(position);
            // Validity choices depend on the selected order type, so they are rebuilt first.
            setupValiditySpinner();
            // Without advance orders the code is forced to the limit code, whatever item was
            // picked.
            if (isAdvanceOrderEnabled(selectedAccountId, getExchangeId(exchangeSpinner.getSelectedItem().toString()))) {
                orderTypeCode = AccountDetails.getInstance(context).getOrderTypeCode(item);
            } else {
                orderTypeCode = AccountDetails.getInstance(context).getOrderTypeCode("Limit");
            }
            updatePriceField(orderTypeCode);
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {}
    };

    AdapterView.OnItemSelectedListener validityListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            if (isAdvanceOrderEnabled(selectedAccountId, getExchangeId(exchangeSpinner.getSelectedItem().toString()))) {
                // The spinner item itself is used as the validity code.
                validityCode = validityAdapter.getItem(position);
                // Only "GTD" shows the date row and wires its three click targets; other
                // validities detach them so taps do nothing.
                if ("GTD".equalsIgnoreCase(validityCode)) {
                    gtdDateLayout.setVisibility(View.VISIBLE);
                    gtdDateLayout.setOnClickListener(gtdDateListener);
                    gtdDateText.setOnClickListener(gtdDateListener);
                    gtdDateButton.setOnClickListener(gtdDateListener);
                } else {
                    gtdDateLayout.setVisibility(View.GONE);
                    gtdDateLayout.setOnClickListener(null);
                    gtdDateText.setOnClickListener(null);
                    gtdDateButton.setOnClickListener(null);
                }
            } else {
                // Accounts without advance orders always send "DAY".
                validityCode = "DAY";
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {}
    };

    private AdapterView.OnItemSelectedListener paymentListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            paymentMode = paymentModeAdapter.getItem(position);
            if (settlementCurrencyList != null) {
                settlementCurrencyList.clear();
            }
            // The action is turned into the display name the settlement lookup expects, e.g.
            // "SELLSHORT" becomes "Short Sell"; with no action the name stays empty.
            String actionName = "";
            if (orderAction != null && !"".equals(orderAction)) {
                if ("BUY".equalsIgnoreCase(orderAction)) {
                    actionName = "Buy";
                } else if ("SELL".equalsIgnoreCase(orderAction)) {
                    actionName = "Sell";
                } else if ("SELLSHORT".equalsIgnoreCase(orderAction)) {
                    actionName = "Short Sell";
                }
            }
            settlementCurrencyList = AccountDetails.getInstance(context)
                    .fetchSettlementCurrency(exchangeSpinner.getSelectedItem().toString(), actionName);
            if (settlementCurrencyList != null) {
                Logger.log("Trade paymentListener settlementCurrencyList @@@@@@@@@@@@@@@@@@@@@ "
                        + String.valueOf(settlementCurrencyList));
                // The updated list is cleared so setSettlementSpinner refills it from the new
                // currencies only.
                updatedSettlementCurrencyList.clear();
                setSettlementSpinner();
                // For CPF and SRS the default-currency step is skipped; setSettlementSpinner
                // already keeps SGD only.
                if (!paymentMode.equalsIgnoreCase("CPF") && !paymentMode.equalsIgnoreCase("SRS")) {
                    updateDefaultCurrency(settlementCurrencySpinner, settlementCurrencyAdapter);
                }
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {}
    };

    AdapterView.OnItemSelectedListener settlementCurrencyListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            settlementCurrency = settlementCurrencyAdapter.getItem(position);
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {}
    };

    AdapterView.OnItemSelectedListener triggerPriceTypeListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // The display name is turned into a code such as "BASK", "BBID" or "LDP".
            String selectedType = triggerPriceTypeSpinner.getSelectedItem().toString();
            triggerPriceTypeCode = AccountDetails.getInstance(context).getTriggerPriceTypeCode(selectedType);
            String symbol = getQuoteSymbol();
            // The main stock's quote is reused when the contingent symbol is the same stock
            boolean sameSymbol = symbol != null && !"".equals(getQuoteSymbol())
                    && getQuoteSymbol().equalsIgnoreCase(getContingentSymbol());
            String triggerPrice = "";
            // Ask, bid or last price is taken from the main quote when both symbols match,
            // otherwise from the contingent quote; e.g. quote symbol "abc" and contingent "ABC"
            // match ignoring case, so askValue is used.
            if ("BASK".equalsIgnoreCase(triggerPriceTypeCode)) {
                if (sameSymbol) {
                    triggerPrice = askValue;
                } else if (!"".equals(getContingentSymbol())) {
                    triggerPrice = contingentAsk;
                }
            } else if ("BBID".equalsIgnoreCase(triggerPriceTypeCode)) {
                if (sameSymbol) {
                    triggerPrice = bidValue;
                } else if (!"".equals(getContingentSymbol())) {
                    triggerPrice = contingentBid;
                }
            } else if ("LDP".equalsIgnoreCase(triggerPriceTypeCode)) {
                if (sameSymbol) {
                    triggerPrice = lastValue;
                } else if (!"".equals(getContingentSymbol())) {
                    triggerPrice = contingentLast;
                }
            }
            // Any other code, or no contingent symbol, leaves the trigger price empty.
            triggerPriceEdit.setText(triggerPrice);
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {}
    };

    AdapterView.OnItemSelectedListener triggerConditionListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            String selectedCondition = triggerConditionSpinner.getSelectedItem().toString();
            // The stored code, such as "GTE" or "LTE", is what validateTriggerPrice checks.
            triggerConditionCode = AccountDetails.getInstance(context).getTriggerConditionCode(selectedCondition);
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {}
    };

    AdapterView.OnItemSelectedListener stopPriceTypeListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            String selectedType = stopPriceTypeSpinner.getSelectedItem().toString();
            // Stop price types share the trigger price type names and codes.
            stopPriceTypeCode = AccountDetails.getInstance(context).getTriggerPriceTypeCode(selectedType);
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {}
    };

    private void setCalendarSelection(KimengCalendarView calendarView) {
        // The date text is parsed back so the calendar opens on the date already chosen; a parse
        // failure leaves today.
        calendarView.selectedDate = parseDate(gtdDateText.getText().toString());
    }

    private void setGtdDateRequest(String gtdDateRequest) {
        // Callers pass the dd/MM/yyyy form that is sent with GTD orders.
        this.gtdDateRequest = gtdDateRequest;
    }

    private void setupInfoClickListeners() {
        RelativeLayout orderTypeInfoLayout = (RelativeLayout) findViewById(R.id.orderTypeInfoLayout);
        RelativeLayout validityInfoLayout = (RelativeLayout) findViewById(R.id.validityInfoLayout);
        RelativeLayout contingentInfoLayout = (RelativeLayout) findViewById(R.id.contingentInfoLayout);
        ImageButton orderTypeInfoButton = (ImageButton) findViewById(R.id.orderTypeInfoButton);
        ImageButton validityInfoButton = (ImageButton) findViewById(R.id.validityInfoButton);
        ImageButton contingentInfoButton = (ImageButton) findViewById(R.id.contingentInfoButton);
        // Layouts and buttons both route to this activity's onClick, which maps view ids to info
        // types.
        orderTypeInfoLayout.setOnClickListener(this);
        validityInfoLayout.setOnClickListener(this);
        contingentInfoLayout.setOnClickListener(this);
        orderTypeInfoButton.setOnClickListener(this);
        validityInfoButton.setOnClickListener(this);
        contingentInfoButton.setOnClickListener(this);
    }

    private void setPasswordLayoutPadding(boolean advanced) {
        // Advanced layouts use tighter padding with no top gap; the basic layout gets 20 dp above
        // and below.
        if (advanced) {
            passwordLayout.setPadding(dpToPx(10), 0, dpToPx(15), dpToPx(10));
        } else {
            passwordLayout.setPadding(dpToPx(10), dpToPx(20), dpToPx(10), dpToPx(20));
        }
    }

    private void applySmallTextSize() {
        // Sizes are in scaled pixels; applied on low-density screens only, from onCreate.
        buyButton.setTextSize(12.0F);
        sellButton.setTextSize(12.0F);
        shortSellButton.setTextSize(12.0F);
        noTriggerButton.setTextSize(12.0F);
        priceTriggerButton.setTextSize(12.0F);
        stopTriggerButton.setTextSize(12.0F);
        sessionTriggerButton.setTextSize(12.0F);
        ((TextView) findViewById(R.id.accountLabel)).setTextSize(12.0F);
        ((TextView) findViewById(R.id.priceLabel)).setTextSize(12.0F);
        ((TextView) findViewById(R.id.quantityLabel)).setTextSize(12.0F);
        ((TextView) findViewById(R.id.orderTypeLabel)).setTextSize(12.0F);
        ((TextView) findViewById(R.id.validityLabel)).setTextSize(12.0F);
        ((TextView) findViewById(R.id.paymentModeLabel)).setTextSize(12.0F);
        ((TextView) findViewById(R.id.settlementLabel)).setTextSize(12.0F);
        ((TextView) findViewById(R.id.forcedLabel)).setTextSize(12.0F);
        ((TextView) findViewById(R.id.quantityHintLabel)).setTextSize(12.0F);
        ((TextView) findViewById(R.id.triggerPriceLabel)).setTextSize(12.0F);
        ((TextView) findViewById(R.id.stopPriceLabel)).setTextSize(12.0F);
        ((TextView) findViewById(R.id.basedOnLabel)).setTextSize(12.0F);
        priceEdit.setTextSize(12.0F);
        quantityEdit.setTextSize(12.0F);
        triggerPriceEdit.setTextSize(12.0F);
        stopPriceEdit.setTextSize(12.0F);
        passwordEdit.setTextSize(12.0F);
        gtdDateText.setTextSize(12.0F);
    }

    private void clearForm() {
        // Focus returns to the symbol field so the next stock can be typed.
        symbolEdit.getText().clear();
        symbolEdit.requestFocus();
        quantityEdit.getText().clear();
        passwordEdit.getText().clear();
        priceEdit.getText().clear();
        triggerPriceEdit.getText().clear();
        stopPriceEdit.getText().clear();
        boardLotText.setText("");
        // Quote and current symbols are reset with the fields so no later request uses the old
        // stock.
        setQuoteSymbol("");
        unsubscribeStreaming();
        currentSymbol = "";
        // Clearing priceValue stops updatePriceField from putting the old price back.
        priceValue = "";
    }

    private Calendar parseDate(String date) {
        // Uses the default locale, so month names must match the format that wrote the text.
        SimpleDateFormat format = new SimpleDateFormat(dateFormat);
        Calendar calendar = Calendar.getInstance();
        try {
            calendar.setTime(format.parse(date));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // On failure the calendar still holds the current time, so the caller gets today.
        return calendar;
    }

    private void updateAdvancedOrderViews(String exchangeName) {
        // The exchange name is converted to an id before the advance-order check.
        if (isAdvanceOrderEnabled(selectedAccountId, getExchangeId(exchangeName))) {
            orderTypeLayout.setVisibility(View.VISIBLE);
            validityLayout.setVisibility(View.VISIBLE);
            contingentLayout.setVisibility(View.VISIBLE);
            advancedInfoLayout.setVisibility(View.VISIBLE);
            basicInfoLayout.setVisibility(View.GONE);
            // Order types load before the trigger buttons; which trigger set appears depends on
            // whether the advance-order terms were accepted.
            setupOrderTypeSpinner();
            if (AccountDetails.getInstance(context).isReachTCAccepted()) {
                setupAdvancedTriggerButtons();
            } else {
                setupBasicTriggerButtons();
            }
            setPasswordLayoutPadding(true);
        } else {
            orderTypeLayout.setVisibility(View.GONE);
            validityLayout.setVisibility(View.GONE);
            contingentLayout.setVisibility(View.GONE);
            advancedInfoLayout.setVisibility(View.GONE);
            basicInfoLayout.setVisibility(View.VISIBLE);
            setPasswordLayoutPadding(false);
            // The account's limit code is used when it has one, otherwise the literal "LIMIT".
            String limitCode;
            if (!"".equals(AccountDetails.getInstance(context).getOrderTypeCode("Limit"))) {
                limitCode = AccountDetails.getInstance(context).getOrderTypeCode("Limit");
            } else {
                limitCode = "Limit".toUpperCase();
            }
            orderTypeCode = limitCode;
            validityCode = "DAY";
            updatePriceField(limitCode);
            // Trigger codes are emptied so nothing from an earlier advanced session is sent.
            sessionCode = "";
            triggerConditionCode = "";
            triggerPriceTypeCode = "";
            stopPriceTypeCode = "";
        }
        // The display name is compared with "SGX" here, while exchangeListener compares the id.
        if ("SGX".equals(exchangeName)) {
            forcedLayout.setVisibility(View.VISIBLE);
        } else {
            forcedLayout.setVisibility(View.GONE);
        }
    }

    private void setupActionButtons(int buttonCount) {
        // Each option's onSelected sets orderAction and recolours the three buttons; choosing buy
        // also reloads settlement currencies for the buy action.
        ClickableOption buyOption = new ClickableOption(buyButton) {
            @Override
            public void onSelected() {
                TradeScreen.this.orderAction = "BUY";
                TradeScreen.this.updateSettlementCurrencyForAction();
                TradeScreen.this.buyButton.setTextColor(ContextCompat.getColor(TradeScreen.this.context, R.color.segment_text_selected));
                TradeScreen.this.sellButton.setTextColor(ContextCompat.getColor(TradeScreen.this.context, R.color.text_dark));
                TradeScreen.this.shortSellButton.setTextColor(ContextCompat.getColor(TradeScreen.this.context, R.color.text_dark));
            }
        };
        buyOption.setNormalBackground(getDrawableById(R.drawable.seg_buy));
        buyOption.setSelectedBackground(getDrawableById(R.drawable.seg_buy_selected));
        buyOption.setNormalTextColor(Color.BLACK);
        buyOption.setPressedTextColor(Color.BLACK);
        // -1 is the ARGB int for white.
        buyOption.setSelectedTextColor(-1);
        // Two buttons offer buy and sell; three add short sell; any other count returns without
        // building a group.
        if (2 == buttonCount) {
            ClickableOption sellOption = new ClickableOption(sellButton) {
                @Override
                public void onSelected() {
                    TradeScreen.this.orderAction = "SELL";
                    TradeScreen.this.buyButton.setTextColor(ContextCompat.getColor(TradeScreen.this.context, R.color.text_dark));
                    TradeScreen.this.sellButton.setTextColor(ContextCompat.getColor(TradeScreen.this.context, R.color.segment_text_selected));
                    TradeScreen.this.shortSellButton.setTextColor(ContextCompat.getColor(TradeScreen.this.context, R.color.text_dark));
                }
            };
            sellOption.setNormalBackground(getDrawableById(R.drawable.seg_sell_right));
            sellOption.setSelectedBackground(getDrawableById(R.drawable.seg_sell_right_selected));
            sellOption.setNormalTextColor(Color.BLACK);
            sellOption.setPressedTextColor(Color.BLACK);
            sellOption.setSelectedTextColor(-1);
            ClickableOption[] options = {buyOption, sellOption};
            actionGroup = new OptionPopup(options);
            // A non-BUY default picks its index and returns; BUY, null or empty fall through to
            // index 0 at the end.
            if (defaultAction != null && !"".equals(defaultAction) && !"BUY".equals(defaultAction)) {
                if ("SELL".equals(defaultAction)) {
                    actionGroup.setSelectedIndex(1);
                }
                return;
            }
        } else {
            if (3 != buttonCount) {
                return;
            }
            ClickableOption sellOption = new ClickableOption(sellButton) {
                @Override
                public void onSelected() {
                    TradeScreen.this.orderAction = "SELL";
                    TradeScreen.this.buyButton.setTextColor(ContextCompat.getColor(TradeScreen.this.context, R.color.text_dark));
                    TradeScreen.this.sellButton.setTextColor(ContextCompat.getColor(TradeScreen.this.context, R.color.segment_text_selected));
                    TradeScreen.this.shortSellButton.setTextColor(ContextCompat.getColor(TradeScreen.this.context, R.color.text_dark));
                }
            };
            sellOption.setNormalBackground(getDrawableById(R.drawable.seg_sell_middle));
            sellOption.setSelectedBackground(getDrawableById(R.drawable.seg_sell_middle_selected));
            sellOption.setNormalTextColor(Color.BLACK);
            sellOption.setPressedTextColor(Color.BLACK);
            sellOption.setSelectedTextColor(-1);
            ClickableOption shortSellOption = new ClickableOption(shortSellButton) {
                @Override
                public void onSelected() {
                    TradeScreen.this.orderAction = "SELLSHORT";
                    TradeScreen.this.buyButton.setTextColor(ContextCompat.getColor(TradeScreen.this.context, R.color.text_dark));
                    TradeScreen.this.sellButton.setTextColor(ContextCompat.getColor(TradeScreen.this.context, R.color.text_dark));
                    TradeScreen.this.shortSellButton.setTextColor(ContextCompat.getColor(TradeScreen.this.context, R.color.segment_text_selected));
                }
            };
            shortSellOption.setNormalBackground(getDrawableById(R.drawable.seg_sell_right));
            shortSellOption.setSelectedBackground(getDrawableById(R.drawable.seg_sell_right_selected));
            shortSellOption.setNormalTextColor(Color.BLACK);
            shortSellOption.setPressedTextColor(Color.BLACK);
            shortSellOption.setSelectedTextColor(-1);
            ClickableOption[] options = {buyOption, sellOption, shortSellOption};
            actionGroup = new OptionPopup(options);
            if (defaultAction != null && !"".equals(defaultAction) && !"BUY".equals(defaultAction)) {
                if ("SELL".equals(defaultAction)) {
                    actionGroup.setSelectedIndex(1);
                } else if ("SELLSHORT".equals(defaultAction)) {
                    actionGroup.setSelectedIndex(2);
                }
                return;
            }
        }
        actionGroup.setSelectedIndex(0);
    }

    private void setupAdvancedTriggerButtons() {
        // The allowed trigger types decide below which trigger buttons are enabled.
        contingentTypeList = AccountDetails.getInstance(context)
                .getContingentTypeForExchange(this.selectedAccountId, getExchangeId(exchangeSpinner.getSelectedItem().toString()));
        ClickableOption noTriggerOption = new ClickableOption(noTriggerButton) {
            @Override
            public void onSelected() {
                // No-trigger mode hides all three trigger panels.
                TradeScreen.this.triggerMode = 0;
                TradeScreen.this.priceTriggerLayout.setVisibility(View.GONE);
                TradeScreen.this.stopTriggerLayout.setVisibility(View.GONE);
                TradeScreen.this.sessionTriggerLayout.setVisibility(View.GONE);
                Spinner typeSpinner = TradeScreen.this.orderTypeSpinner;
                String type;
                // The spinner's display item is passed to updatePriceField, which compares it with
                // "Limit" ignoring case.
                if (typeSpinner != null && !"".equals(typeSpinner.getSelectedItem().toString())) {
                    type = TradeScreen.this.orderTypeSpinner.getSelectedItem().toString().trim();
                } else {
                    type = AccountDetails.getInstance(TradeScreen.this.context).getOrderTypeCode("Limit");
                }
                TradeScreen.this.updatePriceField(type);
                EditText symbol = TradeScreen.this.symbolEdit;
                EditText focusTarget;
                // Focus goes to the password when a symbol exists, otherwise back to the empty
                // symbol field.
                if (symbol != null && !"".equals(symbol.getText().toString())) {
                    TradeScreen.this.scrollView.fullScroll(View.FOCUS_DOWN);
                    focusTarget = TradeScreen.this.passwordEdit;
                } else {
                    TradeScreen.this.scrollView.fullScroll(View.FOCUS_UP);
                    focusTarget = TradeScreen.this.symbolEdit;
                }
                focusTarget.requestFocus();
            }
        };
        noTriggerOption.setNormalBackground(getDrawableById(R.drawable.seg_trigger_left));
        noTriggerOption.setSelectedBackground(getDrawableById(R.drawable.seg_trigger_left_selected));
        noTriggerOption.setNormalTextColor(ContextCompat.getColor(context, R.color.trigger_text_enabled));
        noTriggerOption.setPressedTextColor(ContextCompat.getColor(context, R.color.trigger_text_enabled));
        noTriggerOption.setSelectedTextColor(-1);
        ClickableOption priceOption = new ClickableOption(priceTriggerButton) {
            @Override
            public void onSelected() {
                TradeScreen.this.triggerMode = 1;
                TradeScreen.this.priceTriggerLayout.setVisibility(View.VISIBLE);
                TradeScreen.this.stopTriggerLayout.setVisibility(View.GONE);
                TradeScreen.this.sessionTriggerLayout.setVisibility(View.GONE);
                // The main symbol is copied into the contingent field and the price-type and
                // condition spinners are rebuilt, so selecting them refills the trigger price.
                TradeScreen.this.copySymbolToContingent();
                TradeScreen.this.setTriggerPriceTypeSpinner();
                TradeScreen.this.setTriggerConditionSpinner();
                TradeScreen.this.contingentStockNameText.setSelected(true);
                String type;
                if (TradeScreen.this.orderTypeSpinner.getSelectedItem() != null
                        && !"".equals(TradeScreen.this.orderTypeSpinner.getSelectedItem().toString().trim())) {
                    type = TradeScreen.this.orderTypeSpinner.getSelectedItem().toString().trim();
                } else {
                    type = AccountDetails.getInstance(TradeScreen.this.context).getOrderTypeCode("Limit");
                }
                TradeScreen.this.updatePriceField(type);
                EditText focusTarget;
                // Focus lands on the first empty field among symbol, contingent symbol and trigger
                // price, or on the password when all are filled.
                if (TradeScreen.this.symbolEdit.getText().toString() != null
                        && !"".equals(TradeScreen.this.symbolEdit.getText().toString())) {
                    TradeScreen.this.scrollView.fullScroll(View.FOCUS_DOWN);
                    if (TradeScreen.this.contingentSymbolEdit.getText().toString() != null
                            && !"".equals(TradeScreen.this.contingentSymbolEdit.getText().toString())) {
                        TradeScreen.this.contingentSymbolEdit.clearFocus();
                        if (TradeScreen.this.triggerPriceEdit.getText().toString() != null
                                && !"".equals(TradeScreen.this.triggerPriceEdit.getText().toString())) {
                            TradeScreen.this.triggerPriceEdit.clearFocus();
                            focusTarget = TradeScreen.this.passwordEdit;
                        } else {
                            focusTarget = TradeScreen.this.triggerPriceEdit;
                        }
                    } else {
                        focusTarget = TradeScreen.this.contingentSymbolEdit;
                    }
                } else {
                    TradeScreen.this.scrollView.fullScroll(View.FOCUS_UP);
                    focusTarget = TradeScreen.this.symbolEdit;
                }
                focusTarget.requestFocus();
            }
        };
        int priceColor;
        // Buttons for types the account lacks are disabled and drawn with disabled backgrounds and
        // text colour.
        if (isContingentTypeAvailable("PRICE")) {
            priceTriggerButton.setEnabled(true);
            priceTriggerButton.setClickable(true);
            priceOption.setNormalBackground(getDrawableById(R.drawable.seg_trigger_middle));
            priceOption.setSelectedBackground(getDrawableById(R.drawable.seg_trigger_middle_selected));
            priceOption.setNormalTextColor(ContextCompat.getColor(context, R.color.trigger_text_enabled));
            priceColor = ContextCompat.getColor(context, R.color.trigger_text_enabled);
        } else {
            priceTriggerButton.setEnabled(false);
            priceTriggerButton.setClickable(false);
            priceOption.setNormalBackground(getDrawableById(R.drawable.seg_trigger_middle_disabled));
            priceOption.setSelectedBackground(getDrawableById(R.drawable.seg_trigger_middle_disabled));
            priceOption.setNormalTextColor(ContextCompat.getColor(context, R.color.trigger_text_disabled));
            priceColor = ContextCompat.getColor(context, R.color.trigger_text_disabled);
        }
        priceOption.setPressedTextColor(priceColor);
        priceOption.setSelectedTextColor(-1);
        ClickableOption stopOption = new ClickableOption(stopTriggerButton) {
            @Override
            public void onSelected() {
                TradeScreen.this.triggerMode = 2;
                TradeScreen.this.priceTriggerLayout.setVisibility(View.GONE);
                TradeScreen.this.stopTriggerLayout.setVisibility(View.VISIBLE);
                TradeScreen.this.sessionTriggerLayout.setVisibility(View.GONE);
                // The stop price-type spinner is rebuilt each time stop mode is chosen.
                TradeScreen.this.setStopPriceTypeSpinner();
                String type;
                if (TradeScreen.this.orderTypeSpinner.getSelectedItem() != null
                        && !"".equals(TradeScreen.this.orderTypeSpinner.getSelectedItem().toString().trim())) {
                    type = TradeScreen.this.orderTypeSpinner.getSelectedItem().toString().trim();
                } else {
                    type = AccountDetails.getInstance(TradeScreen.this.context).getOrderTypeCode("Limit");
                }
                TradeScreen.this.updatePriceField(type);
                EditText symbol = TradeScreen.this.symbolEdit;
                if (symbol != null && !"".equals(symbol.getText().toString())) {
                    TradeScreen.this.scrollView.fullScroll(View.FOCUS_DOWN);
                    // With a symbol present the stop price field gets focus, so the stop value is
                    // typed next.
                    TradeScreen.this.stopPriceEdit.requestFocus();
                    TradeScreen.this.passwordEdit.clearFocus();
                } else {
                    TradeScreen.this.scrollView.fullScroll(View.FOCUS_UP);
                    TradeScreen.this.symbolEdit.requestFocus();
                }
            }
        };
        int stopColor;
        if (isContingentTypeAvailable("STOP")) {
            stopTriggerButton.setEnabled(true);
            stopTriggerButton.setClickable(true);
            stopOption.setNormalBackground(getDrawableById(R.drawable.seg_trigger_middle));
            stopOption.setSelectedBackground(getDrawableById(R.drawable.seg_trigger_middle_selected));
            stopOption.setNormalTextColor(ContextCompat.getColor(context, R.color.trigger_text_enabled));
            stopColor = ContextCompat.getColor(context, R.color.trigger_text_enabled);
        } else {
            stopTriggerButton.setEnabled(false);
            stopTriggerButton.setClickable(false);
            stopOption.setNormalBackground(getDrawableById(R.drawable.seg_trigger_middle_disabled));
            stopOption.setSelectedBackground(getDrawableById(R.drawable.seg_trigger_middle_disabled));
            stopOption.setNormalTextColor(ContextCompat.getColor(context, R.color.trigger_text_disabled));
            stopColor = ContextCompat.getColor(context, R.color.trigger_text_disabled);
        }
        stopOption.setPressedTextColor(stopColor);
        stopOption.setSelectedTextColor(-1);
        ClickableOption sessionOption = new ClickableOption(sessionTriggerButton) {
            @Override
            public void onSelected() {
                // Session mode only shows the radio group; its choice is read again at submit
                // time.
                TradeScreen.this.triggerMode = 3;
                TradeScreen.this.priceTriggerLayout.setVisibility(View.GONE);
                TradeScreen.this.stopTriggerLayout.setVisibility(View.GONE);
                TradeScreen.this.sessionTriggerLayout.setVisibility(View.VISIBLE);
                String type;
                if (TradeScreen.this.orderTypeSpinner.getSelectedItem() != null
                        && !"".equals(TradeScreen.this.orderTypeSpinner.getSelectedItem().toString().trim())) {
                    type = TradeScreen.this.orderTypeSpinner.getSelectedItem().toString().trim();
                } else {
                    type = AccountDetails.getInstance(TradeScreen.this.context).getOrderTypeCode("Limit");
                }
                TradeScreen.this.updatePriceField(type);
                EditText symbol = TradeScreen.this.symbolEdit;
                EditText focusTarget;
                if (symbol != null && !"".equals(symbol.getText().toString())) {
                    TradeScreen.this.scrollView.fullScroll(View.FOCUS_DOWN);
                    focusTarget = TradeScreen.this.passwordEdit;
                } else {
                    TradeScreen.this.scrollView.fullScroll(View.FOCUS_UP);
                    focusTarget = TradeScreen.this.symbolEdit;
                }
                focusTarget.requestFocus();
            }
        };
        int sessionColor;
        // Session is the rightmost segment, so it uses the right-edge drawables.
        if (isContingentTypeAvailable("SESSION")) {
            sessionTriggerButton.setEnabled(true);
            sessionTriggerButton.setClickable(true);
            sessionOption.setNormalBackground(getDrawableById(R.drawable.seg_trigger_right));
            sessionOption.setSelectedBackground(getDrawableById(R.drawable.seg_trigger_right_selected));
            sessionOption.setNormalTextColor(ContextCompat.getColor(context, R.color.trigger_text_enabled));
            sessionColor = ContextCompat.getColor(context, R.color.trigger_text_enabled);
        } else {
            sessionTriggerButton.setEnabled(false);
            sessionTriggerButton.setClickable(false);
            sessionOption.setNormalBackground(getDrawableById(R.drawable.seg_trigger_right_disabled));
            sessionOption.setSelectedBackground(getDrawableById(R.drawable.seg_trigger_right_disabled));
            sessionOption.setNormalTextColor(ContextCompat.getColor(context, R.color.trigger_text_disabled));
            sessionColor = ContextCompat.getColor(context, R.color.trigger_text_disabled);
        }
        sessionOption.setPressedTextColor(sessionColor);
        sessionOption.setSelectedTextColor(-1);
        ClickableOption[] options = {noTriggerOption, priceOption, stopOption, sessionOption};
        advancedTriggerGroup = new OptionPopup(options);
        // The group starts on "no trigger".
        advancedTriggerGroup.setSelectedIndex(0);
    }

    // Trigger buttons shown until the advance order terms are accepted; every trigger but "none" opens the terms
    private void setupBasicTriggerButtons() {
        ClickableOption noTriggerOption = new ClickableOption(noTriggerButton) {
            @Override
            public void onSelected() {
                TradeScreen.this.triggerMode = 0;
                TradeScreen.this.priceTriggerLayout.setVisibility(View.GONE);
                TradeScreen.this.stopTriggerLayout.setVisibility(View.GONE);
                TradeScreen.this.sessionTriggerLayout.setVisibility(View.GONE);
                String type;
                if (TradeScreen.this.orderTypeSpinner.getSelectedItem() != null
                        && !"".equals(TradeScreen.this.orderTypeSpinner.getSelectedItem().toString().trim())) {
                    type = TradeScreen.this.orderTypeSpinner.getSelectedItem().toString().trim();
                } else {
                    type = AccountDetails.getInstance(TradeScreen.this.context).getOrderTypeCode("Limit");
                }
                TradeScreen.this.updatePriceField(type);
                TradeScreen.this.scrollView.fullScroll(View.FOCUS_DOWN);
            }
        };
        // Normal and selected backgrounds are the same, so "none" always looks selected in this
        // set.
        noTriggerOption.setNormalBackground(getDrawableById(R.drawable.seg_trigger_left_selected));
        noTriggerOption.setSelectedBackground(getDrawableById(R.drawable.seg_trigger_left_selected));
        noTriggerOption.setNormalTextColor(ContextCompat.getColor(context, R.color.trigger_text_enabled));
        noTriggerOption.setPressedTextColor(ContextCompat.getColor(context, R.color.trigger_text_enabled));
        noTriggerOption.setSelectedTextColor(-1);
        ClickableOption priceOption = new ClickableOption(priceTriggerButton) {
            @Override
            public void onSelected() {
                // Price, stop and session options only open the terms screen; results 200 and 201
                // are handled in onActivityResult.
                TradeScreen.this.showAdvanceOrderTerms();
            }
        };
        priceOption.setNormalBackground(getDrawableById(R.drawable.seg_trigger_middle_disabled));
        priceOption.setSelectedBackground(getDrawableById(R.drawable.seg_trigger_middle_disabled));
        priceOption.setNormalTextColor(ContextCompat.getColor(context, R.color.trigger_text_disabled));
        priceOption.setPressedTextColor(ContextCompat.getColor(context, R.color.trigger_text_disabled));
        priceOption.setSelectedTextColor(-1);
        ClickableOption stopOption = new ClickableOption(stopTriggerButton) {
            @Override
            public void onSelected() {
                TradeScreen.this.showAdvanceOrderTerms();
            }
        };
        stopOption.setNormalBackground(getDrawableById(R.drawable.seg_trigger_middle_disabled));
        stopOption.setSelectedBackground(getDrawableById(R.drawable.seg_trigger_middle_disabled));
        stopOption.setNormalTextColor(ContextCompat.getColor(context, R.color.trigger_text_disabled));
        stopOption.setPressedTextColor(ContextCompat.getColor(context, R.color.trigger_text_disabled));
        stopOption.setSelectedTextColor(-1);
        ClickableOption sessionOption = new ClickableOption(sessionTriggerButton) {
            @Override
            public void onSelected() {
                TradeScreen.this.showAdvanceOrderTerms();
            }
        };
        sessionOption.setNormalBackground(getDrawableById(R.drawable.seg_trigger_right_disabled));
        sessionOption.setSelectedBackground(getDrawableById(R.drawable.seg_trigger_right_disabled));
        sessionOption.setNormalTextColor(ContextCompat.getColor(context, R.color.trigger_text_disabled));
        sessionOption.setPressedTextColor(ContextCompat.getColor(context, R.color.trigger_text_disabled));
        sessionOption.setSelectedTextColor(-1);
        ClickableOption[] options = {noTriggerOption, priceOption, stopOption, sessionOption};
        basicTriggerGroup = new OptionPopup(options);
        basicTriggerGroup.setSelectedIndex(0);
    }

    private void decreasePrice(String price) {
        // A missing symbol, empty price or "--" clears the price and disables the down button.
        if (!"".equals(symbolEdit.getText().toString()) && price != null && !"".equals(price) && !"--".equals(price)) {
            double value = Double.parseDouble(price);
            // A price with no digit 1-9, such as "0.000", becomes zero; positive prices step to
            // the previous tick.
            if (price.matches("[^1-9]+")) {
                value = 0.0;
            } else if (value > 0.0) {
                value = tickSizeCalculator.previousPrice(getExchangeId(exchangeSpinner.getSelectedItem().toString()), value);
            }
            // Formatted to three decimals and stripped of grouping commas so the text parses
            // again, e.g. "1,234.500" becomes "1234.500".
            String formatted = NumberFormatter.formatWithDigits(String.valueOf(value), 3);
            if (formatted.contains(",")) {
                formatted = formatted.replace(",", "");
            }
            // Reaching zero disables the down button and shows a plain "0".
            if (NumberFormatter.isZero(formatted)) {
                priceDownButton.setClickable(false);
                priceDownButton.setEnabled(false);
                formatted = "0";
            } else {
                priceDownButton.setClickable(true);
                priceDownButton.setEnabled(true);
            }
            priceEdit.setText(formatted);
            updateOrderValue(formatted, quantityEdit.getText().toString());
        } else {
            priceEdit.getText().clear();
            priceDownButton.setClickable(false);
            priceDownButton.setEnabled(false);
        }
    }

    // Steps the quantity down to the previous multiple of the lot size
    private void decreaseQuantity(String quantity) {
        // The lot size falls back to "1" and the field keeps that value for later steps.
        String lot = this.lotSize;
        if (lot == null || "".equals(lot) || "--".equals(this.lotSize)) {
            this.lotSize = "1";
        }
        long lotValue = Long.parseLong(this.lotSize);
        if (quantity != null && !"".equals(quantity)) {
            if (0L != lotValue) {
                long current = Long.parseLong(quantity);
                // Off-lot quantities round down to the lot; on-lot ones drop a full lot. With lot
                // 100: 250 gives 200, 300 gives 200, 0 gives 0.
                String result = String.valueOf(current > 0L
                        ? current % lotValue == 0L ? current - lotValue : current / lotValue * lotValue
                        : 0L);
                if (NumberFormatter.isZero(result)) {
                    quantityDownButton.setClickable(false);
                    quantityDownButton.setEnabled(false);
                    result = "0";
                } else {
                    quantityDownButton.setClickable(true);
                    quantityDownButton.setEnabled(true);
                }
                quantityEdit.setText(result);
                // The order value is recomputed with the new quantity and the current price.
                updateOrderValue(priceEdit.getText().toString(), result);
                return;
            }
        }
        // An empty quantity or a lot size of 0 clears the field and disables the down button.
        quantityEdit.getText().clear();
        quantityDownButton.setClickable(false);
        quantityDownButton.setEnabled(false);
    }

    private void updatePriceField(String type) {
        // A null or empty type counts as Limit.
        if ("Limit".equalsIgnoreCase(type == null || "".equals(type) ? "Limit" : type)) {
            priceEdit.setEnabled(true);
            priceEdit.setClickable(true);
            // The remembered price is restored when the field becomes editable again.
            priceEdit.setText(priceValue);
            String quantity = quantityEdit.getText() != null && !"".equals(quantityEdit.getText().toString())
                    ? quantityEdit.getText().toString().trim()
                    : "";
            updateOrderValue(priceEdit.getText().toString(), quantity);
            EditText focusTarget;
            // Focus goes to price if empty, else quantity; with no symbol it goes to the symbol
            // field unless the screen was opened with a symbol.
            if (symbolEdit.getText() != null && !"".equals(symbolEdit.getText().toString())) {
                if (priceEdit.getText() != null && !"".equals(priceEdit.getText().toString())) {
                    symbolEdit.clearFocus();
                    priceEdit.clearFocus();
                    focusTarget = quantityEdit;
                } else {
                    symbolEdit.clearFocus();
                    focusTarget = priceEdit;
                }
            } else {
                if (isLaunchedWithSymbol) {
                    return;
                }
                focusTarget = symbolEdit;
            }
            focusTarget.requestFocus();
        } else {
            // Non-limit types disable and clear the price field, and no order value is shown.
            priceEdit.clearFocus();
            quantityEdit.requestFocus();
            priceEdit.setEnabled(false);
            priceEdit.setClickable(false);
            priceEdit.getText().clear();
            setOrderValueText(getString(R.string.lbl_order_value_empty));
        }
    }

    private void setOrderValueText(String text) {
        // The basic and advanced footers each show the order value, so both are updated together.
        orderValueText.setText(text);
        advancedOrderValueText.setText(text);
    }

    private void setupCalendar(KimengCalendarView calendarView) {
        // -2 is LayoutParams.WRAP_CONTENT and gravity 17 is Gravity.CENTER.
        calendarView.setCalendarGridHeight(-2);
        calendarView.setDaysHeaderTextColor(Color.BLACK);
        calendarView.setCalendarDayTextColor(Color.BLACK);
        calendarView.setCalendarDayTextSize(14);
        calendarView.setCalendarBorderResource(R.drawable.calendar_border);
        calendarView.setCalendarMonthBGColor(ContextCompat.getColor(context, R.color.calendar_month_bg));
        calendarView.setCalendarMonthYearGravity(17);
        // Past dates are blocked, weekends and holidays are allowed, and a manual future limit is
        // applied.
        calendarView.setCheckPastDates(true);
        calendarView.setCheckWeekEnds(false);
        calendarView.setCheckHolidays(false);
        calendarView.setCheckManualFutureDates(true);
        calendarView.refresh();
        String gtdDays = AccountDetails.getInstance(context).getGtdDays();
        String days = gtdDays == null || "".equals(gtdDays) ? defaultGtdDays : gtdDays;
        // Latest selectable GTD date: midnight today plus the allowed number of days. The calendar
        // enables only the days before its manual future date, so it gets the day after that.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        // E.g. 30 allowed days: midnight today plus 31 days. The day count must parse as an
        // integer.
        calendar.add(Calendar.DATE, Integer.parseInt(days) + 1);
        calendarView.setManualFutureDate(calendar);
        // The calendar starts at the current moment.
        calendarView.setStartDate(Calendar.getInstance());
    }

    private void updateSettlementCurrencyForAction() {
        String action = this.orderAction;
        String actionName = "";
        if (action != null && !"".equals(action)) {
            if ("BUY".equalsIgnoreCase(this.orderAction)) {
                actionName = "Buy";
            } else if ("SELL".equalsIgnoreCase(this.orderAction)) {
                actionName = "Sell";
            } else if ("SELLSHORT".equalsIgnoreCase(this.orderAction)) {
                actionName = "Short Sell";
            }
        }
        // The previous list is cleared before a fresh one is fetched for the action.
        ArrayList<String> list = settlementCurrencyList;
        if (list != null) {
            list.clear();
        }
        settlementCurrencyList = AccountDetails.getInstance(context)
                .fetchSettlementCurrency(exchangeSpinner.getSelectedItem().toString(), actionName);
        if (settlementCurrencyList != null) {
            Logger.log("settlementCurrencyList @@@@@@@@@@@@@@@@@@@@@ " + settlementCurrencyList);
            updatedSettlementCurrencyList.clear();
            setSettlementSpinner();
            Logger.log("SET SPINNER setSettlementSpinner>>>>>>>>>>>>");
            // As in paymentListener, CPF and SRS skip the default-currency step.
            if (!paymentMode.equalsIgnoreCase("CPF") && !paymentMode.equalsIgnoreCase("SRS")) {
                Logger.log("SET SPINNER updateDefaultCurrency>>>>>>>>>>>>");
                updateDefaultCurrency(settlementCurrencySpinner, settlementCurrencyAdapter);
            }
        }
    }

    private void setupAccountSpinner() {
        String[] accountDisplayNames = Accounts.getInstance(context).getAccountDisplayNames();
        Logger.log("TRADE ---> ACCOUNTS " + Arrays.toString(accountDisplayNames));
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, accountDisplayNames);
        adapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        accountSpinner.setAdapter(adapter);
        // The current account's display name picks the start position; a name not found gives -1,
        // so the first account is used.
        int position = adapter.getPosition(Accounts.getInstance(context).getCurrentAccountDisplayName());
        if (position == -1) {
            position = 0;
        }
        accountSpinner.setSelection(position);
        // Id and position are stored directly, since the listener is attached only after the
        // selection is set.
        selectedAccountId = Accounts.getInstance(context).getAccountId(position);
        selectedAccountPosition = position;
        accountSpinner.setOnItemSelectedListener(accountListener);
    }

    private void initButtons() {
        refreshBalanceButton = (Button) findViewById(R.id.viewLimitsButton);
        forcedToggle = (ToggleButton) findViewById(R.id.forcedToggle);
        accountSpinner = (Spinner) findViewById(R.id.accountSpinner);
        exchangeSpinner = (Spinner) findViewById(R.id.exchange_spinner);
        orderTypeSpinner = (Spinner) findViewById(R.id.orderTypeSpinner);
        validitySpinner = (Spinner) findViewById(R.id.validitySpinner);
        paymentModeSpinner = (Spinner) findViewById(R.id.paymentModeSpinner);
        triggerPriceTypeSpinner = (Spinner) findViewById(R.id.triggerPriceTypeSpinner);
        triggerConditionSpinner = (Spinner) findViewById(R.id.triggerConditionSpinner);
        stopPriceTypeSpinner = (Spinner) findViewById(R.id.stopPriceTypeSpinner);
        settlementCurrencySpinner = (Spinner) findViewById(R.id.settlementSpinner);
        // The settlement spinner stays disabled until setSettlementSpinner gives it currencies.
        settlementCurrencySpinner.setEnabled(false);
        settlementCurrencySpinner.setFocusable(false);
        symbolSearchButton = (ImageButton) findViewById(R.id.searchButton);
        // The search button waits for symbol text; symbolTextWatcher enables it.
        symbolSearchButton.setEnabled(false);
        symbolSearchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                searchMainSymbol();
            }
        });
        buyButton = (Button) findViewById(R.id.buyBtn);
        sellButton = (Button) findViewById(R.id.sellBtn);
        shortSellButton = (Button) findViewById(R.id.shortSellBtn);
        noTriggerButton = (Button) findViewById(R.id.noTriggerButton);
        priceTriggerButton = (Button) findViewById(R.id.priceTriggerButton);
        stopTriggerButton = (Button) findViewById(R.id.stopTriggerButton);
        sessionTriggerButton = (Button) findViewById(R.id.sessionTriggerButton);
        placeOrderButton = (Button) findViewById(R.id.submitButton);
        priceDownButton = (Button) findViewById(R.id.priceDownButton);
        // Price and quantity steppers start disabled and are enabled by later quote or quantity
        // changes.
        priceDownButton.setEnabled(false);
        priceDownButton.setClickable(false);
        priceUpButton = (Button) findViewById(R.id.priceUpButton);
        priceUpButton.setEnabled(false);
        priceUpButton.setClickable(false);
        quantityDownButton = (Button) findViewById(R.id.quantityDownButton);
        quantityDownButton.setEnabled(false);
        quantityDownButton.setClickable(false);
        quantityUpButton = (Button) findViewById(R.id.quantityUpButton);
        quantityUpButton.setEnabled(false);
        quantityUpButton.setClickable(false);
        contingentSearchButton = (ImageButton) findViewById(R.id.searchContingentButton);
        contingentSearchButton.setEnabled(false);
        contingentSearchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                searchContingentSymbol();
            }
        });
        sessionRadioGroup = (RadioGroup) findViewById(R.id.sessionRadioGroup);
        openSessionRadio = (RadioButton) findViewById(R.id.openSessionRadio);
        preCloseRadio = (RadioButton) findViewById(R.id.preCloseRadio);
        gtdDateButton = (ImageButton) findViewById(R.id.calendarButton);
        // The calendar button has no action until a GTD validity is picked.
        gtdDateButton.setOnClickListener(null);
        submitWithoutPasswordButton = (Button) findViewById(R.id.withoutPasswordButton);
    }

    private void initListeners() {
        // The account spinner is set up first so selectedAccountId exists before the intent is
        // read.
        setupAccountSpinner();
        priceDownButton.setOnClickListener(priceDownListener);
        priceUpButton.setOnClickListener(priceUpListener);
        quantityDownButton.setOnClickListener(quantityDownListener);
        quantityUpButton.setOnClickListener(quantityUpListener);
        refreshBalanceButton.setOnClickListener(refreshBalanceListener);
        forcedToggle.setOnClickListener(forcedListener);
        placeOrderButton.setOnClickListener(placeOrderListener);
        submitWithoutPasswordButton.setOnClickListener(submitOrderListener);
        applyFocusColor(placeOrderButton);
        quantityEdit.addTextChangedListener(quantityTextWatcher);
        // The cursor is placed at the end of any existing quantity.
        quantityEdit.setSelection(quantityEdit.getText().toString().trim().length());
        symbolFocusListener = new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    // Gaining focus records the symbol so a later focus loss can tell whether it
                    // changed.
                    lastSymbolText = symbolEdit.getText().toString().trim();
                } else {
                    // Request a new quote when the symbol was edited by hand
                    String symbol = symbolEdit.getText().toString().trim();
                    // When a quote symbol exists it becomes the comparison value.
                    lastSymbolText = getQuoteSymbol().equals("") ? lastSymbolText : getQuoteSymbol();
                    // A quote is requested only for the main symbol field, with non-empty text
                    // that differs from the quoted symbol, while this window has focus.
                    if (view.getId() == R.id.symbolInput && symbol.length() > 0
                            && (!symbol.equals(getQuoteSymbol()) || !symbol.equals(lastSymbolText)) && hasWindowFocus()) {
                        if (!searchedSymbol.isEmpty()) {
                            symbol = searchedSymbol;
                        }
                        requestQuote(symbol, 0, exchangeId, "MAIN_STOCK");
                    }
                }
            }
        };
        contingentFocusListener = (view, hasFocus) -> onContingentFocusChange(view, hasFocus);
        // A screen opened with a symbol that already has a ready quote does not requote on focus
        // changes.
        if (!isLaunchedWithSymbol || !Trade.quoteReady) {
            symbolEdit.setOnFocusChangeListener(symbolFocusListener);
        }
        contingentSymbolEdit.setOnFocusChangeListener(contingentFocusListener);
        sessionRadioGroup.setOnCheckedChangeListener(sessionCheckedListener);
        // Built last; the price step listeners need it for tick sizes.
        tickSizeCalculator = new TickSizeCalculator(context);
    }

    private void setInitialFocus() {
        // The view scrolls to the top before focus moves.
        scrollView.fullScroll(View.FOCUS_UP);
        // Focus goes to price for limit orders without a price, else to quantity; a screen with
        // price and quantity keeps its focus. While Trade.mainStockError is set, focus stays on
        // the symbol field.
        if (!"".equals(symbolEdit.getText().toString())) {
            if ("".equals(priceEdit.getText().toString())) {
                String type = this.orderTypeCode;
                if (type != null && "Limit".equalsIgnoreCase(type)) {
                    if (!Trade.mainStockError) {
                        symbolEdit.clearFocus();
                    }
                    priceEdit.requestFocus();
                    quantityEdit.clearFocus();
                } else {
                    if (!Trade.mainStockError) {
                        symbolEdit.clearFocus();
                    }
                    priceEdit.clearFocus();
                    quantityEdit.requestFocus();
                }
            } else {
                if (!"".equals(quantityEdit.getText().toString())) {
                    return;
                }
                if (!Trade.mainStockError) {
                    symbolEdit.clearFocus();
                }
                priceEdit.clearFocus();
                quantityEdit.requestFocus();
            }
        } else {
            if (!Trade.mainStockError) {
                symbolEdit.requestFocus();
            }
            priceEdit.clearFocus();
            quantityEdit.clearFocus();
        }
        // The password field never keeps initial focus.
        passwordEdit.clearFocus();
    }

    private void showDisclaimer(String infoType) {
        Intent intent = new Intent(this, CommonDisclaimerScreen.class);
        // The disclaimer screen gets this screen's category and the info section to show.
        intent.putExtra("from_screen", getString(R.string.orders_category));
        intent.putExtra("INFO_TYPE", infoType);
        startActivity(intent);
        TransitionHelper.overrideTransition(context, 0, 2130772004);
    }

    private void setupExchangeSpinner() {
        String[] exchangeNames = Exchange.getInstance(context).getExchangeNames();
        Logger.log("TRADE --> EXCHANGE LIST " + Arrays.toString(exchangeNames));
        // A new adapter is built on each call; attaching exchangeListener here makes spinner
        // selections run the full exchange setup.
        exchangeAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, exchangeNames);
        exchangeAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        exchangeSpinner.setAdapter(exchangeAdapter);
        exchangeSpinner.setOnItemSelectedListener(exchangeListener);
    }

    // Address layout: [0] exchange id, [1] symbol
    private void loadSymbol(String[] symbolAddress) {
        // The exchange adapter must already exist, because selectExchangeById looks the name up in
        // it.
        exchangeId = symbolAddress[0];
        selectExchangeById(exchangeId);
        setSymbolText(symbolAddress[1]);
        // Both symbol fields get the symbol, so a later price trigger starts on the same stock.
        setContingentSymbolText(symbolAddress[1]);
        requestQuote(symbolAddress[1], 0, exchangeId, "MAIN_STOCK");
        Logger.log("KET TradeScreen exchangeId after ---> " + exchangeId);
    }

    private void initLayouts() {
        scrollView = (ScrollView) findViewById(R.id.tradeScrollView);
        // Quote, loading and trigger panels start hidden until a quote or trigger choice shows
        // them.
        scrollView.fullScroll(View.FOCUS_UP);
        quoteLoadingLayout = (LinearLayout) findViewById(R.id.progressLayout);
        quoteLoadingLayout.setVisibility(View.GONE);
        quoteLayout = (RelativeLayout) findViewById(R.id.quoteLayout);
        quoteLayout.setVisibility(View.INVISIBLE);
        forcedLayout = (RelativeLayout) findViewById(R.id.forcedLayout);
        orderTypeLayout = (RelativeLayout) findViewById(R.id.orderTypeLayout);
        validityLayout = (RelativeLayout) findViewById(R.id.validityLayout);
        contingentLayout = (RelativeLayout) findViewById(R.id.contingentLayout);
        priceTriggerLayout = (RelativeLayout) findViewById(R.id.priceTriggerLayout);
        priceTriggerLayout.setVisibility(View.GONE);
        stopTriggerLayout = (RelativeLayout) findViewById(R.id.stopTriggerLayout);
        stopTriggerLayout.setVisibility(View.GONE);
        sessionTriggerLayout = (RelativeLayout) findViewById(R.id.sessionTriggerLayout);
        sessionTriggerLayout.setVisibility(View.GONE);
        advancedInfoLayout = (RelativeLayout) findViewById(R.id.footerAdvancedLayout);
        basicInfoLayout = (RelativeLayout) findViewById(R.id.footerBasicLayout);
        // The basic footer starts hidden; updateAdvancedOrderViews decides which footer shows.
        basicInfoLayout.setVisibility(View.GONE);
        passwordLayout = (LinearLayout) findViewById(R.id.passwordLayout);
        noPasswordLayout = (LinearLayout) findViewById(R.id.withoutPasswordLayout);
        gtdDateLayout = (RelativeLayout) findViewById(R.id.timeInForceLayout);
        gtdDateLayout.setVisibility(View.GONE);
        // The GTD row has no click action until validity is GTD.
        gtdDateLayout.setOnClickListener(null);
    }

    private void hideKeyboard() {
        View currentFocus = getCurrentFocus();
        // Without a focused view there is no window token, so nothing is hidden.
        if (currentFocus != null) {
            ((InputMethodManager) getSystemService("input_method"))
                    .hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
        }
    }

    private void setupOrderTypeSpinner() {
        ArrayList<String> orderTypeForExchange;
        // Accepted terms give the full order-type list, otherwise the basic one.
        if (AccountDetails.getInstance(context).isReachTCAccepted()) {
            orderTypeForExchange = AccountDetails.getInstance(context)
                    .getOrderTypeForExchange(selectedAccountId, getExchangeId(exchangeSpinner.getSelectedItem().toString()));
        } else {
            orderTypeForExchange = AccountDetails.getInstance(context)
                    .getBasicOrderTypeForExchange(selectedAccountId, getExchangeId(exchangeSpinner.getSelectedItem().toString()));
        }
        String typeCode;
        // After setAdapter the first item is selected, and its code becomes the order type.
        if (orderTypeForExchange != null && !orderTypeForExchange.isEmpty()) {
            Logger.log("TRADE --> ORDER TYPE LIST " + orderTypeForExchange);
            orderTypeAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, orderTypeForExchange);
            orderTypeAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
            orderTypeSpinner.setAdapter(orderTypeAdapter);
            if (isAdvanceOrderEnabled(selectedAccountId, getExchangeId(exchangeSpinner.getSelectedItem().toString()))) {
                orderTypeLayout.setVisibility(View.VISIBLE);
            } else {
                orderTypeLayout.setVisibility(View.GONE);
            }
            typeCode = AccountDetails.getInstance(context).getOrderTypeCode(orderTypeSpinner.getSelectedItem().toString().trim());
        } else {
            orderTypeLayout.setVisibility(View.GONE);
            // An empty or missing list falls back to "LIMIT" and hides the row.
            typeCode = "Limit".toUpperCase();
        }
        orderTypeCode = typeCode;
        updatePriceField(orderTypeCode);
        // The listener is attached after the code is set, so later picks update it.
        orderTypeSpinner.setOnItemSelectedListener(orderTypeListener);
    }

    private void increasePrice(String price) {
        // The next price comes from the exchange tick table; a missing symbol or empty price
        // clears the field.
        if (!"".equals(symbolEdit.getText().toString()) && price != null && !"".equals(price)) {
            double nextPrice = tickSizeCalculator.nextPrice(getExchangeId(exchangeSpinner.getSelectedItem().toString()),
                    Double.parseDouble(price));
            // Any positive result re-enables the down button.
            if (nextPrice > 0.0) {
                priceDownButton.setClickable(true);
                priceDownButton.setEnabled(true);
            }
            // Three decimals with grouping commas removed, as in decreasePrice.
            String formatted = NumberFormatter.formatWithDigits(String.valueOf(nextPrice), 3);
            if (formatted.contains(",")) {
                formatted = formatted.replace(",", "");
            }
            priceEdit.setText(formatted);
            updateOrderValue(formatted, quantityEdit.getText().toString());
        } else {
            priceEdit.getText().clear();
            priceDownButton.setClickable(false);
            priceDownButton.setEnabled(false);
        }
    }

    private void setPaymentModeSpinner() {
        Logger.log("setPaymentModeSpinner size :::::::::::::::: " + paymentModeList.size());
        // An empty list leaves the previous adapter in place; the listener is attached either way.
        if (paymentModeList.size() > 0) {
            Logger.log("setPaymentModeSpinner NOT A PREFUNDED ACCOUNT :::::::::::::::: " + paymentModeList);
            paymentModeAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, paymentModeList);
            paymentModeAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
            paymentModeSpinner.setAdapter(paymentModeAdapter);
            paymentModeAdapter.notifyDataSetChanged();
        }
        paymentModeSpinner.setOnItemSelectedListener(paymentListener);
    }

    // Steps the quantity up to the next multiple of the lot size
    private void increaseQuantity(String quantity) {
        String lot = this.lotSize;
        // Same lot-size fallback as decreaseQuantity.
        if (lot == null || "".equals(lot) || "--".equals(this.lotSize)) {
            this.lotSize = "1";
        }
        long lotValue = Long.parseLong(this.lotSize);
        if (quantity != null && !"".equals(quantity) && 0L != lotValue) {
            long current = Long.parseLong(quantity);
            // Off-lot quantities round up to the lot; on-lot ones add a lot. With lot 100: 250
            // gives 300, 300 gives 400, 0 gives 100.
            String result = String.valueOf(current % lotValue == 0L ? current + lotValue
                    : (current + (lotValue - 1L)) / lotValue * lotValue);
            if (NumberFormatter.isZero(result)) {
                quantityDownButton.setClickable(false);
                quantityDownButton.setEnabled(false);
                result = "0";
            } else {
                quantityDownButton.setClickable(true);
                quantityDownButton.setEnabled(true);
            }
            quantityEdit.setText(result);
            updateOrderValue(priceEdit.getText().toString(), result);
        } else {
            // An empty quantity or a zero lot clears the field.
            quantityEdit.getText().clear();
            quantityDownButton.setClickable(false);
            quantityDownButton.setEnabled(false);
        }
    }

    // The first entry may hold all currencies as one bracketed, comma separated list
    private void setSettlementSpinner() {
        Logger.log("setSettlementSpinner selected payment type  " + paymentMode);
        ArrayList<String> list = settlementCurrencyList;
        if (list != null && list.size() > 0) {
            Logger.log("settlementCurrencyList size :::::::::::::::: " + settlementCurrencyList.size());
            ArrayAdapter<String> adapter;
            // Only the first entry is parsed when it is bracketed; later entries are ignored.
            if (settlementCurrencyList.get(0).contains("[")) {
                currencyList.clear();
                // Every "[" and "]" becomes a space. E.g. "[SGD, USD]" gives " SGD, USD ", then "
                // SGD" and " USD " after splitting, then SGD and USD once spaces are removed.
                String withoutOpenBracket = settlementCurrencyList.get(0).replace('[', ' ');
                // Without a closing bracket the spinner keeps its old adapter.
                if (!withoutOpenBracket.contains("]")) {
                    settlementCurrencySpinner.setOnItemSelectedListener(settlementCurrencyListener);
                    return;
                }
                String currencies = withoutOpenBracket.replace(']', ' ');
                if (currencies.contains(",")) {
                    String[] currencyArray = currencies.split(",");
                    currencyList.clear();
                    if (currencyArray.length <= 0) {
                        settlementCurrencySpinner.setOnItemSelectedListener(settlementCurrencyListener);
                        return;
                    }
                    for (int i = 0; i < currencyArray.length; i++) {
                        Logger.log("Trade Screen finalCurrencyArray[i]" + currencyArray[i]);
                        String value = currencyArray[i];
                        Logger.log("Trade Screen value" + value);
                        if (value != null && value.contains(" ")) {
                            value = value.replace(" ", "");
                        }
                        // CPF and SRS payments settle in SGD only
                        if (!paymentMode.equalsIgnoreCase("CPF") && !paymentMode.equalsIgnoreCase("SRS") || value.equalsIgnoreCase("SGD")) {
                            currencyList.add(value);
                            updatedSettlementCurrencyList.add(value);
                        }
                    }
                    adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, currencyList);
                } else {
                    currencyList.clear();
                    // A single bracketed currency, e.g. "[USD]", goes through the same filter;
                    // under CPF or SRS it leaves an empty spinner.
                    if (currencies.contains(" ")) {
                        currencies = currencies.replace(" ", "");
                    }
                    if (!paymentMode.equalsIgnoreCase("CPF") && !paymentMode.equalsIgnoreCase("SRS") || currencies.equalsIgnoreCase("SGD")) {
                        currencyList.add(currencies);
                        updatedSettlementCurrencyList.add(currencies);
                    }
                    adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, currencyList);
                }
            } else {
                // An unbracketed list is used as is, and both fields then refer to the same list
                // object.
                updatedSettlementCurrencyList = settlementCurrencyList;
                adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, settlementCurrencyList);
            }
            settlementCurrencyAdapter = adapter;
            adapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
            settlementCurrencySpinner.setAdapter(settlementCurrencyAdapter);
            // The spinner is enabled now that it has entries.
            settlementCurrencySpinner.setEnabled(true);
            settlementCurrencySpinner.setFocusable(true);
        }
        settlementCurrencySpinner.setOnItemSelectedListener(settlementCurrencyListener);
    }

    private void onContingentFocusChange(View view, boolean hasFocus) {
        String symbol = contingentSymbolEdit.getText().toString();
        // Every focus loss requests a contingent quote, even if the text did not change;
        // requestQuote ignores blank text.
        if (!hasFocus) {
            requestQuote(symbol, 0, exchangeId, "CONTINGENT_STOCK");
        }
    }

    private void initTextViews() {
        titleText = (TextView) findViewById(R.id.title_tv);
        titleText.setText(getString(R.string.orders_category));
        stockNameText = (TextView) findViewById(R.id.companyName);
        lastDoneText = (TextView) findViewById(R.id.lastDoneText);
        changeText = (TextView) findViewById(R.id.changeText);
        boardLotText = (TextView) findViewById(R.id.lotSizeText);
        balanceText = (TextView) findViewById(R.id.stockBalanceText);
        bidPriceText = (TextView) findViewById(R.id.bidPriceText);
        askPriceText = (TextView) findViewById(R.id.askPriceText);
        volumeText = (TextView) findViewById(R.id.quoteTimeText);
        quoteStatusText = (TextView) findViewById(R.id.progressText);
        orderValueText = (TextView) findViewById(R.id.totalValueText);
        advancedOrderValueText = (TextView) findViewById(R.id.totalValueAdvancedText);
        contingentStockNameText = (TextView) findViewById(R.id.symbolNameText);
        gtdDateText = (TextView) findViewById(R.id.dateText);
        // The GTD display date and request date both start at today.
        gtdDateText.setText(DateFormatter.formatDate(new SimpleDateFormat(dateFormat), Calendar.getInstance().getTime()));
        setGtdDateRequest(DateFormatter.formatDate(new SimpleDateFormat("dd/MM/yyyy"), Calendar.getInstance().getTime()));
        gtdDateText.setOnClickListener(null);
    }

    private void handleIntent() {
        // Link data takes priority over a symbol address passed in the intent.
        if (getIntent() != null) {
            String sgxData = getIntent().getStringExtra("DATA_FROM_SGX_APP");
            String sellAction = "SELL";
            if (sgxData != null && !"".equals(sgxData)) {
                // Link launches always use the "SGX" exchange.
                exchangeId = "SGX";
                isLaunchedWithSymbol = true;
                setupExchangeSpinner();
                // Query string parameters of the link from the SGX app
                String[] sgxParts = sgxData.split("\\?");
                for (String param : sgxParts.length > 1 ? sgxParts[1].split("&") : new String[0]) {
                    // Each parameter is split on "=" and only the first two pieces are kept, so
                    // "a=b=c" stores "b". A link with no "?" adds nothing, and a parameter with
                    // no value is skipped.
                    String[] pair = param.split("=");
                    if (pair.length > 1) {
                        this.sgxParams.put(pair[0], pair[1]);
                    }
                }
                String action = this.sgxParams.get("action");
                if (action != null && !"".equals(action)) {
                    if ("shortsell".equalsIgnoreCase(action)) {
                        // A short sell is preset only when the account checks as a cash account;
                        // otherwise an alert is shown and the default stays.
                        if (AccountDetails.getInstance(context).isCashAccount(selectedAccountId)) {
                            defaultAction = "SELLSHORT";
                        } else {
                            shortSellNotAllowed = true;
                            showDismissableAlert(getString(R.string.app_name), getString(R.string.msg_short_sell_not_allowed));
                        }
                    } else {
                        // "buy" in any case gives BUY; any other action gives SELL.
                        defaultAction = "BUY".equalsIgnoreCase(action) ? "BUY" : sellAction;
                    }
                }
                // A link without "stockcode" passes null, which setSymbolText ignores and
                // requestQuote skips.
                loadSymbol(new String[]{"SGX", this.sgxParams.get("stockcode")});
            } else {
                String[] symbolAddress = getIntent().getStringArrayExtra("symbolAddress");
                String action = getIntent().getStringExtra("action");
                if (action != null && !"".equals(action)) {
                    // Plain intents support only buy or sell defaults.
                    defaultAction = "BUY".equalsIgnoreCase(action) ? "BUY" : sellAction;
                }
                if (symbolAddress != null && symbolAddress.length > 0) {
                    isLaunchedWithSymbol = true;
                    setupExchangeSpinner();
                    Logger.log("KET TradeScreen exchangeId before ---> " + exchangeId);
                    // Set before loadSymbol, which sets it again from the same entry.
                    exchangeId = symbolAddress[0];
                    loadSymbol(symbolAddress);
                }
            }
        }
    }

    private void searchContingentSymbol() {
        openSymbolSearch(contingentSymbolEdit.getText().toString(), "CONTINGENT_STOCK");
    }

    private void setupValiditySpinner() {
        ArrayList<String> validityForExchange;
        if (AccountDetails.getInstance(context).isReachTCAccepted()) {
            // With terms accepted, validities depend on the order type selected in its spinner.
            validityForExchange = AccountDetails.getInstance(context)
                    .getValidityForExchange(selectedAccountId, getExchangeId(exchangeSpinner.getSelectedItem().toString()),
                            orderTypeSpinner.getSelectedItem().toString());
        } else {
            validityForExchange = AccountDetails.getInstance(context)
                    .getBasicValidityForExchange(selectedAccountId, getExchangeId(exchangeSpinner.getSelectedItem().toString()));
        }
        String validity;
        if (validityForExchange != null && !validityForExchange.isEmpty()) {
            Logger.log("TRADE -->VALIDITY LIST " + validityForExchange);
            validityAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, validityForExchange);
            validityAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
            validitySpinner.setAdapter(validityAdapter);
            if (isAdvanceOrderEnabled(selectedAccountId, getExchangeId(exchangeSpinner.getSelectedItem().toString()))) {
                validityLayout.setVisibility(View.VISIBLE);
            } else {
                validityLayout.setVisibility(View.GONE);
            }
            // The first item is selected right after setAdapter and becomes the code.
            validity = validitySpinner.getSelectedItem().toString().trim();
        } else {
            validityLayout.setVisibility(View.GONE);
            validity = "DAY";
        }
        validityCode = validity;
        validitySpinner.setOnItemSelectedListener(validityListener);
    }

    private void searchMainSymbol() {
        hideKeyboard();
        // A manual search ends the link launch, so its parameters are discarded.
        if (!sgxParams.isEmpty()) {
            sgxParams.clear();
        }
        String symbol = symbolEdit.getText().toString();
        // 3 is the always-hidden soft input state, so the keyboard stays closed on return.
        getWindow().setSoftInputMode(3);
        openSymbolSearch(symbol, "MAIN_STOCK");
        // The contingent symbol follows the searched main symbol before any result comes back.
        contingentSymbolEdit.setText(symbol);
        setContingentSymbol(symbol);
    }

    private void initViews() {
        // The custom title feature must be requested before setContentView.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.trade_screen);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.trade_screen_title);
        initLayouts();
        setupInfoClickListeners();
        initTextViews();
        createCalendarPopup();
        quantityEdit = (EditText) findViewById(R.id.quantityEdit);
        // Quantity and price inputs each get a DecimalInputFilter with their own arguments.
        quantityEdit.setFilters(new InputFilter[]{new DecimalInputFilter(9, 0)});
        priceEdit = (EditText) findViewById(R.id.priceEdit);
        priceEdit.setFilters(new InputFilter[]{new DecimalInputFilter(20, 3)});
        passwordEdit = (EditText) findViewById(R.id.passwordEdit);
        passwordEdit.clearFocus();
        initButtons();
        symbolEdit = (EditText) findViewById(R.id.symbolInput);
        symbolEdit.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_ACTION_DONE);
        symbolEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
        symbolEdit.setOnEditorActionListener(symbolEditorActionListener);
        symbolEdit.addTextChangedListener(symbolTextWatcher);
        // Runs before the contingent field is looked up; it only touches symbol, price, quantity
        // and password.
        setInitialFocus();
        contingentSymbolEdit = (EditText) findViewById(R.id.contingentSymbolInput);
        contingentSymbolEdit.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_ACTION_DONE);
        contingentSymbolEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
        contingentSymbolEdit.setOnEditorActionListener(contingentEditorActionListener);
        contingentSymbolEdit.addTextChangedListener(contingentTextWatcher);
        triggerPriceEdit = (EditText) findViewById(R.id.triggerPriceEdit);
        triggerPriceEdit.setFilters(new InputFilter[]{new DecimalInputFilter(20, 3)});
        stopPriceEdit = (EditText) findViewById(R.id.stopPriceEdit);
        stopPriceEdit.setFilters(new InputFilter[]{new DecimalInputFilter(20, 3)});
        // Decides which submit layout is visible.
        updatePasswordLayout();
    }

    private boolean isContingentTypeAvailable(String contingentType) {
        ArrayList<String> list = contingentTypeList;
        // An exact, case-sensitive match, e.g. "PRICE", is required.
        return list != null && !list.isEmpty() && contingentTypeList.contains(contingentType);
    }

    private void resetTriggerSelection() {
        // Only a visible trigger row is reset, to the group matching the terms state.
        if (contingentLayout.getVisibility() == View.VISIBLE) {
            (AccountDetails.getInstance(context).isReachTCAccepted() ? advancedTriggerGroup : basicTriggerGroup).setSelectedIndex(0);
            scrollView.fullScroll(View.FOCUS_UP);
        }
    }

    private void updatePasswordLayout() {
        String tradePasswordFlag = AccountDetails.getInstance(context).getTradePasswordFlag();
        // The password is asked for unless the flag is explicitly "N"
        if (tradePasswordFlag == null || !tradePasswordFlag.equalsIgnoreCase("N")) {
            // Shown for any flag but "N", including null.
            passwordLayout.setVisibility(View.VISIBLE);
            noPasswordLayout.setVisibility(View.GONE);
        } else {
            passwordLayout.setVisibility(View.GONE);
            noPasswordLayout.setVisibility(View.VISIBLE);
        }
    }

    private void openSymbolSearch(String symbol, String stockType) {
        // An empty or blank symbol opens nothing. The result comes back in onActivityResult under
        // request code 20.
        if (symbol != null && !"".equals(symbol.trim()) && symbol.length() >= 1) {
            // The current exchange id goes with the symbol; the search returns the stock type at
            // index 4.
            String[] symbolAddress = {exchangeId, symbol};
            Intent intent = new Intent(this, SymbolSearch.class);
            intent.putExtra("symbolAddress", symbolAddress);
            intent.putExtra("STOCK_TYPE", stockType);
            intent.putExtra("IS_FROM_TRADE", true);
            startActivityForResult(intent, 20);
        }
    }

    private void refreshOrderOptions() {
        // Payment modes, settlement currencies and order types reload in this order; order type
        // also rebuilds validities through its listener.
        loadPaymentModes();
        loadSettlementCurrencies();
        setupOrderTypeSpinner();
    }

    private void placeOrder() {
        String disclaimerAccepted = Trade.tradeable;
        // A "FALSE" tradeable flag stops submission, clears the password and shows the account's
        // disclaimer.
        if (disclaimerAccepted != null && disclaimerAccepted.equalsIgnoreCase("FALSE")) {
            placeOrderButton.setEnabled(true);
            passwordEdit.getText().clear();
            showErrorDialog(getResources().getString(R.string.app_name), AccountDetails.getInstance(context).getSetDisclaimer());
            return;
        }
        // The symbol code takes priority over the typed text.
        this.quoteSymbol = (getOrderSymbol().trim().length() > 0 ? getOrderSymbol() : symbolEdit.getText().toString()).trim();
        String quantity = quantityEdit.getText().toString().trim();
        String password = passwordEdit.getText().toString().trim();
        String price;
        // Limit orders send the typed price; other types send priceValue, the last price stored by
        // updateOrderValue or setPriceValue.
        if ("Limit".equalsIgnoreCase(this.orderTypeCode)) {
            price = priceEdit.getText().toString().trim();
        } else {
            price = priceValue;
        }
        String triggerPrice;
        String monitorStock;
        String stopPrice;
        // Trigger inputs are read only in advanced mode; each mode keeps its own fields and blanks
        // the rest.
        if (isAdvanceOrderEnabled(selectedAccountId, getExchangeId(exchangeSpinner.getSelectedItem().toString()))) {
            int mode = this.triggerMode;
            if (1 == mode) {
                monitorStock = (getContingentSymbolCode().trim().length() > 0 ? getContingentSymbolCode()
                        : contingentSymbolEdit.getText().toString()).trim();
                triggerPrice = triggerPriceEdit.getText().toString().trim();
                stopPrice = "";
            } else {
                if (2 == mode) {
                    stopPrice = stopPriceEdit.getText().toString().trim();
                    monitorStock = "";
                } else {
                    if (3 == mode) {
                        int checkedRadioButtonId = sessionRadioGroup.getCheckedRadioButtonId();
                        // The session code is read again from the radio group at submit time.
                        if (openSessionRadio.getId() == checkedRadioButtonId) {
                            sessionCode = AccountDetails.getInstance(context).getSessionCode("OPEN");
                        } else if (preCloseRadio.getId() == checkedRadioButtonId) {
                            sessionCode = AccountDetails.getInstance(context).getSessionCode("PRE_CLOSE");
                        }
                    }
                    stopPrice = "";
                    monitorStock = "";
                }
                triggerPrice = "";
            }
        } else {
            stopPrice = "";
            monitorStock = "";
            triggerPrice = "";
        }
        String symbol;
        String errors;
        boolean hasError;
        // Checks run in order and join every message with a newline, e.g. empty symbol and
        // quantity give "Symbol is empty\nQuantity is empty".
        if (!"".equals(symbolEdit.getText().toString()) && (symbol = this.quoteSymbol) != null && !"".equals(symbol)
                && this.quoteSymbol.length() >= 1) {
            errors = "";
            hasError = false;
        } else {
            errors = "Symbol is empty";
            hasError = true;
        }
        if (quantity == null || "".equals(quantity) || quantity.length() < 1) {
            if (hasError) {
                errors = errors + "\n";
            }
            errors = errors + "Quantity is empty";
            hasError = true;
        }
        // Only the exact text "0" counts as zero.
        if (quantity.equalsIgnoreCase("0")) {
            if (hasError) {
                errors = errors + "\n";
            }
            errors = errors + "Quantity cannot be zero";
            hasError = true;
        }
        if ("Limit".equals(this.orderTypeCode)) {
            if (price == null || "".equals(price) || price.length() < 1) {
                if (hasError) {
                    errors = errors + "\n";
                }
                errors = errors + "Price is empty";
                hasError = true;
            }
        } else {
            String orderedSymbol = this.quoteSymbol;
            if (orderedSymbol != null && !"".equals(orderedSymbol) && (price == null || "".equals(price) || price.length() < 1)) {
                if (hasError) {
                    errors = errors + "\n";
                }
                errors = errors + "Price is empty";
                hasError = true;
            }
        }
        // The password check applies only here; placeOrderWithoutPassword skips it.
        if (password == null || password.length() == 0 || password.equalsIgnoreCase("")) {
            if (hasError) {
                errors = errors + "\n";
            }
            errors = errors + "Password is empty";
            hasError = true;
        }
        if (isAdvanceOrderEnabled(selectedAccountId, getExchangeId(exchangeSpinner.getSelectedItem().toString()))) {
            int mode = this.triggerMode;
            if (1 == mode) {
                if ("".equals(contingentSymbolEdit.getText().toString()) || monitorStock == null || "".equals(monitorStock)
                        || monitorStock.length() < 1) {
                    if (hasError) {
                        errors = errors + "\n";
                    }
                    errors = errors + "Contingent Symbol is empty";
                    hasError = true;
                }
                // A non-empty trigger price is also checked against the contingent quote by
                // validateTriggerPrice.
                if (triggerPrice != null && !"".equals(triggerPrice) && triggerPrice.length() != 0) {
                    String triggerError = validateTriggerPrice(triggerPrice);
                    if (triggerError != null && !"".equals(triggerError)) {
                        if (hasError) {
                            errors = errors + "\n";
                        }
                        errors = errors + triggerError;
                        hasError = true;
                    }
                } else {
                    if (hasError) {
                        errors = errors + "\n";
                    }
                    errors = errors + "Trigger Price is empty";
                    hasError = true;
                }
            } else if (2 == mode && (stopPrice == null || "".equals(stopPrice) || stopPrice.length() < 1)) {
                if (hasError) {
                    errors = errors + "\n";
                }
                errors = errors + "Stop Price is empty";
                hasError = true;
            }
        }
        if (hasError) {
            showErrorDialog(getResources().getString(R.string.app_name), errors);
            return;
        }
        String stockName = stockNameText.getText().toString();
        // A non-empty stock name means a quote was received; without it submission is refused.
        if (!"".equals(stockName) && stockName.length() >= 1) {
            String type = this.orderTypeCode;
            if (type == null || "".equals(type)) {
                this.orderTypeCode = "Limit".toUpperCase();
            }
            // The shared parameter map is cleared so values from a quote request do not leak into
            // the order.
            encryptedParams.clear();
            encryptedParams.put("symbol", this.quoteSymbol);
            encryptedParams.put("quantity", quantity);
            encryptedParams.put("action", orderAction);
            encryptedParams.put("ORDER_TYPE", this.orderTypeCode);
            encryptedParams.put("payment_mode", paymentMode);
            // An empty settlement spinner sends an empty currency.
            encryptedParams.put("settlement_currency", settlementCurrencySpinner.getSelectedItem() == null ? "" : settlementCurrencySpinner.getSelectedItem().toString());
            encryptedParams.put("price", price);
            encryptedParams.put("EXPIRY", validityCode);
            encryptedParams.put("exchangeId", exchangeId);
            encryptedParams.put("forced", forcedFlag);
            encryptedParams.put("CAP_VALUE", getCapValue());
            if (isAdvanceOrderEnabled(selectedAccountId, getExchangeId(exchangeSpinner.getSelectedItem().toString()))) {
                // GTD orders add the display date and the dd/MM/yyyy date.
                if ("GTD".equalsIgnoreCase(validitySpinner.getSelectedItem().toString().trim())) {
                    encryptedParams.put("GTD_DATE", gtdDateText.getText().toString().trim());
                    encryptedParams.put("GTD_DATE_REQUEST", this.gtdDateRequest);
                }
                int mode = this.triggerMode;
                if (1 == mode) {
                    encryptedParams.put("TRIGGER_TYPE", AccountDetails.getInstance(context).getTriggerTypeCode("PRICE"));
                    encryptedParams.put("TRIGGER_PRICE_TYPE", triggerPriceTypeCode);
                    encryptedParams.put("TRIGGER_CONDITION", triggerConditionCode);
                    encryptedParams.put("TRIGGER_PRICE", triggerPrice);
                    encryptedParams.put("MONITOR_STOCK", monitorStock);
                    encryptedParams.put("MONITOR_EXC", contingentExchange);
                    encryptedParams.put("TRIGGER_PRICE_STOCK_NAME", contingentStockName);
                } else if (2 == mode) {
                    encryptedParams.put("TRIGGER_TYPE", AccountDetails.getInstance(context).getTriggerTypeCode("STOP"));
                    encryptedParams.put("STOP_PRICE", stopPrice);
                    // Stop orders send the stop price as both STOP_PRICE and TRIGGER_PRICE, plus
                    // the main bid and ask.
                    encryptedParams.put("TRIGGER_PRICE", stopPrice);
                    encryptedParams.put("STOP_PRICE_CONDITION", stopPriceTypeCode);
                    encryptedParams.put("BID_VAL", bidValue);
                    encryptedParams.put("ASK_VAL", askValue);
                } else if (3 != mode) {
                    encryptedParams.put("TRIGGER_TYPE", "NONE");
                } else {
                    encryptedParams.put("TRIGGER_TYPE", AccountDetails.getInstance(context).getTriggerTypeCode("SESSION"));
                    encryptedParams.put("SESSION", sessionCode);
                }
            } else {
                encryptedParams.put("TRIGGER_TYPE", "NONE");
            }
            encryptedParams.put("password", password);
            // BUY and SELL send "N"; SELLSHORT sends "Y"; any other action sends no flag.
            if (!"BUY".equalsIgnoreCase(orderAction) && !"SELL".equalsIgnoreCase(orderAction)) {
                if ("SELLSHORT".equalsIgnoreCase(orderAction)) {
                    encryptedParams.put("is_short_sell", "Y");
                    encryptedParams.put("action", orderAction);
                }
            } else {
                encryptedParams.put("is_short_sell", "N");
            }
            showProgressDialog("Loading.... ", false);
            // The last price goes with the order request.
            new OrderRequestSender(messageHandler, context).placeTriggerOrder(encryptedParams, lastValue);
            return;
        }
        showErrorDialog(getResources().getString(R.string.app_name), "Quote response not yet received");
        quantityEdit.requestFocus();
        Logger.log("Please wait... Quote response not yet received.");
    }

    private void requestQuote(String symbol, int requestMode, String exchange, String stockType) {
        // Null, empty or blank symbols send nothing.
        if (symbol != null && !"".equals(symbol) && symbol.trim().length() > 0) {
            // While Trade.mainStockError is set, no quote is sent and no fields are cleared.
            if (Trade.mainStockError) {
                return;
            }
            // A main-stock request shows the loading panel and clears the old quote and price.
            if ("MAIN_STOCK".equals(stockType)) {
                this.lastSymbolText = symbol;
                this.currentSymbol = symbol;
                quoteStatusText.setText("Fetching quote");
                quoteLoadingLayout.setVisibility(View.VISIBLE);
                quoteLayout.setVisibility(View.INVISIBLE);
                priceEdit.getText().clear();
                clearQuote();
            } else if ("CONTINGENT_STOCK".equals(stockType)) {
                // A contingent request clears trigger and stop prices, which depended on the old
                // contingent stock.
                triggerPriceEdit.getText().clear();
                stopPriceEdit.getText().clear();
            }
            Logger.log("KET BEFORE Trade Screen exchangeId --> " + exchange);
            // An empty exchange id is taken from the spinner after running the onExchangeSelected
            // hook.
            if (exchange == null || "".equals(exchange)) {
                String exchangeName = exchangeSpinner.getSelectedItem().toString();
                onExchangeSelected(exchangeName);
                exchange = Exchange.getInstance(context).getExchangeId(exchangeName);
            }
            Logger.log("KET AFTER Trade Screen exchangeId --> " + exchange);
            encryptedParams.put("exchangeId", exchange);
            encryptedParams.put("symbol", symbol);
            encryptedParams.put("STOCK_TYPE", stockType);
            // Only mode 0 sends the request; any other mode just fills the parameters.
            if (requestMode == 0) {
                if ("MAIN_STOCK".equals(stockType)) {
                    // Main-stock requests stop streaming for the old symbol and clear the default
                    // currency.
                    unsubscribeStreaming();
                    defaultCurrency = "";
                    Logger.log("========== Trade Screen SEND QUOTE REQUEST ========== ");
                    Logger.log("Trade Screen updatedSettlementCurrencyList = " + updatedSettlementCurrencyList);
                    Logger.log("Trade Screen defaultCurrency = " + defaultCurrency);
                }
                new ChartRequestBuilder(messageHandler, context).requestQuote(encryptedParams);
            }
        }
    }

    private void placeOrderWithoutPassword() {
        String disclaimerAccepted = Trade.tradeable;
        // Same gate as placeOrder; no password field exists to clear.
        if (disclaimerAccepted != null && disclaimerAccepted.equalsIgnoreCase("FALSE")) {
            submitWithoutPasswordButton.setEnabled(true);
            showErrorDialog(getResources().getString(R.string.app_name), AccountDetails.getInstance(context).getSetDisclaimer());
            return;
        }
        // The rest matches placeOrder without the password check; an empty password is sent.
        this.quoteSymbol = (getOrderSymbol().trim().length() > 0 ? getOrderSymbol() : symbolEdit.getText().toString()).trim();
        String quantity = quantityEdit.getText().toString().trim();
        String price;
        if ("Limit".equalsIgnoreCase(this.orderTypeCode)) {
            price = priceEdit.getText().toString().trim();
        } else {
            price = priceValue;
        }
        String monitorStock;
        String triggerPrice;
        String stopPrice;
        if (isAdvanceOrderEnabled(selectedAccountId, getExchangeId(exchangeSpinner.getSelectedItem().toString()))) {
            int mode = this.triggerMode;
            if (1 == mode) {
                monitorStock = (getContingentSymbolCode().trim().length() > 0 ? getContingentSymbolCode()
                        : contingentSymbolEdit.getText().toString()).trim();
                triggerPrice = triggerPriceEdit.getText().toString().trim();
                stopPrice = "";
            } else if (2 == mode) {
                stopPrice = stopPriceEdit.getText().toString().trim();
                monitorStock = "";
                triggerPrice = "";
            } else {
                if (3 == mode) {
                    int checkedRadioButtonId = sessionRadioGroup.getCheckedRadioButtonId();
                    if (openSessionRadio.getId() == checkedRadioButtonId) {
                        sessionCode = AccountDetails.getInstance(context).getSessionCode("OPEN");
                    } else if (preCloseRadio.getId() == checkedRadioButtonId) {
                        sessionCode = AccountDetails.getInstance(context).getSessionCode("PRE_CLOSE");
                    }
                }
                monitorStock = "";
                stopPrice = "";
                triggerPrice = "";
            }
        } else {
            monitorStock = "";
            stopPrice = "";
            triggerPrice = "";
        }
        String symbol;
        String errors;
        boolean hasError;
        if (!"".equals(symbolEdit.getText().toString()) && (symbol = this.quoteSymbol) != null && !"".equals(symbol)
                && this.quoteSymbol.length() >= 1) {
            errors = "";
            hasError = false;
        } else {
            errors = "Symbol is empty";
            hasError = true;
        }
        if (quantity == null || "".equals(quantity) || quantity.length() < 1) {
            if (hasError) {
                errors = errors + "\n";
            }
            errors = errors + "Quantity is empty";
            hasError = true;
        }
        if (quantity.equalsIgnoreCase("0")) {
            if (hasError) {
                errors = errors + "\n";
            }
            errors = errors + "Quantity cannot be zero";
            hasError = true;
        }
        if ("Limit".equals(this.orderTypeCode)) {
            if (price == null || "".equals(price) || price.length() < 1) {
                if (hasError) {
                    errors = errors + "\n";
                }
                errors = errors + "Price is empty";
                hasError = true;
            }
        } else {
            String orderedSymbol = this.quoteSymbol;
            if (orderedSymbol != null && !"".equals(orderedSymbol) && (price == null || "".equals(price) || price.length() < 1)) {
                if (hasError) {
                    errors = errors + "\n";
                }
                errors = errors + "Price is empty";
                hasError = true;
            }
        }
        if (isAdvanceOrderEnabled(selectedAccountId, getExchangeId(exchangeSpinner.getSelectedItem().toString()))) {
            int mode = this.triggerMode;
            if (1 == mode) {
                if ("".equals(contingentSymbolEdit.getText().toString()) || monitorStock == null || "".equals(monitorStock)
                        || monitorStock.length() < 1) {
                    if (hasError) {
                        errors = errors + "\n";
                    }
                    errors = errors + "Contingent Symbol is empty";
                    hasError = true;
                }
                if (triggerPrice != null && !"".equals(triggerPrice) && triggerPrice.length() != 0) {
                    String triggerError = validateTriggerPrice(triggerPrice);
                    if (triggerError != null && !"".equals(triggerError)) {
                        if (hasError) {
                            errors = errors + "\n";
                        }
                        errors = errors + triggerError;
                        hasError = true;
                    }
                } else {
                    if (hasError) {
                        errors = errors + "\n";
                    }
                    errors = errors + "Trigger Price is empty";
                    hasError = true;
                }
            } else if (2 == mode && (stopPrice == null || "".equals(stopPrice) || stopPrice.length() < 1)) {
                if (hasError) {
                    errors = errors + "\n";
                }
                errors = errors + "Stop Price is empty";
                hasError = true;
            }
        }
        if (hasError) {
            showErrorDialog(getResources().getString(R.string.app_name), errors);
            return;
        }
        String stockName = stockNameText.getText().toString();
        if (!"".equals(stockName) && stockName.length() >= 1) {
            String type = this.orderTypeCode;
            if (type == null || "".equals(type)) {
                this.orderTypeCode = "Limit".toUpperCase();
            }
            encryptedParams.clear();
            encryptedParams.put("symbol", this.quoteSymbol);
            encryptedParams.put("quantity", quantity);
            encryptedParams.put("action", orderAction);
            encryptedParams.put("ORDER_TYPE", this.orderTypeCode);
            encryptedParams.put("payment_mode", paymentMode);
            encryptedParams.put("settlement_currency", settlementCurrencySpinner.getSelectedItem() == null ? "" : settlementCurrencySpinner.getSelectedItem().toString());
            encryptedParams.put("price", price);
            encryptedParams.put("EXPIRY", validityCode);
            encryptedParams.put("exchangeId", exchangeId);
            encryptedParams.put("forced", forcedFlag);
            encryptedParams.put("CAP_VALUE", getCapValue());
            if (isAdvanceOrderEnabled(selectedAccountId, getExchangeId(exchangeSpinner.getSelectedItem().toString()))) {
                if ("GTD".equalsIgnoreCase(validitySpinner.getSelectedItem().toString().trim())) {
                    encryptedParams.put("GTD_DATE", gtdDateText.getText().toString().trim());
                    encryptedParams.put("GTD_DATE_REQUEST", this.gtdDateRequest);
                }
                int mode = this.triggerMode;
                if (1 == mode) {
                    encryptedParams.put("TRIGGER_TYPE", AccountDetails.getInstance(context).getTriggerTypeCode("PRICE"));
                    encryptedParams.put("TRIGGER_PRICE_TYPE", triggerPriceTypeCode);
                    encryptedParams.put("TRIGGER_CONDITION", triggerConditionCode);
                    encryptedParams.put("TRIGGER_PRICE", triggerPrice);
                    encryptedParams.put("MONITOR_STOCK", monitorStock);
                    encryptedParams.put("MONITOR_EXC", contingentExchange);
                    encryptedParams.put("TRIGGER_PRICE_STOCK_NAME", contingentStockName);
                } else if (2 == mode) {
                    encryptedParams.put("TRIGGER_TYPE", AccountDetails.getInstance(context).getTriggerTypeCode("STOP"));
                    encryptedParams.put("STOP_PRICE", stopPrice);
                    encryptedParams.put("TRIGGER_PRICE", stopPrice);
                    encryptedParams.put("STOP_PRICE_CONDITION", stopPriceTypeCode);
                    encryptedParams.put("BID_VAL", bidValue);
                    encryptedParams.put("ASK_VAL", askValue);
                } else if (3 != mode) {
                    encryptedParams.put("TRIGGER_TYPE", "NONE");
                } else {
                    encryptedParams.put("TRIGGER_TYPE", AccountDetails.getInstance(context).getTriggerTypeCode("SESSION"));
                    encryptedParams.put("SESSION", sessionCode);
                }
            } else {
                encryptedParams.put("TRIGGER_TYPE", "NONE");
            }
            // The password parameter is sent empty, not left out.
            encryptedParams.put("password", "");
            if (!"BUY".equalsIgnoreCase(orderAction) && !"SELL".equalsIgnoreCase(orderAction)) {
                if ("SELLSHORT".equalsIgnoreCase(orderAction)) {
                    encryptedParams.put("is_short_sell", "Y");
                    encryptedParams.put("action", orderAction);
                }
            } else {
                encryptedParams.put("is_short_sell", "N");
            }
            showProgressDialog("Loading.... ", false);
            new OrderRequestSender(messageHandler, context).placeTriggerOrder(encryptedParams, lastValue);
            return;
        }
        showErrorDialog(getResources().getString(R.string.app_name), "Quote response not yet received");
        quantityEdit.requestFocus();
        Logger.log("Please wait... Quote response not yet received.");
    }

    private void setupActions() {
        // Account type is read before the short-sell checks below.
        String accountType = AccountDetails.getInstance(context).getAccountType(selectedAccountId);
        // The short-sell option is refreshed only when an exchange is selected; otherwise the
        // previous value stays.
        if (exchangeSpinner.getSelectedItem() != null && !"".equals(exchangeSpinner.getSelectedItem().toString())) {
            shortSellOption = Exchange.getInstance(context).getShortSellOption(exchangeSpinner.getSelectedItem().toString());
        }
        // Short selling is offered only on non-prefunded, non-margin accounts
        if (shortSellOption.equals("Y") && "0".equals(this.prefundedFlag) && !"Margin".equals(accountType)) {
            buyButton.setVisibility(View.VISIBLE);
            sellButton.setVisibility(View.VISIBLE);
            shortSellButton.setVisibility(View.VISIBLE);
            setupActionButtons(3);
        } else {
            buyButton.setVisibility(View.VISIBLE);
            sellButton.setVisibility(View.VISIBLE);
            shortSellButton.setVisibility(View.GONE);
            setupActionButtons(2);
            // A null prefunded flag disables payment mode and settlement currency choices.
            if (this.prefundedFlag == null) {
                paymentModeSpinner.setEnabled(false);
                settlementCurrencySpinner.setEnabled(false);
            }
        }
        // The default is used once; later rebuilds start on buy.
        defaultAction = "BUY";
    }

    // Returns an error message when the trigger price contradicts the selected condition
    private String validateTriggerPrice(String triggerPrice) {
        String referencePrice;
        // The reference is always the contingent quote value matching the price type; types other
        // than BASK and BBID use the last price.
        if ("BASK".equalsIgnoreCase(triggerPriceTypeCode)) {
            referencePrice = contingentAsk;
        } else if ("BBID".equalsIgnoreCase(triggerPriceTypeCode)) {
            referencePrice = contingentBid;
        } else {
            referencePrice = contingentLast;
        }
        String referenceName = "BASK".equalsIgnoreCase(triggerPriceTypeCode) ? "Ask"
                : "BBID".equalsIgnoreCase(triggerPriceTypeCode) ? "Bid" : "Last";
        // A missing reference or one containing "--" skips the check.
        if (referencePrice != null && !"".equals(referencePrice) && !referencePrice.contains("--")) {
            float trigger = Float.parseFloat(triggerPrice);
            float reference = Float.parseFloat(referencePrice);
            String message;
            // GTE fails when the trigger is below the reference; e.g. trigger 1.20 with ask 1.25
            // gives "Trigger Price Value is less than Ask value".
            if ("GTE".equalsIgnoreCase(triggerConditionCode)) {
                if (!(trigger < reference)) {
                    return "";
                }
                message = "Trigger Price Value is less than ";
            } else {
                // LTE fails when the trigger is above the reference; other conditions always pass.
                if (!"LTE".equalsIgnoreCase(triggerConditionCode) || !(trigger > reference)) {
                    return "";
                }
                message = "Trigger Price Value is greater than ";
            }
            return message + referenceName + " value";
        }
        return "";
    }

    private KimengCalendarView createCalendarPopup() {
        // The view is inflated without a parent and given wrap-content size before it goes into
        // the popup.
        calendarPopupView = LayoutInflater.from(this).inflate(R.layout.calendar_popup, null);
        calendarPopupView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        // The popup is anchored to the GTD row and may open above or below it.
        calendarPopup = new MSFPopupWindow(this, gtdDateLayout, calendarPopupView, MSFPopupWindow.POPUP_DIRECTION.TOP_OR_BOTTOM);
        calendarPopup.setArrowDrawables(ContextCompat.getDrawable(this, R.drawable.popup_arrow), DrawableUtils.rotate(this, R.drawable.popup_arrow, 180.0F));
        KimengCalendarView calendarView = (KimengCalendarView) calendarPopupView.findViewById(R.id.kimengCalendarView);
        setupCalendar(calendarView);
        ((Button) calendarPopupView.findViewById(R.id.calendarCancelButton)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                calendarPopup.dismiss();
            }
        });
        ((Button) calendarPopupView.findViewById(R.id.calendarOkButton)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A chosen date updates both the display text and the request date.
                if (dateSelectionMode.equalsIgnoreCase(fromDateSelected)) {
                    selectedGtdDate = calendarView.getSelectedDate();
                    gtdDateText.setText(DateFormatter.formatDate(new SimpleDateFormat(dateFormat), selectedGtdDate.getTime()));
                    setGtdDateRequest(DateFormatter.formatDate(new SimpleDateFormat("dd/MM/yyyy"), selectedGtdDate.getTime()));
                }
                calendarPopup.dismiss();
            }
        });
        return calendarView;
    }

    public void selectExchange(String exchangeName) {
        if (exchangeName != null && !"".equals(exchangeName)) {
            // The name is looked up in the spinner's current adapter.
            int position = ((ArrayAdapter) exchangeSpinner.getAdapter()).getPosition(exchangeName);
            exchangeSpinner.setSelection(position);
        } else {
            // No name selects the first exchange.
            exchangeSpinner.setSelection(0);
        }
    }

    protected void selectExchangeById(String exchangeIdValue) {
        if (exchangeIdValue == null) {
            return;
        }
        // A name missing from the adapter leaves the selection unchanged.
        String exchangeName = Exchange.getInstance(context).getExchangeName(exchangeIdValue);
        int position = exchangeAdapter.getPosition(exchangeName);
        if (position >= 0) {
            exchangeSpinner.setSelection(position);
        }
    }

    /**
     * Hook run when an exchange is chosen or derived; empty here.
     */
    protected void onExchangeSelected(String exchange) {}

    /**
     * Read by the quantity step methods.
     */
    protected void setLotSize(String lotSize) {
        this.lotSize = lotSize;
    }

    protected void setAskValue(String value) {
        askValue = value;
    }

    protected void clearQuote() {
        // Both order-value footers return to the empty label.
        orderValueText.setText(getString(R.string.lbl_order_value_empty));
        advancedOrderValueText.setText(getString(R.string.lbl_order_value_empty));
        bidValue = "";
        askValue = "";
        lastValue = "";
        contingentBid = "";
        contingentAsk = "";
        contingentLast = "";
        stockNameText.setText("");
        volumeText.setText("");
        lastDoneText.setText("");
        changeText.setText("");
        bidPriceText.setText("");
        askPriceText.setText("");
        balanceText.setText("");
        boardLotText.setText("");
        contingentStockNameText.setText(getString(R.string.lbl_contingent_stock_name));
        // The forced toggle is unchecked, though forcedFlag keeps its value until the next toggle
        // click.
        forcedToggle.setChecked(false);
        // No quote means balance requests wait, and the tradeable flag reopens the submit gate
        // until a response changes it.
        Trade.quoteReady = false;
        Trade.tradeable = "TRUE";
    }

    protected void setBidValue(String value) {
        bidValue = value;
    }

    protected void setLastValue(String value) {
        lastValue = value;
    }

    protected void setContingentSymbolText(String symbol) {
        if (symbol == null) {
            return;
        }
        contingentSymbolEdit.setText(symbol);
        // The cursor moves to the end; null is ignored.
        contingentSymbolEdit.setSelection(symbol.length());
    }

    protected void setPriceValue(String priceValue) {
        this.priceValue = priceValue;
    }

    protected void setQuoteSymbol(String quoteSymbol) {
        this.quoteSymbol = quoteSymbol;
    }

    protected void setOrderSymbol(String orderSymbol) {
        this.orderSymbol = orderSymbol;
    }

    protected void updateOrderValue(String price, String quantity) {
        // Null or empty price or quantity shows the empty label.
        if (quantity != null && price != null && !"".equals(price) && !"".equals(quantity)) {
            Double orderValue = null;
            // "--" stores nothing and shows the empty label; any other price is stored in
            // priceValue. E.g. "1.250" times 2000 gives 2500.0, shown with two decimals.
            if (!"--".equals(price)) {
                this.priceValue = price;
                orderValue = Double.parseDouble(price) * Long.parseLong(quantity);
            }
            // A value is shown only for limit orders.
            setOrderValueText("Limit".equalsIgnoreCase(orderTypeCode) && orderValue != null
                    ? getString(R.string.lbl_order_value) + NumberFormatter.formatWithDigits(orderValue.toString(), 2)
                    : getString(R.string.lbl_order_value_empty));
            return;
        }
        orderValueText.setText(getString(R.string.lbl_order_value_empty));
        advancedOrderValueText.setText(getString(R.string.lbl_order_value_empty));
    }

    protected String getCapValue() {
        String value = capValue;
        return value == null ? "" : value;
    }

    protected String getContingentSymbol() {
        String symbol = contingentSymbol;
        // Trimmed, so stray spaces don't break the same-symbol check.
        if (symbol != null) {
            return symbol.trim();
        }
        return "";
    }

    protected String getContingentSymbolCode() {
        String code = contingentSymbolCode;
        // Empty when unset, so callers fall back to the typed contingent symbol.
        return code == null ? "" : code;
    }

    protected String getExchangeId(String exchangeName) {
        // The name is trimmed before lookup.
        return Exchange.getInstance(context).getExchangeId(exchangeName.trim());
    }

    protected String getQuoteSymbol() {
        String symbol = this.quoteSymbol;
        // Trimmed and never null, so comparisons need no null check.
        if (symbol != null) {
            return symbol.trim();
        }
        return "";
    }

    protected String getOrderSymbol() {
        String symbol = this.orderSymbol;
        // Empty when unset, so placeOrder falls back to the typed symbol.
        return symbol == null ? "" : symbol;
    }

    // Invalid session (656): sends the user back to the login screen with an invalid-session message
    @Override
    protected void handleExternalMod(String message, ExternalModifiers errorInfo) {
        String dateRequest = this.gtdDateRequest;
        // The branch depends on whether gtdDateRequest holds text, which initTextViews sets at
        // creation.
        if (dateRequest != null && !"".equals(dateRequest)) {
            // The streamer is released and the session cleared before the login screen starts with
            // the invalid-session message and username.
            releaseStreamer();
            clearSessionData();
            Intent intent = new Intent(this, BrokerLogin.class);
            intent.putExtra("isInvalidSession", true);
            intent.putExtra("invalidSessionMessage", StringUtils.unescape(getString(R.string.msg_invalid_session)));
            intent.putExtra("user_name", BrokerSession.getInstance(this).getUsername());
            // CLEAR_TOP removes activities above any existing login screen.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            clearSingletons();
            startActivity(intent);
            finish();
            TransitionHelper.overrideTransition(context, 2130772004, 0);
            // The stored disclaimer flag is reset after sign-out.
            new PreferenceStore(this).putBoolean("us_disclaimer_key", false);
        } else {
            super.handleExternalMod(message, errorInfo);
        }
    }

    @Override
    protected void handleResponse(ResponseParser parser) {
        // All responses go to the base class.
        super.handleResponse(parser);
    }

    protected boolean isAdvanceOrderEnabled(String accountId, String exchange) {
        // Checked for an account id and exchange id pair; every advanced-order branch here relies
        // on it.
        return AccountDetails.getInstance(context).isAdvanceOrderEnabledExchange(accountId, exchange);
    }

    public void setStopPriceTypeSpinner() {
        // Stop price types share the trigger price type names.
        String[] triggerPriceTypeDisplayNames = AccountDetails.getInstance(context).getTriggerPriceTypeDisplayNames();
        stopPriceTypeAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, triggerPriceTypeDisplayNames);
        stopPriceTypeAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        stopPriceTypeSpinner.setAdapter(stopPriceTypeAdapter);
        stopPriceTypeSpinner.setOnItemSelectedListener(stopPriceTypeListener);
    }

    public void setTriggerConditionSpinner() {
        String[] triggerConditionDisplayNames = AccountDetails.getInstance(context).getTriggerConditionDisplayNames();
        triggerConditionAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, triggerConditionDisplayNames);
        triggerConditionAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        triggerConditionSpinner.setAdapter(triggerConditionAdapter);
        triggerConditionSpinner.setOnItemSelectedListener(triggerConditionListener);
    }

    protected String resetForm() {
        // The search buttons are disabled directly because clearing text may not reach the
        // watchers.
        symbolEdit.getText().clear();
        symbolEdit.requestFocus();
        symbolSearchButton.setEnabled(false);
        contingentSearchButton.setEnabled(false);
        priceEdit.getText().clear();
        priceValue = "";
        quantityEdit.getText().clear();
        passwordEdit.getText().clear();
        triggerPriceEdit.getText().clear();
        stopPriceEdit.getText().clear();
        // The quote is cleared so no old values stay with the cleared form.
        clearQuote();
        String exchangeName = exchangeSpinner.getSelectedItem().toString();
        // Reselects the current exchange name, then applies advanced-order views for it.
        selectExchange(exchangeName);
        updateAdvancedOrderViews(exchangeName);
        // Returns exchangeId as it was; nothing here changes it.
        return exchangeId;
    }

    public void setTriggerPriceTypeSpinner() {
        // A new adapter each time, so the first type is selected and the listener refills the
        // trigger price.
        String[] triggerPriceTypeDisplayNames = AccountDetails.getInstance(context).getTriggerPriceTypeDisplayNames();
        triggerPriceTypeAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, triggerPriceTypeDisplayNames);
        triggerPriceTypeAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        triggerPriceTypeSpinner.setAdapter(triggerPriceTypeAdapter);
        triggerPriceTypeSpinner.setOnItemSelectedListener(triggerPriceTypeListener);
    }

    public void copySymbolToContingent() {
        // With a main symbol, its text and name are copied and the keyboard is closed; otherwise
        // the contingent inputs are cleared and focus returns to the symbol field.
        if (symbolEdit.getText().toString() != null && !"".equals(symbolEdit.getText().toString())) {
            contingentSymbolEdit.setText(symbolEdit.getText().toString());
            contingentSymbolEdit.setSelection(contingentSymbolEdit.getText().toString().length());
            contingentSymbolEdit.requestFocus();
            contingentStockNameText.setText(stockNameText.getText().toString());
            KeyboardUtils.hideSoftInput(this, contingentSymbolEdit);
        } else {
            symbolEdit.requestFocus();
            scrollView.fullScroll(View.FOCUS_UP);
            contingentStockNameText.setText(getString(R.string.lbl_contingent_stock_name));
            contingentSymbolEdit.getText().clear();
            contingentSymbolEdit.clearFocus();
            triggerPriceEdit.getText().clear();
            stopPriceEdit.getText().clear();
            passwordEdit.clearFocus();
        }
    }

    protected void requestBalance() {
        Logger.log("TradeScreen --> inside put stock/custody balance request method for symbol " + this.currentSymbol);
        // A null account id is read from the spinner's current position.
        if (selectedAccountId == null) {
            selectedAccountPosition = accountSpinner.getSelectedItemPosition();
            selectedAccountId = Accounts.getInstance(context).getAccountId(selectedAccountPosition);
        }
        this.prefundedFlag = AccountDetails.getInstance(context).getIsPrefundedAccount(selectedAccountId);
        String accountType = AccountDetails.getInstance(context).getAccountType(selectedAccountId);
        Logger.log("IS PREFUNDED ACCOUNT ---> " + this.prefundedFlag);
        Logger.log("ACCOUNT TYPE ---> " + accountType);
        String prefunded = this.prefundedFlag;
        // Prefunded accounts ask for a custody balance once a quote is ready and a symbol exists.
        if (prefunded != null && !"0".equals(prefunded)) {
            Logger.log("Is quote response received?? " + Trade.quoteReady);
            if (!Trade.quoteReady) {
                return;
            }
            balanceText.setVisibility(View.VISIBLE);
            balanceText.setText("");
            String symbol = this.currentSymbol;
            if (symbol == null || "".equals(symbol)) {
                return;
            }
            new OrderRequestSender(messageHandler, context).requestCustodyBalance(selectedAccountId, this.currentSymbol, exchangeId);
        } else if (accountType != null && !"".equalsIgnoreCase(accountType)
                && !"Prefunded".equalsIgnoreCase(accountType)) {
            Logger.log("Is quote response received?? " + Trade.quoteReady);
            if (!Trade.quoteReady) {
                return;
            }
            String symbol = this.currentSymbol;
            if (symbol != null && !"".equals(symbol)) {
                refreshBalanceButton.setVisibility(View.VISIBLE);
                // Non-prefunded "SGX" accounts of type Cash or Margin show the refresh button but
                // hide the balance, so no request is sent; other accounts ask for a stock balance.
                if ("SGX".equalsIgnoreCase(exchangeId)
                        && ("Cash".equalsIgnoreCase(accountType) || "Margin".equalsIgnoreCase(accountType))) {
                    balanceText.setVisibility(View.INVISIBLE);
                } else {
                    balanceText.setVisibility(View.VISIBLE);
                    balanceText.setText("");
                    String current = this.currentSymbol;
                    if (current != null && !"".equalsIgnoreCase(current)) {
                        new OrderRequestSender(messageHandler, context).requestStockBalance(selectedAccountId, this.currentSymbol, exchangeId);
                    }
                }
            }
        }
    }

    protected void showAdvanceOrderTerms() {
        // Request code 1; the terms screen answers with result 200 or 201.
        startActivityForResult(new Intent(this, AdvanceOrderTC.class), 1);
        TransitionHelper.overrideTransition(this, 2130772004, 0);
    }

    protected void loadPaymentModes() {
        ArrayList<String> list = paymentModeList;
        if (list != null) {
            list.clear();
        }
        // The list is fetched for the selected exchange name.
        paymentModeList = AccountDetails.getInstance(context).fetchPaymentMode(exchangeSpinner.getSelectedItem().toString());
        Logger.log("TradeScreen paymentModeList ==== " + paymentModeList);
        if (paymentModeList != null) {
            setPaymentModeSpinner();
        }
    }

    protected void loadSettlementCurrencies() {
        // Unlike updateSettlementCurrencyForAction, this resets the default currency and skips
        // updateDefaultCurrency.
        updatedSettlementCurrencyList.clear();
        String actionName = "";
        defaultCurrency = "";
        String action = this.orderAction;
        if (action != null && !"".equals(action)) {
            if ("BUY".equalsIgnoreCase(this.orderAction)) {
                actionName = "Buy";
            } else if ("SELL".equalsIgnoreCase(this.orderAction)) {
                actionName = "Sell";
            } else if ("SELLSHORT".equalsIgnoreCase(this.orderAction)) {
                actionName = "Short Sell";
            }
        }
        ArrayList<String> list = settlementCurrencyList;
        if (list != null) {
            list.clear();
        }
        settlementCurrencyList = AccountDetails.getInstance(context)
                .fetchSettlementCurrency(exchangeSpinner.getSelectedItem().toString(), actionName);
        Logger.log("TradeScreen settlementCurrencyList ==== " + settlementCurrencyList);
        if (settlementCurrencyList != null) {
            setSettlementSpinner();
        }
    }

    protected void updateDefaultCurrency(Spinner spinner, ArrayAdapter adapter) {
        // Only logs here; subclasses may override it to choose a default.
        Logger.log("Trade Screen updateDefaultCurrency() ");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Code 20 is the symbol search; a missing result or address does nothing.
        if (requestCode == 20) {
            if (data == null) {
                return;
            }
            // Address layout: [0] exchange id, [1] symbol, [3] exchange name, [4] stock type
            String[] symbolAddress = data.getStringArrayExtra("symbolAddress");
            if (symbolAddress == null) {
                return;
            }
            // A main-stock result selects its exchange, clears quantity and quote, resets to buy
            // and rebuilds the order options and trigger row.
            if ("MAIN_STOCK".equals(symbolAddress[4])) {
                onExchangeSelected(symbolAddress[0]);
                exchangeSpinner.setSelection(exchangeAdapter.getPosition(symbolAddress[3]));
                quantityEdit.getText().clear();
                actionGroup.setSelectedIndex(0);
                clearQuote();
                refreshOrderOptions();
                resetTriggerSelection();
            }
            // Stored so the focus listener quotes the searched symbol, not the typed text.
            searchedSymbol = symbolAddress[1];
            requestQuote(symbolAddress[1], 0, symbolAddress[0], symbolAddress[4]);
        } else if (resultCode == 200) {
            setupOrderTypeSpinner();
            setupAdvancedTriggerButtons();
        } else if (resultCode == 201) {
            basicTriggerGroup.setSelectedIndex(0);
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onClick(View view) {
        String infoType;
        // Button and layout ids for each section map to the same info type; others give "NONE".
        switch (view.getId()) {
            case R.id.contingentInfoButton:
            case R.id.contingentInfoLayout:
                infoType = "CONTINGENT_ORDER";
                break;
            case R.id.orderTypeInfoButton:
            case R.id.orderTypeInfoLayout:
                infoType = "ORDER_TYPE";
                break;
            case R.id.validityInfoButton:
            case R.id.validityInfoLayout:
                infoType = "VALIDITY";
                break;
            default:
                infoType = "NONE";
                break;
        }
        showDisclaimer(infoType);
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // The order-invoked flag is cleared and the current default currency stored before views
        // are built.
        AppVariables.getInstance(context).setOrderInvoked(false);
        new PreferenceStore(context).putString("DEF_CURRENCY", defaultCurrency);
        initViews();
        initListeners();
        handleIntent();
        // Smaller text is applied last, after every view exists.
        if (isLowDensity()) {
            applySmallTextSize();
        }
    }

    protected void setSymbolText(String symbol) {
        if (symbol == null) {
            return;
        }
        symbolEdit.setText(symbol);
        // The cursor moves to the end; null is ignored.
        symbolEdit.setSelection(symbol.length());
    }

    protected void setCapValue(String value) {
        capValue = value;
    }

    protected void setContingentExchange(String exchange) {
        contingentExchange = exchange;
    }

    protected void setContingentAsk(String value) {
        // Contingent quote values are read by triggerPriceTypeListener and validateTriggerPrice.
        contingentAsk = value;
    }

    protected void setContingentBid(String value) {
        contingentBid = value;
    }

    protected void setContingentLast(String value) {
        contingentLast = value;
    }

    protected void setContingentStockName(String name) {
        contingentStockName = name;
    }

    protected void setContingentSymbol(String symbol) {
        contingentSymbol = symbol;
    }

    protected void setContingentSymbolCode(String code) {
        // A non-empty code is sent as MONITOR_STOCK instead of the typed text.
        contingentSymbolCode = code;
    }
}
