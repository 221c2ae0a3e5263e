/*
 * Gives the project a home button of type web-url-session, signs in and taps it, then checks the
 * web popup it opens. The popup title must be the button text, the page loaded must be the
 * button's ref, and the load must carry the session key as a bearer Authorization header.
 */
package com.zalvavik.whitelabel.entry;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.widget.TextView;

import com.zalvavik.whitelabel.R;
import com.zalvavik.whitelabel.session.AppSession;
import com.zalvavik.whitelabel.ui.PopupWebviewActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowWebView;

/** A home button to a page of the project's own that needs the player signed in (web-url-session). */
public class HomeWebButtonTest extends EntryTestCase {

	@Test
	public void openSignedInWebPageFromHomeButton() throws Exception {
		// The button list on bundle row 12 is replaced before logIn, so the home screen built
		// during sign-in already has the new button.
		server.row("bundles", 12).put("buttons", new JSONArray()
				.put(new JSONObject().put("id", 1).put("text", "My plan").put("type", "web-url-session").put("ref", server.webBase() + "plan")));
		logIn("alice@example.com", "secret1");
		tapHomeButton("My plan");

		PopupWebviewActivity vWeb = follow(PopupWebviewActivity.class).get();
		assertEquals("My plan", ((TextView) vWeb.findViewById(R.id.web_title)).getText().toString());
		ShadowWebView vPage = shadowOf((WebView) vWeb.findViewById(R.id.wvPopup));
		assertEquals(server.webBase() + "plan", vPage.getLastLoadedUrl());
		assertEquals("Bearer " + AppSession.curSessionKey(), vPage.getLastAdditionalHttpHeaders().get("Authorization"));
	}
}
