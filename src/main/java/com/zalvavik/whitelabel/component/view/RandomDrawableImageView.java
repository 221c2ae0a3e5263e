package com.zalvavik.whitelabel.component.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.zalvavik.whitelabel.util.DisplayUtil;

import java.util.Random;

/**
 * Allows an ImageView to have its drawable be randomly selected from prefixed resources defined in XML.<br/>
 * For example, starfall_item1 - starfall_item5 in drawable dir and getting one randomly...
 */
public class RandomDrawableImageView extends AppCompatImageView {
    private static final String DELAY_RANDOMIZING_ATTR_NAME = "delayRandomizing";

    private static final String RANDOM_MIN_ATTR_NAME = "randomMin";
    private static final String RANDOM_MAX_ATTR_NAME = "randomMax";
    private static final String DRAWABLE_PREFIX_ATTR_NAME = "drawablePrefix";

    private int[] resourceIds;

    private boolean delayRandomizing;
    private int randomMin;
    private int randomMax;

    private AsyncImageViewHelper helper;

    /**
     * Source of the random drawable indices.
     */
    private Random random = new Random();

    public RandomDrawableImageView(Context context) {
        super(context);
        initializeHelper(context);
    }

    /**
     * @param context context
     * @param attrs   attrs
     */
    public RandomDrawableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initializeHelper(context);
        setRandomParameters(context, attrs);
    }

    /**
     * @param context      context
     * @param attrs        attrs
     * @param defStyleAttr defStyleAttr
     */
    public RandomDrawableImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initializeHelper(context);
        setRandomParameters(context, attrs);
    }

    private void initializeHelper(Context context) {
        helper = new AsyncImageViewHelper(this, DisplayUtil.DecodeSourceType.RESOURCE, context.getResources());
    }

    /**
     * Sets up the random parameters based on the xml attribute passed in.
     *
     * @param context Context
     * @param attrs   AttributeSet
     */
    public void setRandomParameters(final Context context, final AttributeSet attrs) {
        int resId;
        boolean delayRandomizingValue;
        // Attributes are read with a null namespace, so they must be written without a namespace
        // prefix in the layout XML. A resource reference takes precedence over a literal value.
        resId = attrs.getAttributeResourceValue(null, DELAY_RANDOMIZING_ATTR_NAME, 0);
        if (resId != 0) {
            delayRandomizingValue = context.getResources().getBoolean(resId);
        } else {
            delayRandomizingValue = attrs.getAttributeBooleanValue(null, DELAY_RANDOMIZING_ATTR_NAME, false);
        }
        setDelayRandomizing(delayRandomizingValue);

        int randomMinValue;
        resId = attrs.getAttributeResourceValue(null, RANDOM_MIN_ATTR_NAME, 0);
        if (resId != 0) {
            randomMinValue = context.getResources().getInteger(resId);
        } else {
            // Both min and max default to 1 when absent, which gives a single-entry range.
            randomMinValue = attrs.getAttributeIntValue(null, RANDOM_MIN_ATTR_NAME, 1);
        }
        setRandomMin(randomMinValue);

        int randomMaxValue;
        resId = attrs.getAttributeResourceValue(null, RANDOM_MAX_ATTR_NAME, 0);
        if (resId != 0) {
            randomMaxValue = context.getResources().getInteger(resId);
        } else {
            randomMaxValue = attrs.getAttributeIntValue(null, RANDOM_MAX_ATTR_NAME, 1);
        }
        setRandomMax(randomMaxValue);

        String randomDrawablePrefixValue;
        resId = attrs.getAttributeResourceValue(null, DRAWABLE_PREFIX_ATTR_NAME, 0);
        if (resId != 0) {
            randomDrawablePrefixValue = context.getString(resId);
        } else {
            randomDrawablePrefixValue = attrs.getAttributeValue(null, DRAWABLE_PREFIX_ATTR_NAME);
        }
        // Without a prefix, resourceIds stays null: onDraw then picks nothing, and
        // setRandomDrawable would throw when indexing it.
        if (randomDrawablePrefixValue != null) {
            initalizeResourceIds(context, randomDrawablePrefixValue, randomMinValue, randomMaxValue);
        }
    }

    /**
     * Initializes the resource ids given the prefix and min max ranges.
     *
     * @param context      Context
     * @param prefix       name/prefix of the drawable resources
     * @param randomMinInt minimum value of the random
     * @param randomMaxInt maxmimum value of the random
     */
    public void initalizeResourceIds(final Context context, final String prefix, final int randomMinInt, final int randomMaxInt) {
        int index = 0; // needs to be 0 based and prefix based would most likely be 1 based
        // Inclusive range: min 1 and max 5 gives 5 slots, for names prefix1 through prefix5.
        int arraySize = (randomMaxInt - randomMinInt) + 1;
        // initialize the array
        resourceIds = new int[arraySize];
        // Slot i holds the resource prefix plus (i + min), so the array is zero-based whatever min
        // is.
        for (index = 0; index < arraySize; index++) {
            String resourceName = prefix + (index + randomMinInt);
            // getIdentifier returns 0 for a name that does not exist, and that 0 is stored as is.
            int resourceId = context.getResources().getIdentifier(resourceName, "drawable", context.getPackageName());
            resourceIds[index] = resourceId;
        }
    }

    /**
     * @param newDelRan delay randomizing
     */
    public void setDelayRandomizing(final boolean newDelRan) {
        this.delayRandomizing = newDelRan;
    }

    /**
     * @param newMinR random min
     */
    public void setRandomMin(final int newMinR) {
        this.randomMin = newMinR;
    }

    /**
     * @param newMaxR random max
     */
    public void setRandomMax(final int newMaxR) {
        this.randomMax = newMaxR;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // When delayRandomizing is set, nothing is picked here and the caller must use
        // setRandomDrawable instead. Otherwise a new drawable is picked on every draw pass, once
        // there are drawables to pick from (a view without a prefix has none).
        if (!delayRandomizing && resourceIds != null) {
            helper.setResourceId(resourceIds[getRandomInt()]);
            helper.fetch(getMeasuredWidth(), getMeasuredHeight());
        }
    }

    /**
     * Loads synchronously through setImageResource, bypassing the async helper.
     */
    public void setRandomDrawable() {
        setImageResource(resourceIds[getRandomInt()]);
    }

    /**
     * From the random min & max range, retrieve a random index.
     *
     * @return result int
     */
    private int getRandomInt() {
        if (isInEditMode()) {
            // Layout previews always show the last drawable, so the preview stays deterministic.
            return resourceIds.length - 1;
        }
        // This uses the current randomMin/randomMax fields, so changing them after the array is
        // built can yield indices outside resourceIds. A range of zero or less makes nextInt
        // throw.
        int range = (randomMax - randomMin) + 1;
        return random.nextInt(range);
    }
}
