/*
 * Stand-in for MPAndroidChart's com.github.mikephil.charting.highlight.Highlight (MPAndroidChart is
 * published on JitPack only, not on Maven Central): the app names the type only (in
 * app.chart.components.Marker) and calls none of its members.
 */
package com.github.mikephil.charting.highlight;

public class Highlight {
}
