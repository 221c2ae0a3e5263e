package com.zalvavik.whitelabel.web;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * A WebViewClient that keeps http and https links inside the WebView and hands intent: URIs to
 * other apps.
 */
public class DefaultBrowser extends WebViewClient {

	private Activity activity;
	
	@Override
	public void onUnhandledKeyEvent(WebView view, KeyEvent event) {
		Log.e("Unhandled Key Event",event.toString());
	}
	
	
	public DefaultBrowser(Activity activity) {
		this.activity = activity;
	}
	@Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
		
		
		//returning true keeps the WebView from loading the url itself
		if(url == null || url.startsWith("http://") || url.startsWith("https://")) {
			// Returning false lets the WebView load the URL itself. Null URLs are passed through
			// the same way.
			return false;
		}
		if(url.startsWith("intent")) {
			Intent intent = null;
			try {
				intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
				// The BROWSABLE category plus the cleared component and selector limit the launch
				// to activities that accept browser links.
				intent.addCategory(Intent.CATEGORY_BROWSABLE);
				intent.setComponent(null);
				intent.setSelector(null);
				activity.startActivity(intent);
			} catch (Exception e) {
			
				// If parsing or launching fails, the browser_fallback_url extra is loaded when it
				// is an http or https link.
				if(intent != null) {
				String intentUri = intent.getStringExtra("browser_fallback_url");
				if(intentUri!=null && (intentUri.startsWith("http://") || intentUri.startsWith("https://")))
				 view.loadUrl(intentUri);
			}}
			
			return true;
		}
	
		// Any other scheme is consumed and never loaded.
		return true;}
       
    
	
}
