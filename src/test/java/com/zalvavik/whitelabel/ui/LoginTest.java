/*
 * Drives the email login form. An empty submit and a wrong password must each raise an error toast
 * and leave the form shown with no session. The right password must log in and show the home
 * screen with the user's name and a points value of 30.
 */
package com.zalvavik.whitelabel.ui;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;

import com.zalvavik.whitelabel.AppTestCase;
import com.zalvavik.whitelabel.R;
import com.zalvavik.whitelabel.session.AppSession;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends AppTestCase {

	/**
	 * Set by the test itself, so the helpers below only work after launch() has run.
	 */
	private MainActivity activity;

	private void submit(String aEmail, String aPassword) {
		// Clearing the toast record before each submit means errorShown sees only toasts from this
		// attempt.
		ShadowToast.reset();
		((EditText) activity.findViewById(R.id.etLoginFormEmail)).setText(aEmail);
		((EditText) activity.findViewById(R.id.etLoginFormPassword)).setText(aPassword);
		activity.findViewById(R.id.btnLoginEmailForm).performClick();
	}

	private boolean shown(int aId) {
		View vView = activity.findViewById(aId);
		return vView != null && vView.isShown();
	}

	private boolean errorShown() {
		String vToast = ShadowToast.getTextOfLatestToast();
		// The loading toast shown during login is not an error, so it is excluded; any other
		// latest toast counts as one.
		return vToast != null && !vToast.equals(activity.getString(R.string.txt_loading_login));
	}

	@Test
	public void emailLoginRefusesBadInputAndReachesHome() throws Exception {
		activity = launch().get();
		waitFor("the login screen", () -> shown(R.id.btnLoginEmail));
		activity.findViewById(R.id.btnLoginEmail).performClick();

		submit("", "");
		waitFor("the empty field error", this::errorShown);
		submit("alice@example.com", "wrong");
		waitFor("the login error", this::errorShown);
		assertTrue(shown(R.id.btnLoginEmailForm));
		assertFalse(AppSession.isLoggedIn());

		submit("alice@example.com", "secret1");
		waitFor("the home screen", () -> AppSession.isLoggedIn() && shown(R.id.txtHomeUserName));
		waitFor("the name and points", () -> visibleTexts(activity.getWindow().getDecorView()).contains("Alice Archer")
				&& visibleTexts(activity.getWindow().getDecorView()).contains("30"));
	}
}
