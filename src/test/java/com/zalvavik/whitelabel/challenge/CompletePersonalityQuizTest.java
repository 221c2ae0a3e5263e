/*
 * Drives one personality-quiz challenge from start to finish. It signs in, opens the topic, picks
 * the first answer option, submits and sends the claim, then expects the result screen to show a
 * personality title and its description.
 */
package com.zalvavik.whitelabel.challenge;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zalvavik.whitelabel.R;
import com.zalvavik.whitelabel.component.App;
import com.zalvavik.whitelabel.ui.CompleteChallengeActivity;
import com.zalvavik.whitelabel.ui.PersonalityQuizResultActivity;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;

public class CompletePersonalityQuizTest extends ClaimTestCase {

	@Test
	public void completePersonalityQuiz() throws Exception {
		openTopic(logIn("alice@example.com", "secret1"));
		CompleteChallengeActivity vChallenge = openChallenge("310");
		vChallenge.findViewById(R.id.rgChallengeOptions).findViewById(1).performClick();
		submit(vChallenge);
		sendClaim();

		ActivityController<PersonalityQuizResultActivity> vResult = follow(PersonalityQuizResultActivity.class);
		assertTrue(texts(vResult.get()).containsAll(Arrays.asList("The Sprinter", "You thrive on speed and power.")));
		// Closing the result screen through pause, stop and destroy must leave App.isPopupVisible
		// false.
		vResult.pause().stop().destroy();
		assertFalse(App.isPopupVisible());
	}
}
