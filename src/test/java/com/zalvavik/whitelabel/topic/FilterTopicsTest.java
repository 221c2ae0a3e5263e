package com.zalvavik.whitelabel.topic;

import static org.junit.Assert.assertTrue;

import androidx.recyclerview.widget.RecyclerView;

import com.zalvavik.whitelabel.R;
import com.zalvavik.whitelabel.ui.MainActivity;

import org.junit.Test;

public class FilterTopicsTest extends DeckTestCase {

	@Test
	public void filterTopicsByCategory() throws Exception {
		MainActivity vHome = logIn("alice@example.com", "secret1");
		RecyclerView vDeck = vHome.findViewById(R.id.svHomeScreen);
		waitFor("all topics", () -> vDeck.getAdapter().getItemCount() == 6);
		vHome.findViewById(R.id.btnHomeOverflow).performClick();
		choose(vHome.getString(R.string.option_topic_categories));
		choose("Advanced");
		waitFor("the topics of the category", () -> vDeck.getAdapter().getItemCount() == 4);
		assertTrue(visibleTexts(swipeTo(vHome, 2)).contains("Week 2: Advanced"));
		assertTrue(visibleTexts(swipeTo(vHome, 3)).contains("Captains' corner"));
	}
}
