/*
 * Opens the achievement list from the profile through myAchievements, then opens an earned badge
 * and a locked one by tapping their names in the list. The earned one must show its reason and an
 * unlock time. The locked one must show only its name and how to earn it.
 */
package com.zalvavik.whitelabel.reward;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zalvavik.whitelabel.R;
import com.zalvavik.whitelabel.ui.AchievementListActivity;
import com.zalvavik.whitelabel.ui.AchievementProfileActivity;

import org.junit.Test;

/** I8: an earned achievement shows what it was for and when it was unlocked; a locked one how to earn it. */
public class AchievementProfileTest extends RewardTestCase {

	@Test
	public void viewAchievement() throws Exception {
		AchievementListActivity vList = myAchievements();

		tap(vList.findViewById(R.id.frgContent), "First steps");
		AchievementProfileActivity vEarned = follow(AchievementProfileActivity.class).get();
		waitFor("the achievement", () -> shown(vEarned.findViewById(R.id.frgContent)).contains("First steps"));
		// The shown text is the failure message. The regex accepts any unlock timestamp in
		// year-month-day hour:minute:second form, so the check does not depend on when the fixture
		// was made.
		assertTrue(shown(vEarned.findViewById(R.id.frgContent)), shown(vEarned.findViewById(R.id.frgContent))
				.matches("First steps You completed your first challenge! Unlocked 20\\d\\d-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));

		// The list activity opened earlier is still used for the second tap; follow then picks up
		// the newly requested profile.
		tap(vList.findViewById(R.id.frgContent), "High scorer");
		AchievementProfileActivity vLocked = follow(AchievementProfileActivity.class).get();
		waitFor("the achievement", () -> shown(vLocked.findViewById(R.id.frgContent)).contains("High scorer"));
		// It is checked with equals, so a locked badge must carry no unlock line at all.
		assertEquals("High scorer Reach 100 points.", shown(vLocked.findViewById(R.id.frgContent)));
	}
}
