/*
 * Base for chart value formatters: every entry point, whether axis, bar, line, pie or radar,
 * routes to format(float), so a subclass needs to override only that one method.
 */
package chart.format;

import app.chart.components.AxisBase;
import com.github.mikephil.charting.data.Entry;

public abstract class ValueFormatter {

    public String formatEntry(float value, AxisBase axis) {
        return format(value);
    }

    public String formatBarEntry(Entry barEntry) {
        return format(barEntry.getValue());
    }

    public String formatBarValue(float value, Entry barEntry) {
        return format(value);
    }

    /**
     * Default text is Java's plain float string, e.g. 1234.5 gives "1234.5" with no grouping.
     */
    public String format(float value) {
        return String.valueOf(value);
    }

    public String formatLineEntry(float value, Entry entry) {
        return format(value);
    }

    public String formatPieEntry(Entry pieEntry) {
        return format(pieEntry.getValue());
    }
    
    public String formatRadarEntry(Entry radarEntry) {
        return format(radarEntry.getValue());
    }
}
