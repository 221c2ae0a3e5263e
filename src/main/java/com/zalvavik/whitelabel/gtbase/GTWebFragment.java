/*
 * Shows web content in an AdvancedWebView. The content is either HTML data already held, or a page
 * requested through an API object whose WebResponseHandler is built on this fragment. The input
 * (URL, parameters, POST flag, data, MIME type, encoding) comes from a GTWebParent host on first
 * creation, or from the bundle written by onSaveInstanceState after recreation. onCreateView
 * inflates the layout and registers the listener, and onActivityCreated builds the handler and API
 * before calling loadContent. Resume, pause and destroy are passed on to the web view and the
 * handler. The nested static classes hold only weak references to the fragment, and each routes
 * one kind of WebView event: file choosing, downloads and link navigation.
 */
package com.zalvavik.whitelabel.gtbase;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zalvavik.whitelabel.R;
import com.zalvavik.whitelabel.api.API;
import com.zalvavik.whitelabel.component.App;
import com.zalvavik.whitelabel.component.callback.GTWebParent;
import com.zalvavik.whitelabel.component.callback.GTWebViewer;
import com.zalvavik.whitelabel.component.callback.WebResponseHandler;
import com.zalvavik.whitelabel.exception.GTException;
import com.zalvavik.whitelabel.util.LogUtil;

import im.delight.android.webview.AdvancedWebView;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.Map;

abstract public class GTWebFragment extends GTBaseFragment implements GTWebViewer, AdvancedWebView.Listener {

  /**
   * Bundle keys shared by onSaveInstanceState and restoreFromSavedState; each input field below is
   * saved under one of them.
   */
  public static final String DATA = "data",
                             ENCODING = "encoding",
                             IS_POST_METHOD = "isPost",
                             MIME_TYPE = "mimeType",
                             PAGE_LOADED = "pageLoaded",
                             PARAMS = "params",
                             URL = "url";

  /**
   * Only set in onActivityCreated, so loadPage needs that step to have run first.
   */
  protected API api;

  protected WebResponseHandler handler;
  protected GTWebParent webParent;

  protected AdvancedWebView webView;

  /**
   * pageLoaded records that a fetch was started, so loadContent does not start another on the same
   * instance.
   */
  protected boolean isNewlyCreated = true, isPost, pageLoaded;

  /**
   * True while a reference to the parent is still owed because parent was null at onCreateView;
   * onAttach pays it then.
   */
  private boolean toPassReferenceToActivity;

  protected String data, encoding, mimeType, url;

  protected Map<String, String> parameters;

  //////////////////////////
  //////LIFECYCLE METHODS
  //////////////////////////

  @Override
  public void onAttach(final Activity activity) {
    super.onAttach(activity);
    // webParent stays null when the host is not a GTWebParent; onActivityCreated then takes no
    // input from it.
    if(parent instanceof GTWebParent) {
      this.webParent = (GTWebParent)parent;
    }
    if(toPassReferenceToActivity) {
      passReferenceToActivity();
    }
  }

  @Override
  public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
    super.onCreateView(inflater, container, savedInstanceState);

    View view = inflater.inflate(R.layout.web_fragment, container, false);
    // If parent is not set yet, this only raises toPassReferenceToActivity and onAttach retries.
    passReferenceToActivity();

    // Passing the inflated view forces getWebView to look up the new layout, so a recreated view
    // does not keep a cached WebView from the old one.
    getWebView(view).setListener(getActivity(), this);
    return view;
  }

  private void passReferenceToActivity() {
    if(parent == null) {
      toPassReferenceToActivity = true;
    }
    else {
      parent.initializeFragments();
      toPassReferenceToActivity = false;
    }
  }

  @Override
  public void onActivityCreated(final Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);

    // Handler and API are rebuilt on every activity creation and tied to this instance.
    handler = new WebResponseHandler(this);
    api = new API(handler);

    // Take the input from the parent unless it can be restored from the saved state
    if(webParent != null && (isNewlyCreated && savedInstanceState == null || !restoreFromSavedState(savedInstanceState))) {
      // Also reached when the bundle holds no URL key: restoreFromSavedState has already copied
      // the other keys, and the parent's values now replace all of them except pageLoaded.
      url = webParent.getUrl();
      // The literal "dummyurl" from the parent is stored as no URL, so a later displayResponse
      // uses loadData without a base URL.
      if(url != null && url.equals("dummyurl")) {
        url = null;
      }
      parameters = webParent.getRequestParams();
      isPost = webParent.isPost();
      data = webParent.getData();
      mimeType = webParent.getMimeType();
      encoding = webParent.getEncoding();
    }

    loadContent();
  }

  protected void loadContent() {
    // Held data wins and no request is made; after a restore, pageLoaded is true only when data
    // was saved too, so that case always takes this branch.
    if (data != null) {
      displayResponse(data, mimeType, encoding);
    }
    else if(!pageLoaded) {
      loadPage(url, parameters, isPost);
    }
  }

  @Override
  public void onResume() {
    super.onResume();
    if(webView != null) {
      webView.onResume();
    }
    // handler comes from onActivityCreated, which runs before onResume.
    handler.onResume();
  }

  @Override
  public void onPause() {
    // The web view is paused before the base class and the handler are.
    if (webView != null) {
      webView.onPause();
    }
    super.onPause();
    handler.onPause();
  }

  @Override
  public void onSaveInstanceState(final Bundle savedInstanceState) {
    super.onSaveInstanceState(savedInstanceState);
    if (url != null) {
      savedInstanceState.putString(URL, url);
    }
    // Only a Serializable map is saved; any other Map type is left out and stays null in a
    // recreated instance.
    if (parameters != null && parameters instanceof Serializable) {
      savedInstanceState.putSerializable(PARAMS, (Serializable) parameters);
    }
    savedInstanceState.putBoolean(IS_POST_METHOD, isPost);
    if (data != null) {
      savedInstanceState.putString(DATA, data);
    }
    if (mimeType != null) {
      savedInstanceState.putString(MIME_TYPE, mimeType);
    }
    if (encoding != null) {
      savedInstanceState.putString(ENCODING, encoding);
    }
    // A load still waiting for its response counts as not started: its response goes to this
    // instance, so a recreated one fetches again.
    savedInstanceState.putBoolean(PAGE_LOADED, pageLoaded && data != null);
  }

  /**
   * Returns true only when the URL key is present, and onActivityCreated reads false as a call to
   * fall back on the parent. IS_POST_METHOD reads as false when it is missing.
   */
  protected boolean restoreFromSavedState(Bundle savedInstanceState) {
    boolean urlPresent = false;
    if (savedInstanceState.containsKey(URL)) {
      url = savedInstanceState.getString(URL);
      urlPresent = true;
    }
    if (savedInstanceState.containsKey(PARAMS)) {
      // Unchecked cast that relies on onSaveInstanceState having written this key from a
      // Map<String, String>.
      parameters = (Map<String, String>) savedInstanceState.getSerializable(PARAMS);
    }
    isPost = savedInstanceState.getBoolean(IS_POST_METHOD);

    if (savedInstanceState.containsKey(DATA)) {
      data = savedInstanceState.getString(DATA);
    }
    if (savedInstanceState.containsKey(MIME_TYPE)) {
      mimeType = savedInstanceState.getString(MIME_TYPE);
    }
    if (savedInstanceState.containsKey(ENCODING)) {
      encoding = savedInstanceState.getString(ENCODING);
    }
    if (savedInstanceState.containsKey(PAGE_LOADED)) {
      pageLoaded = savedInstanceState.getBoolean(PAGE_LOADED);
    }
    return urlPresent;
  }

  @Override
  public void onDestroy() {
    if (webView != null) {
      webView.onDestroy();
    }
    super.onDestroy();
    // Reset so a reused instance treats a null bundle as a fresh start in onActivityCreated.
    isNewlyCreated = true;
  }

  //////////////////////////
  //////INTERFACE METHODS
  //////////////////////////

  public void loadPage(final String url) {
    loadPage(url, null, false);
  }

  /**
   * The request is stored in the fields before it starts, so it is saved with the state and a
   * later displayResponse can use url as the base.
   */
  public void loadPage(final String url, final Map<String, String> parameters, final boolean isPost) {
    LogUtil.log("GTWebFragment", "Loading page " + url + " with parameters " + parameters);
    this.url = url;
    this.parameters = parameters;
    this.isPost = isPost;

    api.loadFromUrl(url, parameters, isPost);

    pageLoaded = true;

  }

  @Override
  public void displayResponse(final String data, final String mimeType, final String encoding) {
    this.data = data;
    this.mimeType = mimeType;
    this.encoding = encoding;
    LogUtil.log("GTWebFragment:displayResponse", "mimeType: " + mimeType + " encoding: " + encoding);
    if (url != null) {
      getWebView().loadDataWithBaseURL(url, data, mimeType, encoding, null);
    }
    else {
      getWebView().loadData(data, mimeType, encoding);
    }
  }

  @Override
  public void handleException(final Exception e) {
    // Errors are wrapped in GTException and sent to the app-wide resolver; GTDownloadListener also
    // routes a missing viewer app here.
    App.resolveException(GTException.wrapException(e));
  }

  //////////////////////////
  //////DISPLAY METHODS
  //////////////////////////

  protected AdvancedWebView getWebView() {
    return getWebView(null);
  }

  /**
   * Lazily finds and caches the web view, found again in a given (newly created) view; returns null
   * when no view is available yet, so callers of getWebView() can receive null before the view
   * exists.
   */
  protected AdvancedWebView getWebView(View view) {
    // Looks up the view when nothing is cached or when a view is passed in. Before onCreateView,
    // getView() is null, so getWebView() returns null.
    if(webView == null || view != null) {
      if(view == null) {
        view = getView();
      }
      if(view == null) {
        return null;
      }
      // A failed lookup clears the cache as well as returning null.
      webView = (AdvancedWebView) view.findViewById(R.id.webView);
      if (webView == null) {
        return null;
      }
    }
    return webView;
  }

  //////////////////////////
  //////LISTENER METHODS
  //////////////////////////

  @Override
  public void onActivityResult(final int requestCode, final int resultCode, final Intent intent) {
    super.onActivityResult(requestCode, resultCode, intent);
    // Passed on so the web view gets the results of the activities it started.
    if(webView != null) {
      webView.onActivityResult(requestCode, resultCode, intent);
    }
  }

  /**
   * These AdvancedWebView.Listener callbacks do nothing here; subclasses override the ones they
   * need.
   */
  @Override
  public void onPageStarted(final String url, final Bitmap favicon) {

  }

  @Override
  public void onPageFinished(final String url) {

  }

  @Override
  public void onPageError(final int errorCode, final String description, final String failingUrl) {

  }

  @Override
  public void onDownloadRequested(final String url, final String suggestedFilename, final String mimeType, final long contentLength, final String contentDisposition, final String userAgent) {

  }

  @Override
  public void onExternalPageRequest(final String url) {

  }

  //////////////////////////
  //////WEBVIEW CLASSES
  //////////////////////////

  public static class GTWebChromeClient extends WebChromeClient {

    /**
     * A weak reference, so a client kept by the WebView does not keep the fragment alive; the
     * callbacks that use it check for null.
     */
    private WeakReference<GTWebFragment> wrFragment;

    protected GTWebChromeClient(GTWebFragment fragment) {
      wrFragment = new WeakReference<>(fragment);
    }

    /**
     * Overloads chained down to the three-argument form, which drops acceptType and capture and
     * asks openFileInput for a single file.
     */
    public void openFileChooser(final ValueCallback<Uri> uploadMsg) {
      openFileChooser(uploadMsg, null);
    }

    public void openFileChooser(final ValueCallback<Uri> uploadMsg, final String acceptType) {
      openFileChooser(uploadMsg, acceptType, null);
    }

    public void openFileChooser(final ValueCallback<Uri> uploadMsg, final String acceptType, final String capture) {
      openFileInput(uploadMsg, null, false);
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
      // FileChooserParams.getMode exists from API 21. Returning true takes on the duty to answer
      // filePathCallback, which passes to openFileInput; returning false leaves the WebView's
      // default handling.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
        final boolean allowMultiple = fileChooserParams.getMode() == WebChromeClient.FileChooserParams.MODE_OPEN_MULTIPLE;
        openFileInput(null, filePathCallback, allowMultiple);
        return true;
      }
      else {
        return false;
      }
    }

    /**
     * Hook for picking file(s) for upload; does nothing by default
     * @param uploadMsgSingle Single-file callback
     * @param uploadMsgMultiple Multiple-file callback
     * @param allowMultiple If multiple files are allowed
     */
    protected void openFileInput(final ValueCallback<Uri> uploadMsgSingle, final ValueCallback<Uri[]> uploadMsgMultiple,
                                 final boolean allowMultiple) {
      // The default only checks that the fragment still exists; an override starts a picker and
      // answers whichever callback is non-null.
      final GTWebFragment fragment = wrFragment.get();
      if (fragment == null) {
        return;
      }
    }

  }

  public static class GTDownloadListener implements DownloadListener {

    private WeakReference<GTWebFragment> wrFragment;

    protected GTDownloadListener(GTWebFragment fragment) {
      wrFragment = new WeakReference<>(fragment);
    }

    @Override
    public void onDownloadStart(final String url, final String userAgent, final String contentDisposition,
                                final String mimeType, final long contentLength) {
      final GTWebFragment fragment = wrFragment.get();
      if (fragment == null) {
        return;
      }

      final Intent intent = new Intent(Intent.ACTION_VIEW);
      // The download URL is parsed as given and paired with the server's MIME type for the
      // receiving app.
      intent.setDataAndType(Uri.parse(url), mimeType);
      // The download is handed to another app through ACTION_VIEW with the given URL and MIME
      // type; when no app can view it, the error goes to the fragment.
      try {
        fragment.startActivity(intent);
      } catch (ActivityNotFoundException e) {
        fragment.handleException(e);
      }
    }

  }

  public static class GTWebViewClient extends WebViewClient {

    private WeakReference<GTWebFragment> wrFragment;

    protected GTWebViewClient(GTWebFragment fragment) {
      wrFragment = new WeakReference<>(fragment);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
      final GTWebFragment fragment = wrFragment.get();
      if (fragment == null) {
        // With the fragment gone, the WebView loads the URL itself; otherwise the URL is loaded
        // into the same view and true stops any other handling.
        return false;
      }
      view.loadUrl(url);
      return true;
    }

  }
}
