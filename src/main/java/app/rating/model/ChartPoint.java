package app.rating.model;

import java.io.Serializable;

/**
 * A point on the chart in pixels. Serializable, since PatternLines and RatingItem keep points
 * that are written out with the chart settings.
 */
public class ChartPoint implements Serializable {

    public float x;
    public float y;

    public ChartPoint(float x, float y) {
        this.x = x;
        this.y = y;
    }
}
