/*
 * Binds a list of InsightItem records into RecyclerView rows and turns row taps into activity
 * launches. onBindViewHolder picks a layout for each item type. Macro_etact and
 * Stock_View_Etact_Articles rows use the back layout, with country, title and a date-time line.
 * Other rows use the front layout, with a rating tag, a list name, a stock or product code, a
 * title and a date. A text field falls back to "- -" when its value is null, empty or the literal
 * text "null". Taps go to openInsightPdf, openItemAction or openInsightDetails according to the
 * type, and the favourite button toggles its icon through showFavouriteIcon.
 */
package app.insight;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.ResultTableActivity;
import d4.InsightItem;

import com.brivibex.ket.R;
import com.brivibex.ket.marketinsight.MktInsightPdfActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class InsightAdapter extends RecyclerView.Adapter<InsightAdapter.ItemHolder> {

    /**
     * Used to resolve strings, drawables and colours and to start every activity this adapter
     * launches.
     */
    private Context context;
    /**
     * The adapter keeps the caller's list object rather than a copy, so changes made through
     * clearItems reach the caller's list.
     */
    private List<InsightItem> items;

    public InsightAdapter(Context context, List<InsightItem> items) {
        this.context = context;
        this.items = items;
    }

    /**
     * Replaces the list only when the new one has at least one item; a null or empty argument
     * keeps the old rows. Nothing here notifies the RecyclerView, so the caller must request a
     * refresh.
     */
    public void setItems(List<InsightItem> items) {
        if (items != null && !items.isEmpty())
            this.items = items;
    }

    /**
     * Empties the stored list in place, which also empties the list the caller handed to the
     * constructor or to setItems.
     */
    public void clearItems() {
        items.clear();
    }

    @Override
    public InsightAdapter.ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every row type inflates the same layout; onBindViewHolder chooses which of its parts to
        // show.
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_insight, parent, false);
        return new InsightAdapter.ItemHolder(itemView);
    }

    @SuppressLint("ResourceAsColor")
    @Override
    public void onBindViewHolder(InsightAdapter.ItemHolder holder, int position) {
        // A null or empty list binds nothing, so the recycled row keeps whatever it showed before.
        if (items == null || items.isEmpty()) return;
        final InsightItem item = items.get(position);

        if (item != null) {
            // The flag is text, and only "true" in any letter case hides the price and value
            // views. Any other value, including null, shows them, although later steps can hide
            // the price view again.
            if (item.getFlag() != null && item.getFlag().equalsIgnoreCase("true")) {
                holder.priceView.setVisibility(View.GONE);
                holder.valueView.setVisibility(View.GONE);
            } else {
                holder.priceView.setVisibility(View.VISIBLE);
                holder.valueView.setVisibility(View.VISIBLE);
            }
            // Macro_etact rows show the back layout: the value view gets the country, the date
            // view gets the title and the updated view gets the date and time.
            if (item.getType() != null
                    && !item.getType().equalsIgnoreCase("null")
                    && !item.getType().isEmpty()
                    && item.getType().equalsIgnoreCase("Macro_etact")) {
                holder.frontLayout.setVisibility(View.GONE);
                holder.backLayout.setVisibility(View.VISIBLE);
                holder.imageContainer.setVisibility(View.GONE);

                // Country is preferred over country name. Only the name is entity-decoded; the
                // country text is shown as given.
                String credits = "- -";
                if (item.getCountry() != null
                        && !item.getCountry().equalsIgnoreCase("null")
                        && !item.getCountry().isEmpty()) {
                    credits = item.getCountry();
                } else if (item.getCountryName() != null
                        && !item.getCountryName().equalsIgnoreCase("null")
                        && !item.getCountryName().isEmpty()) {
                    credits = ResultTableActivity.decodeEntities(item.getCountryName());
                }

                if (item.getCountryRg() != null
                        && !item.getCountryRg().equalsIgnoreCase("null")
                        && !item.getCountryRg().isEmpty()) {
                    item.getCountryRg();
                }
                holder.valueView.setText(credits);

                String title = "- -";
                if (item.getTitle() != null
                        && !item.getTitle().equalsIgnoreCase("null")
                        && !item.getTitle().isEmpty()) {
                    title = ResultTableActivity.decodeEntities(item.getTitle());
                }
                holder.dateView.setText(title);

                if (item.getDate() != null
                        && !item.getDate().equalsIgnoreCase("null")
                        && !item.getDate().isEmpty()) {
                    // The stored date must be day/month/year separated by slashes. A date with day
                    // 5 and month 3 is shown as "05 Mar" in an English locale, or as "05
                    // Mar,10:30" when the time is 10:30.
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy");
                    Date insightDate = null;
                    try {
                        // A parse failure is only logged; insightDate stays null and the row shows
                        // "- -".
                        insightDate = simpleDateFormat.parse(item.getDate());
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    SimpleDateFormat sdf = new SimpleDateFormat("dd MMM");
                    if (insightDate == null) {
                        holder.updatedView.setText("- -");
                    } else if (item.getTime() != null
                            && !item.getTime().equalsIgnoreCase("null")
                            && !item.getTime().isEmpty()) {
                        // The time is joined to the date with a comma and no space.
                        holder.updatedView.setText(sdf.format(insightDate) + "," + item.getTime());
                    } else {
                        holder.updatedView.setText(sdf.format(insightDate));
                    }
                }
                // Macro_etact rows open the pdf screen, which also receives the synopsis.
                holder.itemView.setOnClickListener(view -> openInsightPdf(item, view));
            } else {
                // Every type other than Macro_etact starts from the front layout here.
                // Stock_View_Etact_Articles rows are switched to the back layout at the end of
                // this branch.
                holder.frontLayout.setVisibility(View.VISIBLE);
                holder.backLayout.setVisibility(View.GONE);

                // Recommendation, GTR, options, news, video and interview types get no rating tag.
                // Every other type shows the reco text in the image container, coloured by
                // setTagColor.
                if (item.getType() != null
                        && !item.getType().equalsIgnoreCase("null")
                        && !item.getType().isEmpty()
                        && (item.getType().equalsIgnoreCase(context.getString(R.string.type_recommendation))
                        || item.getType().equalsIgnoreCase(context.getString(R.string.bin_recommendation))
                        || item.getType().equalsIgnoreCase(context.getString(R.string.type_gtr))
                        || item.getType().equalsIgnoreCase(context.getString(R.string.type_options))
                        || item.getType().equalsIgnoreCase(context.getString(R.string.type_Recent_News))
                        || item.getType().equalsIgnoreCase(context.getString(R.string.type_Latest_Videos))
                        || item.getType().equalsIgnoreCase("Prime Time Interviews"))) {
                    holder.imageContainer.setVisibility(View.GONE);
                } else {
                    holder.imageContainer.setVisibility(View.VISIBLE);
                    // A missing reco stays "- -", and setTagColor hides the container again for
                    // that value.
                    String rating = "- -";
                    if (item.getReco() != null
                            && !item.getReco().equalsIgnoreCase("null")
                            && !item.getReco().isEmpty()) {
                        rating = item.getReco();
                    }
                    holder.titleView.setText(rating);
                    setTagColor(rating, holder.imageContainer);
                }
                // The list name falls back from sector to sector name to product name, and each
                // choice is entity-decoded.
                String listName = "- -";
                if (item.getSector() != null
                        && !item.getSector().equalsIgnoreCase("null")
                        && !item.getSector().isEmpty()) {
                    listName = ResultTableActivity.decodeEntities(item.getSector());
                } else if (item.getSectorName() != null
                        && !item.getSectorName().equalsIgnoreCase("null")
                        && !item.getSectorName().isEmpty()) {
                    listName = ResultTableActivity.decodeEntities(item.getSectorName());

                } else if (item.getProductName() != null
                        && !item.getProductName().equalsIgnoreCase("null")
                        && !item.getProductName().isEmpty()) {
                    listName = ResultTableActivity.decodeEntities(item.getProductName());
                }
                // Unlike the back layout, the front layout entity-decodes the country text as
                // well.
                String credits = "- -";
                if (item.getCountry() != null
                        && !item.getCountry().equalsIgnoreCase("null")
                        && !item.getCountry().isEmpty()) {
                    credits = ResultTableActivity.decodeEntities(item.getCountry());
                } else if (item.getCountryName() != null
                        && !item.getCountryName().equalsIgnoreCase("null")
                        && !item.getCountryName().isEmpty()) {
                    credits = ResultTableActivity.decodeEntities(item.getCountryName());
                }

                if (item.getCountryRg() != null
                        && !item.getCountryRg().equalsIgnoreCase("null")
                        && !item.getCountryRg().isEmpty()) {
                    item.getCountryRg();
                }

                // News, video and interview rows hide the price line entirely.
                if (item.getType().equalsIgnoreCase(context.getString(R.string.type_Recent_News))
                        || item.getType().equalsIgnoreCase(context.getString(R.string.type_Latest_Videos))
                        || item.getType().equalsIgnoreCase("Prime Time Interviews")) {
                    holder.priceView.setVisibility(View.GONE);
                } else {
                    // Some types show only the country, the rest also show the list name
                    if (item.getType() != null
                            && !item.getType().equalsIgnoreCase("null")
                            && !item.getType().isEmpty()
                            && item.getType().equalsIgnoreCase(context.getString(R.string.bin_recommendation))
                            || item.getType() != null
                            && !item.getType().equalsIgnoreCase("null")
                            && !item.getType().isEmpty()
                            && item.getType().equalsIgnoreCase(context.getString(R.string.type_mf))
                            || item.getType().equalsIgnoreCase(context.getString(R.string.type_recommendation))
                            || item.getType().equalsIgnoreCase(context.getString(R.string.type_rating))
                            || item.getType().equalsIgnoreCase(context.getString(R.string.type_options))) {
                        holder.priceView.setText(credits);
                    } else {
                        holder.priceView.setText(listName + " | " + credits);
                    }
                }

                // The code falls back from stock name to product name to industry name.
                String code = "- -";

                // For news, video and interview rows the code view is hidden, and "- -" is still
                // written into it.
                if (item.getType().equalsIgnoreCase(context.getString(R.string.type_Recent_News))
                        || item.getType().equalsIgnoreCase(context.getString(R.string.type_Latest_Videos))
                        || item.getType().equalsIgnoreCase("Prime Time Interviews")) {
                    holder.changeView.setVisibility(View.GONE);
                } else {
                    holder.changeView.setVisibility(View.VISIBLE);
                    if (item.getStockName() != null
                            && !item.getStockName().equalsIgnoreCase("null")
                            && !item.getStockName().isEmpty()) {
                        code = ResultTableActivity.decodeEntities(item.getStockName());
                    } else if (item.getProductName() != null
                            && !item.getProductName().equalsIgnoreCase("null")
                            && !item.getProductName().isEmpty()) {
                        code = ResultTableActivity.decodeEntities(item.getProductName());
                    } else if (item.getIndustryName() != null
                            && !item.getIndustryName().equalsIgnoreCase("null")
                            && !item.getIndustryName().isEmpty()) {
                        code = ResultTableActivity.decodeEntities(item.getIndustryName());
                    }
                }
                holder.changeView.setText(code);

                // In this branch the type is never Macro_etact, so front rows always show the
                // title in the volume view and get a date and a click action here.
                if (!item.getType().equalsIgnoreCase("Macro_etact")) {
                    String title = "- -";
                    if (item.getTitle() != null
                            && !item.getTitle().equalsIgnoreCase("null")
                            && !item.getTitle().isEmpty()) {
                        title = ResultTableActivity.decodeEntities(item.getTitle());
                    }
                    holder.volumeView.setText(title);

                    if (item.getDate() != null
                            && !item.getDate().equalsIgnoreCase("null")
                            && !item.getDate().isEmpty()) {
                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy");
                        Date insightDate = null;
                        try {
                            insightDate = simpleDateFormat.parse(item.getDate());
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        SimpleDateFormat sdf = new SimpleDateFormat("dd MMM");
                        // Front rows show only day and month, never the time.
                        holder.updatedView.setText(insightDate == null ? "- -" : sdf.format(insightDate));
                    }
                    // authorId is passed as null, so the pdf screen receives a null count extra
                    // for these rows.
                    holder.itemView.setOnClickListener(view -> openItemAction(item, null, view));
                }

                // Stock_View_Etact_Articles rows have already been bound as front rows above. This
                // block switches them to the back layout and replaces the click listener set just
                // before, so a tap opens openInsightDetails.
                if (item.getType().equalsIgnoreCase("Stock_View_Etact_Articles")) {
                    holder.frontLayout.setVisibility(View.GONE);
                    holder.backLayout.setVisibility(View.VISIBLE);
                    holder.imageContainer.setVisibility(View.GONE);

                    // Same rule as Macro_etact: the country is shown raw and only the country name
                    // is entity-decoded.
                    String backCredits = "- -";
                    if (item.getCountry() != null
                            && !item.getCountry().equalsIgnoreCase("null")
                            && !item.getCountry().isEmpty()) {
                        backCredits = item.getCountry();
                    } else if (item.getCountryName() != null
                            && !item.getCountryName().equalsIgnoreCase("null")
                            && !item.getCountryName().isEmpty()) {
                        backCredits = ResultTableActivity.decodeEntities(item.getCountryName());
                    }
                    holder.valueView.setText(backCredits);

                    String title = "- -";
                    if (item.getTitle() != null
                            && !item.getTitle().equalsIgnoreCase("null")
                            && !item.getTitle().isEmpty()) {
                        title = ResultTableActivity.decodeEntities(item.getTitle());
                    }
                    holder.dateView.setText(title);

                    if (item.getDate() != null
                            && !item.getDate().equalsIgnoreCase("null")
                            && !item.getDate().isEmpty()) {
                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy");
                        Date insightDate = null;
                        try {
                            insightDate = simpleDateFormat.parse(item.getDate());
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        SimpleDateFormat sdf = new SimpleDateFormat("dd MMM");
                        if (insightDate == null) {
                            holder.updatedView.setText("- -");
                        } else if (item.getTime() != null
                                && !item.getTime().equalsIgnoreCase("null")
                                && !item.getTime().isEmpty()) {
                            holder.updatedView.setText(sdf.format(insightDate) + "," + item.getTime());
                        } else {
                            holder.updatedView.setText(sdf.format(insightDate));
                        }
                    }
                    // This listener overrides the openItemAction listener that was assigned a few
                    // lines earlier for this row.
                    holder.itemView.setOnClickListener(view -> openInsightDetails(item, view));
                }
            }
        }

        // Rows from the favourites screen hide the button. All other rows reset it to the off icon
        // on each bind, because a recycled row may still show the filled icon.
        if (item != null && item.fromScreen != null && item.fromScreen.equalsIgnoreCase("FAVOURITES"))
            holder.favouriteButton.setVisibility(View.GONE);
        else {
            // A one-element array lets the click lambda flip the state. Each bind makes a new
            // array, so the state lasts only until the row is bound again.
            final boolean[] isFavorite = {false};
            holder.favouriteButton.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.insight_favorite_off));
            holder.favouriteButton.setBackground(null);
            holder.favouriteButton.setOnClickListener(view -> showFavouriteIcon(isFavorite, holder, view));
        }
    }

    /**
     * Chooses the target by type. Recent news tries the app with package
     * com.google.android.youtube and then any viewer. Latest videos opens the url in any viewer,
     * adding this app as referrer when the com.spotify.music package is installed. Interviews open
     * the url. Every other type opens the pdf screen with the item.
     */
    private void openItemAction(InsightItem item, String authorId, View view) {
        String url = item.getUrl();
        Intent intent = null;
        if (item.getType().equalsIgnoreCase(context.getString(R.string.type_Recent_News))) {
            // A null url, an empty url or the text "null" means the tap does nothing.
            if (url == null || url.isEmpty() || url.equalsIgnoreCase("null")) return;
            Intent appIntent = new Intent(Intent.ACTION_VIEW);
            appIntent.setData(Uri.parse(item.getUrl()));
            appIntent.setPackage("com.google.android.youtube");
            // This intent names no package, so the final startActivity uses it when the
            // package-targeted launch throws ActivityNotFoundException.
            intent = new Intent(Intent.ACTION_VIEW);
            Log.d("youtube_url", item.getUrl());
            intent.setData(Uri.parse(item.getUrl()));
            // Prefer the YouTube app, fall back to any viewer below
            try {
                context.startActivity(appIntent);
                return;
            } catch (ActivityNotFoundException ex) {
            }
        } else if (item.getType().equalsIgnoreCase(context.getString(R.string.type_Latest_Videos))) {
            if (url == null || url.isEmpty() || url.equalsIgnoreCase("null")) return;
            boolean hasSpotify = false;

            // Installation is detected by looking the package up; NameNotFoundException leaves
            // hasSpotify false.
            PackageManager pm = context.getPackageManager();
            try {
                pm.getPackageInfo("com.spotify.music", 0);
                hasSpotify = true;
            } catch (PackageManager.NameNotFoundException e) {
            }

            if (hasSpotify) {
                intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                // Both branches view the same url; the only difference is the referrer extra.
                intent.putExtra(Intent.EXTRA_REFERRER, Uri.parse("android-app://" + context.getPackageName()));
            } else {
                intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
            }
            context.startActivity(intent);
            return;
        } else if (item.getType().equalsIgnoreCase("Prime Time Interviews")) {
            // Only null is rejected here, so an empty or "null" url still launches a view intent.
            if (url == null) return;
            intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            context.startActivity(intent);
            return;
        } else {
            // The whole item travels as the Details extra along with its header.
            intent = new Intent(context, MktInsightPdfActivity.class);
            intent.putExtra("header", item.getHeader());
            intent.putExtra("Details", item);
            intent.putExtra("count", authorId);
        }
        // Reached only by the pdf-screen case, and by recent news after the package-targeted
        // launch failed.
        context.startActivity(intent);
    }

    /**
     * Unlike the default openItemAction path, this adds the synopsis extra and sets no count
     * extra.
     */
    private void openInsightPdf(InsightItem insightItem, View view) {
        Intent showPdfIntent = new Intent(context, MktInsightPdfActivity.class);
        showPdfIntent.putExtra("header", insightItem.getHeader());
        showPdfIntent.putExtra("synopsis", insightItem.getSynopsis());
        showPdfIntent.putExtra("Details", insightItem);
        context.startActivity(showPdfIntent);
    }

    /**
     * Builds the same intent as openInsightPdf; it serves Stock_View_Etact_Articles rows, and
     * openInsightPdf serves Macro_etact rows.
     */
    private void openInsightDetails(InsightItem insightItem, View view) {
        Intent showInsightDetailsIntent = new Intent(context, MktInsightPdfActivity.class);
        showInsightDetailsIntent.putExtra("header", insightItem.getHeader());
        showInsightDetailsIntent.putExtra("synopsis", insightItem.getSynopsis());
        showInsightDetailsIntent.putExtra("Details", insightItem);
        context.startActivity(showInsightDetailsIntent);
    }

    @Override
    public int getItemCount() {
        // Counts every element, including null items. A null item is bound as a row whose only
        // change is the favourite button reset.
        return items.size();
    }

    /**
     * Each tap switches the icon between the filled and the plain state.
     */
    private void showFavouriteIcon(boolean[] isFavorite, ItemHolder holder, View view) {
        // The flag is the array captured at bind time, so the first tap after a bind always
        // switches the icon to the filled state.
        if (!isFavorite[0]) {
            holder.favouriteButton.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_favorite));
            holder.favouriteButton.setBackground(ContextCompat.getDrawable(context, R.drawable.bg_favorite));
            isFavorite[0] = true;
        } else {
            holder.favouriteButton.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.insight_favorite_off));
            holder.favouriteButton.setBackground(null);
            isFavorite[0] = false;
        }
    }

    /**
     * Looks up the row's child views once per inflated row, so later binds reuse them without
     * searching again.
     */
    static class ItemHolder extends RecyclerView.ViewHolder {
        private TextView titleView;
        private TextView priceView;
        private TextView valueView;
        private TextView changeView;
        private TextView volumeView;
        private TextView dateView;
        private TextView updatedView;
        private FrameLayout imageContainer;
        /**
         * The front and back parts of the row; onBindViewHolder shows exactly one of them for each
         * non-null item.
         */
        private RelativeLayout frontLayout, backLayout;
        private ImageButton favouriteButton;

        ItemHolder(View itemView) {
            super(itemView);
            imageContainer = itemView.findViewById(R.id.imageLayout);
            titleView = itemView.findViewById(R.id.titleView);
            priceView = itemView.findViewById(R.id.priceView);
            valueView = itemView.findViewById(R.id.valueView);
            changeView = itemView.findViewById(R.id.changeView);
            volumeView = itemView.findViewById(R.id.volumeView);
            dateView = itemView.findViewById(R.id.dateview);
            updatedView = itemView.findViewById(R.id.updatedview);
            frontLayout = itemView.findViewById(R.id.front_layout);
            RelativeLayout frontContentLayout = itemView.findViewById(R.id.front_content_layout);
            backLayout = itemView.findViewById(R.id.etactback_layout);
            favouriteButton = itemView.findViewById(R.id.favorite_button);
            RelativeLayout volumeLayout = itemView.findViewById(R.id.volumeLayout);
        }
    }

    /**
     * Hides the container for null, empty or "- -" tags. Otherwise the background is yellow for
     * the fund_sector and countryname strings, purple for the formKoi and isCovered strings and
     * red for any other tag, with case-insensitive comparison.
     */
    private void setTagColor(String tag, FrameLayout tagLayout) {
        if (tag == null || tag.isEmpty() || tag.equalsIgnoreCase("- -")) {
            tagLayout.setVisibility(View.GONE);
            return;
        }
        tagLayout.setVisibility(View.VISIBLE);
        if (tag.equalsIgnoreCase(context.getString(R.string.fund_sector))
                || tag.equalsIgnoreCase(context.getString(R.string.countryname))) {
            tagLayout.setBackgroundColor(context.getResources().getColor(R.color.colorYellow));
        } else if (tag.equalsIgnoreCase(context.getString(R.string.formKoi))
                || tag.equalsIgnoreCase(context.getString(R.string.isCovered))) {
            tagLayout.setBackgroundColor(context.getResources().getColor(R.color.colorPurple));
        } else {
            tagLayout.setBackgroundColor(context.getResources().getColor(R.color.colorRed));
        }
    }
}
