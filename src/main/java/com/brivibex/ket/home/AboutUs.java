/*
 * Shows the about screen. setupViews inflates the layout under a custom title bar and binds three
 * text views. setText then fills two of them with HTML read from two asset files, the first
 * prefixed with the bold app name and version. The third view is a fixed, underlined label that
 * opens the terms page when tapped.
 */
package com.brivibex.ket.home;

import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.brivibex.ket.R;

import java.io.IOException;
import java.io.InputStream;

import config.AppConfig;
import app.util2.StreamUtils;
import app.ui.BaseMenuActivity;

public class AboutUs extends BaseMenuActivity implements android.view.View.OnClickListener{

	/**
	 * Bound in setupViews, which onCreate runs before setText so these are never null there.
	 */
	private TextView _infoTv,_linksTv,_iconsTv;

	private String aboutusfirst = "ABOUTUS_FIRST";
	private String aboutuslast = "ABOUTUS_LAST";
	
	private void setText() {
		_infoTv.setLineSpacing(2, 1);
		_linksTv.setLineSpacing(2, 1);
		_iconsTv.setLineSpacing(2, 1);
		
		// An IOException from either open stops the rest: a failing first asset leaves both views
		// empty, and a failing second one leaves only the info text set.
		try {
			InputStream instream = null;
			instream = getAssets().open(aboutusfirst);
			
			String abouts = null;
			abouts = StreamUtils.readAll(instream).toString();
			
			Spanned text = Html.fromHtml("<b>" + AppConfig.appName + " <br> Version" + "&nbsp;" + AppConfig.version + "&nbsp;" + abouts);
			
			_infoTv.setText(text);
			// LinkMovementMethod makes the anchors inside the HTML respond to taps.
			_infoTv.setMovementMethod(LinkMovementMethod.getInstance());
			
			instream = getAssets().open(aboutuslast);
			
			String lastTextUs = StreamUtils.readAll(instream).toString();
			_iconsTv.setText(Html.fromHtml(lastTextUs));
			_iconsTv.setMovementMethod(LinkMovementMethod.getInstance());
			
			
		} catch (IOException e) {
			e.printStackTrace();
		}
		
	}
	
	private void setupViews() {
		// Must come before setContentView, as Android rejects window features requested after
		// content is set.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		this.setContentView(R.layout.aboutus);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.kebcustom_title);
		
		_infoTv = (TextView)findViewById(R.id.aboutus);
		_linksTv = (TextView)findViewById(R.id.aboutusterms);
		_iconsTv = (TextView)findViewById(R.id.aboutuslinks);
		
		
		_linksTv.setText(Html.fromHtml("Terms & Conditions"));
		_linksTv.setPaintFlags(_linksTv.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
		_linksTv.setOnClickListener(this);
		// Uses the view's default link color so the plain label looks like the real links above
		// it.
		_linksTv.setTextColor(_linksTv.getLinkTextColors().getDefaultColor());

	}

	@Override
	public void onClick(View v) {
		if(v.getId()==R.id.aboutusterms){
			Uri uri=Uri.parse(getString(R.string.ABOUTUS_TERMS_CONDITIONS_URL));
			Intent intent=new Intent(Intent.ACTION_VIEW,uri);
			startActivity(intent);			
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setupViews();		
		setText();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes with success; every other key returns false without reaching the base
		// class.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finishWithSuccess();
			return true;
		}
		
		return false;
	}
}
