/*
 * Delivers one FCM message with a notification part to the app's messaging service after login. It
 * then asserts that no screen starts and that no system notification is posted.
 */
package com.zalvavik.whitelabel.entry;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;

import com.google.firebase.messaging.RemoteMessage;
import com.zalvavik.whitelabel.service.AppFirebaseMessagingService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** FCM hands the message to the app's service; the code only logs it, so nothing shows and nothing opens. */
public class PushMessageTest extends EntryTestCase {

	@Test
	public void receivePushMessage() throws Exception {
		logIn("alice@example.com", "secret1");
		while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) ;
		Bundle vMessage = new Bundle();
		vMessage.putString("from", "1234567890");
		// The gcm.n. keys give the message its notification part, with a title and a body;
		// challengeId is a plain data entry.
		vMessage.putString("gcm.n.e", "1");
		vMessage.putString("gcm.n.title", "New challenge");
		vMessage.putString("gcm.n.body", "Scan the gym QR code");
		vMessage.putString("challengeId", "311");

		// onMessageReceived is called directly on a created service instance, in the way FCM
		// delivers a message.
		Robolectric.buildService(AppFirebaseMessagingService.class).create().get().onMessageReceived(new RemoteMessage(vMessage));
		idle();

		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		NotificationManager vNotifications = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		// The empty list shows that the service posted no notification.
		assertTrue(shadowOf(vNotifications).getAllNotifications().isEmpty());
	}
}
