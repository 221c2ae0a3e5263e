package com.zalvavik.whitelabel.account;

import static org.junit.Assert.assertFalse;

import com.zalvavik.whitelabel.R;
import com.zalvavik.whitelabel.ui.MainActivity;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

/** A13: the session saved at login is restored and validated on the next start, which goes straight to home. */
public class StayLoggedInTest extends AccountTestCase {

	@Test
	public void stayLoggedInAcrossRestarts() throws Exception {
		ActivityController<MainActivity> vController = signIn("alice@example.com", "secret1");
		waitFor("the home screen", () -> onHome(vController.get()));

		MainActivity vActivity = restart(vController).get();
		waitFor("the home screen after the restart", () -> onHome(vActivity));
		assertFalse(onLogin(vActivity));
	}
}
