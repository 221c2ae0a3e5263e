/*
 * Hosts up to three leaderboard fragments (players, teams and groups) from one layout and switches
 * between them through the options menu. The intent extras give a team id and whether team and
 * group views are shown; they are unpacked before super.onCreate, so the fields are set before the
 * base class runs. Each showFragment call records which swap item belongs to the view now shown
 * and invalidates the menu, and onCreateOptionsMenu then hides that item together with any view
 * that is turned off.
 */
package com.zalvavik.whitelabel.ui;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.zalvavik.whitelabel.R;
import com.zalvavik.whitelabel.api.APIConnector;
import com.zalvavik.whitelabel.component.model.MultiMap;
import com.zalvavik.whitelabel.gtbase.GTListActivity;
import com.zalvavik.whitelabel.ui.exception.NegligentParentException;

public class LeaderboardActivity extends GTListActivity {

    //view indices
    public static final int PLAYERS = 0;
    public static final int TEAMS = 1;
    /**
     * Equals 3, one slot for each of the indexes PLAYERS 0, TEAMS 1 and GROUPS 2.
     */
    private static final int FRAGMENT_COUNT = TEAMS + 2;
    public static final int GROUPS = 2;
    //param keys
    private static final String TEAM_ID = "score.teamId";
    private static final String SHOW_TEAMS = "score.showTeams";
    private static final String SHOW_GROUPS = "score.showGroups";

    //params
    protected String teamId;
    protected boolean showTeams;
    protected boolean showGroups;
    
    /**
     * Stays 0 until showFragment is called with a known index, and while it is 0
     * onCreateOptionsMenu hides no group for it.
     */
    private int menuGroupToHide;

    @Override
    protected String getAnalyticsScreenName() {
        switch (getScopeType()) {
            case BUNDLE:
                return getString(R.string.analytics_key_view_project_leaderboard_summary);
            default:
                return null;
        }
    }

    public static Bundle generateParameterBundle(APIConnector.ListScope scopeType, String scopeId, String teamId, boolean withTeams) {
        return generateParameterBundle(scopeType, scopeId, teamId, withTeams, false);
    }

    public static Bundle generateParameterBundle(APIConnector.ListScope scopeType, String scopeId, String teamId, boolean withTeams, boolean withGroups) {
        Bundle params = GTListActivity.generateParameterBundle(scopeType, scopeId);

        // A null team id or "0" is left out of the bundle, so unpackParamBundle reads null and
        // onCreate opens the PLAYERS view.
        if (teamId != null && !teamId.equals("0")) {
            params.putString(TEAM_ID, teamId);
        }
        params.putBoolean(SHOW_TEAMS, withTeams);
        params.putBoolean(SHOW_GROUPS, withGroups);

        return params;
    }

    @Override
    protected boolean unpackParamBundle(Bundle params) {
        boolean b = super.unpackParamBundle(params);

        // The fields are read only when the base class accepts the bundle and the bundle is not
        // null; otherwise they keep their current values.
        if (b) {
            if (params != null) {
                teamId = params.getString(TEAM_ID);
                showTeams = params.getBoolean(SHOW_TEAMS);
                showGroups = params.getBoolean(SHOW_GROUPS);
            }
        }

        return b;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Uses the same keys as generateParameterBundle.
        if (teamId != null) {
            outState.putString(TEAM_ID, teamId);
        }
        outState.putBoolean(SHOW_TEAMS, showTeams);
        outState.putBoolean(SHOW_GROUPS, showGroups);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        unpackParamBundle(getIntent().getExtras());

        super.onCreate(savedInstanceState);

        // With a team id the teams view opens first, otherwise the players view.
        showFragment(teamId != null ? TEAMS : PLAYERS, false, true);
    }

    @Override
    public void showFragment(int fragmentIdx, boolean addToBackStack, boolean allowStateLoss) {
        super.showFragment(fragmentIdx, addToBackStack, allowStateLoss);

        // For an unknown index the title stays 0 and the action bar title is left unchanged, and
        // menuGroupToHide keeps its previous value.
        int titleResId = 0;
        switch (fragmentIdx) {
            case PLAYERS:
                titleResId = R.string.title_leaderboard_player;
                menuGroupToHide = R.id.mnuGrp_swap_to_players;
                break;
            case TEAMS:
                titleResId = R.string.title_leaderboard_team;
                menuGroupToHide = R.id.mnuGrp_swap_to_teams;
                break;
            case GROUPS:
                titleResId = R.string.title_leaderboard_group;
                menuGroupToHide = R.id.mnuGrp_swap_to_groups;
                break;
        }
        if (titleResId > 0) {
            setABTitle(getString(titleResId));
        }

        // Rebuilds the menu so onCreateOptionsMenu hides the swap item for the view just shown.
        supportInvalidateOptionsMenu();
    }

    @Override
    protected void setupFragments(FragmentManager fm) {
        super.setupFragments(fm);

        this.setContentView(R.layout.score_list);

        // Replaces whatever the base class put in fragments with a three-slot array filled from
        // the score_list layout.
        fragments = new Fragment[FRAGMENT_COUNT];

        //get references to fragments
        fragments[PLAYERS] = fm.findFragmentById(R.id.frgScoreListUser);

        //get the pager if there is one.
        fragments[TEAMS] = fm.findFragmentById(R.id.frgScoreListTeam);
        fragments[GROUPS] = fm.findFragmentById(R.id.frgScoreListGroup);

        // The teams and groups fragments are configured only when teams are shown, and only when
        // the layout supplies a LeaderboardTeamPagerFragment for that slot.
        if (showTeams) {
            if (fragments[TEAMS] instanceof LeaderboardTeamPagerFragment) {
                // Without a team id the teams pager runs in team mode; with one it is set up for
                // that team.
                if (teamId == null) {
                    ((LeaderboardTeamPagerFragment) fragments[TEAMS]).inTeamMode(true);
                } else {
                    ((LeaderboardTeamPagerFragment) fragments[TEAMS]).settings(true, teamId, false);
                }
            }
            
            if (showGroups && fragments[GROUPS] instanceof LeaderboardTeamPagerFragment) {
                ((LeaderboardTeamPagerFragment) fragments[GROUPS]).settings(false, teamId, true);
            }
        }

    }

    @Override
    public void onListItemSelected(MultiMap dataItemMap) throws NegligentParentException {
        // Selecting a list item at this level is rejected by throwing NegligentParentException.
        throw new NegligentParentException();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_score, menu);

        // For example, showing players with showTeams true and no team id hides the players item
        // and the groups item, leaving only the teams item.
        if (menuGroupToHide > 0) {
            menu.setGroupVisible(menuGroupToHide, false);
        }
        if (!showTeams){
        	menu.setGroupVisible(R.id.mnuGrp_swap_to_teams, false);
        } 
        // Groups need both a team id and showGroups; either missing hides the groups item.
        if (teamId==null || !showGroups){
        	menu.setGroupVisible(R.id.mnuGrp_swap_to_groups, false);
        } 
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case R.id.option_players:
                showFragment(PLAYERS, false, true);
                return true;
            case R.id.option_teams:
                showFragment(TEAMS, false, true);
                return true;
            case R.id.option_groups:
                showFragment(GROUPS, false, true);
                break;
        }

        return super.onOptionsItemSelected(item);
    }
}
