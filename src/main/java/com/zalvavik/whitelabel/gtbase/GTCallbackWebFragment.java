package com.zalvavik.whitelabel.gtbase;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.zalvavik.whitelabel.component.callback.GTCallbackWebParent;
import com.zalvavik.whitelabel.util.URLUtil;

import java.lang.ref.WeakReference;
import java.util.Map;

/**
 * This class serves as a base class for all Webfragment that expect a callback URL
 * from {@link GTWebFragment}.
 *
 * URLs loaded in the web view that start with the callback URL are passed to
 * {@code handleCallbackUrl} instead of the default handling.
 */
public abstract class GTCallbackWebFragment extends GTWebFragment {

	protected String callbackUrl;
	protected GTCallbackWebParent callbackWebParent;


	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Stays null when the host is not a GTCallbackWebParent; the callback URL then lives only
		// in this fragment.
		if (parent instanceof GTCallbackWebParent){
			callbackWebParent = (GTCallbackWebParent)parent;
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Replaces any client the base class set, so URL interception goes through
		// CallbackWebViewClient.
		getWebView().setWebViewClient(new CallbackWebViewClient(this));
	}

	@Override
	public void onClick(View v) { }

	public String getCallbackUrl() {
		// Fetched from the parent once and cached. A later change in the parent is not seen unless
		// it goes through setCallbackUrl.
		if (callbackUrl == null && callbackWebParent != null){
			callbackUrl = callbackWebParent.getCallbackUrl();
		}
		return callbackUrl;
	}

	/**
	 * Keeps the parent's copy in step, so the value survives the activity's saved state.
	 */
	public void setCallbackUrl(String callbackUrl) {
		this.callbackUrl = callbackUrl;
		if (callbackWebParent != null){
			callbackWebParent.setCallbackUrl(callbackUrl);
		}
	}

	/**
	 * Following the request to load the url, the client intercepts the request and checks whether
	 * the url is empty or starts with the callback url; only those urls are processed through
	 * {@code handleCallbackUrl}, the rest go to the default handling.
	 */
	public static class CallbackWebViewClient extends GTWebViewClient {

		/**
		 * Held weakly so the web view client does not keep a destroyed fragment alive.
		 */
		private WeakReference<GTCallbackWebFragment> wrCallbackFragment;

		private CallbackWebViewClient(GTCallbackWebFragment activity) {
			super(activity);
			wrCallbackFragment = new WeakReference<>(activity);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			GTCallbackWebFragment fragment = wrCallbackFragment.get();
			// Once the fragment has been collected, loading falls back to the default handling.
			if (fragment == null) return super.shouldOverrideUrlLoading(view, url);

			String callbackUrl = fragment.getCallbackUrl();
			if (callbackUrl == null || !(url.isEmpty() || url.startsWith(callbackUrl))){
				return super.shouldOverrideUrlLoading(view, url);
			}

			Map<String,String> paramMap = URLUtil.parseUrlForParams(url);
			// The return value decides whether the web view is stopped from loading the url.
			return fragment.handleCallbackUrl(url, paramMap);
		}
	}

	public abstract boolean handleCallbackUrl(String url, Map<String, String> params);

}
