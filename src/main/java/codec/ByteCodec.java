package codec;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * The app's one Base64 helper (CryptoUtils, PersistenceHelper, SecureActivity). Encoding gives
 * the standard alphabet with padding on one line; decoding also accepts line breaks.
 */
public class ByteCodec {

    private ByteCodec() {
    }

    public static byte[] encode(byte[] data) {
        return Base64.encode(data, Base64.NO_WRAP);
    }

    public static byte[] decode(String data) {
        return Base64.decode(data, Base64.DEFAULT);
    }

    /** The UTF-8 bytes of text, Base64-encoded as a String. */
    public static String encode(String text) {
        return new String(encode(text.getBytes(StandardCharsets.UTF_8)), StandardCharsets.US_ASCII);
    }
}
