package app.chart.data;

import com.github.mikephil.charting.data.Entry;

/**
 * Entry type is fixed to the plain Entry; the other members are label styling.
 */
public interface LabeledDataSet extends EntryDataSet<Entry> {
    int getLabelColor();

    int getLabelCount();

    String[] getLabels();

    float getLabelSpacing();

    int getLabelSize();

    int getMaxVisibleCount();

    boolean isLabelEnabled();
}
