package com.zalvavik.whitelabel.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.zalvavik.whitelabel.R;
import com.zalvavik.whitelabel.session.AppSession;
import com.zalvavik.whitelabel.ui.MainActivity;
import com.zalvavik.whitelabel.ui.PopupWebviewActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * A4: after the registration form in PopupWebviewActivity completes, the launcher logs in again by itself with the
 * cached e-mail and password. MainActivity opens that popup when setting_url_complete_registration is set (empty in
 * this build, which uses RegisterWebActivity), so the test opens it as that branch does, at the web base.
 */
public class AutoLoginTest extends AccountTestCase {

	@Test
	public void logInAgainAutomatically() throws Exception {
		signIn("carol@example.com", "secret3");
		waitFor("the incomplete registration", () -> AppSession.curSessionKey() != null);
		String vKey = AppSession.curSessionKey();
		Intent vIntent = new Intent(RuntimeEnvironment.getApplication(), PopupWebviewActivity.class).putExtra("title", "Update Username")
				.putExtra("url", server.webBase() + "register?sessionKey=" + vKey).putExtra("COMPLETEREGISTRATION", true);
		PopupWebviewActivity vPopup = Robolectric.buildActivity(PopupWebviewActivity.class, vIntent).setup().get();
		WebView vView = vPopup.findViewById(R.id.wvPopup);

		submit("register", "sessionKey=" + vKey + "&callback_url=https%3A%2F%2Fcallback.example%2Fregister&confirm=1");
		shadowOf(vView).getWebViewClient().onPageFinished(vView, "https://callback.example/register?completed=true");
		Intent vBack = shadowOf(vPopup).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), vBack.getComponent().getClassName());
		MainActivity vHome = Robolectric.buildActivity(MainActivity.class, vBack).setup().get();
		waitFor("the home screen", () -> onHome(vHome));
		assertNotEquals(vKey, AppSession.curSessionKey());
	}
}
