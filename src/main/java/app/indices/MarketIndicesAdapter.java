package app.indices;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.brivibex.ket.R;

import app.util2.NumberFormatter;

import java.util.List;

/**
 * Market index rows in the market_row layout, two lines of three cells in the order of the
 * screen's column headers: name, last, high, then open, change (%), low. Widths are percentages
 * of tableWidth (40, 30, 30 on each line). add and clear work on the caller's list.
 */
public class MarketIndicesAdapter extends ArrayAdapter<MarketIndexItem> {

    private int tableWidth;

    public MarketIndicesAdapter(Context context, List<MarketIndexItem> items, int tableWidth) {
        super(context, 0, items);
        this.tableWidth = tableWidth;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(getContext()).inflate(R.layout.market_row, parent, false);
        }
        MarketIndexItem item = getItem(position);

        TextView nameView = (TextView) view.findViewById(R.id.symbol);
        TextView lastView = (TextView) view.findViewById(R.id.last);
        TextView highView = (TextView) view.findViewById(R.id.changePct);
        TextView openView = (TextView) view.findViewById(R.id.volume);
        TextView changeView = (TextView) view.findViewById(R.id.high);
        TextView lowView = (TextView) view.findViewById(R.id.low);

        bindCell(nameView, item.getName(), 40, Gravity.LEFT);
        bindCell(lastView, item.getLast(), 30, Gravity.RIGHT);
        bindCell(highView, item.getHigh(), 30, Gravity.RIGHT);
        bindCell(openView, item.getOpen(), 40, Gravity.LEFT);
        bindCell(changeView, item.getChangeText(), 30, Gravity.RIGHT);
        bindCell(lowView, item.getLow(), 30, Gravity.RIGHT);

        // Same colours as the other market lists: red below zero, green above, black at zero.
        double change = NumberFormatter.parseDouble(item.getChange() == null ? null : item.getChange().replace(",", ""));
        int color = change < 0 ? -2734779 : (change > 0 ? -13331164 : Color.BLACK);
        lastView.setTextColor(color);
        changeView.setTextColor(color);
        return view;
    }

    private void bindCell(TextView view, String text, int percent, int gravity) {
        view.setText(text);
        view.setWidth(tableWidth * percent / 100);
        view.setPadding(5, 0, 5, 0);
        view.setGravity(Gravity.CENTER_VERTICAL | gravity);
    }
}
