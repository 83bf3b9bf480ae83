/*
 * Places children left to right and wraps to a new row when the next child would pass the right
 * padding. onMeasure measures every visible child, tracks the tallest child height plus its
 * vertical spacing over all rows, and stores that in rowHeight; onLayout then steps every row down
 * by that one value, so it relies on a prior measure pass. Children must carry FlowLayoutParams,
 * and any other params are swapped for spacing of 1 by 1.
 */
package com.brivibex.ket.marketinsight;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public class FlowLayout extends ViewGroup {

    private int rowHeight;

    public FlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected boolean checkLayoutParams(android.view.ViewGroup.LayoutParams p) {
        return p instanceof FlowLayoutParams;
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        // The incoming params are not read; the width and height of FlowLayoutParams are never
        // used by this layout, which measures children by its own rules.
        return new FlowLayoutParams(1, 1);
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return new FlowLayoutParams(1, 1);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        final int count = getChildCount();
        // width still includes both paddings, so the wrap test subtracts the right one.
        final int width = r - l;
        int xpos = getPaddingLeft();
        int ypos = getPaddingTop();

        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);

            if (child.getVisibility() != View.GONE) {
                int childw = child.getMeasuredWidth();
                int childh = child.getMeasuredHeight();
                FlowLayoutParams lp = (FlowLayoutParams) child.getLayoutParams();

                // Example: width 300 with padding 10 on each side, xpos 250 and a 50-wide child
                // gives 300 > 290, so the child starts at x 10 one rowHeight lower.
                if (xpos + childw > width - getPaddingRight()) {
                    xpos = getPaddingLeft();
                    ypos += rowHeight;
                }

                child.layout(xpos, ypos, xpos + childw, ypos + childh);
                // Spacing is added after every child, but the wrap test only counts the child's
                // own width.
                xpos += childw + lp.horizontalSpacing;
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Both sizes exclude padding. The reported width is always the full available width, not
        // the width of the content.
        int widthSize = MeasureSpec.getSize(widthMeasureSpec) -
                getPaddingLeft() - getPaddingRight();
        int heightSize = MeasureSpec.getSize(heightMeasureSpec) -
                getPaddingTop() - getPaddingBottom();
        final int count = getChildCount();

        // These keep track of the space we are using.
        int xpos = 0;
        int ypos = 0;
        int rowHeight = 0;

        // Children are limited to the available height only when the parent says AT_MOST.
        int childMeasureSpec = 0;
        switch (MeasureSpec.getMode(heightMeasureSpec)) {
            case MeasureSpec.AT_MOST:
                childMeasureSpec = MeasureSpec.makeMeasureSpec(heightSize, MeasureSpec.AT_MOST);
                break;
            case MeasureSpec.EXACTLY:
            case MeasureSpec.UNSPECIFIED:
                // Under EXACTLY the children are still measured with no height limit.
                childMeasureSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
                break;
        }

        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);

            if (child.getVisibility() != View.GONE) {
                FlowLayoutParams lp = (FlowLayoutParams) child.getLayoutParams();

                // Each child may be at most as wide as the inner width.
                child.measure(MeasureSpec.makeMeasureSpec(
                        widthSize,
                        MeasureSpec.AT_MOST
                ), childMeasureSpec);

                int childw = child.getMeasuredWidth();
                int childh = child.getMeasuredHeight();

                // The maximum is never reset per row, so it grows across all rows.
                rowHeight = Math.max(rowHeight, childh +
                        ((FlowLayoutParams) child.getLayoutParams()).verticalSpacing);

                if (xpos + childw > widthSize) {
                    xpos = 0;
                    ypos += rowHeight;
                }

                xpos += childw + lp.horizontalSpacing;
            }
        }

        // Saved for onLayout, which uses it as the fixed row step.
        this.rowHeight = rowHeight;

        // EXACTLY keeps the given height; UNSPECIFIED takes the content height; AT_MOST takes the
        // content height capped at the limit, e.g. content 80 + 40 against a limit of 100 stays
        // 100, against 200 it becomes 120.
        switch (MeasureSpec.getMode(heightMeasureSpec)) {
            case MeasureSpec.UNSPECIFIED:
                heightSize = rowHeight + ypos;
                break;
            case MeasureSpec.AT_MOST:
                if (ypos + rowHeight < heightSize) {
                    heightSize = ypos + rowHeight;
                }
                break;
        }

        // Padding removed above is added back to both sizes.
        setMeasuredDimension(widthSize + getPaddingLeft() + getPaddingRight(),
                heightSize + getPaddingTop() + getPaddingBottom());
    }

    public static class FlowLayoutParams extends ViewGroup.LayoutParams {
        public final int horizontalSpacing;
        public final int verticalSpacing;

        public FlowLayoutParams(int horizontalSpacing, int verticalSpacing) {
            super(0, 0);
            this.horizontalSpacing = horizontalSpacing;
            this.verticalSpacing = verticalSpacing;
        }
    }
}
