package crypto;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The device E2E payload ("pdata") sent beside an E2E password: a JSON object holding the password
 * under its label, the passphrase DE2EPP of the E2E reply, the people id when given and the time,
 * encrypted for the device E2E public key DE2EPK (a Base64 X.509 RSA key) of that reply.
 *
 * With DE2ECD true the JSON is AES-GCM encrypted (CryptoUtils.encryptAesGcm) under a fresh random
 * passphrase and that passphrase is RSA-encrypted (CryptoUtils.encryptRsa): pdata is
 * "rsa(passphrase),iv,salt,ciphertext". With DE2ECD false the JSON is RSA-encrypted alone: pdata
 * is "rsa(json)". Each part is Base64 without line breaks. Without a key, or when encryption
 * fails, the map holds no "pdata" (the callers keep what they had).
 */
public final class PayloadEncoder {

    private PayloadEncoder() {
    }

    /** pdata for a password sent under label (login: "password"). */
    public static HashMap<String, String> encode(String password, String label, JSONObject deviceE2E) throws JSONException {
        return encode(password, null, label, deviceE2E);
    }

    /** pdata for a password of a people id sent under label (trade password: "pwd"). */
    public static HashMap<String, String> encode(String password, String peopleId, String label, JSONObject deviceE2E) throws JSONException {
        HashMap<String, String> result = new HashMap<>();
        String pdata = payload(password, peopleId, label, deviceE2E);
        if (pdata != null) {
            result.put("pdata", pdata);
        }
        return result;
    }

    /** opdata and npdata for the old and the new password of a password change. */
    public static HashMap<String, String> encryptPasswords(String oldPassword, String newPassword, String peopleId, JSONObject deviceE2E) throws JSONException {
        HashMap<String, String> result = new HashMap<>();
        String opdata = payload(oldPassword, peopleId, "opwd", deviceE2E);
        String npdata = payload(newPassword, peopleId, "npwd", deviceE2E);
        if (opdata != null) {
            result.put("opdata", opdata);
        }
        if (npdata != null) {
            result.put("npdata", npdata);
        }
        return result;
    }

    private static String payload(String password, String peopleId, String label, JSONObject deviceE2E) throws JSONException {
        String publicKey = deviceE2E.optString("dE2EPK", "");
        if (password == null || publicKey.isEmpty() || "null".equals(publicKey)) {
            return null;
        }
        JSONObject data = new JSONObject();
        data.put(label, password);
        data.put("pp", deviceE2E.optString("dE2EPP", ""));
        if (peopleId != null) {
            data.put("peopleId", peopleId);
        }
        data.put("ts", System.currentTimeMillis());
        String json = data.toString();

        if (deviceE2E.optBoolean("dE2ECD", false)) {
            String passphrase = randomHex(16);
            String sealed = CryptoUtils.encryptAesGcm(json.getBytes(StandardCharsets.UTF_8), passphrase);
            String wrappedKey = CryptoUtils.encryptRsa(passphrase, publicKey);
            if (sealed == null || wrappedKey == null) {
                return null;
            }
            return strip(wrappedKey) + "," + strip(sealed);
        }
        String sealed = CryptoUtils.encryptRsa(json, publicKey);
        return sealed == null ? null : strip(sealed);
    }

    /** Drops the line breaks a Base64 encoder may put in. */
    private static String strip(String base64) {
        return base64.replaceAll("\\s", "");
    }

    private static String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        new SecureRandom().nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(Character.forDigit((x >> 4) & 0xF, 16)).append(Character.forDigit(x & 0xF, 16));
        }
        return sb.toString();
    }
}
