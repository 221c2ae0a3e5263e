/*
 * Builds the login screen and runs the email, Facebook and Google sign-in flows, with each option
 * and the background style switched on or off by boolean resources read once when the class loads.
 * onCreate restores the login flag, builds the Google client when enabled and creates the Facebook
 * callback manager; onCreateView inflates the layout and wires buttons, whose clicks all arrive at
 * onClick. A successful sign-in creates an AppSession of the matching type, makes it the active
 * session through App.setActiveSession, then starts the server login with the hosting activity or
 * a handler generated for it. Facebook and Google results come back through onActivityResult.
 * onResume either clears the email fields after a logout or triggers auto login.
 */
package com.zalvavik.whitelabel.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.zalvavik.whitelabel.R;
import com.zalvavik.whitelabel.component.App;
import com.zalvavik.whitelabel.component.view.CustomHorizontalScrollView;
import com.zalvavik.whitelabel.component.view.InjectedFBLoginButton;
import com.zalvavik.whitelabel.gtbase.GTBaseFragment;
import com.zalvavik.whitelabel.provider.TypefaceProvider;
import com.zalvavik.whitelabel.session.AppSession;
import com.zalvavik.whitelabel.util.ComponentUtil;
import com.zalvavik.whitelabel.util.DisplayUtil;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

import java.util.Arrays;

public class LoginFragment extends GTBaseFragment {

    private static final String TAG = "LoginFragment";

    /**
     * Request code tying the Google sign-in intent started in onClick to the result matched in
     * onActivityResult.
     */
    private static final int GOOGLE_SIGN_IN = 9001;

    private InjectedFBLoginButton btnLoginFacebook;
    private View btnLoginGoogle;
    /**
     * Created in onCreate; onActivityResult hands it every result so the Facebook callbacks
     * registered against it can fire.
     */
    private CallbackManager callbackManager;
    /**
     * Only built when HAS_GOOGLE is true; the Google button only gets a click listener under the
     * same setting, so onClick never reaches it otherwise.
     */
    private GoogleSignInClient googleSignInClient;
    /**
     * This and the next three fields are only looked up when HAS_EMAIL_LOGIN is true and the
     * layout holds the views, so they can stay null.
     */
    private View ltLoginOptions;
    private View ltEmailLoginForm;
    private EditText etEmailAddress;
    private EditText etPassword;

    private static final int CUSTOM_LOGIN_BTN_RES_ID = R.drawable.btn_login;
    private static final int CUSTOM_SIGNUP_BTN_RES_ID = R.drawable.btn_signup;
    private static final int CUSTOM_LOGIN_FORM_BTN_RES_ID = R.drawable.btn_login_form;

    /**
     * Bundle keys used by onSaveInstanceState and by the restore steps in onCreate and
     * onCreateView.
     */
    private static final String INIT_LOGIN_FLAG = "initiatedLogin";
    private static final String PENDING_PUBLISH_KEY = "pendingPublishAuthorization";

    /**
     * These flags are read from resources once, when the class is loaded, so App.getContext() must
     * already work by then and the values stay fixed for the life of the process.
     */
    public static final boolean USE_TOUR_SCREENS = App.getContext().getResources().getBoolean(R.bool.setting_login_background_use_tour_screens);

    public static final boolean HAS_EMAIL_LOGIN = App.getContext().getResources().getBoolean(R.bool.setting_login_email);

    public static final boolean HAS_REGISTRATION = App.getContext().getResources().getBoolean(R.bool.setting_registration);

    public static final boolean HAS_FACEBOOK = App.getContext().getResources().getBoolean(R.bool.setting_login_facebook);

    public static final boolean HAS_GOOGLE = App.getContext().getResources().getBoolean(R.bool.setting_login_google);

    /**
     * Set to true while a Facebook login waits for its session, and reset once a half-finished
     * session is continued.
     */
    private boolean initiatedLogin;
    /**
     * Unlike initiatedLogin, this flag is restored in onCreateView, and defaults to false when no
     * saved state exists.
     */
    private boolean pendingPublishAuthorization = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The bundle is non-null only when the fragment is recreated from saved state.
        if (savedInstanceState != null) {
            initiatedLogin = savedInstanceState.getBoolean(INIT_LOGIN_FLAG);
        }

        // Asks for an ID token for the server client id plus the email; handleSignInResult later
        // sends that token to the server.
        if (HAS_GOOGLE) {
            GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .requestIdToken(getString(R.string.server_client_id))
                    .requestEmail()
                    .build();
            googleSignInClient = GoogleSignIn.getClient(App.getContext(), gso);
        }

        callbackManager = CallbackManager.Factory.create();
        // Registers empty handlers on the shared LoginManager; the handlers that act are
        // registered on the Facebook button in onCreateView.
        LoginManager.getInstance().registerCallback(callbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {

                    }

                    @Override
                    public void onCancel() {

                    }

                    @Override
                    public void onError(FacebookException exception) {

                    }
                });

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Each flag is saved under its own key and restored in a different lifecycle method.
        outState.putBoolean(INIT_LOGIN_FLAG, initiatedLogin);
        outState.putBoolean(PENDING_PUBLISH_KEY, pendingPublishAuthorization);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        // AppSession.logout is a shared static flag; the email, Google and Facebook success paths
        // set it back to false.
        if (AppSession.logout) {
            if (HAS_EMAIL_LOGIN) {
                // Fields are cleared only when the current session is an email one, so a stored
                // password never reappears after logging out.
                if (AppSession.curSessionType() == AppSession.SessionType.EMAIL) {
                    etEmailAddress.setText("");
                    etPassword.setText("");
                }
            }
        } else {
            if (HAS_FACEBOOK) {
                if (btnLoginFacebook != null) {
                    // Re-attaches this fragment to the Facebook button on each resume, as
                    // onCreateView does when first wiring it.
                    btnLoginFacebook.setFragment(this);
                }
            }

            if (HAS_EMAIL_LOGIN) {
                //call auto login
                if (AppSession.isTriggerAutoLogin()) {
                    AppSession.autoLogin(parent);
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        if (savedInstanceState != null) {
            pendingPublishAuthorization = savedInstanceState.getBoolean(
                    PENDING_PUBLISH_KEY, false);
        }

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View result = inflater.inflate(R.layout.login, container, false);
        if(result != null) {

            //////////////////////////
            //          BGs
            //////////////////////////
            if (USE_TOUR_SCREENS) {
                // Horizontal strip that will hold one full-screen ImageView per tour page.
                LinearLayout ltImgTour = new LinearLayout(parent);
                ViewGroup.LayoutParams lpTour =
                        new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                ltImgTour.setLayoutParams(lpTour);

                if (App.TOUR_PAGE_COUNT > 0) {
                    // With TOUR_PAGE_COUNT of 3, the drawables looked up are the tour prefix
                    // followed by 1, 2 and 3.
                    for (int ndx = 0; ndx < App.TOUR_PAGE_COUNT; ndx++) {
                        ImageView imgTourPage = new ImageView(parent);
                        // Each page is sized to the full display width and height, so every item
                        // in the scroll view is one screen wide.
                        ViewGroup.LayoutParams lpImg =
                                new ViewGroup.LayoutParams(App.getContext().getResources().getDisplayMetrics().widthPixels
                                        , App.getContext().getResources().getDisplayMetrics().heightPixels);

                        imgTourPage.setLayoutParams(lpImg);


                        // Retrieve resources dynamically
                        // [prefix+index_starting_at_1].png as drawables
                        String identifier =
                                    getResources().getString(R.string.prefix_tour) + (ndx+1);
                        // getIdentifier returns 0 when no drawable has that name, and that value
                        // is passed on as is to bindResourceImage.
                        int bg = getResources().getIdentifier(identifier, "drawable",
                                parent.getPackageName());

                        imgTourPage.setScaleType(ImageView.ScaleType.FIT_START);
                        DisplayUtil.bindResourceImage(imgTourPage, bg, 0, getContext());
                        ltImgTour.addView(imgTourPage);
                    }
                }

                final CustomHorizontalScrollView svLoginTourItems =
                        (CustomHorizontalScrollView) result.findViewById(R.id.svLoginTourItems);
                // Tells the scroll view how many pages it holds, matching the number of ImageViews
                // added above.
                svLoginTourItems.setMaxItem(App.TOUR_PAGE_COUNT);

                svLoginTourItems.addView(ltImgTour);
                svLoginTourItems.setVisibility(View.VISIBLE);

                //initialize radio button group parent
                final RadioGroup rg = (RadioGroup)result.findViewById(R.id.rTourGroup);
                // One colour for the enabled state, applied to the page indicator radio buttons.
                ColorStateList rbColor =
                        new ColorStateList(
                                new int[][] {
                                        new int[] {android.R.attr.state_enabled},
                                },
                                new int[] {getResources().getColor(R.color.btn_radio)}
                        );



                // Forwards the touch to the scroll view's own handler first, so its active item is
                // updated before the matching radio button is checked; returning true consumes the
                // event.
                svLoginTourItems.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        svLoginTourItems.onTouch(v, event);

                        ((RadioButton)rg.getChildAt(svLoginTourItems.getActiveItem()))
                                .setChecked(true);

                        return true;
                    }
                });
                // Creates TOUR_PAGE_COUNT radio buttons in the group, so getActiveItem indexes
                // line up with the group's children.
                svLoginTourItems.createRadioButton(rg, rbColor, App.TOUR_PAGE_COUNT);
            } else{
                // Without tour screens, a single static background image is shown instead.
                ImageView imgBackground = (ImageView) result.findViewById(R.id.imgBackground);
                if (imgBackground != null) {
                    DisplayUtil.bindResourceImage(imgBackground, R.drawable.login_bg, 0, getContext());
                    imgBackground.setVisibility(View.VISIBLE);
                }
            }

            //////////////////////////
            //     Email Login
            //////////////////////////
            if (HAS_EMAIL_LOGIN) {
                View ltEmailLogin = result.findViewById(R.id.ltEmailLogin);
                View btnLoginEmail = result.findViewById(R.id.btnLoginEmail);
                ltLoginOptions = result.findViewById(R.id.ltLoginOptions);
                ltEmailLoginForm = result.findViewById(R.id.ltEmailLoginForm);
                View btnLoginEmailForm = result.findViewById(R.id.btnLoginEmailForm);
                // The email entry button is shown and wired only when both the container and the
                // button exist in the layout.
                if (ltEmailLogin != null && btnLoginEmail != null) {
                    btnLoginEmail.setOnClickListener(this);
                    ltEmailLogin.setVisibility(View.VISIBLE);
                }


                // The text fields are looked up only when the form and its submit button exist;
                // otherwise they stay null and the email submit case in onClick does nothing.
                if(ltEmailLoginForm != null && btnLoginEmailForm != null){
                    btnLoginEmailForm.setOnClickListener(this);

                    //text fields
                    Typeface tf = TypefaceProvider.getTypeface(parent, getString(R.string.font_default));
                    etEmailAddress = (EditText)result.findViewById(R.id.etLoginFormEmail);
                    etPassword = (EditText)result.findViewById(R.id.etLoginFormPassword);
                    if (etEmailAddress != null) {etEmailAddress.setTypeface(tf);}
                    if (etPassword != null) {etPassword.setTypeface(tf);}
                }


                // Registration sits inside the email block, so the sign-up button needs both
                // settings enabled.
                if(HAS_REGISTRATION) {
                    View btnSignUp = result.findViewById(R.id.btnSignUp);
                    if (btnSignUp != null) {
                        btnSignUp.setOnClickListener(this);
                        btnSignUp.setVisibility(View.VISIBLE);
                    }
                }
            }

            //////////////////////////
            //      FB Login
            //////////////////////////
            if (HAS_FACEBOOK) {
                btnLoginFacebook =
                        (InjectedFBLoginButton) result.findViewById(R.id.btnLoginFacebook);
                if (btnLoginFacebook != null) {
                    btnLoginFacebook.setVisibility(View.VISIBLE);
                    btnLoginFacebook.setFragment(this);
                    // Read permissions come from a string array resource, so they can change
                    // without code edits.
                    btnLoginFacebook.setReadPermissions(
                            Arrays.asList(getResources().getStringArray(R.array.setting_fb_permissions)));

                    btnLoginFacebook.setBackgroundResource(R.drawable.btn_facebook_rounded);
                    ComponentUtil.setCompoundDrawableRelativeWithIntrinsicBounds(
                            btnLoginFacebook,
                            R.drawable.icon_facebook_inversed,
                            0, 0, 0);

                    // On success the logout flag is cleared and facebookLoginButtonOnClick runs
                    // before the new FACEBOOK session is made active, so its halfway check sees
                    // the previous active session; then the profile is fetched with the returned
                    // access token.
                    btnLoginFacebook.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
                        @Override
                        public void onSuccess(LoginResult loginResult) {
                            AppSession.logout = false;
                            facebookLoginButtonOnClick();
                            AppSession as = new AppSession(AppSession.SessionType.FACEBOOK);
                            App.setActiveSession(as);
                            as.retrieveFBMe(loginResult.getAccessToken(), as.generateLoginAPIHandler(parent));
                        }

                        @Override
                        public void onCancel() {

                        }

                        @Override
                        public void onError(FacebookException exception) {

                        }
                    });
                }
            }

            //////////////////////////
            //     Google Login
            //////////////////////////
            if(HAS_GOOGLE){
                btnLoginGoogle = result.findViewById(R.id.btnLoginGoogle);
                if(btnLoginGoogle != null){
                    btnLoginGoogle.setVisibility(View.VISIBLE);
                    btnLoginGoogle.setOnClickListener(this);
                }
            }

            //////////////////////////
            //   Terms/Conditions
            //////////////////////////
            ComponentUtil.setOnClickListener(result, R.id.btnTermsOfService, this);

            ComponentUtil.setOnClickListener(result, R.id.btnLoginForgotPassword, this);
        }

        return result;
    }

    /**
     * Shows either the email form or the login options, never both, and tells a MainActivity host
     * which one is showing.
     */
    protected void displayEmailForm(boolean isShow){

        if(isShow){
            if(ltEmailLoginForm != null) {ltEmailLoginForm.setVisibility(View.VISIBLE);}
            if(ltLoginOptions != null) {ltLoginOptions.setVisibility(View.GONE);}
        } else{
            if(ltEmailLoginForm != null) {ltEmailLoginForm.setVisibility(View.GONE);}
            if(ltLoginOptions != null) {ltLoginOptions.setVisibility(View.VISIBLE);}
        }

        if(parent instanceof MainActivity) ((MainActivity)(parent)).setOnEmailFormView(isShow);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // The Facebook manager gets the result first; a Google result is then matched by its
        // request code below.
        callbackManager.onActivityResult(requestCode, resultCode, data);

        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == GOOGLE_SIGN_IN) {

            // Yields a task that may hold a failure rather than an account.
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);

            handleSignInResult(task);
        }
    }

    private void handleSignInResult(Task<GoogleSignInAccount> completedTask) {
        try {
            // getResult throws ApiException on a failed sign-in, which is only logged below with
            // no message to the user.
            GoogleSignInAccount account = completedTask.getResult(ApiException.class);
            // The logging-in flag is set before the null check, so it is also set when only the
            // toast is shown.
            AppSession.setLoggingIn(true);
            AppSession as = new AppSession(AppSession.SessionType.GOOGLE);
            if(account != null) {
                Log.d(TAG, "google id token received");
                // The same ID token is stored on the session and sent with the Google login call.
                as.setAccessToken(account.getIdToken());
                App.setActiveSession(as);
                as.doGoogleLogin(account.getIdToken(), as.generateLoginAPIHandler(parent));
            } else{
                App.toastMsg("Unable to sign into Google. Please try again.");
            }
        } catch (ApiException e) {
            // The ApiException status code indicates the detailed failure reason.
            Log.w(TAG, "signInResult:failed code=" + e.getStatusCode() + ": " + e.getStackTrace()[0]);
        }
    }



    @Override
    public void onClick(View v) {
        int id = v.getId();

        switch (id) {

            case R.id.btnLoginEmail:
                displayEmailForm(true);
                break;

            case R.id.btnLoginEmailForm:
                // Both fields must exist; appending an empty string turns each Editable into a
                // plain String.
                if(etEmailAddress != null && etPassword != null){
                    String strEmail = etEmailAddress.getText()+"";
                    String strPassword = etPassword.getText()+"";
                    AppSession.setLoggingIn(true);
                    AppSession as = new AppSession(AppSession.SessionType.EMAIL);
                    App.setActiveSession(as);
                    as.doPasswordLogin(strEmail, strPassword, parent);
                    // The loading toast shows right after the login call starts, while the result
                    // is still pending.
                    App.toastMsg(getString(R.string.txt_loading_login));

                    //hide keyboard on login attempt
                    InputMethodManager imm = (InputMethodManager) parent.getSystemService(Activity.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(etEmailAddress.getWindowToken(), 0);
                    imm.hideSoftInputFromWindow(etPassword.getWindowToken(), 0);

                    // Only the password is cleared after submitting; the email stays for a retry.
                    etPassword.setText("");
                    AppSession.logout = false;
                }

                break;

            case R.id.btnLoginGoogle:
                AppSession.logout = false;
                // The sign-in intent opens Google's account picker; its result returns through
                // onActivityResult under GOOGLE_SIGN_IN.
                Intent signInIntent = googleSignInClient.getSignInIntent();
                startActivityForResult(signInIntent, GOOGLE_SIGN_IN);
                break;

            case R.id.btnTermsOfService:
                openWebAction("Terms of Service", getString(R.string.setting_url_terms_of_service));
                break;

            case R.id.btnSignUp:
                openWebAction(getString(R.string.txt_login_btn_register), getResources().getString(R.string.setting_url_registration));
                break;

            case R.id.btnLoginForgotPassword:
                openWebAction(getString(R.string.txt_login_btn_forgot_password), getString(R.string.setting_url_forgot_password));
                break;

        }
    }

    /**
     * If the active session already holds Facebook state, the login continues through the host
     * activity; otherwise it records that a Facebook login has started and sends an analytics
     * screen hit.
     */
    public void facebookLoginButtonOnClick(){
        AppSession as = App.getActiveSession();
        if(loggedInHalfway(as)){
            initiatedLogin = false; //cleanup
            // Requires the host activity to be a MainActivity, unlike displayEmailForm, which
            // checks first.
            MainActivity c = (MainActivity)parent;
            c.setAttemptedContinueLogin(false);
            as.setType(AppSession.SessionType.FACEBOOK);
            // Resumes the half-finished session after retyping it as FACEBOOK and clearing the
            // host's continue-login flag.
            c.call(as, null);
        } else{
            initiatedLogin = true; //Will fetch AppSession AFTER fb auth
            AppSession.setLoggingIn(true);
            App.sendAnalyticsScreenNameHit(getString(R.string.analytics_key_view_login_fb));
        }
    }

    /**
     * True only when the session, its state and that state's Facebook part are all non-null.
     */
    private boolean loggedInHalfway(AppSession as){
        if (as != null) {
            AppSession.State state = as.getState();
            return state != null && state.getFBState() != null;
        }
        return false;
    }

    /**
     * Packs the URL and title into SimpleWebActivity's parameter bundle and opens it through the
     * base fragment's gotoActivity.
     */
    protected void openWebAction(String title, String url) {
        Bundle params = SimpleWebActivity.generateParameterBundle(
                url, null, title, true, null,
                null, null, true);
        gotoActivity(SimpleWebActivity.class, params);
    }
}
