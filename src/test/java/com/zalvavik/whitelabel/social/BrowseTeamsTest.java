/*
 * Logs in, opens the team list from home, and waits for teams to show. A tapped team must open a
 * profile showing that team's text.
 */
package com.zalvavik.whitelabel.social;

import com.zalvavik.whitelabel.ui.MainActivity;
import com.zalvavik.whitelabel.ui.TeamListActivity;
import com.zalvavik.whitelabel.ui.TeamProfileActivity;

import org.junit.Test;

public class BrowseTeamsTest extends SocialTestCase {

	@Test
	public void browseTeams() throws Exception {
		MainActivity vHome = logIn("alice@example.com", "secret1");
		tap(vHome, "teams");
		TeamListActivity vTeams = follow(TeamListActivity.class).get();
		waitForText(vTeams, "Red");
		waitForText(vTeams, "Green");
		tapRow(vTeams, "Blue");
		waitForText(follow(TeamProfileActivity.class).get(), "Steady wins.");
	}
}
