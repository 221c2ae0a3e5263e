/*
 * Taps the home inbox icon and checks the URL the web popup loads: scheme, host and path against
 * the configured domain, the bundle and chat-tab query values, and the bearer session header.
 * After the home screen is paused and resumed, the icon must switch to its unread drawable.
 */
package com.zalvavik.whitelabel.entry;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.webkit.WebView;

import com.zalvavik.whitelabel.R;
import com.zalvavik.whitelabel.constant.C;
import com.zalvavik.whitelabel.session.AppSession;
import com.zalvavik.whitelabel.ui.MainActivity;
import com.zalvavik.whitelabel.ui.PopupWebviewActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowWebView;

/** The inbox is a page on the app's web domain (a placeholder host, never contacted): the test reads what the web view is asked to load. */
public class InboxTest extends EntryTestCase {

	@Test
	public void openMessagingInbox() throws Exception {
		MainActivity vHome = logIn("alice@example.com", "secret1");
		waitFor("the inbox icon", () -> vHome.findViewById(R.id.imgInbox) != null);
		vHome.findViewById(R.id.imgInbox).performClick();
		PopupWebviewActivity vWeb = follow(PopupWebviewActivity.class).get();

		ShadowWebView vPage = shadowOf((WebView) vWeb.findViewById(R.id.wvPopup));
		Uri vUrl = Uri.parse(vPage.getLastLoadedUrl());
		// Scheme, host and path are joined into one string so that the query parameters can be
		// compared separately below.
		assertEquals("https://" + C.connection.url.domain + "/enquiry", vUrl.getScheme() + "://" + vUrl.getHost() + vUrl.getPath());
		assertEquals("12", vUrl.getQueryParameter("bundle_id"));
		assertEquals("true", vUrl.getQueryParameter("chat_tab"));
		assertEquals("Bearer " + AppSession.curSessionKey(), vPage.getLastAdditionalHttpHeaders().get("Authorization"));

		// The unread drawable is awaited only after the home screen is paused and resumed.
		// drawableRes gives the resource id the icon's drawable was created from, or 0 if it has
		// none.
		main.pause().resume();
		waitFor("the unread inbox badge", () -> vHome.findViewById(R.id.imgInbox) != null
				&& drawableRes(vHome.findViewById(R.id.imgInbox)) == R.drawable.home_inbox_icon_unread);
	}
}
