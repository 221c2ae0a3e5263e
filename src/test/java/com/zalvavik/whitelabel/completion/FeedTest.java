/*
 * Reads the activity feed and checks what rows of different completion kinds show: a text answer
 * with its vote and comment counts, a quiz marked correct, a multi-field entry with labelled
 * values, and a photo whose wrapper is visible.
 */
package com.zalvavik.whitelabel.completion;

import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.zalvavik.whitelabel.challenge.ClaimTestCase;

import org.junit.Test;

import java.util.Arrays;

public class FeedTest extends ClaimTestCase {

	@Test
	public void browseActivityFeed() throws Exception {
		ListView vList = feed(logIn("alice@example.com", "secret1"), "activity");
		assertTrue(visibleTexts(row(vList, "Hi, I'm Bob and I play midfield.")).containsAll(
				Arrays.asList("Bob Baker", "completed Introduce yourself", "+11", "1 vote", "1 comment")));
		assertTrue(visibleTexts(row(vList, "completed Muscle quiz Correct")).contains("Alice Archer"));
		assertTrue(visibleTexts(row(vList, "45 min")).containsAll(Arrays.asList("Dave Dixon", "Repetitions", "40", "Intensity", "High")));
		assertTrue(row(vList, "Squad selfie!").findViewById(com.zalvavik.whitelabel.R.id.rltClaimPhotoWrapper).isShown());
	}
}
