package com.zalvavik.whitelabel.reward;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.SearchManager;
import android.content.Intent;
import android.view.View;

import com.zalvavik.whitelabel.R;
import com.zalvavik.whitelabel.ui.RewardStoreActivity;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

/** I2: searching the store lists the matching items under a results panel, whose close button brings back all items. */
public class SearchStoreTest extends RewardTestCase {

	@Test
	public void searchStore() throws Exception {
		ActivityController<RewardStoreActivity> vController = fromHome("alice@example.com", "secret1", "rewards", RewardStoreActivity.class);
		RewardStoreActivity vStore = vController.get();
		View vList = vStore.findViewById(R.id.frgListStore);
		waitFor("the items", () -> shown(vList).contains("Hoodie"));

		shadowOf(vStore).clickMenuItem(R.id.option_search_store);
		// The system's search box hands the typed words to the store (singleTop) as a new intent.
		vController.newIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "shirt"));
		waitFor("the result", () -> shown(vList).equals("20 Points T-shirt 20 points (3 left)"));
		// Turning the device makes the store again; the search stays.
		RewardStoreActivity vTurned = vController.recreate().get();
		View vResult = vTurned.findViewById(R.id.frgListStore);
		waitFor("the result again", () -> shown(vResult).equals("20 Points T-shirt 20 points (3 left)"));
		assertEquals("Results for \"shirt\"", shown(vTurned.findViewById(R.id.txtSearchQuery)));

		tap(screen(vTurned), "Close");
		vController.newIntent(started(RewardStoreActivity.class));
		waitFor("all items", () -> shown(vResult).contains("Hoodie"));
		assertFalse(vTurned.findViewById(R.id.ltSearchQuery).isShown());
	}
}
