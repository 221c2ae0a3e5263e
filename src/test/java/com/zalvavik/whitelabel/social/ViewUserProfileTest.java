/*
 * Opens the user's own profile and then another user's from the following list. It checks which
 * controls each profile shows and that the completions and achievements lists open.
 */
package com.zalvavik.whitelabel.social;

import static org.junit.Assert.assertNull;

import com.zalvavik.whitelabel.R;
import com.zalvavik.whitelabel.ui.AchievementListActivity;
import com.zalvavik.whitelabel.ui.CompletionListActivity;
import com.zalvavik.whitelabel.ui.MainActivity;
import com.zalvavik.whitelabel.ui.UserListActivity;
import com.zalvavik.whitelabel.ui.UserProfileActivity;

import org.junit.Test;

public class ViewUserProfileTest extends SocialTestCase {

	@Test
	public void viewMyProfileAndAnother() throws Exception {
		MainActivity vHome = logIn("alice@example.com", "secret1");
		find(screen(vHome), v -> v.getId() == R.id.ltHomeUserDetails).performClick();
		UserProfileActivity vMine = follow(UserProfileActivity.class).get();
		waitForText(vMine, "30 Points");
		waitForText(vMine, "Profile settings");
		// The user's own profile has no follow button.
		assertNull(withText(screen(vMine), "Follow"));

		tap(vMine, "Following");
		UserListActivity vFollowing = follow(UserListActivity.class).get();
		tapRow(vFollowing, "Bob Baker");
		UserProfileActivity vBob = follow(UserProfileActivity.class).get();
		waitForText(vBob, "Bob Baker");
		// Profile settings appear only on the user's own profile.
		assertNull(withText(screen(vBob), "Profile settings"));
		// The follow button is found by id because its label depends on the follow state.
		waitFor("the follow state", () -> find(screen(vBob), v -> v.getId() == R.id.btnUserProfileFollow) != null);

		// The other user's profile opens their completions and their achievements.
		tap(vBob, "Completions");
		waitForText(follow(CompletionListActivity.class).get(), "Squad selfie!");
		tap(vBob, "Achievements");
		waitForText(follow(AchievementListActivity.class).get(), "First steps");
	}
}
