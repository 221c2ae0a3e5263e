/*
 * Hosts ProjectSearchFragment together with a search text field whose every edit is copied into
 * static keywords. The fragment reads these keywords when its search button triggers a refresh. A
 * system search intent sets the keywords too and refreshes the fragment. Destroying the activity
 * turns off the adapter's static search-header flag, which the fragment turns on.
 */
package com.zalvavik.whitelabel.ui;

import android.app.SearchManager;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.zalvavik.whitelabel.R;
import com.zalvavik.whitelabel.api.APIConnector;
import com.zalvavik.whitelabel.component.model.MultiMap;
import com.zalvavik.whitelabel.gtbase.GTListActivity;
import com.zalvavik.whitelabel.session.AppSession;
import com.zalvavik.whitelabel.ui.adapter.ProjectAdapter;
import com.zalvavik.whitelabel.ui.exception.NegligentParentException;

public class ProjectSearchActivity extends GTListActivity {

	/**
	 * Static, so the last query is shared by every instance and prefills the field of a new one.
	 */
	protected static String keywords;
	protected String type = null;
	private static final String KEY_KEYWORDS = "keywords";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The project_search layout must already be in place here, or the field lookup returns
		// null.
		final EditText etProjectSearch = (EditText) findViewById(R.id.etProjectSearch);
		etProjectSearch.setText(keywords);
		etProjectSearch.addTextChangedListener(new TextWatcher() {
			public void afterTextChanged(Editable s) {
				// Editing only updates keywords; no request is made until a refresh.
				keywords = etProjectSearch.getText().toString();
			}
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
		});
	}

	/**
	 * Populates the parameter bundle used for creating the activity
	 *
	 * @return the filled in bundle
	 */

	public static Bundle generateParameterBundle(String keywords) {
		// Only keywords are stored, with no scope entries.
		Bundle param = new Bundle();
		param.putString(KEY_KEYWORDS, keywords);
		return param;
	}

	@Override
	protected boolean unpackParamBundle(Bundle paramBundle) {
		if (!super.unpackParamBundle(paramBundle)) {
			return false;
		}

		if (paramBundle.containsKey(KEY_KEYWORDS)) {
			keywords = paramBundle.getString(KEY_KEYWORDS);
		}
		return true;
	}

	@Override
	protected void setupFragments(FragmentManager fragManager) {
		super.setupFragments(fragManager);

		setContentView(R.layout.project_search);
	}

	@Override
	public void onListItemSelected(MultiMap listItem)
			throws NegligentParentException {
		// This class either spans other activities or gets overwritten.
		throw new NegligentParentException();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		handleIntent(intent);

		Fragment listFrag = getSupportFragmentManager().findFragmentById(R.id.bundleFrgList);
		// The instanceof test also covers a missing fragment.
		if (listFrag instanceof ProjectSearchFragment) {
			((ProjectSearchFragment) listFrag).refresh();
		}
	}

	private void handleIntent(Intent intent) {
		if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
			keywords = intent.getStringExtra(SearchManager.QUERY);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {

		super.onSaveInstanceState(outState);
		if (keywords != null) {
			outState.putString(KEY_KEYWORDS, keywords);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);

		if (getScopeType() == APIConnector.ListScope.USER) {
			// Inflate the menu; this adds items to the action bar if it is
			// present.
			getMenuInflater().inflate(R.menu.menu_project_list, menu);
		}
		return (getScopeType() == APIConnector.ListScope.USER);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
			// Only the projects search item is handled here; other ids fall through to the base
			// class.
			case R.id.option_search_projects:
				onSearchRequested();
				return true;
			case R.id.option_logout:
				AppSession.logout(this);
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void onDestroy() {
		// The header flag is static, so it is reset here to keep later ProjectAdapter lists free
		// of the search header.
		ProjectAdapter.showSearchHeader = false;
		super.onDestroy();
	}

	public String getKeywords() {
		return keywords;
	}

	public void setKeywords(String query) {
		keywords = query;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
}
