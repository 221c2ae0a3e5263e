/*
 * Opens the user's own team from home and checks two of its overflow options. Each option opens a
 * popup web page for that team, signed in.
 */
package com.zalvavik.whitelabel.social;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.zalvavik.whitelabel.R;
import com.zalvavik.whitelabel.session.AppSession;
import com.zalvavik.whitelabel.ui.MainActivity;
import com.zalvavik.whitelabel.ui.PopupWebviewActivity;
import com.zalvavik.whitelabel.ui.TeamProfileActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowWebView;

/** Editing a team and inviting to it are pages of the project's web site (outside); the app opens them signed in. */
public class UpdateTeamTest extends SocialTestCase {

	/**
	 * Opens the overflow, picks the option and follows the popup it starts. It then checks the
	 * loaded URL and the Authorization header. follow consumes one started intent per call, so
	 * each call sees its own popup.
	 */
	private void assertOpens(TeamProfileActivity aTeam, String aOption, String aUrl) throws Exception {
		find(screen(aTeam), v -> v.getId() == R.id.btnTeamProfileOverflow).performClick();
		tapInDialog(aOption);
		ShadowWebView vWeb = shadowOf((WebView) follow(PopupWebviewActivity.class).get().findViewById(R.id.wvPopup));
		assertEquals(aUrl, vWeb.getLastLoadedUrl());
		// The bearer header carries the current session key, so the web page needs no login of its
		// own.
		assertEquals("Bearer " + AppSession.curSessionKey(), vWeb.getLastAdditionalHttpHeaders().get("Authorization"));
	}

	@Test
	public void updateTeamAndInvitePlayers() throws Exception {
		MainActivity vHome = logIn("alice@example.com", "secret1");
		// The team photo appears on home only once the user's team has loaded.
		waitFor("my team", () -> find(screen(vHome), v -> v.getId() == R.id.imgHomeTeamPhoto) != null);
		find(screen(vHome), v -> v.getId() == R.id.imgHomeTeamPhoto).performClick();
		TeamProfileActivity vTeam = follow(TeamProfileActivity.class).get();
		// Both calls below click the overflow without waiting for it, so it must exist first.
		waitFor("the team menu", () -> find(screen(vTeam), v -> v.getId() == R.id.btnTeamProfileOverflow) != null);

		// Both pages take the team id as a query parameter.
		assertOpens(vTeam, "Edit team", "https://www.example.invalid/team/update?team_id=4");
		assertOpens(vTeam, "Invite a player", "https://www.example.invalid/team/invite?team_id=4");
	}
}
