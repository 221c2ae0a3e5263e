package com.zalvavik.whitelabel.social;

import android.widget.EditText;

import com.zalvavik.whitelabel.R;
import com.zalvavik.whitelabel.ui.CommentThreadListActivity;
import com.zalvavik.whitelabel.ui.TopicActivity;

import org.junit.Test;

public class ReplyThreadTest extends SocialTestCase {

	@Test
	public void openThreadAndReply() throws Exception {
		TopicActivity vTopic = openTopicChat(logIn("alice@example.com", "secret1"));
		tap(vTopic, "1 reply");

		CommentThreadListActivity vThread = follow(CommentThreadListActivity.class).get();
		waitForText(vThread, "Thanks Bob, let's go!");
		((EditText) vThread.findViewById(R.id.etTypeComment)).setText("See you at training.");
		tap(vThread, "Post");
		waitForText(vThread, "See you at training.");
	}
}
