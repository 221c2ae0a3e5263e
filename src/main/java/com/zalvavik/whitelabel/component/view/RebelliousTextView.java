package com.zalvavik.whitelabel.component.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Non-pressed state-rebellious textview.
 */
public class RebelliousTextView extends CustomFontTextView {

    public RebelliousTextView(Context context) {
        super(context);
    }

    public RebelliousTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RebelliousTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Pressing is dropped while the parent is pressed, leaving the parent's overlay visible.
     * Unpressing is always applied.
     */
    @Override
    public void setPressed(final boolean pressed) {
        final View parentView = (View) this.getParent();
        if (pressed && parentView != null && parentView.isPressed()) {
            // do not pass to super
            // setting the button as pressed and triggering the onPressed overlay takes precedence
        } else {
            super.setPressed(pressed);
        }
    }
}
