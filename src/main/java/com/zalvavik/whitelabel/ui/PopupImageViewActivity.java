package com.zalvavik.whitelabel.ui;

import android.os.Bundle;

import com.zalvavik.whitelabel.R;
import com.zalvavik.whitelabel.component.App;
import com.zalvavik.whitelabel.session.AppSession;

public class PopupImageViewActivity extends MediaPreviewActivity {

    @Override
    protected String getAnalyticsScreenName() {
        return getString(R.string.analytics_key_view_popup_alert);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // super.onCreate runs first so the activity is fully set up even when it then closes at
        // once.
        super.onCreate(savedInstanceState);
        if (
            !AppSession.isLoggedIn()
        ) {
            // User is not logged in -- close this screen
            finish();
        }
    }

    @Override
    public void onPause() {
        // The flag follows the foreground state: cleared on pause, set again on resume.
        super.onPause();
        // Mark the popup as no longer visible in App
        App.setPopupVisible(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Mark the popup as visible in App
        App.setPopupVisible(true);
    }

}
