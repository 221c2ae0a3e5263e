/*
 * Opens the profile settings web page as a POST request, sending the session key as a request
 * parameter. generateParameterBundle builds the launch bundle, and unpackParamBundle takes the key
 * back from saved state or from the params map, turning the bundle down if neither has it.
 * onSaveInstanceState keeps the key so the screen can be rebuilt.
 */
package com.zalvavik.whitelabel.ui;

import android.content.res.Resources;
import android.os.Bundle;

import com.zalvavik.whitelabel.R;
import com.zalvavik.whitelabel.api.APIConnector;
import com.zalvavik.whitelabel.constant.C;
import com.zalvavik.whitelabel.gtbase.GTWebActivity;

import java.util.HashMap;
import java.util.Map;

public class SettingsWebActivity extends GTWebActivity {
	protected String sessionKey;
	
	private static final String SESSION_KEY = C.connection.url.param.sessionKey;

	@Override
	protected String getAnalyticsScreenName() {
		return getString(R.string.analytics_key_view_confirm_registration);
	}

	public static Bundle generateParameterBundle(String sessionKeyValue, Resources resources) {
		Map<String, String> params = new HashMap<String, String>();
		params.put(SESSION_KEY, sessionKeyValue);
		// The URL is the web base followed by the SETTINGS action path.
		return new GTWebActivity.ParameterBundleBuilder(C.connection.url.webbase + APIConnector.ActionType.SETTINGS.getUrlString())
				.params(params)
				.title(resources.getString(R.string.title_profile_settings))
				.isPost(true)
				.build();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		delaySessionCheck = true;

		setContentView(R.layout.web_settings_activity);
	}

	@Override
	protected boolean unpackParamBundle(Bundle bundle) {
		if (!super.unpackParamBundle(bundle)) {
			return false;
		}
		
		// A top-level key comes from onSaveInstanceState, while a fresh launch has it inside
		// "params".
		if (bundle.containsKey(SESSION_KEY)) {
			sessionKey = bundle.getString(SESSION_KEY);
		} else if (bundle.containsKey("params")) {
			@SuppressWarnings("unchecked")
			Map<String, String> params = (Map<String, String>) bundle.getSerializable("params");
			if (params == null || !params.containsKey(SESSION_KEY)) {
				// A bundle with no session key is turned down, because the settings page is sent
				// with one.
				return false;
			}
			
			sessionKey = params.get(SESSION_KEY);
		} else {
			return false;
		}
		
		return true;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (sessionKey != null) {
			outState.putString(SESSION_KEY, sessionKey);
		}
	}
}
