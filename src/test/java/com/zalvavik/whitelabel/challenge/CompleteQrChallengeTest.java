/*
 * Completes a QR challenge by scanning from the topic screen's menu. The scanner screen gets
 * camera permission, starts an outside scan activity for a result, and finishes itself once it
 * receives a scanned app link. The link then passes through URLHandlerActivity to the challenge
 * screen, and its claim earns points with no answer entered.
 */
package com.zalvavik.whitelabel.challenge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.zalvavik.whitelabel.R;
import com.zalvavik.whitelabel.ui.CompleteChallengeActivity;
import com.zalvavik.whitelabel.ui.QrScannerActivity;
import com.zalvavik.whitelabel.ui.TopicActivity;
import com.zalvavik.whitelabel.ui.URLHandlerActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** A QR challenge from the topic's scanner: the scanned link is routed to the challenge and claimed at once. */
public class CompleteQrChallengeTest extends ClaimTestCase {

	@Test
	public void completeQrChallengeByScanning() throws Exception {
		TopicActivity vTopic = openTopic(logIn("alice@example.com", "secret1")).get();
		shadowOf(vTopic).clickMenuItem(R.id.option_qrscanner);
		QrScannerActivity vScanner = follow(QrScannerActivity.class).get();

		// The camera permission is asked first; once granted the scanner (zxing's, an outside screen) opens.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
		vScanner.onRequestPermissionsResult(QrScannerActivity.PERMISSIONS_REQUEST_CAMERA_STORAGE,
				new String[] {Manifest.permission.CAMERA}, new int[] {PackageManager.PERMISSION_GRANTED});
		Intent vScan = shadowOf(vScanner).getNextStartedActivityForResult().intent;
		assertEquals("com.google.zxing.client.android.SCAN", vScan.getAction());
		// The faked scan returns RESULT_OK with the link in the SCAN_RESULT extra, and reading it
		// must make the scanner finish.
		shadowOf(vScanner).receiveResult(vScan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "performanceacademy://qrchallenge/12/GYM-7731"));
		assertTrue(vScanner.isFinishing());

		follow(URLHandlerActivity.class);
		follow(CompleteChallengeActivity.class);
		sendClaim();
		assertTrue(ShadowToast.showedToast("+15 Points"));
		// The stored claim names challenge 311, a number that does not appear in the scanned link,
		// so the app works out the challenge from the link's parts.
		assertEquals(311, server.row("claims", 708).getInt("challengeId"));
	}
}
