/*
 * Stand-in for AChartEngine's org.achartengine.renderer.BasicStroke (AChartEngine is not served by
 * Maven Central): only the members this app calls.
 */
package org.achartengine.renderer;

/** How a line is stroked; SOLID is an unbroken line. */
public class BasicStroke {

	public static final BasicStroke SOLID = new BasicStroke();

	private BasicStroke() {
	}
}
