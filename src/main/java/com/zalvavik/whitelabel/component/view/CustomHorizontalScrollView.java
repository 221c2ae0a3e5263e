package com.zalvavik.whitelabel.component.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

/**
 * Horizontal scroller that pages through full-width items, one page per swipe. The owner passes
 * the touch events on to onTouch and reads the page shown with getActiveItem.
 */
public class CustomHorizontalScrollView extends HorizontalScrollView {

    private int maxItem = 0;
    private int activeItem = 0;
    private float startX;
    private int startScrollX;

    public CustomHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMaxItem(int maxItem) {
        this.maxItem = maxItem;
    }

    public int getActiveItem() {
        return activeItem;
    }

    /**
     * The content follows the finger; on release a swipe of more than a quarter of the width moves
     * one page that way (within 0 .. maxItem - 1), otherwise it snaps back to the current page.
     */
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                startX = event.getX();
                startScrollX = getScrollX();
                break;
            case MotionEvent.ACTION_MOVE:
                scrollTo(startScrollX + (int) (startX - event.getX()), 0);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                float delta = startX - event.getX();
                if (Math.abs(delta) > getWidth() / 4f) {
                    activeItem += (delta > 0) ? 1 : -1;
                }
                activeItem = Math.max(0, Math.min(activeItem, maxItem - 1));
                smoothScrollTo(activeItem * getWidth(), 0);
                break;
        }
        return true;
    }

    /**
     * Adds one page indicator per item to the group, tinted with colors, and checks the active one.
     */
    public void createRadioButton(RadioGroup group, ColorStateList colors, int count) {
        for (int i = 0; i < count; i++) {
            RadioButton rb = new RadioButton(getContext());
            rb.setButtonTintList(colors);
            rb.setClickable(false);
            group.addView(rb);
        }
        if (activeItem < group.getChildCount()) {
            ((RadioButton) group.getChildAt(activeItem)).setChecked(true);
        }
    }
}
