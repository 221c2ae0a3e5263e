package com.zalvavik.whitelabel.gtbase;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.FragmentManager;

import com.zalvavik.whitelabel.R;
import com.zalvavik.whitelabel.ui.LoadingFragment;

/**
 * An {@code GTDetailActivity} is a high level activity that relies mainly on passed data through
 * intent or savedInstanceState to setup the view for the detail information.
 *
 * Note also that the common things handled here are:
 * <ul>
 *     <li>Title Bar</li>
 *     <li>Passed Data</li>
 *     <li>Loading view (if any)</li>
 * </ul>
 *
 * The loading view is expected to be a {@link LoadingFragment} with the id {@code frgLoading}
 * in the layout.
 */

public abstract class GTDetailActivity extends GTBaseActivity {

	private String objectId;
	private String title;

	public static Bundle generateParameterBundle(String objectId) {
		return generateParameterBundle(objectId, false);
	}

	public static Bundle generateParameterBundle(String data, boolean isTitle) {
		// With isTitle true, data is taken as the title and no objectId is stored, so
		// unpackParamBundle rejects the bundle.
		if (isTitle){ return generateParameterBundle(null, data); }
		return generateParameterBundle(data, null);
	}

	public static Bundle generateParameterBundle(String objectId, String title) {
		Bundle params = new Bundle();
		if (objectId != null) { params.putString("activity.objectId", objectId); }
		if (title != null) { params.putString("activity.title", title); }
		return params;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The saved state takes priority; the intent extras are used only when the state holds no
		// objectId.
		boolean paramStatus = unpackParamBundle(savedInstanceState);
		if (!paramStatus){ paramStatus = unpackParamBundle(getIntent().getExtras()); }

		ActionBar ab = getSupportActionBar();
		if (ab != null){
			ab.setDisplayHomeAsUpEnabled(true);
			ab.setDisplayShowTitleEnabled(true);
			// The title is applied only if unpacking found one.
			if (title != null){ setABTitle(title, ab); }
		}
	}

	protected boolean unpackParamBundle(Bundle param){
		// An objectId is required; a bundle with only a title is treated as having no parameters.
		if (param == null || !param.containsKey("activity.objectId")){ return false; }
		else { objectId = param.getString("activity.objectId"); }

		if (param.containsKey("activity.title")){
			title = param.getString("activity.title");
		}

		return true;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (objectId != null) { outState.putString("activity.objectId", objectId); }
		if (title != null) { outState.putString("activity.title", title); }
	}

	public String getObjectId() {
		return objectId;
	}

	public void setObjectId(String objectId) {
		this.objectId = objectId;
	}

	public void setABTitle(String title){
		setABTitle(title, getSupportActionBar());
	}

	public void setABTitle(String title, ActionBar ab) {
		if (ab == null){ return; }
		// The title is stored only when an action bar exists, so it is saved only if it was shown.
		this.title = title;
		ab.setTitle(title);
	}

	protected void stopLoadingAnimation() {
		FragmentManager fragmentManager = getSupportFragmentManager();
		LoadingFragment loadingFragment
			= (LoadingFragment)fragmentManager.findFragmentById(R.id.frgLoading);
		if (loadingFragment != null) {
			// Hidden, not removed, so the fragment stays in the manager; commit() throws if called
			// after the state has been saved.
			fragmentManager.beginTransaction().hide(loadingFragment).commit();
		}
	}

	/** The home (up) button closes the activity. */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() != android.R.id.home) {
			return super.onOptionsItemSelected(item);
		}
		finish();
		return true;
	}

}
