package com.zalvavik.whitelabel.entry;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zalvavik.whitelabel.R;
import com.zalvavik.whitelabel.ui.CompletionListActivity;
import com.zalvavik.whitelabel.ui.UserProfileActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** A delete the server refuses: the list hears it failed (ClaimDeleteFailedEvent on the local bus) and shows the row again. */
public class ClaimDeleteBroadcastTest extends EntryTestCase {

	@Test
	public void refusedDeleteKeepsRow() throws Exception {
		logIn("alice@example.com", "secret1");
		waitFor("my details", () -> main.get().findViewById(R.id.ltHomeUserDetails) != null);
		main.get().findViewById(R.id.ltHomeUserDetails).performClick();
		UserProfileActivity vProfile = follow(UserProfileActivity.class).get();
		waitFor("the completions button", () -> vProfile.findViewById(R.id.btnUserProfileCompletions).isShown());
		vProfile.findViewById(R.id.btnUserProfileCompletions).performClick();
		CompletionListActivity vList = follow(CompletionListActivity.class).get();

		// Meanwhile the completion has passed to another player, so the server refuses.
		rowOf(vList, "Hello from Alice!").findViewById(R.id.btClaimOverflow).performClick();
		server.row("claims", 703).put("userId", 9);
		idle();
		chooseAndConfirm(vList.getString(R.string.option_claim_delete));

		waitFor("the refusal", () -> "You can only delete your own completions".equals(ShadowToast.getTextOfLatestToast()));
		idle();
		assertFalse(rowOf(vList, "Hello from Alice!").findViewById(R.id.txtRemoving).isShown());
		assertTrue(rowOf(vList, "Hello from Alice!").isEnabled());
	}
}
