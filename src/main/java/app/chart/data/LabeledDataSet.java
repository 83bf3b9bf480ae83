package app.chart.data;

import entries.ValueEntry;

/**
 * Entry type is fixed to ValueEntry; the other members are label styling.
 */
public interface LabeledDataSet extends EntryDataSet<ValueEntry> {
    int getLabelColor();

    int getLabelCount();

    String[] getLabels();

    float getLabelSpacing();

    int getLabelSize();

    int getMaxVisibleCount();

    boolean isLabelEnabled();
}
