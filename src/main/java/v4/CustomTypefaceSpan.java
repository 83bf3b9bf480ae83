package v4;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

/**
 * Draws its text range in a given Typeface (one loaded from an asset, which TypefaceSpan can't
 * take before API 28). The family name is kept for reference only.
 */
public class CustomTypefaceSpan extends MetricAffectingSpan {

    private final String family;
    private final Typeface typeface;

    public CustomTypefaceSpan(String family, Typeface typeface) {
        this.family = family;
        this.typeface = typeface;
    }

    public String getFamily() {
        return family;
    }

    @Override
    public void updateDrawState(TextPaint paint) {
        apply(paint, typeface);
    }

    @Override
    public void updateMeasureState(TextPaint paint) {
        apply(paint, typeface);
    }

    /** Sets the typeface, faking bold or italic where the text asked for a style the face lacks. */
    private static void apply(Paint paint, Typeface face) {
        Typeface old = paint.getTypeface();
        int oldStyle = old == null ? 0 : old.getStyle();
        int fake = oldStyle & ~face.getStyle();
        if ((fake & Typeface.BOLD) != 0) {
            paint.setFakeBoldText(true);
        }
        if ((fake & Typeface.ITALIC) != 0) {
            paint.setTextSkewX(-0.25f);
        }
        paint.setTypeface(face);
    }
}
