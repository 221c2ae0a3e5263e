package com.zalvavik.whitelabel.account;

import static org.junit.Assert.assertTrue;

import com.zalvavik.whitelabel.R;
import com.zalvavik.whitelabel.ui.MainActivity;

import org.junit.Test;

/** A5: "Sign up" on the login screen opens the sign-up form from the web base; the new account then logs in. */
public class SignUpTest extends AccountTestCase {

	@Test
	public void signUp() throws Exception {
		MainActivity vActivity = launch().get();
		waitFor("the login screen", () -> onLogin(vActivity));
		assertTrue(openPage(vActivity, R.id.btnSignUp).contains("Sign up</button>"));
		assertTrue(submit("register", "name=Nina&email=nina%40example.com&password=secret9").contains("Account created"));

		MainActivity vHome = signIn("nina@example.com", "secret9").get();
		waitFor("the home screen", () -> onHome(vHome));
	}
}
