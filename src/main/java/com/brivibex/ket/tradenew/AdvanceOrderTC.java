/*
 * Shows the advance-order risk disclaimer and records whether the user accepts it. The disclaimer
 * HTML is read from an app asset. Accepting needs the checkbox ticked and sends an acknowledgement
 * through OrderRequestSender, whose reply comes back to handleResponse. An "OK" reply stores the
 * T&C flag as "Y" and finishes with result 200, while the back key stores "N" and finishes with
 * 201.
 */
package com.brivibex.ket.tradenew;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.text.method.ScrollingMovementMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.brivibex.ket.R;
import com.brivibex.ket.account.AccountDetails;
import com.brivibex.parser.responses.ResponseParser;
import com.brivibex.parser.util.ExternalModifiers;

import app.requests.OrderRequestSender;
import app.ui.SecureActivity;
import app.ui.TransitionHelper;
import app.util2.StreamUtils;

import java.io.IOException;
import java.util.Hashtable;

public class AdvanceOrderTC extends SecureActivity {
    private Button acceptButton;
    private CheckBox acknowledgeCheckBox;
    private TextView disclaimerText;

    View.OnClickListener acceptClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Without the tick, an alert explains that acknowledgement is needed and nothing is
            // sent.
            if (acknowledgeCheckBox.isChecked()) {
                submitAcknowledgement("Y");
            }else {
                showDismissableAlert(getString(R.string.advance_order_disclaimer),"Please acknowledge the advance order risks to proceed.");
            }
        }
    };

    private void submitAcknowledgement(String ackFlag){
           // handleResponse dismisses this dialog when the reply arrives.
           showProgressDialog("Loading", false);
           new OrderRequestSender(messageHandler,context).indicateDisclaimer(ackFlag);
    }

    private void loadDisclaimer() {
        disclaimerText.setLineSpacing(2.0f,1.0f);
        String html = null;
        // LinkMovementMethod replaces the scrolling method set in initViews; it still scrolls and
        // also makes links in the HTML clickable. If the asset cannot be read, the text stays
        // empty and the scrolling method remains.
        try {
          html = StreamUtils.readAll(AdvanceOrderTC.this.getAssets().open("ADVANCE_ORDER_DISCLAIMER")).toString();
           disclaimerText.setText(Html.fromHtml(html));
           disclaimerText.setMovementMethod(LinkMovementMethod.getInstance());
           disclaimerText.setHighlightColor(getResources().getColor(R.color.app_theme_link));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void initViews() {
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.advance_order_tc);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.tab_icon);
        ((TextView) findViewById(R.id.accTitle)).setText(getString(R.string.advance_order_title));
        TextView discTitle = (TextView)findViewById(R.id.disclaimertitle);
        ((Button)findViewById(R.id.refresh)).setVisibility(View.GONE);
        ((Button)findViewById(R.id.logout)).setVisibility(View.GONE);
        disclaimerText = ((TextView)findViewById(R.id.disclaimer));
        disclaimerText.setMovementMethod(new ScrollingMovementMethod());
        acknowledgeCheckBox = ((CheckBox)findViewById(R.id.checkBox));
        acceptButton = ((Button)findViewById(R.id.accept));
        acceptButton.setOnClickListener(acceptClickListener);
        // Small screens get 12sp text for both the disclaimer title and its body.
        if (isLowDensity())
        {
            disclaimerText.setTextSize(12.0f);
            discTitle.setTextSize(12.0f);
        }
    }

    public void finishWithSuccess2(){
        // Result 200 means accepted, and the slide-out animation is applied right after finish.
        setResult(200, new Intent("Complete"));
        finish();
        TransitionHelper.overrideTransition(context, 0, R.anim.slide_out_left);
    }

    @Override
    protected void handleError(int responseCode, String message, ExternalModifiers modifiers)
    {
        super.handleError(responseCode, message, modifiers);
    }

    @Override
    protected void handleExternalMod(String message, ExternalModifiers modifiers)
    {
        super.handleExternalMod(message, modifiers);
    }

    @Override
    protected void handleResponse(ResponseParser parser)
    {
        super.handleResponse(parser);
        dismissProgressDialog();

        // Only code 592 replies for INDICATE_DISCLAIMER are acted on. A first header other than
        // "OK" leaves the user on this screen with the dialog gone.
        if (592 == parser.getResponseCode())
        {
            Hashtable externalModHash = (Hashtable)parser.getValue("External Modifier");
            String reqSent = (String)externalModHash.get("REQUEST_FOR");


            if("INDICATE_DISCLAIMER".equals(reqSent)){
                String[] headers = (String[])parser.getValue("HEADERS");
                if((headers != null) && (!"".equals(headers[0]))){
                    if("OK".equals(headers[0])){
                        acknowledgeCheckBox.setChecked(false);
                        AccountDetails.getInstance(context).putReachTCFlagStatus("Y");
                        finishWithSuccess2();
                    }
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
        loadDisclaimer();
    }

    @Override
    public boolean onKeyDown(int keyCode,KeyEvent event){
         // Back is consumed here and treated as declining. Every other key returns false without
         // reaching the superclass.
         if(keyCode == KeyEvent.KEYCODE_BACK){
             AccountDetails.getInstance(context).putReachTCFlagStatus("N");
             setResult(201, new Intent("Complete"));
             finish();
             TransitionHelper.overrideTransition(context, 0, R.anim.slide_out_left);
             return true;
         }
        return false;
    }

}
