/*
 * Copies a Hashtable's keys into a String array, and reads a whole stream as text, closing it
 * afterwards.
 */
package app.util2;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Enumeration;
import java.util.Hashtable;

public class StreamUtils {

    public static String[] keysToArray(Hashtable hash) {
        String[] allFields = new String[hash.size()];
        int n = 0;
        Enumeration keys = hash.keys();
        while (keys.hasMoreElements()) {
            // Every key must be a String or the cast throws ClassCastException; order follows the
            // Hashtable's enumeration.
            allFields[n++] = (String) keys.nextElement();
        }
        return allFields;
    }

    public static CharSequence readAll(InputStream is) {
        try {
            // Uses the platform default charset. Each line gets '\n' appended, so "\r\n" endings
            // become "\n" and non-empty text always ends with one.
            BufferedReader br = new BufferedReader(new InputStreamReader(is));
            StringBuilder sb = new StringBuilder();
            for (; ; ) {
                String line = br.readLine();
                if (line == null) break;
                sb.append(line);
                sb.append('\n');
            }
            return sb;
        } catch (IOException ioe) {
            // Text read before the error is dropped; the finally block still closes the stream.
            return "";
        } finally {
            closeQuietly(is);
        }
    }

    private static void closeQuietly(Closeable stream) {
        if (stream != null) {
            try {
                stream.close();
            } catch (IOException ioe) {
                // Discard exception.
            }
        }
    }


}
