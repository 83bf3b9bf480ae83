/*
 * Stand-in for AChartEngine's org.achartengine.GraphicalView (AChartEngine is not served by Maven
 * Central): only the members this app calls. A View that draws its chart over its whole area; it
 * takes 300 dp of height where the parent sets no limit (in a scroll view). No touch.
 */
package org.achartengine;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import org.achartengine.chart.CombinedXYChart;

public class GraphicalView extends View {

	private final CombinedXYChart chart;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public GraphicalView(Context context, CombinedXYChart chart) {
		super(context);
		this.chart = chart;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int fallback = Math.round(300 * getResources().getDisplayMetrics().density);
		int width = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED ? fallback : MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED ? fallback : MeasureSpec.getSize(heightMeasureSpec);
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		chart.draw(canvas, getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingLeft() - getPaddingRight(),
				getHeight() - getPaddingTop() - getPaddingBottom(), paint);
	}
}
