/*
 * Confirms the delete of the signed-in player's own row, then votes through a row view taken
 * before the list changed. The vote must still land: the popup shows, the list ends one row
 * shorter than before, and a reloaded feed shows the vote.
 */
package com.zalvavik.whitelabel.completion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.view.View;
import android.widget.ListView;

import com.zalvavik.whitelabel.R;
import com.zalvavik.whitelabel.challenge.ClaimTestCase;
import com.zalvavik.whitelabel.ui.MainActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** Bob deletes his intro, then votes for Alice's last row before the delete is answered: the vote's answer finds a shorter list. */
public class VoteOnShrunkFeedTest extends ClaimTestCase {

	@Test
	public void voteWhileTheFeedShrinks() throws Exception {
		MainActivity vHome = logIn("bob@example.com", "secret2");
		ListView vList = feed(vHome, "activity");
		row(vList, "Hi, I'm Bob and I play midfield.").findViewById(R.id.btClaimOverflow).performClick();
		choose("Delete");
		View vAlice = row(vList, "Hello from Alice!");
		// The count is taken while the row being deleted is still listed, so the check after the
		// vote expects exactly one fewer.
		int vRows = vList.getAdapter().getCount();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		vAlice.findViewById(R.id.btClaimVote).performClick();
		waitFor("the points popup", () -> visibleTexts(vList.getRootView()).contains("+1"));
		assertEquals(vRows - 1, vList.getAdapter().getCount());
		assertTrue(visibleTexts(row(feed(vHome, "activity"), "Hello from Alice!")).contains("1 vote"));
	}
}
