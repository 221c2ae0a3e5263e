/*
 * Checks the URLs and payloads that API builds for several requests, without a network.
 * RecordingAPI overrides httpRequest to keep the parsed URL and payload of the latest call. path()
 * strips the API base and any query from that URL. The single test makes all its calls on one
 * instance, in order, so page state set by setPageLimit and incrementCurrentPage carries from one
 * request to the next.
 */
package com.zalvavik.whitelabel.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.zalvavik.whitelabel.component.App;
import com.zalvavik.whitelabel.constant.C;
import com.zalvavik.whitelabel.web.model.HttpOutputMap;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class APITest {

	/**
	 * Keeps the last request instead of sending it.
	 */
	private static class RecordingAPI extends API {
		Uri url;
		HttpOutputMap payload;

		RecordingAPI() {
			super(new Handler(Looper.getMainLooper()), new String[0]);
		}

		@Override
		public void httpRequest(String aUrl, HttpOutputMap aPayload, boolean aImmediateMode) {
			url = Uri.parse(aUrl);
			payload = aPayload;
		}

		String path() {
			// For example, the API base followed by "teams/4", the extension and
			// "?keywords=red%20team&page=2" yields "teams/4" plus the extension. split takes the
			// part before the first "?".
			return url.toString().substring(C.connection.url.apibase.length()).split("\\?")[0];
		}
	}

	@Test
	public void buildsTheUrlsOfItsCallers() {
		RecordingAPI vApi = new RecordingAPI();

		vApi.setPageLimit(100);
		vApi.getGameList(APIConnector.ListScope.BUNDLE, "12", Collections.singletonMap(C.connection.url.filter.category, "3"));
		assertEquals("bundles/12/games" + C.connection.url.extension, vApi.path());
		// The page is 1 before any incrementCurrentPage call.
		assertEquals("1", vApi.url.getQueryParameter("page"));
		assertEquals("100", vApi.url.getQueryParameter("limit"));
		assertEquals("3", vApi.url.getQueryParameter(C.connection.url.filter.category));

		vApi.incrementCurrentPage();
		vApi.getTeam("4", "red team");
		assertEquals("teams/4" + C.connection.url.extension, vApi.path());
		assertEquals("red team", vApi.url.getQueryParameter("keywords"));
		// After one incrementCurrentPage the page is 2, here on a different endpoint from the
		// first list request.
		assertEquals("2", vApi.url.getQueryParameter("page"));

		vApi.doJoinGame("21");
		assertEquals(C.connection.url.action.join + C.connection.url.extension, vApi.path());
		assertEquals("21", vApi.url.getQueryParameter(C.connection.url.param.gameId));
		// A join puts the game id in the query and sends no payload.
		assertNull(vApi.payload);

		vApi.doEmailLogin("ann@example.invalid", "secret");
		// The whole URL after the base is compared here, so the login URL must carry no query; the
		// credentials travel in the payload instead.
		assertEquals(C.connection.url.action.login + C.connection.url.extension, vApi.url.toString().substring(C.connection.url.apibase.length()));
		assertEquals("secret", vApi.payload.getString("password"));

		// The widget path takes its bundle from App, so setting 12 yields "bundles/12/widget".
		App.setBundleId(12);
		vApi.getWidget();
		assertEquals("bundles/12/widget" + C.connection.url.extension, vApi.path());
		vApi.getUserNotificationsCount();
		assertEquals("notifications/unread" + C.connection.url.extension, vApi.path());
	}
}
