package com.zalvavik.whitelabel.ui;

import com.zalvavik.whitelabel.R;
import com.zalvavik.whitelabel.component.App;
import com.zalvavik.whitelabel.constant.C;
import com.zalvavik.whitelabel.gtbase.GTCallbackWebFragment;
import com.zalvavik.whitelabel.session.AppSession;

import java.util.Map;

/**
 * Manages the 'Register' or 'Sign Up' form that an user is presented with when registering
 * an account. This is to handle authentications that occurs via an external service (e.g. Facebook).
 */
public class RegisterWebFragment extends GTCallbackWebFragment {
	// callback URL parameters
	private static final String COMPLETED = C.connection.url.callback.completed;

	@Override
	protected String getAnalyticsScreenName() {
		return getString(R.string.analytics_key_view_confirm_registration);
	}

	@Override
	public boolean handleCallbackUrl(String url, Map<String, String> params) {
		boolean success = false;

		// the registration counts as completed only if the callback
		// url carries the 'completed' parameter set to true

		success = params.containsKey(COMPLETED)
				  && Boolean.parseBoolean(params.get(COMPLETED));

		AppSession.curSessionSetRegistrationComplete(success);

		// Only Facebook sessions trigger an automatic login, and only when registration succeeded.
		switch (AppSession.curSessionType()) {
			case FACEBOOK:
				App.setTriggerAutoFacebookLogin(success);
				break;
		}

		// Navigation happens whatever the outcome; true marks the callback as handled.
		gotoActivity(MainActivity.class);

		return true;
	}
}
