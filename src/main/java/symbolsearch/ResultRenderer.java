/*
 * Callback that fills one result row's cached sub-views for an entry.
 */
package symbolsearch;

import android.view.View;

import symbols.SymbolEntry;

public interface ResultRenderer {
    public void render(View convertView, int position, SymbolEntry symbolEntry, View[] subViews);
}
