/*
 * Adds a second count accessor beside the inherited getEntryCount.
 */
package app.chart.data;

import com.github.mikephil.charting.data.Entry;

public interface EntryDataSet<T extends Entry> extends BaseDataSet<T> {

    int getEntryCount2();

}
