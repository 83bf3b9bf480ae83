/*
 * Shows a server-supplied disclaimer page in a WebView and turns the user's answer into a
 * follow-up request, then routes to the next screen. onCreate calls initViews, which requests the
 * status before readIntentExtras fills the routing fields. A 592 reply tagged GET_1FA loads the
 * returned HTML, whose script reports back through jsCallback. A RESULT of "0" with an ACT sends
 * that action to the server, and an "OK" reply runs proceedAfterAuth. proceedAfterAuth either logs
 * out, re-registers with stored credentials, or opens the fingerprint or home screen, and
 * startActivityWithTransition forwards the intent extras.
 */
package com.brivibex.ket.login;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.RelativeLayout;

import auth.DataLoader;
import log.Logger;

import com.brivibex.ket.MigrationHandler;
import com.brivibex.ket.R;
import com.brivibex.ket.account.AccountDetails;
import com.brivibex.ket.fingerprintlogin.AuthenticationSuccessScreen;
import com.brivibex.ket.fingerprintlogin.FingerprintAuthScreen;
import com.brivibex.ket.ui.KETTextView;
import com.brivibex.parser.responses.ResponseParser;
import com.brivibex.parser.util.ExternalModifiers;
import com.brivibex.parser.util.StringUtils;

import java.util.HashMap;
import java.util.Hashtable;

import org.json.JSONException;
import org.json.JSONObject;

import app.ui.StatusListener;
import app.ui.ActivityRouter;
import app.ui.BaseMenuActivity;
import app.ui.TransitionHelper;

public class OneFAScreen extends BaseMenuActivity implements View.OnClickListener{

	private WebView webView;
	private RelativeLayout overlayLayout;
	private Button actionButton;

	private boolean isLinkFromInbox = false;
	private boolean fromLandingScreen = false;

	/**
	 * Set by handleError from the failed request's REQUEST_FOR modifier; onNeutralButton reads it
	 * to decide which request to retry, and a null value retries the disclaimer request.
	 */
	private String requestType;
	/**
	 * Set only by declineAndReload, so that the next "OK" disclaimer reply logs out instead of
	 * moving on; proceedAfterAuth clears it after calling logout.
	 */
	private boolean logoutRequested;
	/**
	 * Becomes true in onPageFinished; until then a tap reloads the page instead of calling into
	 * its script.
	 */
	private boolean pageLoaded;
	/**
	 * Written by the script callback; action is also resent unchanged when the user retries after
	 * an error.
	 */
	private String resultCode, action;

	private boolean firstTime;
	private String sgxAppData;
	private String menuKey;
	private HashMap touchIdData;
	private String username;
	private String destinationClass;
	private String category;
	private String selectedCountry;
	private String symbol;
	private String description;
	private String articleId;
	private String onClickAction;
	/**
	 * Raised when the no-fingerprint dialog is shown, so that onDismissed opens the home screen
	 * exactly once afterwards.
	 */
	private boolean homeRedirectPending;

	private String deepLinkData;


	/**
	 * The page reaches this object under the name "Android" and passes a JSON string. For example
	 * {"RESULT":"0","ACT":"Y"} sends requestDisclaimer("Y"), {"RESULT":"5"} shows an error dialog
	 * whose text is "5", and unparsable JSON is only printed.
	 */
	StatusListener jsCallback = new StatusListener() {
		@Override
		@JavascriptInterface
		public void statusOfTC(String status) {

			Logger.log("1FA CALLBACK FROM JS --->> " + status);
			if(status != null && !status.isEmpty()) {
				try {
					JSONObject jsonObject = new JSONObject(status);

					resultCode = jsonObject.optString("RESULT");
					action = jsonObject.optString("ACT");
					// optString returns "" for a missing key, so the empty checks cover absent
					// fields; RESULT "0" without ACT does nothing.
					if (resultCode != null && !resultCode.isEmpty() && "0".equals(resultCode)) {
						if (action != null && !action.isEmpty()) {
							loadOneFaStatusWithAction();
						}
					} else if (resultCode != null && !resultCode.isEmpty()) {
						showErrorDialog(getString(R.string.alert_dialog_one_fa_default_title), resultCode);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}

	};


	/**
	 * Handed to MigrationHandler in logout; any message it receives sets result 160 and closes
	 * this screen.
	 */
	private Handler logoutHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			setResult(160);
			finish();
		}
	};

	/**
	 * The first HEADERS entry holds the page template, which is passed through fixEncoding and
	 * then StringUtils.unescape before it is shown.
	 */
	private void handleGetOneFaResponse(ResponseParser responseParser){
		String[] response = (String[]) responseParser.getValue("HEADERS");
		if (response == null || response[0].isEmpty()) {
			showErrorDialog(getString(R.string.alert_dialog_one_fa_default_title), "Please try again.");
			return;
		}

		String getOneFaHtmlTemplate = response[0];
		getOneFaHtmlTemplate = String.valueOf(StringUtils.unescape(fixEncoding(getOneFaHtmlTemplate)));
		loadWebContent(getOneFaHtmlTemplate);
	}

	/**
	 * The fingerprint flag is set only together with a saved token. Only a non-empty token is
	 * saved and opens the success screen.
	 */
	private void handleRegisterResponse(ResponseParser responseParser){

		String[] encryptedAuthToken = (String[]) responseParser.getValue("HEADERS");
		String authToken = encryptedAuthToken != null ? encryptedAuthToken[0] : null;

		if(authToken != null && !"".equals(authToken)) {

			Logger.log("Auth Token received");
			AccountDetails.getInstance(context).setFingerprintActivatedFlag(true);
			AccountDetails.getInstance(context).saveAuthToken(authToken);
			// An empty or missing token leaves the screen unchanged and shows no dialog.
			startActivityWithTransition(AuthenticationSuccessScreen.class);
		}

	}

	/**
	 * Reply to requestDisclaimer: "OK" continues, any other non-empty first entry becomes the
	 * dialog text, and a missing or empty one gives a generic retry prompt.
	 */
	private void handleDisclaimerResponse(ResponseParser responseParser) {
		String[] data = (String[]) responseParser.getValue("HEADERS");
		if(data == null || "".equals(data[0])){
			showErrorDialog(getString(R.string.alert_dialog_one_fa_default_title), "Please try again.");
			return;
		}

		if ("OK".equals(data[0]) ) {
			proceedAfterAuth();
		}else{
			showErrorDialog(getString(R.string.alert_dialog_one_fa_default_title), data[0]);
		}
	}

	/**
	 * Sends the action "N"; logoutRequested must be set before the request so that the server's
	 * "OK" leads to logout.
	 */
	private void declineAndReload() {
		logoutRequested = true;
		action = "N";
		loadOneFaStatusWithAction();
	}

	/**
	 * Example: firstTime true with fingerprint shown, hardware present, permission granted and a
	 * finger enrolled opens FingerprintAuthScreen. firstTime true with no finger enrolled shows
	 * the blocking dialog and defers home to onDismissed. Any other case, including firstTime
	 * false, opens home.
	 */
	private void proceedAfterAuth() {
		if (logoutRequested) {
			logout();
			logoutRequested = false;
		} else {
			if (touchIdData != null && !touchIdData.isEmpty()) {
				loginWithStoredCredentials();
			} else {
				Class nextActivity;
				if (!shouldHideFingerprint() && isFingerprintHardwareAvailable() && canUseFingerprintPermission() && hasEnrolledFingerprints() && firstTime) {
					nextActivity = FingerprintAuthScreen.class;
				} else {
					if(!hasEnrolledFingerprints() && firstTime) {
						homeRedirectPending = true;
						savePrefVersion();
						showBlockingErrorDialog(getString(R.string.alert_dialog_one_fa_default_title), getString(R.string.no_fingerprint_hardware_message));
						return;
					}
					nextActivity = ActivityRouter.getActivityClass("HOME");
				}
				startActivityWithTransition(nextActivity);

					TransitionHelper.overrideTransition(this, R.anim.splashfadein, 0);
			}
		}
	}


	/**
	 * Inbox-link extras are read only when DATA_FROM_SGX_APP is absent or empty; the getString
	 * default turns a missing value into "".
	 */
	private void readIntentExtras() {
		Bundle data = getIntent().getExtras();
		if(data != null) {
			touchIdData = (HashMap) data.getSerializable("TOUCH_ID_DATA");
			isLinkFromInbox = data.getBoolean("IS_LINK_FROM_INBOX");
			firstTime = data.getBoolean("IS_FIRST_TIME");
			sgxAppData = data.getString("DATA_FROM_SGX_APP", "");
			menuKey = data.getString("MENU_KEY");
			if(sgxAppData == null || "".equals(sgxAppData)){
				// Read the extras of a link opened from the inbox
				if(isLinkFromInbox) {
					destinationClass = data.getString("DESTINATION_CLASS");
					category = data.getString("category");
					selectedCountry = data.getString("selected_country");
					symbol = data.getString("symbol");
					description = data.getString("description");
					articleId = data.getString("article_id");
					onClickAction = data.getString("on_click");
					fromLandingScreen = data.getBoolean("from_landing_screen");
					deepLinkData = data.getString("DEEP_LINK_DATA");
				}
			}
		}
	}
	
	/**
	 * method to load the 1FA disclaimer in WebView
	 * */
	@SuppressLint({ "SetJavaScriptEnabled", "NewApi", "DefaultLocale" })
	private void loadWebContent(String data) {
		
		// The view starts GONE in initViews and becomes visible only once content arrives.
		webView.setVisibility(View.VISIBLE);
		webView.setBackgroundColor(Color.TRANSPARENT);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.addJavascriptInterface(jsCallback, "Android");
		webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
		webView.clearCache(true);
		webView.getSettings().setPluginState(WebSettings.PluginState.ON_DEMAND);
		webView.getSettings().setDomStorageEnabled(false);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);

		webView.setWebViewClient(new WebViewClient(){
			@Override
			public void onPageFinished(WebView view, String url) {
				pageLoaded = true;
				super.onPageFinished(view, url);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Every navigation inside the page is handed to an ACTION_VIEW intent; returning
				// true keeps the WebView on the template.
				Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				startActivity(browserIntent);
				return true;
			}
		});

		String mimeType = "text/html";
		String encoding = "UTF-8";
		// The template is loaded as UTF-8 HTML with no base URL, so it has no origin to resolve
		// relative links against.
		webView.loadDataWithBaseURL(null, data, mimeType, encoding, null);
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
	}
	
	/**
	 * Login status is cleared before migration starts; logoutHandler finishes the screen when
	 * migration reports back.
	 */
	private void logout() {
		showProgressDialog("Logging out...", true);
		AccountDetails.getInstance(context).setLoginStatus(false);
		MigrationHandler migrationHandler = new MigrationHandler(logoutHandler, context);
		migrationHandler.migrate();
	}
	
	/**
	 * The reply comes back to handleResponse, which sends GET_1FA replies to
	 * handleGetOneFaResponse.
	 */
	private void loadOneFaStatus(){
		showProgressDialog("Loading", false);
		OneFactorRequest request = new OneFactorRequest(messageHandler, context);
		request.requestOneFactorStatus();
	}

	/**
	 * Shared by the script callback, declineAndReload and the retry button; it always sends the
	 * current action field.
	 */
	private void loadOneFaStatusWithAction(){
		showProgressDialog("Loading", false);
		OneFactorRequest request = new OneFactorRequest(messageHandler, context);
		request.requestDisclaimer(action);
	}

	/**
	 * encryptedParams is passed to register after putEncryptedCredentials; the REGISTER reply is
	 * handled by handleRegisterResponse.
	 */
	private void loginWithStoredCredentials() {
		username = (String)touchIdData.get("username");
		String password = (String)touchIdData.get("password");
		putEncryptedCredentials(username, password);
		showProgressDialog("Loading...", false);
		DataLoader dl = new DataLoader(messageHandler, context);
		dl.register(encryptedParams);
	}

	/**
	 * Runs the page's checkTC function once the page has finished loading; before that it reloads
	 * the page instead.
	 */
	private void refreshOrCheckTerms(){
		if(pageLoaded) {
			webView.loadUrl("javascript:checkTC()");
		}else{
			webView.reload();
		}
	}

	/**
	 * The custom title feature has to be requested before setContentView, and its layout set after
	 * it.
	 */
	private void initViews(){
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.screen_one_fa);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.custom_title);

		KETTextView headerText = (KETTextView) findViewById(R.id.header_text);
		headerText.setText(R.string.disclaimer_title);

		webView = (WebView)findViewById(R.id.disclaimer_web_view);
		webView.setVisibility(View.GONE);

		overlayLayout = (RelativeLayout)findViewById(R.id.screen_one_fa_layout);
		actionButton = (Button) findViewById(R.id.screen_one_fa_action);
		actionButton.setTypeface(loadTypeface(getString(R.string.kettypeface_circularstd_medium)));
		actionButton.setOnClickListener(this);

		overlayLayout.setOnClickListener(this);

		// Sent before onCreate reaches readIntentExtras.
		loadOneFaStatus();
	}

	/**
	 * The flag is cleared before launching, so a later dismissal does not open home a second time.
	 */
	@Override
	protected void onDismissed() {
		if (homeRedirectPending) {
			homeRedirectPending = false;
			startActivityWithTransition(ActivityRouter.getActivityClass("HOME"));
			TransitionHelper.overrideTransition(this, R.anim.splashfadein, 0);
		}
	}
	
	/**
	 * Retry button of the neutral alert from handleError: GET_1FA fetches the status again,
	 * anything else resends the disclaimer with the current action.
	 */
	@Override
	protected void onNeutralButton() {
		if("GET_1FA".equals(requestType)) {
			loadOneFaStatus();
		} else {
			loadOneFaStatusWithAction();
		}
	}

	/**
	 * Builds the next screen's intent and finishes this one. For an inbox link with menu key
	 * MKTTALK, a Stock or Research category carries symbol and description, while other categories
	 * carry from_landing_screen and on_click. Any other menu key is sent as DESTINATION_CLASS.
	 * isLinkFromInbox is cleared so the link is forwarded at most once.
	 */
	@Override
	protected void startActivityWithTransition(Class activity) {
		Intent intent = new Intent(this, activity);
		intent.putExtra("IS_FIRST_TIME", firstTime);
		intent.putExtra("SOURCE_SCREEN", "LOGIN");

		if(sgxAppData != null && !"".equals(sgxAppData)){

			// Launching from SGX app.
			intent.putExtra("DATA_FROM_SGX_APP", sgxAppData);
			intent.putExtra("MENU_KEY", menuKey);
		}
		if(isLinkFromInbox){
			intent.putExtra("IS_LINK_FROM_INBOX", true);
			intent.putExtra("MENU_KEY", menuKey);

			intent.putExtra("DEEP_LINK_DATA", deepLinkData);
			if("MKTTALK".equals(menuKey)){

				// Redirect from MKTTALK.
				if("Stock".equalsIgnoreCase(category) || "Research".equalsIgnoreCase(category)){
					intent.putExtra("symbol", symbol);
					intent.putExtra("description", description);
				}else{
					intent.putExtra("from_landing_screen", fromLandingScreen);
					intent.putExtra("on_click", onClickAction);
				}
				intent.putExtra("DESTINATION_CLASS", destinationClass);
				intent.putExtra("article_id", articleId);
				intent.putExtra("category", category);
				intent.putExtra("selected_country", selectedCountry);
			}else{
				intent.putExtra("DESTINATION_CLASS", menuKey);
			}
			isLinkFromInbox = false;
		}
		startActivity(intent);
		finish();
		TransitionHelper.overrideTransition(this, R.anim.splashfadein, 0);
	}
	
	/**
	 * An empty modifier ("{}") leaves requestType as it was. Codes 622 and 658 show a retry alert
	 * only when there is a message; with no message nothing is shown, and other codes go to the
	 * base class.
	 */
	@Override
	protected void handleError(int errorCode, String message, ExternalModifiers modifier) {
		if(modifier != null){
			if(!"{}".equals(modifier.toString())){
				if("GET_1FA".equals(modifier.getModifier("REQUEST_FOR"))){
					requestType = "GET_1FA";
				}else if("INDICATE_DISCLAIMER".equals(modifier.getModifier("REQUEST_FOR"))) {
					requestType = "INDICATE_DISCLAIMER";
				}
			}
		}
		if(errorCode == 622 || errorCode == 658) {
			if(message == null || "".equals(message)){
				return;
			}
			showNeutralAlert(getString(R.string.alert_dialog_one_fa_default_title), message, getString(R.string.alert_dialog_neutral_button));
		} else {
			super.handleError(errorCode, message, modifier);
		}
	}
	
	/**
	 * The progress dialog is dismissed first, and only 592 replies are routed, by their
	 * REQUEST_FOR value.
	 */
	@Override
	protected void handleResponse(ResponseParser responseParser) {
		dismissProgressDialog();
		super.handleResponse(responseParser);
		
		if(592 == responseParser.getResponseCode()) {
			Hashtable extMod = (Hashtable)responseParser.getValue("External Modifier");
			String requestFor = (String)extMod.get("REQUEST_FOR");

			if ("GET_1FA".equals(requestFor)) {
				handleGetOneFaResponse(responseParser);
			} else if ("INDICATE_DISCLAIMER".equals(requestFor)) {
				handleDisclaimerResponse(responseParser);
			} else if("REGISTER".equals(requestFor)){
				handleRegisterResponse(responseParser);
			}
		}
	}

	/**
	 * initViews runs first, so the status request is already sent when the extras are read.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initViews();
		readIntentExtras();
	}
	
	/**
	 * Back never closes the screen; showDialog(444) makes Android call onCreateDialog(444).
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(KeyEvent.KEYCODE_BACK == keyCode) {
			// logout confirmation dialog
			showDialog(444);
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
			case 444:
				dialog = createLogoutDialog();
				WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
				params.windowAnimations = R.style.PopupMenuAnimation;
				break;
			default:
				dialog = super.onCreateDialog(id);
		}
		return dialog;
	}

	/**
	 * Confirming sends the decline action; the actual logout happens when the server answers "OK".
	 */
	@Override
	protected void onLogoutConfirmed() {
		super.onLogoutConfirmed();
		declineAndReload();
	}

	/**
	 * Every listed menu item is hidden while this screen is shown.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		menu.findItem(R.id.refresh).setVisible(false);
		menu.findItem(R.id.search).setVisible(false);
		menu.findItem(R.id.settings).setVisible(false);
		menu.findItem(R.id.switch_account).setVisible(false);
		menu.findItem(R.id.manage).setVisible(false);
		return true;
	}

	/**
	 * 230 passes the data on to the caller; 161 releases the streamer, sets 161 and exits the app;
	 * 160 releases and finishes without setting a result.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		if(resultCode == 230) {
            setResult(230, data);
            finish();
        } else if(resultCode == 161) {
			releaseStreamer();
			setResult(161);
			finish();
			exitApplication();
		} else if(resultCode == 160) {
			releaseStreamer();
			finish();
		}
		
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * The action button and the background overlay both trigger the same check.
	 */
	@Override
	public void onClick(View v) {
		
		switch(v.getId()) {
			case R.id.screen_one_fa_action:
			case R.id.screen_one_fa_layout:
				refreshOrCheckTerms();
				break;

			default:
				break;
		}
		
	}
}
