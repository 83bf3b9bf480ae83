/*
 * Stand-in for the Eracom/SafeNet OBM2 E2E PIN library (com.eracom.OBM2, not served by any
 * registry): only the members this app calls. b_2 is the OAEP-encoded message of a PIN block:
 * EME-OAEP (PKCS #1 v2.2, RFC 8017 7.1.1) with SHA-1, MGF1-SHA-1 and an empty label, keyLength
 * bytes long, so that the RSA step (a_2) gives what "RSA/ECB/OAEPWithSHA-1AndMGF1Padding" gives
 * and the server decrypts it with that cipher.
 * Error numbers: 31 block too long for the key, 32 SHA-1 not available.
 */
package com.eracom.OBM2;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

public class b_2 {

	private static final int H_LEN = 20;

	private final byte[] encoded;

	public b_2(d_2 block, int keyLength) throws OAEPEncodedMsgException {
		byte[] m = block.a();
		int k = keyLength;
		if (m.length > k - 2 * H_LEN - 2) {
			throw new OAEPEncodedMsgException("OAEP: message too long", 31);
		}
		try {
			MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
			byte[] lHash = sha1.digest(new byte[0]);
			// DB = lHash || PS (zeros) || 0x01 || M
			byte[] db = new byte[k - H_LEN - 1];
			System.arraycopy(lHash, 0, db, 0, H_LEN);
			db[db.length - m.length - 1] = 0x01;
			System.arraycopy(m, 0, db, db.length - m.length, m.length);
			byte[] seed = new byte[H_LEN];
			new SecureRandom().nextBytes(seed);
			byte[] dbMask = mgf1(sha1, seed, db.length);
			for (int i = 0; i < db.length; i++) {
				db[i] ^= dbMask[i];
			}
			byte[] seedMask = mgf1(sha1, db, H_LEN);
			for (int i = 0; i < H_LEN; i++) {
				seed[i] ^= seedMask[i];
			}
			byte[] em = new byte[k];
			em[0] = 0;
			System.arraycopy(seed, 0, em, 1, H_LEN);
			System.arraycopy(db, 0, em, 1 + H_LEN, db.length);
			this.encoded = em;
		} catch (NoSuchAlgorithmException e) {
			throw new OAEPEncodedMsgException("OAEP: SHA-1 not available", 32);
		}
	}

	/** MGF1 with the given digest: the first length bytes of H(z||0) H(z||1) ... */
	static byte[] mgf1(MessageDigest digest, byte[] z, int length) {
		byte[] out = new byte[length];
		int done = 0;
		for (int counter = 0; done < length; counter++) {
			digest.reset();
			digest.update(z);
			digest.update(new byte[] {(byte) (counter >>> 24), (byte) (counter >>> 16), (byte) (counter >>> 8), (byte) counter});
			byte[] h = digest.digest();
			int n = Math.min(h.length, length - done);
			System.arraycopy(h, 0, out, done, n);
			done += n;
		}
		return out;
	}

	/** The encoded message (a copy). */
	byte[] encoded() {
		return encoded.clone();
	}

	/** The encoded message as upper-case hex. */
	public String f() {
		StringBuilder sb = new StringBuilder(encoded.length * 2);
		for (byte b : encoded) {
			sb.append(Character.toUpperCase(Character.forDigit((b >> 4) & 0xF, 16)));
			sb.append(Character.toUpperCase(Character.forDigit(b & 0xF, 16)));
		}
		return sb.toString();
	}
}
