/*
 * Opens a web page, or inline data, in a web view. Each overload of generateParameterBundle ends
 * in the eight-argument version, which can add the current session key to the request parameters.
 * unpackParamBundle reads the key back from saved state or from those parameters, and
 * onSaveInstanceState stores it again. ParameterBundleBuilder passes the base builder's fields
 * through the same method so it can add the key as well.
 */
package com.zalvavik.whitelabel.ui;

import android.os.Bundle;

import com.zalvavik.whitelabel.R;
import com.zalvavik.whitelabel.constant.C;
import com.zalvavik.whitelabel.gtbase.GTWebActivity;
import com.zalvavik.whitelabel.session.AppSession;

import java.util.HashMap;
import java.util.Map;

public class SimpleWebActivity extends GTWebActivity {
	protected String sessionKey;

	public static Bundle generateParameterBundle(String url, String actionBarTitle) {
		// The session key is included by default.
		return generateParameterBundle(url, actionBarTitle, true);
	}

	public static Bundle generateParameterBundle(String url, String actionBarTitle, boolean useSessionKey) {
		// This is a GET request with no inline data.
		return generateParameterBundle(url, new HashMap<String, String>(), actionBarTitle, false, null, null, null, useSessionKey);
	}

	public static Bundle generateParameterBundle(String data, String mimeType, String encoding) {
		// For inline content a placeholder URL is passed, null params become an empty map, and no
		// session key is added.
		return generateParameterBundle("dummyurl", null, null, false, data, mimeType, encoding, false);
	}

	public static Bundle generateParameterBundle(String url, Map<String, String> params, String actionBarTitle,
			boolean postMethod, String data, String mimeType, String encoding, boolean useSessionKey) {
		if (params == null) {
			params = new HashMap<String, String>();
		}
		// The key is put into the map the caller passed, so that map is changed too.
		if (useSessionKey) {
			params.put(SESSION_KEY, AppSession.curSessionKey());
		}
		return new GTWebActivity.ParameterBundleBuilder(url)
				.params(params)
				.title(actionBarTitle)
				.isPost(postMethod)
				.data(data)
				.mimeType(mimeType)
				.encoding(encoding)
				.build();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		delaySessionCheck = true;

		setContentView(getDefaultContentView());
	}

	private static final String SESSION_KEY = C.connection.url.param.sessionKey;
	@Override
	protected boolean unpackParamBundle(Bundle bundle) {
		if (!super.unpackParamBundle(bundle)) {
			return false;
		}
		
		// Only a bundle with neither a saved key nor a params map is turned down.
		if (bundle.containsKey(SESSION_KEY)) {
			sessionKey = bundle.getString(SESSION_KEY);
		} else if (bundle.containsKey("params")) {
			@SuppressWarnings("unchecked")
			Map<String, String> params = (Map<String, String>) bundle.getSerializable("params");
			// Bundles built without a session key (useSessionKey false) leave sessionKey null.
			if (params != null) {
				sessionKey = params.get(SESSION_KEY);
			}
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
	
	protected int getDefaultContentView() {
		return R.layout.simple_web_activity;
	}
	
	public static class ParameterBundleBuilder extends GTWebActivity.ParameterBundleBuilder {
		protected boolean includeSessionKey;

		public ParameterBundleBuilder(String url) {
			super(url);
		}
		
		public ParameterBundleBuilder includeSessionKey(boolean includeSessionKey) {
			this.includeSessionKey = includeSessionKey;
			return this;
		}

		@Override
		public Bundle build() {
			// The fields set on the base builder go through generateParameterBundle;
			// includeSessionKey stays false unless it is set.
			return SimpleWebActivity.generateParameterBundle(url, params, title, isPost, data, mimeType, encoding, includeSessionKey);
		}
	}
}
