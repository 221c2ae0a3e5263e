/*
 * Checks Bob's alerts. The first is a web alert that opens PopupWebviewActivity with its title and
 * its page address. After that popup closes, a second poll opens the next alert as an image popup.
 */
package com.zalvavik.whitelabel.entry;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.widget.TextView;

import com.zalvavik.whitelabel.R;
import com.zalvavik.whitelabel.service.PopupService;
import com.zalvavik.whitelabel.ui.PopupImageViewActivity;
import com.zalvavik.whitelabel.ui.PopupWebviewActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

public class ServerWebAlertTest extends EntryTestCase {

	@Test
	public void webAlertOpensWebPopupThenTheNextAlertOpens() throws Exception {
		logIn("bob@example.com", "secret2");
		ServiceController<PopupService> vService = followService(PopupService.class);
		// Popups are looked for only after the service has stopped itself with the alerts reply.
		waitFor("the alerts reply", () -> shadowOf(vService.get()).isStoppedBySelf());
		ActivityController<PopupWebviewActivity> vPopup = follow(PopupWebviewActivity.class);

		assertEquals("Season news", ((TextView) vPopup.get().findViewById(R.id.web_title)).getText().toString());
		// The WebView's last loaded URL must be the alert's page under the server's web base.
		assertEquals(server.webBase() + "news", shadowOf((WebView) vPopup.get().findViewById(R.id.wvPopup)).getLastLoadedUrl());
		// The web popup is closed fully before the next poll, so the next alert can open.
		vPopup.pause().stop().destroy();

		// A fresh service instance with start id 2 polls for the next alert.
		ServiceController<PopupService> vPoll = Robolectric.buildService(PopupService.class).create().startCommand(0, 2);
		waitFor("the poll's reply", () -> shadowOf(vPoll.get()).isStoppedBySelf());
		// The following alert is an image one, titled "Kit day on Friday".
		assertEquals("Kit day on Friday", String.valueOf(follow(PopupImageViewActivity.class).get().getSupportActionBar().getTitle()));
	}
}
