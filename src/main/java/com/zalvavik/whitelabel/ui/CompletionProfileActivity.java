/*
 * Shows one completion profile. setupFragments only sets the content layout and adds no fragments,
 * and the analytics screen name is fixed.
 */
package com.zalvavik.whitelabel.ui;

import androidx.fragment.app.FragmentManager;

import com.zalvavik.whitelabel.R;
import com.zalvavik.whitelabel.gtbase.GTDetailActivity;

public class CompletionProfileActivity extends GTDetailActivity {
	@Override
	protected String getAnalyticsScreenName() {
		return getString(R.string.analytics_key_view_completion_profile);
	}

	// activity lifecycle

	@Override
	protected void setupFragments(FragmentManager manager) {
		setContentView(R.layout.completion_profile_activity);
	}

}
