/*
 * Opens a topic card, checks its action bar title, and waits for its challenges to load. It then
 * presses the chat button and waits until a chat message shows and the challenge is gone, after
 * which the title must be the chat string.
 */
package com.zalvavik.whitelabel.topic;

import static org.junit.Assert.assertEquals;

import android.view.View;

import com.zalvavik.whitelabel.R;
import com.zalvavik.whitelabel.ui.TopicActivity;

import org.junit.Test;
import org.robolectric.annotation.Config;

/** A tall screen, so that the topic's challenge list shows whole below its header. */
@Config(qualifiers = "h2000dp")
public class OpenTopicTest extends DeckTestCase {

	@Test
	public void openTopicWithChallengesAndChat() throws Exception {
		TopicActivity vTopic = openTopicCard();
		assertEquals("Week 1: Basics", vTopic.getSupportActionBar().getTitle().toString());
		View vScreen = vTopic.getWindow().getDecorView();
		waitFor("the challenges", () -> visibleTexts(vScreen).contains("Introduce yourself"));

		vTopic.findViewById(R.id.btnShowChat).performClick();
		// Both conditions are needed, because seeing the chat text alone would pass even if the
		// challenge list stayed on screen.
		waitFor("the chat", () -> visibleTexts(vScreen).contains("Welcome to week 1, everyone!")
				&& !visibleTexts(vScreen).contains("Introduce yourself"));
		assertEquals(vTopic.getString(R.string.sidemenu_chat), vTopic.getSupportActionBar().getTitle().toString());
	}
}
