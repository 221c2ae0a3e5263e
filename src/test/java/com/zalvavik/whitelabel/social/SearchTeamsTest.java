/*
 * Searches the team list by a partial name and checks that only matching teams remain.
 */
package com.zalvavik.whitelabel.social;

import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.SearchManager;
import android.content.Intent;

import com.zalvavik.whitelabel.R;
import com.zalvavik.whitelabel.ui.MainActivity;
import com.zalvavik.whitelabel.ui.TeamListActivity;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

public class SearchTeamsTest extends SocialTestCase {

	@Test
	public void searchTeams() throws Exception {
		MainActivity vHome = logIn("alice@example.com", "secret1");
		tap(vHome, "teams");
		ActivityController<TeamListActivity> vController = follow(TeamListActivity.class);
		TeamListActivity vTeams = vController.get();
		waitForText(vTeams, "Red");

		shadowOf(vTeams).clickMenuItem(R.id.option_search_teams);
		// A prefix is enough, since the query matches a longer team name.
		vController.newIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "blu"));
		// The results header shows the search has been applied before the list is checked.
		waitForText(vTeams, "Results for \"blu\"");
		waitForText(vTeams, "Blue");
		// Teams that do not match are gone from the list.
		assertNull(withText(screen(vTeams), "Red"));
	}
}
