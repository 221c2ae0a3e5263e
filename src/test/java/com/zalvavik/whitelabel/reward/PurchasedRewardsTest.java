/*
 * Opens the store from home, chooses the purchases item in its menu, and follows the list screen
 * it starts. The list must hold exactly the one bought reward.
 */
package com.zalvavik.whitelabel.reward;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import com.zalvavik.whitelabel.R;
import com.zalvavik.whitelabel.ui.RewardListActivity;
import com.zalvavik.whitelabel.ui.RewardStoreActivity;

import org.junit.Test;

/** I5: the store's menu lists the rewards I bought. */
public class PurchasedRewardsTest extends RewardTestCase {

	@Test
	public void seeMyPurchasedRewards() throws Exception {
		RewardStoreActivity vStore = fromHome("alice@example.com", "secret1", "rewards", RewardStoreActivity.class).get();
		shadowOf(vStore).clickMenuItem(R.id.option_purchases);
		RewardListActivity vMine = follow(RewardListActivity.class).get();
		waitFor("my rewards", () -> shown(vMine.findViewById(R.id.frgContent)).contains("Sticker pack"));
		// equals, not contains, so any further reward in the list fails the test.
		assertEquals("Sticker pack", shown(vMine.findViewById(R.id.frgContent)));
	}
}
