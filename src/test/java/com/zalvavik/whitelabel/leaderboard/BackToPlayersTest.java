/*
 * Opens the leaderboard through RewardTestCase.fromHome as a team member, so the team board comes
 * first. It reads the options menu, switches to the players board through the menu, and reads the
 * menu again. The menu is fetched a second time so the visibility checks see it as it stands after
 * the switch, not the earlier Menu reference.
 */
package com.zalvavik.whitelabel.leaderboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.Menu;

import com.zalvavik.whitelabel.R;
import com.zalvavik.whitelabel.reward.RewardTestCase;
import com.zalvavik.whitelabel.ui.LeaderboardActivity;
import com.zalvavik.whitelabel.ui.adapter.LeaderboardPagerAdapter;

import org.junit.Test;

/** H5: from the team board the menu offers the players board, which then offers the teams again. */
public class BackToPlayersTest extends RewardTestCase {

	@Test
	public void backToPlayersBoard() throws Exception {
		LeaderboardActivity vBoard = fromHome("alice@example.com", "secret1", "leaderboard", LeaderboardActivity.class).get();
		Menu vMenu = shadowOf(vBoard).getOptionsMenu();
		assertTrue(vMenu.findItem(R.id.option_players).isVisible());
		assertFalse(vMenu.findItem(R.id.option_teams).isVisible());

		shadowOf(vBoard).clickMenuItem(R.id.option_players);
		// As tap and follow in RewardTestCase do after acting, idle lets the switch's queued work
		// run before the title is read.
		idle();
		assertEquals("Players", vBoard.getSupportActionBar().getTitle());
		// The player board sits in its own fragment, frgScoreListUser, with its own period tabs,
		// separate from the team board's fragment.
		LeaderboardPagerAdapter vTabs = tabs(vBoard, R.id.frgScoreListUser);
		waitFor("the player board", () -> shown(vTabs.getFrgAllTime()).contains("Frank"));
		// Ranked rows read as rank, name and points; two rows share rank 4 and show no points. The
		// trailing three tokens are the own-position line, repeating the logged-in player's rank 3
		// row with 30 points.
		assertEquals("1 Dave Dixon 41 2 Bob Baker 36 3 Alice Archer 30 4 Carol Clark 4 Frank Fisher 3 Alice Archer 30", shown(vTabs.getFrgAllTime()));
		vMenu = shadowOf(vBoard).getOptionsMenu();
		assertFalse(vMenu.findItem(R.id.option_players).isVisible());
		assertTrue(vMenu.findItem(R.id.option_teams).isVisible());
	}
}
