package chart.format;

import app.chart.components.AxisBase;
import app.chart.model.CandleEntry;
import app.chart.model.ChartEntry;
import app.chart.model.RadarEntry;
import app.chart.model.ValueEntry;

/**
 * Every hook here falls back to format(float), so overriding that one method changes them all. The
 * default output is String.valueOf.
 */
public abstract class ValueFormatter {

    public String formatEntry(float value, AxisBase axis) {
        return format(value);
    }

    public String formatBarEntry(ValueEntry barEntry) {
        return format(barEntry.getValue());
    }

    public String formatBarValue(float value, ValueEntry barEntry) {
        return format(value);
    }

    public String format(float value) {
        return String.valueOf(value);
    }

    public String formatLineEntry(float value, CandleEntry entry) {
        return format(value);
    }

    public String formatPieEntry(ChartEntry pieEntry) {
        return format(pieEntry.getValue());
    }
    
    public String formatRadarEntry(RadarEntry radarEntry) {
        return format(radarEntry.getValue());
    }
}
