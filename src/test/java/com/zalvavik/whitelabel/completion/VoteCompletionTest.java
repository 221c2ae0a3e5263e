/*
 * Votes as the second seeded player on another player's completion. It waits for the +1 popup, for
 * the row to go from 0 votes to 1 vote, and for an achievement screen to be started. The
 * achievement intent is built into a screen to read its title, and a freshly loaded feed must keep
 * the new vote count.
 */
package com.zalvavik.whitelabel.completion;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.zalvavik.whitelabel.R;
import com.zalvavik.whitelabel.challenge.ClaimTestCase;
import com.zalvavik.whitelabel.ui.AchievementUnlockedActivity;
import com.zalvavik.whitelabel.ui.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Arrays;

/** Bob's first vote earns a point (the "+1" popup) and unlocks "Supporter"; the count stays on the next screen. */
public class VoteCompletionTest extends ClaimTestCase {

	@Test
	public void voteForCompletion() throws Exception {
		MainActivity vHome = logIn("bob@example.com", "secret2");
		ListView vList = feed(vHome, "activity");
		View vRow = row(vList, "Hello from Alice!");
		assertTrue(visibleTexts(vRow).contains("0 votes"));
		vRow.findViewById(R.id.btClaimVote).performClick();
		waitFor("the points popup", () -> visibleTexts(vList.getRootView()).contains("+1"));
		waitFor("the vote count", () -> visibleTexts(row(vList, "Hello from Alice!")).contains("1 vote"));

		// The one-element array lets the lambda given to waitFor store the intent it finds, since
		// a lambda cannot assign a local variable.
		Intent[] vAchievement = new Intent[1];
		waitFor("the achievement", () -> (vAchievement[0] = started(AchievementUnlockedActivity.class)) != null);
		assertTrue(texts(Robolectric.buildActivity(AchievementUnlockedActivity.class, vAchievement[0]).setup().get()).contains("Supporter"));
		assertTrue(visibleTexts(row(feed(vHome, "activity"), "Hello from Alice!")).containsAll(Arrays.asList("1 vote", "+11")));
	}
}
