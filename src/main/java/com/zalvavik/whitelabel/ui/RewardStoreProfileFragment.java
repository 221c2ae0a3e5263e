/*
 * Shows one reward-store item and lets the user buy it. getData asks the API for the item whose id
 * comes from the detail parent, and displayData fills in the image, name and description and wires
 * the buttons. updatePurchaseStatus keeps the owned, limit and available counts in the shared data
 * map, refreshes the title, and hides the buy button with a rule message when a rule forbids
 * buying. A buy click goes through the host activity's confirmItemPurchase with a
 * PurchaseItemHandler, which on success publishes the points left, adds one owned item and shows a
 * dialog. The static key names are filled in onActivityCreated, so that must run before data is
 * shown or a purchase reply is read.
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
import com.zalvavik.whitelabel.broadcast.events.PointsUpdateEvent;
import com.zalvavik.whitelabel.broadcast.local.LocalEventBus;
import com.zalvavik.whitelabel.component.callback.PauseHandler;
import com.zalvavik.whitelabel.component.model.MultiMap;
import com.zalvavik.whitelabel.component.model.ProjectionList;
import com.zalvavik.whitelabel.constant.C;
import com.zalvavik.whitelabel.gtbase.GTDataFragment;
import com.zalvavik.whitelabel.gtbase.GTDetailActivity;
import com.zalvavik.whitelabel.session.AppSession;
import com.zalvavik.whitelabel.util.DisplayUtil;
import com.zalvavik.whitelabel.util.TextUtil;

import java.lang.ref.WeakReference;

public class RewardStoreProfileFragment extends GTDataFragment {
	/**
	 * Static key names shared by every instance of the fragment; each one gets its value from the
	 * position of its name in the projection list.
	 */
	public static String ID, NAME, IMAGE, DESCRIPTION, PRICE, QTY_AVAILABLE, QTY_OWNED,
			QTY_OWNED_LIMIT, ADMIN_TO_AWARD;
	/**
	 * Keys of the purchase reply, taken in order from projection_purchase_item and read by
	 * PurchaseItemHandler.
	 */
	public static String TRANSACTION_ID, POINTS_LEFT;
	/**
	 * Stays null unless the host is a RewardStoreProfileActivity, and while it is null the buy
	 * button does nothing.
	 */
	protected RewardStoreProfileActivity storeItemActivity;

	@Override
	protected String getAnalyticsScreenName() {
		return getString(R.string.analytics_key_view_store_profile);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		setHasOptionsMenu(true);
		return inflater.inflate(R.layout.reward_store_profile_fragment, container, false);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// With any other host storeItemActivity is left unset, so onClick skips the purchase.
		if (parent instanceof RewardStoreProfileActivity) {
			storeItemActivity = (RewardStoreProfileActivity) parent;
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// cache projection values at class level
		ID = fields.getNext();
		NAME = fields.getNext();
		IMAGE = fields.getNext();
		DESCRIPTION = fields.getNext();
		PRICE = fields.getNext();
		QTY_AVAILABLE = fields.getNext();
		QTY_OWNED = fields.getNext();
		QTY_OWNED_LIMIT = fields.getNext();
		ADMIN_TO_AWARD = fields.getNext();
		
		// The purchase reply uses its own projection: the first name is the transaction id and the
		// second is the points left.
		ProjectionList purchaseProjections = new ProjectionList(getStringArray(R.array.projection_purchase_item));
		TRANSACTION_ID = purchaseProjections.getNext();
		POINTS_LEFT = purchaseProjections.getNext();
	}

	@Override
	protected String[] getDataProjectionArray() {
		return getStringArray(R.array.projection_get_store_item_profile);
	}

	@Override
	protected boolean getData() {
		boolean hasData = super.getData();
		if (hasData) {
			// When no id is supplied the error goes to handleException and no request is sent, but
			// the base result is still returned.
			if (detailParent.getObjectId() != null) {
				api.getStoreItem(detailParent.getObjectId());
			} else {
				handleException(new APIException(getClass() + ": Store item ID not supplied"));
			}
		}
		return hasData;
	}

	@Override
	public void displayData(MultiMap data) {
		super.displayData(data);
		
		View view = getView();
		// Without a view there is nothing to bind, so the data is left unshown.
		if (view == null) { return; }
		
		ImageView itemImage = (ImageView) view.findViewById(R.id.imgItemImage);
		TextView lblItemName = (TextView) view.findViewById(R.id.txtItemName);
		TextView lblItemDescription = (TextView) view.findViewById(R.id.txtItemDescription);
		View btnBuy = view.findViewById(R.id.btnItemBuy);
		View btnViewAllItem = view.findViewById(R.id.btnViewAllItem);
		boolean adminToAward = data.getBoolean(ADMIN_TO_AWARD);
		// A missing count becomes -1, which updatePurchaseStatus reads as "keep the stored value"
		// instead of writing it.
		int qtyLeft = data.containsKey(QTY_AVAILABLE) ? data.getInt(QTY_AVAILABLE) : -1;
		int qtyLimit = data.containsKey(QTY_OWNED_LIMIT) ? data.getInt(QTY_OWNED_LIMIT) : -1;
		
		if (itemImage != null) {
			String url = data.getString(IMAGE);
			// A missing or empty URL leaves the image view as it was.
			if (!TextUtils.isEmpty(url)) {
				DisplayUtil.bindUrlImage(itemImage, url, 0, getActivity());
			}
		}
		if (lblItemName != null) {
			String item_name = data.getString(NAME);
			if (!TextUtils.isEmpty(item_name)) {
				lblItemName.setText(item_name);
			}
		}
		if (lblItemDescription != null) {
			String item_description = data.getString(DESCRIPTION);
			TextUtil.setLinkableText(lblItemDescription, item_description);
		}
		if (btnBuy != null) {
			btnBuy.setOnClickListener(this);
		}
		btnViewAllItem.setOnClickListener(this);
		// This writes the counts back into data and sets the title, the owned label and the rule
		// messages.
		updatePurchaseStatus(data.getInt(QTY_OWNED), qtyLimit, qtyLeft);
	}

	/**
	 * Updates the purchase status after the given quantity has been bought.
	 */
	public void updatePurchaseStatusBoughtQty(int qtyBought) {
		// Example: with 2 owned and 5 available, buying 1 gives 3 owned and 4 available; the limit
		// is passed as -1, so it is kept.
		updatePurchaseStatusLeft(data.getInt(QTY_OWNED) + qtyBought, data.getInt(QTY_AVAILABLE) - qtyBought);
	}
	
	/**
	 * Passing -1 for the limit and the available count keeps their stored values.
	 */
	public void updatePurchaseStatusQty(int newOwnedQty) {
		updatePurchaseStatus(newOwnedQty, -1, -1);
	}
	
	public void updatePurchaseStatusLimit(int newOwnedQty, int newQtyLimit) {
		updatePurchaseStatus(newOwnedQty, newQtyLimit, -1);
	}
	
	public void updatePurchaseStatusLeft(int newOwnedQty, int newQtyLeft) {
		updatePurchaseStatus(newOwnedQty, -1, newQtyLeft);
	}
	
	/**
	 * Stores the given non-negative quantities in {@link MultiMap} (negative values keep the stored ones)
	 * and refreshes the purchase status views.
	 */
	public void updatePurchaseStatus(int ownedQty, int ownedQtyLimit, int availableQty) {
		View rootView = getView();
		if (rootView == null) { return; }
		
		// A negative argument reads the stored value instead, so the checks below always use the
		// current counts.
		if (availableQty >= 0) {
			data.putInt(QTY_AVAILABLE, availableQty);
		} else {
			availableQty = data.getInt(QTY_AVAILABLE);
		}
		if (ownedQty >= 0) {
			data.putInt(QTY_OWNED, ownedQty);
		} else {
			ownedQty = data.getInt(QTY_OWNED);
		}
		if (ownedQtyLimit >= 0) {
			data.putInt(QTY_OWNED_LIMIT, ownedQtyLimit);
		} else {
			ownedQtyLimit = data.getInt(QTY_OWNED_LIMIT);
		}
		// The stock and limit rules apply only when the key exists, so a count missing from the
		// reply adds no restriction.
		boolean hasAvailableQty = data.containsKey(QTY_AVAILABLE);
		boolean hasQtyLimit = data.containsKey(QTY_OWNED_LIMIT);
		
		TextView lblOwnedQty = (TextView) rootView.findViewById(R.id.txtItemOwnedQuantity);
		TextView lblRuleMessage = (TextView) rootView.findViewById(R.id.txtItemRuleMessage);
		View btnBuy = rootView.findViewById(R.id.btnItemBuy);
		
		// display price and quantity left
		if (detailParent != null) {
			int price = data.getInt(PRICE);
			// The title is the plural points string for the price, followed by the quantity-left
			// text when a stock count exists; for example, with a price of 50 and 3 left, it is
			// the plural for 50 followed by the quantity-left text built from "3".
			String newTitle = getQuantityString(R.plurals.txt_points_lowercase, price, price);
			if (hasAvailableQty) {
				newTitle += " " + getString(R.string.txt_store_list_qty_left, String.valueOf(availableQty));
			}
			detailParent.setABTitle(newTitle);
		}
		
		if (lblOwnedQty != null && lblRuleMessage != null) {
			lblOwnedQty.setText(getString(R.string.txt_store_owned_quantity, String.valueOf(ownedQty)));
			
			boolean buyableItem = true;
			String ruleMessage = ""; // used for concatenating multiple messages when more than one rule prohibits purchase
			// is out of stock?
			if (hasAvailableQty && availableQty == 0) {
				ruleMessage += getString(R.string.txt_store_rule_out_of_stock);
				buyableItem = false;
			}
			// is purchase-limit reached?
			if (hasQtyLimit && ownedQty >= ownedQtyLimit) {
				if (ruleMessage.length() > 0) {
					ruleMessage += "\n";
				}
				ruleMessage += getString(R.string.txt_store_rule_maximum_purchase_qty);
				buyableItem = false;
			}
			// is adminToAward?
			if (data.getBoolean(ADMIN_TO_AWARD)) {
				if (ruleMessage.length() > 0) {
					ruleMessage += "\n";
				}
				ruleMessage += getString(R.string.txt_store_list_adminonly_reward);
				buyableItem = false;
			}
			
			// do not put any more logic after the following lines
			lblRuleMessage.setText(ruleMessage);
			// A buyable result changes no visibility, so these views keep whatever state the
			// layout or an earlier call left them in.
			if (!buyableItem) {
				if (btnBuy != null) {
					btnBuy.setVisibility(View.GONE);
				}
				lblRuleMessage.setVisibility(View.VISIBLE);
			}
		}
	}

	public void raisePointsAvailableUpdateEvent(int userPointsLeft) {
		PointsUpdateEvent entity = new PointsUpdateEvent(userPointsLeft, true);
		// The updated balance goes out on the local event bus so that other listeners can refresh.
		LocalEventBus.getInstance(parent.getApplicationContext()).raiseEvent(entity);
	}
	
	public void showSuccessDialog() {
		// display successful purchase message
		int itemPrice = data.getInt(PRICE);
		String messageString =
				getString(R.string.txt_store_dialog_purchase_success_1, data.getString(NAME)) +
				" " +
				getString(R.string.txt_store_dialog_purchase_success_2,
						getQuantityString(R.plurals.txt_points_lowercase, itemPrice, itemPrice));
		AlertDialog.Builder builder = new AlertDialog.Builder(parent);
		builder.setMessage(messageString)
				.setCancelable(false)
				.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});
		AlertDialog alert = builder.create();
		alert.show();
	}
	
	public void failPurchase(String error_msg) {
		// The server's error text follows the generic failure message, joined by a single space.
		String messageString =
				getString(R.string.txt_store_dialog_purchase_failure) +
				" " + error_msg;
		AlertDialog.Builder builder = new AlertDialog.Builder(parent);
		builder.setMessage(messageString)
				.setCancelable(false)
				.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});
		AlertDialog alert = builder.create();
		alert.show();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Both checks run on their own; a purchase starts only when onAttach has captured the
		// store activity.
		if (id == R.id.btnItemBuy && storeItemActivity != null) {
			// A new handler is made for each click and holds this fragment only weakly.
			storeItemActivity.confirmItemPurchase(new PurchaseItemHandler(this), data.getString(NAME), data.getInt(PRICE));
		}
		if (id == R.id.btnViewAllItem) {
			// Opens the reward list of the current session user.
			gotoActivity(RewardListActivity.class, RewardListActivity.generateParameterBundle(AppSession.curUserId()));
		}
	}

	/**
	 * Receives the purchase outcome and holds the fragment through a WeakReference, so a late
	 * reply to a fragment that is gone is dropped.
	 */
	private static class PurchaseItemHandler extends PauseHandler {
		private WeakReference<RewardStoreProfileFragment> wrFragment;
		
		private PurchaseItemHandler(RewardStoreProfileFragment fragment) {
			wrFragment = new WeakReference<RewardStoreProfileFragment>(fragment);
		}
		
		@Override
		protected boolean storeMessage(Message msg) {
			return false;
		}
		
		@Override
		protected void processMessage(Message msg) {
			RewardStoreProfileFragment fragment = wrFragment.get();
			if (msg != null && msg.getData() != null && fragment != null) {
				// The "error" exception and the "result" map are handled separately, so a message
				// can trigger both.
				Exception exception = (Exception) msg.getData().getSerializable("error");
				if (exception != null) {
					fragment.handleException(exception);
				}
				MultiMap result = (MultiMap) msg.getData().getSerializable("result");
				if (result != null) {
					// On code 200 the points event is raised first, then the counts change by one
					// item, and only then is the success dialog shown.
					if (result.getInt(C.api.keyName.code) == 200) { // purchase successful
						fragment.raisePointsAvailableUpdateEvent(result.getInt(POINTS_LEFT));
						fragment.updatePurchaseStatusBoughtQty(1);
						fragment.showSuccessDialog();
					} else {
						String errorMsg = result.getString(C.api.keyName.error);
						// A failed reply without error text shows no dialog.
						if (errorMsg != null) {
							fragment.failPurchase(errorMsg);
							// The same error text is also passed to the logout check.
							AppSession.logoutErrorCheck(errorMsg, true);
						}
					}
				}
			}
		}
	}
}
