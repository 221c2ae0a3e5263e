package com.zalvavik.whitelabel.account;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.zalvavik.whitelabel.R;
import com.zalvavik.whitelabel.ui.MainActivity;
import com.zalvavik.whitelabel.ui.PopupWebviewActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * A10: a web (SAML) login in PopupWebviewActivity (no screen of the present code opens it, so the test does, with its
 * SAMLLOGIN extra): when the page reaches the URL with success=true, webViewCompleteLogin takes the session from its
 * query and the launcher opens at home. The web view's rendering is the boundary: the test sends the sign-in form.
 */
public class WebLoginTest extends AccountTestCase {

	@Test
	public void finishAWebLogin() throws Exception {
		MainActivity vActivity = launch().get();
		waitFor("the login screen", () -> onLogin(vActivity));
		Intent vIntent = new Intent(vActivity, PopupWebviewActivity.class).putExtra("url", server.webBase() + "login").putExtra("SAMLLOGIN", true);
		PopupWebviewActivity vPopup = Robolectric.buildActivity(PopupWebviewActivity.class, vIntent).setup().get();
		WebView vView = vPopup.findViewById(R.id.wvPopup);
		assertEquals(server.webBase() + "login", shadowOf(vView).getLastLoadedUrl());

		String vPage = submit("login", "email=alice%40example.com&password=secret1");
		String vDone = vPage.substring(vPage.indexOf("url=") + 4, vPage.indexOf('"', vPage.indexOf("url=")));
		shadowOf(vView).getWebViewClient().onPageFinished(vView, vDone);
		Intent vBack = shadowOf(vPopup).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), vBack.getComponent().getClassName());
		MainActivity vHome = Robolectric.buildActivity(MainActivity.class, vBack).setup().get();
		waitFor("the home screen", () -> onHome(vHome));
	}
}
