/*
 * Stand-in for the Eracom/SafeNet OBM2 E2E PIN library (com.eracom.OBM2, not served by any
 * registry): only the members this app calls. Thrown when the PIN text breaks the PIN rules; the message ends in
 * "Error no : NN" (two digits), which app.crypto.PinBlockGenerator reads as the error code.
 */
package com.eracom.OBM2;

public class PINMessageException extends Exception {
	private static final long serialVersionUID = 1L;

	private final int errorNo;

	public PINMessageException(String reason, int errorNo) {
		super(reason + ". Error no : " + String.format("%02d", errorNo));
		this.errorNo = errorNo;
	}

	public int getErrorNo() {
		return errorNo;
	}
}
