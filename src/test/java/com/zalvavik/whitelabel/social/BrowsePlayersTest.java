/*
 * Logs in and opens the player list from home through SocialTestCase's helpers. It checks one
 * player's points in that player's row, then taps a row and checks that the profile shown is that
 * player's.
 */
package com.zalvavik.whitelabel.social;

import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.zalvavik.whitelabel.R;
import com.zalvavik.whitelabel.ui.MainActivity;
import com.zalvavik.whitelabel.ui.UserListActivity;
import com.zalvavik.whitelabel.ui.UserProfileActivity;

import org.junit.Test;

public class BrowsePlayersTest extends SocialTestCase {

	@Test
	public void browsePlayers() throws Exception {
		MainActivity vHome = logIn("alice@example.com", "secret1");
		tap(vHome, "players");
		UserListActivity vPlayers = follow(UserListActivity.class).get();
		waitForText(vPlayers, "Dave Dixon");
		waitForText(vPlayers, "Frank Fisher");
		// The points are read from the row that holds the name, not from anywhere on the screen.
		String vPoints = ((TextView) row(screen(vPlayers), "Alice Archer").findViewById(R.id.txtUserFollowPoints)).getText().toString();
		assertTrue(vPoints, vPoints.equals("30 points"));

		tapRow(vPlayers, "Dave Dixon");
		waitForText(follow(UserProfileActivity.class).get(), "Dave Dixon");
	}
}
