/*
 * Base fragment that loads data through an API client and keeps the result in data for display and
 * state saving. onAttach records a GTDetailActivity host so that displayData can hide its loading
 * view. onActivityCreated builds the DataUpdateHandler, API and ProjectionList from
 * getDataProjectionArray, then either restores saved data or decides whether to fetch. getData
 * only reports whether fetching is allowed (no session needed, or logged in) and its answer is
 * stored in fetchNow, so onResume and session-state changes retry until it returns true. The
 * handler follows onResume and onPause.
 */
package com.zalvavik.whitelabel.gtbase;

import android.app.Activity;
import android.os.Bundle;

import com.zalvavik.whitelabel.api.API;
import com.zalvavik.whitelabel.component.App;
import com.zalvavik.whitelabel.component.callback.DataUpdateHandler;
import com.zalvavik.whitelabel.component.callback.GTDataUpdatable;
import com.zalvavik.whitelabel.component.callback.SessionStateListener;
import com.zalvavik.whitelabel.component.model.MultiMap;
import com.zalvavik.whitelabel.component.model.ProjectionList;
import com.zalvavik.whitelabel.exception.GTException;
import com.zalvavik.whitelabel.session.AppSession;

import java.io.Serializable;

/**
 * GTDataFragment is a base derivation of {@link GTBaseFragment} that makes GETting data easier.
 *
 * This fragment does not perform attaching of views or using findViewById, but instead assumes
 * it is done by you.
 */
public abstract class GTDataFragment extends GTBaseFragment
	implements GTDataUpdatable, SessionStateListener {

	protected MultiMap data;
	protected ProjectionList fields;
	protected DataUpdateHandler handler;
	protected API api;
	protected boolean fetchNow = false;
	/**
	 * Set false after the first onActivityCreated and back to true in onDestroy, so a second
	 * onActivityCreated on the same instance before onDestroy skips the restore-or-fetch step.
	 */
	protected boolean isNewlyCreated = true;
	protected GTDetailActivity detailParent;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		if (parent instanceof GTDetailActivity){
			detailParent = (GTDetailActivity)parent;
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		handler = new DataUpdateHandler(this);
		api = new API(handler, getDataProjectionArray(), useSession());
		fields = new ProjectionList(getDataProjectionArray());
		// For example, a fresh fragment with no saved state asks getData here. A saved MultiMap is
		// displayed instead and fetchNow stays false, so onResume then calls getData.
		if (isNewlyCreated && (savedInstanceState == null || !restoreFromSavedState(savedInstanceState))) {
			fetchNow = getData();
		}
		isNewlyCreated = false;
	}

	@Override
	public void onResume() {
		super.onResume();
		handler.onResume();
		if (!fetchNow){ fetchNow = getData(); }
	}

	@Override
	public void onPause() {
		super.onPause();
		handler.onPause();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		MultiMap dataMap = prepareSavedDataMap();
		if (dataMap != null) { outState.putSerializable("data", dataMap); };
	}

	protected MultiMap prepareSavedDataMap(){
		return data;
	}

	protected boolean restoreFromSavedState(Bundle savedInstanceState){
		boolean restored = false;
		Serializable savedData = savedInstanceState.getSerializable("data");
		if (savedData instanceof MultiMap) {
			displayData((MultiMap)savedData);
			restored = true;
		}
		return restored;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		isNewlyCreated = true;
	}

	protected boolean getData() {
		boolean fetchData = false;
		if (!api.isUseSession()){ fetchData = true; }
		else if (AppSession.isLoggedIn()){ fetchData = true; }
		return fetchData;
	}

	@Override
	public void displayData(MultiMap dataMap) {
		if (dataMap == null){ return; }
		this.data = dataMap;

		// The loading view is hidden only when the host is a GTDetailActivity; other hosts keep
		// theirs.
		if (detailParent != null) { detailParent.stopLoadingAnimation(); }
	}

	@Override
	public void handleException(final Exception e) {
		App.resolveException(GTException.wrapException(e));
	}

	@Override
	public void handleAPIError(int code, String msg){
		App.resolveAPIError(code, msg);
	}

	@Override
	public void onSessionStateChange(AppSession.State state, Exception exception, AppSession.SessionType type){
		if (!fetchNow){ fetchNow = getData(); };
	}

	protected abstract String[] getDataProjectionArray();
	protected boolean useSession(){
		return true;
	}

}
