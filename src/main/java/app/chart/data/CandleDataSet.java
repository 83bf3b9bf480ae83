package app.chart.data;

import com.github.mikephil.charting.data.Entry;

/**
 * Entries are plain Entry points; this adds bar and shadow sizing to the fill styling.
 */
public interface CandleDataSet extends FillDataSet<Entry> {
    int getHighLightColor();

    boolean isShadowEnabled();

    float getBarSpace();

    float getBarWidth();

    int getMaxBarCount();

    int getShadowColor();

    float getShadowWidth();
}
