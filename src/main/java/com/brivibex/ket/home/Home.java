/*
 * Drives the home menu. onCreate reads the launch extras, which may open a deep-linked screen at
 * once, then builds the menu views, registers the device for push messages and requests the inbox
 * count, whose 592 reply shows or hides the unread badge. Each tile maps to a menu code that
 * ActivityRouter turns into an activity class, started with request code 1. onActivityResult reads
 * the child's result code to refresh the badge, open a screen picked from the options menu (120),
 * pass 230 up, or end Home on logout (160) or logout-and-exit (161). Logout runs a migration whose
 * handler then finishes Home.
 */
package com.brivibex.ket.home;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.brivibex.app.AppVariables;
import com.brivibex.data.Accounts;
import com.brivibex.ket.MigrationHandler;
import com.brivibex.ket.R;
import com.brivibex.ket.account.AccountDetails;
import com.brivibex.ket.fcm.PushRegistrar;
import com.brivibex.parser.responses.ResponseParser;
import com.brivibex.parser.util.ExternalModifiers;

import config.AppConfig;
import log.Logger;
import app.net2.InboxRequest;
import prefs.PreferenceStore;
import app.ui.ActivityRouter;
import app.ui.AppFlags;
import app.ui.BaseMenuActivity;
import app.ui.SecureActivity;
import app.ui.TransitionHelper;

import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Represents the Home menu screen.
 * Contains display of all top level menu options.
 */
public class Home extends BaseMenuActivity implements View.OnClickListener {
    /**
     * Menu tiles; onClick tells them apart by reference, not by view id.
     */
    private LinearLayout portfolioLayout, viewOrdersLayout, osPositionsLayout, watchlistLayout, marketIndicesLayout, gainersLosersLayout, marketInsightLayout, topVolumeLayout, searchQuotesLayout, tradeNowLayout;
    private Button logoutButton, helpButton;
    private TextView delayDisclaimerText;
    private TextView unreadBadgeText;
    private ImageButton inboxButton;
    /**
     * Last unread count from the 592 reply; it starts at "0", the value that hides the badge.
     */
    private String unreadCount = "0";

    private RelativeLayout inboxLayout;

    /**
     * Built by registerDevice and kept as fields so onTokenReceived, which runs later in the
     * Firebase callback, registers with the same payload and URL.
     */
    private JSONObject deviceInfoJson;
    private String pushServiceUrl;

    String deviceToken;

    private PreferenceStore preferenceStore;

    private String sourceScreen;

    /**
     * Deep-link extras copied in readIntentExtras; openDeepLinkScreen reads these fields, so they
     * must be assigned before it runs.
     */
    private String category;
    private String selectedCountry;
    private String symbol;
    private String description;
    private String articleId;
    private String onClickUrl;
    private boolean fromLandingScreen;
    private String deepLinkData;

    private void trackMenuSelection(String tagName) {
        // A Home reached from login tags every selection, e.g. tapping Watchlist tracks
        // "LOGIN_HOME_SELECTED_MENU_WATCHLIST"; otherwise only Trade Now is tracked.
        if (sourceScreen != null && !"".equals(sourceScreen) && "LOGIN".equals(sourceScreen)) {
            trackScreen("HOME", "LOGIN_HOME_SELECTED_MENU_" + tagName);
        } else if ("TRADE_NOW".equals(tagName)) {
            trackScreen("HOME", "HOME_SCREEN_TRADE_NOW_CLICK");
        }
    }

    private void readIntentExtras() {
        Bundle extras = getIntent().getExtras();

        if (extras != null) {
            sourceScreen = extras.getString("SOURCE_SCREEN");

            String userName = extras.getString("username");

            String isLoggedInStatus = extras.getString("LOGIN_STATUS");
            // Objects.equals lets a missing status pass without effect; only the exact string
            // "FALSE" clears the login flag.
            if (Objects.equals(isLoggedInStatus, "FALSE"))
                AccountDetails.getInstance(context).setLoginStatus(false);

            String data = extras.getString("DATA_FROM_SGX_APP");
            String menuCode = extras.getString("MENU_KEY");

            // Launch data takes priority: when it is present, none of the inbox extras below are
            // read.
            if (data != null && !"".equals(data)) {
                openScreenWithData(menuCode, data);  //open the screen with deeplink data
                // Removing the extra keeps later reads of this same intent from opening the screen
                // again.
                getIntent().removeExtra("DATA_FROM_SGX_APP");
            } else {
                boolean isLinkFromInbox = extras.getBoolean("IS_LINK_FROM_INBOX");
                String destinationClass = extras.getString("DESTINATION_CLASS");
                category = extras.getString("category");
                selectedCountry = extras.getString("selected_country");
                symbol = extras.getString("symbol");
                description = extras.getString("description");
                articleId = extras.getString("article_id");
                onClickUrl = extras.getString("on_click");
                fromLandingScreen = extras.getBoolean("from_landing_screen");
                deepLinkData = extras.getString("DEEP_LINK_DATA");
                // Only inbox links open a screen here: QUOTES gets the raw deep-link data, MKTTALK
                // opens the class named by DESTINATION_CLASS using the fields set just above, and
                // any other code opens nothing.
                if (isLinkFromInbox) {
                    if (menuCode != null) {
                        if (menuCode.equals("QUOTES")) {
                            openScreenWithData(menuCode, deepLinkData);
                        } else if (menuCode.equals("MKTTALK")) {
                            openDeepLinkScreen(destinationClass);
                        }
                    }
                }
            }
        }

    }

    private void onTokenReceived(final Task task) {
        // A failed task or a null result leaves the token unset and skips registration.
        if (task.isSuccessful() && task.getResult() != null) {
            deviceToken = ((InstanceIdResult) task.getResult()).getToken();
            // Saving the token lets the next sendDeviceRegistration register directly instead of
            // asking Firebase again.
            preferenceStore.putString("FCM_DEVICE_TOKEN", deviceToken);
            PushRegistrar.register(context, pushServiceUrl, AppVariables.getInstance(context).getAppId(), deviceInfoJson, deviceToken);
            preferenceStore.putString("register", Accounts.getInstance(context).getDefaultAccountID());
        }
    }

    private void logout() {

        Bundle bundle = new Bundle();
        getIntent().putExtras(bundle);
        // The dialog stays up until the migration's message reaches finishHandler.
        showProgressDialog("Logging out...", true);
        // Set through the class, so the change is seen outside this activity too.
        SecureActivity.sessionActive = false;
        MigrationHandler migHandler = new MigrationHandler(finishHandler, context);
        migHandler.migrate();
        // Runs right after migrate() is called, without waiting for the migration's message.
        AccountDetails.getInstance(context).setLoginStatus(false);
    }

    /**
     * Created with the activity on the main thread, so handleMessage runs there; any message,
     * whatever its content, ends Home with result 160 for its caller.
     */
    private Handler finishHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            setResult(160);
            finish();
        }
    };

    /**
     * Finishes at once with 161 without waiting for migration. When migration completes, the
     * handler sets 161 again and exits the application.
     */
    private void logoutAndClose() {
        Bundle bundle = new Bundle();
        getIntent().putExtras(bundle);
        MigrationHandler migHandler = new MigrationHandler(logoutAndRestartHandler, context);
        migHandler.migrate();
        AccountDetails.getInstance(context).setLoginStatus(false);
        setResult(161);
        finish();
    }

    /**
     * Like finishHandler, but reports 161 and exits the application after finishing.
     */
    private Handler logoutAndRestartHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            setResult(161);
            finish();
            exitApplication();
        }
    };

    /**
     * Maps the "menuCode" extra of the options menu (BaseMenuActivity: 140 my account, 142 trade,
     * 143 orders, 144 quote) onto a screen and launches it, returning false. Home (141) and a
     * missing extra (0) map to no screen and return true, which tells the caller to forward the
     * result to the base class, so Home stays.
     */
    private boolean resolveMenuIntent(Intent resultIntent) {
        int menuCode = resultIntent.getIntExtra("menuCode", 0);
        String menuKey = null;
        Class<?> cls = null;

        if (menuCode == 140) {
            menuKey = "PORTFOLIO";
            cls = ActivityRouter.getActivityClass(menuKey);
        } else if (menuCode == 144) {
            menuKey = "QUOTES";
            cls = ActivityRouter.getActivityClass(menuKey);
        } else if (menuCode == 142) {
            menuKey = "TRADE";
            cls = ActivityRouter.getActivityClass(menuKey);
        } else if (menuCode == 143) {
            menuKey = "VIEWORDERS";
            cls = ActivityRouter.getActivityClass(menuKey);
        }

        if (cls != null) {
            Intent intent = new Intent(this, cls);
            // Request code 1, as for every screen opened here, so the child's result comes back
            // through onActivityResult.
            startActivityForResult(intent, 1);
            return false;
        } else {
            return true;
        }
    }

    private void openDeepLinkScreen(String classPath) {
        // ActivityRouter resolves the class from the name taken from the DESTINATION_CLASS extra.
        Intent intent = new Intent(this, ActivityRouter.getActivityClass(classPath));

        // Only stock views get symbol and description, and only article views get the landing flag
        // and click URL; the extras after this branch go to every target.
        if ("STOCKVIEW".equals(classPath)) {
            intent.putExtra("symbol", symbol);
            intent.putExtra("description", description);
        } else if ("MKTTALK_ARTICLE".equals(classPath)) {
            intent.putExtra("from_landing_screen", fromLandingScreen);
            intent.putExtra("on_click", onClickUrl);
        }
        intent.putExtra("article_id", articleId);
        intent.putExtra("category", category);
        intent.putExtra("selected_country", selectedCountry);
        intent.putExtra("IS_LINK_FROM_INBOX", true);
        intent.putExtra("DEEP_LINK_DATA", deepLinkData);
        startActivityForResult(intent, 1);
        TransitionHelper.overrideTransition(this, R.anim.no_animation, 0);
    }

    private void openScreenWithData(String menuCode, String data) {
        Intent intent = new Intent(this, ActivityRouter.getActivityClass(menuCode));
        // TRADE receives the data under the same key it arrived with; every other screen gets it
        // as an inbox deep link.
        if ("TRADE".equals(menuCode)) {
            intent.putExtra("DATA_FROM_SGX_APP", data);
        } else {
            intent.putExtra("IS_LINK_FROM_INBOX", true);
            intent.putExtra("DEEP_LINK_DATA", data);
        }

        startActivityForResult(intent, 1);
        TransitionHelper.overrideTransition(this, R.anim.no_animation, 0);
    }

    private void registerDevice() throws PackageManager.NameNotFoundException {
        // If the package lookup fails, the exception leaves before any JSON or URL is set, and
        // initViews only logs it, so no registration happens.
        PackageInfo packageInfo = getPackageManager().getPackageInfo(this.getPackageName(), 0);

        deviceInfoJson = new JSONObject();
        try {
            deviceInfoJson.put("version", packageInfo.versionName);
            deviceInfoJson.put("user", AccountDetails.getInstance(context).getPeopleID());
            String userType = AccountDetails.getInstance(context).getUserType();
            // Maps the stored user type: "0" is sent as "online", "1" as "GUEST", and any other
            // value as it is.
            if ("0".equals(userType))
                userType = "online";
            else if ("1".equals(userType))
                userType = "GUEST";
            deviceInfoJson.put("userType", userType);
            deviceInfoJson.put("build", "android-phone" + "-fcm");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Environment 2 uses a fixed host; every other environment builds the URL from
        // AppConfig.host.
        if (AppConfig.environment == 2) {
            pushServiceUrl = "https://mobileapp.trading.example/PushService/Device/Register/1.0.1";
        } else {
            pushServiceUrl = "http://" + AppConfig.host + "/PushService/Device/DeRegister/1.0.1";
            pushServiceUrl = "http://" + AppConfig.host + "/PushService/Device/Register/1.0.1";
        }
        // Sent last because sendDeviceRegistration and its callback read deviceInfoJson and
        // pushServiceUrl.
        sendDeviceRegistration();
    }

    private void sendDeviceRegistration() {
        deviceToken = preferenceStore.getString("FCM_DEVICE_TOKEN");

        Log.e(tag, "Home : " + deviceToken);

        // Three cases: a null token does nothing, an empty one asks Firebase for a token and
        // finishes in onTokenReceived, and any other value registers at once.
        if (deviceToken != null) {
            if (deviceToken.isEmpty()) {
                // The listener is scoped to this activity, so Play services drops it when Home
                // stops and a token arriving after that is not handled.
                FirebaseInstanceId.getInstance().getInstanceId().addOnCompleteListener(this, task -> onTokenReceived(task));
            } else {
                PushRegistrar.register(context, pushServiceUrl, AppVariables.getInstance(context).getAppId(), deviceInfoJson, deviceToken);
                preferenceStore.putString("register", Accounts.getInstance(context).getDefaultAccountID());
            }
        }
    }

    private void loadStatus() {
        // Issued on create, on resume and after each child result except logout; the 592 case in
        // handleResponse updates the badge from it.
        InboxRequest request = new InboxRequest(messageHandler, context);
        request.fetchInboxCount();
    }

    private void initViews() {
        // The window feature must be requested before setContentView.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.home);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.kebcustom_title);

        portfolioLayout = (LinearLayout) findViewById(R.id.home_portfolio_layout);
        viewOrdersLayout = (LinearLayout) findViewById(R.id.home_vieworders_layout);
        osPositionsLayout = (LinearLayout) findViewById(R.id.home_os_layout);
        watchlistLayout = (LinearLayout) findViewById(R.id.home_watchlist_layout);
        marketIndicesLayout = (LinearLayout) findViewById(R.id.home_marketindices_layout);
        gainersLosersLayout = (LinearLayout) findViewById(R.id.home_losersgainers_layout);
        marketInsightLayout = (LinearLayout) findViewById(R.id.home_marketinsight_layout);
        topVolumeLayout = (LinearLayout) findViewById(R.id.home_topvol_layout);
        searchQuotesLayout = (LinearLayout) findViewById(R.id.home_searchquotes_layout);
        tradeNowLayout = (LinearLayout) findViewById(R.id.home_tradenow_layout);

        // On low-density screens every tile label gets a text size of 12.
        if (isLowDensity()) {
            ((TextView) findViewById(R.id.home_portfolio_tv)).setTextSize(12);
            ((TextView) findViewById(R.id.home_vieworders_tv)).setTextSize(12);
            ((TextView) findViewById(R.id.home_os_tv)).setTextSize(12);
            ((TextView) findViewById(R.id.home_watchlist_tv)).setTextSize(12);
            ((TextView) findViewById(R.id.home_marketindices_tv)).setTextSize(12);
            ((TextView) findViewById(R.id.home_losersgainers_tv)).setTextSize(12);
            ((TextView) findViewById(R.id.home_marketinsight_tv)).setTextSize(12);
            ((TextView) findViewById(R.id.home_topvol_tv)).setTextSize(12);
            ((TextView) findViewById(R.id.home_searchquotes_tv)).setTextSize(12);
            ((TextView) findViewById(R.id.home_tradenow_tv)).setTextSize(12);
        }

        delayDisclaimerText = (TextView) findViewById(R.id.home_dis_tv);
        delayDisclaimerText.setText("" + AccountDetails.getInstance(context).getDelayDisclaimer());
        if (isLowDensity()) {
            delayDisclaimerText.setTextSize(12);
        }

        inboxButton = (ImageButton) findViewById(R.id.inboxBtn);
        unreadBadgeText = (TextView) findViewById(R.id.home_unread_badge);
        inboxLayout = (RelativeLayout) findViewById(R.id.home_inbox_layout);
        // The inbox entry is made visible whatever the layout declares.
        inboxLayout.setVisibility(View.VISIBLE);

        logoutButton = (Button) findViewById(R.id.home_logout_btn);
        helpButton = (Button) findViewById(R.id.help_settings_btn);

        portfolioLayout.setOnClickListener(this);
        viewOrdersLayout.setOnClickListener(this);
        osPositionsLayout.setOnClickListener(this);
        watchlistLayout.setOnClickListener(this);
        marketIndicesLayout.setOnClickListener(this);
        gainersLosersLayout.setOnClickListener(this);
        marketInsightLayout.setOnClickListener(this);
        topVolumeLayout.setOnClickListener(this);
        searchQuotesLayout.setOnClickListener(this);
        tradeNowLayout.setOnClickListener(this);

        inboxButton.setOnClickListener(this);
        inboxLayout.setOnClickListener(this);

        logoutButton.setOnClickListener(this);
        helpButton.setOnClickListener(this);


        // Created before registerDevice because sendDeviceRegistration reads the stored token from
        // it.
        preferenceStore = new PreferenceStore(context);
        try {
            registerDevice();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void handleError(int responseCode, String responseMessage, ExternalModifiers extMod) {
        super.handleError(responseCode, responseMessage, extMod);
    }

    @Override
    protected void onSessionTimeout() {
        AccountDetails.getInstance(context).setLoginStatus(false);
        super.onSessionTimeout();
    }
    @Override
    protected void handleExternalMod(String message, ExternalModifiers extMod) {
        AccountDetails.getInstance(context).setLoginStatus(false);
        super.handleExternalMod(message, extMod);
    }

    @Override
    protected void handleResponse(ResponseParser handler) {
        // A null parser hides the badge rather than leaving a stale count.
        if (handler == null) {
            unreadBadgeText.setVisibility(View.GONE);
        } else {
            super.handleResponse(handler);
            switch (handler.getResponseCode()) {
                case 592: {
                    // The first header holds the unread count as text: "3" shows a badge reading
                    // 3, while "0" hides it.
                    String[] headers = (String[]) handler.getValue("HEADERS");
                    unreadCount = headers[0];
                    if ("0".equals(unreadCount)) {
                        unreadBadgeText.setVisibility(View.GONE);
                        break;
                    } else {
                        unreadBadgeText.setVisibility(View.VISIBLE);
                        unreadBadgeText.setText("" + unreadCount);
                        break;
                    }
                }
            }
        }
    }

    public void openScreen(String menuCode) {
        Intent intent = new Intent(this, ActivityRouter.getActivityClass(menuCode));
        if ("INBOX".equals(menuCode)) {
            intent.putExtra("IS_APP_RUNNING", true);
        }
        startActivityForResult(intent, 1);
        TransitionHelper.overrideTransition(this, R.anim.no_animation, 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int responseCode, Intent responseIntent) {

        sourceScreen = "";  //the user has left home, so the source is cleared to avoid tracking the menu selection again

        boolean osPostionResponse = false;
        Logger.log("on activity result=" + responseCode);

        // Logout results skip the badge refresh because Home is about to finish.
        if (responseCode == 160 || responseCode == 161) {

        } else {
            // refresh message status
            loadStatus();
        }

        // 120 means the child reported an options-menu pick; resolveMenuIntent opens that screen
        // or returns true when there is none.
        if (responseCode == 120) {
            osPostionResponse = resolveMenuIntent(responseIntent);
            // Lowered before forwarding, so a pick with no screen, e.g. Home (141), reaches
            // super.onActivityResult as 119.
            responseCode -= 1;
        } else if (responseCode == 161) {
            logoutAndClose();
        } else if (responseCode == 230) {
            // 230 is passed up with the child's intent, so Home's own caller receives the same
            // result and data.
            setResult(230, responseIntent);
            finish();
        } else if (responseCode == 160) {
            setResult(160);
            finish();
        } else {
            // Any other code goes to the base class unchanged, and the return skips the forwarding
            // below.
            super.onActivityResult(requestCode, responseCode, responseIntent);
            return;
        }

        if (osPostionResponse) {
            super.onActivityResult(requestCode, responseCode, responseIntent);
        }
    }

    @Override
    public void onClick(View v) {
        String menuCode = "";
        String tagName = "";
        // Every tile, the inbox views, logout and help have a branch; any other view falls to
        // "HOME" with an empty tag.
        if (v == portfolioLayout) {
            menuCode = "PORTFOLIO";
            tagName = "PORTFOLIO";
        } else if (v == viewOrdersLayout) {
            menuCode = "VIEWORDERS";
            tagName = "VIEW_ORDERS";
        } else if (v == osPositionsLayout) {
            menuCode = "OSPOS";
            tagName = "OS_POSITIONS";
        } else if (v == watchlistLayout) {
            menuCode = "WATCHLIST";
            tagName = menuCode;
        } else if (v == marketIndicesLayout) {
            menuCode = "MKTINDICES";
            tagName = "MARKET_INDICES";
        } else if (v == gainersLosersLayout) {
            menuCode = "GAINERLOSER";
            tagName = "GAINERS_LOSERS";
        } else if (v == marketInsightLayout) {
            menuCode = "MKTTALK";
            tagName = "MARKET_INSIGHT";
        } else if (v == topVolumeLayout) {
            menuCode = "TOPVOL";
            tagName = "TOP_VOLUME";
        } else if (v == searchQuotesLayout) {
            menuCode = "QUOTES";
            tagName = "SEARCH_QUOTES";
        } else if (v == tradeNowLayout) {
            menuCode = "TRADE";
            tagName = "TRADE_NOW";
        } else if (v == inboxButton || v == inboxLayout) {
            menuCode = "INBOX";
            tagName = "INBOX";
        } else if (v == logoutButton) {
            // Logout only shows confirmation dialog 2 and sets the shared flag to "Y"; no screen
            // is opened and nothing is tracked.
            Bundle bundle = new Bundle();
            getIntent().putExtras(bundle);
            showDialog(2);
            AppFlags.flag.setValue("Y");
            return;
        } else if (v == helpButton) {
            menuCode = "HELP_AND_SETTINGS";
            tagName = "HELP_SETTINGS";
        } else {
            menuCode = "HOME";
        }
        trackMenuSelection(tagName);
        openScreen(menuCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        readIntentExtras();
        initViews();
        loadStatus();
        // A static limit, so the change reaches every later ResponseParser use, not only Home's;
        // it is set after the first inbox request has been sent.
        ResponseParser.PAGE_LIMIT = Integer.MAX_VALUE;
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        // Id 1 is the exit dialog from the back key and 2 the logout dialog from the logout
        // button; both get the MenuDialogAnimation style.
        switch (id) {
            case 1:
                dialog = createExitDialog();
                break;
            case 2:
                dialog = createLogoutDialog();
                break;
            default:
                return super.onCreateDialog(id);
        }
        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.windowAnimations = R.style.MenuDialogAnimation;
        return dialog;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning false keeps Android from showing an options menu on Home.
        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back asks for exit confirmation instead of leaving Home.
            showDialog(1);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        Log.e(tag, "onResumeCalled");

        // Refreshes the badge whenever Home returns to the foreground; on first start this follows
        // the request already sent in onCreate.
        loadStatus();
        super.onResume();
    }

    @Override
    protected void onAppExit() {
        super.onAppExit();
        // Exiting also logs out, finishing Home with 161.
        logoutAndClose();
    }

    @Override
    protected void onLogoutConfirmed() {
        super.onLogoutConfirmed();
        // The logout starts after the base class has handled the confirmation.
        logout();
    }
}
