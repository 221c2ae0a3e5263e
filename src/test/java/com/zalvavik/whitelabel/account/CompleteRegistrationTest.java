package com.zalvavik.whitelabel.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

import com.zalvavik.whitelabel.gtbase.GTCallbackWebActivity;
import com.zalvavik.whitelabel.session.AppSession;
import com.zalvavik.whitelabel.ui.MainActivity;
import com.zalvavik.whitelabel.ui.RegisterWebActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.HashMap;
import java.util.Map;

/**
 * A8: a login whose registration is incomplete (carol) opens the registration form from the web base (this build's
 * setting_url_complete_registration is empty, so RegisterWebActivity); once sent, the page goes to the callback, which
 * returns to the launcher. The force-logout flag set at that login ends the session there, and the next login goes home.
 */
public class CompleteRegistrationTest extends AccountTestCase {

	@Test
	public void completeRegistration() throws Exception {
		MainActivity vActivity = signIn("carol@example.com", "secret3").get();
		waitFor("the registration form", () -> shadowOf(vActivity).peekNextStartedActivity() != null);
		Intent vIntent = shadowOf(vActivity).getNextStartedActivity();
		assertEquals(RegisterWebActivity.class.getName(), vIntent.getComponent().getClassName());
		RegisterWebActivity vForm = Robolectric.buildActivity(RegisterWebActivity.class, vIntent).setup().get();
		assertTrue(page(vForm).contains("Complete registration"));

		assertTrue(submit("register", "sessionKey=" + AppSession.curSessionKey()
				+ "&callback_url=https%3A%2F%2Fcallback.example%2Fregister&confirm=1&name=Carol").contains("Registration complete"));
		WebView vView = webView(vForm.getWindow().getDecorView());
		shadowOf(vView).getWebViewClient().shouldOverrideUrlLoading(vView, "https://callback.example/register?completed=true");
		Intent vBack = shadowOf(vForm).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), vBack.getComponent().getClassName());
		MainActivity vMain = Robolectric.buildActivity(MainActivity.class, vBack).setup().get();
		waitFor("the login screen", () -> onLogin(vMain) && !AppSession.isLoggedIn());

		MainActivity vHome = signIn("carol@example.com", "secret3").get();
		waitFor("the home screen", () -> onHome(vHome));
	}

	/** A callback web screen's bundle from its builder names the callback parameter by the key given to the builder. */
	@Test
	public void buildCallbackBundle() {
		Map<String, String> vParams = new HashMap<>();
		Bundle vBundle = new GTCallbackWebActivity.ParameterBundleBuilder(server.webBase() + "register", "callback_url").params(vParams).build();
		assertTrue(vParams.containsKey("callback_url"));
		assertFalse(vBundle.containsKey(GTCallbackWebActivity.CALLBACK_URL));
	}
}
