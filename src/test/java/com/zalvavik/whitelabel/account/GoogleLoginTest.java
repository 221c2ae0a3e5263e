package com.zalvavik.whitelabel.account;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Status;
import com.zalvavik.whitelabel.R;
import com.zalvavik.whitelabel.ui.MainActivity;

import org.junit.Test;

/**
 * A3: "Log in with Google" starts the served Google sign-in library's sign-in screen; Google's service is the outside
 * boundary, so the test hands back the result that screen returns (an account with its ID token), from which the app
 * logs in at the stand-in (OAuth login) and goes home.
 */
public class GoogleLoginTest extends AccountTestCase {

	@Test
	public void logInWithGoogle() throws Exception {
		MainActivity vActivity = launch().get();
		waitFor("the login screen", () -> shown(vActivity, R.id.btnLoginGoogle));
		vActivity.findViewById(R.id.btnLoginGoogle).performClick();
		Intent vSignIn = shadowOf(vActivity).peekNextStartedActivityForResult().intent;
		assertEquals("com.google.android.gms.auth.api.signin.internal.SignInHubActivity", vSignIn.getComponent().getClassName());

		GoogleSignInAccount vAccount = GoogleSignInAccount.zaa("{\"id\":\"g5\",\"tokenId\":\"google-token-alice\",\"email\":\"alice@example.com\","
				+ "\"expirationTime\":4102444800,\"obfuscatedIdentifier\":\"g5\",\"grantedScopes\":[]}");
		shadowOf(vActivity).receiveResult(vSignIn, Activity.RESULT_OK,
				new Intent().putExtra("googleSignInAccount", vAccount).putExtra("googleSignInStatus", Status.RESULT_SUCCESS));
		waitFor("the home screen", () -> onHome(vActivity));
	}
}
