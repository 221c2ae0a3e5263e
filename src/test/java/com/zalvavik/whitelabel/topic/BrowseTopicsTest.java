/*
 * Swipes the home deck to topic cards and returns to the home card with the move-to-home button.
 */
package com.zalvavik.whitelabel.topic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.zalvavik.whitelabel.R;
import com.zalvavik.whitelabel.ui.MainActivity;

import org.junit.Test;

public class BrowseTopicsTest extends DeckTestCase {

	@Test
	public void browseTopicsAsCardDeck() throws Exception {
		MainActivity vHome = logIn("alice@example.com", "secret1");
		// Position 2 is the deck's first topic card.
		View vCard = swipeTo(vHome, 2);
		assertTrue(visibleTexts(vCard).contains("Week 1: Basics"));
		// The move-to-home button shows once the deck has left the home card.
		assertEquals(View.VISIBLE, vHome.findViewById(R.id.imgMoveToHome).getVisibility());
		assertTrue(visibleTexts(swipeTo(vHome, 4)).contains("Pre-season archive"));
		vHome.findViewById(R.id.imgMoveToHome).performClick();
		// Home is back when the deck shows the home card's players label.
		waitFor("the home card", () -> visibleTexts(vHome.findViewById(R.id.svHomeScreen)).contains("players"));
	}
}
