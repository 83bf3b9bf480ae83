/*
 * Formats chart values with grouping separators and a count of decimals that can be reset after
 * construction.
 */
package chart.format;

import java.text.DecimalFormat;

public class IntegerValueFormatter extends ValueFormatter {
    protected DecimalFormat format;

    public IntegerValueFormatter(int decimalDigits) {
        setDecimalDigits(decimalDigits) ;
    }

    @Override
    public String format(float value) {
        return format.format(value);
    }


    /**
     * Replaces the format outright, and later format calls use it: 1 gives "###,###,###,##0.0", so
     * 1234.56 prints as "1,234.6"; 0 gives whole numbers.
     */
    public void setDecimalDigits(int decimalDigits) {
        StringBuffer b = new StringBuffer();
        for (int i = 0; i < decimalDigits; i++) {
            if (i == 0) {
                b.append(".");
            }
            b.append("0");
        }
        format = new DecimalFormat("###,###,###,##0" + b.toString());
    }
}
