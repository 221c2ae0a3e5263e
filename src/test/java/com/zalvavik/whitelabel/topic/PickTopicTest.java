/*
 * Picks topics from the list opened on the card at index 1. Choosing the archive entry starts no
 * activity, while choosing a current topic opens TopicActivity with that topic's title.
 */
package com.zalvavik.whitelabel.topic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import com.zalvavik.whitelabel.R;
import com.zalvavik.whitelabel.ui.MainActivity;
import com.zalvavik.whitelabel.ui.TopicActivity;

import org.junit.Test;

public class PickTopicTest extends DeckTestCase {

	@Test
	public void pickTopicFromVerticalList() throws Exception {
		MainActivity vHome = logIn("alice@example.com", "secret1");
		swipeTo(vHome, 1).findViewById(R.id.ltTopicListView).performClick();
		choose("Pre-season archive");
		assertNull(shadowOf(vHome).getNextStartedActivity());

		swipeTo(vHome, 1).findViewById(R.id.ltTopicListView).performClick();
		choose("Week 1: Basics");
		assertEquals("Week 1: Basics", follow(vHome, TopicActivity.class).getSupportActionBar().getTitle().toString());
	}
}
