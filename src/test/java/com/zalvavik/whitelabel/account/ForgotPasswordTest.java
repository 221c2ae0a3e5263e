package com.zalvavik.whitelabel.account;

import static org.junit.Assert.assertTrue;

import com.zalvavik.whitelabel.R;
import com.zalvavik.whitelabel.ui.MainActivity;

import org.junit.Test;

/** A6: "Forgot password" on the e-mail login form opens the reset page from the web base, which sends the link. */
public class ForgotPasswordTest extends AccountTestCase {

	@Test
	public void forgotPassword() throws Exception {
		MainActivity vActivity = launch().get();
		waitFor("the login screen", () -> onLogin(vActivity));
		vActivity.findViewById(R.id.btnLoginEmail).performClick();
		assertTrue(openPage(vActivity, R.id.btnLoginForgotPassword).contains("Send reset link"));
		assertTrue(submit("forgot_password", "email=alice%40example.com").contains("A reset link has been sent to alice@example.com"));
	}
}
