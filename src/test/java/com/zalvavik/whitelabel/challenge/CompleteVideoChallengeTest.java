/*
 * Completes a video challenge. A submit with no attachment is refused by a toast; then a short
 * byte array picked from the gallery as warmup.mp4 is submitted and claimed for 25 points.
 */
package com.zalvavik.whitelabel.challenge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zalvavik.whitelabel.ui.CompleteChallengeActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class CompleteVideoChallengeTest extends ClaimTestCase {

	@Test
	public void completeVideoChallenge() throws Exception {
		openTopic(logIn("alice@example.com", "secret1"));
		CompleteChallengeActivity vChallenge = openChallenge("303");
		assertTrue(texts(vChallenge).contains("Attach a video"));
		submit(vChallenge);
		assertEquals("Please complete the challenge before submitting it.", ShadowToast.getTextOfLatestToast());

		attachFromGallery(vChallenge, "warmup.mp4", new byte[] {0, 0, 0, 24, 'f', 't', 'y', 'p'});
		submit(vChallenge);
		sendClaim();
		assertTrue(ShadowToast.showedToast("+25 Points"));
		// The stored claim's video field holds a path under media/ rather than the raw bytes.
		assertTrue(server.row("claims", 708).getString("video").startsWith("media/"));
	}
}
