/*
 * Shows a list of MarketRow objects in a list view and reuses inflated row views through a holder
 * kept in each view's tag. Each bind sets the text, width, padding and alignment of six cells,
 * giving each cell a percentage of columnWidth, and colours the last price by the sign of the
 * row's change. The rows list is held by reference, so addRow and clearRows change the caller's
 * list.
 */
package ui;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brivibex.ket.R;
import com.brivibex.parser.util.StringUtils;

import app.util2.NumberFormatter;

import java.util.List;

/**
 * Custom adapter for market rows.
 */
public class RowAdapter extends BaseAdapter
{
    /**
     * Cached context of the widget.
     */
    private Context context;

    /**
     * Rows of symbol data shown by this adapter.
     */
    private List<MarketRow> rows;

    /**
     * Total row width; each column takes a share of it.
     */
    private int columnWidth;


    /**
     * Creates custom adapter for the list view.
     *
     * @param context - application context instance
     */
    public RowAdapter(Context context, List<MarketRow> rows, int columnWidth)
    {
        this.context = context;
        this.rows = rows;
        this.columnWidth = columnWidth;
    }

    public void addRow(MarketRow row) {
        this.rows.add(row);
    }

    /**
     * Clear all row data
     */
    public void clearRows() {
        rows.clear();
    }

    /** Get the current number of cached rows */
    public int getCount() {
        return rows.size();
    }

    /** Get the item with the specified index */
    public Object getItem(int position) {
        // Positions at or beyond the row count return null instead of throwing.
        if (position < getCount()) {
            return rows.get(position);
        }
        else {
            return null;
        }
    }

    /** Get the item id */
    public long getItemId(int position)
    {
        // The position serves as the item id.
        return position;
    }


    /** Reuses the row view when possible and binds the row data to it. */
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;

        RowHolder holder;

        // A new view is inflated only when none is recycled, and its holder caches the six
        // TextView lookups so findViewById runs once per view.
        if (view == null) {
            view = LayoutInflater
                    .from(context)
                    .inflate(R.layout.market_row, parent, false);

            holder = new RowHolder(view);
            view.setTag(holder);
        }
        else {
            // A recycled view carries the holder that was set when it was inflated.
            holder = (RowHolder) view.getTag();
        }

        holder.bind(rows.get(position));
        return view;
    }


    private class RowHolder {
        TextView symbolView = null;
        TextView lastView = null;
        TextView changePctView = null;
        TextView volumeView = null;
        TextView highView = null;
        TextView lowView = null;

        private RowHolder(View view) {
            symbolView = (TextView) view.findViewById(R.id.symbol);
            lastView =   (TextView) view.findViewById(R.id.last);
            changePctView = (TextView) view.findViewById(R.id.changePct);
            volumeView = (TextView) view.findViewById(R.id.volume);
            highView = (TextView) view.findViewById(R.id.high);
            lowView = (TextView) view.findViewById(R.id.low);
        }

        void bind(MarketRow row) {
            String value  =  row.getSymbol();
            symbolView.setText(value);
            // Widths are integer percentages of columnWidth, 40, 35 and 25 in each group of three
            // cells; with columnWidth 333 the symbol cell gets 333 * 40 / 100 = 133.
            symbolView.setWidth((columnWidth * 40 / 100));
            symbolView.setPadding(5, 0, 5, 0);
            symbolView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);


            value  =  row.getChange();
            // Thousands separators are removed before parsing, so "1,234.50" becomes "1234.50",
            // while null, empty and "--" values are passed on unchanged.
            if(value!= null && !"".equals(value) && !"--".equals(value)){
                if(value.contains(",")){
                    value = StringUtils.replace(value, ",", "");
                }
            }


            final double  change  =  NumberFormatter.parseDouble(value);

            // The sign of the change picks the colour of the last price: one fixed ARGB value for
            // negative, another for positive and black for zero.
            if(change < 0 )// negative change
            {
                lastView.setTextColor(-2734779);
            }
            else if(change > 0) // positive change
            {
                lastView.setTextColor(-13331164);
            }
            else{
                lastView.setTextColor(Color.BLACK);
            }
            value = row.getLast();
            lastView.setText(value);
            lastView.setWidth((columnWidth * 35 / 100));
            lastView.setPadding(0, 0, 0, 0);
            lastView.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);



            // changePct holds whichever value setBid or setChangePct stored last.
            value = row.getChangePct();
            changePctView.setText(value);
            changePctView.setWidth((columnWidth * 25 / 100));
            changePctView.setPadding(5, 0, 5, 0);
            changePctView.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);

            value = row.getVolume();
            volumeView.setText(value);
            volumeView.setWidth((columnWidth * 40 / 100));
            volumeView.setPadding(5, 0, 5, 0);
            volumeView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);

            value = row.getLow();
            // The cell with id high shows the row's low field and the cell with id low shows its
            // high field, matching how setChangeWithPercent and setAsk fill those fields.
            highView.setText(value);
            highView.setWidth((columnWidth * 35 / 100));
            highView.setPadding(0, 0, 0, 0);
            highView.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);

            value = row.getHigh();
            lowView.setText(value);
            lowView.setWidth((columnWidth * 25 / 100));
            lowView.setPadding(5, 0, 5, 0);
            lowView.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);



        }

    }
}
