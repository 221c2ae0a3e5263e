/*
 * Binds leaderboard rows, each either a separator or a ranked user with photo, name, optional
 * description and points. Column keys are static and resolved once at class load from two
 * projection arrays, so all instances share them. getView switches between the separator and score
 * layouts and stops early for separators and for ranks of zero or below. Otherwise it sizes the
 * rank text by digit count, shows a crown for first place and fills in the user details. isEnabled
 * keeps separator rows from being selectable.
 */
package com.zalvavik.whitelabel.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvavik.whitelabel.R;
import com.zalvavik.whitelabel.component.model.MultiMap;
import com.zalvavik.whitelabel.component.model.ProjectionList;
import com.zalvavik.whitelabel.component.model.ViewHolder;
import com.zalvavik.whitelabel.gtbase.GTListAdapter;
import com.zalvavik.whitelabel.util.DisplayUtil;

import java.util.List;

public class LeaderboardAdapter extends GTListAdapter {
    /**
     * Flag key on items that marks a separator row; read through isSeparator.
     */
    public static final String SEPARATOR = "score.isSeparator";

    // get_leaderboard_single_item
    public static final String ALIAS;
    public static final String USER_ID;
    public static final String NAME;
    public static final String DESCRIPTION;
    public static final String PHOTO_LRG;
    public static final String PHOTO_SML;
    public static final String POINTS;
    public static final String RANK;

    // get_leaderboard
    public static final String MAIN_BOARD;
    public static final String TOPICS;
    public static final String TOPICS_ID;
    public static final String TOPICS_TITLE;
    public static final String USER_BOARD;

    static {
        // Keys are taken in array order, so these getNext calls must follow the order of the
        // resource array.
        ProjectionList user = new ProjectionList(R.array.projection_get_leaderboard_single_item);
        ALIAS = user.getNext();
        USER_ID = user.getNext();
        NAME = user.getNext();
        DESCRIPTION = user.getNext();
        PHOTO_LRG = user.getNext();
        PHOTO_SML = user.getNext();
        POINTS = user.getNext();
        RANK = user.getNext();

        ProjectionList leaderboard = new ProjectionList(R.array.projection_get_leaderboard);
        MAIN_BOARD = leaderboard.getNext();
        // Unlike MAIN_BOARD, these are taken by fixed index, so entries 9 to 12 of the array must
        // stay at those positions.
        TOPICS = leaderboard.get(9);
        TOPICS_ID = leaderboard.get(10);
        TOPICS_TITLE = leaderboard.get(11);
        USER_BOARD = leaderboard.get(12);
    }

    private static final int PLACEHOLDER_PROFILE_RES_ID = R.drawable.placeholder_user_avatar;

    public LeaderboardAdapter(Context context,
            int layoutList, List<MultiMap> items, String[] projection) {
        super(context, layoutList, items, projection, false);
    }

    @Override
    public View getView(int position, View row, ViewGroup parent) {
        // inflate view
        if ((row = super.getView(position, row, parent)) == null) return null;

        // get the item
        final MultiMap item = items.get(position);

        // clip the profile picture container
        View scoreBackground = row.findViewById(R.id.clipScoreUser);
        scoreBackground.setClipToOutline(true);

        // check if this is separator
        boolean isSeparator = isSeparator(item);

        // find associated views
        View scoreLayout = ViewHolder.get(row, R.id.ltScore);
        View separatorLayout = ViewHolder.get(row, R.id.imgSeparator);

        // show either the score or the separator
        if (scoreLayout != null && separatorLayout != null) {
            // Both are hidden first so a reused row never shows both, then exactly one is made
            // visible.
            scoreLayout.setVisibility(View.GONE);
            separatorLayout.setVisibility(View.GONE);

            (isSeparator ? separatorLayout : scoreLayout).setVisibility(View.VISIBLE);
        }

        // no more work if this is separator
        if (isSeparator) {
            return row;
        }

        // rank
        final int rank = item.getInt(RANK);
        // An unranked item, rank zero or below, shows neither score nor separator.
        if (rank <= 0) {
            if (scoreLayout != null) {
                scoreLayout.setVisibility(View.GONE);
            }
            return row;
        }

        // setup rank number
        final TextView rankTextView = ViewHolder.get(row, R.id.txtScoreRank);
        if (rankTextView != null) {
            int textSizePixel;
            // Text shrinks as the rank grows: rank 99 uses the largest size, 150 or 9999 the
            // medium one, and 10000 the smallest.
            if (rank <= 99) {
                textSizePixel = res.getDimensionPixelSize(R.dimen.txt_rank_size_largest);
            } else if (rank <= 9999) {
                textSizePixel = res.getDimensionPixelSize(R.dimen.txt_rank_size_medium);
            } else {
                textSizePixel = res.getDimensionPixelSize(R.dimen.txt_rank_size_smallest);
            }
            // The dimension is already in pixels, so COMPLEX_UNIT_PX keeps setTextSize from
            // scaling it again.
            rankTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizePixel);
            rankTextView.setText(String.valueOf(rank));
        }

        // crown for the first rank
        final View crown = ViewHolder.get(row, R.id.imgScoreCrown);
        if (crown != null) {
            // Set both ways, so a reused row loses the crown when its rank is not 1.
            crown.setVisibility(rank == 1 ? View.VISIBLE : View.GONE);
        }

        // get profile picture url
        ImageView imgScorePic = (ImageView) ViewHolder.get(row, R.id.imgScoreUser);
        String profilePicUrl = item.getString(PHOTO_SML);

        if (imgScorePic != null) {
            // Without a URL the placeholder is set directly, so a reused row does not keep another
            // user's photo.
            if (!TextUtils.isEmpty(profilePicUrl)) {
                DisplayUtil.bindUrlImage(imgScorePic, profilePicUrl, PLACEHOLDER_PROFILE_RES_ID, context);
            } else {
                imgScorePic.setImageDrawable(res.getDrawable(PLACEHOLDER_PROFILE_RES_ID));
            }
        }

        // set name
        TextView txtScoreName = ViewHolder.get(row, R.id.txtScoreUserName);
        if (txtScoreName != null) {
            txtScoreName.setText(item.getString(NAME));
        }

        // set desc
        TextView txtScoreDesc = ViewHolder.get(row, R.id.txtScoreUserDescription);
        String scoreDesc = item.getString(DESCRIPTION);
        // An empty or missing description collapses its view, so the row closes up.
        if (TextUtils.isEmpty(scoreDesc)) {
            txtScoreDesc.setVisibility(View.GONE);
        } else {
            txtScoreDesc.setVisibility(View.VISIBLE);
        }

        if (txtScoreDesc != null) {
            txtScoreDesc.setText(scoreDesc);
        }

        // Points show only when present and above zero; 0 or a missing key hides the container.
        boolean hasPoint = item.containsKey(POINTS) && item.getInt(POINTS) > 0;
        View pointsContainer = ViewHolder.get(row, R.id.ltScorePoints);
        if (pointsContainer != null) {
            pointsContainer.setVisibility(hasPoint ? View.VISIBLE : View.GONE);
        }
        if (hasPoint) {
            TextView scorePoints = ViewHolder.get(row, R.id.txtScorePoints);
            if (scorePoints != null) {
                scorePoints.setText(String.valueOf(item.getInt(POINTS)));
            }
        }


        return row;
    }

    @Override
    public boolean isEnabled(int position) {
        MultiMap item = items.get(position);
        // Null items count as enabled; only separator items are disabled, so the list ignores taps
        // on them.
        return item == null || !isSeparator(item);
    }

    private boolean isSeparator(int position) {
        return isSeparator(items.get(position));
    }

    private boolean isSeparator(MultiMap item) {
        return item != null && item.getBoolean(SEPARATOR);
    }
}
