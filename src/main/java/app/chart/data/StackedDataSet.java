package app.chart.data;

import entries.ChartEntry;

/**
 * Entry type is fixed to ChartEntry; this adds a stack count and a stack index.
 */
public interface StackedDataSet extends ColorDataSet<ChartEntry> {
    int getStackCount();

    int getStackIndex();
}
