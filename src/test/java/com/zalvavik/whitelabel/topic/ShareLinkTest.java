/*
 * Presses the share button on the card at index 1 and checks that a chooser is started. The
 * chooser must wrap a plain-text share intent whose text is the project link on the server's web
 * base with id 12.
 */
package com.zalvavik.whitelabel.topic;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.zalvavik.whitelabel.R;
import com.zalvavik.whitelabel.ui.MainActivity;

import org.junit.Test;

public class ShareLinkTest extends DeckTestCase {

	@Test
	public void shareProjectLink() throws Exception {
		MainActivity vHome = logIn("alice@example.com", "secret1");
		swipeTo(vHome, 1).findViewById(R.id.btnShare).performClick();
		Intent vChooser = started(vHome);
		assertEquals(Intent.ACTION_CHOOSER, vChooser.getAction());
		Intent vShare = vChooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("text/plain", vShare.getType());
		assertEquals(server.webBase() + "play/project?id=12", vShare.getStringExtra(Intent.EXTRA_TEXT));
	}
}
