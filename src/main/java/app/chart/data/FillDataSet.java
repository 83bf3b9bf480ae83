/*
 * Adds fill styling (drawable, alpha, colour, area toggle, line width) while keeping the entry
 * type generic.
 */
package app.chart.data;

import android.graphics.drawable.Drawable;

import com.github.mikephil.charting.data.Entry;

public interface FillDataSet<T extends Entry> extends ColorDataSet<T> {
    Drawable getFillDrawable();

    int getFillAlpha();

    int getFillColor();

    boolean isDrawFilledArea();

    float getFillLineWidth();
}
