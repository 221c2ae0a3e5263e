/*
 * Lists the purchased rewards for the scope that the parent list activity supplies, with a
 * configured item limit and empty and loading texts. Rows are fetched through the inherited api
 * connector and rendered by PurchasedRewardAdapter, which also subscribes to events and must be
 * unsubscribed when the fragment is destroyed. Tapping a row opens the purchased-reward profile
 * for that item and purchase.
 */
package com.zalvavik.whitelabel.ui;

import com.zalvavik.whitelabel.R;
import com.zalvavik.whitelabel.api.exception.APIException;
import com.zalvavik.whitelabel.component.model.MultiMap;
import com.zalvavik.whitelabel.gtbase.GTListAdapter;
import com.zalvavik.whitelabel.gtbase.GTListFragment;
import com.zalvavik.whitelabel.ui.adapter.PurchasedRewardAdapter;

import java.util.List;

public class RewardListFragment extends GTListFragment {
    @Override
    protected String getAnalyticsScreenName() {
        return getString(R.string.analytics_key_view_user_rewards);
    }

    @Override
    protected String[] getDataProjectionArray() {
        return getStringArray(R.array.projection_get_user_purchase_list);
    }

    @Override
    protected String getDefaultEmptyText() {
        return getString(R.string.txt_empty_purchases);
    }

    @Override
    protected String getDefaultLoadingText() {
        return getString(R.string.txt_loading);
    }

    @Override
    protected int getDefaultItemLimit() {
        return getResources().getInteger(R.integer.setting_itemlimit_purchases);
    }

    @Override
    protected boolean getData() {
        // A false result from the base class means no load should start, and it is passed straight
        // back to the caller.
        if (super.getData()) {
            if (listParent.getScopeType() != null) {
                api.getPurchasesList(listParent.getScopeType(), listParent.getScopeId());
            } else {
                // A missing scope is reported through the fragment's normal error path, and the
                // method still returns true because the load was attempted.
                handleException(new APIException(getClass() + ": Inventory scope not supplied"));
            }

            return true;
        } else {
            return false;
        }
    }

    @Override
    protected GTListAdapter getNewAdapter(List<MultiMap> itemList) {
        return new PurchasedRewardAdapter(parent, R.layout.purchased_rewards_list_item, itemList, getDataProjectionArray(), this);
    }

    @Override
    protected void onListItemSelected(MultiMap selectedItem) {
        // The item id, purchase id and used-at value are read from the row under the adapter's own
        // keys, so those keys must stay in the list projection.
        gotoActivity(PurchasedRewardProfileActivity.class,
                PurchasedRewardProfileActivity.generateParameterBundle(
                        selectedItem.getString(PurchasedRewardAdapter.ITEM_ID),
                        selectedItem.getString(PurchasedRewardAdapter.PURCHASE_ID),
                        selectedItem.getString(PurchasedRewardAdapter.USED_AT)));
    }

    @Override
    public void onDestroy(){
        // The adapter can be absent if no list was ever built, so its event subscription is
        // released only when one exists.
        PurchasedRewardAdapter purchasedRewardAdapter = (PurchasedRewardAdapter)getTypedListAdapter();
        if (purchasedRewardAdapter != null) {
            purchasedRewardAdapter.unsubscribeFromEvents();
        }

        super.onDestroy();
    }
}
