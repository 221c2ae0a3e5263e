/*
 * Follows a challenge from its topic list row to its profile screen and on to the completion
 * screen. The row already shows the type, description and points. Tapping it opens the profile,
 * whose details load later. The profile's button opens the completion screen for challenge 302,
 * and a finish broadcast then closes the profile.
 */
package com.zalvavik.whitelabel.challenge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import androidx.fragment.app.ListFragment;

import com.zalvavik.whitelabel.R;
import com.zalvavik.whitelabel.ui.ChallengeProfileActivity;
import com.zalvavik.whitelabel.ui.CompleteChallengeActivity;
import com.zalvavik.whitelabel.ui.TopicActivity;

import org.junit.Test;

import java.util.Arrays;

public class ViewChallengeTest extends ClaimTestCase {

	@Test
	public void viewChallenge() throws Exception {
		TopicActivity vTopic = openTopic(logIn("alice@example.com", "secret1")).get();
		ListView vList = ((ListFragment) vTopic.getSupportFragmentManager().findFragmentById(R.id.frgChallenges)).getListView();
		View vRow = row(vList, "Take a team selfie");
		assertTrue(visibleTexts(vRow).containsAll(Arrays.asList("Photo", "Upload a photo with your teammates.", "20 Points")));

		tapRow(vList, "Take a team selfie");
		ChallengeProfileActivity vChallenge = follow(ChallengeProfileActivity.class).get();
		// The points text shows up only after loading, so the test waits for it before checking
		// the other texts and the action bar title.
		waitFor("the challenge", () -> texts(vChallenge).contains("20 Points"));
		assertTrue(texts(vChallenge).containsAll(Arrays.asList("Take a team selfie", "Photo", "Upload a photo with your teammates.")));
		assertEquals("Take a team selfie", vChallenge.getSupportActionBar().getTitle());

		withText(vChallenge.getWindow().getDecorView(), "Take the challenge").performClick();
		assertEquals("302", follow(CompleteChallengeActivity.class).get().getObjectId());
		vChallenge.sendBroadcast(new Intent("com.zalvavik.FINISH_ACTIVITY"));
		// idle() lets the broadcast be delivered before the test checks that the profile is
		// finishing.
		idle();
		assertTrue(vChallenge.isFinishing());
	}
}
