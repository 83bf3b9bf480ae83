/*
 * Stand-in for the Eracom/SafeNet OBM2 E2E PIN library (com.eracom.OBM2, not served by any
 * registry): only the members this app calls. c_2 is a PIN message: the PIN (here the password)
 * checked against the PIN rules given in the properties, kept as its UTF-8 bytes.
 *
 * Rules (properties, all optional): PIN_MIN_LENGTH (default 1), PIN_MAX_LENGTH (default 64),
 * PIN_CHARSET = PRINTABLE (default: ASCII 0x20-0x7E) | ALNUM | NUMERIC | ANY.
 * Error numbers: 01 no PIN, 02 shorter than the minimum, 03 longer than the maximum,
 * 04 a character outside the charset, 05 a rule value that is not a number.
 */
package com.eracom.OBM2;

import java.nio.charset.StandardCharsets;
import java.util.Properties;

public class c_2 {

	public static final String MIN_LENGTH = "PIN_MIN_LENGTH";
	public static final String MAX_LENGTH = "PIN_MAX_LENGTH";
	public static final String CHARSET = "PIN_CHARSET";

	private final byte[] pin;

	public c_2(String pinText, Properties props) throws PINMessageException {
		Properties rules = props != null ? props : new Properties();
		if (pinText == null || pinText.isEmpty()) {
			throw new PINMessageException("PIN message: no PIN given", 1);
		}
		int min = number(rules, MIN_LENGTH, 1);
		int max = number(rules, MAX_LENGTH, 64);
		int length = pinText.codePointCount(0, pinText.length());
		if (length < min) {
			throw new PINMessageException("PIN message: PIN shorter than " + min, 2);
		}
		if (length > max) {
			throw new PINMessageException("PIN message: PIN longer than " + max, 3);
		}
		String charset = rules.getProperty(CHARSET, "PRINTABLE").trim().toUpperCase();
		for (int i = 0; i < pinText.length(); i++) {
			char ch = pinText.charAt(i);
			boolean ok;
			switch (charset) {
				case "ANY":
					ok = true;
					break;
				case "NUMERIC":
					ok = ch >= '0' && ch <= '9';
					break;
				case "ALNUM":
					ok = (ch >= '0' && ch <= '9') || (ch >= 'a' && ch <= 'z') || (ch >= 'A' && ch <= 'Z');
					break;
				default:
					ok = ch >= 0x20 && ch <= 0x7e;
					break;
			}
			if (!ok) {
				throw new PINMessageException("PIN message: character not allowed at " + i, 4);
			}
		}
		this.pin = pinText.getBytes(StandardCharsets.UTF_8);
	}

	private static int number(Properties rules, String key, int def) throws PINMessageException {
		String v = rules.getProperty(key);
		if (v == null || v.trim().isEmpty()) {
			return def;
		}
		try {
			return Integer.parseInt(v.trim());
		} catch (NumberFormatException e) {
			throw new PINMessageException("PIN message: rule " + key + " is not a number", 5);
		}
	}

	/** The PIN's bytes (a copy). */
	public byte[] a() {
		return pin.clone();
	}
}
