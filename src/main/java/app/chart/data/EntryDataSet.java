package app.chart.data;

import entries.ChartEntry;

public interface EntryDataSet<T extends ChartEntry> extends BaseDataSet<T> {

    /**
     * Separate from the inherited getEntryCount, so implementations must supply both counts.
     */
    int getEntryCount2();

}
