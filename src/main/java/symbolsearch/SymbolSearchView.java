/*
 * Wires a symbol search box made of an AutoCompleteTextView backed by SymbolSearchAdapter, an
 * exchange spinner, a clear button and an optional secondary button, all found under root. The
 * constructor must keep its order: buttons first, then views, which create the spinner and
 * progress bar, then the adapter, which reads the spinner's selection, then listeners. Choosing an
 * exchange updates the adapter's exchange code. The editor action and row clicks stop the current
 * search and report to overridable hooks such as onSearchAction, onSuggestionSelected and
 * onItemChosen.
 */
package symbolsearch;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.InputType;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.brivibex.ket.R;
import com.brivibex.ket.exchange.Exchange;
import com.brivibex.parser.util.ExternalModifiers;
import symbols.SymbolEntry;
import app.util2.KeyboardUtils;

import java.util.ArrayList;

/**
 * SymbolSearchView = AutoCompleteTextView + secondary button + clear button + exchange spinner
 *
 * Symbol searching is supported by SymbolRequest class
 * onSecondaryClick() is to be implemented according to the requirement.
 */
public class SymbolSearchView {
    private Context context;
    private View root;
    public Spinner exchangeSpinner;
    private String selectedExchange;
    private ImageButton clearButton;
    private ImageButton secondaryButton;
    private AutoCompleteTextView searchInput;
    private ProgressBar progressBar;
    SymbolSearchAdapter adapter;

    public SymbolSearchView(Context context, int searchInput, View root, Handler requestHandler, int clearButton, int secondaryButton) {
        this.context = context;
        this.root = root;
        bindButtons(clearButton, secondaryButton);
        bindViews(searchInput);
        setupAdapter();
        bindListeners();
    }

    /**
     * Maps the selected exchange name to its id through Exchange. The adapter compares this id
     * with "RG".
     */
    private String getExchangeId() {
        Exchange exchInst = Exchange.getInstance(context);
        return exchInst.getExchangeId(getExchangeName());
    }

    private void setupAdapter() {
        ArrayList<SymbolEntry> entries = new ArrayList<>();

        int[] fieldIdentifiers = {R.id.textView1, R.id.textView2};
        // Sets selectedExchange before getExchangeId reads it. The spinner must have a selected
        // item, or toString throws.
        setExchange(exchangeSpinner.getSelectedItem().toString());
        // The anonymous subclass sends search failures on to this view's onSearchFailed hook.
        adapter = new SymbolSearchAdapter(context, entries, R.layout.autocomplete_listitem, fieldIdentifiers, progressBar, getExchangeId()) {
            @Override
            public void onSearchFailed(String description, ExternalModifiers extras) {
                SymbolSearchView.this.onSearchFailed(description, extras);
            }
        };
        // Writes the description into the first field and the symbol into the second.
        // itemClickListener reads them back from textView1 and textView2.
        adapter.setRenderer(new ResultRenderer() {
            @Override
            public void render(View convertView, int position, SymbolEntry item, View[] subView) {
                ((TextView) subView[0]).setText(item.getDescription());
                ((TextView) subView[0]).setEllipsize(TextUtils.TruncateAt.END);
                ((TextView) subView[1]).setText(item.getSymbol());
            }
        });
        searchInput.setAdapter(adapter);
    }

    private void bindButtons(int clearButton, int secondaryButton) {
        this.clearButton = (ImageButton) root.findViewById(clearButton);
        this.secondaryButton = (ImageButton) root.findViewById(secondaryButton);
        // The clear button only calls onSearchAction; it does not change the text here.
        this.clearButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                SymbolSearchView.this.onSearchAction();
            }
        });
        try {
            // The secondary button is optional; when the lookup finds nothing it stays unbound.
            if (this.secondaryButton != null) {
                this.secondaryButton.setOnClickListener(new OnClickListener() {
                    public void onClick(View v) {
                        SymbolSearchView.this.onSecondaryClick();
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void bindViews(int autoCompleteTextViewId) {
        searchInput = (AutoCompleteTextView) root.findViewById(autoCompleteTextViewId);
        searchInput.setDropDownWidth(LayoutParams.WRAP_CONTENT);
        Drawable separator = context.getResources().getDrawable(R.drawable.separator);
        searchInput.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        // With a threshold of 100, typing starts filtering only once the text reaches 100
        // characters.
        searchInput.setThreshold(100);
        progressBar = (ProgressBar) root.findViewById(R.id.autoCompleteProgressBar);
        searchInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
        // Text input with capitalised characters, ending in a Done action that
        // editorActionListener handles.
        searchInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
        exchangeSpinner = (Spinner) root.findViewById(R.id.homeExchSpinner);
        RelativeLayout searchLayout = (RelativeLayout) root.findViewById(R.id.autoCompleteLayout);
        LinearLayout resultLayout = (LinearLayout) root.findViewById(R.id.results);
        Exchange exchInst = Exchange.getInstance(context);
        String[] exchange = exchInst.getExchangeNames();
        // The spinner lists Exchange's names, and setExchange later finds positions by these same
        // strings.
        ArrayAdapter<String> exchArray = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, exchange);
        exchArray.setDropDownViewResource(R.layout.multiline_spinner_dropdown_item);
        exchangeSpinner.setAdapter(exchArray);
        exchangeSpinner.setOnItemSelectedListener(new ExchangeSelectedListener());
    }

    public void clear() {
        searchInput.setText("");
        progressBar.setVisibility(View.INVISIBLE);
    }

    public void disableSpinner() {
        exchangeSpinner.setEnabled(false);
    }

    public void dismissDropdown() {
        // The Handler is bound to the calling thread's looper, so the dismissal runs later on that
        // thread.
        Handler handler = new Handler();
        handler.post(new Runnable() {
            public void run() {
                searchInput.dismissDropDown();
            }
        });
    }

    public AutoCompleteTextView getInput() {
        return searchInput;
    }

    public String getExchangeName() {
        return selectedExchange;
    }

    public ImageButton getSecondaryButton() {
        return secondaryButton;
    }

    public void onSearchFailed(String description, ExternalModifiers extras) {
    }

    // Must be overridden by subclasses.
    protected void onExchangeChanged() {
        throw null;
    }

    protected void onSecondaryClick() {
    }

    // Must be overridden by subclasses.
    protected void onSearchAction() {
        throw null;
    }

    public void onSuggestionSelected(String description, String symbol) {
    }

    public void onItemChosen(String description, String symbol, String code) {
    }

    public void refreshSearch() {
        // Disables the adapter and records the current trimmed text, so a filter pass for that
        // text fetches nothing.
        adapter.setSearchState(false, searchInput.getText().toString().trim());
    }

    public void setExchange(String exchange) {

        selectedExchange = exchange;
        // Null or empty selects the first exchange. Any other name selects the position
        // ArrayAdapter.getPosition returns for it.
        if (exchange == null || exchange.equalsIgnoreCase("")) {
            exchangeSpinner.setSelection(0);
        } else {
            ArrayAdapter<String> spinnerAdapter = (ArrayAdapter<String>) exchangeSpinner.getAdapter();
            int pos = spinnerAdapter.getPosition(exchange);
            exchangeSpinner.setSelection(pos);
        }
    }

    public void setQueryText(String query) {
        if (query == null) return;
        // The adapter is detached while the text is set, so the change starts no filter pass. The
        // cursor then moves to the end of the text.
        SymbolSearchAdapter previousAdapter = (SymbolSearchAdapter) searchInput.getAdapter();
        searchInput.setAdapter(null);
        searchInput.setText(query);
        searchInput.setSelection(query.length());
        searchInput.setAdapter(previousAdapter);
    }

    public void bindListeners() {
        searchInput.setOnTouchListener(touchListener);
        searchInput.setOnItemClickListener(itemClickListener);
        searchInput.setOnEditorActionListener(editorActionListener);
    }

    /* search box on item click listener */
    OnItemClickListener itemClickListener = new OnItemClickListener() {
        // Stops the search for the current text before reading the chosen row, so a later filter
        // pass for that text is skipped. The code passed to onItemChosen is the adapter's
        // getSymbol value for the symbol text, or null when there is none.
        public void onItemClick(AdapterView<?> parent, View row, int position, long id) {
            KeyboardUtils.hideSoftInput(context, searchInput);
            adapter.setSearchState(false, searchInput.getText().toString().trim());
            TextView descriptionView = (TextView) row.findViewById(R.id.textView1);
            TextView symbolView = (TextView) row.findViewById(R.id.textView2);
            searchInput.dismissDropDown();
            onSuggestionSelected(descriptionView.getText().toString().trim(), symbolView.getText().toString().trim());
            onItemChosen(descriptionView.getText().toString().trim(), symbolView.getText().toString().trim(), adapter.getSymbol(symbolView.getText().toString().trim()));
        }
    };


    OnTouchListener touchListener = new OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Finds the touched view by id under root and lets it handle the event. Its return
            // value decides whether the touch is consumed.
            EditText et = (EditText) root.findViewById(v.getId());
            return et.onTouchEvent(event);
        }
    };

    OnEditorActionListener editorActionListener = new OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
            KeyboardUtils.hideSoftInput(context, searchInput);
            // Key events other than ACTION_DOWN return false, so each Enter press acts only once.
            if (event != null && event.getAction() != KeyEvent.ACTION_DOWN) {
                return false;
            }
            if (actionId == EditorInfo.IME_ACTION_DONE || event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                KeyboardUtils.hideSoftInput(context, searchInput);
                dismissDropdown();
                // refreshSearch runs before onSearchAction, so the hook finds the adapter already
                // disabled and holding the submitted text.
                refreshSearch();
                onSearchAction();
            }
            // Other action ids are consumed as well, without starting a search.
            return true;
        }
    };

    public class ExchangeSelectedListener implements OnItemSelectedListener {
        public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
            // setExchange must run first, because getExchangeId reads selectedExchange.
            setExchange(exchangeSpinner.getSelectedItem().toString());
            // onExchangeChanged runs only after the adapter has the new exchange id.
            adapter.setExchangeCode(getExchangeId());
            onExchangeChanged();
        }

        public void onNothingSelected(AdapterView parent) {
            // Do nothing.
        }
    }
}
