/*
 * Gives the user a screen for choosing an exchange and typing a symbol, then opens the
 * SymbolSearch activity for a result. initViews builds the layout with a custom title bar and
 * wires the search button, the keyboard action and the text watcher. setupExchangeSpinner must run
 * after initViews, because it uses the spinner that initViews looks up. Picking an exchange stores
 * its id in exchangeId, and launchSymbolSearch sends that id along with the typed text. When the
 * search comes back with result code 20, this activity hands the same data back to its own caller
 * and closes.
 */
package com.brivibex.ket.watchlist.addsymbol;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;

import app.ui.BaseMenuActivity;
import app.ui.SecureActivity;
import app.util2.KeyboardUtils;

import com.brivibex.ket.R;
import com.brivibex.ket.exchange.Exchange;
import com.brivibex.ket.symbolsearch.SymbolSearch;

public class WatchListAddSymbol extends BaseMenuActivity {

	/**
	 * Set only by the spinner's selection listener, so a search launched before any selection
	 * sends an empty exchange id.
	 */
	protected String exchangeId = "";
	protected ArrayAdapter<String> exchangeAdapter;

	private ImageButton searchButton;
	private EditText symbolInput;
	private Spinner exchangeSpinner;
	
	/**
	 * Init all views.
	 */
	private void initViews() {
		// Window features must be requested before setContentView, or Android throws at runtime.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.watchlists_symbol_search);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.titlebar_with_search);

		exchangeSpinner = (Spinner) findViewById(R.id.exchange_spinner);

		searchButton = ((ImageButton) findViewById(R.id.searchButton));
		// Stays disabled until symbolTextWatcher sees text that is not just whitespace.
		searchButton.setEnabled(false);

		symbolInput = (EditText) findViewById(R.id.symbolInput);

		searchButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				searchSymbol();
			}
		});

		// DONE puts a Done action on the keyboard, and NO_EXTRACT_UI keeps the keyboard from
		// covering the screen with a full-screen editor in landscape.
		symbolInput.setImeOptions(EditorInfo.IME_ACTION_DONE | EditorInfo.IME_FLAG_NO_EXTRACT_UI);
		// Makes the soft keyboard type capital letters by default.
		symbolInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
		symbolInput.setOnEditorActionListener(editorActionListener);

		symbolInput.addTextChangedListener(symbolTextWatcher);
	}

	/**
	 * Re-selects the spinner at the position of its current item's text, then returns the stored
	 * id rather than the displayed text.
	 */
	protected String getSelectedExchange() {
		setSpinnerSelection(exchangeSpinner.getSelectedItem().toString());
		return exchangeId;
	}

	protected void searchSymbol() {
		launchSymbolSearch(symbolInput.getText().toString());
	}

	/**
	 * setting selection to exchangeId
	 *
	 * @param exchangeId
	 */
	public void setSpinnerSelection(String exchangeId) {
		// Null or empty input selects the first entry. Otherwise the string is matched with equals
		// against the adapter's items, which are exchange names.
		int selection;
		if (exchangeId == null || exchangeId.equalsIgnoreCase("") == true) {
			selection = 0;
			exchangeSpinner.setSelection(selection);
		} else {
			@SuppressWarnings("unchecked")
			ArrayAdapter<String> adapter = (ArrayAdapter<String>) exchangeSpinner.getAdapter();
			selection = adapter.getPosition(exchangeId);
			exchangeSpinner.setSelection(selection);
		}

	}

	protected void launchSymbolSearch(String symbolText) {

		// Empty or whitespace-only text is rejected.
		if (symbolText.trim().length() < 1) {
			return;
		}
		// Element order is exchange id first, then the raw text, which is not trimmed.
		String[] symbolAddress = {exchangeId, symbolText};
		Intent symbolSearchIntent = new Intent(this, SymbolSearch.class);
		symbolSearchIntent.putExtra("symbolAddress", symbolAddress);

		// The watch list id is forwarded from this activity's own intent only when
		// SecureActivity.rootDetected is true.
		if (SecureActivity.rootDetected) {
			symbolSearchIntent.putExtra("selectedWatchListId", this.getIntent().getStringExtra("selectedWatchListId"));
		}
		// Request code 1 must match the case handled in onActivityResult.
		startActivityForResult(symbolSearchIntent, 1);
	}

	/**
	 * Listener for exchangeSpinner
	 */
	private AdapterView.OnItemSelectedListener exchangeSelectedListener = new AdapterView.OnItemSelectedListener() {
		public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
			// Maps the position in the names list to the same position in the ids array, so both
			// arrays from Exchange must have the same order and length.
			exchangeId = Exchange.getInstance(context).getExchangeIds()[position];
			// Receives the selected item's display text.
			onExchangeChanged(exchangeSpinner.getSelectedItem().toString());
			getSelectedExchange();
		}

		public void onNothingSelected(AdapterView<?> parent) {
		}
	};

	/**
	 * Empty hook that subclasses can override to react to a new exchange.
	 */
	protected void onExchangeChanged(String newExchangeId) {
	}

	/**
	 * Enable/disable search button depending on input.
	 */
	protected TextWatcher symbolTextWatcher = new TextWatcher() {
		public void afterTextChanged(Editable s) {
		}

		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		// Uses the same trimmed-length test as launchSymbolSearch, so the button is enabled
		// exactly when a search would go ahead.
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			if (s.toString().trim().length() > 0) {
				searchButton.setEnabled(true);
			} else {
				searchButton.setEnabled(false);
			}
		}
	};

	/**
	 * A listener which is necessary to process IME events.
	 */
	TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			// The keyboard is hidden for every editor action, including ones that are not handled
			// below.
			KeyboardUtils.hideSoftInput(WatchListAddSymbol.this, symbolInput);
			// Soft-keyboard actions arrive with a null event. Hardware keys are handled on
			// ACTION_DOWN, so the matching ACTION_UP returns false.
			if (event == null || event.getAction() == KeyEvent.ACTION_DOWN) {
				if (actionId == EditorInfo.IME_ACTION_DONE || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
					KeyboardUtils.hideSoftInput(WatchListAddSymbol.this, symbolInput);
					searchSymbol();
				}
				return true;
			}
			return false;
		}
	};

	protected void setupExchangeSpinner() {
		// The adapter position of each name is the index that the selection listener uses in
		// getExchangeIds.
		String[] exchangeNames = Exchange.getInstance(context).getExchangeNames();
		exchangeAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, exchangeNames);
		exchangeAdapter.setDropDownViewResource(R.layout.sherlock_spinner_dropdown_item);
		exchangeSpinner.setAdapter(exchangeAdapter);
		exchangeSpinner.setOnItemSelectedListener(exchangeSelectedListener);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
			case 1:
				// Result code 20 closes this screen and passes the data through unchanged. Other
				// results for request 1 go to the superclass, and other request codes are ignored.
				if (resultCode == 20) {
					setResult(20, data);
					finish();
				} else {
					super.onActivityResult(requestCode, resultCode, data);
				}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initViews();
		setupExchangeSpinner();
	}
}
