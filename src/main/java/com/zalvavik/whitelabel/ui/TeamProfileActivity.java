/*
 * Hosts a profile screen scoped to one team and keeps optional search keywords in a static field
 * shared by every instance. Keywords arrive from a search intent in onNewIntent or from a
 * parameter bundle, are saved with instance state, and are read and cleared through getKeywords
 * and setKeywords. generateParameterBundle copies the current value into the bundle for a new
 * screen.
 */
package com.zalvavik.whitelabel.ui;

import android.app.SearchManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.zalvavik.whitelabel.R;
import com.zalvavik.whitelabel.api.APIConnector;
import com.zalvavik.whitelabel.component.model.MultiMap;
import com.zalvavik.whitelabel.constant.C;
import com.zalvavik.whitelabel.gtbase.GTListActivity;
import com.zalvavik.whitelabel.ui.exception.NegligentParentException;

public class TeamProfileActivity extends GTListActivity{
	
	private static final String KEY_KEYWORDS = "keywords";
	/**
	 * Static, so a value set by one instance is seen by all others and stays until it is
	 * overwritten or cleared.
	 */
	protected static String keywords;
	
	public static Bundle generateParameterBundle( String teamID ) {
		Bundle params = GTListActivity.generateParameterBundle(APIConnector.ListScope.TEAM, teamID );
		// Copies whatever keywords are current at call time, possibly null, so a new profile
		// screen can inherit an earlier search.
		params.putString( KEY_KEYWORDS, keywords);
		
	    return params;
	}
	
	@Override
	protected String getAnalyticsScreenName() {
		return getString( R.string.analytics_key_view_team_profile );
	}
	
	@Override
	protected void setupFragments( FragmentManager fm ) {
		super.setupFragments( fm );
		setContentView( R.layout.team_players_list );
	}

	@Override
	public void onListItemSelected( MultiMap selected ) throws NegligentParentException {
		// Item selection is not handled by this activity; every call throws.
		throw new NegligentParentException();
	}
	
	@Override
	protected boolean unpackParamBundle( Bundle params ) {
		if( !super.unpackParamBundle(params) ) {
			return false;
		}
		
		// Keywords are replaced only when the key is present, so a bundle without it keeps the
		// existing static value.
		if( params.containsKey( KEY_KEYWORDS ) ) {
			keywords = params.getString( KEY_KEYWORDS );
		}
		
		return true;
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		
		handleIntent(intent);
		//be sure to refresh header with updated view parameters
		Fragment frgHeader = getSupportFragmentManager().findFragmentById( R.id.frgTeamProfile );
		// The header is refreshed only when it is a TeamProfileHeaderListFragment, after
		// handleIntent has updated the keywords.
		if( frgHeader instanceof TeamProfileHeaderListFragment ) {
			((TeamProfileHeaderListFragment)frgHeader).refresh();
		}
	}

	private void handleIntent(Intent intent) {
		// Any non-search intent leaves the keywords unchanged.
		if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
		      keywords = intent.getStringExtra(SearchManager.QUERY);
		}		
	}
	
	@Override
    protected void onSaveInstanceState( Bundle outState ) {
        super.onSaveInstanceState( outState );
        
        if( keywords != null ) {
        	outState.putString( KEY_KEYWORDS, keywords );
        }
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
		
		// The return value follows the flag, so when team search is off no search item is inflated
		// and false is returned.
		boolean showOption = C.optionsMenu.allowTeamSearch;
		if (showOption) {
			MenuInflater menuInflater = getMenuInflater();
	        menuInflater.inflate(R.menu.menu_search_users, menu);
		}
        return showOption;
    }

	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
	    if (item.getItemId() == R.id.option_search_users) {
		    onSearchRequested();
		    return true;
	    }
	    return super.onOptionsItemSelected(item);
	}

	public String getKeywords() {
		return keywords;
	}

	public void setKeywords(String keywords) {
		// Assigns the static field, so the change affects every instance.
		TeamProfileActivity.keywords = keywords;
	}	
}
