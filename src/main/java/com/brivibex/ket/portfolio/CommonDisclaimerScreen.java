/*
 * Shows an HTML notice chosen by the caller's from_screen extra, with a title bar that depends on
 * the same value. setupScreen takes one of four branches: order info read from an asset named by
 * the INFO_TYPE extra, view-order notices from a fixed asset, text passed in the DISCLAIMER extra,
 * or the account's stored disclaimer for any other value. Each branch only fills disclaimerText,
 * and the shared tail renders it as HTML into disclaimerView.
 */
package com.brivibex.ket.portfolio;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import app.ui.ResultTableActivity;
import app.ui.SecureActivity;
import app.ui.TransitionHelper;
import app.util2.StreamUtils;

import com.brivibex.ket.R;
import com.brivibex.ket.account.AccountDetails;

import java.io.IOException;

public class CommonDisclaimerScreen extends SecureActivity {

	/**
	 * The default is replaced in setupScreen by the from_screen extra, which selects the branch.
	 */
	private String fromScreen = "PORTFOLIO";
	private TextView disclaimerView;
	/**
	 * Stays empty when an asset read fails or INFO_TYPE matches none of the known values.
	 */
	private String disclaimerText = "";

	private void setupScreen() {
		// The custom title feature must be requested before setContentView; each branch then calls
		// setFeatureInt with its own title layout.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.common_disclaimer_layout);

		disclaimerView = (TextView) findViewById(R.id.disclaimerTextView);
		Intent intent = getIntent();
		fromScreen = intent.getStringExtra("from_screen");

		// The orders comparison uses a string resource, while the other branches compare against
		// fixed literals, all case-insensitively.
		if (fromScreen.equalsIgnoreCase(getString(R.string.orders_category))){

			getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.custom_title_bar_order);
			TextView titleView = (TextView)findViewById(R.id.screen_title);
			titleView.setPadding(10, 0, 0, 0);

			ImageButton refreshButton = (ImageButton) findViewById(R.id.refreshBtn);
			refreshButton.setVisibility(ImageButton.GONE);
			
			String infoType = intent.getStringExtra("INFO_TYPE");

			String title = "";
			// "NONE" marks that no asset applies, so an unknown INFO_TYPE leaves an empty title
			// and no body text.
			String fileName = "NONE";
			if (infoType.equalsIgnoreCase("ORDER_TYPE")) {

				fileName = "ORDER_TYPE_INFO";
				title = "Order Type Info";

			} else if (infoType.equalsIgnoreCase("VALIDITY")) {

				fileName = "VALIDITY_INFO";
				title = "Validity Info";

			} else if (infoType.equalsIgnoreCase("CONTINGENT_ORDER")) {

				fileName = "CONTINGENT_ORDER_INFO";
				title = "Contingent Info";
			}

			titleView.setText(title);

			if(!"NONE".equalsIgnoreCase(fileName)){
				try {
					// The whole asset is read into memory; on IOException the trace is printed and
					// disclaimerText keeps its previous value.
					disclaimerText = StreamUtils.readAll(getAssets().open(fileName)).toString();
					disclaimerView.setMovementMethod(LinkMovementMethod.getInstance());
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		} else if (fromScreen.equalsIgnoreCase("VIEWORDERS")){

			getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.custom_title_bar);

			try {
				disclaimerText = StreamUtils.readAll(getAssets().open("VIEWORDERS_NOTICES")).toString();
				disclaimerView.setMovementMethod(LinkMovementMethod.getInstance());
			} catch (IOException e) {
				e.printStackTrace();
			}

		} else if (fromScreen.equalsIgnoreCase("PORTFOLIO_CONSTITUENTS")) {

			getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.custom_header);

			TextView headerView = (TextView) findViewById(R.id.my_title);
			headerView.setText("DISCLAIMER");

			Button exchBtn = (Button) findViewById(R.id.exchBtn);
			exchBtn.setVisibility(View.VISIBLE);
			exchBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					CommonDisclaimerScreen.this.finish();
				}
			});
			// Here the caller supplies the text itself, so a missing extra leaves disclaimerText
			// null.
			disclaimerText = getIntent().getStringExtra("DISCLAIMER");

			disclaimerView.setMovementMethod(LinkMovementMethod.getInstance());

		} else {

			getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.custom_title_bar);
			Button homeBtn = (Button) findViewById(R.id.homeBtn);
			homeBtn.setVisibility(View.VISIBLE);
			homeBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					CommonDisclaimerScreen.this.finish();
				}
			});
			// Any from_screen value not matched above, such as the "PORTFOLIO" sent by Portfolio,
			// shows the account-level disclaimer.
			AccountDetails ad = AccountDetails.getInstance(this.context);
			disclaimerText = ad.getDisclaimer();
			disclaimerView.setMovementMethod(LinkMovementMethod.getInstance());
		}
		// A null text skips setText, leaving the view as the layout defined it.
		if (disclaimerText != null){
			// Entities are decoded before Html.fromHtml parses the markup; the LinkMovementMethod
			// set in each branch makes the resulting links tappable.
			disclaimerView.setText(Html.fromHtml(ResultTableActivity.decodeEntities(disclaimerText)));
		}
	}
	
    @Override    
    public boolean onKeyDown (int keyCode, KeyEvent event ){
     	if (keyCode == KeyEvent.KEYCODE_BACK){		
     		Intent data = new Intent("Complete");		
     		this.setResult(RESULT_OK, data);  	     		
     		this.finish();		
     		TransitionHelper.overrideTransition(context, 0, R.anim.slide_right_out);
     		return true;		
     	}
     	return false;
     }
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setupScreen();
	}
}
