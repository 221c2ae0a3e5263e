/*
 * Covers how DefaultBrowser handles intent: links whose scheme no app can take, and an HttpTasker
 * reused after a failed request. The browser must load an https fallback URL but not a market:
 * one. The tasker must report an error once, then a reply with no error.
 */
package com.zalvavik.whitelabel.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;

import com.zalvavik.whitelabel.AppTestCase;
import com.zalvavik.whitelabel.component.App;
import com.zalvavik.whitelabel.session.AppSession;

import java.net.ServerSocket;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** A web page's intent links, and a request sent again after a failed one. */
public class WebTest extends AppTestCase {

	@Test
	public void intentLinkFallsBackToWebLinksOnly() {
		Activity vActivity = Robolectric.buildActivity(Activity.class).setup().get();
		// checkActivities(true) makes Robolectric throw when no activity matches a started intent,
		// so the made-up scheme cannot resolve and only the fallback can be taken.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		WebView vView = new WebView(vActivity);
		DefaultBrowser vBrowser = new DefaultBrowser(vActivity);

		vBrowser.shouldOverrideUrlLoading(vView, "intent://scan#Intent;scheme=nothere;S.browser_fallback_url=https%3A%2F%2Fexample.com%2Fscan;end");
		assertEquals("https://example.com/scan", shadowOf(vView).getLastLoadedUrl());
		vBrowser.shouldOverrideUrlLoading(vView, "intent://scan#Intent;scheme=nothere;S.browser_fallback_url=market%3A%2F%2Fdetails%3Fid%3Dscan;end");
		// The URL is still the first one, since the market: fallback was not loaded into the view.
		assertEquals("https://example.com/scan", shadowOf(vView).getLastLoadedUrl());
	}

	@Test
	public void requestAfterAFailedOneReportsNoError() throws Exception {
		int vClosedPort;
		// Binding port 0 yields a free port, and closing the socket at once leaves nothing
		// listening, so the first request fails.
		try (ServerSocket vSocket = new ServerSocket(0)) {
			vClosedPort = vSocket.getLocalPort();
		}
		// The arrays let the anonymous listener hand back its response, its error and a call
		// count.
		Object[] vReply = new Object[2];
		int[] vCalls = new int[1];
		HttpTasker<String> vTasker = new HttpTasker<>("http://127.0.0.1:" + vClosedPort + "/", new HttpTasker.HttpResponseListener<String>() {
			@Override
			public void onHttpResponse(String aResponse, Exception aError) {
				vReply[0] = aResponse;
				vReply[1] = aError;
				vCalls[0]++;
			}

			@Override
			public Class<String> getResponseType() {
				return String.class;
			}
		});
		App.setActiveSession(new AppSession(AppSession.SessionType.EMAIL));
		vTasker.execute();
		waitFor("the failed request", () -> vCalls[0] == 1);
		assertNotNull(vReply[1]);

		vTasker.setUrl(server.apiBase() + "validate_session");
		vTasker.execute();
		waitFor("the reply", () -> vCalls[0] == 2);
		// The error's text serves as the assertion message, so a failure shows what the second
		// request reported.
		assertNull(String.valueOf(vReply[1]), vReply[1]);
		assertNotNull(vReply[0]);
	}
}
