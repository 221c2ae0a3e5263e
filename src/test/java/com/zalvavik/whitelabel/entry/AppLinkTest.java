package com.zalvavik.whitelabel.entry;

import com.zalvavik.whitelabel.service.ClaimChallengeService;
import com.zalvavik.whitelabel.ui.CompleteChallengeActivity;
import com.zalvavik.whitelabel.ui.UserProfileActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class AppLinkTest extends EntryTestCase {

	@Test
	public void openAppSchemeLinkToProfileOrQrChallenge() throws Exception {
		logIn("alice@example.com", "secret1");

		openLink("performanceacademy://profile/9");
		waitForText(follow(UserProfileActivity.class).get(), "Bob Baker");

		openLink("zalvavik://qrchallenge/12/GYM-7731");
		follow(CompleteChallengeActivity.class);
		followService(ClaimChallengeService.class);
		waitFor("the points toast", () -> "+15 Points".equals(ShadowToast.getTextOfLatestToast()));
	}
}
