/*
 * Follows a player from the players list. It checks that the change shows on the button, reaches
 * the server and survives reopening the list.
 */
package com.zalvavik.whitelabel.social;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.TextView;

import com.zalvavik.whitelabel.R;
import com.zalvavik.whitelabel.ui.MainActivity;
import com.zalvavik.whitelabel.ui.UserListActivity;

import org.junit.Test;

public class FollowPlayerTest extends SocialTestCase {

	/**
	 * Reads the follow button's label on that player's row, which is the only follow state the
	 * list shows.
	 */
	private static String followButton(Activity aPlayers) {
		return ((TextView) row(screen(aPlayers), "Dave Dixon").findViewById(R.id.btUserFollow)).getText().toString();
	}

	@Test
	public void followPlayer() throws Exception {
		MainActivity vHome = logIn("alice@example.com", "secret1");
		tap(vHome, "players");
		UserListActivity vPlayers = follow(UserListActivity.class).get();
		waitForText(vPlayers, "Dave Dixon");
		assertEquals("Follow", followButton(vPlayers));

		row(screen(vPlayers), "Dave Dixon").findViewById(R.id.btUserFollow).performClick();
		waitFor("the button to switch", () -> "Following".equals(followButton(vPlayers)));
		// Polls the server's user record as the signed-in user, since the button may switch before
		// the request lands.
		waitFor("the follow to reach the server", () -> standin("users/14").contains("\"followed\":true"));

		// A freshly opened list loads from the server, so its label shows the follow was stored.
		tap(vHome, "players");
		UserListActivity vAgain = follow(UserListActivity.class).get();
		waitForText(vAgain, "Dave Dixon");
		assertEquals("Following", followButton(vAgain));
	}
}
