/*
 * Hosts the notification list layout after the base fragment setup. Selecting a row here always
 * throws NegligentParentException, so routing is left to NotificationListFragment.
 */
package com.zalvavik.whitelabel.ui;

import androidx.fragment.app.FragmentManager;

import com.zalvavik.whitelabel.R;
import com.zalvavik.whitelabel.component.model.MultiMap;
import com.zalvavik.whitelabel.gtbase.GTListActivity;
import com.zalvavik.whitelabel.ui.exception.NegligentParentException;

/**
 * Activity containing a list of notifications for the current user
 */
public class NotificationListActivity extends GTListActivity {

	@Override
	protected String getAnalyticsScreenName() {
		return getString(R.string.analytics_key_view_notifications);
	}

	@Override
	protected void setupFragments(FragmentManager fm) {
		super.setupFragments(fm);

		// The layout is set only after the base setup has run.
		setContentView(R.layout.notification_list);
	}

	@Override
	public void onListItemSelected(MultiMap mmRow) throws NegligentParentException {
		// NO Parent
		throw new NegligentParentException();
	}

}
