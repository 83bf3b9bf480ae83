/*
 * Lets a user look up a stock symbol on a chosen exchange and hands the picked row back to the
 * calling activity. Input arrives through the text field, the search button, the keyboard's done
 * action or an exchange change; each path ends in searchSymbol, which fills the inherited
 * encryptedParams and sends a SymbolRequest. The reply comes back through handleResponse or
 * handleError, which rebuild or clear the result list. Tapping a row packs the exchange code,
 * symbol, description, exchange name and optional stock type into an intent, sets result code 20
 * and finishes. initViews must run before initData, because initData uses the views it finds.
 */
package com.brivibex.ket.symbolsearch;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import app.ui.BaseMenuActivity;
import app.ui.SecureActivity;

import log.Logger;
import com.brivibex.ket.R;
import com.brivibex.ket.exchange.Exchange;
import com.brivibex.parser.responses.ResponseParser;
import com.brivibex.parser.util.ExternalModifiers;
import com.brivibex.parser.util.StringUtils;
import prefs.PreferenceStore;
import symbols.SymbolEntry;
import symbols.SymbolListAdapter;
import symbols.SymbolRequest;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

public class SymbolSearch extends BaseMenuActivity
{

    /**
     * Exchange id sent with typed searches; it is only written by the spinner callback, including
     * the first one that is otherwise ignored.
     */
    private String exchangeId;
    private EditText symbolInput;
    private ListView resultListView;
    private TextView statusView;
    private TextView messageView;
    private ImageButton searchButton;
    private Spinner exchangeSpinner;
    /**
     * Exchange name last passed to setSelectedExchange; stays null until an exchange change after
     * the first one.
     */
    private String selectedExchange;
    /**
     * Set from the EXC external modifier of each response and again from the spinner when a row is
     * tapped, so the tap value is what is returned.
     */
    private String exchangeCode;
    /**
     * Null until the first response arrives, which is why handleError checks it before clearing.
     */
    private SymbolListAdapter resultAdapter = null;
    private boolean fromMarketInsight = false;
    /**
     * Cleared by the first spinner callback so that only later selections trigger a new search.
     */
    private boolean initialSelectionPending = true;
    /**
     * Static, so it is shared by every instance and reset from the intent's STOCK_TYPE extra,
     * possibly to null, each time initData runs.
     */
    public static String stockType;

    public SymbolSearch()
    {
        View.OnTouchListener touchListener  = new View.OnTouchListener()
        {

            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                EditText edtText = (EditText) findViewById(v.getId());
                return edtText.onTouchEvent(event);
            }
        };
    }

    /**
     * List handed to each new SymbolListAdapter; onItemClick reads the tapped row from it by
     * position.
     */
    private List<SymbolEntry> results = new ArrayList<SymbolEntry>();
    private String getExchangeCode() {
		// Returns an empty string instead of null so the returned address array never holds null
		// in its first slot.
		return exchangeCode == null ?  "" : exchangeCode;
	}
    private TextWatcher symbolTextWatcher = new TextWatcher()
    {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count)
        {
            // Enables the search button only while the field holds a non-blank character, for
            // example "ab" enables it and "   " disables it.
            if(s.toString().trim().length()>0)
            {
                searchButton.setEnabled(true);
                String srcSymbol = symbolInput.getText().toString().trim();
                if(!StringUtils.isNotBlank(srcSymbol))
                {
                    Resources res = getResources();
                    showErrorDialog(res.getString(R.string.errorTitle_message),
                            "Name field is empty");
                    return;
                }
            }
            else
            {
                searchButton.setEnabled(false);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                int after)
        {

        }

        @Override
        public void afterTextChanged(Editable s)
        {

        }
    };
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener()
    {
        public void onItemClick(AdapterView<?> parent, View view,
                int position, long id)
        {
            // position indexes the same list the adapter was built over.
            SymbolEntry entry = results.get(position);

            // Recomputed from the spinner's current name, so the code returned matches the
            // exchange shown, not the one from the last response.
            exchangeCode = Exchange.getInstance(context).getExchangeId(exchangeSpinner.getSelectedItem().toString());
            Intent resultIntent = new Intent();
            String[] symbolAddress = null;
            // The array has five entries when a stock type was passed in and four otherwise, for
            // example {code, symbol, description, exchange name} when stockType is null or "".
            if((stockType!=null && !"".equals(stockType)))
            {
                symbolAddress = new String[]{
                        getExchangeCode() ,entry.getSymbol(),entry.getDescription(), exchangeSpinner.getSelectedItem().toString(),stockType
                };
            }
            else
            {
                symbolAddress = new String[]{
                        getExchangeCode() ,entry.getSymbol(),entry.getDescription(), exchangeSpinner.getSelectedItem().toString()
                };
            }

            //Remember the selected stock's description as the ratings title
            PreferenceStore store = new PreferenceStore(SymbolSearch.this);
            // The description is kept under RATINGS_TITLE in the preference store before the
            // activity closes.
            store.putString("RATINGS_TITLE", entry.getDescription());
            resultIntent.putExtra("symbolAddress", symbolAddress);
            // Only while the inherited rootDetected flag is set is the caller's
            // selectedWatchListId echoed back; the flag is then cleared before finishing.
            if(SecureActivity.rootDetected){
            	resultIntent.putExtra("selectedWatchListId",
    					getIntent().getStringExtra("selectedWatchListId"));
            }
            // 20 is the result code the caller receives with the symbolAddress extra.
            setResult(20, resultIntent);
            SecureActivity.rootDetected = false;
            finish();
        }
    };
    private AdapterView.OnItemSelectedListener exchangeSelectedListener = new AdapterView.OnItemSelectedListener()
    {

        public void onItemSelected(AdapterView parent, View v, int position,
                long id)
        {
            // position indexes the id array, so getExchangeIds must list exchanges in the same
            // order as getExchangeNames, which filled the spinner.
            String[] exchanges = Exchange.getInstance(context).getExchangeIds();
            exchangeId = exchanges[position];
            // The spinner reports its initial selection on first layout; that one is not a change.
            if (initialSelectionPending)
            {
                initialSelectionPending = false;
                return;
            }
            // Later selections re-run the search with whatever text is in the field.
            onExchangeSelected();
        }

        public void onNothingSelected(AdapterView parent)
        {
            // Do nothing.
        }
    };

    private View.OnClickListener searchClickListener = new View.OnClickListener()
    {
        public void onClick(View v)
        {
            searchFromInput();
        }
    };
    TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener()
    {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
        {

            // Soft keyboards usually send the done action with a null event, while hardware Enter
            // arrives as a key event, so both are checked.
            if (actionId == EditorInfo.IME_ACTION_DONE
                    ||(event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER))
            {
                String srcSymbol = symbolInput.getText().toString().trim();
                if(!StringUtils.isNotBlank(srcSymbol))
                {
                    Resources res = getResources();
                    showErrorDialog(res.getString(R.string.errorTitle_message),
                            "Name field is empty");
                    return true;
                }
                // The search runs on exchangeId, the field last set by the spinner callback.
                searchSymbol(srcSymbol,exchangeId);
            }
            // Returns true even for other actions, so the field consumes every editor action it
            // receives.
            return true;
        }
    };

    /**
     * Method invoked on sending the search request with the symbol address and exchange
     * @param symbol		symbol name required by the service
     * @param exchangeId	exchange Id required by the service
     */
    private void searchSymbol(String symbol, String exchangeId)
    {
        String source = symbol;
        // Callers pass trimmed text that they have already checked, so this guard only stops an
        // empty string from elsewhere.
        if(source.equals(""))
        {
            return;
        }
        // encryptedParams is inherited and reused, so both keys are overwritten on every request.
        encryptedParams.put("exchangeId", exchangeId);
        encryptedParams.put("symbol", source);
        // Hides any earlier status message while the new request is pending.
        messageView.setVisibility(View.GONE);
        showProgressDialog("Loading...", true);
        //creates the search request and sends it with the parameter values
        SymbolRequest request = new SymbolRequest(messageHandler, context);
        // Replies reach this activity through messageHandler and end in handleResponse or
        // handleError.
        request.sendRequest(encryptedParams);
    }

    /**
     * Searches the symbol typed in the input field on the selected exchange
     */
    private void searchFromInput()
    {
        // Trimmed so that input such as " ibm " is searched as "ibm" and whitespace alone counts
        // as blank.
        String srcSymbol = symbolInput.getText().toString().trim();
        if(!StringUtils.isNotBlank(srcSymbol))
        {
            Resources res = getResources();
            showErrorDialog(res.getString(R.string.errorTitle_message),
                    "Name field is empty");
            return;
        }
        searchSymbol(srcSymbol,exchangeId);
    }
    /**
     * setter method to set the exchangeCode which is updated on receiving the successful response
     *
     * @param exchangeCode
     */
    private void setExchangeCode(String exchangeCode) {
		this.exchangeCode = exchangeCode;
	}

    /**
     * Initializes the exchange spinner and, when a symbol address is passed in the intent,
     * preselects its exchange and searches its symbol.
     */
    private void initData()
    {
        Exchange exchange=Exchange.getInstance(context);

        String[] exchanges = exchange.getExchangeNames();
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, exchanges);
        // The closed spinner uses the platform item layout and the open list uses the app's
        // spinner layout.
        adapter.setDropDownViewResource(R.layout.spinner);

        exchangeSpinner.setAdapter(adapter);

        // get the symbol address from intent to set initial values.
        String[] symbolAddress = getIntent().getStringArrayExtra("symbolAddress");
        fromMarketInsight = getIntent().getBooleanExtra("IS_FROM_MKT_INSIGHT", false);
        stockType = getIntent().getStringExtra("STOCK_TYPE");
        // A contingent stock opened from a trade screen locks the exchange, as does an entry from
        // market insight below.
        if(getIntent().getBooleanExtra("IS_FROM_TRADE", false) && "CONTINGENT_STOCK".equals(stockType))
        {
        	exchangeSpinner.setEnabled(false);
            exchangeSpinner.setFocusable(false);
        }
        if(fromMarketInsight){
        	exchangeSpinner.setEnabled(false);
            exchangeSpinner.setFocusable(false);
        }
        
        if (symbolAddress != null)
        {
            String exId = symbolAddress[0];
            String initSymbol = symbolAddress[1];
            // The incoming address holds an exchange id in slot 0 and a symbol in slot 1; the id
            // is turned into a name because the adapter holds names.
            int initIndex = adapter.getPosition(exchange.getExchangeName(exId));
            if (initIndex >= 0)
            {
                exchangeSpinner.setSelection(initIndex);
            }
            symbolInput.setText(initSymbol);
            // This first search uses the id from the address directly rather than the exchangeId
            // field.
            searchSymbol(initSymbol, exId);
        }
        
        // Listeners are attached only after the initial text is set, so setText above does not run
        // the text watcher.
        exchangeSpinner.setOnItemSelectedListener(exchangeSelectedListener);
        resultListView.setOnItemClickListener(itemClickListener);
        symbolInput.setOnEditorActionListener(editorActionListener);
        symbolInput.addTextChangedListener(symbolTextWatcher);
    }

    /**
     * Method initializes the views and loads the symbol search layout
     */
    private void initViews()
    {
        int customTitle = Window.FEATURE_CUSTOM_TITLE;
        // Window features must be requested before setContentView, and the custom title layout can
        // only be set after it.
        requestWindowFeature(customTitle);
        setContentView(R.layout.symbollookup);

        getWindow().setFeatureInt(customTitle, R.layout.symbollookup_title);


        resultListView = (ListView) findViewById(R.id.symbolResultList);
        statusView = (TextView) findViewById(R.id.symbolResultListCount);
        statusView.setVisibility(View.INVISIBLE);
        messageView = (TextView) findViewById(R.id.symbolResultListStatus);
        messageView.setVisibility(View.GONE);
        symbolInput = (EditText) findViewById(R.id.symbolSymbolInput);
        symbolInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
        // Capital-letter input matches how symbols are usually typed.
        symbolInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS );
        searchButton = (ImageButton) findViewById(R.id.symbolSearchButton);
        searchButton.setOnClickListener(searchClickListener);
        exchangeSpinner = (Spinner) findViewById(R.id.symbolExchangeSelection);
    }



    /**
     * Hides the result count and clears the results on an error response
     *
     * @param errorCode
     * @param errorMessage
     * @param extMods
     */
    @Override
    protected void handleError(int errorCode, String errorMessage,
            ExternalModifiers extMods) {
        super.handleError(errorCode, errorMessage, extMods);
        // The count view is hidden so it does not describe results that are being removed.
        statusView.setVisibility(View.INVISIBLE);

        if(resultAdapter == null){
			return;
		}else {
			resultAdapter.clearItems();
			resultAdapter.notifyDataSetChanged();
		}
    }

    /**
     * @param command
     * @param extMods
     */
    @Override
    protected void handleExternalMod(String command, ExternalModifiers extMods) {
        // Logs, then leaves handling of the command to the parent class.
        Logger.log("KET Symbol Search handleInvalidSession");
        super.handleExternalMod(command, extMods);
    }

    /** Callback method that handles the response received from the server
     * and sets the results to the listview
     *
     * @param parser
     */
    @Override
    protected void handleResponse(ResponseParser parser)
    {
        // The parent handles the reply first; this method then rebuilds the list.
        super.handleResponse(parser);
        if(resultAdapter!=null)
        {
            resultAdapter.clearItems();
        }
        // A fresh adapter over the shared list is bound on every reply before the VALUES table is
        // checked.
        resultAdapter = new SymbolListAdapter(SymbolSearch.this,results);
        resultListView.setAdapter(resultAdapter);
        Hashtable valueTable = (Hashtable) parser.getValue("VALUES");
        if (valueTable == null)
        {
            // Without a VALUES table the method returns before the count view is shown or any row
            // is added.
            return;
        }
        Hashtable extTable = (Hashtable) parser.getValue("External Modifier");
        // updates the exchange code which is  helpful in locating the symbol
        setExchangeCode((String) extTable.get("EXC"));
        statusView.setVisibility(View.VISIBLE);
        // VALUES is the parser's MSFHashtable, whose keys() follows the order the rows were put,
        // so the rows keep the server's index order.
        Enumeration keys = valueTable.keys();
        while (keys.hasMoreElements())
        {
            // Each key maps to one row table whose Description is unescaped before display and
            // whose Symbol is stored as sent.
            String indexStr = (String) keys.nextElement();
            Hashtable valueHash = (Hashtable) valueTable.get(indexStr);
            SymbolEntry result = new SymbolEntry();
            String description = (String) valueHash.get("Description");
            result.setDescription(StringUtils.unescape(description));
            result.setSymbol((String) valueHash.get("Symbol"));
            resultAdapter.addItem(result);
            // The list is refreshed after each added row and once more after the loop.
            resultAdapter.notifyDataSetChanged();
        }

        BaseAdapter adapter = resultAdapter;
        if(adapter != null){
			adapter.notifyDataSetChanged();
			
		}
    }

    /**
     * @return selected exchange
     */
    public String getSelectedExchange()
    {
        // Null until setSelectedExchange has run.
        return selectedExchange;
    }

    /**
     * sets the exchange code based on the change in selection
     *
     * @return the exchange code of the selected exchange
     */
    protected String onExchangeSelected()
    {
        // Stores the spinner's current name and then maps it to an id for exchangeCode.
        setSelectedExchange(exchangeSpinner.getSelectedItem().toString());
        exchangeCode = Exchange.getInstance(context).getExchangeId(getSelectedExchange());
        // With an empty field this shows the empty-name error dialog instead of searching.
        searchFromInput();
        return exchangeCode;
    }

    /**
     * Method call used to update the selected exchange in the spinner view
     * @param selectedExchange
     */
    public void setSelectedExchange(String selectedExchange)
    {
        this.selectedExchange = selectedExchange;
        // A null or empty name moves the spinner to its first entry; any other name is looked up
        // in the adapter.
        if (selectedExchange != null && !(selectedExchange.equalsIgnoreCase("")))
        {
            SpinnerAdapter adapter = exchangeSpinner.getAdapter();
            ArrayAdapter<String> arrayAdapter = (ArrayAdapter<String>) adapter;
            int position = arrayAdapter.getPosition(selectedExchange);
            // Moving the spinner here can fire the selection listener again.
            exchangeSpinner.setSelection(position);
        }
        else
        {
            exchangeSpinner.setSelection(0);
        }
    }

    /**
     * Method for initializing views once the activity is created.
     * @param savedInstanceState
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Views must exist before initData binds the adapter and listeners to them.
        initViews();
        initData();
    }

   
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Back finishes without setting a result, so the caller sees no selection; other keys are
        // reported as not handled.
        if(keyCode==KeyEvent.KEYCODE_BACK)
        {
            finish();
            return true;
        }
        return false;
    }
}
