// Stand-in for the SlidingMenu library's SlidingMenu (not served at all): the menu panel behind the content, sized by its
// behind width/offset and drawn with its shadow on the content edge; fade degree and touch mode are kept as settings.
package com.jeremyfeinstein.slidingmenu.lib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {

    public static final int TOUCHMODE_FULLSCREEN = 1;

    private Drawable mShadowDrawable;
    private int mShadowWidth, mBehindWidth, mTouchModeAbove;
    private float mFadeDegree;

    public SlidingMenu(Context context) {
        super(context);
        setWillNotDraw(false);
    }

    public void setShadowWidthRes(int resId) {
        mShadowWidth = getResources().getDimensionPixelSize(resId);
        invalidate();
    }

    public void setShadowDrawable(int resId) {
        mShadowDrawable = getContext().getDrawable(resId);
        invalidate();
    }

    public void setFadeDegree(float degree) {
        mFadeDegree = degree;
    }

    public void setTouchModeAbove(int mode) {
        mTouchModeAbove = mode;
    }

    public void setBehindOffset(int offset) {
        setBehindWidth(getResources().getDisplayMetrics().widthPixels - offset);
    }

    public void setBehindWidth(int width) {
        mBehindWidth = width;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(mBehindWidth > 0 ? MeasureSpec.makeMeasureSpec(mBehindWidth, MeasureSpec.EXACTLY) : widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (mShadowDrawable != null && mShadowWidth > 0) {
            mShadowDrawable.setBounds(getWidth() - mShadowWidth, 0, getWidth(), getHeight());
            mShadowDrawable.draw(canvas);
        }
    }
}
