package com.zalvavik.whitelabel.gtbase;

import android.os.Bundle;
import android.view.View;

import com.zalvavik.whitelabel.api.API;
import com.zalvavik.whitelabel.component.App;
import com.zalvavik.whitelabel.component.callback.DataUpdateHandler;
import com.zalvavik.whitelabel.component.callback.GTDataUpdatable;
import com.zalvavik.whitelabel.component.model.MultiMap;
import com.zalvavik.whitelabel.component.model.ProjectionList;
import com.zalvavik.whitelabel.exception.GTException;
import com.zalvavik.whitelabel.session.AppSession;

import java.io.Serializable;

/**
 * GTDataActivity is an activity that deals with the common behavior of retrieval of data.
 *
 * Within the derived class, these are the key steps taken based on lifecycle event:
 * <ul>
 *     <li>{@code onCreate}: Setup the handler, API client, and config field.</li>
 *     <li>{@code onResume}: Triggers calling of data if login status is fulfilled.</li>
 *     <li>{@code onSaveInstanceState}: Serializes data from displayed result.</li>
 *     <li>
 *         {@code displayData}: Processes data by showing them on views or any other preferred
 *         visual element
 *     </li>
 * </ul>
 */

public abstract class GTDataActivity extends GTDetailActivity
	implements GTDataUpdatable, View.OnClickListener {

	protected MultiMap data;
	protected ProjectionList fields;
	protected DataUpdateHandler handler;
	protected API api;
	protected boolean fetchNow = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		int id = getContentViewResourceId();
		// A resource id of 0 means the subclass sets its own content view.
		if (id != 0) setContentView(id);

		handler = new DataUpdateHandler(this);
		// Projection and session choice are read once here; later changes to useSession have no
		// effect on this client.
		api = new API(handler, getDataProjectionArray(), useSession());
		fields = new ProjectionList(getDataProjectionArray());

		// A fetch is attempted only when nothing could be restored; restored data is displayed at
		// once.
		if (savedInstanceState == null || !restoreFromSavedState(savedInstanceState)){
			fetchNow = getData();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		handler.onResume();
		// Retries on every resume until a fetch condition has been met, e.g. after the user logs
		// in. Once fetchNow is true it is never reset here.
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
		// Under the key "data", the same key that restoreFromSavedState reads.
		if (dataMap != null) { outState.putSerializable("data", dataMap); }
	}

	protected MultiMap prepareSavedDataMap(){
		return data;
	}

	protected boolean restoreFromSavedState(Bundle savedInstanceState){
		boolean restored = false;
		Serializable savedData = savedInstanceState.getSerializable("data");
		if (savedData != null && savedData instanceof MultiMap) {
			displayData((MultiMap)savedData);
			restored = true;
		}
		return restored;
	}

	protected boolean getData() {
		boolean fetchData = false;
		// Without a session a fetch is always allowed; with one, only while logged in.
		if (!api.isUseSession()){ fetchData = true; }
		else if (AppSession.isLoggedIn()){ fetchData = true; }
		return fetchData;
	}

	@Override
	public void displayData(MultiMap dataMap) {
		// Null results are ignored, so earlier data and the loading view are left in place.
		if (dataMap == null){ return; }
		this.data = dataMap;
		stopLoadingAnimation();
	}

	@Override
	public void handleException(Exception e) {
		App.resolveException(GTException.wrapException(e));
	}

	@Override
	public void handleAPIError(int code, String msg){
		App.resolveAPIError(code, msg);
	}

	protected abstract int getContentViewResourceId();
	protected abstract String[] getDataProjectionArray();
	protected boolean useSession(){
		return true;
	}

}
