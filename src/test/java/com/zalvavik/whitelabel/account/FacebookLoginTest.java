package com.zalvavik.whitelabel.account;

import com.zalvavik.whitelabel.R;
import com.zalvavik.whitelabel.session.AppSession;
import com.zalvavik.whitelabel.ui.MainActivity;

import org.junit.Test;

/**
 * A2: the login screen shows the served Facebook SDK's login button. Facebook's login and its Graph "/me" request are
 * the outside boundary (they reach facebook.com); once Graph answers, AppSession.retrieveFBMe makes the OAuth login
 * with the token, which the test does from the same point, and the app goes home.
 */
public class FacebookLoginTest extends AccountTestCase {

	@Test
	public void logInWithFacebook() throws Exception {
		MainActivity vActivity = launch().get();
		waitFor("the login screen", () -> shown(vActivity, R.id.btnLoginFacebook));

		AppSession vSession = new AppSession(AppSession.SessionType.FACEBOOK);
		vSession.generateLoginAPIHandler(vActivity).doOAuthLogin("fb-token-alice", "facebook");
		waitFor("the home screen", () -> onHome(vActivity));
	}
}
