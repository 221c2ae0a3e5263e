/*
 * Loads a leaderboard through api for the list parent's scope and flattens the reply into one list
 * of main-board rows, a separator row and user-board rows before the base class displays it. When
 * the reply has topics and the topic filter setting is on, it fills the static topics list and
 * asks the pager, through LeaderboardPagerFragment's static listener, to show the filter. Picking
 * a topic in the filter dialog changes the hosting LeaderboardActivity's scope id and scope type,
 * then asks the same listener to refresh.
 */
package com.zalvavik.whitelabel.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zalvavik.whitelabel.R;
import com.zalvavik.whitelabel.api.APIConnector;
import com.zalvavik.whitelabel.component.App;
import com.zalvavik.whitelabel.component.model.MultiMap;
import com.zalvavik.whitelabel.constant.C;
import com.zalvavik.whitelabel.gtbase.GTListAdapter;
import com.zalvavik.whitelabel.gtbase.GTListFragment;
import com.zalvavik.whitelabel.session.AppSession;
import com.zalvavik.whitelabel.ui.adapter.LeaderboardAdapter;
import com.zalvavik.whitelabel.ui.adapter.TopicLeaderboardAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LeaderboardFragment extends GTListFragment {

    //param keys
    public static final String FILTER = "listScore.filter";
    //params
    protected String filter;
    /**
     * Static, so the topic list is shared by every instance of this class and outlives any single
     * fragment.
     */
    protected static List<String[]> topics = new ArrayList<>();
    /**
     * Kept from onAttach and used to build the topic dialog.
     */
    protected Context context;
    protected TextView topicFilterTxt;
    protected boolean isTeam = false;

    @Override
    protected String getAnalyticsScreenName() {
        if ( listParent == null ) {
            return null;
        }

        switch (listParent.getScopeType()) {
            case BUNDLE:
                return getString(R.string.analytics_key_view_project_leaderboard_summary);
            default:
                return null;
        }
    }

    /**
     * Returns this so the call can be chained; resetFlags runs so the list is fetched again with
     * the new filter.
     */
    public LeaderboardFragment withFilter(String filter) {
        this.filter = filter;

        resetFlags();
        return this;
    }

    @Override
    protected boolean restoreFromSavedState(Bundle savedInstanceState) {
        // The filter is read before super restores the rest, so it is already set for any load
        // that follows.
        if (savedInstanceState.containsKey(FILTER)) {
            filter = savedInstanceState.getString(FILTER);
        }
        return super.restoreFromSavedState(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if (filter != null) {
            outState.putString(FILTER, filter);
        }
    }

    @Override
    protected String[] getDataProjectionArray() {
        return getStringArray(R.array.projection_get_leaderboard);
    }

    @Override
    protected String getDefaultEmptyText() {
        return getString(R.string.txt_empty_leaderboard);
    }

    @Override
    protected String getDefaultLoadingText() {
        return getString(R.string.txt_loading);
    }

    @Override
    public void displayData(MultiMap dataMap) {
        // The reply is rebuilt only when key_list is missing or empty; a reply that already has
        // the list is passed on unchanged.
        List<MultiMap> listItems = dataMap.getList(getString(R.string.key_list));

        //check for an empty list and aggregate a list if we already didn't
        if (listItems == null || listItems.isEmpty()) {
            listItems = new ArrayList<>();
            if (dataMap.containsKey(LeaderboardAdapter.MAIN_BOARD)) {
                List<MultiMap> mainBoardList = dataMap.getList(LeaderboardAdapter.MAIN_BOARD);

                if (mainBoardList != null) {
                    listItems.addAll(mainBoardList);
                }
            }

            // A separator row is added whenever the user board key is present, even if its list is
            // null; with 10 main-board rows and 1 user row the list holds 12 items.
            if (dataMap.containsKey(LeaderboardAdapter.USER_BOARD)) {
                MultiMap itemMap = new MultiMap();
                itemMap.putBoolean("score.isSeparator", true);

                listItems.add(itemMap);

                List<MultiMap> userBoard = dataMap.getList(LeaderboardAdapter.USER_BOARD);

                if (userBoard != null) {
                    listItems.addAll(userBoard);
                }
            }
            if (dataMap.containsKey(LeaderboardAdapter.TOPICS) &&
                    getResources().getBoolean(R.bool.setting_show_leaderboard_topic_filter)) {
                loadTopicVerticalList(dataMap.getList(LeaderboardAdapter.TOPICS));
                showTopicFilter();
            }
            // The merged list is stored back under key_list so the base class finds it where it
            // expects the list.
            dataMap.putList(getString(R.string.key_list), listItems);
        }

        super.displayData(dataMap);
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        // Runs after the base handling; only the topicFilter view opens the topic dialog.
        if (view.getId() == R.id.topicFilter){
            generateTopicList(topicFilterTxt);
        }
    }

    /**
     * A null list leaves topics unchanged; otherwise topics is rebuilt with an "all" entry at
     * index 0 holding the bundle id, then one entry per topic, so two topics give three entries.
     */
    protected void loadTopicVerticalList(List<MultiMap> filter) {
        if (filter != null) {
            if (topics.size() >= 1) {
                // A new list is assigned instead of clearing the old one, so the previous list
                // object is left as it is.
                topics = new ArrayList<>();
            }

            // each entry holds the topic id and the topic title
            String[] allTopics = new String[2];
            allTopics[0] = "" + App.getBundleId();
            allTopics[1] = getResources().getString(R.string.txt_gamelist_categories_all);
            topics.add(allTopics);

            for (int i = 0; i < filter.size(); i++) {
                String[] topic = new String[2];
                topic[0] = filter.get(i).getString(LeaderboardAdapter.TOPICS_ID);
                topic[1] = filter.get(i).getString(LeaderboardAdapter.TOPICS_TITLE);
                topics.add(topic);
            }
        }
    }

    protected void generateTopicList(final TextView categoryText) {
        // Uses the context saved in onAttach, so it must run only while the fragment is attached.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setAdapter(new TopicLeaderboardAdapter(context, topics),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (topics.size() > 0) {
                            LeaderboardActivity activity = null;
                            if (getActivity() instanceof LeaderboardActivity) {
                                activity = ((LeaderboardActivity) getActivity());
                            }

                            // Index 0 is the "all" entry and switches to BUNDLE scope; every other
                            // index switches to GAME scope for that topic. A null id becomes "0"
                            // in both cases.
                            if (which == 0) {
                                if (activity != null) {
                                    activity.setScopeId(topics.get(which)[0] != null ?
                                            topics.get(which)[0] : "0");
                                    activity.setScopeType(APIConnector.ListScope.BUNDLE);
                                    refreshFragment();
                                }
                            } else if (activity != null) {
                                activity.setScopeId(topics.get(which)[0] != null ?
                                        topics.get(which)[0] : "0");
                                activity.setScopeType(APIConnector.ListScope.GAME);
                                refreshFragment();
                            }
                            // The label changes even when the host is not a LeaderboardActivity
                            // and the scope was not changed.
                            categoryText.setText(topics.get(which)[1]);
                        }
                    }
                });
        builder.show();
    }

    @Override
    protected boolean getData() {
        // The base class returns whether a load should start; the request is sent only in that
        // case, and the same value is returned.
        boolean shouldDisplayLoading = super.getData();

        if (shouldDisplayLoading) {
            if (listParent.getScopeType() != null) {
                // Without a scope type, the overload that takes only the filter is used.
                api.getScoreList(listParent.getScopeType(), listParent.getScopeId(), filter, getIdentificationParameters());
            } else {
                api.getScoreList(filter, getIdentificationParameters());
            }
        }

        return shouldDisplayLoading;
    }

    @Override
    protected GTListAdapter getNewAdapter(List<MultiMap> data) {
        return new LeaderboardAdapter(parent, R.layout.score_list_item, data, getDataProjectionArray());
    }

    @Override
    protected void onListItemSelected(MultiMap dataItemMap) {
        // A row opens a profile only when it has a user id; other rows do nothing.
        String userId = dataItemMap.getString(LeaderboardAdapter.USER_ID);

        if (userId != null) {
            gotoActivity(UserProfileActivity.class, UserProfileActivity.generateParameterBundle(userId));
        }
    }

    protected Map<String, String> getIdentificationParameters() {
        Map<String, String> identificationParams = new HashMap<>();

        // Every request carries the current user id as the identifying parameter.
        identificationParams.put(C.connection.url.param.userId, AppSession.curUserId());

        return identificationParams;
    }

    @Override
    public void onAttach(Context context) {
        this.context = context;
        super.onAttach(context);
    }

    protected void refreshFragment(){
        // The listener is static and may be null, in which case the refresh request is dropped.
        if(LeaderboardPagerFragment.leaderboardListener != null) {
            LeaderboardPagerFragment.leaderboardListener.setRefresh(true);
        }
    }

    protected void showTopicFilter(){
        // Also ignored when the listener is null, so the filter then stays hidden.
        if(LeaderboardPagerFragment.leaderboardListener != null) {
            LeaderboardPagerFragment.leaderboardListener.setShowTopicFilter(true);
        }
    }
}
