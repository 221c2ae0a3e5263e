/*
 * Fills the cells of a grid whose rows hold buckets of several achievements, through the bucket
 * adapter's two hooks. newBucketElement binds one item into a cell: it sets the placeholder first,
 * then loads the large image from its URL, sets the lock overlay from the earned flag and stores
 * the parsed id as a view tag. setupBucketElement attaches the shared click listener to the reward
 * image, where a listener can read that tag to tell which achievement was tapped. Item keys are
 * read from the field names in the same order as the list adapter.
 */
package com.zalvavik.whitelabel.ui.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.zalvavik.whitelabel.R;
import com.zalvavik.whitelabel.component.model.MultiMap;
import com.zalvavik.whitelabel.component.model.ViewHolder;
import com.zalvavik.whitelabel.gtbase.GTBucketListAdapter;
import com.zalvavik.whitelabel.util.ComponentUtil;
import com.zalvavik.whitelabel.util.DisplayUtil;
import com.zalvavik.whitelabel.util.ParseUtil;

import java.util.List;

public class AchievementGridAdapter extends GTBucketListAdapter {

    /**
     * Shared statics that each constructor overwrites, including calls through the header
     * subclass, so all grid adapters use the last key set.
     */
    public static String EARNED;
    public static String ID;
    public static String IMAGE_LRG;
    public static String IMAGE_SML;
    public static String NAME;

    private View.OnClickListener onClickListener;

    /**
     * Cached on first use by getPlaceholderDrawable and then reused for every cell.
     */
    private Drawable placeholderDrawable = null;

    public AchievementGridAdapter(Context context, int viewResourceId, List<MultiMap> items, String[] fields,
                                  View.OnClickListener l, int bucketSize) {
        super(context, viewResourceId, items, fields, bucketSize);
        this.onClickListener = l;

        // Populate keys
        EARNED = this.fields.getNext();
        ID = this.fields.getNext();
        IMAGE_LRG = this.fields.getNext();
        IMAGE_SML = this.fields.getNext();
        NAME = this.fields.getNext();
    }

    @Override
    protected View newBucketElement(int position, MultiMap item, View v) {
        // Views
        ImageView imgReward = (ImageView) ViewHolder.get(v, R.id.imgGridRewardItem);
        View imgRewardParent = (View) imgReward.getParent();
        // Clipping is set on the image's parent container, so the container's outline gives the
        // cell its shape.
        imgRewardParent.setClipToOutline(true);
        ImageView imgRewardLocked = (ImageView) ViewHolder.get(v, R.id.imgGridRewardItemLocked);

        if (imgReward != null) {
            // Bind the placeholder
            imgReward.setImageDrawable(getPlaceholderDrawable());

            // Field values
            boolean earned = item.getBoolean(EARNED);
            String displayImage = item.getString(IMAGE_LRG);
            if (!TextUtils.isEmpty(displayImage)) {
                // Bind the image
                DisplayUtil.bindUrlImage(imgReward, displayImage, R.drawable.placeholder_reward_loading, context);
            }
            // Like the list adapter, it hides the lock for earned items and shows it again for
            // unearned ones in reused cells.
            if (earned) {
                imgRewardLocked.setVisibility(View.GONE);
            } else {
                imgRewardLocked.setVisibility(View.VISIBLE);
            }
            // Add the ID
            imgReward.setTag(R.id.key_id, ParseUtil.parseIntUnsigned(item.getString(ID)));

        }

        return v;
    }

    @Override
    protected View setupBucketElement(int position, View v) {
        // The listener goes on the image view, the same view whose key_id tag identifies the item.
        View imgReward = ViewHolder.get(v, R.id.imgGridRewardItem);

        ComponentUtil.setOnClickListener(imgReward, onClickListener);

        return v;
    }

    /**
     * Loads the drawable lazily and gives the same instance to every cell instead of making a new
     * one on each bind.
     */
    private Drawable getPlaceholderDrawable() {
        if (placeholderDrawable == null) {
            placeholderDrawable = res.getDrawable(R.drawable.placeholder_reward_loading);
        }
        return placeholderDrawable;
    }

}
