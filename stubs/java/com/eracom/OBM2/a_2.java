/*
 * Stand-in for the Eracom/SafeNet OBM2 E2E PIN library (com.eracom.OBM2, not served by any
 * registry): only the members this app calls. a_2 is the encrypted message: RSAEP (c = m^e mod n,
 * RFC 8017 5.1.1) of an OAEP-encoded message under the server's public key, given as the public
 * exponent and the modulus in hex, as keyLength bytes.
 * Error numbers: 21 a key part that is not hex, 22 a modulus of another length than keyLength,
 * 23 a message not below the modulus.
 */
package com.eracom.OBM2;

import java.math.BigInteger;

public class a_2 {

	private final byte[] cipher;

	public a_2(b_2 message, int keyLength, String exponentHex, String modulusHex) throws EncryptedMessageException {
		BigInteger e;
		BigInteger n;
		try {
			e = new BigInteger(exponentHex.trim(), 16);
			n = new BigInteger(modulusHex.trim(), 16);
		} catch (RuntimeException ex) {
			throw new EncryptedMessageException("RSA: key part is not hex", 21);
		}
		if (n.signum() <= 0 || e.signum() <= 0 || (n.bitLength() + 7) / 8 != keyLength) {
			throw new EncryptedMessageException("RSA: modulus is not " + keyLength + " bytes", 22);
		}
		BigInteger m = new BigInteger(1, message.encoded());
		if (m.compareTo(n) >= 0) {
			throw new EncryptedMessageException("RSA: message representative out of range", 23);
		}
		byte[] c = m.modPow(e, n).toByteArray();
		byte[] out = new byte[keyLength];
		// I2OSP: big-endian, left-padded to keyLength (toByteArray may add a sign byte or be shorter).
		int copy = Math.min(c.length, keyLength);
		System.arraycopy(c, c.length - copy, out, keyLength - copy, copy);
		this.cipher = out;
	}

	/** The ciphertext (a copy). */
	public byte[] c() {
		return cipher.clone();
	}
}
