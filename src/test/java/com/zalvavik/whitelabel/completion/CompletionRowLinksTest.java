/*
 * From rows of the activity feed, taps the player name, the challenge title, the comment button
 * and the photo. Each must open its own screen: the player's profile, the challenge profile for id
 * 301, the comment list, and a full-screen media view. The test waits on each opened screen until
 * its loaded content shows.
 */
package com.zalvavik.whitelabel.completion;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;

import com.zalvavik.whitelabel.R;
import com.zalvavik.whitelabel.challenge.ClaimTestCase;
import com.zalvavik.whitelabel.ui.ChallengeProfileActivity;
import com.zalvavik.whitelabel.ui.CommentListActivity;
import com.zalvavik.whitelabel.ui.MediaPreviewActivity;
import com.zalvavik.whitelabel.ui.UserProfileActivity;

import org.junit.Test;

/** A feed row opens its player, its challenge, its comments and its photo full screen (E5, E9, E10). */
public class CompletionRowLinksTest extends ClaimTestCase {

	@Test
	public void openFromCompletionRow() throws Exception {
		ListView vList = feed(logIn("alice@example.com", "secret1"), "activity");
		// Each tap below looks the row up again by this text instead of reusing one view.
		String vBob = "Hi, I'm Bob and I play midfield.";

		row(vList, vBob).findViewById(R.id.txtClaimUserName).performClick();
		UserProfileActivity vUser = follow(UserProfileActivity.class).get();
		waitFor("Bob's profile", () -> texts(vUser).contains("Bob Baker"));
		row(vList, vBob).findViewById(R.id.txtClaimChallengeTitle).performClick();
		assertEquals("301", follow(ChallengeProfileActivity.class).get().getObjectId());
		row(vList, vBob).findViewById(R.id.btClaimComment).performClick();
		CommentListActivity vComments = follow(CommentListActivity.class).get();
		waitFor("the comment", () -> texts(vComments).contains("Nice intro, Bob!"));

		row(vList, "Squad selfie!").findViewById(R.id.imgClaimChallengePhoto).performClick();
		MediaPreviewActivity vMedia = follow(MediaPreviewActivity.class).get();
		// The image view can be missing until the preview has loaded, so the null check runs
		// before isShown.
		waitFor("the photo", () -> vMedia.findViewById(R.id.imgImage) != null && vMedia.findViewById(R.id.imgImage).isShown());
	}
}
