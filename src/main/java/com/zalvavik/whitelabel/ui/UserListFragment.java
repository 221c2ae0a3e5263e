/*
 * Shows users for the parent list activity's scope, with a follow button on each row. getData asks
 * the API for the user list and adds keywords when the parent is a UserListActivity; tapping a row
 * opens that user's profile. A follow click calls the API and updates the row at once. A receiver
 * registered for the fragment's lifetime marks a row followed when a USER_FOLLOWED broadcast names
 * its user id.
 */
package com.zalvavik.whitelabel.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zalvavik.whitelabel.R;
import com.zalvavik.whitelabel.component.App;
import com.zalvavik.whitelabel.component.model.MultiMap;
import com.zalvavik.whitelabel.gtbase.GTListAdapter;
import com.zalvavik.whitelabel.gtbase.GTListFragment;
import com.zalvavik.whitelabel.ui.adapter.FollowerAdapter;

import java.util.List;

public class UserListFragment extends GTListFragment
{
    /**
     * Registered in onCreate and unregistered in onDestroy through the same activity; null if no
     * activity was available at creation.
     */
    private Receiver userFollowed; // Broadcast receiver for user followed event

    @Override
    protected String[] getDataProjectionArray()
    {
        return getStringArray(R.array.projection_get_user_follower_list);
    }


    @Override
    protected String getDefaultEmptyText()
    {
        // The search empty text is used only when the parent is a UserListActivity with non-null
        // keywords; every other parent gets the plain users text.
        if (parent == null || !(parent instanceof UserListActivity)
                || ((UserListActivity) parent).getKeywords() == null)
            // Not under search
            return getString(R.string.txt_empty_users);
        else
            return getString(R.string.txt_empty_search_users);
    }

    @Override
    protected String getDefaultLoadingText()
    {
        return getString(R.string.txt_loading);
    }

    @Override
    protected int getDefaultItemLimit()
    {
        // The page size for the list comes from a resource setting.
        return getResources().getInteger(R.integer.setting_itemlimit_follower);
    }

    @Override
    protected boolean getData()
    {
        // The base decides whether a fetch should happen; the request is sent only then, and only
        // when a scope is known.
        final boolean getData = super.getData();
        if (getData && listParent != null && listParent.getScopeType() != null)
        {
            String keywords = null;
            // Other list parents fetch without keywords.
            if (listParent instanceof UserListActivity)
                keywords = ((UserListActivity) listParent).getKeywords();

            api.getUserList(listParent.getScopeType(),
                    listParent.getScopeId(), keywords);
        }
        return getData;
    }

    @Override
    public void onCreate(@Nullable final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Without an activity the receiver is never created, and onDestroy then skips
        // unregistering.
        if (getActivity() == null) return;
        userFollowed = new Receiver();
        // Listens for the action whose broadcasts carry the userId extra that onReceive reads.
        final IntentFilter intentFilter = new IntentFilter("com.zalvavik.USER_FOLLOWED");
        getActivity().registerReceiver(userFollowed, intentFilter);
    }

    @Override
    public void onDestroy()
    {
        if (getActivity() != null && userFollowed != null)
            getActivity().unregisterReceiver(userFollowed);
        super.onDestroy();
    }

    @Override
    protected GTListAdapter getNewAdapter(@NonNull final List<MultiMap> list)
    {
        // The adapter gets this fragment as its listener, so row button clicks land in onClick.
        return new FollowerAdapter(parent, R.layout.follower_list_item, list,
                getDataProjectionArray(), this);
    }

    @Override
    protected void onListItemSelected(final MultiMap itemDetails)
    {
        // The ID column from the projection is the user id passed to the profile screen.
        final String userIdString = itemDetails.getString(FollowerAdapter.ID);
        gotoActivity(UserProfileActivity.class,
                UserProfileActivity.generateParameterBundle(userIdString));
    }

    @Override
    public void onClick(@NonNull final View v)
    {
        super.onClick(v);
        // Handle follow/followed button click
        final int id = v.getId();
        // Only views tagged as list items are handled, and their tag holds the row position as an
        // Integer.
        if (isListItem(v.getTag()))
        {
            final ListView list = getListView();
            final int position = (Integer) v.getTag();
            final MultiMap map = (MultiMap) list.getItemAtPosition(position);
            if (map == null) return;

            switch (id)
            {
                case R.id.btUserFollow:
                    if (map.getString(FollowerAdapter.ID) != null)
                    {
                        final FollowerAdapter adapter = (FollowerAdapter) getListAdapter();
                        // The button is hidden and the row marked followed before any API
                        // response, so the list reflects the tap at once.
                        adapter.hideFollowButton(position);

                        String userId = map.getString(FollowerAdapter.ID);
                        // The follow is sent with the current bundle id as a string.
                        api.doFollow(userId, String.valueOf(App.getBundleId()));
                        adapter.updateFollowStatus(position, true);
                    }
            }
        }
    }

    /**
     * Reflects a user follow action in the list immediately.
     */
    private class Receiver extends BroadcastReceiver
    {

        @Override
        public void onReceive(Context context, Intent intent)
        {
            Bundle bundle = intent.getExtras();
            // A broadcast without userId is ignored.
            String userID = bundle.getString("userId");
            //not a follow action
            if (userID == null)
                return;

            if (getListView() == null)
                return;
            final ListView list = getListView();
            if (list == null) return;
            // Try to locate position of followed user, and update its follow status.
            for (int i = 0; i < list.getCount(); i++) //iterate through the whole list
            {
                // Rows with no ID are skipped. The first match is updated and the loop stops, so a
                // later row with the same id stays unchanged.
                final MultiMap map = (MultiMap) list.getItemAtPosition(i);

                if (map.getString(FollowerAdapter.ID) == null) continue;

                if (map.getString(FollowerAdapter.ID).equals(userID)) //get follow object from current list and update it
                {
                    final FollowerAdapter adapter = (FollowerAdapter) getListAdapter();
                    adapter.hideFollowButton(i);
                    adapter.updateFollowStatus(i, true);  //set to true because it is followed
                    break;
                }
            }
        }

    }
}
