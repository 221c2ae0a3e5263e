/*
 * Shows a team or group leaderboard as a list. The team id and mode flags set through the chained
 * setters decide the request parameters, the row layout and whether a tapped row opens a team
 * profile. Responses are reshaped so team rows fill the user-board slot the parent displays, and
 * refresh and topic-filter requests go through the pager's static LeaderboardUtil when one is set.
 */
package com.zalvavik.whitelabel.ui;

import android.content.Context;

import com.zalvavik.whitelabel.R;
import com.zalvavik.whitelabel.component.model.MultiMap;
import com.zalvavik.whitelabel.constant.C;
import com.zalvavik.whitelabel.gtbase.GTListAdapter;
import com.zalvavik.whitelabel.ui.adapter.LeaderboardAdapter;
import com.zalvavik.whitelabel.ui.adapter.TeamLeaderboardAdapter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LeaderboardTeamFragment extends LeaderboardFragment {

    private boolean teamMode;
    private String teamId;
    private boolean groupMode;

    /**
     * Configure the leaderboard fragment to show the proper leaderboard
     * (group, team, etc)
     *
     * @param teamId      ID of team to view leaderboard for
     * @param teamMode    should show leaderboard of teams
     * @param inGroupMode should show leaderboard of users in group
     */
    public LeaderboardTeamFragment settings(boolean teamMode, String teamId,
                                            boolean inGroupMode) {
        this.teamId = teamId;
        this.teamMode = teamMode;
        this.groupMode = inGroupMode;
        return this;
    }

    public LeaderboardTeamFragment withTeamId(String teamId) {
        this.teamId = teamId;
        return this;
    }

    public LeaderboardTeamFragment inTeamMode(boolean isInTeamMode) {
        this.teamMode = isInTeamMode;
        return this;
    }

    public LeaderboardTeamFragment inGroupMode(boolean isInGroupMode) {
        this.groupMode = isInGroupMode;
        return this;
    }

    @Override
    public void onAttach(Context context) {
        // Assigned before super.onAttach, so the context field is already set while the parent's
        // attach code runs.
        this.context = context;
        super.onAttach(context);
    }

    @Override
    public void displayData(MultiMap response) {
        // move a TEAM_BOARD list into the user board slot
        if (response.containsKey(TeamLeaderboardAdapter.TEAM_BOARD)) {
            response.putList(LeaderboardAdapter.USER_BOARD, response.getList(TeamLeaderboardAdapter.TEAM_BOARD));
            // Removing the original key leaves one copy of the list, under USER_BOARD, for the
            // parent to display.
            response.remove(TeamLeaderboardAdapter.TEAM_BOARD);
        }

        if (response.containsKey(TeamLeaderboardAdapter.TOPICS)) {
            // The static flag is read by the pager whenever it installs a listener, so a pager
            // that takes over later also shows the filter.
            LeaderboardTeamPagerFragment.topicFilterEnabled = true;
            showTopicFilter();
        }

        super.displayData(response);
    }

    @Override
    protected String[] getDataProjectionArray() {
        return getStringArray(R.array.projection_get_leaderboard_team_list);
    }

    @Override
    protected GTListAdapter getNewAdapter(List<MultiMap> data) {
        // Both row layouts use the team-list projection; only group mode switches to the group row
        // layout.
        return new TeamLeaderboardAdapter(parent, groupMode ? R.layout.score_group_list_item : R.layout.score_list_item,
                data, getDataProjectionArray());
    }

    @Override
    protected void onListItemSelected(MultiMap item) {
        // Taps do nothing in group mode or on a row without a team id; any other row opens that
        // team's profile.
        if (groupMode) return;

        String teamId = item.getString(TeamLeaderboardAdapter.TEAM_ID);
        if (teamId == null) return;
        gotoActivity(TeamProfileActivity.class,
                TeamProfileActivity.generateParameterBundle(teamId));
    }

    @Override
    protected Map<String, String> getIdentificationParameters() {
        Map<String, String> params = new HashMap<>();
        // False flags and a null team id are left out, not sent empty; teamMode true, groupMode
        // false and no team id give one entry, the team parameter set to "true".
        if (teamId != null) params.put(C.connection.url.param.teamId, teamId);
        if (teamMode) params.put(C.connection.url.param.team, "true");
        if (groupMode) params.put(C.connection.url.param.group, "true");
        return params;
    }

    @Override
    public LeaderboardTeamFragment withFilter(String filter) {
        this.filter = filter;
        resetFlags();
        return this;
    }

    @Override
    protected void refreshFragment() {
        // With no pager listener set, as after its pager cleared it in onDestroy, the refresh
        // request is dropped.
        if (LeaderboardTeamPagerFragment.leaderboardListener != null) LeaderboardTeamPagerFragment.leaderboardListener.setRefresh(true);
    }

    @Override
    protected void showTopicFilter() {
        if (LeaderboardTeamPagerFragment.leaderboardListener != null) LeaderboardTeamPagerFragment.leaderboardListener.setShowTopicFilter(true);
    }

}
