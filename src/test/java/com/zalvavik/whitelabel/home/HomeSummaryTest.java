/*
 * Checks Alice's home summary. After email login the home fragment shows her name, 30 points, her
 * photo and unread badges. It then shows points changed on the server once it is resumed, and
 * points carried by a local PointsUpdateEvent. Bob's rating is made through plain HTTP posts to
 * the API base, outside the app, to change Alice's points.
 */
package com.zalvavik.whitelabel.home;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.zalvavik.whitelabel.R;
import com.zalvavik.whitelabel.broadcast.events.PointsUpdateEvent;
import com.zalvavik.whitelabel.broadcast.local.LocalEventBus;
import com.zalvavik.whitelabel.topic.DeckTestCase;
import com.zalvavik.whitelabel.ui.MainActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import java.net.HttpURLConnection;
import java.net.URL;

public class HomeSummaryTest extends DeckTestCase {

	@Test
	public void homeSummary() throws Exception {
		ActivityController<MainActivity> vApp = launch();
		MainActivity vHome = vApp.get();
		// A fresh launch shows the login screen first.
		waitFor("the login screen", () -> vHome.findViewById(R.id.btnLoginEmail).isShown());
		vHome.findViewById(R.id.btnLoginEmail).performClick();
		((EditText) vHome.findViewById(R.id.etLoginFormEmail)).setText("alice@example.com");
		((EditText) vHome.findViewById(R.id.etLoginFormPassword)).setText("secret1");
		vHome.findViewById(R.id.btnLoginEmailForm).performClick();
		View vScreen = vHome.findViewById(R.id.frgHome);
		// Both the name and the starting 30 points must be visible at the same moment.
		waitFor("my name and points", () -> visibleTexts(vScreen).contains("Alice Archer") && visibleTexts(vScreen).contains("30"));
		waitFor("my photo", () -> ((ImageView) vHome.findViewById(R.id.imgHomeUserPhoto)).getDrawable() != null);
		waitFor("the unread notification badge", () -> badge(vHome, R.id.imgNotification) == R.drawable.home_notification_icon_unread);
		waitFor("the unread inbox badge", () -> badge(vHome, R.id.imgInbox) == R.drawable.home_inbox_icon_unread);

		// Bob likes Alice's completion: a point and a notification for her; back on the home screen she sees the point.
		String vBob = post("login", "email=bob%40example.com&password=secret2", null).getString("sessionKey");
		// Bob's rating of completion 703 must return code 200 before Alice's points are expected
		// to go from 30 to 31.
		assertEquals(200, post("rate", "type=claim&id=703", vBob).getInt("code"));
		// Pausing and resuming stands for leaving home and returning, which is when 31 is
		// expected.
		vApp.pause().resume();
		waitFor("the new points", () -> visibleTexts(vScreen).contains("31"));

		// The event's 45 differs from the server's 31, so seeing 45 proves the screen took the
		// value from the event.
		LocalEventBus.getInstance(vHome).raiseEvent(new PointsUpdateEvent(45, false));
		waitFor("the points of the event", () -> visibleTexts(vScreen).contains("45"));
	}

	/**
	 * Returns the resource id the icon's drawable was created from, or 0 when there is no
	 * drawable, so the wait keeps polling instead of throwing.
	 */
	private static int badge(MainActivity aHome, int aId) {
		ImageView vIcon = aHome.findViewById(aId);
		return (vIcon.getDrawable() == null) ? 0 : shadowOf(vIcon.getDrawable()).getCreatedFromResId();
	}

	/**
	 * Posts a form body to the API base plus the action and parses the reply as JSON; aKey, when
	 * given, becomes a Bearer token.
	 */
	private JSONObject post(String aAction, String aBody, String aKey) throws Exception {
		HttpURLConnection vConnection = (HttpURLConnection) new URL(server.apiBase() + aAction).openConnection();
		// setDoOutput(true) lets a body be written, which makes HttpURLConnection send a POST.
		vConnection.setDoOutput(true);
		// The login call passes null, so it sends no Authorization header.
		if (aKey != null) vConnection.setRequestProperty("Authorization", "Bearer " + aKey);
		vConnection.getOutputStream().write(aBody.getBytes("UTF-8"));
		try (java.io.InputStream vIn = vConnection.getInputStream()) {
			return new JSONObject(new String(vIn.readAllBytes(), "UTF-8"));
		}
	}
}
