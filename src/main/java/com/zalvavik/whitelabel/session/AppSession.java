/*
 * Keeps the signed-in user's session (session key, user identity fields, login type, a State of
 * flags and an extras object) and publishes it as the app-wide active session held by App. A
 * password or OAuth login sends a request through API, and its reply comes to LoginHandler, which
 * calls completeLogin or failLogin. completeLogin fills the fields, writes them to AccountManager
 * and makes this session active. Static helpers reach the active session under STATIC_LOCK, while
 * instance fields sit behind a per-object lock. Setters raise a dirty flag that saveSession
 * clears, so persistCurrentSession writes only after a change. A session is restored from
 * AccountManager, else from a legacy JSON file that is then migrated and deleted, or from a Bundle
 * holding a Java-serialized copy.
 */
package com.zalvavik.whitelabel.session;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.zalvavik.whitelabel.R;
import com.zalvavik.whitelabel.api.API;
import com.zalvavik.whitelabel.component.App;
import com.zalvavik.whitelabel.component.model.MultiMap;
import com.zalvavik.whitelabel.component.model.ProjectionList;
import com.zalvavik.whitelabel.constant.C;
import com.zalvavik.whitelabel.exception.GTException;
import com.zalvavik.whitelabel.exception.GTWrapperException;
import com.zalvavik.whitelabel.util.ArrayUtil;
import com.zalvavik.whitelabel.util.FileUtil;
import com.zalvavik.whitelabel.util.LogUtil;
import com.zalvavik.whitelabel.util.LogoutUtil;
import com.zalvavik.whitelabel.util.ParseUtil;
import com.google.firebase.crash.FirebaseCrash;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static members act on whichever session App currently holds, and instance members act on one
 * session object; the two are separate, because an instance need not be the active one.
 */
public class AppSession {

    /**
     * Receives the session and a null error on success, or the session and the failure on a failed
     * login, as failLogin does; the continueLogin timer also calls it with the active session,
     * which may be null.
     */
    public interface StatusCallback {
        void call(AppSession session, Exception error);
    }

    /**
     * Milliseconds, so 350000 is 350 seconds. continueLogin uses it as both the total time and the
     * tick interval of its CountDownTimer.
     */
    private static final int LOGIN_TIMEOUT = 350000;

    /**
     * A session built with a null type is also used, for restored or blank sessions, so code
     * reading getType must allow null.
     */
    public enum SessionType {EMAIL, FACEBOOK, GOOGLE};

    /**
     * Holds the login outcome flags for one session; isOpened is computed from the Facebook token,
     * the registration flag and the login intercept flag together.
     */
    public static class State {
        private boolean open = false;
        private boolean firstLogin = false;
        /**
         * Defaults to true, so a session whose reply carries no registration flag counts as
         * registered.
         */
        private boolean completedRegistration = true;
        private boolean loginIntercept = false;
        private String loginInterceptUrl = null;
        /**
         * Strong reference to the Facebook token; AppSession keeps only a weak one in
         * fbSessionRef, so this field is what keeps that weak reference from being cleared.
         */
        private AccessToken fbState;

        public State(AccessToken fbState){
            this.fbState = fbState;
        }

        public State(boolean open) {}

        public State() {
            this(false);
        }

        /**
         * Example: an EMAIL session has no token, so the first term is true and the result rests
         * on completedRegistration being true and loginIntercept false; a FACEBOOK session with an
         * expired token yields false whatever the other flags say.
         */
        public boolean isOpened(){
            return (fbState != null ? !fbState.isExpired() : true) && this.completedRegistration && !this.loginIntercept;
        }

        public boolean isClosed(){
            return !isOpened();
        }

        public boolean isCompletedRegistration() {
            return completedRegistration;
        }

        public void setCompletedRegistration(boolean completedRegistration) {
            this.completedRegistration = completedRegistration;
        }

        public boolean isLoginIntercept() {return loginIntercept;}

        public void setLoginIntercept(boolean loginIntercept) {
            this.loginIntercept = loginIntercept;
        }

        public String getLoginInterceptUrl() {return loginInterceptUrl;}

        public void setLoginInterceptUrl(String loginInterceptUrl) {
            this.loginInterceptUrl = loginInterceptUrl;
        }

        public boolean isFirstLogin() {
            return firstLogin;
        }

        public void setFirstLogin(boolean firstLogin) {
            this.firstLogin = firstLogin;
        }

        public void setFBState(AccessToken fbState){
            this.fbState = fbState;
        }

        public AccessToken getFBState(){
            return fbState;
        }

        public boolean getOpen(){return true;}
        public void setOpen( boolean open){}
    }

    /**
     * Holds the email and password of the last password login so that autoLogin can replay it;
     * completeLogin and webViewCompleteLogin drop it once isLoggedIn is true.
     */
    private static class LoginPasswordCache {
        private String email;
        private String password;
        private boolean triggerAutoLogin;

        private LoginPasswordCache(String email, String password) {
            this.email = email;
            this.password = password;
        }

        /**
         * Sets loggingIn, then publishes a fresh EMAIL session before the request.
         * getActiveSession still reports null for it until a session key is set. doPasswordLogin
         * then replaces this cache object through initLoginPasswordCache, which also resets
         * triggerAutoLogin. Each of these calls takes STATIC_LOCK again while autoLogin already
         * holds it, and this works because Java monitors are reentrant.
         */
        private void login(StatusCallback callback) {
            triggerAutoLogin = false;
            setLoggingIn(true);
            AppSession session = new AppSession(SessionType.EMAIL);
            App.setActiveSession(session);
            session.doPasswordLogin(email, password, callback);
        }

        public boolean isTriggerAutoLogin() {
            return triggerAutoLogin;
        }

        public void setTriggerAutoLogin(boolean triggerAutoLogin) {
            this.triggerAutoLogin = triggerAutoLogin;
        }

        public void setPassword(String password) {
            this.password = password;
        }

        public void setEmail(String email) {
            this.email = email;
        }
    }
    /**
     * Null when no credentials are cached; every read and write goes through STATIC_LOCK.
     */
    private static LoginPasswordCache loginPasswordCache;

    /**
     * Set by LoginPasswordCache.login; cleared by LoginHandler once a reply is handled, or by the
     * continueLogin timer. checkSessionOnResumingActivity returns null while it is set.
     */
    private static boolean loggingIn = false;




    /**
     * A new cache object always starts with triggerAutoLogin false, so any earlier trigger is
     * lost.
     */
    public static void initLoginPasswordCache(String email, String password) {
        synchronized (AppSession.STATIC_LOCK) { loginPasswordCache = new LoginPasswordCache(email, password); }
    }

    public static void clearLoginPasswordCache() {
        synchronized (AppSession.STATIC_LOCK) { loginPasswordCache = null;  }
    }

    public static void changeCachedPassword(String hashedPass) {
        synchronized (AppSession.STATIC_LOCK) { if(loginPasswordCache != null) loginPasswordCache.setPassword(hashedPass);  }
    }

    /**
     * When nothing is cached this does nothing, and the callback is never called.
     */
    public static void autoLogin(StatusCallback callback) {
        synchronized (AppSession.STATIC_LOCK) { if(loginPasswordCache != null) loginPasswordCache.login(callback); }
    }

    public static boolean isTriggerAutoLogin() {
        synchronized (AppSession.STATIC_LOCK) { return loginPasswordCache != null && loginPasswordCache.isTriggerAutoLogin(); }
    }

    public static void setTriggerAutoLogin(boolean triggerAutoLogin) {
        synchronized (AppSession.STATIC_LOCK) { if(loginPasswordCache != null)  loginPasswordCache.setTriggerAutoLogin(triggerAutoLogin); }
    }

    /**
     * True only when App holds a session with a non-empty key whose State reports opened; a
     * session held back by a login intercept or incomplete registration is not logged in.
     */
    public static boolean isLoggedIn() {
        AppSession currentSession = getActiveSession();
        return (currentSession != null && currentSession.getSessionKey() != null && currentSession.isOpened());
    }

    public static boolean isLoggingIn() {
        synchronized (AppSession.STATIC_LOCK) { return loggingIn; }
    }

    public static void setLoggingIn(boolean newLoggingIn) {
        synchronized (AppSession.STATIC_LOCK) { loggingIn = newLoggingIn; }
    }

    /**
     * Hides a session whose key is null or empty. Example: right after LoginPasswordCache.login
     * publishes its new session, this returns null until completeLogin sets the key.
     */
    public static AppSession getActiveSession() {
        synchronized (AppSession.STATIC_LOCK) {
            AppSession activeSession = App.getActiveSession();
            return (activeSession == null || activeSession.getSessionKey() == null || activeSession.getSessionKey().equals("")) ? null : activeSession;
        }
    }

    /**
     * Stores the session even if it has no key yet; pass null to clear the active session.
     */
    public static void setActiveSession(AppSession session) { synchronized (AppSession.STATIC_LOCK) { App.setActiveSession(session);      }   }

    /**
     * Shared monitor for loginPasswordCache, loggingIn and access to App's active session.
     */
    public final static Object STATIC_LOCK = new Object();

    /**
     * The reply is handled by ValidateSessionHandler; the projection array is handed to API as
     * given.
     */
    public static void validateSession(AppSession session, StatusCallback callback, String[] projection) {
        (new API(new ValidateSessionHandler(session, callback), projection)).doValidateSession();
    }

    /**
     * Matching ignores case. Example: "Invalid Session Key" lowercases to text containing "session
     * key" and raises the logout trigger, if it is not already raised. Any other error is shown as
     * a toast only when showMessage is true.
     */
    public static void logoutErrorCheck(String error, boolean showMessage){
        if(error != null && error.toLowerCase().contains("session key")){
            if(!logoutTrigger.getLogout()){
                logoutTrigger.setLogout(true);
            }
        }else if(showMessage){
            App.toastMsg(error);
        }
    }

    /**
     * Shared LogoutUtil: session errors raise its logout flag, and LogoutSessionHandler either
     * sets its restart flag or resets it.
     */
    public static LogoutUtil logoutTrigger = new LogoutUtil(false, false);

    /**
     * While true, ValidateSessionHandler stops reporting request errors, and LogoutSessionHandler
     * resets the logout state instead of asking for an app restart; completeLogin sets it back to
     * false.
     */
    public static boolean logout = false;
    /**
     * Raised by logout() before the request; LogoutSessionHandler lowers it only on the branch
     * where the logout flag is true.
     */
    public static boolean loggingOut = false;
    /**
     * This class only ever sets it to true, at the end of a logout handled while the logout flag
     * is set.
     */
    public static boolean forceRefresh = false;

    /**
     * Uses the no-argument Handler constructor, so it is tied to the Looper of the thread that
     * builds it; that thread must have a Looper.
     */
    public static class ValidateSessionHandler extends Handler {
        private final WeakReference<AppSession> mAppSessionWeakReference;
        private final StatusCallback mStatusCallback;

        /**
         * Read from resources when this nested class is first used, so App's context must exist by
         * the time validateSession is first called.
         */
        public static final String[] PROJECTION =
                App.getContext().getResources().getStringArray(R.array.projection_validate_session);

        private static final ProjectionList projection = new ProjectionList(PROJECTION);

        /**
         * The three keys are taken in order from the first entries of the resource array, so
         * reordering the array changes which reply field each one reads.
         */
        private static final String BUNDLE_ID = projection.getNext();
        private static final String MASTER_ID = projection.getNext();
        private static final String USER_ID = projection.getNext();

        public ValidateSessionHandler(AppSession session, StatusCallback callback) {
            this.mAppSessionWeakReference = new WeakReference<>(session);
            this.mStatusCallback = callback;
        }

        @Override
        public void handleMessage(Message message) {
            AppSession session = mAppSessionWeakReference.get();
            StatusCallback callback = mStatusCallback;
            // A reply that arrives after the session has been garbage-collected is dropped, and
            // the callback is not called.
            if (message != null && message.getData() != null && session != null) {

                Bundle bundle = message.getData();
                Exception ex = (Exception)bundle.getSerializable("error");
                // A request error is reported only while the static logout flag is false; a result
                // can still be handled below.
                if (ex != null && !logout) {
                    App.resolveException(new SessionException(ex));
                }

                MultiMap result = (MultiMap) bundle.getSerializable("result");
                if(result != null) {
                    // On code 200 the ids are applied only when positive, so a missing or zero id
                    // leaves App's current ids as they are. Example: masterId 0 with bundleId 12
                    // changes only the bundle ids.
                    if(result.getInt(C.api.keyName.code) == 200) {
                        int masterId = result.getInt(MASTER_ID);
                        if (masterId > 0) {
                            App.setMasterId(masterId);
                        }

                        int bundleId = result.getInt(BUNDLE_ID);
                        if (bundleId > 0) {
                            App.setBundleId(bundleId);
                            App.setDynamicBundleId(bundleId);
                        }
                    } else {
                        // Any other code surfaces the error text if there is one, and raises the
                        // logout trigger either way.
                        String error = result.getString(C.api.keyName.error);
                        if (error != null) {
                            App.resolveException(new SessionException(error).surface().makeNoise());
                        }
                        if(!logoutTrigger.getLogout()){
                            logoutTrigger.setLogout(true);
                        }
                    }
                }
            }
        }
    }


    /**
     * Sets loggingOut before sending, and binds the handler to the active session at this moment,
     * which may be null.
     */
    public static void logout(StatusCallback callback) {
        loggingOut = true;
        (new API(new LogoutSessionHandler(getActiveSession(), callback),false)).doLogout();
    }

    /**
     * On code 200 it resets the dynamic bundle id, kills the session and calls the callback; on
     * any other code it kills the session without calling the callback. Both paths then go on to
     * the restart-or-reset step.
     */
    public static class LogoutSessionHandler extends Handler {
        private final WeakReference<AppSession> mAppSessionWeakReference;
        private final StatusCallback mStatusCallback;

        public LogoutSessionHandler(AppSession session, StatusCallback callback) {
            this.mAppSessionWeakReference = new WeakReference<>(session);
            this.mStatusCallback = callback;
        }

        @Override
        public void handleMessage(Message message) {
            AppSession session = mAppSessionWeakReference.get();
            StatusCallback callback = mStatusCallback;
            // If the session has been collected, nothing is killed, but the restart-or-reset step
            // still runs.
            if (message != null && message.getData() != null) {
                Bundle bundle = message.getData();
                Exception ex = (Exception)bundle.getSerializable("error");
                if (ex != null) {
                    App.resolveException(new SessionException(ex));
                }
                try {
                    // The result is turned into text and parsed again as JSON. A missing result
                    // (no reply) is handled as a failed reply; bad JSON lands in the catch below,
                    // and only a log line is written.
                    Object result = bundle.getSerializable("result");
                    JSONObject json = new JSONObject(result != null ? result.toString() : "{}");
                    if (json.optInt(C.api.keyName.code) == 200) {
                        if (session != null) {
                            App.setDynamicBundleId(0);
                            session.killSession();
                            if (callback != null) {
                                callback.call(session, null);
                            }
                        }
                    } else {
                        // The error text is read from the message Bundle itself, not from the
                        // parsed result.
                        String errorMsg = bundle.getString(C.api.keyName.error);
                        if (errorMsg != null) {
                            App.resolveException(new SessionException(errorMsg).surface().makeNoise());
                        }
                        if (session != null) {
                            session.killSession();
                        }
                    }
                    // With the static logout flag false, the app is asked to restart; otherwise
                    // the logout state is reset and a refresh is flagged.
                    if(!logout) {
                        logoutTrigger.setRestartApp(true);
                    }else{
                        forceRefresh = true;
                        loggingOut = false;
                        logoutTrigger.resetLogoutStatus();
                    }
                } catch (Exception e) {
                    Log.e("ERROR", "INVALID JSON " + e);
                }
            }
        }
    }

    /**
     * Its silent, report and surface behaviour all comes from the constants under
     * C.exception.session.
     */
    public static class SessionException extends GTException {
        public SessionException() {
            super();
        }

        public SessionException(String detailMessage) {
            super(detailMessage);
        }

        public SessionException(Throwable throwable) {
            super(throwable);
        }

        public SessionException(String detailMessage, Throwable throwable) {
            super(detailMessage, throwable);
        }

        @Override
        public String getTypeMessage() {
            return C.exception.session.msg.debug;
        }

        @Override
        public String getUserFriendlyMessage() {
            return C.exception.session.msg.userfriendly;
        }

        @Override
        public void initializeFlags() {
            this.setSilent(C.exception.session.silent);
            this.setShouldSendErrorReport(C.exception.session.sendErrorReport);
            this.setShouldSurface(C.exception.session.surface);
        }
    }

    /**
     * Returns null when neither AccountManager nor the legacy session file holds any data.
     */
    public static AppSession restoreSessionFromCache() {
        AppSession session = new AppSession(null);
        return session.processSessionCache() ? session : null;
    }


    /**
     * True means no form is pending. A login reply that marks registration incomplete sets it to
     * false, and requireRegistrationForm stays true until resetRegistrationFormDisplayFlag.
     */
    private boolean displayedRegistrationForm = true;
    private boolean displayedLoginInterceptForm = true;

    /**
     * Guards the instance fields and is separate from STATIC_LOCK. accessToken,
     * hasChangedSinceLastSave and toString read or write fields without it.
     */
    private final Object lock = new Object();
    private State state;
    /**
     * Weak, so getFbSession can return null once nothing else holds the token; setFbSession also
     * stores the token strongly in state.
     */
    private WeakReference<AccessToken> fbSessionRef;
    private SessionType type;
    private String sessionKey;
    private String userId;
    private String userName;
    private String userPhoto;
    private String facebookId;
    private String twitterId;
    private AppSessionExtras extras;

    /**
     * OAuth token that continueLogin passes on for a Google login. It is not packaged, saved or
     * restored.
     */
    private String accessToken;

    /**
     * The apiLogin fields followed by the extras fields; completeLogin takes its keys from this
     * array by position.
     */
    private static final String [] loginProjectionArray = ArrayUtil.concatAll(C.api.projection.apiLogin, new String[][] {C.api.projection.apiLoginExtras});
    private static final String [] savedSessionProjectionArray = ArrayUtil.concatAll(C.api.projection.savedSession, new String[][] { C.api.projection.apiLoginExtras});
    private final List<StatusCallback> callbacks;

    /**
     * The ten key constants below take the first ten entries of C.api.projection.savedSession, in
     * order. They are the key names used in AccountManager, in saved Bundles and in the legacy
     * file, so reordering that array changes the stored key names.
     */
    private static ProjectionList savedSessionFields = new ProjectionList(C.api.projection.savedSession);
    public static String SESSION_KEY = savedSessionFields.getNext();
    public static String SESSION_TYPE = savedSessionFields.getNext();
    public static String BUNDLE_ID = savedSessionFields.getNext();
    public static String USER_ID = savedSessionFields.getNext();
    public static String USER_NAME = savedSessionFields.getNext();
    public static String USER_PHOTO = savedSessionFields.getNext();
    public static String TWITTER_ID = savedSessionFields.getNext();
    public static String FACEBOOK_ID = savedSessionFields.getNext();
    public static String COMPLETED_REGISTRATION = savedSessionFields.getNext();
    public static String DEVICE_TOKEN = savedSessionFields.getNext();


    /**
     * The app's package name, so the stored accounts belong to this app package; reading it needs
     * App's context when AppSession is first loaded.
     */
    private static String ACCOUNT_TYPE = App.getContext().getPackageName();
    private static String ACCOUNT_PASSWORD = "samplepassword";
    private static String KEYSTORE_ALIAS = App.getContext().getPackageName() + "_session";
    private static String KEYSTORE_TYPE = "AndroidKeyStore";
    /**
     * Dirty flag: setters set it only when a value really changes, saveSession clears it, and
     * setCurSessionChangedSinceLastSave can force it.
     */
    private boolean sessionChangedSinceLastSave;

    /**
     * A new session has a default State, which reports opened, since there is no token,
     * registration counts as complete and no intercept is set; isLoggedIn still stays false until
     * a key is set.
     */
    public AppSession(SessionType type) {
        this.type = type;
        this.callbacks = new ArrayList<>();
        this.state = new State();
    }

    public SessionType getType() {
        return type;
    }

    public static SessionType curSessionType() {
        AppSession session = getActiveSession();
        return session != null ? session.getType() : null;
    }

    public State getState() {
        synchronized (lock){
            return this.state;
        }
    }

    public void setStateOpen(boolean newOpen) {
        synchronized (lock){
            this.state.setOpen(newOpen);
        }
    }


    public AccessToken getFbSession() {
        synchronized (lock){
            return fbSessionRef != null ? fbSessionRef.get() : null;
        }
    }

    public String getSessionKey() {
        synchronized (lock) {
            return sessionKey;
        }
    }

    public static String curSessionKey() {
        AppSession session = getActiveSession();
        return session != null ? session.getSessionKey() : null;
    }

    /**
     * Example: with no active session, curSessionKey(true) returns "" and curSessionKey(false)
     * returns null.
     */
    public static String curSessionKey(boolean zeroIfNull) {
        String key = curSessionKey();
        return (zeroIfNull && key == null ? "" : key);
    }

    public String getUserId() {
        synchronized (lock) {
            return userId;
        }
    }

    public static String curUserId() {
        AppSession session = getActiveSession();
        return session != null ? session.getUserId() : null;
    }

    public static String curUserId(boolean zeroIfNull) {
        String userId = curUserId();
        return (zeroIfNull && userId == null ? "" : userId);
    }

    public String getUserName() {
        synchronized (lock) {
            return userName;
        }
    }

    public static String curUserName() {
        AppSession session = getActiveSession();
        return session != null ? session.getUserName() : null;
    }

    public static String curUserName(boolean zeroIfNull) {
        String userName = curUserName();
        return (zeroIfNull && userName == null ? "" : userName);
    }

    public String getUserPhoto() {
        synchronized (lock) {
            return userPhoto;
        }
    }

    public static String curUserPhoto() {
        AppSession session = getActiveSession();
        return session != null ? session.getUserPhoto() : null;
    }

    public static String curUserPhoto(boolean zeroIfNull) {
        String userPhoto = curUserPhoto();
        return (zeroIfNull && userPhoto == null ? "" : userPhoto);
    }

    public String getFacebookId() {
        synchronized (lock) {
            return facebookId;
        }
    }

    public static String curFacebookId() {
        AppSession session = getActiveSession();
        return session != null ? session.getFacebookId() : null;
    }

    public static String curFacebookId(boolean zeroIfNull) {
        String facebookId = curFacebookId();
        return (zeroIfNull && facebookId == null ? "" : facebookId);
    }

    public String getTwitterId() {
        synchronized (lock) {
            return twitterId;
        }
    }

    public static String curTwitterId() {
        AppSession session = getActiveSession();
        return session != null ? session.getTwitterId() : null;
    }

    public static String curTwitterId(boolean zeroIfNull) {
        String twitterId = curTwitterId();
        return (zeroIfNull && twitterId == null ? "" : twitterId);
    }

    public AppSessionExtras getExtras() {
        synchronized (lock) {
            return extras;
        }
    }

    /**
     * These overloads do nothing while extras is null; otherwise they copy the extras into the
     * given target.
     */
    public void putExtras(MultiMap data) {
        synchronized (lock) {
            if (extras != null) {
                extras.packExtras(data);
            }
        }
    }

    public void putExtras(Bundle data) {
        synchronized (lock) {
            if (extras != null) {
                extras.packExtras(data);
            }
        }
    }

    public void putExtras(AccountManager accountManager, Account account) {
        synchronized (lock) {
            if (extras != null) {
                extras.packExtras(accountManager, account);
            }
        }
    }

    public static AppSessionExtras curExtras() {
        AppSession session = getActiveSession();
        return session != null ? session.getExtras() : null;
    }

    /**
     * Marks the session dirty only when the type differs; an earlier change stays recorded.
     */
    public void setType(SessionType newType) {
        synchronized (lock) {
            sessionChangedSinceLastSave = sessionChangedSinceLastSave || type != newType;
            type = newType;
        }
    }

    /**
     * Swaps in the whole State without marking the session dirty.
     */
    public void setState(State newState) {
        synchronized (lock) {
            state = newState;
        }
    }

    /**
     * Both branches pass the same value on, so state's token becomes null when null is given.
     */
    public void setFbSession(AccessToken fbSession) {
        synchronized (lock) {
            fbSessionRef = new WeakReference<>(fbSession);
            if(fbSession != null) {
                state.setFBState(fbSession);
            }else{
                state.setFBState(null);
            }
        }
    }

    /**
     * Example: "abc" to "abc" leaves the dirty flag alone; null to "abc", or "abc" to null, sets
     * it.
     */
    public void setSessionKey(String newKey) {
        synchronized (lock) {
            checkAndRegisterIfSessionChangedString(this.sessionKey, newKey);
            this.sessionKey = newKey;
        }
    }

    public void setUserId(String newId) {
        synchronized (lock) {
            checkAndRegisterIfSessionChangedString(this.userId, newId);
            this.userId = newId;
        }
    }

    public void setUserName(String newName) {
        synchronized (lock) {
            checkAndRegisterIfSessionChangedString(this.userName, newName);
            this.userName = newName;
        }
    }

    public void setUserPhoto(String newPhoto) {
        synchronized (lock) {
            checkAndRegisterIfSessionChangedString(this.userPhoto, newPhoto);
            this.userPhoto = newPhoto;
        }
    }

    public void setFacebookId(String newFacebookId) {
        synchronized (lock) {
            checkAndRegisterIfSessionChangedString(this.facebookId, newFacebookId);
            this.facebookId = newFacebookId;
        }
    }

    public void setTwitterId(String newTwitterId) {
        synchronized (lock) {
            checkAndRegisterIfSessionChangedString(this.twitterId, newTwitterId);
            this.twitterId = newTwitterId;
        }
    }

    public void setExtras(AppSessionExtras newExtras) {
        synchronized (lock) {
            checkAndRegisterIfSessionChangedComparable(this.extras, newExtras);
            this.extras = newExtras;
        }
    }

    /**
     * Expects extras to be set, as compareTo is called on it directly. When the new extras compare
     * unequal, they are stored and saved at once, and the method returns true; equal extras return
     * false and write nothing.
     */
    public boolean updateExtras(AppSessionExtras newExtras) {
        synchronized (lock) {
            if (extras.compareTo(newExtras) != 0) {
                extras = newExtras;
                sessionChangedSinceLastSave = true;
                saveSession();
                return true;
            }
            return false;
        }
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    /**
     * Returns false without writing anything when there is no active session.
     */
    public static boolean curUpdateExtras(AppSessionExtras newExtras) {
        AppSession session = getActiveSession();
        if (session == null) {
            return false;
        }
        return session.updateExtras(newExtras);
    }

    public boolean hasChangedSinceLastSave() {
        return sessionChangedSinceLastSave;
    }

    public static boolean persistCurrentSession() {
        return persistCurrentSession(true);
    }

    /**
     * With the check on, a clean session is not written. Example: right after completeLogin saves,
     * persistCurrentSession() returns false until a setter changes a value;
     * persistCurrentSession(false) writes regardless.
     */
    public static boolean persistCurrentSession(boolean checkSessionChanged) {
        AppSession session = getActiveSession();
        if (session == null) {
            return false;
        }
        if (checkSessionChanged && !session.hasChangedSinceLastSave()) {
            return false;
        }
        session.saveSession();
        LogUtil.log("Session Autosave", "Session saved.");
        return true;
    }


    /**
     * Returns null without calling the callback while a login is in progress, and also when
     * context is null. Otherwise it uses the active session, else one restored from cache, else a
     * blank session with Facebook logged out; it then publishes that session and calls the
     * callback.
     */
    public static AppSession checkSessionOnResumingActivity(Context context, StatusCallback callback) {
        if (AppSession.isLoggingIn()) {
            return null;
        } else {
            AppSession session = null;
            if (context != null) {
                session =  getActiveSession();

                if (session == null) {
                    session = AppSession.restoreSessionFromCache();
                    if (session == null) {
                        session = new AppSession(null);
                        session.killFbSession();
                    }else{
                        session.setStateOpen(true);
                    }
                }
                // Attaches the Facebook SDK's current token to a Facebook session on every resume,
                // when the SDK has one.
                if (session.getType() == AppSession.SessionType.FACEBOOK && AccessToken.getCurrentAccessToken()!=null ) {
                    session.setFbSession(AccessToken.getCurrentAccessToken());
                }
                AppSession.setActiveSession(session);
                if (callback != null) {
                    callback.call(session, null);
                }
            }
            return session;
        }
    }

    /**
     * Credentials are cached before the request, so autoLogin can replay them; the reply reaches
     * LoginHandler on the main thread.
     */
    public void doPasswordLogin(String email, String password, StatusCallback callback) {
        initLoginPasswordCache(email, password);
        LoginHandler loginHandler = new LoginHandler(this, callback);
        new API(loginHandler, loginProjectionArray).doEmailLogin(email, password);
    }

    /**
     * Starts the OAuth login for the session type. A Facebook login only goes ahead while the
     * token held in the given state is still the current access token; otherwise the Facebook
     * session is logged out. The logging-in flag is cleared after LOGIN_TIMEOUT ms.
     */
    public void continueLogin(State state, Exception exception, StatusCallback callback, boolean reqCallInProgress) {

        // After 350 seconds it clears loggingIn and, only if the flag was still set, calls the
        // callback with the active session and no error. callback must be non-null here.
        // CountDownTimer builds a Handler, so this must run on a thread with a Looper.
        CountDownTimer countDownTimer = new CountDownTimer(LOGIN_TIMEOUT, LOGIN_TIMEOUT){
            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                boolean stillLoggingIn = AppSession.isLoggingIn();
                AppSession.setLoggingIn(false);
                if(stillLoggingIn) {
                    callback.call(AppSession.getActiveSession(), null);
                }
            }
        };
        countDownTimer.start();
        LoginHandler loginHandler = new LoginHandler(this, callback);
        API api = new API(loginHandler, loginProjectionArray);
        if(this.type == SessionType.FACEBOOK){
            AccessToken prevToken = state.getFBState();
            // Tokens are compared by reference, so a token object other than the SDK's current
            // one, even for the same user, takes the logout branch.
            if(prevToken == AccessToken.getCurrentAccessToken()){
               if(reqCallInProgress) {
                   retrieveFBMe(prevToken, api);
               }
            }else{
                killFbSession();
            }
            // A passed-in exception is sent to the API handler as a LoginException only when a
            // request is in progress.
            if(exception != null && reqCallInProgress) {
                api.cascadeError(new LoginException(exception));
            }
        }
        // Uses the accessToken field, so setAccessToken must be called before continuing a Google
        // login.
        if(this.type == SessionType.GOOGLE && reqCallInProgress){
            doGoogleLogin(getAccessToken(), api);
        }
    }

    /**
     * Builds the same LoginHandler and API wiring as the login methods, for callers that issue the
     * request themselves.
     */
    public API generateLoginAPIHandler(StatusCallback callback){
        LoginHandler loginHandler = new LoginHandler(this, callback);
        return new API(loginHandler, loginProjectionArray);
    }

    /**
     * Sends a Graph "me" request. On completion, if the token is still the SDK's current one, a
     * non-null user object leads to an OAuth login with that token's string under "facebook". A
     * Graph error is passed to the API handler as a LoginException wrapping a
     * FacebookLoginException.
     */
    public void retrieveFBMe(final AccessToken accessToken, final API api){
        GraphRequest.newMeRequest(accessToken, new GraphRequest.GraphJSONObjectCallback() {
            @Override
            public void onCompleted(JSONObject object, GraphResponse response) {
                // A reply that arrives after the current token has changed only shows a toast and
                // sends no login.
                if(accessToken == AccessToken.getCurrentAccessToken()){
                    if(object != null){
                        try{
                            api.doOAuthLogin(AccessToken.getCurrentAccessToken().getToken(),"facebook");
                        }catch(Exception e){
                            LogUtil.log("ERROR", "INVALID FACEBOOK JSON");
                        }
                    }
                    // Checked separately from the user object, so both a login request and an
                    // error can come from one reply.
                    if(response.getError() != null){
                        api.cascadeError(new LoginException(new FacebookLoginException(response.getError().getErrorMessage())));
                    }
                }else{
                    App.toastMsg("NOT IN");
                }
            }
        }).executeAsync();
    }

    public void doGoogleLogin(String token, API api) {
        api.doOAuthLogin(token,"google");
    }

    public boolean isOpened() {
        synchronized (lock) {
           return (state != null && state.isOpened());
        }
    }

    public boolean isClosed() {
        synchronized (lock) {
            return (state != null && state.isClosed());
        }
    }

    /**
     * Only a null key counts as missing. Example: a key of "" makes this false, even though
     * getActiveSession would hide that session.
     */
    public boolean requireAPILogin(){
        synchronized(lock) {
            return this.sessionKey == null;
        }
    }

    /**
     * Example: a reply that marks registration incomplete sets the flag false and the display flag
     * false, so this is true until resetRegistrationFormDisplayFlag sets the display flag back.
     */
    public boolean requireRegistrationForm() {
        synchronized (lock) {
            return !state.isCompletedRegistration() && !displayedRegistrationForm;
        }
    }

    public void resetRegistrationFormDisplayFlag() {
        synchronized (lock) {
            displayedRegistrationForm = true;
        }
    }

    /**
     * Marks the session dirty only when the flag actually flips.
     */
    public void setRegistrationComplete(boolean newCompleted) {
        synchronized (lock){
            sessionChangedSinceLastSave = sessionChangedSinceLastSave || (state.isCompletedRegistration() != newCompleted);
            state.setCompletedRegistration(newCompleted);
        }
    }

    /**
     * True after completeLogin sets an intercept, until resetLoginInterceptDisplayFlag is called.
     */
    public boolean requireLoginInterceptForm() {
        synchronized (lock) {
            return state.isLoginIntercept() && !displayedLoginInterceptForm;
        }
    }

    public void resetLoginInterceptDisplayFlag() {
        synchronized (lock) {
            displayedLoginInterceptForm = true;
        }
    }

    public void setLoginIntercept(boolean newLoginInterceptTriggered) {
        synchronized (lock){
            sessionChangedSinceLastSave = sessionChangedSinceLastSave || (state.isLoginIntercept() != newLoginInterceptTriggered);
            state.setLoginIntercept(newLoginInterceptTriggered);
        }
    }

    public static void curSessionSetRegistrationComplete(boolean newCompleted) {
        AppSession session = getActiveSession();
        if (session != null) {
            session.setRegistrationComplete(newCompleted);
        }
    }

    /**
     * Ignores null and any callback already in the list, using equals.
     */
    public final void addCallback(StatusCallback callback) {
        synchronized (callbacks) {
            if (callback != null) {
                if (!callbacks.contains(callback)) {
                    callbacks.add(callback);
                }
            }
        }
    }

    public final void removeCallback(StatusCallback callback) {
        synchronized (callbacks){
            callbacks.remove(callback);
        }
    }

    /**
     * Bound to the main Looper, so replies and callbacks run on the UI thread whichever thread
     * started the login.
     */
    private static class LoginHandler extends Handler {
        private final WeakReference<AppSession> mAppSessionWeakReference;
        private final StatusCallback mStatusCallback;

        LoginHandler(AppSession session, StatusCallback callback) {
            super(Looper.getMainLooper());
            this.mAppSessionWeakReference = new WeakReference<>(session);
            this.mStatusCallback = callback;
        }

        @Override
        public void handleMessage(Message message) {
            AppSession session = mAppSessionWeakReference.get();
            StatusCallback callback = mStatusCallback;
            // The callback is held until the response comes, so a caller may pass one it keeps no
            // reference to. If the session has been garbage-collected, the response is dropped and
            // loggingIn stays set. In that case the timer in continueLogin clears it.
            if (message != null && message.getData() != null && session != null && callback != null) {
                Bundle bundle = message.getData();
                Exception ex = (Exception) bundle.getSerializable("error");
                // A message can carry both an error and a result. The error is handled first:
                // failLogin kills the session and calls back with it, and a code-200 result then
                // fills the session again and calls back a second time.
                if(ex != null) {
                    session.failLogin(new LoginException(ex), callback);
                }

                MultiMap result = (MultiMap) bundle.getSerializable("result");
                if(result != null) {
                    if (result.getInt(C.api.keyName.code) == 200) {
                        session.completeLogin(result, callback);
                    } else {
                        // A non-200 reply with no error text calls no callback; loggingIn is still
                        // cleared below.
                        String error = result.getString(C.api.keyName.error);
                        if (error != null) {
                            session.failLogin(new LoginException(error), callback);
                        }
                    }
                }
                // Cleared only for a message that passed the check above; otherwise the
                // continueLogin timer clears it.
                AppSession.setLoggingIn(false);
            }
        }
    }
    /**
     * Reads fixed key names for everything except the session key and the registration flag. It
     * sets no extras, Twitter or Facebook ids and no login intercept, and calls no callback.
     */
    public void webViewCompleteLogin(MultiMap result) {

        setSessionKey(result.getString(SESSION_KEY));
        int trueBundleId = result.getInt("projectId");
        if (trueBundleId > 0) {
            App.setBundleId(trueBundleId);
        }
        setUserId(result.getString("userId"));
        setUserName(result.getString("userName"));
        setUserPhoto(result.getString("userPhoto"));
        state.setCompletedRegistration(true);
        // Example: completed-registration false together with a session key marks the form pending
        // and logs Facebook out; with a null key the session stays marked complete.
        if (result.containsKey(COMPLETED_REGISTRATION) && !result.getBoolean(COMPLETED_REGISTRATION) && sessionKey != null) {
            state.setCompletedRegistration(false);
            displayedRegistrationForm = false;
            killFbSession();
        }

        if(isLoggedIn()) {
            clearLoginPasswordCache();
        }
        saveSession();
        setActiveSession(this);
    }

    /**
     * Keys come from loginProjectionArray by position: completed registration first, then the
     * session key, bundle id, user map, user id, name and photo, Twitter and Facebook ids, first
     * login, intercept flag and intercept URL. The reply must contain the user map, because its
     * getters are called on it directly.
     */
    private void completeLogin(MultiMap result, StatusCallback callback) {
        logout = false;
        ProjectionList apiLoginFields = new ProjectionList(loginProjectionArray);

        String completedRegistrationKey = apiLoginFields.getNext();

        String sessionKeyKey = apiLoginFields.getNext();
        String bundleIdKey = apiLoginFields.getNext();
        String userKey = apiLoginFields.getNext();
        String userIdKey = apiLoginFields.getNext();
        String userNameKey = apiLoginFields.getNext();
        String userPhotoKey = apiLoginFields.getNext();
        String twitterIdKey = apiLoginFields.getNext();
        String facebookIdKey = apiLoginFields.getNext();
        String firstLoginKey = apiLoginFields.getNext();
        String loginInterceptKey = apiLoginFields.getNext();
        String loginInterceptUrlKey = apiLoginFields.getNext();

        setSessionKey(result.getString(sessionKeyKey));
        int trueBundleId = result.getInt(bundleIdKey);
        if (trueBundleId > 0) {
            App.setBundleId(trueBundleId);
        }
        // User id, name and photo come from the nested user map, while the other fields are read
        // from the top level of the reply.
        MultiMap user = result.getMap(userKey);
        setUserId(user.getString(userIdKey));
        setUserName(user.getString(userNameKey));
        setUserPhoto(user.getString(userPhotoKey));
        setTwitterId(result.getString(twitterIdKey));
        setFacebookId(result.getString(facebookIdKey));
        setExtras(AppSessionExtras.generateExtras(result));
        // Registration is set complete first and reverted only when the reply says false and a key
        // exists; that case also forces a logout toggle and logs Facebook out.
        state.setCompletedRegistration(true);
        if (result.containsKey(completedRegistrationKey) && !result.getBoolean(completedRegistrationKey) && this.sessionKey != null) {
            state.setCompletedRegistration(false);
            displayedRegistrationForm = false;
            App.forceLogoutToggle(App.getContext(), true);
            killFbSession();
        }
        // Clears any earlier intercept, then sets one only when the reply flags it and a key
        // exists, storing its URL and marking the intercept form pending.
        state.setLoginIntercept(false);
        if (result.containsKey(loginInterceptKey) && result.getBoolean(loginInterceptKey) && this.sessionKey != null) {
            state.setLoginIntercept(true);
            state.setLoginInterceptUrl(result.getString(loginInterceptUrlKey));
            displayedLoginInterceptForm = false;
            App.forceLogoutToggle(App.getContext(), true);
            killFbSession();
        }
        state.setOpen(true);
        // Example: with registration incomplete, firstLogin is false even when the reply's
        // first-login flag is true.
        state.setFirstLogin(state.isCompletedRegistration() && result.getBoolean(firstLoginKey));
        // isLoggedIn reads the session App holds now. That is this session only if it was
        // published before the request, as LoginPasswordCache.login does, since
        // setActiveSession(this) comes below. An intercepted or unregistered session is not open,
        // so the cached credentials are kept.
        if(isLoggedIn()) {
            clearLoginPasswordCache();
        }
        saveSession();
        setActiveSession(this);
        App.setOnActualResume(true);
        if(callback != null) {
            callback.call(this, null);
        }
    }

    /**
     * Clears this session entirely, including stored accounts and App's active session, before
     * reporting the error; callback must be non-null.
     */
    private void failLogin(Exception error, StatusCallback callback) {
        killSession();
        callback.call(this, error);
    }

    /**
     * AccountManager is tried first, then the legacy file. Data from the legacy file is saved back
     * to AccountManager, and the legacy files are then deleted in either case, so the migration
     * happens once. Returns false, after logging a crash report, only when neither source has
     * data.
     */
    private boolean processSessionCache() {
        boolean migrated = false;
        MultiMap savedSession = readFromAccountManager();
        if (savedSession == null) {
            savedSession = getSessionFromLegacySessionFile();
            if(savedSession==null){
                FirebaseCrash.log("AppSession: savedSession is null in processSessionCache()");
                FirebaseCrash.report(GTWrapperException.wrapException(new Exception("AppSession: savedSession is null in processSessionCache()")).showDetail().surface().makeNoise().report());
                return false;
            }
            migrated = true;
        }
        unpackageSession(savedSession);
        // Writing now moves legacy data into AccountManager, so the deletions below do not lose
        // it.
        if (migrated) {
            saveSession();
        }
        // Remove the legacy session files.
        File internalFileSession = FileUtil.getInternalFile("session");
        if (internalFileSession.exists()) {
            internalFileSession.delete();
        }
        File cacheFileSession = FileUtil.getCacheFile("session");
        if (cacheFileSession.exists()) {
            cacheFileSession.delete();
        }
        return true;
    }

    /**
     * Reads the internal file first. An IOException there falls back to the cache-dir file, but a
     * JSONException ends the attempt without trying the cache file. Every failure returns null.
     */
    private MultiMap getSessionFromLegacySessionFile() {
        MultiMap savedSession = null;
        try {
            File sessionFile = FileUtil.getInternalFile("session");
            savedSession = FileUtil.readJSONFile(savedSessionProjectionArray, sessionFile);
        } catch (JSONException e) {
            FirebaseCrash.log("AppSession: JSONException encountered in getSessionFromLegacySessionFile()");
            FirebaseCrash.report(e);
            return null;
        } catch (IOException e) {
            // The cache-dir copy is read only when the internal file could not be read.
            try {
                //this is for if the session is in the cacheDir
                File sessionFile = FileUtil.getCacheFile("session");
                savedSession = FileUtil.readJSONFile(savedSessionProjectionArray, sessionFile);
            } catch (IOException e1) {
                // Failing to read a cache file that exists gets reported, while a missing file
                // returns null quietly; the report carries the exception from the internal file.
                if(FileUtil.getCacheFile("session").exists()){
                    FirebaseCrash.log("AppSession: IOException encountered in getSessionFromLegacySessionFile() even though file exists");
                    FirebaseCrash.report(e);
                }
                return null;
            } catch (JSONException e1) {
                FirebaseCrash.log("AppSession: JSONException encountered in getSessionFromLegacySessionFile() second try");
                FirebaseCrash.report(e1);
                return null;
            }
        }
        return savedSession;
    }

    /**
     * Does nothing when either argument is null or the Bundle already has a "session" entry. The
     * packaged MultiMap is Java-serialized into the byte array under that key.
     */
    public static void saveSession(AppSession session, Bundle savedInstanceState) {
        if (savedInstanceState != null && session != null && !savedInstanceState.containsKey("session")) {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            try {
                ObjectOutputStream oos = new ObjectOutputStream(bos);
                oos.writeObject(session.packageSession());
            } catch (IOException e) {
                App.resolveException(new SessionException(C.exception.session.msg.detail.bundleSave, e));
            }
            savedInstanceState.putByteArray("session", bos.toByteArray());
        }
    }

    /**
     * Builds a new session from the serialized bytes and adds the callback to its list without
     * calling it; the session is not published. Any read or cast error is reported and null is
     * returned.
     */
    public static AppSession restoreSession(StatusCallback callback, Bundle savedInstanceState) {
        AppSession session;
        if (savedInstanceState != null) {
            byte[] bytes = savedInstanceState.getByteArray("session");
            if (bytes != null) {
                ByteArrayInputStream bis = new ByteArrayInputStream(bytes);
                try {
                    ObjectInputStream ois = new ObjectInputStream(bis);
                    session = new AppSession(null);
                    session.unpackageSession((MultiMap) ois.readObject());
                    if (callback != null) {
                        session.addCallback(callback);
                    }
                    return session;
                } catch (ClassNotFoundException e) {
                    App.resolveException(new SessionException(C.exception.session.msg.detail.bundleRestore, e));
                } catch (ClassCastException e) {
                    App.resolveException(new SessionException(C.exception.session.msg.detail.bundleRestore, e));
                } catch (IOException e) {
                    App.resolveException(new SessionException(C.exception.session.msg.detail.bundleRestore, e));
                }
            }
        }
        return null;
    }

    /**
     * Does nothing, and calls no callback, when no session is active.
     */
    public static void clearSession(StatusCallback callback) {
        AppSession activeSession = getActiveSession();
        if (activeSession!=null) {
            activeSession.killSession();
            if (callback != null) {
                callback.call(activeSession, null);
            }
        }
    }

    /**
     * Writes to AccountManager and then clears the dirty flag, both under the instance lock.
     */
    private void saveSession() {
        synchronized (lock){
            writeToAccountManager();
            sessionChangedSinceLastSave = false;
        }
    }

    private void killFbSession(){
        LoginManager.getInstance().logOut();
    }

    /**
     * The setters below all mark the session dirty, but the stored accounts are deleted at the end
     * anyway. Returns true in every case.
     */
    public boolean killSession() {
        if (getType() == SessionType.FACEBOOK) {
            killFbSession();
        }
        state.setOpen(false);
        setSessionKey(null);
        setUserId(null);
        setUserName(null);
        setUserPhoto(null);
        setTwitterId(null);
        setFacebookId(null);
        setExtras(null);
        // Clears App-wide state as well, including the active session, even if this object is not
        // the one App holds.
        App.resetBundleId();
        App.setDeviceToken(null);
        App.setActiveSession(null);
        // Removes every account of this app's type, not only the one named after this user.
        deleteFromAccountManager();
        return true;
    }

    /**
     * The bundle id and device token come from App rather than from this object. Registration is
     * stored as false when state is null, and extras are merged in through putExtras.
     */
    private MultiMap packageSession() {
        MultiMap result = new MultiMap();
        result.putString(SESSION_KEY, getSessionKey());
        result.putString(SESSION_TYPE, getType() != null ? getType().toString() : null);
        result.putString(BUNDLE_ID, String.valueOf(App.getBundleId()));
        result.putString(USER_ID, getUserId());
        result.putString(USER_NAME, getUserName());
        result.putString(USER_PHOTO, getUserPhoto());
        result.putString(TWITTER_ID, getTwitterId());
        result.putString(FACEBOOK_ID, getFacebookId());
        result.putBoolean(COMPLETED_REGISTRATION, state != null && state.completedRegistration);
        result.putString(DEVICE_TOKEN, App.getDeviceToken());
        putExtras(result);
        return result;
    }

    /**
     * Example: null to null is unchanged, "a" to null is changed, and "a" to "a" is unchanged; the
     * flag, once set, stays set.
     */
    private void checkAndRegisterIfSessionChangedString(String oldString, String newString) {
        boolean changed = (oldString != null ? !oldString.equals(newString) : newString != null);
        sessionChangedSinceLastSave = sessionChangedSinceLastSave || changed;
    }

    private void checkAndRegisterIfSessionChangedInt(int oldValue, int newValue) {
        sessionChangedSinceLastSave = sessionChangedSinceLastSave || (oldValue != newValue);
    }

    /**
     * Lets callers record a change in an int value they track, on the active session; it does
     * nothing when there is none.
     */
    public static void checkAndRegisterIfCurSessionChangedInt(int oldValue, int newValue) {
        AppSession session = getActiveSession();
        if (session != null) {
            session.checkAndRegisterIfSessionChangedInt(oldValue, newValue);
        }
    }

    /**
     * Any non-zero compareTo counts as a change, and null to a value counts too.
     */
    private <T> void checkAndRegisterIfSessionChangedComparable(Comparable<T> oldObject, T newObject) {
        boolean changed = (oldObject != null ? oldObject.compareTo(newObject) != 0 : newObject != null);
        sessionChangedSinceLastSave = sessionChangedSinceLastSave || changed;
    }

    /**
     * Sets the flag directly, so passing false skips the next checked save even after real
     * changes.
     */
    public static void setCurSessionChangedSinceLastSave(boolean newValue) {
        AppSession session = getActiveSession();
        if (session != null) {
            session.sessionChangedSinceLastSave = newValue;
        }
    }

    /**
     * The setters compare against the current values, so unpacking into a blank session marks it
     * dirty for every non-null field.
     */
    private void unpackageSession(MultiMap data) {
        setSessionKey(data.getString(SESSION_KEY));
        if (data.getString(SESSION_TYPE) != null) {
            // Enum.valueOf throws IllegalArgumentException if the stored name matches no
            // SessionType.
            setType(Enum.valueOf(SessionType.class, data.getString(SESSION_TYPE)));
        }
        // The bundle id is restored only for builds that are neither master nor Zalvavik.
        if (!App.isMaster() && !App.isZalvavik()) {
            App.setBundleId(ParseUtil.parseIntUnsigned(data.getString(BUNDLE_ID)));
        }
        setUserId(data.getString(USER_ID));
        setUserName(data.getString(USER_NAME));
        setUserPhoto(data.getString(USER_PHOTO));
        setTwitterId(data.getString(TWITTER_ID));
        setFacebookId(data.getString(FACEBOOK_ID));
        setExtras(AppSessionExtras.generateExtras(data));
        // A missing flag reads as false through getBoolean here, unlike the default of true in
        // State.
        setRegistrationComplete(data.getBoolean(COMPLETED_REGISTRATION));
        String deviceToken = data.getString(DEVICE_TOKEN);
        if (deviceToken != null) {
            App.setDeviceToken(deviceToken);
        }
    }

    /**
     * Copies the stored fields from the MultiMap into a Bundle for AccountManager; extras come
     * from this session's live extras, not from the given map.
     */
    private Bundle bundleSession(MultiMap bundle) {
        Bundle result = new Bundle();
        result.putString(SESSION_KEY, bundle.getString(SESSION_KEY));
        result.putString(SESSION_TYPE, bundle.getString(SESSION_TYPE));
        result.putString(BUNDLE_ID, bundle.getString(BUNDLE_ID));
        result.putString(USER_ID, bundle.getString(USER_ID));
        result.putString(USER_NAME, bundle.getString(USER_NAME));
        result.putString(USER_PHOTO, bundle.getString(USER_PHOTO));
        result.putString(TWITTER_ID, bundle.getString(TWITTER_ID));
        result.putString(FACEBOOK_ID, bundle.getString(FACEBOOK_ID));
        putExtras(result);
        result.putBoolean(COMPLETED_REGISTRATION, bundle.getBoolean(COMPLETED_REGISTRATION));
        result.putString(DEVICE_TOKEN, bundle.getString(DEVICE_TOKEN));
        return result;
    }

    /**
     * The account is looked up, or created, under the current user id and then filled with the
     * packaged data.
     */
    private void writeToAccountManager() {
        Bundle bundledSession = bundleSession(packageSession());
        AccountManager accountManager = AccountManager.get(App.getContext());
        getAndFillAccountByUserIdFromAccountManager(accountManager, getUserId(), bundledSession);
    }

    /**
     * Only the first account of this type is read; any others are ignored.
     */
    private MultiMap readFromAccountManager() {
        AccountManager accountManager = AccountManager.get(App.getContext());
        if (accountManager.getAccountsByType(ACCOUNT_TYPE).length > 0) {
            return getUserData(accountManager, accountManager.getAccountsByType(ACCOUNT_TYPE)[0]);
        } else {
            return null;
        }
    }

    /**
     * API 22, LOLLIPOP_MR1, added the four-argument removeAccount; older devices use the
     * three-argument form.
     */
    private void deleteFromAccountManager() {
        AccountManager accountManager = AccountManager.get(App.getContext());
        Account[] accountArray = accountManager.getAccountsByType(ACCOUNT_TYPE);
        for (Account account : accountArray) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                accountManager.removeAccount(account, null, null, null);
            } else {
                accountManager.removeAccount(account, null, null);
            }
        }
    }

    // The user ID is used as the account name.
    private Account getAndFillAccountByUserIdFromAccountManager(AccountManager accountManager, String userId, Bundle data) {
        // A null manager falls back to the one for App's context. If no account matches userId, a
        // new one is made; Account rejects an empty name, so userId must be non-empty then.
        if (accountManager == null) {
            accountManager = AccountManager.get(App.getContext());
        }
        Account[] accountArray = accountManager.getAccountsByType(ACCOUNT_TYPE);
        Account result = null;
        for (Account account : accountArray) {
            // Keeps the first match if several accounts share the name.
            if (result == null && account.name.equals(userId)) {
                result = account;
            }
        }
        // Creates the account explicitly with a fixed password and no extra data, then fills it
        // below.
        if (result == null) {
            result = new Account(userId, ACCOUNT_TYPE);
            accountManager.addAccountExplicitly(result, ACCOUNT_PASSWORD, null);
        }
        if (data != null) {
            setUserData(accountManager, result, data);
        }
        return result;
    }

    /**
     * Returns quietly when account or data is null. Each field is written as a string, and extras
     * are written from this session's live extras.
     */
    public void setUserData(AccountManager accountManager, Account account, Bundle data) {
        if (accountManager == null) {
            accountManager = AccountManager.get(App.getContext());
        }
        if (account == null) {
            return;
        }
        if (data == null) {
            return;
        }
        accountManager.setUserData(account, SESSION_KEY, data.getString(SESSION_KEY));
        accountManager.setUserData(account, SESSION_TYPE, data.getString(SESSION_TYPE));
        accountManager.setUserData(account, BUNDLE_ID, data.getString(BUNDLE_ID));
        accountManager.setUserData(account, USER_ID, data.getString(USER_ID));
        accountManager.setUserData(account, USER_NAME, data.getString(USER_NAME));
        accountManager.setUserData(account, USER_PHOTO, data.getString(USER_PHOTO));
        accountManager.setUserData(account, TWITTER_ID, data.getString(TWITTER_ID));
        accountManager.setUserData(account, FACEBOOK_ID, data.getString(FACEBOOK_ID));
        putExtras(accountManager, account);
        // Stored as "true" or "false", so getUserData reads it back with Boolean.parseBoolean.
        accountManager.setUserData(account, COMPLETED_REGISTRATION, Boolean.valueOf(data.getBoolean(COMPLETED_REGISTRATION)).toString());
        accountManager.setUserData(account, DEVICE_TOKEN, data.getString(DEVICE_TOKEN));
    }

    /**
     * Reverses setUserData into a MultiMap. Returns null when account is null.
     */
    public MultiMap getUserData(AccountManager accountManager, Account account) {
        if (accountManager == null) {
            accountManager = AccountManager.get(App.getContext());
        }
        if (account == null) {
            return null;
        }
        MultiMap result = new MultiMap();
        result.putString(SESSION_KEY, accountManager.getUserData(account, SESSION_KEY));
        result.putString(SESSION_TYPE, accountManager.getUserData(account, SESSION_TYPE));
        result.putString(BUNDLE_ID, accountManager.getUserData(account, BUNDLE_ID));
        result.putString(USER_ID, accountManager.getUserData(account, USER_ID));
        result.putString(USER_NAME, accountManager.getUserData(account, USER_NAME));
        result.putString(USER_PHOTO, accountManager.getUserData(account, USER_PHOTO));
        result.putString(TWITTER_ID, accountManager.getUserData(account, TWITTER_ID));
        result.putString(FACEBOOK_ID, accountManager.getUserData(account, FACEBOOK_ID));
        AppSessionExtras.generateExtras(accountManager, account).packExtras(result);
        // Example: an account written before this key existed gives null, and parseBoolean(null)
        // gives false.
        result.putBoolean(COMPLETED_REGISTRATION, Boolean.parseBoolean(accountManager.getUserData(account, COMPLETED_REGISTRATION)));
        result.putString(DEVICE_TOKEN, accountManager.getUserData(account, DEVICE_TOKEN));
        return result;
    }

    /**
     * Wraps Facebook Graph errors from retrieveFBMe; its flags come from C.exception.fblogin.
     */
    public static class FacebookLoginException extends GTException {
        public FacebookLoginException() {
            super();
        }

        public FacebookLoginException(String detailMessage) {
            super(detailMessage);
        }

        public FacebookLoginException(Throwable throwable) {
            super(throwable);
        }

        public FacebookLoginException(String detailMessage, Throwable throwable) {
            super(detailMessage, throwable);
        }

        @Override
        public String getTypeMessage() {
            return C.exception.fblogin.msg.debug;
        }

        @Override
        public String getUserFriendlyMessage() {
            return C.exception.fblogin.msg.userfriendly;
        }

        @Override
        public void initializeFlags() {
            this.setSilent(C.exception.fblogin.silent);
            this.setShouldSendErrorReport(C.exception.fblogin.sendErrorReport);
            this.setShouldSurface(C.exception.fblogin.surface);
        }
    }

    /**
     * Wraps every login failure passed to failLogin or API.cascadeError; its flags come from
     * C.exception.login.
     */
    public static class LoginException extends GTException {
        public LoginException() {
            super();
        }

        public LoginException(String detailMessage) {
            super(detailMessage);
        }

        public LoginException(Throwable throwable) {
            super(throwable);
        }

        public LoginException(String detailMessage, Throwable throwable) {
            super(detailMessage, throwable);
        }

        @Override
        public String getTypeMessage() {
            return C.exception.login.msg.debug;
        }

        @Override
        public String getUserFriendlyMessage() {
            return C.exception.login.msg.userfriendly;
        }

        @Override
        public void initializeFlags() {
            this.setSilent(C.exception.login.silent);
            this.setShouldSendErrorReport(C.exception.login.sendErrorReport);
            this.setShouldSurface(C.exception.login.surface);
        }
    }

    /**
     * Lists the identity fields and extras, one per line, and reads them without taking the
     * instance lock.
     */
    @Override
    public String toString() {
        return "Session:\n"
                + "Session Key - " + sessionKey+"\n"
                + "User ID - " + userId+"\n"
                + "User Name - " + userName+"\n"
                + "User Photo URL - " + userPhoto+"\n"
                + "Facebook ID - " + facebookId+"\n"
                + "Twitter ID - " + twitterId+"\n"
                + "Extras - " + extras+"\n\n";
    }
}
