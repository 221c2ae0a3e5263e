/*
 * Opens the leaderboard as a team member, on the team board held in frgScoreListTeam. It checks
 * the all-time ranking, then moves to the monthly tab and applies the topic filter. The filter
 * must change the monthly board while leaving the all-time board as it was. A tap on a team row
 * must then open that team's profile.
 */
package com.zalvavik.whitelabel.leaderboard;

import static org.junit.Assert.assertEquals;

import com.zalvavik.whitelabel.R;
import com.zalvavik.whitelabel.reward.RewardTestCase;
import com.zalvavik.whitelabel.ui.LeaderboardActivity;
import com.zalvavik.whitelabel.ui.TeamProfileActivity;
import com.zalvavik.whitelabel.ui.adapter.LeaderboardPagerAdapter;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** H3: a team member opens the leaderboard from home on the team board, her team's position below; a row opens the team. */
public class TeamLeaderboardTest extends RewardTestCase {

	@Test
	public void viewTeamLeaderboard() throws Exception {
		LeaderboardActivity vBoard = fromHome("alice@example.com", "secret1", "leaderboard", LeaderboardActivity.class).get();
		LeaderboardPagerAdapter vTabs = tabs(vBoard, R.id.frgScoreListTeam);
		assertEquals("Teams", vBoard.getSupportActionBar().getTitle());
		waitFor("the team board", () -> shown(vTabs.getFrgAllTime()).contains("Green"));
		// There are three teams in rank, name and points order, then the own-team line. The
		// member's team is at rank 2 with 30 points, and the third team shows no points.
		assertEquals("1 Blue 77 2 Red 30 3 Green 2 Red 30", shown(vTabs.getFrgAllTime()));

		tap(screen(vBoard), "This month");
		waitFor("this month's board", () -> shown(vTabs.getFrgMonthly()).contains("Green"));
		// The monthly text before filtering is kept so the wait below can tell when the filtered
		// board has replaced it.
		String vMonth = shown(vTabs.getFrgMonthly());
		// The topic filter acts on the tab shown.
		find(screen(vBoard), v -> v.getId() == R.id.topicFilter).performClick();
		// The filter opens an alert dialog; the topic is tapped inside the dialog's list view.
		tap(ShadowAlertDialog.getLatestAlertDialog().getListView(), "Pre-season archive");
		waitFor("this month's board of the topic", () -> !shown(vTabs.getFrgMonthly()).equals(vMonth));
		// The all-time tab still shows the unfiltered board, so the filter acted only on the tab
		// that was shown.
		assertEquals("1 Blue 77 2 Red 30 3 Green 2 Red 30", shown(vTabs.getFrgAllTime()));
		// tap climbs from the text to its list row and sends an item click, and follow then starts
		// the screen the app asked for.
		tap(vTabs.getFrgAllTime().getView(), "Red");
		TeamProfileActivity vTeam = follow(TeamProfileActivity.class).get();
		waitFor("the team", () -> shown(screen(vTeam)).contains("Fast and fearless."));
	}
}
