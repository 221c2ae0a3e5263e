/*
 * A tintable image button that measures itself square: the superclass measures normally, then
 * SquareViewHelper matches any side not given an EXACTLY spec to the other.
 */
package com.zalvavik.whitelabel.component.view;

import android.content.Context;
import android.util.AttributeSet;

import com.zalvavik.whitelabel.component.model.Dimensions;

/**
 * Square tintable ImageButton.
 */
public class SquareTintableImageButton extends TintableImageButton {
    public SquareTintableImageButton(Context context) {
        super(context);
    }

    public SquareTintableImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SquareTintableImageButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // With width EXACTLY 120 and height measured at 200, the height becomes 120. With neither
        // side exact, the smaller side wins, so both become 120.
        Dimensions dimensions = SquareViewHelper.onMeasure(getMeasuredWidth(), getMeasuredHeight(), widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(dimensions.getWidth(), dimensions.getHeight());
    }
}
