/*
 * A ChallengeHeaderListFragment with its header switched off: hasHeader is false, and every header
 * hook returns 0 or null or does nothing.
 */
package com.zalvavik.whitelabel.ui;

import com.zalvavik.whitelabel.component.model.MultiMap;

public class ChallengeListHeaderListFragment extends ChallengeHeaderListFragment {

	@Override
	protected boolean hasHeader() {
		return false;
	}

	@Override
	public int getHeaderLayoutId() {
		return 0;
	}

	@Override
	public int getHeaderLayoutElementId() {
		return 0;
	}

	@Override
	public MultiMap getHeaderListInitialData() {
		return null;
	}

	@Override
	public String[] getHeaderDataProjectionArray() {
		return null;
	}

	@Override
	public void displayHeaderData(MultiMap data) {
	}
}
