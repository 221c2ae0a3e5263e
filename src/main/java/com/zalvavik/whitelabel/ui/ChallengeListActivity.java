/*
 * Shows a challenge list in one of four modes: a keyword search, the current user's accepts,
 * bookmarks, or a plain scoped list. The static generateParameterBundle* methods build the launch
 * bundles, and unpackParamBundle reads their flags and keywords back. A search is detected in
 * onCreate from the launching intent, and onNewIntent reloads the list for a new query. onCreate
 * picks the action bar title from the mode, and onSaveInstanceState writes the flags and keywords
 * under the same keys that unpackParamBundle reads.
 */
package com.zalvavik.whitelabel.ui;

import android.app.SearchManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import androidx.fragment.app.FragmentManager;

import com.zalvavik.whitelabel.R;
import com.zalvavik.whitelabel.api.APIConnector.ListScope;
import com.zalvavik.whitelabel.component.App;
import com.zalvavik.whitelabel.component.model.MultiMap;
import com.zalvavik.whitelabel.gtbase.GTListActivity;
import com.zalvavik.whitelabel.gtbase.GTListFragment;
import com.zalvavik.whitelabel.session.AppSession;
import com.zalvavik.whitelabel.ui.exception.NegligentParentException;

public class ChallengeListActivity extends GTListActivity {

	/**
	 * These keys are shared by the bundle builders, unpackParamBundle and onSaveInstanceState, so
	 * a rename has to stay consistent across all three.
	 */
	private static final String KEY_KEYWORDS = "keywords";
	private static final String KEY_ACCEPTS = "accepts";
	private static final String KEY_BOOKMARKS = "bookmarks";

	/**
	 * Stays null unless an intent, a parameter bundle or setKeywords supplies it.
	 */
	protected String keywords = null;
	protected boolean isSearch = false;
	protected boolean isAccepts = false;
	protected boolean isBookmarks = false;
	/**
	 * Static, so a title set here is shared by every instance and stays until it is set again;
	 * when non-null it titles the lists that are not a search, accepts or bookmarks list.
	 */
	protected static String topicTitle = null;

	/**
	 * Only the accepts list reports a screen name; every other mode returns null.
	 */
	@Override
	protected String getAnalyticsScreenName() {
		if (isAccepts()) {
			return getString(R.string.analytics_key_view_todo);
		}
		return null;
	}

	@Override
	public void onCreate(Bundle savedInstanceState ) {
		super.onCreate( savedInstanceState );
		Intent intent = getIntent();
		// Two routes lead to search mode: the system search intent, or any intent whose extras
		// hold "searchKey".
		if (Intent.ACTION_SEARCH.equals(intent.getAction())
				|| (intent.getExtras() != null && intent.getExtras().containsKey("searchKey"))) {
			isSearch = true;

			// When the action is ACTION_SEARCH, its query wins even if a "searchKey" extra is also
			// present.
			if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
				keywords = intent.getStringExtra(SearchManager.QUERY);
			} else {
				keywords = intent.getExtras() != null ? intent.getExtras().getString("searchKey"): "";
			}

			// A search always runs over the whole app bundle, replacing whatever scope the
			// parameter bundle set, and shows the keywords as the title.
			setScopeType(ListScope.BUNDLE);
			setScopeId(String.valueOf(App.getBundleId()));
			setABTitle(keywords);
		}

		// The accepts and bookmarks titles are set after the search title and replace it. For
		// example, a search launched with the accepts flag ends up titled title_accepts.
		if( isAccepts() )
			setABTitle( getString(R.string.title_accepts) );
		else if( isBookmarks() )
			setABTitle( getString( R.string.title_bookmarks ) );

		if( topicTitle != null && !isSearch && !isAccepts() && !isBookmarks() )
			setABTitle( topicTitle );
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// A new search reaches this singleTop screen here: its keywords and title replace the old
		// ones and the list reloads with them.
		if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
			keywords = intent.getStringExtra(SearchManager.QUERY);
			setABTitle(keywords);
		}
		((GTListFragment) getSupportFragmentManager().findFragmentById(R.id.frgContent)).refresh();
	}

	public static void setTopicTitle(String title ){
		topicTitle = title;
	}

	/**
	 * Accepts are always listed in the current user's scope.
	 */
	public static Bundle generateParameterBundleForAccepts() {
		Bundle b = GTListActivity.generateParameterBundle(ListScope.USER, AppSession.curUserId());
		b.putBoolean(KEY_ACCEPTS, true);
		return b;
	}

	public static Bundle generateParameterBundleForBookmarks(ListScope scopeType, String scopeId) {
		Bundle b = GTListActivity.generateParameterBundle(scopeType, scopeId);
		b.putBoolean(KEY_BOOKMARKS, true);
		return b;
	}

	/**
	 * Keywords passed this way do not switch on search mode; only onCreate or setSearch sets
	 * isSearch.
	 */
	public static Bundle generateParameterBundle(ListScope scopeType, String scopeId, String keywords) {
		Bundle b = GTListActivity.generateParameterBundle(scopeType, scopeId);
		b.putString(KEY_KEYWORDS, keywords);
		return b;
	}


	@Override
	protected boolean unpackParamBundle(Bundle b){
		// The base class decides first whether the bundle is usable; if it rejects the bundle,
		// none of this class's fields are touched.
		if(!super.unpackParamBundle(b)) return false;

		// getBoolean yields false when the key is absent, so a bundle from the plain builder
		// leaves both modes off.
		isAccepts = b.getBoolean(KEY_ACCEPTS);
		isBookmarks = b.getBoolean( KEY_BOOKMARKS );
		// Without the key, keywords keep their current value instead of being reset to null.
		if( b.containsKey(KEY_KEYWORDS))
			keywords = b.getString(KEY_KEYWORDS);

		return true;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		// Only search mode inflates the menu with the search option. Returning false tells Android
		// not to show a menu at all.
		if (isSearch) {
			MenuInflater inflater = getMenuInflater();
			inflater.inflate(R.menu.menu_project, menu);
		}
		return isSearch;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int itemId = item.getItemId();
		if (itemId == R.id.option_search_challenges) {
			// Opens the system search UI; a query submitted there comes back as an ACTION_SEARCH
			// intent.
			onSearchRequested();
			return true;

		} else {
			return super.onOptionsItemSelected(item);
		}
	}


	@Override
	protected void onSaveInstanceState(Bundle outState ) {
		super.onSaveInstanceState(outState);
		outState.putBoolean(KEY_ACCEPTS,	isAccepts);
        outState.putBoolean(KEY_BOOKMARKS, isBookmarks);
		// Keywords are written only when set; a missing key later leaves the field untouched in
		// unpackParamBundle.
		if (keywords != null) outState.putString(KEY_KEYWORDS, keywords);
	}


	/**
	 * Runs the base fragment setup first, then installs this screen's layout.
	 */
	@Override
	protected void setupFragments( FragmentManager fragMgr) {
		super.setupFragments( fragMgr );
		setContentView( R.layout.challenge_list );
	}


	/**
	 * Row selection is not handled at the activity level and always throws.
	 */
	@Override
	public void onListItemSelected(MultiMap data ) throws NegligentParentException {
		throw new NegligentParentException();
	}


	public String getKeywords() {
		return keywords;
	}


	public void setKeywords(String keywords) {
		this.keywords = keywords;
	}


	public boolean isSearch() {
		return isSearch;
	}


	public void setSearch(boolean isSearch) {
		this.isSearch = isSearch;
	}


	public boolean isAccepts() {
		return isAccepts;
	}


	public void setAccepts(boolean isAccepts) {
		this.isAccepts = isAccepts;
	}


	public boolean isBookmarks() {
		return isBookmarks;
	}


	public void setBookmarks(boolean isBookmarks) {
		this.isBookmarks = isBookmarks;
	}
}
