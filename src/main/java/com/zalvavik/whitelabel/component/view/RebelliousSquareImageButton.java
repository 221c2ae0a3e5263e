/*
 * An image button that keeps RebelliousImageButton's rule of not showing itself pressed while its
 * parent is pressed, and that also measures itself square. Measuring runs in two passes: the
 * superclass measures normally, then SquareViewHelper makes any side not fixed by an EXACTLY spec
 * equal the other.
 */
package com.zalvavik.whitelabel.component.view;

import android.content.Context;
import android.util.AttributeSet;

import com.zalvavik.whitelabel.component.model.Dimensions;

/**
 * Non-pressed state-rebellious Square ImageButton.
 */
public class RebelliousSquareImageButton extends RebelliousImageButton {

    public RebelliousSquareImageButton(Context context) {
        super(context);
    }

    public RebelliousSquareImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RebelliousSquareImageButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // If both specs are EXACTLY, the superclass's size is kept, even if it is not square.
        Dimensions dimensions = SquareViewHelper.onMeasure(getMeasuredWidth(), getMeasuredHeight(), widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(dimensions.getWidth(), dimensions.getHeight());
    }
}
