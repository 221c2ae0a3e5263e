/*
 * Hands two custom-scheme links to the app the way the system would. A profile link opens that
 * player's profile. A QR challenge link under a second scheme opens the challenge, then the claim
 * service started last is run until it stops itself, after which the points toast must appear.
 */
package com.zalvavik.whitelabel.entry;

import static org.robolectric.Shadows.shadowOf;

import com.zalvavik.whitelabel.service.ClaimChallengeService;
import com.zalvavik.whitelabel.ui.CompleteChallengeActivity;
import com.zalvavik.whitelabel.ui.UserProfileActivity;

import org.junit.Test;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

public class AppLinkTest extends EntryTestCase {

	@Test
	public void openAppSchemeLinkToProfileOrQrChallenge() throws Exception {
		logIn("alice@example.com", "secret1");

		openLink("performanceacademy://profile/9");
		waitForText(follow(UserProfileActivity.class).get(), "Bob Baker");

		openLink("zalvavik://qrchallenge/12/GYM-7731");
		follow(CompleteChallengeActivity.class);
		ServiceController<ClaimChallengeService> vClaim = followService(ClaimChallengeService.class);
		waitFor("the claim reply", () -> shadowOf(vClaim.get()).isStoppedBySelf());
		waitFor("the points toast", () -> "+15 Points".equals(ShadowToast.getTextOfLatestToast()));
	}
}
