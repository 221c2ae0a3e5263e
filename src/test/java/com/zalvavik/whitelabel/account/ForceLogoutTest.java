package com.zalvavik.whitelabel.account;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zalvavik.whitelabel.session.AppSession;
import com.zalvavik.whitelabel.ui.MainActivity;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

/**
 * A14: a login left with its intercept form unanswered (dave) sets the force-logout flag, so each following start
 * shows the login screen although a session is saved, until the intercept is answered.
 */
public class ForceLogoutTest extends AccountTestCase {

	@Test
	public void forceLogoutAtNextStarts() throws Exception {
		ActivityController<MainActivity> vController = signIn("dave@example.com", "secret4");
		waitFor("the intercept form", () -> AppSession.getActiveSession() != null
				&& AppSession.getActiveSession().getState().isLoginIntercept());

		for (int vStart = 1; vStart <= 2; vStart++) {
			vController = restart(vController);
			MainActivity vActivity = vController.get();
			assertTrue(AppSession.logout);
			waitFor("the login screen after restart " + vStart, () -> onLogin(vActivity));
			assertFalse(onHome(vActivity));
		}
	}
}
