/*
 * Decodes bitmaps at reduced size from files, resources or streams, binds images into ImageViews
 * through Glide, sizes a SlidingMenu by screen size class, and sets up WebViews that can show
 * fullscreen video. The decode path runs in two passes over the same source: decodeBounds reads
 * only the dimensions into a shared BitmapFactory.Options and sets inSampleSize, then
 * decodeSampledBitmapWithOptions decodes the pixels with those options. ImageViewUpdateThread runs
 * that pair off the main thread and hands the result to a weakly held view. activateWebView wires
 * CustomWebViewClient and CustomWebChromeClient, and the chrome client swaps the WebView for a
 * container view while a custom view is shown.
 */
package com.zalvavik.whitelabel.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.swiperefreshlayout.widget.CircularProgressDrawable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.bumptech.glide.signature.ObjectKey;
import com.zalvavik.whitelabel.R;
import com.zalvavik.whitelabel.component.App;
import com.zalvavik.whitelabel.component.model.Fraction;
import com.zalvavik.whitelabel.constant.C;
import com.zalvavik.whitelabel.exception.GTWrapperException;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import im.delight.android.webview.AdvancedWebView;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.MalformedURLException;
import java.net.URL;

@SuppressWarnings("UnusedDeclaration")
public class DisplayUtil {
    /**
     * Side limit in pixels used for both required sides by getActualScaledBitmapFromFile.
     */
    private static int UPLOAD_WIDTH_HEIGHT_LIMIT = 400;
    /**
     * The screen size and quality flag below are read once, when the class is first loaded, so
     * App.getContext() must already return a context by then; later rotation does not update them.
     */
    private static int DISPLAY_WIDTH_LIMIT = App.getContext().getResources().getDisplayMetrics().widthPixels;
    private static int DISPLAY_HEIGHT_LIMIT = App.getContext().getResources().getDisplayMetrics().heightPixels;
    private static boolean USE_HIGH_QUALITY = App.getContext().getResources().getBoolean(R.bool.setting_bg_use_high_quality);

    /**
     * Loads a remote image center-cropped into iv with a spinning progress drawable as
     * placeholder; a null view, URL or context makes the call return without doing anything.
     */
    public static void bindUrlImage(final ImageView iv, String url, int size, Context context) {
        if (iv == null || url == null || context == null)
            return;

        // The spinner stays as the placeholder until the thumbnail or the full image is ready.
        final CircularProgressDrawable circularProgressDrawable = new CircularProgressDrawable(context);
        circularProgressDrawable.setStyle(CircularProgressDrawable.LARGE);
        circularProgressDrawable.start();

        // The ObjectKey signature ties cached entries to the URL string, a half-size thumbnail is
        // shown first, and the memory cache is skipped, so each bind goes back to the disk cache
        // or the network.
        Glide.with(context)
                .load(url)
                .centerCrop()
                .signature(new ObjectKey(url))
                .placeholder(circularProgressDrawable)
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        // Returning false lets Glide go on with its own failure handling for the
                        // target.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        // Stops the spinner's animation once the image arrives; returning false
                        // still lets Glide set the drawable into iv.
                        circularProgressDrawable.stop();
                        return false;
                    }
                })
                .thumbnail(0.5f)
                .skipMemoryCache(true)
                .into(iv);
    }


    /**
     * Same spinner placeholder, but for a drawable resource; with the memory cache skipped and
     * disk caching off, each call decodes the resource again, and dontAnimate sets it without a
     * crossfade.
     */
    public static void bindResourceImage(final ImageView iv, int resourceId, int size, Context context) {
        final CircularProgressDrawable circularProgressDrawable = new CircularProgressDrawable(context);
        circularProgressDrawable.setStyle(CircularProgressDrawable.LARGE);
        circularProgressDrawable.start();

        Glide.with(context)
                .load(resourceId)
                .centerCrop()
                .placeholder(circularProgressDrawable)
                .dontAnimate()
                .skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .into(iv);
    }


    /**
     * Loads a resource like bindResourceImage, but applies the result as the view's background
     * rather than its image content, through a CustomTarget.
     */
    public static void bindResourceBackgroundImage(final ImageView iv, int resourceId, int size, Context context) {
        final CircularProgressDrawable circularProgressDrawable = new CircularProgressDrawable(context);
        circularProgressDrawable.setStyle(CircularProgressDrawable.LARGE);
        circularProgressDrawable.start();

        Glide.with(context)
                .load(resourceId)
                .centerCrop()
                .placeholder(circularProgressDrawable)
                .dontAnimate()
                .skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .into(new CustomTarget<Drawable>() {
                    // Leaves the current background untouched when Glide clears the request.
                    @Override
                    public void onLoadCleared(Drawable d) {
                    }
                    @Override
                    public void onResourceReady(@NonNull Drawable resource, Transition<? super Drawable> transition) {
                        // Glide calls this on the main thread with the decoded drawable.
                        iv.setBackground(resource);
                    }
                });
    }


    /**
     * Decides by the extension of the URL path only, ignoring case; query and fragment are not
     * part of the path, so a path ending in /anim.GIF is true, while /anim.gif.png or a path with
     * no dot is false.
     */
    public static boolean urlIsGif(String url) {
        try {
            URL urlObject = new URL(url);
            String path = urlObject.getPath();
            if (path == null) {
                return false;
            } else {
                // A dot in an earlier segment, as in /a.b/c, yields the substring .b/c and so
                // false.
                int extensionStartIndex = path.lastIndexOf('.');
                if (extensionStartIndex < 0)
                    return false;
                String extension = path.substring(extensionStartIndex).toLowerCase();
                return ".gif".equals(extension);
            }
        } catch (MalformedURLException e) {
            // A malformed URL is handed to App.resolveException wrapped in a GTWrapperException
            // with these flags set, and the method answers false instead of throwing.
            App.resolveException(
                    new GTWrapperException(e)
                            .silence()
                            .submerge()
                            .hideDetail()
                            .belayReport()
            );
            return false;
        }
    }


    /**
     * Returns the default display of the activity's window manager.
     */
    public static Display getDisplay(Activity currentActivity) {
        return currentActivity.getWindowManager().getDefaultDisplay();
    }

    /**
     * Display.getSize fills the point with the width and height in pixels.
     */
    public static Point getScreenDimensions(Display display) {
        Point size = new Point();

        display.getSize(size);

        return size;
    }

    public static int getScreenWidth(Display display) {
        return getScreenDimensions(display).x;
    }

    /**
     * Divides the pixel width by density, for example 1080 px at density 3.0 gives 360 dp.
     */
    public static float getScreenWidthInDP(Display display, DisplayMetrics metrics) {
        return new PixelDPConverter(metrics).getDPFromPixels(DisplayUtil.getScreenWidth(display));
    }

    /**
     * Applies the shared shadow and fade settings; TOUCHMODE_FULLSCREEN lets a swipe anywhere over
     * the content open the menu.
     */
    public static void assignSlidingMenuDefaults(SlidingMenu slidingMenu) {
        slidingMenu.setShadowWidthRes(R.dimen.shadow_width);
        slidingMenu.setShadowDrawable(R.drawable.shadow);
        slidingMenu.setFadeDegree(C.slidingMenu.fadeDegree);
        slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
    }

    /**
     * Maps the screen size class to a fraction, smaller for larger screens: small 4/5, normal 2/3,
     * large 1/3, xlarge 1/5; an undefined size class falls through to 1/1.
     */
    public static Fraction getSlidingMenuScreenRatio(Configuration configuration) {
        // The mask keeps only the size bits of screenLayout and drops the other flags packed into
        // it.
        int screenLayout = configuration.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;

        if (screenLayout == Configuration.SCREENLAYOUT_SIZE_SMALL) {
            return new Fraction(4, 5);
        } else if (screenLayout == Configuration.SCREENLAYOUT_SIZE_NORMAL) {
            return new Fraction(2, 3);
        } else if (screenLayout == Configuration.SCREENLAYOUT_SIZE_LARGE) {
            return new Fraction(1, 3);
        } else if (screenLayout == Configuration.SCREENLAYOUT_SIZE_XLARGE) {
            return new Fraction(1, 5);
        }

        return new Fraction(1, 1);
    }

    /**
     * Small and normal screens get a behind offset, the part of the content left showing, while
     * large and xlarge get a fixed behind width; both come from dp constants in C converted to
     * pixels, and an undefined size class changes neither.
     */
    public static void setSlidingMenuWidth(SlidingMenu slidingMenu, Resources res) {
        int screenLayout = res.getConfiguration().screenLayout &   Configuration.SCREENLAYOUT_SIZE_MASK;
        PixelDPConverter dpConverter = new PixelDPConverter(res.getDisplayMetrics());
        if (screenLayout == Configuration.SCREENLAYOUT_SIZE_SMALL ||
                screenLayout == Configuration.SCREENLAYOUT_SIZE_NORMAL) {
            slidingMenu.setBehindOffset(dpConverter.getPixelsFromDP(C.slidingMenu.smallScreenOffset));
        }

        if (screenLayout == Configuration.SCREENLAYOUT_SIZE_LARGE ||
                screenLayout == Configuration.SCREENLAYOUT_SIZE_XLARGE) {
            slidingMenu.setBehindWidth(dpConverter.getPixelsFromDP(C.slidingMenu.largeScreenWidth));
        }
    }

    /**
     * Decodes a file with both required sides set to 400; the bitmap can still be larger, because
     * the sample size is a rounded ratio of the shorter side, not an exact fit.
     */
    public static Bitmap getActualScaledBitmapFromFile(String path) {
        return decodeSampledBitmapFromFile(path, UPLOAD_WIDTH_HEIGHT_LIMIT, UPLOAD_WIDTH_HEIGHT_LIMIT);
    }


    public static Bitmap decodeSampledBitmapFromFile(String path, int reqWidth, int reqHeight) {
        return decodeSampledBitmapFromFile(path, reqWidth, reqHeight, false);
    }

    /**
     * lowQuality becomes the RGB_565 choice in decodeSampledBitmapWithOptions.
     */
    public static Bitmap decodeSampledBitmapFromFile(String path, int reqWidth, int reqHeight, boolean lowQuality) {
        return decodeSampledBitmap(DecodeSourceType.FILE, path, null, 0, null, reqWidth, reqHeight, lowQuality);
    }


    public static Bitmap decodeSampledBitmapFromResource(Resources res, int resId, int reqWidth, int reqHeight) {
        return decodeSampledBitmapFromResource(res, resId, reqWidth, reqHeight, false);
    }

    public static Bitmap decodeSampledBitmapFromResource(Resources res, int resId, int reqWidth, int reqHeight, boolean lowQuality) {
        return decodeSampledBitmap(DecodeSourceType.RESOURCE, null, res, resId,  null,reqWidth, reqHeight, lowQuality);
    }


    public static Bitmap decodeSampledBitmapFromInputStream(InputStream stream, int reqWidth, int reqHeight) {
        return decodeSampledBitmapFromInputStream(stream, reqWidth, reqHeight, false);
    }

    public static Bitmap decodeSampledBitmapFromInputStream(InputStream stream, int reqWidth, int reqHeight, boolean lowQuality) {
        return decodeSampledBitmap(DecodeSourceType.STREAM, null, null, 0, stream, reqWidth, reqHeight, lowQuality);
    }


    /**
     * Shared entry for the three source kinds; only the arguments matching sourceType are read,
     * and null comes back when the source is missing, a stream cannot be rewound, or BitmapFactory
     * cannot decode it.
     */
    public static Bitmap decodeSampledBitmap(DecodeSourceType sourceType, String path, Resources res, int resId, InputStream stream, int reqWidth, int reqHeight, boolean lowQuality) {
        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // Both passes read the same stream, so it must support mark and reset; wrapping in
        // BufferedInputStream gives that, and the wrapped stream is what both passes receive.
        if (stream != null && !stream.markSupported())
            stream = new BufferedInputStream(stream);

        // The options carry the measured size and inSampleSize from this pass into the decode
        // below.
        if (!decodeBounds(options, sourceType, path, res, resId, stream, reqWidth, reqHeight))
            return null;

        return decodeSampledBitmapWithOptions(options, sourceType, path, res, resId, stream, lowQuality);
    }


    /**
     * Bounds-only form: passing 0 for both required sides skips the sample size calculation, so
     * the caller just gets outWidth and outHeight.
     */
    public static boolean decodeBoundsFromFile(BitmapFactory.Options options, String path) {
        return decodeBoundsFromFile(options, path, 0, 0);
    }

    public static boolean decodeBoundsFromFile(BitmapFactory.Options options, String path, int reqWidth, int reqHeight) {
        return decodeBounds(options, DecodeSourceType.FILE, path, null, 0, null, reqWidth, reqHeight);
    }


    public static boolean decodeBoundsFromResource(BitmapFactory.Options options, Resources res, int resId) {
        return decodeBoundsFromResource(options, res, resId, 0, 0);
    }

    public static boolean decodeBoundsFromResource(BitmapFactory.Options options, Resources res, int resId, int reqWidth, int reqHeight) {
        return decodeBounds(options, DecodeSourceType.RESOURCE, null, res, resId,  null, reqWidth, reqHeight);
    }


    public static boolean decodeBoundsFromInputStream(BitmapFactory.Options options, InputStream stream) {
        return decodeBoundsFromInputStream(options, stream, 0, 0);
    }

    public static boolean decodeBoundsFromInputStream(BitmapFactory.Options options, InputStream stream, int reqWidth, int reqHeight) {
        return decodeBounds(options, DecodeSourceType.STREAM, null, null, 0, stream, reqWidth, reqHeight);
    }


    /**
     * Fills options with the source's dimensions without allocating pixels, and sets inSampleSize
     * when both required sides are positive. False means the argument for sourceType was missing
     * or a stream could not be reset; true only says the pass ran, not that the image could be
     * read.
     */
    public static boolean decodeBounds(BitmapFactory.Options options, DecodeSourceType sourceType, String path, Resources res, int resId, InputStream stream, int reqWidth, int reqHeight) {
        options.inJustDecodeBounds = true;
        options.inInputShareable = true;
        options.inPurgeable = true;

        switch (sourceType) {
            case FILE:
                if (path == null)
                    return false;
                BitmapFactory.decodeFile(path, options);
                break;
            case STREAM:
                if (stream == null)
                    return false;
                // The bounds pass reads the stream, so it goes back to the mark for the decode.
                stream.mark(Integer.MAX_VALUE);
                BitmapFactory.decodeStream(stream, null, options);
                try {
                    // A failed reset leaves the stream past its start, so the method gives up
                    // rather than decode from the wrong position.
                    stream.reset();
                } catch (IOException e) {
                    return false;
                }
                break;
            case RESOURCE:
                // A resId of 0 is never a valid resource identifier, so it counts as missing.
                if (res == null || resId == 0)
                    return false;
                BitmapFactory.decodeResource(res, resId, options);
                break;
        }

        // Calculate inSampleSize
        if (reqWidth > 0 && reqHeight > 0)
            options.inSampleSize = DisplayUtil.calculateInSampleSize(options, reqWidth, reqHeight);

        return true;
    }


    /**
     * Decodes with options already filled by a bounds pass; the overloads without asRGB565 keep
     * the bitmap config already set in options.
     */
    public static Bitmap decodeSampledBitmapWithOptionsFromFile(BitmapFactory.Options options, String path) {
        return decodeSampledBitmapWithOptionsFromFile(options, path, false);
    }

    public static Bitmap decodeSampledBitmapWithOptionsFromFile(BitmapFactory.Options options, String path, boolean asRGB565) {
        return decodeSampledBitmapWithOptions(options, DecodeSourceType.FILE, path, null, 0, null, asRGB565);
    }


    public static Bitmap decodeSampledBitmapWithOptionsFromResource(BitmapFactory.Options options, Resources res, int resId) {
        return decodeSampledBitmapWithOptionsFromResource(options, res, resId, false);
    }

    public static Bitmap decodeSampledBitmapWithOptionsFromResource(BitmapFactory.Options options, Resources res, int resId, boolean asRGB565) {
        return decodeSampledBitmapWithOptions(options, DecodeSourceType.RESOURCE, null, res, resId, null, asRGB565);
    }


    public static Bitmap decodeSampledBitmapWithOptionsFromInputStream(BitmapFactory.Options options, InputStream stream) {
        return decodeSampledBitmapWithOptionsFromInputStream(options, stream, false);
    }

    public static Bitmap decodeSampledBitmapWithOptionsFromInputStream(BitmapFactory.Options options, InputStream stream, boolean asRGB565) {
        return decodeSampledBitmapWithOptions(options, DecodeSourceType.STREAM, null, null, 0, stream, asRGB565);
    }


    /**
     * Expects options from decodeBounds; clearing inJustDecodeBounds turns the bounds-pass
     * settings into a real decode that uses the stored inSampleSize.
     */
    public static Bitmap decodeSampledBitmapWithOptions(BitmapFactory.Options options, DecodeSourceType sourceType, String path, Resources res, int resId, InputStream stream, boolean asRGB565) {
        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;

        // RGB_565 stores 2 bytes per pixel and no alpha, half of ARGB_8888; when false the config
        // already in options is kept.
        if (asRGB565)
            options.inPreferredConfig = Bitmap.Config.RGB_565;

        switch (sourceType) {
            case FILE:
                return BitmapFactory.decodeFile(path, options);
            case STREAM:
                // Reads from the position restored by decodeBounds, so the same stream object must
                // reach both passes.
                return BitmapFactory.decodeStream(stream, null, options);
            case RESOURCE:
                return BitmapFactory.decodeResource(res, resId, options);
        }

        return null;
    }


    /**
     * Picks a sample factor from the shorter side: with a 1600x1200 source and 400x400 required,
     * width is larger, so the factor is round(1200/400) = 3. A source no larger than the request
     * on both sides keeps 1.
     */
    public static int calculateInSampleSize(
            BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        // Rounding can give 0 when the shorter side is under half its requested size, e.g. 500x100
        // against 400x400; BitmapFactory treats any value below 1 as 1.
        if (height > reqHeight || width > reqWidth) {

            // Scale by the ratio of the shorter side
            if (width > height) {
                inSampleSize = Math.round((float) height / (float) reqHeight);
            } else {
                inSampleSize = Math.round((float) width / (float) reqWidth);
            }
        }

        return inSampleSize;
    }

    /**
     * With a container, the chrome client can swap in fullscreen video views and the view client
     * hands intent URLs to other apps; the same webView passed in is returned.
     */
    public static AdvancedWebView activateWebView(AdvancedWebView webView, FrameLayout customViewContainer, ActionBar actionBar, Activity currentActivity) {
        if (customViewContainer != null) {
            CustomWebChromeClient customWebChromeClient = new CustomWebChromeClient(webView, customViewContainer, actionBar, currentActivity);
            webView.setWebViewClient(new CustomWebViewClient(currentActivity));
            webView.setWebChromeClient(customWebChromeClient);
        } else {
            // Without a container, a plain client toasts load errors and returns false from
            // shouldOverrideUrlLoading, so the WebView loads every URL itself.
            webView.setWebViewClient(
                    new WebViewClient() {
                        @Override
                        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                            Toast.makeText(currentActivity, "Oh no! " + description, Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public boolean shouldOverrideUrlLoading(WebView view, String url) {
                            return false;
                        }
                    }
            );
        }

        // These settings apply in both branches.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        webView.getSettings().setAppCacheEnabled(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setAllowFileAccess(true);

        return webView;
    }

    /**
     * Builds a page that fills the view with a borderless iframe on black, allowing fullscreen,
     * pointing at videoUrl inserted between quotes as given; the markup is also logged.
     */
    public static String generateVideoPlayingHtml(String videoUrl) {
        final String videoPlayingHtml = "<html>" +
                "<body bgcolor=\"#000000\">" +
                "<div class=\"Video\">" +
                "<iframe " +
                "type=\"text/html\" " +
                "width=\"100%\" " +
                "height=\"100%\" " +
                "src=\"" + videoUrl + "\" " +
                "frameBorder=\"0\" webkitallowfullscreen mozallowfullscreen allowfullscreen>" +
                "</iframe>" +
                "</div>" +
                "</body>" +
                "</html>";
        LogUtil.log(
                "VIDEO_URL EMBED WEBVIEW",
                videoPlayingHtml
        );

        return videoPlayingHtml;
    }

    /**
     * Lets http and https pages load inside the WebView and tries to hand intent URLs to another
     * app.
     */
    static class CustomWebViewClient extends WebViewClient {
        private Activity activity;

        public CustomWebViewClient(Activity activity) {
            this.activity = activity;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view,
                                                String url) {
            // startsWith("http") already matches https; returning false keeps the load in the
            // WebView.
            if (url.startsWith("http") || url.startsWith("https")) {
                return false;
            }
            if (url.startsWith("intent")) {
                Intent intent = null;
                try {
                    // Parses the intent URI, then adds CATEGORY_BROWSABLE and clears component and
                    // selector, so the target must be an activity that accepts browsable intents
                    // rather than one named in the URL.
                    intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    intent.setComponent(null);
                    intent.setSelector(null);
                    this.activity.startActivity(intent);
                } catch (Exception e) {
                    if (intent != null) {
                        String fallbackUrl = intent
                                .getStringExtra("browser_fallback_url");
                        if (fallbackUrl != null) {
                            view.loadUrl(fallbackUrl);
                            return true;
                        }
                    }
                }
            }
            // Other schemes, and intent URLs whose activity started, fall through to the default
            // handling.
            return super.shouldOverrideUrlLoading(view, url);
        }
    }

    /**
     * Shows fullscreen video by moving the custom view into customViewContainer and hiding the
     * WebView and action bar; mCustomView is non-null exactly while one is shown.
     */
    static class CustomWebChromeClient extends WebChromeClient {
        private AdvancedWebView webView;
        private FrameLayout customViewContainer;
        private View mCustomView;
        private CustomViewCallback customViewCallback;
        private Activity activity;
        private ActionBar actionBar;

        public CustomWebChromeClient(AdvancedWebView webView, FrameLayout customViewContainer, ActionBar actionBar, Activity activity) {
            this.webView = webView;
            this.activity = activity;
            this.customViewContainer = customViewContainer;
            this.actionBar = actionBar;
        }

        /**
         * The requested orientation is dropped; the two-argument form asks for sensor landscape.
         */
        @Override
        public void onShowCustomView(View view, int requestedOrientation, CustomViewCallback callback) {
            onShowCustomView(view, callback);
        }

        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            // One custom view at a time: a second request is dismissed at once through its own
            // callback.
            if (mCustomView != null) {
                callback.onCustomViewHidden();
                return;
            }
            mCustomView = view;
            webView.setVisibility(View.GONE);
            customViewContainer.setVisibility(View.VISIBLE);
            customViewContainer.addView(view);
            // The callback is kept so onHideCustomView can tell the WebView the view was closed.
            customViewCallback = callback;

            actionBar.hide();

            //Default landscape orientation
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }

        @Override
        public View getVideoLoadingProgressView() {

            return super.getVideoLoadingProgressView();
        }

        /**
         * Restores the WebView and action bar, removes the custom view, notifies the stored
         * callback and switches to sensor portrait; with nothing shown it returns early.
         */
        @Override
        public void onHideCustomView() {
            super.onHideCustomView();
            if (mCustomView == null)
                return;

            webView.setVisibility(View.VISIBLE);
            customViewContainer.setVisibility(View.GONE);

            // Hide the custom view.
            mCustomView.setVisibility(View.GONE);

            // Remove the custom view from its container.
            customViewContainer.removeView(mCustomView);
            // Clearing mCustomView after notifying lets the next onShowCustomView be accepted.
            customViewCallback.onCustomViewHidden();

            mCustomView = null;

            actionBar.show();

            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);

        }

        /**
         * Lets a caller check whether fullscreen content is showing, and hideCustomView closes it
         * through the same path as the WebView's own request.
         */
        public boolean inCustomView() {
            return (mCustomView != null);
        }

        public void hideCustomView() {
            onHideCustomView();
        }
    }


    /**
     * Selects which source argument the decode methods read: a path, a Resources and id pair, or a
     * stream.
     */
    public enum DecodeSourceType {
        FILE,
        STREAM,
        RESOURCE
    }


    /**
     * Converts between dp and pixels with the density factor, e.g. at density 1.5, 10 dp gives 15
     * px and 15 px gives 10 dp.
     */
    public static class PixelDPConverter {
        private DisplayMetrics metrics;

        public PixelDPConverter(DisplayMetrics metrics) {
            this.metrics = metrics;
        }

        public int getPixelsFromDP(float dpValue) {
            // The cast truncates: 10.5 dp at density 1.5 is 15.75 and becomes 15.
            return (int)(dpValue * this.metrics.density);
        }

        public float getDPFromPixels(int pixelValue) {
            return pixelValue / this.metrics.density;
        }
    }


    /**
     * Decodes a sampled bitmap on a background thread and sets it into the view on the main
     * thread; the view is held weakly so a pending task does not keep it alive, and the result is
     * dropped if the view is gone.
     */
    public static class ImageViewUpdateThread extends AsyncTask<Void, Void, Bitmap> {
        private final WeakReference<ImageView> imageViewReference;
        private DecodeSourceType sourceType;
        private String path;
        private InputStream inputStream;
        private Resources resources;
        private int resourceId;
        private int width;
        private int height;
        private boolean lowQuality = false;

        /**
         * Each public constructor sets sourceType and its matching source fields on top of this
         * shared base.
         */
        private ImageViewUpdateThread(ImageView imageView, int width, int height) {
            this.imageViewReference = new WeakReference<>(imageView);
            this.width = width;
            this.height = height;
        }

        public ImageViewUpdateThread(ImageView imageView, int width, int height, String path) {
            this(imageView, width, height);
            this.sourceType = DecodeSourceType.FILE;
            this.path = path;
        }

        public ImageViewUpdateThread(ImageView imageView, int width, int height, Resources resources, int resourceId) {
            this(imageView, width, height);
            this.sourceType = DecodeSourceType.RESOURCE;
            this.resources = resources;
            this.resourceId = resourceId;
        }

        public ImageViewUpdateThread(ImageView imageView, int width, int height, InputStream inputStream) {
            this(imageView, width, height);
            this.sourceType = DecodeSourceType.STREAM;
            this.inputStream = inputStream;
        }

        /**
         * Only the fields for the chosen source are checked; a null source gives null, and
         * onPostExecute then leaves the view unchanged.
         */
        @Override
        protected Bitmap doInBackground(Void... params) {
            switch(this.sourceType) {
                case FILE:
                    if (this.path != null)
                        return DisplayUtil.decodeSampledBitmapFromFile(this.path, this.width, this.height, this.lowQuality);
                    break;
                case STREAM:
                    if (this.inputStream != null)
                        return DisplayUtil.decodeSampledBitmapFromInputStream(this.inputStream, this.width, this.height, this.lowQuality);
                    break;
                case RESOURCE:
                    if (this.resources != null)
                        return DisplayUtil.decodeSampledBitmapFromResource(resources, this.resourceId, this.width, this.height, this.lowQuality);
                    break;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            // A null result or a collected view means nothing is set.
            if (this.imageViewReference != null && result != null) {
                final ImageView imageView = imageViewReference.get();
                if (imageView != null) {
                    imageView.setImageBitmap(result);
                }
            }
        }

        /**
         * Must be called before execute, since doInBackground reads the flag; returns this for
         * chaining.
         */
        public ImageViewUpdateThread withLowQuality(boolean lowQuality) {
            this.lowQuality = lowQuality;
            return this;
        }
    }
}
