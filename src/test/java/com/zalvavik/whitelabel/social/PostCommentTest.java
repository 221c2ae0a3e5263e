/*
 * Posts a comment on another user's completion from the activity feed and checks its effects
 * across screens. Blank input is refused with a toast. A real post clears the box, shows +2,
 * starts an achievement screen and updates the feed's count. The topic chat, opened first, is
 * shown again at the end without that comment. A comment list started with no extras also accepts
 * a post.
 */
package com.zalvavik.whitelabel.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.widget.EditText;

import com.zalvavik.whitelabel.R;
import com.zalvavik.whitelabel.component.App;
import com.zalvavik.whitelabel.ui.AchievementUnlockedActivity;
import com.zalvavik.whitelabel.ui.CommentListActivity;
import com.zalvavik.whitelabel.ui.CompletionListActivity;
import com.zalvavik.whitelabel.ui.MainActivity;
import com.zalvavik.whitelabel.ui.TopicActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class PostCommentTest extends SocialTestCase {

	@Test
	public void postComment() throws Exception {
		MainActivity vHome = logIn("frank@example.com", "secret6");
		TopicActivity vTopic = openTopicChat(vHome);
		// Leaves the topic on its challenges tab, and the chat tab is reopened near the end.
		tap(vTopic, vTopic.getString(R.string.sidemenu_challenges));
		tap(vHome, "activity");
		CompletionListActivity vFeed = follow(CompletionListActivity.class).get();
		waitForText(vFeed, "Hi, I'm Bob and I play midfield.");
		row(screen(vFeed), "Hi, I'm Bob and I play midfield.").findViewById(R.id.btClaimComment).performClick();
		CommentListActivity vComments = follow(CommentListActivity.class).get();
		waitForText(vComments, "Nice intro, Bob!");

		EditText vBox = vComments.findViewById(R.id.etTypeComment);
		// Whitespace alone counts as blank, so the post is refused with the blank-comment toast.
		vBox.setText("   ");
		tap(vComments, "Post");
		assertEquals(vComments.getString(R.string.txt_error_blank_comment), ShadowToast.getTextOfLatestToast());

		vBox.setText("Welcome to the squad!");
		tap(vComments, "Post");
		// The box clears at once after a successful post.
		assertEquals("", vBox.getText().toString());
		waitForText(vComments, "+2");
		waitForText(vComments, "Welcome to the squad!");
		// Posting starts the achievement screen, and follow takes its intent from the queue.
		waitForText(follow(AchievementUnlockedActivity.class).get(), "Chatterbox");
		// The feed screen, still alive behind the others, updates its count to 2.
		waitForText(vFeed, "2 comments");
		tap(vTopic, vTopic.getString(R.string.sidemenu_chat));
		waitForText(vTopic, "Welcome to week 1, everyone!");
		// A completion's comment does not appear in the topic chat.
		assertNull(withText(screen(vTopic), "Welcome to the squad!"));

		// A comment list without a scope sends its comment too.
		CommentListActivity vAll = Robolectric.buildActivity(CommentListActivity.class, new Intent(App.getContext(), CommentListActivity.class)).setup().get();
		// Built from a bare intent, so this list has no scope extras.
		EditText vAllBox = vAll.findViewById(R.id.etTypeComment);
		vAllBox.setText("Hello all");
		tap(vAll, "Post");
		assertEquals("", vAllBox.getText().toString());
	}
}
