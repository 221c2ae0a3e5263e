/*
 * Shows a list of rewards. The projection from projection_get_reward_list drives both the data
 * request and the AchievementAdapter that renders each row with reward_list_item. getData asks the
 * base class first, and only then requests the list from the API, scoped to the list parent's
 * scope type and ID when one is set. Selecting a row opens AchievementProfileActivity with that
 * row's ID.
 */
package com.zalvavik.whitelabel.ui;

import android.os.Bundle;

import com.zalvavik.whitelabel.R;
import com.zalvavik.whitelabel.api.APIConnector;
import com.zalvavik.whitelabel.component.model.MultiMap;
import com.zalvavik.whitelabel.gtbase.GTListAdapter;
import com.zalvavik.whitelabel.gtbase.GTListFragment;
import com.zalvavik.whitelabel.ui.adapter.AchievementAdapter;

import java.util.List;

public class AchievementListFragment extends GTListFragment {

    /**
     * The data argument is ignored and an empty Bundle is always returned.
     */
    public static Bundle generateItemDisplayBundle( MultiMap data )
    {
        return new Bundle();
    }


    @Override
    protected String[] getDataProjectionArray()
    {
        return getStringArray( R.array.projection_get_reward_list );
    }


    @Override
    protected String getDefaultEmptyText()
    {
        // Only a parent scoped to a user gets the user-specific empty message; no parent or any
        // other scope falls through to the general one.
        if ( listParent != null && listParent.getScopeType() == APIConnector.ListScope.USER )
            return getString( R.string.txt_empty_achievements_user );

        return getString( R.string.txt_empty_achievements );
    }


    @Override
    protected String getDefaultLoadingText()
    {
        return getString( R.string.txt_loading );
    }


    @Override
    protected int getDefaultItemLimit()
    {
        return getResources().getInteger( R.integer.setting_itemlimit_rewards );
    }


    @Override
    protected boolean getData()
    {
        boolean success = super.getData();

        if ( success ) {
            // With no parent, or a null scope type, the unscoped request is made, so the scope ID
            // is only read when a scope type exists.
            if ( listParent != null && listParent.getScopeType() != null )
                api.getRewardList( listParent.getScopeType(), listParent.getScopeId() );
            else
                api.getRewardList();
        }

        // The returned value is the base class result; the API call does not change it.
        return success;
    }


    @Override
    protected GTListAdapter getNewAdapter( List<MultiMap> data )
    {
        return new AchievementAdapter(
                parent,
                R.layout.reward_list_item,
                data,
                getDataProjectionArray(),
                this
        );
    }


    @Override
    protected void onListItemSelected( MultiMap data )
    {
        // The ID is read under AchievementAdapter.ID, so the projection must yield that key for
        // the profile to receive a reward ID.
        gotoActivity(
                AchievementProfileActivity.class,
                AchievementProfileActivity.generateParameterBundle(
                        data.getString(
                                AchievementAdapter.ID
                        )
                )
        );
    }
}
