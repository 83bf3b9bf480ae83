/*
 * Feeds a list of positions to an Android list view, inflating one position_item row per entry and
 * filling six text cells from a PositionItem. The adapter keeps the caller's list itself, so
 * addItem and clear change that same list. Nothing here calls notifyDataSetChanged, so the caller
 * must call it for the view to refresh. Rows are recycled through a ViewHolder kept in each view's
 * tag. bind rewrites every cell's text, width, padding, gravity and side colour on each call, so
 * no state leaks from a row's previous item.
 */
package trading.positions;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brivibex.ket.R;

import java.util.List;

public class PositionAdapter extends BaseAdapter {

    private Context context = null;
    private List<PositionItem> items;

    /**
     * Mode 0 turns side codes into Buy, Sell or Short Sell with colours; any other value shows the
     * raw side text in the default colours. A change takes effect on the next bind.
     */
    private int displayMode = 0;
    /**
     * Total width in pixels that bind splits between cells by percentage; a value of 0 gives every
     * cell zero width.
     */
    private int viewWidth = 0;

    public PositionAdapter(Context context, List<PositionItem> items, int viewWidth) {
        this.context = context;
        this.items = items;
        this.viewWidth = viewWidth;
    }

    public void addItem(PositionItem item) {
        this.items.add(item);
    }

    public void clear() {
        this.items.clear();
    }

    public void setDisplayMode(int mode) {
        this.displayMode = mode;
    }

    @Override
    public int getCount() {
        return this.items.size();
    }

    @Override
    public Object getItem(int itemIndex) {
        return this.items.get(itemIndex);
    }

    @Override
    public long getItemId(int position) {
        // Uses the row position as the id, so ids shift after addItem or clear.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder holder = null;

        // A null view means no recycled row is available, so a new one is inflated with parent's
        // layout params but not attached, and its holder is stored as the tag. A recycled view
        // already carries the holder from that earlier pass.
        if (null == view) {
            LayoutInflater inflater = LayoutInflater.from(context);
            view = inflater.inflate(R.layout.position_item, parent, false);
            holder = new ViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        PositionItem item = this.items.get(position);
        holder.bind(item);
        return view;
    }

    private class ViewHolder {

        TextView symbolView = null;
        TextView quantityView = null;
        TextView priceView = null;
        TextView sideView = null;
        TextView valueView = null;
        TextView statusView = null;
        /**
         * Colours of the side cell as inflated, captured before any bind, so a recycled row that
         * showed Buy or Sell can be put back to the layout's colours.
         */
        ColorStateList defaultSideColors = null;

        private ViewHolder(View view) {
            symbolView = (TextView) view.findViewById(R.id.symbol);
            quantityView = (TextView) view.findViewById(R.id.quantity);
            priceView = (TextView) view.findViewById(R.id.price);
            sideView = (TextView) view.findViewById(R.id.side);
            valueView = (TextView) view.findViewById(R.id.value);
            statusView = (TextView) view.findViewById(R.id.status);
            defaultSideColors = sideView.getTextColors();
        }

        void bind(PositionItem item) {

            this.symbolView.setText(item.getSymbol());
            // Integer arithmetic: with viewWidth 1000 the symbol cell gets 400 and quantity and
            // price get 300 each. With 999 the cells get 39960/100 = 399 and 299 each, leaving 2
            // pixels unused.
            this.symbolView.setWidth(PositionAdapter.this.viewWidth * 40 / 100);
            this.symbolView.setPadding(5, 0, 5, 0);
            this.symbolView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            this.quantityView.setText(item.getQuantity());
            this.quantityView.setWidth(PositionAdapter.this.viewWidth * 30 / 100);
            this.quantityView.setPadding(0, 0, 0, 0);
            this.quantityView.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            this.priceView.setText(item.getAveragePrice());
            this.priceView.setWidth(PositionAdapter.this.viewWidth * 30 / 100);
            this.priceView.setPadding(5, 0, 5, 0);
            this.priceView.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);

            String sideText = item.getSide();

            // In mode 0 sideText must not be null, because startsWith is called on it. The checks
            // run in order: any text beginning with upper-case B, such as BUY, becomes Buy, while
            // lower-case b falls through to the raw text. S and SS then match case-insensitively.
            // Sell and Short Sell share one colour.
            if (PositionAdapter.this.displayMode == 0) {
                if (sideText.startsWith("B")) {
                    this.sideView.setTextColor(-13331164);
                    this.sideView.setText("Buy");
                } else if (sideText.equalsIgnoreCase("S")) {
                    this.sideView.setTextColor(-2734779);
                    this.sideView.setText("Sell");
                } else if (sideText.equalsIgnoreCase("SS")) {
                    this.sideView.setTextColor(-2734779);
                    this.sideView.setText("Short Sell");
                } else {
                    this.sideView.setTextColor(this.defaultSideColors);
                    this.sideView.setText(sideText);
                }
            } else {
                this.sideView.setTextColor(this.defaultSideColors);
                this.sideView.setText(sideText);
            }

            // Uses the same 40/30/30 split as symbol, quantity and price, so the columns match.
            this.sideView.setWidth(PositionAdapter.this.viewWidth * 40 / 100);
            this.sideView.setPadding(5, 0, 5, 0);
            this.sideView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            this.valueView.setText(item.getMarketValue());
            this.valueView.setWidth(PositionAdapter.this.viewWidth * 30 / 100);
            this.valueView.setPadding(5, 0, 5, 0);
            this.valueView.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            this.statusView.setText(item.getProfitLoss());
            this.statusView.setWidth(PositionAdapter.this.viewWidth * 30 / 100);
            this.statusView.setPadding(5, 0, 5, 0);
            this.statusView.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);

        }
    }
}
