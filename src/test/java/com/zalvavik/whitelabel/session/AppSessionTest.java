/*
 * Feeds the login handler from AppSession raw replies, with Robolectric running the main looper.
 * It checks what a success and a failure leave in the session and in App's active-session state.
 * Both tests share the one callback field, which records the session and error it is called with.
 */
package com.zalvavik.whitelabel.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.zalvavik.whitelabel.api.API;
import com.zalvavik.whitelabel.component.App;
import com.zalvavik.whitelabel.constant.C;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppSessionTest {

    /**
     * One-element arrays let the callback lambda store what it received, since a lambda cannot
     * assign local or field variables through captured references otherwise.
     */
    private final AppSession[] calledSession = new AppSession[1];
    private final Exception[] calledError = new Exception[1];
    private final AppSession.StatusCallback callback = (session, error) -> {
        calledSession[0] = session;
        calledError[0] = error;
    };

    /** The caller keeps no reference to the callback it hands over, which may be collected before the reply. */
    private void reply(AppSession session, String body) {
        // The wrapper lambda is held only by the handler, so the reply reaching callback shows the
        // handler keeps it alive.
        API api = session.generateLoginAPIHandler((s, e) -> callback.call(s, e));
        // System.gc only requests a collection. It is there to give a weakly held wrapper the
        // chance to be collected before the reply.
        System.gc();
        // The reply is the body, the content type and a third "null" part, joined with the
        // connection's boundary delimiter.
        api.onHttpResponse(body + C.connection.delimiter.boundaryPart + "application/json"
                + C.connection.delimiter.boundaryPart + "null", null);
        // The main looper is run until idle so work the handler posts there, including the
        // callback, runs before the assertions.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void goodReplyMakesASession() {
        AppSession session = new AppSession(AppSession.SessionType.EMAIL);
        reply(session, "{\"code\":200,\"sessionKey\":\"k-5\",\"projectId\":15,\"completedRegistration\":true,"
                + "\"user\":{\"id\":\"5\",\"name\":\"Ann\",\"photo\":\"p.png\"},\"firstLogin\":false,\"loginIntercept\":false}");

        assertSame(session, calledSession[0]);
        assertNull(calledError[0]);
        assertEquals("k-5", session.getSessionKey());
        assertEquals("Ann", session.getUserName());
        // A good reply makes this session the active one and sets the logged-in state.
        assertSame(session, App.getActiveSession());
        assertTrue(AppSession.isLoggedIn());
        // The bundle id comes from the reply's projectId, 15.
        assertEquals(15, App.getBundleId());
    }

    @Test
    public void errorReplyFailsTheLogin() {
        AppSession session = new AppSession(AppSession.SessionType.EMAIL);
        // The session is made active first, so the test can show that a failed reply clears it.
        App.setActiveSession(session);
        reply(session, "{\"code\":401,\"error\":\"Wrong email or password\"}");

        assertSame(session, calledSession[0]);
        // The callback still gets the session, together with a LoginException.
        assertTrue(calledError[0] instanceof AppSession.LoginException);
        assertNull(session.getSessionKey());
        assertNull(App.getActiveSession());
        assertFalse(AppSession.isLoggedIn());
    }
}
