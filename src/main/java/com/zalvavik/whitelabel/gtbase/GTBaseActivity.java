/*
 * Base activity that owns an array of fragments created by subclasses, shows one of them at a
 * time, and keeps the selected index across recreation. Each time fragments resume, it checks the
 * session on a background task. The result comes back through call, which moves to the UI thread,
 * forwards the state to onSessionStateChange, and asks the server to validate the session at most
 * once per resume. onCreate also installs a single process-wide logout listener, which logs out,
 * restarts at MainActivity or shows a session-expired dialog. The process lifecycle
 * observer sends an exit request when the whole app goes to the background.
 */
package com.zalvavik.whitelabel.gtbase;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.zalvavik.whitelabel.R;
import com.zalvavik.whitelabel.api.API;
import com.zalvavik.whitelabel.component.App;
import com.zalvavik.whitelabel.component.callback.SessionStateListener;
import com.zalvavik.whitelabel.exception.GTException;
import com.zalvavik.whitelabel.service.AppFirebaseMessagingService;
import com.zalvavik.whitelabel.service.PopupService;
import com.zalvavik.whitelabel.service.location.LocationService;
import com.zalvavik.whitelabel.session.AppSession;
import com.zalvavik.whitelabel.session.AppUiLifecycleHelper;
import com.zalvavik.whitelabel.thread.AsyncTaskExecutor;
import com.zalvavik.whitelabel.ui.MainActivity;
import com.zalvavik.whitelabel.util.LogoutUtil;

import java.util.List;

public abstract class GTBaseActivity
        extends AppCompatActivity
        implements AppSession.StatusCallback, SessionStateListener, LifecycleObserver
{
    /**
     * Built with the activity whose logout listener first needed it, and that activity is also
     * where its OK button restarts.
     */
    private AlertDialog logoutDialog;
    /**
     * The logout listener this activity installed, if any; onDestroy removes it again.
     */
    private LogoutUtil.LogoutTriggerListener logoutTriggerListener;
    /**
     * Filled by setupFragments. An index outside its range simply shows nothing.
     */
    protected Fragment[] fragments;
    protected AppUiLifecycleHelper uiHelper;
    /**
     * Defaults to 0, so the first fragment is shown unless saved state says otherwise.
     */
    private int currentlySelectedFragIdx;
    private boolean delayPopup;
    /**
     * Gates onSessionStateChange. It is true from onResume or onResumeFragments until onPause.
     */
    protected boolean isResumed = false;
    protected boolean delaySessionCheck = false;
    private boolean locationServiceBound = false;
    /**
     * Limits the validate-session request to one per resume. It is cleared in onPause and when the
     * logout trigger fires.
     */
    private boolean sessionValidated = false;

    @Override
    public void onCreate(Bundle saved)
    {
        App.changeLocale(getBaseContext());

        super.onCreate(saved);
        // Registers for process-wide start and stop events, which drive onEnteredForeground and
        // onEnteredBackground. Every created instance registers itself until onDestroy.
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);


        if (getResources().getBoolean(R.bool.setting_secure_page)) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        }

        // Retrieve saved instance variables
        if ((saved != null) && (saved.containsKey("fragment.parent.currentlySelectedFragIdx"))) {
            // This must be restored before initializeFragments, which uses it to choose the
            // visible fragment.
            currentlySelectedFragIdx = saved.getInt("fragment.parent.currentlySelectedFragIdx");
        }

        // Setup the initial fragments
        initializeFragments();

        // Dismiss the last dialog left from a previous instance.
        Fragment prevFrag = getSupportFragmentManager().findFragmentByTag("dialog");
        if (prevFrag instanceof DialogFragment) {
            ((DialogFragment) prevFrag).dismiss();
        }

        // The listener slot lives on AppSession, so only the first activity to get here installs
        // one. Later callbacks run against that activity, since it is captured as
        // GTBaseActivity.this, until its onDestroy frees the slot for the next activity created.
        if (AppSession.logoutTrigger.getLogoutTriggerListener() == null) {
            AppSession.logoutTrigger.setLogoutTriggerListener(logoutTriggerListener = new LogoutUtil.LogoutTriggerListener() {
                @Override
                public void onLogoutTrigger(boolean isLogout) {
                    if (isLogout) {
                        sessionValidated = false;
                        AppSession.logout(GTBaseActivity.this);
                    }
                }

                @Override
                public void onRestartApp(boolean isRestart) {
                    if (isRestart) {
                        // After an explicit logout, the app restarts at once; otherwise the user
                        // must first confirm the session-expired dialog.
                        if (AppSession.logout) {
                            resetLogout();
                            restartApp();
                        } else {
                            resetLogout();

                            // The builder's show() displays the dialog as soon as it is created.
                            // The check below redisplays the reused dialog if it was dismissed
                            // earlier.
                            if (logoutDialog == null) {
                                logoutDialog = new AlertDialog.Builder(GTBaseActivity.this)
                                        .setMessage("Session expired. Please login again")
                                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                restartApp();
                                            }
                                        })
                                        .setCancelable(false)
                                        .show();
                            }
                            if (!logoutDialog.isShowing()) {
                                logoutDialog.show();
                            }
                        }

                        // Clears the restart request so the same trigger is not handled twice.
                        AppSession.logoutTrigger.setRestartApp(false);
                    }
                }
            });
        }
    }

    private void resetLogout() {
        AppSession.forceRefresh = true;
        AppSession.loggingOut = false;
        AppSession.logoutTrigger.resetLogoutStatus();
    }

    private void restartApp() {
        // MainActivity handles the restart in place. Any other activity starts MainActivity with
        // CLEAR_TOP and NEW_TASK, which removes the activities above it, and then finishes itself.
        if (this instanceof MainActivity) {
            // Mark as resumed so the session state change below is handled right away.
            isResumed = true;
            // With all arguments null, no exception is resolved, and uiHelper, if set, gets a null
            // session type.
            onSessionStateChange(null, null, null);
        } else {
            Intent intent = new Intent(getApplicationContext(), MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            finish();
        }
    }

    /**
     * Called from onCreate before any fragment is shown; implementations are expected to assign
     * fragments here.
     */
    protected abstract void setupFragments(FragmentManager fm);

    protected void showLoadingFragment() {

    }

    protected void initializeFragments() {
        FragmentManager fm = this.getSupportFragmentManager();

        // Fragments setup
        setupFragments(fm);

        // All fragments are hidden and the selected one shown in a single transaction, so only one
        // is ever visible.
        if ((this.fragments != null) && (this.fragments.length > 0)) {
            FragmentTransaction ft = fm.beginTransaction();
            for (Fragment fragment : this.fragments) {
                ft.hide(fragment);
            }

            if ((currentlySelectedFragIdx >= 0) && (currentlySelectedFragIdx < this.fragments.length)) {
                ft.show(this.fragments[currentlySelectedFragIdx]);
            }

            ft.commit();
        }
    }


    @Override
    protected void onStart() {
        super.onStart();
        App.sendAnalyticsScreenNameHit(getAnalyticsScreenName());
    }

    protected String getAnalyticsScreenName() {
        return null;
    }

    @Override
    public void onResume() {
        super.onResume();
        isResumed = true;

        // Cleared on every resume, so a logout flag set while paused does not carry over.
        AppSession.logoutTrigger.setLogout(false);

        // Read before the background scan ends; onPause starts the scan that this call ends.
        boolean isBackGroundActivity = App.isWasInBackground();
        App.endActivityBackgroundTransitionScan();

        if (isBackGroundActivity) {

            bindAppResumeLocationUpdateService();

            // Without a session key there is nothing to check yet, so the popup is deferred until
            // onSessionStateChange.
            if (AppSession.curSessionKey() == null) {
                delayPopup = true;
            } else {
                ActivityManager am = ((ActivityManager) this.getSystemService(ACTIVITY_SERVICE));
                List<ActivityManager.RunningAppProcessInfo> runningProcesses;
                if (am != null) {
                    runningProcesses = am.getRunningAppProcesses();
                } else {
                    runningProcesses = null;
                }
                if (runningProcesses != null) {
                    int importance = runningProcesses.get(0).importance;
                } else {
                    // If the process list cannot be read, the popup is deferred as well.
                    delayPopup = true;

                }
            }

        }
    }

    @Override
    protected void onResumeFragments() {
        super.onResumeFragments();
        isResumed = true;
        // Subclasses that set delaySessionCheck skip this automatic check and must call
        // initiateSessionCheckAsync themselves.
        if (!delaySessionCheck) {
            initiateSessionCheckAsync();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        isResumed = false;
        // Forces the next resume to validate the session again.
        sessionValidated = false;

        App.beginActivityBackgroundTransitionScan();

        unbindAppResumeLocationUpdateService();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ProcessLifecycleOwner.get().getLifecycle().removeObserver(this);
        if (AppSession.logoutTrigger.getLogoutTriggerListener() == logoutTriggerListener) {
            AppSession.logoutTrigger.setLogoutTriggerListener(null);
        }
    }

    protected void initiateSessionCheckAsync() {
        initiateSessionCheckAsync(this);
    }

    protected void initiateSessionCheckAsync(AppSession.StatusCallback sessionCheckCallback) {

        showLoadingFragment();

        sessionCheckAsyncHelper(sessionCheckCallback);


    }

    /**
     * Runs AppSession.checkSessionOnResumingActivity off the UI thread; the result comes back
     * through the callback's call method. A null callback makes the task do nothing.
     */
    protected static void sessionCheckAsyncHelper(final AppSession.StatusCallback sessionCheckCallback) {
        (new AsyncTaskExecutor<>(new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                // Check the session in the background
                if (sessionCheckCallback != null) {
                    AppSession.checkSessionOnResumingActivity(App.getContext(), sessionCheckCallback);
                }
                return null;
            }
        }, true)).execute();
    }

    @Override
    public void onActivityResult(int requestCode, int responseCode, Intent data) {
        super.onActivityResult(requestCode, responseCode, data);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // This drops everything super saved, including the fragment manager's state. On
        // recreation, only the index is restored, and setupFragments rebuilds the fragments.
        outState.clear();

        // Save instance variables
        outState.putInt("fragment.parent.currentlySelectedFragIdx", currentlySelectedFragIdx);
    }

    public void showFragment(int index) {
        showFragment(index, false);
    }

    public void showFragment(int index, boolean addToBackStack) {
        showFragment(index, addToBackStack, false);
    }

    /**
     * Hides the current fragment and shows the one at index. The index is stored even when it is
     * out of range. Example: with 3 fragments and index 5, the current one is hidden, nothing is
     * shown, and the next call has nothing to hide. allowStateLoss lets the commit happen after
     * state has been saved without throwing.
     */
    public void showFragment(int index, boolean addToBackStack, boolean allowStateLoss) {
        if (this.fragments == null) {
            return;
        }

        FragmentManager fm = this.getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        if ((currentlySelectedFragIdx >= 0) && (currentlySelectedFragIdx < this.fragments.length)) {
            ft.hide(this.fragments[currentlySelectedFragIdx]);
        }

        if ((index >= 0) && (index < this.fragments.length)) {
            ft.show(this.fragments[index]);
        }

        if (addToBackStack) {
            ft.addToBackStack(null);
        }

        if (allowStateLoss) {
            ft.commitAllowingStateLoss();
        } else {
            ft.commit();
        }


        currentlySelectedFragIdx = index;
    }

    protected void gotoActivity(Class<? extends Activity> classz) {
        this.gotoActivity(classz, null);
    }

    protected void gotoActivity(Class<? extends Activity> classz, Bundle bundle) {
        this.gotoActivity(classz, bundle, false, 0, null);
    }

    protected void gotoActivity(Class<? extends Activity> classz, int requestCode) {
        this.gotoActivity(classz, requestCode, null);
    }

    private void gotoActivity(Class<? extends Activity> classz, int requestCode, Bundle options) {
        this.gotoActivity(classz, null, true, requestCode, options);
    }

    protected void gotoActivity(Class<? extends Activity> classz, Bundle bundle, int requestCode) {
        this.gotoActivity(classz, bundle, true, requestCode, null);
    }

    /**
     * requestCode is used only when forResult is true.
     */
    private void gotoActivity(Class<? extends Activity> classz, Bundle bundle, boolean forResult, int requestCode, Bundle options) {
        Intent intent = new Intent(this, classz);
        if (bundle != null) {
            intent.putExtras(bundle);
        }

        if (forResult) {
            startActivityForResult(intent, requestCode);
        } else {
            startActivity(intent);
        }

    }

    protected String[] getStringArray(int id) {
        return getResources().getStringArray(id);
    }

    protected String getQuantityString(int id, int quantity, Object... formatArgs) {
        return getResources().getQuantityString(id, quantity, formatArgs);
    }

    public void showDialog(DialogFragment dialogFragment) {
        // The tag "dialog" matches the lookup in onCreate that dismisses a dialog left over from a
        // previous instance.
        dialogFragment.show(this.getSupportFragmentManager(), "dialog");
    }

    @Override
    public void onSessionStateChange(AppSession.State state, Exception exception, AppSession.SessionType type) {

        // Changes that arrive while the activity is not resumed are dropped.
        if (this.isResumed) {

            if (exception != null) {
                App.resolveException(GTException.wrapException(exception));
            }
            if (delayPopup) {
                delayPopup = false;
            }

            if (uiHelper != null && uiHelper.getSessionType() != type) {
                uiHelper.setSessionType(type);


            }

            // Starts MainActivity when logged out but leaves this activity in the stack.
            if (!(this instanceof MainActivity) && !AppSession.isLoggedIn()) {
                Intent goToMain = new Intent(this, MainActivity.class);
                startActivity(goToMain);

            }
        }
    }


    @Override
    public void call(final AppSession appSession, final Exception exception) {
        // call is reached from the background session check, so all UI work is posted to the UI
        // thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                if (appSession != null) {
                    onSessionStateChange(appSession.getState(), exception, appSession.getType());


                    // Validation also needs App.isOnActualResume. That flag is then cleared, so
                    // other activities resuming afterwards do not repeat the request.
                    if (appSession.getSessionKey() != null && sessionValidated != true) {
                        if (App.isOnActualResume()) {
                            new API(new AppSession.ValidateSessionHandler(appSession, GTBaseActivity.this), getStringArray(R.array.projection_validate_session)).doValidateSession();
                            sessionValidated = true;
                            if (Looper.myLooper() != null) {
                                AppFirebaseMessagingService.submitNewTokenToServer();
                            }
                            App.setOnActualResume(false);
                        }
                    }
                }

            }
        });
    }

    private void bindAppResumeLocationUpdateService() {
        // Only toggles the flag; no service is bound here.
        if (LocationService.isLocationServicesOn() && !locationServiceBound) {
            locationServiceBound = true;
        }
    }

    private void unbindAppResumeLocationUpdateService() {
        if (locationServiceBound) {
            locationServiceBound = false;
        }
    }

    public void bindPopupService() {

        // Sets PopupService's static bound flag, then starts the service; unbindPopupService
        // clears the flag and stops it.
        PopupService.setServiceBinded(true);
        Intent intent = new Intent(this, PopupService.class);
        startService(intent);

    }

    public void unbindPopupService() {
        PopupService.setServiceBinded(false);
        Intent intent = new Intent(this, PopupService.class);
        stopService(intent);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onEnteredForeground() {
        // App is in the foreground

    }

    /**
     * A process-level stop fires once the whole app is backgrounded, on every registered instance.
     * App.isRunningExitApp ensures only the first of them sends the exit request.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    public void onEnteredBackground() {
        // App is in the background


        if (!App.isRunningExitApp) {
            App.isRunningExitApp = true;

            new API(App.exitAppHandler, new String[0]).doExitApp();

        }
    }
}
