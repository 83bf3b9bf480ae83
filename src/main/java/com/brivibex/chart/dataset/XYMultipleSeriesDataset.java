package com.brivibex.chart.dataset;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A dataset of XY series.
 */
public class XYMultipleSeriesDataset implements Serializable {
	/** The list of series. */
	private List<XYSeries> mSeries = new ArrayList<XYSeries>();

	public XYMultipleSeriesDataset() {
		super();
	}

	/**
	 * Adds a new series to the current dataset.
	 * 
	 * @param series XYSeries
	 */
	public void addSeries(XYSeries series) {
		// Appends as given, with no null or duplicate check, so one series can appear twice.
		mSeries.add(series);
	}

	/**
	 * Returns all the series from the dataset.
	 * 
	 * @return all the series
	 */
	public List<XYSeries> getSeries() {
		// Returns the live list, not a copy; adding or clearing through it changes this dataset.
		return mSeries;
	}

	/**
	 * Returns the series at a specific index.
	 * 
	 * @param index the index
	 * @return the series found at the specified index
	 */
	public XYSeries getSeriesAt(int index) {
		// Index must lie in 0 to getSeriesCount() - 1, else the list throws
		// IndexOutOfBoundsException.
		return mSeries.get(index);
	}

	/**
	 * Returns the number of series in this dataset.
	 * 
	 * @return the series count
	 */
	public int getSeriesCount() {
		return mSeries.size();
	}
	
	/**
	 * Clear all the data present in List of series.
	 */
public void removeAllSeries() {
		
		mSeries.clear();
		
	}
}
