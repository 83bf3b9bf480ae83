package security;

import android.content.Context;
import android.util.Base64;

import com.brivibex.ket.R;

import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.Properties;

import app.crypto.PinBlockGenerator;
import crypto.CryptoUtils;

/**
 * E2E encryption of passwords with the key material of a 590 TYPE=E2E reply (PUBLICKEY,
 * RANDOMNUMBER, HASH, E2ESESSION). The server's RSA public key comes as a Base64 X.509 key; HASH
 * must be the SHA-256 hex of E2ESESSION + RANDOMNUMBER + PUBLICKEY, or the key is not used. The
 * password (or the old and new passwords) and the random number are put in an OBM2 PIN block,
 * OAEP-encoded and RSA-encrypted by PinBlockGenerator; the result is its hex ciphertext (E2EPWD).
 *
 * Failures come back as text in place of the ciphertext, which the screens test for:
 * str_failed_to_retrive_hash when the key material is missing, does not match HASH or is no RSA
 * key; violate_password_rule_message when a password of a change breaks the password rules; and
 * "Login Failed. Error Code = N" for any other PIN block error N.
 */
public class EncryptedPayloadBuilder {

    /** Password rules for a login or trade password. */
    static final int LOGIN_MIN_LENGTH = 1;
    static final int LOGIN_MAX_LENGTH = 32;
    /** Password rules for a password change (both the old and the new one). */
    static final int CHANGE_MIN_LENGTH = 6;
    static final int CHANGE_MAX_LENGTH = 20;

    private final Context context;

    public EncryptedPayloadBuilder(Context context) {
        this.context = context;
    }

    /**
     * Encrypts one password (login, fingerprint activation, trade password) for the E2E session.
     */
    public String encryptPassword(String hash, String e2eSession, String password, String publicKey, String randomNumber) {
        PinBlockGenerator generator = generatorFor(hash, e2eSession, publicKey, randomNumber);
        if (generator == null) {
            return context.getString(R.string.str_failed_to_retrive_hash);
        }
        int code = generator.encryptPinBlockSimple(password, randomNumber, rules(LOGIN_MIN_LENGTH, LOGIN_MAX_LENGTH));
        return code == 0 ? generator.getEncryptedHex() : "Login Failed. Error Code = " + code;
    }

    /**
     * Encrypts the old and the new password of a password change in one block for the E2E session.
     */
    public String encryptPassword(String hash, String e2eSession, String publicKey, String randomNumber, String oldPassword, String newPassword) {
        PinBlockGenerator generator = generatorFor(hash, e2eSession, publicKey, randomNumber);
        if (generator == null) {
            return context.getString(R.string.str_failed_to_retrive_hash);
        }
        int code = generator.encryptPinBlock(oldPassword, newPassword, randomNumber, rules(CHANGE_MIN_LENGTH, CHANGE_MAX_LENGTH));
        if (code == 0) {
            return generator.getEncryptedHex();
        }
        // 1-5 are the PIN message (password rule) errors of the OBM2 library.
        return code >= 1 && code <= 5 ? context.getString(R.string.violate_password_rule_message) : "Login Failed. Error Code = " + code;
    }

    /**
     * A generator for the server key when the key material is complete and matches HASH, else null.
     * PinBlockGenerator takes the public exponent and the modulus in hex.
     */
    private PinBlockGenerator generatorFor(String hash, String e2eSession, String publicKey, String randomNumber) {
        if (isEmpty(hash) || isEmpty(e2eSession) || isEmpty(publicKey) || isEmpty(randomNumber)) {
            return null;
        }
        String expected = CryptoUtils.hashSha256WithSalt(publicKey, e2eSession + randomNumber);
        if (!hash.trim().equalsIgnoreCase(expected)) {
            return null;
        }
        try {
            byte[] der = Base64.decode(publicKey, Base64.DEFAULT);
            RSAPublicKey key = (RSAPublicKey) KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(der));
            return new PinBlockGenerator(hex(key.getPublicExponent()), hex(key.getModulus()));
        } catch (Exception e) {
            return null;
        }
    }

    private static Properties rules(int min, int max) {
        Properties props = new Properties();
        props.setProperty("PIN_MIN_LENGTH", Integer.toString(min));
        props.setProperty("PIN_MAX_LENGTH", Integer.toString(max));
        props.setProperty("PIN_CHARSET", "PRINTABLE");
        return props;
    }

    private static String hex(BigInteger value) {
        String h = value.toString(16).toUpperCase();
        return h.length() % 2 == 0 ? h : "0" + h;
    }

    private static boolean isEmpty(String s) {
        return s == null || s.trim().isEmpty();
    }
}
