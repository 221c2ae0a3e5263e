package com.zalvavik.whitelabel.component.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Non-pressed state-rebellious imageButton. * --- May be used if you have an imagebutton overlaying another
 */
public class RebelliousImageButton extends TintableImageButton {

    public RebelliousImageButton(Context context) {
        super(context);
    }

    public RebelliousImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RebelliousImageButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * A press is swallowed while the parent view is pressed, so the parent's pressed overlay wins.
     * Unpressing always passes through to super.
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
