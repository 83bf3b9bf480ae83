package app.ui;

import java.nio.charset.StandardCharsets;

/**
 * Hex encoding of the E2E payloads before they go into a request field (pdata=, npdata ...):
 * two lower-case hex digits per UTF-8 byte, so "A," gives "412c". For the ASCII payloads this is
 * what BrokerLogin.toHex gives.
 */
public final class CipherUtil {

    public static final CipherUtil INSTANCE = new CipherUtil();

    private CipherUtil() {
    }

    public String encode(String data) {
        if (data == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (byte b : data.getBytes(StandardCharsets.UTF_8)) {
            sb.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
        }
        return sb.toString();
    }
}
