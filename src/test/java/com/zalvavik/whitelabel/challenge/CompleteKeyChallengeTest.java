/*
 * Answers key challenge 312 and code challenge 313 first wrongly and then rightly. A wrong answer
 * comes back as a failure dialog on the topic screen, read through failureShown. A right answer
 * shows a points toast.
 */
package com.zalvavik.whitelabel.challenge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.zalvavik.whitelabel.R;
import com.zalvavik.whitelabel.ui.CompleteChallengeActivity;
import com.zalvavik.whitelabel.ui.TopicActivity;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Key and code challenges: a wrong answer comes back as a failure dialog on the topic screen. */
public class CompleteKeyChallengeTest extends ClaimTestCase {

	/**
	 * Opens the challenge, types the answer, submits it and runs the claim service until it has
	 * the reply.
	 */
	private void answer(String aChallenge, String aAnswer) throws Exception {
		CompleteChallengeActivity vChallenge = openChallenge(aChallenge);
		((EditText) vChallenge.findViewById(R.id.etChallengeText)).setText(aAnswer);
		submit(vChallenge);
		sendClaim();
	}

	@Test
	public void completeKeyAndCodeChallenges() throws Exception {
		ActivityController<TopicActivity> vTopic = openTopic(logIn("alice@example.com", "secret1"));

		answer("312", "nope");
		// failureShown delivers the started TopicActivity intent as a new intent and returns the
		// dialog's message. It dismisses the dialog, so the next check reads a new one.
		assertEquals("Wrong key", failureShown(vTopic));
		answer("313", "ACAD-9999");
		assertEquals("Invalid code", failureShown(vTopic));

		// After a failure, the same challenge can still be answered correctly.
		answer("312", "teamwork");
		assertTrue(ShadowToast.showedToast("+10 Points"));
		answer("313", "acad-1002");
		assertTrue(ShadowToast.showedToast("+15 Points"));
	}
}
