/*
 * Serializable holder for one pattern drawn on a chart: string coordinates and point labels,
 * ChartPoint start, center and end positions, x and y index values, a line colour and a touched
 * flag. Getters and setters read and write the fields directly, except that getStart and getEnd
 * create a ChartPoint at (0, 0) on first read when none was set. The index fields begin at -1 and
 * the touched flag at false until their setters run.
 */
package com.brivibex.chart.pattern;

import java.io.Serializable;

import app.rating.model.ChartPoint;

public class PatternLines implements Serializable {

	private static final long serialVersionUID = 1L;
	String breakoutPoint;
	/**
	 * Unlike start and end, center has no lazy default, so getCenter returns null until setCenter
	 * is given a point.
	 */
	private ChartPoint center;
	private ChartPoint end;

	String eventEndPoint;
	String eventPointX;
	String eventPointY;
	String eventType;
	/**
	 * Left at the int default of 0 until setLineColor runs.
	 */
	int lineColor;
	String lowerPoint;
	String markUpType;
	private ChartPoint start;
	String startX;
	String startY;
	String stopX;
	String stopY;
	String type;
	String upperPoint;
	String targetPriceRegion;
	/**
	 * xStartIndex and xEndIndex start at -1, which no list position can equal, so a caller can
	 * test for -1 to see that the index was never set.
	 */
	private int xStartIndex =-1;
	private int xEndIndex = -1;
	private double yStartIndex = -1;
	private double yEndIndex = -1;
	private double yCenterIndex = -1;
	private boolean isPointTouched = false;

	public String getBreakoutPoint() {
		return breakoutPoint;
	}
	
	public ChartPoint getCenter() {
		return center;
	}
	
	public ChartPoint getEnd() {
		// The point created here is stored, so later reads return the same object and changes made
		// to it stick; setEnd(null) clears it and the next read makes a fresh (0, 0) point.
		if (this.end == null) {
			this.end = new ChartPoint(0f, 0f);
		}
		return this.end;
	}

	public String getEventEndPoint() {
		return eventEndPoint;
	}

	public String getEventPointX() {
		return eventPointX;
	}

	public String getEventPointY() {
		return eventPointY;
	}

	public String getEventType() {
		return eventType;
	}

	public int getLineColor() {
		return this.lineColor;
	}

	public String getLowerPoint() {
		return lowerPoint;
	}

	public String getMarkUpType() {
		return markUpType;
	}

	public ChartPoint getStart() {
		// Same lazy creation as getEnd, so start is never null when read through this getter.
		if (this.start == null) {
			start = new ChartPoint(0f, 0f);
		}
		return start;
	}

	public String getStartX() {
		return startX;
	}

	public String getStartY() {
		return startY;
	}

	public String getStopX() {
		return stopX;
	}

	public String getStopY() {
		return stopY;
	}

	public String getType() {
		return type;
	}

	public String getUpperPoint() {
		return upperPoint;
	}
	
	public int getXEndIndex() {
		return xEndIndex;
	}

	public int getXStartIndex(){
		return xStartIndex;
	}

	public double getYEndIndex(){
		return yEndIndex;
	}

	public double getYStartIndex() {
		return yStartIndex;
	}
	
	public double getyCenterIndex() {
		return yCenterIndex;
	}
	
	/**
	 * Checks if the point is touched
	 * @return true if the point is touched
	 */
	public boolean isPointTouched() {
		return this.isPointTouched;
	}
	public void setBreakoutPoint(String breakoutPoint) {
		this.breakoutPoint = breakoutPoint;
	}

	public void setCenter(ChartPoint center) {
		this.center = center;
	}
	public void setEnd(ChartPoint end) {
		this.end = end;
	}


	public void setEventEndPoint(String eventEndPoint) {
		this.eventEndPoint = eventEndPoint;
	}

	public void setEventPointX(String eventPointX) {
		this.eventPointX = eventPointX;
	}

	public void setEventPointY(String eventPointY) {
		this.eventPointY = eventPointY;
	}

	public void setEventType(String eventType) {
		this.eventType = eventType;
	}

	public int setLineColor(int lineColor) {
		// Returns the colour it was given so a caller can store and use it in one expression.
		this.lineColor = lineColor;
		return lineColor;
	}

	public void setLowerPoint(String lowerPoint) {
		this.lowerPoint = lowerPoint;
	}

	public void setMarkUpType(String markUpType) {
		this.markUpType = markUpType;
	}

	public void setPointTouched(boolean pointTouched) {
		this.isPointTouched = pointTouched;
	}

	public void setStart(ChartPoint start) {
		this.start = start;
	}

	public void setStartX(String startX) {
		this.startX = startX;
	}

	public void setStartY(String startY) {
		this.startY = startY;
	}

	public void setStopX(String stopX) {
		this.stopX = stopX;
	}

	public void setStopY(String stopY) {
		this.stopY = stopY;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setUpperPoint(String upperPoint) {
		this.upperPoint = upperPoint;
	}
	
	public void setXEndIndex(int endIndex) {
		this.xEndIndex = endIndex;
	}

	public void setXStartIndex(int startIndex) {
		this.xStartIndex = startIndex;
	}

	public void setYEndIndex(double yEndIndex) {
		this.yEndIndex = yEndIndex;
	}

	public void setYStartIndex(double yStartIndex) {
		this.yStartIndex = yStartIndex;
	}

	public void setyCenterIndex(double yCenterIndex) {
		this.yCenterIndex = yCenterIndex;
	}

}
