/*
 * Serializable holder for one chart event's class label, date, type, value, colour and shape, all
 * kept as strings and stored or returned by the accessors as given, with no parsing or checks. The
 * fields are package-private, so code in this package can reach them without the accessors; each
 * is null until set.
 */
package com.brivibex.chart.pattern;

import java.io.Serializable;

public class EventPoint implements Serializable{

	String classlabel;
	String eventDate;
	String eventType;
	String eventValue;
	String eventcolor;
	String shape;
	public String getClasslabel() {
		return classlabel;
	}
	public String getEventDate() {
		return eventDate;
	}
	public String getEventType() {
		return eventType;
	}
	public String getEventValue() {
		return eventValue;
	}
	public String getEventcolor() {
		return eventcolor;
	}
	public String getShape() {
		return shape;
	}
	public void setClasslabel(String classlabel) {
		this.classlabel = classlabel;
	}
	public void setEventDate(String eventDate) {
		this.eventDate = eventDate;
	}
	public void setEventType(String eventType) {
		this.eventType = eventType;
	}
	public void setEventValue(String eventValue) {
		this.eventValue = eventValue;
	}
	public void setEventcolor(String eventcolor) {
		this.eventcolor = eventcolor;
	}
	public void setShape(String shape) {
		this.shape = shape;
	}
	
	
}
