/*
 * Replaces reserved characters such as <, |, = and newline with colon-prefixed word tokens, one
 * character at a time, using plain string search rather than regular expressions.
 */
package app.ui;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * This class work with escape utilities
 */
public class EscapeUtil {
    public static Hashtable escapeMap;

    static {
        escapeMap = new Hashtable();
        escapeMap.put("<", ":lt");
        escapeMap.put(">", ":gt");
        escapeMap.put("'", ":sqt");
        escapeMap.put(";", ":scol");
        escapeMap.put("&", ":amp");
        escapeMap.put(",", ":comma");
        escapeMap.put("(", ":lp");
        escapeMap.put(")", ":rp");
        escapeMap.put("{", ":lb");
        escapeMap.put("}", ":rb");
        escapeMap.put("[", ":lsq");
        escapeMap.put("]", ":rsq");
        escapeMap.put("#", ":hash");
        escapeMap.put("|", ":pipe");
        escapeMap.put("=", ":eq");
        escapeMap.put("~", ":til");
        escapeMap.put("\n", ":nl");
        escapeMap.put("/", ":slash");
    }

    /**
     * Hashtable key order is unspecified. No token contains any key, since each is a colon plus
     * letters and colon is not a key, so the order of passes never changes the output. A null
     * inStr throws.
     */
    public static String escape(String inStr) {
        Enumeration iter = escapeMap.keys();
        while (iter.hasMoreElements()) {
            String key = (String) iter.nextElement();
            inStr = replaceAll(inStr, key, (String) escapeMap.get(key));
        }
        return inStr;
    }

    /**
     * Scans left to right and resumes after each match, so inserted text is never rescanned. For
     * example, replaceAll("a=b=c", "=", ":eq") builds "a:eq", then "a:eqb:eq", and returns
     * "a:eqb:eqc".
     */
    public static String replaceAll(String inStr, String key, String replaceStr) {
        int start = inStr.indexOf(key);
        String out = "";
        while (start > -1) {
            out = out + inStr.substring(0, start) + replaceStr;
            inStr = inStr.substring(start + key.length(), inStr.length());
            start = inStr.indexOf(key);
        }
        return out + inStr;
    }
}
