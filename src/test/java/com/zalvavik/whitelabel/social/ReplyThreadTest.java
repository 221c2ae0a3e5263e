/*
 * Opens a challenge comment's reply thread from a notification, posts a reply and deletes it.
 */
package com.zalvavik.whitelabel.social;

import com.zalvavik.whitelabel.R;
import com.zalvavik.whitelabel.ui.CommentListActivity;
import com.zalvavik.whitelabel.ui.CommentThreadListActivity;
import com.zalvavik.whitelabel.ui.MainActivity;
import com.zalvavik.whitelabel.ui.NotificationListActivity;

import org.junit.Test;

public class ReplyThreadTest extends SocialTestCase {

	@Test
	public void replyInAChallengeThreadAndDeleteTheReply() throws Exception {
		MainActivity vHome = logIn("alice@example.com", "secret1");
		vHome.findViewById(R.id.btnHomeNotifications).performClick();
		tapRow(follow(NotificationListActivity.class).get(), "Bob Baker left a comment on Take a team selfie");
		CommentListActivity vComments = follow(CommentListActivity.class).get();
		waitForText(vComments, "Tag your teammates in the photo.");
		// The tap goes to the comment's inner layout rather than the list row, and that opens the
		// reply thread.
		row(screen(vComments), "Tag your teammates in the photo.").findViewById(R.id.ltComment).performClick();

		CommentThreadListActivity vThread = follow(CommentThreadListActivity.class).get();
		// post returns the row only once the server lists it with an id, so the overflow menu can
		// act on it.
		post(vThread, "See you at training.").findViewById(R.id.btnCommentOverflow).performClick();
		tapInDialog("Delete comment");
		// The first dialog picks the action and the second confirms it.
		tapInDialog("Yes");
		waitFor("the reply deleted", () -> withText(screen(vThread), "See you at training.") == null);
	}
}
