/*
 * Checks where three notification types in Bob's list lead when tapped. Bob logs in and opens the
 * list from the home button. For each row the test checks the screen that was started and the
 * object or scope extras its intent carries.
 */
package com.zalvavik.whitelabel.entry;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.zalvavik.whitelabel.R;
import com.zalvavik.whitelabel.api.APIConnector;
import com.zalvavik.whitelabel.ui.CommentListActivity;
import com.zalvavik.whitelabel.ui.CommentThreadListActivity;
import com.zalvavik.whitelabel.ui.CompletionProfileActivity;
import com.zalvavik.whitelabel.ui.NotificationListActivity;

import org.junit.Test;

/** The routes of the notification types Alice's list does not have: a completion, a comment on it, a reply in a thread. */
public class NotificationRoutingTest extends EntryTestCase {

	@Test
	public void completionCommentAndThreadNotifications() throws Exception {
		logIn("bob@example.com", "secret2");
		main.get().findViewById(R.id.btnHomeNotifications).performClick();
		NotificationListActivity vList = follow(NotificationListActivity.class).get();

		tapRow(vList, "Alice Archer liked your completion");
		// A like on a completion opens that completion's profile, with completion 701 as the
		// object id.
		assertEquals("701", started(CompletionProfileActivity.class).getStringExtra("activity.objectId"));

		tapRow(vList, "Alice Archer left a comment on your completion");
		Intent vComments = started(CommentListActivity.class);
		// Comments on a completion are listed in CLAIM scope, keyed by the completion's id 701.
		assertEquals(APIConnector.ListScope.CLAIM, vComments.getSerializableExtra("list.scopeType"));
		assertEquals("701", vComments.getStringExtra("list.scopeId"));

		tapRow(vList, "Alice Archer replied to your comment");
		Intent vThread = started(CommentThreadListActivity.class);
		// A reply opens the thread list in GAME scope with id 801, not with the completion's id.
		assertEquals(APIConnector.ListScope.GAME, vThread.getSerializableExtra("list.scopeType"));
		assertEquals("801", vThread.getStringExtra("list.scopeId"));
	}
}
