/*
 * Deletes the signed-in player's own completion from the feed. Choosing Delete in the overflow
 * menu asks for confirmation, and accepting must remove exactly one row from the list and the
 * claim from the test server.
 */
package com.zalvavik.whitelabel.completion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.widget.ListView;

import com.zalvavik.whitelabel.R;
import com.zalvavik.whitelabel.challenge.ClaimTestCase;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class DeleteCompletionTest extends ClaimTestCase {

	@Test
	public void deleteMyCompletion() throws Exception {
		ListView vList = feed(logIn("alice@example.com", "secret1"), "activity");
		View vRow = row(vList, "Hello from Alice!");
		// This is the row count before the delete; the wait below expects exactly one fewer, for
		// example 5 rows becoming 4.
		int vRows = vList.getAdapter().getCount();
		vRow.findViewById(R.id.btClaimOverflow).performClick();
		choose("Delete");
		AlertDialog vConfirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Do you want to delete this completion?", shadowOf(vConfirm).getMessage().toString());
		vConfirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

		waitFor("the row to go", () -> vList.getAdapter().getCount() == vRows - 1);
		assertNull(server.row("claims", 703));
	}
}
