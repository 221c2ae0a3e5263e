/*
 * Measures like a normal web view, then passes the measured size and the incoming measure specs to
 * SquareViewHelper and stores the dimensions it returns. It also stops parent views from
 * intercepting touch gestures made on it.
 */
package com.zalvavik.whitelabel.component.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.zalvavik.whitelabel.component.model.Dimensions;

import im.delight.android.webview.AdvancedWebView;

public class SquareWebView extends AdvancedWebView {

    public SquareWebView(Context context) {
        super(context);
    }

    public SquareWebView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public SquareWebView(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The parent measure pass must run first, because getMeasuredWidth and getMeasuredHeight
        // only read what that pass stored.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int measuredWidth = getMeasuredWidth();
        int measuredHeight = getMeasuredHeight();

        Dimensions dim = SquareViewHelper.onMeasure(measuredWidth, measuredHeight, widthMeasureSpec, heightMeasureSpec);

        setMeasuredDimension(dim.getWidth(), dim.getHeight());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // This runs on every touch event, including the first down event, so scrolling ancestors
        // cannot take over a gesture that starts on the web content.
        requestDisallowInterceptTouchEvent(true);
        return super.onTouchEvent(event);
    }
}
