package app.chart.components;

import android.graphics.Canvas;

import highlight.Highlight;
import data.ChartEntry;

/**
 * Interface that allows custom drawings onto the highlighted value positions of the chart.
 */
public interface Marker {

	/**
	 * Refreshes the content of the marker for the given entry and highlight.
	 */
	public void refreshContent(ChartEntry e, Highlight highlight);
	
	
	/**
	 * Draws the marker, make sure to use save() and restore()
	 */
	public void draw(Canvas canvas, float xpos, float ypos);
	
}
