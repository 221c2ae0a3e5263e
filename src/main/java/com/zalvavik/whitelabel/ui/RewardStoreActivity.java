package com.zalvavik.whitelabel.ui;

import android.app.SearchManager;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.zalvavik.whitelabel.R;
import com.zalvavik.whitelabel.api.APIConnector;
import com.zalvavik.whitelabel.component.model.MultiMap;
import com.zalvavik.whitelabel.gtbase.GTListActivity;
import com.zalvavik.whitelabel.gtbase.GTListFragment;
import com.zalvavik.whitelabel.ui.exception.NegligentParentException;
import com.zalvavik.whitelabel.util.ComponentUtil;

/**
 * Store list that can be narrowed by search keywords; the close button on the search panel reopens
 * the store without them.
 */
public class RewardStoreActivity extends GTListActivity implements View.OnClickListener {
    private static final String KEY_KEYWORDS = "keywords";

    // Search keywords
    protected String keywords = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keywords and visibility of the search panel are derived from the launching intent on
        // first creation, and from the saved state after a recreation.
        handleIntent(savedInstanceState == null ? getIntent() : new Intent().putExtras(savedInstanceState));
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        // A search sent to the running activity arrives here, so the keywords are reapplied and
        // the list fragment reloads with them.
        handleIntent(intent);

        FragmentManager fm = getSupportFragmentManager();
        Fragment fragment = fm.findFragmentById(R.id.frgListStore);
        if (fragment != null && fragment instanceof GTListFragment) {
            ((GTListFragment)fragment).refresh();
        }
    }

    /**
     * Extras are unpacked first so a search query, when present, overrides any keywords from the
     * bundle.
     */
    private void handleIntent(Intent intent) {
        // Unpack extras bundle
        unpackParamBundle(intent.getExtras());

        // Check if this is a search result
        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            keywords = intent.getStringExtra(SearchManager.QUERY);
        }

        // Show search query panel, if searched
        boolean searched = !TextUtils.isEmpty(keywords);
        ComponentUtil.setVisibility(findViewById(R.id.ltSearchQuery), searched ? View.VISIBLE : View.GONE);
        ComponentUtil.setText((TextView) findViewById(R.id.txtSearchQuery), searched ? getString(R.string.txt_search_results, keywords) : "");
        // The close button listener is removed when not searching so a hidden button cannot
        // trigger a reset.
        ComponentUtil.setOnClickListener(findViewById(R.id.btnSearchClose), searched ? this : null);
    }

    /**
     * Generates a Bundle containing necessary parameters for {@link RewardStoreActivity}.
     *
     * @param scopeType The type of the scope of the store list.
     * @param scopeId The ID of the scope of the store list.
     * @param keywords The search keywords, or null if not searching.
     * @return A Bundle with the necessary parameters for {@link RewardStoreActivity}.
     */
    public static Bundle generateParameterBundle(APIConnector.ListScope scopeType, String scopeId, String keywords) {
        Bundle params = GTListActivity.generateParameterBundle(scopeType, scopeId);
        // A null keyword leaves the key absent, which unpackParamBundle reads back as null.
        if (keywords != null) {
            params.putString(KEY_KEYWORDS, keywords);
        }
        return params;
    }

    @Override
    protected boolean unpackParamBundle(Bundle params) {
        if (!super.unpackParamBundle(params)) return false;

        // Keywords are cleared when the key is missing, so a bundle without it never keeps earlier
        // keywords.
        keywords = params.containsKey(KEY_KEYWORDS) ? params.getString(KEY_KEYWORDS) : null;

        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_search_store, menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.option_search_store) {
            onSearchRequested();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Removing the key keeps a stale value out of the saved state when the search was closed.
        if (keywords != null) {
            outState.putString(KEY_KEYWORDS, keywords);
        } else {
            outState.remove(KEY_KEYWORDS);
        }
    }

    @Override
    protected String getAnalyticsScreenName() {
        return getString(R.string.analytics_key_view_project_rewards);
    }

    @Override
    protected void setupFragments(FragmentManager fragmentManager) {
        super.setupFragments(fragmentManager);
        setContentView(R.layout.reward_store_list);
    }

    @Override
    public void onListItemSelected(MultiMap selectedItem) throws NegligentParentException {
        // This Activity does not implement anything for onListItemSelected.
        // The ListFragment that should be receiving the events implements
        // its own method of handling invocations of onListItemSelected and
        // should *not* be rigged to raise those events to the parent Activity
        // under any sort of normal circumstances.
        throw new NegligentParentException();
    }

    public String getKeywords() {
        return keywords;
    }

    public void setKeywords(String keywords) {
        this.keywords = keywords;
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btnSearchClose) {
            // Reopening with null keywords starts the unfiltered store in the same scope.
            gotoActivity(RewardStoreActivity.class, generateParameterBundle(
                    getScopeType(), getScopeId(), null));
        }
    }
}
