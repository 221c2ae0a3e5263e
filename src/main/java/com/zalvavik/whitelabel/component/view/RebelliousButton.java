package com.zalvavik.whitelabel.component.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Non-pressed state-rebellious button.
 */
public class RebelliousButton extends CustomFontButton {

    public RebelliousButton(Context context) {
        super(context);
    }

    public RebelliousButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RebelliousButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * A press is ignored only while the parent is already pressed. Releases (false) always reach
     * super, so the button cannot get stuck pressed.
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
