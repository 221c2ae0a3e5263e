/*
 * Launch parameters come from one of two bundle builders: one adds the photos flag, the other a
 * subscope type and id, so a single launch carries one or the other. The subscope pair is read in
 * unpackParamBundle and written back in onSaveInstanceState, so it survives recreation.
 * setupFragments finds both fragments in the layout, and showFragment retitles the screen on each
 * switch. GalleryFragment reads the scope and subscope from its host, requests claims, drops those
 * without a large image, and releases its adapter's event subscription on destroy.
 */
package com.zalvavik.whitelabel.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.zalvavik.whitelabel.R;
import com.zalvavik.whitelabel.api.APIConnector;
import com.zalvavik.whitelabel.component.model.MultiMap;
import com.zalvavik.whitelabel.component.model.ProjectionList;
import com.zalvavik.whitelabel.gtbase.GTListActivity;
import com.zalvavik.whitelabel.gtbase.GTListAdapter;
import com.zalvavik.whitelabel.gtbase.GTListFragment;
import com.zalvavik.whitelabel.ui.adapter.GalleryAdapter;
import com.zalvavik.whitelabel.ui.exception.NegligentParentException;

import java.util.Iterator;
import java.util.List;

/**
 * Completions (claims) of a scope, optionally narrowed to a subscope, as a feed
 * (CompletionListFragment) or as a photo gallery (GalleryFragment). The feed's photos option
 * switches to the gallery; launched with photos true the gallery shows first.
 */
public class CompletionListActivity extends GTListActivity {

	private static final String SUBSCOPE_TYPE = "list.subscopeType";
	private static final String SUBSCOPE_ID = "list.subscopeId";
	private static final String PHOTOS = "list.photos";

	private static final int LIST = 0;
	private static final int GALLERY = 1;

	protected APIConnector.ListScope subscopeType;
	protected String subscopeId;

	public static Bundle generateParameterBundle(APIConnector.ListScope scopeType, String scopeId, boolean photos) {
		Bundle params = GTListActivity.generateParameterBundle(scopeType, scopeId);
		params.putBoolean(PHOTOS, photos);
		return params;
	}

	/**
	 * Claims of the scope within the subscope, e.g. a user's claims in one project.
	 */
	public static Bundle generateParameterBundle(APIConnector.ListScope scopeType, String scopeId, APIConnector.ListScope subscopeType, String subscopeId) {
		Bundle params = GTListActivity.generateParameterBundle(scopeType, scopeId);
		params.putSerializable(SUBSCOPE_TYPE, subscopeType);
		params.putString(SUBSCOPE_ID, subscopeId);
		return params;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Checking savedInstanceState keeps a recreated screen on the fragment it was showing,
		// instead of forcing the gallery again. When the gallery is shown here, showFragment sets
		// the title.
		if (savedInstanceState == null && getIntent().getBooleanExtra(PHOTOS, false)) {
			showFragment(GALLERY);
		} else if (title == null) {
			setABTitle(getString(R.string.option_topic_activity));
		}
	}

	@Override
	protected void setupFragments(FragmentManager fm) {
		super.setupFragments(fm);
		setContentView(R.layout.completion_list);

		// The slots follow the LIST and GALLERY constants, which showFragment receives as its
		// index.
		fragments = new Fragment[2];
		fragments[LIST] = fm.findFragmentById(R.id.frgCompletionList);
		fragments[GALLERY] = fm.findFragmentById(R.id.frgCompletionGallery);
	}

	@Override
	public void showFragment(int index, boolean addToBackStack, boolean allowStateLoss) {
		super.showFragment(index, addToBackStack, allowStateLoss);
		// Setting the title after the base switch keeps it in step with the visible fragment:
		// index 1 gives option_photos, and any other index gives option_topic_activity.
		setABTitle(getString((index == GALLERY) ? R.string.option_photos : R.string.option_topic_activity));
	}

	@Override
	protected boolean unpackParamBundle(Bundle bundle) {
		// When the base rejects the bundle, the subscope is not read. A key missing from the
		// bundle leaves its field unchanged.
		if (!super.unpackParamBundle(bundle)) {
			return false;
		}
		if (bundle.containsKey(SUBSCOPE_TYPE)) {
			subscopeType = (APIConnector.ListScope) bundle.getSerializable(SUBSCOPE_TYPE);
		}
		if (bundle.containsKey(SUBSCOPE_ID)) {
			subscopeId = bundle.getString(SUBSCOPE_ID);
		}
		return true;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Null values are not written, so after recreation containsKey fails and the field stays
		// null.
		if (subscopeType != null) {
			outState.putSerializable(SUBSCOPE_TYPE, subscopeType);
		}
		if (subscopeId != null) {
			outState.putString(SUBSCOPE_ID, subscopeId);
		}
	}

	@Override
	public void onListItemSelected(MultiMap data) throws NegligentParentException {
		throw new NegligentParentException();
	}

	public APIConnector.ListScope getSubscopeType() {
		return subscopeType;
	}

	public String getSubscopeId() {
		return subscopeId;
	}

	/**
	 * The claims of the host's scope that have a photo, three to a row; a tap opens the completion.
	 */
	public static class GalleryFragment extends GTListFragment {

		private static final int PHOTOS_PER_ROW = 3;

		@Override
		protected String[] getDataProjectionArray() {
			return getStringArray(R.array.projection_get_claim_gallery);
		}

		@Override
		protected String getDefaultEmptyText() {
			return getString(R.string.txt_empty_claim);
		}

		@Override
		protected int getDefaultItemLimit() {
			return getResources().getInteger(R.integer.setting_itemlimit_claims);
		}

		@Override
		protected boolean getData() {
			boolean run = super.getData();
			if (run) {
				CompletionListActivity cListParent = (CompletionListActivity) parent;
				// Both subscope values must be set; with either one missing, the whole scope's
				// claim list is requested.
				if (cListParent.getSubscopeType() != null && cListParent.getSubscopeId() != null) {
					api.getClaimListWithSubscope(cListParent.getScopeType(), cListParent.getScopeId(), cListParent.getSubscopeType(), cListParent.getSubscopeId(), true);
				} else {
					api.getClaimList(cListParent.getScopeType(), cListParent.getScopeId());
				}
			}
			return run;
		}

		/**
		 * Claims without a large image are left out before the page is shown.
		 */
		@Override
		public void displayData(MultiMap data) {
			// Removing entries changes the list inside data before the base displays it. For
			// example, if 10 claims come back and 3 have an empty large-image value, 7 are shown.
			List<MultiMap> claims = data.getList(getString(R.string.key_list));
			if (claims != null) {
				// Entry 3 of the gallery projection is the large image (GalleryAdapter.IMG_LRG).
				final String imageKey = new ProjectionList(getDataProjectionArray()).get(3);
				for (Iterator<MultiMap> it = claims.iterator(); it.hasNext(); ) {
					if (TextUtils.isEmpty(it.next().getString(imageKey))) {
						it.remove();
					}
				}
			}
			super.displayData(data);
		}

		@Override
		protected GTListAdapter getNewAdapter(List<MultiMap> list) {
			// subscribeToEvents here is matched by unsubscribeFromEvents in onDestroy.
			GalleryAdapter adapter = new GalleryAdapter(parent, R.layout.gallery_item, list, getDataProjectionArray(), this, PHOTOS_PER_ROW);
			adapter.subscribeToEvents();
			return adapter;
		}

		/**
		 * Taps are handled in onClick through the image's tag, so list selection does nothing.
		 */
		@Override
		protected void onListItemSelected(MultiMap item) {
		}

		@Override
		public void onClick(View v) {
			super.onClick(v);
			if (v.getId() == R.id.imgGalleryItem) {
				int claimId = (Integer) v.getTag(R.id.key_id);
				// The claim id is read from the image's key_id tag. An id of 0 or less opens
				// nothing.
				if (claimId > 0) {
					gotoActivity(CompletionProfileActivity.class, CompletionProfileActivity.generateParameterBundle(String.valueOf(claimId)));
				}
			}
		}

		@Override
		public void onDestroy() {
			// The adapter can be null when no page was ever loaded, so it is checked before
			// unsubscribing.
			GalleryAdapter adapter = getTypedListAdapter();
			if (adapter != null) {
				adapter.unsubscribeFromEvents();
			}
			super.onDestroy();
		}
	}
}
