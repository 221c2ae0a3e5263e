/*
 * Opens the leaderboard as a player without a team, so the player board and its frgScoreListUser
 * tabs are used. It first checks the exact all-time board, then taps the period tabs by their
 * visible labels and checks the monthly and daily boards.
 */
package com.zalvavik.whitelabel.leaderboard;

import static org.junit.Assert.assertEquals;

import android.view.View;

import com.zalvavik.whitelabel.R;
import com.zalvavik.whitelabel.ui.LeaderboardActivity;
import com.zalvavik.whitelabel.ui.adapter.LeaderboardPagerAdapter;
import com.zalvavik.whitelabel.reward.RewardTestCase;

import org.junit.Test;

/** H1: a player without a team opens the leaderboard from home: players ranked by points, then his own position; tabs by period. */
public class PlayerLeaderboardTest extends RewardTestCase {

	@Test
	public void viewPlayerLeaderboard() throws Exception {
		LeaderboardActivity vBoard = fromHome("frank@example.com", "secret6", "leaderboard", LeaderboardActivity.class).get();
		View vScreen = screen(vBoard);
		LeaderboardPagerAdapter vTabs = tabs(vBoard, R.id.frgScoreListUser);
		assertEquals("Players", vBoard.getSupportActionBar().getTitle());
		waitFor("the all-time board", () -> shown(vTabs.getFrgAllTime()).contains("Frank"));
		// Both rank 4 rows show no points. The last "4" plus name is the own-position line, and it
		// matches the second of the tied rows.
		assertEquals("1 Dave Dixon 41 2 Bob Baker 36 3 Alice Archer 30 4 Carol Clark 4 Frank Fisher 4 Frank Fisher", shown(vTabs.getFrgAllTime()));

		tap(vScreen, "This month");
		waitFor("this month's board", () -> shown(vTabs.getFrgMonthly()).contains("Alice Archer 20"));
		// The daily fragment's content is waited on before its tab is tapped.
		waitFor("today's board loaded", () -> shown(vTabs.getFrgDaily()).contains("Frank"));
		tap(vScreen, "Today");
		// After the tap the wait uses equals rather than contains, so it passes only once the
		// whole daily board reads exactly as listed.
		waitFor("today's board", () -> shown(vTabs.getFrgDaily()).equals("1 Dave Dixon 40 2 Bob Baker 13 3 Alice Archer 5 4 Carol Clark 4 Frank Fisher 4 Frank Fisher"));
	}
}
