/*
 * Lets the user pick an environment and edit its settings before the app starts. The asset folder
 * "config" is listed to fill a spinner, and choosing an entry loads
 * config/config_<name>.properties, showing each property as a label beside an editable field.
 * Either button or the back key stores every field in the "configprefs" shared preferences. It
 * then initializes MainApplication and returns its properties in the "envprops" extra. After the
 * second button sets the "dsakey" flag, onCreate skips the screen and finishes at once.
 */
package com.brivibex.init;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;

import app.MainApplication;

public class Config extends Activity {

	/**
	 * Replaced with the properties of each newly selected environment; saveValues writes edited
	 * values back into it.
	 */
	private Properties properties = new Properties();
	/**
	 * Maps each property key to the field that edits it; saveValues reads values from here rather
	 * than from properties.
	 */
	private Hashtable<String, EditText> fieldEditors = new Hashtable<String, EditText>();
	private Spinner envSpinner;
	private String[] configNames;
	private Button configureButton;
	private Button dontShowButton; // "Configure and Dont Show Again"
	private LinearLayout propertiesContainer;
	private SharedPreferences prefs;

	private OnItemSelectedListener itemSelectedListener = new OnItemSelectedListener() {

		// Spinners report their initial selection as well as later changes. Earlier rows are
		// removed first, keys come in Hashtable order rather than file order, and label and field
		// share each row with equal weight.
		public void onItemSelected(AdapterView parent, View view, int pos,
				long id) {
			AssetManager assetManager = getResources().getAssets();
			String env = parent.getSelectedItem().toString();
			propertiesContainer.removeAllViews();
			try {
				InputStream configFile = assetManager.open("config/config_" + env
						+ ".properties");
				properties = new Properties();
				try {
					properties.load(configFile);
				} finally {
					// Closing in finally releases the asset stream even when load throws.
					configFile.close();
				}
				Enumeration<Object> i = properties.keys();
				while (i.hasMoreElements()) {
					LinearLayout container = new LinearLayout(Config.this);
					TextView textView = new TextView(Config.this);
					textView.setBackgroundColor(android.R.color.black);
					EditText editorField = new EditText(Config.this);
					LayoutParams params = new LayoutParams(
							LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
					params.weight = 1;
					container.setOrientation(LinearLayout.HORIZONTAL);
					String key = (String) i.nextElement();
					textView.setText(key);
					editorField.setText(properties.get(key).toString());
					container.addView(textView, params);
					container.addView(editorField, params);
					fieldEditors.put(key, editorField);
					propertiesContainer.addView(container);
				}
			} catch (IOException e) {
				// A missing or unreadable file only logs the error and leaves the property
				// container empty.
				System.err.println("Failed to open microlog property file");
				e.printStackTrace();
			}
		}

		@Override
		public void onNothingSelected(AdapterView parent) {
		}
	};
	
	View.OnClickListener clickListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// If the "dont show again" button is used when saving the 
			// settings, save a flag to sharedpref so it doesnt
			// show the next time on loading
			if (v == dontShowButton) {
				prefs.edit().putBoolean("dsakey", true).commit();
			}
			saveValues();
		}
	};

	/**
	 * Needs envSpinner from buildLayout and configNames from loadConfigNames, which is why
	 * onCreate calls those two first.
	 */
	private void setupSpinner() {
		// Create an ArrayAdapter using the string array and a default spinner
		// layout
		ArrayAdapter adapter = new ArrayAdapter(this,
				android.R.layout.simple_spinner_item, configNames);
		// Specify the layout to use when the list of choices appears
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		// Apply the adapter to the spinner
		envSpinner.setAdapter(adapter);

		envSpinner.setOnItemSelectedListener(itemSelectedListener);
	}

	/**
	 * Both buttons and the back key come through here; each field is committed on its own, then
	 * finishWithEnv ends the activity.
	 */
	void saveValues() {

		Enumeration<String> i = fieldEditors.keys();
		while (i.hasMoreElements()) {
			String key = (String) i.nextElement();
			EditText editableText = fieldEditors.get(key);

			properties.put(key, editableText.getText().toString());
			
			prefs.edit().putString(key, editableText.getText().toString())
				.commit();
		}
		finishWithEnv();
	}

	/**
	 * A scroll view holds one vertical column: the spinner, a row with the two buttons, and the
	 * property container that the selection listener fills.
	 */
	public void buildLayout() {
		ScrollView scrollView = new ScrollView(this);
		LinearLayout container = new LinearLayout(this);
		container.setOrientation(LinearLayout.VERTICAL);

		container.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));
		container.setBackgroundResource(android.R.color.background_light);

		envSpinner = new Spinner(this);
		LayoutParams spinnerLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		spinnerLayoutParams.topMargin = 20;
		container.addView(envSpinner);

		LinearLayout buttonContainer = new LinearLayout(this);
		buttonContainer.setOrientation(LinearLayout.HORIZONTAL);
		container.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));

		configureButton = new Button(this);
		LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		layoutParams.topMargin = 10;
		layoutParams.gravity = Gravity.CENTER_VERTICAL;
		configureButton.setLayoutParams(layoutParams);
		configureButton.setOnClickListener(clickListener);
		configureButton.setText("Configure");
		
		dontShowButton = new Button(this);
		layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		layoutParams.topMargin = 10;
		layoutParams.leftMargin = 10;
		layoutParams.gravity = Gravity.CENTER_VERTICAL;
		dontShowButton.setLayoutParams(layoutParams);
		dontShowButton.setOnClickListener(clickListener);
		dontShowButton.setText("Configure and Dont Show Again");

		buttonContainer.addView(configureButton);
		buttonContainer.addView(dontShowButton);
		container.addView(buttonContainer);

		propertiesContainer = new LinearLayout(this);
		propertiesContainer.setOrientation(LinearLayout.VERTICAL);
		LayoutParams layoutParam = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		propertiesContainer.setLayoutParams(layoutParam);
		container.addView(propertiesContainer);

		scrollView.addView(container);
		setContentView(scrollView);
	}

	/**
	 * Each asset name must start with "config_" and contain a dot. For "config_dev.properties",
	 * the substring from 7 to the first dot gives "dev", which the listener turns back into the
	 * file path. On IOException, configNames stays unset.
	 */
	public void loadConfigNames() {
		try {
			String assets[] = this.getAssets().list("config");
			configNames = new String[assets.length];
			int j = 0;
			for (String name : assets) {
				configNames[j] = name.substring(7, name.indexOf('.')); // 7 for length of config_
				j++;
			}

		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	/**
	 * initialize runs before getProperties is read, so the returned properties reflect the
	 * initialized application; they are passed with result code 0.
	 */
	public void finishWithEnv() {
		((MainApplication) getApplication()).initialize();
		Intent data = new Intent();
		data.putExtra("envprops",
				((MainApplication) getApplication()).getProperties());
		setResult(0, data);
		finish();
	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Mode 0 is Context.MODE_PRIVATE.
		prefs = getSharedPreferences("configprefs", 0);

		if (prefs.getBoolean("dsakey", false)) {
			// Don't display the config page and straightaway proceed with the
			// last saved settings
			finishWithEnv();
		} else {
			// Show the config page
			loadConfigNames();
			buildLayout();
			setupSpinner();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back saves and finishes exactly as the Configure button does, before the default key
		// handling runs.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			saveValues();
		}

		return super.onKeyDown(keyCode, event);
	}
}
