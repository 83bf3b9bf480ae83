/*
 * Adds highlight alpha, legend visibility and dashed fill styling, with the entry type still
 * generic.
 */
package app.chart.data;

import android.graphics.DashPathEffect;

import com.github.mikephil.charting.data.Entry;

public interface ColorDataSet<T extends Entry> extends EntryDataSet<T> {
    float getHighlightAlpha();

    boolean isVisibleInLegend();

    DashPathEffect getDashPathEffectFill();

    boolean isDashed();
}
