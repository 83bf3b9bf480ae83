/*
 * Feeds a ListView whose rows are laid out by their position, not by their data. The constructor
 * copies each RatingEntry's title, tier, trend and subtitle into a ChartItem list. getView
 * inflates or reuses one shared row layout, caches its views in a ViewHolder and stores the row in
 * the currentItem field. It then branches on the position: row 0 highlights a badge, row 1 shows a
 * large rating bar, and rows 2 to 8 show summary, detail, footer or thumb sections. Every section
 * is shown or hidden explicitly on each bind, so a reused row never keeps another position's
 * layout.
 */
package app.rating.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivibex.ket.R;
import com.brivibex.ket.ui.CustomRatingBar;
import com.brivibex.ket.ui.CustomRatingBarLarge;

import java.util.ArrayList;

public class RatingAdapter extends BaseAdapter {

    Context context;
    /**
     * Built once by the constructor and never changed afterwards; getCount, getItem and getView
     * all index into it, so list positions and item indices match one to one.
     */
    ArrayList<ChartItem> items;
    /**
     * Shared between getView and the bind helpers: getView must assign it before calling
     * bindScoreViews or bindThumbViews, because both read trend and tier from it rather than
     * taking the item as a parameter.
     */
    ChartItem currentItem;

    /**
     * Copies each entry's four getter values, in list order, into a new ChartItem. Later changes
     * to the passed list are not seen by the adapter. An empty list gives a count of zero and no
     * rows.
     */
    public RatingAdapter(Context context,ArrayList<RatingEntry> items) {
        this.context = context;
        this.items = new ArrayList<ChartItem>();

        for (int i=0; i<items.size(); i++) {
            ChartItem item = new ChartItem(items.get(i).getTitle(),
                    items.get(i).getTier(),
                    items.get(i).getTrend(),
                    items.get(i).getSubtitle());

            this.items.add(item);
        }

    }

    /**
     * Holds every view of one inflated row so findViewById runs only once per inflation. getView
     * keeps it as the row's tag and reads it back when the row is reused.
     */
    class ViewHolder {
        TextView titleView;
        TextView subtitleView;

        //ratings header views
        LinearLayout headerLayout;
        View badgeFive;
        View badgeFour;
        View badgeOne;
        View badgeTwo;
        View badgeThree;

        //large rating views
        CustomRatingBarLarge largeRatingBar;
        LinearLayout largeRatingLayout;

        //summary row views
        LinearLayout summaryRow;
        ImageView badgeImage;
        CustomRatingBar ratingBarOne;
        CustomRatingBar ratingBarTwo;
        CustomRatingBar ratingBarThree;
        CustomRatingBar ratingBarFour;
        CustomRatingBar ratingBarFive;

        //thumbs icon views
        ImageView iconImage;
        FrameLayout iconContainer;

        //detail row views
        LinearLayout detailRow;
        CustomRatingBar primaryRatingBar;
        CustomRatingBar secondaryRatingBar;
        ImageView scoreImage;

        //footer row views
        LinearLayout footerRow;
        CustomRatingBar tierBarOne;
        CustomRatingBar tierBarTwo;
        CustomRatingBar tierBarThree;
        CustomRatingBar tierBarFour;
        CustomRatingBar tierBarFive;
        TextView scoreText;

        /**
         * Every id must exist in rating_list_item, because the bind code calls methods on each
         * field without null checks. The subtitle text goes into the view with id
         * session_duration, and the footer row is found under tertiary_row.
         */
        public ViewHolder(View v) {
            titleView = (TextView) v.findViewById(R.id.title_text);
            subtitleView = (TextView) v.findViewById(R.id.session_duration);
            headerLayout = (LinearLayout) v.findViewById(R.id.rating_header);
            badgeFive = v.findViewById(R.id.square_five);
            badgeFour = v.findViewById(R.id.square_four);
            badgeOne = v.findViewById(R.id.square_one);
            badgeTwo = v.findViewById(R.id.square_two);
            badgeThree = v.findViewById(R.id.square_three);
            largeRatingBar = (CustomRatingBarLarge) v.findViewById(R.id.rb_rating_large);
            largeRatingLayout = (LinearLayout) v.findViewById(R.id.large_rating_layout);
            summaryRow = (LinearLayout) v.findViewById(R.id.summary_row);
            detailRow = (LinearLayout) v.findViewById(R.id.detail_row);
            badgeImage = (ImageView) v.findViewById(R.id.badge_image);
            ratingBarOne = (CustomRatingBar) v.findViewById(R.id.rb_rating_one);
            ratingBarTwo = (CustomRatingBar) v.findViewById(R.id.rb_rating_two);
            ratingBarThree = (CustomRatingBar) v.findViewById(R.id.rb_rating_three);
            ratingBarFour = (CustomRatingBar) v.findViewById(R.id.rb_rating_four);
            ratingBarFive = (CustomRatingBar) v.findViewById(R.id.rb_rating_five);
            iconImage = (ImageView) v.findViewById(R.id.icon_image);
            iconContainer = (FrameLayout) v.findViewById(R.id.icon_container);
            primaryRatingBar = (CustomRatingBar) v.findViewById(R.id.rb_rating_primary);
            secondaryRatingBar = (CustomRatingBar) v.findViewById(R.id.rb_rating_secondary);
            scoreImage = (ImageView) v.findViewById(R.id.score_background_image);
            tierBarOne = (CustomRatingBar) v.findViewById(R.id.rb_tier_bar_one);
            tierBarTwo = (CustomRatingBar) v.findViewById(R.id.rb_tier_bar_two);
            tierBarThree = (CustomRatingBar) v.findViewById(R.id.rb_tier_bar_three);
            tierBarFour = (CustomRatingBar) v.findViewById(R.id.rb_tier_bar_four);
            tierBarFive = (CustomRatingBar) v.findViewById(R.id.rb_tier_bar_five);
            footerRow = (LinearLayout) v.findViewById(R.id.tertiary_row);
            scoreText = (TextView) v.findViewById(R.id.score_text);
        }
    }

    /**
     * Shows the summary row for positions 2 and 4: a badge image chosen by trend, and one of five
     * rating bars chosen by tier. It then hides every other section, so a reused row shows the
     * summary alone.
     */
    private void bindScoreViews(ViewHolder holder) {
        holder.summaryRow.setVisibility(View.VISIBLE);
        holder.badgeImage.setVisibility(View.VISIBLE);

        // Matching is on exact strings, so "1.0" picks the overperforming drawable but "1" or
        // "1.00" falls to the default branch. That branch leaves the badge INVISIBLE, which keeps
        // its space in the layout.
        switch(currentItem.trend) {
            case "1.0":
                holder.badgeImage.setImageResource(R.drawable.rectangle_overperforming);
                break;
            case "0.1":
                holder.badgeImage.setImageResource(R.drawable.rectangle_neutral);
                break;
            case "-0.1":
                holder.badgeImage.setImageResource(R.drawable.rectangle_underperforming);
                break;
            case "-1.0":
                holder.badgeImage.setImageResource(R.drawable.rectangle_absent);
                break;
            default:
                holder.badgeImage.setVisibility(View.INVISIBLE);
                break;
        }

        // Tier "0" to "4" makes exactly one of the five bars VISIBLE and the other four GONE. For
        // example, tier "2" shows ratingBarThree alone.
        switch(currentItem.tier) {
            case "0":
                holder.ratingBarOne.setVisibility(View.VISIBLE);
                holder.ratingBarTwo.setVisibility(View.GONE);
                holder.ratingBarThree.setVisibility(View.GONE);
                holder.ratingBarFour.setVisibility(View.GONE);
                holder.ratingBarFive.setVisibility(View.GONE);
                break;
            case "1":
                holder.ratingBarOne.setVisibility(View.GONE);
                holder.ratingBarTwo.setVisibility(View.VISIBLE);
                holder.ratingBarThree.setVisibility(View.GONE);
                holder.ratingBarFour.setVisibility(View.GONE);
                holder.ratingBarFive.setVisibility(View.GONE);
                break;
            case "2":
                holder.ratingBarOne.setVisibility(View.GONE);
                holder.ratingBarTwo.setVisibility(View.GONE);
                holder.ratingBarThree.setVisibility(View.VISIBLE);
                holder.ratingBarFour.setVisibility(View.GONE);
                holder.ratingBarFive.setVisibility(View.GONE);
                break;
            case "3":
                holder.ratingBarOne.setVisibility(View.GONE);
                holder.ratingBarTwo.setVisibility(View.GONE);
                holder.ratingBarThree.setVisibility(View.GONE);
                holder.ratingBarFour.setVisibility(View.VISIBLE);
                holder.ratingBarFive.setVisibility(View.GONE);
                break;
            case "4":
                holder.ratingBarOne.setVisibility(View.GONE);
                holder.ratingBarTwo.setVisibility(View.GONE);
                holder.ratingBarThree.setVisibility(View.GONE);
                holder.ratingBarFour.setVisibility(View.GONE);
                holder.ratingBarFive.setVisibility(View.VISIBLE);
                break;
            // An unknown or empty tier leaves bar one INVISIBLE rather than GONE, so the row keeps
            // the height of one bar while showing none.
            default:
                holder.ratingBarOne.setVisibility(View.INVISIBLE);
                holder.ratingBarTwo.setVisibility(View.GONE);
                holder.ratingBarThree.setVisibility(View.GONE);
                holder.ratingBarFour.setVisibility(View.GONE);
                holder.ratingBarFive.setVisibility(View.GONE);
                break;
        }

        // These sections may still be visible from whatever position the reused row last showed,
        // so they are hidden on every call.
        holder.largeRatingBar.setVisibility(View.GONE);
        holder.largeRatingLayout.setVisibility(View.GONE);
        holder.headerLayout.setVisibility(View.GONE);
        holder.iconContainer.setVisibility(View.GONE);
        holder.detailRow.setVisibility(View.GONE);
        holder.footerRow.setVisibility(View.GONE);
    }

    /**
     * Shows only the icon container, for positions 6 to 8. The thumb drawable is chosen by trend;
     * any other value hides the icon but still keeps its space.
     */
    private void bindThumbViews(ViewHolder holder) {
        holder.iconImage.setVisibility(View.VISIBLE);
        // Unlike bindScoreViews, trend is matched here as an integer string: "1" gives a black
        // thumb up, "0" a grey thumb up and "-1" a black thumb down.
        switch (currentItem.trend) {
            case "1":
                holder.iconImage.setImageResource(R.drawable.ic_thumb_up_black_48dp);
                break;
            case "0":
                holder.iconImage.setImageResource(R.drawable.ic_thumb_up_grey_48dp);
                break;
            case "-1":
                holder.iconImage.setImageResource(R.drawable.ic_thumb_down_black_48dp);
                break;
            default:
                holder.iconImage.setVisibility(View.INVISIBLE);
                break;
        }

        // Hide all info rows besides the icon container
        holder.iconContainer.setVisibility(View.VISIBLE);
        holder.headerLayout.setVisibility(View.GONE);
        holder.largeRatingBar.setVisibility(View.GONE);
        holder.largeRatingLayout.setVisibility(View.GONE);
        holder.detailRow.setVisibility(View.GONE);
        holder.summaryRow.setVisibility(View.GONE);
        holder.footerRow.setVisibility(View.GONE);
    }

    /**
     * The 20 is in raw pixels, not density-scaled units. Rows 0, 1 and 6 set the padding back to
     * 0, because a reused row may still carry this indent.
     */
    private void indentText(ViewHolder holder) {
        // Make the title indent space with left padding
        holder.titleView.setPadding(20,0,0,0);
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
        return position;
    }

    /**
     * BaseAdapter returns a single view type for every position. Every row therefore shares one
     * layout and one reuse pool, which is why each branch in getView must reset all sections
     * itself.
     */
    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    @Override
    public int getViewTypeCount() {
        return super.getViewTypeCount();
    }

    /**
     * Picks a fixed layout role for each position. Row 0 is the header, 1 the large rating, 2 and
     * 4 the summary, 3 the detail row and 5 the footer. Row 6 shows thumbs without indent, rows 7
     * and 8 show thumbs with indent, and every later row hides all sections.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        ViewHolder holder;

        // A null convertView means nothing can be reused, so a new row is inflated and given a new
        // holder. Otherwise the holder saved in the tag is used, which needs every row to come
        // from this method.
        if (row == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            row = inflater.inflate(R.layout.rating_list_item, parent, false);
            holder = new ViewHolder(row);
            row.setTag(holder);
        } else {
            holder = (ViewHolder) row.getTag();
        }

        // Must come before any bind helper runs, since those helpers read this field.
        currentItem = items.get(position);

        holder.titleView.setText(currentItem.title);
        holder.subtitleView.setText(currentItem.subtitle);

        // Header row. It hides every other section and marks the badge whose trend value matches,
        // from "-2" through "2". For example, "-1" selects badgeFour. Any other value leaves every
        // badge's background as it was.
        if (position == 0) {
            holder.titleView.setPadding(0,0,0,0);
            holder.headerLayout.setVisibility(View.VISIBLE);

            holder.largeRatingBar.setVisibility(View.GONE);
            holder.largeRatingLayout.setVisibility(View.GONE);
            holder.summaryRow.setVisibility(View.GONE);
            holder.iconContainer.setVisibility(View.GONE);
            holder.detailRow.setVisibility(View.GONE);
            holder.footerRow.setVisibility(View.GONE);

            switch (currentItem.trend) {
                case "-2":
                    holder.badgeFive.setBackgroundResource(R.drawable.square_five_selected);
                    break;
                case "-1":
                    holder.badgeFour.setBackgroundResource(R.drawable.square_four_selected);
                    break;
                case "1":
                    holder.badgeTwo.setBackgroundResource(R.drawable.square_two_selected);
                    break;
                case "2":
                    holder.badgeThree.setBackgroundResource(R.drawable.square_three_selected);
                    break;
                case "0":
                    holder.badgeOne.setBackgroundResource(R.drawable.square_one_selected);
                    break;
                default:
                    break;
            }
        }
        else if (position == 1) {
            // Shows the large rating. The title padding is cleared because a reused row may have
            // been indented.
            holder.titleView.setPadding(0,0,0,0);

            holder.largeRatingBar.setVisibility(View.VISIBLE);
            holder.largeRatingLayout.setVisibility(View.VISIBLE);
            // An empty trend skips setScore and leaves the bar at its previous score. Any
            // non-empty trend must parse as a float, such as "3.5" giving 3.5f, or
            // Float.parseFloat throws NumberFormatException.
            if (!currentItem.trend.equals("")) {
                holder.largeRatingBar.setScore(Float.parseFloat(currentItem.trend));
            }

            holder.headerLayout.setVisibility(View.GONE);
            holder.summaryRow.setVisibility(View.GONE);
            holder.iconContainer.setVisibility(View.GONE);
            holder.detailRow.setVisibility(View.GONE);
            holder.footerRow.setVisibility(View.GONE);
        }
        else if (position == 2) {
            // Position 2 binds the summary section and then indents the title.
            bindScoreViews(holder);
            indentText(holder);
        }
        else if (position == 3) {
            // Detail row: the title is indented, and the screen density is read because the image
            // height set below depends on it.
            indentText(holder);
            //Get the density of the screen to help determine
            //appropriate layout parameter values
            double displayDensity = context.getResources().getDisplayMetrics().density;

            holder.detailRow.setVisibility(View.VISIBLE);
            holder.headerLayout.setVisibility(View.GONE);
            holder.summaryRow.setVisibility(View.GONE);
            holder.iconContainer.setVisibility(View.GONE);
            holder.footerRow.setVisibility(View.GONE);
            holder.largeRatingBar.setVisibility(View.GONE);
            holder.largeRatingLayout.setVisibility(View.GONE);

            // Tier "0" shows the primary bar and "1" the secondary bar. Any other value leaves the
            // primary bar INVISIBLE so its space stays.
            switch(currentItem.tier) {
                case "0":
                    holder.primaryRatingBar.setVisibility(View.VISIBLE);
                    holder.secondaryRatingBar.setVisibility(View.GONE);
                    break;
                case "1":
                    holder.secondaryRatingBar.setVisibility(View.VISIBLE);
                    holder.primaryRatingBar.setVisibility(View.GONE);
                    break;
                default:
                    holder.primaryRatingBar.setVisibility(View.INVISIBLE);
                    holder.secondaryRatingBar.setVisibility(View.GONE);
                    break;
            }

            // Trends "-2" and "2" also change the image height before their drawable is set.
            // requestLayout is needed so the new height takes effect, since changing the
            // LayoutParams field alone does not trigger a new layout pass.
            switch (currentItem.trend) {
                case "-2":
                    // Only a density of exactly 1.5 gets a height of 30 pixels. Every other
                    // density, such as 2.0 or 3.0, gets 60.
                    if (displayDensity == 1.5) {
                        holder.scoreImage.getLayoutParams().height = 30;
                    } else {
                        holder.scoreImage.getLayoutParams().height = 60;
                    }
                    holder.scoreImage.requestLayout();
                    holder.scoreImage.setImageResource(R.drawable.rectangle_cant_tell);
                    break;
                case "-1":
                    holder.scoreImage.setImageResource(R.drawable.rectangle_absent);
                    break;
                case "1":
                    holder.scoreImage.setImageResource(R.drawable.rectangle_overperforming);
                    break;
                case "2":
                    holder.scoreImage.setImageResource(R.drawable.rectangle_outstanding);
                    if (displayDensity == 1.5) {
                        holder.scoreImage.getLayoutParams().height = 30;
                    } else {
                        holder.scoreImage.getLayoutParams().height = 60;
                    }
                    holder.scoreImage.requestLayout();
                    break;
                case "0":
                    holder.scoreImage.setImageResource(R.drawable.rectangle_neutral_wide);
                    break;
                default:
                    holder.scoreImage.setVisibility(View.INVISIBLE);
                    break;
            }
        }
        else if (position == 4) {
            // Position 4 is bound exactly like position 2.
            bindScoreViews(holder);
            indentText(holder);
        }
        else if (position == 5) {
            // Footer row: one tier bar plus a coloured score text.
            indentText(holder);
            holder.footerRow.setVisibility(View.VISIBLE);

            holder.largeRatingBar.setVisibility(View.GONE);
            holder.largeRatingLayout.setVisibility(View.GONE);
            holder.headerLayout.setVisibility(View.GONE);
            holder.iconContainer.setVisibility(View.GONE);
            holder.detailRow.setVisibility(View.GONE);
            holder.summaryRow.setVisibility(View.GONE);

            switch (currentItem.tier) {
                case "0":
                    holder.tierBarOne.setVisibility(View.VISIBLE);
                    holder.tierBarTwo.setVisibility(View.GONE);
                    holder.tierBarThree.setVisibility(View.GONE);
                    holder.tierBarFour.setVisibility(View.GONE);
                    holder.tierBarFive.setVisibility(View.GONE);
                    break;
                case "1":
                    holder.tierBarOne.setVisibility(View.GONE);
                    holder.tierBarTwo.setVisibility(View.VISIBLE);
                    holder.tierBarThree.setVisibility(View.GONE);
                    holder.tierBarFour.setVisibility(View.GONE);
                    holder.tierBarFive.setVisibility(View.GONE);
                    break;
                case "2":
                    holder.tierBarOne.setVisibility(View.GONE);
                    holder.tierBarTwo.setVisibility(View.GONE);
                    holder.tierBarThree.setVisibility(View.VISIBLE);
                    holder.tierBarFour.setVisibility(View.GONE);
                    holder.tierBarFive.setVisibility(View.GONE);
                    break;
                case "3":
                    holder.tierBarOne.setVisibility(View.GONE);
                    holder.tierBarTwo.setVisibility(View.GONE);
                    holder.tierBarThree.setVisibility(View.GONE);
                    holder.tierBarFour.setVisibility(View.VISIBLE);
                    holder.tierBarFive.setVisibility(View.GONE);
                    break;
                case "4":
                    holder.tierBarOne.setVisibility(View.GONE);
                    holder.tierBarTwo.setVisibility(View.GONE);
                    holder.tierBarThree.setVisibility(View.GONE);
                    holder.tierBarFour.setVisibility(View.GONE);
                    holder.tierBarFive.setVisibility(View.VISIBLE);
                    break;
                // Unlike the summary row, an unknown tier here shows bar one as VISIBLE, so the
                // row displays tier one.
                default:
                    holder.tierBarOne.setVisibility(View.VISIBLE);
                    holder.tierBarTwo.setVisibility(View.GONE);
                    holder.tierBarThree.setVisibility(View.GONE);
                    holder.tierBarFour.setVisibility(View.GONE);
                    holder.tierBarFive.setVisibility(View.GONE);
                    break;
            }

            // A non-empty score is shown as is, and its colour comes from the number before the
            // first "%". For example, "12.5%" gives 12.5 and reef, "-3%" gives red, and "0%" gives
            // water_dark. Text that is not numeric before the "%" makes Double.parseDouble throw.
            String score = currentItem.trend;
            if(!score.equals("")) {
                holder.scoreText.setText(score);
                holder.scoreText.setVisibility(View.VISIBLE);
                double scoreAsDouble = Double.parseDouble(score.split("%")[0]);
                if (scoreAsDouble > 0) {
                    holder.scoreText.setTextColor(context.getResources().getColor(R.color.reef));
                } else if (scoreAsDouble < 0) {
                    holder.scoreText.setTextColor(context.getResources().getColor(R.color.red));
                } else {
                    holder.scoreText.setTextColor(context.getResources().getColor(R.color.water_dark));
                }
            } else {
                holder.scoreText.setVisibility(View.INVISIBLE);
            }
        }
        else if (position == 6) {
            // Thumb row without indent, so the padding is reset to 0 after binding.
            bindThumbViews(holder);

            holder.titleView.setPadding(0,0,0,0);
        }
        else if (position == 7 || position == 8) {
            // Positions 7 and 8 differ from 6 only by the title indent.
            bindThumbViews(holder);

            indentText(holder);
        }
        else {
            // Rows after position 8 hide every section.
            holder.headerLayout.setVisibility(View.GONE);
            // Only the sections are hidden here; the title and subtitle set above still show.
            holder.largeRatingBar.setVisibility(View.GONE);
            holder.largeRatingLayout.setVisibility(View.GONE);
            holder.summaryRow.setVisibility(View.GONE);
            holder.iconContainer.setVisibility(View.GONE);
            holder.detailRow.setVisibility(View.GONE);
            holder.footerRow.setVisibility(View.GONE);
        }

        // The same row object is returned whether it was newly inflated or reused, and its tag
        // still holds the holder.
        return row;
    }
}
