package com.zalvavik.whitelabel.session;

/**
 * Remembers the session type an activity's UI was last set up for.
 */
public class AppUiLifecycleHelper {

    private AppSession.SessionType sessionType;

    public AppSession.SessionType getSessionType() {
        return sessionType;
    }

    public void setSessionType(AppSession.SessionType sessionType) {
        this.sessionType = sessionType;
    }
}
