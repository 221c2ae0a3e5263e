/*
 * Hosts the team list and keeps its search keywords, which come from a search intent, the launch
 * bundle or saved state. A new search intent asks TeamListFragment to refresh. A receiver
 * registered in onCreate and unregistered in onDestroy listens for the team-create-enabled action
 * and adds a new-team menu option, either when the menu is created or straight into the stored
 * menu, with addTeamEnabled preventing a second copy. Choosing that option opens a popup web view
 * on the team create page; selecting a list item throws.
 */
package com.zalvavik.whitelabel.ui;

import android.app.SearchManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.zalvavik.whitelabel.R;
import com.zalvavik.whitelabel.api.APIConnector;
import com.zalvavik.whitelabel.component.App;
import com.zalvavik.whitelabel.component.model.MultiMap;
import com.zalvavik.whitelabel.constant.C;
import com.zalvavik.whitelabel.gtbase.GTListActivity;
import com.zalvavik.whitelabel.ui.exception.NegligentParentException;
import com.zalvavik.whitelabel.util.LogUtil;
import com.zalvavik.whitelabel.util.URLUtil;

import java.util.HashMap;

/**
 * List of teams, optionally filtered by search keywords.
 */
public class TeamListActivity extends GTListActivity {
	protected String keywords = null;
	private static final String KEY_KEYWORDS = "keywords";

	private boolean addTeamEnabled = false; //to know if new team option is visible in menu
	private AddTeamToggle addTeamToggle;
	/**
	 * The menu is kept so that the receiver can add the option after the menu has been created.
	 */
	private Menu menu;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Keywords from a search intent replace any value set earlier.
		handleIntent(getIntent());
		
		addTeamToggle = new AddTeamToggle();
		IntentFilter filter = new IntentFilter("com.zalvavik.TEAM_CREATE_ENABLED");
		// This registration is undone in onDestroy.
		registerReceiver(addTeamToggle, filter);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		handleIntent(intent);

		// The refresh lets the list query again with the new keywords; other fragment types are
		// left alone.
		Fragment teamListFragment = getSupportFragmentManager().findFragmentById(R.id.frgTeamList);
		if (teamListFragment instanceof TeamListFragment) {
			((TeamListFragment) teamListFragment).refresh();
		}
	}

	private void handleIntent(Intent intent) {
		// Intents that are not searches leave the keywords unchanged.
		if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
			this.keywords = intent.getStringExtra(SearchManager.QUERY);
		}
	}

	public static Bundle generateParameterBundle(APIConnector.ListScope listScope, String projectId, String keywords) {
		Bundle parameterBundle = GTListActivity.generateParameterBundle(listScope, projectId);
		// A null keyword still creates the key, so unpackParamBundle then sets keywords to null.
		parameterBundle.putString(KEY_KEYWORDS, keywords);
		return parameterBundle;
	}

	@Override
	protected boolean unpackParamBundle(Bundle bundle) {
		if (!super.unpackParamBundle(bundle)) {
			return false;
		}
		// When the key is absent, the current keywords are kept.
		if (bundle.containsKey(KEY_KEYWORDS)) {
			this.keywords = bundle.getString(KEY_KEYWORDS);
		}
		return true;
	}

	@Override
	public void onPause(){
		super.onPause();
	}

	@Override public void onDestroy(){ //unregister custom broadcast receiver on quit
		if(addTeamToggle != null){
			unregisterReceiver(addTeamToggle);
		}
		super.onDestroy();
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		// The search option depends on a build constant.
		boolean showSearch = C.optionsMenu.allowTeamSearch;
		if (showSearch) {
			getMenuInflater().inflate(R.menu.menu_search_teams, menu);
		}
		// An add team option enabled before the menu existed is added now.
		if (addTeamEnabled) {
			getMenuInflater().inflate(R.menu.menu_new_team, menu);
		}

		this.menu = menu;

		// The menu is shown even without team search, as the add team option may join it.
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		if (id == R.id.option_search_teams) {
			onSearchRequested();
			return true;
		} else if (id == R.id.option_new_team) {
			// Display webview to create team
			Bundle bundle = new Bundle();
			HashMap<String, Object> params = new HashMap<String, Object>();
			String title = "Team Invitation";
			bundle.putString("title", title);
			// The project id parameter is the app's bundle id.
			params.put(this.getString(R.string.webapi_url_param_project_id), App.getBundleId());
			String url = URLUtil.buildUrl(getString(R.string.web_url_https),
					getString(R.string.web_url_domain),
					getString(R.string.web_url_action_team_create), params);
			bundle.putString("url", url);
			// These extras are passed as they stand for the popup web view to read.
			bundle.putBoolean("useAuthorizationHeader", true);
			bundle.putBoolean("TEAMCREATE", true);
			LogUtil.log("Create Team URL", url);
			gotoActivity(PopupWebviewActivity.class, bundle);
			return true;
		}
		
		// Any other item is left to the base class.
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (keywords != null) {
			outState.putString(KEY_KEYWORDS, keywords);
		}
	}
	
	@Override
	protected void setupFragments(FragmentManager fragmentManager) {
		super.setupFragments(fragmentManager);

		// The layout is set after the base class has set up its fragments.
		setContentView(R.layout.team_list);
	}

	@Override
	public void onListItemSelected(MultiMap params) throws NegligentParentException {
		// This activity handles no item selection, so every call throws.
		throw new NegligentParentException();
	}

	public String getKeywords() {
		return keywords;
	}

	public void setKeywords(String keywords) {
		this.keywords = keywords;
	}

	private class AddTeamToggle extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			// The add team option is inflated into the saved menu at most once, and never removed
			// once shown; before the menu exists onCreateOptionsMenu adds it.
			if(intent.getExtras().getBoolean("addTeamEnabled")){ //turn on add team option
				if(!addTeamEnabled){
					addTeamEnabled = true; //prevent duplicates
					if (menu != null) getMenuInflater().inflate(R.menu.menu_new_team, menu);
				}
			}
		}
	}
}
