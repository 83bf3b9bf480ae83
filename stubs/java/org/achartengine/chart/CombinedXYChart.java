/*
 * Stand-in for AChartEngine's org.achartengine.chart.CombinedXYChart, as the app's own AChartEngine
 * build had it (with the date format of the x labels as fourth argument; AChartEngine is not
 * served by Maven Central): only the members this app calls. Draws the series plainly: "Bar"
 * series as bars at their x (drawn in series order at the same x, so later, shorter bars show in
 * front), "Line" series as polylines, each on its own scale (y axis, left or right as the renderer
 * says); the chart values the renderers ask for; the axes, x labels (dates), y labels (the text
 * labels of a scale, else evenly spaced numbers) and the titles. No legend, zoom or pan.
 */
package org.achartengine.chart;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Path;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class CombinedXYChart {

	private final XYMultipleSeriesDataset dataset;
	private final XYMultipleSeriesRenderer renderer;
	private final String[] types;
	private final String xDateFormat;

	/**
	 * @param types       "Bar" or "Line" per series, in series order
	 * @param xDateFormat the SimpleDateFormat pattern of the x labels (x values are epoch ms)
	 */
	public CombinedXYChart(XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer, String[] types, String xDateFormat) {
		this.dataset = dataset;
		this.renderer = renderer;
		this.types = types;
		this.xDateFormat = xDateFormat;
	}

	public void draw(Canvas canvas, int x, int y, int width, int height, Paint paint) {
		paint.setAntiAlias(true);
		int[] margins = renderer.getMargins();
		float titleHeight = renderer.getChartTitle() != null && renderer.getChartTitle().length() > 0 ? renderer.getChartTitleTextSize() * 1.5f : 0;
		float xTitleHeight = renderer.getXTitle() != null && renderer.getXTitle().length() > 0 ? renderer.getAxisTitleTextSize() * 1.5f : 0;
		float left = x + margins[1];
		float right = x + width - margins[3];
		float top = y + margins[0] + titleHeight;
		float bottom = y + height - margins[2] - renderer.getLabelsTextSize() * 1.5f - renderer.getXLabelsPadding() - xTitleHeight;
		if (right <= left || bottom <= top) {
			return;
		}
		int scales = renderer.getScalesCount();
		double[][] xRange = new double[scales][];
		double[][] yRange = new double[scales][];
		for (int s = 0; s < scales; s++) {
			xRange[s] = range(s, true);
			yRange[s] = range(s, false);
		}

		// The series, clipped to the plot.
		canvas.save();
		canvas.clipRect(left, top, right, bottom);
		for (int i = 0; i < dataset.getSeriesCount(); i++) {
			XYSeries series = dataset.getSeriesAt(i);
			int s = Math.min(series.getScaleNumber(), scales - 1);
			XYSeriesRenderer r = i < renderer.getSeriesRendererCount() ? renderer.getSeriesRendererAt(i) : new XYSeriesRenderer();
			boolean bar = i < types.length && "Bar".equalsIgnoreCase(types[i]);
			if (bar) {
				drawBars(canvas, paint, series, r, xRange[s], yRange[s], left, right, top, bottom);
			} else {
				drawLine(canvas, paint, series, r, xRange[s], yRange[s], left, right, top, bottom);
			}
		}
		canvas.restore();

		drawAxesAndLabels(canvas, paint, xRange, yRange, x, width, left, right, top, bottom);

		if (titleHeight > 0) {
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(renderer.getLabelsColor());
			paint.setTextSize(renderer.getChartTitleTextSize());
			paint.setTextAlign(Align.CENTER);
			canvas.drawText(renderer.getChartTitle(), x + width / 2f, y + margins[0] + renderer.getChartTitleTextSize(), paint);
		}
		if (xTitleHeight > 0) {
			paint.setColor(renderer.getLabelsColor());
			paint.setTextSize(renderer.getAxisTitleTextSize());
			paint.setTextAlign(Align.CENTER);
			canvas.drawText(renderer.getXTitle(), (left + right) / 2, y + height - margins[2] - renderer.getAxisTitleTextSize() * 0.3f, paint);
		}
	}

	/**
	 * The x or y range of a scale: the renderer's when set, else (x) scale 0's, else the data's.
	 */
	private double[] range(int scale, boolean isX) {
		double min = isX ? renderer.getXAxisMin(scale) : renderer.getYAxisMin(scale);
		double max = isX ? renderer.getXAxisMax(scale) : renderer.getYAxisMax(scale);
		if (isX && (min == Double.MAX_VALUE || max == -Double.MAX_VALUE) && scale > 0) {
			double[] first = range(0, true);
			min = min == Double.MAX_VALUE ? first[0] : min;
			max = max == -Double.MAX_VALUE ? first[1] : max;
		}
		double dataMin = Double.MAX_VALUE;
		double dataMax = -Double.MAX_VALUE;
		for (int i = 0; i < dataset.getSeriesCount(); i++) {
			XYSeries series = dataset.getSeriesAt(i);
			if (!isX && series.getScaleNumber() != scale) {
				continue;
			}
			for (int k = 0; k < series.getItemCount(); k++) {
				double v = isX ? series.getX(k) : series.getY(k);
				dataMin = Math.min(dataMin, v);
				dataMax = Math.max(dataMax, v);
			}
		}
		if (min == Double.MAX_VALUE) {
			min = dataMin == Double.MAX_VALUE ? 0 : dataMin;
		}
		if (max == -Double.MAX_VALUE) {
			max = dataMax == -Double.MAX_VALUE ? 1 : dataMax;
		}
		if (max <= min) {
			max = min + 1;
		}
		return new double[] { min, max };
	}

	private static float toPx(double v, double[] range, float from, float to) {
		return (float) (from + (v - range[0]) / (range[1] - range[0]) * (to - from));
	}

	private void drawBars(Canvas canvas, Paint paint, XYSeries series, XYSeriesRenderer r, double[] xr, double[] yr, float left, float right, float top,
			float bottom) {
		int n = series.getItemCount();
		if (n == 0) {
			return;
		}
		// Bars take 60% of the narrowest gap between two dates, at least the renderer's width.
		float gap = Float.MAX_VALUE;
		for (int k = 1; k < n; k++) {
			gap = Math.min(gap, Math.abs(toPx(series.getX(k), xr, left, right) - toPx(series.getX(k - 1), xr, left, right)));
		}
		float barWidth = Math.max(renderer.getBarWidth(), gap == Float.MAX_VALUE ? 20 : gap * 0.6f);
		float base = toPx(Math.max(yr[0], Math.min(0, yr[1])), yr, bottom, top);
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(r.getColor());
		for (int k = 0; k < n; k++) {
			float px = toPx(series.getX(k), xr, left, right);
			float py = toPx(series.getY(k), yr, bottom, top);
			canvas.drawRect(px - barWidth / 2, Math.min(py, base), px + barWidth / 2, Math.max(py, base), paint);
		}
		drawValues(canvas, paint, series, r, xr, yr, left, right, top, bottom);
	}

	private void drawLine(Canvas canvas, Paint paint, XYSeries series, XYSeriesRenderer r, double[] xr, double[] yr, float left, float right, float top,
			float bottom) {
		int n = series.getItemCount();
		if (n == 0) {
			return;
		}
		Path path = new Path();
		for (int k = 0; k < n; k++) {
			float px = toPx(series.getX(k), xr, left, right);
			float py = toPx(series.getY(k), yr, bottom, top);
			if (k == 0) {
				path.moveTo(px, py);
			} else {
				path.lineTo(px, py);
			}
		}
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(r.getLineWidth());
		paint.setColor(r.getColor());
		canvas.drawPath(path, paint);
		paint.setStrokeWidth(0);
		drawValues(canvas, paint, series, r, xr, yr, left, right, top, bottom);
	}

	/**
	 * Writes the values over the points (only the last when the renderer says so); the renderer's
	 * additional values, when set, are written instead of the series values.
	 */
	private void drawValues(Canvas canvas, Paint paint, XYSeries series, XYSeriesRenderer r, double[] xr, double[] yr, float left, float right, float top,
			float bottom) {
		if (!r.isDisplayChartValues()) {
			return;
		}
		double[] extra = r.getAdditioanlValForConsensus();
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(r.getColor());
		paint.setTextSize(r.getChartValuesTextSize());
		paint.setTextAlign(Align.CENTER);
		int n = series.getItemCount();
		for (int k = r.isDisplayOnlyLastChartValues() ? n - 1 : 0; k < n; k++) {
			double value = extra != null && k < extra.length ? extra[k] : series.getY(k);
			String text = value == Math.rint(value) ? Long.toString(Math.round(value)) : String.format("%.2f", value);
			float py = toPx(series.getY(k), yr, bottom, top);
			canvas.drawText(text, toPx(series.getX(k), xr, left, right), Math.max(top + r.getChartValuesTextSize(), py - 4), paint);
		}
	}

	private void drawAxesAndLabels(Canvas canvas, Paint paint, double[][] xRange, double[][] yRange, int x, int width, float left, float right,
			float top, float bottom) {
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(1);
		paint.setColor(renderer.getAxesColor());
		canvas.drawLine(left, bottom, right, bottom, paint);
		if (!renderer.isShowLabels()) {
			return;
		}
		paint.setStyle(Paint.Style.FILL);
		paint.setTextSize(renderer.getLabelsTextSize());

		// x labels: evenly spaced dates over scale 0's range.
		SimpleDateFormat dateFormat = new SimpleDateFormat(xDateFormat);
		int xCount = Math.max(2, renderer.getXLabels());
		paint.setColor(renderer.getXLabelsColor());
		paint.setTextAlign(Align.CENTER);
		for (int i = 0; i < xCount; i++) {
			double v = xRange[0][0] + i * (xRange[0][1] - xRange[0][0]) / (xCount - 1);
			canvas.drawText(dateFormat.format(new Date((long) v)), toPx(v, xRange[0], left, right),
					bottom + renderer.getLabelsTextSize() + renderer.getXLabelsPadding(), paint);
		}

		// y axes and labels of the scales that hold series; a scale with the same side and range
		// as one already drawn is not drawn again.
		List<String> drawn = new ArrayList<String>();
		for (int s = 0; s < yRange.length; s++) {
			if (!hasSeries(s)) {
				continue;
			}
			boolean onRight = renderer.getYAxisAlign(s) == Align.RIGHT;
			String key = onRight + ":" + yRange[s][0] + ":" + yRange[s][1];
			if (drawn.contains(key)) {
				continue;
			}
			drawn.add(key);
			float axisX = onRight ? right : left;
			paint.setStyle(Paint.Style.STROKE);
			paint.setColor(renderer.getAxesColor());
			canvas.drawLine(axisX, top, axisX, bottom, paint);
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(renderer.getYLabelsColor(s));
			paint.setTextSize(renderer.getLabelsTextSize());
			paint.setTextAlign(onRight ? Align.LEFT : Align.RIGHT);
			float textX = onRight ? right + renderer.getYLabelsPadding() : left - renderer.getYLabelsPadding();
			Map<Double, String> textLabels = renderer.getYTextLabels(s);
			if (!textLabels.isEmpty()) {
				for (Map.Entry<Double, String> label : textLabels.entrySet()) {
					if (label.getKey() >= yRange[s][0] && label.getKey() <= yRange[s][1]) {
						canvas.drawText(label.getValue().trim(), textX, toPx(label.getKey(), yRange[s], bottom, top) + renderer.getLabelsTextSize() / 3, paint);
					}
				}
			} else {
				NumberFormat format = renderer.getLabelFormat() != null ? renderer.getLabelFormat() : NumberFormat.getInstance();
				int yCount = Math.max(2, renderer.getYLabels());
				for (int i = 0; i < yCount; i++) {
					double v = yRange[s][0] + i * (yRange[s][1] - yRange[s][0]) / (yCount - 1);
					canvas.drawText(format.format(v), textX, toPx(v, yRange[s], bottom, top) + renderer.getLabelsTextSize() / 3, paint);
				}
			}
			String title = renderer.getYTitle(s);
			if (title != null && title.length() > 0) {
				paint.setColor(renderer.getLabelsColor());
				paint.setTextSize(renderer.getAxisTitleTextSize());
				paint.setTextAlign(Align.CENTER);
				float titleX = onRight ? x + width - renderer.getAxisTitleTextSize() * 0.3f : x + renderer.getAxisTitleTextSize();
				canvas.save();
				canvas.rotate(onRight ? 90 : -90, titleX, (top + bottom) / 2);
				canvas.drawText(title, titleX, (top + bottom) / 2, paint);
				canvas.restore();
			}
		}
	}

	private boolean hasSeries(int scale) {
		for (int i = 0; i < dataset.getSeriesCount(); i++) {
			if (dataset.getSeriesAt(i).getScaleNumber() == scale) {
				return true;
			}
		}
		return false;
	}
}
