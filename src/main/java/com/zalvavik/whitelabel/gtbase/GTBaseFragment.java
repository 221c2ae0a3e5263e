/*
 * Base fragment that keeps a typed reference to its host activity and uses it for analytics and
 * navigation. onAttach casts the host into parent. If the cast fails, it reports a UIException
 * through App and parent stays null. onActivityCreated sends this fragment's screen name only when
 * the host has no screen name of its own. Every gotoActivity overload funnels into the
 * four-argument form, which builds its Intent from parent, so navigation needs the fragment to be
 * attached.
 */
package com.zalvavik.whitelabel.gtbase;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.zalvavik.whitelabel.component.App;
import com.zalvavik.whitelabel.ui.exception.UIException;

/**
 * Zalvavik base for all fragments.
 *
 * The class handles the mapping from the fragment to the its parent activity
 * and sending analytics data.
 */
public abstract class GTBaseFragment extends Fragment implements View.OnClickListener {

	protected GTBaseActivity parent;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// A host that is not a GTBaseActivity ends in the catch below with parent still null,
			// which is why the analytics check tests parent first.
			parent = (GTBaseActivity) activity;
		} catch (ClassCastException e) {
			String errMsg = getClass() + ": Error while attaching to parent";
			App.resolveException(new UIException(errMsg, e));
		}
	}

	/**
	 * If the fragment is created by activity without any screen tracking, then record the
	 * fragment's screen name for analytics.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if (parent != null && TextUtils.isEmpty(parent.getAnalyticsScreenName())){
			App.sendAnalyticsScreenNameHit(getAnalyticsScreenName());
		}
	}

	/**
	 * Returns null by default; subclasses override it to supply the name that is sent when the
	 * host tracks no screen of its own.
	 */
	protected String getAnalyticsScreenName(){
		return null;
	}

	protected void gotoActivity(Class<? extends Activity> target){
		gotoActivity(target, null);
	}

	protected void gotoActivity(Class<? extends Activity> target, Bundle extras){
		gotoActivity(target, extras, false, 0);
	}

	protected void gotoActivity(Class<? extends Activity> target, int requestCode){
		gotoActivity(target, null, true, requestCode);
	}

	protected void gotoActivity(Class<? extends Activity> target, Bundle extras,
	                            boolean forResult, int requestCode){
		Intent i = new Intent(parent, target);
		if (extras != null) { i.putExtras(extras); }
		// The fragment's own startActivityForResult is used, so the result comes back to this
		// fragment's onActivityResult; requestCode matters only on this branch.
		if (forResult) { startActivityForResult(i, requestCode); }
		else { startActivity(i); }
	}

	protected String[] getStringArray(int id){
		return getResources().getStringArray(id);
	}

	protected String getQuantityString(int id, int quantity, Object... formatArgs){
		return getResources().getQuantityString(id, quantity, formatArgs);
	}

}
