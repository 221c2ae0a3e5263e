/*
 * Searches the players list and checks that the results replace the full list.
 */
package com.zalvavik.whitelabel.social;

import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.SearchManager;
import android.content.Intent;

import com.zalvavik.whitelabel.R;
import com.zalvavik.whitelabel.ui.MainActivity;
import com.zalvavik.whitelabel.ui.UserListActivity;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

public class SearchPlayersTest extends SocialTestCase {

	@Test
	public void searchPlayers() throws Exception {
		MainActivity vHome = logIn("alice@example.com", "secret1");
		tap(vHome, "players");
		ActivityController<UserListActivity> vController = follow(UserListActivity.class);
		UserListActivity vPlayers = vController.get();
		waitForText(vPlayers, "Dave Dixon");

		shadowOf(vPlayers).clickMenuItem(R.id.option_search_users);
		// Delivers the search as a new intent to the running activity, as the system does when a
		// search is submitted, instead of starting another screen.
		vController.newIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "bob"));
		// Waiting for a listed player to vanish first means the later checks see the results, not
		// the old list.
		waitFor("the search result", () -> withText(screen(vPlayers), "Dave Dixon") == null);
		// The query itself shows on screen.
		waitForText(vPlayers, "bob");
		waitForText(vPlayers, "Bob Baker");
		assertNull(withText(screen(vPlayers), "Alice Archer"));
	}
}
