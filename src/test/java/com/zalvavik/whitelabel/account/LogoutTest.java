package com.zalvavik.whitelabel.account;

import static org.junit.Assert.assertFalse;

import com.zalvavik.whitelabel.R;
import com.zalvavik.whitelabel.session.AppSession;
import com.zalvavik.whitelabel.ui.MainActivity;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

/** A11: log out from the home overflow menu: back to the login screen, and the next start shows login. */
public class LogoutTest extends AccountTestCase {

	@Test
	public void logOut() throws Exception {
		ActivityController<MainActivity> vController = signIn("alice@example.com", "secret1");
		MainActivity vHome = vController.get();
		waitFor("the home screen with its topics", () -> withCards(vHome));

		vHome.findViewById(R.id.btnHomeOverflow).performClick();
		idle();
		choose(vHome.getString(R.string.option_logout));
		waitFor("the login screen", () -> onLogin(vHome) && !AppSession.isLoggedIn());

		MainActivity vActivity = restart(vController).get();
		waitFor("the login screen after the restart", () -> onLogin(vActivity));
		assertFalse(AppSession.isLoggedIn());
	}

	@Test
	public void logOutWhileTheServerIsDown() throws Exception {
		ActivityController<MainActivity> vController = signIn("alice@example.com", "secret1");
		MainActivity vHome = vController.get();
		waitFor("the home screen with its topics", () -> withCards(vHome));

		// With the server stopped, the logout request gets no answer.
		server.stop();
		vHome.findViewById(R.id.btnHomeOverflow).performClick();
		idle();
		choose(vHome.getString(R.string.option_logout));
		// The wait needs both no session and loggingOut false, so a logout still in progress does
		// not pass.
		waitFor("the session to end", () -> !AppSession.isLoggedIn() && !AppSession.loggingOut);
	}
}
