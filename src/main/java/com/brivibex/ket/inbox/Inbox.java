/*
 * Shows the user's inbox in an expandable list: each group row holds a message header (title,
 * date, id, read flag), and its child holds the message body and extra fields. onCreate builds the
 * views, reads the push extras, creates the shared groups list and group-to-detail table, binds
 * the adapter to them and requests the messages. Replies arrive in handleResponse and handleError;
 * handleResponse refills both collections in place and notifies the adapter. Link clicks inside a
 * message either send a mark-read request or route to another screen, and share choices go to the
 * share paths. The sessionStatus string, set from replies, decides on back and link navigation
 * whether to return a result, open login or force a logout.
 */
package com.brivibex.ket.inbox;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.facebook.CallbackManager;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.brivibex.data.BrokerSession;
import com.brivibex.ket.R;
import com.brivibex.ket.account.AccountDetails;
import com.brivibex.ket.init.SplashScreen;
import com.brivibex.ket.login.BrokerLogin;
import com.brivibex.ket.marketinsight.MarketTalk;
import com.brivibex.parser.responses.ResponseParser;
import com.brivibex.parser.util.ExternalModifiers;
import com.brivibex.parser.util.StringUtils;
import com.twitter.sdk.android.tweetcomposer.TweetComposer;

import app.callback.CredentialsListener;
import app.callback.ExpandStateListener;
import app.net2.InboxRequest;
import prefs.PreferenceStore;
import app.ui.ActivityRouter;
import app.ui.SecureActivity;
import app.ui.TransitionHelper;
import log.Logger;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also serves as the click listener for the back button, which initData registers.
 */
public class Inbox extends app.ui.SecureActivity implements View.OnClickListener {

    private ExpandableListView listView;
    private Button button;
    private TextView messageView;
    /**
     * Message id from the push notification that opened the screen, or null; parseGroup highlights
     * the matching group, and forceLogout uses a non-null value to open login directly instead of
     * returning a result.
     */
    private String pushMsgId;
    /**
     * Read from IS_APP_RUNNING; when it is false and the user is not logged in, back opens the
     * splash screen.
     */
    private boolean appRunning;
    /**
     * Compared case-insensitively with TRUE and FALSE; it starts as FALSE, is copied from
     * SESSION_ACTIVE in an inbox reply, and may be set to TRUE by error or empty replies for a
     * logged-in user. Any other value, null included, matches neither case.
     */
    private String sessionStatus = "FALSE";

    /**
     * Both collections are handed to the adapter by reference, so they are cleared and refilled,
     * never replaced. InboxGroup keeps Object equality, so each group keys its own detail by
     * identity.
     */
    private ArrayList<InboxGroup> groups;
    private Hashtable<InboxGroup, InboxDetail> detailsByGroup;
    private InboxExpandableAdapter inboxAdapter;

    /**
     * Position of the group last expanded, or -1 before any; collapsing by hand does not reset it,
     * and the MARK_READ reply uses it to pick the group to update.
     */
    private int expandedIndex = -1;
    /** Whether the MARK_READ reply being waited for answers a resent request. */
    private boolean markReadResent;

    private ShareDialog shareDialog;
    /**
     * Stays null if creation throws in initViews, and onActivityResult then skips forwarding to
     * it.
     */
    private CallbackManager callbackManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
        readPushExtras();
        initData();
        setupList();
        loadInbox();
    }

    private void openLogin() {
        Intent intent = new Intent(this, BrokerLogin.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    /**
     * Used when the user is not logged in or the session flag is FALSE. It starts the activity
     * registered for LOGIN and carries the real target in DESTINATION_CLASS; for MKTTALK, Stock or
     * Research categories target STOCKVIEW with symbol and description, and other categories
     * target MKTTALK_ARTICLE.
     */
    private void openDestination(String deepLink, String menuKey, String category, String country, String stockSymbol, String stockDesc, String articleId) {

        Intent intent = new Intent(this, ActivityRouter.getActivityClass("LOGIN"));
        intent.putExtra("MENU_KEY", menuKey);

        if ("MKTTALK".equals(menuKey)) {
            String dest;

            boolean isStock = "Stock".equalsIgnoreCase(category) || "Research".equalsIgnoreCase(category);
            if (isStock) {
                intent.putExtra("symbol", stockSymbol);
                intent.putExtra("description", stockDesc);
                dest = "STOCKVIEW";
            } else {
                intent.putExtra("from_landing_screen", true);
                intent.putExtra("on_click", "FROM_LANDING");
                dest = "MKTTALK_ARTICLE";
            }
            intent.putExtra("DESTINATION_CLASS", dest);
            intent.putExtra("article_id", articleId);
            intent.putExtra("category", category);
            intent.putExtra("selected_country", country);
        } else {
            intent.putExtra("DESTINATION_CLASS", menuKey);
        }

        intent.putExtra("DEEP_LINK_DATA", deepLink);
        intent.putExtra("IS_LINK_FROM_INBOX", true);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    /**
     * Splits the route on slashes. For example, MKTTALK/Stock/IN/ABC_Alpha/77 gives symbol ABC,
     * description Alpha and article 77, while MKTTALK/News/IN/55 gives article 55. Fewer than
     * three parts, or a Stock fourth part without an underscore, throws an index exception that
     * handleLinkClick catches.
     */
    private void handleInAppNavigation(String uri) {
        Logger.log("INBOX LINK URI -->> " + uri);
        // menuKey/category/country/[symbol_description/]articleId
        String[] parts = uri.split("[/]");
        Log.e(tag, "handleInAppNavigation params : " + parts);

        int count = parts.length;
        String menuKey = parts[0];
        String category = parts[1];
        String country = parts[2];

        String stockSymbol = null;
        String stockDesc = null;
        String articleId = "";

        // For Stock or Research, the fourth part is symbol_description and the article id is an
        // optional fifth part. Other categories take the article from a fourth part, and any other
        // count leaves articleId empty. Text after a second underscore is dropped from the
        // description.
        if ("Stock".equalsIgnoreCase(category) || "Research".equalsIgnoreCase(category)) {
            String[] idParts = parts[3].split("_");
            stockSymbol = idParts[0];
            stockDesc = idParts[1];
            if (count == 5) {
                articleId = parts[4];
            }
        } else if (count == 4) {
            articleId = parts[3];
        }

        boolean loggedIn = AccountDetails.getInstance(context).isUserLoggedIn();
        // A logged-in user with the flag TRUE goes straight to the target, and with FALSE falls
        // through to openDestination. Any other flag value makes the click do nothing.
        if (loggedIn) {
            if ("TRUE".equalsIgnoreCase(sessionStatus)) {
                Intent intent;
                if ("MKTTALK".equals(menuKey)) {
                    boolean isStock = "Stock".equalsIgnoreCase(category) || "Research".equalsIgnoreCase(category);
                    if (isStock) {
                        intent = new Intent(this, ActivityRouter.getActivityClass("STOCKVIEW"));
                        intent.putExtra("symbol", stockSymbol);
                        intent.putExtra("description", stockDesc);
                    } else {
                        intent = new Intent(this, MarketTalk.class);
                        intent.putExtra("from_landing_screen", true);
                        intent.putExtra("on_click", "FROM_LANDING");
                    }
                    intent.putExtra("article_id", articleId);
                    intent.putExtra("category", category);
                    intent.putExtra("selected_country", country);
                } else {
                    intent = new Intent(this, ActivityRouter.getActivityClass(menuKey));
                }
                intent.putExtra("DEEP_LINK_DATA", uri);
                intent.putExtra("MENU_KEY", menuKey);
                intent.putExtra("IS_LINK_FROM_INBOX", true);
                startActivityForResult(intent, 1);
                finish();
                TransitionHelper.overrideTransition(context, 2130772004, 0);
                return;
            } else if (!"FALSE".equalsIgnoreCase(sessionStatus)) {
                return;
            }
        }

        openDestination(uri, menuKey, category, country, stockSymbol, stockDesc, articleId);
    }

    /**
     * Deep-link data is treated as a message id and sent as a mark-read request. Other data is
     * parsed as an in-app route, and any exception is only printed, so a malformed link leaves the
     * inbox open.
     */
    private void handleLinkClick(String data, boolean isDeepLink) {
        if (isDeepLink) {
            fetchAndOpen(data);
        } else {
            try {
                handleInAppNavigation(data);
            } catch (Exception err) {
                err.printStackTrace();
            }
        }
    }

    /**
     * Given to the adapter in setupList, so link clicks inside message content come back to
     * handleLinkClick.
     */
    ExpandStateListener linkHandler = (data, isDeepLink) -> handleLinkClick(data, isDeepLink);

    /**
     * Keeps at most one group open on expand. For example, with group 2 open, expanding group 5
     * collapses 2 and stores 5, while re-expanding 2 collapses nothing.
     */
    private void collapsePreviousGroup(int groupPosition) {
        if (expandedIndex != -1 && groupPosition != expandedIndex) {
            listView.collapseGroup(expandedIndex);
        }
        expandedIndex = groupPosition;
    }

    private void readPushExtras() {
        Bundle bundle = getIntent().getExtras();
        // Without extras, appRunning stays false and pushMsgId stays null.
        if (bundle != null) {
            appRunning = bundle.getBoolean("IS_APP_RUNNING");
            pushMsgId = bundle.getString("msg_id");
            Logger.log("Inbox --> MSG ID IN FROM PUSH " + pushMsgId);
        }
    }

    /**
     * Ends the inbox with RESULT_OK, marked as coming from the inbox and not from a push
     * notification.
     */
    private void returnLoginResult() {
        Intent intent = new Intent("Complete");
        intent.putExtra("IS_FROM_INBOX", true);
        intent.putExtra("FROM_PUSHNOTIFICATION", false);
        intent.putExtra("LOGIN_STATUS", sessionStatus);
        // The caller receives the current session flag in LOGIN_STATUS.
        setResult(RESULT_OK, intent);
        finish();
    }

    private void handleBackNavigation() {
        // A logged-in user is forced out only when the flag is FALSE and the network is connected;
        // otherwise, including when offline, the result is returned. A user who is not logged in
        // is sent to login.
        boolean loggedIn = AccountDetails.getInstance(context).isUserLoggedIn();
        if (loggedIn) {
            if (!"TRUE".equalsIgnoreCase(sessionStatus) && isNetworkConnected() && "FALSE".equalsIgnoreCase(sessionStatus)) {
                forceLogout();
            } else {
                returnLoginResult();
            }
        } else {
            openLogin();
        }
    }

    private void openSplash() {
        Intent intent = new Intent(this, SplashScreen.class);
        intent.putExtra("FROM_PUSHNOTIFICATION", false);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    private void openUrl(String url) {
        if (!url.startsWith("http://") && !url.startsWith("https://")) {
            url = "https://" + url;
        }
        Uri uri = Uri.parse(url);
        startActivity(new Intent(Intent.ACTION_VIEW, uri));
    }

    /**
     * The dialog is dismissed in handleResponse or handleError, whichever receives the reply.
     */
    private void loadInbox() {
        showProgressDialog("Loading...", true);
        InboxRequest request = new InboxRequest(messageHandler, context);
        request.fetchInboxMessages();
    }

    /**
     * Only sends a mark-read request for the given message id; the reply is handled in the
     * MARK_READ branch of handleResponse.
     */
    private void fetchAndOpen(String msgId) {
        InboxRequest request = new InboxRequest(messageHandler, context);
        request.markRead(msgId);
    }

    private void setupList() {
        // The adapter gets the shared collections and both listeners, and each expand event goes
        // to collapsePreviousGroup.
        inboxAdapter = new InboxExpandableAdapter(context, groups, detailsByGroup, linkHandler, shareListener);
        listView.setGroupIndicator(null);
        listView.setAdapter(inboxAdapter);
        listView.setOnGroupExpandListener(this::collapsePreviousGroup);
    }

    private void initData() {
        groups = new ArrayList<>();
        detailsByGroup = new Hashtable<>();
        button.setOnClickListener(this);
    }

    private void initViews() {
        // Android requires the custom title feature to be requested before setContentView and the
        // title layout to be set after it.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.inbox);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.inbox_title);
        messageView = (TextView) findViewById(R.id.tw_message);
        listView = (ExpandableListView) findViewById(R.id.exp_list_inbox);
        button = (Button) findViewById(R.id.btn_back);
        button.setVisibility(View.VISIBLE);
        // Any failure while creating the callback manager is swallowed, which leaves it null.
        try {
            callbackManager = CallbackManager.Factory.create();
        } catch (ExceptionInInitializerError error) {
        } catch (Exception err) {
        }
    }

////////////// SOCIAL SHARING ////////////////

    private void shareToFacebook(String title, String message) {
        // Shares only when the dialog can show link content, using message as the link URL;
        // otherwise nothing happens, and any exception is only printed.
        try {
            if (ShareDialog.canShow(ShareLinkContent.class)) {
                shareDialog = new ShareDialog(this);
                ShareLinkContent content = new ShareLinkContent.Builder()
                        .setContentTitle(title)
                        .setContentUrl(Uri.parse(message))
                        .build();
                shareDialog.show(content);
            }
        } catch (Exception err) {
            err.printStackTrace();
        }
    }

    private void shareToTwitter(String content) {
        new TweetComposer.Builder(this).text(content).show();
    }

    /**
     * Targets the WhatsApp package directly; when no activity handles the intent, an alert is
     * shown instead.
     */
    private void shareToWhatsapp(String message) {
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setPackage("com.whatsapp");
        sendIntent.setType("text/plain");
        sendIntent.putExtra(android.content.Intent.EXTRA_TEXT, message);
        try {
            startActivity(sendIntent);
        } catch (android.content.ActivityNotFoundException anfe) {
            showDismissableAlert(getString(R.string.app_name), "WhatsApp is not installed in your device.");
        }
    }

    /**
     * The adapter passes a key naming the chosen action. IMAGE opens the image URL without
     * tracking; WHATSAPP, TWITTER, FACEBOOK and SHARE are tracked with the key in the event name;
     * TAG_WEBVIEW_LINK_CLICK is only tracked; other keys are ignored. Facebook gets title and
     * message separately, and the rest get shareMsg: title, a space, message, then a newline and a
     * signature line.
     */
    CredentialsListener shareListener = new CredentialsListener() {
        @Override
        public void onCredentialsSubmitted(String key, String title, String message, String image) {
            String shareMsg = title + " " + message + "\n-- Example Securities";
             if ("IMAGE".equals(key)) {
                openUrl(image);
            } else if ("WHATSAPP".equals(key)) {
                trackScreen("INBOX", "INBOX_SELECTED_SHARE_OPTION_" + key);
                shareToWhatsapp(shareMsg);
            } else if ("TWITTER".equals(key)) {
                trackScreen("INBOX", "INBOX_SELECTED_SHARE_OPTION_" + key);
                shareToTwitter(shareMsg);
            } else if ("FACEBOOK".equals(key)) {
                trackScreen("INBOX", "INBOX_SELECTED_SHARE_OPTION_" + key);
                shareToFacebook(title, message);
            } else if ("SHARE".equals(key)) {
                trackScreen("INBOX", "INBOX_SELECTED_SHARE_OPTION_" + key);
                 Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(Intent.EXTRA_TEXT, shareMsg);
                startActivity(Intent.createChooser(share, "Share Via"));
            } else if ("TAG_WEBVIEW_LINK_CLICK".equals(key)) {
                trackScreen("INBOX", "INBOX_CONTENT_LINK_CLICK");
            }
        }
    };

////////////// VALUE PARSING ////////////////

    private InboxDetail parseDetail(Hashtable row) {
        // Builds the child detail from one server row, fixing the encoding of title and message
        // and unescaping them; an empty message is kept as it is.
        String title = StringUtils.unescape(fixEncoding((String) row.get("TITLE")));
        String body = (String) row.get("MESSAGE");
        if(!"".equals(body))
            body = StringUtils.unescape(fixEncoding(body));

        String action = "";
        String imgUrl = "";
        String imgLink = "";
        String sharable = "";
        String deepLink = "";
        String displayText = "";
        String extraInfo = (String) row.get("EXTRA_INFO");
        // A non-empty EXTRA_INFO is parsed as JSON. optString returns an empty string for missing
        // keys, and invalid JSON leaves every optional field empty.
        if (!"".equals(extraInfo)) {
            String escapedExtra = StringUtils.unescape(fixEncoding(extraInfo));
            try {
                JSONObject extraJson = new JSONObject(escapedExtra);

                action = extraJson.optString("action");
                imgUrl = extraJson.optString("IMG_URL");
                imgLink = extraJson.optString("IMG_LINK");
                sharable = extraJson.optString("SHARABLE");
                deepLink = extraJson.optString("DEEPLINK_URI");
                displayText = extraJson.optString("DISPLAY_TEXT");
            } catch (JSONException err) {
                err.printStackTrace();
            }
        }

        InboxDetail detail = new InboxDetail();
        detail.setTitle(title);
        detail.setMessage(body);
        detail.setAction(action);
        detail.setImageUrl(imgUrl);
        detail.setImageLink(imgLink);
        detail.setSharable(sharable);
        detail.setDeepLink(deepLink);
        detail.setDisplayText(displayText);

        return detail;
    }

    /**
     * Builds the group header from the same row that parseDetail reads.
     */
    private InboxGroup parseGroup(Hashtable row) {
        String title = StringUtils.unescape(fixEncoding((String) row.get("TITLE")));
        String date = StringUtils.unescape(fixEncoding((String) row.get("DATE")));
        String id = (String) row.get("MSG_ID");
        String isRead = (String) row.get("IS_READ");

        InboxGroup group = new InboxGroup();
        group.setTitle(title);
        group.setDate(date);
        group.setMsgId(id);
        group.setIsRead(isRead);

        // The null check comes first, so a screen opened without a push highlights no group.
        boolean isSelected = pushMsgId != null && id.equals(pushMsgId);
        group.setHighlighted(isSelected);
        return group;
    }

    @Override
    protected void handleError(int code, String msg, ExternalModifiers modifiers) {
        dismissProgressDialog();
        if (groups.isEmpty()) {
            listView.setVisibility(View.GONE);
            messageView.setVisibility(View.VISIBLE);
            messageView.setText(msg);
        }
        String status = (String) modifiers.getModifier("SESSION_ACTIVE");
        if (status == null || "".equals(status)) status = "";

        boolean loggedIn = AccountDetails.getInstance(context).isUserLoggedIn();
        if (loggedIn) {
            if ("FALSE".equalsIgnoreCase(status)) {
                listView.setVisibility(View.GONE);
                forceLogout();
            } else {
                sessionStatus = "TRUE";
            }
        }
    }

    @Override
    protected void handleResponse(ResponseParser value) {
        dismissProgressDialog();
        if (value == null) {
            listView.setVisibility(View.GONE);
            messageView.setVisibility(View.VISIBLE);
            messageView.setText(getResources().getString(R.string.inbox_empty));
            boolean loggedIn = AccountDetails.getInstance(context).isUserLoggedIn();
            if (loggedIn) sessionStatus = "TRUE";
            return;
        } else {
            super.handleResponse(value);
        }

        int res = value.getResponseCode();
        if (592 == res) {
            Hashtable<String, String> ext = (Hashtable) value.getValue("External Modifier");
            String reqId = (String) ext.get("REQUEST_FOR");

            if ("INBOX_MSG".equals(reqId)) {
                Hashtable<String, Hashtable> values = (Hashtable) value.getValue("VALUES");
                // The flag is copied from this reply before any other check, so it governs later
                // back and link navigation even when the list is empty.
                sessionStatus = (String) ext.get("SESSION_ACTIVE");
                if (values.size() == 0) {
                    listView.setVisibility(View.GONE);
                    messageView.setVisibility(View.VISIBLE);
                    messageView.setText(getResources().getString(R.string.inbox_empty));
                    boolean loggedIn = AccountDetails.getInstance(context).isUserLoggedIn();
                    if (loggedIn) {
                        if ("FALSE".equalsIgnoreCase(sessionStatus)) {
                            listView.setVisibility(View.GONE);
                            forceLogout();
                        } else {
                            sessionStatus = "TRUE";
                        }
                    }
                    return;
                }

                boolean loggedIn = AccountDetails.getInstance(context).isUserLoggedIn();
                // A logged-in user whose flag is FALSE is logged out before the collections are
                // touched.
                if (loggedIn && "FALSE".equalsIgnoreCase(sessionStatus)) {
                    listView.setVisibility(View.GONE);
                    forceLogout();
                    return;
                }

                // Rows are added in the Hashtable's enumeration order with no sorting, and each
                // group is paired with the detail parsed from the same row.
                groups.clear();
                detailsByGroup.clear();

                Enumeration<String> keys = values.keys();
                while (keys.hasMoreElements()) {
                    String key = keys.nextElement();
                    Hashtable row = values.get(key);
                    InboxGroup group = parseGroup(row);
                    InboxDetail detail = parseDetail(row);
                    groups.add(group);
                    detailsByGroup.put(group, detail);
                }
                inboxAdapter.notifyDataSetChanged();

            } else if ("MARK_READ".equals(reqId)) {

                // The first header is the status, and the reply is applied to the group at
                // expandedIndex, which is taken to be the message that was sent.
                String[] headers = (String[]) value.getValue("HEADERS");
                String status = headers[0];
                InboxGroup group = (InboxGroup) inboxAdapter.getGroup(expandedIndex);

                // OK changes a read flag of N to Y and clears the resend flag, while other read
                // values are left as they are.
                if ("OK".equals(status)) {
                    markReadResent = false;
                    if ("N".equals(group.getIsRead())) {
                        group.setIsRead("Y");
                    }
                } else if (!markReadResent) {
                    // A status other than "OK" sends the mark-read request once more, for the
                    // expanded group's message.
                    markReadResent = true;
                    fetchAndOpen(group.getMsgId());
                } else {
                    markReadResent = false;
                }
            }
        }
    }

    /**
     * Stops the session timer and the streamer first. With a push id, login opens directly with
     * the invalid-session message and username; otherwise result code 230 goes back to the caller
     * with that message. Both paths clear singletons and reset the disclaimer preference to false.
     */
    public void forceLogout() {
        stopSessionTimer();
        releaseStreamer();

        if (pushMsgId != null) {
            Intent intent = new Intent(this, BrokerLogin.class);
            intent.putExtra("isInvalidSession", true);
            intent.putExtra("invalidSessionMessage", StringUtils.unescape(getResources().getString(R.string.msg_invalid_session)));
            // The username is read into the intent before clearSingletons runs on the next lines.
            intent.putExtra("user_name", BrokerSession.getInstance(context).getUsername());
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            clearSingletons();
            startActivity(intent);
            finish();
            TransitionHelper.overrideTransition(context, 2130772004, 0);
        } else {
            clearSingletons();
            Intent intent = new Intent();
            intent.putExtra("invalidSessionMessage", StringUtils.unescape(getResources().getString(R.string.msg_invalid_session)));
            Log.e("isTaskRoot", " : " + isTaskRoot());
            setResult(230, intent);
            finish();
        }
        new PreferenceStore(context).putBoolean("us_disclaimer_key", false);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A child that returns 230 logs this screen out too and passes 230 back with the child's
        // data.
        if (resultCode == 230) {
            forceLogout();
            setResult(230, data);
            finish();
        }
        // Results are forwarded to the Facebook callback manager only when it was created.
        if (callbackManager != null) {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // If the app was already running or the user is logged in, handleBackNavigation decides;
        // otherwise the splash screen restarts the app. The same logic backs the on-screen back
        // button in onClick.
        boolean loggedIn = AccountDetails.getInstance(context).isUserLoggedIn();
        if (appRunning || loggedIn) {
            handleBackNavigation();
        } else {
            openSplash();
        }
        TransitionHelper.overrideTransition(context, 0, 2130772006);
    }

    @Override
    public void onClick(View v) {
        // The back button is the only view registered with this listener.
        if (R.id.btn_back == v.getId()) {
            boolean loggedIn = AccountDetails.getInstance(context).isUserLoggedIn();
            if (appRunning || loggedIn) {
                handleBackNavigation();
            } else {
                openSplash();
            }
            TransitionHelper.overrideTransition(context, 0, 2130772006);
        }
    }
}
