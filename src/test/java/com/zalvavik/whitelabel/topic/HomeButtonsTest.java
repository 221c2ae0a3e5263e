/*
 * Walks the buttons on the first home card in order, checking each label and, after a click, the
 * class of the activity it started. The two arrays are matched by index, so the i-th label belongs
 * to the i-th screen.
 */
package com.zalvavik.whitelabel.topic;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalvavik.whitelabel.R;
import com.zalvavik.whitelabel.ui.ChallengeListActivity;
import com.zalvavik.whitelabel.ui.CompletionListActivity;
import com.zalvavik.whitelabel.ui.LeaderboardActivity;
import com.zalvavik.whitelabel.ui.MainActivity;
import com.zalvavik.whitelabel.ui.RewardStoreActivity;
import com.zalvavik.whitelabel.ui.TeamListActivity;
import com.zalvavik.whitelabel.ui.UserListActivity;

import org.junit.Test;

public class HomeButtonsTest extends DeckTestCase {

	@Test
	public void homeCardButtons() throws Exception {
		MainActivity vHome = logIn("alice@example.com", "secret1");
		ViewGroup vButtons = swipeTo(vHome, 0).findViewById(R.id.ltHomeButtons);
		// Activity and photos both open CompletionListActivity, so only their labels tell those
		// two buttons apart.
		Class<?>[] vScreens = {TeamListActivity.class, UserListActivity.class, CompletionListActivity.class, CompletionListActivity.class,
				LeaderboardActivity.class, RewardStoreActivity.class, ChallengeListActivity.class};
		String[] vLabels = {"teams", "players", "activity", "photos", "leaderboard", "rewards", "bookmarks"};
		// Adding or removing a button without updating both arrays fails here, before the loop can
		// index past an array's end.
		assertEquals(vLabels.length, vButtons.getChildCount());
		for (int i = 0; i < vLabels.length; i++) {
			View vButton = vButtons.getChildAt(i);
			assertEquals(vLabels[i], ((TextView) vButton).getText().toString());
			vButton.performClick();
			assertEquals(vScreens[i].getName(), started(vHome).getComponent().getClassName());
		}
	}
}
