/*
 * Lists users for a bundle or user scope, optionally narrowed by search keywords. Keywords come
 * from the launch extras or from an ACTION_SEARCH intent. A search delivered through onNewIntent
 * replaces them and refreshes the UserListFragment in frgUserList. The txtSearchQuery view shows
 * the current keywords and is hidden when there are none; UserListFragment reads them back through
 * getKeywords when it fetches data.
 */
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.zalvavik.whitelabel.R;
import com.zalvavik.whitelabel.api.APIConnector;
import com.zalvavik.whitelabel.component.model.MultiMap;
import com.zalvavik.whitelabel.gtbase.GTListActivity;
import com.zalvavik.whitelabel.ui.exception.NegligentParentException;
import com.zalvavik.whitelabel.util.ComponentUtil;

public class UserListActivity extends GTListActivity
{
    /**
     * Extra key under which keywords travel in the launch bundle.
     */
    private static final String KEY_KEYWORDS = "keywords";

    /**
     * Null until it is set from the extras, a search intent or setKeywords.
     */
    protected String keywords = null;

    @Override
    public void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Runs after the base onCreate so the search query view can be looked up; for a non-search
        // launch it only updates that view.
        handleIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        handleIntent(intent);

        // Refresh data in list fragment
        FragmentManager fm = getSupportFragmentManager();
        // Only a UserListFragment is refreshed, and it then fetches again with the new keywords.
        Fragment f = fm.findFragmentById(R.id.frgUserList);
        if (f != null && f instanceof UserListFragment)
            ((UserListFragment) f).refresh();
    }

    private void handleIntent(final Intent intent)
    {
        // Non-search intents leave the current keywords in place.
        if (Intent.ACTION_SEARCH.equals(intent.getAction()))
            keywords = intent.getStringExtra(SearchManager.QUERY);

        final TextView txtSearchQuery = findViewById(R.id.txtSearchQuery);
        // If the layout has no such view, the keywords are still stored but not shown.
        if (txtSearchQuery != null)
        {
            // Null and empty keywords both hide the label; "chess" shows it with that text.
            final boolean hasKeywords = !TextUtils.isEmpty(keywords);
            ComponentUtil.setVisibility(txtSearchQuery, hasKeywords ? View.VISIBLE : View.GONE);
            ComponentUtil.setText(txtSearchQuery, (hasKeywords ? keywords : ""));
        }
    }

    /**
     * Generate Bundle with necessary arguments.
     * @param scopeType The format to use in listing
     * @param scopeId The ID of a Bundle if scope is BUNDLE, or a @Nullable User ID
     *        otherwise
     * @param keywords Search keywords to apply to the list of items
     * @return A Bundle that can be passed as arguments to launch this Activity
     */
    public static Bundle generateParameterBundle(@NonNull final APIConnector.ListScope scopeType,
                                                 @Nullable final String scopeId,
                                                 @Nullable final String keywords)
    {
        final Bundle extras = GTListActivity.generateParameterBundle(scopeType, scopeId);
        // A null keywords value is still written, so the key is present and unpacks back to null.
        extras.putString(UserListActivity.KEY_KEYWORDS, keywords);
        return extras;
    }

    @Override
    protected boolean unpackParamBundle(@NonNull final Bundle extras)
    {
        if (!super.unpackParamBundle(extras)) return false;
        if (extras.containsKey(KEY_KEYWORDS))
            keywords = extras.getString(KEY_KEYWORDS);
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu)
    {
        super.onCreateOptionsMenu(menu);
        final MenuInflater mi = getMenuInflater();
        mi.inflate(R.menu.menu_search_users, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item)
    {
        final int id = item.getItemId();

        if (id == R.id.option_search_users)
        {
            // Opens the system search, whose query returns as an ACTION_SEARCH intent that
            // handleIntent reads.
            onSearchRequested();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onSaveInstanceState(final Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // Nothing is written when there are no keywords.
        if (keywords != null)
            outState.putString(KEY_KEYWORDS, keywords);
    }

    @Override
    protected void setupFragments(@NonNull FragmentManager fragmentManager)
    {
        super.setupFragments(fragmentManager);
        setContentView(R.layout.user_list);
    }

    @Override
    public void onListItemSelected(final MultiMap itemDetails) throws NegligentParentException
    {
        throw new NegligentParentException();
    }

    public String getKeywords()
    {
        return keywords;
    }

    public void setKeywords(String keywords)
    {
        this.keywords = keywords;
    }
}
