/*
 * Checks the messages the link handler gives for links it refuses, sending each link to
 * URLHandlerActivity as a VIEW intent. refusal builds and sets up the activity for one link,
 * asserts that it finishes and starts no other screen, and returns the latest toast's text.
 * refusedLinks compares that text with the message expected for each kind of bad link.
 */
package com.zalvavik.whitelabel.entry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import com.zalvavik.whitelabel.constant.C;
import com.zalvavik.whitelabel.ui.URLHandlerActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Links the handler refuses, handed to it directly as the QR scanner does: a toast, no screen, and it closes. */
public class LinkErrorsTest extends EntryTestCase {

	private static String refusal(String aUri) {
		// Clearing toasts first makes the returned text belong to this link and not to a toast
		// from an earlier call.
		ShadowToast.reset();
		Intent vIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(aUri)).setClass(RuntimeEnvironment.getApplication(), URLHandlerActivity.class);
		// setup() runs create, start and resume, so the link is handled during setup and the
		// activity must already be finishing afterward.
		assertTrue(Robolectric.buildActivity(URLHandlerActivity.class, vIntent).setup().get().isFinishing());
		// getNextStartedActivity takes the next recorded start off the queue; null means the
		// refusal opened nothing.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void refusedLinks() {
		// Paths under the app's own https domain test the path and id rules, while other hosts and
		// schemes test the host and scheme rules.
		String vSite = "https://" + C.connection.url.domain + "/";
		assertEquals("This link is not supported: elsewhere.example", refusal("https://elsewhere.example/challenge?id=301"));
		assertEquals("This link is not supported: leaderboard", refusal(vSite + "leaderboard?id=3"));
		assertEquals("This link is missing an id.", refusal(vSite + "challenge"));
		// The app's own host with an ftp scheme counts as an invalid QR code, unlike another https
		// host, whose message names that host.
		assertEquals("This QR code is not valid.", refusal("ftp://" + C.connection.url.domain + "/challenge?id=301"));
		assertEquals("This QR code is not valid.", refusal("zalvavik://team/4"));
		assertEquals("This QR code is not valid.", refusal("zalvavik://profile"));
	}
}
