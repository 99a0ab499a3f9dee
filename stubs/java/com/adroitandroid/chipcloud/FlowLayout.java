/* Stand-in for ChipCloud's FlowLayout (not served here): lays its children out in wrapping rows. */
package com.adroitandroid.chipcloud;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Measuring and layout walk the children in the same order, starting a new row once the next child
 * would pass the width, though a row always takes at least one child. For example, at width 300
 * with 100-wide children and spacing 20, a third child would need 340, so each row holds two.
 * CENTER splits a row's leftover width evenly on both sides.
 */
public class FlowLayout extends ViewGroup {
    public enum Gravity {
        LEFT, CENTER
    }

    Gravity gravity = Gravity.LEFT;
    int verticalSpacing;
    int minHorizontalSpacing;

    public FlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int maxWidth = MeasureSpec.getSize(widthMeasureSpec);
        if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) maxWidth = Integer.MAX_VALUE;
        int x = 0;
        int y = 0;
        int rowHeight = 0;
        int widest = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.measure(MeasureSpec.makeMeasureSpec(maxWidth, MeasureSpec.AT_MOST),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            if (x > 0 && x + child.getMeasuredWidth() > maxWidth) {
                x = 0;
                y += rowHeight + verticalSpacing;
                rowHeight = 0;
            }
            x += child.getMeasuredWidth() + minHorizontalSpacing;
            widest = Math.max(widest, x - minHorizontalSpacing);
            rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
        }
        setMeasuredDimension(resolveSize(widest, widthMeasureSpec), resolveSize(y + rowHeight, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int width = right - left;
        int start = 0;
        int y = 0;
        while (start < getChildCount()) {
            // one row: as many children as fit the width
            int end = start;
            int rowWidth = 0;
            int rowHeight = 0;
            while (end < getChildCount()) {
                int w = getChildAt(end).getMeasuredWidth();
                if (end > start && rowWidth + minHorizontalSpacing + w > width) break;
                rowWidth += (end > start ? minHorizontalSpacing : 0) + w;
                rowHeight = Math.max(rowHeight, getChildAt(end).getMeasuredHeight());
                end++;
            }
            int x = gravity == Gravity.CENTER ? Math.max(0, (width - rowWidth) / 2) : 0;
            for (int i = start; i < end; i++) {
                View child = getChildAt(i);
                child.layout(x, y, x + child.getMeasuredWidth(), y + child.getMeasuredHeight());
                x += child.getMeasuredWidth() + minHorizontalSpacing;
            }
            y += rowHeight + verticalSpacing;
            start = end;
        }
    }
}
