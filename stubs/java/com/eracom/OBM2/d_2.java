/*
 * Stand-in for the Eracom/SafeNet OBM2 E2E PIN library (com.eracom.OBM2, not served by any
 * registry): only the members this app calls. d_2 is a PIN block: the fields the server must get
 * back, framed so that it can split them again after decrypting.
 *
 * Layout: byte 0 = version (1), byte 1 = kind, then each field as a 2-byte big-endian length and
 * its bytes. Kind 1 (one PIN): PIN, challenge. Kind 2 (PIN change): PIN, second PIN, challenge.
 * The challenge is the server's random number, so a block is good for that E2E session only.
 * It must fit one OAEP message of the key: keyLength - 42 bytes at most (SHA-1 OAEP).
 * Error numbers: 11 key too short, 12 block too long for the key, 13 no challenge.
 */
package com.eracom.OBM2;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

public class d_2 {

	public static final int VERSION = 1;
	public static final int KIND_SINGLE = 1;
	public static final int KIND_CHANGE = 2;
	/** SHA-1 OAEP overhead: 2 * 20 + 2 bytes. */
	static final int OAEP_OVERHEAD = 42;

	private final byte[] block;

	/** A PIN-change block: the PIN, a second PIN and the challenge (masterKey). */
	public d_2(c_2 pin, c_2 secondPin, String masterKey, int keyLength) throws PINBlockException {
		this.block = build(KIND_CHANGE, keyLength, masterKey, pin.a(), secondPin.a());
	}

	/** A single-PIN block: the PIN and the challenge (pAndp). */
	public d_2(c_2 pin, String pAndp, int keyLength) throws PINBlockException {
		this.block = build(KIND_SINGLE, keyLength, pAndp, pin.a());
	}

	private static byte[] build(int kind, int keyLength, String challenge, byte[]... pins) throws PINBlockException {
		if (keyLength < 64) {
			throw new PINBlockException("PIN block: key of " + keyLength + " bytes is too short", 11);
		}
		if (challenge == null || challenge.isEmpty()) {
			throw new PINBlockException("PIN block: no challenge", 13);
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(VERSION);
		out.write(kind);
		for (byte[] p : pins) {
			field(out, p);
		}
		field(out, challenge.getBytes(StandardCharsets.UTF_8));
		byte[] b = out.toByteArray();
		if (b.length > keyLength - OAEP_OVERHEAD) {
			throw new PINBlockException("PIN block: " + b.length + " bytes do not fit a key of " + keyLength, 12);
		}
		return b;
	}

	private static void field(ByteArrayOutputStream out, byte[] value) {
		out.write((value.length >>> 8) & 0xFF);
		out.write(value.length & 0xFF);
		out.write(value, 0, value.length);
	}

	/** The block's bytes (a copy). */
	public byte[] a() {
		return block.clone();
	}
}
