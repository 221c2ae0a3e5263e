/*
 * Logs in alice and opens the bookmarks list from its home button. Checks that a bookmarked
 * challenge's row shows its type and points, that the screen shows its title, and that a challenge
 * which is not bookmarked has no row. Tapping the row must open ChallengeProfileActivity for
 * challenge 303.
 */
package com.zalvavik.whitelabel.challenge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import androidx.fragment.app.ListFragment;

import com.zalvavik.whitelabel.R;
import com.zalvavik.whitelabel.ui.ChallengeListActivity;
import com.zalvavik.whitelabel.ui.ChallengeProfileActivity;

import org.junit.Test;

import java.util.Arrays;

public class BookmarkedChallengesTest extends ClaimTestCase {

	@Test
	public void seeBookmarkedChallenges() throws Exception {
		ChallengeListActivity vBookmarks = tapHome(logIn("alice@example.com", "secret1"), "bookmarks", ChallengeListActivity.class).get();
		ListView vList = ((ListFragment) vBookmarks.getSupportFragmentManager().findFragmentById(R.id.frgContent)).getListView();
		assertTrue(visibleTexts(row(vList, "Show your warm-up")).containsAll(Arrays.asList("Video", "25 Points")));
		assertTrue(texts(vBookmarks).contains("Bookmarks"));
		// -1 means no adapter row shows that text.
		assertEquals(-1, position(vList, "Introduce yourself"));

		tapRow(vList, "Show your warm-up");
		// follow skips any other started screens and builds the first started
		// ChallengeProfileActivity.
		assertEquals("303", follow(ChallengeProfileActivity.class).get().getObjectId());
	}
}
