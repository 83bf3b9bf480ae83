package app.chart.components;

import android.graphics.Color;
import android.graphics.Typeface;

import com.github.mikephil.charting.utils.Utils;

/**
 * Base class of chart components such as the axes and the description.
 */
public abstract class ComponentBase {

    /**
     * flag that indicates if this component is enabled and should be drawn or not
     */
    protected boolean enabled = true;

    /**
     * These defaults are raw 5f, not converted from dp. AxisBase replaces them with pixel values,
     * and setXOffset converts its argument.
     */
    protected float xOffset = 5f;
    protected float yOffset = 5f;
    /**
     * the typeface used for the labels
     */
    protected Typeface typeface = null;
    /**
     * the text size of the labels
     */
    protected float textSize = Utils.convertDpToPixel(10f);
    /**
     * the text color to use
     */
    protected int textColor = Color.BLACK;

    /**
     * the text color to use
     */
    public int getTextColor() {
        return textColor;
    }

    /**
     * the text size of the labels
     */
    public float getTextSize() {
        return textSize;
    }

    /**
     * returns the Typeface used for the labels
     */
    public Typeface getTypeface() {
        return typeface;
    }

    public float getXOffset() {
        return xOffset;
    }

    public float getYOffset() {
        return yOffset;
    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Sets this component enabled or disabled. Disabled components are not
     * drawn.
     *
     * @param enabled
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * sets the size of the label text in dp. Min = 6f, Max = 24f
     *
     * @param size
     */
    public void setTextSize(float size) {
        // The size is clamped in dp before conversion: 30 becomes 24 dp and 2 becomes 6 dp, then
        // each is turned into pixels.
        if (size > 24f)
            size = 24f;
        if (size < 6f)
            size = 6f;

        this.textSize = Utils.convertDpToPixel(size);
    }

    /**
     * Sets the absolute x-offset for this component
     *
     * @param xOffset
     */
    public void setXOffset(float xOffset) {
        // The argument is in dp, and the stored value is in pixels.
        this.xOffset = Utils.convertDpToPixel(xOffset);
    }

    /**
     * Sets the absolute y-offset for this component
     *
     * @param yOffset
     */
    public void setYOffset(float yOffset) {
        // The argument is in dp, and the stored value is in pixels.
        this.yOffset = Utils.convertDpToPixel(yOffset);
    }

}
