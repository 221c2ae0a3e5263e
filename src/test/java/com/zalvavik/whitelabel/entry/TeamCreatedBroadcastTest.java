package com.zalvavik.whitelabel.entry;

import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.zalvavik.whitelabel.R;
import com.zalvavik.whitelabel.constant.C;
import com.zalvavik.whitelabel.ui.PopupWebviewActivity;
import com.zalvavik.whitelabel.ui.TeamListActivity;
import com.zalvavik.whitelabel.ui.TourActivity;

import org.junit.Test;

/**
 * The teams list offers "New team" when told so (broadcast com.zalvavik.TEAM_CREATE_ENABLED); the team-create page is on
 * the app's web domain (outside, never contacted): the stand-in takes the team that page makes, and the page's last
 * address says created=true, which tells the list to reload (broadcast com.zalvavik.TEAM_CREATED).
 */
public class TeamCreatedBroadcastTest extends EntryTestCase {

	@Test
	public void createdTeamShowsOnTeamsList() throws Exception {
		logIn("frank@example.com", "secret6");
		started(TourActivity.class);
		tapHomeButton("teams");
		TeamListActivity vTeams = follow(TeamListActivity.class).get();
		waitForText(vTeams, "Green");
		waitFor("the new team option", () -> shadowOf(vTeams).getOptionsMenu().findItem(R.id.option_new_team) != null);
		shadowOf(vTeams).clickMenuItem(R.id.option_new_team);
		PopupWebviewActivity vPage = follow(PopupWebviewActivity.class).get();

		server.row("teams", 7).put("creatorId", 17).put("name", "Fishers");
		WebView vWeb = vPage.findViewById(R.id.wvPopup);
		shadowOf(vWeb).getWebViewClient().onPageFinished(vWeb, "https://" + C.connection.url.domain + "/team/create?created=true");
		waitForText(vTeams, "Fishers");
	}
}
