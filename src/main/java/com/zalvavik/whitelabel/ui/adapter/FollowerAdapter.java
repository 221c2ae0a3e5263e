/*
 * Binds follower rows from MultiMap items: photo, name, a follow/following button and a points
 * label. Row state comes from keys read in order in the constructor, plus two transient flags,
 * FOLLOW_PROCESSING and FOLLOW_PERFORMED, which callers set through hideFollowButton and
 * updateFollowStatus. Each of those methods calls notifyDataSetChanged. The next getView applies
 * the flag to the button and removes it, so a flag affects one bind only. Two boolean resources,
 * read once at class initialisation, gate the button.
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
import com.zalvavik.whitelabel.util.ComponentUtil;
import com.zalvavik.whitelabel.util.DisplayUtil;

import java.util.List;

public class FollowerAdapter extends GTListAdapter {

    /**
     * Item keys that carry a one-bind button state; getView reads them and then removes them.
     */
    public static final String FOLLOW_PERFORMED = "followPerformed";
    public static final String FOLLOW_PROCESSING = "followProcessing";

    /**
     * Read once when the class is initialised, through the application context, so every adapter
     * instance shares the same values.
     */
    public static final boolean SHOW_FOLLOW_BTN = App.getContext().getResources().getBoolean(
            R.bool.setting_user_allow_follow);
    public static final boolean FOLLOWER_ENABLED = App.getContext().getResources().getBoolean(
            R.bool.setting_enable_follower);

    /**
     * Column keys shared by all instances: each constructor reassigns them from fields.getNext(),
     * and the order of those calls must match the order of names the sequence yields.
     */
    public static String ID;
    public static String NAME;
    public static String PHOTO_SMALL;
    public static String PHOTO_LARGE;
    public static String FOLLOWED;
    public static String POINTS;

    private int placeholderProfileResId;
    private int btnFollowBgResId;
    private int btnFollowingBgResId;
    private View.OnClickListener onClickListener;

    public FollowerAdapter(Context context, int layoutList, List<MultiMap> items,
            String[] projection, View.OnClickListener onClickListener) {
        super(context, layoutList, items, projection);

        this.onClickListener = onClickListener;

        placeholderProfileResId = R.drawable.placeholder_user_avatar;
        btnFollowBgResId = R.drawable.btn_cta_rounded;
        btnFollowingBgResId = R.drawable.btn_cta_down_rounded;

        ID = fields.getNext();
        NAME = fields.getNext();
        PHOTO_SMALL = fields.getNext();
        PHOTO_LARGE = fields.getNext();
        FOLLOWED = fields.getNext();
        POINTS = fields.getNext();
    }

    @Override
    protected View setupView(int position, View row, ViewGroup parent) {
        row = super.setupView(position, row, parent);

        // The follow button gets the caller's listener; getView tags it with the position, so the
        // listener can tell which item was clicked.
        ComponentUtil.setOnClickListener(ViewHolder.get(row, R.id.btUserFollow), onClickListener);
        return row;
    }

    @Override
    public View getView(int position, View row, ViewGroup parent) {
        if ((row = super.getView(position, row, parent)) == null) return null;

        final MultiMap item = items.get(position);

        ImageView photo = ViewHolder.get(row, R.id.imgUserFollowPhoto);
        TextView txtName = ViewHolder.get(row, R.id.txtUserFollowName);
        TextView btFollow = ViewHolder.get(row, R.id.btUserFollow);
        TextView txtScore = ViewHolder.get(row, R.id.txtUserFollowPoints);

        if (photo != null) {
            photo.setClipToOutline(true);
            String imageUrl;
            imageUrl = item.getString(PHOTO_SMALL);
            if (!TextUtils.isEmpty(imageUrl))
                DisplayUtil.bindUrlImage(photo, imageUrl, placeholderProfileResId, context);
            photo.setTag(position);
        }
        if (txtName != null) {
            txtName.setText(item.getString(NAME));
            txtName.setTag(position);
        }
        if (btFollow != null && FOLLOWER_ENABLED) {
            btFollow.setTag(position);

            // The button shows only when following is allowed and the item carries a FOLLOWED
            // value. Followed items get the following background and label, and others the follow
            // ones. The progress view takes the same visibility as the button.
            if (SHOW_FOLLOW_BTN && item.containsKey(FOLLOWED)) {
                final boolean followed = item.getBoolean(FOLLOWED);
                final int followBgResId = followed ? btnFollowingBgResId : btnFollowBgResId;
                final int followStringResId = followed ? R.string.txt_userprofile_btn_following
                        : R.string.txt_userprofile_btn_follow;

                btFollow.setBackgroundResource(followBgResId);
                btFollow.setText(res.getString(followStringResId));
                btFollow.setVisibility(View.VISIBLE);
                ViewHolder.get(row, R.id.prgUserFollow).setVisibility(View.VISIBLE);
            } else {
                btFollow.setVisibility(View.INVISIBLE);
                ViewHolder.get(row, R.id.prgUserFollow).setVisibility(View.INVISIBLE);
            }

            // Set by hideFollowButton. It hides the button for this bind only, because the flag is
            // removed here, so a later rebind shows the button again by the rules above.
            if (item.getBoolean(FOLLOW_PROCESSING)) {
                btFollow.setVisibility(View.INVISIBLE);
                item.remove(FOLLOW_PROCESSING);
            }

            // Set by updateFollowStatus. It forces the button visible even when the branch above
            // hid it, then clears the flag.
            if (item.getBoolean(FOLLOW_PERFORMED)) {
                btFollow.setVisibility(View.VISIBLE);
                item.remove(FOLLOW_PERFORMED);
            }
        }

        // Only shown when points exist; otherwise hidden, so a reused row drops the points it held.
        if (item.get(POINTS) != null) {
            txtScore.setText(item.getString(POINTS) + " " + App.getContext().getString(R.string.points_lowercase));
            txtScore.setVisibility(View.VISIBLE);
        } else {
            txtScore.setVisibility(View.GONE);
        }

        return row;
    }

    public void hideFollowButton(int position) {
        // Marks the item as in progress and redraws, so the next getView hides its follow button.
        final MultiMap item = (MultiMap) getItem(position);

        item.putBoolean(FOLLOW_PROCESSING, true);
        notifyDataSetChanged();
    }

    /**
     * Ends the in-progress state and marks the follow as done. With flipFollowing true and a
     * FOLLOWED value present, it inverts that value: followed true becomes false, so the next bind
     * shows the follow label and background.
     */
    public void updateFollowStatus(int position, boolean flipFollowing) {
        final MultiMap item = (MultiMap) getItem(position);

        item.remove(FOLLOW_PROCESSING);

        item.putBoolean(FOLLOW_PERFORMED, true);

        if (flipFollowing && item.containsKey(FOLLOWED)) {
            item.putBoolean(FOLLOWED, !item.getBoolean(FOLLOWED));
        }

        notifyDataSetChanged();
    }
}
