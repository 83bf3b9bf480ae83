/*
 * Backs an expandable list of market insight items: group i takes its title from groupTitles and
 * its children, as AdapterItems, from index i of childItems. getGroupView splits each title into a
 * heading and an effect. getChildView reuses a ChildViewHolder whose bind fills in the title, the
 * description, optional buy and sell reasons, an optional PDF link and links to the stocks the
 * item names. Stock names and symbols from each bound child are appended to two parallel lists,
 * which openStockView searches to turn a tapped name back into its symbol; clearAll empties them
 * along with the groups.
 */
package com.brivibex.ket.marketinsight;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.text.util.Linkify;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;
import android.widget.Toast;

import app.insight.PdfTools;
import app.list.AdapterItem;
import app.ui.SecureActivity;
import app.ui.TransitionHelper;

import com.brivibex.ket.R;
import com.brivibex.ket.exchange.Exchange;
import com.brivibex.parser.util.StringUtils;

import prefs.PreferenceStore;

import permission.PermissionRequester;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class InsightListAdapter extends BaseExpandableListAdapter {
    /**
     * Used to inflate rows, read resources and start StockView; the click handlers cast it to
     * SecureActivity, so it must be that kind of activity.
     */
    private Context context = null;
    /**
     * Indexed in step with groupTitles: entry i holds the children of group i, so both lists must
     * grow and shrink together.
     */
    private List<List<AdapterItem>> childItems = null;
    private ArrayList<String> groupTitles = null;
    private String groupLabel;
    /**
     * Rebuilt on each bind of a child whose names contain a colon, so it holds only the link views
     * of the last such child.
     */
    TextView[] symbolLinks;
    /**
     * Overwritten with the key of each child as it is bound.
     */
    private String childKey;
    /**
     * Compared against "US" in bind, and sent to StockView both as selected_country and, through
     * getCountryName, as exchangeId.
     */
    private String country = "";
    /**
     * The value RESEARCH_ON_STOCKVIEW turns on the counter-name prefix in group titles and the
     * buy/sell reason layout in children; it must be non-null because equalsIgnoreCase is called
     * on it.
     */
    private String source;
    /**
     * Parallel to stockSymbols: index i of one names the stock whose symbol sits at index i of the
     * other. Both grow on every bind and only clearAll empties them.
     */
    private ArrayList<String> symbolNames = new ArrayList<String>();
    private ArrayList<String> stockSymbols = new ArrayList<String>();
    private PermissionRequester permissionHelper;

    /**
     * The lists are held by reference, not copied, so the add and clear methods below change the
     * caller's lists as well.
     */
    public InsightListAdapter(Context ctx, PermissionRequester permissionHelper, ArrayList<String> groupItems, List<List<AdapterItem>> childItemList, String selected, String whichScreen, String heading) {
        context = ctx;
        this.permissionHelper = permissionHelper;
        groupTitles = groupItems;
        childItems = childItemList;
        this.country = selected;
        source = whichScreen;
        groupLabel = heading;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return super.areAllItemsEnabled();
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return childItems.get(groupPosition).get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Every child gets id 0, which fits with hasStableIds returning false.
        return 0;
    }

    @Override
    public View getChildView(int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ChildViewHolder holder;
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.insight_child_row, null);
            // The holder is created once per inflated row and kept as its tag, so a recycled row
            // skips the findViewById calls and bind resets its contents.
            holder = new ChildViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ChildViewHolder) convertView.getTag();
        }
        holder.bind(groupPosition, childPosition);
        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // The group count comes from groupTitles, so this throws if a group has no matching child
        // list.
        return childItems.get(groupPosition).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groupTitles.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return groupTitles.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.insight_group_row, null);
        }
        TextView labelTxt = (TextView) convertView.findViewById(R.id.headerLabel);
        TextView titleTxt = (TextView) convertView.findViewById(R.id.titleText);
        TextView effectText = (TextView) convertView.findViewById(R.id.Effect);
        // Only titles containing "@@##" reach the split, so index 1 below is always present.
        // Example: "Buy XYZ@@##Positive:2" gives title "Buy XYZ"
        // and effect "Positive".
        if (getGroup(groupPosition).toString() != null && getGroup(groupPosition).toString().contains("@@##")) {
            String title = getGroup(groupPosition).toString().split("@@##")[0];
            if (source.equalsIgnoreCase("RESEARCH_ON_STOCKVIEW")) {

                // On the stock view research screen the heading is prefixed with the stored
                // counterName; for example, counterName "ABC" and title "Buy XYZ" display "ABC|
                // Buy XYZ".
                PreferenceStore pref=new PreferenceStore(context);
                title = pref.getString("counterName")+ "| " + title;
            }
            titleTxt.setText(title);
            String effect = getGroup(groupPosition).toString().split("@@##")[1];
            // Only the part before the first colon is shown, made bold through
            // SecureActivity.boldText.
            String[] splitEffect = effect.split(":");
            effectText.setText(splitEffect[0]);
            effectText.setText(SecureActivity.boldText(effectText.getText()));
        }
        // The label and expand icon are set on every row; a title without the separator leaves the
        // title and effect text as they were.
        labelTxt.setText(groupLabel);
        // The right-hand drawable follows isExpanded: the collapse icon for an open group, the
        // expand icon for a closed one.
        titleTxt.setCompoundDrawablesWithIntrinsicBounds(null, null, context.getResources().getDrawable(isExpanded ? R.drawable.insight_group_collapse : R.drawable.insight_group_expand), null);
        return convertView;
    }

    /**
     * Pair this with addGroup so the indices stay aligned; the adapter never calls
     * notifyDataSetChanged itself.
     */
    public void addChildGroup(List<AdapterItem> group) {
        childItems.add(group);
    }


    @Override
    public boolean hasStableIds() {
        return false;
    }

    /**
     * Throws IndexOutOfBoundsException when groupPosition has no child list yet.
     */
    public void addChild(int groupPosition, AdapterItem item) {
        childItems.get(groupPosition).add(item);
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Rows are not selectable; taps are handled by the PDF span and the stock link views
        // inside them.
        return false;
    }

    public void addGroup(String title) {
        groupTitles.add(title);
    }

    /**
     * Also resets the name-to-symbol lookup, and clears the caller's lists because they are shared
     * by reference.
     */
    public void clearAll() {
        groupTitles.clear();
        childItems.clear();
        symbolNames.clear();
        stockSymbols.clear();
    }

    /**
     * Returns its argument unchanged.
     */
    public String passThrough(String passthrough) {
        return passthrough;
    }

    /**
     * Encodes the text as windows-1252 and reads the bytes back as UTF-8, which rejoins UTF-8
     * sequences that had been shown as windows-1252 characters. If the charset is unsupported it
     * returns an empty string. The argument must be non-null.
     */
    public String decodeWindows1252Text(String string) {
        String decodedText = "";
        try {
            // Re-reading the windows-1252 bytes as UTF-8
            decodedText = new String(string.getBytes("windows-1252"), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // Replacing unwanted character with required character
        if (decodedText.contains("\uFFFD\u001A" /*character is SUBSTITUTE*/)) {
            decodedText = decodedText.replace("\uFFFD\u001A", "\u201D");
        }
        return decodedText;
    }

    public String getCountryName(String country) {
        // The result comes straight from Exchange.getCountryCodeDetail and is sent to StockView as
        // exchangeId.
        return Exchange.getInstance(context).getCountryCodeDetail(country);
    }

    /**
     * Holds the views of one child row. Rows are recycled across children, so bind must reset
     * every view it changes on only some paths.
     */
    private class ChildViewHolder {
        final TextView descriptionText, subSymbolLabel;
        final TextView symbolLink, pdfViewTxt, titleText;
        final FlowLayout flowLayout;
        final TextView buyReasonTxt, sellReasonTxt, buyReason, sellReason;

        ChildViewHolder(View v) {
            titleText = (TextView) v.findViewById(R.id.ChildRow_Title);
            descriptionText = (TextView) v.findViewById(R.id.ChildRow_DescriptionText);
            pdfViewTxt = (TextView) v.findViewById(R.id.ChildRow_PdfView);
            subSymbolLabel = (TextView) v.findViewById(R.id.ChildRow_sublabel);
            symbolLink = (TextView) v.findViewById(R.id.SymbolLink);
            flowLayout = (FlowLayout) v.findViewById(R.id.SymbolFlowLayout);
            buyReasonTxt = (TextView) v.findViewById(R.id.buyReason);
            buyReason = (TextView) v.findViewById(R.id.buyDescriptionText);
            sellReasonTxt = (TextView) v.findViewById(R.id.sellReason);
            sellReason = (TextView) v.findViewById(R.id.sellDescriptionText);
        }


        /**
         * The item's data is cast to a Hashtable of strings holding PDF, REASON_TO_BUY and
         * REASON_TO_SELL; a missing key gives null and hides the matching views.
         */
        void bind(final int groupPosition, final int childPosition) {

            final String pdf;
            final AdapterItem childItem = (AdapterItem) getChild(groupPosition, childPosition);
            // Removes links left by the previous child shown in this recycled row before new ones
            // are added.
            flowLayout.removeAllViews();

            Hashtable<String, String> beanHashtable = (Hashtable<String, String>) childItem.getData();
            pdf = beanHashtable.get("PDF");
            String reasonToBuyTxt = beanHashtable.get("REASON_TO_BUY");
            String reasonToSellTxt = beanHashtable.get("REASON_TO_SELL");
            // Reason and description visibility is set only on this screen; on other screens these
            // views keep their earlier state.
            if (source.equalsIgnoreCase("RESEARCH_ON_STOCKVIEW")) {
                if (country.equalsIgnoreCase("US")) {
                    descriptionText.setVisibility(View.GONE);
                    if (reasonToBuyTxt != null && !TextUtils.isEmpty(reasonToBuyTxt)) {
                        buyReason.setVisibility(View.VISIBLE);
                        buyReasonTxt.setVisibility(View.VISIBLE);
                        SpannableString spannableString = new SpannableString(context.getResources().getString(R.string.reasons_to_buy));
                        spannableString.setSpan(new UnderlineSpan(), 0, spannableString.length(), 0);
                        buyReasonTxt.setText(spannableString);
                        // The reason passes through Html.fromHtml to drop markup, then through the
                        // windows-1252 repair and StringUtils.unescape, then through Html.fromHtml
                        // again before display.
                        Spanned decodeReasonTxt = Html.fromHtml(reasonToBuyTxt);
                        String reasonstr = StringUtils.unescape(decodeWindows1252Text(decodeReasonTxt.toString()));
                        buyReason.setText(Html.fromHtml(reasonstr));
                    } else {
                        buyReason.setVisibility(View.GONE);
                        buyReasonTxt.setVisibility(View.GONE);
                    }
                    if (reasonToSellTxt != null && !TextUtils.isEmpty(reasonToSellTxt)) {
                        sellReason.setVisibility(View.VISIBLE);
                        sellReasonTxt.setVisibility(View.VISIBLE);
                        SpannableString spannableString = new SpannableString(context.getResources().getString(R.string.reasons_to_sell));
                        spannableString.setSpan(new UnderlineSpan(), 0, spannableString.length(), 0);
                        sellReasonTxt.setText(spannableString);
                        Spanned decodeReasonTxt = Html.fromHtml(reasonToSellTxt);
                        String reasonstr = StringUtils.unescape(decodeWindows1252Text(decodeReasonTxt.toString()));
                        sellReason.setText(Html.fromHtml(reasonstr));
                    } else {
                        sellReason.setVisibility(View.GONE);
                        sellReasonTxt.setVisibility(View.GONE);
                    }

                } else {
                    descriptionText.setVisibility(View.VISIBLE);
                    buyReasonTxt.setVisibility(View.GONE);
                    buyReason.setVisibility(View.GONE);
                    sellReasonTxt.setVisibility(View.GONE);
                    sellReason.setVisibility(View.GONE);
                }
            }


            if (pdf == null || TextUtils.isEmpty(pdf)) {
                pdfViewTxt.setVisibility(View.GONE);
            } else {
                pdfViewTxt.setVisibility(View.VISIBLE);
                // Only characters 6 to 9 of the insight_view_pdf string are clickable, so the
                // string needs at least 10 characters or setSpan throws.
                Spannable clickablePdf = new SpannableString(context.getResources().getString(R.string.insight_view_pdf));
                clickablePdf.setSpan(new ClickableSpan() {
                    @Override
                    public void updateDrawState(TextPaint ds) {
                        super.updateDrawState(ds);
                        ds.setUnderlineText(true);
                        ds.setColor(context.getResources().getColor(R.color.insight_link_text));
                    }

                    @Override
                    public void onClick(View tv) {
                        // Both storage permissions are requested on every tap; the subscriber gets
                        // whether they were granted and either downloads and opens the PDF or
                        // shows a toast.
                        permissionHelper.request(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                .subscribe(granted -> openPdfIfAllowed(pdf, granted));
                    }
                    private void openPdfIfAllowed(String url, Boolean granted) throws Exception {
                        if(granted)  PdfTools.downloadAndOpenPdf(context, url);
                        else Toast.makeText(context, "Please Allow access to View PDF.", Toast.LENGTH_LONG).show();
                    }
                }, 6, 10, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                // Without LinkMovementMethod, taps on the span would not reach onClick.
                pdfViewTxt.setMovementMethod(LinkMovementMethod.getInstance());
                pdfViewTxt.setText(clickablePdf);
            }

            titleText.setText(childItem.getTitle());
            descriptionText.setText(childItem.getDescription());
            // Turns web URLs in the description into clickable links.
            Linkify.addLinks(descriptionText, Linkify.WEB_URLS);
            symbolLink.setText("");
            childKey = childItem.getKey();

            // A non-empty name string is recorded for symbol lookup whether it holds one name or
            // several.
            if (childItem.getStockNames() != null && !childItem.getStockNames().equalsIgnoreCase("")) {
                addEntries(childItem.getStockNames(), childItem.getStockSymbols());
                symbolLink.setVisibility(View.GONE);
                flowLayout.setVisibility(View.VISIBLE);
                subSymbolLabel.setVisibility(View.VISIBLE);
                if (childItem.getStockNames().contains(":")) {
                    // This local array shadows the field of the same name, which addEntries has
                    // already filled.
                    String[] symbolNames = (childItem.getStockNames()).split(":");
                    symbolLinks = new TextView[symbolNames.length + 1];

                    // Example: "Alpha:Beta" adds the link "Alpha", then " ,", then the link
                    // "Beta", each tagged with its name so openStockView can find its symbol.
                    if (symbolNames.length > 1) {
                        for (int i = 0; i < symbolNames.length; i++) {
                            symbolLinks[i] = new TextView(context);
                            symbolLinks[i].setText(symbolNames[i]);
                            symbolLinks[i].setTag(symbolNames[i]);
                            symbolLinks[i].setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.insight_symbol_link_text_size));
                            symbolLinks[i].setPaintFlags(symbolLinks[i].getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
                            symbolLinks[i].setTextColor(context.getResources().getColor(R.color.insight_link_text));
                            symbolLinks[i].setPadding(5, 0, 0, 0);
                            symbolLinks[i].setSingleLine(true);
                            flowLayout.addView(symbolLinks[i]);

                            if (symbolNames.length != (i + 1)) {
                                TextView comma = new TextView(context);
                                comma.setText(" ,");
                                comma.setTextColor(context.getResources().getColor(R.color.insight_link_text));
                                flowLayout.addView(comma);
                            }
                            symbolLinks[i].setOnClickListener((v) -> openStockView(v));
                        }
                    }
                } else {
                    symbolLink.setVisibility(View.VISIBLE);
                    flowLayout.setVisibility(View.GONE);
                    // With no colon the item names one stock, and the plain symbolLink sends the
                    // item's own symbol string without using the lookup lists. toString drops the
                    // spans, so the underline comes from the paint flag instead.
                    SpannableString mySpannableString = new SpannableString(childItem.getStockNames());
                    mySpannableString.setSpan(new ForegroundColorSpan(Color.WHITE), 0, childItem.getStockNames().length(), 0);
                    mySpannableString.setSpan(new UnderlineSpan(), 0, childItem.getStockNames().length(), 0);
                    symbolLink.setText(mySpannableString.toString());
                    symbolLink.setPaintFlags(symbolLink.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
                    symbolLink.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent stockIntent = new Intent(context, StockView.class);
                            stockIntent.putExtra("symbol", childItem.getStockSymbols());
                            stockIntent.putExtra("description", childItem.getStockNames());
                            stockIntent.putExtra("selected_country", country);
                            stockIntent.putExtra("exchangeId", getCountryName(country));
                            ((SecureActivity) context).startActivityForResult(stockIntent, 1);
                            TransitionHelper.overrideTransition(context, 2130772004, 0);
                        }
                    });

                }
            } else {
                // With no stock names, every stock view is hidden.
                symbolLink.setVisibility(View.GONE);
                subSymbolLabel.setVisibility(View.GONE);
                flowLayout.setVisibility(View.GONE);
            }
        }

        /**
         * The tapped view's tag holds the stock name; its symbol is looked up in the parallel
         * lists, and the result is an empty string while either list is empty.
         */
        private void openStockView(View v) {
            String symbol = findSymbolForName(v.getTag().toString());
            Intent stockIntent = new Intent(context, StockView.class);
            stockIntent.putExtra("symbol", symbol);
            stockIntent.putExtra("description", v.getTag().toString());
            stockIntent.putExtra("selected_country", country);
            stockIntent.putExtra("exchangeId", getCountryName(country));
            ((SecureActivity) context).startActivityForResult(stockIntent, 1);

        }


    }

    /**
     * Returns -1 when no group has exactly this title.
     */
    public int indexOfGroup(String title) {
        return groupTitles.indexOf(title);
    }

    /**
     * Finds the first position of name in symbolNames and returns the symbol at that position, so
     * a name that appears more than once maps to the symbol recorded first.
     */
    private String findSymbolForName(String name) {
        String symbol = "";
        if (symbolNames.size() > 0) {
            int index = symbolNames.indexOf(name);
            if (stockSymbols.size() > 0) {
                symbol = stockSymbols.get(index);
            }
        }
        return symbol;
    }

    /**
     * Example: ("Alpha:Beta", "A1:B1") appends Alpha and Beta to symbolNames, and A1 and B1 to
     * stockSymbols, keeping them aligned by index.
     */
    private void addEntries(String names, String symbols) {
        // Names and symbols are split separately, so the lists stay aligned only when both strings
        // have the same number of colon-separated parts.
        if (names.contains(":")) {
            String[] nameParts = names.split(":");
            for (int i = 0; i < nameParts.length; i++) {
                symbolNames.add(nameParts[i]);
            }
        } else {
            symbolNames.add(names);

        }
        if (symbols.contains(":")) {
            String[] symbolParts = symbols.split(":");
            for (int i = 0; i < symbolParts.length; i++) {
                stockSymbols.add(symbolParts[i]);
            }
        } else {
            stockSymbols.add(symbols);
        }
    }
}
