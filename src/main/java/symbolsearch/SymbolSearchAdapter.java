/*
 * Backs an auto-complete list of symbols whose rows come from a remote search, not from local
 * filtering. The Filter's worker thread starts requests through SymbolFetcher and then waits. It
 * stops waiting when responseCallback sets ready: on success after parsing rows into items and
 * publishing them, or on error. The flags ready, enabled and pendingQuery are shared by that
 * thread, the callback and the owning view through setSearchState. setRenderer must be called
 * before rows are shown, and the context must be an Activity for the invalid-session path.
 */
package symbolsearch;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ProgressBar;

import com.brivibex.parser.responses.ResponseParser;
import com.brivibex.parser.util.ExternalModifiers;
import com.brivibex.parser.util.StringUtils;
import log.Logger;
import network.ResponseCallback;
import symbols.SymbolEntry;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public abstract class SymbolSearchAdapter extends BaseAdapter implements Filterable, ResultRenderer {
    Context context;
    /**
     * The list the adapter shows. publishResults replaces it with the list carried in
     * FilterResults, which after a successful response is this same list.
     */
    public ArrayList<SymbolEntry> items;
    ArrayList<SymbolEntry> allItems;
    private int layoutId = 0;
    private int[] fieldIds;
    private Hashtable<String, String> symbolsByDescription = new Hashtable<>();
    /**
     * Volatile because the filter thread polls it while the response callback sets it from another
     * thread.
     */
    volatile boolean ready = true;
    private SearchFilter searchFilter;
    private ResultRenderer renderer;
    /**
     * Passed to SymbolFetcher as the request handler, so the responses for every exchange arrive
     * here.
     */
    private ResponseCallback responseCallback = new ResponseCallback() {
        @Override
        protected void onSuccess(final ResponseParser parser) {
            SymbolSearchAdapter.this.parseResults(parser);
            // parseResults fills items, then submitResults publishes that same list at once. ready
            // is set only afterwards, so the waiting filter thread resumes with the filled list.
            SymbolSearchAdapter.this.searchFilter.submitResults(SymbolSearchAdapter.this.items);
            SymbolSearchAdapter.this.ready = true;
            // post queues the visibility change on the progress bar's UI thread.
            SymbolSearchAdapter.this.progressBar.post(new Runnable() {
                public void run() {
                    SymbolSearchAdapter.this.progressBar.setVisibility(View.GONE);
                }
            });
        }

        @Override
        public void onInvalidSession(String description, ExternalModifiers extras) {
            SymbolSearchAdapter.this.onSearchFailed(description, extras);
            SymbolSearchAdapter.this.ready = true;
            // enabled is cleared so later responses for this search add no rows.
            SymbolSearchAdapter.this.enabled = false;
            SymbolSearchAdapter.this.progressBar.post(new Runnable() {
                public void run() {
                    SymbolSearchAdapter.this.progressBar.setVisibility(View.GONE);
                }
            });
            // The REASON extra, unescaped, becomes the message, with a fixed timeout text when it
            // is missing. The activity then finishes with result code 230 and the message under
            // EXTRA_INVALID_SESSION_MESSAGE.
            String reason = (String) extras.getModifier("REASON");
            if (reason == null) {
                reason = "Your session has timed out! Please login again";
            }
            reason = StringUtils.unescape(reason);
            Intent intent = new Intent();
            intent.putExtra(EXTRA_INVALID_SESSION_MESSAGE, reason);
            ((Activity) SymbolSearchAdapter.this.context).setResult(230, intent);
            ((Activity) SymbolSearchAdapter.this.context).finish();
        }

        @Override
        public void onError(int errorCode, String description, ExternalModifiers extras) {
            SymbolSearchAdapter.this.ready = true;
            SymbolSearchAdapter.this.enabled = false;
            SymbolSearchAdapter.this.progressBar.post(new Runnable() {
                public void run() {
                    SymbolSearchAdapter.this.progressBar.setVisibility(View.GONE);
                }
            });
        }
    };
    /**
     * While false, parseResults adds no rows. performFiltering sets it to true each time it starts
     * a request.
     */
    private boolean enabled = true;
    /**
     * Trimmed text stored by setSearchState. A filter pass whose trimmed text equals it, ignoring
     * case, returns without searching.
     */
    private String pendingQuery = "";
    ProgressBar progressBar;
    String query = "";
    private String exchangeCode;
    private static final String EXTRA_INVALID_SESSION_MESSAGE = "invalidSessionMessage";

    public SymbolSearchAdapter(Context context, ArrayList<SymbolEntry> items, int layoutId, int[] fieldIds, ProgressBar progressBar, String exchangeCode) {
        Logger.log("SymbolSearch AutoCompleteAdapter()");
        this.context = context;
        this.items = items;
        allItems = items;
        this.layoutId = layoutId;
        this.fieldIds = fieldIds;
        this.progressBar = progressBar;
        this.exchangeCode = exchangeCode;
        searchFilter = new SearchFilter();
    }

    @Override
    public void render(View view, int position, SymbolEntry entry, View[] subviews) {
    }

    public int getCount() {
        return this.items != null ? this.items.size() : 0;
    }

    public Filter getFilter() {
        return this.searchFilter;
    }

    public Object getItem(int index) {
        return this.items.get(index);
    }

    public long getItemId(int index) {
        return 0;
    }

    /**
     * Casts convertView to ResultItemView, so recycled rows must come from this method. The
     * renderer set through setRenderer fills the row, not this class's own empty render.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        ResultItemView view;
        if (convertView == null) {
            view = new ResultItemView(this.context, this.items.get(position), this.layoutId, this.fieldIds);
        } else {
            view = (ResultItemView) convertView;
        }
        this.renderer.render(view, position, this.items.get(position), view.getViews());
        return view;
    }

    public String getSymbol(String requestKey) {
        return this.symbolsByDescription.get(requestKey);
    }

    public abstract void onSearchFailed(String description, ExternalModifiers extras);

    /**
     * For exchanges other than "RG" each response replaces items. For "RG" performFiltering clears
     * items once per search, so the responses from several exchanges add up. Each VALUES row
     * becomes a SymbolEntry with an unescaped Description and a Symbol, in the Hashtable's key
     * order, which is not sorted.
     */
    protected void parseResults(ResponseParser parser) {
        if (!this.exchangeCode.equalsIgnoreCase("RG")) {
            this.items.clear();
        }
        // When disabled, a non-"RG" response has still cleared the list above, so it leaves the
        // list empty.
        if (this.enabled) {
            Hashtable extMod = (Hashtable) parser.getValue("External Modifier");
            String searchKey = (String) extMod.get("SEARCHKEY");
            Hashtable rows = (Hashtable) parser.getValue("VALUES");
            Enumeration e = rows.keys();
            while (e.hasMoreElements()) {
                Object index = e.nextElement();
                Hashtable entry = (Hashtable) rows.get(index);
                SymbolEntry newItem = new SymbolEntry();
                newItem.setDescription(StringUtils.unescape((String) entry.get("Description")));
                newItem.setSymbol((String) entry.get("Symbol"));
                this.items.add(newItem);
            }
        }
    }

    public void setExchangeCode(String exchangeCode) {
        this.exchangeCode = exchangeCode;
    }

    public void setRenderer(ResultRenderer renderer) {
        this.renderer = renderer;
    }

    /**
     * Disabling hides the bar at once. The stored query makes the next filter pass for that text
     * return without a request.
     */
    public void setSearchState(boolean enabled, String query) {
        this.enabled = enabled;
        this.pendingQuery = query;
        if (!enabled) {
            this.progressBar.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * One FilterResults object is reused for every pass, so submitResults and performFiltering
     * fill and return the same object.
     */
    private class SearchFilter extends Filter {
        private CharSequence lastConstraint;
        ArrayList<SymbolEntry> filtered = new ArrayList<SymbolEntry>();
        FilterResults results = new FilterResults();

        public SearchFilter() {
        }

        /**
         * Called from the response callback, not by the Filter framework. It publishes under the
         * constraint of the search that started the request.
         */
        public void submitResults(ArrayList<SymbolEntry> items) {
            this.results.values = items;
            this.results.count = items.size();
            publishResults(this.lastConstraint, this.results);
        }

        /**
         * Runs on the Filter's worker thread. A null constraint resets the state, text equal to
         * pendingQuery returns an empty result, and any other text starts a search and blocks
         * until ready is set.
         */
        protected FilterResults performFiltering(CharSequence constraint) {
            this.filtered.clear();
            if (SymbolSearchAdapter.this.allItems == null) {
                SymbolSearchAdapter.this.allItems = SymbolSearchAdapter.this.items;
            }
            if (constraint != null) {
                SymbolSearchAdapter.this.query = constraint.toString().trim();
                // Example: after setSearchState(false, "ABC"), a pass for " abc " trims to "abc"
                // and matches. The bar hides and an empty result returns without a request.
                if (SymbolSearchAdapter.this.pendingQuery.equalsIgnoreCase(SymbolSearchAdapter.this.query)) {
                    SymbolSearchAdapter.this.ready = true;
                    SymbolSearchAdapter.this.enabled = false;
                    SymbolSearchAdapter.this.progressBar.post(new Runnable() {
                        public void run() {
                            SymbolSearchAdapter.this.progressBar.setVisibility(View.GONE);
                        }
                    });
                    this.results.values = this.filtered;
                    this.results.count = this.filtered.size();
                    return this.results;
                }
                // Clearing pendingQuery means only one pass is skipped. Setting ready to false
                // makes the wait below block until a callback sets it again.
                SymbolSearchAdapter.this.pendingQuery = "";
                SymbolFetcher fetcher = new SymbolFetcher(SymbolSearchAdapter.this.context);
                SymbolSearchAdapter.this.ready = false;
                SymbolSearchAdapter.this.enabled = true;
                try {
                    this.lastConstraint = constraint;
                    SymbolSearchAdapter.this.progressBar.post(new Runnable() {
                        public void run() {
                            SymbolSearchAdapter.this.progressBar.setVisibility(View.VISIBLE);
                        }
                    });
                    Logger.log("AutoCompleteAdapter selectedCountryCode ------------ " + SymbolSearchAdapter.this.exchangeCode);
                    // For "RG" items is cleared here, once per search, because parseResults keeps
                    // appending across the responses from each exchange.
                    if (SymbolSearchAdapter.this.exchangeCode.equalsIgnoreCase("RG")) {
                        SymbolSearchAdapter.this.items.clear();
                    }
                    this.filtered = fetcher.fetch(constraint.toString(), SymbolSearchAdapter.this.responseCallback, SymbolSearchAdapter.this.exchangeCode);
                } catch (Exception e) {
                    System.out.println(e);
                }
                this.results.values = this.filtered;
                this.results.count = this.filtered.size();
                // Block the filter thread until the response callback has filled the results.
                while (!SymbolSearchAdapter.this.ready) {
                    try {
                        // Polls every 100 ms. An interrupt is printed and the loop goes on.
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            } else {
                // A null constraint clears query and pendingQuery, marks the adapter ready and
                // disabled, and hides the bar.
                SymbolSearchAdapter.this.query = "";
                SymbolSearchAdapter.this.ready = true;
                SymbolSearchAdapter.this.enabled = false;
                SymbolSearchAdapter.this.pendingQuery = "";
                SymbolSearchAdapter.this.progressBar.post(new Runnable() {
                    public void run() {
                        SymbolSearchAdapter.this.progressBar.setVisibility(View.GONE);
                    }
                });
            }
            return this.results;
        }

        protected void publishResults(CharSequence constraint, FilterResults results) {
            // An empty or missing result only invalidates the list. items is not replaced, so the
            // old list stays as the data.
            if (results == null || results.count <= 0) {
                SymbolSearchAdapter.this.notifyDataSetInvalidated();
                return;
            }
            SymbolSearchAdapter.this.items = (ArrayList) results.values;
            SymbolSearchAdapter.this.notifyDataSetChanged();
        }
    }
}
