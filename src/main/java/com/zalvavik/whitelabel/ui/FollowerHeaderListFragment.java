package com.zalvavik.whitelabel.ui;

import android.view.View;

import com.zalvavik.whitelabel.R;
import com.zalvavik.whitelabel.api.API;
import com.zalvavik.whitelabel.component.App;
import com.zalvavik.whitelabel.component.callback.EventTrackingHandler;
import com.zalvavik.whitelabel.component.model.MultiMap;
import com.zalvavik.whitelabel.gtbase.GTHeaderListFragment;
import com.zalvavik.whitelabel.ui.adapter.FollowerAdapter;

/**
 * Players listed under a header, in follower_list_item rows: a tap opens the player's profile and
 * the follow button follows (or unfollows) at once, the row switching before the reply. Subclasses
 * supply the header, the request and the adapter.
 */
public abstract class FollowerHeaderListFragment extends GTHeaderListFragment {

	@Override
	protected String[] getDataProjectionArray() {
		return getStringArray(R.array.projection_get_user_follower_list);
	}

	@Override
	protected String getDefaultEmptyText() {
		return getString(R.string.txt_empty_users);
	}

	@Override
	protected int getDefaultItemLimit() {
		return getResources().getInteger(R.integer.setting_itemlimit_follower);
	}

	@Override
	protected void onListItemSelected(MultiMap item) {
		gotoActivity(UserProfileActivity.class, UserProfileActivity.generateParameterBundle(item.getString(FollowerAdapter.ID)));
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		// The row position is the button's tag; the adapter is asked directly, as the list's own
		// positions are shifted by the header.
		if (v.getId() == R.id.btUserFollow && isListItem(v.getTag())) {
			final int position = (Integer) v.getTag();
			final FollowerAdapter adapter = (FollowerAdapter) getListAdapter();
			final MultiMap item = adapter.getItemMap(position);
			if (item == null || item.getString(FollowerAdapter.ID) == null) return;

			adapter.hideFollowButton(position);
			new API(new EventTrackingHandler(0)).doFollow(item.getString(FollowerAdapter.ID), String.valueOf(App.getBundleId()));
			adapter.updateFollowStatus(position, true);
		}
	}
}
