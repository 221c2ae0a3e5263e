/*
 * Shows the reward store for the scope supplied by the parent activity, optionally filtered by
 * search keywords when the parent is a RewardStoreActivity. Each data load also makes a separate
 * widget request whose WidgetUpdateHandler reports back through the GTWidgetUpdatable callbacks,
 * and only the remaining-points callback changes the screen. Remaining points can also arrive as
 * PointsUpdateEvents on the local event bus. The receiver is subscribed in onActivityCreated and
 * unsubscribed in onDestroy. The options menu leads to the current user's purchase list.
 */
package com.zalvavik.whitelabel.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalvavik.whitelabel.R;
import com.zalvavik.whitelabel.api.API;
import com.zalvavik.whitelabel.api.APIConnector;
import com.zalvavik.whitelabel.api.exception.APIException;
import com.zalvavik.whitelabel.broadcast.events.PointsUpdateEvent;
import com.zalvavik.whitelabel.broadcast.local.LocalEventBus;
import com.zalvavik.whitelabel.broadcast.receivers.PointsUpdateEventReceiver;
import com.zalvavik.whitelabel.component.App;
import com.zalvavik.whitelabel.component.callback.GTWidgetUpdatable;
import com.zalvavik.whitelabel.component.callback.WidgetUpdateHandler;
import com.zalvavik.whitelabel.component.model.MultiMap;
import com.zalvavik.whitelabel.gtbase.GTListAdapter;
import com.zalvavik.whitelabel.gtbase.GTListFragment;
import com.zalvavik.whitelabel.session.AppSession;
import com.zalvavik.whitelabel.ui.adapter.RewardStoreAdapter;
import com.zalvavik.whitelabel.util.LogUtil;

import java.util.List;

public class RewardStoreFragment extends GTListFragment implements GTWidgetUpdatable {

    /**
     * One receiver instance is kept for the fragment's lifetime because the same object has to be
     * passed to unsubscribe that was passed to subscribe.
     */
    private PointsUpdateEventReceiver pointsUpdateEventReceiver = new PointsUpdateEventReceiver(this);

    @Override
    protected String getAnalyticsScreenName() {
        return getString(R.string.analytics_key_view_project_rewards);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return createListView(R.layout.reward_store_list_fragment, inflater, container);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Subscribing here, and not at construction, is needed because the bus lookup uses the
        // parent activity's application context.
        subscribeToEvents();
    }

    @Override
    protected String[] getDataProjectionArray() {
        return getStringArray(R.array.projection_get_store_list);
    }

    @Override
    protected String getDefaultEmptyText() {
        // Any non-null keywords value selects the search-specific empty text, including an empty
        // string; with no keywords the plain empty-store text is used.
        if (parent != null && parent instanceof RewardStoreActivity &&
                ((RewardStoreActivity)parent).getKeywords() != null) {
            return getString(R.string.txt_empty_search_store);
        }
        return getString(R.string.txt_empty_store);
    }

    @Override
    protected String getDefaultLoadingText() {
        return getString(R.string.txt_loading);
    }

    @Override
    protected int getDefaultItemLimit() {
        return getResources().getInteger(R.integer.setting_itemlimit_store);
    }

    @Override
    protected boolean getData() {
        if (super.getData()) {

            // Call API to get list of items and get widget data
            if (APIConnector.ListScope.BUNDLE.equals(listParent.getScopeType())) {
                // A BUNDLE scope id is parsed as an integer and stored app-wide before the widget
                // request runs, so the request uses that bundle; a non-numeric id makes parseInt
                // throw NumberFormatException.
                App.setBundleId(Integer.parseInt(listParent.getScopeId()));
            }
            LogUtil.logAndToast("UserProfileActivity", "onCreate", "Project ID: " + App.getBundleId());

            // The widget request is sent even when no scope is set, so the points display can
            // update while the list shows an error.
            new API(new WidgetUpdateHandler(this), WidgetUpdateHandler.PROJECTION).getWidget();

            if (listParent.getScopeType() != null) {
                String keywords = null;
                // Only a RewardStoreActivity parent carries keywords; any other parent loads the
                // unfiltered store with null keywords.
                if (listParent instanceof RewardStoreActivity) {
                    keywords = ((RewardStoreActivity)listParent).getKeywords();
                }
                api.getStoreList(listParent.getScopeType(), listParent.getScopeId(), keywords);
            } else {
                handleException(new APIException(getClass() + ": Store scope not supplied"));
            }
            return true;
        } else {
            return false;
        }
    }

    @Override
    protected GTListAdapter getNewAdapter(List<MultiMap> itemList) {
        return new RewardStoreAdapter(parent, R.layout.reward_store_list_item, itemList, getDataProjectionArray(), this);
    }

    @Override
    protected void onListItemSelected(MultiMap selectedItem) {
        gotoActivity(RewardStoreProfileActivity.class,
                RewardStoreProfileActivity.generateParameterBundle(selectedItem.getString(RewardStoreAdapter.ID)));
    }

    @Override
    public void setPointsRemaining(int points) {
        final View view = getView();
        // Widget responses and points events can arrive when the fragment has no view, before it
        // is created or after it is destroyed, so those updates are dropped.
        if (view == null) return;

        final TextView pointsView = (TextView) view.findViewById(R.id.txtStorePoints);
        if (pointsView != null) {
            // The count both picks the plural form and fills the text, so a value of 1 uses the
            // singular form with 1 inserted.
            pointsView.setText(getQuantityString(R.plurals.txt_points, points, points));
        }
    }

    @Override
    public void setName(String widgetName) {
    }

    @Override
    public void setProfilePicture(String profileUrl) {
    }

    @Override
    public void setPoints(int points) {
    }

    public void subscribeToEvents(){
        LocalEventBus.getInstance(parent.getApplicationContext()).subscribe(PointsUpdateEvent.class, pointsUpdateEventReceiver);
    }

    public void unsubscribeFromEvents(){
        LocalEventBus.getInstance(parent.getApplicationContext()).unsubscribe(pointsUpdateEventReceiver);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_store, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.option_purchases) {
            // The purchase list is always scoped to the user in the current session, whatever
            // scope this store is showing.
            gotoActivity(RewardListActivity.class, RewardListActivity.generateParameterBundle(AppSession.curUserId()));
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        // The receiver is removed on destroy so the bus no longer delivers points updates to this
        // fragment.
        unsubscribeFromEvents();
    }
}
