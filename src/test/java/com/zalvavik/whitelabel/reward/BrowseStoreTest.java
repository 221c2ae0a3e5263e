package com.zalvavik.whitelabel.reward;

import static org.junit.Assert.assertEquals;

import com.zalvavik.whitelabel.R;
import com.zalvavik.whitelabel.ui.RewardStoreActivity;

import org.junit.Test;

/** I1: the store from the home card, with my spendable points (earned less spent) and each item's price and stock. */
public class BrowseStoreTest extends RewardTestCase {

	@Test
	public void browseRewardStore() throws Exception {
		RewardStoreActivity vStore = fromHome("alice@example.com", "secret1", "rewards", RewardStoreActivity.class).get();
		waitFor("the items", () -> shown(vStore.findViewById(R.id.frgListStore)).contains("Coaching session"));
		assertEquals("20 Points Sticker pack 10 points T-shirt 20 points (3 left) Hoodie 500 points (1 left) Coaching session Awarded by the organiser",
				shown(vStore.findViewById(R.id.frgListStore)));
	}
}
