/*
 * Backs a list view of watchlist symbols, one row per symbol in a mutable list. getView inflates a
 * row layout only when no recycled view is offered and stores a RowHolder in the row's tag, so
 * reuse skips the view lookups. RowHolder.bind fills six text views from a symbol, sizing each as
 * a share of the table width and coloring the second view by the sign of the symbol's parsed
 * change.
 */
package watchlist;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivibex.ket.R;
import app.util2.NumberFormatter;
import com.brivibex.parser.util.StringUtils;

import java.util.List;

public class WatchlistAdapter extends BaseAdapter {

    /**
     * Holds the caller's list itself, so addItem and clear change that list too; neither notifies
     * the view, so callers must call notifyDataSetChanged after changing items.
     */
    private List<WatchlistSymbol> items;
    private Context context;
    /**
     * Width in pixels that each row's text views take percentage shares of.
     */
    private int tableWidth;

    public WatchlistAdapter(Context context, List<WatchlistSymbol> symbols, int tableWidth) {
        this.tableWidth = tableWidth;
        this.context = context;
        items = symbols;
    }

    public void addItem(WatchlistSymbol symbol)
    {
        items.add(symbol);
    }

    public void clear() {
        items.clear();
    }

    public int getCount() {
        return items.size();
    }

    /**
     * Positions at or past the end return null instead of reaching List.get.
     */
    public Object getItem(int position) {
        if (position < getCount()) {
            return items.get(position);
        } else {
            return null;
        }
    }

    /**
     * The position doubles as the id, so an id refers to a different symbol once items are added
     * or cleared.
     */
    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        RowHolder holder;
        // Only freshly inflated rows get a RowHolder tag, so the cast below holds as long as every
        // row passed back was made by this branch.
        if (convertView == null) {
            LinearLayout layout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.navigation_watchlist_market_row, parent, false);
            holder = new RowHolder(layout);
            layout.setTag(holder);
            convertView = layout;
        } else {
            holder = (RowHolder) convertView.getTag();
        }
        holder.bind(items.get(position));
        return convertView;
    }

    /**
     * Caches one row's six text views; the field names don't follow the ids, e.g. highView holds
     * the view with id last and lowView the one with id high.
     */
    private class RowHolder {
        TextView nameView = null, changeView = null, volumeView = null,
                 priceView  = null, highView   = null, lowView    = null;

        private RowHolder(View view) {
            nameView = (TextView) view.findViewById(R.id.symbol_name);
            changeView = (TextView) view.findViewById(R.id.change_pct);
            volumeView = (TextView) view.findViewById(R.id.volume);
            priceView = (TextView) view.findViewById(R.id.change);
            highView = (TextView) view.findViewById(R.id.last);
            lowView = (TextView) view.findViewById(R.id.high);
        }

        void bind(WatchlistSymbol symbol) {
            String name = symbol.getSymbol();
            nameView.setText(name);
            // Widths split the table 40/35/25 for the first three views and again for the last
            // three; with tableWidth 1000 they get 400, 350 and 250 pixels.
            nameView.setWidth(tableWidth * 40 / 100);
            nameView.setPadding(5, 0, 5, 0);
            nameView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);

            String change = symbol.getChange();
            String changeText=change;
            // Commas are stripped only from a non-null, non-empty change other than "--" that
            // contains one, so "1,234.5" becomes "1234.5"; every other value, null included, goes
            // to parseDouble unchanged.
            if (!(change != null && !"".equals(change) && !"--".equals(change) && changeText.contains(",")))
                changeText = change;
            else
                changeText = StringUtils.replace(change, ",", "");
            // The parsed number only chooses the text color; the text shown in this view comes
            // from getLast.
            double percent = NumberFormatter.parseDouble(changeText);

            // Negative change gets one fixed ARGB color, positive another, and exactly zero black.
            if (percent < 0D) {
                changeView.setTextColor(-2734779);
            } else {
                if (percent > 0D)
                    changeView.setTextColor(-13331164);
                else
                    changeView.setTextColor(Color.BLACK);
            }
            // name is reused as scratch for each view's text from here on.
            name = symbol.getLast();
            changeView.setText(name);
            changeView.setWidth(tableWidth * 35 / 100);
            changeView.setPadding(0, 0, 0, 0);
            changeView.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);

            name = symbol.getChangePct();
            volumeView.setText(name);
            volumeView.setWidth(tableWidth * 25 / 100);
            volumeView.setPadding(5, 0, 5, 0);
            volumeView.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);

            name = symbol.getVolume();
            priceView.setText(name);
            priceView.setWidth(tableWidth * 40 / 100);
            priceView.setPadding(5, 0, 5, 0);
            priceView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);

            // highView shows the low value and lowView shows the high value.
            name = symbol.getLow();
            highView.setText(name);
            highView.setWidth(tableWidth * 35 / 100);
            highView.setPadding(0, 0, 0, 0);
            highView.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);

            name = symbol.getHigh();
            lowView.setText(name);
            lowView.setWidth(tableWidth * 25 / 100);
            lowView.setPadding(5, 0, 5, 0);
            lowView.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
        }
    }

}
