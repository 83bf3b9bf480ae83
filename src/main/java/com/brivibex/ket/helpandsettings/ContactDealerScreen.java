/*
 * Shows the dealer for the account picked in a spinner and lets the user phone or email that
 * dealer. onCreate inflates the layout under a custom title, shrinks text on low-density screens,
 * then fills the spinner with account display names. Each selection fetches that account's dealer
 * hashtable, writes name, code and email into the views, and keeps phone and email in fields.
 * updateClickListeners then attaches this activity to the call and email controls only when the
 * kept value is not "--". onClick sends those controls to the dialer or a mail app.
 */
package com.brivibex.ket.helpandsettings;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import app.ui.BaseMenuActivity;

import butterknife.BindView;
import butterknife.ButterKnife;

import log.Logger;

import com.brivibex.data.Accounts;
import com.brivibex.data.BrokerSession;
import com.brivibex.ket.R;
import com.brivibex.ket.account.AccountDetails;
import com.brivibex.parser.util.StringUtils;

import java.util.Arrays;
import java.util.Hashtable;

public class ContactDealerScreen extends BaseMenuActivity implements View.OnClickListener
{
    @BindView(R.id.dealer_name_tv) TextView dealerNameTv;
    @BindView(R.id.dealer_code_tv) TextView dealerCodeTv;
    @BindView(R.id.dealer_email_tv) TextView dealerEmailTv;
    /**
     * Replaced on every spinner selection; showDealerDetails reads it under the keys "NAME",
     * "CODE", "Email" and "OTEL".
     */
    private Hashtable<String, String> dealerDetails = new Hashtable<>();
    /**
     * Both stay null until a non-empty dealer map has been shown; the value "--" marks a missing
     * entry and turns off the matching controls.
     */
    private String dealerPhone;
    private String dealerEmail;
    @BindView(R.id.call_office_btn) Button callOfficeBtn;
    @BindView(R.id.send_email_btn) Button sendEmailBtn;
    @BindView(R.id.title_tv) TextView titleTv;
    @BindView(R.id.call_office_img_btn) ImageButton callOfficeImgBtn;
    @BindView(R.id.send_email_img_btn) ImageButton sendEmailImgBtn;
    @BindView(R.id.call_office_layout) RelativeLayout callOfficeLayout;
    @BindView(R.id.send_email_layout) RelativeLayout sendEmailLayout;

    @BindView(R.id.accountSpinner) Spinner accountSpinner;

    /**
     * OnItemSelectedListener for the account spinner
     */
    AdapterView.OnItemSelectedListener accountSelectionListener = new AdapterView.OnItemSelectedListener()
    {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
        {
            // The spinner position is passed straight to Accounts.getAccountId, so it only finds
            // the right account while the adapter keeps the order returned by
            // getAccountDisplayNames.
            dealerDetails = AccountDetails.getInstance(context).getDealerDetailsHash(Accounts.getInstance(context).getAccountId(position));
            showDealerDetails();
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent)
        {
            // Do nothing here
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // initViews must run first, because the two later steps read the views it assigns.
        initViews();

        setupTitleAndTextSizes();

        setupAccountSpinner();
    }

    /**
     * Open a mail app to send an email to the dealer
     */
    private void sendEmail()
    {
        // For a username such as "u1", the subject becomes "(u1) " followed by the subject string.
        // Uri.encode percent-encodes it so spaces and brackets survive in the mailto query, while
        // dealerEmail is inserted unencoded.
        String tempUserName = "(" + BrokerSession.getInstance(context).getUsername() + ") " + getString(R.string.txt_email_subject);
        // ACTION_VIEW with a mailto URI leaves it to the system to choose the mail handler.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("mailto:" + dealerEmail + "?subject=" + Uri.encode(tempUserName)));
        startActivity(intent);

    }

    private void initViews()
    {
        // Hide default title bar and set the custom one
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.contact_dealer_screen_layout);
        // setFeatureInt only takes effect because FEATURE_CUSTOM_TITLE was requested before
        // setContentView; Android rejects a feature request made after content is set.
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.screen_header);

        // ButterKnife fills the @BindView fields, and the lookups below then assign the same
        // fields again by id.
        ButterKnife.bind(this);

        callOfficeBtn = (Button) findViewById(R.id.call_office_btn);
        sendEmailBtn = (Button) findViewById(R.id.send_email_btn);

        dealerNameTv = (TextView) findViewById(R.id.dealer_name_tv);
        dealerCodeTv = (TextView) findViewById(R.id.dealer_code_tv);
        dealerEmailTv = (TextView) findViewById(R.id.dealer_email_tv);
        titleTv = (TextView) findViewById(R.id.title_tv);

        callOfficeImgBtn = (ImageButton) findViewById(R.id.call_office_img_btn);
        sendEmailImgBtn = (ImageButton) findViewById(R.id.send_email_img_btn);

        callOfficeLayout = (RelativeLayout) findViewById(R.id.call_office_layout);
        sendEmailLayout = (RelativeLayout) findViewById(R.id.send_email_layout);

        accountSpinner = (Spinner) findViewById(R.id.account_spinner);
    }

    /**
     * Setup all click listeners (if phone/email fields are valid ie not "--")
     */
    private void updateClickListeners()
    {
        // Set Phone number related click listener
        if (!"--".equals(dealerPhone))
        {
            // The literal-first equals is null-safe, so a null phone counts as present and the
            // call controls get listeners.
            callOfficeBtn.setOnClickListener(this);
            callOfficeImgBtn.setOnClickListener(this);
            callOfficeLayout.setOnClickListener(this);
        }
        else
        {
            // Phone number not valid
            callOfficeBtn.setOnClickListener(null);
            // Listeners are explicitly removed so that switching to an account whose value is "--"
            // disables controls that an earlier account enabled.
            callOfficeImgBtn.setOnClickListener(null);
            callOfficeLayout.setOnClickListener(null);
        }

        // Set Email related click listener.
        if (!"--".equals(dealerEmail))
        {
            sendEmailBtn.setOnClickListener(this);
            sendEmailImgBtn.setOnClickListener(this);
            sendEmailLayout.setOnClickListener(this);
            // The email text itself is clickable too, but only when an address is present.
            dealerEmailTv.setOnClickListener(this);
        }
        else
        {
            // Email address not valid
            sendEmailBtn.setOnClickListener(null);
            sendEmailImgBtn.setOnClickListener(null);
            sendEmailLayout.setOnClickListener(null);
            dealerEmailTv.setOnClickListener(null);
        }
    }

    /**
     * Show dealer details from the map (if the data is loaded)
     */
    private void showDealerDetails()
    {
        // A null or empty map leaves the views, the fields and the listeners from the previous
        // selection as they were.
        if (dealerDetails != null && !dealerDetails.isEmpty())
        {
            String dealerName = dealerDetails.get("NAME");
            // Only the name goes through StringUtils.unescape; code and email are shown as
            // received.
            dealerNameTv.setText(StringUtils.unescape(dealerName));
            String dealerCode = dealerDetails.get("CODE");
            dealerCodeTv.setText(dealerCode);
            dealerEmail = dealerDetails.get("Email");
            dealerEmailTv.setText(dealerEmail);

            dealerPhone = dealerDetails.get("OTEL");

            // Runs after both dealerPhone and dealerEmail are updated, because it decides per
            // control group from those fields.
            updateClickListeners();
        }
    }

    /**
     * Configure title and text sizes
     */
    private void setupTitleAndTextSizes()
    {
        Button historyBtn = (Button) findViewById(R.id.header_history_btn);
        // The shared header contains a history button that this screen does not use.
        historyBtn.setVisibility(View.GONE);

        titleTv.setText(getResources().getString(R.string.title_contact_dealer));

        // Labels and values are set to 12 scaled pixels only on low-density screens; other screens
        // keep the layout sizes.
        if (isLowDensity())
        {
            ((TextView)findViewById(R.id.ord_dealer_name_tv)).setTextSize(12);
            dealerNameTv.setTextSize(12);

            ((TextView)findViewById(R.id.ord_dealer_code_tv)).setTextSize(12);
            dealerCodeTv.setTextSize(12);

            ((TextView)findViewById(R.id.ord_dealer_email_tv)).setTextSize(12);
            dealerEmailTv.setTextSize(12);

            callOfficeBtn.setTextSize(12);
            sendEmailBtn.setTextSize(12);
        }
    }

    /**
     * Setup the account spinner
     */
    private void setupAccountSpinner()
    {
        String[] itemsArray = Accounts.getInstance(context).getAccountDisplayNames();
        Logger.log("TRADE ---> ACCOUNTS " + Arrays.toString(itemsArray));
        ArrayAdapter<String> accountAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, itemsArray);
        accountAdapter.setDropDownViewResource(R.layout.custom_spinner_item);
        accountSpinner.setAdapter(accountAdapter);
        // getPosition returns -1 when the current account name is not among the items, so the
        // spinner then falls back to the first account.
        int index = accountAdapter.getPosition(Accounts.getInstance(context).getCurrentAccountDisplayName());
        if (index == -1)
        {
            index = 0;
        }
        accountSpinner.setSelection(index);
        // The listener is registered after setSelection, and this listener is the only caller of
        // showDealerDetails.
        accountSpinner.setOnItemSelectedListener(accountSelectionListener);
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.call_office_btn:
            case R.id.call_office_img_btn:
            case R.id.call_office_layout:
                // The stored number gets "+65" prepended, so a dealerPhone of "61234567" dials
                // "tel:+6561234567".
                dialPhone("tel:+65" + dealerPhone);
                break;
            case R.id.send_email_btn:
            case R.id.send_email_img_btn:
            case R.id.send_email_layout:
            case R.id.dealer_email_tv:
                sendEmail();
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // The back key is consumed after finishWithSuccess; every other key returns false without
        // calling the superclass.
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
}
