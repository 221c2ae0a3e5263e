package com.zalvavik.whitelabel.reward;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;

import com.zalvavik.whitelabel.R;
import com.zalvavik.whitelabel.ui.AchievementListActivity;

import org.junit.Test;

/** I7: my profile's achievements: the project's badges, the ones I earned without their lock. */
public class AchievementListTest extends RewardTestCase {

	@Test
	public void browseAchievements() throws Exception {
		AchievementListActivity vList = myAchievements();
		waitFor("the badges", () -> shown(vList.findViewById(R.id.frgContent)).contains("Regular"));
		assertEquals("First steps Chatterbox Supporter High scorer Regular", shown(vList.findViewById(R.id.frgContent)));
		ListView vRows = vList.findViewById(android.R.id.list);
		// The badges I earned (a completion, a comment, a vote) show without their lock, the others with it.
		for (int i = 0; i < 5; i++) {
			assertEquals(i < 3 ? View.GONE : View.VISIBLE, vRows.getChildAt(i).findViewById(R.id.imgRewardLocked).getVisibility());
		}
	}
}
