/*
 * Hosts the main screen, switching among loading, login and home fragments according to session
 * state. On create it records whether a forced logout is pending and shows any alert text passed
 * in the intent. Each resume then either triggers that logout, or tries an automatic login and
 * re-checks the session while the loading screen is up, and may offer an immediate Play in-app
 * update. Session changes clear the back stack and show login or home. call handles a session
 * result on the UI thread by continuing a Facebook login or opening a registration or
 * login-intercept web page.
 */
package com.zalvavik.whitelabel.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.zalvavik.whitelabel.R;
import com.zalvavik.whitelabel.component.App;
import com.zalvavik.whitelabel.component.callback.PauseHandler;
import com.zalvavik.whitelabel.component.callback.SessionStateListener;
import com.zalvavik.whitelabel.component.model.MultiMap;
import com.zalvavik.whitelabel.constant.C;
import com.zalvavik.whitelabel.gtbase.GTBaseActivity;
import com.zalvavik.whitelabel.session.AppSession;
import com.zalvavik.whitelabel.ui.dialog.AlertMessageDialogFragment;
import com.zalvavik.whitelabel.util.LogUtil;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.google.android.play.core.tasks.OnSuccessListener;
import com.google.android.play.core.tasks.Task;

public class MainActivity extends GTBaseActivity {

    /**
     * Size of the fragments array; LOADING, LOGIN and HOME index into it, so each of them must
     * stay below this count.
     */
    private static final int FRAGMENT_COUNT = 3;

    private static final int LOADING = 0;
    private static final int LOGIN = 1;
    private static final int HOME = 2;
    /**
     * Request code for the update flow, matched in onActivityResult.
     */
    private static final int UPDATE_REQUEST = 9124;//random update code

    /**
     * Static, so it outlives this activity instance. It is set when the user cancels the update
     * flow and cleared by the next onResume, which then skips exactly one update check.
     */
    private static boolean delayUpdate;

    /**
     * Guards the Facebook branch in call so continueLogin is tried at most once, until
     * setAttemptedContinueLogin resets it.
     */
    private boolean attemptedContinueLogin = false;

    /**
     * True while the loading fragment is showing; showFragment keeps it in step, and onResume uses
     * it to decide whether to re-run the session check.
     */
    private boolean loadingScreen = false;

    /**
     * Static and public, so every instance shares it; when true, onBackPressed hides the email
     * login form instead of leaving the screen.
     */
    public static boolean isOnEmailFormView;

    /**
     * Reads a MultiMap stored under the key "result". A code other than 200 with an error string
     * passes that error to AppSession.logoutErrorCheck, and any non-null result then finishes the
     * activity.
     */
    private static class ExitAppHandler extends PauseHandler {
        Activity activity;

        public ExitAppHandler(Activity activity) {
            this.activity = activity;
        }

        @Override
        protected boolean storeMessage(Message message) {
            return true;
        }

        @Override
        protected void processMessage(Message message) {
            // A null message, bundle or result leaves the activity open.
            if (message != null && message.getData() != null) {
                MultiMap result = (MultiMap) (message.getData().getSerializable("result"));
                if (result != null) {
                    // The activity is finished whatever the code. For example, a 401 with error
                    // text first goes through logoutErrorCheck, while a 200 closes the activity
                    // straight away.
                    if (result.getInt(C.api.keyName.code) != 200) {
                        String error = result.getString(C.api.keyName.error);
                        if (error != null) {
                            AppSession.logoutErrorCheck(error, false);
                        }
                    }

                    activity.finish();
                }
            }
        }
    }

    /**
     * Intent extra key for text that onNewIntent shows in an alert dialog; an empty or missing
     * value shows nothing.
     */
    public static final String ALERT_MESSAGE = "main.alertMsg";

    private ExitAppHandler eah = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        //Check to see if we have to force logout the user on start of MainActivity
        AppSession.logout = App.checkForceLogout(this);
        // AppSession.logout is assigned above, before super.onCreate, so any code the base class
        // runs during creation already sees the new value.
        super.onCreate(savedInstanceState);
        // The launching intent goes through onNewIntent, so a start intent and a later delivered
        // intent show their alert message the same way.
        onNewIntent(getIntent());
    }

    @Override
    public void onResume() {
        super.onResume();

        // A pending forced logout takes priority: neither auto-login nor the session re-check runs
        // on this resume.
        if (AppSession.logout) {
            //If active session is not null then log out immediately
            if (AppSession.getActiveSession() != null) {
                // Only an existing active session is logged out; with none, there is nothing to
                // end.
                AppSession.logoutTrigger.setLogout(true);
            }
        } else {
            //Log back in automatically if requested
            if (LoginFragment.HAS_EMAIL_LOGIN && AppSession.isTriggerAutoLogin()) {
                AppSession.autoLogin(this);
            }

            if (loadingScreen) {
                //Re-check the session while the loading screen is shown
                initiateSessionCheckAsync();
            }
        }

        // A resource flag controls the update check. When delayUpdate is set, this resume uses up
        // the flag instead of checking, so a cancelled update is offered again on the following
        // resume.
        if (getResources().getBoolean(R.bool.setting_app_update_enabled)) {
            if (!delayUpdate) {
                checkAppUpdate();
            } else delayUpdate = false;
        }

        //Set the bundle ID for use while sending analytics events
        App.setBundleId(getResources().getInteger(R.integer.setting_bundle_no));
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        //Handle the alert message

        if (intent.hasExtra(ALERT_MESSAGE)) {
            final String alertMsg = intent.getStringExtra(ALERT_MESSAGE);
            // Only non-empty text opens the dialog; the fragment is tagged with its class name.
            if (!TextUtils.isEmpty(alertMsg)) {
                AlertMessageDialogFragment am = AlertMessageDialogFragment.newInstance(alertMsg);
                am.show(getSupportFragmentManager(), am.getClass().getName());
            }
        }
    }

    /**
     * Requests update info from the Play update manager. Once the info arrives, a Yes/No dialog
     * appears only if an update is available and the IMMEDIATE type is allowed. Yes starts the
     * update flow with UPDATE_REQUEST, so its outcome returns to onActivityResult. Exceptions
     * while creating the request are logged, not thrown.
     */
    private void checkAppUpdate() {
        try {
            AppUpdateManager appUpdateManager = AppUpdateManagerFactory.create(this);
            // Kept in a local so the anonymous listeners can use the activity as their context.
            MainActivity context = this;

            Task<AppUpdateInfo> appUpdateInfoTask = appUpdateManager.getAppUpdateInfo();
            appUpdateInfoTask.addOnSuccessListener(new OnSuccessListener<AppUpdateInfo>() {
                @Override
                public void onSuccess(AppUpdateInfo appUpdateInfo) {
                    // A finished activity has no window for the dialog any more.
                    if (context.isFinishing() || context.isDestroyed()) return;
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE
                            && appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)) {

                        builder.setTitle(App.getContext().getString(R.string.txt_confirm_app_update_title));
                        builder.setMessage(App.getContext().getString(R.string.txt_confirm_app_update));
                        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                try {
                                    appUpdateManager.startUpdateFlowForResult(
                                            // The info returned by 'getAppUpdateInfo()'.
                                            appUpdateInfo,
                                            // Update type
                                            AppUpdateType.IMMEDIATE,
                                            context,
                                            // Request code
                                            UPDATE_REQUEST);
                                } catch (Exception e) {
                                    // A failure to start the flow is only logged, and the user
                                    // stays on this screen.
                                    LogUtil.getStackTrace(e);
                                }
                            }
                        });

                        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });

                        builder.create().show();
                    }
                }
            });


        } catch (Exception e) {
            LogUtil.log("Error", e.toString());
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        switch (requestCode) {
            case UPDATE_REQUEST:
                // Only a cancel sets delayUpdate; other results for this request need no further
                // handling here.
                if (resultCode == RESULT_CANCELED) {
                    // If the update is cancelled,
                    // delay the update check to the next time the MainActivity comes in focus
                    delayUpdate = true;
                }
                break;
            default:
                // Other request codes go to the base class unchanged.
                super.onActivityResult(requestCode, resultCode, intent);
                break;
        }
    }

    @Override
    protected void setupFragments(FragmentManager fm) {

        // The layout is set before the lookups below, because findFragmentById can only find
        // fragments that the inflated layout declares.
        setContentView(R.layout.main);
        // Slots follow the LOADING, LOGIN and HOME constants, not the order of the lookups.
        fragments = new Fragment[FRAGMENT_COUNT];
        fragments[LOGIN] = fm.findFragmentById(R.id.frgLogin);
        fragments[LOADING] = fm.findFragmentById(R.id.frgLoading);
        fragments[HOME] = fm.findFragmentById(R.id.frgHome);
    }

    @Override
    public void onSessionStateChange(AppSession.State state, Exception exception, AppSession.SessionType type) {
        super.onSessionStateChange(state, exception, type);
        // Only acts while isResumed is true; otherwise just the base handling runs, and onResume
        // re-runs the session check if the loading screen is still up.
        if (isResumed) {

            // Showing the loading fragment first also sets loadingScreen, until the final fragment
            // is chosen below.
            showLoadingFragment();

            FragmentManager manager = getSupportFragmentManager();
            // Get the number of entries in the back stack
            int backStackSize = manager.getBackStackEntryCount();

            // Clear the back stack
            for (int i = 0; i < backStackSize; i++) {
                // The count is read once before the loop, so each entry gets one pop request.
                // popBackStack is asynchronous, so the count would not fall during the loop
                // anyway.
                manager.popBackStack();
            }
            // Home requires both a logged-in session and no pending forced logout; otherwise login
            // is shown.
            if (AppSession.isLoggedIn() && !AppSession.logout) {
                App.sendAnalyticsScreenNameHit(getString(R.string.analytics_key_view_home));
                showFragment(HOME);
                ((SessionStateListener) fragments[HOME]).onSessionStateChange(state, exception, type);
                if (fragments[HOME] instanceof HomeTopicListFragment)
                    ((HomeTopicListFragment) fragments[HOME]).refreshDeck();

                // The first-login flag is cleared after the optional tour, so the tour opens at
                // most once for that state's first login.
                if (state != null && state.isFirstLogin()) {
                    if (App.HAS_TOUR && App.SHOW_TOUR_DURING_FIRST_LOGIN) {
                        gotoActivity(TourActivity.class);
                    }
                    state.setFirstLogin(false);
                }
            } else {
                App.sendAnalyticsScreenNameHit(getString(R.string.analytics_key_view_login));
                showFragment(LOGIN);
            }
        }
    }

    /**
     * Shows the loading fragment and marks loadingScreen, so onResume will re-check the session.
     */
    @Override
    protected void showLoadingFragment() {
        super.showLoadingFragment();
        showFragment(LOADING);
        loadingScreen = true;
    }

    @Override
    public void call(final AppSession session, final Exception exception) {
        // Held in a local because inside the Runnable, this would refer to the Runnable, not the
        // activity.
        final AppSession.StatusCallback callback = this;
        // The session handling touches views and starts activities, so it runs on the UI thread.
        // super.call below runs on the calling thread without waiting for this Runnable.
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (session != null) {
                    // The branches are exclusive and checked in order: first a Facebook session
                    // needing API login (tried once), then the registration form, then the
                    // login-intercept form.
                    if (AppSession.SessionType.FACEBOOK == session.getType() &&
                            !attemptedContinueLogin && session.requireAPILogin()) {
                        attemptedContinueLogin = true;
                        App.forceLogoutToggle(App.getContext(), false);
                        session.continueLogin(session.getState(), exception, callback, true);
                    } else if (session.requireRegistrationForm()) {
                        session.resetRegistrationFormDisplayFlag();

                        // With no complete-registration URL configured, registration uses
                        // RegisterWebActivity; otherwise a popup web view opens the configured
                        // page.
                        if (getResources().getString(R.string.setting_url_complete_registration).isEmpty()) {
                            gotoActivity(RegisterWebActivity.class,
                                    RegisterWebActivity.generateParameterBundle(AppSession.curSessionKey(),
                                            getResources()
                                    ));
                        } else {
                            String completeregURL = getResources().getString(R.string.setting_url_complete_registration);

                            String completeCallBackURL = getResources().getString(R.string.setting_url_complete_registration_callback);

                            Bundle bundle = new Bundle();
                            bundle.putString("title", "Update Username");
                            String url = "";
                            if(!completeregURL.isEmpty()) {
                                // Each URL setting is a format pattern that receives the current
                                // session key, and the callback part is appended. For example,
                                // patterns "a?k=%s" and "&cb=%s" with key K give "a?k=K&cb=K".
                                url += String.format(completeregURL, AppSession.curSessionKey());

                                if(!completeCallBackURL.isEmpty()){
                                    url +=  String.format(completeCallBackURL, AppSession.curSessionKey());
                                }
                            }

                            bundle.putString("url", url);
                            bundle.putBoolean("COMPLETEREGISTRATION", true);
                            gotoActivity(PopupWebviewActivity.class, bundle);
                        }

                    } else if (session.requireLoginInterceptForm()) {
                        session.resetLoginInterceptDisplayFlag();

                        // Open the web page, if the url is provided
                        if (session.getState().getLoginInterceptUrl() != null) {
                            Bundle bundle = new Bundle();
                            bundle.putString("url", session.getState().getLoginInterceptUrl());
                            bundle.putString("title", "Update");
                            bundle.putBoolean("useAuthorizationHeader", true); // always enabled
                            bundle.putBoolean("LOGININTERCEPT", true);
                            gotoActivity(PopupWebviewActivity.class, bundle);
                        }
                    }
                }

            }
        });
        super.call(session, exception);
    }

    /**
     * Resetting the guard lets a Facebook continueLogin be tried again.
     */
    public void setAttemptedContinueLogin(boolean attemptedContinueLogin) {
        this.attemptedContinueLogin = attemptedContinueLogin;
    }

    /**
     * Reads the static flag, so every instance sees the same value.
     */
    public boolean isOnEmailFormView() {
        return isOnEmailFormView;
    }

    public void setOnEmailFormView(boolean isOnEmailFormView) {
        MainActivity.isOnEmailFormView = isOnEmailFormView;
    }

    @Override
    public void showFragment(int fragmentIndex) {
        super.showFragment(fragmentIndex);
        // Keeps loadingScreen in step with the fragment being shown; for example, showing HOME
        // clears it.
        loadingScreen = (fragmentIndex == LOADING);
    }

    @Override
    public void onBackPressed() {
        // While the email form is open, Back closes the form instead of the activity.
        if (this.isOnEmailFormView()) {
            ((LoginFragment) fragments[LOGIN]).displayEmailForm(false);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onDestroy() {
        if (eah != null) eah.onDestroy();
        super.onDestroy();
    }
}
