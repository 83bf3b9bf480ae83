package com.brivibex.ket.quote;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.brivibex.chart.draw.ChartConstants;
import com.brivibex.chart.settings.ChartSettings;
import com.brivibex.connection.ConnectionManager;
import com.brivibex.ket.R;
import com.brivibex.ket.account.AccountDetails;
import com.brivibex.ket.app.LocalCache;
import com.brivibex.ket.exchange.Exchange;
import com.brivibex.ket.quote.screener.GlossaryLinkActivity;
import com.brivibex.ket.symbolsearch.SymbolSearch;
import com.brivibex.parser.responses.ResponseParser;
import com.brivibex.parser.util.ExternalModifiers;
import com.brivibex.parser.util.StringUtils;
import com.brivibex.ui.scroll.ScrollingTextView;

import app.chart.view.ChartBuilder;
import config.AppConfig;
import app.list.AdapterItem;
import app.list.ItemAdapter;
import app.list.ItemBinder;
import log.Logger;
import popup.ChartTypePopup;
import popup.PopupBuilder;
import popup.PopupItem;
import prefs.PreferenceStore;
import app.rating.adapter.RatingAdapter;
import app.rating.adapter.RatingEntry;
import app.quote.ChartRequestBuilder;
import tabs.ClickableOption;
import tabs.OptionPopup;
import app.ui.ActivityRouter;
import app.ui.BaseMenuActivity;
import app.ui.TransitionHelper;
import app.util2.DateFormatter;
import app.util2.KeyboardUtils;
import app.util2.NumberFormatter;
import app.util2.StreamUtils;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Uses members that are not declared here and so come from BaseMenuActivity or its ancestors:
 * context, encryptedParams, messageHandler, the progress and error dialogs,
 * setResponseParser/getResponseParser, subscribeStreaming, trackScreen, styleTextCell and the base
 * handleError/handleResponse that the overrides below call.
 */
public class SearchQuotes extends BaseMenuActivity {
    /**
     * Holds the five tab options in the order details, time & sales, trade summary, charts, market
     * depth. onActivityResult passes its selected index straight to requestQuote as a tab number,
     * so this order must match the selectedTab values each tab assigns.
     */
    OptionPopup tabController;
    /**
     * A new popup is built every time showChartTypeMenu runs; this field only keeps the latest
     * one.
     */
    ChartTypePopup chartMenuPopup;
    private ScrollingTextView titleScroller;
    private PreferenceStore preferenceStore;
    /**
     * Stays null until the first chart reply reaches applyChartResponse, and a new builder
     * replaces it on each chart reply after that. The cross-hair and indicator listeners and
     * applyChartType all return early while it is null, so those controls do nothing before a
     * chart has loaded.
     */
    private ChartBuilder chartRenderer;
    private Button detailsTabButton;
    private Button timeSalesTabButton;
    private Button tradeSummaryTabButton;
    private Button chartsTabButton;
    private Button marketDepthTabButton;
    private ImageButton chartTypeButton;
    private ImageView chartTypeIcon;
    private ImageButton searchButton;
    private ImageButton reloadButton;
    private ImageButton refreshButton;
    private ImageButton crossHairButton;
    private ImageButton indicatorButton;
    private Spinner durationSpinner;
    private Spinner exchangeSpinner;
    private Button buyButton;
    private Button sellButton;
    protected EditText symbolInput;

    private TextView stockNameText;
    private TextView lastPriceText;
    private TextView bidPriceText;
    private TextView bidVolumeText;
    private TextView changeText;
    private TextView changePercentText;
    private TextView askPriceText;
    private TextView askVolumeText;
    private TextView volumeText;
    private TextView openPriceText;
    private TextView highPriceText;
    private TextView lowPriceText;
    private TextView lastUpdatedText;
    private TextView remarkText;
    private TextView quoteDetailText;
    private TextView indicatorsText;
    private TextView epCapText;
    private TextView ohlcSummaryText;
    private TextView quoteHeaderText;
    private TextView listLastUpdatedText;

    private TextView volumeLabel;
    private TextView openLabel;
    private TextView highLabel;
    private TextView lowLabel;
    private TextView askLabel;
    private TextView bidLabel;
    private TextView remarkLabel;
    private TextView indicatorsLabel;
    private TextView quoteDetailLabel;
    private TextView epCapLabel;
    private TextView disclaimerText;

    TextView timeSalesEmptyText;
    TextView tradeSummaryEmptyText;
    TextView chartNoDataText;
    TextView marketDepthEmptyText;

    private LinearLayout screenerPanel;
    private LinearLayout detailsPanel;
    private LinearLayout timeSalesPanel;
    private LinearLayout tradeSummaryPanel;
    private LinearLayout listInfoPanel;
    private LinearLayout chartPanel;
    private LinearLayout chartLeftPanel;
    private LinearLayout chartRightPanel;
    private RelativeLayout headerLayout;
    private LinearLayout marketDepthPanel;
    private LinearLayout marketDepthHeaderPanel;
    private LinearLayout listHeaderPanel;
    private LinearLayout listBodyPanel;
    private LinearLayout symbolInputPanel;
    private LinearLayout chartContainer;

    private TextView chartLastUpdatedText;
    private TextView chartFooterText;
    private HorizontalScrollView chartScrollView;
    private ImageView scrollLeftButton;
    private ImageView scrollRightButton;
    /**
     * One timer is shared by both scroll arrows. Pressing either arrow cancels the running timer
     * before a new one is created, so at most one repeating scroll task is scheduled.
     */
    private Timer scrollTimer;

    private ListView screenerList;
    private TextView screenerMessage;
    private TextView ratingsTitleText;
    private TextView dataSourceText;
    private TextView documentLink;
    private String documentUrl;
    private TextView delayDisclaimerText;
    /**
     * Cleared and refilled from each SCREENER reply, then wrapped in a fresh RatingAdapter for
     * screenerList.
     */
    private ArrayList<RatingEntry> screenerRatings = new ArrayList<>();

    // CIRCUIT BREAKER
    private String circuitRefPrice;
    /**
     * These five circuit-breaker strings are overwritten for every row of a CIRCUIT_BREAKER reply.
     * When a reply holds several rows, the values that showCircuitBreakerDialog displays come from
     * whichever row the Hashtable enumerates last.
     */
    private String circuitUpperPrice;
    private String circuitLowerPrice;
    private String circuitStartTime;
    private String circuitEndTime;
    public TextView circuitRefPriceText;
    public TextView circuitUpperPriceText;
    public TextView circuitLowerPriceText;
    public TextView circuitStartTimeText;
    public TextView circuitEndTimeText;
    /**
     * Set each time showCircuitBreakerDialog runs; dialogKeyListener sets it back to null when
     * Back is pressed in the dialog.
     */
    private AlertDialog.Builder circuitBreakerDialogBuilder;

    private TextView columnHeader1;
    private TextView columnHeader2;
    private TextView columnHeader3;
    private TextView columnHeader4;
    private TextView columnHeader5;
    private TextView columnHeader6;
    private TextView marketDepthBidLabel;
    private TextView marketDepthBidVolumeLabel;
    private TextView marketDepthAskLabel;
    private TextView marketDepthAskVolumeLabel;

    private ListView timeSalesList;
    private ListView tradeSummaryList;
    private ListView marketDepthList;

    /**
     * The header text for the market depth columns, applied by setMarketDepthLabels in the same
     * left-to-right order as the row cells bound in setupAdapters.
     */
    private String[] marketDepthLabels = { "Bid", "Bid Vol", "Ask", "Ask Vol" };
    /**
     * The six header cells for Time & Sales. The entries at index 3 and 5 are single spaces, so
     * those header cells show no text.
     */
    private String[] timeSalesLabels = { "Time", "Price", "Order Type", " ", "Volume", " " };
    /**
     * The header texts for Trade Summary. handleResponse fills the rows in the order price,
     * trades, volume, bid volume, ask volume.
     */
    private String[] tradeSummaryLabels = { "Price", "Trades", "Volume", " ", "Bid Volume", "Ask Volume" };

    /**
     * Rebuilt by requestCharts from the non-empty INDICATOR_VALUES slots (their raw stored text)
     * and handed to chartSettings in applyChartResponse.
     */
    private ArrayList<String> indicatorNames = new ArrayList<>();
    private ArrayList<String> indicatorValues = new ArrayList<>();
    private ArrayList<String> indicatorKeys = new ArrayList<>();
    private ChartSettings chartSettings = new ChartSettings();
    /**
     * Set in onConfigurationChanged and consumed by reapplyChartType on the next global layout
     * pass, so the chart is drawn once more after the rotated layout has been measured.
     */
    boolean pendingChartRefresh = false;
    /**
     * Tab number used by the request and reply paths: 0 details, 1 time & sales, 2 trade summary,
     * 3 charts, 4 market depth, as assigned in setupTabs.
     */
    private int selectedTab = 0;
    /**
     * Only compared with 0: each non-details tab blanks the details fields when it is entered
     * straight from Details.
     */
    private int previousTab = 0;
    /**
     * Chart type index: 0 line, 1 area, 2 OHLC, 3 candlestick. The same order is used by the popup
     * entries, setChartTypeIcon, applyChartType and chartTypeName, and the value is persisted
     * under SELECTED_CHART_TYPE.
     */
    private int chartTypeIndex = 0;
    /**
     * Checked for 1 and 0 in updateOrientationForTab and onConfigurationChanged. Mode 1 lets the
     * chart take the full screen in landscape; mode 0 keeps the header and locks portrait. This
     * class only ever assigns it 1.
     */
    private int chartFullScreenMode = 1;
    private ItemAdapter timeSalesAdapter = null;
    private AdapterItem currentTimeSalesItem = null;
    private List<AdapterItem> timeSalesItems;
    private ItemAdapter tradeSummaryAdapter = null;
    private AdapterItem currentTradeSummaryItem = null;
    private List<AdapterItem> tradeSummaryItems;
    private ItemAdapter marketDepthAdapter = null;
    private AdapterItem currentMarketDepthItem = null;
    private List<AdapterItem> marketDepthItems;
    /**
     * Counts timer ticks while a scroll arrow is held. It starts at 0 and is only incremented, so
     * the > 0 checks in the scroll tasks pass from the first tick on.
     */
    private int scrollStep = 0;
    /**
     * The TRADESYMBOL value from the latest full quote. requestCharts sends it in place of
     * symbolCode for the KLS exchange, and the duration listener stores it in encryptedParams when
     * the Bursa Msia exchange is selected.
     */
    private String tradeSymbol = "";
    protected int currentTabIndex;
    protected int showPriceChart;
    /**
     * True from the moment the Charts tab asks for a full quote until the chart reply or a
     * chart-tab error arrives. While it is set, requestQuote ignores further chart-tab requests,
     * and handleFullQuote uses it to chain requestCharts. A details-tab request clears it.
     */
    protected boolean loadingQuote = false;
    protected ArrayAdapter<String> exchangeAdapter;
    /**
     * Exchange id sent with requests. exchangeName holds the spinner-side name instead, and
     * getExchangeName hands it out only once a stock name has been set.
     */
    protected String exchangeId = "";
    /**
     * Stays null until setStockName runs, and while it is null getDisplayName returns "" and
     * getExchangeName returns "".
     */
    protected String stockDisplayName;
    protected String exchangeName;
    protected String symbolCode;
    /**
     * Per-exchange chart delay setting looked up by spinner name in exchangeSelectedListener and
     * passed unchanged to the chart request.
     */
    protected String chartDelayOption = "0";
    /**
     * Copied from the TRADEABLE modifier of each full quote and reset to "TRUE" whenever the
     * exchange changes. Buy and sell are refused only when it equals "FALSE" in any case; a null
     * value lets them through.
     */
    private String tradeableFlag = "TRUE";
    /**
     * Set by each tab's onSelected and used in tracking event names, for example
     * "SEARCH_QUOTES_CHARTS_BUY".
     */
    private String currentTabName;
    private String selectedChartTypeName;
    /**
     * Set when a duration is picked and cleared by applyChartType after it logs the duration, so
     * each change is tracked once, on the next chart draw.
     */
    private boolean durationChanged;
    /**
     * Neither this class's methods nor its tabs assign this field, so it stays "", and reloadQuote
     * ignores its first argument anyway.
     */
    private String pendingStockName = "";
    /**
     * Set to the symbol chosen in the search screen. The tabs pass it to reloadQuote, and if it is
     * still empty the request falls back to refreshForSymbol.
     */
    private String pendingSymbol = "";
    /**
     * True only while a scroll arrow is held down; the scroll tasks do nothing once it is false,
     * even if a timer tick is still queued.
     */
    private boolean scrollActive = false;
    /**
     * Makes the progress text read "Refreshing..." instead of "Loading..." in handleFullQuote and
     * requestCharts. handleQuoteResponse clears it once the chart reply has been handled.
     */
    private boolean refreshRequested = false;

    /**
     * Keeps the search button enabled only while the symbol box holds non-blank text. initViews
     * disables the button at start, and this watcher re-enables it once the user types.
     */
    protected TextWatcher searchTextWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (s.toString().trim().length() > 0) {
                searchButton.setEnabled(true);
            } else {
                searchButton.setEnabled(false);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    {
        // Listeners that are built but never attached
        new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                return ((EditText) findViewById(view.getId())).onTouchEvent(event);
            }
        };
        new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                refreshRequested = true;
                exchangeId = Exchange.getInstance(context).getExchangeId(getExchangeName());
                requestQuote(getSymbolCode(), getSelectedTab(), true);
            }
        };
    }

    /**
     * Hides the keyboard, then starts a symbol search on the IME Done action or on an Enter
     * key-down.
     */
    TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
            KeyboardUtils.hideSoftInput(SearchQuotes.this, symbolInput);
            // A key event that is not a key-down returns false here. This way the Enter key's up
            // event does not start a second search after the down event already did.
            if (event != null && event.getAction() != KeyEvent.ACTION_DOWN) {
                return false;
            }
            if (actionId == EditorInfo.IME_ACTION_DONE
                    || event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                KeyboardUtils.hideSoftInput(SearchQuotes.this, symbolInput);
                searchSymbol();
            }
            // Every other action is consumed, so the IME does not go on to its default handling.
            return true;
        }
    };

    /**
     * Toggles the cross-hair flag in chartSettings, swaps the button icon to match, and pushes the
     * new setting into the current renderer without redrawing the chart.
     */
    private View.OnClickListener crossHairClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (chartRenderer == null)
                return;

            if (chartSettings.isShowCrossHairs()) {
                chartSettings.setShowCrossHairs(false);
                crossHairButton.setImageResource(R.drawable.crosshair_off);
            } else {
                chartSettings.setShowCrossHairs(true);
                crossHairButton.setImageResource(R.drawable.crosshair_on);
            }

            chartRenderer.updateCrossHairs(chartSettings);
        }
    };

    /**
     * Opens the indicator screen, or first fetches the indicator definitions, through
     * onChartRefresh. The duration listener enables this button only for durations from one month
     * up.
     */
    private View.OnClickListener indicatorClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (chartRenderer == null)
                return;
            onChartRefresh();
        }
    };

    /**
     * Posted to the UI thread by the right arrow's timer on every tick and moves the chart one
     * pixel right per tick. scrollLeftTask below is its mirror and moves one pixel left.
     */
    private Runnable scrollRightTask = new Runnable() {

        @Override
        public void run() {
            if (scrollActive) {
                scrollStep++;
                if (scrollStep > 0) {
                    chartScrollView.smoothScrollBy(1, 0);
                }
            }
        }
    };

    private Runnable scrollLeftTask = new Runnable() {
        @Override
        public void run() {
            if (scrollActive) {
                scrollStep++;
                if (scrollStep > 0) {
                    chartScrollView.smoothScrollBy(-1, 0);
                }
            }
        }
    };

    /**
     * Registered by onConfigurationChanged on the chart container, so the chart type is re-applied
     * after the rotated layout is done.
     */
    private final ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener = () -> reapplyChartType();

    /**
     * Saves the picked duration, resets the chart controls to their enabled state, clears the
     * drawn chart, sets the resolution and then re-requests data for the current symbol through
     * refreshForSymbol.
     */
    private AdapterView.OnItemSelectedListener durationSelectedListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView parent, View v, int position, long id) {
            durationChanged = true;
            preferenceStore.putInt("SELECTED_DURATION", position);
            // Positions 0 and 1 are the intraday and five-day durations (see durationName).
            // requestCharts sends no indicator keys for their resolutions, so the indicator button
            // is disabled for them.
            if (position != 0 && position != 1) {
                indicatorButton.setEnabled(true);
                indicatorButton.setFocusable(true);
            } else {
                indicatorButton.setEnabled(false);
                indicatorButton.setFocusable(false);
            }
            chartNoDataText.setVisibility(View.GONE);
            updateOrientationForTab();
            chartFullScreenMode = 1;
            showPriceChart = 1;
            chartContainer.setVisibility(View.VISIBLE);
            crossHairButton.setEnabled(true);
            chartTypeButton.setEnabled(true);
            chartTypeIcon.setEnabled(true);
            chartTypeIcon.setAlpha(255);
            chartTypeButton.setAlpha(255);
            crossHairButton.setAlpha(255);
            chartContainer.removeAllViews();
            // The exchange is matched by its spinner label. The trade symbol from the last full
            // quote is then stored in encryptedParams, which every later quote request sends.
            if (exchangeSpinner != null
                    && exchangeSpinner.getSelectedItem().toString().equalsIgnoreCase("Bursa Msia")) {
                encryptedParams.put("trading_symbol_for_malaysian_exchange", tradeSymbol);
            }
            // This is only the default date format: chartResolutionForDuration overrides it to
            // hours and minutes for positions 0 and 1. For example, position 3 keeps day/month
            // labels with resolution "3:month".
            chartSettings.setxLabelDateFormat(ChartConstants.XLabelDateFormat.DAY_MONTH_ddMM);
            chartResolutionForDuration(position);
            refreshForSymbol();
        }

        @Override
        public void onNothingSelected(AdapterView parent) {
        }
    };

    /**
     * Hides every data panel and the chart, then re-resolves the exchange id and re-requests the
     * current symbol for the selected tab as a refresh. getExchangeName returns "" until a stock
     * name is set.
     */
    private View.OnClickListener refreshClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            refreshRequested = true;
            chartContainer.removeAllViews();
            chartFooterText.setVisibility(View.GONE);
            detailsPanel.setVisibility(View.GONE);
            timeSalesPanel.setVisibility(View.GONE);
            tradeSummaryPanel.setVisibility(View.GONE);
            listInfoPanel.setVisibility(View.GONE);
            marketDepthPanel.setVisibility(View.GONE);
            exchangeId = Exchange.getInstance(context).getExchangeId(getExchangeName());
            requestQuote(getSymbolCode(), getSelectedTab(), true);
        }
    };

    /**
     * Refuses to trade a symbol flagged untradeable and shows the account's disclaimer instead.
     * Otherwise it logs the click and opens the trade screen as a buy; the sell listener below
     * does the same with "Sell".
     */
    private View.OnClickListener buyClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if ((tradeableFlag != null) && tradeableFlag.equalsIgnoreCase("FALSE")) {
                showErrorDialog(getResources().getString(R.string.app_name),
                        AccountDetails.getInstance(context).getSetDisclaimer());
                return;
            }
            trackOrderClick("BUY");
            gotoTradeScreen("Buy", false);
        }
    };

    private View.OnClickListener sellClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if ((tradeableFlag != null) && tradeableFlag.equalsIgnoreCase("FALSE")) {
                showErrorDialog(getResources().getString(R.string.app_name),
                        AccountDetails.getInstance(context).getSetDisclaimer());
                return;
            }
            trackOrderClick("SELL");
            gotoTradeScreen("Sell", true);
        }
    };

    /**
     * The spinner position is used directly as an index into Exchange.getExchangeIds().
     * setupExchangeSpinner fills the spinner from getExchangeNames(), so both arrays must list the
     * exchanges in the same order.
     */
    private AdapterView.OnItemSelectedListener exchangeSelectedListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView parent, View view, int position, long row) {
            chartDelayOption = Exchange.getInstance(context)
                    .getChartDelayOption(exchangeSpinner.getSelectedItem().toString());
            exchangeId = Exchange.getInstance(context).getExchangeIds()[position];
            setExchangeName(exchangeSpinner.getSelectedItem().toString());
            syncExchangeSelection();
            tradeableFlag = "TRUE";
        }

        @Override
        public void onNothingSelected(AdapterView parent) {
        }
    };

    /**
     * Returns true for every key, so the dialog does not handle any key itself. Back only drops
     * the builder reference, and the dialog closes through its OK button.
     */
    private DialogInterface.OnKeyListener dialogKeyListener = new DialogInterface.OnKeyListener() {
        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            if (KeyEvent.KEYCODE_BACK == keyCode) {
                circuitBreakerDialogBuilder = null;
            }
            return true;
        }
    };

    private void applyDisclaimerLinks(TextView view) {
        String[] parts = AccountDetails.getInstance(context).getNvdrDisclaimer().split("\\|");
        view.setText(parts[0]);
        Linkify.MatchFilter matchFilter = new Linkify.MatchFilter() {
            @Override
            public final boolean acceptMatch(CharSequence s, int start, int end) {
                return true;
            }
        };
        Linkify.TransformFilter transformFilter = new Linkify.TransformFilter() {
            @Override
            public final String transformUrl(Matcher match, String url) {
                // The disclaimer must contain a "|" for this second part to exist.
                return parts[1];
            }
        };
        Linkify.addLinks(view, Pattern.compile("here"), "http://", matchFilter, transformFilter);
    }

    /**
     * Maps a duration position to a "count:unit" resolution and stores it in encryptedParams under
     * CHART_RESOLUTION. Positions 0 and 1 also switch the x-axis labels to hours and minutes. For
     * example, position 4 gives "6:month". A position outside 0 to 6 returns "0:day" without
     * storing anything.
     */
    private String chartResolutionForDuration(int position) {
        String chartResolution = "0:day";
        if (position == 0) {
            chartResolution = "0:day";
            this.encryptedParams.put("CHART_RESOLUTION", chartResolution);
            chartSettings.setxLabelDateFormat(ChartConstants.XLabelDateFormat.HOUR_MINUTES_HHmm);
        } else if (position == 1) {
            chartResolution = "5:day";
            this.encryptedParams.put("CHART_RESOLUTION", chartResolution);
            chartSettings.setxLabelDateFormat(ChartConstants.XLabelDateFormat.HOUR_MINUTES_HHmm);
        } else if (position == 2) {
            chartResolution = "1:month";
            this.encryptedParams.put("CHART_RESOLUTION", chartResolution);
        } else if (position == 3) {
            chartResolution = "3:month";
            this.encryptedParams.put("CHART_RESOLUTION", chartResolution);
        } else if (position == 4) {
            chartResolution = "6:month";
            this.encryptedParams.put("CHART_RESOLUTION", chartResolution);
        } else if (position == 5) {
            chartResolution = "12:month";
            this.encryptedParams.put("CHART_RESOLUTION", chartResolution);
        } else if (position == 6) {
            chartResolution = "36:month";
            this.encryptedParams.put("CHART_RESOLUTION", chartResolution);
        }
        return chartResolution;
    }

    /**
     * Writes the six Time & Sales headers. Each half is laid out as widths 40/30/30 aligned left,
     * centre, right, which matches the cell widths of the row binder.
     */
    private void setTimeSalesLabels() {
        styleTextCell(columnHeader1, timeSalesLabels[0], 40, 0, 5, 0, 5, 0, Gravity.LEFT);
        styleTextCell(columnHeader2, timeSalesLabels[1], 30, 0, 5, 0, 5, 0, Gravity.CENTER);
        styleTextCell(columnHeader3, timeSalesLabels[2], 30, 0, 5, 0, 5, 0, Gravity.RIGHT);

        styleTextCell(columnHeader4, timeSalesLabels[3], 40, 0, 5, 0, 5, 0, Gravity.LEFT);
        styleTextCell(columnHeader5, timeSalesLabels[4], 30, 0, 5, 0, 5, 0, Gravity.CENTER);
        styleTextCell(columnHeader6, timeSalesLabels[5], 30, 0, 5, 0, 5, 0, Gravity.RIGHT);
    }

    /**
     * Decides which symbol to request when the duration changes or requestQuote receives an empty
     * symbol. If no symbol is stored yet, a non-blank typed text is adopted first. Nothing is
     * requested while both the stored symbol and the typed text are blank.
     */
    private void refreshForSymbol() {
        if (getSymbolCode().trim().length() == 0 && symbolInput.getText().toString().trim().length() > 0) {
            symbolCode = symbolInput.getText().toString().trim();
            setSymbolCode(symbolCode);
            setExchangeName(exchangeSpinner.getSelectedItem().toString());
        }

        // A blank input re-requests the stored symbol. Off the details tab, or when the input
        // equals the stored symbol, the stored symbol is re-requested and the input and exchange
        // spinner are restored to it.
        if (getSymbolCode().trim().length() > 0) {
            if (symbolInput.getText().toString().trim().length() == 0) {
                exchangeId = Exchange.getInstance(context).getExchangeId(getExchangeName());
                requestQuote(getSymbolCode(), this.selectedTab, false);
            } else if (this.selectedTab != 0
                    || symbolInput.getText().toString().trim().equalsIgnoreCase(getSymbolCode())) {
                exchangeId = Exchange.getInstance(context).getExchangeId(getExchangeName());
                requestQuote(getSymbolCode(), this.selectedTab, false);
                symbolInput.setText(getSymbolCode());
                symbolInput.setSelection(symbolInput.getText().length());
                String exchangeName = getExchangeName();
                selectExchange(exchangeName);
            } else {
                symbolCode = symbolInput.getText().toString().trim();
                setSymbolCode(symbolCode);
                requestQuote(symbolCode, this.selectedTab, false);
            }
        }
    }

    /**
     * Same layout as setTimeSalesLabels, with the Trade Summary header texts.
     */
    private void setTradeSummaryLabels() {
        styleTextCell(columnHeader1, tradeSummaryLabels[0], 40, 0, 5, 0, 5, 0, Gravity.LEFT);
        styleTextCell(columnHeader2, tradeSummaryLabels[1], 30, 0, 5, 0, 5, 0, Gravity.CENTER);
        styleTextCell(columnHeader3, tradeSummaryLabels[2], 30, 0, 5, 0, 5, 0, Gravity.RIGHT);

        styleTextCell(columnHeader4, tradeSummaryLabels[3], 40, 0, 5, 0, 5, 0, Gravity.LEFT);
        styleTextCell(columnHeader5, tradeSummaryLabels[4], 30, 0, 5, 0, 5, 0, Gravity.CENTER);
        styleTextCell(columnHeader6, tradeSummaryLabels[5], 30, 0, 5, 0, 5, 0, Gravity.RIGHT);
    }

    /**
     * Each tab's onSelected shows its own panel, hides the others, sets the tab indices and reloads
     * the quote. The chart tab locks the screen to portrait; all other tabs release the
     * orientation.
     */
    private void setupTabs() {
        ClickableOption tab1 = new ClickableOption(this.detailsTabButton) {
            @Override
            public void onSelected() {
                currentTabName = "DETAILS";
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                detailsPanel.setVisibility(View.VISIBLE);
                timeSalesPanel.setVisibility(View.GONE);
                tradeSummaryPanel.setVisibility(View.GONE);
                listInfoPanel.setVisibility(View.GONE);
                chartPanel.setVisibility(View.GONE);
                screenerPanel.setVisibility(View.GONE);
                marketDepthPanel.setVisibility(View.GONE);
                previousTab = 0;
                selectedTab = 0;
                currentTabIndex = 0;
                reloadQuote(pendingStockName, pendingSymbol);
            }
        };
        tab1.setNormalBackground(getDrawableById(R.drawable.tab_left));
        tab1.setSelectedBackground(getDrawableById(R.drawable.bg_tab_left_selected));
        final int textColor = Color.BLACK;
        tab1.setNormalTextColor(textColor);
        tab1.setSelectedTextColor(textColor);
        tab1.setSelectedBackgroundColor(Color.WHITE);

        ClickableOption tab2 = new ClickableOption(this.timeSalesTabButton) {
            @Override
            public void onSelected() {
                currentTabName = "TIME_AND_SALES";
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                detailsPanel.setVisibility(View.GONE);
                timeSalesPanel.setVisibility(View.VISIBLE);
                tradeSummaryPanel.setVisibility(View.GONE);
                marketDepthPanel.setVisibility(View.GONE);
                marketDepthHeaderPanel.setVisibility(View.GONE);
                listHeaderPanel.setVisibility(View.VISIBLE);
                listBodyPanel.setVisibility(View.VISIBLE);
                listInfoPanel.setVisibility(View.VISIBLE);
                chartPanel.setVisibility(View.GONE);
                screenerPanel.setVisibility(View.GONE);
                setTimeSalesLabels();

                // Only a switch away from Details blanks the details fields; moving between the
                // other tabs leaves them as they are.
                if (previousTab == 0) {
                    clearQuoteData();
                }

                selectedTab = 1;
                currentTabIndex = 1;
                previousTab = 1;
                reloadQuote(pendingStockName, pendingSymbol);

                // The list header shows the stock name when one is known and the symbol otherwise.
                // The other list tabs and the list reply handlers use the same rule.
                if (getDisplayName().toString().trim().length() > 0) {
                    quoteHeaderText.setText(getDisplayName());
                } else {
                    quoteHeaderText.setText(getSymbolCode());
                }
            }
        };
        tab2.setNormalBackground(getDrawableById(R.drawable.tab_middle));
        tab2.setSelectedBackground(getDrawableById(R.drawable.bg_tab_middle_selected));
        tab2.setNormalTextColor(textColor);
        tab2.setSelectedTextColor(textColor);
        tab2.setSelectedBackgroundColor(Color.WHITE);

        ClickableOption tab3 = new ClickableOption(this.tradeSummaryTabButton) {
            @Override
            public void onSelected() {
                currentTabName = "TRADE_SUMMARY";
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                detailsPanel.setVisibility(View.GONE);
                timeSalesPanel.setVisibility(View.GONE);
                tradeSummaryPanel.setVisibility(View.VISIBLE);
                listInfoPanel.setVisibility(View.VISIBLE);
                marketDepthPanel.setVisibility(View.GONE);
                marketDepthHeaderPanel.setVisibility(View.GONE);
                listHeaderPanel.setVisibility(View.VISIBLE);
                listBodyPanel.setVisibility(View.VISIBLE);
                chartPanel.setVisibility(View.GONE);
                screenerPanel.setVisibility(View.GONE);
                setTradeSummaryLabels();

                if (previousTab == 0) {
                    clearQuoteData();
                }

                selectedTab = 2;
                currentTabIndex = 2;
                previousTab = 2;
                reloadQuote(pendingStockName, pendingSymbol);

                if (getDisplayName().toString().trim().length() > 0) {
                    quoteHeaderText.setText(getDisplayName());
                } else {
                    quoteHeaderText.setText(getSymbolCode());
                }
            }
        };
        tab3.setNormalBackground(getDrawableById(R.drawable.tab_middle));
        tab3.setSelectedBackground(getDrawableById(R.drawable.bg_tab_middle_selected));
        tab3.setNormalTextColor(textColor);
        tab3.setSelectedTextColor(textColor);
        tab3.setSelectedBackgroundColor(Color.WHITE);

        ClickableOption tab4 = new ClickableOption(this.chartsTabButton) {
            @Override
            public void onSelected() {
                currentTabName = "CHARTS";
                // The chart tab locks portrait and drops any drawn chart before reloading.
                // updateOrientationForTab and onConfigurationChanged take over orientation
                // handling once a chart is shown.
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                chartContainer.removeAllViews();

                chartFooterText.setVisibility(View.GONE);
                detailsPanel.setVisibility(View.GONE);
                timeSalesPanel.setVisibility(View.GONE);
                tradeSummaryPanel.setVisibility(View.GONE);
                listInfoPanel.setVisibility(View.GONE);
                chartPanel.setVisibility(View.VISIBLE);
                marketDepthPanel.setVisibility(View.GONE);
                screenerPanel.setVisibility(View.GONE);

                if (previousTab == 0) {
                    clearQuoteData();
                }

                selectedTab = 3;
                currentTabIndex = 3;
                previousTab = 3;
                reloadQuote(pendingStockName, pendingSymbol);
            }
        };
        tab4.setNormalBackground(getDrawableById(R.drawable.tab_middle));
        tab4.setSelectedBackground(getDrawableById(R.drawable.bg_tab_middle_selected));
        tab4.setNormalTextColor(textColor);
        tab4.setSelectedTextColor(textColor);
        tab4.setSelectedBackgroundColor(Color.WHITE);

        ClickableOption tab5 = new ClickableOption(this.marketDepthTabButton) {
            @Override
            public void onSelected() {
                currentTabName = "MARKET_DEPTH";
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                detailsPanel.setVisibility(View.GONE);
                timeSalesPanel.setVisibility(View.GONE);
                tradeSummaryPanel.setVisibility(View.GONE);
                marketDepthPanel.setVisibility(View.VISIBLE);
                marketDepthHeaderPanel.setVisibility(View.VISIBLE);
                // The depth list stays hidden until handleMarketDepthResponse fills it and makes
                // it visible.
                marketDepthList.setVisibility(View.GONE);
                listHeaderPanel.setVisibility(View.GONE);
                listBodyPanel.setVisibility(View.GONE);
                listInfoPanel.setVisibility(View.VISIBLE);
                chartPanel.setVisibility(View.GONE);
                screenerPanel.setVisibility(View.GONE);
                setMarketDepthLabels();

                if (previousTab == 0) {
                    clearQuoteData();
                }

                selectedTab = 4;
                currentTabIndex = 4;
                previousTab = 4;
                reloadQuote(pendingStockName, pendingSymbol);

                if (getDisplayName().trim().length() > 0) {
                    quoteHeaderText.setText(getDisplayName());
                } else {
                    quoteHeaderText.setText(getSymbolCode());
                }
            }
        };
        tab5.setNormalBackground(getDrawableById(R.drawable.tab_right));
        tab5.setSelectedBackground(getDrawableById(R.drawable.bg_tab_right_selected));
        tab5.setNormalTextColor(textColor);
        tab5.setSelectedTextColor(textColor);
        tab5.setSelectedBackgroundColor(Color.WHITE);

        // Index order here is the tab numbering used by onActivityResult when it calls
        // requestQuote.
        tabController = new OptionPopup(new ClickableOption[] { tab1, tab2, tab3, tab4, tab5, });
        tabController.setSelectedIndex(0);

        // SETUP SPINNER
        setupDurationSpinner();
    }

    /**
     * Creates one ItemAdapter for each list tab, each over its own item list. It must run after
     * initViews, which looks up the three ListViews.
     */
    private void setupAdapters() {
        // ######################################################## TIME&SALE_START
        this.timeSalesItems = new ArrayList<>();
        this.timeSalesAdapter = new ItemAdapter(this.context, this.timeSalesItems);
        this.timeSalesAdapter.notifyDataSetChanged();
        this.timeSalesList.setAdapter(this.timeSalesAdapter);
        // A time & sales row has four cells: time, price, order type, volume. The binder takes the
        // order type from column 4 and the volume from column 3, so the item's column numbers do
        // not follow the on-screen order.
        this.timeSalesAdapter.setLayout(R.layout.quote_list_row, new int[] { R.id.row_col_1, R.id.row_col_2, R.id.row_col_3, R.id.row_col_4 });
        this.timeSalesAdapter.setBinder(new ItemBinder() {

            @Override
            public void onViewsCreated(View[] views) {
            }

            @Override
            public void bindView(View view, int position, AdapterItem item, View[] views) {
                styleTextCell((TextView) views[0], item.getColumn1(), 40, 0, 5, 0, 5, 0, Gravity.LEFT);
                styleTextCell((TextView) views[1], item.getColumn2(), 30, 0, 5, 0, 5, 0, Gravity.RIGHT);
                styleTextCell((TextView) views[2], item.getColumn4(), 30, 0, 5, 0, 5, 0, Gravity.CENTER);
                // BUY or ASK is shown in green, SELL or BID in red, and anything else in black.
                // handleResponse turns the reply codes B and S into BUY and SELL and passes any
                // other code through unchanged.
                if (item.getColumn4().equalsIgnoreCase("BUY") || item.getColumn4().equalsIgnoreCase("ASK"))
                    ((TextView) views[2]).setTextColor(Color.GREEN);
                else if (item.getColumn4().equalsIgnoreCase("SELL") || item.getColumn4().equalsIgnoreCase("BID"))
                    ((TextView) views[2]).setTextColor(Color.RED);
                else
                    ((TextView) views[2]).setTextColor(Color.BLACK);
                styleTextCell((TextView) views[3], item.getColumn3(), 30, 0, 5, 0, 5, 0, Gravity.RIGHT);
            }
        });

        // ########################################################TIME&SALE_END

        // ########################################################TRADE_SUMMARY_START
        this.tradeSummaryItems = new ArrayList<>();
        this.tradeSummaryAdapter = new ItemAdapter(this.context, this.tradeSummaryItems);
        this.tradeSummaryAdapter.notifyDataSetChanged();
        this.tradeSummaryList.setAdapter(this.tradeSummaryAdapter);
        // A trade summary row has five cells, bound from columns 1 to 5 in order: price, trades,
        // volume, bid volume, ask volume.
        this.tradeSummaryAdapter.setLayout(R.layout.quote_list_row, new int[] { R.id.row_col_1, R.id.row_col_2, R.id.row_col_3,
                R.id.row_col_4, R.id.row_col_5 });
        this.tradeSummaryAdapter.setBinder(new ItemBinder() {

            @Override
            public void onViewsCreated(View[] views) {
            }

            @Override
            public void bindView(View view, int position, AdapterItem item, View[] views) {
                styleTextCell((TextView) views[0], item.getColumn1(), 40, 0, 5, 0, 5, 0, Gravity.LEFT);
                styleTextCell((TextView) views[1], item.getColumn2(), 30, 0, 5, 0, 5, 0, Gravity.RIGHT);
                styleTextCell((TextView) views[2], item.getColumn3(), 30, 0, 5, 0, 5, 0, Gravity.RIGHT);
                styleTextCell((TextView) views[3], item.getColumn4(), 30, 0, 5, 0, 5, 0, Gravity.RIGHT);
                styleTextCell((TextView) views[4], item.getColumn5(), 30, 0, 5, 0, 5, 0, Gravity.RIGHT);
            }
        });
        // ########################################################TRADE_SUMMARY_END

        // #######################################################MARKET_DEPTH_START
        this.marketDepthItems = new ArrayList<>();
        this.marketDepthAdapter = new ItemAdapter(this.context, this.marketDepthItems);
        this.marketDepthAdapter.notifyDataSetChanged();
        this.marketDepthList.setAdapter(this.marketDepthAdapter);
        // A market depth row has four centred cells: bid, bid volume, ask, ask volume. The first
        // cell has no left padding, the same as its header cell in setMarketDepthLabels.
        this.marketDepthAdapter.setLayout(R.layout.market_depth_row, new int[] { R.id.md_row_bid, R.id.md_row_bid_volume, R.id.md_row_ask,
                R.id.md_row_ask_volume });
        this.marketDepthAdapter.setBinder(new ItemBinder() {
            @Override
            public void onViewsCreated(View[] views) {
            }

            @Override
            public void bindView(View view, int position, AdapterItem item, View[] views) {
                styleTextCell((TextView) views[0], item.getColumn1(), 30, 0, 0, 0, 5, 0, Gravity.CENTER);
                styleTextCell((TextView) views[1], item.getColumn2(), 30, 0, 5, 0, 5, 0, Gravity.CENTER);
                styleTextCell((TextView) views[2], item.getColumn3(), 30, 0, 5, 0, 5, 0, Gravity.CENTER);
                styleTextCell((TextView) views[3], item.getColumn4(), 30, 0, 5, 0, 5, 0, Gravity.CENTER);
            }
        });
    }

    /**
     * Logs a buy or sell click as "SEARCH_QUOTES_<tab>_<BUY|SELL>", and logs nothing while no
     * symbol is loaded.
     */
    private void trackOrderClick(String type) {
        if (getSymbolCode().equals(""))
            return;
        trackScreen("SEARCH_QUOTES", "SEARCH_QUOTES_" + currentTabName + "_" + type);
    }

    /**
     * Restores the last saved duration position before attaching the listener. The durations come
     * from the chart_durations array, whose positions must match durationName and
     * chartResolutionForDuration.
     */
    private void setupDurationSpinner() {
        int position = preferenceStore.getInt("SELECTED_DURATION", 0);
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this.context, R.array.chart_durations,
                android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        durationSpinner.setAdapter(adapter);
        durationSpinner.setSelection(position);
        durationSpinner.setOnItemSelectedListener(durationSelectedListener);
    }

    /**
     * Builds event names such as "SEARCH_QUOTES_SELECTED_DURATION_1MONTH" or
     * "SEARCH_QUOTES_SELECTED_TYPE_OHLC"; nothing is logged while no symbol is loaded.
     */
    private void trackSelection(String item, boolean isDuration) {
        if (getSymbolCode().equals(""))
            return;
        String itemOption;
        if (isDuration) {
            itemOption = "SELECTED_DURATION";
        } else {
            itemOption = "SELECTED_TYPE";
        }

        trackScreen("SEARCH_QUOTES", "SEARCH_QUOTES_" + itemOption + "_" + item);
    }

    /**
     * Called once from applyFocusButtons; handleResponse re-enables both buttons on any non-null
     * reply, so refreshing is possible only after the first reply.
     */
    private void disableRefreshButtons() {
        reloadButton.setEnabled(false);
        refreshButton.setEnabled(false);
    }

    /**
     * Saves the chosen index even when nothing can be drawn yet. Drawing needs both a stored
     * response parser and a renderer. Each index draws its chart type into chartContainer; any
     * other index draws nothing but still goes through the tracking below.
     */
    private void applyChartType(int popupIndex, boolean invokedByUser) {
        preferenceStore.putInt("SELECTED_CHART_TYPE", popupIndex);

        if (getResponseParser() == null)
            return;

        if (this.chartRenderer == null)
            return;

        if (popupIndex == 0) {
            this.chartRenderer.drawLineChart(this.chartSettings, this.chartContainer, -18928);
        } else if (popupIndex == 1) {
            this.chartRenderer.drawAreaChart(this.chartSettings, this.chartContainer, -18928, -18928);
        } else if (popupIndex == 2) {
            this.chartRenderer.drawOhlcChart(this.chartSettings, this.chartContainer, -18928, -64768);
        } else if (popupIndex == 3) {
            this.chartRenderer.drawCandleChart(this.chartSettings, this.chartContainer, -18928, -64768);
        }
        // Only the chart-type popup passes true, so restoring the saved type after a reply or a
        // rotation is not logged.
        if (invokedByUser) {
            trackSelection(chartTypeName(popupIndex), false);
        }
        // A pending duration change is logged with the first draw that follows it, then the flag
        // is cleared.
        if (durationChanged) {
            String duration = this.durationName(durationSpinner.getSelectedItemPosition());
            trackSelection(duration, true);
            durationChanged = false;
        }
    }

    /**
     * Looks up and wires every view, restores initial visibilities and builds the tabs. Several
     * steps depend on order: preferenceStore must exist before setupTabs reads the saved duration,
     * chartTypeIcon before setupChartTypeButton attaches its listener, and all panels before
     * setupTabs creates callbacks that use them.
     */
    private void initViews() {
        // Android accepts window features only before content is set, so this must stay ahead of
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.search_quotes);
        preferenceStore = new PreferenceStore(this);
        screenerList = (ListView) findViewById(R.id.screener_list);
        searchButton = (ImageButton) findViewById(R.id.searchButton);
        searchButton.setEnabled(false);
        reloadButton = (ImageButton) findViewById(R.id.reload_button);
        symbolInput = (EditText) findViewById(R.id.symbolInput);
        searchButton.setOnClickListener(v -> onSearchClick(v));
        reloadButton.setOnClickListener(v -> onReloadClick(v));
        // The IME stays in the normal (non-extracted) layout and shows a Done action, which
        // editorActionListener treats as a search. The input type keeps typed symbols in upper
        // case.
        symbolInput.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_ACTION_DONE);
        symbolInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
        symbolInput.setOnEditorActionListener(editorActionListener);
        symbolInput.addTextChangedListener(searchTextWatcher);
        refreshButton = (ImageButton) findViewById(R.id.refresh_quote_button);
        symbolInputPanel = (LinearLayout) findViewById(R.id.symbol_input_panel);
        sellButton = (Button) findViewById(R.id.sell_button);
        buyButton = (Button) findViewById(R.id.buy_button);
        detailsTabButton = (Button) findViewById(R.id.details_tab);
        timeSalesTabButton = (Button) findViewById(R.id.time_sales_tab);
        tradeSummaryTabButton = (Button) findViewById(R.id.title_tv);
        chartsTabButton = (Button) findViewById(R.id.charts_tab);
        marketDepthTabButton = (Button) findViewById(R.id.market_depth_tab);
        exchangeSpinner = (Spinner) findViewById(R.id.exchange_spinner);
        // The exchange spinner gets its adapter and listener right after it is looked up;
        // setupExchangeSpinner uses the field directly.
        setupExchangeSpinner();
        durationSpinner = (Spinner) findViewById(R.id.chart_duration_spinner);

        stockNameText = (TextView) findViewById(R.id.stock_name);
        lastPriceText = (TextView) findViewById(R.id.last_price);
        bidPriceText = (TextView) findViewById(R.id.bid_price);
        bidVolumeText = (TextView) findViewById(R.id.bid_volume);
        changeText = (TextView) findViewById(R.id.change_value);
        changePercentText = (TextView) findViewById(R.id.change_percent);
        askPriceText = (TextView) findViewById(R.id.ask_price);
        askVolumeText = (TextView) findViewById(R.id.ask_volume);
        volumeText = (TextView) findViewById(R.id.volume_value);
        openPriceText = (TextView) findViewById(R.id.open_price);
        highPriceText = (TextView) findViewById(R.id.high_price);
        lowPriceText = (TextView) findViewById(R.id.low_price);
        remarkText = (TextView) findViewById(R.id.remark);
        quoteDetailText = (TextView) findViewById(R.id.quote_detail);
        indicatorsText = (TextView) findViewById(R.id.indicators_text);
        epCapText = (TextView) findViewById(R.id.ep_cap);
        ohlcSummaryText = (TextView) findViewById(R.id.ohlc_summary);
        chartTypeIcon = (ImageView) findViewById(R.id.chart_type_icon);

        screenerPanel = (LinearLayout) findViewById(R.id.screener_panel);
        detailsPanel = (LinearLayout) findViewById(R.id.details_panel);
        timeSalesPanel = (LinearLayout) findViewById(R.id.time_sales_panel);
        tradeSummaryPanel = (LinearLayout) findViewById(R.id.trade_summary_panel);
        detailsPanel.setVisibility(View.VISIBLE);
        timeSalesPanel.setVisibility(View.GONE);
        tradeSummaryPanel.setVisibility(View.GONE);
        marketDepthPanel = (LinearLayout) findViewById(R.id.market_depth_panel);
        marketDepthPanel.setVisibility(View.GONE);
        marketDepthHeaderPanel = (LinearLayout) findViewById(R.id.md_header_panel);
        marketDepthHeaderPanel.setVisibility(View.GONE);
        listHeaderPanel = (LinearLayout) findViewById(R.id.list_header_panel);
        listBodyPanel = (LinearLayout) findViewById(R.id.list_body_panel);

        volumeLabel = (TextView) findViewById(R.id.volume_label);
        openLabel = (TextView) findViewById(R.id.open_label);
        highLabel = (TextView) findViewById(R.id.high_label);
        lowLabel = (TextView) findViewById(R.id.low_label);
        askLabel = (TextView) findViewById(R.id.ask_label);
        bidLabel = (TextView) findViewById(R.id.bid_label);
        remarkLabel = (TextView) findViewById(R.id.remark_label);
        quoteDetailLabel = (TextView) findViewById(R.id.quote_detail_label);
        indicatorsLabel = (TextView) findViewById(R.id.indicators_label);
        epCapLabel = (TextView) findViewById(R.id.ep_cap_label);

        disclaimerText = (TextView) findViewById(R.id.set_disclaimer);
        // Without LinkMovementMethod the links added by applyDisclaimerLinks would not respond to
        // taps.
        disclaimerText.setMovementMethod(LinkMovementMethod.getInstance());
        disclaimerText.setVisibility(View.VISIBLE);
        applyDisclaimerLinks(disclaimerText);
        timeSalesEmptyText = (TextView) findViewById(R.id.time_sales_empty);
        tradeSummaryEmptyText = (TextView) findViewById(R.id.trade_summary_empty);
        chartNoDataText = (TextView) findViewById(R.id.chart_no_data);
        marketDepthEmptyText = (TextView) findViewById(R.id.market_depth_empty);
        screenerMessage = (TextView) findViewById(R.id.screener_message);

        this.crossHairButton = (ImageButton) findViewById(R.id.cross_hair_button);
        this.crossHairButton.setOnClickListener(this.crossHairClickListener);
        this.crossHairButton.setImageResource(R.drawable.crosshair_off);
        this.indicatorButton = (ImageButton) findViewById(R.id.indicator_button);
        this.indicatorButton.setImageResource(R.drawable.indicator);
        this.indicatorButton.setOnClickListener(this.indicatorClickListener);

        bidLabel.setText("Bid (Volume)");
        askLabel.setText("Ask (Volume)");
        // These labels stay invisible until the first full quote arrives; handleFullQuote makes
        // them visible.
        volumeLabel.setVisibility(View.INVISIBLE);
        openLabel.setVisibility(View.INVISIBLE);
        highLabel.setVisibility(View.INVISIBLE);
        lowLabel.setVisibility(View.INVISIBLE);
        remarkLabel.setVisibility(View.INVISIBLE);
        quoteDetailLabel.setVisibility(View.INVISIBLE);
        indicatorsLabel.setVisibility(View.INVISIBLE);
        epCapLabel.setVisibility(View.INVISIBLE);
        lastUpdatedText = (TextView) findViewById(R.id.last_updated);
        lastUpdatedText.setVisibility(View.INVISIBLE);
        timeSalesList = (ListView) findViewById(R.id.time_sales_list);
        tradeSummaryList = (ListView) findViewById(R.id.trade_summary_list);
        marketDepthList = (ListView) findViewById(R.id.market_depth_list);
        listInfoPanel = (LinearLayout) findViewById(R.id.list_info_panel);
        listInfoPanel.setVisibility(View.GONE);
        chartPanel = (LinearLayout) findViewById(R.id.chart_panel);
        chartPanel.setVisibility(View.GONE);

        columnHeader1 = (TextView) findViewById(R.id.list_col_header_1);
        columnHeader2 = (TextView) findViewById(R.id.list_col_header_2);
        columnHeader3 = (TextView) findViewById(R.id.list_col_header_3);
        columnHeader4 = (TextView) findViewById(R.id.list_col_header_4);
        columnHeader5 = (TextView) findViewById(R.id.list_col_header_5);
        columnHeader6 = (TextView) findViewById(R.id.list_col_header_6);
        marketDepthBidLabel = (TextView) findViewById(R.id.md_header_bid);
        marketDepthBidVolumeLabel = (TextView) findViewById(R.id.md_header_bid_volume);
        marketDepthAskLabel = (TextView) findViewById(R.id.md_header_ask);
        marketDepthAskVolumeLabel = (TextView) findViewById(R.id.md_header_ask_volume);

        quoteHeaderText = (TextView) findViewById(R.id.list_quote_header);
        listLastUpdatedText = (TextView) findViewById(R.id.list_last_updated);

        ratingsTitleText = (TextView) findViewById(R.id.ratings_title);
        dataSourceText = (TextView) findViewById(R.id.data_source);
        delayDisclaimerText = (TextView) findViewById(R.id.delay_disclaimer);
        delayDisclaimerText.setText(AccountDetails.getInstance(this.context).getDelayDisclaimer());

        // document link
        documentLink = (TextView) findViewById(R.id.document_link);
        documentLink.setPaintFlags(documentLink.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        // Opens the document whose URL the latest SCREENER reply stored in documentUrl. That reply
        // only shows the link when DOC_URL is present.
        documentLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SearchQuotes.this, GlossaryLinkActivity.class);
                intent.putExtra("URL", documentUrl);
                startActivity(intent);
                TransitionHelper.overrideTransition(SearchQuotes.this, 2130772004, 0);
            }
        });

        // Must follow the chartTypeIcon lookup above, because setupChartTypeButton attaches a
        // click listener to that icon.
        setupChartTypeButton();
        chartContainer = (LinearLayout) findViewById(R.id.chart_container);
        chartContainer.setVisibility(View.GONE);
        titleScroller = (ScrollingTextView) findViewById(R.id.chart_title_scroller);
        titleScroller.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        chartLastUpdatedText = (TextView) findViewById(R.id.chart_last_updated);
        chartFooterText = (TextView) findViewById(R.id.chart_footer);

        chartLeftPanel = (LinearLayout) findViewById(R.id.chart_left_panel);
        chartRightPanel = (LinearLayout) findViewById(R.id.chart_right_panel);
        headerLayout = (RelativeLayout) findViewById(R.id.quote_header_layout);
        headerLayout.setVisibility(View.VISIBLE);
        chartScrollView = (HorizontalScrollView) findViewById(R.id.chart_scroll_view);
        scrollLeftButton = (ImageView) findViewById(R.id.chart_scroll_left);
        scrollRightButton = (ImageView) findViewById(R.id.chart_scroll_right);
        // Press and hold to scroll. A down event starts a timer that fires every millisecond, and
        // an up or cancel event stops it. Returning true keeps this view receiving the rest of the
        // touch gesture.
        scrollRightButton.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    scrollActive = true;
                    if (scrollTimer != null) {
                        scrollTimer.cancel();
                    }
                    // A cancelled java.util.Timer cannot be scheduled again, so each press creates
                    // a new one.
                    scrollTimer = new Timer();
                    scrollTimer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            // The timer runs its task on its own thread, so the scroll itself is
                            // posted to the UI thread.
                            runOnUiThread(scrollRightTask);
                        }
                    }, 0L, 1L);
                } else if (event.getAction() == MotionEvent.ACTION_UP
                        || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    scrollActive = false;
                    scrollTimer.cancel();
                }
                return true;
            }
        });

        // Scroll Left Button
        scrollLeftButton.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    scrollActive = true;
                    if (scrollTimer != null) {
                        scrollTimer.cancel();
                    }
                    scrollTimer = new Timer();
                    scrollTimer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            runOnUiThread(scrollLeftTask);
                        }
                    }, 0L, 1L);
                } else if (event.getAction() == MotionEvent.ACTION_UP
                        || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    scrollActive = false;
                    scrollTimer.cancel();
                }
                return true;
            }
        });

        // Runs last because the tab callbacks use panels and buttons looked up above, and
        // setupTabs also sets up the duration spinner.
        setupTabs();
        LinearLayout layout = (LinearLayout) findViewById(R.id.buy_sell_layout);
    }

    /**
     * Blanks the details panel before a new quote is requested or another tab takes over, so no
     * value of the previous symbol stays on screen. The labels stay as they are.
     */
    private void clearQuoteData() {
        this.stockNameText.setText("");
        this.lastPriceText.setText("");
        this.bidPriceText.setText("");
        this.askPriceText.setText("");
        this.changeText.setText("");
        this.changePercentText.setText("");
        this.bidVolumeText.setText("");
        this.askVolumeText.setText("");
        this.volumeText.setText("");
        this.openPriceText.setText("");
        this.highPriceText.setText("");
        this.lowPriceText.setText("");
        this.remarkText.setText("");
        this.ohlcSummaryText.setText("");
        this.epCapText.setText("");
        this.quoteDetailText.setText("");
        this.indicatorsText.setText("");
    }

    private void enableRefreshButtons() {
        reloadButton.setEnabled(true);
        refreshButton.setEnabled(true);
    }

    /**
     * Shows the four chart types in index order (line, area, OHLC, candlestick). A pick dismisses
     * the popup, updates the button icon and the stored index, and redraws with invokedByUser set,
     * so the choice is logged.
     */
    private void showChartTypeMenu(View anchor) {
        Vector<PopupItem> entries = new Vector<>();
        Boolean enabled = Boolean.TRUE;
        entries.add(new PopupItem(R.drawable.line_chart, enabled, R.drawable.list_selector_popup));
        entries.add(new PopupItem(R.drawable.chart_area, enabled, R.drawable.list_selector_popup));
        entries.add(new PopupItem(R.drawable.ohlc_chart, enabled, R.drawable.list_selector_popup));
        entries.add(new PopupItem(R.drawable.chart_candle, enabled, R.drawable.list_selector_popup));

        PopupBuilder popup = new PopupBuilder(this.context, entries);
        popup.setTitleRes(R.drawable.bg_popup_title);
        popup.setHeaderRes(R.drawable.bg_popup_header);
        popup.setPadding(3, 3, 3, 3);
        popup.setSize(-1, -1);

        this.chartMenuPopup = new ChartTypePopup(anchor, popup);
        this.chartMenuPopup.setYOffset(4);
        this.chartMenuPopup.setBackgroundColorRes(R.color.popup_background);
        this.chartMenuPopup.setOnItemClickListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                setChartTypeIcon(which);
                chartTypeIndex = which;
                applyChartType(which, true);
            }
        });
        this.chartMenuPopup.show();
    }

    /**
     * Makes sure all six indicator slots exist. A slot that returns null is stored as "", which
     * loadIndicatorValue depends on because it calls equalsIgnoreCase on the stored value.
     */
    private void loadIndicatorPreferences() {
        if (preferenceStore.getString("INDICATOR_VALUES_1") == null) {
            preferenceStore.putString("INDICATOR_VALUES_1", "");
        }
        if (preferenceStore.getString("INDICATOR_VALUES_2") == null) {
            preferenceStore.putString("INDICATOR_VALUES_2", "");
        }
        if (preferenceStore.getString("INDICATOR_VALUES_3") == null) {
            preferenceStore.putString("INDICATOR_VALUES_3", "");
        }
        if (preferenceStore.getString("INDICATOR_VALUES_4") == null) {
            preferenceStore.putString("INDICATOR_VALUES_4", "");
        }
        if (preferenceStore.getString("INDICATOR_VALUES_5") == null) {
            preferenceStore.putString("INDICATOR_VALUES_5", "");
        }
        if (preferenceStore.getString("INDICATOR_VALUES_6") == null) {
            preferenceStore.putString("INDICATOR_VALUES_6", "");
        }
    }

    /**
     * Builds the chart settings from a chart reply: data from "chart_values", the cached indicator
     * XML, the indicator names gathered by requestCharts, date formats and fixed colours. It then
     * makes a new renderer and draws the saved chart type.
     */
    private void applyChartResponse(ResponseParser response) {
        this.chartSettings.setChartData((Hashtable) response.getValue("chart_values"));
        if (response.getResponseCode() == 342) {
            this.chartSettings.setIndicatorNameAndValues(new ArrayList<>());
        }
        this.chartSettings.setIndicatorXMLResponse(preferenceStore.getString("STORE_INDICATOR_XML"));
        this.chartSettings.setIndicatorNameAndValues(indicatorNames);
        this.chartSettings.setCrossHairMainChartDateFormat(
                ChartConstants.CrossHairMainChartDateFormat.DAY_MONTH_YEAR_ddMMyyyy);
        this.chartSettings.setCrossHairDateFormat(ChartConstants.CrossHairDateFormat.DAY_MONTH_YEAR_ddMMyyyy);

        this.chartSettings.setGradientStartColor(-285231600);
        this.chartSettings.setGradientEndColor(-1140869616);
        this.chartSettings.setVolumeBarColor(-18928);
        this.chartSettings.setOutlineIndPositiveColor(-18928);
        this.chartSettings.setShowDate(true);
        this.chartSettings.setDefaultZoomIn(false);

        // The footer is shown only in portrait; in landscape the chart takes the space.
        if (Configuration.ORIENTATION_PORTRAIT == getScreenOrientation()) {
            this.chartFooterText.setVisibility(View.VISIBLE);
        } else {
            this.chartFooterText.setVisibility(View.GONE);
        }

        // A new renderer is created for every chart reply, and the saved type is restored without
        // logging.
        this.chartRenderer = new ChartBuilder(this.context);
        this.chartTypeIndex = preferenceStore.getInt("SELECTED_CHART_TYPE", 0);
        setChartTypeIcon(this.chartTypeIndex);
        applyChartType(this.chartTypeIndex, false);
    }

    /**
     * Returns an empty slot unchanged. A non-empty slot is added to indicatorNames in its raw form
     * and returned with ":" replaced by "," and a "|" appended; for example "A:1:2" becomes
     * "A,1,2|".
     */
    private String loadIndicatorValue(String item) {
        String values = preferenceStore.getString(item);
        if (!values.equalsIgnoreCase("")) {
            indicatorNames.add(values);
            String valuesChanged = values.replaceAll(":", ",");
            return valuesChanged.concat("|");
        }
        return values;
    }

    /**
     * Besides returning the name, it stores it in selectedChartTypeName. Indexes other than 1 to 3
     * give "LINE".
     */
    private String chartTypeName(int type) {
        switch (type) {
            case 1:
                selectedChartTypeName = "AREA";
                break;
            case 2:
                selectedChartTypeName = "OHLC";
                break;
            case 3:
                selectedChartTypeName = "CANDLE_STICK";
                break;
            default:
                selectedChartTypeName = "LINE";
                break;
        }
        return selectedChartTypeName;
    }

    /**
     * Tracking names for the duration positions. For example, position 3 gives "3MONTHS", matching
     * resolution "3:month" in chartResolutionForDuration; unknown positions give "INTRADAY".
     */
    private String durationName(int type) {
        String duration;
        switch (type) {
            case 1:
                duration = "5DAYS";
                break;
            case 2:
                duration = "1MONTH";
                break;
            case 3:
                duration = "3MONTHS";
                break;
            case 4:
                duration = "6MONTHS";
                break;
            case 5:
                duration = "1YEAR";
                break;
            case 6:
                duration = "3YEARS";
                break;
            default:
                duration = "INTRADAY";
                break;
        }
        return duration;
    }

    private int getSelectedTab() {
        return this.selectedTab;
    }

    /**
     * Opens the trade screen with [exchangeId, symbol] and the chosen side, and does nothing while
     * no symbol is loaded. A 230 result from that screen makes onActivityResult finish this screen
     * too.
     */
    private void gotoTradeScreen(String action, boolean isSell) {
        String symbolCode = getSymbolCode();
        if (symbolCode.equals("")) {
            return;
        }

        String[] symbolAddress = new String[2];
        Logger.log("App gotoTradeScreen exchangeId ======= " + exchangeId);
        symbolAddress[0] = exchangeId;
        symbolAddress[1] = symbolCode;

        Intent intent = new Intent(this, ActivityRouter.getActivityClass("TRADE"));
        intent.putExtra("symbolAddress", symbolAddress);
        intent.putExtra("action", action);
        intent.putExtra("ITEM_CLICKED", (isSell ? "SELL" : "BUY"));
        startActivityForResult(intent, 1);
    }

    /**
     * Handles a chart reply. It refreshes the title and last-updated line (hidden for HKG),
     * re-syncs the exchange spinner, and stores the parser before drawing. It then releases the
     * portrait lock taken by the Charts tab and clears loadingQuote and refreshRequested.
     */
    private void handleQuoteResponse(ResponseParser response) {
        this.chartNoDataText.setVisibility(View.GONE);
        this.chartFooterText.setVisibility(View.VISIBLE);
        symbolInput.setSelection(symbolInput.getText().length());

        if (getDisplayName().length() > 0) {
            titleScroller.setText(getDisplayName());
        } else {
            titleScroller.setText(getSymbolCode());
        }
        setExchangeName(this.exchangeSpinner.getSelectedItem().toString());
        String exchangeName = getExchangeName();
        selectExchange(exchangeName);

        String timeStamp = DateFormatter.formatTime(2);

        if (this.exchangeId != null && "HKG".equals(this.exchangeId)) {
            this.chartLastUpdatedText.setVisibility(View.GONE);
        } else {
            this.chartLastUpdatedText.setVisibility(View.VISIBLE);
            this.chartLastUpdatedText.setText("Last Updated at " + timeStamp);
        }

        // The parser must be stored first: applyChartType returns without drawing while
        // getResponseParser() is null.
        setResponseParser(response);
        applyChartResponse(response);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        this.loadingQuote = false;
        this.refreshRequested = false;
    }

    /**
     * Saves the raw indicator XML and sets INDICATOR_REFRESH in LocalCache, so onChartRefresh
     * opens the indicator screen directly next time instead of downloading the XML again.
     */
    private void handleIndicatorXml(ResponseParser response) {
        dismissProgressDialog();
        String rawresponse = (String) response.getValue("rawresponse");
        preferenceStore.putString("STORE_INDICATOR_XML", rawresponse);
        LocalCache.getInstance(this).put("INDICATOR_REFRESH", "INDICATOR_REFRESH");
        openIndicatorScreen();
    }

    /**
     * Refreshes the market-depth header and timestamp as a normal reply would. A non-zero error
     * code puts the message in place of the list. The error then goes to the base class handler,
     * not to this class's handleError override.
     */
    private void handleMarketDepthError(int errorCode, String message, ExternalModifiers extMods) {
        String timeStamp = DateFormatter.formatTime(2);
        this.listLastUpdatedText.setText("Last Updated at " + timeStamp);

        if (this.exchangeId != null && "HKG".equals(this.exchangeId)) {
            this.listLastUpdatedText.setVisibility(View.GONE);
        } else {
            this.listLastUpdatedText.setVisibility(View.VISIBLE);
        }

        symbolInput.setSelection(symbolInput.getText().length());

        if (getDisplayName().trim().length() > 0) {
            quoteHeaderText.setText(getDisplayName());
        } else {
            quoteHeaderText.setText(getSymbolCode());
        }

        if (errorCode != 0) {
            this.marketDepthEmptyText.setText(message);
            this.marketDepthEmptyText.setVisibility(View.VISIBLE);
            this.marketDepthList.setVisibility(View.GONE);
        }
        super.handleError(errorCode, message, extMods);
    }

    /**
     * Rebuilds the depth list with one row per entry of the reply's VALUES table. Hashtable
     * enumeration order is not defined, so rows appear in no guaranteed price order.
     */
    private void handleMarketDepthResponse(ResponseParser response) {
        Hashtable table = (Hashtable) response.getValue("VALUES");
        this.marketDepthList.setVisibility(View.VISIBLE);
        this.marketDepthEmptyText.setVisibility(View.GONE);
        this.marketDepthAdapter.clearItems();
        this.marketDepthAdapter.notifyDataSetChanged();

        String timeStamp = DateFormatter.formatTime(2);
        this.listLastUpdatedText.setText("Last Updated at " + timeStamp);

        if (this.exchangeId != null && "HKG".equals(this.exchangeId)) {
            this.listLastUpdatedText.setVisibility(View.GONE);
        } else {
            this.listLastUpdatedText.setVisibility(View.VISIBLE);
        }

        symbolInput.setSelection(symbolInput.getText().length());

        if (getDisplayName().trim().length() > 0) {
            quoteHeaderText.setText(getDisplayName());
        } else {
            quoteHeaderText.setText(getSymbolCode());
        }

        setExchangeName(this.exchangeSpinner.getSelectedItem().toString());
        String exchangeName = getExchangeName();
        selectExchange(exchangeName);

        // An empty table shows a dialog and the empty-state text and leaves the list hidden.
        if (table.size() == 0) {
            showErrorDialog(this.getResources().getString(R.string.app_name), "No data available");
            this.marketDepthEmptyText.setText("No data available");
            this.marketDepthList.setVisibility(View.GONE);
            this.marketDepthEmptyText.setVisibility(View.VISIBLE);
            return;
        }

        if (this.marketDepthAdapter != null) {
            this.marketDepthAdapter.clearItems();
            this.marketDepthAdapter.notifyDataSetChanged();
        }

        Hashtable marketDepthValues;
        Enumeration marketDepthKeys = table.keys();
        while (marketDepthKeys.hasMoreElements()) {
            marketDepthValues = (Hashtable) table.get((String) marketDepthKeys.nextElement());
            this.currentMarketDepthItem = new AdapterItem();

            String bid = (String) marketDepthValues.get("BUY");
            String bidVolume = NumberFormatter.formatNumber((String) marketDepthValues.get("BUY_VOL"));

            String ask = (String) marketDepthValues.get("SELL");
            String askVolume = NumberFormatter.formatNumber((String) marketDepthValues.get("SELL_VOL"));

            this.currentMarketDepthItem.setColumn1(bid);
            // A volume whose formatted text is exactly "0" is shown as a blank cell, so depth
            // levels with no volume on one side stay empty on that side.
            if ("0".equals(bidVolume))
                this.currentMarketDepthItem.setColumn2("");
            else
                this.currentMarketDepthItem.setColumn2(bidVolume);

            this.currentMarketDepthItem.setColumn3(ask);
            if ("0".equals(askVolume))
                this.currentMarketDepthItem.setColumn4("");
            else
                this.currentMarketDepthItem.setColumn4(askVolume);

            this.marketDepthAdapter.addItem(this.currentMarketDepthItem);
            this.marketDepthAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Fills the details tab from a full quote. It reads the positional "Quotes" array (0 symbol, 1
     * last, 2 open, 3 low, 4 high, 7 ask, 8 bid, 9 volumes, 10 detail text, 11 volume) and the
     * "External Modifier" table. When the quote was requested for the Charts tab, it chains the
     * chart request, and it always ends by subscribing to streaming updates.
     */
    private void handleFullQuote(ResponseParser response) {
        String time = DateFormatter.formatTime(2);
        this.lastUpdatedText.setText("Last updated at\n" + time);
        String[] quotes = (String[]) response.getValue("Quotes");

        // Without a quotes array only the timestamp changes; nothing else on the screen is
        // touched.
        if (quotes == null)
            return;

        Hashtable extModifiers = (Hashtable) response.getValue("External Modifier");
        String exchange = (String) extModifiers.get("EXC");
        this.tradeSymbol = (String) extModifiers.get("TRADESYMBOL");
        String remark = (String) extModifiers.get("REMARK");
        this.tradeableFlag = (String) extModifiers.get("TRADEABLE");

        String indicators = (String) extModifiers.get("INDICATORS");
        // A present value is unescaped and spaced after commas, so "a,b" shows as "a, b"; an
        // absent or empty value shows "--".
        if (indicators != null && !"".equals(indicators)) {
            indicators = StringUtils.unescape(indicators);
            if (indicators.contains(",")) {
                indicators = indicators.replace(",", ", ");
            }
            this.indicatorsText.setText(indicators);
        } else {
            this.indicatorsText.setText("--");
        }

        String ep = (String) extModifiers.get("EP");
        String cap = (String) extModifiers.get("CAP");
        this.epCapText.setText(NumberFormatter.formatWithDigits(ep, 3) + " / " + NumberFormatter.formatWithDigits(cap, 3));

        // An empty EXC selects SGX on the spinner here, and setExchangeName below falls back to
        // "SGX" as well.
        if (exchange.trim().length() == 0) {
            selectExchange("SGX");
        } else {
            selectExchange(exchange);
        }
        showChangeColors(extModifiers);

        // quotes[9] holds ask and bid volumes joined by "X". For example, "1000X2500" gives ask
        // volume 1000 (range[0]) and bid volume 2500 (range[1]). The string must contain an "X"
        // for range[1] to exist.
        String[] range = quotes[9].split("X");
        setSymbolCode(quotes[0]);
        setSymbolText(getSymbolCode());
        String stockName = (String) extModifiers.get("NAME");
        // Replaces the store created in initViews. RATINGS_TITLE saved here is later shown as the
        // title of the SCREENER ratings list.
        this.preferenceStore = new PreferenceStore(this.context);
        this.preferenceStore.putString("RATINGS_TITLE", stockName);
        setStockName(stockName);
        setExchangeName((exchange.trim().length() != 0) ? Exchange.getInstance(this.context).getExchangeName(exchange) : "SGX");
        if (stockName != null) {
            this.stockNameText.setText(StringUtils.unescape(stockName));
        }
        this.lastPriceText.setText(NumberFormatter.formatWithDigits(quotes[1], 3));
        this.bidPriceText.setText(NumberFormatter.formatWithDigits(quotes[8], 3));
        this.askPriceText.setText(NumberFormatter.formatWithDigits(quotes[7], 3));

        this.bidLabel.setText("Bid (Volume)");
        this.askLabel.setText("Ask (Volume)");

        this.bidVolumeText.setText("(" + NumberFormatter.formatNumber(range[1]) + ")");
        this.askVolumeText.setText("(" + NumberFormatter.formatNumber(range[0]) + ")");
        this.volumeText.setText(NumberFormatter.formatNumber(quotes[11]));
        this.quoteDetailText.setText(quotes[10]);

        this.openPriceText.setText(quotes[2]);
        this.highPriceText.setText(quotes[4]);
        this.lowPriceText.setText(quotes[3]);
        String chg = (String) extModifiers.get("CHANGE_PERCENT");
        // For example, open 1.20, high 1.25, low 1.18 and CHANGE_PERCENT 2.5 give "O : 1.20; H :
        // 1.25; L : 1.18; Chg% : 2.5%".
        String ohlcSummaryStr = "O : ".concat(quotes[2]).concat("; H : ")
                .concat(quotes[4])
                .concat("; L : ")
                .concat(quotes[3])
                .concat("; Chg% : ")
                .concat(chg)
                .concat("%");

        this.ohlcSummaryText.setText(ohlcSummaryStr);
        String cbStatus = (String) extModifiers.get("CB_STATUS");
        // CB_STATUS "Y" highlights the remark and makes it request circuit-breaker details on tap.
        // Any other value restores the normal colour and removes the tap. A missing CB_STATUS
        // leaves the previous state in place.
        if (cbStatus != null) {
            if (cbStatus.equalsIgnoreCase("Y")) {
                this.remarkText.setTextColor(this.getResources().getColor(R.color.remark_highlight));
                this.remarkText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        requestCbInfo(getSymbolCode());
                    }
                });
            } else {
                this.remarkText.setTextColor(this.getResources().getColor(R.color.text_dark));
                this.remarkText.setOnClickListener(null);
            }
        }

        if (remark != null) {
            this.remarkText.setText(StringUtils.unescape(remark));
        } else {
            this.remarkText.setText(remark);
        }

        this.remarkLabel.setVisibility(View.VISIBLE);
        this.volumeLabel.setVisibility(View.VISIBLE);
        this.openLabel.setVisibility(View.VISIBLE);
        this.highLabel.setVisibility(View.VISIBLE);
        this.lowLabel.setVisibility(View.VISIBLE);
        this.quoteDetailLabel.setVisibility(View.VISIBLE);
        this.indicatorsLabel.setVisibility(View.VISIBLE);
        this.epCapLabel.setVisibility(View.VISIBLE);

        if ("HKG".equals(exchange)) {
            this.lastUpdatedText.setVisibility(View.GONE);
        } else {
            this.lastUpdatedText.setVisibility(View.VISIBLE);
        }

        // loadingQuote is set only by a Charts-tab request, so this branch turns that quote into
        // the first half of the chart load: it hides the data panels, shows the chart panel and
        // requests the chart.
        if (this.loadingQuote) {
            String msg = "Loading...";
            if (this.refreshRequested)
                msg = "Refreshing...";
            showProgressDialog(msg, false);
            chartContainer.removeAllViews();
            this.chartFooterText.setVisibility(View.GONE);

            this.detailsPanel.setVisibility(View.GONE);
            this.timeSalesPanel.setVisibility(View.GONE);
            this.tradeSummaryPanel.setVisibility(View.GONE);
            this.marketDepthPanel.setVisibility(View.GONE);
            this.listInfoPanel.setVisibility(View.GONE);
            this.chartPanel.setVisibility(View.VISIBLE);

            requestCharts();
        }

        // Uses the field set by setSymbolCode(quotes[0]) above, so the subscription follows the
        // symbol in the reply.
        subscribeStreaming("quote", this.symbolCode);
    }

    /**
     * Runs on every global layout of the chart container once registered, but redraws only while a
     * rotation has left a refresh pending, and only once per rotation.
     */
    private void reapplyChartType() {
        if (pendingChartRefresh) {
            applyChartType(this.chartTypeIndex, false);
            pendingChartRefresh = false;
        }
    }

    private void onChartTypeButton(View anchor) {
        showChartTypeMenu(anchor);
    }

    private void onChartTypeIconClick(View view) {
        showChartTypeMenu(chartTypeButton);
    }

    private void onSearchClick(View view) {
        searchSymbol();
    }

    private void onReloadClick(View view) {
        onRefreshClick();
    }

    /**
     * Expects a "symbolAddress" extra of [exchange id, symbol], or an inbox link in
     * "DEEP_LINK_DATA" ("QUOTES/Stock/SG/D05_DBS Group Holdings Ltd/1002": the symbol before the
     * "_" of the fourth part). When neither names a symbol, nothing is requested.
     */
    private void loadSymbolFromIntent() {
        String[] symbolAddress = getIntent().getStringArrayExtra("symbolAddress");
        String[] deepLink = String.valueOf(getIntent().getStringExtra("DEEP_LINK_DATA")).split("/");
        if (symbolAddress == null && deepLink.length > 3) {
            symbolAddress = new String[] { this.exchangeId, deepLink[3].split("_")[0] };
        }
        applySymbolAddress(symbolAddress);
    }

    /**
     * Colours last price, change and change percent by the sign of CHANGE, with separate colours
     * for positive and negative and black for zero. Both values are formatted with grouping
     * separators and the percent is wrapped, for example "(2.5%)".
     */
    private void showChangeColors(Hashtable extModifiers) {
        String changePercent = (String) extModifiers.get("CHANGE_PERCENT");
        String change = (String) extModifiers.get("CHANGE");
        double changeValue = NumberFormatter.parseDouble(change);
        int color;
        if (changeValue > 0.0) {
            color = -13331164;
        } else if (changeValue < 0.0) {
            color = -2734779;
        } else {
            color = Color.BLACK;
        }
        this.lastPriceText.setTextColor(color);
        this.changeText.setTextColor(color);
        this.changePercentText.setTextColor(color);
        this.changeText.setText(NumberFormatter.addGroupingSeparators(change, 3));
        this.changePercentText.setText("(" + NumberFormatter.addGroupingSeparators(changePercent, 3) + "%)");
    }

    /**
     * Shows the circuit-breaker values stored by the last CIRCUIT_BREAKER reply in a dialog built
     * from circuit_breaker_dialog. Prices are number-formatted and times are shown as received.
     * Any exception from show is printed and swallowed, so the screen stays up when the dialog
     * cannot be shown.
     */
    private void showCircuitBreakerDialog() {
        View alertView = LayoutInflater.from(this).inflate(R.layout.circuit_breaker_dialog, null);
        this.circuitRefPriceText = (TextView) alertView.findViewById(R.id.cb_ref_price);
        this.circuitUpperPriceText = (TextView) alertView.findViewById(R.id.cb_upper_price);
        this.circuitLowerPriceText = (TextView) alertView.findViewById(R.id.cb_lower_price);
        this.circuitStartTimeText = (TextView) alertView.findViewById(R.id.cb_start_time);
        this.circuitEndTimeText = (TextView) alertView.findViewById(R.id.cb_end_time);

        this.circuitRefPriceText.setText(NumberFormatter.formatNumber(this.circuitRefPrice));
        this.circuitUpperPriceText.setText(NumberFormatter.formatNumber(this.circuitUpperPrice));
        this.circuitLowerPriceText.setText(NumberFormatter.formatNumber(this.circuitLowerPrice));
        this.circuitStartTimeText.setText(this.circuitStartTime);
        this.circuitEndTimeText.setText(this.circuitEndTime);

        AlertDialog.Builder builder = this.circuitBreakerDialogBuilder = new AlertDialog.Builder(this)
                .setTitle(getResources().getString(R.string.circuit_breaker_title)).setView(alertView)
                .setOnKeyListener(dialogKeyListener)
                .setPositiveButton(getResources().getString(R.string.dialog_ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.cancel();
                    }
                });
        try {
            builder.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Parses the cached indicator XML into chartSettings and opens IndicatorScreen with the
     * indicator keys and the full table under request code 1. A 166 result from that screen makes
     * onActivityResult reload the chart.
     */
    private void openIndicatorScreen() {
        this.chartSettings.parseXMLContent(preferenceStore.getString("STORE_INDICATOR_XML"));
        Hashtable indicatorHash = this.chartSettings.getFullIndicatorData();
        // Indicators removed on the indicator screen lose their saved entries
        removeClearedIndicators();
        Intent intent = new Intent(this, IndicatorScreen.class);
        intent.putExtra("CHART_KEYS", StreamUtils.keysToArray(indicatorHash));
        intent.putExtra("Response", indicatorHash);
        startActivityForResult(intent, 1);
    }

    /**
     * Checks the six INDICATOR_VALUES slots and blanks every slot whose stored value appears in
     * chartSettings' removed-indicator list.
     */
    private void removeClearedIndicators() {
        for (int i = 1; i < 7; i++) {
            if (this.chartSettings.getRemovedIndicators().contains(preferenceStore.getString("INDICATOR_VALUES_" + i))) {
                preferenceStore.putString("INDICATOR_VALUES_" + i, "");
            }
        }
    }

    /**
     * Requests chart data for the stored symbol; without a symbol it does nothing. It clears the
     * stored parser so no stale chart is redrawn, then rebuilds the indicator keys from the slots.
     * For example, slots "A:1" and "B:2" give "A,1|B,2" once the trailing "|" is trimmed.
     */
    private void requestCharts() {
        if (this.symbolCode != null && this.symbolCode.length() != 0) {
            setResponseParser(null);
            chartContainer.removeAllViews();
            showProgressDialog("Fetching Charts...", false);
            this.indicatorNames.clear();
            this.indicatorValues.clear();
            this.indicatorKeys.clear();
            String keysString = "";
            removeClearedIndicators();
            for (int i = 1; i < 7; i++) {
                keysString += loadIndicatorValue("INDICATOR_VALUES_" + i);
            }
            if (keysString.endsWith("|")) {
                keysString = keysString.substring(0, keysString.length() - 1);
            }
            String msg = "Loading...";
            if (this.refreshRequested)
                msg = "Refreshing...";
            showProgressDialog(msg, false);
            chartContainer.removeAllViews();
            this.chartFooterText.setVisibility(View.GONE);

            this.detailsPanel.setVisibility(View.GONE);
            this.timeSalesPanel.setVisibility(View.GONE);
            this.tradeSummaryPanel.setVisibility(View.GONE);
            this.marketDepthPanel.setVisibility(View.GONE);
            this.listInfoPanel.setVisibility(View.GONE);
            this.chartPanel.setVisibility(View.VISIBLE);

            int position = preferenceStore.getInt("SELECTED_DURATION", 0);
            String resolution = chartResolutionForDuration(position);
            // Brings the spinner in line with the saved duration that the resolution was taken
            // from.
            durationSpinner.setSelection(position);

            // Intraday and five-day charts are requested without indicator keys, matching the
            // indicator button being disabled for those durations.
            if (resolution.equalsIgnoreCase("0:day") || resolution.equalsIgnoreCase("5:day")) {
                keysString = "";
            }

            if (this.exchangeId != null && "HKG".equals(this.exchangeId)) {
                this.lastUpdatedText.setVisibility(View.GONE);
            } else {
                this.lastUpdatedText.setVisibility(View.VISIBLE);
            }

            // Falls back to the spinner's exchange when no exchange id has been set yet.
            if (this.exchangeId == null || "".equals(this.exchangeId)) {
                this.exchangeId = Exchange.getInstance(this.context).getExchangeId(this.exchangeSpinner.getSelectedItem().toString());
            }
            // For KLS the trade symbol from the last full quote is sent when one is known;
            // otherwise symbolCode is sent.
            if (this.exchangeId.equalsIgnoreCase("KLS") && this.tradeSymbol != null && !"".equals(this.tradeSymbol)) {
                new ChartRequestBuilder(this.messageHandler, this.context).requestIntraHistoryChartWeekly(this.tradeSymbol, resolution, this.exchangeId,
                        this.chartDelayOption, keysString, "");
            } else {
                new ChartRequestBuilder(this.messageHandler, this.context).requestIntraHistoryChartWeekly(this.symbolCode, resolution, this.exchangeId,
                        this.chartDelayOption, keysString, "");
            }
        }
    }

    /**
     * Shows a progress dialog and asks for circuit-breaker details. handleResponse shows the
     * dialog when a 592 reply tagged CIRCUIT_BREAKER arrives, and handleError passes a failure
     * tagged that way on to the base class.
     */
    private void requestCbInfo(String symbol) {
        showProgressDialog("Loading...", false);
        new ChartRequestBuilder(this.messageHandler, this.context).requestCircuitBreaker(symbol);
    }

    /**
     * Downloads the indicator definitions, from a fixed HTTPS address when AppConfig.environment
     * is 2 and otherwise from AppConfig.host over HTTP. handleResponse routes response code 100 to
     * handleIndicatorXml.
     */
    private void requestIndicatorXml() {
        showProgressDialog(this.getResources().getString(R.string.loading_indicators), false);
        String indicatorXmlUrl;
        if (AppConfig.environment == 2) {
            indicatorXmlUrl = "https://mobileapp.broker.example/indicator.xml";
        } else {
            indicatorXmlUrl = "http://" + AppConfig.host + "/app/indicator.xml";
        }
        ConnectionManager.getInstance(this.context).getRequest(indicatorXmlUrl, this.messageHandler);
    }

    /**
     * Downloads the indicator XML only while INDICATOR_REFRESH is missing or empty in LocalCache;
     * once handleIndicatorXml has set it, the cached XML in preferences is reused.
     */
    private void onChartRefresh() {
        if (LocalCache.getInstance(this.context).contains("INDICATOR_REFRESH")
                && !LocalCache.getInstance(this.context).get("INDICATOR_REFRESH").toString().equalsIgnoreCase("")) {
            openIndicatorScreen();
        } else {
            requestIndicatorXml();
        }
    }

    /**
     * Must run after chartTypeIcon has been looked up. The button and the icon both open the same
     * chart-type popup anchored on the button.
     */
    private void setupChartTypeButton() {
        this.chartTypeButton = (ImageButton) findViewById(R.id.chart_type_button);
        setChartTypeIcon(this.chartTypeIndex);
        this.chartTypeButton.setImageResource(R.drawable.line_chart);
        this.chartTypeButton.setOnClickListener(v -> onChartTypeButton(v));
        this.chartTypeIcon.setOnClickListener(v -> onChartTypeIconClick(v));
    }

    /**
     * Uses the same cell widths and padding as the market depth row binder, so the headers line up
     * with the row cells.
     */
    private void setMarketDepthLabels() {
        styleTextCell(marketDepthBidLabel, marketDepthLabels[0], 30, 0, 0, 0, 5, 0, Gravity.CENTER);
        styleTextCell(marketDepthBidVolumeLabel, marketDepthLabels[1], 30, 0, 5, 0, 5, 0, Gravity.CENTER);
        styleTextCell(marketDepthAskLabel, marketDepthLabels[2], 30, 0, 5, 0, 5, 0, Gravity.CENTER);
        styleTextCell(marketDepthAskVolumeLabel, marketDepthLabels[3], 30, 0, 5, 0, 5, 0, Gravity.CENTER);
    }

    /**
     * Indexes outside 0 to 3 leave the current icon unchanged.
     */
    private void setChartTypeIcon(int chartType) {
        if (chartType == 0) {
            this.chartTypeButton.setImageResource(R.drawable.line_chart);
        } else if (chartType == 1) {
            this.chartTypeButton.setImageResource(R.drawable.chart_area);
        } else if (chartType == 2) {
            this.chartTypeButton.setImageResource(R.drawable.ohlc_chart);
        } else if (chartType == 3) {
            this.chartTypeButton.setImageResource(R.drawable.chart_candle);
        }
    }

    protected void setStockName(String stockName) {
        this.stockDisplayName = stockName;
    }

    protected void setSymbolCode(String symbolCode) {
        this.symbolCode = symbolCode;
    }

    /**
     * Starts with refresh disabled until a reply arrives, attaches the refresh, buy and sell
     * listeners, and applies the focus colour to both trade buttons.
     */
    protected void applyFocusButtons() {
        disableRefreshButtons();
        refreshButton.setOnClickListener(refreshClickListener);
        buyButton.setOnClickListener(buyClickListener);
        sellButton.setOnClickListener(sellClickListener);
        applyFocusColor(sellButton);
        applyFocusColor(buyButton);
    }

    /**
     * The order of the names array defines the spinner positions. exchangeSelectedListener reads
     * getExchangeIds() at the same position, and selectExchange looks labels up in this adapter.
     */
    protected void setupExchangeSpinner() {
        String[] exchangeNames = Exchange.getInstance(this.context).getExchangeNames();
        this.exchangeAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, exchangeNames);
        this.exchangeAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        this.exchangeSpinner.setAdapter(this.exchangeAdapter);
        this.exchangeSpinner.setOnItemSelectedListener(this.exchangeSelectedListener);
    }

    protected String getExchangeName() {
        if (this.stockDisplayName != null) {
            return this.exchangeName;
        }
        return "";
    }

    /**
     * Sends the request that matches the tab: 0 full quote, 1 time & sales, 2 trade summary, 3
     * full quote that then chains the chart, 4 market depth. An empty or null symbol is handed to
     * refreshForSymbol instead. The exchange sent comes from the spinner at call time, not from
     * the exchangeId field.
     */
    protected void requestQuote(String symbolCode, int selectedTabIndex, boolean isRefresh) {
        if (symbolCode == null || symbolCode.equalsIgnoreCase("")) {
            this.refreshForSymbol();
            return;
        }
        String message = "Loading...";
        if (isRefresh) {
            message = "Refreshing...";
        }

        showProgressDialog(message, false);

        // Only fills in the field when it is empty; the value used for the request below is looked
        // up separately.
        if (this.exchangeId == null || this.exchangeId.equalsIgnoreCase("")) {
            setExchangeName(this.exchangeSpinner.getSelectedItem().toString());
            String exchangeName = getExchangeName();
            this.exchangeId = Exchange.getInstance(this.context).getExchangeId(exchangeName);
        }
        if (symbolCode.trim().length() <= 0)
            return;

        // This local shadows the exchangeId field, so the request always uses the spinner's
        // current exchange.
        String exchangeId = Exchange.getInstance(this.context).getExchangeId(this.exchangeSpinner.getSelectedItem().toString());

        this.encryptedParams.put("exchangeId", exchangeId);
        this.encryptedParams.put("symbol", symbolCode);

        if (exchangeId != null && "HKG".equals(exchangeId)) {
            this.lastUpdatedText.setVisibility(View.GONE);
        } else {
            this.lastUpdatedText.setVisibility(View.VISIBLE);
        }

        // A details request clears loadingQuote, so a Charts-tab load still waiting for its quote
        // will not go on to request the chart.
        if (selectedTabIndex == 0) {
            clearQuoteData();
            this.loadingQuote = false;
            new ChartRequestBuilder(this.messageHandler, this.context).requestQuote(this.encryptedParams);
        } else if (selectedTabIndex == 1) {
            new ChartRequestBuilder(this.messageHandler, this.context).requestTimeAndSales(this.encryptedParams);
        } else if (selectedTabIndex == 2) {
            new ChartRequestBuilder(this.messageHandler, this.context).requestTradeSummary(this.encryptedParams);
        } else if (selectedTabIndex == 3) {
            // A second Charts-tab request while the first is still loading is dropped.
            // loadingQuote is set after the request is sent so handleFullQuote knows to chain
            // requestCharts.
            if (this.loadingQuote) {
                return;
            }
            clearQuoteData();
            new ChartRequestBuilder(this.messageHandler, this.context).requestQuote(this.encryptedParams);
            this.loadingQuote = true;
        } else if (selectedTabIndex == 4) {
            new ChartRequestBuilder(this.messageHandler, this.context).requestMarketDepth(symbolCode, exchangeId);
        }
    }

    /**
     * Maps the given name or id through Exchange.getExchangeName to the spinner's label and
     * selects it. A null argument or a label the adapter does not contain leaves the selection
     * unchanged.
     */
    protected void selectExchange(String exchangeName) {
        if (exchangeName == null)
            return;

        String exchange4CharName = Exchange.getInstance(this.context).getExchangeName(exchangeName);
        int index = this.exchangeAdapter.getPosition(exchange4CharName);
        if (index < 0)
            return;

        this.exchangeSpinner.setSelection(index);
    }

    protected String getDisplayName() {
        if (this.stockDisplayName != null) {
            return this.stockDisplayName.trim();
        }
        return "";
    }

    protected String getSymbolCode() {
        if (this.symbolCode != null) {
            return this.symbolCode.trim();
        }
        return "";
    }

    /**
     * Restores the symbol box to the last requested symbol, then routes the error by the
     * REQUEST_FOR modifier: circuit breaker to the base handler, screener into the screener
     * message, market depth to handleMarketDepthError. Other errors reset the chart or details
     * view depending on the tab.
     */
    @Override
    protected void handleError(int errorCode, String message, ExternalModifiers extMods) {
        // Relies on requestQuote having stored "symbol" in encryptedParams before any error
        // arrives.
        symbolInput.setText(encryptedParams.get("symbol").toString());
        symbolInput.setSelection(symbolInput.getText().length());

        if (extMods != null) {
            if (extMods.getModifier("REQUEST_FOR") != null) {
                if (extMods.getModifier("REQUEST_FOR").toString().equalsIgnoreCase("CIRCUIT_BREAKER")) {
                    super.handleError(errorCode, message, extMods);
                    return;
                } else if (extMods.getModifier("REQUEST_FOR").toString().equalsIgnoreCase("SCREENER")) {
                    this.screenerMessage.setText(message);
                    this.screenerMessage.setVisibility(View.VISIBLE);
                    this.ratingsTitleText.setVisibility(View.GONE);
                    this.screenerList.setVisibility(View.GONE);
                    this.dataSourceText.setVisibility(View.INVISIBLE);
                    this.documentLink.setVisibility(View.INVISIBLE);
                    return;
                } else if (extMods.getModifier("REQUEST_FOR").toString().equalsIgnoreCase("MARKET_DEPTH")) {
                    this.handleMarketDepthError(errorCode, message, extMods);
                    return;
                }
            }
        }
        // On the Charts tab the chart area is replaced with "No data available", the stored parser
        // is dropped and loadingQuote is cleared, so a later Charts request is not blocked by the
        // loadingQuote check.
        if (this.selectedTab == 3) {
            this.chartNoDataText.setText("No data available");
            this.chartNoDataText.setVisibility(View.VISIBLE);
            chartContainer.removeAllViews();
            this.chartFooterText.setVisibility(View.GONE);
            this.ohlcSummaryText.setText("");
            this.ohlcSummaryText.setVisibility(View.GONE);
            setResponseParser(null);

            if (getDisplayName().length() > 0) {
                titleScroller.setText(getDisplayName());
            } else {
                titleScroller.setText(getSymbolCode());
            }
            if (this.chartFullScreenMode == 0) {
                this.chartLastUpdatedText.setText(" ");
            }
            this.loadingQuote = false;

            if (this.exchangeId != null && "HKG".equals(this.exchangeId)) {
                this.chartLastUpdatedText.setVisibility(View.GONE);
            } else {
                this.chartLastUpdatedText.setVisibility(View.VISIBLE);
            }
        }
        // On the Details tab every value is blanked. Most fields are set to a single space rather
        // than an empty string.
        if (this.selectedTab == 0) {
            this.stockNameText.setText("");
            this.lastUpdatedText.setText("");
            this.lastPriceText.setText(" ");
            this.bidPriceText.setText(" ");
            this.askPriceText.setText(" ");
            this.changeText.setText("");
            this.changePercentText.setText("");
            this.bidVolumeText.setText(" ");
            this.askVolumeText.setText(" ");
            this.volumeText.setText(" ");
            this.openPriceText.setText(" ");
            this.highPriceText.setText(" ");
            this.lowPriceText.setText(" ");
            this.remarkText.setText(" ");
            this.ohlcSummaryText.setText(" ");
            this.epCapText.setText(" ");
            this.quoteDetailText.setText(" ");
            this.indicatorsText.setText(" ");
        }

        // The Charts tab shows its own error dialog; other tabs leave the reporting to the base
        // handler.
        if (selectedTab != 3) {
            super.handleError(errorCode, message, extMods);
        } else {
            String title = this.getResources().getString(R.string.app_name);
            showErrorDialog(title, message);
        }
    }

    @Override
    protected void handleExternalMod(String mcst, ExternalModifiers extMods) {
        super.handleExternalMod(mcst, extMods);
    }

    /**
     * Dispatches replies by response code: 312 full quote, 852 time & sales or trade summary
     * (chosen by the TAB modifier), 814 chart, 100 indicator XML, 592 circuit breaker, screener or
     * market depth (chosen by REQUEST_FOR). A null reply only shows "No data available".
     */
    @Override
    protected void handleResponse(ResponseParser response) {
        if (response == null) {
            String title = this.getResources().getString(R.string.app_name);
            String message = "No data available";
            showErrorDialog(title, message);
            return;
        }
        super.handleResponse(response);
        enableRefreshButtons();
        Hashtable extModifiers = (Hashtable) response.getValue("External Modifier");

        if (response.getResponseCode() == 312) {
            handleFullQuote(response);
        } else if (response.getResponseCode() == 852) {
            this.timeSalesEmptyText.setVisibility(View.GONE);
            this.tradeSummaryEmptyText.setVisibility(View.GONE);
            this.marketDepthEmptyText.setVisibility(View.GONE);
            String tab = (String) extModifiers.get("TAB");
            Hashtable timeSalesTable = (Hashtable) response.getValue("VALUES");

            // Both list adapters are emptied before either is filled, so a reply for one list also
            // clears the other.
            this.timeSalesAdapter.clearItems();
            this.timeSalesAdapter.notifyDataSetChanged();
            this.tradeSummaryAdapter.clearItems();
            this.tradeSummaryAdapter.notifyDataSetChanged();

            String timeStamp = DateFormatter.formatTime(2);
            this.listLastUpdatedText.setText("Last Updated at " + timeStamp);

            if (this.exchangeId != null && "HKG".equals(this.exchangeId)) {
                this.listLastUpdatedText.setVisibility(View.GONE);
            } else {
                this.listLastUpdatedText.setVisibility(View.VISIBLE);
            }

            symbolInput.setSelection(symbolInput.getText().length());

            if (getDisplayName().trim().length() > 0) {
                quoteHeaderText.setText(getDisplayName());
            } else {
                quoteHeaderText.setText(getSymbolCode());
            }

            setExchangeName(this.exchangeSpinner.getSelectedItem().toString());
            String exchangeName = getExchangeName();
            selectExchange(exchangeName);

            // Both list types arrive in the same VALUES table; only the TAB modifier tells them
            // apart. A TAB value other than these two leaves both lists empty.
            if (tab.equalsIgnoreCase("TIME_SALES")) {
                if (timeSalesTable.size() == 0) {
                    showErrorDialog(this.getResources().getString(R.string.app_name), "No data available");
                    this.timeSalesEmptyText.setText("No data available");
                    this.timeSalesEmptyText.setVisibility(View.VISIBLE);
                    return;
                }

                if (this.timeSalesAdapter != null) {
                    this.timeSalesAdapter.clearItems();
                    this.timeSalesAdapter.notifyDataSetChanged();
                }

                Hashtable timeSalesValues;
                Enumeration timeSalesKeys = timeSalesTable.keys();
                while (timeSalesKeys.hasMoreElements()) {
                    timeSalesValues = (Hashtable) timeSalesTable.get((String) timeSalesKeys.nextElement());
                    this.currentTimeSalesItem = new AdapterItem();
                    String time = (String) timeSalesValues.get("Time");
                    this.currentTimeSalesItem.setColumn1(time);
                    String price = (String) timeSalesValues.get("Price");
                    this.currentTimeSalesItem.setColumn2(price);
                    String volume = (String) timeSalesValues.get("Volume");
                    this.currentTimeSalesItem.setColumn3(NumberFormatter.formatNumber(volume));
                    String type = (String) timeSalesValues.get("BuyOrSell");
                    // Order type codes B and S are shown as BUY and SELL; any other code is kept
                    // as sent and coloured by the row binder.
                    if (type.equalsIgnoreCase("B")) {
                        this.currentTimeSalesItem.setColumn4("BUY");
                    } else if (type.equalsIgnoreCase("S")) {
                        this.currentTimeSalesItem.setColumn4("SELL");
                    } else {
                        this.currentTimeSalesItem.setColumn4(type);
                    }

                    this.timeSalesAdapter.addItem(this.currentTimeSalesItem);
                    this.timeSalesAdapter.notifyDataSetChanged();
                }

            } else if (tab.equalsIgnoreCase("TRADE_SUMMARY")) {
                if (timeSalesTable.size() == 0) {
                    showErrorDialog(this.getResources().getString(R.string.app_name), "No data available");
                    this.tradeSummaryEmptyText.setText("No data available");
                    this.tradeSummaryEmptyText.setVisibility(View.VISIBLE);
                    return;
                }

                if (this.tradeSummaryAdapter != null) {
                    this.tradeSummaryAdapter.clearItems();
                    this.tradeSummaryAdapter.notifyDataSetChanged();
                }

                Hashtable tradeSummaryValues;
                Enumeration tradeSummaryKeys = timeSalesTable.keys();
                while (tradeSummaryKeys.hasMoreElements()) {
                    tradeSummaryValues = (Hashtable) timeSalesTable.get((String) tradeSummaryKeys.nextElement());
                    this.currentTradeSummaryItem = new AdapterItem();

                    String price = (String) tradeSummaryValues.get("Price");
                    this.currentTradeSummaryItem.setColumn1(price);

                    String trades = (String) tradeSummaryValues.get("Trades");
                    this.currentTradeSummaryItem.setColumn2(trades);

                    String volume = (String) tradeSummaryValues.get("Volume");
                    this.currentTradeSummaryItem.setColumn3(NumberFormatter.formatNumber(volume));

                    String bidVolume = (String) tradeSummaryValues.get("BidVolume");
                    this.currentTradeSummaryItem.setColumn4(NumberFormatter.formatNumber(bidVolume));

                    String askVolume = (String) tradeSummaryValues.get("AskVolume");
                    this.currentTradeSummaryItem.setColumn5(NumberFormatter.formatNumber(askVolume));

                    this.tradeSummaryAdapter.addItem(this.currentTradeSummaryItem);
                    this.tradeSummaryAdapter.notifyDataSetChanged();
                }
            }
        } else if (response.getResponseCode() == 814) {
            handleQuoteResponse(response);
        } else if (response.getResponseCode() == 100) {
            handleIndicatorXml(response);
        } else if (response.getResponseCode() == 592) {
            String requestFor = (String) extModifiers.get("REQUEST_FOR");
            // A 592 reply must carry REQUEST_FOR, as this comparison is called on its value.
            if (requestFor.equals("CIRCUIT_BREAKER")) {
                Hashtable table = (Hashtable) response.getValue("VALUES");
                Enumeration keys = table.keys();
                while (keys.hasMoreElements()) {
                    Hashtable values = (Hashtable) table.get((String) keys.nextElement());
                    this.circuitRefPrice = (String) values.get("REF_PRICE");
                    this.circuitUpperPrice = (String) values.get("UPPER_PRICE");
                    this.circuitLowerPrice = (String) values.get("LOWER_PRICE");
                    this.circuitStartTime = (String) values.get("START_TIME");
                    this.circuitEndTime = (String) values.get("END_TIME");
                }
                showCircuitBreakerDialog();
            } else if (requestFor.equals("SCREENER")) {
                this.screenerList.setVisibility(View.VISIBLE);
                this.ratingsTitleText.setVisibility(View.VISIBLE);
                this.screenerMessage.setVisibility(View.GONE);

                // DATA_SOURCE is read as "source text|link label". The link label is used only
                // when DOC_URL is present, but the value must contain a "|" because split[1] is
                // read whenever it is.
                String[] split = ((String) extModifiers.get("DATA_SOURCE")).split("\\|");
                this.documentUrl = (String) extModifiers.get("DOC_URL");
                if (this.documentUrl != null) {
                    this.documentLink.setText(split[1]);
                    this.documentLink.setVisibility(View.VISIBLE);
                }
                this.dataSourceText.setVisibility(View.VISIBLE);
                this.dataSourceText.setText(split[0]);
                // RATINGS_TITLE is the stock name saved by the last full quote.
                String ratingsTitle = this.preferenceStore.getString("RATINGS_TITLE");
                if (ratingsTitle != null) {
                    ratingsTitleText.setText(StringUtils.unescape(ratingsTitle));
                }
                Hashtable responseTable = (Hashtable) response.getValue("VALUES");
                Enumeration ratingKeys = responseTable.keys();
                this.screenerRatings.clear();
                while (ratingKeys.hasMoreElements()) {
                    Hashtable table = (Hashtable) responseTable.get((String) ratingKeys.nextElement());
                    String trend = (String) table.get("TREND");
                    String star = (String) table.get("STARS");
                    String value = (String) table.get("VALUE");
                    String description = (String) table.get("DESCRIPTION");
                    RatingEntry ri = new RatingEntry(trend, star, value, description);
                    this.screenerRatings.add(ri);
                }
                screenerList.setAdapter(new RatingAdapter(this, this.screenerRatings));
            } else if ("MARKET_DEPTH".equals(requestFor)) {
                this.handleMarketDepthResponse(response);
            }
        }
    }

    /**
     * Releases any orientation lock first. On the Charts tab in mode 1, a loaded symbol gets a
     * full-screen chart in landscape and the normal layout in portrait, while no symbol locks
     * portrait. Mode 0 keeps the header and locks portrait.
     */
    public void updateOrientationForTab() {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);

        if (this.selectedTab == 3 && this.chartFullScreenMode == 1) {
            if (getSymbolCode().toString().trim().length() > 0) {
                if (Configuration.ORIENTATION_PORTRAIT == getScreenOrientation()) {
                    this.headerLayout.setVisibility(View.VISIBLE);
                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                    this.chartLeftPanel.setVisibility(View.VISIBLE);
                    this.chartRightPanel.setVisibility(View.VISIBLE);
                    this.chartFooterText.setVisibility(View.VISIBLE);
                } else {
                    this.headerLayout.setVisibility(View.GONE);
                    getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                    this.chartLeftPanel.setVisibility(View.GONE);
                    this.chartRightPanel.setVisibility(View.GONE);
                    this.chartFooterText.setVisibility(View.GONE);
                }
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        }

        if (this.selectedTab == 3 && this.chartFullScreenMode == 0) {
            this.headerLayout.setVisibility(View.VISIBLE);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            this.chartLeftPanel.setVisibility(View.VISIBLE);
            this.chartRightPanel.setVisibility(View.VISIBLE);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    /**
     * Reselects the spinner by its own current label and returns exchangeId unchanged.
     */
    protected String syncExchangeSelection() {
        selectExchangeByName(this.exchangeSpinner.getSelectedItem().toString());
        return this.exchangeId;
    }

    /**
     * Re-resolves the exchange id from the stored exchange name, then repeats the current tab's
     * request as a refresh.
     */
    protected void onRefreshClick() {
        this.refreshRequested = true;
        String exchangeName = getExchangeName();
        this.exchangeId = Exchange.getInstance(this.context).getExchangeId(exchangeName);
        requestQuote(getSymbolCode(), this.getSelectedTab(), true);
    }

    protected void searchSymbol() {
        openSymbolSearch(this.symbolInput.getText().toString());
    }

    /**
     * The stock name is ignored. A blank symbol makes requestQuote fall back to refreshForSymbol,
     * which uses the stored or typed symbol.
     */
    public void reloadQuote(String stockName, String symbol) {
        requestQuote(symbol, this.selectedTab, false);
    }

    /**
     * Applies a streaming price update to the details fields, but only when the update's symbol
     * (quotes[0]) matches the loaded symbol, ignoring case. It reads the same array positions as
     * handleFullQuote; name, remark, indicators and tradeable flag are left as they are.
     */
    @Override
    @SuppressLint("SetTextI18n")
    protected void handleStreamingResponse(ResponseParser response) {
        String time = DateFormatter.formatTime(2);
        this.lastUpdatedText.setText("Last updated at\n" + time);

        if (this.exchangeId != null && "HKG".equals(this.exchangeId)) {
            this.lastUpdatedText.setVisibility(View.GONE);
        } else {
            this.lastUpdatedText.setVisibility(View.VISIBLE);
        }

        String[] quotes = (String[]) response.getValue("Quotes");

        if (quotes != null && quotes[0].equalsIgnoreCase(getSymbolCode())) {
            Hashtable extModifiers = (Hashtable) response.getValue("External Modifier");
            showChangeColors(extModifiers);

            String[] range = quotes[9].split("X");
            this.lastPriceText.setText(NumberFormatter.formatWithDigits(quotes[1], 3));
            this.bidPriceText.setText(NumberFormatter.formatWithDigits(quotes[8], 3));
            this.askPriceText.setText(NumberFormatter.formatWithDigits(quotes[7], 3));

            // The volume split at index 9 follows handleFullQuote: the part before "X" is the ask
            // volume and the part after it the bid volume.
            this.bidVolumeText.setText("(" + NumberFormatter.addGroupingSeparators(range[1], 3) + ")");
            this.askVolumeText.setText("(" + NumberFormatter.addGroupingSeparators(range[0], 3) + ")");

            this.volumeText.setText(NumberFormatter.addGroupingSeparators(quotes[11], 3));
            this.openPriceText.setText(quotes[2]);
            this.highPriceText.setText(quotes[4]);
            this.lowPriceText.setText(quotes[3]);

            String chg = (String) extModifiers.get("CHANGE_PERCENT");
            String ohlcSummaryStr = "O : ".concat(quotes[2]).concat("; H : ")
                    .concat(quotes[4])
                    .concat("; L : ")
                    .concat(quotes[3])
                    .concat("; Chg% : ")
                    .concat(chg)
                    .concat("%");

            this.ohlcSummaryText.setText(ohlcSummaryStr);

            String ep = (String) extModifiers.get("EP");
            String cap = (String) extModifiers.get("CAP");
            this.epCapText.setText(NumberFormatter.formatWithDigits(ep, 3) + " / " + NumberFormatter.formatWithDigits(cap, 3));
        }
    }

    /**
     * An empty or blank query is ignored. Sends [exchangeId, query] under request code 20.
     */
    protected void openSymbolSearch(String query) {
        if (query.trim().length() < 1)
            return;
        String[] extras = { this.exchangeId, query };
        Intent intent = new Intent(this, SymbolSearch.class);
        intent.putExtra("symbolAddress", extras);
        startActivityForResult(intent, 20);
    }

    /**
     * A 230 result from any child screen is passed up and closes this screen. A search result
     * (request 20) loads the chosen symbol on the current tab, and a 166 result reloads the chart.
     * Everything else goes to the base class.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == 230) {
            setResult(230, data);
            finish();
        } else if (requestCode == 20) {
            if (data == null)
                return;

            // The search screen returns four entries: [0] is stored as the exchange name, [1] is
            // the symbol, [2] the stock name, and [3] the spinner label to select.
            String[] symbolAddress = data.getStringArrayExtra("symbolAddress");
            if (symbolAddress == null)
                return;

            setExchangeName(symbolAddress[0]);
            // Selecting a new spinner item also runs exchangeSelectedListener, which replaces
            // exchangeId with the id at that position.
            this.exchangeSpinner.setSelection(this.exchangeAdapter.getPosition(symbolAddress[3]));

            Logger.log("SearchQuotes onActivityResult() symbolAddress[1] ========== " + symbolAddress[1]);
            Logger.log("SearchQuotes onActivityResult() symbolAddress[2] ========== " + symbolAddress[2]);

            setSymbolCode(symbolAddress[1]);
            this.pendingSymbol = getSymbolCode();
            setStockName(symbolAddress[2]);

            int selectedIndex = this.tabController.getSelectedIndex();
            requestQuote(symbolAddress[1], selectedIndex, false);
            setSymbolText(getSymbolCode());
        } else if (resultCode == 166) {
            refreshRequested = true;
            requestCharts();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Handles rotation itself on the Charts tab. In mode 1 with a symbol loaded, the chart is
     * redrawn now and again after the next layout, and the screen chrome is switched for portrait
     * or landscape. Without a symbol, portrait is locked. The base class is called last.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        if (this.selectedTab == 3 && this.chartFullScreenMode == 1) {
            if (getSymbolCode().toString().trim().length() > 0) {
                // Removing the listener before adding it keeps one registration however many
                // rotations happen.
                findViewById(R.id.chart_container).getViewTreeObserver().removeOnGlobalLayoutListener(globalLayoutListener);
                findViewById(R.id.chart_container).getViewTreeObserver().addOnGlobalLayoutListener(globalLayoutListener);
                this.pendingChartRefresh = true;
                applyChartType(this.chartTypeIndex, false);
                if (Configuration.ORIENTATION_PORTRAIT == getScreenOrientation()) {
                    this.headerLayout.setVisibility(View.VISIBLE);
                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                    this.chartLeftPanel.setVisibility(View.VISIBLE);
                    this.chartRightPanel.setVisibility(View.VISIBLE);
                    this.chartFooterText.setVisibility(View.VISIBLE);
                    this.refreshButton.setVisibility(View.VISIBLE);
                    this.symbolInputPanel.setVisibility(View.VISIBLE);
                } else {
                    this.headerLayout.setVisibility(View.GONE);
                    getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                    this.chartLeftPanel.setVisibility(View.GONE);
                    this.chartRightPanel.setVisibility(View.GONE);
                    this.chartFooterText.setVisibility(View.GONE);
                    this.refreshButton.setVisibility(View.VISIBLE);
                    this.symbolInputPanel.setVisibility(View.INVISIBLE);
                }
                // The footer stays hidden while no chart reply is stored.
                if (getResponseParser() == null) {
                    this.chartFooterText.setVisibility(View.GONE);
                }
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        }

        if (this.selectedTab == 3 && this.chartFullScreenMode == 0) {
            this.headerLayout.setVisibility(View.VISIBLE);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            this.chartLeftPanel.setVisibility(View.VISIBLE);
            this.chartRightPanel.setVisibility(View.VISIBLE);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        super.onConfigurationChanged(newConfig);
    }

    /**
     * initViews must run first since every later step uses views it assigns. The symbol from the
     * launching intent is requested last, once adapters, listeners and indicator slots are ready.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
        setupAdapters();
        applyFocusButtons();
        updateOrientationForTab();
        loadIndicatorPreferences();
        loadSymbolFromIntent();
    }

    /**
     * Back returns RESULT_OK with a "Complete" intent and finishes the screen with a custom exit
     * transition. Any other key returns false without calling super, so this override passes
     * nothing on to the base class.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            setResult(RESULT_OK, new Intent("Complete"));
            finish();
            TransitionHelper.overrideTransition(this.context, 0, 2130772006);
            return true;
        }
        return false;
    }

    /**
     * The search item is hidden because this screen has its own symbol box.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        menu.findItem(R.id.option_menu_search).setVisible(false);
        return true;
    }

    /**
     * Expects [exchange id, symbol]. It selects the exchange, shows the symbol and always requests
     * the Details tab; a null array does nothing.
     */
    protected void applySymbolAddress(String[] symbolAddress) {
        if (symbolAddress == null) {
            return;
        }
        this.exchangeId = symbolAddress[0];
        selectExchange(this.exchangeId);
        setSymbolText(symbolAddress[1]);
        requestQuote(symbolAddress[1], 0, false);
    }

    /**
     * Places the cursor after the last character so typing continues at the end.
     */
    public void setSymbolText(String symbol) {
        if (symbol == null) {
            return;
        }
        symbolInput.setText(symbol);
        symbolInput.setSelection(symbol.length());
    }

    /**
     * An empty or null name selects the first exchange. Otherwise the spinner adapter's position
     * for the given label is selected.
     */
    public void selectExchangeByName(String exchange) {
        if (exchange == null || exchange.equalsIgnoreCase("")) {
            this.exchangeSpinner.setSelection(0);
            return;
        }
        ArrayAdapter adapter = (ArrayAdapter) exchangeSpinner.getAdapter();
        int position = adapter.getPosition(exchange);
        this.exchangeSpinner.setSelection(position);
    }

    /**
     * Only stores the name; getExchangeName hands it out under the condition documented on
     * exchangeId.
     */
    protected void setExchangeName(String exchangeName) {
        this.exchangeName = exchangeName;
    }
}
