/*
 * Hides a page element once a Google Docs viewer page has loaded, and reloads such pages after a
 * one-second delay when the browser console reports an "Uncaught TypeError". It also hands links
 * with schemes other than http(s) to the system, launching intent: links as activities. On each
 * page start it installs a chrome client: a retrying one for Docs URLs, or a plain one for any
 * other URL. The static initializeSettings sets zoom options and attaches the same retry logic for
 * a fixed URL.
 */
package com.zalvavik.whitelabel.web;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import im.delight.android.webview.AdvancedWebView;

public class PDFBrowser extends WebViewClient {
    /**
     * Used only to start activities for intent: links, so it must be non-null before such a link
     * is followed.
     */
    private Activity activity;

    @Override
    public void onUnhandledKeyEvent(WebView view, KeyEvent event) {
        Log.e("Unhandled Key Event", event.toString());
    }


    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);

        // This is a substring match, so any URL that contains this text anywhere also triggers the
        // script.
        if (url.contains("https://docs.google.com")) {
            // Hides the first element with this class in the Google Docs viewer
            String javascriptToExecute = "javascript:(function() { " + "if(typeof document.getElementsByClassName('ndfHFb-c4YZDc-Wrql6b')!=='undefined') " + "document.getElementsByClassName('ndfHFb-c4YZDc-Wrql6b')[0].style.display='none'; " + "})()";
            // Loading a javascript: URL runs the script in the current page instead of navigating
            // away from it.
            view.loadUrl(javascriptToExecute);
        }
    }

    public PDFBrowser(Activity activity) {
        this.activity = activity;
    }

    // Reloads Google Docs pages (up to 30 times) when the console reports an uncaught TypeError
    @Override
    public void onPageStarted(WebView view, String webUrl, Bitmap bitmap) {
        super.onPageStarted(view, webUrl, bitmap);

        if (webUrl.contains("https://docs.google.com")) {
            // A new client, and so a new count starting at 0, is installed every time a matching
            // page starts, including starts caused by the reload below.
            view.setWebChromeClient(new WebChromeClient() {
                int count = 0;

                @Override
                public boolean onConsoleMessage(ConsoleMessage message) {
                    if (message.message().contains("Uncaught TypeError")) {
                        // The count only goes up when a delayed reload actually runs, not when it
                        // is scheduled.
                        if (count < 30) {
                            // With no Looper argument the Handler binds to the calling thread's
                            // looper, and chrome client callbacks arrive on the UI thread, so the
                            // reload also runs there.
                            Handler handler = new Handler(); // Creating a new Handler from the main thread
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // This code will execute after a one-second delay.
                                    Log.d("Error in Chromium", "Reloading website in 1 seconds");
                                    // Reloads the URL that this page load started with, captured
                                    // from the callback arguments.
                                    view.loadUrl(webUrl);
                                    count++;
                                }
                            }, 1000L);
                        }
                    }
                    // The base implementation returns false, so default console handling still
                    // applies.
                    return super.onConsoleMessage(message);
                }
            });
        } else {
            // Just reset it, in case reloading webviews
            view.setWebChromeClient(new WebChromeClient());
        }
    }

    /*
     * Sets the zoom options and a chrome client that reloads the given url
     * (up to 30 times) when the console reports an uncaught TypeError.
     */
    public static AdvancedWebView initializeSettings(AdvancedWebView webView, String url) {
        webView.getSettings().setBuiltInZoomControls(false);
        webView.getSettings().setSupportZoom(true);
        // onPageStarted replaces the chrome client on every page start, so if a PDFBrowser is the
        // view's WebViewClient this client lasts only until the next page starts.
        webView.setWebChromeClient(new WebChromeClient() {
            int count = 0;

            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                // Logs every console message, not only the errors that trigger a reload.
                Log.d("TESTTEST", "consoleMessage: " + consoleMessage.message());
                if (consoleMessage.message().contains("Uncaught TypeError")) {
                    if (count < 30) {
                        Handler handler = new Handler(); // Creating a new Handler from the main thread
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // This code will execute after a one-second delay.
                                Log.d("Error in Chromium", "Reloading website in 1 seconds");
                                webView.loadUrl(url);
                                count++;
                            }
                        }, 1000L);
                    }
                }
                return super.onConsoleMessage(consoleMessage);
            }
        });

        return webView;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Returning false lets WebView load null and http(s) URLs itself.
        if (url == null || url.startsWith("http://") || url.startsWith("https://")) {
            return false;
        }

        // Otherwise allow the OS to handle it
        if (url.startsWith("intent")) {
            Intent intent = null;
            try {
                // Parses the intent: syntax and may throw, which leaves intent null.
                intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                // Adding the browsable category and clearing the component and selector makes the
                // system resolve the target from the URI's action and data, not from a component
                // named in the URI.
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                intent.setComponent(null);
                intent.setSelector(null);
                activity.startActivity(intent);
            } catch (Exception ex) {
                // intent is non-null here only if parsing worked and startActivity threw, for
                // example when no app can handle it; only then can a fallback URL be read.
                if (intent != null) {
                    String fallbackUrl = intent.getStringExtra("browser_fallback_url");
                    if (fallbackUrl != null) {
                        view.loadUrl(fallbackUrl);
                    }
                }
            }
        }
        // Any URL that is not http(s), not only intent: links, is kept from loading in the
        // WebView.
        return true;
    }


}
