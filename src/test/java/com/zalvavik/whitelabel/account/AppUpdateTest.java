package com.zalvavik.whitelabel.account;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.zalvavik.whitelabel.R;
import com.zalvavik.whitelabel.ui.MainActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * A17: with the update setting on, the start asks the served Play Core library for update info; with no update
 * available here (Play is the outside service), no update dialog shows and the start goes on to the login screen.
 */
public class AppUpdateTest extends AccountTestCase {

	@Test
	public void checkForAnAppUpdate() throws Exception {
		MainActivity vActivity = launch().get();
		assertTrue(vActivity.getResources().getBoolean(R.bool.setting_app_update_enabled));
		waitFor("the login screen", () -> onLogin(vActivity));
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}
}
