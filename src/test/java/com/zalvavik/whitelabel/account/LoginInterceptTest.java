package com.zalvavik.whitelabel.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.zalvavik.whitelabel.R;
import com.zalvavik.whitelabel.session.AppSession;
import com.zalvavik.whitelabel.ui.MainActivity;
import com.zalvavik.whitelabel.ui.PopupWebviewActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * A9: a login the server intercepts (dave) opens its form in PopupWebviewActivity at the URL the login reply gave, with
 * the callback and the session key; when the page reaches the callback with completed=true, the popup closes and the
 * user is home. The web view's rendering is the boundary: the test reports the page's arrival at the callback.
 */
public class LoginInterceptTest extends AccountTestCase {

	@Test
	public void answerALoginInterceptForm() throws Exception {
		ActivityController<MainActivity> vController = signIn("dave@example.com", "secret4");
		MainActivity vActivity = vController.get();
		waitFor("the intercept form", () -> shadowOf(vActivity).peekNextStartedActivity() != null);
		Intent vIntent = shadowOf(vActivity).getNextStartedActivity();
		assertEquals(PopupWebviewActivity.class.getName(), vIntent.getComponent().getClassName());
		PopupWebviewActivity vPopup = Robolectric.buildActivity(PopupWebviewActivity.class, vIntent).setup().get();

		String vCallback = "https://" + vActivity.getString(R.string.web_url_domain);
		WebView vView = vPopup.findViewById(R.id.wvPopup);
		assertEquals(server.webBase() + "intercept?callback_url=" + vCallback, shadowOf(vView).getLastLoadedUrl());
		assertEquals("Bearer " + AppSession.curSessionKey(), shadowOf(vView).getLastAdditionalHttpHeaders().get("Authorization"));

		shadowOf(vView).getWebViewClient().onPageFinished(vView, vCallback + "/?completed=true");
		assertTrue(vPopup.isFinishing());
		vController.pause().resume();
		waitFor("the home screen", () -> onHome(vActivity));
	}
}
