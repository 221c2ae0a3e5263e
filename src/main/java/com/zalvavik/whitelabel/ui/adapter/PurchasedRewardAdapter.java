/*
 * Binds purchased-reward rows: the large image, the name, and a redeemed-at line shown only when
 * the item holds a USED_AT value. The adapter subscribes to redemption events on a local bus when
 * it is built. On each event, the receiver looks up the purchase by id, stores a "just now" time
 * under USED_AT, and calls notifyDataSetChanged, so getView redraws the row with its status shown.
 */
package com.zalvavik.whitelabel.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvavik.whitelabel.R;
import com.zalvavik.whitelabel.broadcast.events.PurchasedItemRedemptionEvent;
import com.zalvavik.whitelabel.broadcast.local.LocalEventBus;
import com.zalvavik.whitelabel.broadcast.local.LocalEventReceiver;
import com.zalvavik.whitelabel.component.model.MultiMap;
import com.zalvavik.whitelabel.component.model.ViewHolder;
import com.zalvavik.whitelabel.gtbase.GTListAdapter;
import com.zalvavik.whitelabel.util.DisplayUtil;

import java.lang.ref.WeakReference;
import java.util.List;

@SuppressWarnings("all")
public class PurchasedRewardAdapter extends GTListAdapter {

    private int placeholderPurchasedItemResId;

    /**
     * Key names filled in the constructor from successive getNext calls. They are static, so the
     * most recently built adapter sets them for every instance.
     */
    public static String PURCHASE_ID; public static String ITEM_ID; public static String IMAGE_LRG;
    public static String IMAGE_SML; public static String NAME; public static String USED_AT;

    /**
     * One receiver per adapter. The same instance is passed to both subscribe and unsubscribe, so
     * the unsubscribe call removes exactly what was added.
     */
    private PurchasedItemRedemptionEventReceiver purchasedItemRedemptionEventReceiver;


    public PurchasedRewardAdapter(Context context, int rowLytId, List<MultiMap> items, String[] projection, View.OnClickListener onClickListener) {
        super(context, rowLytId, items, projection);

        this.purchasedItemRedemptionEventReceiver = new PurchasedItemRedemptionEventReceiver(this);

        this.placeholderPurchasedItemResId = R.drawable.placeholder_reward_loading;

        PurchasedRewardAdapter.PURCHASE_ID = this.fields.getNext();
        PurchasedRewardAdapter.ITEM_ID = this.fields.getNext();
        PurchasedRewardAdapter.IMAGE_LRG = this.fields.getNext();
        PurchasedRewardAdapter.IMAGE_SML = this.fields.getNext();
        PurchasedRewardAdapter.NAME = this.fields.getNext();
        PurchasedRewardAdapter.USED_AT = this.fields.getNext();

        // Subscribes as the last step, after the keys are set, because an event handler reads
        // USED_AT.
        subscribeToEvents();
    }

    @Override
    public View getView(final int pos, View convertView, ViewGroup parent) {
        convertView = super.getView(pos, convertView, parent);
        if (convertView == null) return null;

        ImageView icon = (ImageView) ViewHolder.get(convertView, R.id.imgPurchase);
        TextView name = (TextView) ViewHolder.get(convertView, R.id.txtPurchaseName);
        TextView redeemStatus = (TextView) ViewHolder.get(convertView, R.id.txtPurchaseRedeemStatus);

        icon.setClipToOutline(true);

        MultiMap item = this.items.get(pos);

        // Icon
		if (icon != null) {
            String iconUrl = item.getString(PurchasedRewardAdapter.IMAGE_LRG);

            // With no URL the placeholder is set, so a recycled row does not show the previous
            // item's image.
            if (!TextUtils.isEmpty(iconUrl)) {
                DisplayUtil.bindUrlImage(icon, iconUrl, this.placeholderPurchasedItemResId, this.context);
            } else {
                icon.setImageResource(this.placeholderPurchasedItemResId);
            }
		}

        // Name
        if (name != null) {
        	String iconName = item.getString(PurchasedRewardAdapter.NAME);
        	if (!TextUtils.isEmpty(iconName))
        	    name.setText(iconName);
        }
        
        // Redeem status
        if (redeemStatus != null) {
        	// The status is hidden first and shown again only when USED_AT is present. This keeps
        	// a recycled row from showing another item's redemption.
        	redeemStatus.setVisibility(View.GONE);
        	if (item.containsKey(PurchasedRewardAdapter.USED_AT)) {
        		// If the item has already been used
        		
        		redeemStatus.setText(this.context.getString(R.string.txt_purchases_list_redeem_status, item.getString(PurchasedRewardAdapter.USED_AT)));
        		redeemStatus.setVisibility(View.VISIBLE);
        	}
        }
        
        return convertView;
    }



    @Override
    public String getIdKeyName() {
        // Tells the base adapter to use the purchase-id key as the row identifier.
        return PURCHASE_ID;
    }



	/**
	 * All overloads end in the MultiMap version. A purchase id is turned into an item through
	 * getItemById, and a position through items.get.
	 */
	private void setRedeemStatus(String purchaseId) {
		setRedeemStatus(purchaseId, null);
	}
	
	private void setRedeemStatus(String purchaseId, String redeemTimeString) {
		setRedeemStatus(getItemById(purchaseId), redeemTimeString);
	}
	
	private void setRedeemStatus(int i) {
		setRedeemStatus(i, null);
	}

	private void setRedeemStatus(int i, String redeemTimeString) {
		setRedeemStatus(this.items.get(i), redeemTimeString);
	}
	
	private void setRedeemStatus(MultiMap item, String redeemTimeString) {
		// A null time becomes the localized "just now" text. For example, an event-driven call
		// stores that string under USED_AT.
		if (redeemTimeString == null) {
			redeemTimeString = this.context.getString(R.string.txt_just_now_lowercase);
		}
		
		// If no item was found, the call does nothing and the list is not refreshed.
		if (item != null) {
			item.putString(PurchasedRewardAdapter.USED_AT, redeemTimeString);
			notifyDataSetChanged();
		}
	}
    
	private static class PurchasedItemRedemptionEventReceiver extends LocalEventReceiver<PurchasedItemRedemptionEvent> {
		/**
		 * The receiver holds the adapter only weakly. Once the adapter is otherwise unreachable,
		 * get returns null and later events are dropped.
		 */
		private WeakReference<PurchasedRewardAdapter> wrAdapter;
		PurchasedItemRedemptionEventReceiver(PurchasedRewardAdapter adapter) {
			this.wrAdapter = new WeakReference<>(adapter);
		}
		
		@Override
		public void onEvent(PurchasedItemRedemptionEvent event) {
			PurchasedRewardAdapter adapter = wrAdapter.get();
			if (adapter != null) {
				adapter.setRedeemStatus(event.getPurchaseId());
			}
		}
	}

    public void subscribeToEvents() {
		// Uses the application context to get the bus instance, in both subscribe and unsubscribe.
		LocalEventBus bus = LocalEventBus.getInstance(context.getApplicationContext());
		
		bus.subscribe(PurchasedItemRedemptionEvent.class, this.purchasedItemRedemptionEventReceiver);
	}
    
    public void unsubscribeFromEvents() {
		LocalEventBus bus = LocalEventBus.getInstance(context.getApplicationContext());
		
		bus.unsubscribe(this.purchasedItemRedemptionEventReceiver);
	}
}
