/*
 * Opens the player leaderboard, opens the topic filter, and picks a topic from the dialog. The
 * board must then show only that topic's players, and the filter must show the chosen topic's
 * name.
 */
package com.zalvavik.whitelabel.leaderboard;

import static org.junit.Assert.assertEquals;

import android.view.View;

import com.zalvavik.whitelabel.R;
import com.zalvavik.whitelabel.reward.RewardTestCase;
import com.zalvavik.whitelabel.ui.LeaderboardActivity;
import com.zalvavik.whitelabel.ui.adapter.LeaderboardPagerAdapter;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** H2: the topic filter narrows the board to the players of one topic, with their points in it. */
public class TopicFilterTest extends RewardTestCase {

	@Test
	public void filterLeaderboardByTopic() throws Exception {
		LeaderboardActivity vBoard = fromHome("frank@example.com", "secret6", "leaderboard", LeaderboardActivity.class).get();
		LeaderboardPagerAdapter vTabs = tabs(vBoard, R.id.frgScoreListUser);
		waitFor("the board", () -> shown(vTabs.getFrgAllTime()).contains("Frank"));
		View vFilter = vBoard.findViewById(R.id.topicFilter);
		// The filter shows "All" before any topic is chosen, so the text is used to find and tap
		// it.
		tap(vFilter, "All");
		// The topic list is searched from the dialog's whole decor view.
		tap(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView(), "Week 1: Basics");
		// Both conditions are needed: a player outside the topic must have disappeared while one
		// inside it still shows.
		waitFor("the topic's board", () -> shown(vTabs.getFrgAllTime()).contains("Dave") && !shown(vTabs.getFrgAllTime()).contains("Frank"));
		assertEquals("Week 1: Basics", shown(vFilter));
	}
}
