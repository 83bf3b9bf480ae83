package app.chart.data;

import android.graphics.DashPathEffect;

import entries.ChartEntry;

/**
 * Still generic in T, so subinterfaces can fix the entry type.
 */
public interface ColorDataSet<T extends ChartEntry> extends EntryDataSet<T> {
    float getHighlightAlpha();

    boolean isVisibleInLegend();

    DashPathEffect getDashPathEffectFill();

    boolean isDashed();
}
