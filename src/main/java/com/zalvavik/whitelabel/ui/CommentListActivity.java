/*
 * Hosts a comment list, using the list scope that the GTListActivity base class holds. That scope
 * sets both the analytics screen name and whether the title is replaced. Row selection is not
 * handled here and always throws.
 */
package com.zalvavik.whitelabel.ui;

import android.os.Bundle;

import androidx.fragment.app.FragmentManager;

import com.zalvavik.whitelabel.R;
import com.zalvavik.whitelabel.api.APIConnector;
import com.zalvavik.whitelabel.component.model.MultiMap;
import com.zalvavik.whitelabel.gtbase.GTListActivity;
import com.zalvavik.whitelabel.ui.exception.NegligentParentException;

public class CommentListActivity extends GTListActivity {

	@Override
	protected String getAnalyticsScreenName() {
		// Only challenge and completion comment lists report a screen name; other scopes, and a
		// list without a scope, return null.
		if (getScopeType() == null) return null;
		switch (getScopeType()) {
			case CHALLENGE:
				return getString(R.string.analytics_key_view_challenge_comments);
			case CLAIM:
				return getString(R.string.analytics_key_view_completion_comments);
			default:
				return null;
		}
	}

	@Override
	public void onCreate( Bundle savedInstanceState ) {
		super.onCreate( savedInstanceState );
		// Only the GAME scope keeps the base title. A missing scope is not GAME, so it also gets
		// title_comments.
		if( getScopeType() != APIConnector.ListScope.GAME )
			setABTitle( getResources().getString(R.string.title_comments) );
	}

	@Override
	protected void setupFragments( FragmentManager fragMgr) {
		super.setupFragments( fragMgr );
		// The layout is installed after the base fragment setup has run.
		setContentView( R.layout.comment_list );
	}

	@Override
	public void onListItemSelected(MultiMap data ) throws NegligentParentException {
		throw new NegligentParentException();
	}
}
