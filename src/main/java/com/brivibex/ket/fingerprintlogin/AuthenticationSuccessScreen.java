/*
 * Shows a success message with a single button that moves the user on. onCreate reads the launch
 * extras before building the views, so the routing fields are filled before the button can be
 * pressed. When the inherited launched flag is set, the button logs a settings event, returns
 * result 202 and closes the screen. Otherwise it opens the HOME activity through launchScreen,
 * which forwards the username and either the DATA_FROM_SGX_APP payload or the inbox deep-link
 * details.
 */
package com.brivibex.ket.fingerprintlogin;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.brivibex.data.BrokerSession;
import com.brivibex.ket.R;
import com.brivibex.ket.ui.KETTextView;

import app.ui.ActivityRouter;
import app.ui.SecureActivity;
import app.ui.TransitionHelper;
import v4.CustomTypefaceSpan;

public class AuthenticationSuccessScreen extends SecureActivity {

    private String username;
    private Button fingerprintButton;
    private boolean isLinkFromInbox = false, fromLandingScreen = false;
    /**
     * Routing values copied from the launch intent; they stay null or false when the intent
     * carries no extras.
     */
    private String menuKey, destinationClass, selectedCountry, symbol, description, articleId, deepLinkData,sgxData,onClickAction,category;

    private void readIntentExtras() {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            menuKey = extras.getString("MENU_KEY");
            // sgxData defaults to empty. When it is non-empty, the inbox and deep-link extras
            // below are not read, so isLinkFromInbox stays false and launchScreen forwards only
            // the SGX payload and MENU_KEY.
            sgxData = extras.getString("DATA_FROM_SGX_APP", "");
            // Falls back to the session's username when the extra is absent.
            username = extras.getString("username", BrokerSession.getInstance(context).getUsername());
            if((sgxData == null) || ("".equals(sgxData))) {
                isLinkFromInbox = extras.getBoolean("IS_LINK_FROM_INBOX");
                destinationClass = extras.getString("DESTINATION_CLASS");
                category = extras.getString("category");
                selectedCountry = extras.getString("selected_country");
                symbol = extras.getString("symbol");
                description = extras.getString("description");
                articleId = extras.getString("article_id");
                onClickAction = extras.getString("on_click");
                fromLandingScreen = extras.getBoolean("from_landing_screen");
                deepLinkData = extras.getString("DEEP_LINK_DATA");
            }
        }
    }

    private void setupMessageText() {
        TextView messageText = (KETTextView) findViewById(R.id.message_text);
        SpannableString message = new SpannableString(getString(R.string.fingerprint_login_success_message));
        // The spans assume the message resource splits at index 26. Characters 0 to 25 get the
        // semibold face and white colour, and characters from 27 onward get the bold face. A
        // resource shorter than 27 characters makes setSpan throw IndexOutOfBoundsException.
        message.setSpan(new CustomTypefaceSpan("", loadTypeface(getString(R.string.reg_semibold_font))), 0, 26, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        message.setSpan(new CustomTypefaceSpan("", loadTypeface(getString(R.string.reg_bold_font))), 27, message.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        message.setSpan(new ForegroundColorSpan(Color.WHITE), 0, 26, 0);
        messageText.setText(message);
        fingerprintButton.setTypeface(loadTypeface(getString(R.string.reg_font)));
    }

    /**
     * Low-density screens get fixed smaller sizes: 12 for the button and second line, and 24 for
     * the main message.
     */
    private void adjustTextSizes() {
        fingerprintButton.setTextSize(12);
        TextView messageText = (TextView) findViewById(R.id.message_text);
        messageText.setTextSize(24);
        messageText = (TextView) findViewById(R.id.message_text_2);
        messageText.setTextSize(12);
    }

    private void initViews() {
        // requestWindowFeature must be called before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.fingerprint_login_authentication_success_screen);
        Button backButton = (Button) findViewById(R.id.backButton);
        backButton.setVisibility(View.GONE);
        fingerprintButton = (Button) findViewById(R.id.fingerprintButton);
        fingerprintButton.setOnClickListener(fingerprintClickListener);
        setupMessageText();

        if (isLowDensity()) {
            adjustTextSizes();
        }
    }

    View.OnClickListener fingerprintClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // launched also maps to SOURCE_SCREEN HELP_AND_SETTINGS in launchScreen; in that case
            // no new screen starts, and result 202 tells the caller what happened.
            if (launched) {
                logScreenEvent("SETTINGS_FINGERPRINT_ACTIVATED");
                setResult(202);
                finish();
                TransitionHelper.overrideTransition(AuthenticationSuccessScreen.this, R.anim.slide_down, 0);
            } else {
                logScreenEvent("LOGIN_FINGERPRINT_ACTIVATED");
                launchScreen(ActivityRouter.getActivityClass("HOME"));
                savePrefVersion();
            }
        }
    };

    /**
     * Builds the intent for the next screen, carrying the username and SOURCE_SCREEN, plus
     * whichever routing extras were read at launch.
     */
    protected void launchScreen(Class<?> _class) {
        Intent loginIntent = new Intent(this, _class);
        loginIntent.putExtra("username", username);
        loginIntent.putExtra("SOURCE_SCREEN", launched ? "HELP_AND_SETTINGS" : "LOGIN");
        if(sgxData != null && !"".equals(sgxData)) {
            loginIntent.putExtra("DATA_FROM_SGX_APP", sgxData);
            loginIntent.putExtra("MENU_KEY", menuKey);
        }
        if (isLinkFromInbox) {
            loginIntent.putExtra("IS_LINK_FROM_INBOX", true);
            loginIntent.putExtra("MENU_KEY", menuKey);
            loginIntent.putExtra("DEEP_LINK_DATA", deepLinkData);
            // MKTTALK links with a Stock or Research category, compared ignoring case, forward
            // symbol and description; other categories forward the landing-screen flag and click
            // action. Every MKTTALK link also carries destination, article id, category and
            // country. Any other menu key is forwarded as the DESTINATION_CLASS itself.
            if ("MKTTALK".equals(menuKey)) {
                if ("Stock".equalsIgnoreCase(category) || "Research".equalsIgnoreCase(category)) {
                    loginIntent.putExtra("symbol", symbol);
                    loginIntent.putExtra("description", description);
                } else {
                    loginIntent.putExtra("from_landing_screen", fromLandingScreen);
                    loginIntent.putExtra("on_click", onClickAction);
                }
                loginIntent.putExtra("DESTINATION_CLASS", destinationClass);
                loginIntent.putExtra("article_id", articleId);
                loginIntent.putExtra("category", category);
                loginIntent.putExtra("selected_country", selectedCountry);
            } else {
                loginIntent.putExtra("DESTINATION_CLASS", menuKey);
            }
            // Cleared so that another launchScreen call on this instance does not forward the
            // inbox link again.
            isLinkFromInbox = false;
        }
        startActivity(loginIntent);
        // finish runs right after startActivity so this screen leaves the back stack; the override
        // replaces the default transition with a slide-down.
        finish();
        TransitionHelper.overrideTransition(this, R.anim.slide_down, 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        readIntentExtras();
        initViews();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Never calls super.onKeyDown, so no key press gets Activity's default key-down handling
        // here.
        return false;
    }
}
