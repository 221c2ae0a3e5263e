/*
 * Checks that shared web links on the app's domain open the challenge or completion they name. A
 * link to another host opens nothing.
 */
package com.zalvavik.whitelabel.entry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.zalvavik.whitelabel.constant.C;
import com.zalvavik.whitelabel.ui.ChallengeProfileActivity;
import com.zalvavik.whitelabel.ui.CompletionProfileActivity;

import org.junit.Test;

public class WebLinkTest extends EntryTestCase {

	@Test
	public void openSharedWebLinkToChallengeOrCompletion() throws Exception {
		logIn("alice@example.com", "secret1");
		String vSite = "https://" + C.connection.url.domain + "/";

		// For a challenge link the returned handler is finishing once it has started the challenge
		// profile for id 301.
		assertTrue(openLink(vSite + "challenge?id=301").isFinishing());
		assertEquals("301", follow(ChallengeProfileActivity.class).get().getObjectId());

		openLink(vSite + "completion?id=701");
		// The completion link gets as far as showing the completion's content.
		waitForText(follow(CompletionProfileActivity.class).get(), "Hi, I'm Bob and I play midfield.");

		// A foreign host yields null from openLink, where the app's own links yielded an activity.
		assertNull(openLink("https://elsewhere.example/challenge?id=301"));
	}
}
