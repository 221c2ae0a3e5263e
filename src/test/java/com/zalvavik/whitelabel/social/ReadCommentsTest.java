/*
 * Reads comments in three places as the signed-in user. These are the topic chat, a completion's
 * comment list reached from the activity feed, and a challenge's comment list reached through a
 * notification.
 */
package com.zalvavik.whitelabel.social;

import static org.junit.Assert.assertFalse;

import com.zalvavik.whitelabel.R;
import com.zalvavik.whitelabel.ui.CommentListActivity;
import com.zalvavik.whitelabel.ui.CompletionListActivity;
import com.zalvavik.whitelabel.ui.MainActivity;
import com.zalvavik.whitelabel.ui.NotificationListActivity;
import com.zalvavik.whitelabel.ui.TopicActivity;

import org.junit.Test;

public class ReadCommentsTest extends SocialTestCase {

	@Test
	public void readCommentsOnTopicChallengeAndCompletion() throws Exception {
		MainActivity vHome = logIn("alice@example.com", "secret1");

		TopicActivity vTopic = openTopicChat(vHome);
		// The overflow menu is hidden on another author's comment, so a reader cannot act on it.
		assertFalse(row(screen(vTopic), "Welcome to week 1, everyone!").findViewById(R.id.btnCommentOverflow).isShown());

		tap(vHome, "activity");
		CompletionListActivity vFeed = follow(CompletionListActivity.class).get();
		waitForText(vFeed, "Hi, I'm Bob and I play midfield.");
		row(screen(vFeed), "Hi, I'm Bob and I play midfield.").findViewById(R.id.btClaimComment).performClick();
		waitForText(follow(CommentListActivity.class).get(), "Nice intro, Bob!");

		// The notifications button is on the home screen, which stays alive under the screens
		// opened from it.
		vHome.findViewById(R.id.btnHomeNotifications).performClick();
		NotificationListActivity vNotes = follow(NotificationListActivity.class).get();
		// Tapping the notification opens the challenge's comment list, which is identified by one
		// of its comments.
		tapRow(vNotes, "Bob Baker left a comment on Take a team selfie");
		waitForText(follow(CommentListActivity.class).get(), "Tag your teammates in the photo.");
	}
}
