/*
 * Shows the agreement text, loaded from an HTML asset, and reports the user's choice back to the
 * launching activity through result codes. Accepting stores a boolean preference and finishes with
 * result 1. Pressing Back finishes with result 2. onCreate must build the views first, then load
 * the text, then bind the listeners, because the later steps use the view references that
 * initViews fills in. When the intent carries FROM_ABOUTUS=true, the accept tray is hidden, so
 * Back is the only way out.
 */
package com.brivibex.ket.init;

import android.content.res.Configuration;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brivibex.ket.R;

import java.io.IOException;
import java.io.InputStream;

import app.ui.SecureActivity;
import prefs.PreferenceStore;
import app.util2.StreamUtils;

public class Eula extends SecureActivity implements View.OnClickListener {

	private TextView eulaText;
	private Button acceptButton;
	private RelativeLayout acceptLayout;

	/**
	 * Writes the same preference key that SplashScreen.checkConnectivity reads, so the agreement
	 * is not shown again. Result 1 makes SplashScreen call initAppConfig.
	 */
	private void acceptEula () {
		// Accept eula & return
		PreferenceStore prefs = new PreferenceStore(this);
		prefs.putBoolean(getString(R.string.usereulaprefkey), true);
		
		setResult(1);
		finish();
	}

	/**
	 * Result 2 makes SplashScreen finish and call exitApplication.
	 */
	private void rejectEula () {
		setResult(2);
		finish();
	}
	
	
	private void loadEulaText() {
		eulaText.setLineSpacing(2.0f, 1.0f);		
		// If the asset can't be read, the exception is only printed, the text view stays empty,
		// and accepting is still possible.
		try {
			
			InputStream is = getAssets().open(getString(R.string.eulatxtfilename));
			CharSequence sb = StreamUtils.readAll(is);

			// The asset is parsed as HTML, so its tags are rendered as styled text rather than
			// shown literally.
			Spanned spannedText = Html.fromHtml(sb.toString());   

			eulaText.setText(spannedText);
			
		} catch (IOException e) {
			e.printStackTrace();
		}
                

	}
	

	private void bindClickListeners() {
		acceptButton.setOnClickListener(this);
		acceptLayout.setOnClickListener(this);
	}

	private void initViews() {
		// Use a custom title bar
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);

		// Change layout
		setContentView(R.layout.eula);

		// Android requires requestWindowFeature before setContentView. The custom title layout can
		// only be set after the content view exists.
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.window_title);

		// Get references to views		
		eulaText = (TextView) findViewById(R.id.eula_text);
		
		acceptLayout = (RelativeLayout) findViewById(R.id.eula_accept_tray);
		acceptButton = (Button) findViewById(R.id.eula_accept_button);

		// Set font for the accept button
		acceptButton.setTypeface(loadTypeface(getString(R.string.medium_font_fn)));
		
        View v = getWindow().getDecorView().findViewById(android.R.id.content);

		// Opened from the about screen, the agreement is read-only, so the accept tray is removed.
		if(getIntent().getBooleanExtra("FROM_ABOUTUS",false)){
			acceptLayout.setVisibility(View.GONE);
		}
		
		
	}

	@Override
	public void onAlwaysFinish() {

	}

	@Override
	public void onClick(View v) {
		// Both the button and its surrounding tray accept.
		if(R.id.eula_accept_button == v.getId() 
				|| R.id.eula_accept_tray == v.getId() 
				) {
			acceptEula();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		initViews();

		loadEulaText();

		bindClickListeners();
	}

	@Override
	public boolean onKeyDown (int _keyCode, KeyEvent _keyEvent) {
		// Back is consumed and counts as rejection.
		if (_keyCode == KeyEvent.KEYCODE_BACK) {
			rejectEula();
			return true;
		} else {
			return super.onKeyDown(_keyCode, _keyEvent);
		}
	}
}
