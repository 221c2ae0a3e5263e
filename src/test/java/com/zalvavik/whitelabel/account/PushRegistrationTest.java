package com.zalvavik.whitelabel.account;

import static org.junit.Assert.assertEquals;

import com.zalvavik.whitelabel.component.App;
import com.zalvavik.whitelabel.service.AppFirebaseMessagingService;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * A16: the device's push token reaches the server through update-user after login, and again when FCM refreshes it.
 * FCM itself is the outside service: the test hands the app its tokens where FCM would (App's token and onNewToken).
 */
public class PushRegistrationTest extends AccountTestCase {

	@Test
	public void registerTheDeviceForPush() throws Exception {
		App.setDeviceToken("fcm-token-1");
		signIn("alice@example.com", "secret1");
		waitFor("the token at the server", () -> "fcm-token-1".equals(server.row("users", 5).optString("deviceToken")));

		Robolectric.buildService(AppFirebaseMessagingService.class).create().get().onNewToken("fcm-token-2");
		waitFor("the new token at the server", () -> "fcm-token-2".equals(server.row("users", 5).optString("deviceToken")));
		assertEquals(12, server.row("users", 5).optInt("bundleId"));
	}
}
