/*
 * Abstract list fragment that loads rewards and shows them in a grid of three per row, using the
 * header-aware adapter when hasHeader() is true. Data is requested for the parent's scope when a
 * scope type is set, or with no scope otherwise. Tapping a reward image opens
 * AchievementProfileActivity for the id tagged on that view.
 */
package com.zalvavik.whitelabel.ui;

import android.view.View;

import com.zalvavik.whitelabel.R;
import com.zalvavik.whitelabel.component.model.MultiMap;
import com.zalvavik.whitelabel.gtbase.GTHeaderListFragment;
import com.zalvavik.whitelabel.gtbase.GTListAdapter;
import com.zalvavik.whitelabel.ui.adapter.AchievementGridAdapter;
import com.zalvavik.whitelabel.ui.adapter.AchievementHeaderListGridAdapter;

import java.util.List;

public abstract class RewardHeaderListFragment extends GTHeaderListFragment {
	private static final int NUM_REWARDS_PER_ROW = 3;
	
	@Override
	protected String[] getDataProjectionArray() {
		return super.getStringArray(R.array.projection_get_reward_list);
	}

	@Override
	protected GTListAdapter getNewAdapter(List<MultiMap> list){
		// Both adapters get the same item layout, projection, click listener and row size; only
		// the header handling differs.
		return this.hasHeader()
				? new AchievementHeaderListGridAdapter(parent, R.layout.achievement_grid_item, list, getDataProjectionArray(), this, NUM_REWARDS_PER_ROW)
				: new AchievementGridAdapter(parent, R.layout.achievement_grid_item, list, getDataProjectionArray(), this, NUM_REWARDS_PER_ROW);
	}

	@Override
	protected String getDefaultEmptyText() {
		return getString(R.string.txt_empty_achievements);
	}

	@Override
	protected String getDefaultLoadingText() {
		return getString(R.string.txt_loading);
	}

	@Override
	protected int getDefaultItemLimit() {
		// The page size comes from a resource setting instead of a constant.
		return getResources().getInteger(R.integer.setting_itemlimit_longer);
	}

	@Override
	protected boolean getData() {
		boolean run = super.getData();
		if (run){
			// The scope id is sent only with a scope type; with no type, the unscoped list is
			// requested.
			if (listParent.getScopeType() != null)
				api.getRewardList(listParent.getScopeType(), listParent.getScopeId());
			else
				api.getRewardList();
		}
		return run;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.imgGridRewardItem:
		case R.id.imgGridRewardItemLocked:
			// Clicking on an achievement opens its profile
			int achievementId = (Integer)view.getTag(R.id.key_id);
			if (achievementId <= 0) break;
			
			gotoActivity(AchievementProfileActivity.class, AchievementProfileActivity.generateParameterBundle(String.valueOf(achievementId)));
			break;

		default:
			super.onClick(view);
			break;
		}
	}
	
	@Override
	protected void onListItemSelected(MultiMap item) {
	}
}
