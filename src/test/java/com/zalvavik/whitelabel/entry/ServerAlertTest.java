/*
 * Checks Alice's server alert flow. After login a PopupService fetches alerts and stops itself. An
 * image popup then opens with the alert's title, and tapping the image opens the alert's web page.
 * After the popup is destroyed, a second poll opens nothing.
 */
package com.zalvavik.whitelabel.entry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import com.zalvavik.whitelabel.R;
import com.zalvavik.whitelabel.component.App;
import com.zalvavik.whitelabel.service.PopupService;
import com.zalvavik.whitelabel.ui.PopupImageViewActivity;
import com.zalvavik.whitelabel.ui.PopupWebviewActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

public class ServerAlertTest extends EntryTestCase {

	@Test
	public void imageAlertOpensOnceThenNoAlert() throws Exception {
		logIn("alice@example.com", "secret1");
		ServiceController<PopupService> vService = followService(PopupService.class);
		// The service stopping itself marks its reply as handled, so the test waits for that
		// before looking for the popup.
		waitFor("the alerts reply", () -> shadowOf(vService.get()).isStoppedBySelf());
		ActivityController<PopupImageViewActivity> vPopup = follow(PopupImageViewActivity.class);
		assertEquals("Welcome to the Academy", String.valueOf(vPopup.get().getSupportActionBar().getTitle()));
		vPopup.get().findViewById(R.id.imgImage).performClick();
		// The image's link is the server's web base plus "news".
		assertEquals(server.webBase() + "news", started(PopupWebviewActivity.class).getStringExtra("url"));
		vPopup.pause().stop().destroy();
		// Once the popup is destroyed, App no longer reports a popup as visible.
		assertFalse(App.isPopupVisible());

		// A new service instance with start id 2 polls again after the alert has been seen.
		ServiceController<PopupService> vPoll = Robolectric.buildService(PopupService.class).create().startCommand(0, 2);
		waitFor("the poll to end", () -> shadowOf(vPoll.get()).isStoppedBySelf());
		// Null means this poll started no activity, so the alert already shown does not come back.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}
}
