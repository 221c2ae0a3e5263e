/*
 * Opens the bought rewards from the store menu, then opens one unredeemed reward and redeems it
 * with a confirmed dialog. Its screen and the still-open list must both show it as redeemed just
 * now. After the list screen is recreated, it must show a server time instead.
 */
package com.zalvavik.whitelabel.reward;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import com.zalvavik.whitelabel.R;
import com.zalvavik.whitelabel.ui.PurchasedRewardProfileActivity;
import com.zalvavik.whitelabel.ui.RewardListActivity;
import com.zalvavik.whitelabel.ui.RewardStoreActivity;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

/** I6: redeeming a bought reward marks it used, on its screen, in my list, and at the server. */
public class RedeemRewardTest extends RewardTestCase {

	@Test
	public void redeemPurchasedReward() throws Exception {
		RewardStoreActivity vStore = fromHome("alice@example.com", "secret1", "rewards", RewardStoreActivity.class).get();
		shadowOf(vStore).clickMenuItem(R.id.option_purchases);
		// The controller is kept, not just the activity, so the list can be recreated at the end.
		ActivityController<RewardListActivity> vMineScreen = follow(RewardListActivity.class);
		RewardListActivity vMine = vMineScreen.get();
		tap(vMine.findViewById(R.id.frgContent), "Sticker pack");
		PurchasedRewardProfileActivity vReward = follow(PurchasedRewardProfileActivity.class).get();
		waitFor("the reward", () -> shown(vReward.findViewById(R.id.frgContent)).contains("Not redeemed yet"));
		assertEquals("Sticker pack Five academy stickers. Not redeemed yet Redeem", shown(vReward.findViewById(R.id.frgContent)));

		tap(vReward.findViewById(R.id.frgContent), "Redeem");
		confirm();
		assertEquals("You have redeemed Sticker pack.", alert());
		// Right after redeeming, the screen shows "just now" and the redeem button is gone.
		assertEquals("Sticker pack Five academy stickers. Redeemed just now", shown(vReward.findViewById(R.id.frgContent)));
		assertFalse(vReward.findViewById(R.id.btnItemRedeem).isShown());
		// The list opened earlier updates in place without being reopened.
		waitFor("my list", () -> shown(vMine.findViewById(R.id.frgContent)).equals("Sticker pack Redeemed just now"));
		// recreate builds the list again so it reloads. The matched text then carries a timestamp
		// from the server rather than "just now".
		RewardListActivity vAgain = vMineScreen.recreate().get();
		waitFor("the redemption time from the server", () -> shown(vAgain.findViewById(R.id.frgContent)).matches("Sticker pack Redeemed 20\\d\\d-.*"));
	}
}
