/*
 * Stand-in for MPAndroidChart's com.github.mikephil.charting.charts.LineChart (MPAndroidChart is
 * published on JitPack only, not on Maven Central): only the members this app calls. A View that
 * draws its LineData plainly: each data set as a straight polyline (with its fill, circles and
 * values when they are on), the grid, axis lines and labels of the enabled axes, the legend and
 * the description. No touch, zoom or animation. The axes and the description are the app's own
 * copies of the library's components (app.chart.components).
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.utils.Utils;

import app.chart.components.AxisBase;
import app.chart.components.Description;
import app.chart.data.LineStyleDataSet;

public class LineChart extends View {

	private LineData data;
	private final Description description = new Description();
	private final Legend legend = new Legend();
	private final XAxis xAxis = new XAxis();
	private final YAxis axisLeft = new YAxis(YAxis.AxisDependency.LEFT);
	private final YAxis axisRight = new YAxis(YAxis.AxisDependency.RIGHT);
	private boolean pinchZoom = false;
	private float extraLeftOffset = 0f;
	private float extraRightOffset = 0f;

	private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint gridPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public LineChart(Context context) {
		super(context);
	}

	public LineChart(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public LineChart(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public Description getDescription() {
		return description;
	}

	public Legend getLegend() {
		return legend;
	}

	public XAxis getXAxis() {
		return xAxis;
	}

	public YAxis getAxisLeft() {
		return axisLeft;
	}

	public YAxis getAxisRight() {
		return axisRight;
	}

	public LineData getData() {
		return data;
	}

	public void setData(LineData data) {
		this.data = data;
		notifyDataSetChanged();
		invalidate();
	}

	/** Kept for the callers; this stand-in does not zoom. */
	public void setPinchZoom(boolean enabled) {
		this.pinchZoom = enabled;
	}

	/** Extra space (dp) left of the chart. */
	public void setExtraLeftOffset(float offset) {
		this.extraLeftOffset = Utils.convertDpToPixel(offset);
	}

	/** Extra space (dp) right of the chart. */
	public void setExtraRightOffset(float offset) {
		this.extraRightOffset = Utils.convertDpToPixel(offset);
	}

	/** Removes the data; the chart shows its no-data text. */
	public void clear() {
		data = null;
		invalidate();
	}

	/** Draws the chart at once (this stand-in does not animate). */
	public void animateX(int durationMillis) {
		invalidate();
	}

	/** Recomputes the data sets' ranges after their entries changed. */
	public void notifyDataSetChanged() {
		if (data == null) {
			return;
		}
		for (LineStyleDataSet set : data.getDataSets()) {
			set.setRange(-Float.MAX_VALUE, Float.MAX_VALUE);
		}
	}

	private boolean hasEntries() {
		if (data == null) {
			return false;
		}
		for (LineStyleDataSet set : data.getDataSets()) {
			if (set.getEntryCount() > 0) {
				return true;
			}
		}
		return false;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float dp = Utils.convertDpToPixel(1f);
		if (!hasEntries()) {
			textPaint.setColor(Color.GRAY);
			textPaint.setTextSize(12 * dp);
			textPaint.setTextAlign(Paint.Align.CENTER);
			canvas.drawText("No chart data available.", getWidth() / 2f, getHeight() / 2f, textPaint);
			return;
		}

		// Ranges: x over all entries, y per axis over the data sets that use it.
		float xMin = Float.MAX_VALUE, xMax = -Float.MAX_VALUE;
		float[] left = { Float.MAX_VALUE, -Float.MAX_VALUE };
		float[] right = { Float.MAX_VALUE, -Float.MAX_VALUE };
		for (LineStyleDataSet set : data.getDataSets()) {
			float[] range = set.getAxisDependency() == YAxis.AxisDependency.RIGHT ? right : left;
			for (int i = 0; i < set.getEntryCount(); i++) {
				Entry e = set.getEntryAt(i);
				xMin = Math.min(xMin, e.getX());
				xMax = Math.max(xMax, e.getX());
				range[0] = Math.min(range[0], e.getY());
				range[1] = Math.max(range[1], e.getY());
			}
		}
		if (left[0] == Float.MAX_VALUE) {
			left = right;
		}
		if (right[0] == Float.MAX_VALUE) {
			right = left;
		}
		xAxis.calculate(xMin, xMax);
		axisLeft.calculate(left[0], left[1]);
		axisRight.calculate(right[0], right[1]);

		// The content area: room for the labels of each enabled axis, the legend and the offsets.
		float contentLeft = getPaddingLeft() + extraLeftOffset + 5 * dp;
		float contentRight = getWidth() - getPaddingRight() - extraRightOffset - 5 * dp;
		float contentTop = getPaddingTop() + 5 * dp;
		float contentBottom = getHeight() - getPaddingBottom() - 5 * dp;
		if (showsLabels(axisLeft)) {
			contentLeft += widestLabel(axisLeft) + axisLeft.getXOffset();
		}
		if (showsLabels(axisRight)) {
			contentRight -= widestLabel(axisRight) + axisRight.getXOffset();
		}
		if (showsLabels(xAxis)) {
			float h = xAxis.getTextSize() + xAxis.getYOffset();
			if (xAxis.getPosition() == XAxis.XAxisPosition.BOTTOM) {
				contentBottom -= h;
			} else {
				contentTop += h;
			}
		}
		boolean showLegend = legend.isEnabled() && legend.getForm() != Legend.LegendForm.NONE && hasLegendLabels();
		if (showLegend) {
			contentBottom -= legend.getTextSize() * 1.8f;
		}
		if (contentRight <= contentLeft || contentBottom <= contentTop) {
			return;
		}

		drawYAxis(canvas, axisLeft, contentLeft, contentRight, contentTop, contentBottom, true);
		drawYAxis(canvas, axisRight, contentLeft, contentRight, contentTop, contentBottom, false);
		drawXAxis(canvas, contentLeft, contentRight, contentTop, contentBottom);

		for (LineStyleDataSet set : data.getDataSets()) {
			if (set.isVisible() && set.getEntryCount() > 0) {
				YAxis axis = set.getAxisDependency() == YAxis.AxisDependency.RIGHT ? axisRight : axisLeft;
				drawDataSet(canvas, set, axis, contentLeft, contentRight, contentTop, contentBottom, dp);
			}
		}

		if (showLegend) {
			drawLegend(canvas, contentLeft, getHeight() - getPaddingBottom() - legend.getTextSize() * 0.6f);
		}
		if (description.isEnabled() && description.getText() != null) {
			textPaint.setColor(description.getTextColor());
			textPaint.setTextSize(description.getTextSize());
			textPaint.setTypeface(description.getTypeface());
			textPaint.setTextAlign(description.getTextAlign());
			canvas.drawText(description.getText(), getWidth() - getPaddingRight() - description.getXOffset(),
					getHeight() - getPaddingBottom() - description.getYOffset(), textPaint);
		}
	}

	private boolean showsLabels(AxisBase axis) {
		return axis.isEnabled() && axis.isDrawLabels();
	}

	private boolean hasLegendLabels() {
		for (LineStyleDataSet set : data.getDataSets()) {
			if (set.getLabel() != null && set.getLabel().length() > 0) {
				return true;
			}
		}
		return false;
	}

	/** The value of label i of n between the axis minimum and maximum (snapped to the granularity). */
	private float labelValue(AxisBase axis, int i, int n) {
		// Labels sit at even fractions of the span from axisMinimum to axisMaximum and are then
		// snapped to the granularity, whereas the library picks rounded label intervals from the
		// label count.
		float v = n < 2 ? axis.axisMinimum : axis.axisMinimum + i * (axis.axisMaximum - axis.axisMinimum) / (n - 1);
		if (axis.isGranularityEnabled() && axis.getGranularity() > 0) {
			v = Math.round(v / axis.getGranularity()) * axis.getGranularity();
		}
		return v;
	}

	private float widestLabel(AxisBase axis) {
		textPaint.setTextSize(axis.getTextSize());
		textPaint.setTypeface(axis.getTypeface());
		float widest = 0;
		for (int i = 0; i < axis.getLabelCount(); i++) {
			widest = Math.max(widest, textPaint.measureText(axis.getValueFormatter().formatEntry(labelValue(axis, i, axis.getLabelCount()), axis)));
		}
		return widest;
	}

	private float toY(YAxis axis, float y, float top, float bottom) {
		return bottom - (y - axis.axisMinimum) / axis.axisRange * (bottom - top);
	}

	private float toX(float x, float left, float right) {
		return left + (x - xAxis.axisMinimum) / xAxis.axisRange * (right - left);
	}

	private void drawYAxis(Canvas canvas, YAxis axis, float left, float right, float top, float bottom, boolean leftSide) {
		if (!axis.isEnabled()) {
			return;
		}
		int n = axis.getLabelCount();
		gridPaint.setStyle(Paint.Style.STROKE);
		if (axis.isDrawGridLines()) {
			gridPaint.setColor(axis.getGridColor());
			gridPaint.setStrokeWidth(axis.getGridLineWidth());
			for (int i = 0; i < n; i++) {
				float y = toY(axis, labelValue(axis, i, n), top, bottom);
				canvas.drawLine(left, y, right, y, gridPaint);
			}
		}
		if (axis.isDrawZeroLineEnabled() && axis.axisMinimum < 0 && axis.axisMaximum > 0) {
			// The zero line is always gray here, whereas the library draws it in the axis's
			// zero-line colour, which is gray by default.
			gridPaint.setColor(Color.GRAY);
			gridPaint.setStrokeWidth(axis.getGridLineWidth());
			float y = toY(axis, 0f, top, bottom);
			canvas.drawLine(left, y, right, y, gridPaint);
		}
		if (axis.isDrawAxisLine()) {
			gridPaint.setColor(axis.getAxisLineColor());
			gridPaint.setStrokeWidth(axis.getAxisLineWidth());
			float x = leftSide ? left : right;
			canvas.drawLine(x, top, x, bottom, gridPaint);
		}
		if (axis.isDrawLabels()) {
			textPaint.setColor(axis.getTextColor());
			textPaint.setTextSize(axis.getTextSize());
			textPaint.setTypeface(axis.getTypeface());
			textPaint.setTextAlign(leftSide ? Paint.Align.RIGHT : Paint.Align.LEFT);
			float x = leftSide ? left - axis.getXOffset() : right + axis.getXOffset();
			for (int i = 0; i < n; i++) {
				float v = labelValue(axis, i, n);
				canvas.drawText(axis.getValueFormatter().formatEntry(v, axis), x, toY(axis, v, top, bottom) + axis.getTextSize() / 3, textPaint);
			}
		}
	}

	private void drawXAxis(Canvas canvas, float left, float right, float top, float bottom) {
		if (!xAxis.isEnabled()) {
			return;
		}
		int n = xAxis.getLabelCount();
		boolean atBottom = xAxis.getPosition() == XAxis.XAxisPosition.BOTTOM;
		if (xAxis.isDrawGridLines()) {
			gridPaint.setColor(xAxis.getGridColor());
			gridPaint.setStrokeWidth(xAxis.getGridLineWidth());
			for (int i = 0; i < n; i++) {
				float x = toX(labelValue(xAxis, i, n), left, right);
				canvas.drawLine(x, top, x, bottom, gridPaint);
			}
		}
		if (xAxis.isDrawAxisLine()) {
			gridPaint.setColor(xAxis.getAxisLineColor());
			gridPaint.setStrokeWidth(xAxis.getAxisLineWidth());
			float y = atBottom ? bottom : top;
			canvas.drawLine(left, y, right, y, gridPaint);
		}
		if (xAxis.isDrawLabels()) {
			textPaint.setColor(xAxis.getTextColor());
			textPaint.setTextSize(xAxis.getTextSize());
			textPaint.setTypeface(xAxis.getTypeface());
			textPaint.setTextAlign(Paint.Align.CENTER);
			float y = atBottom ? bottom + xAxis.getYOffset() + xAxis.getTextSize() : top - xAxis.getYOffset();
			for (int i = 0; i < n; i++) {
				float v = labelValue(xAxis, i, n);
				canvas.drawText(xAxis.getValueFormatter().formatEntry(v, xAxis), toX(v, left, right), y, textPaint);
			}
		}
	}

	private void drawDataSet(Canvas canvas, LineStyleDataSet set, YAxis axis, float left, float right, float top, float bottom, float dp) {
		int count = set.getEntryCount();
		float[] xs = new float[count];
		float[] ys = new float[count];
		Path line = new Path();
		for (int i = 0; i < count; i++) {
			Entry e = set.getEntryAt(i);
			xs[i] = toX(e.getX(), left, right);
			ys[i] = toY(axis, e.getY(), top, bottom);
			if (i == 0) {
				line.moveTo(xs[i], ys[i]);
			} else {
				line.lineTo(xs[i], ys[i]);
			}
		}
		canvas.save();
		canvas.clipRect(left, top, right, bottom);
		if (set.isDrawFilled()) {
			Path fill = new Path(line);
			fill.lineTo(xs[count - 1], bottom);
			fill.lineTo(xs[0], bottom);
			fill.close();
			fillPaint.setStyle(Paint.Style.FILL);
			fillPaint.setColor(set.getFillColor());
			fillPaint.setAlpha(set.getFillAlpha());
			canvas.drawPath(fill, fillPaint);
		}
		linePaint.setStyle(Paint.Style.STROKE);
		// The whole line takes the data set's first colour, whereas the library colours each
		// segment by its own entry's colour when a set has several colours.
		linePaint.setColor(set.getColorAt(0));
		linePaint.setStrokeWidth(set.getLineWidth() * dp);
		canvas.drawPath(line, linePaint);
		canvas.restore();
		if (set.isDrawCircles()) {
			linePaint.setStyle(Paint.Style.FILL);
			for (int i = 0; i < count; i++) {
				linePaint.setColor(set.getCircleColor(i));
				canvas.drawCircle(xs[i], ys[i], set.getCircleRadius() * dp, linePaint);
				if (set.getCircleHoleRadius() > 0) {
					linePaint.setColor(set.getCircleHoleColor());
					canvas.drawCircle(xs[i], ys[i], set.getCircleHoleRadius() * dp, linePaint);
				}
			}
		}
		if (set.isDrawValues()) {
			textPaint.setColor(set.getValueTextColor());
			textPaint.setTextSize(set.getValueTextSize() * dp);
			textPaint.setTypeface(set.getValueTypeface());
			textPaint.setTextAlign(Paint.Align.CENTER);
			for (int i = 0; i < count; i++) {
				canvas.drawText(set.getValueFormatter().format(set.getEntryAt(i).getY()), xs[i], ys[i] - 5 * dp, textPaint);
			}
		}
	}

	/**
	 * The legend is one unwrapped row under the chart, starting at the content's left edge,
	 * whereas the library places it by the legend's alignment and orientation and can wrap it.
	 */
	private void drawLegend(Canvas canvas, float x, float baseline) {
		textPaint.setColor(legend.getTextColor());
		textPaint.setTextSize(legend.getTextSize());
		textPaint.setTypeface(legend.getTypeface());
		textPaint.setTextAlign(Paint.Align.LEFT);
		float box = legend.getTextSize() * 0.8f;
		for (LineStyleDataSet set : data.getDataSets()) {
			if (set.getLabel() == null || set.getLabel().length() == 0) {
				continue;
			}
			fillPaint.setStyle(Paint.Style.FILL);
			fillPaint.setColor(set.getColorAt(0));
			// Each entry gets a square for every form other than NONE, whereas the library draws
			// the shape the legend form names, such as a circle or a line.
			canvas.drawRect(x, baseline - box, x + box, baseline, fillPaint);
			x += box * 1.5f;
			canvas.drawText(set.getLabel(), x, baseline, textPaint);
			x += textPaint.measureText(set.getLabel()) + box * 2;
		}
	}
}
