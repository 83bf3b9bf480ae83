/*
 * Backs a list view with symbol search results held in the list the caller passes in. The adapter
 * keeps that same list rather than a copy, so changes made through addItem, clearItems or by the
 * caller directly all appear on the next redraw. getView reuses the row view it is offered,
 * inflating one only when none is given, and fills the row's two text views from the entry at that
 * position.
 */
package symbols;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brivibex.ket.R;

import java.util.List;

/**
 * Symbol search results, one row each with the description over the symbol. addItem and
 * clearItems change the caller's list and leave notifyDataSetChanged to the caller.
 */
public class SymbolListAdapter extends BaseAdapter {
    private Context context;
    private List<SymbolEntry> entries;

    public SymbolListAdapter(Context context, List<SymbolEntry> entries) {
        this.context = context;
        this.entries = entries;
    }

    public void addItem(SymbolEntry entry) {
        entries.add(entry);
    }

    public void clearItems() {
        entries.clear();
    }

    /**
     * Both names lead to the same list change as addItem and clearItems.
     */
    public void addEntry(SymbolEntry entry) {
        addItem(entry);
    }

    public void clearEntries() {
        clearItems();
    }

    @Override
    public int getCount() {
        return entries.size();
    }

    @Override
    public Object getItem(int position) {
        return entries.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids shift whenever entries are added or removed ahead of
        // a row.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            // Inflated against parent without attaching, so the list's layout params apply while
            // the list itself adds the returned view.
            view = LayoutInflater.from(context).inflate(R.layout.symbol_list_item, parent, false);
        }
        SymbolEntry entry = entries.get(position);
        ((TextView) view.findViewById(R.id.symbol_item_description)).setText(entry.getDescription());
        ((TextView) view.findViewById(R.id.symbol_item_code)).setText(entry.getSymbol());
        return view;
    }
}
