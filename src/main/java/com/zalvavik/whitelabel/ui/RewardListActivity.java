package com.zalvavik.whitelabel.ui;

import android.os.Bundle;

import androidx.fragment.app.FragmentManager;

import com.zalvavik.whitelabel.R;
import com.zalvavik.whitelabel.api.APIConnector;
import com.zalvavik.whitelabel.component.model.MultiMap;
import com.zalvavik.whitelabel.gtbase.GTListActivity;
import com.zalvavik.whitelabel.ui.exception.NegligentParentException;

/**
 * Shows the current user's purchased rewards; list loading and item taps are handled by the
 * fragment, not here.
 */
public class RewardListActivity extends GTListActivity {

    @Override
    protected String getAnalyticsScreenName() {
        return getString(R.string.analytics_key_view_user_rewards);
    }

    /**
     * Generates a Bundle containing necessary parameters for {@link RewardListActivity}.
     *
     * @param userId The ID of the user for which to get purchases.
     * @return A Bundle with the necessary parameters for {@link RewardListActivity}.
     */
    public static Bundle generateParameterBundle(String userId) {
        // Scope is always USER with the given user id; the third argument is passed as null.
        return GTListActivity.generateParameterBundle(APIConnector.ListScope.USER, userId, null);
    }

    @Override
    protected void setupFragments(FragmentManager fragmentManager) {
        // The base setup runs before the layout is inflated, so the layout is set only after super
        // returns.
        super.setupFragments(fragmentManager);
        setContentView(R.layout.purchased_rewards_list);
    }

    @Override
    public void onListItemSelected(MultiMap selectedItem) throws NegligentParentException {
        // This Activity does not implement anything for onListItemSelected.
        // The ListFragment that should be receiving the events implements
        // its own method of handling invocations of onListItemSelected and
        // should *not* be rigged to raise those events to the parent Activity
        // under any sort of normal circumstances.
        throw new NegligentParentException();
    }
}
