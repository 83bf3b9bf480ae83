package com.brivibex.ket.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RatingBar;

/**
 * The large star bar of the screener's summary row, set from the row's score.
 */
public class CustomRatingBarLarge extends RatingBar {

    public CustomRatingBarLarge(Context context) {
        super(context);
    }

    public CustomRatingBarLarge(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomRatingBarLarge(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Shows the score as the number of filled stars; scores below 0 show none.
     */
    public void setScore(float score) {
        setRating(score);
    }
}
