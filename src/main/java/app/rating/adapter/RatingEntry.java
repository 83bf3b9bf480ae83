package app.rating.adapter;

/**
 * One screener rating as received (592 SCREENER rows TREND, STARS, VALUE, DESCRIPTION). The
 * adapter shows the description as the row title, the stars as the tier ("0" to "4"), the trend
 * as the badge or thumb, and the value as the subtitle.
 */
public class RatingEntry {
    private String trend;
    private String stars;
    private String value;
    private String description;

    public RatingEntry(String trend, String stars, String value, String description) {
        this.trend = trend;
        this.stars = stars;
        this.value = value;
        this.description = description;
    }

    public String getTitle() {
        return description;
    }

    public String getTier() {
        return stars;
    }

    public String getTrend() {
        return trend;
    }

    public String getSubtitle() {
        return value;
    }
}
