/*
 * Fills a list with bundles from the API, choosing the request from the parent's scope, the host
 * activity and master mode. When the parent holds keywords, it shows a "search results" label and
 * then clears the keywords, so the label appears once per search. Selecting a bundle records its
 * privacy and id in App and opens TopicListActivity scoped to that bundle.
 */
package com.zalvavik.whitelabel.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.zalvavik.whitelabel.R;
import com.zalvavik.whitelabel.api.APIConnector;
import com.zalvavik.whitelabel.component.App;
import com.zalvavik.whitelabel.component.model.MultiMap;
import com.zalvavik.whitelabel.gtbase.GTListAdapter;
import com.zalvavik.whitelabel.gtbase.GTListFragment;
import com.zalvavik.whitelabel.ui.adapter.ProjectAdapter;
import com.zalvavik.whitelabel.util.ComponentUtil;

import java.util.List;

public class ProjectListFragment extends GTListFragment {

    @Override
    protected String[] getDataProjectionArray() {
        return getStringArray(R.array.projection_get_bundle_list);
    }

    @Override
    protected String getDefaultEmptyText() {
        View parentView = (View) getView().getParent();

        // The search label's visibility, set by displayQuery and resetQueryView, decides between
        // the empty-bundles text and the empty-search text.
        if(parentView == null || parentView.findViewById(R.id.txtSearchQuery) == null || parentView.findViewById(R.id.txtSearchQuery).getVisibility()==View.GONE){
            return getString(R.string.txt_empty_bundles);
        }
        else{
            return getString(R.string.txt_empty_search_projects);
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

        // Nothing is requested when the base getData returns false.
        if (gotData) {

            //check if search view was shown, and after update status to hide
            resetQueryView();

            // With a scope set, the parent must be a ProjectListActivity; any other parent fails
            // the cast with ClassCastException.
            if (listParent != null && listParent.getScopeType() != null) {
                // Getting all current bundle for an user
                api.getBundleList(listParent.getScopeType(),
                        listParent.getScopeId(), ((ProjectListActivity)listParent).getKeywords());
            } else {

                FragmentActivity activity = getActivity();
                if (activity != null) {
                    // Getting all bundle by type from project activity
                    if (activity instanceof ProjectListActivity) {
                        ProjectListActivity projectActivity = (ProjectListActivity) activity;
                        api.getAllBundlesList(projectActivity.getType());
                    } else if (activity instanceof MainActivity && App.isMaster()) {
                        api.getBundleList(APIConnector.ListScope.MASTER, String.valueOf(App.getMasterId()), null);
                    } else { // Getting all bundles
                        api.getAllBundlesList();
                    }
                }
            }

            // Runs after resetQueryView, so the label reappears only while keywords are set.
            if(listParent != null && ((ProjectListActivity)listParent).getKeywords() != null){
                displayQuery(((ProjectListActivity)listParent).getKeywords());
            }
        }

        return gotData;
    }

    @Override
    protected GTListAdapter getNewAdapter(List<MultiMap> dataList) {

        // Any scope other than USER, null included, gets the square item layout.
        if(listParent.getScopeType() != APIConnector.ListScope.USER) {
            return new ProjectAdapter(parent,
                    R.layout.project_list_square_item, dataList,
                    getDataProjectionArray(), listParent.getScopeType());
        } else {
            return new ProjectAdapter(parent,
                    R.layout.project_list_item, dataList,
                    getDataProjectionArray(), listParent.getScopeType());

        }
    }

    @Override
    protected void onListItemSelected(MultiMap dataEntry) {
        String bundleId = dataEntry.getString(ProjectAdapter.ID);
        boolean isPrivate = dataEntry.getBoolean(ProjectAdapter.PRIVATE);
        // Sharing stays on only if it was on and the bundle is public. Once a private bundle turns
        // it off, opening a public bundle does not turn it back on.
        App.setSharingEnabled(App.isSharingEnabled() && !isPrivate);
        App.setIsInPrivateBundle(isPrivate);
        // A non-numeric bundle id throws NumberFormatException before navigation.
        App.setBundleId(Integer.parseInt(bundleId));

        gotoActivity(TopicListActivity.class, TopicListActivity
                .generateParameterBundle(APIConnector.ListScope.BUNDLE, bundleId));
    }


    /**
     * Generates the parameter bundle used for displaying a bundle
     *
     * @param dataEntry the data entry containing information about the bundle
     * @return an empty bundle
     */
    public static Bundle generateItemDisplayBundle(MultiMap dataEntry) {

        // The data entry is not read; the result is always empty.
        return new Bundle();
    }

    private void displayQuery(String keywords){

        View parentView = (View) getView().getParent();
        if(parentView == null) return;

        TextView txtSearchQuery = (TextView)parentView.findViewById(R.id.txtSearchQuery);
        if(txtSearchQuery != null){
            ComponentUtil.setVisibility(txtSearchQuery, View.VISIBLE);
            // Clearing the keywords here means the next refresh hides the label again.
            ComponentUtil.setText(txtSearchQuery,String.format(getString(R.string.txt_search_results),keywords));
            ((ProjectListActivity)listParent).setKeywords(null); // reset keywords to null when the information is shown
        }
    }

    private void resetQueryView(){

        View view = (View) getView().getParent();
        if(view == null) return;

        // Hides the label so a fresh load starts without the search caption.
        ComponentUtil.setVisibility(view.findViewById(R.id.txtSearchQuery), View.GONE);
    }

    @Override
    public void onClick(View view){
        super.onClick(view);

    }
}
