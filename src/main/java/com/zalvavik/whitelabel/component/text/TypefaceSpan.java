package com.zalvavik.whitelabel.component.text;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

import com.zalvavik.whitelabel.provider.TypefaceProvider;

/**
 * A span of which changes the span's typeface to the typeface provided from our
 * TypefaceProvider.
 */
public class TypefaceSpan extends MetricAffectingSpan {
    /** The typeface applied to the spanned text. */
    private Typeface mTypeface;

    /**
     * Load the {@link Typeface} by its identifier and set the span to it (using {@link TypefaceProvider}).
     *
     * @param context Passed on to {@link TypefaceProvider} together with 'typefaceAssetPathIdentifier'.
     * @param typefaceAssetPathIdentifier The identifier of the typeface to load.
     */
    public TypefaceSpan(Context context, String typefaceAssetPathIdentifier) {
        this(TypefaceProvider.getTypeface(context, typefaceAssetPathIdentifier));
    }

    /**
     * Load the {@link Typeface} by its identifier and set the span to it (using {@link TypefaceProvider}).
     *
     * @param typefaceAssetPathIdentifier The identifier of the typeface to load.
     */
    public TypefaceSpan(String typefaceAssetPathIdentifier) {
        this(TypefaceProvider.getTypeface(typefaceAssetPathIdentifier));
    }

    /**
     * Apply the given {@link Typeface} to a Span.
     *
     * @param typeface The font to use.
     */
    public TypefaceSpan(Typeface typeface) {
        mTypeface = typeface;
    }

    @Override
    public void updateMeasureState(TextPaint textPaint) {
        // Measurement must use the same typeface as drawing; otherwise widths are computed with
        // the old font and the drawn text overlaps or leaves gaps.
        textPaint.setTypeface(mTypeface);

        // The flag is ORed into the existing flags so that anti-aliasing and other flags already
        // on the paint are kept.
        textPaint.setFlags(textPaint.getFlags() | Paint.SUBPIXEL_TEXT_FLAG);
    }

    @Override
    public void updateDrawState(TextPaint textPaint) {
        // Mirrors updateMeasureState so that the drawn glyphs match the measured layout.
        textPaint.setTypeface(mTypeface);

        textPaint.setFlags(textPaint.getFlags() | Paint.SUBPIXEL_TEXT_FLAG);
    }

}
