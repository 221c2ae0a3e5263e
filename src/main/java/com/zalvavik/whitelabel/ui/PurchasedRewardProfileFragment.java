/*
 * Shows one purchased reward's image, name, description and redemption status, and lets the user
 * redeem it. Data is requested through the inherited api using the detail object id and is drawn
 * in displayData. A redeem click asks the hosting PurchasedRewardProfileActivity to confirm and
 * hands it a RedeemItemHandler that later receives the API reply. On a 200 reply the handler
 * raises a local redemption event, marks the item used "just now" and shows a success dialog;
 * otherwise it shows the error reason. Purchase id and used-at time are read from the fragment's
 * data map first, fall back to the activity, and are cached back into the map.
 */
package com.zalvavik.whitelabel.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvavik.whitelabel.R;
import com.zalvavik.whitelabel.api.exception.APIException;
import com.zalvavik.whitelabel.broadcast.events.PurchasedItemRedemptionEvent;
import com.zalvavik.whitelabel.broadcast.local.LocalEventBus;
import com.zalvavik.whitelabel.component.callback.PauseHandler;
import com.zalvavik.whitelabel.component.model.MultiMap;
import com.zalvavik.whitelabel.component.model.ProjectionList;
import com.zalvavik.whitelabel.constant.C;
import com.zalvavik.whitelabel.gtbase.GTDataFragment;
import com.zalvavik.whitelabel.session.AppSession;
import com.zalvavik.whitelabel.util.DisplayUtil;
import com.zalvavik.whitelabel.util.TextUtil;

import java.lang.ref.WeakReference;

/**
 * Manages the content of the 'Purchased Item Profile' interface.
 */
public class PurchasedRewardProfileFragment extends GTDataFragment {
	/**
	 * Apart from PURCHASE_ID and USED_AT, these keys start null and are filled in
	 * onActivityCreated, so they cannot be used to read data before then; being static, every
	 * instance shares them.
	 */
	public static String ITEM_ID;
	public static String NAME;
	public static String IMAGE;
	public static String DESCRIPTION;
	/**
	 * PURCHASE_ID and USED_AT have fixed values because the activity uses them as bundle keys
	 * before any fragment has read its projections.
	 */
	public static String PURCHASE_ID = "purchases.purchaseId";
	public static String TRANSACTION_ID;
	public static String USED_AT = "purchases.usedAt";
	public static String POINTS_LEFT;
	/**
	 * Stays null when the host is another activity; redeem clicks then do nothing, and the getters
	 * skip their activity fallback.
	 */
	protected PurchasedRewardProfileActivity purchasedItemActivity;
	/**
	 * Held so onDestroy can notify it; each redeem click replaces it with a new handler.
	 */
	private RedeemItemHandler rih = null;

	@Override
	protected String getAnalyticsScreenName() {
		return getString(R.string.analytics_key_view_inventory_profile);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		setHasOptionsMenu(true);
		return inflater.inflate(R.layout.purchased_reward_profile_fragment, container, false);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The instanceof check means a different host leaves the field null instead of throwing a
		// ClassCastException.
		if (parent instanceof PurchasedRewardProfileActivity) this.purchasedItemActivity = (PurchasedRewardProfileActivity) parent;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// setting variables
		ITEM_ID = fields.getNext();
		NAME = fields.getNext();
		IMAGE = fields.getNext();
		DESCRIPTION = fields.getNext();
		
		// TRANSACTION_ID and POINTS_LEFT come from the first two entries of a separate projection,
		// the one used for purchase replies.
		ProjectionList projectionList = new ProjectionList(getStringArray(R.array.projection_purchase_item));
		TRANSACTION_ID = projectionList.getNext();
		POINTS_LEFT = projectionList.getNext();
	}

	@Override
	protected String[] getDataProjectionArray() {
		return getStringArray(R.array.projection_get_purchased_item_profile);
	}

	@Override
	protected boolean getData() {
		boolean run = super.getData();
		if (run) {
			// The request is made only when the base class allows it; a missing object id is
			// reported through handleException instead of calling the API.
			if (detailParent.getObjectId() != null)
				api.getPurchasedItem(detailParent.getObjectId());
			else
				handleException(new APIException(getClass() + ": Store item ID not supplied"));
		}
		
		return run;
	}
	
	/**
	 * Shows the information on this purchased item: Image, Name, Description and Redeem Button
	 */
	@Override
	public void displayData(MultiMap data) {
		super.displayData(data);
		View view = getView();
		// Returns once the base class has handled the data if the view is already gone, so no
		// widget is touched.
		if (view == null) return;
		ImageView ivImage = (ImageView)view.findViewById(R.id.imgItemImage);
		TextView tvName = (TextView)view.findViewById(R.id.txtItemName);
		TextView tvDescription = (TextView)view.findViewById(R.id.txtItemDescription);
		View vRedeemButton = view.findViewById(R.id.btnItemRedeem);
		
		// actually putting info into the widgets
		if (ivImage != null){
			String url = data.getString(IMAGE);
			// Empty image URLs and names are skipped, leaving whatever the layout shows; the
			// description is passed through even when empty.
			if (!TextUtils.isEmpty(url)) DisplayUtil.bindUrlImage(ivImage, url, 0, getActivity());
		}
		if (tvName != null){
			String name = data.getString(NAME);
			if (!TextUtils.isEmpty(name)) tvName.setText(name);
		}
		if (tvDescription != null) TextUtil.setLinkableText(tvDescription, data.getString(DESCRIPTION));
		// The status comes from the data map or, failing that, the activity, so a redeemed item
		// arrives with its button hidden.
		updateRedeemStatus(getUsedAt());
		if (vRedeemButton != null) vRedeemButton.setOnClickListener(this);
	}

	/**
	 * Changes status of button and text depending on whether itm is redeemed or not
	 */
	public void updateRedeemStatus(){
		// Used after a successful redemption: the localized "just now" text becomes the used-at
		// value, which shows it in the status and hides the button.
		updateRedeemStatus(getString(R.string.txt_just_now_lowercase));
	}

	public void updateRedeemStatus(String usedAt) {
		View view = getView();
		if (view == null) return;
		// Recorded only while the view exists, so later getUsedAt calls return this value instead
		// of asking the activity.
		data.putString(USED_AT, usedAt);
		
		TextView tvRedeemStatus = (TextView)view.findViewById(R.id.txtItemRedeemStatus);
		View vRedeemButton = view.findViewById(R.id.btnItemRedeem);
		
		// set correct status depending on whether the item has been at used
		if (tvRedeemStatus != null){
			// A null usedAt means not redeemed and shows the button; any non-null value, for
			// example "just now", is formatted into the status text and hides the button.
			if (usedAt != null){
				tvRedeemStatus.setText(getString(R.string.txt_purchases_list_redeem_status, usedAt));
				vRedeemButton.setVisibility(View.GONE);
			}
			else{
				tvRedeemStatus.setText(getString(R.string.txt_purchased_item_profile_redeem_not));
				vRedeemButton.setVisibility(View.VISIBLE);	
			}		
		}
	}
	
	/**
	 * Notifies listeners on the local event bus that this purchase has been redeemed.
	 */
	public void raisePurchasedItemRedemptionEvent(){
		// The event carries the id from getPurchaseId, so it works whether the id came from the
		// data map or from the activity.
		PurchasedItemRedemptionEvent event = new PurchasedItemRedemptionEvent(getPurchaseId());
		LocalEventBus.getInstance(
				this.parent.getApplicationContext()).raiseEvent(event);
	}

	/**
	 * Creates dialog to show redemption was successful
	 */
	public void showSuccessDialog(){
		// The dialog cannot be dismissed by back or outside taps; only OK closes it, and its
		// message includes the item name from the data map.
		new AlertDialog.Builder(parent)
		.setMessage(getString(R.string.txt_purchased_item_dialog_redeem_success, data.getString(NAME)))
		.setCancelable(false)
		.setPositiveButton(R.string.dialog_ok,
			new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.cancel();
				}
			}
		)
		.create()
		.show();
	}

	/**
	 * Creates dialog to show the redemption failed
	 * @param reason String describing the reason
	 */
	public void failPurchase(String reason){
		// The message is the localized failure text, a single space, and the reason from the
		// server.
		AlertDialog d = new AlertDialog.Builder(parent)
		.setMessage(getString(R.string.txt_purchased_item_dialog_redeem_failure) + " " + reason)
		.setCancelable(false)
		.setPositiveButton(R.string.dialog_ok,
			new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.cancel();
				}
			}
		)
		.create();
		d.show();
	}

	/**
	 * @return the purchaseId
	 */
	public String getPurchaseId() {
		String purchaseId = null;
		// Lookup order is the data map first, then the activity; a found id is written back, so
		// later calls no longer need the activity.
		if (this.data.containsKey(PURCHASE_ID)) purchaseId = this.data.getString(PURCHASE_ID);
		if ((purchaseId == null) && (this.purchasedItemActivity != null)) purchaseId = this.purchasedItemActivity.getPurchaseId();
		if (purchaseId != null) this.data.putString(PURCHASE_ID, purchaseId);
		return purchaseId;
	}

	/**
	 * @return the usedAt
	 */
	public String getUsedAt() {
		String usedAt = null;
		// Same order as getPurchaseId: once a value is copied from the activity into the data map,
		// later calls read it from the map.
		if (this.data.containsKey(USED_AT)) usedAt = this.data.getString(USED_AT);
		if ((usedAt == null) && (this.purchasedItemActivity != null)) usedAt = this.purchasedItemActivity.getUsedAt();
		if (usedAt != null) this.data.putString(USED_AT, usedAt);
		return usedAt;
	}
	
	@Override
	public void onClick(View v){
		switch (v.getId()){
			case R.id.btnItemRedeem:
				// Without a PurchasedRewardProfileActivity host there is nobody to show the
				// confirmation, so the click is ignored.
				if (purchasedItemActivity != null){
					this.rih = new RedeemItemHandler(this);
					purchasedItemActivity.confirmItemRedemption(this.rih, data.getString(NAME));
				}
				break;
		}
	}

	@Override
	public void onDestroy() {
		if (this.rih != null) {
			// Lets the pending handler know the fragment is going away before the base class tears
			// it down.
			this.rih.onDestroy();
		}
		super.onDestroy();
	}

	/**
	 * Object to handle when a response is returned after the "redeem item" button is pressed
	 */
	private static class RedeemItemHandler extends PauseHandler {
		/**
		 * A weak reference keeps a late API reply from holding the fragment in memory;
		 * processMessage drops the message once the fragment is collected.
		 */
		private WeakReference<PurchasedRewardProfileFragment> wrFragment;
		
		private RedeemItemHandler(PurchasedRewardProfileFragment fragment){
			super();
			this.wrFragment = new WeakReference<PurchasedRewardProfileFragment>(fragment);
		}
		
		@Override
		protected boolean storeMessage(Message msg) {
			return false;
		}
		
		@Override
		protected void processMessage(Message msg){
			PurchasedRewardProfileFragment fragment = this.wrFragment.get();
			if ((msg == null) || (msg.getData() == null) || (fragment == null)) return;
			
			Exception error;
			MultiMap result;
			
			error = (Exception)msg.getData().getSerializable("error");
			// An error is reported, but processing still continues, so a message carrying both an
			// error and a result handles both.
			if (error != null) fragment.handleException(error);
			
			result = (MultiMap)msg.getData().getSerializable("result");
			if (result == null) return;

			// Only a code of 200 counts as success; the three steps record the event, update the
			// screen, then tell the user.
			if (result.getInt(C.api.keyName.code) == 200){
				fragment.raisePurchasedItemRedemptionEvent();
				fragment.updateRedeemStatus();
				fragment.showSuccessDialog();
			}else{
				String reason = result.getString(C.api.keyName.error);
				// A failure without an error string shows nothing; with one, the reason is shown
				// and also passed to AppSession.logoutErrorCheck.
				if (reason != null){
					fragment.failPurchase(reason);
					AppSession.logoutErrorCheck(reason, true);
				}
			}
		}
	}
}
