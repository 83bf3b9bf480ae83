package app.chart.components;

import android.graphics.Paint;

import app.rating.model.ChartPoint;
import com.github.mikephil.charting.utils.Utils;

/**
 * Class representing the description text of the chart.
 */
public class Description extends ComponentBase {

    /**
     * the text used in the description
     */
    private String text = "Description Label";

    /**
     * the custom position of the description text
     */
    private ChartPoint position;

    /**
     * the paint alignment of the text, by default RIGHT
     */
    private Paint.Align textAlign = Paint.Align.RIGHT;

    /**
     * The description uses 8 dp text instead of the 10 dp default that other components get.
     */
    public Description() {
        // Converted to pixels like the other text sizes, so getTextSize() returns pixels.
        this.textSize = Utils.convertDpToPixel(8f);
    }

    /**
     * Returns the custom position of the description text.
     * Returns null if no custom position has been set.
     */
    public ChartPoint getPosition() {
        return position;
    }

    /**
     * Returns the text used for the description.
     */
    public String getText() {
        return text;
    }

    /**
     * Returns the paint alignment of the text.
     */
    public Paint.Align getTextAlign() {
        return textAlign;
    }

}
