/*
 * Opens a topic, picks its activity menu item, follows into CompletionListActivity, and waits
 * until the feed shows both expected names.
 */
package com.zalvavik.whitelabel.topic;

import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.zalvavik.whitelabel.R;
import com.zalvavik.whitelabel.ui.CompletionListActivity;
import com.zalvavik.whitelabel.ui.TopicActivity;

import org.junit.Test;

public class TopicActivityFeedTest extends DeckTestCase {

	@Test
	public void seeTopicActivityFeed() throws Exception {
		TopicActivity vTopic = openTopicCard();
		shadowOf(vTopic).clickMenuItem(R.id.option_topic_activity);
		View vFeed = follow(vTopic, CompletionListActivity.class).getWindow().getDecorView();
		waitFor("the completions of the topic", () -> visibleTexts(vFeed).contains("Bob Baker")
				&& visibleTexts(vFeed).contains("Dave Dixon"));
	}
}
