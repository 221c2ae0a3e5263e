/*
 * Checks that following Dave from his profile changes his row on the players list opened before
 * it. The same list instance goes from "Follow" to "Following".
 */
package com.zalvavik.whitelabel.entry;

import com.zalvavik.whitelabel.R;
import com.zalvavik.whitelabel.ui.UserListActivity;
import com.zalvavik.whitelabel.ui.UserProfileActivity;

import org.junit.Test;

/** Following on a profile tells the players list behind it (broadcast com.zalvavik.USER_FOLLOWED). */
public class UserFollowedBroadcastTest extends EntryTestCase {

	@Test
	public void followMarksRowOnPlayersList() throws Exception {
		logIn("alice@example.com", "secret1");
		tapHomeButton("players");
		UserListActivity vPlayers = follow(UserListActivity.class).get();
		// The row is first confirmed to offer "Follow", so the later change is known to come from
		// the click.
		waitFor("Dave's row to offer a follow", () -> withText(rowOf(vPlayers, "Dave Dixon"), "Follow") != null);
		tapRow(vPlayers, "Dave Dixon");

		UserProfileActivity vDave = follow(UserProfileActivity.class).get();
		waitFor("the follow button", () -> vDave.findViewById(R.id.btnUserProfileFollow).isShown());
		vDave.findViewById(R.id.btnUserProfileFollow).performClick();

		// The same vPlayers instance is checked, so the change has to reach the list that was
		// already open.
		waitFor("Dave's row to show following", () -> withText(rowOf(vPlayers, "Dave Dixon"), "Following") != null);
	}
}
