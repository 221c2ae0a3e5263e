/*
 * An image view that measures itself square by first measuring normally and then letting
 * SquareViewHelper resize whichever side the parent did not fix exactly.
 */
package com.zalvavik.whitelabel.component.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.zalvavik.whitelabel.component.model.Dimensions;

public class SquareImageView extends AppCompatImageView {
    public SquareImageView(Context context) {
        super(context);
    }

    public SquareImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SquareImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // This call must come first, because the next line reads the measured size it stores and
        // squares that.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        Dimensions dimensions = SquareViewHelper.onMeasure(getMeasuredWidth(), getMeasuredHeight(), widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(dimensions.getWidth(), dimensions.getHeight());
    }
}
