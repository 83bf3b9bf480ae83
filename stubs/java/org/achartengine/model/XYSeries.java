/*
 * Stand-in for AChartEngine's org.achartengine.model.XYSeries (AChartEngine is not served by Maven
 * Central): only the members this app and the stand-in's chart call. A titled series of x,y
 * points drawn on one of the renderer's scales.
 */
package org.achartengine.model;

import java.util.ArrayList;
import java.util.List;

public class XYSeries {

	private final String title;
	private final int scaleNumber;
	private final List<double[]> points = new ArrayList<double[]>();
	private double minY = Double.MAX_VALUE;
	private double maxY = -Double.MAX_VALUE;

	public XYSeries(String title, int scaleNumber) {
		this.title = title;
		this.scaleNumber = scaleNumber;
	}

	public synchronized void add(double x, double y) {
		points.add(new double[] { x, y });
		minY = Math.min(minY, y);
		maxY = Math.max(maxY, y);
	}

	public String getTitle() {
		return title;
	}

	public int getScaleNumber() {
		return scaleNumber;
	}

	public int getItemCount() {
		return points.size();
	}

	public double getX(int index) {
		return points.get(index)[0];
	}

	public double getY(int index) {
		return points.get(index)[1];
	}

	/** The lowest y (Double.MAX_VALUE while empty). */
	public double getMinY() {
		return minY;
	}

	/** The highest y (-Double.MAX_VALUE while empty). */
	public double getMaxY() {
		return maxY;
	}
}
