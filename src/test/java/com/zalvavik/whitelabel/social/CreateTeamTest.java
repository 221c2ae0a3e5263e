/*
 * Drives the team list's new-team option and checks the web page it opens and how that page
 * closes. The list activity is built by hand from the intent the home tap started, not through
 * follow. This lets the test wait for the enable broadcast after resume and before the screen is
 * made visible.
 */
package com.zalvavik.whitelabel.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.zalvavik.whitelabel.R;
import com.zalvavik.whitelabel.session.AppSession;
import com.zalvavik.whitelabel.ui.MainActivity;
import com.zalvavik.whitelabel.ui.PopupWebviewActivity;
import com.zalvavik.whitelabel.ui.TeamListActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

/** The team is made on the project's web page (an outside site); the app opens it signed in and closes it when the page reports the team created. */
public class CreateTeamTest extends SocialTestCase {

	@Test
	public void createTeam() throws Exception {
		MainActivity vHome = logIn("frank@example.com", "secret6");
		tap(vHome, "teams");
		// peekNextStartedActivity leaves the intent queued, so the next line can take it with
		// getNextStartedActivity.
		waitFor("the team list to start", () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		// Stops at resume, without visible() or setup(), so the window is not shown yet.
		ActivityController<TeamListActivity> vList = Robolectric.buildActivity(TeamListActivity.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).create().start().resume();
		// The list's reply enables the option before the screen shows and makes its menu.
		waitFor("the option enabled", () -> shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream().anyMatch(i -> "com.zalvavik.TEAM_CREATE_ENABLED".equals(i.getAction())));
		// Lets queued work finish before the screen is made visible.
		idle();
		TeamListActivity vTeams = vList.visible().get();
		waitForText(vTeams, "Green");
		// The item exists only once the options menu has been built, so clicking earlier would
		// find no such id.
		waitFor("the new team option", () -> shadowOf(vTeams).getOptionsMenu().findItem(R.id.option_new_team) != null);

		shadowOf(vTeams).clickMenuItem(R.id.option_new_team);
		PopupWebviewActivity vPage = follow(PopupWebviewActivity.class).get();
		WebView vWeb = vPage.findViewById(R.id.wvPopup);
		ShadowWebView vShadow = shadowOf(vWeb);
		// The create page carries the project id as a query parameter.
		assertEquals("https://www.example.invalid/team/create?project_id=12", vShadow.getLastLoadedUrl());
		// The session key goes in an Authorization header, so the page opens signed in without its
		// own login.
		assertEquals("Bearer " + AppSession.curSessionKey(), vShadow.getLastAdditionalHttpHeaders().get("Authorization"));

		// Simulates the page finishing at a URL with created=true, the signal the popup watches
		// for.
		vShadow.getWebViewClient().onPageFinished(vWeb, "https://www.example.invalid/team/create?created=true");
		// isFinishing shows the popup called finish on that signal.
		assertTrue(vPage.isFinishing());
	}
}
