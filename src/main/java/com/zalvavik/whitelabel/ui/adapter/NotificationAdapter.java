/*
 * Binds notification rows: a clipped sender photo, the message text in a bold or regular font by
 * read state, and the creation time. The constructor resolves the type names from string resources
 * and the column keys from fields.getNext(). All of these are static, so every new instance
 * overwrites them for all others.
 */
package com.zalvavik.whitelabel.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvavik.whitelabel.R;
import com.zalvavik.whitelabel.component.model.MultiMap;
import com.zalvavik.whitelabel.component.model.ViewHolder;
import com.zalvavik.whitelabel.component.view.CustomFontTextView;
import com.zalvavik.whitelabel.gtbase.GTListAdapter;
import com.zalvavik.whitelabel.util.DisplayUtil;

import java.util.List;

public class NotificationAdapter extends GTListAdapter {
    public static String ID;
    public static String USER_ID;
    public static String PHOTO_SMALL;
    public static String CONTENT;
    public static String CREATED_AT;
    public static String READ;
    public static String TYPE;
    public static String CHALLENGE_ID;
    public static String BUNDLE_ID;

    /**
     * Notification type names, taken from string resources each time an adapter is built.
     */
    public static String TYPE_USER;
    public static String TYPE_CLAIM;
    public static String TYPE_CHALLENGE;
    public static String TYPE_GAME;
    public static String TYPE_TEAM;

    private int placeholderProfileResId;
    private View.OnClickListener onClickListener;

    public NotificationAdapter(Context context, int layoutList, List<MultiMap> items,
                               String[] projection, View.OnClickListener onClickListener) {
        super(context, layoutList, items, projection);
        this.onClickListener = onClickListener;
        placeholderProfileResId = R.drawable.placeholder_user_avatar;

        TYPE_USER = res.getString(R.string.type_user);
        TYPE_CLAIM = res.getString(R.string.type_claim);
        TYPE_CHALLENGE = res.getString(R.string.type_challenge);
        TYPE_GAME = res.getString(R.string.type_game);
        TYPE_TEAM = res.getString(R.string.type_team);

        // Keys are read in this assignment order, which differs from the declaration order above;
        // the assignment order is the one that must match the sequence.
        ID = fields.getNext();
        USER_ID = fields.getNext();
        CHALLENGE_ID = fields.getNext();
        PHOTO_SMALL = fields.getNext();
        CONTENT = fields.getNext();
        CREATED_AT = fields.getNext();
        READ = fields.getNext();
        TYPE = fields.getNext();
        BUNDLE_ID = fields.getNext();
    }

    @Override
    protected View setupView(int position, View row, ViewGroup parent) {
        row = super.setupView(position, row, parent);

        return row;
    }

    @Override
    public View getView(int position, View row, ViewGroup parent) {
        if ((row = super.getView(position, row, parent)) == null) return null;

        final MultiMap item =  items.get(position);

        // Clipping is set on the container, so the photo is cut to the container's outline shape.
        row.findViewById(R.id.clipNotificationPhoto).setClipToOutline(true);
        ImageView imgNotificationPhoto = ViewHolder.get(row, R.id.imgNotificationPhoto);
        CustomFontTextView txtNotificationContent = ViewHolder.get(row, R.id.txtNotificationContent);
        TextView txtNotificationTime = ViewHolder.get(row, R.id.txtNotificationTime);

        if (imgNotificationPhoto != null) {
            String imageUrl = item.getString(PHOTO_SMALL);
            // Without a URL the placeholder is set explicitly, so a reused row does not keep a
            // previous sender's photo.
            if (!TextUtils.isEmpty(imageUrl)) {
                DisplayUtil.bindUrlImage(imgNotificationPhoto, imageUrl, placeholderProfileResId, context);
            } else {
                imgNotificationPhoto.setImageResource(placeholderProfileResId);
            }
            // Each view is tagged with the item's position, so a handler on it can find the item
            // again.
            imgNotificationPhoto.setTag(position);
        }
        if (txtNotificationContent != null) {
            txtNotificationContent.setText(item.getString(CONTENT));
            txtNotificationContent.setTag(position);

            // Unread items are bold and read ones regular, so a reused row does not stay bold.
            if (!item.getBoolean(READ)) {
                txtNotificationContent.setCustomFont(context, res.getString(R.string.font_default_bold));
            } else {
                txtNotificationContent.setCustomFont(context, res.getString(R.string.font_default));
            }
        }
        if (txtNotificationTime != null) {
            // CREATED_AT is shown as stored, without formatting.
            txtNotificationTime.setText(item.getString(CREATED_AT));
            txtNotificationTime.setTag(position);
        }

        return row;
    }
}
