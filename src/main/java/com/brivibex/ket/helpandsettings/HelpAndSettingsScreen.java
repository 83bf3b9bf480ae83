/*
 * Builds the help and settings screen: a list with two actions, a change-password row, an optional
 * fingerprint-login toggle, a trade-password toggle and an about/version link. Neither toggle is
 * clickable itself. Row listeners open a confirm alert or send a DataLoader request through
 * messageHandler. The toggles and the AccountDetails flags are then changed only in the callbacks:
 * the alert button handlers, handleResponse, handleError and onActivityResult.
 * fingerprintChangePending records which fingerprint alert is open. savedUsername and
 * savedPassword, split from the saved auth token, decide between starting OneTimeActivationScreen
 * and calling loadHomeData with the saved password.
 */
package com.brivibex.ket.helpandsettings;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.core.content.ContextCompat;

import app.ui.ActivityRouter;
import app.ui.BaseMenuActivity;
import app.ui.SecureActivity;
import app.ui.TransitionHelper;

import auth.DataLoader;

import com.brivibex.data.BrokerSession;
import com.brivibex.ket.R;
import com.brivibex.ket.account.AccountDetails;
import com.brivibex.ket.fingerprintlogin.OneTimeActivationScreen;
import com.brivibex.ket.home.AboutUs;
import com.brivibex.ket.ui.KETTextView;
import com.brivibex.parser.responses.ResponseParser;
import com.brivibex.parser.util.ExternalModifiers;
import com.brivibex.parser.util.StringUtils;

import java.util.Hashtable;

import config.AppConfig;

public class HelpAndSettingsScreen extends BaseMenuActivity
{
    /**
     * Variables
     */
    private ToggleButton fingerprintToggle;
    /**
     * Assigned on every create; its checked state follows the stored trade password flag, "Y"
     * meaning checked.
     */
    private ToggleButton tradePasswordToggle;
    /**
     * Set to true when the fingerprint row is clicked while the toggle is checked, and set to
     * false when it is clicked while unchecked with fingerprints enrolled. Both alert button
     * handlers branch on it.
     */
    private boolean fingerprintChangePending;
    /**
     * Filled from a saved token of the form "username~password" and compared with the session
     * username. Both stay null when no such token has been read.
     */
    private String savedUsername;
    private String savedPassword;

    /**
     * Opens the change password screen
     */
    private void openChangePassword()
    {
        // ActivityRouter resolves the "CHANGE_PASSWORD" key to a class; request code 1 routes the
        // result to onActivityResult, where codes such as 230, 161 and 160 close this screen as
        // well.
        Intent changePasswordScreen = new Intent(context, ActivityRouter.getActivityClass("CHANGE_PASSWORD"));
        ((SecureActivity) context).startActivityForResult(changePasswordScreen, 1);
        TransitionHelper.overrideTransition(context, R.anim.right_to_left_in, 0);
    }

    // On header back button click
    private void onBackClicked(View view)
    {
        finishWithSuccess();
    }

    // On change password row click
    private void onPasswordRowClicked(View view)
    {
        // The row, its label and its icon each have their own listener, and all three lead to
        // openChangePassword.
        openChangePassword();
    }

    // On the change password TextView click
    private void onPasswordTextClicked(View view)
    {
        openChangePassword();
    }

    // On change password ImageButton click
    private void onPasswordIconClicked(View view)
    {
        openChangePassword();
    }

    // On fingerprint toggle row click
    private void onFingerprintToggleClicked(View view)
    {
        int alertMessageId, alertTitleId;

        // Because the toggle is not clickable, isChecked here is the state before the click, not
        // after it.
        if (fingerprintToggle.isChecked())
        {
            // Toggling ON
            fingerprintChangePending = true;
            alertTitleId = R.string.text_enable_fingerprint_title;
            alertMessageId = R.string.text_enable_fingerprint_alert;
        }
        else if (!hasEnrolledFingerprints())
        {
            // Toggling OFF as no enrolled fingerprints found
            if (settingsDialog == null)
            {
                // The settings dialog is built once and then reused. Returning here shows no
                // confirm alert and leaves fingerprintChangePending unchanged.
                createSettingsDialog();
            }

            settingsDialog.show();

            return;
        }
        else
        {
            // Toggling OFF
            fingerprintChangePending = false;
            alertTitleId = R.string.text_disable_fingerprint_title;
            alertMessageId = R.string.text_disable_fingerprint_alert;
        }

        // The user's answer arrives in onPositiveButton or onNegativeButton, which read
        // fingerprintChangePending to tell the two alerts apart.
        showConfirmAlert(getString(alertTitleId), getString(alertMessageId),
                         getString(R.string.positive_button), getString(R.string.negative_button));
    }

    // On trade password toggle row click
    private void onTradePasswordToggleClicked(View view)
    {
        // The toggle is not flipped here; handleResponse flips it when the reply arrives.
        if (tradePasswordToggle.isChecked())
        {
            // Request turn OFF
            requestTradePasswordOff();
        }
        else
        {
            // Request turn ON
            requestTradePasswordOn();
        }
    }

    /**
     * Load the saved credentials from the authentication token
     */
    private void loadSavedCredentials()
    {
        String savedToken = AccountDetails.getInstance(context).getSavedAuthToken();
        // Both "~" and a non-empty token are required before splitting. For "u1~p1", savedUsername
        // becomes "u1" and savedPassword becomes "p1".
        if (savedToken != null && !"".equals(savedToken) && savedToken.contains("~"))
        {
            String[] usernamePwd = StringUtils.split(savedToken, '~');
            savedUsername = usernamePwd[0];
            savedPassword = usernamePwd[1];
        }
    }

    /**
     * Update trade password flag to N
     */
    private void requestTradePasswordOff()
    {
        // The progress dialog stays up until handleResponse dismisses it, which it does first,
        // even for a null parser.
        showProgressDialog("Loading...", false);
        // The UPDATE_PWD_FLAG branch of handleResponse flips the toggle from the stored flag; it
        // does not use the letter sent here.
        new DataLoader(messageHandler, context).updatePasswordFlag("N");
    }

    /**
     * Update trade password flag to Y
     */
    private void requestTradePasswordOn()
    {
        showProgressDialog("Loading...", false);
        new DataLoader(messageHandler, context).updatePasswordFlag("Y");
    }

    /**
     * Setup the info panel to show the software version etc
     */
    private void setupVersionText()
    {
        String abountUsText = getString(R.string.text_about_us);
        // The about text and the version label are joined by "\n", which the span offsets below
        // rely on.
        String versionLabel = "Version " + AppConfig.version;
        String aboutString = abountUsText + "\n" + versionLabel;
        KETTextView versionTv = (KETTextView) findViewById(R.id.version_text);

        SpannableString spannable = new SpannableString(aboutString);
        ClickableSpan clickableSpanAbout = new ClickableSpan()
        {
            public void onClick(View widget)
            {
                startActivityWithTransition(AboutUs.class);
            }

            @Override
            public void updateDrawState(TextPaint textPaint)
            {
                super.updateDrawState(textPaint);
                // Underline and light grey are applied over the default link drawing.
                textPaint.setUnderlineText(true);
                textPaint.setColor(ContextCompat.getColor(context, R.color.light_grey));
            }
        };

        // The link covers offsets 0 to the about-text length. The black span starts one character
        // later, skipping the "\n". With an 8-character about text, the link covers 0 to 8, the
        // newline sits at 8, and black runs from 9 to the end.
        spannable.setSpan(clickableSpanAbout, 0, abountUsText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ForegroundColorSpan foregroundColorSpan =
                new ForegroundColorSpan(Color.BLACK);
        spannable.setSpan(foregroundColorSpan, abountUsText.length() + 1, aboutString.length(), 0);
        // ClickableSpan only receives taps when the TextView uses LinkMovementMethod; the
        // transparent highlight hides the tint shown on tap.
        versionTv.setMovementMethod(LinkMovementMethod.getInstance());
        versionTv.setText(spannable);
        versionTv.setHighlightColor(getResources().getColor(R.color.transparent));
    }

    private void initScreen()
    {
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.help_and_settings_screen_layout);
        // As in other screens, the custom title feature is requested before setContentView and
        // filled after it.
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.custom_screen_header);

        // Title
        TextView titleHeader = (TextView) findViewById(R.id.header_title);
        titleHeader.setText(getResources().getString(R.string.text_help));

        // Setup ListView
        ListView listView = (ListView) findViewById(R.id.list_view);
        // The list rows come from the help_and_settings_items array, but SettingsAdapter gives
        // actions only to the first two positions.
        listView.setAdapter(new SettingsAdapter());

        // Setup menu items
        setupMenuItems();

        // Setup fingerprint toggle if applicable
        if (!shouldHideFingerprint() && isFingerprintHardwareAvailable())
        {
            // The toggle row is set up only when shouldHideFingerprint() is false and fingerprint
            // hardware exists. Otherwise fingerprintToggle stays null.
            setupFingerprintToggle();
        }

        setupVersionText();

        // Setup header back button
        Button backButton = (Button)findViewById(R.id.header_back_btn);
        backButton.setVisibility(View.VISIBLE);
        // The shared header's back button is hidden by default and is shown here.
        backButton.setOnClickListener(v -> onBackClicked(v));

        // Setup trade password toggle
        setupTradePasswordToggle();

        // Login status is set to true every time the screen is built.
        AccountDetails.getInstance(context).setLoginStatus(true);
    }

    /**
     * Setup menu items
     */
    private void setupMenuItems()
    {
        // Setup change password item
        LinearLayout passwordRow = (LinearLayout) findViewById(R.id.selector_item_layout);
        passwordRow.setOnClickListener(v -> onPasswordRowClicked(v));
        TextView passwordText = (TextView) findViewById(R.id.play_text);
        passwordText.setText(getString(R.string.text_change_pwd));
        passwordText.setOnClickListener(v -> onPasswordTextClicked(v));
        ImageButton passwordIcon = (ImageButton)findViewById(R.id.play_icon_selector);
        passwordIcon.setOnClickListener(v -> onPasswordIconClicked(v));
    }

    /**
     * Setup fingerprint toggle
     */
    private void setupFingerprintToggle()
    {
        // Show the toggle
        LinearLayout fingerprintLayout = (LinearLayout) findViewById(R.id.fingerprint_layout);
        // The fingerprint row and its separator are made visible only on this path.
        fingerprintLayout.setVisibility(View.VISIBLE);
        View fingerprintSeparator = findViewById(R.id.fingerprint_separator);
        fingerprintSeparator.setVisibility(View.VISIBLE);

        // Init toggle and row layout
        fingerprintToggle = (ToggleButton) findViewById(R.id.fingerprint_toggle);
        // Taps then fall through to the surrounding row, so the checked state changes only from
        // code.
        fingerprintToggle.setClickable(false);
        RelativeLayout fingerprintToggleRow = (RelativeLayout) findViewById(R.id.toggle_layout);

        String savedToken = AccountDetails.getInstance(context).getSavedAuthToken();
        if (savedToken != null && !"".equals(savedToken) && savedToken.contains("~"))
        {
            // Get saved credentials in case they are required to be used
            String[] usernamePwd = StringUtils.split(savedToken, '~');
            savedUsername = usernamePwd[0];
            savedPassword = usernamePwd[1];

            // When the token belongs to a different user than the session, the toggle is shown off
            // whatever the stored flag says. Otherwise, or when there is no token, it mirrors
            // isFingerprintActivated.
            if (!savedUsername.equals(BrokerSession.getInstance(context).getUsername()))
            {
                // There are other saved credentials, so toggle should be off
                fingerprintToggle.setChecked(false);
            }
            else
            {
                fingerprintToggle.setChecked(AccountDetails.getInstance(context).isFingerprintActivated());
            }
        }
        else
        {
            fingerprintToggle.setChecked(AccountDetails.getInstance(context).isFingerprintActivated());
        }

        fingerprintToggleRow.setOnClickListener(v -> onFingerprintToggleClicked(v));
    }

    /**
     * Setup the trade password toggle
     */
    private void setupTradePasswordToggle()
    {
        tradePasswordToggle = (ToggleButton) findViewById(R.id.trade_password_toggle);
        tradePasswordToggle.setClickable(false);
        RelativeLayout tradePwdToggleRow = (RelativeLayout) findViewById(R.id.trade_password_toggle_row);

        // A null or empty flag, or any value other than Y or N (case-insensitive), leaves the
        // toggle at its layout default.
        String flag = AccountDetails.getInstance(context).getTradePasswordFlag();
        if (flag != null && !"".equals(flag))
        {
            if (flag.equalsIgnoreCase("Y"))
            {
                tradePasswordToggle.setChecked(true);
            }
            else if (flag.equalsIgnoreCase("N"))
            {
                tradePasswordToggle.setChecked(false);
            }
        }

        tradePwdToggleRow.setOnClickListener(v -> onTradePasswordToggleClicked(v));
    }

    @Override
    protected void onNegativeButton()
    {
        // With a change pending, "no" restores the toggle and the stored flag to on. Otherwise
        // "no" turns both off.
        if (fingerprintChangePending)
        {
            fingerprintToggle.setChecked(true);
            AccountDetails.getInstance(context).setFingerprintActivatedFlag(true);
            fingerprintChangePending = false;
        }
        else
        {
            fingerprintToggle.setChecked(false);
            AccountDetails.getInstance(context).setFingerprintActivatedFlag(false);
        }
    }

    @Override
    protected void onPositiveButton()
    {
        if (fingerprintChangePending)
        {
            fingerprintChangePending = false;
        }
        else
        {
            // The static SecureActivity.launched flag is set before either activation path below
            // leaves this screen.
            SecureActivity.launched = true;
            // When there is no saved user or it matches the session user, activation uses the
            // current login. Otherwise, and also when a change was pending, the code falls through
            // to loadHomeData with the saved password.
            if (savedUsername == null || "".equals(savedUsername) ||
                savedUsername.equals(BrokerSession.getInstance(context).getUsername()))
            {
                // Use current username/pwd to log in
                startActivityWithTransition(OneTimeActivationScreen.class);
                return;
            }
        }

        // Use previously saved username/pwd to log in
        loadHomeData(savedPassword);
    }

    @Override
    protected void handleError(int responseCode, String errorMessage, ExternalModifiers extModifiers)
    {
        // While fingerprint login is on, every error reported here sets the fingerprint toggle and
        // the stored flag back to on.
        super.handleError(responseCode, errorMessage, extModifiers);

        // Reset the fingerprint toggle state (the row exists only with fingerprint hardware)
        if (fingerprintToggle != null && AccountDetails.getInstance(context).isFingerprintActivated())
        {
            // This runs only when the row exists and the stored flag is already true, so it just
            // re-checks the toggle; a flag that is false is left off.
            fingerprintToggle.setChecked(true);
            AccountDetails.getInstance(context).setFingerprintActivatedFlag(true);
        }
    }

    @Override
    protected void handleResponse(ResponseParser parser)
    {
        // Dismissing before the null check makes sure the progress dialog closes even when no
        // parser arrives.
        dismissProgressDialog();

        if (parser == null)
        {
            return;
        }

        super.handleResponse(parser);

        // Only response code 592 is handled here; every other code gets just the base class
        // handling.
        if (592 == parser.getResponseCode())
        {
            Hashtable<String, String> extModifiers = (Hashtable<String, String>) parser.getValue("External Modifier");
            String requestFor = extModifiers.get("REQUEST_FOR");
            String[] headers = (String[]) parser.getValue("HEADERS");
            // The first header, or "" when there are none, becomes the alert text.
            String returnMessage = headers != null && headers.length > 0 ? headers[0] : "";

            // Handle for different request types
            if (requestFor != null && requestFor.equalsIgnoreCase("UPDATE_PWD_FLAG"))
            {
                String confirmMessage;
                // The stored flag is toggled rather than read from the reply: "Y" becomes
                // unchecked and "N" is stored, "N" becomes checked and "Y" is stored. Any other
                // value returns without an alert.
                String tradePasswordFlag = AccountDetails.getInstance(context).getTradePasswordFlag();
                if (tradePasswordFlag != null && tradePasswordFlag.equalsIgnoreCase("Y"))
                {
                    // Turn off toggle
                    confirmMessage = returnMessage;
                    tradePasswordToggle.setChecked(false);
                    AccountDetails.getInstance(context).setTradePasswordFlag("N");
                }
                else if (tradePasswordFlag != null && tradePasswordFlag.equalsIgnoreCase("N"))
                {
                    // Turn on toggle
                    confirmMessage = returnMessage;
                    tradePasswordToggle.setChecked(true);
                    AccountDetails.getInstance(context).setTradePasswordFlag("Y");
                }
                else
                {
                    return;
                }

                showDismissableAlert("Example Broker", confirmMessage);
                return;
            }

            // Handle for fingerprint de-register
            String confirmMessage;
            // Every 592 reply that is not UPDATE_PWD_FLAG is treated as a fingerprint
            // de-registration. Null or empty headers change nothing.
            String[] headersenc = (String[]) parser.getValue("HEADERS");

            if (headersenc != null && headersenc.length > 0)
            {
                if ("SUCCESS".equals(headersenc[0]))
                {
                    // No other saved user, so the de-registration is complete
                    if (savedUsername == null || "".equals(savedUsername) ||
                        savedUsername.equals(BrokerSession.getInstance(context).getUsername()))
                    {
                        confirmMessage = "Fingerprint Authentication De-registration Successful.";
                        Toast.makeText(context, confirmMessage, Toast.LENGTH_LONG).show();
                        trackScreen("HELP_AND_SETTINGS", "SETTINGS_FINGERPRINT_DEACTIVATED");
                        fingerprintToggle.setChecked(false);
                        AccountDetails.getInstance(context).setFingerprintActivatedFlag(false);
                        AccountDetails.getInstance(context).saveAuthToken("");
                    }
                    else
                    {
                        // Credentials of another user are saved
                        // Start one time activation activity
                        startActivityWithTransition(OneTimeActivationScreen.class);
                    }
                }
                else
                {
                    // Any first header other than "SUCCESS" puts the toggle and the flag back on.
                    fingerprintToggle.setChecked(true);
                    AccountDetails.getInstance(context).setFingerprintActivatedFlag(true);
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // 202 turns fingerprint on and re-reads the credentials. 203 turns it off and clears the
        // saved token. 230, 161 and 160 finish this screen with the same code, and 230 also passes
        // data on. The superclass handler runs afterwards for every code.
        if (202 == resultCode)
        {
            fingerprintToggle.setChecked(true);
            AccountDetails.getInstance(context).setFingerprintActivatedFlag(true);
            // Re-reading the token keeps savedUsername and savedPassword current for later
            // onPositiveButton and handleResponse checks.
            loadSavedCredentials();
        }
        else if (203 == resultCode)
        {
            fingerprintToggle.setChecked(false);
            AccountDetails.getInstance(context).setFingerprintActivatedFlag(false);
            AccountDetails.getInstance(context).saveAuthToken("");
        }
        else if (resultCode == 230)
        {
            setResult(230, data);
            finish();
        }
        else if (resultCode == 161)
        {
            // The streamer is released before finishing; only 161 also calls exitApplication.
            releaseStreamer();
            setResult(161);
            finish();
            exitApplication();
        }
        else if (resultCode == 160)
        {
            releaseStreamer();
            setResult(160);
            finish();
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle icicle)
    {
        super.onCreate(icicle);

        initScreen();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            finishWithSuccess();

            return true;
        }
        else
        {
            return false;
        }
    }

    /**
     * Adapter for settings items list view
     */
    private class SettingsAdapter extends BaseAdapter
    {
        /**
         * Array list content
         */
        private String[] items;

        /**
         * Default constructor
         */
        SettingsAdapter()
        {
            // Read once per adapter; getCount and getItem index straight into this array.
            items = context.getResources().getStringArray(R.array.help_and_settings_items);
        }

        /**
         * Perform the action of the item at the specified position
         *
         * @param pos position index
         */
        private void performItemAction(int pos)
        {
            if (pos == 0)
            {
                String phoneNumber = getString(R.string.text_hotline_number);
                // The hotline string gets the same "tel:+65" prefix as the dealer phone.
                dialPhone("tel:+65" + phoneNumber);
            }
            else if (1 == pos)
            {
                // Request code 1 sends the dealer screen's result back through onActivityResult.
                Intent dealerActivity = new Intent(context, ContactDealerScreen.class);
                ((SecureActivity) context).startActivityForResult(dealerActivity, 1);
                TransitionHelper.overrideTransition(context, R.anim.right_to_left_in, 0);
            }
        }

        @Override
        public String getItem(int position)
        {
            return items[position];
        }

        @Override
        public int getCount()
        {
            return items.length;
        }

        @Override
        public long getItemId(int position)
        {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent)
        {
            // When the application context yields no inflater, the inflater is taken from this
            // activity instead.
            LayoutInflater inflater = (LayoutInflater)context.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if (inflater == null)
            {
                inflater = LayoutInflater.from(HelpAndSettingsScreen.this);
            }
            // A fresh row is inflated on each call and convertView is not reused, so every
            // listener below captures the current position.
            convertView = inflater.inflate(R.layout.browse_item_layout, null);
            LinearLayout layout = (LinearLayout)convertView.findViewById(R.id.selector_item_layout);
            // The row, its text and its icon all call performItemAction with the same captured
            // position.
            layout.setTag(items[position]);
            layout.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    performItemAction(position);
                }
            });
            TextView tickerTv = (TextView)convertView.findViewById(R.id.play_text);
            tickerTv.setText(items[position]);
            tickerTv.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    performItemAction(position);
                }
            });
            ImageButton favBtn = (ImageButton)convertView.findViewById(R.id.play_icon_selector);
            favBtn.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    performItemAction(position);
                }
            });

            return convertView;
        }
    }
}
