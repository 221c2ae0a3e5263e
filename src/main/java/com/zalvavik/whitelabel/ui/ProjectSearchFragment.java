/*
 * Searches projects for the host ProjectSearchActivity's keywords. A click on the search button
 * calls refresh, which reaches getData and then api.getProjectSearchList with the scope id and
 * keywords. Results always use the plain row layout with MASTER scope and turn on the adapter's
 * static search header. Selecting a result records the bundle in App and opens its topics, as the
 * project list does.
 */
package com.zalvavik.whitelabel.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.zalvavik.whitelabel.R;
import com.zalvavik.whitelabel.api.APIConnector;
import com.zalvavik.whitelabel.component.App;
import com.zalvavik.whitelabel.component.model.MultiMap;
import com.zalvavik.whitelabel.gtbase.GTListAdapter;
import com.zalvavik.whitelabel.gtbase.GTListFragment;
import com.zalvavik.whitelabel.ui.adapter.ProjectAdapter;
import com.zalvavik.whitelabel.util.ComponentUtil;

import java.util.List;

public class ProjectSearchFragment extends GTListFragment {

    @Override
    protected String[] getDataProjectionArray() {
        return getStringArray(R.array.projection_get_bundle_list);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The button listener is also attached in onCreateView; both attach this fragment, so a
        // click is handled once.
        final ImageButton btnProjectSearch = (ImageButton) ((ProjectSearchActivity) parent).findViewById(R.id.btnProjectSearch);
        if (btnProjectSearch != null) {
            btnProjectSearch.setOnClickListener(this);
        }
    }

    @Override
    protected String getDefaultLoadingText() {
        return getString(R.string.txt_loading);
    }

    @Override
    protected int getDefaultItemLimit() {
        return getResources().getInteger(R.integer.setting_itemlimit_bundles);
    }

    @Override
    protected boolean getData() {
        // refresh screen
        boolean gotData = super.getData();

        if (gotData) {

            //check if search view was shown, and after update status to hide
            resetQueryView();

            if (listParent != null) {
                // Searching projects for the current keywords
                api.getProjectSearchList(listParent.getScopeId(), ((ProjectSearchActivity)listParent).getKeywords());
            }
        }

        return gotData;
    }

    @Override
    protected GTListAdapter getNewAdapter(List<MultiMap> dataList) {
        // The flag stays true until ProjectSearchActivity is destroyed.
        ProjectAdapter.showSearchHeader = true;
        return new ProjectAdapter(parent,
                R.layout.project_list_item, dataList,
                getDataProjectionArray(), APIConnector.ListScope.MASTER);
    }

    @Override
    protected void onListItemSelected(MultiMap dataEntry) {
        String bundleId = dataEntry.getString(ProjectAdapter.ID);
        boolean isPrivate = dataEntry.getBoolean(ProjectAdapter.PRIVATE);
        // Sharing stays on only if it was on and this bundle is public.
        App.setSharingEnabled(App.isSharingEnabled() && !isPrivate);
        App.setIsInPrivateBundle(isPrivate);
        App.setBundleId(Integer.parseInt(bundleId));

        gotoActivity(TopicListActivity.class, TopicListActivity
                .generateParameterBundle(APIConnector.ListScope.BUNDLE, bundleId));
    }

    private void resetQueryView(){

        View view = (View) getView().getParent();
        if(view == null) return;

        ComponentUtil.setVisibility(view.findViewById(R.id.txtSearchQuery), View.GONE);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        ComponentUtil.setOnClickListener(parent.findViewById(R.id.btnProjectSearch), this);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onClick(View view){
        // The search button reloads with the current keywords; every other click goes to the base
        // handler.
        if(view.getId() == R.id.btnProjectSearch){
            refresh();
        } else {
            super.onClick(view);
        }
    }
}
