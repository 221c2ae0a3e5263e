package com.zalvavik.whitelabel.component;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import com.zalvavik.whitelabel.BuildConfig;
import com.zalvavik.whitelabel.R;
import com.zalvavik.whitelabel.analytics.TrackerCache;
import com.zalvavik.whitelabel.analytics.TrackerCacheKey;
import com.zalvavik.whitelabel.api.exception.APIException;
import com.zalvavik.whitelabel.component.model.MultiMap;
import com.zalvavik.whitelabel.constant.C;
import com.zalvavik.whitelabel.exception.GTException;
import com.zalvavik.whitelabel.session.AppSession;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The application: holds the process-wide state (context, session, current project, flags) and
 * the helpers for toasts, errors, analytics and locale. The context is set first in onCreate, as
 * many classes read it while they load.
 */
public class App extends Application {

    private static final String PREFERENCES = "app";
    private static final String PREF_FORCE_LOGOUT = "forceLogout";
    private static final String PREF_LOCALE = "locale";

    /**
     * Time an activity change may take before the app counts as gone to the background.
     */
    private static final long MAX_ACTIVITY_TRANSITION_TIME_MS = 2000;

    public static final boolean SHOW_TOUR_DURING_FIRST_LOGIN = true;
    public static int TOUR_PAGE_COUNT;
    public static boolean HAS_TOUR;

    public static boolean isRunningExitApp = false;
    public static Handler exitAppHandler;

    private static Context context;
    private static TrackerCache trackerCache;
    private static AppSession activeSession;

    private static int bundleId;
    private static int dynamicBundleId;
    private static int masterId;
    private static int categoryId;
    private static String deviceToken;
    private static String contactEmail;
    private static Location currentLocation;
    private static int reportOption;

    private static boolean sharingEnabled = true;
    private static boolean inPrivateBundle;
    private static boolean popupVisible;
    private static boolean popupShownOnce;
    private static boolean cancelledOnGooglePlayServicesError;
    private static boolean triggerAutoFacebookLogin;

    private static Timer activityTransitionTimer;
    private static boolean wasInBackground = true;
    private static boolean onActualResume = true;
    private static boolean stopSendToBackgroundCheck;

    @Override
    public void onCreate() {
        context = getApplicationContext();
        super.onCreate();

        TOUR_PAGE_COUNT = getResources().getInteger(R.integer.setting_tour_page_count);
        HAS_TOUR = TOUR_PAGE_COUNT > 0;
        bundleId = getResources().getInteger(R.integer.setting_bundle_no);
        masterId = getResources().getInteger(R.integer.setting_master_bundle_no);
        reportOption = getResources().getInteger(R.integer.report_via_email);
        trackerCache = new TrackerCache(context);
        exitAppHandler = new ExitAppHandler();

        try {
            FirebaseInstanceId.getInstance().getInstanceId().addOnSuccessListener(new OnSuccessListener<InstanceIdResult>() {
                @Override
                public void onSuccess(InstanceIdResult result) {
                    setDeviceToken(result.getToken());
                }
            });
        } catch (IllegalStateException e) {
            // Firebase is not set up in this process, so there is no push token.
        }
    }

    /**
     * Answers the exit request sent when the app goes to the background, so the next one can go.
     */
    private static class ExitAppHandler extends Handler {
        ExitAppHandler() {
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(Message message) {
            isRunningExitApp = false;
            MultiMap result = (MultiMap) message.getData().getSerializable("result");
            if (result != null && result.getInt(C.api.keyName.code) != 200 && result.getString(C.api.keyName.error) != null) {
                AppSession.logoutErrorCheck(result.getString(C.api.keyName.error), false);
            }
        }
    }

    public static Context getContext() {
        return context;
    }

    private static SharedPreferences getPreferences(Context aContext) {
        return aContext.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    /* Session */

    public static AppSession getActiveSession() {
        return activeSession;
    }

    public static void setActiveSession(AppSession session) {
        activeSession = session;
    }

    /**
     * Returns the stored force-logout flag without clearing it: the intercept pop-up clears it when
     * it completes, and MainActivity when it continues a Facebook login.
     */
    public static boolean checkForceLogout(Activity activity) {
        return getPreferences(activity).getBoolean(PREF_FORCE_LOGOUT, false);
    }

    public static void forceLogoutToggle(Context aContext, boolean forceLogout) {
        getPreferences(aContext).edit().putBoolean(PREF_FORCE_LOGOUT, forceLogout).apply();
    }

    public static String getDeviceToken() {
        return deviceToken;
    }

    public static void setDeviceToken(String token) {
        deviceToken = token;
    }

    /* Build kind and current project */

    public static boolean isZalvavik() {
        return context.getResources().getBoolean(R.bool.setting_is_zalvavik);
    }

    public static boolean isMaster() {
        return context.getResources().getInteger(R.integer.setting_master_bundle_no) > 0;
    }

    public static boolean isBundle() {
        return context.getResources().getInteger(R.integer.setting_bundle_no) > 0;
    }

    public static int getBundleId() {
        return bundleId;
    }

    public static void setBundleId(int id) {
        bundleId = id;
    }

    /**
     * Back to the project this build is made for (none for master and Zalvavik builds).
     */
    public static void resetBundleId() {
        bundleId = context.getResources().getInteger(R.integer.setting_bundle_no);
    }

    /**
     * The project the server put the session in; analytics hits are filed under it while set.
     */
    public static void setDynamicBundleId(int id) {
        dynamicBundleId = id;
    }

    public static int getMasterId() {
        return masterId;
    }

    public static void setMasterId(int id) {
        masterId = id;
    }

    public static int getCategoryId() {
        return categoryId;
    }

    public static void setCategoryId(int id) {
        categoryId = id;
    }

    public static boolean isUsingCategoriesAsSilos() {
        return false;
    }

    public static boolean isSharingEnabled() {
        return sharingEnabled;
    }

    public static void setSharingEnabled(boolean enabled) {
        sharingEnabled = enabled;
    }

    public static boolean isInPrivateBundle() {
        return inPrivateBundle;
    }

    public static void setIsInPrivateBundle(boolean isPrivate) {
        inPrivateBundle = isPrivate;
    }

    public static String getContactEmail() {
        return contactEmail;
    }

    public static void setContactEmail(String email) {
        contactEmail = email;
    }

    /**
     * One of R.integer.report_disabled, report_via_inbox or report_via_email.
     */
    public static int getReportOption() {
        return reportOption;
    }

    public static Location getCurrentLocation() {
        return currentLocation;
    }

    public static void setCurrentLocation(Location location) {
        currentLocation = location;
    }

    public static boolean isFrontCameraEnabled() {
        return false;
    }

    public static void setTriggerAutoFacebookLogin(boolean trigger) {
        triggerAutoFacebookLogin = trigger;
    }

    /* Pop-ups and Google Play services */

    public static boolean isPopupVisible() {
        return popupVisible;
    }

    public static void setPopupVisible(boolean visible) {
        popupVisible = visible;
    }

    public static boolean isPopupShownOnce() {
        return popupShownOnce;
    }

    public static void setPopupShownOnce(boolean shownOnce) {
        popupShownOnce = shownOnce;
    }

    public static boolean isCancelledOnGooglePlayServicesError() {
        return cancelledOnGooglePlayServicesError;
    }

    public static void setCancelledOnGooglePlayServicesError(boolean cancelled) {
        cancelledOnGooglePlayServicesError = cancelled;
    }

    /* Background tracking: an activity pausing starts a timer that the next resume cancels. If it
     * runs out, the app was in the background, and the next resume is an actual resume. */

    public static void beginActivityBackgroundTransitionScan() {
        if (stopSendToBackgroundCheck) {
            return;
        }
        activityTransitionTimer = new Timer();
        activityTransitionTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                wasInBackground = true;
                onActualResume = true;
            }
        }, MAX_ACTIVITY_TRANSITION_TIME_MS);
    }

    public static void endActivityBackgroundTransitionScan() {
        if (activityTransitionTimer != null) {
            activityTransitionTimer.cancel();
            activityTransitionTimer = null;
        }
        wasInBackground = false;
    }

    public static boolean isWasInBackground() {
        return wasInBackground;
    }

    public static boolean isOnActualResume() {
        return onActualResume;
    }

    public static void setOnActualResume(boolean actualResume) {
        onActualResume = actualResume;
    }

    /**
     * Set while another app (camera, gallery, crop) is in front on our behalf, which is not
     * going to the background.
     */
    public static void setStopSendToBackgroundCheck(boolean stop) {
        stopSendToBackgroundCheck = stop;
    }

    /* Errors and toasts */

    public static void resolveException(GTException e) {
        if (!BuildConfig.USER_FRIENDLY) {
            e.switchBehavior(e.new DebugExceptionBehavior());
        }
        e.resolve();
    }

    public static void resolveAPIError(int code, String message) {
        resolveException(new APIException(message));
    }

    public static void toastMsg(String message) {
        toastMsg(message, Toast.LENGTH_SHORT);
    }

    public static void toastMsg(String message, int length) {
        Toast.makeText(context, message, length).show();
    }

    /* Analytics */

    public static void sendAnalyticsScreenNameHit(String screenName) {
        if (screenName == null) {
            return;
        }
        Tracker tracker = trackerCache.getTracker(TrackerCacheKey.APP_TRACKER);
        tracker.setScreenName(screenName);
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    public static void sendAnalyticsEventActionHit(int actionResId) {
        Tracker tracker = trackerCache.getTracker(TrackerCacheKey.APP_TRACKER);
        tracker.send(new HitBuilders.EventBuilder()
                .setCategory(String.valueOf((dynamicBundleId > 0) ? dynamicBundleId : bundleId))
                .setAction(context.getString(actionResId))
                .build());
    }

    /* Locale */

    /**
     * Stores the language (a resource qualifier such as "en" or "zh-rTW"; null for the device
     * default) and applies it.
     */
    public static void setLocale(Context aContext, String languageCode) {
        getPreferences(aContext).edit().putString(PREF_LOCALE, languageCode).apply();
        changeLocale(aContext);
    }

    /**
     * Applies the stored language, if any, to the context's resources.
     */
    public static void changeLocale(Context aContext) {
        String languageCode = getPreferences(aContext).getString(PREF_LOCALE, null);
        if (languageCode == null) {
            return;
        }
        String[] parts = languageCode.split("-r");
        Locale locale = (parts.length > 1) ? new Locale(parts[0], parts[1]) : new Locale(parts[0]);
        Locale.setDefault(locale);
        Configuration configuration = aContext.getResources().getConfiguration();
        configuration.setLocale(locale);
        aContext.getResources().updateConfiguration(configuration, aContext.getResources().getDisplayMetrics());
    }
}
