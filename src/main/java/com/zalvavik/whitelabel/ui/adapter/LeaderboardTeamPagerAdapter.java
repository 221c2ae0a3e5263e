/*
 * Same three-tab leaderboard pager, but each tab is a team leaderboard fragment built with the
 * team id and both flags given to the constructor. It declares its own fragment fields, which hide
 * the parent's, and overrides the getters to return them. The parent's fields stay null for this
 * class.
 */
package com.zalvavik.whitelabel.ui.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.zalvavik.whitelabel.ui.LeaderboardTeamFragment;

public class LeaderboardTeamPagerAdapter extends LeaderboardPagerAdapter {

    LeaderboardTeamFragment frgAllTime, frgMonthly, frgDaily;
    private String teamId;
    private boolean showGroup, teamMode;

    public LeaderboardTeamPagerAdapter(FragmentManager fm, String teamId, boolean teamMode, boolean showGroup) {
        super(fm);

        this.teamId = teamId;
        this.teamMode = teamMode;
        this.showGroup = showGroup;
    }

    @Override
    protected Fragment createItem(int position) {
        Fragment fragment = null;

        switch (position) {
            case 0: {
                // settings is applied before withFilter on every tab, so the monthly and daily
                // tabs differ from all time only by the filter.
                frgAllTime = new LeaderboardTeamFragment().settings(teamMode, teamId, showGroup);
                fragment = frgAllTime;
            }
            break;
            case 1: {
                frgMonthly = new LeaderboardTeamFragment().settings(teamMode, teamId, showGroup)
                        .withFilter("monthly");
                fragment = frgMonthly;
            }
            break;
            case 2: {
                frgDaily = new LeaderboardTeamFragment().settings(teamMode, teamId, showGroup)
                        .withFilter("daily");
                fragment = frgDaily;
            }
            break;
        }

        return fragment;
    }

    @Override
    public LeaderboardTeamFragment getFrgAllTime() {
        return frgAllTime;
    }

    @Override
    public LeaderboardTeamFragment getFrgDaily() {
        return frgDaily;
    }

    @Override
    public LeaderboardTeamFragment getFrgMonthly() {
        return frgMonthly;
    }
}
