/*
 * Opens the store with 20 spendable points and tries two purchases through the buy helper. The
 * first is too dear and must end in the server's failure message. The second is affordable and
 * must update the item's title, the owned count, the limit notice and the buy button, and finally
 * the store's points.
 */
package com.zalvavik.whitelabel.reward;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.zalvavik.whitelabel.R;
import com.zalvavik.whitelabel.ui.RewardStoreActivity;
import com.zalvavik.whitelabel.ui.RewardStoreProfileActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** I4: buying with too few points fails with the server's reason; a purchase I can afford takes the points, stock and limit along. */
public class BuyItemTest extends RewardTestCase {

	/**
	 * The wait for "You own" ensures the item's details have loaded before Buy is tapped. confirm
	 * then presses the dialog's positive button.
	 */
	private RewardStoreProfileActivity buy(RewardStoreActivity aStore, String aItem) throws Exception {
		tap(aStore.findViewById(R.id.frgListStore), aItem);
		RewardStoreProfileActivity vItem = follow(RewardStoreProfileActivity.class).get();
		waitFor("the item", () -> shown(vItem.findViewById(R.id.frgContent)).contains("You own"));
		tap(vItem.findViewById(R.id.frgContent), "Buy");
		confirm();
		return vItem;
	}

	@Test
	public void buyItemWithPoints() throws Exception {
		RewardStoreActivity vStore = fromHome("alice@example.com", "secret1", "rewards", RewardStoreActivity.class).get();
		// Starting from exactly 20 points makes the hoodie at 500 unaffordable and the T-shirt at
		// 20 affordable.
		waitFor("my points", () -> shown(vStore.findViewById(R.id.txtStorePoints)).equals("20 Points"));

		buy(vStore, "Hoodie");
		assertEquals("The purchase failed: Not enough points", alert());
		// The failure dialog is cleared; otherwise alert would return it again instead of the
		// purchase's own message.
		ShadowAlertDialog.reset();

		RewardStoreProfileActivity vItem = buy(vStore, "T-shirt");
		assertEquals("You bought T-shirt for 20 points.", alert());
		// The stock in the title drops from 3 left to 2 left after one purchase.
		assertEquals("20 points (2 left)", vItem.getSupportActionBar().getTitle());
		assertEquals("T-shirt Academy training shirt, one per player. You own 1 You have reached the maximum number for this reward. View all",
				shown(vItem.findViewById(R.id.frgContent)));
		// Owning one reaches the one-per-player limit, so the buy button is no longer shown.
		assertFalse(vItem.findViewById(R.id.btnItemBuy).isShown());
		// The store screen, still open behind, drops from 20 to 0 points.
		waitFor("my points left on the store", () -> shown(vStore.findViewById(R.id.txtStorePoints)).equals("0 Points"));
	}
}
