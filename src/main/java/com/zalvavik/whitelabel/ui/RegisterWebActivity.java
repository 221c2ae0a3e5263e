/*
 * Shows the registration web page, sending the session key as a URL parameter together with a
 * callback URL for the page to return to. The session key is recovered from the bundle, either
 * stored directly or inside its "params" map, and is written to saved state under the same key
 * that unpackParamBundle checks first.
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

/**
 * Manages the 'Register' or 'Sign Up' form that an user is presented with when registering
 * an account. This is to handle authentications that occurs via an external service (e.g. Facebook).
 */
public class RegisterWebActivity extends GTCallbackWebActivity {
	private static final String REGISTER_CALLBACK_URL = "https://callback.example/register";
    private static final String SESSION_KEY = C.connection.url.param.sessionKey;
	private static final String CALLBACK_URL_KEY = C.connection.url.param.callbackUrl;

	protected String sessionKey;

	@Override
	protected String getAnalyticsScreenName() {
		return getString(R.string.analytics_key_view_confirm_registration);
	}

	public static Bundle generateParameterBundle(String sessionKey, Resources res){
		Map<String,String> params = new HashMap<>();
		// The URL is the web base plus the REGISTER action path; the session key goes in as a
		// parameter and the callback key and URL are passed as a pair.
		params.put(SESSION_KEY, sessionKey);
		return generateParameterBundle(C.connection.url.webbase + APIConnector.ActionType.REGISTER.getUrlString(),
				params, res.getString(R.string.title_registration), true,
				CALLBACK_URL_KEY, REGISTER_CALLBACK_URL);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// defer the session check
		delaySessionCheck = true;
		setContentView(R.layout.register_activity);
	}

	@Override
	protected boolean unpackParamBundle(Bundle extras) {
		// A directly stored key wins; otherwise the serialized params map must hold it, and
		// without either source this returns false.
		if (!super.unpackParamBundle(extras)) return false;

		// unpacks session key
		if (extras.containsKey(SESSION_KEY)) {
			this.sessionKey = extras.getString(SESSION_KEY);
			return true;
		}

		if (!extras.containsKey("params")) return false;
		@SuppressWarnings("unchecked")
		Map<String, String> params = (Map<String, String>) extras.getSerializable("params");
		if ((params == null) || !params.containsKey(SESSION_KEY)) return false;

		this.sessionKey = params.get(SESSION_KEY);
		return true;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saves session key
		if (this.sessionKey != null) outState.putString(SESSION_KEY, this.sessionKey);
	}
}
