/*
 * Formats chart values with grouping separators and a fixed count of decimal places, fixed once in
 * the constructor.
 */
package chart.format;

import java.text.DecimalFormat;

public class DecimalValueFormatter extends ValueFormatter {
    protected DecimalFormat format;
    protected int decimalDigits;

    public DecimalValueFormatter(int decimalDigits) {
        this.decimalDigits = decimalDigits;
        // Builds the fraction part: 2 digits give ".00", so the pattern is "###,###,###,##0.00"
        // and 1234.5 prints as "1,234.50"; zero or fewer digits add no point, giving whole
        // numbers.
        StringBuffer b = new StringBuffer();
        for (int i = 0; i < decimalDigits; i++) {
            if (i == 0) {
                b.append(".");
            }
            b.append("0");
        }
        format = new DecimalFormat("###,###,###,##0" + b.toString());
    }

    @Override
    public String format(float value) {
        return format.format(value);
    }

    public int getDecimalDigits() {
        return decimalDigits;
    }

}
