/*
 * Follows the showcase button on the card at index 1 into a TopicListActivity and checks that
 * screen's own four home buttons by position. They open an enquiry web popup, the notification
 * list and a handbook web page, and the last opens a topic while marking it joined.
 */
package com.zalvavik.whitelabel.topic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.ViewGroup;

import com.zalvavik.whitelabel.R;
import com.zalvavik.whitelabel.ui.MainActivity;
import com.zalvavik.whitelabel.ui.NotificationListActivity;
import com.zalvavik.whitelabel.ui.PopupWebviewActivity;
import com.zalvavik.whitelabel.ui.TopicActivity;
import com.zalvavik.whitelabel.ui.TopicListActivity;

import org.junit.Test;

public class ProjectButtonsTest extends DeckTestCase {

	@Test
	public void projectsOwnHomeButtons() throws Exception {
		MainActivity vHome = logIn("alice@example.com", "secret1");
		swipeTo(vHome, 1).findViewById(R.id.btnShowcase).performClick();
		TopicListActivity vProject = follow(vHome, TopicListActivity.class);
		ViewGroup vButtons = swipeTo(vProject, 0).findViewById(R.id.ltHomeButtons);
		assertEquals(4, vButtons.getChildCount());

		vButtons.getChildAt(0).performClick();
		Intent vInbox = started(vProject);
		assertEquals(PopupWebviewActivity.class.getName(), vInbox.getComponent().getClassName());
		// Only the path segment and the "?" after it are checked, so the query parameters may
		// vary.
		assertTrue(vInbox.getStringExtra("url").contains("/" + vProject.getString(R.string.web_url_action_enquiry) + "?"));
		vButtons.getChildAt(1).performClick();
		assertEquals(NotificationListActivity.class.getName(), started(vProject).getComponent().getClassName());
		vButtons.getChildAt(2).performClick();
		Intent vWeb = started(vProject);
		assertEquals(server.webBase() + "handbook", vWeb.getStringExtra("url"));
		assertEquals("Handbook", vWeb.getStringExtra("title"));

		// Joined is read before the fourth click, so the true afterwards is tied to that click.
		assertFalse(topic(13, 31).getBoolean("joined"));
		vButtons.getChildAt(3).performClick();
		follow(vProject, TopicActivity.class);
		assertTrue(topic(13, 31).getBoolean("joined"));
	}
}
