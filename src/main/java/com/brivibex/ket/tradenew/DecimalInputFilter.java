/*
 * Restricts an edit field to decimal numbers by checking the text as it would read after each edit
 * against a pattern built from precision and afterDig.
 */
package com.brivibex.ket.tradenew;

import android.text.InputFilter;
import android.text.Spanned;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

class DecimalInputFilter implements InputFilter {
    private Pattern pattern;
    private String regex;

    public DecimalInputFilter(int precision,int afterDig)
    {
        String firstPart = "[0-9][0-9]{0," + (precision-1)+"}((\\.[0-9]{0,"+afterDig+"})?)";
        String dotPortion = "((\\.[0-9]{0,"+afterDig+"})?)";
        String directData = "[1-9][0-9]{0," + (afterDig + precision) + "}";
        // The "||" joins leave empty alternatives, so empty text matches too. With precision 3 and
        // afterDig 2, both "123.45" and ".5" pass.
        regex = firstPart + "||" + dotPortion + "||" + directData;
        pattern = Pattern.compile(regex);
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        String expression = dest.subSequence(0, dstart) + source.subSequence(start, end).toString()
                + dest.subSequence(dend, dest.length()).toString();
        Matcher m = pattern.matcher(expression);

        if(m.matches() || m.hitEnd())
            return null;
        // Returning "" drops the typed text; null keeps it.
        return "";
    }
}
