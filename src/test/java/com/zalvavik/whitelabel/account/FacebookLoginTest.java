package com.zalvavik.whitelabel.account;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcelable;

import com.facebook.AccessToken;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphRequestAsyncTask;
import com.facebook.GraphResponse;
import com.zalvavik.whitelabel.R;
import com.zalvavik.whitelabel.session.AppSession;
import com.zalvavik.whitelabel.ui.MainActivity;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.lang.reflect.Method;
import java.util.Arrays;

/**
 * A2: the login screen's Facebook button logs in, and again after a logout. Facebook's login screen and its Graph
 * "/me" request are the outside part (they reach facebook.com): the test answers the login screen the button starts
 * with a token, as Facebook's screen does, and Graph's "/me" with the token's user (GraphMe).
 */
@Config(shadows = FacebookLoginTest.GraphMe.class)
public class FacebookLoginTest extends AccountTestCase {

	@Test
	public void logInWithFacebookAgainAfterALogout() throws Exception {
		MainActivity vActivity = launch().get();
		logInWithFacebook(vActivity);

		vActivity.findViewById(R.id.btnHomeOverflow).performClick();
		idle();
		choose(vActivity.getString(R.string.option_logout));
		waitFor("the login screen", () -> onLogin(vActivity) && !AppSession.isLoggedIn());
		logInWithFacebook(vActivity);
	}

	private void logInWithFacebook(MainActivity aActivity) throws Exception {
		waitFor("the login screen", () -> shown(aActivity, R.id.btnLoginFacebook));
		aActivity.findViewById(R.id.btnLoginFacebook).performClick();
		Intent vLogin = shadowOf(aActivity).getNextStartedActivityForResult().intent;
		Parcelable vRequest = vLogin.getBundleExtra("com.facebook.LoginFragment:Request").getParcelable("request");
		AccessToken vToken = new AccessToken("fb-token-alice", FacebookSdk.getApplicationId(), "1001",
				Arrays.asList(aActivity.getResources().getStringArray(R.array.setting_fb_permissions)), null, null, null, null, null, null);
		Method vResult = Class.forName("com.facebook.login.LoginClient$Result").getDeclaredMethod("createTokenResult", vRequest.getClass(), AccessToken.class);
		vResult.setAccessible(true);
		shadowOf(aActivity).receiveResult(vLogin, Activity.RESULT_OK,
				new Intent().putExtra("com.facebook.LoginFragment:Result", (Parcelable) vResult.invoke(null, vRequest, vToken)));
		waitFor("the home screen with its topics", () -> withCards(aActivity));
	}

	/** Graph answers "/me" with the token's user; its other requests stay unanswered here. */
	@Implements(GraphRequest.class)
	public static class GraphMe {

		@RealObject
		private GraphRequest request;

		@Implementation
		protected GraphRequestAsyncTask executeAsync() throws JSONException {
			if ("me".equals(request.getGraphPath()) && request.getCallback() != null) {
				JSONObject vMe = new JSONObject().put("id", "1001").put("name", "Alice");
				request.getCallback().onCompleted(new GraphResponse(request, null, vMe.toString(), vMe));
			}
			return null;
		}
	}
}
