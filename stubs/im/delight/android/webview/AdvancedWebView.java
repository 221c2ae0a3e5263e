// Stand-in for the AdvancedWebView library's AdvancedWebView (not served in usable form): a WebView that reports page start,
// finish, error and download requests to its Listener (still passing them to the client set by the app) and picks files for upload fields.
package im.delight.android.webview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.URLUtil;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.lang.ref.WeakReference;

public class AdvancedWebView extends WebView {

    public interface Listener {
        void onPageStarted(String url, Bitmap favicon);

        void onPageFinished(String url);

        void onPageError(int errorCode, String description, String failingUrl);

        void onDownloadRequested(String url, String suggestedFilename, String mimeType, long contentLength, String contentDisposition, String userAgent);

        // Every host is permitted here, so no page counts as external.
        void onExternalPageRequest(String url);
    }

    private static final int REQUEST_CODE_FILE_PICKER = 0x5A1F;

    private WeakReference<Activity> mActivity;
    private Listener mListener;
    private WebViewClient mCustomWebViewClient = new WebViewClient();
    private DownloadListener mCustomDownloadListener;
    private ValueCallback<Uri[]> mFileUploadCallback;

    public AdvancedWebView(Context context) {
        super(context);
        init();
    }

    public AdvancedWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AdvancedWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // Unlike the library, whose setup also turns on JavaScript and DOM storage, this init
        // changes no WebSettings, so they keep the WebView defaults, with JavaScript off.
        super.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // The library keeps onPageStarted and onPageFinished from its listener just after
                // a load error; here both always reach the listener.
                if (mListener != null) {
                    mListener.onPageStarted(url, favicon);
                }
                mCustomWebViewClient.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                if (mListener != null) {
                    mListener.onPageFinished(url);
                }
                mCustomWebViewClient.onPageFinished(view, url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                if (mListener != null) {
                    mListener.onPageError(errorCode, description, failingUrl);
                }
                mCustomWebViewClient.onReceivedError(view, errorCode, description, failingUrl);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return mCustomWebViewClient.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onUnhandledKeyEvent(WebView view, KeyEvent event) {
                mCustomWebViewClient.onUnhandledKeyEvent(view, event);
            }
        });
        super.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType, long contentLength) {
                if (mListener != null) {
                    mListener.onDownloadRequested(url, URLUtil.guessFileName(url, contentDisposition, mimeType), mimeType, contentLength, contentDisposition, userAgent);
                }
                if (mCustomDownloadListener != null) {
                    mCustomDownloadListener.onDownloadStart(url, userAgent, contentDisposition, mimeType, contentLength);
                }
            }
        });
        setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                Activity vActivity = mActivity == null ? null : mActivity.get();
                if (vActivity == null) {
                    return false;
                }
                if (mFileUploadCallback != null) {
                    mFileUploadCallback.onReceiveValue(null);
                }
                mFileUploadCallback = filePathCallback;
                // The library builds its own GET_CONTENT chooser intent here; this stub uses the
                // intent from FileChooserParams as it is.
                vActivity.startActivityForResult(fileChooserParams.createIntent(), REQUEST_CODE_FILE_PICKER);
                return true;
            }
        });
    }

    public void setListener(Activity activity, Listener listener) {
        mActivity = new WeakReference<>(activity);
        mListener = listener;
    }

    @Override
    public void setWebViewClient(WebViewClient client) {
        mCustomWebViewClient = client;
    }

    @Override
    public void setDownloadListener(DownloadListener listener) {
        mCustomDownloadListener = listener;
    }

    // Hands the file picked for an upload field back to the page.
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode != REQUEST_CODE_FILE_PICKER || mFileUploadCallback == null) {
            return;
        }
        Uri vUri = resultCode == Activity.RESULT_OK && intent != null ? intent.getData() : null;
        mFileUploadCallback.onReceiveValue(vUri == null ? null : new Uri[] { vUri });
        mFileUploadCallback = null;
    }

    public void onDestroy() {
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
        destroy();
    }
}
