/*
 * Supplies three leaderboard fragments (all time, monthly and daily) with matching tab titles. It
 * keeps a reference to each fragment it creates, so callers can reach them through the getters.
 */
package com.zalvavik.whitelabel.ui.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.zalvavik.whitelabel.R;
import com.zalvavik.whitelabel.component.App;
import com.zalvavik.whitelabel.gtbase.GTPagerAdapter;
import com.zalvavik.whitelabel.ui.LeaderboardFragment;

public class LeaderboardPagerAdapter extends GTPagerAdapter {
    /**
     * Resolved once at class initialisation; their count sets getCount, and their order must match
     * the positions in createItem.
     */
    private static final String[] TITLES = new String[]{
            App.getContext().getString(R.string.title_leaderboard_all_time),
            App.getContext().getString(R.string.title_leaderboard_monthly),
            App.getContext().getString(R.string.title_leaderboard_daily)
    };
    LeaderboardFragment frgAllTime, frgMonthly, frgDaily;

    public LeaderboardPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    protected Fragment createItem(int position) {
        // Positions other than 0, 1 and 2 return null. Each call makes a new fragment and replaces
        // the stored reference for that position.
        Fragment fragment = null;
        switch (position) {
            case 0: {
                frgAllTime = new LeaderboardFragment();
                fragment = frgAllTime;
            }
            break;
            case 1: {
                frgMonthly = new LeaderboardFragment().withFilter("monthly");
                fragment = frgMonthly;
            }
            break;
            case 2: {
                frgDaily = new LeaderboardFragment().withFilter("daily");
                fragment = frgDaily;
            }
            break;
        }

        return fragment;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Positions at or past the title count return null.
        if (position < getCount()) {
            return TITLES[position];
        }
        return null;
    }

    @Override
    public int getCount() {
        return TITLES.length;
    }

    /**
     * Returns null until createItem has built the fragment for position 0.
     */
    public LeaderboardFragment getFrgAllTime() {
        return frgAllTime;
    }

    public LeaderboardFragment getFrgDaily() {
        return frgDaily;
    }

    public LeaderboardFragment getFrgMonthly() {
        return frgMonthly;
    }
}
