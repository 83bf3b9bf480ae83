/*
 * Shows account balance figures as a dimmed pop-up table with a close button. The launching intent
 * must carry a ResponseParser under "response". Its "BalanceHeaders" array names the sections, and
 * each section is a Hashtable of label to value that becomes formatted rows. onCreate finds the
 * views, wires the button and then fills the table.
 */
package com.brivibex.ket.trade.viewlimits;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TableLayout;

import com.brivibex.ket.R;
import com.brivibex.parser.responses.ResponseParser;

import app.ui.ResultTableActivity;
import app.util2.NumberFormatter;

import java.util.Enumeration;
import java.util.Hashtable;

public class ViewLimits extends ResultTableActivity
{
    private TableLayout balanceTable;
    private Button closeButton;

    View.OnClickListener closeClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View view)
        {
            ViewLimits.this.finish();
        }
    };

    private void populateBalances()
    {
        ResponseParser responseParser = (ResponseParser)getIntent().getSerializableExtra("response");
        String[] headers = (String[])responseParser.getValue("BalanceHeaders");
        if( headers != null && headers.length > 0){
            View balanceView = LayoutInflater.from(this).inflate(R.layout.margin_balance_data, null);
            this.balanceTable = ((TableLayout)balanceView.findViewById(R.id.portfolio_data_table_layout));
            for(int i = 0; i < headers.length; i++){
                // Rows follow Hashtable enumeration order, which need not match the order the
                // entries were added. Each section needs at least one entry, since its closing row
                // is always read.
                Hashtable section = (Hashtable)responseParser.getValue(headers[i]);
                Enumeration labels = section.keys();
                int lastItem = section.size()-1;

                // All but the last entry get false and the final one below gets true, so each
                // section ends with one closing row. A section of four entries gives three false
                // rows and one true row.
                for(int p = 0 ; p < lastItem;p++){
                    String label = (String)labels.nextElement();
                    String value = (String)section.get(label);
                    addRow(label, NumberFormatter.formatNumber(value), 0, false);
                }

                // The last entry of each section is added as the closing row
                String label = (String)labels.nextElement();
                String value = (String)section.get(label);
                addRow(label, NumberFormatter.formatNumber(value), 0, true);
            }
        }
    }

    private void setupListeners()
    {
        this.closeButton.setOnClickListener(this.closeClickListener);
    }

    private void initViews()
    {
        // With dimAmount 0.5 and FLAG_DIM_BEHIND, the screen behind is half dimmed.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.margin_balance_data);
        getWindow().getAttributes().dimAmount = 0.5F;
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND, WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        this.balanceTable = ((TableLayout)findViewById(R.id.portfolio_data_table_layout));
        setTable(this.balanceTable);
        this.closeButton = ((Button)findViewById(R.id.button_back));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        initViews();
        setupListeners();
        // Rows are added only after initViews has registered the table with setTable.
        populateBalances();
    }
}
