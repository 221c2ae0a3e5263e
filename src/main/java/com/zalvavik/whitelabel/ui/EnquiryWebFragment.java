/*
 * Handles the return from the web flow. Every callback URL is treated as finished: its completed
 * parameter decides success, the session records the result, and the app goes to MainActivity.
 */
package com.zalvavik.whitelabel.ui;

import com.zalvavik.whitelabel.R;
import com.zalvavik.whitelabel.component.App;
import com.zalvavik.whitelabel.constant.C;
import com.zalvavik.whitelabel.gtbase.GTCallbackWebFragment;
import com.zalvavik.whitelabel.session.AppSession;

import java.util.Map;

public class EnquiryWebFragment extends GTCallbackWebFragment {

	private static final String COMPLETED = C.connection.url.callback.completed;

	@Override
	protected String getAnalyticsScreenName() {
		return getString(R.string.analytics_key_view_confirm_registration);
	}

	@Override
	public boolean handleCallbackUrl(String url, Map<String, String> params) {

		boolean isSuccess = false;

		// A missing value, or any value other than a case-insensitive "true", counts as failure.
		if (params.containsKey(COMPLETED) && Boolean.parseBoolean(params.get(COMPLETED))) {
			isSuccess = true;
		}

		AppSession.curSessionSetRegistrationComplete(isSuccess);

		// Only one session type sets the auto-login trigger.
		switch (AppSession.curSessionType()) {
			case FACEBOOK:
				App.setTriggerAutoFacebookLogin(isSuccess);
				break;
			default:
				break;
		}

		gotoActivity(MainActivity.class);
		// Always returns true, whatever the outcome.
		return true;

	}

}
