package app.chart.data;

import com.github.mikephil.charting.data.Entry;

/**
 * Entry type is fixed to the plain Entry; this adds a stack count and a stack index.
 */
public interface StackedDataSet extends ColorDataSet<Entry> {
    int getStackCount();

    int getStackIndex();
}
