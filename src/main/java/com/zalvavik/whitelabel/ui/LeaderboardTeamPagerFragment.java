/*
 * Hosts the team or group leaderboard tabs and sends refresh and topic-filter requests from the
 * list fragments to the tab shown. Configuration setters store the team id and mode flags and call
 * recreateView, and getNewAdapter passes them to the tab adapter. Each pager builds one
 * LeaderboardUtil in onCreate, keeps it in ownListener and publishes it through the static
 * leaderboardListener. onResume and onHiddenChanged reinstall it when the pager becomes visible,
 * and onDestroy clears the static slot only if it still holds this pager's listener. Each install
 * reapplies the static topicFilterEnabled flag, which the list fragments set.
 */
package com.zalvavik.whitelabel.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.zalvavik.whitelabel.R;
import com.zalvavik.whitelabel.component.view.SlidingTabLayout;
import com.zalvavik.whitelabel.gtbase.GTPagerAdapter;
import com.zalvavik.whitelabel.gtbase.GTPagerFragment;
import com.zalvavik.whitelabel.ui.adapter.LeaderboardPagerAdapter;
import com.zalvavik.whitelabel.ui.adapter.LeaderboardTeamPagerAdapter;
import com.zalvavik.whitelabel.util.LeaderboardUtil;

/**
 * Pager fragment for leaderboard team views (i.e. group leaderboard, my team leaderboard)
 */
public class LeaderboardTeamPagerFragment extends GTPagerFragment {

    private boolean teamMode;
    private String teamId;
    private boolean groupMode;
    /**
     * Index of the selected tab, updated on every selection; only 0, 1 and 2 have a matching
     * fragment in the callbacks.
     */
    private int curPage = 0;

    /**
     * Shared with LeaderboardTeamFragment; the pager last created, shown or resumed installs its
     * own, and onDestroy clears it only while it is this pager's.
     */
    protected static LeaderboardUtil leaderboardListener;
    /**
     * The listener this pager created; comparing it with the static field tells whether this pager
     * still owns the slot.
     */
    private LeaderboardUtil ownListener;
    /**
     * Static, so it outlives any single pager and applies to whichever pager installs its listener
     * next.
     */
    protected static boolean topicFilterEnabled = false;

    /**
     * Configure the leaderboard fragment to show the proper leaderboard
     * (group, team, etc)
     *
     * @param teamId      ID of team to view leaderboard for
     * @param teamMode    should show leaderboard of teams
     * @param inGroupMode should show leaderboard of users in group
     */
    public LeaderboardTeamPagerFragment settings(boolean teamMode, String teamId,
                                            boolean inGroupMode) {
        this.teamMode = teamMode;
        this.teamId = teamId;
        this.groupMode = inGroupMode;
        recreateView();
        // The static listener here is whichever pager installed one last, possibly not this one;
        // pushing the current flag keeps that pager's filter view in step. withTeamId and
        // inGroupMode do not push it.
        if (leaderboardListener != null) {
            leaderboardListener.setShowTopicFilter(topicFilterEnabled);
        }
        return this;
    }

    public LeaderboardTeamPagerFragment inTeamMode(boolean isInTeamMode) {
        this.teamMode = isInTeamMode;
        recreateView();
        if (leaderboardListener != null) {
            leaderboardListener.setShowTopicFilter(topicFilterEnabled);
        }
        return this;
    }

    public LeaderboardTeamPagerFragment withTeamId(String teamId) {
        this.teamId = teamId;
        recreateView();
        return this;
    }

    public LeaderboardTeamPagerFragment inGroupMode(boolean isInGroupMode) {
        this.groupMode = isInGroupMode;
        recreateView();
        return this;
    }

    @Override
    public GTPagerAdapter getNewAdapter(FragmentManager fragmentManager) {
        // The tab fragments get the team id and mode flags through the adapter, read from the
        // fields as they stand when it is built.
        return new LeaderboardTeamPagerAdapter(fragmentManager, teamId, teamMode, groupMode);
    }

    @Override
    public void customizeSlidingTabLayout(SlidingTabLayout mSlidingTabLayout) {
        super.customizeSlidingTabLayout(mSlidingTabLayout);

        mSlidingTabLayout.setSelectedIndicatorColors(getResources().getColor(R.color.tab_highlight));
        // The selected tab is recorded, so refresh and the topic filter act on the tab shown.
        getmPager().addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int i) {
                // An index above 2 is recorded too, and the callbacks then do nothing until tab 0,
                // 1 or 2 is chosen.
                curPage = i;
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Made once per pager and kept as its own, so the newest pager receives the callbacks; a
        // pager shown or resumed again takes them back.
        if (ownListener == null) {
            leaderboardListener = new LeaderboardUtil();
            // The callbacks are bound to this pager instance, so they act on its curPage and
            // adapter, whichever fragment triggers them.
            leaderboardListener.setLeaderboardRefreshListener(new LeaderboardUtil.LeaderboardRefreshListener() {
                @Override
                public void onRefresh(boolean refresh) {
                    LeaderboardPagerAdapter leaderboardPagerAdapter = (LeaderboardPagerAdapter) getmPagerAdapter();
                    // With refresh true and an adapter present, only the fragment for curPage
                    // reloads; curPage 0 refreshes the all-time fragment and leaves monthly and
                    // daily alone.
                    if (refresh && leaderboardPagerAdapter != null) {
                        switch (curPage) {
                            case 2:
                                if (leaderboardPagerAdapter.getFrgDaily() != null) {
                                    leaderboardPagerAdapter.getFrgDaily().refresh();
                                }
                                break;
                            case 1:
                                if (leaderboardPagerAdapter.getFrgMonthly() != null) {
                                    leaderboardPagerAdapter.getFrgMonthly().refresh();
                                }
                                break;
                            case 0:
                                if (leaderboardPagerAdapter.getFrgAllTime() != null) {
                                    leaderboardPagerAdapter.getFrgAllTime().refresh();
                                }
                                break;
                        }
                    }
                }

                @Override
                public void showTopicFilter(boolean showFilter) {
                    // Skipped while the pager has no view. The click handler reads curPage at tap
                    // time, so it follows tab changes made after the filter was shown.
                    if (getView() != null) {
                        final View topicFilterView = getView().findViewById(R.id.topicFilter);
                        final TextView filterText = (TextView) getView().findViewById(R.id.topicFilterTxt);

                        if (showFilter) {
                            topicFilterView.setVisibility(View.VISIBLE);
                            topicFilterView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    LeaderboardTeamPagerAdapter leaderboardPagerAdapter = (LeaderboardTeamPagerAdapter) getmPagerAdapter();
                                    switch (curPage) {
                                        case 2:
                                            if (leaderboardPagerAdapter.getFrgDaily() != null) {
                                                leaderboardPagerAdapter.getFrgDaily().generateTopicList(filterText);
                                            }
                                            break;
                                        case 1:
                                            if (leaderboardPagerAdapter.getFrgMonthly() != null) {
                                                leaderboardPagerAdapter.getFrgMonthly().generateTopicList(filterText);
                                            }
                                            break;
                                        case 0:
                                            if (leaderboardPagerAdapter.getFrgAllTime() != null) {
                                                leaderboardPagerAdapter.getFrgAllTime().generateTopicList(filterText);
                                            }
                                            break;
                                    }
                                }
                            });
                        } else {
                            topicFilterView.setVisibility(View.GONE);
                        }
                    }
                }
            });
            // Stored after setup, so a later onCreate on this same instance skips the block and
            // does not take the static slot.
            ownListener = leaderboardListener;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // A hidden pager does not take the static slot on resume, leaving it with the pager being
        // shown.
        if (!isHidden()) {
            useOwnListener();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            useOwnListener();
        }
    }

    private void useOwnListener() {
        // Relies on onCreate having set ownListener. Reapplying topicFilterEnabled shows the
        // filter if a list fragment enabled it while another pager held the slot.
        leaderboardListener = ownListener;
        leaderboardListener.setShowTopicFilter(topicFilterEnabled);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Cleared so later calls from child fragments do nothing rather than reach a destroyed
        // pager's view; another live pager's listener stays.
        if (leaderboardListener == ownListener) {
            leaderboardListener = null;
        }
    }
}
