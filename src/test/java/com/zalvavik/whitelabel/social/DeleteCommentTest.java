package com.zalvavik.whitelabel.social;

import com.zalvavik.whitelabel.R;
import com.zalvavik.whitelabel.ui.CommentListActivity;
import com.zalvavik.whitelabel.ui.CompletionListActivity;
import com.zalvavik.whitelabel.ui.MainActivity;

import org.junit.Test;

public class DeleteCommentTest extends SocialTestCase {

	@Test
	public void deleteMyComment() throws Exception {
		MainActivity vHome = logIn("alice@example.com", "secret1");
		tap(vHome, "activity");
		CompletionListActivity vFeed = follow(CompletionListActivity.class).get();
		waitForText(vFeed, "Hi, I'm Bob and I play midfield.");
		row(screen(vFeed), "Hi, I'm Bob and I play midfield.").findViewById(R.id.btClaimComment).performClick();
		CommentListActivity vComments = follow(CommentListActivity.class).get();
		waitForText(vComments, "Nice intro, Bob!");

		row(screen(vComments), "Nice intro, Bob!").findViewById(R.id.btnCommentOverflow).performClick();
		tapInDialog("Delete comment");
		tapInDialog("Yes");
		waitForText(vComments, vComments.getString(R.string.txt_empty_comments));
	}
}
