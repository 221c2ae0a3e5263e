/*
 * Image button that recolours its drawable with the colour list from C.button.tint for whatever
 * drawable state it is in. The tint is reapplied whenever the drawable state changes and after
 * each touch event. In layout-editor previews, tinting is skipped entirely.
 */
package com.zalvavik.whitelabel.component.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatImageButton;

import com.zalvavik.whitelabel.constant.C;

public class TintableImageButton extends AppCompatImageButton {

    private ColorStateList colorStateList;

    public TintableImageButton(Context context) {
        super(context);
        initializeColorStateList();
    }

    public TintableImageButton(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        initializeColorStateList();
    }

    public TintableImageButton(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
        initializeColorStateList();
    }

    private void initializeColorStateList() {
        if (isInEditMode()) {
            return;
        }

        // The colour list is left null in edit mode; updateTint returns early in edit mode, so the
        // null is never read there.
        colorStateList = C.button.tint;
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        updateTint();
    }

    private void updateTint() {
        if (isInEditMode()) {
            return;
        }

        // Picks the colour for the current state set, or 0 if no state matches. SRC_ATOP paints
        // that colour only over the drawable's visible pixels, so the drawable's alpha shape is
        // kept.
        setColorFilter(colorStateList.getColorForState(getDrawableState(), 0), PorterDuff.Mode.SRC_ATOP);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean result = super.onTouchEvent(event);
        // The tint is refreshed after super has handled the touch, so press changes made by super
        // are already in getDrawableState().
        updateTint();
        return result;
    }
}
