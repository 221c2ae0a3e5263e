/*
 * Opens the overflow menu on another player's feed row, which must list exactly Share and Report,
 * and follows each choice to the chooser intent the app starts. Share gives a send intent whose
 * text holds the completion id 701. Report gives a mail intent addressed to a fixed coach address,
 * with that id in its subject.
 */
package com.zalvavik.whitelabel.completion;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.zalvavik.whitelabel.R;
import com.zalvavik.whitelabel.challenge.ClaimTestCase;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Another player's completion can be shared and reported from its row's menu (E7, E8). */
public class CompletionMenuTest extends ClaimTestCase {

	/**
	 * Takes the next activity the app started, requires it to be a chooser, and returns the intent
	 * wrapped inside. Each call uses up one started activity, so Share and Report each need their
	 * own call.
	 */
	private static Intent chosen() {
		Intent vChooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, vChooser.getAction());
		return vChooser.getParcelableExtra(Intent.EXTRA_INTENT);
	}

	@Test
	public void shareAndReportCompletion() throws Exception {
		ListView vList = feed(logIn("alice@example.com", "secret1"), "activity");
		View vMenu = row(vList, "Hi, I'm Bob and I play midfield.").findViewById(R.id.btClaimOverflow);
		vMenu.performClick();
		idle();
		assertArrayEquals(new CharSequence[] {"Share", "Report"}, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems());

		choose("Share");
		Intent vShare = chosen();
		assertEquals(Intent.ACTION_SEND, vShare.getAction());
		assertTrue(vShare.getStringExtra(Intent.EXTRA_TEXT).contains("id=701"));

		vMenu.performClick();
		choose("Report");
		Intent vMail = chosen();
		assertEquals(Intent.ACTION_SENDTO, vMail.getAction());
		assertArrayEquals(new String[] {"coach@example.com"}, vMail.getStringArrayExtra(Intent.EXTRA_EMAIL));
		assertTrue(vMail.getStringExtra(Intent.EXTRA_SUBJECT).contains("701"));
	}
}
