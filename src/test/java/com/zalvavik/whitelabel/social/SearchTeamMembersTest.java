/*
 * Searches a team's members from its profile and checks the results header and the filtered list.
 * The user here gets no overflow menu on this team.
 */
package com.zalvavik.whitelabel.social;

import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.SearchManager;
import android.content.Intent;

import com.zalvavik.whitelabel.R;
import com.zalvavik.whitelabel.ui.MainActivity;
import com.zalvavik.whitelabel.ui.TeamListActivity;
import com.zalvavik.whitelabel.ui.TeamProfileActivity;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

public class SearchTeamMembersTest extends SocialTestCase {

	@Test
	public void searchTeamMembers() throws Exception {
		MainActivity vHome = logIn("alice@example.com", "secret1");
		tap(vHome, "teams");
		tapRow(follow(TeamListActivity.class).get(), "Blue");
		ActivityController<TeamProfileActivity> vController = follow(TeamProfileActivity.class);
		TeamProfileActivity vTeam = vController.get();
		waitForText(vTeam, "Bob Baker");
		// The profile offers this user no overflow menu on this team.
		assertNull(find(screen(vTeam), v -> v.getId() == R.id.btnTeamProfileOverflow));

		shadowOf(vTeam).clickMenuItem(R.id.option_search_users);
		// The query reaches the running profile as a new search intent, not as a new screen.
		vController.newIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "dave"));
		// The header repeats the query in quotes.
		waitForText(vTeam, "Results for \"dave\"");
		waitForText(vTeam, "Dave Dixon");
		// Members that do not match the query drop out.
		assertNull(withText(screen(vTeam), "Bob Baker"));
	}
}
