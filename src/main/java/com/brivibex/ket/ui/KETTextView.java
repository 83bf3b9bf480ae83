package com.brivibex.ket.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.brivibex.ket.R;

import java.util.HashMap;
import java.util.Map;

/**
 * Uses the font asset named in its styled attributes
 **/
public class KETTextView extends AppCompatTextView {

    /**
     * Static, so shared by every instance. Entries are never removed.
     */
    private static Map<String, Typeface> typefaceCache;

    public KETTextView(Context context, AttributeSet attrs) {

        super(context, attrs);
        applyFontAttributes(context, attrs);
    }


    /**
     * Extract the font attribute from the attribute set and assign the font,
     * loading each asset only once
     *
     * @param context the view's context
     * @param attrs   the attribute set
     */
    private void applyFontAttributes(Context context, AttributeSet attrs) {
        // Typefaces are cached by asset path.
        if (typefaceCache == null) {
            typefaceCache = new HashMap<String, Typeface>();
        }
        // Skips asset loading in layout previews. The cache is still created first.
        if (isInEditMode()) {
            return;
        }
        TypedArray typedArray = context.obtainStyledAttributes(attrs,
                R.styleable.KETTextView);
        if (typedArray != null) {
            // Index 0 holds the font asset path. When it is unset, the default typeface stays.
            String fontName = typedArray.getString(0);
            if (fontName != null) {
                Typeface assignedFont;
                // Each path is loaded only once. Later views reuse the same Typeface.
                if (typefaceCache.containsKey(fontName)) {
                    assignedFont = typefaceCache.get(fontName);
                } else {
                    assignedFont = Typeface.createFromAsset(context.getAssets(), fontName);
                    typefaceCache.put(fontName, assignedFont);
                }
                setTypeface(assignedFont);
            }
            typedArray.recycle();
        }
    }
}
