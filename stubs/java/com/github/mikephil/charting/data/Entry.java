/*
 * Stand-in for MPAndroidChart's com.github.mikephil.charting.data.Entry (MPAndroidChart is
 * published on JitPack only, not on Maven Central): only the members this app calls. One point of
 * a data set; getValue is the y value (the library's pie and radar entries name it so).
 */
package com.github.mikephil.charting.data;

public class Entry {

	private float x;
	private float y;

	public Entry(float x, float y) {
		this.x = x;
		this.y = y;
	}

	public float getX() {
		return x;
	}

	public float getY() {
		return y;
	}

	public float getValue() {
		return y;
	}
}
