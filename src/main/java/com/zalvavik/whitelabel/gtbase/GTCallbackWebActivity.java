/*
 * Web activity that also carries a callback URL, through the parameter bundle, saved state and the
 * GTCallbackWebParent getter and setter. generateParameterBundle adds the callback URL to the URL
 * parameters under the given key and also stores it under CALLBACK_URL. unpackParamBundle rejects
 * any bundle that lacks CALLBACK_URL, even when the base unpacking succeeds. The nested builder
 * gathers the same fields and routes build through that static method.
 */
package com.zalvavik.whitelabel.gtbase;

import android.os.Bundle;

import com.zalvavik.whitelabel.component.callback.GTCallbackWebParent;

import java.util.Map;

public abstract class GTCallbackWebActivity extends GTWebActivity implements GTCallbackWebParent {

	public static final String CALLBACK_URL = "callbackUrl";

	private String callbackUrl;

	public static Bundle generateParameterBundle(String baseUrl, Map<String, String> urlParams,
	                                             String title, boolean postToUrl, String callbackKey,
	                                             String callbackUrl){
		// This changes the caller's map in place. With a null map the callback is not added as a
		// URL parameter, but a non-null callback is still stored in the bundle.
		if (urlParams != null) {
			urlParams.put(callbackKey, callbackUrl);
		}

		Bundle bundle = new GTWebActivity.ParameterBundleBuilder(baseUrl)
			.params(urlParams).title(title).isPost(postToUrl).build();

		if (callbackUrl != null){ bundle.putString(GTCallbackWebActivity.CALLBACK_URL, callbackUrl); }

		return bundle;
	}

	@Override
	protected boolean unpackParamBundle(Bundle b) {
		if (!super.unpackParamBundle(b)) return false;
		if (b.containsKey(CALLBACK_URL)){
			callbackUrl = b.getString(CALLBACK_URL);
		} else return false;

		return true;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (callbackUrl != null){ outState.putString(CALLBACK_URL, callbackUrl); }
	}

	@Override
	public String getCallbackUrl() {
		return callbackUrl;
	}

	@Override
	public void setCallbackUrl(String callbackUrl) {
		this.callbackUrl = callbackUrl;
	}

	public static class ParameterBundleBuilder extends GTWebActivity.ParameterBundleBuilder {
		private String callbackUrlKey;
		private String callbackUrl;

		public ParameterBundleBuilder(String baseUrl, String callbackKey){
			super(baseUrl);
			// The callback URL itself stays null until callbackUrl(key, callback) is called.
			callbackUrlKey = callbackKey;
		}

		public ParameterBundleBuilder callbackUrl(String key, String callback){
			callbackUrlKey = key;
			callbackUrl = callback;
			return this;
		}

		@Override
		public Bundle build() {
			// url, params, title and isPost are fields inherited from the base builder.
			return GTCallbackWebActivity.generateParameterBundle(url, params, title, isPost,
																 callbackUrlKey, callbackUrl);
		}
	}

}
