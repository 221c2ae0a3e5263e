/*
 * Hosts the leaderboard tabs in a pager and keeps each tab's list current. Choosing a tab records
 * its index and refreshes that tab's fragment. A static LeaderboardUtil built in onCreate sends
 * refresh and topic-filter requests to whichever tab is recorded. Tab indices map to adapter
 * fragments as 0 all-time, 1 monthly and 2 daily, and curPage is the state that links the page
 * listener to those callbacks.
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
import com.zalvavik.whitelabel.util.LeaderboardUtil;

public class LeaderboardPagerFragment extends GTPagerFragment {
    /**
     * Static, so it can be reached without a reference to this pager; each onCreate replaces it,
     * so the callbacks reach the pager instance created last.
     */
    protected static LeaderboardUtil leaderboardListener;
    /**
     * Index of the tab last recorded by the page listener; starts at 0, the all-time tab, and is
     * read by the refresh and filter callbacks.
     */
    private int curPage = 0;

    /**
     * The adapter must be a LeaderboardPagerAdapter, since every callback below casts
     * getmPagerAdapter() to that type.
     */
    @Override
    public GTPagerAdapter getNewAdapter(FragmentManager fragmentManager) {
        return new LeaderboardPagerAdapter(fragmentManager);
    }

    @Override
    public void customizeSlidingTabLayout(SlidingTabLayout mSlidingTabLayout) {
        super.customizeSlidingTabLayout(mSlidingTabLayout);

        mSlidingTabLayout.setSelectedIndicatorColors(getResources().getColor(R.color.tab_highlight));
        // Selecting a tab both records it and refreshes it. For example, swiping to index 1 sets
        // curPage to 1 and refreshes the monthly fragment; an index outside 0 to 2 leaves curPage
        // unchanged.
        getmPager().addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int i) {
                LeaderboardPagerAdapter leaderboardPagerAdapter = (LeaderboardPagerAdapter) getmPagerAdapter();
                switch (i) {
                    case 2:
                        curPage = 2;
                        // A null getter result is skipped, so a tab whose fragment the adapter has
                        // not supplied only has its index recorded.
                        if (leaderboardPagerAdapter.getFrgDaily() != null) {
                            leaderboardPagerAdapter.getFrgDaily().refresh();
                        }
                        break;
                    case 1:
                        curPage = 1;
                        if (leaderboardPagerAdapter.getFrgMonthly() != null) {
                            leaderboardPagerAdapter.getFrgMonthly().refresh();
                        }
                        break;
                    case 0:
                        curPage = 0;
                        if (leaderboardPagerAdapter.getFrgAllTime() != null) {
                            leaderboardPagerAdapter.getFrgAllTime().refresh();
                        }
                        break;
                }
            }

            @Override
            public void onPageScrolled(int i, float v, int i2) {
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Overwrites any earlier instance in the static field, so an older pager's callbacks are
        // no longer reached through it.
        leaderboardListener = new LeaderboardUtil();
        leaderboardListener.setLeaderboardRefreshListener(new LeaderboardUtil.LeaderboardRefreshListener() {
            @Override
            public void onRefresh(boolean refresh) {
                LeaderboardPagerAdapter leaderboardPagerAdapter = (LeaderboardPagerAdapter) getmPagerAdapter();
                // Acts only on a true flag once the adapter exists, and refreshes just the
                // recorded tab, so with curPage 2 only the daily fragment reloads.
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
                // Does nothing while the pager has no view. Showing the filter makes it visible
                // and wires its tap; hiding sets it to GONE, so it takes no space.
                if (getView() != null) {
                    final View topicFilterView = getView().findViewById(R.id.topicFilter);
                    final TextView filterText = (TextView) getView().findViewById(R.id.topicFilterTxt);

                    if (showFilter) {
                        topicFilterView.setVisibility(View.VISIBLE);
                        topicFilterView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The tab is read at tap time, so after a switch from tab 0 to tab
                                // 1 a tap builds the monthly fragment's topic list into
                                // filterText.
                                LeaderboardPagerAdapter leaderboardPagerAdapter = (LeaderboardPagerAdapter) getmPagerAdapter();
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
    }
}
