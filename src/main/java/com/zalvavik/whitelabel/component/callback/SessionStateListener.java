package com.zalvavik.whitelabel.component.callback;

import com.zalvavik.whitelabel.session.AppSession;

/**
 * Interface for objects that need to be informed when the session state changes
 */
public interface SessionStateListener
{
    /**
     * Called when the session state changes
     * @param state the new session state
     * @param exception error raised by the change, or null
     * @param type the kind of session that changed
     */
    public void onSessionStateChange(AppSession.State state, Exception exception, AppSession.SessionType type);
}
