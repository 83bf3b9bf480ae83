/*
 * Detail screen for one outstanding position. It reads the row map and the pay type from the
 * launching intent, gives the map to the inherited table helper and adds one label/value row per
 * field. Contra rows relabel the date, ID and amount rows and leave out the Action row.
 */
package com.brivibex.ket.ospositions;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TableLayout;
import android.widget.TextView;

import com.brivibex.ket.R;

import app.ui.ResultTableActivity;
import app.util2.DateFormatter;
import app.util2.NumberFormatter;

import java.util.HashMap;

public class OsPositionsDetails extends ResultTableActivity   {
	private TextView  companyNameView;
	private TableLayout detailsTable;

	private Button closeButton;
	private String payType = "";

	private void populateDetails() {
		HashMap<String, String> item = (HashMap<String, String>) getIntent().getSerializableExtra("ospositionsDetails");
		payType = getIntent().getStringExtra("PAY_TYPE");

		// With no row map the table stays empty; payType is still read first.
		if (item == null) {
			return;
		}
		// The row is stored here, before any of the getMenuValue lookups below.
		setEntityMap(item);
		companyNameView.setText(item.get("CompanyName"));

		String tradeTime = getMenuValue("Time");
		boolean isContra  = payType.equalsIgnoreCase("Contra");
		String labelName = isContra ? "Date" : "Trade Date";
		addRow(labelName, DateFormatter.formatTimestamp(tradeTime),
				0, false);
		addRow("Trading A/C No.", getMenuValue("Alias_name"), 0,
				false);
		addRow("Currency", getMenuValue("Currency"), 0, false);

		String id="";
		// Both branches read the same ID field; only the label changes.
		if(isContra) {
			id = getMenuValue("ID");
			labelName = "Statement No.";
		} else {
			id = getMenuValue("ID");
			labelName = "Contract No.";
		}
		addRow(labelName, id, 0, false);
		addRow("Due Date", getMenuValue("Due Date"), 0, false);
		String type = ""; 
		if(!isContra) {
			type = getMenuValue("Trans_type");
			if (type != null) {
				// The "B" prefix check is case-sensitive, while the SELL and SHORT SELL checks
				// ignore case and share one colour value. Any other Trans_type adds no Action row.
				if (type.startsWith("B")) {
					type = "BUY";
					addRow("Action", type, -13331164, false);
				} else if (type.equalsIgnoreCase("S") || type.equalsIgnoreCase("Sell")) {
					type = "SELL";
					addRow("Action", type, -2734779, false);
				} else if (type.equalsIgnoreCase("SS") || type.equalsIgnoreCase("Short Sell")) {
					type = "SHORT SELL";
					addRow("Action", type, -2734779, false);
				}
			}
		}
		addRow("Last Price", getMenuValue("Price"), 0, false);
		addRow("Fx", getMenuValue("Fx"), 0, false);
		addRow("Quantity", NumberFormatter.formatNumber(getMenuValue("Quantity")), 0, false);
		String netAmt = "";
		if(!isContra) {
			netAmt = NumberFormatter.formatWithDigits(getMenuValue("Total_paid_price"),3);
			labelName = "Net Amt";
		} else {
			netAmt = NumberFormatter.formatWithDigits(getMenuValue("GLV"),3);
			labelName = "Gain/(Loss)";  
		}
		// This is the only row added with true; every other row passes false.
		addRow(labelName, netAmt, 0, true);
	}

	private void initViews() {
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.os_positions_details);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.os_positions_details_title);

		companyNameView = (TextView) findViewById(R.id.symbolAddress);
		detailsTable = (TableLayout) findViewById(R.id.details);
		closeButton = (Button) findViewById(R.id.closeButton);
		// setTable registers the details table before populateDetails adds rows to it.
		closeButton.setVisibility(View.GONE);
		setTable(detailsTable);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initViews();

		// Must run after initViews, because it writes into companyNameView and the table that
		// initViews sets up.
		populateDetails();
	}
}
