/*
 * Opens two store items from the store list. One can be bought and shows its price and stock in
 * the title. The other is awarded only and shows no buy button.
 */
package com.zalvavik.whitelabel.reward;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.zalvavik.whitelabel.R;
import com.zalvavik.whitelabel.ui.RewardStoreActivity;
import com.zalvavik.whitelabel.ui.RewardStoreProfileActivity;

import org.junit.Test;

/** I3: a store item shows price and stock in its title, what I own, and why it can't be bought (here: awarded only). */
public class ViewStoreItemTest extends RewardTestCase {

	@Test
	public void viewStoreItem() throws Exception {
		RewardStoreActivity vStore = fromHome("alice@example.com", "secret1", "rewards", RewardStoreActivity.class).get();
		tap(vStore.findViewById(R.id.frgListStore), "T-shirt");
		RewardStoreProfileActivity vItem = follow(RewardStoreProfileActivity.class).get();
		// "You own 0" marks that the details have loaded; the exact text is checked only after it
		// appears.
		waitFor("the item", () -> shown(vItem.findViewById(R.id.frgContent)).contains("You own 0"));
		assertEquals("T-shirt Academy training shirt, one per player. You own 0 Buy View all", shown(vItem.findViewById(R.id.frgContent)));
		// The title holds the price and the stock left.
		assertEquals("20 points (3 left)", vItem.getSupportActionBar().getTitle());

		// The store activity opened first is tapped again for the second item; follow then returns
		// the newly requested profile.
		tap(vStore.findViewById(R.id.frgListStore), "Coaching session");
		RewardStoreProfileActivity vAwarded = follow(RewardStoreProfileActivity.class).get();
		waitFor("the item", () -> shown(vAwarded.findViewById(R.id.frgContent)).contains("You own 0"));
		assertEquals("Coaching session A one-to-one session, awarded by the coach. You own 0 Awarded by the organiser View all",
				shown(vAwarded.findViewById(R.id.frgContent)));
		// For an awarded item, the buy button is hidden and "Awarded by the organiser" shows in
		// its place.
		assertFalse(vAwarded.findViewById(R.id.btnItemBuy).isShown());
	}
}
