package com.brivibex.chart;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

import com.brivibex.chart.settings.ChartSettings;

import java.io.Serializable;

/**
 * Abstract store for different type of charts.
 */
public abstract class AbstractChart implements Serializable {

	/**
	 * The graphical representation of the chart.
	 * 
	 * @param canvas
	 *            the canvas to paint to
	 */
	public abstract void draw(Canvas canvas, float canvasWidth, int totalPoints,
			float extremeValue, int leftMarginEnd);

	/**
	 * draws background color according to settings.
	 * 
	 * @param settings
	 *            chart settings
	 * @param canvas
	 *            canvas
	 * @param canvasHeight
	 *            left edge of the background
	 * @param canvasWidth
	 *            top edge of the background
	 * @param tickSizeCount
	 *            width of the background
	 * @param canvasHeightOffset
	 *            height of the background
	 * @param paint
	 *            the paint to be used for drawing
	 */
	protected void drawBackground(final ChartSettings settings,
			final Canvas canvas, final float canvasHeight,
			final int canvasWidth, final int tickSizeCount, final int canvasHeightOffset, final Paint paint) {

		// The parameters are used by position, not by name: left = canvasHeight, top =
		// canvasWidth, width = tickSizeCount, height = canvasHeightOffset. For example, 10, 20,
		// 100, 50 fill the rectangle (10,20)-(110,70). The paint is altered only when the fill is
		// applied.
		if (settings.isApplyBackgroundColor()) {
			paint.setColor(settings.getBackgroundColor());
			paint.setStyle(Paint.Style.FILL);
			canvas.drawRect(canvasHeight, canvasWidth, canvasHeight + tickSizeCount, canvasWidth
					+ canvasHeightOffset, paint);
		}
	}
	
	/**
	   * The graphical representation of the cross hairs.
	   * 
	   * @param canvas the canvas to paint to
	   */
	  public abstract void drawCrossHairs(Canvas canvas, float width, float height, float x, float y);
	  
	  

	  /**
	   * The graphical representation of the Magnifier.
	   * 
	   * @param canvas the canvas to paint to
	   * @param bmp the bitmap to magnify
	   */
	  public abstract void drawMagnifier(Canvas canvas, Bitmap bmp, float left, float top, float width, float height);

	/**
	 * Draws a path along the points.
	 * 
	 * @param canvas
	 *            the canvas to paint to
	 * @param points
	 *            the points to take the path through
	 * @param paint
	 *            the paint to be used for drawing
	 * @param circular
	 *            is the path circular (cycle through back to start)
	 * @param subtract
	 *            how many points to omit
	 */
	protected void drawPath(Canvas canvas, float[] points, Paint paint,
			boolean circular, int subtract) {
		// Points are interleaved x,y pairs, so the array needs at least two entries. subtract
		// counts array entries from the end. For example, length 8 with subtract 2 draws to
		// indices 2 and 4 and omits the last pair.
		Path path = new Path();
		path.moveTo(points[0], points[1]);
		for (int i = 2; i < points.length - subtract; i += 2) {
			path.lineTo(points[i], points[i + 1]);
		}
		// Closing the path repeats the first point instead of calling close().
		if (circular) {
			path.lineTo(points[0], points[1]);
		}
		canvas.drawPath(path, paint);
	}

	/**
	 * Draws a path along the points.
	 * 
	 * @param canvas
	 *            the canvas to paint to
	 * @param points
	 *            the points to take the path through
	 * @param paint
	 *            the paint to be used for drawing
	 * @param circular
	 *            is the path circular (cycle through back to start)
	 * @param subtract
	 *            how many points to omit
	 * @param clipStart
	 *            where to start the clip
	 */
	protected void drawPath(Canvas canvas, float[] points, Paint paint,
			boolean circular, int subtract, int clipStart) {
		Path path = new Path();
		path.moveTo(points[0], points[1]);
		for (int i = 2; i < points.length - subtract; i += 2) {
			// clipStart also counts entries from the end, and the stricter of the two limits wins.
			// For example, length 10 with subtract 0 and clipStart 4 draws to indices 2 and 4.
			if (i < points.length - clipStart) {
				path.lineTo(points[i], points[i + 1]);
			}
		}
		if (circular) {
			path.lineTo(points[0], points[1]);
		}
		canvas.drawPath(path, paint);
	}

	/**
	 * The graphical representation of the Streaming graph.
	 * 
	 * @param canvas
	 *            the canvas to paint to
	 */
	public abstract void drawStreaming(final Canvas canvas,
			final int totalPoints, int xAxis, float yAxis, int extremeValue);

}
