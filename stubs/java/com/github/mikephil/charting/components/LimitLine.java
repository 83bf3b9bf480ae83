/*
 * Stand-in for MPAndroidChart's com.github.mikephil.charting.components.LimitLine (MPAndroidChart
 * is published on JitPack only, not on Maven Central): the app names the type only (the element
 * type of app.chart.components.AxisBase's limit lines) and calls none of its members.
 */
package com.github.mikephil.charting.components;

public class LimitLine {
}
