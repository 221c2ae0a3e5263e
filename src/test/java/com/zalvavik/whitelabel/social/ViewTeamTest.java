/*
 * Opens the user's team from the home team photo and waits for its name, description, a number and
 * a member to show.
 */
package com.zalvavik.whitelabel.social;

import com.zalvavik.whitelabel.R;
import com.zalvavik.whitelabel.ui.MainActivity;
import com.zalvavik.whitelabel.ui.TeamProfileActivity;

import org.junit.Test;

public class ViewTeamTest extends SocialTestCase {

	@Test
	public void viewTeamAndMembers() throws Exception {
		MainActivity vHome = logIn("alice@example.com", "secret1");
		// The photo shows only after home has loaded the team.
		waitFor("my team", () -> find(screen(vHome), v -> v.getId() == R.id.imgHomeTeamPhoto) != null);
		find(screen(vHome), v -> v.getId() == R.id.imgHomeTeamPhoto).performClick();
		TeamProfileActivity vTeam = follow(TeamProfileActivity.class).get();
		waitForText(vTeam, "Red");
		waitForText(vTeam, "Fast and fearless.");
		waitForText(vTeam, "30");
		waitForText(vTeam, "Alice Archer");
	}
}
