/*
 * Checks topic filtering by category in two places. On the home screen, choosing a category from
 * the overflow menu cuts the card deck from 6 to 4, and the swiped-to cards show that category's
 * topics. A TopicListActivity started with a category already set shows 4 cards, and choosing the
 * all-categories option from its menu brings back all 6.
 */
package com.zalvavik.whitelabel.topic;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.zalvavik.whitelabel.R;
import com.zalvavik.whitelabel.api.APIConnector;
import com.zalvavik.whitelabel.component.App;
import com.zalvavik.whitelabel.ui.MainActivity;
import com.zalvavik.whitelabel.ui.TopicListActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.HashMap;
import java.util.Map;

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

		// The topics opened in a category, as a topic's category opens them, show all topics again.
		Map<String, String> vCategory = new HashMap<>(Map.of(TopicListActivity.FILTER_CATEGORY, "4"));
		// The category rides in the bundle from generateParameterBundle, which is why the deck
		// below is expected to hold 4 cards before any menu choice is made.
		Intent vIntent = new Intent(App.getContext(), TopicListActivity.class).putExtras(TopicListActivity.generateParameterBundle(APIConnector.ListScope.BUNDLE, "12", vCategory));
		ActivityController<TopicListActivity> vTopics = Robolectric.buildActivity(TopicListActivity.class, vIntent).setup();
		RecyclerView vTopicDeck = vTopics.get().findViewById(R.id.svHomeScreen);
		// The adapter is checked for null first because it may not be set yet right after setup.
		// The later all-topics wait skips this check because the adapter exists by then.
		waitFor("the topics of the category", () -> vTopicDeck.getAdapter() != null && vTopicDeck.getAdapter().getItemCount() == 4);
		shadowOf(vTopics.get()).clickMenuItem(R.id.option_game_categories);
		choose(vTopics.get().getString(R.string.txt_gamelist_categories_all));
		waitFor("all topics", () -> vTopicDeck.getAdapter().getItemCount() == 6);
	}
}
