/*
 * Joins and then leaves a team through the team profile's overflow menu, checking the toast and
 * the member list after each step.
 */
package com.zalvavik.whitelabel.social;

import static org.junit.Assert.assertEquals;

import com.zalvavik.whitelabel.R;
import com.zalvavik.whitelabel.ui.MainActivity;
import com.zalvavik.whitelabel.ui.TeamListActivity;
import com.zalvavik.whitelabel.ui.TeamProfileActivity;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class JoinLeaveTeamTest extends SocialTestCase {

	/**
	 * Finds the overflow button by id and waits for it, because it appears only after the profile
	 * loads. It then picks the option from the dialog the button opens.
	 */
	private void choose(ActivityController<TeamProfileActivity> aTeam, String aOption) throws Exception {
		waitFor("the team menu", () -> find(screen(aTeam.get()), v -> v.getId() == R.id.btnTeamProfileOverflow) != null);
		find(screen(aTeam.get()), v -> v.getId() == R.id.btnTeamProfileOverflow).performClick();
		tapInDialog(aOption);
	}

	@Test
	public void joinAndLeaveTeam() throws Exception {
		MainActivity vHome = logIn("frank@example.com", "secret6");
		tap(vHome, "teams");
		tapRow(follow(TeamListActivity.class).get(), "Green");
		ActivityController<TeamProfileActivity> vTeam = follow(TeamProfileActivity.class);

		choose(vTeam, "Join team");
		// The toast text confirms the join, and the member then shows in the profile.
		waitFor("the join", () -> "Team Joined".equals(ShadowToast.getTextOfLatestToast()));
		waitForText(vTeam.get(), "Frank Fisher");

		choose(vTeam, "Leave team");
		waitFor("the leave", () -> "Team UnJoined".equals(ShadowToast.getTextOfLatestToast()));
		// The overflow button showing again marks the reload as done, so the absence check below
		// is not made against the old list.
		waitFor("the reload", () -> find(screen(vTeam.get()), v -> v.getId() == R.id.btnTeamProfileOverflow) != null);
		assertEquals(null, withText(screen(vTeam.get()), "Frank Fisher"));
	}
}
