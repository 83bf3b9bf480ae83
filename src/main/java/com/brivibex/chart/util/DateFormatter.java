package com.brivibex.chart.util;

import android.text.format.DateFormat;

import java.util.Date;

/**
 * Utility class for formatting dates, most used class is android.text
 */
public class DateFormatter {
	/**
	 * Uses the "date formatters". These formatters are used to quickly
	 * get a string from a date, using a pattern for formatting
	 * @param pattern The pattern for the method to use as a template
	 * to return a formatted date. 
	 */
	public static String format(String pattern, Date date) {
		
		// Android's DateFormat.format returns a CharSequence; the result is cast to String for
		// callers.
		return (String) DateFormat.format(pattern, date);
	}
}
