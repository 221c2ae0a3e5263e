/*
 * Shows one URL in an AdvancedWebView and watches each finished page's URL for markers that end a
 * registration, login-intercept, SAML login or team-creation flow. onCreate reads the intent
 * extras into flags, then picks a PDF or default web client. It adds a Bearer header built from
 * the current session key when asked, and loads the URL. onPageFinished then tests every flag on
 * its own against the lowercased URL and reacts to whichever match: it updates AppSession,
 * restarts MainActivity, broadcasts, or closes. The App popup-visible flag is set here on creation
 * and cleared on destroy.
 */
package com.zalvavik.whitelabel.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.webkit.DownloadListener;
import android.widget.TextView;

import com.zalvavik.whitelabel.R;
import com.zalvavik.whitelabel.component.App;
import com.zalvavik.whitelabel.component.model.MultiMap;
import com.zalvavik.whitelabel.session.AppSession;
import com.zalvavik.whitelabel.util.LogUtil;
import com.zalvavik.whitelabel.web.DefaultBrowser;
import com.zalvavik.whitelabel.web.PDFBrowser;

import im.delight.android.webview.AdvancedWebView;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

public class PopupWebviewActivity extends Activity implements AdvancedWebView.Listener {

    /**
     * The url stays null when the WEBVIEW_URL extra is absent, and the title stays null when
     * WEBVIEW_TITLE is absent.
     */
    private String url, title;
    /**
     * Each flag is set only from its own extra and keeps false when that extra is missing.
     */
    private boolean completeRegistration = false;
    private boolean loginIntercept = false;
    private boolean samlLogin = false;
    private boolean teamCreate = false;
    private boolean isVideo = false;
    private boolean isPdf = false;
    private boolean useAuthHeader = false;
    private AdvancedWebView wvPopup;
    private boolean showActionBar = false;
    public static final String WEBVIEW_TITLE = "title";
    public static final String WEBVIEW_URL = "url";
    public static final String WEBVIEW_SHOW_ACTION_BAR = "showActionBar";
    public static final String WEBVIEW_AUTHORIZATION_HEADER = "useAuthorizationHeader";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getResources().getBoolean(R.bool.setting_secure_page)) {
            // prevent screenshots of this activity
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        }

        setContentView(R.layout.webview_popup_fragment);

        // The onDestroy override resets this flag, so it is true only while a popup activity is
        // alive.
        App.setPopupVisible(true);
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        // With no extras, only the title is set; url stays null and every flag keeps its default.
        if (extras == null) {
            title = "No Url found";
        } else {
            if (extras.containsKey(WEBVIEW_TITLE)) {
                title = extras.getString(WEBVIEW_TITLE);
            }
            if (extras.containsKey(WEBVIEW_URL)) {
                url = extras.getString(WEBVIEW_URL);
            }
            if (extras.containsKey(WEBVIEW_SHOW_ACTION_BAR)) {
                showActionBar = extras.getBoolean(WEBVIEW_SHOW_ACTION_BAR);
            }
            if (extras.containsKey("COMPLETEREGISTRATION")) {
                completeRegistration = extras.getBoolean("COMPLETEREGISTRATION");
            }
            if (extras.containsKey("SAMLLOGIN")) {
                samlLogin = extras.getBoolean("SAMLLOGIN");
            }
            if (extras.containsKey("LOGININTERCEPT")) {
                loginIntercept = extras.getBoolean("LOGININTERCEPT");
                // The extra's presence alone appends the callback query, whatever its value. The
                // appended domain is the same one onPageFinished later matches to detect the
                // return to the web site.
                url = url + "?callback_url=https://" + getResources().getString(R.string.web_url_domain);
            }
            if (extras.containsKey("TEAMCREATE")) {
                teamCreate = extras.getBoolean("TEAMCREATE");
            }
            if (extras.containsKey("ISVIDEO")) {
                isVideo = extras.getBoolean("ISVIDEO");
            }
            if (extras.containsKey("ISPDF")) {
                isPdf = extras.getBoolean("ISPDF");
            }

            // Only the key's presence counts; its value is never read, so an extra of false still
            // enables the header.
            if (extras.containsKey(WEBVIEW_AUTHORIZATION_HEADER)) { // If need to add authorization code to header
                useAuthHeader = true;
            }
        }

        // A video always plays in landscape without the action bar, even if the extras asked for
        // the bar.
        if(isVideo){
            showActionBar = false;
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        if (showActionBar) {
            ((TextView) findViewById(R.id.web_title)).setText(title);
            findViewById(R.id.action_bar).setVisibility(View.VISIBLE);
            findViewById(R.id.web_back).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
        wvPopup = findViewById(R.id.wvPopup);
        wvPopup.setListener(this, this);
        // A download is handed to another app through an ACTION_VIEW intent on the download URL.
        wvPopup.setDownloadListener(new DownloadListener() {
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                startActivity(i);

            }
        });

        if (isPdf) {
            wvPopup.setWebViewClient(new PDFBrowser(this));
            // initializeSettings returns the web view to use from here on, which is why the null
            // check below guards the loading.
            wvPopup = PDFBrowser.initializeSettings(wvPopup, url);
        }

        if (wvPopup != null) {
            // A PDF page keeps the PDF client set above.
            if (!isPdf) wvPopup.setWebViewClient(new DefaultBrowser(this));
            if (useAuthHeader) {
                // For example, a session key of abc gives the header value "Bearer abc".
                String authString = "Bearer " + AppSession.curSessionKey();
                Map<String, String> headerMap = new HashMap<>();
                headerMap.put("Authorization", authString);
                wvPopup.loadUrl(url, headerMap);
            } else {
                wvPopup.loadUrl(url);
            }
        }
    }

    @Override
    public void onPageStarted(String url, Bitmap favicon) {
    }

    @Override
    public void onPageFinished(String url) {
        Log.d("CurrentURL: ", url);
        // The flag checks are not exclusive; each finished page is tested against every flag, by
        // substring match on the lowercased URL.
        if (completeRegistration && url.toLowerCase().contains("completed=true")) {
            AppSession.getActiveSession().setRegistrationComplete(true);
            AppSession.setTriggerAutoLogin(true);
            // In order to login on the next app start
            App.forceLogoutToggle(this, false);
            // Registration complete, start the main screen.
            Intent k = new Intent();
            // NEW_TASK with CLEAR_TASK removes the existing task, this popup included, so
            // MainActivity becomes the only screen.
            k.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            k.setClass(App.getContext(), MainActivity.class);
            startActivity(k);
        }

        // Only the URL is lowercased, so the domain string must match the lowercased URL text as
        // written in the resource.
        if (loginIntercept && url.toLowerCase().contains("https://" + getResources().getString(R.string.web_url_domain))) {
//			if logged in redirect back
            if (url.toLowerCase().contains("completed=true")) {
                AppSession activeSession = AppSession.getActiveSession();
                if(activeSession != null) {
                    activeSession.setLoginIntercept(false);
                    AppSession.setTriggerAutoLogin(false);
                    App.forceLogoutToggle(this, false);
                }
                // The popup closes even when no session is active; only the session updates are
                // skipped.
                finish();
            }
        }

        if (samlLogin && url.toLowerCase().contains("success=true")) {
            MultiMap results = null;
            try {
                // A parse failure is logged and leaves results null. The login data is then not
                // applied, but registration is still marked complete and the main screen still
                // opens.
                results = getQueryParams(url);
            } catch (UnsupportedEncodingException e) {
                LogUtil.log("error", e.toString());
            } catch (Exception e) {
                LogUtil.log("error", e.toString());
            }

            AppSession curSession = AppSession.getActiveSession();
            if (curSession == null) {
                // With no active session, a new EMAIL session receives the login results.
                curSession = new AppSession(AppSession.SessionType.EMAIL);
            }

            if (results != null) {
                curSession.webViewCompleteLogin(results);
            }

            // @todo handle success & error display
            curSession.setRegistrationComplete(true);
            // @todo set flag for auto login at start up
            AppSession.setTriggerAutoLogin(true);

            // Registration complete, start the main screen.
            Intent k = new Intent();
            k.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            k.setClass(App.getContext(), MainActivity.class);
            startActivity(k);
        }

        if (teamCreate && url.toLowerCase().contains("created=true")) {
            Intent intent = new Intent();
            intent.setAction("com.zalvavik.TEAM_CREATED");
            intent.putExtra("teamCreated", true);
            // The broadcast carries action com.zalvavik.TEAM_CREATED with teamCreated=true, and
            // the popup then closes.
            sendBroadcast(intent);
            finish();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Forwards results so the web view can handle activities it launched itself.
        wvPopup.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    protected void onDestroy() {
        App.setPopupVisible(false);
        super.onDestroy();
    }

    /*
     * (non-Javadoc)
     * @see android.app.Activity#onPause()
     */
    @Override
    public void onPause() {
        // clear cache if we pause the loading of the PDF
        if (isPdf) {
            // Passing true also deletes the disk cache, so a paused PDF is fetched again.
            wvPopup.clearCache(true);
        }
        super.onPause();
    }

    /**
     * No action; these library callbacks are left empty.
     */
    @Override
    public void onExternalPageRequest(String url) {

    }

    @Override
    public void onPageError(int errorCode, String description, String failingUrl) {

    }

    @Override
    public void onDownloadRequested(String url, String suggestedFilename, String mimeType, long contentLength, String contentDisposition, String userAgent) {

    }

    /**
     * Takes the text after the first '?', splits it on '&' and then each pair on '=', and
     * URL-decodes key and value as UTF-8. For example, "a?success=true&n=x%20y" gives success to
     * true and n to "x y". Text after a second '?' is dropped. A pair without '=' throws
     * ArrayIndexOutOfBoundsException, which the caller's generic catch logs. In "k=a=b" only "a"
     * is kept as the value.
     */
    public static MultiMap getQueryParams(String url) throws UnsupportedEncodingException {
        MultiMap results = new MultiMap();
        String[] split = url.split("\\?");
        // A URL without '?' yields an empty map.
        if (split.length < 2) {
            return results;
        }

        String[] pairs = url.split("\\?")[1].split("&");
        for (String pair : pairs) {
            final String[] kv = pair.split("=");
            results.putString(URLDecoder.decode(kv[0], "UTF-8"), URLDecoder.decode(kv[1], "UTF-8"));
        }
        return results;
    }
}
