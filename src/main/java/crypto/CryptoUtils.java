/*
 * Static helpers for encrypting, hashing and hex-encoding text. encryptAesGcm derives a key from a
 * password with PBKDF2 and returns the IV, salt and ciphertext as comma-separated ByteCodec text.
 * encrypt and decrypt form a matched pair that keys AES-CBC with the SHA-256 of a string and
 * stores the IV in front of the ciphertext. encryptRsa encrypts under a ByteCodec-encoded X.509
 * public key, and md5, sha256 and hashSha256WithSalt return lowercase hex digests. Several methods
 * report failure by returning null or their input, while encrypt and decrypt throw
 * GeneralSecurityException.
 */
package crypto;

import android.util.Log;

import codec.ByteCodec;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.GeneralSecurityException;
import java.security.spec.KeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

public class CryptoUtils {

    /**
     * Converts a byte array to hex string
     */
    private static String toHex(final byte[] buf) {
        final StringBuffer result = new StringBuffer();
        for (int i = 0; i < buf.length; ++i) {
            // Each byte becomes exactly two hex digits: masking with 0xFF turns -1 into 255,
            // giving "ff", and a one-digit result such as "a" for 10 is padded to "0a", so a
            // 32-byte digest yields 64 characters.
            final String byteStr = Integer.toHexString(0xFF & buf[i]);
            if (byteStr.length() == 1) result.append('0');
            result.append(byteStr);
        }
        return result.toString();
    }

    public static String encryptAesGcm(byte[] data, String password) {

        // A fresh salt and IV are drawn on every call, so encrypting the same data twice gives
        // different output; the caller needs both parts of the result to decrypt.
        byte[] salt = CryptoUtils.randomBytes(16); // 128 bits
        byte[] iv = CryptoUtils.randomBytes(12); // 96 bits

        String encodedSalt = new String(ByteCodec.encode(salt));
        String encodedIv = new String(ByteCodec.encode(iv));

        try {
            SecretKeyFactory factory = SecretKeyFactory
                    .getInstance("PBKDF2WithHmacSHA1");
            // 10000 PBKDF2 iterations produce a 256-bit key, which is then used directly as an
            // AES-256 key.
            KeySpec spec = new PBEKeySpec(password.toCharArray(), salt, 10000,
                    256);
            SecretKey derivedKey = factory.generateSecret(spec);
            SecretKey secret = new SecretKeySpec(derivedKey.getEncoded(), "AES");

            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            // With a 128-bit tag, doFinal appends 16 tag bytes to the ciphertext, so the decoded
            // third part is the ciphertext followed by the tag.
            cipher.init(Cipher.ENCRYPT_MODE, secret,
                    new GCMParameterSpec(128, iv));

            byte[] ciphertext = cipher.doFinal(data);
            String encodedciphertext = new String(ByteCodec.encode(ciphertext));

            return encodedIv + "," + encodedSalt + "," + encodedciphertext;
        }
        catch (Exception e) {
            Log.e("DE2E", "Error in encrypting AES-GCM");
        }

        return null;
    }

    /**
     * Returns a MD5 hash of a string.
     */
    public static String md5(final String s) {
        try {
            // Create MD5 Hash
            MessageDigest digest = java.security.MessageDigest
                    .getInstance("MD5");
            digest.update(s.getBytes());
            byte messageDigest[] = digest.digest();

            // Create Hex String
            final BigInteger num = new BigInteger(1, messageDigest);
            String md5Encryption = num.toString(16);
            while (md5Encryption.length() < 32)
                md5Encryption = "0" + md5Encryption;

            return md5Encryption;
        } catch (NoSuchAlgorithmException e) {
            Log.e("DE2E", "Error encrypting to MD5");
            e.printStackTrace();
        }
        // Reached only when MD5 is unavailable; the input is returned unhashed.
        return s;
    }

    /**
     * file holds ByteCodec text of an X.509-encoded RSA public key. PKCS#1 v1.5 padding limits the
     * UTF-8 data to the key size in bytes minus 11, for example 245 bytes for a 2048-bit key;
     * longer data, a bad key or any other error returns null.
     */
    public static String encryptRsa(String data, String file) {
        byte[] encrypted;
        try {
            SecureRandom urandom = new SecureRandom();
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            KeyFactory factory = KeyFactory.getInstance("RSA");
            PublicKey pub = factory.generatePublic(new X509EncodedKeySpec(
                    ByteCodec.decode(file)));
            cipher.init(Cipher.ENCRYPT_MODE, pub, urandom);
            encrypted = cipher.doFinal(data.getBytes("UTF-8"));

            return new String(ByteCodec.encode(encrypted), "UTF-8");
        } catch (Exception e) {
            return null;
        }
    }

    public static String sha256(String s) {
        return hashSha256WithSalt(s, null);
    }

    /**
     * A non-null salt is prepended, so salt "ab" and s "c" hash the text "abc". If hashing throws,
     * the salted but unhashed text is returned.
     */
    public static String hashSha256WithSalt(String s, String salt) {
        if (salt != null) {
            s = salt+s;
        }
        try {
            MessageDigest messageDigest = null;
            messageDigest = MessageDigest.getInstance("SHA-256");

            byte[] array = messageDigest.digest(s.getBytes("UTF-8"));
            s = toHex(array);
            messageDigest.reset();
            return s;
        }
        catch (Exception ignored) { }

        return s;
    }

    /**
     * Encrypts text for local storage under key (the app id): AES-256/CBC with the SHA-256 of
     * key as the key and a fresh random IV. Returns ByteCodec text of the IV followed by the
     * ciphertext, which decrypt reverses with the same key.
     */
    public static String encrypt(String key, String cleartext) throws GeneralSecurityException {
        byte[] iv = CryptoUtils.randomBytes(16);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, storageKey(key), new IvParameterSpec(iv));
        byte[] ciphertext = cipher.doFinal(cleartext.getBytes(StandardCharsets.UTF_8));
        byte[] out = new byte[iv.length + ciphertext.length];
        System.arraycopy(iv, 0, out, 0, iv.length);
        System.arraycopy(ciphertext, 0, out, iv.length, ciphertext.length);
        return new String(ByteCodec.encode(out), StandardCharsets.US_ASCII);
    }

    /**
     * Reverses encrypt. Text that is not encrypt's output under this key throws
     * GeneralSecurityException.
     */
    public static String decrypt(String key, String encrypted) throws GeneralSecurityException {
        byte[] in;
        try {
            in = ByteCodec.decode(encrypted);
        } catch (IllegalArgumentException e) {
            throw new GeneralSecurityException("not encrypted text", e);
        }
        // Valid input is a 16-byte IV plus at least one 16-byte CBC block, in whole blocks: 48
        // bytes passes as IV plus two blocks, while 40 or 16 is rejected.
        if (in.length < 32 || in.length % 16 != 0) {
            throw new GeneralSecurityException("not encrypted text");
        }
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        // The first 16 bytes are the IV that encrypt placed in front; the rest is the ciphertext.
        cipher.init(Cipher.DECRYPT_MODE, storageKey(key), new IvParameterSpec(in, 0, 16));
        // A wrong key or altered data usually fails the padding check here and throws
        // BadPaddingException, which is a GeneralSecurityException.
        return new String(cipher.doFinal(in, 16, in.length - 16), StandardCharsets.UTF_8);
    }

    private static SecretKey storageKey(String key) throws GeneralSecurityException {
        // The 32-byte digest makes an AES-256 key, and the same key string always yields the same
        // key, which is what lets decrypt reverse encrypt.
        byte[] hash = MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8));
        return new SecretKeySpec(hash, "AES");
    }

    private static byte[] randomBytes(int bytes) {
        byte[] byte_array = new byte[bytes];
        new SecureRandom().nextBytes(byte_array);

        return byte_array;
    }
}
