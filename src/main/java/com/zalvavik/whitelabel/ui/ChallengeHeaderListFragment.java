/*
 * Lists challenges in the scope of the list parent, one row per challenge, and opens
 * ChallengeProfileActivity when a row is tapped. getData picks the request: under a
 * ChallengeListActivity, its accepts mode or bookmarks mode loads those lists, and otherwise a
 * keyword search runs. Any other parent gets the plain scoped list. The adapter names its row keys
 * from the same projection array the request uses. Subclasses may add filters through getFilters.
 */
package com.zalvavik.whitelabel.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalvavik.whitelabel.R;
import com.zalvavik.whitelabel.component.model.MultiMap;
import com.zalvavik.whitelabel.component.model.ViewHolder;
import com.zalvavik.whitelabel.component.type.ChallengeType;
import com.zalvavik.whitelabel.gtbase.GTHeaderListFragment;
import com.zalvavik.whitelabel.gtbase.GTListAdapter;

import java.util.List;
import java.util.Map;

/**
 * Challenges of the list parent's scope, one row each (title, type, description, points, done
 * mark); a tap opens the challenge. Under a ChallengeListActivity the list follows its mode:
 * accepted challenges, bookmarks, or a keyword search. Subclasses supply the header and may add
 * filters.
 */
public abstract class ChallengeHeaderListFragment extends GTHeaderListFragment {

	@Override
	protected String[] getDataProjectionArray() {
		return getStringArray(R.array.projection_get_challenge_list);
	}

	@Override
	protected GTListAdapter getNewAdapter(List<MultiMap> list) {
		// The same projection as the request is passed in, so the adapter's keys line up with the
		// fields of each row.
		return new ChallengeAdapter(parent, R.layout.challenge_list_item, list, getStringArray(R.array.projection_get_challenge_list));
	}

	@Override
	protected String getDefaultEmptyText() {
		return getString(R.string.txt_empty_challenges);
	}

	@Override
	protected boolean getData() {
		// A request is sent only when the base getData allowed it and a list parent is attached;
		// in every case the base result is returned unchanged.
		boolean run = super.getData();
		if (run && listParent != null) {
			if (listParent instanceof ChallengeListActivity) {
				ChallengeListActivity challengeParent = (ChallengeListActivity) listParent;
				// Accepts mode is checked before bookmarks mode, and neither request carries
				// keywords or filters.
				if (challengeParent.isAccepts()) {
					api.getAcceptList(listParent.getScopeType(), listParent.getScopeId());
					return run;
				}
				if (challengeParent.isBookmarks()) {
					api.getBookmarkList(listParent.getScopeType(), listParent.getScopeId());
					return run;
				}
				api.getChallengeList(listParent.getScopeType(), listParent.getScopeId(), challengeParent.getKeywords(), getFilters());
			} else {
				// Parents other than ChallengeListActivity get no keywords, only the filters.
				api.getChallengeList(listParent.getScopeType(), listParent.getScopeId(), null, getFilters());
			}
		}
		return run;
	}

	/**
	 * Extra query filters of the challenge request; none here.
	 */
	protected Map<String, String> getFilters() {
		return null;
	}

	@Override
	protected void onListItemSelected(MultiMap item) {
		// ChallengeAdapter.ID is filled only once an adapter has been constructed, so selection
		// depends on the adapter having been created.
		gotoActivity(ChallengeProfileActivity.class, ChallengeProfileActivity.generateParameterBundle(item.getString(ChallengeAdapter.ID)));
	}

	/**
	 * Rows of challenge_list_item, keys in the order of projection_get_challenge_list.
	 */
	public static class ChallengeAdapter extends GTListAdapter {

		/**
		 * These static keys are reassigned from the projection each time an adapter is
		 * constructed, so they hold the last adapter's names and are null before the first one.
		 */
		public static String ID, TITLE, DESCRIPTION, TYPE_ID, PHOTO_ONLY, CONFIRMATION, POINTS, COMPLETED;

		public ChallengeAdapter(Context context, int layoutResId, List<MultiMap> items, String[] projection) {
			super(context, layoutResId, items, projection);
			// Each getNext takes the next projection name, so this order must match
			// projection_get_challenge_list exactly.
			ID = fields.getNext();
			TITLE = fields.getNext();
			DESCRIPTION = fields.getNext();
			TYPE_ID = fields.getNext();
			PHOTO_ONLY = fields.getNext();
			CONFIRMATION = fields.getNext();
			POINTS = fields.getNext();
			COMPLETED = fields.getNext();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View row = super.getView(position, convertView, parent);
			MultiMap item = items.get(position);
			// The displayed type comes from the type id together with the photo-only and
			// confirmation flags.
			ChallengeType type = ChallengeType.from(item.getInt(TYPE_ID), item.getBoolean(PHOTO_ONLY), item.getBoolean(CONFIRMATION));

			((TextView) ViewHolder.get(row, R.id.txtChallengeTitle)).setText(item.getString(TITLE));
			((TextView) ViewHolder.get(row, R.id.txtChallengeType)).setText(type.getTextResourceId());
			((TextView) ViewHolder.get(row, R.id.txtChallengeDescription)).setText(item.getString(DESCRIPTION));
			((TextView) ViewHolder.get(row, R.id.txtChallengePoints)).setText(res.getQuantityString(R.plurals.txt_points, item.getInt(POINTS), item.getInt(POINTS)));
			// The done mark uses GONE rather than INVISIBLE, so a row that is not completed keeps
			// no space for it.
			ViewHolder.get(row, R.id.imgChallengeCompleted).setVisibility(item.getBoolean(COMPLETED) ? View.VISIBLE : View.GONE);
			return row;
		}
	}
}
