package com.zalvavik.whitelabel.component.view;

import android.content.Context;
import android.util.AttributeSet;

import com.facebook.login.widget.LoginButton;

/**
 * Facebook's login button as inflated from the app's layouts (login); LoginFragment sets its fragment,
 * permissions, callback and background.
 */
public class InjectedFBLoginButton extends LoginButton {

    public InjectedFBLoginButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
