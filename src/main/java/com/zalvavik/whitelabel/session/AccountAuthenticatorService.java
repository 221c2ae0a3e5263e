package com.zalvavik.whitelabel.session;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Hands the system the AccountAuthenticator of the app's account type.
 */
public class AccountAuthenticatorService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return new AccountAuthenticator(this).getIBinder();
    }
}
