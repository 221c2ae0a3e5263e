/*
 * Opens a callback web page for the register action and keeps the session key that the page needs.
 * generateParameterBundle puts the key inside a params map. unpackParamBundle accepts the key
 * either at the top level of the bundle or inside that map. onSaveInstanceState writes the key at
 * the top level, so a restored bundle takes the first path.
 */
package com.zalvavik.whitelabel.ui;

import android.content.res.Resources;
import android.os.Bundle;

import com.zalvavik.whitelabel.R;
import com.zalvavik.whitelabel.api.APIConnector;
import com.zalvavik.whitelabel.constant.C;
import com.zalvavik.whitelabel.gtbase.GTCallbackWebActivity;

import java.util.HashMap;
import java.util.Map;

public class EnquiryWebActivity extends GTCallbackWebActivity {

	public static Bundle generateParameterBundle(String sessionkey, Resources res) {
		Map<String, String> params = new HashMap<>();
		params.put(SESSION_KEY, sessionkey);

		// The page URL is the web base plus the register action's path. The callback URL parameter
		// name and the fixed callback URL are passed along with the registration title.
		return GTCallbackWebActivity.generateParameterBundle(C.connection.url.webbase + APIConnector.ActionType.REGISTER.getUrlString(), params, res.getString(R.string.title_registration), true, CALLBACK_URL_KEY, REGISTER_CALLBACK_URL);
	}

	private static final String REGISTER_CALLBACK_URL = "https://app-callback.example/register";
	private static final String SESSION_KEY = C.connection.url.param.sessionKey;
	private static final String CALLBACK_URL_KEY = C.connection.url.param.callbackUrl;
	protected String sessionKey;

	@Override
	protected String getAnalyticsScreenName() {
		return getString(R.string.analytics_key_view_confirm_registration);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		delaySessionCheck = true;
		setContentView(R.layout.register_activity);
	}

	@Override
	protected boolean unpackParamBundle(Bundle bundle) {

		// Returns false when the base class rejects the bundle, or when the session key is found
		// in neither place.
		if (!super.unpackParamBundle(bundle)) {
			return false;
		}

		// A top-level key, as written by onSaveInstanceState, is checked before the params map.
		if (bundle.containsKey(SESSION_KEY)) {
			sessionKey = bundle.getString(SESSION_KEY);
			return true;
		}

		if (bundle.containsKey("params")) {
			@SuppressWarnings("unchecked")
			Map<String, String> params = (Map<String, String>) bundle.getSerializable("params");
			if (params != null && params.containsKey(SESSION_KEY)) {
				sessionKey = params.get(SESSION_KEY);
				return true;
			}
		}

		return false;
	}

	@Override
	protected void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		if (sessionKey != null) {
			savedInstanceState.putString(SESSION_KEY, sessionKey);
		}
	}
}
