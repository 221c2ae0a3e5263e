/*
 * Builds the launcher twice from one intent, first with an empty alert extra and then with text,
 * calling idle after each, and checks Robolectric's latest dialog: none after the first start, and
 * after the second one titled with the app name and carrying the text.
 */
package com.zalvavik.whitelabel.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;

import com.zalvavik.whitelabel.R;
import com.zalvavik.whitelabel.ui.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

/** A19: an alert message handed to the launcher in "main.alertMsg" shows a dialog; an empty one shows none. */
public class AlertMessageTest extends AccountTestCase {

	@Test
	public void seeAnAlertMessage() throws Exception {
		Intent vIntent = new Intent(Intent.ACTION_MAIN).putExtra(MainActivity.ALERT_MESSAGE, "");
		MainActivity vActivity = Robolectric.buildActivity(MainActivity.class, vIntent).setup().get();
		idle();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		// Reusing the intent, putExtra replaces the empty value under the same key, so the second
		// launcher sees only the text.
		vIntent.putExtra(MainActivity.ALERT_MESSAGE, "Your reward is ready");
		Robolectric.buildActivity(MainActivity.class, vIntent).setup();
		idle();
		AlertDialog vDialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(vActivity.getString(R.string.myappname), shadowOf(vDialog).getTitle().toString());
		assertEquals("Your reward is ready", shadowOf(vDialog).getMessage().toString());
	}
}
