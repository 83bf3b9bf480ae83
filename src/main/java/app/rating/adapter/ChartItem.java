package app.rating.adapter;

/**
 * A row of RatingAdapter: the rating's title, tier ("0".."4"), trend and subtitle.
 */
class ChartItem {

    String title;
    String tier;
    String trend;
    String subtitle;

    ChartItem(String title, String tier, String trend, String subtitle) {
        this.title = title;
        this.tier = tier;
        this.trend = trend;
        this.subtitle = subtitle;
    }
}
