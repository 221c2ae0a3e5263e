package com.zalvavik.whitelabel.challenge;

import static org.junit.Assert.assertTrue;

import com.zalvavik.whitelabel.R;
import com.zalvavik.whitelabel.ui.CompleteChallengeActivity;
import com.zalvavik.whitelabel.ui.PersonalityQuizResultActivity;

import org.junit.Test;

import java.util.Arrays;

public class CompletePersonalityQuizTest extends ClaimTestCase {

	@Test
	public void completePersonalityQuiz() throws Exception {
		openTopic(logIn("alice@example.com", "secret1"));
		CompleteChallengeActivity vChallenge = openChallenge("310");
		vChallenge.findViewById(R.id.rgChallengeOptions).findViewById(1).performClick();
		submit(vChallenge);
		sendClaim();

		PersonalityQuizResultActivity vResult = follow(PersonalityQuizResultActivity.class).get();
		assertTrue(texts(vResult).containsAll(Arrays.asList("The Sprinter", "You thrive on speed and power.")));
	}
}
