/*
 * Holds two leaderboard flags and passes each change to a single registered listener, which is the
 * only way out of this class. With no listener set, the setters just store values, and nothing is
 * replayed when a listener is attached later.
 */
package com.zalvavik.whitelabel.util;

public class LeaderboardUtil {
    private boolean refresh = false;
    private boolean showTopicFilter = false;
    private LeaderboardRefreshListener leaderboardRefreshListener = null;

    public boolean isRefresh() {
        return refresh;
    }

    public boolean isShowTopicFilter() {
        return showTopicFilter;
    }

    public void setRefresh(boolean refresh) {
        this.refresh = refresh;
        // Only a true value notifies the listener; setting false clears the flag without any
        // callback.
        if (refresh) {
            triggerRefresh();
        }
    }

    public void setShowTopicFilter(boolean showTopicFilter) {
        this.showTopicFilter = showTopicFilter;
        // Unlike setRefresh, the listener hears every call here, including false.
        triggerShowTopicFilter();
    }

    public void setLeaderboardRefreshListener(LeaderboardRefreshListener leaderboardRefreshListener) {
        this.leaderboardRefreshListener = leaderboardRefreshListener;
    }

    public LeaderboardRefreshListener getLeaderboardRefreshListener() {
        return this.leaderboardRefreshListener;
    }

    private void triggerRefresh() {
        if (leaderboardRefreshListener != null) {
            leaderboardRefreshListener.onRefresh(refresh);
        }
    }

    private void triggerShowTopicFilter() {
        if (leaderboardRefreshListener != null) {
            leaderboardRefreshListener.showTopicFilter(showTopicFilter);
        }
    }

    public interface LeaderboardRefreshListener {
        void onRefresh(boolean refresh);
        void showTopicFilter(boolean show);
    }

}
