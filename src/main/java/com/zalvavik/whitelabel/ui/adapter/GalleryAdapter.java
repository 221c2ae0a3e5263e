/*
 * Fills grid bucket elements with a claim's large image and its vote count, and keeps the vote
 * state in step with votes made elsewhere. Each element's image carries the claim id as a tag for
 * the click listener given at construction. A receiver subscribed to ClaimVoteCompleteEvent
 * toggles the matching item's vote through setClaimVoted, which changes the MultiMap in place and
 * redraws. subscribeToEvents and unsubscribeFromEvents should be called as a pair.
 */
package com.zalvavik.whitelabel.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvavik.whitelabel.R;
import com.zalvavik.whitelabel.broadcast.events.ClaimVoteCompleteEvent;
import com.zalvavik.whitelabel.broadcast.local.LocalEventBus;
import com.zalvavik.whitelabel.broadcast.local.LocalEventReceiver;
import com.zalvavik.whitelabel.component.model.MultiMap;
import com.zalvavik.whitelabel.component.model.ViewHolder;
import com.zalvavik.whitelabel.gtbase.GTBucketListAdapter;
import com.zalvavik.whitelabel.util.ComponentUtil;
import com.zalvavik.whitelabel.util.DisplayUtil;
import com.zalvavik.whitelabel.util.ParseUtil;

import java.lang.ref.WeakReference;
import java.util.List;

public class GalleryAdapter extends GTBucketListAdapter {
    /**
     * Keys shared by all instances and reassigned by every constructor in fields.getNext() order.
     */
    public static String IMG_SML;
    public static String IMG_MED;
    public static String IMG_LRG;
    public static String IMG_TYPE;
    public static String VIDEO_URL;
    public static String VIDEO_CONTAINER_URL;
    public static String VIDEO_THUMBNAIL;

    public static String ID;
    public static String LIKE_NO;
    public static String RATED_LIKE;

    public static String USER_ID;
    public static String USER_NAME;

    private View.OnClickListener onClickListener;
    private ClaimVoteCompleteEventReceiver claimVoteCompleteEventReceiver;


    public GalleryAdapter(Context context,
                          int rowLayout, List<MultiMap> items, String[] projection, View.OnClickListener onClickListener,
                          int bucketSize) {
        super(context, rowLayout, items, projection, bucketSize);
        this.onClickListener = onClickListener;
        claimVoteCompleteEventReceiver = new ClaimVoteCompleteEventReceiver(this);

        IMG_SML = fields.getNext();
        IMG_MED = fields.getNext();
        IMG_LRG = fields.getNext();
        IMG_TYPE = fields.getNext();
        VIDEO_URL = fields.getNext();
        VIDEO_CONTAINER_URL = fields.getNext();
        VIDEO_THUMBNAIL = fields.getNext();

        ID = fields.getNext();
        LIKE_NO =  fields.getNext();
        RATED_LIKE =  fields.getNext();

        USER_ID = fields.getNext();
        USER_NAME = fields.getNext();
    }


    @Override
    protected View newBucketElement(int position, MultiMap item, View row) {
        ImageView imageView = ViewHolder.get(row, R.id.imgGalleryItem);
        if (imageView != null) {
            // Cleared first, so a reused element does not show the previous claim's image while
            // the new one loads, or when this item has no URL.
            imageView.setImageDrawable(null);
            String url = item.getString(IMG_LRG, true);
            if (!TextUtils.isEmpty(url)) {
                DisplayUtil.bindUrlImage(imageView, url, 0, context);
            }
            // The parsed claim id is kept under key_id, so the click listener can tell which claim
            // was tapped.
            imageView.setTag(R.id.key_id, ParseUtil.parseIntUnsigned(item.getString(ID)));
        }
        TextView txtVoteCount = ViewHolder.get(row, R.id.txtVoteCount);
        if (txtVoteCount != null) {
            txtVoteCount.setText(String.valueOf(item.getInt(LIKE_NO)));
            // The icon left of the count follows RATED_LIKE: the voted icon when true, the plain
            // votes icon otherwise.
            txtVoteCount.setCompoundDrawablesWithIntrinsicBounds(
                    item.getBoolean(RATED_LIKE) ? R.drawable.gallery_btn_voted : R.drawable.gallery_btn_votes, 0, 0, 0);
        }
        return row;
    }

    @Override
    protected View setupBucketElement(int position, View row) {
        ComponentUtil.setOnClickListener(ViewHolder.get(row, R.id.imgGalleryItem), onClickListener);
        return row;
    }

    public void subscribeToEvents() {
        // Both calls go through the application context, so subscribe and unsubscribe reach the
        // bus the same way whichever context the adapter holds.
        LocalEventBus.getInstance(context.getApplicationContext()).subscribe(ClaimVoteCompleteEvent.class, claimVoteCompleteEventReceiver);
    }

    public void unsubscribeFromEvents() {
        LocalEventBus.getInstance(context.getApplicationContext()).unsubscribe(claimVoteCompleteEventReceiver);
    }

    public void setClaimVoted(String claimId) {
        // Resolves the id to an item and toggles it; the overload below ignores a null item.
        setClaimVoted(getItemById(claimId));
    }

    public void setClaimVoted(MultiMap claimData) {
        if (claimData != null) {
            int votesCount = claimData.getInt(LIKE_NO);
            // Toggles rather than sets: 5 votes and not rated becomes 6 and rated, while 6 and
            // rated becomes 5 and not rated.
            boolean rated = !claimData.getBoolean(RATED_LIKE);
            votesCount += rated ? 1 : -1;
            claimData.putInt(LIKE_NO, votesCount);
            claimData.putBoolean(RATED_LIKE, rated);
            notifyDataSetChanged();
        }
    }

    /**
     * Holds the adapter only weakly, so this receiver does not keep it alive; once the adapter is
     * collected, events are dropped.
     */
    private static class ClaimVoteCompleteEventReceiver extends LocalEventReceiver<ClaimVoteCompleteEvent> {

        private WeakReference<GalleryAdapter> adapterWeakReference;

        private ClaimVoteCompleteEventReceiver(GalleryAdapter galleryAdapter) {
            adapterWeakReference = new WeakReference<>(galleryAdapter);
        }

        @Override
        public void onEvent(ClaimVoteCompleteEvent eventPayload) {
            GalleryAdapter galleryAdapter = adapterWeakReference.get();
            if (galleryAdapter != null) {
                galleryAdapter.setClaimVoted(eventPayload.getClaimId());
            }
        }
    }
}
