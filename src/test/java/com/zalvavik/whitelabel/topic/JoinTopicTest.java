/*
 * Checks that the call-to-action on the card at index 5 first reads as locked. Clicking it must
 * open the topic titled "Captains' corner" and flip that topic's joined flag from false to true.
 */
package com.zalvavik.whitelabel.topic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.Button;

import com.zalvavik.whitelabel.R;
import com.zalvavik.whitelabel.ui.MainActivity;
import com.zalvavik.whitelabel.ui.TopicActivity;

import org.junit.Test;

public class JoinTopicTest extends DeckTestCase {

	@Test
	public void joinTopic() throws Exception {
		MainActivity vHome = logIn("alice@example.com", "secret1");
		Button vCta = swipeTo(vHome, 5).findViewById(R.id.btnGameListCta);
		assertEquals(vHome.getString(R.string.txt_topic_btn_locked), vCta.getText().toString());
		// Reading joined before the click shows that the true afterwards comes from the click, not
		// from the starting data.
		assertFalse(topic(12, 24).getBoolean("joined"));
		vCta.performClick();
		assertEquals("Captains' corner", follow(vHome, TopicActivity.class).getSupportActionBar().getTitle().toString());
		assertTrue(topic(12, 24).getBoolean("joined"));
	}
}
