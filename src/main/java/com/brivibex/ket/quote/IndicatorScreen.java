/*
 * Lets the user pick chart indicators, each with up to three numeric parameters, and keeps up to
 * six picks in the preference slots INDICATOR_VALUES_1 to INDICATOR_VALUES_6. The indicator map
 * and key order arrive as intent extras; the spinner lists their descriptions, and choosing one
 * relabels and refills the parameter fields from its IndicatorData. Add joins the name and entered
 * values with ":" into one string, rejects duplicates and stores it in the first free slot, and
 * every change to the slots is followed by refreshRows, which rebuilds the visible rows from
 * preferences. Search and Clear both close with result code 166, Clear after blanking all slots.
 */
package com.brivibex.ket.quote;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.brivibex.chart.xml.IndicatorData;
import com.brivibex.ket.R;

import java.util.ArrayList;
import java.util.Map;

import config.AppConfig;
import prefs.PreferenceStore;
import app.ui.BaseMenuActivity;
import app.util2.KeyboardUtils;

public class IndicatorScreen extends BaseMenuActivity implements View.OnClickListener {
    private Spinner chartSpinner;
    private EditText param1Input;
    private EditText param2Input;
    private EditText param3Input;
    private TextView param1Label;
    private TextView param2Label;
    private TextView param3Label;
    private Button addButton;
    private Button searchButton;
    private Button clearButton;
    /**
     * Holds only the most recently built icon; clicks are routed by id and tag, not through this
     * field.
     */
    private ImageView removeIcon;
    private LinearLayout indicatorContainer;
    private View indicatorPanel;
    private PreferenceStore preferences;
    private String[] indicatorKeys;
    /**
     * Every remove icon gets this same id, so onClick recognises a remove by id and reads which
     * slot to blank from the icon's tag.
     */
    private int removeIconId = 999;
    /**
     * Joins an indicator's name and parameter values in one stored string: name "K" with inputs 14
     * and 3 gives "K:14:3".
     */
    private String separator = ":";
    /**
     * Maps each entry of indicatorKeys to its IndicatorData; indicatorKeys order matches the
     * spinner positions.
     */
    private Map indicators;
    private AdapterView.OnItemSelectedListener chartSelectionListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
            // Hides all three fields, then shows one per indicator input. The input name, default
            // and type lists must be at least as long as getInputName.
            IndicatorData indicatorData = (IndicatorData)IndicatorScreen.this.indicators.get(IndicatorScreen.this.indicatorKeys[position]);
            IndicatorScreen.this.param1Label.setVisibility(View.GONE);
            IndicatorScreen.this.param2Label.setVisibility(View.GONE);
            IndicatorScreen.this.param3Label.setVisibility(View.GONE);
            IndicatorScreen.this.param1Input.setVisibility(View.GONE);
            IndicatorScreen.this.param2Input.setVisibility(View.GONE);
            IndicatorScreen.this.param3Input.setVisibility(View.GONE);
            for (int i = 0; i < indicatorData.getInputName().size(); i++) {
                String val = indicatorData.getInputName().get(i).toString();
                String defVal = indicatorData.getInputDefault().get(i).toString();
                String valType = indicatorData.getInputType().get(i).toString();
                if (i == 0) {
                    IndicatorScreen.this.param1Label.setText(val);
                    IndicatorScreen.this.param1Label.setVisibility(View.VISIBLE);
                    IndicatorScreen.this.param1Input.setVisibility(View.VISIBLE);
                    IndicatorScreen.this.param1Input.setText(defVal);
                    // The decimal flag is added only for "double" inputs.
                    if (!valType.equalsIgnoreCase("double")) {
                        IndicatorScreen.this.param1Input.setInputType(InputType.TYPE_CLASS_NUMBER);
                    } else {
                        IndicatorScreen.this.param1Input.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                    }
                } else if (i == 1) {
                    IndicatorScreen.this.param2Label.setText(val);
                    IndicatorScreen.this.param2Label.setVisibility(View.VISIBLE);
                    IndicatorScreen.this.param2Input.setVisibility(View.VISIBLE);
                    IndicatorScreen.this.param2Input.setText(defVal);
                    if (!valType.equalsIgnoreCase("double")) {
                        IndicatorScreen.this.param2Input.setInputType(InputType.TYPE_CLASS_NUMBER);
                    } else {
                        IndicatorScreen.this.param2Input.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                    }
                } else {
                    // Index 2 and any later index all land in the third field, so a fourth input
                    // would overwrite the third one's label and default.
                    IndicatorScreen.this.param3Label.setText(val);
                    IndicatorScreen.this.param3Label.setVisibility(View.VISIBLE);
                    IndicatorScreen.this.param3Input.setVisibility(View.VISIBLE);
                    IndicatorScreen.this.param3Input.setText(defVal);
                    if (!valType.equalsIgnoreCase("double")) {
                        IndicatorScreen.this.param3Input.setInputType(InputType.TYPE_CLASS_NUMBER);
                    } else {
                        IndicatorScreen.this.param3Input.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                    }
                }
                // Puts the cursor at the end of each field so typing extends the default; this
                // runs on every pass, which only repeats the same placement.
                IndicatorScreen.this.param1Input.setSelection(IndicatorScreen.this.param1Input.getText().length());
                IndicatorScreen.this.param2Input.setSelection(IndicatorScreen.this.param2Input.getText().length());
                IndicatorScreen.this.param3Input.setSelection(IndicatorScreen.this.param3Input.getText().length());
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {
        }
    };

    @Override
    public void onClick(View v) {
        int i;
        if (v == this.addButton) {
            // Reads the values with the same index-to-field mapping as onItemSelected; the first
            // empty field gets focus and a dialog, and nothing is stored.
            IndicatorData indicatorData = (IndicatorData)this.indicators.get(this.indicatorKeys[this.chartSpinner.getSelectedItemPosition()]);
            String str = indicatorData.getName();
            String val;
            for (i = 0; i < indicatorData.getInputName().size(); i++) {
                if (i == 0) {
                    val = this.param1Input.getText().toString().trim();
                    if (val.length() == 0) {
                        this.param1Input.requestFocus();
                        showDialogWithButton(AppConfig.dialogTitle, getResources().getString(R.string.indicator_param_empty), getResources().getString(android.R.string.ok));
                        return;
                    }
                    str = str + this.separator + val;
                } else if (i == 1) {
                    val = this.param2Input.getText().toString().trim();
                    if (val.length() == 0) {
                        this.param2Input.requestFocus();
                        showDialogWithButton(AppConfig.dialogTitle, getResources().getString(R.string.indicator_param_empty), getResources().getString(android.R.string.ok));
                        return;
                    }
                    str = str + this.separator + val;
                } else {
                    val = this.param3Input.getText().toString().trim();
                    if (val.length() == 0) {
                        this.param3Input.requestFocus();
                        showDialogWithButton(AppConfig.dialogTitle, getResources().getString(R.string.indicator_param_empty), getResources().getString(android.R.string.ok));
                        return;
                    }
                    str = str + this.separator + val;
                }
            }
            // containsIndicator compares ignoring case, so "k:14" counts as present when "K:14" is
            // already stored.
            if (containsIndicator(str)) {
                showDialogWithButton(AppConfig.dialogTitle, getResources().getString(R.string.indicator_exists), getResources().getString(android.R.string.ok));
                return;
            } else {
                saveIndicator(str);
            }
        }
        if (v.getId() == this.removeIconId) {
            // Blanking the slot rather than deleting the key marks it free for saveIndicator and
            // skipped by loadIndicator; the tag holds the slot key set in addIndicatorRow.
            this.preferences.putString(v.getTag().toString(), "");
            refreshRows();
        }
        if (v == this.searchButton) {
            // Each filled slot is tracked with its indicator name, the part before the first ":",
            // so "K:14:3" in slot 3 is tracked as INDICATOR_3_K.
            for (i = 1; i < 7; i++) {
                if (!(this.preferences.getString("INDICATOR_VALUES_" + i) == null || "".equals(this.preferences.getString("INDICATOR_VALUES_" + i)))) {
                    trackScreen("SEARCH_QUOTES", "INDICATOR_" + i + "_" + this.preferences.getString("INDICATOR_VALUES_" + i).split(":")[0]);
                }
            }
            KeyboardUtils.hideSoftInput(this, this.param1Input);
            setResult(166);
            finish();
        }
        if (v == this.clearButton) {
            KeyboardUtils.hideSoftInput(this, this.param1Input);
            // Resets the stored chart type and duration to 0 along with the indicator slots before
            // the screen closes.
            this.preferences.putInt("SELECTED_CHART_TYPE", 0);
            this.preferences.putInt("SELECTED_DURATION", 0);
            this.indicatorContainer.removeAllViews();
            clearIndicators();
            setResult(166);
            finish();
        }
    }

    /**
     * Builds one row from a remove icon tagged with the slot key and a label, placed after a
     * divider. An indicator name missing from the map returns before anything is added, so that
     * slot keeps its stored value but shows no row.
     */
    private void addIndicatorRow(String keyId, String indicatorString) {
        TextView label;
        StringBuilder name;
        LinearLayout row = new LinearLayout(this);
        row.setPadding(5, 5, 5, 5);
        row.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        this.removeIcon = new ImageView(this);
        this.removeIcon.setImageResource(R.drawable.btn_remove);
        this.removeIcon.setId(this.removeIconId);
        this.removeIcon.setOnClickListener(this);
        this.removeIcon.setTag(keyId);
        row.addView(this.removeIcon);
        label = new TextView(this);
        label.setTextColor(Color.BLACK);
        // With parameters, the label is the description followed by the values after the first
        // ":", with ":" turned into ",": "K:14:3" shows as "<description> (14,3)"; a bare name
        // shows only the description.
        if (indicatorString.split(this.separator).length > 1) {
            IndicatorData indicatorData = (IndicatorData)this.indicators.get(indicatorString.split(this.separator)[0]);
            if (indicatorData == null) {
                return;
            }
            name = new StringBuilder();
            name.append(indicatorData.getDescription()).append(" (").append(indicatorString.substring(indicatorString.indexOf(this.separator) + 1).replaceAll(":", ","));
            label.setText(name.append(")").toString());
        } else {
            IndicatorData indicatorData = (IndicatorData)this.indicators.get(indicatorString);
            if (indicatorData == null) {
                return;
            }
            label.setText(indicatorData.getDescription());
        }
        label.setPadding(5, 0, 5, 0);
        row.addView(label);
        this.indicatorContainer.addView(createHorizontalDivider(getResources().getColor(R.color.divider)));
        this.indicatorContainer.addView(row);
    }

    // Stores the indicator in the first free of the six slots
    private void saveIndicator(String indicatorId) {
        // Slots are tested in order 1 to 6 and the first one holding "" gets the new value; with
        // slots 1 and 2 filled it lands in INDICATOR_VALUES_3.
        String key = "INDICATOR_VALUES_1";
        if (!this.preferences.getString("INDICATOR_VALUES_1").equalsIgnoreCase("")) {
            key = "INDICATOR_VALUES_2";
            if (!this.preferences.getString("INDICATOR_VALUES_2").equalsIgnoreCase("")) {
                key = "INDICATOR_VALUES_3";
                if (!this.preferences.getString("INDICATOR_VALUES_3").equalsIgnoreCase("")) {
                    key = "INDICATOR_VALUES_4";
                    if (!this.preferences.getString("INDICATOR_VALUES_4").equalsIgnoreCase("")) {
                        key = "INDICATOR_VALUES_5";
                        if (!this.preferences.getString("INDICATOR_VALUES_5").equalsIgnoreCase("")) {
                            key = "INDICATOR_VALUES_6";
                            // All six slots are taken, so nothing is stored; the refresh keeps Add
                            // disabled in this state.
                            if (!this.preferences.getString("INDICATOR_VALUES_6").equalsIgnoreCase("")) {
                                refreshRows();
                                return;
                            }
                        }
                    }
                }
            }
        }
        this.preferences.putString(key, indicatorId);
        refreshRows();
    }

    /**
     * A null or empty slot re-enables Add, which refreshRows disabled first, so Add ends up
     * enabled when at least one of the six slots is free.
     */
    private void loadIndicator(String keyId) {
        String indicatorString = this.preferences.getString(keyId);
        if (indicatorString == null || indicatorString.equalsIgnoreCase("")) {
            this.addButton.setEnabled(true);
        } else {
            addIndicatorRow(keyId, indicatorString);
        }
    }

    /**
     * Checks all six slots and skips null ones.
     */
    private boolean containsIndicator(String indicatorId) {
        for (int i = 1; i < 7; i++) {
            if (this.preferences.getString("INDICATOR_VALUES_" + i) != null && this.preferences.getString("INDICATOR_VALUES_" + i).equalsIgnoreCase(indicatorId)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Non-null slots are set to "", the value the other methods treat as a free slot.
     */
    private void clearIndicators() {
        for (int i = 1; i < 7; i++) {
            if (this.preferences.getString("INDICATOR_VALUES_" + i) != null) {
                PreferenceStore preferenceStore = this.preferences;
                StringBuilder stringBuilder = new StringBuilder();
                stringBuilder.append("INDICATOR_VALUES_");
                stringBuilder.append(i);
                preferenceStore.putString(stringBuilder.toString(), "");
            }
        }
    }

    /**
     * Every key in CHART_KEYS must map to an IndicatorData in the Response map, since each
     * description is read without a null check; spinner positions then index indicatorKeys
     * directly.
     */
    private void setupChartSpinner() {
        Intent intent = getIntent();
        this.indicators = (Map) intent.getSerializableExtra("Response");
        this.indicatorKeys = intent.getStringArrayExtra("CHART_KEYS");
        ArrayList<String> optionsList = new ArrayList<String>();
        for (int i = 0; i < this.indicatorKeys.length; i++) {
            optionsList.add(((IndicatorData) this.indicators.get(this.indicatorKeys[i])).getDescription());
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, optionsList);
        adapter.setDropDownViewResource(R.layout.spinner_dropdown_item); 
        this.chartSpinner.setAdapter(adapter);
        this.chartSpinner.setOnItemSelectedListener(this.chartSelectionListener);
    }

    /**
     * Order matters: the preferences must exist before setupChartSpinner and refreshRows run, and
     * refreshRows needs the container, panel and buttons already found.
     */
    private void findViews() {
        this.chartSpinner = (Spinner) findViewById(R.id.chart_spinner); 
        this.param1Input = (EditText) findViewById(R.id.param1_et); 
        this.param2Input = (EditText) findViewById(R.id.param2_et); 
        this.param3Input = (EditText) findViewById(R.id.param3_et); 
        this.param1Label = (TextView) findViewById(R.id.param1_lbl); 
        this.param2Label = (TextView) findViewById(R.id.param2_lbl); 
        this.param3Label = (TextView) findViewById(R.id.param3_lbl); 
        this.addButton = (Button) findViewById(R.id.add_btn); 
        this.searchButton = (Button) findViewById(R.id.search_btn); 
        this.clearButton = (Button) findViewById(R.id.clear_btn);
        this.addButton.setOnClickListener(this);
        this.searchButton.setOnClickListener(this);
        this.clearButton.setOnClickListener(this);
        this.indicatorContainer = (LinearLayout) findViewById(R.id.indicator_container); 
        this.indicatorPanel = findViewById(R.id.indicator_panel); 
        this.preferences = new PreferenceStore(this);
        setupChartSpinner();
        refreshRows();
    }

    /**
     * Removes all rows and rebuilds them from preferences; Add is disabled here and re-enabled by
     * loadIndicator for any free slot.
     */
    private void refreshRows() {
        this.indicatorContainer.removeAllViews();
        this.addButton.setEnabled(false);
        for (int i = 1; i < 7; i++) {
            loadIndicator("INDICATOR_VALUES_" + i);
        }
        // Each shown indicator adds a divider and a row, so zero children means none is shown: the
        // panel hides and Clear is disabled.
        if (this.indicatorContainer.getChildCount() == 0) {
            this.indicatorPanel.setVisibility(View.GONE);
            this.clearButton.setEnabled(false);
            return;
        }
        this.clearButton.setEnabled(true);
        this.indicatorPanel.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android requires the window feature request before setContentView adds content.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.indicator_screen); 
        findViews();
    }
}
