/*
 * Shows a fingerprint-login prompt and sends the user on to the next screen. onCreate reads intent
 * extras into fields, builds the layout, then styles the texts and wires both buttons. openScreen
 * copies the saved extras into the next screen's intent and finishes this activity. It forwards
 * either the DATA_FROM_SGX_APP payload or the inbox deep-link fields, because the inbox fields are
 * read only when that payload is empty. Outside the first-time flow, Back and the primary button
 * (for a user not logged in) close the screen through finishWithSuccess.
 */
package com.brivibex.ket.fingerprintlogin;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.brivibex.data.BrokerSession;
import com.brivibex.ket.R;
import com.brivibex.ket.account.AccountDetails;
import com.brivibex.ket.ui.KETTextView;

import app.ui.ActivityRouter;
import app.ui.SecureActivity;
import app.ui.TransitionHelper;
import v4.CustomTypefaceSpan;

public class FingerprintAuthScreen extends SecureActivity implements
        View.OnClickListener {

    private TextView linkTextView;
    private Button primaryButton;
    private Button secondaryButton;
    private boolean isLinkFromInbox = false;
    private boolean fromLandingScreen = false;
    /**
     * These are filled only for inbox links and are passed on unchanged by openScreen.
     */
    private String destinationClass, symbol, description, article_id, category, selected_country, onClickAction, deepLinkData;
    private String menuKey;
    private String sgxAppData;
    private String username;
    private boolean firstTime;

    /**
     * When extras are null, every field keeps its default, including a null username. The
     * two-argument getString returns the fallback only when the key is absent or maps to null, so
     * the session username is used only in that case.
     */
    private void readIntentExtras() {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            menuKey = extras.getString("MENU_KEY");
            sgxAppData = extras.getString("DATA_FROM_SGX_APP", "");
            username = extras.getString("username", BrokerSession.getInstance(context).getUsername());
            // The inbox fields are read only when no payload arrived, so a payload takes priority
            // over an inbox link.
            if (sgxAppData == null || "".equals(sgxAppData)) {
                isLinkFromInbox = extras.getBoolean("IS_LINK_FROM_INBOX");
                firstTime = extras.getBoolean("IS_FIRST_TIME");
                if (isLinkFromInbox) {
                    destinationClass = extras.getString("DESTINATION_CLASS");
                    category = extras.getString("category");
                    selected_country = extras.getString("selected_country");
                    symbol = extras.getString("symbol");
                    description = extras.getString("description");
                    article_id = extras.getString("article_id");
                    onClickAction = extras.getString("on_click");
                    fromLandingScreen = extras.getBoolean("from_landing_screen");
                    deepLinkData = extras.getString("DEEP_LINK_DATA");
                }
            }

        }
    }

    /**
     * The link string must be at least 57 characters long, and the headline string at least 27, or
     * setSpan throws IndexOutOfBoundsException.
     */
    private void setupLinkText() {
        String linkHere = context.getResources().getString(
                R.string.fingerprint_auth_link_text);
        SpannableString spannableString = new SpannableString(
                linkHere);
        ClickableSpan linkClickableSpan = new ClickableSpan() {

            @Override
            public void onClick(View widget) {
                Uri uri = Uri.parse(getString(R.string.fingerprint_auth_link));
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // The colour is set after the super call so it replaces the default link colour
                // that super applies.
                super.updateDrawState(ds);
                ds.setUnderlineText(true);

                ds.setColor(getResources().getColor(R.color.replay_sub_header));
            }
        };

        // The link covers the text from offset 57 to the end
        spannableString.setSpan(
                linkClickableSpan,
                57,
                spannableString.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

        // LinkMovementMethod is required for the ClickableSpan to receive taps. The transparent
        // highlight hides the tap highlight on the link.
        linkTextView.setMovementMethod(LinkMovementMethod.getInstance());
        linkTextView.setText(spannableString);
        linkTextView.setHighlightColor(getResources().getColor(
                R.color.transparent));

        TextView welcomeText = (KETTextView) findViewById(R.id.fingerprint_auth_headline);

        SpannableString welcomeSS = new SpannableString(
                getString(R.string.activate_fingerprint));

        // The flag value 34 equals SPAN_EXCLUSIVE_INCLUSIVE. The two typeface ranges stop at 26
        // and start at 27, so the character at index 26 gets neither typeface.
        welcomeSS.setSpan(new CustomTypefaceSpan("", loadTypeface(getString(R.string.font_roboto_medium))), 0, 26, 34);
        welcomeSS.setSpan(new CustomTypefaceSpan("", loadTypeface(getString(R.string.font_roboto_regular))), 27, welcomeSS.length(), 34);
        welcomeSS.setSpan(new ForegroundColorSpan(Color.WHITE), 27, welcomeSS.length(), 0);

        welcomeText.setText(welcomeSS);

        primaryButton.setTypeface(loadTypeface(getString(R.string.font_bold)));
        secondaryButton.setTypeface(loadTypeface(getString(R.string.font_bold)));
    }

    /**
     * This runs only on low-density screens. The one-argument setTextSize interprets its value in
     * sp.
     */
    private void applyTextSizes() {
        linkTextView.setTextSize(10.0F);
        primaryButton.setTextSize(12.0F);
        secondaryButton.setTextSize(12.0F);

        TextView headline = (TextView) findViewById(R.id.fingerprint_auth_headline);
        headline.setTextSize(24.0F);
        TextView body = (TextView) findViewById(R.id.fingerprint_auth_body);
        body.setTextSize(12.0F);
    }

    private void setupListeners() {
        setupLinkText();
        primaryButton.setOnClickListener(this);
        secondaryButton.setOnClickListener(this);
    }

    private void initViews() {
        // requestWindowFeature must run before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.fingerprint_auth_screen);
        linkTextView = (TextView) findViewById(R.id.fingerprint_auth_link_view);
        primaryButton = (Button) findViewById(R.id.fingerprint_auth_activate_button);
        secondaryButton = (Button) findViewById(R.id.fingerprint_auth_skip_button);
        primaryButton.setVisibility(View.VISIBLE);
        // This depends on firstTime, so readIntentExtras must run before initViews.
        primaryButton.setText(firstTime ? getString(R.string.skip_fingerprint_login) : getString(R.string.activate_fingerprint_login));
        if (isLowDensity())
            applyTextSizes();
    }

    /**
     * For example, with menuKey "MKTTALK" and category "stock", equalsIgnoreCase matches, so
     * symbol and description are forwarded. Any other category forwards from_landing_screen and
     * on_click instead.
     */
    protected void openScreen(Class destinationScreen) {
        Intent intent = new Intent(this, destinationScreen);
        intent.putExtra("IS_FIRST_TIME", firstTime);
        intent.putExtra("username", username);
        intent.putExtra("SOURCE_SCREEN", "LOGIN");
        if (sgxAppData != null && !"".equals(sgxAppData)) {
            intent.putExtra("DATA_FROM_SGX_APP", sgxAppData);
            intent.putExtra("MENU_KEY", menuKey);
        }
        if (isLinkFromInbox) {
            intent.putExtra("IS_LINK_FROM_INBOX", true);
            intent.putExtra("MENU_KEY", menuKey);
            intent.putExtra("DEEP_LINK_DATA", deepLinkData);
            if ("MKTTALK".equals(menuKey)) {
                if ("Stock".equalsIgnoreCase(category) || "Research".equalsIgnoreCase(category)) {
                    intent.putExtra("symbol", symbol);
                    intent.putExtra("description", description);
                } else {
                    intent.putExtra("from_landing_screen", fromLandingScreen);
                    intent.putExtra("on_click", onClickAction);
                }
                intent.putExtra("DESTINATION_CLASS", destinationClass);
                intent.putExtra("article_id", article_id);
                intent.putExtra("category", category);
                intent.putExtra("selected_country", selected_country);
            } else {
                // Other menus are routed by their menu key
                intent.putExtra("DESTINATION_CLASS", menuKey);
            }
            // This is cleared so that a later call does not forward the inbox extras again.
            isLinkFromInbox = false;
        }
        // The transition override must follow startActivity and finish for this switch to pick it
        // up.
        startActivity(intent);
        finish();
        TransitionHelper.overrideTransition(this, com.brivibex.ket.R.anim.fade_in, 0);
    }

    @Override
    public void onClick(View v) {
        if (primaryButton == v) {
            // In the first-time flow, or for a logged-in user, the button goes to the HOME
            // activity. Otherwise it just ends this screen. finish() does not stop execution, so
            // savePrefVersion still runs after openScreen.
            if (firstTime || AccountDetails.getInstance(context).isUserLoggedIn()) {
                trackScreen("ACTIVATE_FINGERPRINT_SCREEN", "ACTIVATE_FINGERPRINT_SKIP_CLICK");
                openScreen(ActivityRouter.getActivityClass("HOME"));
                savePrefVersion();
            } else {
                finishWithSuccess();
            }
        } else if (secondaryButton == v) {
            openScreen(OneTimeActivationScreen.class);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // The order matters: extras feed initViews, and initViews finds the views that
        // setupListeners styles and wires.
        readIntentExtras();
        initViews();
        setupListeners();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed only outside the first-time flow. Because the superclass is never
        // called, Activity's default onKeyDown handling is skipped for every key.
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            if (!firstTime) {
                finishWithSuccess();
                return true;
            }
        }
        return false;
    }
}
