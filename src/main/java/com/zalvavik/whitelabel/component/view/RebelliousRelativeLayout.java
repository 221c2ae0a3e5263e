package com.zalvavik.whitelabel.component.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

/**
 * Non-pressed state-rebellious relativylayout *
 */
public class RebelliousRelativeLayout extends RelativeLayout {

    public RebelliousRelativeLayout(Context context) {
        super(context);
    }

    public RebelliousRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RebelliousRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * A press is dropped when the parent is already pressed. The cast assumes the parent is a
     * View, and a false value is always forwarded.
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
