/*
 * Formats dates and the current time as strings, using fixed patterns or the default locale's time
 * styles.
 */
package app.util2;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateFormatter {

    public static String formatTimestamp(String timestamp) {
        if (timestamp != null) {
            // The timestamp is in seconds and is scaled to milliseconds, so "60" becomes 60000 ms
            // after the epoch, shown as dd MMM yyyy. A non-numeric string throws
            // NumberFormatException.
            return formatDate(defaultFormat, new Date(Long.parseLong(timestamp) * 1000L));
        }
        return "";
    }

    public static String formatTime(int type) {
        DateFormat dateFormat;
        Date cdate;
        // Type 1 gives the short time style and 2 the medium one, both for the current moment; any
        // other value gives an empty string.
        if (type == 1) {
            dateFormat = DateFormat.getTimeInstance(DateFormat.SHORT);
            cdate = new Date();
        } else if (type == 2) {
            dateFormat = DateFormat.getTimeInstance(DateFormat.MEDIUM);
            cdate = new Date();
        } else {
            return "";
        }
        return dateFormat.format(cdate);
    }

    public static String formatDate(SimpleDateFormat sdf, Date dt) {
        return sdf.format(dt);
    }

    private static SimpleDateFormat defaultFormat = new SimpleDateFormat("dd MMM yyyy");

    static {
        new SimpleDateFormat("dd MMM yy");
        new SimpleDateFormat("yyyy/MM/dd");
        new SimpleDateFormat("dd/MM/yyyy");
        new SimpleDateFormat("dd MMM HH:mm:ss");
        new SimpleDateFormat("dd MMM HH:mm");
        new SimpleDateFormat("dd.MM.yyyy");
        new SimpleDateFormat("MM/dd/yyyy hh:mm:ss a");
    }


}
