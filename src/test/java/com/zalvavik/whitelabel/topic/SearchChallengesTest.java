package com.zalvavik.whitelabel.topic;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.SearchManager;
import android.content.Intent;
import android.view.View;

import com.zalvavik.whitelabel.R;
import com.zalvavik.whitelabel.ui.ChallengeListActivity;
import com.zalvavik.whitelabel.ui.MainActivity;
import com.zalvavik.whitelabel.ui.TopicListActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class SearchChallengesTest extends DeckTestCase {

	@Test
	public void searchChallenges() throws Exception {
		MainActivity vHome = logIn("alice@example.com", "secret1");
		swipeTo(vHome, 1).findViewById(R.id.btnShowcase).performClick();
		TopicListActivity vProject = follow(vHome, TopicListActivity.class);
		swipeTo(vProject, 0);
		shadowOf(vProject).clickMenuItem(R.id.option_search_challenges);
		// The system search box ends here; it hands the typed words to the searchable activity.
		Intent vSearch = new Intent(Intent.ACTION_SEARCH).setClass(vProject, ChallengeListActivity.class).putExtra(SearchManager.QUERY, "field");
		ChallengeListActivity vResults = Robolectric.buildActivity(ChallengeListActivity.class, vSearch).setup().get();
		assertEquals("field", vResults.getSupportActionBar().getTitle().toString());
		View vList = vResults.findViewById(android.R.id.list);
		waitFor("the found challenge", () -> visibleTexts(vList).contains("Field run"));
	}
}
