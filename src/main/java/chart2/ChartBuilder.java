/*
 * Helpers for achartengine charts that build datasets (plain XY, category and time based) from
 * parallel lists of titles and values, and renderers holding one series renderer per color.
 * Datasets and renderers line up by index, so the i-th color or point style applies to the i-th
 * series added. The titles array, or the colors array for renderers, sets how many series are
 * made; the other lists must hold at least that many entries.
 */
package chart2;

import java.util.Date;
import java.util.List;

import org.achartengine.chart.PointStyle;
import org.achartengine.model.CategorySeries;
import org.achartengine.model.MultipleCategorySeries;
import org.achartengine.model.TimeSeries;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.DefaultRenderer;
import org.achartengine.renderer.SimpleSeriesRenderer;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

public abstract class ChartBuilder implements ChartOptions {

    /**
     * Each title makes one series from the pair at the same index; each y array must be at least
     * as long as its x array, or ArrayIndexOutOfBoundsException is thrown. A list shorter than
     * titles throws IndexOutOfBoundsException.
     */
    public void addXYSeries(XYMultipleSeriesDataset dataset, String[] titles, List<double[]> xValues, List<double[]> yValues, int scale) {
        int len = titles.length;
        for (int i = 0; i < len; i++) {
            XYSeries series = new XYSeries(titles[i], scale);
            double[] xV = xValues.get(i);
            double[] yV = yValues.get(i);
            int seriesLength = xV.length;
            for (int k = 0; k < seriesLength; k++) {
                series.add(xV[k], yV[k]);
            }
            dataset.addSeries(series);
        }

    }

    /**
     * Values carry no x coordinates; the series is turned into an XY series with toXYSeries so it
     * fits a multiple-series dataset.
     */
    protected XYMultipleSeriesDataset buildCategoryDataset(String[] titles, List<double[]> values) {
        XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();
        int length = titles.length;
        for (int i = 0; i < length; i++) {
            CategorySeries series = new CategorySeries(titles[i]);
            double[] v = values.get(i);
            for (double value : v) {
                series.add(value);
            }
            dataset.addSeries(series.toXYSeries());
        }
        return dataset;
    }

    /**
     * Series renderers are added in color order, matching the order in which series are added to a
     * dataset.
     */
    protected XYMultipleSeriesRenderer createRenderer(int[] colors) {
        XYMultipleSeriesRenderer renderer = new XYMultipleSeriesRenderer();
        renderer.setAxisTitleTextSize(16);
        renderer.setChartTitleTextSize(20);
        renderer.setLabelsTextSize(15);
        renderer.setLegendTextSize(15);
        for (int color : colors) {
            SimpleSeriesRenderer r = new XYSeriesRenderer();
            r.setColor(color);
            renderer.addSeriesRenderer(r);
        }
        return renderer;
    }

    protected CategorySeries createCategorySeries(String title, double[] values) {
        CategorySeries series = new CategorySeries(title);
        int k = 0;
        for (double value : values) {
            // Pre-increment makes the labels start at 1: values {3.0, 5.0} give "Project 1"=3.0
            // and "Project 2"=5.0.
            series.add("Project " + ++k, value);
        }

        return series;
    }

    protected DefaultRenderer createDefaultRenderer(int[] colors) {
        DefaultRenderer renderer = new DefaultRenderer();
        renderer.setLabelsTextSize(15);
        renderer.setLegendTextSize(15);
        // The last margin is 0 here, while applyRendererStyle uses 20.
        renderer.setMargins(new int[] { 20, 30, 15, 0 });
        for (int color : colors) {
            SimpleSeriesRenderer r = new SimpleSeriesRenderer();
            r.setColor(color);
            renderer.addSeriesRenderer(r);
        }
        return renderer;
    }

    protected XYMultipleSeriesDataset createXYDataset(String[] titles, List<double[]> xValues, List<double[]> yValues) {
        XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();
        // Scale 0 puts every series on the first scale.
        addXYSeries(dataset, titles, xValues, yValues, 0);
        return dataset;
    }

    /**
     * Same loop as addXYSeries, but with Date x values and no scale argument.
     */
    protected XYMultipleSeriesDataset createTimeDataset(String[] title, List<Date[]> xSeries, List<double[]> ySeries) {
        XYMultipleSeriesDataset xyMultipleSeriesDataset = new XYMultipleSeriesDataset();
        int length = title.length;
        for(int i = 0; i < length; i++) {
            TimeSeries series = new TimeSeries(title[i]);
            Date[] xV = xSeries.get(i);
            double[] yV = ySeries.get(i);
            int seriesLength = xV.length;
            for (int k = 0; k < seriesLength; k++) {
                series.add(xV[k], yV[k]);
            }
            xyMultipleSeriesDataset.addSeries(series);
        }
        return xyMultipleSeriesDataset;
    }

    protected MultipleCategorySeries createMultipleCategorySeries(String title, List<String[]> categories, List<double[]> values) {
        MultipleCategorySeries holoSeries = new MultipleCategorySeries(title);
        int k = 0;
        for (double[] value : values) {
            // 2007 + k is evaluated as int addition before the concatenation, so k = 1 gives the
            // key "2008"; categories needs at least as many entries as values.
            holoSeries.add(2007 + k + "", categories.get(k), value);
            k++;
        }
        return holoSeries;
    }

    protected XYMultipleSeriesRenderer createStyledRenderer(int[] colors, PointStyle[] styles) {
        XYMultipleSeriesRenderer renderer = new XYMultipleSeriesRenderer();
        applyRendererStyle(renderer, colors, styles);
        return renderer;
    }

    /**
     * Sets titles, fixed axis ranges and colors on an existing renderer, with nothing computed
     * from the data.
     */
    protected void applyChartLabels(XYMultipleSeriesRenderer renderer, String chartTitle, String xTitle, String yTitle,
            double xMin, double xMax, double yMin, double yMax, int axesColor, int labelsColor) {
        renderer.setChartTitle(chartTitle);
        renderer.setXTitle(xTitle);
        renderer.setYTitle(yTitle);
        renderer.setXAxisMin(xMin);
        renderer.setXAxisMax(xMax);
        renderer.setYAxisMin(yMin);
        renderer.setYAxisMax(yMax);
        renderer.setAxesColor(axesColor);
        renderer.setLabelsColor(labelsColor);
    }

    protected void applyRendererStyle(XYMultipleSeriesRenderer renderer, int[] colors,
            PointStyle[] styles) {
        // The colors length drives the loop, so styles must be at least as long, or
        // ArrayIndexOutOfBoundsException is thrown.
        int length = colors.length;
        renderer.setAxisTitleTextSize(16);
        renderer.setChartTitleTextSize(20);
        renderer.setLabelsTextSize(15);
        renderer.setLegendTextSize(15);
        renderer.setPointSize(5f);
        renderer.setMargins(new int[] { 20, 30, 15, 20 });
        for (int i = 0; i < length; i++) {
            XYSeriesRenderer r = new XYSeriesRenderer();
            r.setColor(colors[i]);
            r.setPointStyle(styles[i]);
            renderer.addSeriesRenderer(r);
        }
    }
}
