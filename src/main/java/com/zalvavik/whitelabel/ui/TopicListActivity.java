/*
 * Hosts the topic list for a bundle or a user scope, carrying optional search keywords and
 * key/value filters in the launch Bundle. Callers build the extras with one of the
 * generateParameterBundle overloads. onCreate unpacks them before the base class starts, and the
 * filters can then be read through getFilters. The options menu and onResume both look up the
 * fragment in gameFrgList; when it is a TopicListFragment, they set menu groups from its data or
 * force its cards to refresh.
 */
package com.zalvavik.whitelabel.ui;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.zalvavik.whitelabel.R;
import com.zalvavik.whitelabel.api.APIConnector;
import com.zalvavik.whitelabel.component.App;
import com.zalvavik.whitelabel.component.model.MultiMap;
import com.zalvavik.whitelabel.constant.C;
import com.zalvavik.whitelabel.gtbase.GTListActivity;
import com.zalvavik.whitelabel.ui.exception.NegligentParentException;

import java.io.Serializable;
import java.util.Map;

public class TopicListActivity extends GTListActivity
{
    /**
     * Public alias of the category filter key, so callers can fill the filters map with it.
     */
    public static final String FILTER_CATEGORY = C.connection.url.filter.category;

    /**
     * Holds the last created options menu, or null when that menu had no visible items after
     * inflation.
     */
    public Menu menu;
    /**
     * Stays null unless the launch extras carried a "list.filters" entry.
     */
    protected Map<String, String> filters = null;

    @Override
    protected String getAnalyticsScreenName()
    {
        // Only the bundle and user scopes map to an analytics key; any other scope yields null.
        switch (getScopeType())
        {
            case BUNDLE: return getString(R.string.analytics_key_view_list_topics);
            case USER: return getString(R.string.analytics_key_view_user_topics);
            default: return null;
        }
    }

    @Override
    protected void setupFragments(@NonNull FragmentManager fragmentManager)
    {
        super.setupFragments(fragmentManager);
        setContentView(R.layout.list_topic);
    }

    /**
     * Generate Bundle with necessary arguments.
     * @param scopeType The format to use in listing
     * @param scopeId The ID of a Bundle if scope is BUNDLE, or a @Nullable User ID
     *        otherwise
     * @return A Bundle that can be passed as arguments to launch this Activity
     */
    public static Bundle generateParameterBundle(final APIConnector.ListScope scopeType,
                                                 final String scopeId)
    {
        return generateParameterBundle(scopeType, scopeId, null, null);
    }

    /**
     * Generate Bundle with necessary arguments.
     * @param scopeType The format to use in listing
     * @param scopeId The ID of a Bundle if scope is BUNDLE, or a @Nullable User ID
     *        otherwise
     * @param keywords Search keywords to apply to the list of items
     * @return A Bundle that can be passed as arguments to launch this Activity
     */
    public static Bundle generateParameterBundle(final APIConnector.ListScope scopeType,
                                                 final String scopeId,
                                                 final String keywords)
    {
        return generateParameterBundle(scopeType, scopeId, keywords, null);
    }

    /**
     * Generate Bundle with necessary arguments.
     * @param scopeType The format to use in listing
     * @param scopeId The ID of a Bundle if scope is BUNDLE, or a @Nullable User ID
     *        otherwise
     * @param filters Filter parameters to apply to the list.
     * @return A Bundle that can be passed as arguments to launch this Activity
     */
    public static Bundle generateParameterBundle(final APIConnector.ListScope scopeType,
                                                 final String scopeId,
                                                 final Map<String, String> filters)
    {
        return generateParameterBundle(scopeType, scopeId, null, filters);
    }

    /**
     * Generate Bundle with necessary arguments.
     * @param scopeType The format to use in listing
     * @param scopeId The ID of a Bundle if scope is BUNDLE, or a @Nullable User ID
     *        otherwise
     * @param keywords Search keywords to apply to the list of items
     * @param filters Filter parameters to apply to the list.
     * @return A Bundle that can be passed as arguments to launch this Activity
     */
    public static Bundle generateParameterBundle(final APIConnector.ListScope scopeType,
                                                 final String scopeId,
                                                 final String keywords,
                                                 final Map<String, String> filters)
    {
        // The filters map is stored only if it is Serializable. A HashMap passes the instanceof
        // check and lands under "list.filters". Null fails it, so the extras then hold just what
        // the base class put in.
        final Bundle extras = GTListActivity.generateParameterBundle(scopeType,
                scopeId, keywords);
        if (filters instanceof Serializable) extras.putSerializable("list.filters",
                (Serializable) filters);
        return extras;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState)
    {
        // The extras are unpacked before super.onCreate, so filters is already set while the base
        // onCreate runs.
        final Bundle extras = getIntent().getExtras();
        unpackParamBundle(extras);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected boolean unpackParamBundle(@NonNull final Bundle extras)
    {
        // A false result from the base unpack is passed straight back and the filters are left
        // untouched.
        if (!super.unpackParamBundle(extras)) return false;
        // The cast is unchecked; the value is expected to be the map that generateParameterBundle
        // wrote under the same key.
        if (extras.containsKey("list.filters")) filters = (Map<String, String>)
                extras.getSerializable("list.filters");
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu)
    {
        super.onCreateOptionsMenu(menu);

        final MenuInflater mi = getMenuInflater();
        mi.inflate(R.menu.menu_project, menu);

        // Get the current showing fragment
        final FragmentManager fm = getSupportFragmentManager();
        // Returning false here skips both the group visibility and the menu field update.
        if (fm == null) return false;
        final Fragment fragment = fm.findFragmentById(R.id.gameFrgList);

        // When no TopicListFragment is attached, the groups keep the visibility defined in the
        // inflated menu resource.
        if (fragment instanceof TopicListFragment)
        {
            // Show the category and referral groups depending on the fragment's data
            final TopicListFragment topicListFragment = (TopicListFragment) fragment;
            menu.setGroupVisible(R.id.mnuGrp_topic_categories,
                    topicListFragment.hasCategoriesList());
            // The referral group is shown only when the fragment has a project referral.
            menu.setGroupVisible(R.id.mnuGrp_refer_friend,
                    topicListFragment.getProjectReferral() != null);
        }

        // Keep the menu only if it has visible items
        if (menu.hasVisibleItems()) this.menu = menu;
        else this.menu = null;

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item)
    {
        // Every item is left to the base class to handle.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Returns null when no filters were passed in the launch extras.
     */
    public Map<String, String> getFilters()
    {
        return filters;
    }

    // We should never call this method
    @Override
    public void onListItemSelected(final MultiMap itemDetails) throws NegligentParentException
    {
        throw new NegligentParentException();
    }

    @Override
    public void onResume()
    {
        super.onResume();

        FragmentManager fm = getSupportFragmentManager();
        if (fm == null) return;
        Fragment f = fm.findFragmentById(R.id.gameFrgList);

        // Each resume forces the topic fragment to refresh its cards, so coming back from another
        // screen reloads them.
        if (f instanceof TopicListFragment)
        {
            TopicListFragment topicListFragment = (TopicListFragment) f;
            topicListFragment.forceRefreshCards();
        }
    }

    @Override
    public void onDestroy()
    {
        // Reset the contact email
        App.setContactEmail(null);
        super.onDestroy();
    }
}
