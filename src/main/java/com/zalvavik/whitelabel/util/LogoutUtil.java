/*
 * Tracks logout and restart requests and forwards them to one listener. logoutLock lets a logout
 * notice fire once, until setRestartApp(true), setLogoutLock(false) or resetLogoutStatus clears
 * the lock.
 */
package com.zalvavik.whitelabel.util;

public class LogoutUtil {

    private boolean logout;
    private boolean restartApp;
    private boolean logoutLock = false;
    private LogoutTriggerListener logoutTriggerListener = null;

    /**
     * The listener field is still null at this point, so constructor flags are only stored. A true
     * logout still sets the lock, but no callback runs.
     */
    public LogoutUtil(boolean logout, boolean restartApp) {
        setLogout(logout);
        setRestartApp(restartApp);
    }

    public boolean getLogout() {
        return logout;
    }

    public void setLogout(boolean logout) {
        this.logout = logout;
        // Example: two setLogout(true) calls notify once; after setRestartApp(true), the next
        // setLogout(true) notifies again.
        if (logout && !logoutLock) {
            logoutLock = true;
            triggerLogout();
        }
    }

    public boolean isRestartApp() {
        return restartApp;
    }

    public void setRestartApp(boolean restartApp) {
        this.restartApp = restartApp;
        if (restartApp) {
            // The lock is cleared before the callback, so a logout requested during or after the
            // restart can fire again.
            logoutLock = false;
            restartApp();
        }
    }

    public void setLogoutTriggerListener(LogoutTriggerListener logoutTriggerListener) {
        this.logoutTriggerListener = logoutTriggerListener;
    }

    private void triggerLogout() {
        if (logoutTriggerListener != null) {
            logoutTriggerListener.onLogoutTrigger(logout);
        }
    }

    private void restartApp() {
        if (logoutTriggerListener != null) {
            logoutTriggerListener.onRestartApp(restartApp);
        }
    }

    public LogoutTriggerListener getLogoutTriggerListener() {
        return this.logoutTriggerListener;
    }

    public boolean isLogoutLock() {
        return logoutLock;
    }

    public void setLogoutLock(boolean logoutLock) {
        this.logoutLock = logoutLock;
    }

    public void resetLogoutStatus() {
        this.logoutLock = false;
        this.logout = false;
    }

    public interface LogoutTriggerListener {
        void onLogoutTrigger(boolean logout);
        void onRestartApp(boolean restartApp);
    }

}
