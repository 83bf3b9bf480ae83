/*
 * Parses and formats numeric strings that may hold placeholders such as "NA", "%" or "--". The
 * parsers return 0 (isZero returns true) instead of throwing, and the formatters pass input
 * through parseDouble before a DecimalFormat. formatWithDigits keeps its formatter and last digit
 * count in static fields between calls.
 */
package app.util2;

import log.Logger;

import java.text.DecimalFormat;

public class NumberFormatter {

    static {
        new DecimalFormat("#,##,##0.0000");
        new DecimalFormat("#,##,###");
    }
    private static int fractionDigits = 3;

    private static boolean isValidNumber(String str) {
        return str != null && str.length() > 0 && !str.equals("NA") && !str.equals("%") && !str.equals("--");
    }

    public static boolean isZero(String num_str) {
        double d;
        try {
            d = Double.parseDouble(num_str);
        } catch (Exception e) {
            // Any parse failure, including null, counts as zero.
            return true;
        }
        return d == 0;
    }

    public static double parseDouble(String str) {
        try {
            // Placeholders return 0 without logging; only strings that fail to parse are logged,
            // so "abc" logs the NumberFormatException class name.
            if (isValidNumber(str)) {
                return Double.parseDouble(str);
            }
        } catch (Exception e) {
            Logger.log(e.getClass().toString()+":NumberWorker");
        }
        return 0;
    }

    public static int parseInt(String str) {
        if (str != null) {
            try {
                return Integer.parseInt(str);
            } catch (NumberFormatException nfe) {
                return 0;
            }
        } else {
            return 0;
        }
    }

    public static boolean isGreater(String quan, String tv_quan) {
        return parseInt(quan) > parseInt(tv_quan);
    }

    private static DecimalFormat numDF = new DecimalFormat("###,##0.0000");
    private static DecimalFormat threeGroup = new DecimalFormat("###,###.####");

    /**
     * Inserts a comma every maxSize digits, counting left from the decimal point or the end. For
     * "1234567.89" with maxSize 3, decPos starts at 7 and commas go in at 4 then 1, giving
     * "1,234,567.89". With a leading minus, decPos counts digits only and each insert shifts one
     * right, so "-1234" gives "-1,234".
     */
    public static String addGroupingSeparators(String instr, int maxSize) {
        if (instr == null) {
            return "";
        }
        if (instr.equals("--")) {
            return instr;
        }
        int decPos = instr.indexOf('.');
        if (instr.startsWith("-")) {
            if (decPos != -1) {
                decPos--;
            } else {
                decPos = instr.length() - 1;
            }
        } else if (decPos == -1) {
            decPos = instr.length();
        }
        StringBuffer sbstr = new StringBuffer(instr);

        while (decPos > maxSize) {
            decPos = decPos - maxSize;
            sbstr.insert(decPos + (instr.startsWith("-") ? 1 : 0), ",");
        }
        return sbstr.toString();
    }

    public static String formatNumber(String text) {
        if (text == null) {
            return "";
        }
        if (text.equals("--")) {
            return text;
        }
        double value = parseDouble(text);

        try {
            text = threeGroup.format(value);
        } catch (Exception ex) {
        }
        return text;
    }

    public static String formatWithDigits(String text, int toDigits) {
        if (text == null) {
            return "";
        }
        if (text.equals("--")) {
            return text;
        }
        double value = parseDouble(text);

        // Rebuilding matters because setMaximumFractionDigits also lowers the minimum when the new
        // maximum is below it. After toDigits 2 the minimum is 2; a later toDigits 6 gets the
        // pattern's minimum of 4 back, so 1.5 formats as "1.5000".
        if (toDigits != fractionDigits) {
            numDF = new DecimalFormat("###,##0.0000");
        }

        fractionDigits = toDigits;
        numDF.setMaximumFractionDigits(fractionDigits);

        try {
            return numDF.format(value);
        } catch (Exception ex) {
            return null;
        }
    }

    public static String padDecimals(String instr, int size) {
        String afterDecimal;
        StringBuffer sbstr;
        if (instr == null) {
            return "";
        }
        if (instr.equals("--")) {
            return instr;
        }
        int decPos = instr.indexOf('.');
        if (decPos < 0) {
            return instr;
        } else {
            // This slice starts at the point and drops the last character, so its length equals
            // the count of digits after the point: "1.2345" gives ".234", length 4.
            afterDecimal = instr.substring(decPos, instr.length() - 1);
            if (afterDecimal.length() >= size) {
                // Extra digits are cut, not rounded: "1.2345" with size 2 gives "1.23", while
                // "1.5" with size 3 gets two zeros, giving "1.500".
                return instr.substring(0, decPos + size + 1);
            } else {
                sbstr = new StringBuffer(instr);
                for (size -= afterDecimal.length(); size > 0; size--) {
                    sbstr.append('0');
                }
            }
        }
        return sbstr.toString();
    }

    /**
     * Two decimals, e.g. 12.3456 gives "12.35".
     */
    public static String format(double value) {
        return new DecimalFormat("0.00").format(value);
    }

    /**
     * The nearest whole number, e.g. 2.5f gives 3.
     */
    public static int round(float value) {
        return Math.round(value);
    }
}
