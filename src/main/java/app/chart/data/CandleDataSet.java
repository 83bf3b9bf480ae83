package app.chart.data;

import entries.RadarEntry;

/**
 * Entries are RadarEntry; this adds bar and shadow sizing to the fill styling.
 */
public interface CandleDataSet extends FillDataSet<RadarEntry> {
    int getHighLightColor();

    boolean isShadowEnabled();

    float getBarSpace();

    float getBarWidth();

    int getMaxBarCount();

    int getShadowColor();

    float getShadowWidth();
}
