/*
 * Binds each achievement row of a list. The constructor reads the five item keys from the given
 * field names into static fields, and getView uses them to read the large image URL, earned flag
 * and name from the row's MultiMap. Each row comes from the parent adapter and is then styled
 * here: the reward image is clipped to its outline, loaded from its URL, covered by a lock when
 * not earned, and captioned. Static alpha values let other code fade unearned rewards through
 * getRewardImageAlpha.
 */
package com.zalvavik.whitelabel.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvavik.whitelabel.R;
import com.zalvavik.whitelabel.component.App;
import com.zalvavik.whitelabel.component.model.MultiMap;
import com.zalvavik.whitelabel.component.model.ViewHolder;
import com.zalvavik.whitelabel.gtbase.GTListAdapter;
import com.zalvavik.whitelabel.util.DisplayUtil;

import java.util.List;

/**
 * Controller for the Achievements List Simple Adapter.
 */
public class AchievementAdapter extends GTListAdapter {
    /**
     * Static keys that every constructor call sets again, so the last adapter built decides them
     * for all code that reads them.
     */
    public static String EARNED;
    public static String ID;
    public static String IMAGE_LRG;
    public static String IMAGE_SML;
    public static String NAME;

    private int placeholderRewardResId = R.drawable.placeholder_reward_loading;
    private int rewardLockedResId = R.drawable.placeholder_reward_locked;

    /**
     * Read from the application resources when the class loads, so the App context must already
     * exist by then.
     */
    public static int IMAGE_ALPHA_FADED = App.getContext().getResources().getInteger(R.integer.alpha_faded);
    public static int IMAGE_ALPHA_NORMAL = App.getContext().getResources().getInteger(R.integer.alpha_normal);

    public AchievementAdapter(Context context, int layoutElementID, List<MultiMap> items, String[] fields,
                              View.OnClickListener listener) {
        super(context, layoutElementID, items, fields);

        // Populate keys
        EARNED = this.fields.getNext();
        ID = this.fields.getNext();
        IMAGE_LRG = this.fields.getNext();
        IMAGE_SML = this.fields.getNext();
        NAME = this.fields.getNext();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        // The parent may return no view, and that result is passed on unchanged.
        if (view == null) {
            return null;
        }
        view.findViewById(R.id.imgReward).setClipToOutline(true);

        // Instance variables
        ImageView imgReward = (ImageView) ViewHolder.get(view, R.id.imgReward);
        ImageView imgRewardLocked = (ImageView) ViewHolder.get(view, R.id.imgRewardLocked);
        TextView textView = (TextView) ViewHolder.get(view, R.id.txtRewardName);
        MultiMap item = items.get(position);

        if (imgReward != null) {
            boolean earned = item.getBoolean(EARNED);

            // Bind the display image
            String displayImage = item.getString(IMAGE_LRG);
            // A null or empty URL skips loading, so the view keeps whatever it already shows.
            if (!TextUtils.isEmpty(displayImage)) {
                DisplayUtil.bindUrlImage(imgReward, displayImage, placeholderRewardResId, context);
            }

            // The lock is hidden for earned items and shown again for unearned ones in reused rows.
            if (earned) {
                // Hide the lock icon
                imgRewardLocked.setVisibility(View.GONE);
            } else {
                imgRewardLocked.setVisibility(View.VISIBLE);
            }
        }
        if (textView != null) {
            textView.setText(item.getString(NAME));
        }

        return view;
    }

    /**
     * Returns the normal alpha for earned rewards and the faded one otherwise; both come from the
     * integer resources read at class load.
     */
    public static int getRewardImageAlpha(boolean earned) {
        return earned ? IMAGE_ALPHA_NORMAL : IMAGE_ALPHA_FADED;
    }
}
