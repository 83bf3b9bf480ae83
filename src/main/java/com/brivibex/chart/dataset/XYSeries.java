package com.brivibex.chart.dataset;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One named series of x,y values. The chart builders put the point's date (Date.getTime()) in x
 * and its price, volume or indicator value in y; the charts find a series by its title ("close",
 * "open", "volume", "SMA:20" ...).
 */
public class XYSeries implements Serializable {
	/** The series title. */
	private String mTitle;
	/** The x values, in the order added. */
	private List<Double> mX = new ArrayList<Double>();
	/** The y values, in the order added. */
	private List<Double> mY = new ArrayList<Double>();

	public XYSeries(String title) {
		mTitle = title;
	}

	/**
	 * Appends a point.
	 */
	public synchronized void add(double x, double y) {
		mX.add(x);
		mY.add(y);
	}

	public String getTitle() {
		return mTitle;
	}

	/**
	 * The x values (the live list).
	 */
	public List<Double> getX() {
		return mX;
	}

	/**
	 * The y values (the live list).
	 */
	public List<Double> getY() {
		return mY;
	}

	/**
	 * The y value at an index.
	 */
	public double getY(int index) {
		return mY.get(index);
	}
}
