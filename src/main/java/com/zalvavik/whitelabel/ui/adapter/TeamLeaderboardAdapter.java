/*
 * Binds team leaderboard rows, where each item is either a separator or a score row. A score row
 * shows the rank with a size chosen by digit count, a crown for rank 1, the team image, the name,
 * and points when they are above zero. Its key names are static finals loaded once from two
 * projection arrays in a static block. isSeparator drives both which layout shows and which rows
 * isEnabled lets the user select.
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
import com.zalvavik.whitelabel.util.ComponentUtil;
import com.zalvavik.whitelabel.util.DisplayUtil;

import java.util.List;

@SuppressWarnings("all")
public class TeamLeaderboardAdapter extends GTListAdapter {

    private static final int PLACEHOLDER_PROFILE_RES_ID = R.drawable.placeholder_user_avatar;
	/**
	 * MultiMap key whose boolean value marks a row as a separator.
	 */
	public static final String SEPARATOR = "score.isSeparator";

    public static final String IMAGE;
    public static final String TEAM_ID;
    public static final String NAME;
    public static final String POINTS;
    public static final String RANK;

	public static final String MAIN_BOARD;
	public static final String TOPICS;
	public static final String TOPICS_ID;
	public static final String TOPICS_TITLE;

	public static final String TEAM_BOARD;

    static {
        // The first five keys come in order from the single-team score projection.
        ProjectionList proj = new ProjectionList(R.array.projection_get_score_team_single_item);

        IMAGE = proj.getNext();
        TEAM_ID = proj.getNext();
        NAME = proj.getNext();
        POINTS = proj.getNext();
        RANK = proj.getNext();

		// MAIN_BOARD is the first key of the team leaderboard projection. The topic and team-board
		// keys are read by fixed index from the same array.
		proj = new ProjectionList(R.array.projection_get_leaderboard_team_list);
		MAIN_BOARD = proj.getNext();

		TOPICS = proj.get(6);
		TOPICS_ID = proj.get(7);
		TOPICS_TITLE = proj.get(8);

		TEAM_BOARD = proj.get(9);
    }


    public TeamLeaderboardAdapter(Context context, int rowLytId, List<MultiMap> items, String[] projection) {
        // Passes false as a fifth argument to the base constructor, unlike the four-argument form
        // used by the other adapters.
        super(context, rowLytId, items, projection, false);
    }

    @Override
    public View getView(int pos, View convertView, ViewGroup parent) {
        convertView = super.getView(pos, convertView, parent);
        if (convertView == null) return null;

        MultiMap item = this.items.get(pos);
		
		boolean isSeparator = this.isSeparator(item);

		convertView.findViewById(R.id.clipScoreUser).setClipToOutline(true);
		
		View lltScore = ViewHolder.get(convertView, R.id.ltScore);
		View imgSeparator = ViewHolder.get(convertView, R.id.imgSeparator);
		
		// Both parts are hidden, then exactly one is shown again, so a recycled row cannot show
		// both the separator and the score layout.
		if (lltScore != null && imgSeparator != null) {
			lltScore.setVisibility(View.GONE);
			imgSeparator.setVisibility(View.GONE);
			
			(isSeparator ? imgSeparator : lltScore).setVisibility(View.VISIBLE);
		}
		
		if (isSeparator) {
			return convertView;
		}
		
        // Rank
        int rank = item.getInt(TeamLeaderboardAdapter.RANK);
		// A rank of zero or below hides the score layout and skips all further binding for the
		// row.
		if (rank <= 0) {
			if (lltScore != null) {
				lltScore.setVisibility(View.GONE);
			}
			return convertView;
		}
		else {
			TextView txtScoreRank = (TextView) ViewHolder.get(convertView, R.id.txtScoreRank);
			if (txtScoreRank != null) {
				// Rank 1 to 99 uses the largest size, 100 to 9999 the medium size, and anything
				// higher the smallest. For example, rank 150 gets the medium size and rank 12000
				// the smallest.
				txtScoreRank.setTextSize(TypedValue.COMPLEX_UNIT_PX, (rank <= 99 ? this.res.getDimensionPixelSize(R.dimen.txt_rank_size_largest) : ((rank <= 9999) ? this.res.getDimensionPixelSize(R.dimen.txt_rank_size_medium) : this.res.getDimensionPixelSize(R.dimen.txt_rank_size_smallest))));
				
				txtScoreRank.setText(String.valueOf(rank));
			}
			
			View imgScoreCrown = ViewHolder.get(convertView, R.id.imgScoreCrown);
			if (imgScoreCrown != null) {
				// The crown is set in both directions, so a recycled row loses it unless the rank
				// is exactly 1.
				imgScoreCrown.setVisibility(rank == 1 ? View.VISIBLE : View.GONE);
			}
		}

		// Icon
		ImageView iconView = (ImageView) ViewHolder.get(convertView, R.id.imgScoreUser);
		String iconName = item.getString(TeamLeaderboardAdapter.IMAGE);

		if (iconView != null) {
            if (!TextUtils.isEmpty(iconName)) {
                DisplayUtil.bindUrlImage(iconView, iconName, TeamLeaderboardAdapter.PLACEHOLDER_PROFILE_RES_ID, this.context);
            }
			else {
				iconView.setImageDrawable(this.res.getDrawable(TeamLeaderboardAdapter.PLACEHOLDER_PROFILE_RES_ID));
			}
		}
        
        // Name
        TextView userName = (TextView) ViewHolder.get(convertView, R.id.txtScoreUserName);
        if (userName != null) {
        	userName.setText(item.getString(TeamLeaderboardAdapter.NAME));
        }
        
        // Description
        TextView userDesc = (TextView) ViewHolder.get(convertView, R.id.txtScoreUserDescription);
        // The description view is always hidden for team rows.
        ComponentUtil.setVisibility(userDesc, View.GONE);
        
        // Points
        boolean hasPoints = false;
        int points = 0;
        if (item.containsKey(TeamLeaderboardAdapter.POINTS)) {
        	points = item.getInt(TeamLeaderboardAdapter.POINTS);
        	// Points show only when the key exists and the value is above zero. For example, a
        	// stored value of 0 hides the points layout, just as a missing key does.
        	hasPoints = (points > 0);
        }
        
        View lytScorePoints = ViewHolder.get(convertView, R.id.ltScorePoints);
        if (lytScorePoints != null) {
        	lytScorePoints.setVisibility(hasPoints ? View.VISIBLE : View.GONE);
        }
        if (hasPoints) {
        	TextView scorePoints = (TextView) ViewHolder.get(convertView, R.id.txtScorePoints);
        	if (scorePoints != null) {
        		scorePoints.setText(String.valueOf(points));
        	}
        }
        
        return convertView;
    }

	@Override
	public boolean isEnabled(int position) {
		MultiMap item = this.items.get(position);
		
		// Separator rows cannot be selected. A null item counts as enabled.
		return item == null || !this.isSeparator(item);
	}
	
	private boolean isSeparator(int position) {
		MultiMap item = this.items.get(position);
		
		return this.isSeparator(item);
	}
	
	private boolean isSeparator(MultiMap item) {
		// False for a null item or one without a true separator flag.
		return item != null && item.getBoolean(TeamLeaderboardAdapter.SEPARATOR);
	}
}
