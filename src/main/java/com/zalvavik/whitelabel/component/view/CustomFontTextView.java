package com.zalvavik.whitelabel.component.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.zalvavik.whitelabel.provider.TypefaceProvider;

/**
 * TextView whose typeface can be switched to a font file from the assets' fonts/ folder.
 */
public class CustomFontTextView extends AppCompatTextView {

    public CustomFontTextView(Context context) {
        super(context);
    }

    public CustomFontTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomFontTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * @param fontName file name under assets/fonts/, e.g. the value of R.string.font_default_bold
     */
    public void setCustomFont(Context context, String fontName) {
        setTypeface(TypefaceProvider.getTypeface(context, fontName));
    }
}
