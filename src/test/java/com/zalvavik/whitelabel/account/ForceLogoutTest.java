package com.zalvavik.whitelabel.account;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zalvavik.whitelabel.R;
import com.zalvavik.whitelabel.component.App;
import com.zalvavik.whitelabel.session.AppSession;
import com.zalvavik.whitelabel.ui.MainActivity;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

/**
 * A14: a login left with its intercept form unanswered (dave) sets the force-logout flag, so the next start shows the
 * login screen although a session is saved; the flag is then used up.
 */
public class ForceLogoutTest extends AccountTestCase {

	@Test
	public void forceLogoutAtNextStart() throws Exception {
		ActivityController<MainActivity> vController = signIn("dave@example.com", "secret4");
		waitFor("the intercept form", () -> AppSession.getActiveSession() != null
				&& AppSession.getActiveSession().getState().isLoginIntercept());

		MainActivity vActivity = restart(vController);
		assertTrue(AppSession.logout);
		waitFor("the login screen after the restart", () -> onLogin(vActivity));
		assertFalse(onHome(vActivity));
		assertFalse(App.checkForceLogout(vActivity));
	}
}
