/*
 * Opens a topic, waits for a known challenge to show, then picks "Advanced" from the activity's
 * categories menu. It checks that the list now shows that category's challenge and no longer the
 * first one.
 */
package com.zalvavik.whitelabel.topic;

import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.zalvavik.whitelabel.R;
import com.zalvavik.whitelabel.ui.TopicActivity;

import org.junit.Test;
import org.robolectric.annotation.Config;

/** A tall screen, so that the topic's challenge list shows whole below its header. */
@Config(qualifiers = "h2000dp")
public class FilterChallengesTest extends DeckTestCase {

	@Test
	public void filterChallengesByCategory() throws Exception {
		TopicActivity vTopic = openTopicCard();
		View vScreen = vTopic.findViewById(android.R.id.list);
		// The menu is clicked only after the first challenge is seen, so the later absence check
		// runs against a list that had loaded.
		waitFor("the challenges", () -> visibleTexts(vScreen).contains("Introduce yourself"));

		shadowOf(vTopic).clickMenuItem(R.id.option_challenge_categories);
		choose("Advanced");
		waitFor("the challenges of the category", () -> visibleTexts(vScreen).contains("Training log"));
		assertFalse(visibleTexts(vScreen).contains("Introduce yourself"));
	}
}
