/*
 * Binds topic rows from MultiMap items into list cells. For each row it chooses the action
 * button's text, colour, accessibility description and position tag from the joined, expired,
 * unlockable and private flags, and sizes a progress bar from completed versus total challenges.
 * The constructor reads the field-name keys in a fixed order, and every later lookup depends on
 * that order. setupView only wires the shared external click listener onto the action button,
 * while getView fills the row for its position. updateJoinedStatus and updateProgress change the
 * backing item in place and refresh the list, so the next getView shows the change.
 */
package com.zalvavik.whitelabel.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvavik.whitelabel.R;
import com.zalvavik.whitelabel.component.model.MultiMap;
import com.zalvavik.whitelabel.component.model.ViewHolder;
import com.zalvavik.whitelabel.gtbase.GTListAdapter;
import com.zalvavik.whitelabel.util.DisplayUtil;
import com.zalvavik.whitelabel.util.TextUtil;

import java.util.List;

/**
 * Class extended from GTListAdapter
 * In this case it is used to show TopicFragment's data
 */
@SuppressWarnings("rawtypes")
public class TopicAdapter extends GTListAdapter {

    // Field names constants
    public static String ID, TITLE, DESCRIPTION, EXPIRED_AT, CREATED_AT, BANNER, ICON, PRIVATE, UNLOCKABLE, EXPIRED,
            CHALLENGE_NO, CLAIM_NO, PLAYER_NO, JOINED, CHALLENGE_COMPLETED;

    // Placeholders and text buttons to be loaded from resources
    private int placeholderGameResId, placeholderGameNoPhotoResId,
            btnGameStartTextResId, btnGameContinueTextResId,
            btnGameCompletedTextResId, btnGameExpiredTextResId, btnGameLockedTextResId,
            btnCtaColorResId, btnInactiveColorResId;

    /**
     * Attached in setupView to each row's action button only; the title, banner and base views
     * never receive it.
     */
    private View.OnClickListener onClickListener;   // To handle external onClick callbacks

    public TopicAdapter(final Context context, final int layoutResId, final List<MultiMap> list,
            final String[] fieldNames, View.OnClickListener onClickListener) {

        super(context, layoutResId, list, fieldNames);
        this.onClickListener = onClickListener;

        // Placeholders and text buttons
        placeholderGameResId = R.drawable.placeholder_banner_image_loading;
        placeholderGameNoPhotoResId = R.drawable.placeholder_game_banner;
        btnGameStartTextResId = R.string.txt_topic_btn_start;
        btnGameContinueTextResId = R.string.txt_topic_btn_continue;
        btnGameCompletedTextResId = R.string.txt_topic_btn_completed;
        btnGameExpiredTextResId = R.string.txt_topic_btn_expired;
        btnGameLockedTextResId = R.string.txt_topic_btn_locked;
        btnCtaColorResId = R.color.btn_cta;
        btnInactiveColorResId = R.color.btn_inactive;

        // Field names initialization
        ID = fields.getNext();
        // The keys are static, so they are shared by every TopicAdapter instance and each
        // construction reassigns them; they are read in this exact order from the inherited fields
        // sequence, so reordering these lines changes which key each constant holds.
        TITLE = fields.getNext();
        DESCRIPTION = fields.getNext();
        EXPIRED_AT = fields.getNext();
        CREATED_AT = fields.getNext();
        BANNER = fields.getNext();
        ICON = fields.getNext();
        PRIVATE = fields.getNext();
        UNLOCKABLE = fields.getNext();
        EXPIRED = fields.getNext();
        CHALLENGE_NO = fields.getNext();
        CLAIM_NO = fields.getNext();
        PLAYER_NO = fields.getNext();
        JOINED = fields.getNext();
        CHALLENGE_COMPLETED = fields.getNext();
    }

    @Override
    @SuppressWarnings("unchecked")
    protected View setupView(final int position, final View convertView, final ViewGroup parent) {

        View rowView = super.setupView(position, convertView, parent);

        // Only the action button receives the external click listener
        Button btnAction = ViewHolder.get(rowView, R.id.btGItemCta);

        // A layout without the btGItemCta view simply gets no listener.
        if (btnAction != null)
            btnAction.setOnClickListener(onClickListener);

        return rowView;
    }

    @Override
    @SuppressWarnings("unchecked")
    public View getView(final int position, final View convertView, final ViewGroup parent) {

        View rowView = super.getView(position, convertView, parent);

        // If view is null it is not necessary to keep on
        if (rowView == null)
            return null;

        final MultiMap item = items.get(position);
        final boolean joined = item.getBoolean(JOINED);
        // The UNLOCKABLE value acts as a lock flag below: when true, and the topic is neither
        // joined nor expired, the button shows the locked text.
        final boolean unlocked = item.getBoolean(UNLOCKABLE);
        final boolean expired = item.getBoolean(EXPIRED);

        // Position tag is just set if topic is joined
        View lltBase = ViewHolder.get(rowView, R.id.lltGItemBase);
        if (lltBase != null && joined)
            lltBase.setTag(position);

        // Handling title and description
        TextView txtTitle = ViewHolder.get(rowView, R.id.txtGItemTitle);
        TextView txtDescription = ViewHolder.get(rowView, R.id.txtGItemDescription);
        if (txtTitle != null) {
            txtTitle.setText(item.getString(TITLE));
            txtTitle.setTag(position);
        }
        if (txtDescription != null) {
            String description = item.getString(DESCRIPTION);
            // TextUtils.isEmpty treats null and "" alike and hides the view; VISIBLE is set
            // explicitly so a GONE left on a reused row is undone.
            if (!TextUtils.isEmpty(description)) {
                txtDescription.setText(description);
                TextUtil.setLinkableText(txtDescription, description);
                txtDescription.setTag(position);
                txtDescription.setVisibility(View.VISIBLE);
            } else
                txtDescription.setVisibility(View.GONE);
        }

        // Sets the Topic image in ImageView
        ImageView imgBanner = ViewHolder.get(rowView, R.id.imgGItemBanner);

        if (imgBanner != null) {
            // The loading placeholder is shown first so a reused row does not keep the previous
            // row's banner while the new URL loads; the same placeholder is handed to
            // bindUrlImage.
            imgBanner.setImageDrawable(res.getDrawable(placeholderGameResId));

            final String imageURL = item.getString(BANNER, true);
            if (!TextUtils.isEmpty(imageURL)) {
                DisplayUtil.bindUrlImage(imgBanner, imageURL, placeholderGameResId, context);
                imgBanner.setTag(position);
            }
    	    else
    	    	imgBanner.setImageDrawable(res.getDrawable(placeholderGameNoPhotoResId));
        }

        // Handling action button and KPIs
        final int challengeNo = item.getInt(CHALLENGE_NO);
        final int challengeComp = item.getInt(CHALLENGE_COMPLETED);
        // Equal counts mean every challenge is done, and 0 of 0 also counts, so a joined topic
        // with no challenges shows the completed text.
        final boolean hasCompChallenges = (challengeComp == challengeNo);

        // Progress bar
        View lltBarBase = ViewHolder.get(rowView, R.id.lltProgressBar);
        TextView txtBarText = ViewHolder.get(rowView, R.id.txtProgressBarText);
        if (lltBarBase != null && txtBarText != null)
        {
            // For example, 3 of 4 completed on a display 1080 pixels wide gives 0.75 × (1080 − 64)
            // = 762 pixels.
            int progressBarWidth = getProgressBarWidth(challengeComp, challengeNo);
            // The layout params are changed in place, so requestLayout is needed for the new width
            // to be applied.
            lltBarBase.getLayoutParams().width = progressBarWidth;
            lltBarBase.requestLayout();
            txtBarText.setText(challengeComp + "/" + challengeNo + " " + res.getString(R.string.txt_topic_kpi_challenges));
        }

        // Button CTA
        Button btnAction = ViewHolder.get(rowView, R.id.btGItemCta);
        if (btnAction != null) {

            final boolean isPrivate = item.getBoolean(PRIVATE);

            // Setting button text and tag
            btnAction.setBackgroundResource(btnCtaColorResId);
            // The active colour is restored first because only the expired and locked branches set
            // the inactive one, and the button may come from a recycled row.
            btnAction.setTag(null);

            // Precedence is joined, then expired, then locked or private, then start. Only joined
            // and start rows get a position tag, and that tag is how the listener finds the row;
            // it is cleared first, so a reused expired or locked row carries no other row's tag.
            if (joined) {
                // Completion changes only the label and description of a joined row; both joined
                // variants keep the position tag.
                if (hasCompChallenges) {
                    btnAction.setText(btnGameCompletedTextResId);
                    btnAction.setContentDescription(res.getString(R.string.contentdesc_topic_completed));
                }
                else {
                    btnAction.setText(btnGameContinueTextResId);
                    btnAction.setContentDescription(res.getString(R.string.contentdesc_topic_continue));
                }
                btnAction.setTag(position);
            }
            else if (expired) {
                btnAction.setText(btnGameExpiredTextResId);
                btnAction.setBackgroundResource(btnInactiveColorResId);
                btnAction.setContentDescription(res.getString(R.string.contentdesc_topic_expired));
            }
            else if (unlocked || isPrivate) {
                btnAction.setText(btnGameLockedTextResId);
                btnAction.setBackgroundResource(btnInactiveColorResId);
                btnAction.setContentDescription(res.getString(R.string.contentdesc_topic_locked));
            }
            else {
                btnAction.setText(btnGameStartTextResId);
                btnAction.setContentDescription(res.getString(R.string.contentdesc_topic_startnow));
                btnAction.setTag(position);
            }
        }

        return rowView;
    }

    /**
     * Divides progress by max in double precision, scales the result by the default display width
     * less 64 pixels and truncates toward zero. With max 0, a zero progress gives NaN, which casts
     * to 0, while a positive progress gives infinity, which casts to Integer.MAX_VALUE.
     */
    public int getProgressBarWidth(int progress, int max){
    	return (int) (((double)progress/max) * (((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth() - 64));
    }

    /**
     * Inverts the stored JOINED flag rather than setting it, and only when joined is true and the
     * item already has that key; a false argument leaves the item untouched but still refreshes
     * the list.
     */
    public void updateJoinedStatus(final int position, final boolean joined) {
        MultiMap item = (MultiMap) getItem(position);
        if (joined && item.containsKey(JOINED))
            item.putBoolean(JOINED, !item.getBoolean(JOINED));
        notifyDataSetChanged();
    }

    /**
     * Adds one to the completed count when the key exists; for example, 2 of 3 becomes 3 of 3,
     * which widens the bar to full and turns a joined row's button to the completed text. The
     * refresh happens either way.
     */
    public void updateProgress(final int position) {
        MultiMap item = (MultiMap) getItem(position);
        if (item.containsKey(CHALLENGE_COMPLETED))
            item.putInt(CHALLENGE_COMPLETED, item.getInt(CHALLENGE_COMPLETED) + 1);
        notifyDataSetChanged();
    }
}
