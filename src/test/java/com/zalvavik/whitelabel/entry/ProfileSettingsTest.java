/*
 * Checks that Alice reaches the settings page through home, her user details, her profile and its
 * settings button. SettingsWebActivity holds a fragment whose view is a WebView. The page is
 * loaded with loadDataWithBaseURL, so the test waits until the last such load's data names the
 * signed-in user and her email.
 */
package com.zalvavik.whitelabel.entry;

import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.zalvavik.whitelabel.R;
import com.zalvavik.whitelabel.ui.MainActivity;
import com.zalvavik.whitelabel.ui.SettingsWebActivity;
import com.zalvavik.whitelabel.ui.UserProfileActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowWebView;

public class ProfileSettingsTest extends EntryTestCase {

	@Test
	public void openProfileSettings() throws Exception {
		MainActivity vHome = logIn("alice@example.com", "secret1");
		// The details layout may not be in the view tree right after login, so the test waits for
		// it before clicking.
		waitFor("my details", () -> vHome.findViewById(R.id.ltHomeUserDetails) != null);
		vHome.findViewById(R.id.ltHomeUserDetails).performClick();
		UserProfileActivity vProfile = follow(UserProfileActivity.class).get();
		// isShown needs the button and all its parents to be visible; the wait covers the profile
		// loading.
		waitFor("the settings button", () -> vProfile.findViewById(R.id.btnUserProfileSettings).isShown());
		vProfile.findViewById(R.id.btnUserProfileSettings).performClick();

		SettingsWebActivity vSettings = follow(SettingsWebActivity.class).get();
		// The fragment in R.id.fragment must have a WebView as its root view, or this cast fails.
		ShadowWebView vPage = shadowOf((WebView) vSettings.getSupportFragmentManager().findFragmentById(R.id.fragment).getView());
		// getLastLoadDataWithBaseURL is null until the first load, so the null check comes before
		// reading data.
		waitFor("the settings page", () -> vPage.getLastLoadDataWithBaseURL() != null
				&& vPage.getLastLoadDataWithBaseURL().data.contains("Signed in as Alice Archer (alice@example.com)"));
	}
}
