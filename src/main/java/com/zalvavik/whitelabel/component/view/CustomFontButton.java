/*
 * Button that adds nothing to AppCompatButton: each of its three constructors passes its arguments
 * straight to the matching super constructor, so it inflates and styles exactly like that button.
 */
package com.zalvavik.whitelabel.component.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

/**
 * Base button of the custom-font views; RebelliousButton builds on it.
 */
public class CustomFontButton extends AppCompatButton {

    public CustomFontButton(Context context) {
        super(context);
    }

    public CustomFontButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomFontButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
