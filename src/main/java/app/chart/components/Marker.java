package app.chart.components;

import android.graphics.Canvas;

import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.data.Entry;

/**
 * Interface that allows custom drawings onto the highlighted value positions of the chart.
 */
public interface Marker {

	/**
	 * Refreshes the content of the marker for the given entry and highlight.
	 */
	public void refreshContent(Entry e, Highlight highlight);
	
	
	/**
	 * Draws the marker, make sure to use save() and restore()
	 */
	public void draw(Canvas canvas, float xpos, float ypos);
	
}
