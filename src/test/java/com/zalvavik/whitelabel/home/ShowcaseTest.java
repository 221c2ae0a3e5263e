/*
 * Logs in, moves the home pager to the page reached with swipeTo index 1, and checks that its
 * showcase button names the showcased project. Its click must open that project's topic list with
 * the project's title and topics.
 */
package com.zalvavik.whitelabel.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.Button;

import com.zalvavik.whitelabel.R;
import com.zalvavik.whitelabel.topic.DeckTestCase;
import com.zalvavik.whitelabel.ui.MainActivity;
import com.zalvavik.whitelabel.ui.TopicListActivity;

import org.junit.Test;

public class ShowcaseTest extends DeckTestCase {

	@Test
	public void switchToShowcasedProject() throws Exception {
		MainActivity vHome = logIn("alice@example.com", "secret1");
		Button vShowcase = swipeTo(vHome, 1).findViewById(R.id.btnShowcase);
		assertEquals("Coaching Lab", vShowcase.getText().toString());
		vShowcase.performClick();
		// follow is given the home screen and the expected class, and hands back the project
		// screen the showcase click asked for.
		TopicListActivity vProject = follow(vHome, TopicListActivity.class);
		// The action bar title is a CharSequence that can be null; String.valueOf turns null into
		// the text "null", which never equals the name, so the wait simply keeps polling.
		waitFor("the project's title", () -> "Coaching Lab".equals(String.valueOf(vProject.getSupportActionBar().getTitle())));
		assertTrue(visibleTexts(swipeTo(vProject, 2)).contains("Lab sessions"));
	}
}
