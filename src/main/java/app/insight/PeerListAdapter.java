/*
 * Shows a list of StockQuote rows in an AdapterView and opens a stock detail screen when a row is
 * tapped. getView reuses recycled rows through a ViewHolder kept in each row's tag, and
 * ViewHolder.bind fills the labels, formats the volume, colours the side bars and picks the arrow
 * from the sign of the change percent. The click handler reads the adapter's countryName and
 * selectedCountry at tap time, so changes made with the setters apply to later taps without
 * rebinding. addItem and clear change the list without notifying, so the caller must call
 * notifyDataSetChanged afterwards for the list to redraw.
 */
package app.insight;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivibex.ket.R;
import com.brivibex.ket.marketinsight.StockView;

import app.ui.SecureActivity;
import app.ui.TransitionHelper;
import app.util2.NumberFormatter;

import java.util.List;

public class PeerListAdapter extends BaseAdapter {
    /**
     * Used to inflate rows, read colours and drawables, and launch the detail screen;
     * openStockView casts it to SecureActivity, so a tap throws ClassCastException if the adapter
     * was built with any other kind of context.
     */
    private Context context;
    /**
     * Holds the caller's list itself, not a copy, so addItem and clear also change the caller's
     * list.
     */
    private List<StockQuote> items;
    /**
     * Stays null until setCountryName is called; it is sent as the countryName extra on every tap.
     */
    private String countryName;
    /**
     * Starts empty; the value "RG", in any case, makes a tap send the quote's own country instead
     * of this value.
     */
    private String selectedCountry = "";

    public PeerListAdapter(Context context, List<StockQuote> items) {
        this.context = context;
        this.items = items;
    }

    public void addItem(StockQuote stockQuote) {
        this.items.add(stockQuote);
    }

    public void clear() {
        items.clear();
    }

    public void setCountryName(String countryName) {
        this.countryName = countryName;
    }

    public void setSelectedCountry(String selectedCountry) {
        this.selectedCountry = selectedCountry;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable when items are added or cleared.
        return position;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = null;

        ViewHolder holder = null;

        // A null convertView means no row is available for reuse; the row is inflated with the
        // parent for layout params but not attached, since the list attaches it itself.
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            row = inflater.inflate(R.layout.peer_watchlist_item, parent, false);
            holder = new ViewHolder(row);
            // Storing the holder in the tag lets a recycled row skip the findViewById lookups.
            row.setTag(holder);
        } else {
            row = convertView;
            holder = (ViewHolder) row.getTag();
        }

        StockQuote stockQuote = items.get(position);
        // bind rewrites the texts, tags and click listener, so a recycled row does not keep those
        // from its previous quote.
        holder.bind(stockQuote);
        return row;
    }

    public void setFilter(String filter) {
    }

    /**
     * Declared as an inner class so it can read the adapter's context and country fields.
     */
    private class ViewHolder {
        TextView nameView = null;
        TextView symbolView = null;
        TextView changeView = null;
        TextView priceView = null;
        TextView volumeView = null;
        LinearLayout leftBar = null;
        LinearLayout rightBar = null;
        ImageView arrowIcon = null;
        LinearLayout rowLayout = null;

        private ViewHolder(View view) {
            nameView = (TextView) view.findViewById(R.id.descriptionLabel);
            symbolView = (TextView) view.findViewById(R.id.symbolLabel);
            changeView = (TextView) view.findViewById(R.id.pchgLabel);
            priceView = (TextView) view.findViewById(R.id.priceLabel);
            volumeView = (TextView) view.findViewById(R.id.volumeLabel);
            arrowIcon = (ImageView) view.findViewById(R.id.upDownIndicator);
            leftBar = (LinearLayout) view.findViewById(R.id.screener_item_dummy_view_left);
            rightBar = (LinearLayout) view.findViewById(R.id.screener_item_dummy_view_right);
            rowLayout = (LinearLayout) view.findViewById(R.id.screener_item_layout);
        }

        private void openStockView(final StockQuote stockQuote, View view) {
            Intent stockInfoIntent = new Intent(context, StockView.class);
            // The symbol comes from the tag bind set to getSymbol, not the displayed short name; a
            // null symbol makes toString throw NullPointerException.
            stockInfoIntent.putExtra("symbol", symbolView.getTag().toString());
            stockInfoIntent.putExtra("description", nameView.getText().toString());
            // For example, with selectedCountry "rg" and a quote country "IN", selected_country is
            // "IN"; with selectedCountry "" it is sent as "".
            if (selectedCountry != null && !selectedCountry.isEmpty() && selectedCountry.equalsIgnoreCase("RG")) {
                stockInfoIntent.putExtra("selected_country", stockQuote.getCountry());
                stockInfoIntent.putExtra("countryName", countryName);
            } else {
                stockInfoIntent.putExtra("countryName", countryName);
                stockInfoIntent.putExtra("selected_country", selectedCountry);
            }
            // The launch that follows uses request code 1, and TransitionHelper is then given
            // slide_up and 0.
            stockInfoIntent.putExtra("exchangeId", stockQuote.getExchangeId());
            ((SecureActivity) context).startActivityForResult(stockInfoIntent, 1);
            TransitionHelper.overrideTransition(context, R.anim.slide_up, 0);
        }

        void bind(StockQuote stockQuote) {
            nameView.setText(stockQuote.getName());
            // symbolView below shows the short name but is tagged with the full symbol, which
            // openStockView reads back.
            nameView.setTag(stockQuote.getName());
            symbolView.setText(stockQuote.getShortName());
            symbolView.setTag(stockQuote.getSymbol());
            // A null change percent is concatenated as the text "null%".
            changeView.setText(stockQuote.getChangePercent() + "%");
            priceView.setText(stockQuote.getPrice());
            // Volume text is cleared when the value is null, blank or "--".
            if (stockQuote.getVolume() != null && !stockQuote.getVolume().equalsIgnoreCase("") && !stockQuote.getVolume().equalsIgnoreCase("--")) {
                volumeView.setText(NumberFormatter.addGroupingSeparators(stockQuote.getVolume(), 3));
            } else {
                volumeView.setText("");
            }

            // Row colours and arrow follow the sign of the change percent
            if (!(stockQuote.getChangePercent() == null || stockQuote.getChangePercent().toString().equalsIgnoreCase("") || stockQuote.getChangePercent().toString().equalsIgnoreCase("--"))) {

                // Any change other than blank or "--" must parse as a number, or this throws
                // NumberFormatException. For example, "-1.5" gives down colours, "0" gives up
                // colours with no arrow, and "2" gives the up arrow.
                double change = Double.parseDouble(stockQuote.getChangePercent().toString());
                if (change < 0) {
                    leftBar.setBackgroundColor(context.getResources().getColor(R.color.down_arrow_top_border));
                    rightBar.setBackgroundColor(context.getResources().getColor(R.color.down_arrow_bottom_border));
                    arrowIcon.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.down_arrow));
                } else if (change >= 0) {
                    leftBar.setBackgroundColor(context.getResources().getColor(R.color.up_arrow_top_border));
                    rightBar.setBackgroundColor(context.getResources().getColor(R.color.up_arrow_bottom_border));
                    arrowIcon.setBackgroundDrawable(context.getResources().getDrawable(change == 0? R.drawable.no_arrow : R.drawable.up_arrow));
                }
            } else {
                // A missing change falls back to the up colours.
                leftBar.setBackgroundColor(context.getResources().getColor(R.color.up_arrow_top_border));
                rightBar.setBackgroundColor(context.getResources().getColor(R.color.up_arrow_bottom_border));
                arrowIcon.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.no_arrow));
            }
            // The listener is replaced on every bind and captures this quote, so a recycled row
            // opens the quote it now shows.
            rowLayout.setOnClickListener((view) -> {
                openStockView(stockQuote, view);
            });
        }

    }
}
