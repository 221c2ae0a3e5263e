package com.zalvavik.whitelabel.ui;

import android.os.Bundle;
import android.os.Handler;

import androidx.fragment.app.FragmentManager;

import com.zalvavik.whitelabel.R;
import com.zalvavik.whitelabel.api.API;
import com.zalvavik.whitelabel.gtbase.GTDetailActivity;
import com.zalvavik.whitelabel.ui.dialog.ConfirmDialogFragment;

/**
 * This class is responsible for managing the 'Purchased Item Profile' activity.
 */
public class PurchasedRewardProfileActivity extends GTDetailActivity implements ConfirmDialogFragment.ConfirmDialogListener {
	private String purchaseId;
	private String usedAt;
	private Handler tempHandler; // holds handler while dialog is being shown
	
	@Override
	protected String getAnalyticsScreenName() {
		return getString(R.string.analytics_key_view_inventory_profile);
	}
	
	/**
	 * Parameters:
	 * objectId: ID of reward
	 * purchaseId: ID of purchase
	 * usedAt: whether or not this reward has been redeemed, and if so, when
	 * 
	 * @param objectId ID of the object being viewed.
	 * @param purchaseId ID of purchase
	 * @param usedAt whether or not this reward has been redeemed, and if so, when
	 * @return Bundle of parameters for this activity
	 */
	public static Bundle generateParameterBundle(String objectId, String purchaseId, String usedAt){
		// The false flag is passed straight through to the base bundle builder; keys are only
		// added for non-null values, so unpackParamBundle later sees a missing purchase ID as
		// absent rather than null.
		Bundle extras = generateParameterBundle(objectId, false);
		if (purchaseId != null) extras.putString(PurchasedRewardProfileFragment.PURCHASE_ID, purchaseId);
		if (usedAt != null) extras.putString(PurchasedRewardProfileFragment.USED_AT, usedAt);
		return extras;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.purchased_reward_profile_activity);
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Both values are written under the same keys unpackParamBundle reads, so a recreated
		// activity restores them from the saved state.
		if (usedAt != null) outState.putString(PurchasedRewardProfileFragment.USED_AT, usedAt);
		if (purchaseId != null) outState.putString(PurchasedRewardProfileFragment.PURCHASE_ID, purchaseId);
	}
	
	@Override
	protected boolean unpackParamBundle(Bundle bundle) {
		if (!super.unpackParamBundle(bundle)) return false;
		// A bundle without a purchase ID is rejected, because redemption in dialogConfirm needs
		// it; usedAt is optional and stays null when absent.
		if (!bundle.containsKey(PurchasedRewardProfileFragment.PURCHASE_ID)) return false;

		// get purchase Id
		this.purchaseId = bundle.getString(PurchasedRewardProfileFragment.PURCHASE_ID);
		if (bundle.containsKey(PurchasedRewardProfileFragment.USED_AT)) this.usedAt = bundle.getString(PurchasedRewardProfileFragment.USED_AT);

		return true;
	}
    
	@Override
	protected void setupFragments(FragmentManager fm) {
		// Do nothing.
	}

	/**
	 * Displays dialog to verify whether or not the user wishes to redeem their item
	 */
	public void confirmItemRedemption(Handler handler, String itemName) {
		// The handler is kept until the user answers the dialog, since dialogConfirm receives only
		// a request code and needs it to route the API response.
		tempHandler = handler;
		ConfirmDialogFragment newDialogFrag = ConfirmDialogFragment.newInstance(getString(R.string.txt_confirm_redemption, itemName));
		newDialogFrag.show(getSupportFragmentManager(), newDialogFrag.getClass().getName());
	}

	/**
	 * Handles when the dialog box is confirmed
	 * @param request not used
	 */
	@Override
	public void dialogConfirm(int request) {
		// Without a stored handler there is nowhere to deliver the response, so nothing is sent.
		if (tempHandler == null) return;
		// The redeem request uses the purchase ID, not the object ID; the response reaches the
		// fragment through the stored handler.
		API api = new API(tempHandler, getStringArray(R.array.projection_redeem_item));
		api.doRedeemItem(getPurchaseId());
	}

	/**
	 * @return the usedAt
	 */
	public String getUsedAt() {
		return usedAt;
	}

	/**
	 * @param usedAt the usedAt to set
	 */
	public void setUsedAt(String usedAt) {
		this.usedAt = usedAt;
	}

	/**
	 * @return the purchaseId
	 */
	public String getPurchaseId() {
		return purchaseId;
	}

	/**
	 * @param purchaseId the purchaseId to set
	 */
	public void setPurchaseId(String purchaseId) {
		this.purchaseId = purchaseId;
	}
}
