/*
 * Prints messages to standard output while the shared static flag is true; debug just forwards to
 * log.
 */
package log;

public class Logger {

    private static boolean enabled = true;

    public static void log(String message) {
        if (enabled) {
            System.out.println(message);
        }
    }

    public static void debug(String message) {
        log(message);
    }

    public static void setEnabled(boolean enabled) {
        Logger.enabled = enabled;
    }
}
