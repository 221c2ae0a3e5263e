/*
 * Chooses refer-a-friend from the home overflow menu and checks the started web popup: its class,
 * a full URL built from the server's web base with bundleId 12, and a title equal to the menu
 * option's text.
 */
package com.zalvavik.whitelabel.topic;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.zalvavik.whitelabel.R;
import com.zalvavik.whitelabel.ui.MainActivity;
import com.zalvavik.whitelabel.ui.PopupWebviewActivity;

import org.junit.Test;

public class ReferFriendTest extends DeckTestCase {

	@Test
	public void referFriend() throws Exception {
		MainActivity vHome = logIn("alice@example.com", "secret1");
		// Waiting for the card deck to be shown keeps the overflow click from running before the
		// home screen is up.
		waitFor("the cards", () -> vHome.findViewById(R.id.svHomeScreen).isShown());
		vHome.findViewById(R.id.btnHomeOverflow).performClick();
		choose(vHome.getString(R.string.option_refer_friend));
		Intent vIntent = started(vHome);
		assertEquals(PopupWebviewActivity.class.getName(), vIntent.getComponent().getClassName());
		assertEquals(server.webBase() + "refer?bundleId=12", vIntent.getStringExtra("url"));
		assertEquals(vHome.getString(R.string.option_refer_friend), vIntent.getStringExtra("title"));
	}
}
