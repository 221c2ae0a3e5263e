/*
 * Completes information challenge 315 and API challenge 316 from a topic, using only submit and a
 * run of the claim service per challenge, and checks the points toast and the stored claim.
 */
package com.zalvavik.whitelabel.challenge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zalvavik.whitelabel.R;
import com.zalvavik.whitelabel.ui.CompleteChallengeActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Non-interactive (information) and API challenges take no input: only the submit. */
public class CompleteInfoChallengeTest extends ClaimTestCase {

	@Test
	public void completeInfoAndApiChallenges() throws Exception {
		openTopic(logIn("alice@example.com", "secret1"));
		for (String vId : new String[] {"315", "316"}) {
			CompleteChallengeActivity vChallenge = openChallenge(vId);
			// The text field is gone because these challenge types take no input.
			assertEquals(android.view.View.GONE, vChallenge.findViewById(R.id.etChallengeText).getVisibility());
			submit(vChallenge);
			sendClaim();
		}
		assertTrue(ShadowToast.showedToast("+10 Points"));
		// The server's claims row 708 must hold challenge 315.
		assertEquals(315, server.row("claims", 708).getInt("challengeId"));
	}
}
