package com.zalvavik.whitelabel.component.view;

import android.view.View;

import com.zalvavik.whitelabel.component.model.Dimensions;

public class SquareViewHelper {
    public static Dimensions onMeasure(int measuredWidth, int measuredHeight,
                                           int widthMeasureSpec, int heightMeasureSpec) {

        // Only EXACTLY counts as fixed. AT_MOST and UNSPECIFIED are both treated as free to
        // change.
        boolean needsWidth = View.MeasureSpec.getMode(widthMeasureSpec) != View.MeasureSpec.EXACTLY;
        boolean needsHeight = View.MeasureSpec.getMode(heightMeasureSpec) != View.MeasureSpec.EXACTLY;

        // if both are exact no work necessary
        if (!needsWidth && !needsHeight) {
            // Both sides are fixed, so the view may end up non-square here.
            return new Dimensions(measuredWidth, measuredHeight);
        }

        // if neither dimension is exact, the user must want a square:
        // set both width and height to the smallest available
        if (needsWidth && needsHeight) {
            // Both sides are free, so the smaller one is used: 200x150 becomes 150x150.
            measuredWidth = measuredHeight = Math.min(measuredWidth, measuredHeight);
            // but if let's say our width has to stay the same --- it's exact
            // we set both dimensions to that width number for a square
        } else if (!needsWidth) {
            // Only the width is fixed, so the height copies it even if that overflows an AT_MOST
            // height limit.
            measuredHeight = measuredWidth;
            // and if our height stays the same --- it's exact
            // we set both dimensions to that height number for a square
        } else {
            measuredWidth = measuredHeight;
        }

        return new Dimensions(measuredWidth, measuredHeight);
    }
}
