/*
 * Bob answers option challenges: quiz 305 without a choice, then with a wrong one; 306 rightly;
 * 307, whose completion unlocks an achievement screen; and prediction 309. Quizzes toast "Correct"
 * or "Wrong", and only right answers earn points. A prediction shows nothing and reports no
 * failure, but the server stores the chosen option's text.
 */
package com.zalvavik.whitelabel.challenge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.zalvavik.whitelabel.R;
import com.zalvavik.whitelabel.ui.AchievementUnlockedActivity;
import com.zalvavik.whitelabel.ui.CompleteChallengeActivity;
import com.zalvavik.whitelabel.ui.TopicActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/** Quiz, quiz repeat, poll and prediction: one option is chosen; quizzes say whether it was right. */
public class CompleteOptionChallengeTest extends ClaimTestCase {

	/**
	 * aOption is used as a view id looked up inside the option group, not as a list index.
	 */
	private void choose(String aChallenge, int aOption) throws Exception {
		CompleteChallengeActivity vChallenge = openChallenge(aChallenge);
		vChallenge.findViewById(R.id.rgChallengeOptions).findViewById(aOption).performClick();
		submit(vChallenge);
		sendClaim();
	}

	@Test
	public void completeOptionChallenges() throws Exception {
		openTopic(logIn("bob@example.com", "secret2"));

		CompleteChallengeActivity vQuiz = openChallenge("305");
		assertTrue(texts(vQuiz).containsAll(Arrays.asList("Biceps", "Quadriceps", "Triceps")));
		submit(vQuiz);
		// Submitting with no option chosen is refused with this toast, so no claim is handed over.
		assertEquals("Please complete the challenge before submitting it.", ShadowToast.getTextOfLatestToast());

		choose("305", 1);
		assertTrue(ShadowToast.showedToast("Wrong"));
		// The wrong quiz answer earns no points.
		assertFalse(ShadowToast.showedToast("+15 Points"));
		choose("306", 2);
		assertTrue(ShadowToast.showedToast("Correct") && ShadowToast.showedToast("+10 Points"));

		// The fifth completion in the project unlocks "Regular".
		choose("307", 2);
		assertTrue(ShadowToast.showedToast("+5 Points"));
		// follow finds the started AchievementUnlockedActivity among the queued screens.
		AchievementUnlockedActivity vAchievement = follow(AchievementUnlockedActivity.class).get();
		assertTrue(texts(vAchievement).containsAll(Arrays.asList("Regular", "Five challenges done!")));

		// A prediction earns its points once the result is known.
		choose("309", 3);
		// No toast at all for the prediction, and no failure sent back to the topic screen.
		assertEquals(0, ShadowToast.shownToastCount());
		assertNull(started(TopicActivity.class));
		// Claims row 711 holds the chosen option's text.
		assertEquals("Away win", server.row("claims", 711).getString("text"));
	}
}
