/*
 * Supplies the pages of a team leaderboard pager: each page is a new LeaderboardTeamFragment
 * configured with the same team id and team and group modes, and the pages differ only by the
 * filter added.
 */
package com.zalvavik.whitelabel.ui.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.zalvavik.whitelabel.ui.LeaderboardTeamFragment;

public class TeamScorePagerAdapter extends LeaderboardPagerAdapter
{

    private String teamId;

    private boolean teamMode;

    private boolean groupMode;

	public TeamScorePagerAdapter(final FragmentManager fm, final String teamId, final boolean teamMode,
			 final boolean groupMode)
	{
		super(fm);
		this.teamId = teamId;
		this.teamMode = teamMode;
		this.groupMode = groupMode;
	}


	@Override
	protected Fragment createItem(final int position)
	{
		// Position 0 adds no filter, 1 adds "monthly" and 2 adds "daily"; any other position
		// yields null.
		switch (position)
		{
		case 0:
			return new LeaderboardTeamFragment()
					.settings(teamMode, teamId, groupMode);
		case 1:
			return new LeaderboardTeamFragment()
					.settings(teamMode, teamId, groupMode)
					.withFilter("monthly");
		case 2:
			return new LeaderboardTeamFragment()
					.settings(teamMode, teamId, groupMode)
					.withFilter("daily");
		default:
			return null;
		}
	}
}
